/*
 * Both methods receive the Class of the callback interface concerned; AvatarResolver ignores
 * onAttached and requeues its request on onCancelled, whatever timeout says.
 */
package m;

/**
 * Receiver of a service's replies for one callback interface. onAttached tells it that it now
 * takes the replies; onCancelled that its request will get none (replaced by another receiver, or
 * the service cannot send).
 */
public interface Callback {
    void onAttached(Class classType);

    void onCancelled(Class classType, boolean timeout);
}
