/*
 * Starts LocationTracker under Robolectric and expects its listener to receive exactly one error,
 * led by API_NOT_CONNECTED. setUp provides a default FirebaseApp, and through Koin it provides
 * FirebaseCrashlytics and a PreferenceStore. tearDown stops Koin so that the next test can start
 * it again.
 */
package app.location

import android.content.Context
import android.location.Location
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import app.analytics.LocationCallback2
import app.analytics.ResolvableLocation
import app.converters.PreferenceStore
import com.google.firebase.FirebaseApp
import com.google.firebase.FirebaseOptions
import com.google.firebase.crashlytics.FirebaseCrashlytics
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The GMS location provider as far as a host without Google Play services lets it run. */
@RunWith(RobolectricTestRunner::class)
class LocationTrackerTest {
    private val context: Context = ApplicationProvider.getApplicationContext()

    @Before
    fun setUp() {
        // initializeApp throws if the default app already exists, and Crashlytics' getInstance
        // needs a default app.
        if (FirebaseApp.getApps(context).isEmpty()) {
            FirebaseApp.initializeApp(
                context,
                FirebaseOptions.Builder().setApplicationId("1:1:android:1").setApiKey("key").setProjectId("test").build()
            )
        }
        startKoin { modules(module { single { FirebaseCrashlytics.getInstance() }; single { PreferenceStore(context) } }) }
    }

    @After
    fun tearDown() {
        stopKoin()
    }

    @Test
    fun withoutPlayServicesTheListenerGetsTheSettingsError() {
        val errors = mutableListOf<String>()
        LocationTracker(context).start(context, object : LocationCallback2 {
            override fun onLocationChanged(location: Location) {}
            override fun onError(errorMessage: String) {
                errors += errorMessage
            }
            override fun onResolutionRequired(resolvable: ResolvableLocation) {}
        })

        // The error arrives asynchronously, so the main looper is idled up to 100 times with 10 ms
        // sleeps, and idling is skipped once an error is recorded. single() then fails if there
        // are no errors or several.
        repeat(100) {
            if (errors.isEmpty()) {
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(10)
            }
        }

        // The status name leads the message.
        assertTrue(errors.toString(), errors.single().startsWith("API_NOT_CONNECTED, "))
    }
}
