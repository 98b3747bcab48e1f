package coroutines

import java.util.concurrent.Executor

/**
 * Runs each command immediately on the calling thread.
 */
internal object DirectExecutor : Executor {
    /**
     * Runs the command on the submitting thread, with no queueing or thread switch.
     */
    override fun execute(command: Runnable) {
        command.run()
    }
}
