/*
 * Turns outgoing friend request data into a FriendRequest, either from raw fields or from an
 * OutgoingFriendRequestDto.
 */
package se.pelnoto.beer.app.friend_request.outgoing

import model.FriendRequest
import androidx.annotation.Keep
import se.pelnoto.beer.common.dto.OutgoingFriendRequestDto

@Keep
class OutgoingFriendRequest(
    id: Int,
    email: String,
    name: String,
    username: String?,
    dismissed: Int
) : FriendRequest(id, email, name, username, dismissed) {
    /**
     * Copies id, email, name and username from the DTO, but always passes -1 as dismissed rather
     * than reading it from the DTO.
     */
    constructor(
        outgoingFriendRequestDto: OutgoingFriendRequestDto
    ) : this(
        outgoingFriendRequestDto.id,
        outgoingFriendRequestDto.email,
        outgoingFriendRequestDto.name,
        outgoingFriendRequestDto.username,
        -1
    )
}
