package se.pelnoto.beer.app.login.rest

import app.analytics.Outcome
import app.analytics.Outcome.Failure
import app.analytics.Outcome.Success
import app.converters.Logger
import app.network.toFailure
import app.result.ApiResult
import se.pelnoto.beer.app.login.ProviderData
import se.pelnoto.beer.common.dto.LookupReqDto

/**
 * Fetches the account that token belongs to. refreshToken is never sent; it is only copied into
 * the result next to token.
 */
suspend fun lookupUser(firebaseInterface: FirebaseRestInterface, token: String, refreshToken: String): Outcome<FirebaseUserRest> {
    Logger.t("Lookup user")
    val lookupReq = LookupReqDto(token)
    val result = firebaseInterface.lookupUser(lookupReq)
    if (result is ApiResult.Success) {
        // Only the first user in the response is used; an empty list becomes a MessageError
        // instead of a result.
        val firebaseUser = result.data.users.getOrNull(0)
        if (firebaseUser != null) {
            with(firebaseUser) {
                // Provider verification arrives as a string, so only exactly "true" counts as
                // verified, and a missing display name becomes "Unknown".
                val userData = FirebaseUserData(localId, email, displayName, emailVerified, refreshToken, token, providerUserInfo.map { ProviderData(it.providerId, it.isEmailVerified == "true", it.displayName ?: "Unknown", it.email) })
                return Success(FirebaseUserRest(userData))
            }
        } else {
            return Failure.MessageError("No user in firebase")
        }
    } else {
        Logger.t("Sign in not successful $result")
        return result.toFailure()
    }
}
