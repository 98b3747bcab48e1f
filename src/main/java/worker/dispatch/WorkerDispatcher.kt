/*
 * A coroutine dispatcher backed by one Scheduler built from the constructor's pool sizes,
 * keep-alive time and name. All three dispatch paths forward to that scheduler. They differ in the
 * tail flag and in whether a task context is passed.
 */
package worker.dispatch

import coroutines.BaseDispatcher
import kotlin.coroutines.CoroutineContext

internal open class WorkerDispatcher(
    private val corePoolSize: Int,
    private val maxPoolSize: Int,
    private val idleWorkerKeepAliveNs: Long,
    private val schedulerName: String,
) : BaseDispatcher() {

    /**
     * Created eagerly when the dispatcher is constructed.
     */
    private var scheduler = createScheduler()

    private fun createScheduler() = Scheduler(
        corePoolSize,
        maxPoolSize,
        idleWorkerKeepAliveNs,
        schedulerName
    )

    /**
     * The coroutine context argument is not consulted; only the block reaches the scheduler.
     */
    override fun dispatch(context: CoroutineContext, block: Runnable) {
        scheduler.dispatch(block)
    }

    override fun dispatchYield(context: CoroutineContext, block: Runnable) {
        scheduler.dispatch(block, tailDispatch = true)
    }

    /**
     * Lets callers choose the TaskContext and tail flag explicitly, unlike dispatch and
     * dispatchYield.
     */
    internal fun dispatchWithContext(block: Runnable, context: TaskContext, tailDispatch: Boolean): Unit =
        scheduler.dispatch(block, context, tailDispatch)
}
