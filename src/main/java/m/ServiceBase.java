/*
 * Base of the services. The constructor builds the transport through createConnection. A request
 * first passes canNotify to attach its receiver, and the reply path takes that receiver back with
 * getCallback. ServiceFactory flips resumed through setResumed as the connection opens or closes.
 * Because put replaces, a newer request of the same callback kind displaces the older one.
 */
package m;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * A service of the game server: its id, its transport over the server connection and, per callback
 * interface, the one receiver attached for the reply that interface waits for.
 */
public abstract class ServiceBase {

    final int serviceId;
    /**
     * Whether requests may go out while the connection is down; they are then sent when it opens.
     */
    private final boolean queueOffline;
    protected Connection transport;
    private final Hashtable receivers = new Hashtable();
    /**
     * Set directly by ServiceFactory.register and through setResumed; canNotify reads it to decide
     * whether a request may go out.
     */
    boolean resumed;

    protected ServiceBase(int serviceId, boolean queueOffline) {
        this.serviceId = serviceId;
        this.queueOffline = queueOffline;
        // Runs before the subclass constructor body and field initializers, so createConnection
        // must not rely on subclass fields.
        transport = createConnection();
    }

    protected abstract Connection createConnection();

    protected abstract boolean supportsCaching();

    /**
     * Told when the service becomes able to send, or no longer is.
     */
    protected void onResumeChanged(boolean isResumed) {
    }

    /**
     * Attaches the receiver for the replies of classType; a different receiver attached before is
     * told onCancelled. Says whether the request may go out: always while connected; otherwise
     * only when it may be queued (the request asks for it or the service does, and the service
     * supports caching), else the receiver is detached again and told onCancelled.
     */
    protected final boolean canNotify(Class classType, Callback receiver, boolean queueable) {
        // The slot is replaced first, so the displaced receiver is cancelled only once the new one
        // holds it; attaching the same receiver again cancels nothing.
        Callback old = (Callback) receivers.put(classType, receiver);
        if (old != null && old != receiver)
            old.onCancelled(classType, false);
        receiver.onAttached(classType);
        // && binds tighter than ||. When offline, with caching supported, queueable false and
        // queueOffline true, the result is true; when offline without caching, it is false
        // whatever the flags.
        if (resumed || supportsCaching() && (queueable || queueOffline))
            return true;
        // The slot is cleared only if it still holds this receiver, since onCancelled or
        // onAttached above may have attached another.
        if (receivers.get(classType) == receiver)
            receivers.remove(classType);
        receiver.onCancelled(classType, false);
        return false;
    }

    /**
     * Hands out the receiver waiting for a reply of classType and detaches it, since its reply
     * has come; null when none waits.
     */
    protected final Callback getCallback(Class classType) {
        return (Callback) receivers.remove(classType);
    }

    /**
     * Called as the server connection opens or closes. On closing, every waiting receiver is
     * cancelled, since no reply can come any more.
     */
    final void setResumed(boolean isResumed) {
        // A repeated call with the same state does nothing, so receivers are cancelled once per
        // close.
        if (resumed == isResumed)
            return;
        resumed = isResumed;
        if (!isResumed) {
            // The table is copied and cleared before any onCancelled runs. A receiver attached
            // from inside onCancelled therefore survives, and the enumeration walks a table nobody
            // changes.
            Hashtable waiting = (Hashtable) receivers.clone();
            receivers.clear();
            for (Enumeration e = waiting.keys(); e.hasMoreElements(); ) {
                Class classType = (Class) e.nextElement();
                ((Callback) waiting.get(classType)).onCancelled(classType, false);
            }
        }
        onResumeChanged(isResumed);
    }
}
