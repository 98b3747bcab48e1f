/*
 * Sets up a signed-in screen host for fragment tests. start() starts the fixture, adds Koin
 * definitions, logs ann in, and then builds the themed activity. It must run before show,
 * waitUntil or any use of activity. show attaches a fragment synchronously. waitUntil pumps the
 * main looper while background calls finish. stop() resets FirebaseAuth and stops the fixture.
 */
package app.contact

import account.UserRepository
import android.app.Application
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.room.Room
import app.analytics.AnalyticsEvents
import app.converters.PreferenceStore
import app.ui.QrCodeGenerator
import app.ui.ToastHelper
import app.username.MainViewModel
import app.username.SessionFixture
import auth.session.AuthRepository
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.zxing.qrcode.QRCodeWriter
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.context.loadKoinModules
import org.koin.dsl.module
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import se.pelnoto.beer.R
import se.pelnoto.beer.app.chat.ChatDatabase
import se.pelnoto.beer.app.history.HistoryDatabase
import se.pelnoto.beer.room.FriendDatabase

/**
 * A screen as the main activity shows it: ann signed in at the backend stand-in (SessionFixture's
 * BeerSessionManager), Koin holding what the screens inject, and an AppCompat activity in the
 * app's theme hosting the fragment.
 */
class ScreenHost {
    val fixture = SessionFixture()
    val email = "ann@example.com"
    lateinit var activity: AppCompatActivity
    /**
     * This getter reads the fixture's session on every access rather than keeping a copy.
     */
    val session get() = fixture.session

    fun start() {
        fixture.start()
        val context = fixture.context
        val session = fixture.session
        // loadKoinModules adds these definitions to an already started Koin context rather than
        // starting a new one.
        loadKoinModules(module {
            single { FirebaseCrashlytics.getInstance() }
            single { AnalyticsEvents(FirebaseAnalytics.getInstance(context)) }
            single { PreferenceStore(context) }
            single { session }
            single<UserRepository> { AuthRepository(context) }
            single { ToastHelper() }
            viewModel {
                // Each new MainViewModel gets fresh in-memory friend, chat and history databases.
                MainViewModel(
                    context as Application, session,
                    Room.inMemoryDatabaseBuilder(context, FriendDatabase::class.java).build(),
                    Room.inMemoryDatabaseBuilder(context, ChatDatabase::class.java).build(),
                    Room.inMemoryDatabaseBuilder(context, HistoryDatabase::class.java).build(),
                    QrCodeGenerator(QRCodeWriter()),
                )
            }
        })
        // Login finishes before the activity is built, so screens start with ann's session in
        // place.
        runBlocking { session.login(listOf("password"), fixture.idToken(email)) }
        val controller = Robolectric.buildActivity(AppCompatActivity::class.java)
        controller.get().setTheme(R.style.AppTheme)
        activity = controller.setup().get()
    }

    fun stop() {
        FirebaseAuth.reset()
        fixture.stop()
    }

    fun <F : Fragment> show(fragment: F): F {
        // commitNow attaches the fragment synchronously, so its view exists when it is returned.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        return fragment
    }

    /** Runs the main looper until [done] holds (the screens' backend calls answer on other threads). */
    fun waitUntil(done: () -> Boolean) {
        // The wait is capped at 10 seconds of wall-clock time. Each round advances the main looper
        // by 100 ms and sleeps 10 ms, so work on other threads can progress.
        val deadline = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(10)
        }
        // done() is checked once more after the loop, so a success that arrives at the deadline
        // still passes and a timeout fails the test.
        assertTrue(done())
    }
}
