/*
 * Room access to the outgoing_friends table: a flow that re-emits the table on each change, a
 * one-shot snapshot, and the deletes, inserts and id lookups that the sync class uses.
 */
package app.friend_request.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import se.pelnoto.beer.app.friend_request.model.OutgoingFriendRequest

@Dao
interface OutgoingFriendRequestDao {

    @Query("SELECT * FROM outgoing_friends")
    fun observeOutgoingRequests(): kotlinx.coroutines.flow.Flow<List<OutgoingFriendRequest>>

    @Query("SELECT * FROM outgoing_friends")
    suspend fun loadOutgoingRequests(): List<OutgoingFriendRequest>

    /**
     * Room finds the row to delete by its primary key, so the other field values in the passed
     * object do not matter.
     */
    @Delete
    suspend fun deleteOutgoingRequest(user: OutgoingFriendRequest)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertOutgoingRequests(vararg friend: OutgoingFriendRequest)

    /**
     * Returns null when no row has the id. dismissOutgoingRequest turns that into a failure before
     * any network call.
     */
    @Query("SELECT * FROM outgoing_friends WHERE id = :requestId")
    suspend fun getOutgoingRequestById(requestId: Int): OutgoingFriendRequest?

    @Query("DELETE FROM outgoing_friends WHERE id = :id")
    suspend fun deleteOutgoingRequestById(id: Int)
}
