/*
 * Maps a long in a range to a 0–1 fraction, then scales that fraction to the nearest index.
 */
package app.util2

import kotlin.math.roundToInt

object RangeMath {
    fun normalize(value: Long, min: Long, max: Long): Double {
        require(min < max) { "'min'<$min> must be strictly lower than 'max'<$max>" }
        // Values below min count as min, so 15 in 10..20 gives 0.5.
        return (value.coerceAtLeast(min) - min).toDouble() / (max - min).toDouble()
    }

    fun toIndex(normalized: Double, length: Int): Int {
        require(!(normalized < 0.0) && !(normalized > 1.0)) { "normalized value must be [0-1], but was: $normalized" }
        // For example, 0.5 with length 5 gives index 2.
        return (normalized * (length - 1)).roundToInt()
    }
}
