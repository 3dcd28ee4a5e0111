// Stand-in for the J2ME runtime (MIDP Displayable): keeps title, commands and listener; renders nothing.
package javax.microedition.lcdui;

import java.util.Vector;

public abstract class Displayable {

    private final Vector commands = new Vector();
    private CommandListener listener;
    private String title;

    public void addCommand(Command cmd) {
        // MIDP throws NullPointerException for a null command; this stub stores it.
        if (!commands.contains(cmd)) {
            commands.addElement(cmd);
        }
    }

    public void removeCommand(Command cmd) {
        commands.removeElement(cmd);
    }

    /** The commands in the order they were added. */
    public Vector getCommands() {
        return commands;
    }

    public void setCommandListener(CommandListener l) {
        listener = l;
    }

    public CommandListener getCommandListener() {
        return listener;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String s) {
        title = s;
    }
}
