/*
 * Holds provider data as strings; only providerId is required, and every other property defaults
 * to null when its JSON key is absent.
 */
package se.pelnoto.beer.common.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ProviderDataDto(
    val providerId: String,
    val displayName: String? = null,
    val isEmailVerified: String? = null,
    val photoUrl: String? = null,
    val federatedId: String? = null,
    val email: String? = null,
    val rawId: String? = null,
    val screenName: String? = null
)
