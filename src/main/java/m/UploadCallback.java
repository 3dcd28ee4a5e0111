/*
 * Callback with a single method that takes the server message and its bytes together.
 */
package m;

/**
 * Receives the reply to an upload; the next queued upload is sent after it.
 */
public interface UploadCallback extends Callback {
    void onImageResponse(ServerMessage response, byte[] data);
}
