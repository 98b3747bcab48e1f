/*
 * Room access to the incoming_friends table: a flow that re-emits the table on each change, a
 * one-shot snapshot, and the deletes, inserts and id lookups that the sync class uses.
 */
package app.friend_request.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import se.pelnoto.beer.app.friend_request.model.IncomingFriendRequest

@Dao
interface IncomingFriendRequestDao {

    @Query("SELECT * FROM incoming_friends")
    fun observeIncomingRequests(): kotlinx.coroutines.flow.Flow<List<IncomingFriendRequest>>

    @Query("SELECT * FROM incoming_friends")
    suspend fun loadIncomingRequests(): List<IncomingFriendRequest>

    @Delete
    suspend fun deleteIncomingRequest(user: IncomingFriendRequest)

    /**
     * With REPLACE, sync can pass new and stored rows together, because a row whose primary key
     * matches a stored one overwrites it instead of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertIncomingRequests(vararg friend: IncomingFriendRequest)

    @Query("SELECT * FROM incoming_friends WHERE id = :requestId")
    suspend fun getIncomingRequestById(requestId: Int): IncomingFriendRequest?

    @Query("DELETE FROM incoming_friends WHERE id = :id")
    suspend fun deleteIncomingRequestById(id: Int)
}
