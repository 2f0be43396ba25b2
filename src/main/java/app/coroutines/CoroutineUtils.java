/*
 * Starts coroutines through the kotlinx dispatched, cancellable resume path. If starting throws,
 * the throwable is delivered to a given continuation as a failed Result and then rethrown
 * unchecked. `startCoroutineOrReport` resumes an existing continuation with Unit.
 * `startCoroutineWithReceiver` first builds a coroutine from a suspend lambda and its receiver.
 * The `$default` overload fills in the omitted callback before delegating.
 */
package app.coroutines;

import kotlin.Result;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.internal.DispatchedContinuationKt;

public abstract class CoroutineUtils {
    // Reports the failure to the continuation, then rethrows it.
    private static final void resumeWithException(Continuation<?> continuation, Throwable th) {
        Result.Companion companion = Result.Companion;
        continuation.resumeWith(Result.b(ResultKt.createFailure(th)));
        // `sneakyThrow` always throws, so this `throw` only satisfies the compiler; the caller
        // sees the original throwable, e.g. a checked IOException escapes undeclared.
        throw sneakyThrow(th);
    }
    /**
     * The first continuation is the body being started; the second receives a failure only if
     * interception or resumption throws.
     */
    public static final <T> void startCoroutineOrReport(Continuation<? super Unit> continuation, Continuation<? super T> continuation2) {
        try {
            Continuation intercepted = IntrinsicsKt.intercepted(continuation);
            Result.Companion companion = Result.Companion;
            DispatchedContinuationKt.resumeCancellableWith$default(intercepted, Result.b(Unit.INSTANCE), null, 2, null);
        } catch (Throwable th) {
            resumeWithException(continuation2, th);
        }
    }

    public static final <R, T> void startCoroutineWithReceiver(Function2<? super R, ? super Continuation<? super T>, ? extends Object> function2, R r, Continuation<? super T> continuation, Function1<? super Throwable, Unit> function1) {
        try {
            // The receiver is bound into a fresh coroutine around `function2`, with `continuation`
            // as its completion, and the coroutine is then intercepted by the context's
            // dispatcher.
            Continuation intercepted = IntrinsicsKt.intercepted(IntrinsicsKt.createCoroutineUnintercepted(function2, r, continuation));
            Result.Companion companion = Result.Companion;
            // `function1` may be null and is passed through unchanged to `resumeCancellableWith`.
            DispatchedContinuationKt.resumeCancellableWith(intercepted, Result.b(Unit.INSTANCE), function1);
        } catch (Throwable th) {
            // Here the same continuation that would get the result gets the failure.
            resumeWithException(continuation, th);
        }
    }

    public static  void startCoroutineWithReceiver$default(Function2 function2, Object obj, Continuation continuation, Function1 function1, int mask, Object var5) {
        // Only bit value 4 is checked: when set, the callback is treated as omitted and becomes
        // null; every other mask bit is ignored.
        if ((mask & 4) != 0) {
            function1 = null;
        }
        startCoroutineWithReceiver(function2, obj, continuation, function1);
    }

    // Throws any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <E extends Throwable> RuntimeException sneakyThrow(Throwable th) throws E {
        // Erasure makes the cast to E unchecked at run time, so any Throwable is thrown as-is.
        throw (E) th;
    }
}
