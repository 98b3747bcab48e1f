/*
 * A singleton dispatcher that hands every block to FriendsAdapter with the default task context.
 * It ignores the coroutine context, and dispatch and dispatchYield differ only in the tailDispatch
 * flag.
 */
package worker.dispatch

import concurrent.checkParallelism
import coroutines.CoroutineDispatcher
import kotlin.coroutines.CoroutineContext

internal object SharedDispatcher : CoroutineDispatcher() {

    override fun dispatch(context: CoroutineContext, block: Runnable) {
        FriendsAdapter.dispatchWithContext(block, SchedulerDefaults.DEFAULT_CONTEXT, tailDispatch = false)
    }

    override fun dispatchYield(context: CoroutineContext, block: Runnable) {
        FriendsAdapter.dispatchWithContext(block, SchedulerDefaults.DEFAULT_CONTEXT, tailDispatch = true)
    }

    /**
     * The value is validated first, then short-circuited. For example, with a MAX_PARALLELISM of
     * 4, a request for 4 or 8 returns this object, while a request for 2 goes to the base
     * implementation.
     */
    override fun limitedParallelism(parallelism: Int): CoroutineDispatcher {
        parallelism.checkParallelism()
        // Requests at or above the maximum are served by this dispatcher itself.
        return if (parallelism >= SchedulerDefaults.MAX_PARALLELISM) this else super.limitedParallelism(parallelism)
    }
}
