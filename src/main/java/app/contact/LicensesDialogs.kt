/*
 * Shows a plain dialog that lists each library the app ships with and its licence, one two-line
 * row per pair, with an OK button that only dismisses it; the whole list is a fixed table kept in
 * the companion.
 */
package app.contact

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import se.pelnoto.beer.R

/**
 * Lists the third-party libraries the app ships with and the licence of each, as a plain dialog.
 */
class LicensesDialogs : DialogFragment() {

    /**
     * Each pair becomes the library name over its licence on two lines; the null item listener
     * means tapping a row does nothing.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireContext())
            .setTitle(R.string.third_party_software)
            .setItems(LICENSES.map { (library, licence) -> "$library\n$licence" }.toTypedArray(), null)
            .setPositiveButton(android.R.string.ok, null)
            .create()

    companion object {
        // Shared by every library under the same licence, so the text is spelled once.
        private const val APACHE_2 = "Apache License 2.0"

        /** Library to licence. */
        private val LICENSES = listOf(
            "AndroidX (AppCompat, Core, Activity, Fragment, Lifecycle, Room, WorkManager, Preference, Compose)" to APACHE_2,
            "Material Components for Android" to APACHE_2,
            "Kotlin standard library, kotlinx.coroutines" to APACHE_2,
            "Koin" to APACHE_2,
            "Retrofit, OkHttp, Moshi" to APACHE_2,
            "Joda-Time" to APACHE_2,
            "Coil" to APACHE_2,
            "ZXing, ZXing Android Embedded" to APACHE_2,
            "Maps SDK for Android Utility Library" to APACHE_2,
            "Firebase Android SDKs" to APACHE_2,
            "Google Play services" to "Android Software Development Kit License",
            "Facebook SDK for Android" to "Facebook Platform License",
        )

        fun create(): DialogFragment = LicensesDialogs()
    }
}
