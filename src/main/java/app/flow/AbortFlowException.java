package app.flow;

import java.util.concurrent.CancellationException;

/**
 * Thrown to abort the collection of a flow; {@link #value} identifies the owner
 * that aborted it, see {@link AbortChecks#check}.
 */
public final class AbortFlowException extends CancellationException {

    /**
     * Compared by identity in AbortChecks.check, so it must be the very object that aborted.
     */
    public final transient Object value;

    public AbortFlowException(final Object owner) {
        super("Flow was aborted, no more elements needed");
        this.value = owner;
    }

    // Set stack trace to be zero length.
    public Throwable fillInStackTrace() {
        this.setStackTrace((StackTraceElement[]) (new StackTraceElement[0]));
        return this;
    }
}
