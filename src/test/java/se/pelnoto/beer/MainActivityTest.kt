/*
 * End-to-end tests that run the app in a Robolectric host (StartHost) from boot through sign-in to
 * the home screen, then drive it the way a user would and check the results on screen, in
 * notifications, in recorded intents and at the host's backend. Every test first calls
 * annSignedIn, directly or through annWithFriends, and that call stores the host in the shared
 * `host` field that tearDown stops. The Config shadows stand in for Play services, the geocoder,
 * location and the map renderer. GoogleServicesShadow.result and GeocoderShadow.places live in
 * companion objects, so they belong to the test JVM rather than to a single test.
 */
package se.pelnoto.beer

import account.UserRepository
import android.content.Intent
import android.location.Address
import android.location.Location
import android.location.LocationManager
import android.os.SystemClock
import android.provider.Settings
import android.net.Uri
import android.widget.TextView
import androidx.preference.Preference
import app.contact.SettingsFragment
import com.google.firebase.auth.FirebaseAuth
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import se.pelnoto.beer.app.login.gms.LoginActivity
import se.pelnoto.beer.app.login.rest.FirebaseAuthRest
import se.pelnoto.beer.common.button.DrinkCircleButton
import se.pelnoto.beer.common.button.glasses.Glass
import java.util.Locale

/** The app from its start (MyApplication, the launcher MainActivity) in its host, each job once. */
@RunWith(RobolectricTestRunner::class)
@Config(
    application = MyApplication::class,
    shadows = [GoogleServicesShadow::class, BoundServicesShadow::class, ConnectivityShadow::class, GeocoderShadow::class,
        FusedLocationShadow::class, MapRendererShadow::class],
    instrumentedPackages = ["com.google.android.gms.common.GoogleApiAvailability", "com.google.android.gms.location.LocationServices",
        "com.google.android.gms.maps.internal.zzcc"],
)
/**
 * With lazy loading, Robolectric builds the application on first use instead of before each test,
 * so the app starts only when the host asks for it.
 */
@LazyApplication(LazyApplication.LazyLoad.ON)
class MainActivityTest {
    /**
     * Only annSignedIn assigns this field. A test that never calls it would make tearDown throw
     * UninitializedPropertyAccessException.
     */
    private lateinit var host: StartHost

    @After
    fun tearDown() = host.stop()

    /** Ann (her other device made her account) signs in on this one; [before] runs in between. */
    private fun annSignedIn(on: StartHost = StartHost(StartHost.Flavour.GMS), before: (StartHost.Person) -> Unit = {}): StartHost.Person {
        // The order matters: the person exists at the backend after boot, `before` seeds data
        // before launch so the app's first load already sees it, and only then come sign-in, the
        // nickname question and the location rationale dialog.
        host = on
        host.boot()
        val ann = host.person("ann@example.com", "Ann")
        before(ann)
        host.launch()
        host.signIn(ann.email, ann.name)
        host.answerNickname(ann.name)
        host.confirmDialog("the location rationale")
        host.waitFor("the home screen") { host.homeShown() }
        return ann
    }

    /** The device's location manager gets a GPS fix at [latitude], [longitude]. */
    private fun fixAt(latitude: Double, longitude: Double) =
        shadowOf(host.app.getSystemService(LocationManager::class.java)).simulateLocation(Location(LocationManager.GPS_PROVIDER).also {
            it.latitude = latitude
            it.longitude = longitude
            // Fills every field that Android's Location.isComplete checks (provider, accuracy,
            // time, elapsed realtime), and stamps the fix as current.
            it.accuracy = 8f
            it.time = System.currentTimeMillis()
            it.elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
        })

    /** Waits for the home wheel to stop (it spins once when the location is allowed); at rest it shows one glass. */
    private fun wheelAtRest(): DrinkCircleButton {
        val wheel = host.top!!.findViewById<android.view.ViewGroup>(R.id.revolver)
        // A glass counts as shown when its alpha is above zero. While the wheel spins, several can
        // be partly visible (for example 2), so the wait below goes on until exactly one is left.
        fun glassesShown() = (0 until wheel.childCount).map { wheel.getChildAt(it) }.filter { it.alpha > 0f }
        host.waitFor("the wheel at rest on a glass") { glassesShown().size == 1 }
        // single() throws if the count changed between the wait and this read.
        return glassesShown().single() as DrinkCircleButton
    }

