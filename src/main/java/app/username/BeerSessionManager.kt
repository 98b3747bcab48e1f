/*
 * Keeps the signed-in user's session in step with the server: login, session start-up, drink
 * sessions, settings, username, push token, location and logout. Each operation calls the user API
 * and, on success, writes the reply into the user store, whose state flow backs `user`. Most
 * methods then return that store state through toResultWithData. Drink changes are written to the
 * store before the request and restored from captured values when it fails. Locations come in
 * through setLocation; recordDrink reads or waits for them, and uploadLocation stops uploading
 * while recordDrink has a venue set.
 */
package app.username

import account.UserRepository
import android.content.Context
import android.location.Location
import android.util.Log
import app.analytics.AnalyticsEvents
import app.analytics.CrashlyticsLogger
import app.analytics.Outcome
import app.analytics.Venue2
import app.converters.Logger
import app.converters.PreferenceStore
import app.network.BeerApiClient
import app.network.toFailure
import app.network.toResult
import app.network.toResultWithData
import app.push.TokenProvider
import app.user.User
import app.user.UserStore
import app.util.isLocationStale
import com.facebook.login.LoginManager
import com.google.android.gms.common.GoogleApiAvailability
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.haroldadmin.cnradapter.NetworkResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import org.joda.time.DateTime
import se.pelnoto.beer.app.venues.Venue
import se.pelnoto.beer.common.button.config.Drink
import se.pelnoto.beer.common.dto.DrinkReqDto
import se.pelnoto.beer.common.dto.LocationReqDto
import se.pelnoto.beer.common.dto.LoginReqDto
import se.pelnoto.beer.common.dto.PushRegisterDto
import se.pelnoto.beer.common.dto.SendMessageReq
import se.pelnoto.beer.common.dto.SetStringDataReq
import se.pelnoto.beer.common.dto.UserSettingsDto

/**
 * Handles various operations in flow for easier access
 */
