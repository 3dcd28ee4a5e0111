/*
 * Only constructors are added; the no-argument one keeps Vector's default capacity of 10.
 */
package m;

import java.util.Vector;

/**
 * The list type of package m: a Vector with an initial capacity.
 */
public class ObjectList extends Vector {

    public ObjectList() {
    }

    public ObjectList(int capacity) {
        super(capacity);
    }
}