    @Test
    fun eachDrawerEntryOpensItsScreenWithItsData() {
        // Mutual requests make two users friends. A one-way request only leaves a pending one for
        // the friend-requests screen. The opt-in plus one check-in should give the history screen
        // its "1 drink".
        annSignedIn { ann ->
            val bo = host.person("bo@example.com", "Bo")
            bo.requestFriend(ann.email)
            ann.requestFriend(bo.email)
            host.person("carl@example.com", "Carl").requestFriend(ann.email)
            bo.askInChat(ann.id, "Beer at six?", listOf("Yes", "No"))
            ann.setUsername("ann_b")
            ann.optInToHistory()
            ann.checkIn(Glass.DrinkType.Beer.serverConstant, "Lager", 59.33, 18.07)
        }
        // The drawer header shows the name given at sign-in.
        assertEquals("Ann", host.top!!.findViewById<TextView>(R.id.header_name).text.toString())

        // entry, the screen's tag, a text it shows (from the backend where the screen has any;
        // the map, with no friend drinking, draws no text)
        val screens = listOf(
            Triple(R.id.nav_friends, "BeerMatesListFragment", "Bo"),
            Triple(R.id.nav_map, "BeerMapOverlayFragment", null),
            Triple(R.id.nav_feed, "FeedFragment", "Beer at six?"),
            Triple(R.id.nav_friend_requests, "FriendRequestsFragment", "Carl"),
            Triple(R.id.nav_history, "HistoryFragment", "1 drink"),
            Triple(R.id.nav_add_friend, "AddFriendFragment", "@ann_b"),
            Triple(R.id.nav_about, "AboutFragment", "Version 7.0.7"),
            Triple(R.id.nav_profile, "UserFragment", "ann_b"),
            Triple(R.id.nav_drink_config, "LanroRelFragment", "Beers"),
            Triple(R.id.nav_home, "MainFragment", null),
        )
        // A null text checks only the fragment tag. contains() lets a text sit inside a longer
        // line. Dialogs are closed after each screen so none blocks the next drawer entry.
        for ((entry, tag, text) in screens) {
            host.openDrawerEntry(entry)
            host.waitFor("$tag showing $text") {
                host.shownFragment(tag) && (text == null || host.visibleTexts().any { it.contains(text) })
            }
            host.closeDialogs()
        }

        // the FAB on the friend list opens the add-friend sheet
        host.openDrawerEntry(R.id.nav_friends)
        host.waitFor("the FAB") { host.shown(R.id.fab) }
        host.click(R.id.fab)
        host.waitFor("the add-friend sheet") { host.shownFragment("AddFriendFragment") }
    }

