/*
 * Room DAO for friends. Whole Friend rows are written with replace-on-conflict inserts and deleted
 * by key. The server part is written with partial updates, and single local columns with the set
 * queries. Reads come as one-shot lists or as Flows that emit again when the table changes.
 */
package app.friends.db

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update
import kotlinx.coroutines.flow.Flow
import org.joda.time.DateTime
import se.pelnoto.beer.app.friends.Friend
import se.pelnoto.beer.app.friends.FriendServerData

/**
 * The Friend table of bwm.db; implemented by FriendDao_Impl.
 */
@Dao
interface FriendDao {

    /**
     * REPLACE deletes any row with the same id and inserts this one, so every column, local ones
     * included, takes the passed Friend's value.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(fren: Friend)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(frens: List<Friend>)

    @Delete
    suspend fun delete(fren: Friend)

    /**
     * Writes only the server-side columns; isNotificationShowing, address and isMuted stay.
     */
    @Update(entity = Friend::class)
    suspend fun update(frens: FriendServerData)

    @Update(entity = Friend::class)
    suspend fun updateAll(frens: List<FriendServerData>)

    @Transaction
    suspend fun runTransaction() {
    }

    /**
     * Each set query touches one row by id; an unknown id changes nothing.
     */
    @Query("UPDATE friend SET isMuted=:isMuted WHERE id=:id")
    suspend fun setMuted(id: Int, isMuted: Boolean)

    @Query("UPDATE friend SET isNotificationShowing=:isShowing WHERE id=:id")
    suspend fun setNotificationShowing(id: Int, isShowing: Boolean)

    @Query("UPDATE friend SET alias=:alias WHERE id=:id")
    suspend fun setAlias(id: Int, alias: String?)

    @Query("UPDATE friend SET address=:address WHERE id=:id")
    suspend fun setAddress(id: Int, address: String?)

    @Query("UPDATE friend SET message=:message, messageTime=:messageTime WHERE id=:id")
    suspend fun setMessage(id: Int, message: String?, messageTime: DateTime?)

    /**
     * Null when no row has this id.
     */
    @Query("SELECT * FROM friend WHERE id=:id LIMIT 1")
    suspend fun getFriend(id: Int): Friend?

    @Query("SELECT * FROM friend WHERE id=:id LIMIT 1")
    fun observeFriend(id: Int): Flow<Friend?>

    @Query("SELECT * FROM friend")
    fun observeFriends(): Flow<List<Friend>>

    /**
     * There is no ORDER BY, so callers get the rows in whatever order SQLite returns them.
     */
    @Query("SELECT * FROM friend")
    suspend fun getFriends(): List<Friend>
}
