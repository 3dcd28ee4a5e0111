package m;

import java.util.Vector;

/**
 * Singleton for rating requests. Each request is sent only if canNotify accepts the caller for its
 * interface, and replies go to the callback registered for that interface.
 */
public final class RatingService extends ServiceBase implements RatingEventListener {

    private static RatingService instance;
    private static Vector pendingRatings;
    private static boolean busy;
    static Class detailClass;
    static Class listClass;
    static Class resultClass;
    static Class valueClass;

    static {
        pendingRatings = new Vector();
        busy = false;
    }

    private static final Class loadClass
            (
                    String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException cnfe) {
            throw new NoClassDefFoundError(cnfe.getMessage());
        }
    }

    private RatingService() {
        super(18, true);
    }

    public static RatingService getInstance() {
        if (instance == null) instance = new RatingService();
        return instance;
    }

    /**
     * Message 10, with the id in field 1 and the type in field 2.
     */
    public static void requestValue(long id, int type, sf caller) {
        RatingService avatarService = RatingService.getInstance();
        Class tempClass = valueClass == null?(valueClass = loadClass ("m.sf")):valueClass;

        boolean canSend = avatarService.canNotify(tempClass, caller, false);
        if (canSend) {
            RatingTransport st = (RatingTransport) RatingService.getInstance().transport;
            PayloadWriter pw = PayloadWriter.obtain();
            pw.put(1, id);
            pw.put(2, type);
            st.send(10, pw.build());
        }
    }

    /**
     * Message 1, with the id, first index and count in fields 1 to 3.
     */
    public static void requestDetail(si caller, long id, int from, int count) {
        RatingService avatarService = RatingService.getInstance();
        Class tempClass = detailClass == null?(detailClass = loadClass ("m.si")):detailClass;

        boolean canSend = avatarService.canNotify(tempClass, caller, false);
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
     * Message 3. Unlike the other requests, from is written with putVarInt.
     */
    public static void requestList(sj caller, int from, int count) {
        RatingService avatarService = RatingService.getInstance();
        Class tempClass = listClass == null?(listClass = loadClass ("m.sj")):listClass;

        boolean canSend = avatarService.canNotify(tempClass, caller, false);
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
    public static synchronized void requestRating(sk caller, long id, int rating) {
        if (!busy) {
            busy = sendRating(caller, id, rating);
        } else {
            PendingRating pr = new PendingRating((byte) 0);
            pr.callback = caller;
            pr.id = id;
            pr.value = rating;
            pendingRatings.addElement(pr);
        }
    }

    /**
     * Message 8, with the id in field 1 and the rating in field 2. Says whether it went out.
     */
    private static boolean sendRating(sk caller, long id, int rating) {
        Log2.get().debug("request rating from serve: " + rating);
        RatingService avatarService = RatingService.getInstance();
        Class tempClass = resultClass == null?(resultClass = loadClass ("m.sk")):resultClass;

        boolean canSend = avatarService.canNotify(tempClass, caller, false);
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
        Class tempClass = valueClass == null?(valueClass = loadClass ("m.sf")):valueClass;

        sf callback = (sf) getCallback(tempClass);
        if (callback != null)
            callback.onValue(value);
    }

    @Override
    public final void onDetail( RatingKey key, RatingStats stats) {
        Class tempClass = detailClass == null?(detailClass = loadClass ("m.si")):detailClass;

        si callback = (si) getCallback(tempClass);
        if (callback != null)
            callback.onDetailLoaded(key, stats);
    }

    @Override
    public final void onResult( RatingKey key, RatingResult result) {
        Class tempClass = resultClass == null?(resultClass = loadClass ("m.sk")):resultClass;

        sk callback = (sk) getCallback(tempClass);
        if (callback != null)
            callback.onRatingResult(key, result);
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
        Class tempClass = listClass == null?(listClass = loadClass ("m.sj")):listClass;

        sj callback = (sj) getCallback(tempClass);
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
