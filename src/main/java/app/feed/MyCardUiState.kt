/*
 * Immutable snapshot of everything the own-card view renders, emitted by MyCardRepository.observe.
 */
package app.feed

import app.geocode.AddressWithVenue
import app.ui.UiText

internal data class MyCardUiState(
    val title: UiText,
    val drinkIconRes: Int,
    val drinkName: UiText?,
    val userName: String,
    val checkInAddress: AddressWithVenue?,
    val isCheering: List<SheerFriend>,
    val isSayingSitTight: List<SheerFriend>
)
