// Stand-in for the J2ME bridge's Item (MIDP Item plus the hooks through which an item brings its own
// Android view): keeps label, layout, default command and listener; renders nothing.
package javax.microedition.lcdui;

import android.view.ViewGroup;

import javax.microedition.midlet.MIDlet;

public abstract class Item {

    private String label;
    private int layout;
    private Command defaultCommand;
    private ItemCommandListener itemCommandListener;

    /** Creates the item's view for the MIDlet inside the given container. */
    public abstract void init(MIDlet midlet, ViewGroup parent);

    /** The item's android.view.View (Object here: under Robolectric javax.* loads outside the sandbox). */
    public abstract Object getView();

    public abstract void dispose();

    public void setLabel(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    public void setLayout(int layout) {
        this.layout = layout;
    }

    public int getLayout() {
        return layout;
    }

    public void setDefaultCommand(Command cmd) {
        // MIDP also adds it to the item's commands; this only records it.
        defaultCommand = cmd;
    }

    public void setItemCommandListener(ItemCommandListener l) throws IllegalStateException {
        // Never throws; MIDP does for an item inside an Alert.
        itemCommandListener = l;
    }
}
