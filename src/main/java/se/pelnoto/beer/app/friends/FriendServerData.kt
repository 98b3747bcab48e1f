/*
 * Holds one friend's state: identity, drink status with its time window, last known location with
 * accuracy and timestamp, and latest message. Only id and email are required, and the companion's
 * fromDto builds an instance from a FriendDto.
 */
package se.pelnoto.beer.app.friends

import androidx.annotation.Keep
import org.joda.time.DateTime
import se.pelnoto.beer.common.button.glasses.Glass
import se.pelnoto.beer.common.dto.FriendDto

@Keep
data class FriendServerData(
    val id: Int,
    val email: String,
    val name: String? = null,
    val username: String? = null,
    val alias: String? = null,
    val drinkTimeStart: DateTime? = null,
    val drinkTimeEnd: DateTime? = null,
    val lastGlassType: Glass.DrinkType? = null,
    val longitude: Double? = null,
    val latitude: Double? = null,
    val accuracy: Double? = null,
    val locationTime: DateTime? = null,
    val message: String? = null,
    val messageTime: DateTime? = null,
    val customDrink: String? = null,
    val statusText: String? = null
) {
    companion object {
        /**
         * Maps dto.statusTime to drinkTimeStart and dto.endTime to drinkTimeEnd, and converts
         * lastGlassType through Glass.DrinkType.lookup. All other fields copy across by name.
         */
        fun fromDto(dto: FriendDto): FriendServerData {
            return FriendServerData(
                id = dto.id,
                email = dto.email,
                name = dto.name,
                username = dto.username,
                alias = dto.alias,
                lastGlassType = Glass.DrinkType.lookup(dto.lastGlassType),
                drinkTimeStart = dto.statusTime,
                drinkTimeEnd = dto.endTime,
                locationTime = dto.locationTime,
                longitude = dto.longitude,
                latitude = dto.latitude,
                accuracy = dto.accuracy,
                messageTime = dto.messageTime,
                message = dto.message,
                customDrink = dto.customDrink,
                statusText = dto.statusText
            )
        }
    }
}
