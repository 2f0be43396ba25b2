package app.collections;

import java.util.Iterator;
import java.util.NoSuchElementException;

import o8.a_2;

/**
 * An iterator that computes the next value and tracks the internal state.
 * Read-only.
 */
public abstract class StatefulIterator implements Iterator, a_2 {

    /**
     * 0 means nothing computed, 1 means nextValue is ready, 2 means exhausted and 3 means
     * computeNext() is running or left no answer.
     */
    private int state;
    private Object nextValue;

    /**
     * Returns true only when computeNext() called setNextValue; markDone or no call at all gives
     * false.
     */
    private boolean tryComputeNext() {
        // 3 stays only if computeNext() neither sets a value nor marks the end
        state = 3;
        computeNext();
        if (state == 1) {
            return true;
        }
        return false;
    }

    /**
     * Sagt die Implementation, dass es keine folgenden Elemente gibt. Wenn
     * hasNext() das nächste Mal aufgerufen wird, wird es daher dauerhaft false
     * zurückgeben.
     */
    protected final void markDone() {
        state = 2;
    }

    protected final void setNextValue(Object value) {
        nextValue = value;
        state = 1;
    }

    /**
     * State 3 reaches the throw, so after computeNext() returns without setting a value or ending,
     * every later hasNext() fails.
     */
    public boolean hasNext() {
        switch (state) {
            case 0:
                return tryComputeNext();
            case 1:
                return true;
            case 2:
                return false;
        }
        throw new IllegalArgumentException("hasNext called when the iterator is in the FAILED state.");
    }

    /**
     * Any state other than 1 or 2, including 3, tries to compute again rather than throwing.
     */
    public Object next() {
        switch (state) {
            case 0:
            default:
                if (!tryComputeNext()) {
                    throw new NoSuchElementException();
                }
                // Resetting to 0 makes the next call compute a fresh value instead of returning
                // this one again.
                state = 0;
                return nextValue;
            case 1:
                state = 0;
                return nextValue;
            case 2:
                throw new NoSuchElementException();
        }
    }

    public void remove() {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }

    /**
     * Must call setNextValue or markDone exactly once per call; calling neither leaves the
     * iterator failed.
     */
    protected abstract void computeNext();

}
