/*
 * Supplies a Firebase Cloud Messaging push token with a fixed priority of 4.
 */
package app.push

import android.content.Context
import com.google.firebase.messaging.FirebaseMessaging
import kotlinx.coroutines.tasks.await

class FcmTokenProvider : TokenProvider {
    /**
     * Ignores context; await suspends until Firebase's token task finishes.
     */
    override suspend fun fetchToken(context: Context?): String =
        FirebaseMessaging.getInstance().token.await()

    override suspend fun priority(): Int = 4
}
