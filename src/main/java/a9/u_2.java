/*
 * Flow built from a block: d runs the block with the collector and maps any result other than the
 * g8.b_2.f() marker to a8.h0_2.a.
 */
package a9;

final class u_2 extends a_2 {
    private final n8.p_2 b;

    public u_2(n8.p_2 block) {
        super();
        this.b = block;
    }

    @Override
    public Object d(e_2 collector, f8.e_2 continuation) {
        var obj = b.invoke(collector, continuation);
        var COROUTINE_SUSPENDED = g8.b_2.f();
        if (obj == COROUTINE_SUSPENDED) {
            return obj;
        } else {
            return a8.h0_2.a;
        }
    }
}
