/*
 * A cancellation exception with a fixed message whose fillInStackTrace records an empty trace, so
 * creating and throwing it skips capturing stack frames.
 */
package app.flow;

import java.util.concurrent.CancellationException;

public final class ChildCancelledException extends CancellationException {

    public Throwable fillInStackTrace() {
        this.setStackTrace((StackTraceElement[]) (new StackTraceElement[0]));
        return this;
    }

    public ChildCancelledException() {
        super("Child of the scoped flow was cancelled");
    }
}
