/*
 * Shows a dialog with a text field for entering a name, and reports the outcome through the
 * fragment result API under the request key. newInstance packs the arguments into a bundle.
 * onCreateDialog inflates the layout, prefills and selects the suggested name, and hides the help
 * text when it is empty. It keeps the built dialog in a field so the keyboard's done action can
 * click the positive button. Confirming posts success=true with the trimmed name, while the
 * optional negative button or a cancel posts success=false.
 */
package app.contact

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDialogFragment
import androidx.core.os.bundleOf
import androidx.fragment.app.setFragmentResult
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import se.pelnoto.beer.R

/**
 * A Dialog Fragment that lets you enter a new name.
 *
 */
class ChangeNameDialogFragment : AppCompatDialogFragment() {

    private lateinit var requestKey: String

    /**
     * Read by onEditorAction to reach the positive button; it is null until onCreateDialog
     * finishes building the dialog.
     */
    private var dialog: AlertDialog? = null

    override fun onCancel(dialog: DialogInterface) {
        setFragmentResult(requestKey, bundleOf("success" to false))
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        super.onCreateDialog(savedInstanceState)

        val inflater = LayoutInflater.from(activity)

        val title: String? = arguments?.getString("title")
        val body: String? = arguments?.getString("body")
        val hint: String? = arguments?.getString("hint")
        val nameSugg: String? = arguments?.getString("name_suggestion")
        val help: String? = arguments?.getString("help_text")
        val negativeButtonLabel: String? = arguments?.getString("negative_button")
        // Without a "request_key" argument, results go under the class's simple name,
        // "ChangeNameDialogFragment".
        requestKey = arguments?.getString("request_key") ?: ChangeNameDialogFragment::class.java.simpleName

        this.dialog = null

        val dialogView = inflater.inflate(R.layout.set_friendly_name_dialog, null)

        val bodyView: TextView = dialogView.findViewById(R.id.dialog_change_name_body)
        bodyView.text = body
        val editView = dialogView.findViewById<EditText>(R.id.editFriendlyName)
        editView.setText(nameSugg)
        editView.hint = hint
        // Selecting the prefilled suggestion lets the first keystroke replace it.
        editView.selectAll()
        editView.setOnEditorActionListener { v, actionId, event ->
            return@setOnEditorActionListener onEditorAction(v, actionId, event)
        }

        val helpTextView = dialogView.findViewById<TextView>(R.id.dialog_help_text)
        // isEmpty treats null and "" the same, so a missing help text hides the view, but a
        // whitespace-only one is still shown.
        if (TextUtils.isEmpty(help)) {
            helpTextView.visibility = View.GONE
        } else {
            helpTextView.text = help
            helpTextView.visibility = View.VISIBLE
        }

        val builder: AlertDialog.Builder = MaterialAlertDialogBuilder(requireContext())
            .setView(dialogView)
            .setTitle(title)
            .setPositiveButton(R.string.action_set_name) { di: DialogInterface, which ->
                onPositiveClick(
                    editView,
                    di,
                    which
                )
            }

        // Without a label there is no negative button, and only cancelling reports false.
        if (!negativeButtonLabel.isNullOrBlank()) {
            builder.setNegativeButton(negativeButtonLabel) { di: DialogInterface, which ->
                onNegativeClick(
                    di,
                    which
                )
            }
        }

        val alertDialog = builder.create()
        // Panning keeps the focused text field visible above the soft keyboard.
        alertDialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        this.dialog = alertDialog

        return alertDialog
    }

    // Confirms the dialog when the keyboard's done action is used
    private fun onEditorAction(view: TextView, actionId: Int, event: KeyEvent?): Boolean {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            // If the dialog or button is unavailable, nothing is clicked, but the done action is
            // still consumed by returning true.
            val button = dialog?.getButton(AlertDialog.BUTTON_POSITIVE)
            button?.performClick()

            return true
        }

        return false
    }

    // Operation based on user entered choice
    private fun onPositiveClick(editFriendlyName: EditText, di: DialogInterface, which: Int) {
        // Strips leading and trailing characters up to the space character, so "  Bob\n" becomes
        // "Bob". Blank input still yields success=true with an empty name.
        val friendlyName: String = editFriendlyName.text.toString().trim { it <= ' ' }
        setFragmentResult(requestKey, bundleOf("success" to true, "name" to friendlyName))
    }

    private fun onNegativeClick(di: DialogInterface, which: Int) {
        setFragmentResult(requestKey, bundleOf("success" to false))
    }

    companion object {

        fun newInstance(
            requestKey: String,
            title: String?,
            body: String?,
            hint: String?,
            nameSuggestion: String?,
            helpText: String?,
            negativeButtonLabel: String?
        ): ChangeNameDialogFragment {

            // These keys must match the ones read in onCreateDialog. Null arguments are stored as
            // null and read back as null.
            val args = Bundle().apply {
                putString("request_key", requestKey)
                putString("title", title)
                putString("body", body)
                putString("hint", hint)
                putString("name_suggestion", nameSuggestion)
                putString("help_text", helpText)
                putString("negative_button", negativeButtonLabel)
            }

            val dialogFragment = ChangeNameDialogFragment()
            dialogFragment.arguments = args

            return dialogFragment
        }
    }

}
