package se.pelnoto.beer.common.dto

import com.squareup.moshi.JsonClass

/**
 * An account as the identity REST API returns it. localId and providerUserInfo are required; the
 * others default when absent, as FirebaseUserDtoJsonAdapter's defaults constructor call expects.
 */
@JsonClass(generateAdapter = true)
data class FirebaseUserDto(
    val localId: String,
    val email: String? = null,
    val emailVerified: Boolean = false,
    val displayName: String? = null,
    val providerUserInfo: List<ProviderDataDto>,
    val photoUrl: String? = null,
    val passwordHash: String? = null,
    val validSince: String? = null,
    val disabled: Boolean = false,
    val lastLoginAt: String? = null,
    val createdAt: String? = null,
    val customAuth: Boolean = false
)
