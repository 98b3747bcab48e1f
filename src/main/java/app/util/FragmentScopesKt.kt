/*
 * Fragment extensions that expose the hosting activity's and the view's lifecycle coroutine
 * scopes, and check whether the view lifecycle has reached CREATED.
 */
package app.util

import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.lifecycle.lifecycleScope

val Fragment.activityScope: LifecycleCoroutineScope
    get() {
        // requireActivity throws IllegalStateException if the fragment is not attached.
        val activity = requireActivity()
        return activity.lifecycleScope
    }

val Fragment.viewLifecycleScope: LifecycleCoroutineScope
    get() = viewLifecycleOwner.lifecycleScope

// False when the fragment has no view lifecycle owner yet.
val Fragment.isViewCreated: Boolean
    get() {
        return try {
            viewLifecycleOwner.lifecycle.currentState.isAtLeast(Lifecycle.State.CREATED)
        } catch (e: IllegalStateException) {
            false
        }
    }
