/*
 * A single public field, null until set and typed Object, so any listener type fits.
 */
package unnamed;

/**
 * Holds a listener so that the listener can refer to itself.
 */
public final class ReloadRef {
    public Object listener;
}
