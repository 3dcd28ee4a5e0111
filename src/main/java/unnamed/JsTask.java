/*
 * Holds one outcome. A producer calls setResult or reject at most once, and consumers attach a
 * success and failure pair with addCallbacks. The successCallbacks list is the lock for all state,
 * and callbacks always run after the lock is released.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * A result that is set once or rejected once. Callbacks added before it settles run when it
 * settles, on the settling thread; callbacks added later run at once.
 */
public class JsTask<T> {
    /**
     * Moves only from 0 to 1 or to -1; Checks.check rejects any second transition.
     */
    private int status; // 0 pending, 1 set, -1 rejected
    private T value;
    private final List<JsEngineCallbacks.SuccessCallback> successCallbacks = new ArrayList<JsEngineCallbacks.SuccessCallback>();
    private final List<JsEngineCallbacks.FailureCallback> failureCallbacks = new ArrayList<JsEngineCallbacks.FailureCallback>();

    public final int getStatus() {
        synchronized (successCallbacks) {
            return status;
        }
    }

    public final void setResult(T result) {
        List<JsEngineCallbacks.SuccessCallback> callbacks;
        synchronized (successCallbacks) {
            Checks.check(status == 0);
            status = 1;
            value = result;
            // The callbacks are copied and both lists cleared, so the pairs are dropped on either
            // outcome and nothing is held after settling.
            callbacks = new ArrayList<JsEngineCallbacks.SuccessCallback>(successCallbacks);
            successCallbacks.clear();
            failureCallbacks.clear();
        }
        // Runs outside the lock on the settling thread, so a callback may call back into this task
        // and other threads can use it meanwhile.
        for (JsEngineCallbacks.SuccessCallback callback : callbacks) {
            callback.onResult(result);
        }
    }

    public final void reject() {
        List<JsEngineCallbacks.FailureCallback> callbacks;
        synchronized (successCallbacks) {
            Checks.check(status == 0);
            status = -1;
            callbacks = new ArrayList<JsEngineCallbacks.FailureCallback>(failureCallbacks);
            successCallbacks.clear();
            failureCallbacks.clear();
        }
        for (JsEngineCallbacks.FailureCallback callback : callbacks) {
            callback.run();
        }
    }

    public final void addCallbacks(JsEngineCallbacks.SuccessCallback success, JsEngineCallbacks.FailureCallback failure) {
        int settled;
        T result;
        synchronized (successCallbacks) {
            // While pending, the pair is stored, and exactly one of its two callbacks runs when
            // the task settles.
            if (status == 0) {
                successCallbacks.add(success);
                failureCallbacks.add(failure);
                return;
            }
            settled = status;
            result = value;
        }
        // After setResult("x"), addCallbacks(s, f) calls s.onResult("x") at once on the caller's
        // thread and never runs f.
        if (settled == 1) {
            success.onResult(result);
        } else {
            failure.run();
        }
    }
}
