/*
 * A singleton continuation whose context is always f8.j_2.b and whose resumeWith discards any
 * result it is given.
 */
package app.flow;

final class NoOpContinuation implements f8.e_2 {

    public static final NoOpContinuation INSTANCE = new NoOpContinuation();

    private static final f8.i_2 context;

    private NoOpContinuation() {}

    public f8.i_2 getContext() {
        return context;
    }

    public void resumeWith(Object result) {
    }

    static {
        context = f8.j_2.b;
    }
}
