package app.username

import android.app.Application
import android.graphics.Bitmap
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import app.analytics.Outcome
import app.ui.QrCodeGenerator
import app.user.User
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import se.pelnoto.beer.app.chat.ChatDatabase
import se.pelnoto.beer.app.history.HistoryDatabase
import se.pelnoto.beer.app.venues.Venue
import se.pelnoto.beer.common.button.config.Drink
import se.pelnoto.beer.room.FriendDatabase

/**
 * The signed-in user's session as the main screens see it (shared by the activity and its
 * fragments): each call is one BeerSessionManager step. Leaving the account (logout, delete)
 * also empties the friend, chat and history databases.
 */
class MainViewModel(
    application: Application,
    private val sessionManager: BeerSessionManager,
    private val friendDatabase: FriendDatabase,
    private val chatDatabase: ChatDatabase,
    private val historyDatabase: HistoryDatabase,
    private val qrCodeGenerator: QrCodeGenerator,
) : AndroidViewModel(application) {

    val userFlow: StateFlow<User> = sessionManager.userState

    /**
     * While a signed-in user has not chosen a friendly name, emits the name to suggest (the one
     * the login gave, or empty); MainActivity then asks for it.
     */
    val nameSuggestionFlow: Flow<String> = userFlow
        .filter { it.hasJwtToken() && !it.nameSet }
        .map { it.name.orEmpty() }

    /** The drink picked on the wheel, shown as the subtitle. */
    val drinkSelection = MutableStateFlow<Drink?>(null)

    /** Reads the user, push token and settings from the backend once the screen opens. */
    fun launchSync() {
        viewModelScope.launch { sessionManager.initializeSession() }
    }

    suspend fun login(providers: List<String>, token: String): Outcome<User> =
        sessionManager.login(providers, token)

    /** Same backend login; the sign-in screen with Google services calls it by this name. */
    suspend fun linkAccount(providers: List<String>, token: String): Outcome<User> =
        sessionManager.login(providers, token)

    suspend fun checkInDrink(drink: Drink, venue: Venue?): Outcome<User> =
        sessionManager.recordDrink(drink, venue)

    /** Sets the friendly name. */
    suspend fun setUserName(name: String): Outcome<User> = sessionManager.setUserName(name)

    /** Stops the current drink. */
    suspend fun stopDrinking(): Outcome<User> = sessionManager.stopDrinking()

    /** Deletes the account; the local data goes only when the backend deleted it. */
    suspend fun deleteAccount(): Outcome<Unit> =
        sessionManager.deleteAccount().also {
            if (it is Outcome.Success) clearLocalData()
        }

    /** Logs out; the session manager clears the local user whatever the server said, so do the databases. */
    suspend fun logout(): Outcome<User> =
        sessionManager.logout().also { clearLocalData() }

    /** Asks the backend for a test push. */
    suspend fun sendTestMessage(): Outcome<Unit> = sessionManager.sendTestMessage()

    suspend fun generateQrCode(userId: Int, size: Int): Bitmap? =
        qrCodeGenerator.generateQrBitmap(userId, size)

    private suspend fun clearLocalData() = withContext(Dispatchers.IO) {
        friendDatabase.clearAllTables()
        chatDatabase.clearAllTables()
        historyDatabase.clearAllTables()
    }
}
