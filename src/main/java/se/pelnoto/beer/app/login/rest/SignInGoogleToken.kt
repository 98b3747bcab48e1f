/*
 * Passes a Google token straight to the activity's Google sign-in.
 */
package se.pelnoto.beer.app.login.rest

internal suspend fun signInGoogleToken(activity: FirebaseRestLoginActivity, token: String) {
    activity.signInGoogle(token)
}
