// Stand-in for the J2ME runtime (MIDP Screen): the base of the high-level screens.
package javax.microedition.lcdui;

public abstract class Screen extends Displayable {
}
