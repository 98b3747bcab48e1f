package app.lanrorel

import android.os.Looper
import java.time.Duration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.robolectric.Shadows.shadowOf

/**
 * Runs block off the main thread while the main looper turns (and its clock moves on), since the
 * view models' coroutines and the screens' delays run on it.
 */
fun <T> awaitWithMainLooper(block: suspend () -> T): T {
    val result = CoroutineScope(Dispatchers.Default).async { withTimeout(10_000) { block() } }
    while (!result.isCompleted) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        Thread.sleep(5)
    }
    return runBlocking { result.await() }
}
