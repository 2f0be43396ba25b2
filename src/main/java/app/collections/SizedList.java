package app.collections;

import java.util.AbstractList;
import java.util.List;

/**
 * List whose size() and remove(int) are final and forward to count() and removeAt.
 */
public abstract class SizedList extends AbstractList implements List, o8.d_2 {

    protected SizedList() {}

    /**
     * Overrides of removal belong in removeAt, since this method cannot be overridden.
     */
    public final Object remove(int index) {
        return this.removeAt(index);
    }

    public final int size() {
        return count();
    }

    /**
     * Removes an element at the specified [index] from the list.
     */
    public abstract Object removeAt(int index);

    /**
     * Returns the number of elements in the list.
     */
    public abstract int count();
}
