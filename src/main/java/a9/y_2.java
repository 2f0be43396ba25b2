/*
 * Slot for one collector's index into a w_2: c claims the slot once, and d frees it and returns
 * w_2.X's continuations for the old index.
 */
package a9;

public final class y_2 extends b9.d_2 {
    /**
     * A value of -1 marks the slot as free; c refuses a claim while it is 0 or more.
     */
    public long a = -1;
    public f8.e_2 b;

    @Override
    public boolean a(Object param) {
        return c((w_2) param);
    }

    @Override
    public f8.e_2[] b(Object param) {
        return d((w_2) param);
    }


    public boolean c(w_2 flow) {
        if (a >= 0) return false;
        a = flow.Y();
        return true;
    }

    public f8.e_2[] d(w_2 flow) {
        // Reads the index before resetting it, so X receives the claimed value rather than -1.
        var oldIndex = this.a;
        a = -1;
        b = null;
        return flow.X(oldIndex);
    }
}
