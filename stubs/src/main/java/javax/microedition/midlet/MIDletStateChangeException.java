// Stand-in for the J2ME runtime (MIDP): thrown by a MIDlet that refuses a state change.
package javax.microedition.midlet;

public class MIDletStateChangeException extends Exception {

    public MIDletStateChangeException() {
    }

    public MIDletStateChangeException(String s) {
        super(s);
    }
}
