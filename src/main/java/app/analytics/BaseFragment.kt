/*
 * Base fragment that, once its view exists, copies its subclass's title and subtitle into the host
 * activity's support action bar and holds a Koin-injected Crashlytics instance; both texts and the
 * FlagSource flag default to null and false.
 */
package app.analytics

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.google.firebase.crashlytics.FirebaseCrashlytics
import org.koin.android.ext.android.inject

abstract class BaseFragment: Fragment(), FlagSource {

    val crashlytics: FirebaseCrashlytics by inject()

    open fun getTitle(context: Context): String? = null

    open fun getSubtitle(context: Context): String? = null

    override fun isActive(): Boolean = false

    fun applyTitle(activity: FragmentActivity) {
        val actionBar = (activity as? AppCompatActivity)?.supportActionBar
        // A null title, the default, clears whatever title the action bar showed.
        actionBar?.title = getTitle(activity)
    }

    fun applySubtitle(activity: FragmentActivity) {
        val actionBar = (activity as? AppCompatActivity)?.supportActionBar
        // A null subtitle returns early, so a subtitle set by an earlier screen stays shown.
        val subtitle = getSubtitle(activity) ?: return
        actionBar?.subtitle = subtitle
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The activity is null when the fragment is detached, in which case neither text is
        // applied.
        activity?.let {
            applySubtitle(it)
            applyTitle(it)
        }
    }

}
