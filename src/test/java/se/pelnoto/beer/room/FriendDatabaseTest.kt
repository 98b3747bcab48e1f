/*
 * Robolectric tests for the Room FriendDatabase, run against a real file named bwm.db. Each test
 * opens the database through build() and closes it at the end. The first test checks that a server
 * refresh through toServerData overwrites only the server's columns of a friend, leaving local
 * ones such as mute and address alone. The second checks how friend requests are replaced,
 * observed and deleted. The third writes a version 17 file by hand and checks that opening it
 * migrates the rows instead of dropping them.
 */
package se.pelnoto.beer.room

import android.database.sqlite.SQLiteDatabase
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import android.content.Context
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.joda.time.DateTime
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import se.pelnoto.beer.app.friend_request.model.IncomingFriendRequest
import se.pelnoto.beer.app.friend_request.model.OutgoingFriendRequest
import se.pelnoto.beer.app.friends.Friend
import se.pelnoto.beer.common.button.glasses.Glass

@RunWith(RobolectricTestRunner::class)
class FriendDatabaseTest {

    private val context: Context = ApplicationProvider.getApplicationContext()

    // Built as the app's FriendDatabaseFactory builds it.
    private fun build() = Room.databaseBuilder(context, FriendDatabase::class.java, "bwm.db")
        .fallbackToDestructiveMigration()
        .addMigrations(FriendDatabase.migration17To18())
        .build()

    @Test
    fun serverUpdatesKeepTheLocalColumns() = runBlocking {
        val db = build()
        val dao = db.friendDao()
        // The Flow is only created here; it is collected at the first assertion, where first waits
        // for an emission holding both rows and withTimeout fails the test after 5000 ms instead
        // of letting it hang.
        val friends = dao.observeFriends()
        val ann = Friend(1, "ann@example.com", name = "Ann", drinkTimeStart = DateTime(1_000L),
            lastGlassType = Glass.DrinkType.Beer, latitude = 59.3, longitude = 18.0, accuracy = 4.0)
        dao.insertAll(listOf(ann, Friend(2, "bo@example.com")))
        assertEquals(2, withTimeout(5000) { friends.first { it.size == 2 } }.size)

        dao.setMuted(1, true)
        dao.setAddress(1, "Harbour")
        dao.setMessage(1, "c1Cheers", DateTime(2_000L))
        assertEquals(DateTime(2_000L), dao.getFriend(1)?.messageTime)
        // A server refresh writes only the server's columns: mute and address stay.
        dao.update(ann.copy(name = "Ann B", lastGlassType = Glass.DrinkType.Cider).toServerData())
        // The row is read back after the update, so the checks below see what was stored rather
        // than the in-memory copy.
        val stored = dao.getFriend(1)!!
        assertEquals("Ann B", stored.name)
        assertEquals(Glass.DrinkType.Cider, stored.lastGlassType)
        assertTrue(stored.isMuted)
        assertEquals("Harbour", stored.address)

        dao.delete(stored)
        assertNull(dao.getFriend(1))
        // Deleting friend 1 must leave friend 2, so the list holds exactly id 2.
        assertEquals(listOf(2), dao.getFriends().map { it.id })
        db.close()
    }

    @Test
    fun friendRequestsAreStoredObservedAndDeleted() = runBlocking {
        val db = build()
        val incoming = db.incomingFriendRequestDao()
        val outgoing = db.outgoingFriendRequestDao()
        incoming.insertIncomingRequests(IncomingFriendRequest(5, "cy@example.com", "Cy", "cy", 0))
        // REPLACE: a synced request overwrites the stored one.
        incoming.insertIncomingRequests(IncomingFriendRequest(5, "cy@example.com", "Cy", "cy", 1))
        // single() also proves the second insert replaced the row with id 5 instead of adding
        // another; the dismissed flag comes from the second insert's 1.
        assertTrue(withTimeout(5000) { incoming.observeIncomingRequests().first() }.single().isDismissed())
        incoming.deleteIncomingRequestById(5)
        assertNull(incoming.getIncomingRequestById(5))

        outgoing.insertOutgoingRequests(OutgoingFriendRequest(6, "di@example.com", "Di", null, 0))
        assertEquals("Di", outgoing.getOutgoingRequestById(6)?.name)
        // Only the id matches the stored request; the blank email and name show the delete is
        // expected to find the row by id alone.
        outgoing.deleteOutgoingRequest(OutgoingFriendRequest(6, "", "", null, 0))
        assertEquals(emptyList<OutgoingFriendRequest>(), outgoing.loadOutgoingRequests())
        db.close()
    }

    @Test
    fun aVersion17FileKeepsItsFriendsWhenOpened() = runBlocking {
        // The same name build() uses, so Room opens this hand-made file; mkdirs creates the
        // databases folder, which may not exist yet.
        val file = context.getDatabasePath("bwm.db").apply { parentFile?.mkdirs() }
        SQLiteDatabase.openOrCreateDatabase(file, null).use { old ->
            old.execSQL("CREATE TABLE `Friend` (`id` INTEGER NOT NULL, `email` TEXT NOT NULL, `name` TEXT, `username` TEXT, `alias` TEXT, `drinkTimeStart` INTEGER, `drinkTimeEnd` INTEGER, `lastGlassType` INTEGER, `longitude` REAL, `latitude` REAL, `accuracy` REAL, `locationTime` INTEGER, `isNotificationShowing` INTEGER NOT NULL, `address` TEXT, `message` TEXT, `messageTime` INTEGER, `isMuted` INTEGER NOT NULL, `customDrink` TEXT, PRIMARY KEY(`id`))")
            old.execSQL("CREATE TABLE `IncomingFriendRequest` (`id` INTEGER NOT NULL, `email` TEXT NOT NULL, `name` TEXT NOT NULL, `username` TEXT, `dismissed` INTEGER NOT NULL, PRIMARY KEY(`id`))")
            old.execSQL("CREATE TABLE `OutgoingFriendRequest` (`id` INTEGER NOT NULL, `email` TEXT NOT NULL, `name` TEXT NOT NULL, `username` TEXT, `dismissed` INTEGER NOT NULL, PRIMARY KEY(`id`))")
            // Only the NOT NULL columns are filled, with isMuted set to 1.
            old.execSQL("INSERT INTO Friend (id, email, name, isNotificationShowing, isMuted) VALUES (?, ?, ?, 0, 1)", arrayOf<Any>(3, "eve@example.com", "Eve"))
            // This stamps the file as version 17, so Room picks migration17To18 when it opens it.
            // Without a matching migration, fallbackToDestructiveMigration would recreate the
            // tables, and getFriend(3)!! would then fail.
            old.version = 17
        }
        val db = build()
        // Room opens the file lazily, so the migration runs on this first query.
        val eve = db.friendDao().getFriend(3)!!
        assertEquals("Eve", eve.name)
        assertTrue(eve.isMuted)
        assertNull(eve.statusText)
        db.close()
    }
}
