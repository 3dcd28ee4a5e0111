/*
 * All state is static, and the single instance exists only to act as the CommandListener of views
 * given a Back. showView records which screen to return to before it shows a view, and
 * commandAction looks that screen up when the view's command arrives. display must be set, as
 * ClientMIDlet.startApp does, before any view or message is shown.
 */
package m;

import java.util.Hashtable;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

/**
 * The client's screens: the root screen, the views created by id (8 is TableData) and messages,
 * shown through the MIDlet's Display. A Back command added by showView returns to the screen given
 * with it.
 */
public final class AppContext implements CommandListener {

    private static final AppContext instance = new AppContext();
    /**
     * One Command object is shared by all views, and commandAction matches it by identity, so only
     * this Back returns to a previous screen.
     */
    private static final Command back = new Command("Back", Command.BACK, 1);
    private static final Hashtable views = new Hashtable();
    /**
     * Maps a view to the screen its Back returns to; an entry is removed on the view's first
     * command.
     */
    private static final Hashtable previous = new Hashtable();
    static Display display;
    public static Displayable root;
    String currentTableKey;

    private AppContext() {
    }

    public static AppContext getInstance() {
        return instance;
    }

    public final String getCurrentTableKey() {
        return currentTableKey;
    }

    static Displayable findView(int id) {
        // Returns null for an id that createView has not built yet.
        return (Displayable) views.get(new Integer(id));
    }

    static Displayable createView(int id) {
        Displayable view;
        switch (id) {
            case 8:
                view = new TableData();
                break;
            default:
                throw new IllegalArgumentException("no view " + id);
        }
        // Creating the same id again replaces the remembered view; for example, two createView(8)
        // calls leave only the second TableData in views.
        views.put(new Integer(id), view);
        return view;
    }

    /**
     * With withBack, the view gets a Back command that shows previous; with now, it is shown at
     * once.
     */
    static void showView(Displayable view, boolean withBack, Displayable previousView, boolean now) {
        // Without a previous screen nothing is wired, so the view gets no Back command and keeps
        // its old listener.
        if (withBack && previousView != null) {
            previous.put(view, previousView);
            view.addCommand(back);
            view.setCommandListener(instance);
        }
        if (now)
            display.setCurrent(view);
    }

    /**
     * Shows the text in an alert whose Back returns to next, or to the current screen when next
     * is null.
     */
    static void showMessage(String text, Displayable next) {
        Alert alert = new Alert(null);
        alert.setString(text);
        // display.getCurrent() is read before the alert is shown, so Back returns to the screen
        // that was up when the message came.
        showView(alert, true, next != null ? next : display.getCurrent(), true);
    }

    public final void commandAction(Command command, Displayable displayable) {
        // The mapping is removed for any command, so only the first command on a view can use it.
        Displayable previousView = (Displayable) previous.remove(displayable);
        if (command == back && previousView != null)
            display.setCurrent(previousView);
    }
}
