/*
 * Implements JsHolder with no fields or behaviour, built by a no-argument constructor.
 */
package unnamed;

@Keep
public final class EmptyJsHolder implements JsHolder {
    public EmptyJsHolder() {
    }
}
