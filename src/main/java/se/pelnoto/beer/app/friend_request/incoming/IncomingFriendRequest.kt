/*
 * Turns incoming friend request data into a FriendRequest, either from raw fields or by copying
 * each field from an IncomingFriendRequestDto.
 */
package se.pelnoto.beer.app.friend_request.incoming

import model.FriendRequest
import androidx.annotation.Keep
import se.pelnoto.beer.common.dto.IncomingFriendRequestDto

/**
 * Email is nullable here, but the base constructor gets email!!, so a null email throws
 * NullPointerException during construction, including through the DTO constructor.
 */
@Keep
class IncomingFriendRequest(
    id: Int,
    email: String?,
    name: String,
    username: String?,
    dismissed: Int
) : FriendRequest(id, email!!, name, username, dismissed) {
    constructor(
        incomingFriendRequestDto: IncomingFriendRequestDto
    ) : this(
        incomingFriendRequestDto.id,
        incomingFriendRequestDto.email,
        incomingFriendRequestDto.name,
        incomingFriendRequestDto.username,
        incomingFriendRequestDto.dismissed
    )

    /**
     * Only the email is printed; id, name, username and dismissed are left out.
     */
    override fun toString(): String {
        return "IncomingFriendRequest{" +
                "email='" + email + '\'' +
                '}'
    }
}
