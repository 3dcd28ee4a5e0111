// Stand-in for the J2ME bridge's Font: the MIDP size constants and the scale the host sets per size.
package javax.microedition.lcdui;

public class Font {

    public static final int SIZE_MEDIUM = 0;
    public static final int SIZE_SMALL = 8;
    public static final int SIZE_LARGE = 16;

    private static float smallScale = 1f, mediumScale = 1f, largeScale = 1f;

    public static synchronized void setFontScale(int size, float scale) {
        if (size == SIZE_SMALL) {
            smallScale = scale;
        } else if (size == SIZE_LARGE) {
            largeScale = scale;
        } else {
            mediumScale = scale;
        }
    }

    public static synchronized float getFontScale(int size) {
        return size == SIZE_SMALL ? smallScale : size == SIZE_LARGE ? largeScale : mediumScale;
    }
}
