/*
 * Shows one friend's detail screen: alias, username or account name, address, drinking status,
 * mute switch, a QR code and, when a map container exists, a child map fragment. The friend id is
 * read from the arguments in onCreate and keys the view model. The view model's flows drive the
 * screen: getFriend feeds showFriend, and the inbox and outbox flows store their latest values
 * before refreshMessages picks which of the three message sections is visible. Buttons send quick
 * messages, template questions with a three-second cancel window, or answers, and the Outcome of
 * each suspend call picks a snackbar. The binding exists only between onCreateView and
 * onDestroyView, and getBinding throws outside that window.
 */
package app.friends.db

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CompoundButton

import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.MenuHost
import androidx.core.view.MenuProvider
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope

import com.google.android.material.snackbar.Snackbar
import com.google.firebase.crashlytics.FirebaseCrashlytics

import app.chat.dao.ChatTemplateFragment
import app.chat.dao.ManageTemplatesFragment
import app.contact.ButtonColor
import app.contact.ChangeNameDialogFragment
import app.contact.FragmentProvider
import app.contact.MultiButtonData
import app.binding.FriendInfoBinding
import app.converters.Logger
import app.util.activityScope
import app.util.formatElapsed
import app.util.formatRelativeDay
import app.util.halfShortestSide
import app.util.isViewCreated
import app.util.viewLifecycleScope
import app.ui.UiHelper
import app.ui.buildFriendLink

import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

import org.joda.time.DateTime
import org.joda.time.Minutes
import org.joda.time.Period

import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

import app.analytics.AnalyticsEvents
import app.analytics.BaseFragment
import app.analytics.Outcome
import app.analytics.logError

import se.pelnoto.beer.R
import se.pelnoto.beer.app.chat.ChatTemplate
import se.pelnoto.beer.app.chat.InboxMessage
import se.pelnoto.beer.app.chat.OutboxMessage
import se.pelnoto.beer.app.friends.Friend

/**
 * FriendInfoFragment renders friend specific info such as location, drinking status, messages and muted status.
 *
 * When created with a child map fragment, the friend's location is shown in a map inside this screen.
 */
class FriendInfoFragment : BaseFragment() {

    /**
     * newInstance writes the id under "id" and the map flag under "args_add_child_map_fragment".
     * onCreate and onViewCreated read those same keys, so renaming one side breaks the other.
     */
    companion object {
        fun newInstance(friendId: Int, addChildMapFragment: Boolean): Fragment = FriendInfoFragment().apply {
            arguments = Bundle().apply {
                putInt("id", friendId)
                putBoolean("args_add_child_map_fragment", addChildMapFragment)
            }
        }
    }

    /**
     * This stays 0 until onCreate reads the arguments, and a missing argument also gives 0.
     */
    private var friendId = 0
    /**
     * The lambda reads friendId only when the view model is first accessed, so that access must
     * come after onCreate has set the id.
     */
    private val viewModel: FriendChatViewModel by viewModel { parametersOf(friendId) }

    private val mapFragmentFactory: FragmentProvider by inject()
    private val crashlytics2: FirebaseCrashlytics by inject()

    /**
     * Holds the delayed template send started by showTemplate so that the snackbar's cancel action
     * can cancel it. Only the latest job is kept.
     */
    private var pendingSendJob: Job? = null

    /**
     * This is the last non-null friend emitted by getFriend, and it is null until the first
     * emission. Every handler that needs a friend either returns early or shows a failure while it
     * is null.
     */
    private var friend: Friend? = null

    /**
     * These are the latest values from the inbox and outbox flows. refreshMessages reads both, and
     * an inbox message takes precedence over an outbox one.
     */
    private var inboxMessage: InboxMessage? = null
    private var outboxMessage: OutboxMessage? = null
    private var hasChildMapFragment: Boolean = false

    /**
     * The binding is nullable so the views can be released in onDestroyView. A later getBinding
     * call throws IllegalStateException, which is why the send job's completion handler checks
     * isViewCreated first.
     */
    private var binding: FriendInfoBinding? = null
    private fun getBinding() = checkNotNull(binding)
    private fun getFriendInfo() = getBinding().friendInfo

    private var mapContainerView: View? = null

