package app.flow;

/**
 * Coroutine context that carries an exception and delegates everything else
 * to another context.
 */
public final class ExceptionContext implements f8.i_2 {

    /**
     * The exception carried by this context; it is not looked up through get().
     */
    public final Throwable cause;

    /**
     * Delegates method invocations elsewhere.
     */
    private final f8.i_2 $$delegate_0;

    public ExceptionContext(final Throwable cause,
            f8.i_2 context) {
        super();

        this.cause = cause;
        this.$$delegate_0 = (f8.i_2) context;
    }

    public Object fold(Object initial, n8.p_2 operation) {
        return this.$$delegate_0.fold(initial, operation);
    }

    public f8.i_2.b_2 get(f8.i_2.c_2 key) {
        return this.$$delegate_0.get(key);
    }

    public f8.i_2 minusKey(f8.i_2.c_2 key) {
        return this.$$delegate_0.minusKey(key);
    }

    /**
     * The result comes from the delegate alone, so the returned context no longer carries cause.
     */
    public f8.i_2 plus(f8.i_2 context) {
        return this.$$delegate_0.plus(context);
    }
}
