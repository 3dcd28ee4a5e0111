/*
 * lock() reads mutex on every call, so a replacement mutex guards only code that locks after the
 * swap.
 */
package m;

/**
 * The one lock of package m; the host may hand its own mutex (ClientMIDlet.setSynchronizationMutex).
 */
final class SyncLock {

    static Object mutex = new Object();

    static Object lock() {
        return mutex;
    }
}
