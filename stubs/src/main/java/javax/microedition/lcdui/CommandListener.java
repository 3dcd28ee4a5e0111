// Stand-in for the J2ME runtime (MIDP CommandListener).
package javax.microedition.lcdui;

public interface CommandListener {

    void commandAction(Command c, Displayable d);
}
