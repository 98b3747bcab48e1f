package se.pelnoto.beer.app.login.rest

import android.content.Context
import app.converters.Logger
import app.network.DateTimeConverterFactory
import com.haroldadmin.cnradapter.NetworkResponseAdapterFactory
import com.squareup.moshi.Moshi
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory
import se.pelnoto.beer.R

/**
 * The key interceptor captures context, so it stays referenced as long as this client exists.
 */
class FirebaseRest(context: Context) {

    val firebaseInterface: FirebaseRestInterface

    init {
        val okHttpBuilder = OkHttpClient.Builder()
        val moshi = Moshi.Builder().build()
        // Appends the API key as the "key" query parameter on every request, re-reading the
        // resource each time. It is added before the logging interceptor, so it runs first.
        okHttpBuilder.addInterceptor { chain ->
            val request = chain.request()
            val url = request.url.newBuilder().addQueryParameter("key", context.getString(R.string.rest_google_play_api_key)).build()
            val r = request.newBuilder().url(url).build()
            chain.proceed(r)
        }
        val loggingInterceptor = HttpLoggingInterceptor()
        // Request bodies carry passwords and tokens, so they are not logged
        loggingInterceptor.level = HttpLoggingInterceptor.Level.BASIC
        okHttpBuilder.addInterceptor(loggingInterceptor)
        // The base URL must end with "/", since the interface paths are resolved against it.
        // Converter factories are tried in the order they are added.
        firebaseInterface = Retrofit.Builder().baseUrl(baseUrlOverride ?: "https://identitytoolkit.googleapis.com/")
                .addConverterFactory(MoshiConverterFactory.create(moshi))
                .addConverterFactory(DateTimeConverterFactory.create())
                .addCallAdapterFactory(NetworkResponseAdapterFactory())
                .client(okHttpBuilder.build())
                .build()
                .create(FirebaseRestInterface::class.java)
        Logger.t("Firebase rest interface created")
    }

    companion object {
        // When set, the account endpoints are reached under this base URL instead of the literal;
        // a run sets it before the client is built to point the app at another server (e.g. a
        // local one).
        var baseUrlOverride: String? = null
    }
}
