/*
 * Pairs a message about a location problem with starting its resolution from an Activity, which
 * may throw.
 */
package app.analytics

import android.app.Activity
import android.content.IntentSender

interface ResolvableLocation {
    fun getResolutionMessage(): String

    @Throws(IntentSender.SendIntentException::class)
    fun startResolution(callerActivity: Activity, resultId: Int)
}
