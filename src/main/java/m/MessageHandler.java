/*
 * Four callbacks, one per kind of reply: a message, a message with data bytes, or avatar or
 * thumbnail bytes with a type.
 */
package m;

/**
 * Replies of the avatar service, as its Transport decodes them.
 */
public interface MessageHandler {
    void onMessage(ServerMessage message);

    void onDataResponse(ServerMessage response, byte[] data);

    void onAvatarBytes(byte[] data, int type);

    void onThumbnailBytes(byte[] data, int type);
}
