// Stand-in for the J2ME runtime (MIDP ItemCommandListener).
package javax.microedition.lcdui;

public interface ItemCommandListener {

    void commandAction(Command c, Item item);
}
