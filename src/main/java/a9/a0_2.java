/*
 * Immutable holder that bundles a flow with a buffer size, an overflow policy and a context, each
 * set once in the constructor.
 */
package a9;

final class a0_2 {
    public final d_2 a;

    public final int b;
    public final z8.a_2 c;
    public final f8.i_2 d;

    public a0_2(d_2 flow, int bufferSize, z8.a_2 onBufferOverflow, f8.i_2 context) {
        this.a = flow;
        this.b = bufferSize;
        this.c = onBufferOverflow;
        this.d = context;
    }
}
