/*
 * Contract for suspending push-token sources, each also reporting an integer priority.
 */
package app.push

import android.content.Context

interface TokenProvider {
    suspend fun fetchToken(context: Context?): String
    suspend fun priority(): Int
}
