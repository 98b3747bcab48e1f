/*
 * Presents a bottom sheet with several ways to add a friend: a username screen, a QR scan, a
 * nearby search and a shared invite link, plus the user's own QR code and username. Every action
 * except the scan closes the sheet once its next screen or share chooser has started. The scan
 * path first asks for camera permission if needed, then launches a scanner. The scan result comes
 * back through an activity-result callback and is turned into a friend invite by onScanResult. The
 * two launchers are fields because activity-result registration has to happen before the fragment
 * starts.
 */
package app.friends

import android.Manifest
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.os.Bundle
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.lifecycleScope
import app.analytics.AnalyticsEvents
import app.analytics.Outcome
import app.converters.Logger
import app.friends.db.FriendsViewModel
import app.ui.buildFriendLink
import app.ui.ToastHelper
import app.ui.UiHelper
import app.username.ChangeUsernameFragment
import app.username.MainViewModel
import app.util.halfShortestSide
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.zxing.integration.android.IntentIntegrator
import com.google.zxing.integration.android.IntentResult
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import java.util.Locale
import se.pelnoto.beer.R
import se.pelnoto.beer.app.addcontact.nearby.NearbyActivity

/**
 * Bottom sheet for adding friends by username, QR code, nearby search or a shared invite link.
 */
class AddFriendFragment : BottomSheetDialogFragment() {

    private val messenger by inject<ToastHelper>()
    private val friendsViewModel by sharedViewModel<FriendsViewModel>()
    private val qrViewModel: MainViewModel by sharedViewModel()

    private lateinit var root: View
    private lateinit var myQrImage: ImageView
    private lateinit var username: TextView
    private lateinit var setUsername: View

