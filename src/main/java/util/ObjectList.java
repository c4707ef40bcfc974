/*
 * Untyped Vector subclass holding event queues and menu children.
 */
package util;

import java.util.Vector;

public final class ObjectList extends Vector {
    public ObjectList() {
        super();
    }

    public ObjectList(int initialCapacity) {
        super(initialCapacity);
    }
}
