package app.collections;

import java.util.AbstractSet;
import java.util.Set;

/**
 * Set whose size() is fixed to count(), so subclasses supply count() only.
 */
public abstract class SizedSet extends AbstractSet implements Set, o8.b_2 {

    protected SizedSet() {}

    public final int size() {
        return count();
    }

    /**
     * Returns the number of elements in the set.
     */
    public abstract int count();
}
