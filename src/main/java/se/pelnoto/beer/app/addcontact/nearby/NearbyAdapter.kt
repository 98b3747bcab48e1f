package se.pelnoto.beer.app.addcontact.nearby

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/**
 * RecyclerViewAdapter for storing [NearbyContact]s, [com.google.android.gms.nearby.messages.Message]s
 * that other peers have published.
 */
class NearbyAdapter
  : RecyclerView.Adapter<NearbyAdapter.ViewHolder>() {

  interface OnNearbyContactClickListener {

    fun onContactSelected(nearbyContact: NearbyContact)
  }

  private var contacts = ArrayList<NearbyContact>()
  private var clickListener: OnNearbyContactClickListener? = null

  /**
   * Adds [NearbyContact] to RecycleView
   * @param nearbyContact the [NearbyContact] to be added to adapter.
   */
  fun addContact(nearbyContact: NearbyContact) {
    // Duplicates are skipped, using NearbyContact's equals, so a message found twice is listed
    // once.
    if (!contacts.contains(nearbyContact)) {
      contacts.add(nearbyContact)
      notifyDataSetChanged()
    }
  }

  /**
   * Gets all the contacts which were added
   */
  fun getContacts(): ArrayList<NearbyContact> {
    // This returns the live list, not a copy; changing it bypasses the change notifications.
    return contacts
  }

  /**
   * Called when [RecyclerView] wants to display [NearbyContact] on [ViewHolder].
   * @param holder the [ViewHolder]
   * @param position position which [NearbyContact] is trying to be displayed.
   */
  override fun onBindViewHolder(
    holder: ViewHolder,
    position: Int
  ) {
    holder.contact = contacts[position]

    // contact was assigned on the line above, so it cannot be null here.
    holder.textView.text = holder.contact!!.name
  }

  /**
   * Creates a new [NearbyAdapter.ViewHolder] instance.
   */
  override fun onCreateViewHolder(
    parent: ViewGroup,
    viewType: Int
  ): ViewHolder {
    val v = LayoutInflater.from(parent.context)
      .inflate(android.R.layout.simple_list_item_1, parent, false)

    return ViewHolder(v, clickListener)
  }

  /**
   * Removes [NearbyContact] from the adapter.
   * @param nearbyContact the [NearbyContact] to be removed.
   */
  fun removeContact(nearbyContact: NearbyContact?) {
    // A null or absent contact leaves the list unchanged, but the view is still refreshed.
    contacts.remove(nearbyContact)
    notifyDataSetChanged()
  }

  /**
   * Sets the all the [NearbyContact]s in adapter.
   * @param peerNames arraylist containing the [NearbyContact]s which will be in the adapter.
   */
  fun setContacts(peerNames: ArrayList<NearbyContact>) {
    // The adapter keeps the passed list itself, so later changes to either side affect both.
    contacts = peerNames
    notifyDataSetChanged()
  }

  fun setClickListener(onNearbyContactClickListener: OnNearbyContactClickListener?) {
    clickListener = onNearbyContactClickListener
  }

  override fun getItemCount(): Int {
    return contacts.size
  }

  /**
   * Custom ViewHolder class to store the [NearbyContact].
   */
  class ViewHolder(
    v: View,
    private val clickListener: OnNearbyContactClickListener?
  ) :
    RecyclerView.ViewHolder(v),
    View.OnClickListener {
    val textView: TextView = v.findViewById(android.R.id.text1)
    var contact: NearbyContact? = null

    init {
      v.setOnClickListener(this)
    }

    override fun onClick(view: View) {
      // contact stays null until the holder is first bound, so clicks before that are ignored.
      if (contact != null) {
        clickListener?.onContactSelected(contact!!)

      }
    }
  }
}
