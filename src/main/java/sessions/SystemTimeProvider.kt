/*
 * Backs TimeProvider with Android's time since boot and the wall clock.
 */
package sessions

import android.os.SystemClock
import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.ExperimentalTime
import kotlin.time.toDuration

/**
 * Default implementation of [TimeProvider] using the system clocks.
 */
internal class SystemTimeProvider : TimeProvider {
    @ExperimentalTime
    override fun elapsedRealtime(): Duration = SystemClock.elapsedRealtime().toDuration(DurationUnit.MILLISECONDS)

    /**
     * Wall-clock milliseconds times 1000, so precision stays at milliseconds: 1500 ms becomes
     * 1500000 µs.
     */
    @ExperimentalTime
    override fun currentTimeMicros(): Long = System.currentTimeMillis() * 1000

    companion object
}
