/*
 * S treats a ChildCancelledException cause as handled and passes any other cause to M.
 */
package app.flow;

import c9.c0_2;

final class ScopedCoroutine extends c0_2 {


    public boolean S(Throwable cause) {
        return cause instanceof ChildCancelledException ? true : this.M(cause);
    }

    public ScopedCoroutine(f8.i_2 context, f8.e_2 continuation) {
        super(context, continuation);
    }
}