    /**
     * Acts only when the parsed result is non-null and the scanner returned RESULT_OK, so
     * cancelling or backing out of the scanner does nothing.
     */
    private val scanLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            val scanResult = IntentIntegrator.parseActivityResult(result.resultCode, result.data)
            if (scanResult != null && result.resultCode == Activity.RESULT_OK) {
                onScanResult(scanResult)
            }
        }

    /**
     * A grant goes straight on to scanning. A denial only shows a toast, so a later tap on the
     * scan button asks for the permission again.
     */
    private val permissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted ->
            if (isGranted) {
                startScan()
            } else {
                ToastHelper().showToast(context, R.string.add_friend_camera_permission_required)
            }
        }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_add_contact, container, false)

    override fun onStart() {
        super.onStart()
        // Show the sheet fully expanded
        (dialog as BottomSheetDialog).behavior.state = 3
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        root = view
        val context = view.context

        myQrImage = view.findViewById(R.id.add_friend_my_qr)
        applyQrSize(requireActivity(), myQrImage)

        username = view.findViewById(R.id.add_friend_username)
        setUsername = view.findViewById(R.id.add_friend_set_username)
        setUsername.setOnClickListener {
            val fm = parentFragmentManager
            // Committing a transaction after the state has been saved would throw, so the tap is
            // ignored instead; the same guard protects the by-username button.
            if (fm.isStateSaved) return@setOnClickListener
            fm.beginTransaction()
                .replace(R.id.content_main_fragment_container, ChangeUsernameFragment.newInstance(null))
                .addToBackStack(null)
                .commit()
            dismiss()
        }

        view.findViewById<View>(R.id.add_friend_by_username).setOnClickListener {
            val fm = parentFragmentManager
            if (fm.isStateSaved) return@setOnClickListener
            fm.beginTransaction()
                .replace(R.id.content_main_fragment_container, AddByUsernameFragment.newInstance())
                .addToBackStack(null)
                .commit()
            dismiss()
        }

        view.findViewById<View>(R.id.add_friend_scan).setOnClickListener {
            // Goes straight to the scanner when camera permission is already held; otherwise the
            // request goes through permissionLauncher, which starts the scan when permission is
            // granted.
            if (Logger.hasPermission(context, Manifest.permission.CAMERA)) {
                startScan()
            } else {
                permissionLauncher.launch(Manifest.permission.CAMERA)
            }
        }

        val nearbyView = view.findViewById<View>(R.id.add_friend_nearby)
        // Nearby search needs Google Play services, so without them the option is hidden instead
        // of being wired to a click.
        if (UiHelper.isGmsAvailable(requireContext())) {
            nearbyView.setOnClickListener {
                val user = qrViewModel.userFlow.value
                NearbyActivity.start(requireActivity(), user.name, user.email)
                dismissAllowingStateLoss()
            }
        } else {
            nearbyView.visibility = View.GONE
        }

        view.findViewById<View>(R.id.add_friend_share).setOnClickListener {
            // Share via system share sheet
            val user = qrViewModel.userFlow.value
            val invitationMessage = getString(R.string.add_friend_invite_message)
            val friendEmail = "u" + user.id + "@invite.example"
            val senderReference = user.name ?: friendEmail
            val friendUri = buildFriendLink(senderReference, friendEmail)

            val sendIntent = Intent()
            sendIntent.setAction(Intent.ACTION_SEND)
            sendIntent.setType("text/plain")
            sendIntent.putExtra(Intent.EXTRA_TEXT, "$invitationMessage $friendUri")
            try {
                startActivity(Intent.createChooser(sendIntent, getText(R.string.add_friend_send_activity_chooser_title)))
                // The sheet is dismissed only after the chooser starts; if no activity can handle
                // it, the sheet stays open and a snackbar reports the error.
                dismissAllowingStateLoss()
            } catch (e: ActivityNotFoundException) {
                UiHelper.showSnackbar(root, R.string.error_no_activity_for_intent)
            }
        }

        // Show the user's QR code on the bottom-sheet
        qrViewModel.userFlow.value.takeIf { it.hasJwtToken() }?.let { user ->
            lifecycleScope.launch {
                // Runs in lifecycleScope, so the work is cancelled with the fragment; a null
                // bitmap leaves the image unchanged.
                qrViewModel.generateQrCode(user.id, 100)?.let { qrCodeBitmap ->
                    myQrImage.setImageBitmap(qrCodeBitmap)
                }
            }

            // A username is shown as "@name" and the set-username link is hidden; with no username
            // the two views swap.
            user.username?.let {
                username.text = "@$it"
                username.visibility = View.VISIBLE
                setUsername.visibility = View.GONE
            } ?: run {
                username.visibility = View.GONE
                setUsername.visibility = View.VISIBLE
            }
        }
    }

    /** Sends a friend request to the e-mail address read from a scanned QR code. */
    private fun onScanResult(qrScanResult: IntentResult): Job {
        return lifecycleScope.launch {
            val data = qrScanResult.contents.lowercase(Locale.US).removePrefix("mailto:")

            if (Patterns.EMAIL_ADDRESS.matcher(data).matches()) {
                // The scanned address is passed as both of the first two arguments; only Success
                // and Failure get a snackbar, so any other outcome shows nothing.
                val result = friendsViewModel.inviteFriend(data, data, AnalyticsEvents.FriendMethod.QR)
                if (result is Outcome.Success) {
                    UiHelper.showShortSnackbar(root, getString(R.string.add_friend_request_sent))
                }

                if (result is Outcome.Failure) {
                    UiHelper
                        .showShortSnackbar(root, getString(R.string.add_friend_add_contact_failed, ""))
                }
            } else {
                messenger.showCenteredToast(context, getString(R.string.error_qr_not_valid, data))
            }
        }
    }

    /**
     * Sets the same minimum width and height, so the QR area is at least a square; without an
     * activity the view keeps its layout size.
     */
    private fun applyQrSize(activity: Activity?, myQrImage: ImageView) {
        if (activity == null) {
            return
        }
        val size = activity.halfShortestSide()
        myQrImage.minimumWidth = size
        myQrImage.minimumHeight = size
    }

    private fun startScan() {
        // The integrator is bound to this fragment and only builds the intent; launching it
        // through scanLauncher delivers the result to that launcher's callback.
        val integrator = IntentIntegrator.forSupportFragment(this)
            .setPrompt(getString(R.string.add_friend_scan_prompt))
        integrator.setBeepEnabled(false)
        val scanIntent = integrator.createScanIntent()
        scanLauncher.launch(scanIntent)
    }

    companion object {
        /**
         * Creates a new instance of the fragment.
         */
        fun newInstance(): BottomSheetDialogFragment {
            return AddFriendFragment()
        }
    }

}
