/*
 * Stores one drinking friend and shows the fragment DefaultFragmentProvider creates for 7. It then
 * checks the result is a MapFragment whose whole view shows one text, a Google Play services
 * notice. NearbyFriendsViewModel must not report loading, and the target_id argument must still be
 * 7. texts() gathers the text of every TextView in the tree.
 */
package map2

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import app.contact.DefaultFragmentProvider
import app.map.MapFixture
import app.map.NearbyFriendsViewModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The GMS friends map as far as a host without Google Play services lets it run. */
@RunWith(RobolectricTestRunner::class)
class MapFragmentTest {
    private val fixture = MapFixture()

    @Before
    fun setUp() = fixture.start()

    @After
    fun tearDown() = fixture.stop()

    /**
     * Depth-first over children in order. Any TextView subclass contributes its text, and other
     * leaf views contribute nothing.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun withoutPlayServicesTheMapShowsTheNoticeAndKeepsItsTarget() {
        // Arguments are id 1, name "Ann", then 59.33 and 18.07 as passed to MapFixture.drinking.
        fixture.store(fixture.drinking(1, "Ann", 59.33, 18.07))
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val fragment = DefaultFragmentProvider().createFragment(7)
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        // Waits until layout has given the fragment's view a width, so the notice is in place.
        fixture.runUntil { fragment.view!!.width > 0 }

        assertTrue(fragment is MapFragment)
        // single fails if the tree holds no text or more than one.
        assertTrue(texts(fragment.view!!).single().contains("Google Play services"))
        // The map never gets ready, so nothing is drawn and the friend to focus waits in the arguments.
        assertFalse(activity.getViewModel<NearbyFriendsViewModel>().loadingState.value)
        // The 7 given to createFragment is still present as the target_id argument.
        assertEquals(7, fragment.requireArguments().getInt("target_id"))
    }
}
