/*
 * Lets a TextView take a color resource id, resolving it against the given context through
 * ContextCompat before applying it.
 */
package app.friends

import android.content.Context
import android.widget.TextView
import androidx.core.content.ContextCompat

fun TextView.setTextColorRes(context: Context, colorResource: Int) {
    applyTextColorRes(context, colorResource)
}

private fun TextView.applyTextColorRes(context: Context, colorResource: Int) {
    setTextColor(ContextCompat.getColor(context, colorResource))
}
