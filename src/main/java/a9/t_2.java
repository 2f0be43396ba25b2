/*
 * Wraps an e0_2 together with a t1_2 job, forwarding collection and getValue to the wrapped flow;
 * c routes through g0_2.d.
 */
package a9;

import x8.t1_2;

final class t_2 implements e0_2, d_2, b9.p_2 {
    private final t1_2 b;
    private final e0_2 c;

    public t_2(e0_2 delegate, t1_2 job) {
        super();
        this.b = job;
        this.c = delegate;
    }

    @Override
    public Object a(e_2 collector, f8.e_2 continuation) {
        return c.a(collector, continuation);
    }

    @Override
    public d_2 c(f8.i_2 context, int capacity, z8.a_2 onBufferOverflow) {
        // For conflating arguments with DROP_OLDEST, g0_2.d returns this wrapper itself.
        return g0_2.d(this, context, capacity, onBufferOverflow);
    }

    @Override
    public Object getValue() {
        return c.getValue();
    }
}