    /**
     * The friend id is read before super.onCreate runs.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        friendId = arguments?.getInt("id", 0) ?: 0

        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FriendInfoBinding.inflate(inflater, container, false)
        return getBinding().root
    }

    /**
     * Clearing the binding after the view is destroyed stops the fragment from holding views it no
     * longer shows.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The alias dialog is shown on the child fragment manager with this same request key, so
        // its result arrives here. The key in showChangeAliasDialog must match this one.
        childFragmentManager.setFragmentResultListener("FriendInfoFragment.change_alias", this) { requestKey, result ->
            onAliasResult(requestKey, result)
        }

        // Give the QR code a minimum size derived from the screen
        val qrImage = getFriendInfo().qrImage
        val minSize = requireActivity().halfShortestSide()
        qrImage.minimumWidth = minSize
        qrImage.minimumHeight = minSize

        // The map container is looked up only when the flag is set. A null mapContainerView leaves
        // the unfriend button in its layout state and skips all map work in showFriend.
        hasChildMapFragment = arguments?.getBoolean("args_add_child_map_fragment") ?: false
        if (hasChildMapFragment) {
            mapContainerView = view.findViewById(R.id.fragment_map_view_container)
        }

        getFriendInfo().aliasView.setOnClickListener {
            showChangeAliasDialog()
        }

        val muteRow = getFriendInfo().muteRow
        // Tapping the title forwards the tap to the switch, so both paths reach onMuteChanged
        // through one listener.
        muteRow.muteTitle.setOnClickListener { muteRow.muteSwitch.performClick() }
        muteRow.muteSwitch.setOnCheckedChangeListener { button: CompoundButton, isChecked: Boolean -> onMuteChanged(button, isChecked) }

        // only show unfriend button in the interface available inside map view
        if (mapContainerView != null) getFriendInfo().unfriendButton.isVisible = true

        getFriendInfo().unfriendButton.setOnClickListener { view1 -> onRemoveFriendClick(view1) }

        with(getFriendInfo()) {
            // friend is read at click time, so the latest loaded friend is used. openRouteToFriend
            // returns if that friend is null or has no location.
            directionIcon.setOnClickListener { openRouteToFriend(directionIcon.context, friend) }

            cheerButton.apply {
                text = getString(R.string.message_cheers, Logger.cheersText())
                // The cheers button sends message type 1 and sit tight sends type 2, both through
                // sendMessageToFriend. The button is disabled before the send starts.
                setOnClickListener { disableAndSend(this, 1) }
            }

            sitTightButton.apply {
                text = getString(R.string.message_sit_tight, Logger.sitTightText())
                setOnClickListener { disableAndSend(this, 2) }
            }

            // This switches from the sent-message view back to the outbox view without changing
            // the stored messages. The next refreshMessages call may switch the sections again.
            dismissButton.setOnClickListener {
                inboxSection.isVisible = false
                outboxSection.isVisible = true
                messageSentSection.isVisible = false
            }
        }

        // Each emission is stored before refreshMessages runs, so the refresh sees the new value.
        // Collection is bound to the view lifecycle.
        viewModel.getInboxMessages()
            .onEach { inboxMessage = it }
            .onEach { refreshMessages() }
            .launchIn(viewLifecycleScope)

        viewModel.getOutboxMessages()
            .onEach { outboxMessage = it }
            .onEach { refreshMessages() }
            .launchIn(viewLifecycleScope)

        // Template buttons take ids 0 to size-1, and the trailing edit button gets id equal to
        // size. The click listener therefore sends any id >= size to ManageTemplatesFragment and
        // indexes templates with the others. For example, with three templates the ids are 0, 1
        // and 2, and edit is 3.
        viewLifecycleScope.launchWhenResumed {
            viewModel.getChatTemplates().collect { templates ->
                val buttons = templates
                    .mapIndexed { id: Int, template: ChatTemplate -> MultiButtonData(template.question, id) }
                    .toMutableList()
                    .apply {
                        add(MultiButtonData(getString(R.string.chat_edit), size, ButtonColor.Blue))
                    }
                getFriendInfo().sendButtons.setButtons(buttons)
                getFriendInfo().sendButtons.onButtonClickedListener = { button ->
                    if (button.id >= templates.size) {
                        showFragment(ManageTemplatesFragment())
                    } else {
                        showTemplate(templates[button.id])
                    }
                }
                // A long press opens the editor for one template. getOrNull yields null for the
                // edit button's id, so that long press does nothing.
                getFriendInfo().sendButtons.onButtonLongPressListener = { button ->
                    templates.getOrNull(button.id)?.let {
                        showFragment(ChatTemplateFragment.newInstance(it.id))
                    }
                }
            }
        }

        // The friend is collected while resumed. A null emission makes showFriend pop this screen.
        lifecycleScope.launchWhenResumed {
            viewModel.getFriend().collect { friend: Friend? -> showFriend(friend) }
        }

        viewModel.acknowledgeFriend()

        // refreshMessages returns early before RESUMED, so this call redraws any messages that
        // arrived earlier.
        lifecycleScope.launchWhenResumed {
            refreshMessages()
        }

        setupMenu()
    }

    /**
     * The provider is bound to the view lifecycle with RESUMED, so the share item is present only
     * while this screen is resumed and is removed with the view.
     */
    private fun setupMenu() {
        val menuHost = requireActivity() as MenuHost
        menuHost.addMenuProvider(object : MenuProvider {
            override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
                menuInflater.inflate(R.menu.menu_friend_info, menu)
            }

            override fun onPrepareMenu(menu: Menu) {

            }

            // Share builds a plain-text ACTION_SEND intent from the share message and the friend
            // link, then opens a chooser. The item is consumed even when no friend is loaded. Any
            // other item returns false so that other providers can handle it.
            override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
                when(menuItem.itemId) {
                    R.id.menu_share_friend -> {
                        val friend = friend ?: return true

                        val extraText = getString(R.string.friend_share_contact_message, friend.displayName)
                        val friendUrl = buildFriendLink(friend.displayName, friend.email)

                        Intent().apply {
                            action = Intent.ACTION_SEND
                            putExtra(Intent.EXTRA_TEXT, "$extraText $friendUrl")
                            type = "text/plain"
                        }.also { startActivity(Intent.createChooser(it, getText(R.string.add_friend_send_activity_chooser_title))) }

                        return true
                    }
                }

                return false
            }
        }, viewLifecycleOwner, Lifecycle.State.RESUMED)
    }

    private fun showQr(qrImage: Bitmap) {
        getFriendInfo().qrImage.setImageBitmap(qrImage)
    }

    private fun disableAndSend(button: Button, messageType: Int) {
        button.isEnabled = false
        sendMessage(messageType)
    }

    /**
     * Nothing is shown without a loaded friend or once the state is saved, because show commits a
     * transaction, and that throws after onSaveInstanceState.
     */
    private fun showChangeAliasDialog() {
        val friend = friend ?: return

        if (childFragmentManager.isStateSaved) return

        // The current alias is the suggestion and the real name is the hint. The answer comes back
        // through the listener registered in onViewCreated.
        val dialog = ChangeNameDialogFragment.newInstance(
                requestKey = "FriendInfoFragment.change_alias",
                title = getString(R.string.friends_change_name_alias_title),
                body = getString(R.string.friends_change_name_alias_body),
                hint = friend.name,
                nameSuggestion = friend.alias,
                helpText = getString(R.string.friends_change_name_alias_help_text),
                negativeButtonLabel = getString(R.string.action_cancel)
        )
        dialog.isCancelable = true
        dialog.show(childFragmentManager, "ChangeNameDialogFragment")
    }


    /**
     * renameFriend is called only when success is true, a name is present, a friend is loaded and
     * the name differs from the current alias. The Outcome then picks the updated or failed
     * snackbar.
     */
    private fun onAliasResult(requestKey: String, result: Bundle) {
        if (!result.getBoolean("success")) return

        val newValue = result.getString("name") ?: return
        val currentFriend = friend ?: return
        if (currentFriend.alias == newValue) return

        viewLifecycleScope.launch {
            val outcome = viewModel.renameFriend(currentFriend, newValue)
            if (outcome is Outcome.Success) {
                UiHelper.showShortResSnackbar(getFriendInfo().qrImage, R.string.friends_alias_updated)
            } else {
                UiHelper.showShortResSnackbar(getFriendInfo().qrImage, R.string.friends_alias_update_failed)
            }
        }
    }

    /**
     * The update uses the friend's id and the new checked state, and nothing is sent while no
     * friend is loaded. showFriend also sets isChecked, which fires this listener whenever the
     * value changes.
     */
    private fun onMuteChanged(button: CompoundButton, isChecked: Boolean) {
        friend?.let { viewModel.updateFriendSetting(it.id, isChecked) }
    }

    /**
     * Nothing happens without a loaded friend. On Success only a log line with the friend's email
     * is written, and any other Outcome shows the removal-failed snackbar.
     */
    private fun onRemoveFriendClick(view: View?) {
        val currentFriend = friend ?: return

        viewLifecycleScope.launch {
            when(viewModel.fetchFriend()) {
                is Outcome.Success -> crashlytics.log("Friend removed: ${currentFriend.email}")
                else -> UiHelper.showShortResSnackbar(getFriendInfo().rootContainer, R.string.friends_removing_contact_failed)
            }
        }
    }

    /**
     * The friend is captured before launch, so the coroutine uses the friend present at tap time.
     * A sending snackbar comes first, then a sent or failed one depending on the Outcome.
     */
    private fun sendMessage(messageType: Int) {
        val friend = friend

        if (friend == null) {
            UiHelper.showShortResSnackbar(getFriendInfo().rootContainer, R.string.friends_message_sending_failed)
            return
        }

        viewLifecycleScope.launch {
            UiHelper.showShortResSnackbar(getFriendInfo().rootContainer, R.string.friends_message_sending)

            val result = viewModel.sendMessageToFriend(friend, messageType, AnalyticsEvents.MessageSource.APP)
            if (result is Outcome.Success) {
                UiHelper.showShortResSnackbar(getFriendInfo().rootContainer, R.string.friends_message_sent)
            } else {
                UiHelper.showShortResSnackbar(getFriendInfo().rootContainer, R.string.friends_message_sending_failed)
            }
        }
    }

    /**
     * Templates with null answers are ignored. Otherwise the question appears at once in the
     * sent-message view with dismiss hidden, while the real send waits in pendingSendJob.
     */
    private fun showTemplate(message: ChatTemplate) {
        if (message.answers == null) return
        val friendInfo = getFriendInfo()

        with(friendInfo) {
            outboxSection.isVisible = false
            messageSentSection.isVisible = true
            sentMessage.text = message.question
            dismissButton.isInvisible = true
        }

        val snackbar = Snackbar.make(getFriendInfo().rootContainer, R.string.friends_message_sending, Snackbar.LENGTH_INDEFINITE)
        snackbar.setAction(R.string.action_cancel) { onSnackbarCancel() }

        // The job runs in activityScope rather than viewLifecycleScope. Because the view may be
        // gone when it finishes, the completion handler checks isViewCreated before touching
        // views.
        pendingSendJob = activityScope.launch {
            snackbar.show()
            // Wait three seconds before we actually send, allow user to cancel during this period.
            delay(3000)

            // On Success the text changes, the cancel action is removed and the snackbar closes
            // after one second. BadRequest shows the upgrade message and other failures show the
            // generic message. Both failure cases offer OK to close the snackbar and call
            // refreshMessages to restore the section that matches the stored messages.
            when (viewModel.sendMessageWithAnswers(message.question, message.answers)) {
                is Outcome.Success -> {
                    snackbar.setText(R.string.friends_message_sent)
                    snackbar.setAction(null, null)
                    delay(1000)
                    snackbar.dismiss()
                }
                is Outcome.Failure.BadRequest -> {
                    snackbar.setText(R.string.friends_message_sending_failed_need_upgrade)
                    snackbar.setAction(android.R.string.ok) { snackbar.dismiss() }
                    refreshMessages()
                }
                else -> {
                    snackbar.setText(R.string.friends_message_sending_failed)
                    snackbar.setAction(android.R.string.ok) { snackbar.dismiss() }
                    refreshMessages()
                }
            }
        }.also { job ->
            job.invokeOnCompletion {
                // Runs when the send job completes, fails or is cancelled
                if (it != null && it.cause != null) {
                    // The snackbar is closed here only when the completion throwable carries its
                    // own cause. The dismiss button is shown again in every case where the view
                    // still exists.
                    snackbar.dismiss()
                }
                if (isViewCreated) {
                    getFriendInfo().dismissButton.isVisible = true
                }
            }
        }

    }

    /**
     * A cancel during the three-second delay stops the send before sendMessageWithAnswers runs.
     * refreshMessages then replaces the sent-message view that showTemplate put up.
     */
    private fun onSnackbarCancel() {
        // If there is a pending send job, cancel it.
        pendingSendJob?.cancel()
        refreshMessages()
    }

    /**
     * Failures are only logged, and neither outcome changes the UI here.
     */
    private fun sendAnswer(messageId: Int, answer: String) = viewLifecycleScope.launch {
        val result = viewModel.replyToInboxMessage(messageId, answer)
        if (result is Outcome.Failure) {
            Log.e("BeerTime", "Error answer message: ${result.message}")
        }
    }

    private fun openBeerMapOverlay(friend: Friend, view: View) {
        with(Intent()) {
            // MainActivity is started by class name in a new, cleared task, naming the overlay
            // fragment. The friend's id is passed under both target_id and id, together with the
            // email.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            setClassName(view.context, "se.pelnoto.beer.MainActivity")
            putExtra("extra_target_fragment", "BeerMapOverlayFragment")
            putExtra("target_id", friend.id)
            putExtra("id", friend.id)
            putExtra("email", friend.email)
            view.context.startActivity(this)
        }
    }

    /**
     * This does nothing unless resumed. An inbox message shows the inbox with its answer buttons;
     * failing that, an outbox message shows as sent; with neither, the outbox section is shown.
     */
    private fun refreshMessages() {
        if (!lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) return

        val inbox = inboxMessage
        val outbox = outboxMessage

        if (inbox != null) {
            getFriendInfo().inboxSection.isVisible = true
            getFriendInfo().outboxSection.isVisible = false
            getFriendInfo().messageSentSection.isVisible = false
            getFriendInfo().inboxMessage.text = inbox.message
            // The answer buttons are replaced only when answerOptions is non-null. The click
            // listener is reset on each call so that it replies to the current inbox id with the
            // tapped button's text.
            inbox.answerOptions?.map { MultiButtonData(it) }?.let { getFriendInfo().answerButtons.setButtons(it) }
            getFriendInfo().answerButtons.onButtonClickedListener = { sendAnswer(inbox.id, it.text) }
        } else if (outbox != null) {
            getFriendInfo().outboxSection.isVisible = false
            getFriendInfo().inboxSection.isVisible = false
            getFriendInfo().messageSentSection.isVisible = true
            getFriendInfo().sentMessage.text = outbox.message
        } else {
            getFriendInfo().inboxSection.isVisible = false
            getFriendInfo().outboxSection.isVisible = true
            getFriendInfo().messageSentSection.isVisible = false
        }
    }

    /**
     * A null friend pops this fragment from the back stack. Otherwise the friend is stored and the
     * views are filled. The QR bitmap is requested at size 100 in a coroutine, so it may appear
     * after the rest.
     */
    private fun showFriend(c: Friend?) {
        if (c == null) {
            parentFragmentManager.popBackStack()
            return
        }
        this.friend = c

        viewLifecycleScope.launch {
            val qrCode = viewModel.generateQrCode(c.id, 100)
            qrCode?.let { showQr(it) }
        }

        if (mapContainerView != null) {

            (requireActivity() as AppCompatActivity).supportActionBar?.title = c.displayName

            val childFragmentManager = childFragmentManager
            val mapFragment = childFragmentManager.findFragmentByTag("GmsHmsBeerMapContract")

            // With a valid location, the fragment found by tag is reused or a new one is created
            // for friendId. replace keeps the same tag, so later calls find it again. Without a
            // location, the map fragment is removed and the container and location section are
            // hidden.
            if (c.hasValidLocation()) {

                mapContainerView?.isVisible = true
                val fragment = mapFragment ?: mapFragmentFactory.createFragment(friendId)
                with(childFragmentManager.beginTransaction()) {
                    replace(R.id.fragment_map_container, fragment, "GmsHmsBeerMapContract")
                    commit()
                }
                getFriendInfo().locationSection.isVisible = true
            } else {
                getFriendInfo().locationSection.isVisible = false
                mapContainerView?.isVisible = false
                if (mapFragment != null) {
                    with(childFragmentManager.beginTransaction()) {
                        remove(mapFragment)
                        commit()
                    }
                }
            }

            getBinding().mapScreenLock.setOnClickListener {
                openBeerMapOverlay(c, it)
            }
        }

        getFriendInfo().apply {
            val friend = c
            // The section shows the drink name while the friend is drinking, and otherwise the
            // time since drinkTimeEnd. The cheers and sit tight buttons appear only while the
            // friend is drinking.
            if (friend.isDrinking || friend.hasRecentlyBeenDrinking()) {
                val context = requireContext()
                drinkingSection.isVisible = true
                drinkingSection.text =
                    if (friend.isDrinking)
                        context.getString(R.string.friend_info_drinking_section_title, friend.getDrinkName(context))
                    else
                        formatDrinkingDuration(Period(friend.drinkTimeEnd, DateTime.now()))

                with(drinkingDrinkTime) {
                    friend.drinkTimeStart?.let { text = it.formatElapsed(context) }
                }
                cheersSitTightContainer.isVisible = friend.isDrinking
            } else {
                drinkingSection.isVisible = false
            }

        }

        // Without an address label the not-found string is used. If no context is attached, the
        // text becomes null.
        getFriendInfo().locationView.text = c.getAddressLabel() ?: this.context?.getString(R.string.friends_no_address_found)

        getFriendInfo().lastCheckinView.text = c.drinkTimeStart?.let { it.formatRelativeDay(requireContext(), true) }

        getFriendInfo().nameView.text = c.name

        // A null or empty alias shows the not-set string.
        getFriendInfo().aliasView.text = c.alias.takeIf { !it.isNullOrEmpty() } ?: getString(R.string.bwm_not_set)

        // Without a username, the account view shows the email text before the first "@". An email
        // with no "@" is shown whole.
        if (c.username.isNullOrEmpty()) {
            getFriendInfo().usernameView.isVisible = false
            getFriendInfo().accountView.isVisible = true
            getFriendInfo().accountView.text = c.email.split("@").firstOrNull().takeIf { !it.isNullOrEmpty() } ?: ""
        } else {
            getFriendInfo().usernameView.isVisible = true
            getFriendInfo().usernameView.text = c.username
            getFriendInfo().accountView.isVisible = false
        }

        getFriendInfo().muteRow.muteSwitch.isChecked = c.isMuted
    }

    /**
     * With the map flag set, the fragment replaces the main container through
     * parentFragmentManager; otherwise it goes through the parent fragment's parent manager.
     * Either way it is added to the back stack so Back returns here. With no parent fragment in
     * the second case, nothing is shown.
     */
    private fun showFragment(fragment: Fragment) {
        if (hasChildMapFragment) {
            // show fragment in my parent FragmentManager
            parentFragmentManager.beginTransaction()
                .replace(R.id.content_main_fragment_container, fragment)
                .addToBackStack(null)
                .commit()
        } else {
            parentFragment?.parentFragmentManager?.beginTransaction()
                ?.replace(R.id.content_main_fragment_container, fragment)
                ?.addToBackStack(null)
                ?.commit()

        }
    }

    /**
     * For 1 hour 35 minutes, toStandardMinutes gives 95, which is not below 60, so the hour field
     * 1 and minute field 35 are formatted. For 40 minutes only 40 is shown.
     */
    private fun formatDrinkingDuration(drinkTimeEnd: Period) =
        if (!drinkTimeEnd.toStandardMinutes().isLessThan(Minutes.minutes(60))) {
            getString(R.string.friend_recently_stopped_drinking_hour_and_minutes, drinkTimeEnd.hours, drinkTimeEnd.minutes)
        } else {
            getString(R.string.friend_recently_stopped_drinking_minutes, drinkTimeEnd.minutes)
        }

    /**
     * Returns when there is no friend or no location. Otherwise it builds a walking route to the
     * coordinates: the Google Maps URL when GMS is available, the Petal Maps URL when not.
     */
    private fun openRouteToFriend(context: Context, friend: Friend?) {
        val location = friend?.getLocation() ?: return

        val uri = when {
            // Google Maps when Google services are available
            UiHelper.isGmsAvailable(context) ->
                Uri.parse("https://www.google.com/maps/dir/?api=1" + Uri.parse("&destination=" + location.latitude + "," + location.longitude + "&travelmode=walking"))
            // Petal Maps
            else ->
                Uri.parse("https://www.petalmaps.com/routes/?" + Uri.parse("&daddr=" + location.latitude + "," + location.longitude + "&type=walk"))
        }

        // If no activity can handle the URI, for example with ActivityNotFoundException, the error
        // is logged instead of crashing.
        try {
            startActivity(Intent(Intent.ACTION_VIEW, uri))
        } catch (e: Exception) {
            crashlytics2.logError("Couldn't open $uri", e)
        }
    }
}
