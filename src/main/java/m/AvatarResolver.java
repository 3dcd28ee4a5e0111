/*
 * request answers from the small or large cache at once, or queues a QueueEntity that gathers
 * every listener waiting for that id. startNext moves one entry at a time into current and asks
 * AvatarService's Transport for it. onImageLoaded delivers the reply to all of that entry's
 * listeners, caches it, returns the entry to the pool and starts the next one, while onCancelled
 * puts current back at the head of its queue.
 */
package m;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

/**
 * Avatar resolver with small and large caches and two request queues. It fetches one avatar at a
 * time through AvatarService, and all its state is guarded by SyncLock.lock().
 */
class AvatarResolver implements Callback {

    /**
     * Integer forms of the two size types, built once in the static block below.
     */
    static Integer smallType;
    static Integer largeType;

    static  {
        smallType = new Integer(Constants.smallAvatarType);
        largeType = new Integer(Constants.largeAvatarType);
    }

    /**
     * Queue entries come from this pool and go back to it through releaseEntry.
     */
    ObjectPool entityPool;
    /**
     * Waiting entries in arrival order, except that onCancelled puts an interrupted entry back at
     * the front.
     */
    ObjectList smallQueue;
    ObjectList largeQueue;
    /**
     * The request in flight; null when none is.
     */
    QueueEntity current;
    /**
     * Keys are Long avatar ids, or toAvatarId values for resource images; values are
     * AvatarCacheEntry objects holding the image and its last-use time.
     */
    private Hashtable largeCache;
    private Hashtable smallCache;

    AvatarResolver() {
        largeCache = new Hashtable();
        smallCache = new Hashtable();
        // The pool creates QueueEntity reflectively, so QueueEntity needs an accessible
        // no-argument constructor.
        entityPool = new ObjectPool(QueueEntity.class);
        smallQueue = new ObjectList();
        largeQueue = new ObjectList();
        current = null;
    }

    // cache key for an image given by a resource number
    static final long toAvatarId(int i) {
        // Example: resource 5 maps to key -95.
        return -100L + i;
    }

    /**
     * Small requests always go before large ones. The chosen entry is removed from its queue.
     */
    private QueueEntity dequeueNext() {
        QueueEntity item = null;
        synchronized (SyncLock.lock()) {
            if (!smallQueue.isEmpty())
                item = (QueueEntity) smallQueue.firstElement();
            else if (!largeQueue.isEmpty())
                item = (QueueEntity) largeQueue.firstElement();
            // removeFromQueue picks the queue by entry.large, which matches the entry's queue
            // because request sets large from the same flag that chooses the queue.
            if (item != null)
                removeFromQueue(item);
        }
        return item;
    }

    /**
     * Linear scan that returns the first entry with the id, or null.
     */
    private static final QueueEntity findEntry(long avatarId, ObjectList list) {
        // Matching is on avatarId only; the list passed in decides the size, so one id can have
        // separate entries in the small and large queues.
        synchronized (SyncLock.lock()) {
            int n = list.size();
            QueueEntity er = null;
            for (int i = 0; i < n; i++) {
                er = (QueueEntity) list.elementAt(i);
                if (avatarId == er.avatarId)
                    return er;
            }
        }
        return null;
    }

    static final void drainQueue(AvatarResolver owner) {
        // Sends nothing if a request is already in flight or both queues are empty.
        owner.startNext();
    }

    /**
     * Listeners are cleared before pooling, and request logs an error if an acquired entry still
     * has any.
     */
    private final void releaseEntry(QueueEntity entry) {
        synchronized (SyncLock.lock()) {
            entry.listeners.removeAllElements();
            entityPool.release(entry);
        }
    }

    @Override
    public final void onAttached(Class classType) {
    }

    /**
     * Hands out the live table, not a copy; entries put through it bypass putCache's limit and
     * eviction.
     */
    static Hashtable getSmallCache(AvatarResolver owner) {
        return owner.smallCache;
    }

    /**
     * Puts the interrupted request back at the head of its own queue, so it is retried first.
     */
    @Override
    public final void onCancelled(Class classType, boolean timeout) {
        synchronized (SyncLock.lock()) {
            if (current.large)
                largeQueue.insertElementAt(current, 0);
            else
                smallQueue.insertElementAt(current, 0);
            // With current cleared the next startNext can send again; startNext is not called
            // here, so the requeued entry waits for the next request or reply.
            current = null;
        }
    }

