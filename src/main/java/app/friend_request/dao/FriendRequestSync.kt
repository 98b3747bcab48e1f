/*
 * Keeps the local incoming and outgoing friend-request tables in step with the server and exposes
 * them as Room flows. The sync methods read a local snapshot and fetch the server list. They then
 * delete local rows the server no longer has and upsert the server rows. The dismiss methods look
 * up the local row, call the server, and delete the local row only if that call succeeds.
 */
package app.friend_request.dao

import app.analytics.AnalyticsEvents
import app.analytics.Outcome
import app.converters.Logger
import app.network.BeerApiClient
import app.network.onSuccess
import app.network.toResultWithData
import com.haroldadmin.cnradapter.NetworkResponse
import kotlinx.coroutines.flow.Flow
import se.pelnoto.beer.app.friend_request.model.IncomingFriendRequest
import se.pelnoto.beer.app.friend_request.model.OutgoingFriendRequest
import se.pelnoto.beer.common.dto.IncomingFriendRequestDto
import se.pelnoto.beer.common.dto.OutgoingFriendRequestDto
import se.pelnoto.beer.common.dto.UpdateDismissReq

class FriendRequestSync(
    incomingFriendRequestDao: IncomingFriendRequestDao, bwmApi: BeerApiClient,
    private val firebaseLog: AnalyticsEvents,
    outgoingFriendRequestDao: OutgoingFriendRequestDao
) {

    private val incomingDao = incomingFriendRequestDao
    private val outgoingDao = outgoingFriendRequestDao
    /**
     * Shadows the constructor parameter so that only its userApi is kept, and every server call in
     * this class goes through it.
     */
    private val bwmApi = bwmApi.userApi

    /**
     * Both flows are built once here, so getIncomingRequests and getOutgoingRequests hand out the
     * same instances on every call.
     */
    private val incomingRequests = incomingDao.observeIncomingRequests()
    private val outgoingRequests = outgoingDao.observeOutgoingRequests()

    /**
     * Removes the local row only and makes no server call.
     */
    suspend fun deleteIncomingRequest(incomingFriendRequest: IncomingFriendRequest) {
        incomingDao.deleteIncomingRequest(incomingFriendRequest)
    }

    suspend fun deleteOutgoingRequest(outgoingFriendRequest: OutgoingFriendRequest) {
        outgoingDao.deleteOutgoingRequest(outgoingFriendRequest)
    }

    /**
     * Returns a failure without any network call when the id has no local row. The local row is
     * deleted only after a successful server response, so on error it stays. Either way the
     * outcome carries the row read beforehand.
     */
    suspend fun dismissIncomingRequest(requestId: Int): Outcome<IncomingFriendRequest> {
        val incomingFriendRequest =
            incomingDao.getIncomingRequestById(requestId) ?: return Outcome.Failure.MessageError(
                "Does not exist"
            )
        val dismissDto = UpdateDismissReq(1)
        return bwmApi.updateIncomingRequest(requestId, dismissDto).also {
            if (it is NetworkResponse.Success) {
                incomingDao.deleteIncomingRequestById(requestId)
            }
        }.toResultWithData(incomingFriendRequest)
    }

    suspend fun syncIncomingRequests(): Outcome<Unit> {
        val incomingDbRequest = incomingDao.loadIncomingRequests()

        // The local snapshot is taken before the request, and the merge compares against it. For
        // example, local ids 1 and 2 against server ids 2 and 3 delete 1, update 2 and insert 3.
        // An empty server list deletes every local row.
        return bwmApi.getIncomingRequests().onSuccess {
            val removedRequests = incomingDbRequest.filter { oldRequest ->
                it.none {
                    it.id == oldRequest.id
                }
            }
            removedRequests.forEach {
                Logger.log(this, "Removing friend ${it.email}")
                incomingDao.deleteIncomingRequest(it)
            }
            val requestsToInsert = it.map { dto: IncomingFriendRequestDto ->
                val oldRequest = incomingDbRequest.find { it.id == dto.id }
                // An existing row keeps every field but email, name and username, so a locally
                // held dismissed value survives the REPLACE insert.
                if (oldRequest != null) {
                    oldRequest.copy(
                        email = dto.email,
                        name = dto.name,
                        username = dto.username
                    )
                } else {
                    dto.toIncomingRequest()
                }
            }

            Logger.log(this, "Inserting ${requestsToInsert.size} incoming friendsRequests")

            incomingDao.insertIncomingRequests(*requestsToInsert.toTypedArray())
        }.toResultWithData(Unit)
    }

    suspend fun syncOutgoingRequests(): Outcome<Unit> {
        val outgoingDbRequest = outgoingDao.loadOutgoingRequests()

        return bwmApi.getOutgoingRequests().onSuccess {
            val removedRequest = outgoingDbRequest.filter { oldRequest ->
                it.none { it.id == oldRequest.id }
            }
            removedRequest.forEach{
                Logger.log(this, "Removing friend ${it.email}")
                outgoingDao.deleteOutgoingRequest(it)
            }

            val requestsToInsert = it.map { dto: OutgoingFriendRequestDto ->
                val oldRequest = outgoingDbRequest.find { it.id == dto.id }
                if (oldRequest != null) {
                    oldRequest.copy(
                        email = dto.email,
                        name = dto.name,
                        username = dto.username
                    )
                } else {
                    dto.toOutgoingRequest()
                }
            }
            Logger.log(this, "Inserting ${requestsToInsert.size} outgoing friendsRequests")
            outgoingDao.insertOutgoingRequests(*requestsToInsert.toTypedArray())
        }.toResultWithData(Unit)
    }

    fun getIncomingRequests(): Flow<List<IncomingFriendRequest>> {
        return incomingRequests
    }

    fun getOutgoingRequests(): Flow<List<OutgoingFriendRequest>> {
        return outgoingRequests
    }

    /**
     * Unlike the incoming case, the server request is deleted rather than updated. The local row
     * goes only when that call succeeds.
     */
    suspend fun dismissOutgoingRequest(requestId: Int): Outcome<OutgoingFriendRequest> {
        val outgoingRequest = outgoingDao.getOutgoingRequestById(requestId) ?: return Outcome.Failure.MessageError("Does not exist")

        return bwmApi.deleteOutgoingRequest(requestId).also {
            if(it is NetworkResponse.Success) {
                outgoingDao.deleteOutgoingRequestById(requestId)
            }
        }.toResultWithData(outgoingRequest)
    }
}
