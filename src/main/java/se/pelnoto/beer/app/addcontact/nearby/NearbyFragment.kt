/*
 * Lists peers found through the Nearby Messages API and sends a friend request to the peer the
 * user taps. onCreate encodes the user's name and email as a UTF-8 JSON message, and onViewCreated
 * builds the adapter and the message listener. onStart publishes that message and subscribes with
 * the listener, and onStop undoes both. Found peers are added to NearbyAdapter and lost ones are
 * removed. The list is saved to the instance bundle and restored on recreation.
 */
package se.pelnoto.beer.app.addcontact.nearby

import app.analytics.AnalyticsEvents
import app.analytics.Outcome
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.friends.db.FriendsViewModel
import com.google.android.gms.nearby.Nearby
import com.google.android.gms.nearby.messages.MessageListener
import java.nio.charset.StandardCharsets
import kotlinx.coroutines.launch
import app.converters.Logger
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.activityViewModel
import se.pelnoto.beer.R
import app.ui.ToastHelper
import app.ui.UiHelper

/**
 * Fragment that lists nearby contacts in [NearbyActivity].
 */
class NearbyFragment: Fragment(), NearbyAdapter.OnNearbyContactClickListener {

  private val notifier: ToastHelper by inject()

  /**
   * This view model is scoped to the activity, so it is shared with anything else in
   * NearbyActivity that requests it.
   */
  private val viewModel: FriendsViewModel by activityViewModel()

  /**
   * The call runs in lifecycleScope, so it is cancelled if the fragment is destroyed first. Both
   * outcomes are reported in a snackbar on recyclerView.
   */
  private fun sendFriendRequest(recipientEmail: String, recipientName: String) = lifecycleScope.launch {
    when (viewModel.inviteFriend(recipientEmail, recipientName, AnalyticsEvents.FriendMethod.NEARBY)) {
      is Outcome.Success -> {
        UiHelper.showShortResSnackbar(recyclerView, R.string.add_friend_request_sent)
      }
      is Outcome.Failure -> {
        UiHelper.showShortSnackbar(
          recyclerView,
          getString(R.string.add_friend_add_contact_failed, recipientName)
        )
      }
    }
  }

  /**
   * These are assigned in onCreate and onViewCreated. The lifecycle methods below read them and
   * rely on those having run first.
   */
  private lateinit var nearbyAdapter: NearbyAdapter
  private lateinit var publishMessage: com.google.android.gms.nearby.messages.Message
  private lateinit var messageListener: MessageListener

  private lateinit var recyclerView: RecyclerView

  /**
   * Builds the message with our name and email that peers will see.
   */
  override fun onCreate(savedInstance: Bundle?) {
    super.onCreate(savedInstance)

    // Both extras come from NearbyActivity.start and either may be null. NearbyContact is built
    // with them unchanged.
    val name = activity?.intent?.getStringExtra("extra_name")
    val email = activity?.intent?.getStringExtra("extra_email")

    val nearbyContact = NearbyContact(name, email)

    // This single instance is later passed to unpublish in onStop.
    publishMessage = com.google.android.gms.nearby.messages.Message(nearbyContact.toJson()
      .toByteArray(StandardCharsets.UTF_8)
    )
  }

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View? {
    return inflater.inflate(R.layout.fragment_nearby, container, false)
  }

  override fun onPause() {
    super.onPause()
    nearbyAdapter.setClickListener(null)
  }

  override fun onResume() {
    super.onResume()
    nearbyAdapter.setClickListener(this)
  }

  override fun onSaveInstanceState(outState: Bundle) {
    super.onSaveInstanceState(outState)

    // NearbyContact must be Parcelable for this call. The list is read back under the same key in
    // onViewCreated.
    val items = nearbyAdapter.getContacts()
    outState.putParcelableArrayList("EXTRA_ITEMS", items)
  }

  override fun onStart() {
    super.onStart()
    // NearbyActivity also calls startNearbyMessaging after a successful result for request code 2.
    startNearbyMessaging()
  }

  /**
   * Stops publishing our message and unsubscribes from the messages of peers.
   */
  override fun onStop() {
    super.onStop()

    // This uses the same publishMessage and messageListener objects that startNearbyMessaging
    // registered.
    Nearby.getMessagesClient(requireActivity()).unpublish(publishMessage)

    Nearby.getMessagesClient(requireActivity()).unsubscribe(messageListener)
  }

  override fun onViewCreated(
    view: View,
    savedInstanceState: Bundle?
  ) {
    super.onViewCreated(view, savedInstanceState)

    recyclerView = view.findViewById(R.id.nearby_recycler_view)
    recyclerView.run {
      setHasFixedSize(false)

      nearbyAdapter = NearbyAdapter()
      layoutManager = LinearLayoutManager(this@NearbyFragment.context)
      adapter = nearbyAdapter

      // A null bundle means a fresh start, so the list begins empty.
      if (savedInstanceState != null) {

        val items = savedInstanceState.getParcelableArrayList<NearbyContact>("EXTRA_ITEMS")
        if (items != null) {
          nearbyAdapter.setContacts(items)
        }
      }
    }

    // Incoming content is decoded from UTF-8 JSON, which reverses the encoding in onCreate.
    // Messages for which fromJson returns null are ignored.
    messageListener = object : MessageListener() {
      // A peer's message was found
      override fun onFound(message: com.google.android.gms.nearby.messages.Message) {
        val text = String(message.content, StandardCharsets.UTF_8)

        val contact = NearbyContact.fromJson(text)
        if (contact != null) {
          addToAdapter(contact)
        }
      }

      // A peer's message was lost
      override fun onLost(message: com.google.android.gms.nearby.messages.Message) {
        val text = String(message.content, StandardCharsets.UTF_8)

        val contact = NearbyContact.fromJson(text)
        if (contact != null) {
          // removeContact drops the entry by equality. The decoded copy therefore matches the
          // stored contact only if NearbyContact equality compares its fields.
          removeFromAdapter(contact)
        }
      }
    }
  }

  /**
   * Add [NearbyContact] to the recyclerview.
   */
  private fun addToAdapter(nearbyContact: NearbyContact) {
    nearbyAdapter.addContact(nearbyContact)
  }

  /**
   * Removes [NearbyContact] from its [NearbyAdapter]
   */
  private fun removeFromAdapter(contact: NearbyContact) {
    nearbyAdapter.removeContact(contact)
  }

  /**
   * Subscribe to any published messages and publish our name to other peers.
   */
  fun startNearbyMessaging() {
    Nearby.getMessagesClient(requireActivity()).publish(publishMessage)

    Nearby.getMessagesClient(requireActivity()).subscribe(messageListener)
  }

  /**
   * Called with the [NearbyContact] that the user pressed.
   */
  override fun onContactSelected(nearbyContact: NearbyContact) {
    Logger.log(this, "Adding $nearbyContact")

    // Null fields become empty strings so the check below rejects them. For example, a null email
    // fails the '@' test.
    val friendName = nearbyContact.name ?: ""
    val friendEmail = nearbyContact.email ?: ""

    // The contact leaves the list before validation, so rejected data is removed too.
    nearbyAdapter.removeContact(nearbyContact)

    // The name needs at least one non-blank character and the email only needs an '@'. For
    // example, name "A" with email "a@b" passes.
    if (friendName.isNotBlank() && friendEmail.contains("@")) {

      sendFriendRequest(friendEmail, friendName)

    } else {
      notifier.showCenteredToast(context, "Invalid data from nearby contact:  $nearbyContact")
    }

  }
}
