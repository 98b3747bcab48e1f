package se.pelnoto.beer

import android.app.Activity
import android.app.ActivityThread
import android.app.Application
import android.app.Dialog
import android.content.ContentProvider
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.work.impl.WorkManagerImpl
import app.network.BeerApiClient
import com.google.android.gms.common.ConnectionResult
import com.google.firebase.auth.FirebaseAuth
import com.huawei.hms.api.HuaweiApiAvailability
import com.squareup.moshi.Moshi
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowActivity
import org.robolectric.shadows.ShadowApplication
import org.robolectric.shadows.ShadowNetworkCapabilities
import se.pelnoto.beer.app.login.rest.FirebaseRest
import stubs.backend.BackendStub
import java.io.File
import java.io.FileOutputStream

/**
 * The host the app runs in, for the start and its tests: Robolectric as a device with Google
 * services (GMS) or Huawei services (HMS), the backend stand-in on a loopback port, and a small
 * activity stack that does what the system does with the activities the app starts and finishes
 * (results back to the caller, the caller resumed). It plays the user too: taps, typing, the
 * verification mail. It supplies nothing of the app: the app is MyApplication and the activities
 * its manifest names. The test class must be @LazyApplication(ON) with MyApplication as its
 * application, so that the device's services are set before the application starts.
 */
class StartHost(val flavour: Flavour) {
    enum class Flavour { GMS, HMS }

    companion object {
        /** The password of the test accounts at the Identity Toolkit stand-in. */
        const val PASSWORD = "secret-start"

        /** What a device's network that reaches the internet has. */
        private val ONLINE = listOf(
            NetworkCapabilities.NET_CAPABILITY_INTERNET, NetworkCapabilities.NET_CAPABILITY_VALIDATED,
            NetworkCapabilities.NET_CAPABILITY_NOT_RESTRICTED, NetworkCapabilities.NET_CAPABILITY_TRUSTED,
            NetworkCapabilities.NET_CAPABILITY_NOT_VPN, NetworkCapabilities.NET_CAPABILITY_NOT_ROAMING,
            NetworkCapabilities.NET_CAPABILITY_NOT_SUSPENDED, NetworkCapabilities.NET_CAPABILITY_NOT_CONGESTED,
            NetworkCapabilities.NET_CAPABILITY_NOT_VCN_MANAGED,
        )
    }

    val backend = BackendStub()
    lateinit var app: Application
        private set

    private class Screen(val controller: ActivityController<out Activity>, val request: Intent?, val caller: Screen?) {
        val activity: Activity get() = controller.get()
        var resumed = true
    }

    private val screens = mutableListOf<Screen>()

    /** The activity on top, the one the user sees. */
    val top: Activity? get() = screens.lastOrNull()?.activity

