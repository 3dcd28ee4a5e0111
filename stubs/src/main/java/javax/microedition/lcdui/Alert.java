// Stand-in for the J2ME runtime (MIDP Alert): a screen with a title and a text; renders nothing.
package javax.microedition.lcdui;

public class Alert extends Screen {

    private String text;

    public Alert(String title) {
        setTitle(title);
    }

    public void setString(String str) {
        text = str;
    }

    public String getString() {
        return text;
    }
}
