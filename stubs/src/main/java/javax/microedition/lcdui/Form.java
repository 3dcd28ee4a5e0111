// Stand-in for the J2ME runtime (MIDP Form): a titled screen; keeps state, renders nothing.
package javax.microedition.lcdui;

/**
 * Holds no items; MIDP's Form has append, insert and delete.
 */
public class Form extends Screen {

    public Form(String title) {
        setTitle(title);
    }
}
