package se.pelnoto.beer.backend

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.location.Geocoder
import android.os.Looper
import androidx.core.app.NotificationManagerCompat
import androidx.room.Room
import androidx.work.ListenableWorker
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.WorkManagerTestInitHelper
import app.converters.PreferenceStore
import app.friend_request.dao.FriendRequestSync
import app.geocode.AddressCache
import app.geocode.AddressResolver
import app.history.HistoryRepository
import app.location.LocationTracker
import app.nearby.VenueRepository
import app.notifications.FriendNotifier
import app.push.FcmTokenProvider
import app.username.BeerSessionManager
import auth.session.AuthRepository
import com.google.firebase.crashlytics.FirebaseCrashlytics
import kotlinx.coroutines.runBlocking
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import se.pelnoto.beer.app.friends.AppUser
import se.pelnoto.beer.app.history.HistoryDatabase
import se.pelnoto.beer.app.venues.VenuesDatabase
import stubs.backend.BackendStub
import java.util.UUID

/**
 * Ann and Bo are friends, Cy is not (yet) anyone's. Koin hands out the objects of [current], the
 * user whose device the push, the notification action or the worker runs on, as the app's modules
 * would on that device.
 */
class PushFixture {
    val stub = BackendStub().apply { start() }
    val ann: AppUser
    val bo: AppUser
    val cy: AppUser
    private val devices = mutableMapOf<AppUser, Device>()
    var current: AppUser

    inner class Device(user: AppUser) {
        private val crashlytics = FirebaseCrashlytics.getInstance()
        val requests = FriendRequestSync(
            user.friendDb.incomingFriendRequestDao(), user.api, user.analytics, user.friendDb.outgoingFriendRequestDao()
        )
        val notifier = FriendNotifier(
            user.context, user.friendDb.friendDao(), NotificationManagerCompat.from(user.context),
            PreferenceStore(user.context), user.analytics, LocationTracker(user.context)
        )
        val session by lazy {
            BeerSessionManager(
                user.context, user.api, user.analytics, AuthRepository(user.context), user.store, FcmTokenProvider(),
                PreferenceStore(user.context), crashlytics
            )
        }
        val historyDb = Room.inMemoryDatabaseBuilder(user.context, HistoryDatabase::class.java).build()
        val venuesDb = Room.inMemoryDatabaseBuilder(user.context, VenuesDatabase::class.java).build()
        val history = HistoryRepository(user.context, historyDb.historyDao(), user.api, user.analytics)
        val venues = VenueRepository(user.api, venuesDb.venueDao(), crashlytics)
        val geocoder = Geocoder(user.context)
        internal val addressCache = AddressCache()
        internal val addresses = AddressResolver(user.context, addressCache, geocoder, venues)
    }

    init {
        val (a, b) = AppUser.friends(stub)
        ann = a
        bo = b
        cy = AppUser(stub, "cy@example.com", "Cy")
        current = bo
        runBlocking { bo.friends.pruneFriends(onlyDrinking = false) }
        listOf(ann, bo, cy).forEach { devices[it] = Device(it) }
        stopKoin()
        startKoin {
            modules(module {
                factory { current.store }
                factory { current.friends }
                factory { current.chat }
                factory { device.requests }
                factory { device.notifier }
                factory { device.session }
                factory { device.history }
                factory { device.addressCache }
                factory { device.addresses }
                factory { PreferenceStore(current.context) }
                single { FirebaseCrashlytics.getInstance() }
            })
        }
    }

    val device: Device get() = devices.getValue(current)

    fun close() {
        devices.values.forEach { it.historyDb.close(); it.venuesDb.close() }
        listOf(ann, bo, cy).forEach { it.close() }
        stub.stop()
    }

    /** The push the backend sent [to] last. */
    fun lastPush(to: AppUser): Map<String, String> = stub.pushes(to.email).last()

    /**
     * Hands [data] to [to]'s Firebase service as the SDK does once the system delivered the
     * message: handleIntent with the RECEIVE intent, the data keys as extras.
     */
    fun deliverFcm(to: AppUser, data: Map<String, String>, sentTime: Long = System.currentTimeMillis()) {
        current = to
        val intent = Intent("com.google.android.c2dm.intent.RECEIVE").apply {
            putExtra("from", "backend")
            // The SDK drops a message id it has seen (kept across tests), so each one is new.
            putExtra("google.message_id", UUID.randomUUID().toString())
            putExtra("google.sent_time", sentTime)
            data.forEach { (key, value) -> putExtra(key, value) }
        }
        Robolectric.buildService(FcmPushMessageListenerService::class.java, intent).create().get().handleIntent(intent)
    }

    fun notification(tag: String, id: Int): Notification? =
        shadowOf(bo.context.getSystemService(NotificationManager::class.java)).getNotification(tag, id)

    /** Taps a notification button (or the delete intent) on [user]'s device: the broadcast reaches the receiver. */
    fun tap(user: AppUser, intent: android.app.PendingIntent) {
        current = user
        intent.send()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Work of [worker] enqueued so far, each run once the network is there; their states. */
    fun runWork(worker: Class<out ListenableWorker>): List<WorkInfo.State> {
        val context: Context = bo.context
        val workManager = WorkManager.getInstance(context)
        val driver = WorkManagerTestInitHelper.getTestDriver(context)!!
        val enqueued = workManager.getWorkInfosByTag(worker.name).get().filter { it.state == WorkInfo.State.ENQUEUED }
        enqueued.forEach { driver.setAllConstraintsMet(it.id) }
        return enqueued.map { info ->
            AppUser.eventually { workManager.getWorkInfoById(info.id).get()?.state?.takeIf { it.isFinished } }
        }
    }

    fun enqueued(worker: Class<out ListenableWorker>): Int =
        WorkManager.getInstance(bo.context).getWorkInfosByTag(worker.name).get().count { it.state == WorkInfo.State.ENQUEUED }
}
