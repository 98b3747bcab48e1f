package se.pelnoto.beer.app.login

import android.app.Activity
import android.app.Application
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.room.Room
import app.analytics.AnalyticsEvents
import app.converters.PreferenceStore
import app.ui.QrCodeGenerator
import app.username.MainViewModel
import app.username.SessionFixture
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.zxing.qrcode.QRCodeWriter
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.context.loadKoinModules
import org.koin.core.module.Module
import org.koin.dsl.module
import org.robolectric.Shadows.shadowOf
import se.pelnoto.beer.app.chat.ChatDatabase
import se.pelnoto.beer.app.history.HistoryDatabase
import se.pelnoto.beer.room.FriendDatabase

/**
 * Around the two sign-in screens: the session manager on the backend stand-in (SessionFixture)
 * and the Koin definitions the screens inject, plus [flavour]'s own.
 */
class LoginScreens(private val flavour: Module) {
    val fixture = SessionFixture()
    val backend get() = fixture.backend

    fun start() {
        freshSnackbarManager()
        fixture.start()
        val context = fixture.context
        loadKoinModules(listOf(module {
            single { PreferenceStore(context) }
            single { FirebaseAnalytics.getInstance(context) }
            single { AnalyticsEvents(get()) }
            single { FirebaseCrashlytics.getInstance() }
            viewModel {
                MainViewModel(
                    context as Application, fixture.session,
                    Room.inMemoryDatabaseBuilder(context, FriendDatabase::class.java).build(),
                    Room.inMemoryDatabaseBuilder(context, ChatDatabase::class.java).build(),
                    Room.inMemoryDatabaseBuilder(context, HistoryDatabase::class.java).build(),
                    QrCodeGenerator(QRCodeWriter()),
                )
            }
        }, flavour))
    }

    fun stop() = fixture.stop()
}

/** Runs the main looper while calls to the stand-in servers come back. */
fun waitFor(what: String, condition: () -> Boolean) {
    val deadline = System.currentTimeMillis() + 20_000
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        check(System.currentTimeMillis() < deadline) { "timed out waiting for $what" }
        Thread.sleep(10)
    }
}

/**
 * Robolectric keeps Material's SnackbarManager from test to test: a snackbar an earlier test left up
 * stays its current one (its timeout went with that test's looper), and a new one waits behind it,
 * held only weakly, so a GC loses it. A test that reads a snackbar starts with a fresh manager.
 */
fun freshSnackbarManager() {
    Class.forName("com.google.android.material.snackbar.SnackbarManager").getDeclaredField("snackbarManager")
        .apply { isAccessible = true }.set(null, null)
}

/** The text of the snackbar the activity shows, or null. */
fun snackbarText(activity: Activity): String? =
    findById(activity.window.decorView, com.google.android.material.R.id.snackbar_text)?.let { (it as TextView).text.toString() }

private fun findById(view: View, id: Int): View? {
    if (view.id == id) return view
    if (view is ViewGroup) for (i in 0 until view.childCount) findById(view.getChildAt(i), id)?.let { return it }
    return null
}
