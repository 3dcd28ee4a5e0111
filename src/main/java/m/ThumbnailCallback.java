/*
 * Callback with a single method that is handed the thumbnail bytes as received.
 */
package m;

/**
 * Receives raw thumbnail bytes; while registered, the resolver gets none.
 */
public interface ThumbnailCallback extends Callback {
    void onThumbnail(byte[] data);
}
