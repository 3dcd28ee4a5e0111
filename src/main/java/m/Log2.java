/*
 * One shared instance; debug prints to standard output and error to standard error, both with the
 * "[m]" prefix.
 */
package m;

/**
 * Console log of package m.
 */
final class Log2 {

    private static final Log2 log = new Log2();

    static Log2 get() {
        return log;
    }

    final void debug(String message) {
        System.out.println("[m] " + message);
    }

    final void error(String message) {
        System.err.println("[m] ERROR " + message);
    }
}
