/*
 * Offers two fragment helpers through static wrappers that Java callers can reach: a combined fade
 * animation and a fragment-result listener. The fade set holds a 500 ms fade-in and a 2000 ms
 * fade-out that both start at once, with fill enabled before and after.
 */
package app.contact

import android.os.Bundle
import android.view.animation.AlphaAnimation
import android.view.animation.AnimationSet
import androidx.fragment.app.Fragment

object FragmentAnimations {

    @kotlin.jvm.JvmStatic
    fun createFadeAnimationSet(): AnimationSet = buildFadeAnimationSet()

    @kotlin.jvm.JvmStatic
    fun listenForResult(
        fragment: Fragment,
        requestKey: String,
        onResult: (String, Bundle) -> Unit
    ) = registerResultListener(fragment, requestKey, onResult)

    private fun buildFadeAnimationSet(): AnimationSet {
        return AnimationSet(false).apply {
            val fadeIn = AlphaAnimation(0f, 1f).apply { duration = 500 }
            addAnimation(fadeIn)
            val fadeOut = AlphaAnimation(1f, 0f).apply { duration = 2000 }
            addAnimation(fadeOut)
            isFillEnabled = true
            fillBefore = true
            fillAfter = true
        }
    }

    private fun registerResultListener(
        fragment: Fragment,
        requestKey: String,
        onResult: (String, Bundle) -> Unit,
    ) {
        // viewLifecycleOwner throws if read before the view is created or after it is destroyed,
        // and the listener is removed when the view is destroyed, so register only while a view
        // exists.
        fragment.childFragmentManager.setFragmentResultListener(
            requestKey,
            fragment.viewLifecycleOwner,
        ) { key, bundle ->
            onResult(key, bundle)
        }
    }

}
