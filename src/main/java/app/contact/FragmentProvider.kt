/*
 * Abstracts creating a fragment for an optional target id or a required one.
 */
package app.contact

import androidx.fragment.app.Fragment

interface FragmentProvider {

    fun createFragment(targetId: Int?): Fragment

    fun createFragmentForId(targetId: Int): Fragment

}
