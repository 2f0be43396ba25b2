/*
 * Static facade over the package's flow operators: each method forwards its arguments unchanged to
 * a helper class (p_2, j_2, i_2, k_2, m_2, h_2, l_2, o_2, g_2, q_2 or n_2) and returns that
 * helper's result. Flows built here are composed by chaining; for example, e wraps q, then c, then
 * d. Methods that take an f8.e_2 continuation return what the helper returns, and callers compare
 * that with the marker from g8.b_2.f().
 */
package a9;

import x8.j0_2;

public abstract class f_2 {

    public final static e0_2 a(s_2 flow) {
        return p_2.a(flow);
    }

    /**
     * Checks and defaults happen in j_2.a; for example, capacity -1 becomes 0 with DROP_OLDEST.
     */
    public final static d_2 b(d_2 flow, int capacity, z8.a_2 onBufferOverflow) {
        return j_2.a(flow, capacity, onBufferOverflow);
    }

    /**
     * Mask bits pick defaults in j_2.b: bit 1 forces capacity -2 and bit 2 forces SUSPEND, while
     * the last argument is passed along unread.
     */
    public static d_2 c(d_2 flow, int capacity, z8.a_2 onBufferOverflow, int mask, Object unused) {
        return j_2.b(flow, capacity, onBufferOverflow, mask, unused);
    }

    public final static Object d(d_2 flow, f8.e_2 continuation) {
        return i_2.a(flow, continuation);
    }

    public final static Object e(d_2 flow, n8.p_2 action, f8.e_2 continuation) {
        return i_2.b(flow, action, continuation);
    }

    public final static d_2 f(d_2 flow) {
        return k_2.a(flow);
    }

    public final static d_2 g(d_2 flow, n8.l_2 keySelector) {
        return k_2.b(flow, keySelector);
    }

    public final static d_2 h(d_2 flow, n8.p_2 transform) {
        return m_2.a(flow, transform);
    }

    public final static Object i(e_2 collector, d_2 flow, f8.e_2 continuation) {
        return i_2.c(collector, flow, continuation);
    }

    public final static Object j(e_2 collector, z8.t_2 channel, f8.e_2 continuation) {
        return h_2.b(collector, channel, continuation);
    }

    public final static void k(e_2 collector) {
        l_2.a(collector);
    }

    public final static Object l(d_2 flow, f8.e_2 continuation) {
        return o_2.a(flow, continuation);
    }

    public final static Object m(d_2 flow, n8.p_2 predicate, f8.e_2 continuation) {
        return o_2.b(flow, predicate, continuation);
    }

    public final static d_2 n(n8.p_2 block) {
        return g_2.a(block);
    }

    public final static d_2 o(d_2 flow1, d_2 flow2, n8.q_2 transform) {
        return q_2.b(flow1, flow2, transform);
    }

    /**
     * Flow that emits the given value once; see g_2.b.
     */
    public final static d_2 p(Object value) {
        return g_2.b(value);
    }

    public final static d_2 q(d_2 flow, n8.p_2 action) {
        return n_2.a(flow, action);
    }

    public final static d_2 r(z8.t_2 channel) {
        return h_2.d(channel);
    }

    public final static e0_2 s(d_2 flow, j0_2 scope, b0_2 started, Object initialValue) {
        return p_2.d(flow, scope, started, initialValue);
    }

    public final static d_2 t(d_2 flow, n8.q_2 action) {
        return n_2.b(flow, action);
    }
}
