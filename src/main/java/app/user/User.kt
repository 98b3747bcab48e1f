/*
 * Holds one immutable snapshot of the user's profile, session credentials, drink session times and
 * last location, plus checks derived from the token and drink times.
 */
package app.user

import android.location.Location
import org.joda.time.DateTime
import se.pelnoto.beer.common.button.glasses.Glass

data class User(
    val id: Int,
    val email: String?,
    val name: String?,
    val username: String?,
    val drinkTimeStart: DateTime?,
    val drinkTimeEnd: DateTime?,
    val lastGlassType: Glass.DrinkType,
    val customDrink: String,
    val trackHistory: Boolean,
    val nameSet: Boolean,
    val jwtToken: String?,
    val sessionId: String?,
    val pushId: String?,
    val location: Location?,
) {
    fun hasJwtToken(): Boolean = !jwtToken.isNullOrEmpty()

    /**
     * Ongoing means the start was less than two hours ago and no end time lies ahead, e.g. a start
     * 30 minutes ago with no end gives true.
     */
    fun isDrinkOngoing() = !isDrinkEndPending() && drinkTimeStart?.plusHours(2)?.isAfterNow ?: false
    fun isDrinkEndPending() = drinkTimeEnd?.isAfterNow ?: false
}
