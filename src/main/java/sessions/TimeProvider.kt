package sessions

import kotlin.time.Duration
import kotlin.time.ExperimentalTime

/**
 * An interface for time sources.
 */
public interface TimeProvider {
    /**
     * Returns the duration since system boot.
     */
    @ExperimentalTime
    public fun elapsedRealtime(): Duration

    /**
     * Returns the current time since epoch in microseconds.
     */
    @ExperimentalTime
    public fun currentTimeMicros(): Long
}
