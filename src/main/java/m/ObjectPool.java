/*
 * acquire takes the most recently released object (last in, first out) under the free list's lock,
 * and otherwise builds a new one by reflection; release pushes an object back.
 */
package m;

import java.util.Vector;

/**
 * Reuses instances of one class: acquire takes a released one or creates a new one.
 */
final class ObjectPool {

    private final Class type;
    private final Vector free = new Vector();

    ObjectPool(Class type) {
        this.type = type;
    }

    final Object acquire() {
        synchronized (free) {
            if (!free.isEmpty()) {
                Object o = free.lastElement();
                free.removeElementAt(free.size() - 1);
                return o;
            }
        }
        try {
            // Creation runs outside the lock and needs an accessible no-argument constructor; any
            // failure becomes a RuntimeException naming the class.
            return type.newInstance();
        } catch (Exception e) {
            throw new RuntimeException("Can't create " + type.getName() + ": " + e);
        }
    }

    final void release(Object o) {
        synchronized (free) {
            // Nothing checks type or duplicates, so each object must be released only once, or
            // acquire will hand it out twice.
            free.addElement(o);
        }
    }
}
