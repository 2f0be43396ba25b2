package app.collections;

import java.util.AbstractCollection;
import java.util.Collection;

/**
 * Collection whose size() is fixed to count(), so subclasses supply count() only.
 */
public abstract class SizedCollection extends AbstractCollection implements Collection, o8.b_2 {

    protected SizedCollection() {}

    public final int size() {
        return count();
    }

    /**
     * Returns the number of elements in the collection.
     */
    public abstract int count();

}
