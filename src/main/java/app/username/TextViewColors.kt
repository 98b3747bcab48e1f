/*
 * Resolves a color resource against a Context and sets it as a TextView's text color; the public
 * method simply forwards to the private one.
 */
package app.username

import android.content.Context
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat

object TextViewColors {
    fun setTextColorRes(view: TextView, context: Context, @ColorRes colorResource: Int) {
        applyTextColor(view, context, colorResource)
    }

    private fun applyTextColor(view: TextView, context: Context, color: Int) {
        view.setTextColor(ContextCompat.getColor(context, color))
    }
}
