package m;

import javax.microedition.lcdui.Image;

/**
 * Singleton front for avatar requests. It sends requests over its Transport and routes replies to
 * the registered callback of the matching interface. When no callback is registered, image bytes
 * go to the shared AvatarResolver.
 */
public final class AvatarService extends ServiceBase implements MessageHandler {

    private static AvatarService instance;
    private static AvatarResolver resolver = new AvatarResolver();
    private static boolean busy = false;
    private static ObjectList pendingUploads = new ObjectList();
    private static ReadyCallback readyCallback = null;

    private AvatarService() {

        super(13, false);
    }

    /**
     * Returns null for null or empty data and for bytes the platform can't decode. A decode
     * failure is only logged.
     */
    private static Image decodeImage(byte[] data) {
        Image image = null;
        if (data == null || data.length == 0)
            return null;
        else
            try {
                image = Image.createImage(data, 0, data.length);
            } catch (Throwable e) {

                Log2.get().error("Can't create avatar image: " + e);
            }
        return image;
    }

    /**
     * Lazy and unsynchronized; every caller shares this one instance.
     */
    public static AvatarService getInstance() {
        if (instance == null) instance = new AvatarService();
        return instance;
    }

    public static void sendFullAvatarRequest(int typeUid, long avatarUid, FullAvatarCallback caller) {
        AvatarService avatarService = AvatarService.getInstance();
        boolean canSend = avatarService.canNotify(FullAvatarCallback.class, caller, false);
        if (canSend)
            ((Transport) AvatarService.getInstance().transport).requestAvatar(new Integer(typeUid), avatarUid);
    }

    public static void sendThumbnailRequest(int typeUid, ThumbnailCallback caller) {
        AvatarService avatarService = AvatarService.getInstance();
        boolean canSend = avatarService.canNotify(ThumbnailCallback.class, caller, true);
        if (canSend)
            ((Transport) AvatarService.getInstance().transport).requestResource(1, new Integer(typeUid));
    }

    /**
     * Passing true for doNotBlock drops any cached image first, so this always queues a fetch. The
     * empty listener ignores the result, which only refreshes the cache.
     */
    public static void requestSmallAvatar(long avatarId) {
        requestSmallAvatarWith(avatarId, new EmptyAvatarListener(), true);
    }

    public static void removeListener(long avatarId, AvatarListener listener) {
        synchronized (SyncLock.lock()) {
            resolver.removeListener(resolver.smallQueue, avatarId, listener);
            resolver.removeListener(resolver.largeQueue, avatarId, listener);
        }
    }

    public static void requestSmallAvatarWith(long avatarId, AvatarListener listener, boolean doNotBlock) {
        resolver.request(avatarId, false, listener, doNotBlock);
    }

    public static void setReadyCallback(ReadyCallback callback) {
        readyCallback = callback;
    }

    /**
     * Only one upload is in flight at a time. While busy is set, the arguments are queued in
     * arrival order and sent one by one from onDataResponse. An upload that is refused leaves
     * busy clear, since no reply will come for it.
     */
    static synchronized void sendOrQueue(UploadCallback callback, Long avatarId, Integer typeArgument, Integer sizeArgument, boolean doNotBlock) {
        if (!busy) {
            busy = sendUpload(callback, avatarId, typeArgument, sizeArgument, doNotBlock);
        } else {
            PendingUpload upload = new PendingUpload();
            upload.callback = callback;
            upload.id = avatarId;
            upload.typeArg = typeArgument;
            upload.sizeArg = sizeArgument;
            upload.fromCache = doNotBlock;
            pendingUploads.add(upload);
        }
    }

    /**
     * Fields 1 and 2 are written only when non-null, and the message goes out with code 3.
     */
    public static void sendResponse(ResponseCallback callback, byte[] data, String id) {
        AvatarService avatarService = AvatarService.getInstance();
        boolean canSend = avatarService.canNotify(ResponseCallback.class, callback, true);
        if (canSend) {
            Transport st = (Transport) AvatarService.getInstance().transport;
            PayloadWriter pw = PayloadWriter.obtain();
            if (data != null)
                pw.put(1, data);
            if (id != null)
                pw.put(2, id);
            st.send(3, pw.build());
        }
    }

    static boolean canNotifyNow(AvatarService owner, Class classType, Callback callback) {
        return owner.canNotify(classType, callback, false);
    }

    public static void requestLargeAvatar(long avatar_id) {
        requestLargeAvatarWith(avatar_id, new EmptyAvatarListener(), true);
    }

    public static void requestLargeAvatarWith(long avatarId, AvatarListener listener, boolean doNotBlock) {
        resolver.request(avatarId, true, listener, doNotBlock);
    }

