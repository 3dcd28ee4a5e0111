/*
 * Handles an item command by loading a gallery photo input connection class by name, instantiating
 * it through reflection and handing the connection to the listener given at construction. If the
 * class cannot be loaded, created or cast, the error is printed and the listener is not called.
 */
package m;

import com.valvoro.client.j2me.services.photo.android.GalleryPhotoListener;

import javax.microedition.io.InputConnection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;

public final class GalleryPhotoCommandListener implements ItemCommandListener {
    private final GalleryPhotoListener listener;

    public GalleryPhotoCommandListener(final GalleryPhotoListener listener) {
        this.listener = listener;
    }

    public final void commandAction(Command command, Item item) {
        InputConnection galleryPhotoICon;
        // Catching Throwable covers a missing class, a failed constructor and a failed cast alike.
        try {
            Class clazz = Class.forName("com.valvoro.client.j2me.services.photo.android.GalleryPhotoInputConnection");
            if (clazz != null) {
                galleryPhotoICon = (InputConnection) clazz.newInstance();
            } else
                galleryPhotoICon = null;
        } catch (Throwable t) {
            t.printStackTrace();
            galleryPhotoICon = null;
        }
        
        if (galleryPhotoICon != null) {
            listener.onPhotoConnection(galleryPhotoICon);
        }
    }
}
