/*
 * Tests FriendsAdapter's row order and its search by creating and binding every row in a
 * FrameLayout themed like the app, then reading each row's view type and name. The list holds four
 * friends, two of them drinking, and one incoming request. The search goes through the adapter's
 * asynchronous filter, and the helper waits for its result on the main looper.
 */
package se.pelnoto.beer.app.friends

import android.os.Looper
import android.view.ContextThemeWrapper
import android.widget.FrameLayout
import androidx.test.core.app.ApplicationProvider
import app.friends.db.FriendsList
import org.joda.time.DateTime
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import se.pelnoto.beer.R
import se.pelnoto.beer.app.friend_request.model.IncomingFriendRequest
import se.pelnoto.beer.app.friends.FriendViewItem.ViewType

@RunWith(RobolectricTestRunner::class)
class FriendsAdapterTest {
    // The app's theme, as the activity hosting the list has it.
    private val context = ContextThemeWrapper(ApplicationProvider.getApplicationContext(), R.style.AppTheme)
    private val adapter = FriendsAdapter(context)
    private val parent = FrameLayout(context)

    /**
     * Read once, so both drinking windows are measured from the same instant.
     */
    private val now = DateTime.now()
    private val list = FriendsList(
        friends = listOf(
            Friend(1, "bo@x.se", name = "Bo"),
            Friend(2, "ann@x.se", name = "Ann", drinkTimeStart = now.minusMinutes(30), drinkTimeEnd = now.plusMinutes(30)),
            Friend(3, "cid@x.se", name = "Cid", drinkTimeStart = now.minusMinutes(5), drinkTimeEnd = now.plusMinutes(55)),
            Friend(4, "al@x.se", name = "Al")
        ),
        incomingFriendRequests = listOf(IncomingFriendRequest(9, "dan@x.se", "Dan", null, 0))
    )

    /** Each row as the list shows it: its type and the name on it. */
    private fun rows(): List<Pair<ViewType, String?>> = (0 until adapter.itemCount).map { position ->
        val type = adapter.getItemViewType(position)
        val holder = adapter.onCreateViewHolder(parent, type)
        adapter.onBindViewHolder(holder, position)
        // Treats the adapter's view type number as an index into ViewType.values().
        ViewType.values()[type] to when (holder) {
            is FriendsAdapter.FriendViewHolder -> holder.firstLineView.text.toString()
            is FriendsAdapter.FriendRequestViewHolder -> holder.nameView.text.toString()
            else -> null
        }
    }

    /**
     * The filter reports when it is done through the listener. The loop runs the main looper until
     * then, for at most 5 s, and does not fail on timeout; the assertion that follows does.
     */
    private fun search(text: String?) {
        var done = false
        adapter.filter.filter(text) { done = true }
        val deadline = System.currentTimeMillis() + 5000
        while (!done && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    @Test
    fun requestsComeFirstThenTheLatestDrinkersThenTheRestByName() {
        // Header and Dan come first, then the drinkers with the latest start first: Cid started 5
        // min ago and Ann 30 min ago. Al and Bo follow by name.
        adapter.setFriendsContainer(list)
        assertEquals(
            listOf(
                ViewType.FRIEND_REQUEST_HEADER to null, ViewType.FRIEND_REQUEST to "Dan",
                ViewType.FRIEND to "Cid", ViewType.FRIEND to "Ann", ViewType.FRIEND to "Al", ViewType.FRIEND to "Bo"
            ),
            rows()
        )
    }

    @Test
    fun searchKeepsMatchingFriendsOnlyAndClearingItBringsTheRequestsBack() {
        adapter.setFriendsContainer(list)
        // Matched anywhere in the name, any case; requests drop out while searching.
        search("A")
        // Ann and Al contain an a, while Bo and Cid do not. Ann comes first because she is
        // drinking.
        assertEquals(listOf(ViewType.FRIEND to "Ann", ViewType.FRIEND to "Al"), rows())
        search("")
        // An empty search still leaves out the requests, so only the 4 friends remain.
        assertEquals(4, rows().size)
        search(null)
        // Null ends the search: 4 friends plus the header and Dan's request.
        assertEquals(6, rows().size)
    }
}
