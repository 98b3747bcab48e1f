package app.converters

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.util.Log
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.core.content.ContextCompat

/**
 * Shared helpers the screens and services call: logcat logging tagged with the caller's class,
 * the soft keyboard, permission checks, and the symbols put into the cheers / sit tight messages
 * and the default chat answers.
 */
object Logger {

    private const val DEFAULT_TAG = "BeerTime"

    /** The simple class name of tagSource (a class or any object); anonymous or null gives "BeerTime". */
    private fun tagOf(tagSource: Any?): String {
        val cls = when (tagSource) {
            null -> null
            is Class<*> -> tagSource
            else -> tagSource.javaClass
        }
        return cls?.simpleName?.takeIf { it.isNotEmpty() } ?: DEFAULT_TAG
    }

    fun log(tagSource: Any?, message: String) {
        Log.i(tagOf(tagSource), message)
    }

    fun log(message: String) = log(null, message)

    fun debug(tagSource: Any?, message: String) {
        Log.d(tagOf(tagSource), message)
    }

    fun debug(message: String) = debug(null, message)

    fun logDebug(tagSource: Any?, message: String) = debug(tagSource, message)

    fun info(tagSource: Any?, message: String) {
        Log.i(tagOf(tagSource), message)
    }

    fun logMessage(tagSource: Any?, message: String) = info(tagSource, message)

    /** Step-by-step detail (sync loops and the like). */
    fun s(tagSource: Any?, message: String) {
        Log.v(tagOf(tagSource), message)
    }

    /** A one-line trace without a tag source. */
    fun t(message: String) = s(null, message)

    fun logError(tagSource: Any?, message: String) {
        Log.e(tagOf(tagSource), message)
    }

    /** Hides the soft keyboard from whatever view of the activity holds the focus. */
    fun hideKeyboard(activity: Activity?) {
        activity ?: return
        val view = activity.currentFocus ?: activity.window?.decorView ?: return
        val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        imm?.hideSoftInputFromWindow(view.windowToken, 0)
    }

    fun showKeyboard(activity: Activity?, view: View) {
        activity ?: return
        val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        imm?.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
    }

    /** A screen going to the background takes its keyboard with it. */
    fun onActivityPaused(activity: Activity?) = hideKeyboard(activity)

    fun isPermissionGranted(context: Context, permission: String): Boolean =
        ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED

    fun hasPermission(context: Context, permission: String): Boolean = isPermissionGranted(context, permission)

    /**
     * Fine or coarse location is granted. The answer comes from the system alone; callers pass the
     * store they also use for the rationale.
     */
    @Suppress("UNUSED_PARAMETER")
    fun hasLocationPermission(context: Context, preferences: PreferenceStore? = null): Boolean =
        isPermissionGranted(context, Manifest.permission.ACCESS_FINE_LOCATION) ||
            isPermissionGranted(context, Manifest.permission.ACCESS_COARSE_LOCATION)

    /** The location service runs only while the user lets the app see the location. */
    fun shouldResolveLocation(activity: Activity): Boolean = hasLocationPermission(activity)

    // The cheers and sit tight messages start with their symbol (message_cheers / message_sit_tight
    // format it first), and a received message is told apart by its first two characters
    // (Friend.CheersSitTightMessage), so each symbol is exactly two chars (one surrogate pair).
    private const val CHEERS = "\uD83C\uDF7B" // clinking beer mugs
    private const val SIT_TIGHT = "\uD83E\uDE91" // chair

    fun cheers() = CHEERS
    fun cheersText() = CHEERS
    fun cheersSymbol() = CHEERS
    fun cheersMessageArgument() = CHEERS
    fun cheersCode() = CHEERS

    fun sitTight() = SIT_TIGHT
    fun sitTightText() = SIT_TIGHT
    fun sitTightSymbol() = SIT_TIGHT
    fun sitTightMessageArgument() = SIT_TIGHT
    fun sitTightCode() = SIT_TIGHT

    /** Marks a friend who has an unanswered chat question (speech balloon). */
    fun newMessage() = "\uD83D\uDCAC"

    /** Stands in the notification text where the friend's place is not known (pin). */
    fun locationPlaceholder() = "\uD83D\uDCCD"

    // symbols formatted into the default chat templates' question and answers
    fun question() = "\u2753"
    fun joinYes() = "\uD83C\uDFC3" // running
    fun joinLater() = "\u23F0" // alarm clock
    fun joinNo() = "\uD83D\uDE34" // sleeping
    fun drinkYes() = "\uD83C\uDF7A" // beer mug
    fun drinkNo() = "\uD83D\uDEAB" // no entry
    fun drinkMaybe() = "\uD83E\uDD14" // thinking

    // the answers a new chat template starts with
    fun firstDefaultAnswer() = "\uD83D\uDC4D" // thumbs up
    fun secondDefaultAnswer() = "\uD83D\uDC4E" // thumbs down
    fun thirdDefaultAnswer() = "\uD83E\uDD37" // shrug
}

/** Debug line tagged "BeerTime". */
fun logDebug(message: String) = Logger.debug(message)

val Context.hasLocationPermission: Boolean
    get() = Logger.hasLocationPermission(this)
