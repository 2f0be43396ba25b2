/*
 * Builds flows: a wraps a block in u_2, and b returns an anonymous flow that emits one fixed
 * value.
 */
package a9;

abstract class g_2 {
    public final static d_2 a(n8.p_2 block) {
        return new u_2(block);
    }

    public final static d_2 b(final Object value) {
        return new d_2() {
            @Override
            public Object a(e_2 collector, f8.e_2 continuation) {
                // Emits the captured value once; the marker from g8.b_2.f() is passed up as it is,
                // and any other result becomes a8.h0_2.a.
                var obj = collector.emit(value, continuation);
                var coroutine_suspended = g8.b_2.f();
                if (obj == coroutine_suspended) {
                    return obj;
                } else {
                    return a8.h0_2.a;
                }
            }
        };
    }
}
