/*
 * Implements the user repository over a REST sign-in service reached through the injected
 * FirebaseRest interface. Email, Facebook and Google login and email sign-up all hand their
 * network response to handleLoginResponse, which on success calls the top-level lookupUser to
 * fetch account details and store them as the current user. Assigning user notifies the registered
 * listeners and writes the user data as JSON to preferences, and init restores that saved user
 * when the object is built.
 */
package se.pelnoto.beer.app.login.rest

import app.analytics.Outcome
import app.converters.Logger
import app.converters.PreferenceStore
import json.AdapterFactory
import app.network.toResult
import account.UserRepository
import com.haroldadmin.cnradapter.NetworkResponse
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import se.pelnoto.beer.common.dto.LookupProvidersReqDto
import se.pelnoto.beer.common.dto.LookupProvidersRspDto
import se.pelnoto.beer.common.dto.SendEmailRspDto
import se.pelnoto.beer.common.dto.SendResetPasswordEmailDto
import se.pelnoto.beer.common.dto.SignInFbReqDto
import se.pelnoto.beer.common.dto.SignUpReqDto
import se.pelnoto.beer.common.dto.SignUpRspDto
import se.pelnoto.beer.common.dto.UpdateProfileReqDto
import se.pelnoto.beer.common.dto.ErrorResponse
import app.analytics.Outcome.Failure
import app.analytics.Outcome.Success
import app.network.toFailure
import se.pelnoto.beer.app.login.ProviderData
import se.pelnoto.beer.common.dto.LookupReqDto

class FirebaseAuthRest : UserRepository, KoinComponent {
    private val firebaseRest by inject<FirebaseRest>()
    private val appPreferences by inject<PreferenceStore>()

    private val moshi: Moshi = Moshi.Builder()
            .add(AdapterFactory())
            .build()
    /**
     * Converts only the inner FirebaseUserData, so the saved JSON holds the account fields and
     * tokens, and restoring it wraps the result in a new FirebaseUserRest.
     */
    private val jsonAdapter: JsonAdapter<FirebaseUserData> = moshi.adapter(FirebaseUserData::class.java)

    // Every change notifies the listeners and is persisted in the preferences
    override var user: FirebaseUserRest? = null
        set(value) {
            field = value
            // Listeners hear about the change before it is saved; assigning null clears the stored
            // JSON, so logout also forgets the saved session.
            authListeners.forEach { it.onAuthStateChanged(this) }
            appPreferences.firebaseUserJson = value?.let { jsonAdapter.toJson(it.user) }
        }

    /**
     * Declared before init, so it already exists when init assigns user; at that point it is empty
     * and no listener is called.
     */
    private val authListeners = mutableListOf<UserRepository.AuthStateListener>()

    init {
        // Restore the saved user; an unreadable entry is ignored
        runCatching {
            // If fromJson throws, the setter never runs and user keeps its null initial value; a
            // successful read goes through the setter and writes the same JSON back.
            user = appPreferences.firebaseUserJson?.let { jsonAdapter.fromJson(it) }?.let { FirebaseUserRest(it) }
        }
        Logger.log("Read firebase user from prefs: $user")
    }

    private suspend fun handleLoginResponse(result: NetworkResponse<SignUpRspDto, ErrorResponse>): Outcome<FirebaseUserRest> {
        return when (result) {
            is NetworkResponse.Success -> {
                val token        = result.body.idToken
                val refreshToken = result.body.refreshToken
                Logger.log("Sign in successful")
                val out = lookupUser(firebaseRest.firebaseInterface, token, refreshToken)
                // A failed lookup assigns null, which replaces any earlier user and notifies
                // listeners even though the sign-in itself succeeded.
                user = (out as? Outcome.Success)?.data
                out
            }
            is NetworkResponse.ServerError -> {
                Logger.log("Error login: $result")
                // Keeps the HTTP status and uses the server's error message, or "Unknown" when the
                // body or message is missing.
                Outcome.Failure.CodedError(result.code, result.body?.error?.message ?: "Unknown")
            }
            else -> {
                Logger.log("Error login: $result")
                result.toFailure()
            }
        }
    }

    override fun addAuthStateListener(authStateListener: UserRepository.AuthStateListener) {
        authListeners.add(authStateListener)
        // The new listener is called at once with the current state, so it need not wait for the
        // next change.
        authStateListener.onAuthStateChanged(this)
    }

    suspend fun login(email: String, password: String): Outcome<FirebaseUserRest> =
        handleLoginResponse(firebaseRest.firebaseInterface.signIn(SignUpReqDto(email, password)))

    suspend fun loginFacebook(fbToken: String): Outcome<FirebaseUserRest> =
        handleLoginResponse(firebaseRest.firebaseInterface.signInWithFb(SignInFbReqDto("access_token=$fbToken&providerId=facebook.com")))

    suspend fun loginGoogle(googleToken: String): Outcome<FirebaseUserRest> =
        handleLoginResponse(firebaseRest.firebaseInterface.signInWithFb(SignInFbReqDto("id_token=$googleToken&providerId=google.com")))

    override suspend fun logout() {
        user = null
    }

    suspend fun lookupEmail(email: String): Outcome<LookupProvidersRspDto> =
            firebaseRest.firebaseInterface.lookupProviders(LookupProvidersReqDto(email)).toResult()

    override fun removeAuthStateListener(authStateListener: UserRepository.AuthStateListener) {
        authListeners.remove(authStateListener)
    }

    suspend fun sendResetPassword(email: String): Outcome<SendEmailRspDto> =
            firebaseRest.firebaseInterface.sendResetPasswordEmail(SendResetPasswordEmailDto(email)).toResult()

    suspend fun signUpEmail(email: String, password: String, name: String): Outcome<FirebaseUserRest> {
        val result = firebaseRest.firebaseInterface.signUp(SignUpReqDto(email, password))
        // Set the display name on the new account before finishing the login
        if (result is NetworkResponse.Success) {
            // The result of this update is ignored, so a failed name change does not stop the
            // login; the lookup that follows runs after it and can include the new name.
            firebaseRest.firebaseInterface.updateProfile(UpdateProfileReqDto(result.body.idToken, name))
        }
        return handleLoginResponse(result)
    }
}

suspend fun lookupUser(firebaseInterface: FirebaseRestInterface, token: String, refreshToken: String): Outcome<FirebaseUserRest> {
    Logger.t("Lookup user")
    val lookupReq = LookupReqDto(token)
    val result = firebaseInterface.lookupUser(lookupReq)
    if (result is NetworkResponse.Success) {
        // Only the first returned account is used; an empty list falls through to the "No user in
        // firebase" failure.
        val firebaseUser = result.body.users.getOrNull(0)
        if (firebaseUser != null) {
            with(firebaseUser) {
                // The tokens come from the arguments, not the lookup reply; isEmailVerified counts
                // as true only for the exact string "true", and a missing provider display name
                // becomes "Unknown".
                val userData = FirebaseUserData(localId, email, displayName, emailVerified, refreshToken, token, providerUserInfo.map { ProviderData(it.providerId, it.isEmailVerified == "true", it.displayName ?: "Unknown", it.email) })
                return Success(FirebaseUserRest(userData))
            }
        } else {
            return Failure.MessageError("No user in firebase")
        }
    } else {
        Logger.t("Sign in not successful $result")
        return result.toFailure()
    }
}
