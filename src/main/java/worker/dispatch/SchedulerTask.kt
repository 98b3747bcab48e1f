package worker.dispatch

import kotlin.PublishedApi
import kotlin.jvm.JvmField

/**
 * A [Runnable] carrying a mutable submission time and [TaskContext].
 */
@PublishedApi
internal abstract class SchedulerTask(
    @JvmField var submissionTime: Long,
    @JvmField var taskContext: TaskContext
) : Runnable {
    /**
     * Starts at time zero with the initial context; both fields may be reassigned later.
     */
    constructor() : this(0L, SchedulerDefaults.INITIAL_CONTEXT)
}
