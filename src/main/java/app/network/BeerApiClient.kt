/*
 * Builds the app's three Retrofit services around one Moshi instance that handles Joda DateTime.
 * venueApi and the private loginApi use Retrofit's default client, while userApi uses an OkHttp
 * client whose interceptor adds the stored user's token. On a 401 that interceptor logs in again
 * with the stored session, and it logs the user out if the answer stays 401. A successful re-login
 * updates the Koin-provided session store, which every later userApi request reads.
 */
package app.network

import android.util.Log
import app.analytics.AnalyticsEvents
import app.user.User
import app.user.UserStore
import com.haroldadmin.cnradapter.NetworkResponseAdapterFactory
import com.squareup.moshi.Moshi
import java.io.IOException
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import org.joda.time.DateTime
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory
import retrofit2.create
import se.pelnoto.beer.common.dto.LoginReqDto

class BeerApiClient(firebaseLog: AnalyticsEvents) : KoinComponent {

  private val session: UserStore = get()
  private val loginApi: LoginApi
  val userApi: UserApi
  val venueApi: VenueApi

  init {
    // The adapter covers DateTime inside JSON bodies, while DateTime URL parameters go through
    // DateTimeConverterFactory instead.
    val moshi = Moshi.Builder()
      .add(DateTime::class.java, DateTimeAdapter())
      .build()

    venueApi = Retrofit.Builder().baseUrl(baseUrlOverride ?: "https://venues.service.example/api/v1/")
      .addConverterFactory(MoshiConverterFactory.create(moshi))
      .addConverterFactory(DateTimeConverterFactory.create())
      .addCallAdapterFactory(NetworkResponseAdapterFactory())
      .build().create()

    // Built without the intercepting client, so the login call made inside the interceptor is not
    // itself intercepted and cannot loop.
    loginApi = Retrofit.Builder().baseUrl(baseUrlOverride ?: "https://api.service.example/api/v1/")
      .addConverterFactory(MoshiConverterFactory.create(moshi))
      .addConverterFactory(DateTimeConverterFactory.create())
      .build().create()

    // Adds the bearer token; on 401 logs in again with the stored session and retries once
    val okHttpClient = OkHttpClient.Builder().addInterceptor { chain ->
      val requestBuilder = chain.request().newBuilder()
      val currentUser = (session.getUserState().value as User)
      if (!currentUser.jwtToken.isNullOrBlank())
        requestBuilder.header("Authorization", "Bearer ${currentUser.jwtToken}")
      var response = chain.proceed(requestBuilder.build())
      if (response.code == 401) {
        Log.w("BeerTime", "Unauthorized - Trying with sessionId ${currentUser.email}")
        if ((!currentUser.sessionId.isNullOrEmpty()) && (!currentUser.email.isNullOrEmpty())) {
          try {
            val resp = loginApi.login(
              LoginReqDto(
                null,
                currentUser.sessionId,
                currentUser.email,
                true
              )
            ).execute()
            val loginRsp = resp.body()
            // If the login fails or returns no body, the original 401 is kept and leads to the
            // logout below.
            if (resp.isSuccessful && (loginRsp != null)) {
              firebaseLog.logKeepLoggedIn()
              runBlocking { session.updateFromLogin(loginRsp) }
              requestBuilder.header("Authorization", "Bearer ${loginRsp.token}")
              // The first response is closed before the retry takes its place.
              response.close()
              response = chain.proceed(requestBuilder.build())
            }
          } catch (e: Exception) {
            Log.w("BeerTime", "exception while intercepting api call $e")
            response.close()
            // Any failure of the re-login, even a non-I/O exception, ends the call as an
            // IOException, which OkHttp reports through the call's normal failure path.
            throw if (e is IOException) e else IOException(e)
          }
        }
      }
      // Reached with a 401 when no session data was stored, when re-login failed, or when the
      // retried request was rejected as well.
      if (response.code == 401) {
        runBlocking { session.logout() }
      }
      response
    }.build()
    // Queued calls of this client run one at a time, so two 401s do not trigger parallel
    // re-logins.
    okHttpClient.dispatcher.maxRequests = 1
    userApi = Retrofit.Builder().baseUrl(baseUrlOverride ?: "https://api.service.example/api/v1/")
      .addConverterFactory(MoshiConverterFactory.create(moshi))
      .addConverterFactory(DateTimeConverterFactory.create())
      .addCallAdapterFactory(NetworkResponseAdapterFactory())
      .client(okHttpClient)
      .build().create()
  }

  companion object {
    // When set, both services are reached under this base URL instead of their literals; a run
    // sets it before the client is built to point the app at another server (e.g. a local one).
    var baseUrlOverride: String? = null
  }
}
