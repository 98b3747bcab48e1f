/*
 * Keeps the local friend table in step with the server and wraps friend actions that go through
 * the user API. Server-backed methods call bwmApi first and, only on a successful response, change
 * rows through FriendDao and log analytics; most return an Outcome mapped from that response.
 * pruneFriends is the main sync path: it fetches the server list, deletes stale local rows when
 * given the full list, then hands off to syncFriends. syncFriends updates known rows, inserts new
 * ones, clears addresses whose coordinates moved and enqueues AddressLookupWorker.
 */
package se.pelnoto.beer.app.friends

import android.content.Context
import android.util.Log
import app.analytics.AnalyticsEvents
import app.analytics.AnalyticsEvents.FriendMethod
import app.analytics.Outcome
import app.friends.db.FriendDao
import app.network.BeerApiClient
import app.converters.Logger
import app.network.toResult
import app.network.toResultWithData
import com.haroldadmin.cnradapter.NetworkResponse
import se.pelnoto.beer.app.address.AddressLookupWorker
import se.pelnoto.beer.common.dto.AddFriendRequest
import se.pelnoto.beer.common.dto.FriendDto
import se.pelnoto.beer.common.dto.PublicUserInfoDto
import se.pelnoto.beer.common.dto.SendMessageReq
import se.pelnoto.beer.common.dto.UpdateFriendReq
import org.joda.time.DateTime

