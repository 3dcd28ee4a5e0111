/*
 * Pairs an avatar image with a timestamp; both fields are package-visible and mutable.
 */
package m;

import javax.microedition.lcdui.Image;

final class AvatarCacheEntry {

    Image image;
    long timestamp;

    public AvatarCacheEntry() {
    }
}