    /**
     * Does nothing while a request is in flight, so at most one fetch is outstanding. current is
     * set before sending so onCancelled and onImageLoaded can find it.
     */
    private void startNext() {
        synchronized (SyncLock.lock()) {
            if (current == null) {
                // dequeueNext has already taken the entry off its queue, so from here on it lives
                // only in current.
                QueueEntity entry = dequeueNext();
                if (entry == null)
                    Log2.get().debug("[AvatarResolver] nothing to process, avatars queues are empty");
                if (entry != null) {
                    current = entry;
                    AvatarService avatarService  = AvatarService.getInstance();
                    // When canNotifyNow returns false nothing is sent, but current stays set, so
                    // the resolver stays busy until onCancelled or onImageLoaded clears it.
                    boolean canSend = AvatarService.canNotifyNow(avatarService, AvatarResolver.class, this);
                    if (canSend)
                        ((Transport) AvatarService.getInstance().transport).requestAvatar(entry.getType(), entry.avatarId);
                }
            }
        }
    }

    /**
     * Returns whether the entry was found; dequeueNext and removeListener ignore the result.
     */
    private boolean removeFromQueue(QueueEntity entry) {
        synchronized (SyncLock.lock()) {
            if (entry.large)
                return largeQueue.removeElement(entry);
            else
                return smallQueue.removeElement(entry);
        }
    }

    static Hashtable getLargeCache(AvatarResolver owner) {
        return owner.largeCache;
    }

    /**
     * Evicts the entries with the oldest timestamps until the cache is below its limit, then
     * stores the image. Each eviction scans every key, and the last evicted entry object is reused
     * for the new image. Example: with a limit of 3 and 3 entries, the oldest is evicted (2 left)
     * and the new one brings the size back to 3.
     */
    final void putCache(long avatarId, Image image, boolean largeAvatar) {

        Hashtable cache = largeAvatar ? largeCache : smallCache;
        int cacheLimit = largeAvatar ? Constants.largeCacheLimit : Constants.smallCacheLimit;
        AvatarCacheEntry entry = null;
        synchronized (SyncLock.lock()) {
            // evict the least recently used entries until there is room
            while (cache.size() >= cacheLimit) {
                // Reset on each pass so that every pass finds its own oldest entry; after the loop
                // it holds the last entry evicted, if any.
                entry = null;
                Long staleKey = null;
                Enumeration enumeration = cache.keys();
                while (enumeration.hasMoreElements()) {
                    Long key = (Long) enumeration.nextElement();
                    AvatarCacheEntry candidate = (AvatarCacheEntry) cache.get(key);
                    // The strict less-than keeps the first key reached on ties, in Hashtable
                    // enumeration order.
                    if ((entry == null) || (candidate.timestamp < entry.timestamp)) {
                        entry = candidate;
                        staleKey = key;
                    }
                }
                cache.remove(staleKey);
            }
            if (entry == null)
                entry = new AvatarCacheEntry();
            entry.image = image;
            entry.timestamp = System.currentTimeMillis();
            // An id that is already cached is replaced; if the cache was full and its oldest entry
            // was another id, that one is still evicted first. For example, a full small cache of
            // 32 ends with 31.
            cache.put(new Long(avatarId), entry);
        }
    }