class FriendsRepository(
    private val context: Context,
    private val friendDao: FriendDao,
    bwmApi: BeerApiClient,
    private val firebaseLog: AnalyticsEvents,
) {
    /**
     * Observers of this flow see rows written by the sync and mutation methods below.
     */
    val friendsFlow = friendDao.observeFriends()
    /**
     * Only the user API part of the client is kept; in this initializer, bwmApi still refers to
     * the constructor parameter.
     */
    private val bwmApi = bwmApi.userApi

    /**
     * Expects the complete server list from pruneFriends; ids absent from it are neither updated
     * nor deleted here.
     */
    private suspend fun syncFriends(serverList: List<FriendDto>) {
        val invalidated: MutableList<Friend> = mutableListOf()
        val currentList = friendDao.getFriends()

        // Coordinates must be compared before updateAll overwrites the stored row. For example, a
        // stored latitude of 59.3 against a server latitude of 59.4 marks that friend invalidated.
        serverList.forEach { serverEntry ->
            val entry = currentList.find { it.id == serverEntry.id }
            if (entry != null) {
                if (serverEntry.longitude != entry.longitude || serverEntry.latitude != entry.latitude) {
                    invalidated.add(entry)
                }
            }
        }
        // The first list holds ids already stored locally, which are updated. The second holds
        // unseen ids, which are inserted.
        val (updates, inserts) = serverList.partition { friend ->
            currentList.any { it.id == friend.id }
        }
        // Existing rows are written as FriendServerData, while new ids become full Friend rows
        // built from the DTO.
        val updated = updates.map { FriendServerData.fromDto(it) }
        friendDao.updateAll(updated)

        val inserted = inserts.map { Friend.fromDto(it) }
        friendDao.insertAll(inserted)

        // Addresses are cleared after the update so the lookup worker enqueued below starts from a
        // null address.
        invalidated.forEach { updateAddress(it, null) }
        Logger.log(this, "updated ${updated.size} friends")
        Logger.log(this, "inserted ${inserted.size} friends")
        Logger.log(this, "invalidated address for ${invalidated.map { it.displayName }}")
        // The worker is enqueued on every sync, even when no address was invalidated.
        AddressLookupWorker.enqueue(context)
    }

    /**
     * When email is null, the request carries neither email nor username, only the name.
     */
    suspend fun addFriend(email: String?, name: String, method: FriendMethod): Outcome<Unit> {
        val response = bwmApi.addFriendRequest(AddFriendRequest(email, null, name))
        if (response is NetworkResponse.Success) {
            // The full list (onlyDrinking = false) is used so the new friend is inserted and
            // removed friends are deleted.
            pruneFriends(onlyDrinking = false)
            firebaseLog.logFriendAdded(method)
        }
        return response.toResultWithData(Unit)
    }

    suspend fun addFriendFromUserInfo(userInfoDto: PublicUserInfoDto): Outcome<Unit> {
        val response = bwmApi.addFriendRequest(
            AddFriendRequest(null, userInfoDto.username, userInfoDto.name)
        )
        if (response is NetworkResponse.Success) {
            pruneFriends(onlyDrinking = false)
            firebaseLog.logFriendAdded(FriendMethod.USERNAME)
        }
        return response.toResultWithData(Unit)
    }

    /**
     * This is a local insert only; no server call is made.
     */
    suspend fun insertFriend(id: Int, email: String, name: String?) =
        friendDao.insert(
            Friend(
                id = id,
                email = email,
                name = name
            )
        )

    /**
     * Clears the notification flag with one DAO call per stored friend.
     */
    suspend fun dismissAllNotifications() =
        friendDao.getFriends().forEach { friendDao.setNotificationShowing(it.id, false) }

    suspend fun dismissNotification(id: Int) {
        // Only the friend's notification flag is cleared. An unknown id is a no-op.
        friendDao.getFriend(id)?.let {
            friendDao.setNotificationShowing(it.id, false)
        }
    }

    /**
     * A failed response is ignored. On success, a known row gets the DTO merged and its server
     * fields written, and an unknown id is inserted.
     */
    suspend fun updateFriendFromServer(friendId: Int) {
        val response = bwmApi.getFriend(friendId)
        if (response is NetworkResponse.Success) {
            val friendDto = response.body
            val friend = friendDao.getFriend(friendId)
            val updatedFriend = friend?.copyFromDto(friendDto)
            if (friend != null && updatedFriend != null) {
                friendDao.update(updatedFriend.toServerData())
            } else {
                friendDao.insert(Friend.fromDto(friendDto))
            }
        }
    }

    suspend fun pruneFriends(onlyDrinking: Boolean): Outcome<Unit> {
        val response = bwmApi.getFriends(onlyDrinking)
        if (response is NetworkResponse.Success) {
            val serverList = response.body

            // if we want only drinking friends, just sync from server
            if (!onlyDrinking) {
                // Deletion needs the full list, because a drinking-only list would omit friends
                // who still exist. For example, local ids 1, 2 and 3 against server ids 1 and 3
                // delete id 2.
                val toBeRemoved = friendDao.getFriends()
                    .filter { friend -> serverList.none { it.id == friend.id } }
                toBeRemoved.forEach {
                    Logger.log(this, "Removing friend ${it.email}")
                    friendDao.delete(it)
                }
            }
            syncFriends(serverList)
        }
        return response.toResultWithData(Unit)
    }

    suspend fun getAllFriends(): List<Friend> =
        friendDao.getFriends()

    suspend fun getFriendById(id: Int): Friend? =
        friendDao.getFriend(id)

    fun observeFriend(id: Int) = friendDao.observeFriend(id)

    suspend fun lookupUser(username: String): Outcome<PublicUserInfoDto> =
        bwmApi.getPublicUserInfo(username).toResult()

    /**
     * Cancels an outgoing request. Without a local row, it fails without calling the server. On
     * success, the local row is also deleted.
     */
    suspend fun fetchFriendDto(friendId: Int): Outcome<FriendDto> {
        val friendEntry = friendDao.getFriend(friendId)
        return if (friendEntry == null) {
            Outcome.Failure.MessageError("Does not exist")
        } else {
            val result = bwmApi.cancelOutgoingRequest(friendId)

            if (result is NetworkResponse.Success) {
                friendDao.delete(friendEntry)
            }

            // The returned DTO only carries the friend's email
            val friend = FriendDto(email = friendEntry.email)
            result.toResultWithData(friend)
        }
    }

    suspend fun sendMessage(
        friendId: Int,
        message: String,
        type: Int,
        source: AnalyticsEvents.MessageSource
    ): Outcome<Unit> {
        val response = bwmApi.sendFriendMessage(friendId, SendMessageReq(message, type))
        if (response is NetworkResponse.Success) {
            val friend = friendDao.getFriend(friendId)
            // lastGlassType is passed as null when no local row exists for this id.
            firebaseLog.logMessageSent(type, source, friend?.lastGlassType)
        }
        return response.toResultWithData(Unit)
    }

    /**
     * An unknown id changes nothing and logs no mute event.
     */
    suspend fun setMuted(friendId: Int, mute: Boolean) {
        val friend = friendDao.getFriend(friendId)
        if (friend != null) {
            friendDao.setMuted(friend.id, mute)
            if (mute) {
                firebaseLog.logMute()
            } else {
                firebaseLog.logUnmute()
            }
        }
    }

    suspend fun updateAddress(friend: Friend, address: String?) =
        friendDao.setAddress(friend.id, address)

    /**
     * The local alias is taken from the server's reply, which may differ from the requested name;
     * the debug log shows both.
     */
    suspend fun setAlias(friend: Friend, name: String): Outcome<FriendDto> {
        val response = bwmApi.updateFriend(friend.id, UpdateFriendReq(name))
        return when (response) {
            is NetworkResponse.Success -> {
                val update = response.body
                friendDao.setAlias(friend.id, update.alias)
                Log.d(
                    "FriendsRepository",
                    "Alias set. Expected: $name, Actual: ${update.alias}"
                )
                response.toResult()
            }

            else -> response.toResult()
        }
    }

    suspend fun recordMessage(id: Int, message: String?, messageTime: DateTime) =
        friendDao.setMessage(id, message, messageTime)

    suspend fun updateVisibility(friendId: Int, showing: Boolean) =
        friendDao.setNotificationShowing(friendId, showing)

    /**
     * Writes the friend's server fields to the local table only; this method makes no API call.
     */
    suspend fun pushToServer(friend: Friend) {
        friendDao.update(friend.toServerData())
    }
}
