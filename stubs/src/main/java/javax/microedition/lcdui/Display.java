// Stand-in for the J2ME runtime (MIDP Display): one per MIDlet, keeps the current screen; renders nothing.
package javax.microedition.lcdui;

import java.util.HashMap;
import java.util.Map;

import javax.microedition.midlet.MIDlet;

public class Display {

    private static final Map<MIDlet, Display> displays = new HashMap<MIDlet, Display>();

    private Displayable current;

    private Display() {
    }

    public static Display getDisplay(MIDlet midlet) {
        synchronized (displays) {
            Display display = displays.get(midlet);
            if (display == null) {
                display = new Display();
                displays.put(midlet, display);
            }
            return display;
        }
    }

    public synchronized Displayable getCurrent() {
        return current;
    }

    public synchronized void setCurrent(Displayable next) {
        // Takes effect at once, where MIDP may show the new screen later.
        current = next;
    }
}
