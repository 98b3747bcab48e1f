/*
 * Wraps a Runnable as a scheduler task that carries its submission time and task context.
 */
package worker.dispatch

import coroutines.classSimpleName
import coroutines.hexAddress
import kotlin.jvm.JvmField

/**
 * Scheduler task that runs [block] and then notifies its task context.
 */
internal class RunnableTask(
    @JvmField val block: Runnable,
    submissionTime: Long,
    taskContext: TaskContext
) : SchedulerTask(submissionTime, taskContext) {
    override fun run() {
        try {
            block.run()
        } finally {
            // This sits in finally so the context is told of completion even when block throws.
            taskContext.afterTask()
        }
    }

    override fun toString(): String =
        "Task[${block.classSimpleName}@${block.hexAddress}, $submissionTime, $taskContext]"
}
