/*
 * Receiver for session details, delivered through a suspending call.
 */
package sessions

internal interface SessionDetailsCallback {
    suspend fun handleSessionDetails(sessionDetails: SessionDetails)
}
