/*
 * Groups the two callback kinds that JsTask stores in pairs. SuccessCallback gets the set value,
 * and FailureCallback runs without arguments on rejection. Ignore fills the failure slot when
 * nothing should happen.
 */
package unnamed;

/**
 * Callbacks run when a JsTask settles.
 */
public final class JsEngineCallbacks {
    private JsEngineCallbacks() {
    }

    public interface SuccessCallback {
        void onResult(Object value);
    }

    public interface FailureCallback {
        void run();
    }

    /**
     * A failure callback that does nothing.
     */
    public static final class Ignore implements FailureCallback {
        public final void run() {
        }
    }
}
