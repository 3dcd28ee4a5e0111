/*
 * Keeps its engine until close() sets it to null; a second close fails the check with
 * IllegalStateException.
 */
package unnamed;

/**
 * A session on a JsEngineImpl; close() ends it (once).
 */
public final class JsSessionImpl implements JsSession {
    JsEngineImpl engine;

    JsSessionImpl(JsEngineImpl engine) {
        this.engine = engine;
    }

    public final void close() {
        Checks.check(engine != null);
        engine = null;
    }
}