    /**
     * Null arguments are left out of the payload rather than written as defaults. Says whether
     * the upload went out.
     */
    private static boolean sendUpload(UploadCallback callback, Long avatarId, Integer typeArgument, Integer sizeArgument, boolean doNotBlock) {
        AvatarService avatarService = AvatarService.getInstance();
        boolean canSend = avatarService.canNotify(UploadCallback.class, callback, doNotBlock);
        if (canSend) {
            Transport st = (Transport) AvatarService.getInstance().transport;
            PayloadWriter pw = PayloadWriter.obtain();
            if (avatarId != null)
                pw.put(1, avatarId.longValue());
            if (typeArgument != null)
                pw.put(2, typeArgument.intValue());
            if (sizeArgument != null)
                pw.put(3, sizeArgument.intValue());
            st.send(7, pw.build());
        }
        return canSend;
    }

    static boolean canNotifyLater(AvatarService owner, Class classType, Callback callback) {
        return owner.canNotify(classType, callback, false);
    }

    public static void clearSmallCache() {
        synchronized (SyncLock.lock()) {
            AvatarResolver.getSmallCache(resolver).clear();
        }
    }

    public static void clearLargeCache() {
        synchronized (SyncLock.lock()) {
            AvatarResolver.getLargeCache(resolver).clear();
        }
    }

    @Override
    protected final boolean supportsCaching() {
        return true;
    }

    @Override
    protected final Connection createConnection() {
        return new Transport(ServiceFactory.getContext(), this);
    }

    @Override
    public final void onMessage(ServerMessage message) {
        // The callback is fetched up front and notified for every message code, after the photo
        // data or the shown message is handled.
        ResponseCallback callback = (ResponseCallback) getCallback(ResponseCallback.class);
        // Code 3 data goes to PhotoDataHandler and then the ready callback fires. Any other code
        // is shown as a message.
        if (message.code == 3) {
            if (message.data != null)
                PhotoDataHandler.handle(message.data, false);
            if (readyCallback != null)
                readyCallback.onComplete();
        } else
            AppContext.showMessage(message.data, null);
        if (callback != null)
            callback.onResponse(message);
    }

    @Override
    public final void onDataResponse(ServerMessage response, byte[] data) {
        UploadCallback callback = (UploadCallback) getCallback(UploadCallback.class);
        if (callback != null)
            callback.onImageResponse(response, data);
        // Under sendOrQueue's lock, the next queued upload that goes out keeps busy set. busy is
        // cleared only when none does, so sendOrQueue sends directly again.
        synchronized (AvatarService.class) {
            busy = false;
            while (!busy && pendingUploads.size() > 0) {
                PendingUpload pu = (PendingUpload) pendingUploads.elementAt(0);
                pendingUploads.removeElementAt(0);
                busy = sendUpload(pu.callback, pu.id, pu.typeArg, pu.sizeArg, pu.fromCache);
            }
        }
    }

    @Override
    public final void onAvatarBytes(byte[] data, int type) {
        FullAvatarCallback callback = (FullAvatarCallback) getCallback(FullAvatarCallback.class);
        // A registered FullAvatarCallback takes the bytes. Otherwise they are decoded for the
        // resolver, which gets null if decoding fails.
        if (callback != null) {
            callback.onFullAvatar(data);
        } else {
            getCallback(AvatarResolver.class);
            resolver.onImageLoaded(decodeImage(data), type);
        }
    }

    @Override
    protected final void onResumeChanged(boolean isResumed) {
        // Restarts the resolver queue on resume; queued requests are then sent one at a time.
        if (isResumed) AvatarResolver.drainQueue(resolver);
    }

    @Override
    public final void onThumbnailBytes(byte[] data, int type) {

        ThumbnailCallback callback = (ThumbnailCallback) getCallback(ThumbnailCallback.class);
        // Without a ThumbnailCallback, the bytes are a shared resource image. It is cached under
        // AvatarResolver.toAvatarId(type) and delivered with type -1, so a small avatar isn't cached
        // again under its own id.
        if (callback != null) {
            callback.onThumbnail(data);
        } else {
            getCallback(AvatarResolver.class);
            Image thumbnail = decodeImage(data);
            // One lock covers both steps, so the cache entry exists before listeners are notified
            // and the next request starts.
            synchronized (SyncLock.lock()) {
                if (thumbnail != null)
                    resolver.putCache(
                            AvatarResolver.toAvatarId(type),
                            thumbnail,
                            resolver.current.large);
                resolver.onImageLoaded(thumbnail, -1);
            }
        }
    }
}
