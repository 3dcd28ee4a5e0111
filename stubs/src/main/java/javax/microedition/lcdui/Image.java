// Stand-in for the J2ME runtime (MIDP Image) over an Android Bitmap.
package javax.microedition.lcdui;

import java.nio.charset.StandardCharsets;

public class Image {

    private final int width, height;

    private Image(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * Decodes bytes in a self-identifying image format (PNG, JPEG, GIF, BMP, WebP) with BitmapFactory;
     * anything else, or data the decoder rejects, gives an IllegalArgumentException. BitmapFactory is
     * reached through the context class loader: under Robolectric javax.* classes load outside the
     * Android sandbox.
     */
    public static Image createImage(byte[] imageData, int imageOffset, int imageLength) {
        String head = new String(imageData, imageOffset, Math.min(imageLength, 12), StandardCharsets.ISO_8859_1);
        if (head.startsWith("\u0089PNG") || head.startsWith("\u00ff\u00d8\u00ff") || head.startsWith("GIF8")
                || head.startsWith("BM") || head.startsWith("RIFF") && head.endsWith("WEBP")) {
            try {
                Object bitmap = Class.forName("android.graphics.BitmapFactory", true,
                        Thread.currentThread().getContextClassLoader())
                        .getMethod("decodeByteArray", byte[].class, int.class, int.class)
                        .invoke(null, imageData, imageOffset, imageLength);
                if (bitmap != null) {
                    // Keeps only the bitmap's size, not its pixels, so this image cannot be drawn.
                    return new Image((Integer) bitmap.getClass().getMethod("getWidth").invoke(bitmap),
                            (Integer) bitmap.getClass().getMethod("getHeight").invoke(bitmap));
                }
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException(e);
            }
        }
        throw new IllegalArgumentException("undecodable image data");
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
