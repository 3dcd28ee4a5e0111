/*
 * AvatarResolver calls both methods while holding SyncLock.lock(), so implementations run inside
 * that lock.
 */
package m;

import javax.microedition.lcdui.Image;

/**
 * Waits for one avatar: onLoading when it has to be fetched, onImage with the image (or null).
 */
public interface AvatarListener {
    void onLoading();

    void onImage(Image image);
}
