/*
 * Terminal operations that run a flow and normalise its result: the marker from g8.b_2.f() is
 * returned unchanged, and anything else becomes a8.h0_2.a.
 */
package a9;

abstract class i_2 {

    public final static Object a(d_2 flow, f8.e_2 continuation) {
        // Collects with the shared b9.r_2.b as the collector.
        var obj = flow.a(b9.r_2.b, continuation);
        var coroutine_suspended = g8.b_2.f();
        if (obj == coroutine_suspended) {
            return obj;
        } else {
            return a8.h0_2.a;
        }
    }

    public final static Object b(d_2 flow, n8.p_2 action, f8.e_2 continuation) {
        // Chains q to attach the action, then c with mask 2, which keeps capacity 0 and forces
        // SUSPEND, then d to collect.
        var obj = f_2.d(f_2.c(f_2.q(flow, action), 0, null, 2, null), continuation);
        var coroutine_suspended = g8.b_2.f();
        if (obj == coroutine_suspended) {
            return obj;
        } else {
            return a8.h0_2.a;
        }
    }

    public final static Object c(e_2 collector, d_2 flow, f8.e_2 continuation) {
        // Passes the collector to f_2.k before collecting; the l_2.a it reaches has an empty body.
        f_2.k(collector);
        var obj = flow.a(collector, continuation);
        var coroutine_suspended = g8.b_2.f();
        if (obj == coroutine_suspended) {
            return obj;
        } else {
            return a8.h0_2.a;
        }
    }
}
