/*
 * Extends Flow with error logging that swallows upstream failures, an elapsed-time ticker, and a
 * way to pair each value with a ticker that restarts on every new value.
 */
package app.converters

import android.util.Log
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.transformLatest

fun <T> Flow<T>.catchAndLog(
    action: suspend (Throwable) -> Unit = {}
): Flow<T> = catch { error ->
    action(error)
    Log.w("catchLogging", "A coroutine failed", error)
}

fun ticker(period: Long): Flow<Long> = flow {
    var count = 0L
    while (coroutineContext.isActive) {
        emit(count)
        delay(period)
        count += period
    }
}

/**
 * transformLatest cancels the old ticker when a new value arrives, so with period 500 each value
 * yields (v,0), (v,500), ... starting again from zero.
 */
fun <T> Flow<T>.zipWithTicker(period: Long): Flow<Pair<T, Long>> = transformLatest { value ->
    emitAll(ticker(period).map { value to it })
}
