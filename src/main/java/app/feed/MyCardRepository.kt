/*
 * Builds the user's own feed card as a flow of UI state. The user state and the friends list are
 * combined into pairs, then zipped with a ticker whose value the mapping ignores, and each
 * emission is mapped to a MyCardUiState. The friends list supplies who is cheering or saying sit
 * tight, the user supplies the drink icon and name, buildTitle picks the headline from the user's
 * drinking status, and the address is resolved from the user's location on every emission.
 */
package app.feed

import android.content.Context
import app.converters.zipWithTicker
import app.geocode.AddressResolver
import app.geocode.AddressWithVenue
import app.ui.UiText
import app.ui.dynamic
import app.ui.resource
import app.ui.resourceWithArgs
import app.user.User
import app.username.BeerSessionManager
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map
import org.joda.time.DateTime
import org.joda.time.Minutes
import org.joda.time.Period
import se.pelnoto.beer.R
import se.pelnoto.beer.app.friends.FriendsRepository
import se.pelnoto.beer.common.button.glasses.Glass
import kotlin.time.Duration.Companion.minutes

internal class MyCardRepository(
    private val context: Context,
    private val friendsRepository: FriendsRepository,
    private val userRepository: BeerSessionManager,
    private val getAddressUseCase: AddressResolver
) {

    fun observe(): Flow<MyCardUiState> {

        // combine emits a new pair whenever either source emits, once both have emitted at least
        // once.
        val dataFlow =
            combine(userRepository.userState, friendsRepository.friendsFlow) { user, friends ->
                user to friends
            }
        // Refresh the card once a minute
        val tickerFlow = dataFlow.zipWithTicker(1.minutes.inWholeMilliseconds)

        // Only the user and friends pair is read; the ticker element is discarded, so a tick just
        // recomputes time-dependent parts such as the title.
        return tickerFlow.map { (userAndFriends, _) ->
            val user = userAndFriends.first
            val friends = userAndFriends.second
            // A friend is listed only when their cheers/sit-tight message exists and has isCheers
            // true; a friend with both flags set appears in both lists.
            val isCheering =
                friends.filter { it.getCheersSitTightMessage()?.isCheers == true }.map {
                    SheerFriend(
                        it.id, it.displayName
                    )
                }
            val isSayingSitTight =
                friends.filter { it.getCheersSitTightMessage()?.isSitTight == true }.map {
                    SheerFriend(it.id, it.displayName)
                }
            val myGlassType = Glass.fromType(user.lastGlassType)
            val drinkIconId: Int =
                myGlassType.pickFrameId(user.drinkTimeStart, user.drinkTimeEnd, false)
            val title = buildTitle(context, user, myGlassType)
            // A null or blank custom drink falls back to the glass label resource, so drinkName is
            // never null here even though the state field is nullable.
            val drinkName = user.customDrink.takeUnless { it.isNullOrBlank() }
                ?.dynamic() ?: myGlassType.labelRes.resource()

            // Without a location no lookup happens and the address is null; with one, the resolver
            // runs on every emission.
            val checkedInAddress: AddressWithVenue? = user.location?.let { getAddressUseCase.resolveAddress(it) }
            MyCardUiState(
                title = title,
                drinkIconRes = drinkIconId,
                drinkName = drinkName,
                userName = user.name ?: "",
                checkInAddress = checkedInAddress,
                isCheering = isCheering,
                isSayingSitTight = isSayingSitTight
            )
        }
    }

    private fun buildTitle(
        context: Context,
        user: User,
        myGlassType: Glass
    ): UiText {
        // Order matters: isDrinkEndPending is checked before isDrinkOngoing, so a user matching
        // both gets the is-drinking text.
        return when {
            user.isDrinkEndPending() -> {
                val drinkType =
                    user.customDrink.takeUnless { it.isNullOrBlank() } ?: myGlassType.getLocalizedName(
                        context
                    )

                // Formatted right away into a plain string through the context, unlike the other
                // branches, which stay resource-backed UiText.
                context.getString(
                        R.string.notification_is_drinking_custom,
                        user.name ?: "",
                        drinkType
                ).dynamic()
            }

            user.isDrinkOngoing() -> {
                // The period runs from drinkTimeEnd to now; for example, 75 minutes gives hours 1
                // and minutes 15 for the hour-and-minutes string, while 40 minutes takes the
                // minutes-only branch.
                val period = Period(user.drinkTimeEnd, DateTime.now())
                if (!period.toStandardMinutes().isLessThan(Minutes.minutes(60))) {


                    R.string.friend_recently_stopped_drinking_hour_and_minutes.resourceWithArgs(
                      period.hours, period.minutes
                    )
                } else {
                    R.string.friend_recently_stopped_drinking_minutes.resourceWithArgs(
                         period.minutes
                    )
                }
            }

            else -> {
                // A null name yields an empty title.
                user.name.orEmpty().dynamic()
            }
        }

    }
}
