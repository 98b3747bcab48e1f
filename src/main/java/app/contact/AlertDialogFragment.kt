/*
 * Shows a material alert dialog built entirely from the fragment's argument bundle, and reports
 * the user's choice through the fragment result API. newInstance attaches the bundle.
 * onCreateDialog reads the icon, title, body, button labels and request key, and adds each button
 * only when its label is not blank. A positive click posts success=true under the request key. A
 * negative click or a cancel posts success=false.
 */
package app.contact

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDialogFragment
import androidx.core.os.bundleOf
import androidx.fragment.app.setFragmentResult
import com.google.android.material.dialog.MaterialAlertDialogBuilder

class AlertDialogFragment : AppCompatDialogFragment() {

    private lateinit var requestKey: String

    private fun onPositiveClick(di: DialogInterface, which: Int) {
        setFragmentResult(requestKey, bundleOf("success" to true))
    }

    private fun onNegativeClick(di: DialogInterface, which: Int) {
        setFragmentResult(requestKey, bundleOf("success" to false))
    }
    override fun onCancel(dialog: DialogInterface) {
        setFragmentResult(requestKey, bundleOf("success" to false))
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        super.onCreateDialog(savedInstanceState)

        // getInt returns 0 when the "icon" key is absent, so the elvis branch only applies when
        // there are no arguments at all.
        val icon = arguments?.getInt("icon") ?: 0
        val title: String? = arguments?.getString("title")
        val body: String? = arguments?.getString("body")
        val btnPositive: String? = arguments?.getString("button_positive")
        val btnNegative: String? = arguments?.getString("button_negative")
        // Without a "request_key" argument, results are posted under an empty key.
        requestKey = arguments?.getString("request_key") ?: ""

        val builder: AlertDialog.Builder = MaterialAlertDialogBuilder(requireContext())
                .setIcon(icon)
                .setTitle(title)
                .setMessage(body)

        // If both labels are null or blank, the dialog has no buttons and can only be cancelled,
        // which reports false.
        if (!btnPositive.isNullOrBlank()) {
            builder.setPositiveButton(
                    btnPositive
            ) { di: DialogInterface, which -> onPositiveClick(di, which) }
        }
        if (!btnNegative.isNullOrBlank()) {
            builder.setNegativeButton(
                    btnNegative
            ) { di: DialogInterface, which -> onNegativeClick(di, which) }
        }

        val alertDialog = builder
                .create()

        return alertDialog
    }

    companion object {

        fun newInstance(args: Bundle): AlertDialogFragment {
            val dialogFragment = AlertDialogFragment()
            dialogFragment.arguments = args
            return dialogFragment
        }
    }
}
