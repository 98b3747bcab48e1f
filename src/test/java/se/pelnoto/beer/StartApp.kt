package se.pelnoto.beer

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.experimental.LazyApplication
import java.io.File

/**
 * The start (README "Start command"): the app in its host, Robolectric.
 *
 *     mvn -B test -Dtest=StartApp                 # a device with Google services
 *     mvn -B test -Dtest=StartApp -Dflavour=hms   # a device with Huawei services
 *
 * Starts the backend stand-in, creates MyApplication, opens the launcher activity, signs in on
 * the flavour's sign-in screen with a test account, answers the nickname question and allows the
 * location, then prints the
 * screen that opens (its visible texts) and writes target/start-<flavour>.png. The class name
 * matches none of surefire's default patterns, so `mvn clean test` does not run it.
 */
@RunWith(RobolectricTestRunner::class)
@Config(
    application = MyApplication::class,
    shadows = [GoogleServicesShadow::class, BoundServicesShadow::class, ConnectivityShadow::class, GeocoderShadow::class,
        FusedLocationShadow::class, MapRendererShadow::class],
    instrumentedPackages = ["com.google.android.gms.common.GoogleApiAvailability", "com.google.android.gms.location.LocationServices",
        "com.google.android.gms.maps.internal.zzcc"],
    // a phone-sized screen
    qualifiers = "w411dp-h891dp-xhdpi",
)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {

    @Test
    fun start() {
        val flavour = if (System.getProperty("flavour").equals("hms", ignoreCase = true)) {
            StartHost.Flavour.HMS
        } else {
            StartHost.Flavour.GMS
        }
        val host = StartHost(flavour)
        try {
            host.boot()
            host.launch()
            host.signIn("start@example.com", "Start")
            host.answerNickname("Start")
            host.confirmDialog("the location rationale")
            host.waitFor("the home screen") { host.homeShown() }
            val shot = host.screenshot(File("target/start-${flavour.name.lowercase()}.png"))
            val screen = host.fragmentIn(R.id.content_main_fragment_container)?.javaClass?.simpleName
            println("== Start (${flavour.name}): ${host.top?.javaClass?.name} showing $screen")
            host.visibleTexts().forEach { println("   $it") }
            println("== Screenshot: ${shot.absolutePath}")
        } finally {
            host.stop()
        }
    }
}
