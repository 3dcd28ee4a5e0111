/*
 * One static helper: clamp(-5, 100) gives 0, clamp(250, 100) gives 100 and clamp(40, 100) gives
 * 40.
 */
package m;

/**
 * Time helpers.
 */
final class TimeUtil {

    /**
     * Bounds time to 0..max.
     */
    static long clamp(long time, long max) {
        return time < 0 ? 0 : time > max ? max : time;
    }
}
