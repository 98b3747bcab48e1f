/*
 * Extensions that empty a fragment back stack and forward activity-scoped fragment results to a
 * callback.
 */
package app.di2

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentManager

/**
 * A null name with the inclusive flag pops every entry at once.
 */
fun FragmentManager.clearBackStack() = popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)

fun AppCompatActivity.setResultListener(key: String, callback: (String, Bundle) -> Unit) {
	supportFragmentManager.setFragmentResultListener(key, this) { k, b ->
		callback(k, b)
	}
}
