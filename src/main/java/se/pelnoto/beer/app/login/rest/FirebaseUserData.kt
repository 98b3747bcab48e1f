/*
 * Holds a signed-in user's uid, profile fields, provider list and ID and refresh tokens; only uid
 * and the two tokens have no default.
 */
package se.pelnoto.beer.app.login.rest

import se.pelnoto.beer.app.login.ProviderData

data class FirebaseUserData(val uid: String,
                            val email: String? = null,
                            val displayName: String? = null,
                            val isEmailVerified: Boolean = false,
                            val refreshToken: String,
                            val idToken: String,
                            val providerData: List<ProviderData> = emptyList())
