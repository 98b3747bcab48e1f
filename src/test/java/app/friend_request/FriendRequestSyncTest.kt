/*
 * Exercises FriendRequestSync against the shared backend through three cases. FetchRequestsWork
 * stores a device's incoming and outgoing lists. A sync replaces local incoming rows with the
 * server's list while keeping a row's local dismissed flag. A dismiss that the server refuses
 * leaves the row in place. Devices are built after setUp has started the fixture, and the suspend
 * helpers run inside devices.onDevice.
 */
package app.friend_request

import androidx.work.ListenableWorker
import androidx.work.testing.TestListenableWorkerBuilder
import app.analytics.Outcome
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.loadKoinModules
import org.koin.dsl.module
import org.robolectric.RobolectricTestRunner
import se.pelnoto.beer.app.friend_request.FetchRequestsWork
import se.pelnoto.beer.app.friend_request.model.IncomingFriendRequest
import se.pelnoto.beer.common.dto.AddFriendRequest

@RunWith(RobolectricTestRunner::class)
class FriendRequestSyncTest {
    private val devices = Devices()

    @Before
    fun setUp() = devices.start()

    @After
    fun tearDown() = devices.stop()

    @Test
    fun fetchRequestsWorkStoresBothLists() {
        val ann = devices.Device("ann@example.com")
        val bob = devices.Device("bob@example.com")
        // One request from Ann to Bob is Bob's incoming one and Ann's outgoing one on the server.
        devices.onDevice { ann.client.userApi.addFriendRequest(AddFriendRequest("bob@example.com", null, "Ann")) }

        for (device in listOf(ann, bob)) {
            // The worker takes the sync of the device it runs on from Koin.
            loadKoinModules(module { single { device.sync } })
            val result = devices.onDevice { TestListenableWorkerBuilder<FetchRequestsWork>(devices.context).build().doWork() }
            assertTrue(result is ListenableWorker.Result.Success)
        }

        devices.onDevice {
            // Bob stores Ann's request as incoming, Ann stores Bob as outgoing, and Ann has
            // nothing incoming.
            assertEquals(listOf("ann@example.com"), bob.db.incomingFriendRequestDao().loadIncomingRequests().map { it.email })
            assertEquals(listOf("bob@example.com"), ann.db.outgoingFriendRequestDao().loadOutgoingRequests().map { it.email })
            assertTrue(ann.db.incomingFriendRequestDao().loadIncomingRequests().isEmpty())
        }
    }

    @Test
    fun syncDropsRowsTheServerLacksAndKeepsTheLocalFlag() {
        val ann = devices.Device("ann@example.com")
        val bob = devices.Device("bob@example.com")
        devices.onDevice { syncKeepsFlag(ann, bob) }
    }

    private suspend fun syncKeepsFlag(ann: Devices.Device, bob: Devices.Device) {
        ann.client.userApi.addFriendRequest(AddFriendRequest("bob@example.com", null, "Ann"))
        val dao = bob.db.incomingFriendRequestDao()
        // Ann's row has an old email and name and dismissed = 1; id 999 is a row the server does
        // not know.
        dao.insertIncomingRequests(
            IncomingFriendRequest(ann.id, "old@example.com", "Old", null, dismissed = 1),
            IncomingFriendRequest(999, "gone@example.com", "Gone", null, dismissed = 0)
        )

        assertTrue(bob.sync.syncIncomingRequests() is Outcome.Success)

        // single() shows the row for 999 was dropped; the remaining row takes the server's email
        // but keeps dismissed at 1.
        val stored = dao.loadIncomingRequests().single()
        assertEquals(ann.id, stored.id)
        assertEquals("ann@example.com", stored.email)
        assertEquals(1, stored.dismissed)
    }

    @Test
    fun dismissKeepsTheRowWhenTheServerRefuses() {
        val bob = devices.Device("bob@example.com")
        devices.onDevice { dismissRefused(bob) }
    }

    private suspend fun dismissRefused(bob: Devices.Device) {
        val dao = bob.db.incomingFriendRequestDao()
        dao.insertIncomingRequests(IncomingFriendRequest(999, "gone@example.com", "Gone", null, dismissed = 0))

        // The server has no request 999, so the dismiss yields NotFound and the local row stays.
        assertEquals(Outcome.Failure.NotFound, bob.sync.dismissIncomingRequest(999))
        assertEquals(listOf(999), dao.loadIncomingRequests().map { it.id })
        // Dismissing id 5 yields a different failure kind, a MessageError.
        assertTrue(bob.sync.dismissIncomingRequest(5) is Outcome.Failure.MessageError)
    }
}
