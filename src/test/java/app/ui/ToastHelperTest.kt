/*
 * Checks ToastHelper under Robolectric. showToast posts its toast to the main looper instead of
 * showing it at once, and showCenteredToast gives its toast centre gravity.
 */
package app.ui

import android.content.Context
import android.view.Gravity
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import se.pelnoto.beer.R

@RunWith(RobolectricTestRunner::class)
class ToastHelperTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()

    @Test
    fun showToastPostsTheStringResourceOnTheMainLooper() {
        ToastHelper().showToast(context, R.string.app_name)
        // No toast exists before the looper runs, which shows the toast is posted rather than
        // shown synchronously.
        assertNull(ShadowToast.getLatestToast())

        shadowOf(Looper.getMainLooper()).idle()
        // The app's own resources resolve under Robolectric.
        assertEquals(context.getString(R.string.app_name), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun centeredToastIsCentered() {
        ToastHelper().showCenteredToast(context, "Cheers")
        // Idling the main looper runs the posted toast, so ShadowToast can report its gravity.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(Gravity.CENTER, ShadowToast.getLatestToast().gravity)
    }
}
