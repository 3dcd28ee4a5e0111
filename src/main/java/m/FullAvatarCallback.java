/*
 * Extends Callback, so an implementer also gets the attach and cancel notices besides
 * onFullAvatar.
 */
package m;

/**
 * Receives full avatar bytes in place of the resolver.
 */
public interface FullAvatarCallback extends Callback {
    void onFullAvatar(byte[] data);
}
