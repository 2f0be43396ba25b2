/*
 * Rethrows the exception unless its owner is the very same object, compared by reference.
 */
package app.flow;

public abstract class AbortChecks {

    public static final void check(AbortFlowException exception, Object owner) {
        if (exception.value != owner) {
            throw exception;
        }
    }
}
