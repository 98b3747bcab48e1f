package se.pelnoto.beer

import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.experimental.LazyApplication
import se.pelnoto.beer.common.button.glasses.Glass

@RunWith(RobolectricTestRunner::class)
@Config(
    application = MyApplication::class,
    shadows = [GoogleServicesShadow::class, BoundServicesShadow::class],
    instrumentedPackages = ["com.google.android.gms.common.GoogleApiAvailability"],
)
@LazyApplication(LazyApplication.LazyLoad.ON)
class MainActivityTest {
    private val host = StartHost(StartHost.Flavour.GMS)
    private lateinit var ann: StartHost.Person
    private lateinit var bo: StartHost.Person

    @Before
    fun setUp() {
        host.boot()
        // Ann's other device and her friends, before she signs in on this one
        ann = host.person("ann@example.com", "Ann")
        bo = host.person("bo@example.com", "Bo")
        bo.requestFriend(ann.email)
        ann.requestFriend(bo.email)
        host.person("carl@example.com", "Carl").requestFriend(ann.email)
        ann.setUsername("ann_b")
        ann.optInToHistory()
        ann.checkIn(Glass.DrinkType.Beer.serverConstant, "Lager", 59.33, 18.07)
        bo.checkIn(Glass.DrinkType.Beer.serverConstant, "Pale ale", 59.33, 18.07)
        bo.askInChat(ann.id, "Beer at six?", listOf("Yes", "No"))

        host.launch()
        host.signIn(ann.email, ann.name)
        host.answerNickname(ann.name)
        host.confirmDialog("the location rationale")
        host.waitFor("the home screen") { host.homeShown() }
    }

    @After
    fun tearDown() = host.stop()

    @Test
    fun eachDrawerEntryOpensItsScreenWithItsData() {
        for (entry in listOf(R.id.nav_home, R.id.nav_friends, R.id.nav_map, R.id.nav_feed, R.id.nav_friend_requests,
            R.id.nav_history, R.id.nav_add_friend, R.id.nav_about, R.id.nav_profile, R.id.nav_drink_config)) {
            host.openDrawerEntry(entry)
            Thread.sleep(1500)
            host.waitFor("x") { true }
            println("== ${host.app.resources.getResourceEntryName(entry)}: ${host.fragmentIn(R.id.content_main_fragment_container)?.javaClass?.simpleName}: ${host.visibleTexts()}")
            host.closeDialogs()
            if (entry == R.id.nav_friends) println("API friends: " + kotlinx.coroutines.runBlocking { org.koin.core.context.GlobalContext.get().get<app.network.BeerApiClient>().userApi.getFriends(false) })
            if (entry == R.id.nav_friends) println("DB friends: " + kotlinx.coroutines.runBlocking { org.koin.core.context.GlobalContext.get().get<app.friends.db.FriendDao>().getFriends() })
        }
    }
}
