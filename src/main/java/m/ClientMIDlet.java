/*
 * startApp does the setup once and in a fixed order: service setup, the server connection, then
 * the Display and the root Form that AppContext uses. Only the root's commands come here; views
 * given AppContext's Back are handled by AppContext.
 */
package m;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;

/**
 * The client MIDlet: registers the module, connects the services to the game server named by the
 * Server-URL property and shows the root screen, whose Back command ends the MIDlet.
 */
public final class ClientMIDlet extends MIDlet implements CommandListener {

    private boolean started;

    /**
     * The host's mutex becomes package m's lock, so the host's UI calls and package m exclude
     * each other.
     */
    public void setSynchronizationMutex(Object mutex) {
        SyncLock.mutex = mutex;
    }

    protected void startApp() {
        // MIDP calls startApp again when a paused MIDlet resumes, and the flag keeps the setup
        // from running twice.
        if (started)
            return;
        started = true;
        ServiceInitializer.init();
        ServiceFactory.connect(getAppProperty("Server-URL"));
        AppContext.display = Display.getDisplay(this);
        AppContext.root = new Form(getAppProperty("MIDlet-Name"));
        AppContext.root.addCommand(new Command("Back", Command.BACK, 1));
        AppContext.root.setCommandListener(this);
        AppContext.display.setCurrent(AppContext.root);
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
        ServiceFactory.close();
    }

    public void commandAction(Command command, Displayable displayable) {
        // Any command of type BACK takes this branch, not only the one added in startApp.
        if (command.getCommandType() == Command.BACK) {
            // destroyApp(true) closes the service connections before notifyDestroyed tells the
            // platform that the MIDlet has ended.
            destroyApp(true);
            notifyDestroyed();
        }
    }
}
