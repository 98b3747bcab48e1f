/*
 * Holds one friend's drinking status, location and last message, built from a FriendDto by
 * fromDto, refreshed by copyFromDto and sent back as FriendServerData by toServerData. Every check
 * runs against the current clock: isDrinking holds while drinkTimeEnd is in the future, the
 * location and address show only while drinking or recently drinking and within two hours of
 * locationTime, and a message shows for one hour after messageTime.
 */
package se.pelnoto.beer.app.friends

import android.content.Context
import android.location.Location
import androidx.annotation.Keep
import app.converters.Logger
import app.map.LatLngWrapper
import org.joda.time.DateTime
import se.pelnoto.beer.R
import se.pelnoto.beer.common.button.glasses.Glass
import se.pelnoto.beer.common.button.glasses.Glass.DrinkType
import se.pelnoto.beer.common.dto.FriendDto
import java.util.concurrent.TimeUnit

@Keep
data class Friend(
        val id: Int,
        val email: String,
        val name: String? = null,
        val username: String? = null,
        val alias: String? = null,

        val drinkTimeStart: DateTime? = null,
        val drinkTimeEnd: DateTime? = null,

        val lastGlassType: DrinkType? = null,

        val longitude: Double? = null,
        val latitude: Double? = null,
        val accuracy: Double? = null,
        val locationTime: DateTime? = null,

        val isNotificationShowing: Boolean = false, // only locally

        val address: String? = null,

        val message: String? = null, // when they last said cheers or sit tight
        val messageTime: DateTime? = null,

        val isMuted: Boolean = false,
        val customDrink: String? = null,
        val statusText: String? = null
) : Comparable<Friend> {

    /**
     * Matches on id alone, unlike the generated equals, so an updated copy of the same friend
     * still counts as the same item.
     */
    fun  areItemsTheSame(other: Any?): Boolean {
        return other is Friend && other.id == id
    }

    /**
     * Keeps id, email, isNotificationShowing, address and isMuted from this instance; every other
     * field takes the dto value, even when that value is null.
     */
    fun copyFromDto(friendDto: FriendDto) = copy(
            alias = friendDto.alias,
            name = friendDto.name,
            username = friendDto.username,
            drinkTimeStart = friendDto.statusTime,
            drinkTimeEnd = friendDto.endTime,
            lastGlassType = DrinkType.lookup(friendDto.lastGlassType),
            longitude = friendDto.longitude,
            latitude = friendDto.latitude,
            accuracy = friendDto.accuracy,
            locationTime = friendDto.locationTime,
            message = friendDto.message,
            messageTime = friendDto.messageTime,
            customDrink = friendDto.customDrink,
            statusText = friendDto.statusText
    )

    /**
     * Tests isNullOrEmpty, so a blank custom drink is returned as it is, while getIsDrinkingLabel
     * tests isNullOrBlank and falls back to the glass label.
     */
    fun getDrinkName(context: Context): String? {
        return if (customDrink.isNullOrEmpty()) {
            Glass.fromType(lastGlassType).getLocalizedName(context)
        } else {
            customDrink
        }
    }

    fun getIsDrinkingLabel(context: Context): String {
        return if (customDrink.isNullOrBlank()) {
            Glass.fromType(lastGlassType).isDrinkingLabelRes.let {
                context.getString(it, displayName)
            }
        } else {
            context.getString(R.string.notification_is_drinking_custom, displayName, customDrink)
        }
    }

    // region Location

    fun hasValidLocation() = ((isDrinking || hasRecentlyBeenDrinking()) &&
            locationTime?.plusHours(2)?.isAfterNow == true)


    /**
     * False while drinking, so it only covers the two hours after drinkTimeStart once drinkTimeEnd
     * has passed; started 13:00 and ended 13:30 gives true at 14:00 and false after 15:00.
     */
    fun hasRecentlyBeenDrinking() = if (isDrinking) false
    else drinkTimeStart?.plusHours(2)?.isAfterNow == true


    fun getLatLngWrapper(): LatLngWrapper? {
        return getLocation()?.run {
            LatLngWrapper(latitude, longitude)
        }
    }

    /**
     * The fields are copied to locals because inside apply the names latitude, longitude and
     * accuracy refer to the Location, not to this friend; all three must be non-null.
     */
    fun getLocation(): Location? {
        val lat = latitude
        val long = longitude
        val acc = accuracy

        if (hasValidLocation() && lat != null && long != null && acc != null) {
            return Location("no_provider").apply {
                latitude = lat
                longitude = long
                accuracy = acc.toFloat()
                time = locationTime?.millis ?: 0
            }
        }

        return null
    }

    // endregion

    val isDrinking: Boolean
        get() = drinkTimeEnd?.isAfterNow == true


    fun getAddressLabel(): String? {
        return if (hasValidLocation()) address
        else null
    }

    fun getCheersSitTightMessage(): CheersSitTightMessage? {
        return if (hasValidMessage()) CheersSitTightMessage(message!!) else null
    }

    /**
     * At least two characters are needed because CheersSitTightMessage reads the first two as its
     * code.
     */
    private fun hasValidMessage() = message != null && message.length > 1
            && messageTime?.plus(TimeUnit.HOURS.toMillis(1))?.isAfterNow == true

    fun toServerData(): FriendServerData {
        return FriendServerData(id, email, name, username, alias, drinkTimeStart, drinkTimeEnd, lastGlassType, longitude, latitude, accuracy, locationTime, message, messageTime, customDrink, statusText)
    }

    /**
     * Falls back from a non-empty alias to name, then to email.
     */
    val displayName: String
        get() = if (alias.isNullOrEmpty()) name ?: email else alias

    /**
     * A missing drinkTimeStart counts as the epoch, so it sorts last; comparing other against this
     * puts the newer start first, e.g. 20:00 sorts before 18:00, and equal starts fall back to
     * displayName ignoring case.
     */
    override fun compareTo(other: Friend): Int {
        if (this == other) return 0

        val drinkTimeStart = drinkTimeStart ?: DateTime(0)
        val otherDrinkTimeStart = other.drinkTimeStart ?: DateTime(0)
        val lastDrinkingCmp = otherDrinkTimeStart.compareTo(drinkTimeStart)
        return if (lastDrinkingCmp != 0) lastDrinkingCmp else displayName.compareTo(other.displayName, ignoreCase = true)
    }

    companion object {
        /**
         * Fields the dto does not carry, such as address, isMuted and isNotificationShowing, take
         * their defaults.
         */
        fun fromDto(dto: FriendDto): Friend {
            return Friend(dto.id, dto.email,
                    dto.name,
                    dto.username,
                    dto.alias,
                    dto.statusTime,
                    dto.endTime,
                    DrinkType.lookup(dto.lastGlassType),
                    dto.longitude,
                    dto.latitude,
                    dto.accuracy,
                    dto.locationTime,
                    message = dto.message,
                    messageTime = dto.messageTime,
                    customDrink = dto.customDrink,
                    statusText = dto.statusText
            )
        }
    }

    class CheersSitTightMessage(fullMessage: String) {

        val text = fullMessage
        // the first two characters identify the kind of message
        val code = fullMessage.substring(0, 2)

        val isCheers = code == Logger.cheersCode()
        val isSitTight = code == Logger.sitTightCode()
    }
}
