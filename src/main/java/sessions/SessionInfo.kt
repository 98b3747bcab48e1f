/*
 * Identifiers, index and microsecond event timestamp for one session, plus collection status and
 * installation id.
 */
package sessions

public data class SessionInfo(
    val sessionId: String,
    val firstSessionId: String,
    val sessionIndex: Int,
    val eventTimestampUs: Long,
    val dataCollectionStatus: FriendSource = FriendSource(),
    var firebaseInstallationId: String = ""
)
