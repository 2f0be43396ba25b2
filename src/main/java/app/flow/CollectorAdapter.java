/*
 * Forwards each value and its continuation to the wrapped function, passing on g8.b_2.f()
 * unchanged when the function returns it and returning h0_2.a otherwise.
 */
package app.flow;

import a8.h0_2;

public final class CollectorAdapter implements a9.e_2 {

    private final z8.u_2 function;

    public Object emit(Object value, f8.e_2 continuation) {
        Object result = function.v(value, continuation);
        // suspension point
        return result == g8.b_2.f() ? result : h0_2.a;
    }

    public CollectorAdapter(z8.u_2 function) {
        super();
        this.function = function;
    }
}