    /**
     * With doNotBlock, the cached image is dropped and a fresh fetch is queued. Otherwise a cache
     * hit refreshes its timestamp and calls onImage at once. A miss calls onLoading, then joins
     * the queued entry for the same id or adds a new one; a listener is never added to an entry
     * twice.
     */
    final void request(long avatarId, boolean largeAvatar, AvatarListener listener, boolean doNotBlock) {

        Hashtable cache = largeAvatar ? largeCache : smallCache;
        AvatarCacheEntry entry = null;
        synchronized (SyncLock.lock()) {
            // entry stays null here, which forces the miss branch below.
            if (doNotBlock) {
                cache.remove(new Long(avatarId));
            } else {
                entry = (AvatarCacheEntry) cache.get(new Long(avatarId));
            }
            if (entry == null) {
                // onLoading runs on every miss, before queueing, even when another listener
                // already waits for the same id.
                listener.onLoading();
                synchronized (SyncLock.lock()) {
                    ObjectList queue = largeAvatar ? largeQueue : smallQueue;
                    // The in-flight entry is no longer in its queue, so a request for the id now
                    // in current creates a second entry and a second fetch.
                    QueueEntity entity = findEntry(avatarId, queue);
                    if (entity == null) {

                        QueueEntity sameIdEntry = (QueueEntity) entityPool.acquire();
                        sameIdEntry.avatarId = avatarId;
                        sameIdEntry.large = largeAvatar;
                        if (!sameIdEntry.listeners.isEmpty())
                            Log2.get().error("[AvatarResolver] the list of handlers is not empty upon allocating QueueEntity!");
                        sameIdEntry.listeners.add(listener);
                        queue.add(sameIdEntry);
                    } else if (entity.listeners.indexOf(listener) == -1)
                        entity.listeners.add(listener);
                    // Called on every miss, but it only sends when nothing is in flight.
                    startNext();
                }
            } else {
                // Refreshing the timestamp on a hit makes putCache evict the least recently used
                // image rather than the oldest stored one.
                entry.timestamp = System.currentTimeMillis();
                listener.onImage(entry.image);
            }
        }
    }

    /**
     * A null image with a positive type means falling back to resource type. A cached copy is used
     * if there is one. Otherwise that resource is requested and the method returns with current
     * still set, so the listeners wait for it.
     */
    final void onImageLoaded(Image image, int type) {
        synchronized (SyncLock.lock()) {
            // A reply with nothing in flight changes no state, apart from the startNext call at
            // the end.
            if (current != null) {
                // Example: with image null, type 5 and a small current, smallCache is looked up
                // under toAvatarId(5) = -95. On a hit that image answers the request; on a miss
                // resource 5 is requested and current waits for the next onImageLoaded.
                if ((image == null) && (type > 0)) {
                    AvatarCacheEntry cached = (AvatarCacheEntry) (current.large ? largeCache : smallCache)
                            .get(new Long(toAvatarId(type)));
                    if (cached != null) {
                        cached.timestamp = System.currentTimeMillis();
                        image = cached.image;
                        type = -1;
                    } else {
                        AvatarService avatarService = AvatarService.getInstance();
                        // If canNotifyLater refuses, the code falls through with image still null,
                        // so every listener receives null and the entry is released.
                        boolean canSend = AvatarService.canNotifyLater(avatarService, AvatarResolver.class, this);
                        if (canSend) {
                            ((Transport) AvatarService.getInstance().transport).requestResource(type, current.getType());
                            return;
                        }
                    }
                }
                // Large images are always cached under the avatar id. Small ones are cached only
                // when they didn't come from the resource cache (type -1).
                if (image != null && (current.large || type != -1))
                    putCache(current.avatarId, image, current.large);
                // Every listener receives the image, even when it is null.
                int count = current.listeners.size();
                for (int i = 0; i < count; i++)
                    ((AvatarListener) current.listeners.elementAt(i)).onImage(image);
                // The entry is pooled only after all listeners have run, and current is cleared so
                // that the startNext below can send the next entry.
                releaseEntry(current);
                current = null;
            }
            startNext();
        }
    }

    /**
     * Removing the last listener takes the entry off its queue and pools it. i-- revisits the slot
     * the next entry shifted into.
     */
    final void removeListener(ObjectList entryList, long avatarId, AvatarListener listener) {
        // entryList must be the queue that holds these entries, since removeFromQueue edits the
        // queue picked by entry.large and i-- assumes that queue is entryList.
        synchronized (SyncLock.lock()) {
            // The in-flight entry in current is in neither queue, so its listeners are not removed
            // here and still get onImage.
            for (int i = 0; i < entryList.size(); i++) {
                QueueEntity entry = (QueueEntity) entryList.elementAt(i);
                if ((entry.avatarId == avatarId) && (entry.listeners.indexOf(listener) != -1)) {
                    entry.listeners.removeElement(listener);
                    if (entry.listeners.isEmpty()) {
                        removeFromQueue(entry);
                        releaseEntry(entry);
                        // Example: with queue [A(7,{L}), B(9,{L})], removeListener(queue, 7, L)
                        // empties and removes A, i falls back to 0, and B, now at index 0, is
                        // checked next.
                        i--;
                    }
                }
            }
        }
    }
}
