/*
 * Shows long Android toasts from any thread by posting their creation to a Handler on the main
 * looper. A null context makes every call return without doing anything. Resource ids are turned
 * into text on the calling thread before posting, and the centered variant sets center gravity
 * before showing.
 */
package app.ui

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.widget.Toast
import androidx.annotation.StringRes

class ToastHelper {
    private val handler = Handler(Looper.getMainLooper())

    private fun postToast(context: Context?, message: String, length: Int, showInCenter: Boolean) {
        if (context == null) return
        // The posted lambda keeps the context until the main thread runs it.
        handler.post { makeToast(context, message, length, showInCenter) }
    }

    private fun makeToast(context: Context, message: String, length: Int, showInCenter: Boolean) = Toast.makeText(context, message, length).apply {
        if (showInCenter) {
            setGravity(Gravity.CENTER, 0, 0)
        }
        show()
    }

    fun showToast(context: Context?, @StringRes message: Int) {
        if (context == null) return
        val anyMessage = context.getString(message)
        postToast(context, anyMessage, Toast.LENGTH_LONG, false)
    }

    /**
     * Show the toast in the middle of the screen.
     */
    fun showCenteredToast(context: Context?, message: String) {
        postToast(context, message, Toast.LENGTH_LONG, true)
    }
}
