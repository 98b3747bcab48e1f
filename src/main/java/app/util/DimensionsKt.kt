package app.util

import android.content.res.Resources

/**
 * Truncates toward zero: 3 dp at density 2.625 gives 7.875, then 7 px.
 */
fun Int.dpToPx(): Int =
    (this * Resources.getSystem().displayMetrics.density).toInt()

// Returns the value unchanged.
fun Int.intToDp(): Int {
    return this
}
