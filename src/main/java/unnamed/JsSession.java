package unnamed;

/**
 * A session on a JS engine.
 */
public interface JsSession {
}
