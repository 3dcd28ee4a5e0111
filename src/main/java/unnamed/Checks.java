/*
 * check throws IllegalStateException("Check failed") when its condition is false and does nothing
 * otherwise.
 */
package unnamed;

/**
 * State checks of the JS engine.
 */
public final class Checks {
    private Checks() {
    }

    public static void check(boolean condition) {
        if (!condition) {
            throw new IllegalStateException("Check failed");
        }
    }
}