    /** The device's services, the stand-in servers, then the application (MyApplication). */
    fun boot(): Application {
        GoogleServicesShadow.result =
            if (flavour == Flavour.GMS) ConnectionResult.SUCCESS else ConnectionResult.SERVICE_MISSING
        if (flavour == Flavour.HMS) {
            shadowOf(((RuntimeEnvironment.getActivityThread() as ActivityThread).systemContext as android.content.Context).packageManager).installPackage(PackageInfo().apply {
                packageName = HuaweiApiAvailability.SERVICES_PACKAGE
                applicationInfo = ApplicationInfo().apply { packageName = HuaweiApiAvailability.SERVICES_PACKAGE; enabled = true }
            })
        }
        backend.start()
        BeerApiClient.baseUrlOverride = backend.apiBaseUrl
        FirebaseRest.baseUrlOverride = backend.identityToolkitBaseUrl
        // The Firebase Auth stand-in's ID tokens come from the Identity Toolkit stand-in, which the
        // backend's login trusts (on a device both are Google's).
        FirebaseAuth.tokenFactory = FirebaseAuth.TokenFactory { user -> identityToken(user.email!!) }
        app = RuntimeEnvironment.getApplication()
        // The app runs in its default process, named after its package as the manifest names no
        // other; Robolectric's has no name, which WorkManager takes for a secondary process and
        // runs no work in.
        app.applicationInfo.processName = app.packageName
        ShadowApplication.setProcessName(app.packageName)
        // The device is online: its default network (mobile data) reaches the internet.
        val connectivity = app.getSystemService(ConnectivityManager::class.java)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, ShadowNetworkCapabilities.newInstance().also { online ->
            shadowOf(online).addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
            ONLINE.forEach { shadowOf(online).addCapability(it) }
        })
        startContentProviders()
        return app
    }

    fun stop() {
        screens.reversed().forEach { finishScreen(it) }
        screens.clear()
        // What the main thread still has queued runs out, as it would on a device: Compose's
        // main dispatcher is one for the whole JVM, and a dispatch cut off here would leave it
        // waiting for good in the next test.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
        BoundServicesShadow.reset()
        GeocoderShadow.places.clear()
        // the app's process ends: its WorkManager, Koin container and Firebase apps go with it
        endProcessState()
        org.koin.core.context.stopKoin()
        com.google.firebase.FirebaseApp.clearInstancesForTest()
        BeerApiClient.baseUrlOverride = null
        FirebaseRest.baseUrlOverride = null
        FirebaseAuth.reset()
        backend.stop()
    }

    /** The launcher icon: the activity the manifest names for MAIN/LAUNCHER. */
    fun launch(): Activity = open(
        Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
    )

    /** Opens [intent] as the system would: the manifest's activity for it, on top of the stack. */
    fun open(intent: Intent): Activity {
        val info = app.packageManager.resolveActivity(intent, 0)
            ?: error("no activity of the app takes $intent")
        intent.setClassName(app.packageName, info.activityInfo.name)
        start(intent, null)
        settle()
        return top!!
    }

    /** Runs the main looper, the activities the app starts and finishes, until [done] holds. */
    fun waitFor(what: String, timeoutMs: Long = 30_000, done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + timeoutMs
        while (true) {
            settle()
            if (done()) return
            check(System.currentTimeMillis() < deadline) {
                "timed out waiting for $what; on screen (${top?.javaClass?.simpleName}): ${visibleTexts()}"
            }
            // the device's clock goes on as the wait does (delayed work, animations), and its
            // display draws a frame of the screen (views that animate in onDraw step there)
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10))
            drawFrame()
            Thread.sleep(10)
        }
    }

    /** Signs in on the flavour's sign-in screen with a test account: its email, name and password. */
    fun signIn(email: String, name: String, password: String = PASSWORD) {
        if (flavour == Flavour.GMS) signInWithGoogleServices(email) else signInWithRest(email, name, password)
    }

    // GMS: LoginActivity's Continue opens FirebaseUI's screen (its stand-in signs in the default
    // email); the app then mails a verification link, which the user opens before coming back.
    private fun signInWithGoogleServices(email: String) {
        com.firebase.ui.auth.SignInActivity.setDefaultEmail(email)
        waitFor("the sign-in screen") { top?.javaClass?.name == "se.pelnoto.beer.app.login.gms.LoginActivity" }
        click(R.id.login_continue_button)
        waitFor("the verification mail") { FirebaseAuth.verifyEmail(email) }
        comeBack()
    }

    // HMS: RestLoginActivity's Continue opens FirebaseRestLoginActivity: email, look-up, then
    // sign-up (name, password) or sign-in (password); then the verification mail as above.
    private fun signInWithRest(email: String, name: String, password: String) {
        waitFor("the sign-in screen") { top?.javaClass?.name == "se.pelnoto.beer.app.login.rest.RestLoginActivity" }
        click(R.id.login_continue_button)
        waitFor("the email sign-in") { top?.javaClass?.name == "se.pelnoto.beer.app.login.rest.FirebaseRestLoginActivity" }
        click(R.id.emailLogin)
        type(R.id.emailLookupInput, email)
        click(R.id.buttonLookup)
        waitFor("the look-up") { shown(R.id.signUpLayout) || shown(R.id.signInLayout) }
        if (shown(R.id.signUpLayout)) {
            type(R.id.nameInput, name)
            type(R.id.newPasswordInput, password)
            click(R.id.buttonCreate)
        } else {
            type(R.id.signInPasswordInput, password)
            click(R.id.buttonSignIn)
        }
        waitFor("the verification mail") { backend.sentEmails(email).any { it.requestType == "VERIFY_EMAIL" } }
        backend.sentEmails(email).filter { it.requestType == "VERIFY_EMAIL" }.forEach { backend.applyOobCode(it.oobCode) }
        comeBack()
    }

    /** Types [name] into the nickname question the app asks a new account, and confirms it. */
    fun answerNickname(name: String) {
        waitFor("the nickname question") { openDialog()?.findViewById<View>(R.id.editFriendlyName) != null }
        val dialog = openDialog() as androidx.appcompat.app.AlertDialog
        dialog.findViewById<EditText>(R.id.editFriendlyName)!!.setText(name)
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        settle()
    }

    /** Taps the positive button of the dialog that is open (e.g. a rationale's Continue). */
    fun confirmDialog(what: String) {
        waitFor(what) { openDialog() is androidx.appcompat.app.AlertDialog }
        (openDialog() as androidx.appcompat.app.AlertDialog).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        settle()
    }

    /** Closes the open dialogs (bottom sheets too) as the Back key does. */
    fun closeDialogs() {
        top?.let { activity -> dialogs(activity).reversed().forEach { it.cancel() } }
        settle()
    }

    /** Whether the top activity shows the fragment (or dialog fragment) tagged [tag]. */
    fun shownFragment(tag: String): Boolean =
        (top as? FragmentActivity)?.supportFragmentManager?.findFragmentByTag(tag)?.isVisible == true

    /** The home screen: MainActivity on top with its MainFragment shown and no dialog over it. */
    fun homeShown(): Boolean {
        val activity = top as? MainActivity ?: return false
        return activity.supportFragmentManager.findFragmentByTag("MainFragment")?.isVisible == true && openDialog() == null
    }

    private fun openDialog(): Dialog? = top?.let { dialogs(it).lastOrNull() }

    /** Opens the drawer and taps its entry [itemId]. */
    fun openDrawerEntry(itemId: Int) {
        val activity = top!!
        activity.findViewById<androidx.drawerlayout.widget.DrawerLayout>(R.id.drawer_layout).openDrawer(android.view.Gravity.START)
        settle()
        val navigation = activity.findViewById<com.google.android.material.navigation.NavigationView>(R.id.nav_view)
        check(navigation.menu.performIdentifierAction(itemId, 0)) { "no drawer entry ${name(itemId)}" }
        settle()
    }

    /**
     * The push service's part: hands a data message the backend sent to the app's messaging
     * service (the manifest's MESSAGING_EVENT service), as Firebase Cloud Messaging does.
     */
    fun deliverPush(data: Map<String, String>) {
        val event = Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.packageName)
        val info = app.packageManager.resolveService(event, 0)?.serviceInfo ?: error("no messaging service in the manifest")
        val intent = Intent("com.google.android.c2dm.intent.RECEIVE").apply {
            setClassName(app.packageName, info.name)
            putExtra("from", "backend")
            putExtra("google.message_id", java.util.UUID.randomUUID().toString())
            putExtra("google.sent_time", System.currentTimeMillis())
            data.forEach { (key, value) -> putExtra(key, value) }
        }
        @Suppress("UNCHECKED_CAST")
        val service = Robolectric.buildService(Class.forName(info.name) as Class<out com.google.firebase.messaging.FirebaseMessagingService>, intent)
            .create().get()
        // FCM hands messages to the service on a thread of its own, while the main thread goes on
        val delivery = Thread { service.handleIntent(intent) }.apply { start() }
        waitFor("the push handled") { !delivery.isAlive }
    }

    /** The notification the app shows under [tag] and [id], if any. */
    fun notification(tag: String, id: Int): android.app.Notification? =
        shadowOf(app.getSystemService(android.app.NotificationManager::class.java)).getNotification(tag, id)

    /** The user taps [notification]: the system starts what its content intent holds. */
    fun tap(notification: android.app.Notification) {
        val intents = shadowOf(notification.contentIntent).savedIntents
        open(intents.last())
    }

    /**
     * The user taps the action [title] of [notification]: the system sends the broadcast its
     * PendingIntent holds to the manifest's receiver, which gets it on the main thread.
     */
    fun tapAction(notification: android.app.Notification, title: String) {
        val action = notification.actions.orEmpty().firstOrNull { it.title.toString() == title }
            ?: error("no action $title on the notification")
        val intent = shadowOf(action.actionIntent).savedIntent
        val info = app.packageManager.getReceiverInfo(intent.component ?: error("$intent names no receiver"), 0)
        val receiver = Class.forName(info.name).getDeclaredConstructor().newInstance() as android.content.BroadcastReceiver
        receiver.onReceive(app, intent)
        settle()
    }

    /** The user switches to the mail app and back: the top activity is stopped and started again. */
    fun comeBack() {
        val screen = screens.last()
        screen.controller.pause().stop()
        screen.controller.restart().start().resume()
        settle()
    }

    // the top activity's view [id], or one in its open dialogs (bottom sheets too)
    private fun find(id: Int): View? =
        top?.let { activity -> activity.findViewById<View>(id) ?: dialogs(activity).firstNotNullOfOrNull { it.findViewById<View>(id) } }

    private fun view(id: Int): View = find(id) ?: error("no view ${name(id)} on ${top!!.javaClass.simpleName}")

    fun click(id: Int) {
        check(view(id).performClick()) { "${name(id)} took no click" }
        settle()
    }

    /** A finger taps the middle of view [id] on the screen (the touch goes to whatever lies on top there). */
    fun tapOnScreen(id: Int) {
        val view = view(id)
        val at = IntArray(2).also { view.getLocationInWindow(it) }
        tapOnScreen(at[0] + view.width / 2f, at[1] + view.height / 2f)
    }

    /** A finger taps the top activity's window at ([x], [y]). */
    fun tapOnScreen(x: Float, y: Float) {
        val time = android.os.SystemClock.uptimeMillis()
        for (action in listOf(android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP)) {
            val event = android.view.MotionEvent.obtain(time, time, action, x, y, 0)
            top!!.window.decorView.dispatchTouchEvent(event)
            event.recycle()
        }
        settle()
    }

    fun type(id: Int, text: String) {
        (top!!.findViewById<View>(id) as EditText).setText(text)
    }

    fun shown(id: Int): Boolean = find(id)?.isShown == true

    /** Taps the entry [itemId] of the top activity's options menu (the toolbar's). */
    fun chooseMenuItem(itemId: Int) {
        check(shadowOf(top!!).clickMenuItem(itemId)) { "no menu item ${name(itemId)}" }
        settle()
    }

    /** The fragment shown in [containerId] of the top activity. */
    fun fragmentIn(containerId: Int): Fragment? =
        (top as? FragmentActivity)?.supportFragmentManager?.findFragmentById(containerId)

    /** The texts a user sees: the top activity's, then those of its open dialogs. */
    fun visibleTexts(): List<String> {
        val activity = top ?: return emptyList()
        val texts = mutableListOf<String>()
        collectTexts(activity.window.decorView, texts)
        dialogs(activity).forEach { dialog -> dialog.window?.decorView?.let { collectTexts(it, texts) } }
        return texts
    }

    private var frame: Bitmap? = null

    private fun drawFrame() {
        val root = top?.window?.decorView?.takeIf { it.width > 0 && it.height > 0 } ?: return
        val bitmap = frame?.takeIf { it.width == root.width && it.height == root.height }
            ?: Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888).also { frame = it }
        root.draw(Canvas(bitmap))
    }

    /** Draws the top activity and its dialogs, as on the screen, into a PNG. */
    fun screenshot(file: File): File {
        val activity = top!!
        // the frames the display would have drawn meanwhile (layout passes, animations)
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawColor(Color.WHITE)
        root.draw(canvas)
        dialogs(activity).mapNotNull { it.window?.decorView }.forEach { view ->
            canvas.drawColor(0x99000000.toInt())
            canvas.save()
            canvas.translate((root.width - view.width) / 2f, (root.height - view.height) / 2f)
            view.draw(canvas)
            canvas.restore()
        }
        file.parentFile?.mkdirs()
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file
    }

    private fun dialogs(activity: Activity): List<Dialog> {
        val manager = (activity as? FragmentActivity)?.supportFragmentManager ?: return emptyList()
        return dialogFragments(manager).mapNotNull { it.dialog }.filter { it.isShowing }
    }

    private fun dialogFragments(manager: FragmentManager): List<DialogFragment> =
        manager.fragments.flatMap { fragment ->
            (if (fragment is DialogFragment) listOf(fragment) else emptyList()) +
                if (fragment.isAdded) dialogFragments(fragment.childFragmentManager) else emptyList()
        }

    private fun collectTexts(view: View, into: MutableList<String>) {
        // shown, on the screen (not moved or clipped off it) and not transparent
        if (!view.isShown || !view.getGlobalVisibleRect(android.graphics.Rect()) || view.alpha == 0f) return
        if (view is TextView) {
            val text = view.text?.toString()?.trim().orEmpty()
            if (text.isNotEmpty()) into += text
            else if (view is EditText && !view.hint.isNullOrBlank()) into += "[${view.hint}]"
        }
        // Compose content draws its texts itself: they are read from its semantics
        if (view is ViewRootForTest) collectTexts(view.semanticsOwner.unmergedRootSemanticsNode, into)
        if (view is ViewGroup) for (i in 0 until view.childCount) collectTexts(view.getChildAt(i), into)
    }

    private fun collectTexts(node: SemanticsNode, into: MutableList<String>) {
        node.config.getOrNull(SemanticsProperties.Text)?.forEach { text -> text.text.trim().takeIf { it.isNotEmpty() }?.let { into += it } }
        node.children.forEach { collectTexts(it, into) }
    }

    private fun name(id: Int) = runCatching { app.resources.getResourceEntryName(id) }.getOrDefault(id.toString())

    // --- what the system does with the app's activities -------------------------------------

    private fun settle() {
        repeat(50) {
            shadowOf(Looper.getMainLooper()).idle()
            if (!startNext() && !finishNext() && !answerPermissionRequest()) return
        }
    }

    /** Whether the user allows what the system's permission dialog asks. */
    var grantPermissions = true
    private val answeredRequests = mutableListOf<ShadowActivity.PermissionsRequest>()

    // The system's permission dialog: the user's answer goes back to the activity that asked.
    private fun answerPermissionRequest(): Boolean {
        val activity = top ?: return false
        val request = shadowOf(activity).lastRequestedPermission ?: return false
        if (answeredRequests.any { it === request }) return false
        answeredRequests += request
        val permissions = request.requestedPermissions
        if (grantPermissions) shadowOf(app).grantPermissions(*permissions)
        val result = if (grantPermissions) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
        activity.onRequestPermissionsResult(request.requestCode, permissions, IntArray(permissions.size) { result })
        return true
    }

    private fun startNext(): Boolean {
        val started = shadowOf(app).nextStartedActivity ?: return false
        val forResult = top?.let { shadowOf(it).nextStartedActivityForResult }
        val caller = screens.lastOrNull()
        val requestCode = forResult?.requestCode ?: -1
        val own = started.component?.packageName == app.packageName ||
            (started.component == null && app.packageManager.resolveActivity(started, 0)?.activityInfo?.packageName == app.packageName)
        // Another app's screen (the system's permission dialog, a browser, a chooser): not run here.
        if (!own) outside += started else start(started, if (requestCode >= 0) caller else null)
        return true
    }

    /** Intents the app sent to other apps (permission dialog, share, browser, mail), oldest first. */
    val outside = mutableListOf<Intent>()

    private fun start(intent: Intent, caller: Screen?) {
        val component = intent.component ?: app.packageManager.resolveActivity(intent, 0)
            ?.activityInfo?.let { android.content.ComponentName(it.packageName, it.name) }
            ?: error("no activity for $intent")
        val below = screens.lastOrNull()
        // singleTop: the activity on top gets the intent instead of a new instance
        if (below != null && below.activity.javaClass.name == component.className && !below.activity.isFinishing &&
            launchesSingleTop(component.className)
        ) {
            below.controller.newIntent(intent)
            return
        }
        below?.takeIf { it.resumed }?.let { it.controller.pause(); it.resumed = false }
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(component.className) as Class<out Activity>
        val controller = Robolectric.buildActivity(cls, intent)
        val screen = Screen(controller, intent.takeIf { caller != null }, caller)
        screens += screen
        controller.setup()
        below?.let { runCatching { it.controller.stop() } }
    }

    private fun launchesSingleTop(className: String): Boolean {
        val info = app.packageManager.getActivityInfo(android.content.ComponentName(app.packageName, className), 0)
        return info.launchMode == android.content.pm.ActivityInfo.LAUNCH_SINGLE_TOP
    }

    private fun finishNext(): Boolean {
        val screen = screens.lastOrNull { it.activity.isFinishing } ?: return false
        val wasTop = screen === screens.last()
        finishScreen(screen)
        screens.remove(screen)
        if (wasTop) {
            val shadow: ShadowActivity = shadowOf(screen.activity)
            val caller = screen.caller
            if (caller != null && screen.request != null && caller in screens) {
                shadowOf(caller.activity).receiveResult(screen.request, shadow.resultCode, shadow.resultIntent)
            }
            screens.lastOrNull()?.takeIf { !it.resumed }?.let {
                it.controller.restart().start().resume()
                it.resumed = true
            }
        }
        return true
    }

    private fun finishScreen(screen: Screen) {
        runCatching { if (screen.resumed) screen.controller.pause() }
        screen.resumed = false
        runCatching { screen.controller.stop() }
        runCatching { screen.controller.destroy() }
    }

    // What the process held for itself goes with it, so that the next start's providers set it
    // up afresh for its application, as in a new process: App Startup's record of the initialisers
    // it ran and WorkManager's instance. The work still pending goes too: the next start is a
    // fresh device. (The database stays open: WorkManager's threads may still be writing to it.)
    private fun endProcessState() {
        WorkManagerImpl.getInstance()?.cancelAllWork()?.result?.get()
        for ((cls, field) in listOf(WorkManagerImpl::class.java to "sDelegatedInstance", WorkManagerImpl::class.java to "sDefaultInstance",
            androidx.startup.AppInitializer::class.java to "sInstance")) {
            cls.getDeclaredField(field).apply { isAccessible = true }.set(null, null)
        }
    }

    // Robolectric creates the application but none of the manifest's content providers, which a
    // device starts with the process (WorkManager's and the SDKs' initialisers among them).
    private fun startContentProviders() {
        val providers = app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS).providers ?: return
        for (info in providers) {
            val cls = runCatching { Class.forName(info.name) }.getOrNull() ?: continue
            if (!ContentProvider::class.java.isAssignableFrom(cls)) continue
            @Suppress("UNCHECKED_CAST")
            runCatching { Robolectric.buildContentProvider(cls as Class<ContentProvider>).create(info) }
        }
    }

    /**
     * Someone using the backend from their own device (or the signed-in user's second device):
     * signed in at the stand-in's account endpoints, then plain REST calls to the backend.
     */
    fun person(email: String, name: String): Person = Person(email, name)

    inner class Person(val email: String, val name: String) {
        val token: String
        val id: Int

        init {
            val login = JSONObject(rest("POST", "login", JSONObject().put("token", identityToken(email)), auth = false))
            token = login.getString("token")
            id = login.getInt("id")
            rest("PUT", "me/name", JSONObject().put("data", name))
        }

        fun requestFriend(email: String) = rest("POST", "me/requests/outgoing", JSONObject().put("email", email).put("name", name))

        fun setUsername(username: String) = rest("PUT", "me/username", JSONObject().put("data", username))

        /** The drink status the backend holds for this person (0 when none). */
        fun drinkStatus(): Int = JSONObject(rest("GET", "me")).optInt("status")

        fun optInToHistory() = rest("POST", "me/settings", JSONObject().put("history", 1))

        fun checkIn(drinkStatus: Int, drinkName: String, latitude: Double, longitude: Double) = rest(
            "POST", "me/drink", JSONObject().put("drinkStatus", drinkStatus).put("durationMinutes", 60).put("drinkName", drinkName)
                .put("location", JSONObject().put("latitude", latitude).put("longitude", longitude).put("accuracy", 5.0))
        )

        /** The venue the friend [friendId] checked in at, as this person sees it. */
        fun venueOf(friendId: Int): Int? = JSONArray(rest("GET", "me/friends")).let { list ->
            (0 until list.length()).map { list.getJSONObject(it) }.single { it.getInt("id") == friendId }
                .let { if (it.isNull("venueId")) null else it.getInt("venueId") }
        }

        /** Names of this person's friends at the backend. */
        fun friends(): List<String> = JSONArray(rest("GET", "me/friends")).let { list ->
            (0 until list.length()).map { list.getJSONObject(it).getString("name") }
        }

        /** Names of those who asked to be this person's friend. */
        fun incomingRequests(): List<String> = JSONArray(rest("GET", "me/requests/incoming?accepted=0")).let { list ->
            (0 until list.length()).map { list.getJSONObject(it).getString("name") }
        }

        fun askInChat(to: Int, message: String, answers: List<String>) = rest(
            "POST", "me/chat/outbox", JSONObject().put("to", to).put("message", message).put("answerOptions", JSONArray(answers))
        )

        /** The push data messages the backend sent to this person, oldest first. */
        fun pushes(): List<Map<String, String>> = backend.pushes(email)

        private fun rest(method: String, path: String, body: JSONObject? = null, auth: Boolean = true): String {
            val request = Request.Builder().url(backend.apiBaseUrl + path)
                .method(method, body?.toString()?.toRequestBody("application/json".toMediaType()))
                .apply { if (auth) header("Authorization", "Bearer $token") }
                .build()
            OkHttpClient().newCall(request).execute().use { response ->
                check(response.isSuccessful) { "$method $path as $email: ${response.code}" }
                return response.body!!.string()
            }
        }
    }

    /** An ID token of the Identity Toolkit stand-in for [email] (its account made on first use). */
    private fun identityToken(email: String): String {
        val body = """{"email":"$email","password":"$PASSWORD","returnSecureToken":true}"""
        val token = call("accounts:signInWithPassword", body) ?: call("accounts:signUp", body)
        return token ?: error("the Identity Toolkit stand-in gave no token for $email")
    }

    private fun call(op: String, body: String): String? {
        val request = Request.Builder()
            .url("${backend.identityToolkitBaseUrl}v1/$op?key=start")
            .post(body.toRequestBody("application/json".toMediaType()))
            .build()
        OkHttpClient().newCall(request).execute().use { response ->
            if (!response.isSuccessful) return null
            val json = Moshi.Builder().build().adapter(Map::class.java).fromJson(response.body!!.string())
            return json?.get("idToken") as? String
        }
    }
}
