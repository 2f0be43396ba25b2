/*
 * Factory for s_2 state flows, two named marker objects, and a shortcut that either keeps an e0_2
 * as it is or wraps it through x_2.e.
 */
package a9;

public abstract class g0_2 {

    private static final c9.g0_2 a = new c9.g0_2("NONE");
    private static final c9.g0_2 b = new c9.g0_2("PENDING");

    public final static s_2 a(Object initialState) {
        // A null initial state is replaced by b9.s_2.a before f0_2 is built.
        return new f0_2(initialState == null ? b9.s_2.a : initialState);
    }

    public final static c9.g0_2 b() {
        return a;
    }

    public final static c9.g0_2 c() {
        return b;
    }

    public final static d_2 d(e0_2 flow, f8.i_2 context, int capacity, z8.a_2 onBufferOverflow) {
        // capacity 0, 1 or -2 together with DROP_OLDEST returns the flow unchanged
        var isConflation = (capacity >= 0 && capacity < 2) || capacity == -2;
        // Any other combination goes to x_2.e; for example, capacity 64 with SUSPEND is wrapped
        // there.
        return isConflation && (onBufferOverflow == z8.a_2.DROP_OLDEST) ? flow : x_2.e(flow, context, capacity, onBufferOverflow);
    }
}
