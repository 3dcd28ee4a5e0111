/*
 * A single no-argument completion hook; AvatarService calls it after handling a message with code
 * 3.
 */
package m;

public interface ReadyCallback {
    public void onComplete();
}
