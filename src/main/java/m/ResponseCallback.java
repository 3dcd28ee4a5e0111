/*
 * Callback with a single method that receives the code and text together as one ServerMessage.
 */
package m;

/**
 * Notified for every server message AvatarService receives, whatever its code.
 */
public interface ResponseCallback extends Callback {
    void onResponse(ServerMessage response);
}
