/*
 * Holds an int in a9.w_2, reading it through M() and writing it through f(), with both done under
 * this object's lock.
 */
package app.flow;

import a9.e0_2;

final class MutableStateValue extends a9.w_2 implements e0_2 {

    public Integer getValue() {
        synchronized (this) {
            return ((Number) this.M()).intValue();
        }
    }

    /**
     * The read and write happen under one lock, so concurrent adds on this object are not lost;
     * returns the result of f().
     */
    public final boolean tryAddToValue(int delta) {
        synchronized (this) {
            Number current = (Number) this.M();
            return this.f(current.intValue() + delta);
        }
    }

    public MutableStateValue(int initialValue) {
        super(1, Integer.MAX_VALUE, z8.a_2.DROP_OLDEST);
        this.f(initialValue);
    }
}
