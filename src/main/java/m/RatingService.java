/*
 * Singleton that sends rating requests over a RatingTransport and relays each reply to the
 * callback registered for that reply's interface. Each request method first asks canNotify whether
 * the caller may be registered, and only then builds a payload of numbered fields and sends it
 * with a message code. Rating submissions are serialized: requestRating and onResult share the
 * busy flag and the pendingRatings queue under the class lock, so each reply releases the next
 * queued submission. Value, detail and list requests are sent at once, without queuing.
 */
package m;

import java.util.Vector;

public final class RatingService extends ServiceBase implements RatingEventListener {

    private static RatingService instance;
    /**
     * FIFO of PendingRating entries waiting for busy to clear; it is touched only while the class
     * lock is held, by requestRating and onResult.
     */
    private static Vector pendingRatings;
    /**
     * True while a submitted rating is waiting for its onResult reply.
     */
    private static boolean busy;

    static {
        pendingRatings = new Vector();
        busy = false;
    }

    private RatingService() {
        super(18, true);
    }

    public static RatingService getInstance() {
        if (instance == null) instance = new RatingService();
        return instance;
    }

    /**
     * Message 10, with the id in field 1 and the type in field 2; the answer reaches the caller
     * through onRatingCount.
     */
    public static void requestValue(long id, int type, RatingValueCallback caller) {
        RatingService ratingService = RatingService.getInstance();
        boolean canSend = ratingService.canNotify(RatingValueCallback.class, caller, false);
        if (canSend) {
            RatingTransport st = (RatingTransport) RatingService.getInstance().transport;
            PayloadWriter pw = PayloadWriter.obtain();
            pw.put(1, id);
            pw.put(2, type);
            st.send(10, pw.build());
        }
    }

    /**
     * Message 1, with id, from and count in fields 1 to 3; the reply reaches the caller through
     * onDetail.
     */
    public static void requestDetail(RatingDetailCallback caller, long id, int from, int count) {
        RatingService ratingService = RatingService.getInstance();
        boolean canSend = ratingService.canNotify(RatingDetailCallback.class, caller, false);
        if (canSend) {
            RatingTransport st = (RatingTransport) RatingService.getInstance().transport;
            PayloadWriter pw = PayloadWriter.obtain();

            pw.put(1, id);
            pw.put(2, from);
            pw.put(3, count);
            st.send(1, pw.build());
        }
    }

    /**
     * Message 3, with from written by putVarInt in field 1 and count in field 2; the reply arrives
     * through onList.
     */
    public static void requestList(RatingListCallback caller, int from, int count) {
        RatingService ratingService = RatingService.getInstance();
        boolean canSend = ratingService.canNotify(RatingListCallback.class, caller, false);
        if (canSend) {
            RatingTransport st = (RatingTransport) RatingService.getInstance().transport;
            PayloadWriter pw = PayloadWriter.obtain();

            pw.putVarInt(1, from);
            pw.put(2, count);
            st.send(3, pw.build());
        }
    }

    /**
     * Only one rating request is in flight at a time. While busy is set, later ones wait in
     * pendingRatings in arrival order and are sent from onResult. A request that is refused
     * leaves busy clear, since no reply will come for it.
     */
    public static synchronized void requestRating(RatingResultCallback caller, long id, int rating) {
        // Example: with busy clear, a first call that canNotify accepts sets busy; a second and a
        // third call then queue in that order behind it.
        if (!busy) {
            busy = sendRating(caller, id, rating);
        } else {
            PendingRating pr = new PendingRating();
            pr.callback = caller;
            pr.id = id;
            pr.value = rating;
            pendingRatings.addElement(pr);
        }
    }

    /**
     * Message 8, with the id in field 1 and the rating in field 2. Says whether it went out.
     */
    private static boolean sendRating(RatingResultCallback caller, long id, int rating) {
        Log2.get().debug("request rating from serve: " + rating);
        RatingService ratingService = RatingService.getInstance();
        boolean canSend = ratingService.canNotify(RatingResultCallback.class, caller, false);
        if (canSend) {
            RatingTransport st = (RatingTransport) RatingService.getInstance().transport;
            PayloadWriter pw = PayloadWriter.obtain();
            pw.put(1, id);
            pw.put(2, rating);
            st.send(8, pw.build());
        }
        return canSend;
    }

    @Override
    public final void onRatingCount(Integer value) {
        // The value is dropped when no RatingValueCallback is registered.
        RatingValueCallback callback = (RatingValueCallback) getCallback(RatingValueCallback.class);
        if (callback != null)
            callback.onValue(value);
    }

    @Override
    public final void onDetail( RatingKey key, RatingStats stats) {
        RatingDetailCallback callback = (RatingDetailCallback) getCallback(RatingDetailCallback.class);
        if (callback != null)
            callback.onDetailLoaded(key, stats);
    }

    @Override
    public final void onResult( RatingKey key, RatingResult result) {
        // The callback runs before the queue is drained and outside the class lock.
        RatingResultCallback callback = (RatingResultCallback) getCallback(RatingResultCallback.class);
        if (callback != null)
            callback.onRatingResult(key, result);
        // Queued ratings go out in order. Any that canNotify refuses is dropped and the next one
        // is tried, so the loop ends with either one send in flight or an empty queue.
        synchronized (RatingService.class) {
            busy = false;
            while (!busy && pendingRatings.size() > 0) {
                PendingRating pr = (PendingRating) pendingRatings.elementAt(0);
                pendingRatings.removeElementAt(0);
                busy = sendRating(pr.callback, pr.id, pr.value);
            }
        }
    }

    @Override
    public final void onList( RatingKey key, RatingItem[] items) {
        RatingListCallback callback = (RatingListCallback) getCallback(RatingListCallback.class);
        if (callback != null)
            callback.onListLoaded(key, items);
    }

    @Override
    protected final boolean supportsCaching() {
        return true;
    }

    @Override
    protected final Connection createConnection() {
        return new RatingTransport(ServiceFactory.getContext(), this);
    }
}
