/*
 * Suspends a coroutine until a Play Services Task finishes, then returns its result or rethrows
 * its exception. A cancelled task becomes coroutine cancellation, and an already finished task is
 * answered without suspending. Otherwise a completion listener resumes the continuation, running
 * on DirectExecutor and so on whichever thread completes the task.
 */
package coroutines

import com.google.android.gms.tasks.CancellationTokenSource
import com.google.android.gms.tasks.Task
import java.util.concurrent.CancellationException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine

public suspend fun <T> Task<T>.await(): T =
    awaitInternal(cancellationTokenSource = null)

private suspend fun <T> Task<T>.awaitInternal(cancellationTokenSource: CancellationTokenSource?): T {
    // Task already finished: return or throw without suspending
    if (isComplete) {
        val e = exception
        return if (e == null) {
            if (isCanceled) {
                throw CancellationException(
                    "Task " + this + " was cancelled normally."
                )
            } else {
                result
            }
        } else {
            throw e
        }
    }

    return suspendCancellableCoroutine { cont ->
        addOnCompleteListener(DirectExecutor) { task ->
            val e = task.exception
            if (e == null) {
                @Suppress("UNCHECKED_CAST")
                if (task.isCanceled) cont.cancel() else cont.resume(task.result as T)
            } else {
                cont.resumeWithException(e)
            }
        }
        // await passes no token source, so cancelling the coroutine there leaves the task running.
        if (cancellationTokenSource != null) {
            cont.invokeOnCancellation {
                cancellationTokenSource.cancel()
            }
        }
    }
}
