/*
 * Holds one friend entry for JSON through Moshi; only email is required, and every other property
 * has a default. The nested Builder creates an instance from an email alone.
 */
package se.pelnoto.beer.common.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import org.joda.time.DateTime

@JsonClass(generateAdapter = true)
data class FriendDto(
    val id: Int = 0,
    val name: String? = null,
    val email: String,
    val username: String? = null,
    val alias: String? = null,
    @Json(name = "status")val lastGlassType: Int = 0,
    val statusTime: DateTime? = null,
    val endTime: DateTime? = null,
    @Json(name = "positionTime")val locationTime: DateTime? = null,
    val longitude: Double? = null,
    val latitude: Double? = null,
    val accuracy: Double? = null,
    val messageTime: DateTime? = null,
    val message: String? = null,
    val customDrink: String? = null,
    val statusText: String? = null,
    val venueId: Int? = null) {

    /**
     * build() passes only email, so every other property takes its default.
     */
    data class Builder(var email: String = "") {
        fun email(email: String) = apply { this.email = email }
        fun build(): FriendDto {
            return FriendDto(email = this.email)
        }
    }
}
