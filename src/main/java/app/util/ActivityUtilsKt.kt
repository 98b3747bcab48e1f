package app.util

import android.app.Activity
import android.graphics.Rect
import androidx.window.layout.WindowMetricsCalculator

// Half of the shorter side of the current window bounds, in pixels.
fun Activity.halfShortestSide(): Int {
    val safeRect: Rect = WindowMetricsCalculator.getOrCreate().computeCurrentWindowMetrics(this).bounds
    val shortestSide = safeRect.width().coerceAtMost(safeRect.height())
    // For a 1080 x 2340 window: min 1080, result 540.
    return (shortestSide * 0.5).toInt()
}
