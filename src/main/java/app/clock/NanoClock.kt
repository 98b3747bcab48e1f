package app.clock

/**
 * Convenience wrapper for obtaining a monotonic nanosecond timestamp.
 */
object NanoClock {

    /**
     * System.nanoTime only has meaning as a difference between two readings, since its starting
     * point is arbitrary.
     */
    fun nowNanos(): Long = System.nanoTime()
}