    @Test
    fun withNotificationsBlockedTheTestPushOffersTheAppsOwnNotificationSettings() {
        annSignedIn()
        // Notifications are blocked before the test push so the app's check finds them off.
        shadowOf(host.app.getSystemService(android.app.NotificationManager::class.java)).setNotificationsEnabled(false)
        host.openDrawerEntry(R.id.nav_about)
        host.waitFor("the about screen") { host.shownFragment("AboutFragment") }

        // Clicks the item in the top activity's options menu.
        shadowOf(host.top!!).clickMenuItem(R.id.menu_test_push)
        host.waitFor("the blocked-notifications snackbar") { host.shown(com.google.android.material.R.id.snackbar_action) }
        host.click(com.google.android.material.R.id.snackbar_action)

        // the system's settings screen, for the app that runs: its application id, not the namespace
        val settings = host.outside.last()
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.action)
        assertEquals("com.example.drinks", host.app.packageName)
        assertEquals(host.app.packageName, settings.getStringExtra(Settings.EXTRA_APP_PACKAGE))
        host.waitFor("the snackbar gone") { !host.shown(com.google.android.material.R.id.snackbar_action) }
    }

    @Test
    fun aTapOnTheWheelChecksInItsGlassWithItsSound() {
        val ann = annSignedIn()
        // The glass is read at rest, before the tap, so the test knows which drink to expect.
        val glass = wheelAtRest().drink.glassType
        val played = mutableListOf<DataSource>()
        // Robolectric calls this provider for each data source a MediaPlayer is given, so `played`
        // records every sound. Returning a default MediaInfo lets playback go on. It is set after
        // sign-in, so only sounds from the tap are recorded.
        ShadowMediaPlayer.setMediaInfoProvider { played += it; ShadowMediaPlayer.MediaInfo() }

        host.tapOnScreen(R.id.revolver)

        host.waitFor("Ann drinking ${glass.name} at the backend") { ann.drinkStatus() == glass.serverConstant }
        // the drink sound (on by default) is the app's sound file
        assertEquals(listOf(DataSource.toDataSource("android.resource://${host.app.packageName}/${R.raw.beer_opening}")), played)
    }

    @Test
    fun aCheckInNearAVenueCarriesIt() {
        // Both are assigned inside the `before` lambda, which runs within annSignedIn, so they
        // have to be declared out here.
        lateinit var bo: StartHost.Person
        var pub = 0
        // the HMS device: its location stand-in answers from the device's location manager
        val ann = annSignedIn(StartHost(StartHost.Flavour.HMS)) { ann ->
            bo = host.person("bo@example.com", "Bo")
            bo.requestFriend(ann.email)
            ann.requestFriend(bo.email)
            // The venue is 0.0001° of latitude (about 11 m) from the fix given below.
            pub = host.backend.addVenue("Near Pub", "Stockholm", "SE", 18.06, 59.3301)
            shadowOf(host.app.getSystemService(LocationManager::class.java)).apply {
                // Location and the GPS provider are switched on before launch, so the app can read
                // fixes from the location manager.
                setLocationEnabled(true)
                setProviderEnabled(LocationManager.GPS_PROVIDER, true)
            }
        }
        fixAt(59.33, 18.06)
        // the pin (an icon until tapped) turns to the pub once the fix is in
        val home = (host.top as androidx.fragment.app.FragmentActivity).supportFragmentManager.findFragmentByTag("MainFragment")!!
        val venues = androidx.lifecycle.ViewModelProvider(home)[app.nearby.NearbyVenuesViewModel::class.java]
        host.waitFor("the pub near Ann") { (venues.state.value as? app.nearby.VenueState.NearState)?.venue?.venue?.id == pub }
        // Waiting for the wheel to rest makes the tap land on one glass.
        wheelAtRest()

        host.tapOnScreen(R.id.revolver)

        host.waitFor("Ann at the pub as Bo sees her") { bo.venueOf(ann.id) == pub }
    }

    @Test
    fun aDrinkingFriendShowsOnHomeAndATapOpensTheMap() {
        val (ann, bo) = annWithFriends("Bo")
        bo.checkIn(Glass.DrinkType.Beer.serverConstant, "Lager", 59.33, 18.07)
        // Hands the newest push the backend addressed to the signed-in user to the app.
        host.deliverPush(ann.pushes().last())

        // The indicator glasses sit in the first child of the container. A glass counts only when
        // it is fully opaque and has a drawable.
        val indicators = host.top!!.findViewById<android.view.ViewGroup>(R.id.fragmentBeerIndicators).getChildAt(0) as android.view.ViewGroup
        fun glassesShown() = (0 until indicators.childCount).map { indicators.getChildAt(it) as android.widget.ImageView }
            .filter { it.imageAlpha == 255 && it.drawable != null }
        host.waitFor("Bo's glass over the wheel") { glassesShown().size == 1 }

        indicators.performClick()
        host.waitFor("the map") { host.shownFragment("BeerMapOverlayFragment") }
    }

    /** Ann, then her friends [names], who made their accounts on their own devices. */
    private fun annWithFriends(vararg names: String): List<StartHost.Person> {
        val friends = mutableListOf<StartHost.Person>()
        val ann = annSignedIn { ann ->
            names.forEach { name ->
                friends += host.person("${name.lowercase()}@example.com", name).also { it.requestFriend(ann.email); ann.requestFriend(it.email) }
            }
        }
        return listOf(ann) + friends
    }

    @Test
    fun onAGoogleDeviceACheckInCarriesItsFix() {
        val ann = annSignedIn()
        // The fix comes before the wheel settles, so the check-in made by the tap already has it.
        fixAt(57.70, 11.97)
        wheelAtRest()

        host.tapOnScreen(R.id.revolver)

        // Compared as exact doubles: the coordinates are expected at the backend just as they were
        // given.
        host.waitFor("Ann's fix at the backend") { host.backend.location(ann.email) == 57.70 to 11.97 }
    }

    @Test
    fun onAGoogleDeviceTheMapShowsEachDrinkingFriendAndATapOpensTheirSheet() {
        val (_, bo, cy) = annWithFriends("Bo", "Cy")
        bo.checkIn(Glass.DrinkType.Beer.serverConstant, "Lager", 59.33, 18.07)
        cy.checkIn(Glass.DrinkType.Cider.serverConstant, "Cider", 59.34, 18.05)
        host.openDrawerEntry(R.id.nav_map)

        // Markers without an icon bitmap are left out, and positions must match exactly.
        fun glassAt(latitude: Double, longitude: Double) = MapRendererShadow.markersOn(host.top!!)
            .filter { it.position.latitude == latitude && it.position.longitude == longitude && it.icon != null }
        host.waitFor("a glass on Bo and one on Cy") { glassAt(59.33, 18.07).size == 1 && glassAt(59.34, 18.05).size == 1 }
        // Zoom-to-fit brings the markers into the map view. The tap then goes to the icon's centre
        // in window coordinates, where MapRendererShadow's Surface passes it to the marker click
        // listener.
        host.click(R.id.map_fab_zoom_to_fit_all)
        host.waitFor("Bo's glass in sight") { glassAt(59.33, 18.07).singleOrNull()?.inSight == true }
        glassAt(59.33, 18.07).single().let { host.tapOnScreen(it.x, it.y) }

        // FriendInfoFragment is a child of the map fragment, so it is looked up in that fragment's
        // childFragmentManager.
        val map = host.fragmentIn(R.id.content_main_fragment_container)!!
        host.waitFor("Bo's sheet") {
            map.childFragmentManager.findFragmentByTag("FriendInfoFragment")?.isVisible == true && host.visibleTexts().contains("Bo")
        }
    }

    /** Profile → Settings (the toolbar's menu) → a tap on the setting [key]. */
    private fun tapSetting(key: Int) {
        host.openDrawerEntry(R.id.nav_profile)
        host.waitFor("the profile") { host.shownFragment("UserFragment") }
        host.chooseMenuItem(R.id.menu_settings)
        host.waitFor("the settings") { host.shownFragment("SettingsFragment") }
        // The preference key comes from the string resource. The !! fails if the settings screen
        // has no preference with that key.
        val settings = host.fragmentIn(R.id.content_main_fragment_container) as SettingsFragment
        settings.findPreference<Preference>(host.app.getString(key))!!.performClick()
    }

    @Test
    fun cheersOnADrinkingNotificationReachTheFriend() {
        // on the Google-services device with the location allowed: the notification asks Play services for a fix
        val (ann, bo) = annWithFriends("Bo")
        bo.checkIn(Glass.DrinkType.Beer.serverConstant, "Lager", 59.33, 18.07)
        host.deliverPush(ann.pushes().last())
        // Notifications are found by tag and by the sender's id.
        host.waitFor("Bo's drinking notification") { host.notification("tag_friend_drinking", bo.id) != null }

        // Taps the notification's action that has this title.
        host.tapAction(host.notification("tag_friend_drinking", bo.id)!!, "Cheers!")

        // The push values are strings, so the ids are compared as strings.
        host.waitFor("Ann's cheers at Bo") { bo.pushes().any { it["action"] == "message" && it["id"] == "${ann.id}" && it["type"] == "1" } }
    }

    @Test
    fun acceptOnARequestNotificationMakesFriends() {
        val ann = annSignedIn()
        val bo = host.person("bo@example.com", "Bo")
        bo.requestFriend(ann.email)
        host.deliverPush(ann.pushes().last())
        host.waitFor("Bo's request notification") { host.notification("tag_new_friend", bo.id) != null }

        host.tapAction(host.notification("tag_new_friend", bo.id)!!, "Accept")

        // Each friend list is compared by display name.
        host.waitFor("Ann and Bo friends") { bo.friends() == listOf("Ann") && ann.friends() == listOf("Bo") }
    }

    @Test
    fun aHistoryEntryGetsItsAddress() {
        annSignedIn { ann ->
            ann.optInToHistory()
            ann.checkIn(Glass.DrinkType.Beer.serverConstant, "Lager", 59.33, 18.07)
            // the device's geocoding service knows the street where Ann checked in
            GeocoderShadow.places += Address(Locale.US).apply {
                latitude = 59.33
                longitude = 18.07
                thoroughfare = "Drottninggatan"
                subThoroughfare = "5"
                locality = "Stockholm"
            }
        }

        host.openDrawerEntry(R.id.nav_history)

        val address = { host.top!!.findViewById<TextView>(R.id.history_item_address)?.text?.toString() }
        // startsWith lets the text go on after the street and number.
        host.waitFor("the entry's address") { address()?.startsWith("Drottninggatan 5") == true }
    }

    @Test
    fun theInviteLinkSendsAFriendRequest() {
        val ann = annSignedIn()
        // Ann shares her invite link with the add-friend sheet's share button, logs out and hands
        // the phone to Dee, who signs in and opens the link
        host.openDrawerEntry(R.id.nav_add_friend)
        host.waitFor("the share button") { host.shown(R.id.add_friend_share) }
        host.click(R.id.add_friend_share)
        // The last outside intent wraps the shared one in EXTRA_INTENT. The link is taken as the
        // text after the last space of the shared text.
        val shared = host.outside.last().getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        val link = shared.getStringExtra(Intent.EXTRA_TEXT)!!.substringAfterLast(' ')
        // After logging out from settings, the second user signs in on the same host without a new
        // launch.
        tapSetting(R.string.prefs_key_logout)
        host.signIn("dee@example.com", "Dee")
        host.answerNickname("Dee")
        host.waitFor("the home screen") { host.homeShown() }

        host.open(Intent(Intent.ACTION_VIEW, Uri.parse(link)))

        // The request is sent by the newly signed-in user to the link's owner, and the app then
        // shows the friend list.
        host.waitFor("Ann's request from Dee") { ann.incomingRequests() == listOf("Dee") }
        host.waitFor("the friend list") { host.shownFragment("BeerMatesListFragment") }
    }

    @Test
    fun deletingTheAccountEndsTheSession() {
        val ann = annSignedIn()

        tapSetting(R.string.prefs_key_delete_account)
        host.confirmDialog("the delete question")

        // Both the sign-out of the auth provider and the return to LoginActivity are awaited.
        host.waitFor("the provider's user signed out") { FirebaseAuth.getInstance().currentUser == null }
        host.waitFor("the sign-in screen") { host.top is LoginActivity }
        // The backend no longer knows the deleted user's email.
        assertNull(host.backend.userId(ann.email))
    }

    @Test
    fun aChatNotificationOpensTheFriendsInfo() {
        val (ann, bo) = annWithFriends("Bo")
        host.openDrawerEntry(R.id.nav_friends)
        host.waitFor("Bo among the friends") { host.visibleTexts().contains("Bo") }
        host.openDrawerEntry(R.id.nav_home)
        bo.askInChat(ann.id, "Beer at six?", listOf("Yes", "No"))
        host.deliverPush(ann.pushes().last())

        host.waitFor("the chat notification") { host.notification("tag_chat_message", bo.id) != null }
        host.tap(host.notification("tag_chat_message", bo.id)!!)

        host.waitFor("Bo's info with the question") {
            host.shownFragment("FriendInfoFragment") && host.visibleTexts().containsAll(listOf("Bo", "Beer at six?"))
        }
    }

    @Test
    fun onAHuaweiDeviceTheRestSignInStartsTheApp() {
        // Under the HMS flavour, Koin's global context has to give the REST sign-in as
        // UserRepository, holding the user who signed in.
        annSignedIn(StartHost(StartHost.Flavour.HMS))

        assertTrue(GlobalContext.get().get<UserRepository>() is FirebaseAuthRest)
        assertEquals("ann@example.com", GlobalContext.get().get<UserRepository>().user?.email)
    }
}