class BeerSessionManager(
    private val context: Context,
    bwmApi: BeerApiClient,
    private val firebaseLog: AnalyticsEvents,
    private val beerAuth: UserRepository,
    private val userDao: UserStore,
    private val pushTokenHandle: TokenProvider,
    private val appPreferences: PreferenceStore,
    private val crashlytics: FirebaseCrashlytics,
) {
    /**
     * The user endpoints of the client; every server call in this class goes through it.
     */
    private val api = bwmApi.userApi

    /**
     * Latest location pushed by setLocation, null until the first one; waitForLocation suspends on
     * it and lastKnownLocation reads it.
     */
    val locationState = MutableStateFlow<Location?>(null)

    /**
     * Store-backed state; methods update the store and then read this, so returned users reflect
     * those updates.
     */
    val userState = userDao.getUserState()

    /**
     * Read at call time, so toResultWithData(user) placed after a store update returns the updated
     * user.
     */
    val user: User
        get() = userState.value

    companion object

    // local venue state for the setting workflow
    private var venue: Venue? = null

    // waits until a current location with the desired accuracy arrives or the timeout passes
    private suspend fun waitForLocation(timeout: Long, desiredAccuracy: Int): Location? {
        // Returns lastKnownLocation whether or not the wait matched. On timeout that can be a
        // recent but inaccurate fix: with a 100 m limit and only a current 250 m fix, the 250 m
        // fix comes back after the timeout. Null comes back only if nothing current exists.
        Logger.debug(this, "Waiting for new location")
        withTimeoutOrNull(timeout) {
            // The state flow replays its current value, so a location that already fits ends the
            // wait at once.
            locationState.first { loc ->
                loc != null && !loc.isLocationStale(crashlytics) && loc.accuracy <= desiredAccuracy
            }
            // Reached only when a matching location arrives before the timeout.
            Logger.debug(this, "Location is good - cancel the flow")
        }
        return lastKnownLocation
    }

    private suspend fun syncUserSettings(): Outcome<User> {
        // Settings are stored whatever their version; the outcome reflects only this fetch.
        val response = api.getSettings()
        if (response is NetworkResponse.Success) {
            userDao.updateHistorySetting(response.body)
            // migrate the settings to version 2
            if (response.body.version != 2) {
                // The reply to this version update is discarded.
                api.updateSettings(UserSettingsDto(
                    version = 2
                ))
            }
        }
        return response.toResultWithData(user)
    }

    private suspend fun setHistoryOptIn(optIn: Boolean): Outcome<UserSettingsDto> {
        // History is sent as 1 for opted in and 0 for opted out.
        val userSettingsDto = api.updateSettings(UserSettingsDto(history = if (optIn) 1 else 0))
        when (userSettingsDto) {
            is NetworkResponse.Success -> {
                firebaseLog.logSettingsHistory(optIn)
                // The store takes the server's reply, not the requested flag.
                userDao.updateHistorySetting(userSettingsDto.body)
            }
            else -> {
                // On failure the store is left unchanged.
                crashlytics.log("Failed opting in to history: $userSettingsDto")
            }
        }
        return userSettingsDto.toResult()
    }

    suspend fun optInHistory() = setHistoryOptIn(true)
    suspend fun optOutHistory() = setHistoryOptIn(false)

    /**
     * Without a provider user there is nothing to sign out, so it succeeds at once. Any exception
     * from the provider logout is recorded and returned as ExceptionError rather than thrown.
     */
    private suspend fun logoutFromFirebase(): Outcome<Unit> =
        if (beerAuth.user == null) {
            // let the user continue logout with API logic
            firebaseLog.logLogoutOldLogin()
            Outcome.Success(Unit)
        } else {
            try {
                beerAuth.logout()
                Log.d("BeerTime", "FirebaseUser is logged out")
                firebaseLog.logSignOut()
                Outcome.Success(Unit)
            } catch (ex: Exception) {
                CrashlyticsLogger.log(crashlytics, Log.WARN, "BeerTime", "Failed logout from firebase provider")
                crashlytics.recordException(ex)
                Outcome.Failure.ExceptionError(
                    ex.message ?: "Unknown",
                    ex
                )
            }
        }

    suspend fun stopDrinking(): Outcome<User> {
        // Without a token no request is sent and the store is untouched.
        if (!user.hasJwtToken()) {
            return Outcome.Failure.Unauthorized
        }
        val oldGlassType = user.lastGlassType
        val oldCustomDrink = user.customDrink
        val oldDrinkStart = user.drinkTimeStart
        // The restore value falls back to start plus two hours: a 20:00 start with no end restores
        // 22:00. With no start either, the end stays null.
        val oldDrinkEnd = user.drinkTimeEnd ?: oldDrinkStart?.plusHours(2)

        // end the session locally right away, restored on failure
        userDao.setDrinkSession(oldGlassType, oldCustomDrink, oldDrinkStart, DateTime.now())
        // Sent after the local end time is already set to now.
        val dropRes = api.deleteDrink()
        when (dropRes) {
            is NetworkResponse.Success -> {
                // The server's user replaces the locally ended session.
                userDao.updateFromUser(dropRes.body)
                firebaseLog.logStoppedDrinking()
            }
            else -> {
                // restore old state
                userDao.setDrinkSession(oldGlassType, oldCustomDrink, oldDrinkStart, oldDrinkEnd)
            }
        }
        // Success and failure both return the store state: the server's user, or the restored
        // session.
        return dropRes.toResultWithData(user)
    }

    suspend fun sendTestMessage(): Outcome<Unit> {
        // Only success or failure is reported; the reply body is discarded.
        return api.sendMessage(SendMessageReq(
            data = "It works!",
            type = 0
        )).toResultWithData(Unit)
    }

    suspend fun setUserName(name: String): Outcome<User> {
        // The name goes to the store only after the server accepts it.
        val userDto = api.updateName(SetStringDataReq(name))
        when (userDto) {
            is NetworkResponse.Success -> {
                userDao.setName(name)
            }
            else -> {}
        }
        return userDto.toResultWithData(user)
    }


    /**
     * Emits once both flows have emitted, then on each change of either. While the user has no
     * token it emits null, so collectors see null after logout.
     */
    fun <T> combineWithUser(flow: Flow<T>): Flow<T?> =
        userState.combine(flow) { user, data ->
            if (!user.hasJwtToken()) {
                // user needs to be logged in
                null
            } else {
                data
            }
        }

    suspend fun deleteAccount(): Outcome<Unit> {
        val response = api.deleteMe()
        when (response) {
            is NetworkResponse.Success -> {
                firebaseLog.logAccountDeleted()
                // The store is cleared before the provider sign-out. That sign-out's outcome is
                // ignored; the result reflects only the delete request.
                userDao.reset()
                // signed out of the provider as logout does, so its user signs in to no new account
                logoutFromFirebase()
            }
            else -> {}
        }

        return response.toResultWithData(Unit)
    }

    suspend fun recordDrink(drink: Drink, venue: Venue?): Outcome<User> {
        if (!user.hasJwtToken()) {
            return Outcome.Failure.Unauthorized
        }
        // The venue stays set after this call, which makes uploadLocation skip uploads; a later
        // call with a null venue clears it.
        this.venue = venue // set venue
        // Duration in minutes, parsed from the stored preference string.
        val minsToDrink = storedIntPreference
        val oldGlassType = user.lastGlassType
        val oldCustomDrink = user.customDrink
        val oldDrinkStart = user.drinkTimeStart
        val oldDrinkEnd = user.drinkTimeEnd ?: oldDrinkStart?.plusHours(2)

        // The session starts now and ends minutes later. With 30 minutes, the end is 30 minutes
        // after the start.
        userDao.setDrink(drink, DateTime.now(), DateTime.now().plusMinutes(minsToDrink))
        // Venue location presets coordinates

        val location = (venue?.getLocation())
            ?: (lastKnownLocation
                ?.takeIf { it.accuracy < 100 })
            ?: waitForLocation(5000, 100)

        // The location comes from the venue's coordinates if present. Otherwise it is a current
        // fix under 100 m, or else up to a 5 s wait, which can return a less accurate or null fix.
        // A null location sends the request without one.
        val locationDto = location?.let {
            LocationReqDto(it.longitude, it.latitude, it.accuracy.toDouble())
        }
        // The glass type is sent as its server constant, together with the drink name, the
        // duration and the venue id when a venue exists.
        val userDto = api.updateDrink(DrinkReqDto(
            drink.glassType.serverConstant,
            durationMinutes = minsToDrink,
            location = locationDto,
            drinkName = drink.name,
            venueId = venue?.id
        ))
        when (userDto) {
            is NetworkResponse.Success -> {
                userDao.updateFromUser(userDto.body)
                // Analytics gets venue details only when a venue was given.
                firebaseLog.logFilledUp(drink.glassType, venue?.let { Venue2(it.id, it.name) })
            }
            else -> {
                // restore
                userDao.setDrinkSession(
                    oldGlassType, oldCustomDrink, oldDrinkStart, oldDrinkEnd
                )
            }
        }
        // Returns the server's user on success, or the restored previous session on failure.
        return userDto.toResultWithData(user)
    }


    suspend fun initializeSession(): Outcome<User> {
        // On failure it returns early, so the push token and settings are not touched.
        val userDto = api.getMe()
        if (userDto !is NetworkResponse.Success) {
            return userDto.toResultWithData(user)
        }

        userDao.updateFromUser(userDto.body)
        // The outcomes of these two calls are ignored; the result reflects only the getMe call.
        updatePushToken()
        syncUserSettings()
        return userDto.toResultWithData(user)
    }

    /**
     * A found user means the name is taken, giving Success(false). A 404 server error means it is
     * free, giving Success(true). Any other error becomes a failure.
     */
    suspend fun checkUsernameAvailable(usernameCandidate: String): Outcome<Boolean> =
        when (val req = api.getPublicUserInfo(usernameCandidate)) {
            is NetworkResponse.Success -> Outcome.Success(false)
            is NetworkResponse.ServerError -> when (req.code) {
                404 -> Outcome.Success(true) // true meaning available
                else -> req.toFailure()
            }
            else -> req.toFailure()
        }

    suspend fun login(providers: List<String>, token: String): Outcome<User> {
        // Only the token goes to the server; providers feed analytics only.
        val signInResult = api.login(LoginReqDto(token))

        when (signInResult) {
            is NetworkResponse.Success -> {
                userDao.updateFromLogin(signInResult.body)
                // Its outcome is ignored, but the user returned below includes whatever it stored.
                initializeSession()

                // One sign-up event is logged per provider; an empty list logs none.
                providers.forEach { provider ->
                    firebaseLog.logSignUp(provider)
                }
            }
            else -> {
                crashlytics.recordException(RuntimeException("Login error : $signInResult"))
                CrashlyticsLogger.log(crashlytics, Log.ERROR, "BeerTime", "Login error $signInResult")
            }
        }
        return signInResult.toResultWithData(user)
    }


    suspend fun logout(): Outcome<User> {
        // The provider sign-out runs first. The SDK logout runs on the main dispatcher and only
        // after the provider sign-out succeeds.
        val firebaseResult = logoutFromFirebase()
        if (firebaseResult is Outcome.Success)  {
            // also sign out from the Facebook SDK
            withContext(Dispatchers.Main) {
                LoginManager.getInstance().logOut()
            }
        }
        // Sent even when the provider sign-out failed.
        val serverResp = api.logout()
        when (serverResp) {
            is NetworkResponse.Success -> {
                userDao.reset()
                crashlytics.log("User logged out")
            }
            else -> {
                CrashlyticsLogger.log(crashlytics, Log.ERROR, "BeerTime", "Failed logout from server")
                crashlytics.recordException(RuntimeException("Logout error: $serverResp"))
                // The store is reset on both branches, so the local session ends even if the
                // server call fails; the failure outcome then carries the reset user.
                userDao.reset()
            }
        }
        return serverResp.toResultWithData(user)
    }

    suspend fun uploadLocation(location: Location) {
        // Uploading is skipped entirely while a venue from recordDrink is set.
        venue?.let {
            // don't upload location when venue is selected
        } ?: run {
            val dto = api.updateLocation(LocationReqDto(location.longitude, location.latitude, location.accuracy.toDouble()))
            val userLocation = dto.toResultWithData(Unit)
            when (userLocation) {
                is Outcome.Success -> {
                    Logger.debug(this, "Uploaded location $location")
                    // The store keeps the location only after the server accepts it.
                    userDao.setLocation(location)
                }
                else -> {}
            }
        }
    }

    suspend fun updatePushToken(fbToken: String? = null, forceUpdate: Boolean = false): Outcome<Unit> {
        return try {
            // A token passed in skips the fetch.
            val token = fbToken ?: pushTokenHandle.fetchToken(context)
            val priority = pushTokenHandle.priority()

            // Registers when forced, or when the token is non-blank and differs from the stored
            // pushId. If the fetched token equals the stored pushId, no request is sent and
            // Success comes back.
            if ((forceUpdate || (token.isNotBlank() && token != user.pushId))) {
                Logger.debug(this, "token update force=$forceUpdate token=$token old=${user.pushId}")
                // pushId is saved only on success, so after a failed registration the next call
                // still sees a different token and retries.
                api.registerPush(
                    PushRegisterDto(
                        priority,
                        token
                    )
                ).also { result ->
                    when (result) {
                        is NetworkResponse.Success -> userDao.setPushId(token)
                        else -> {}
                    }
                }.toResult()
            } else {
                Outcome.Success(Unit)
            }
        } catch (th: Exception) {
            // An exception from the token fetch, the priority lookup or the request is recorded
            // and returned as ExceptionError.
            crashlytics.log("Play Services version: ${GoogleApiAvailability.GOOGLE_PLAY_SERVICES_VERSION_CODE}" + th.message)
            crashlytics.recordException(th)
            Outcome.Failure.ExceptionError("Error getting token", th)
        }
    }

    fun setLocation(location: Location) {
        // Setting the value wakes any waitForLocation; a value equal to the current one emits
        // nothing.
        locationState.value = location
    }

    // latest location, only when it is still current
    private val lastKnownLocation: Location?
        get() {
            // Filters only staleness; callers apply their own accuracy limits.
            return locationState.value?.takeIf {
                !it.isLocationStale(crashlytics)
            }
        }

    // minutes until the drink ends, stored as a string preference
    private val storedIntPreference: Int
        get() = appPreferences.remoteToken.toInt()

    suspend fun setUsername(validUsername: String?): Outcome<User> {
        // A non-null name updates the username; null deletes it on the server.
        val userReq = validUsername?.let {
            api.updateUsername(SetStringDataReq(validUsername))
        } ?: api.deleteUsername()

        when (userReq) {
            is NetworkResponse.Success -> {
                firebaseLog.logUsernameSet()
                // The store gets the same value, so null clears the stored username.
                userDao.setUsername(validUsername)
            }
            else -> {}
        }

        return userReq.toResultWithData(user)
    }
}
