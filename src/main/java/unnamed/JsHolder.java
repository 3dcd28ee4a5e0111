package unnamed;

/**
 * Marker for an object that holds JavaScript-engine state.
 */
public interface JsHolder {
}
