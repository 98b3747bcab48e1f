package app.friend_request.dao

import se.pelnoto.beer.app.friend_request.model.IncomingFriendRequest
import se.pelnoto.beer.app.friend_request.model.OutgoingFriendRequest
import se.pelnoto.beer.common.dto.IncomingFriendRequestDto
import se.pelnoto.beer.common.dto.OutgoingFriendRequestDto

fun IncomingFriendRequestDto.toIncomingRequest(): IncomingFriendRequest {
   return this.createIncomingRequest()
}

fun OutgoingFriendRequestDto.toOutgoingRequest(): OutgoingFriendRequest {
    return this.createOutgoingRequest()
}

private fun IncomingFriendRequestDto.createIncomingRequest(): IncomingFriendRequest {

    // New rows take the server's dismissed value unchanged.
    return IncomingFriendRequest(
        id, email, name, username, dismissed
    )
}

private fun OutgoingFriendRequestDto.createOutgoingRequest(): OutgoingFriendRequest {
    // New rows always get dismissed -1 (not dismissed). Stored rows keep their own value, because
    // sync copies only email, name and username onto them.
    return OutgoingFriendRequest(
        id, email, name, username, dismissed = -1
    )
}
