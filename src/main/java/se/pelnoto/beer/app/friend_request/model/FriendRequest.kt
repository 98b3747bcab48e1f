/*
 * Sealed base for friend requests, so a when over its subclasses can be exhaustive.
 */
package se.pelnoto.beer.app.friend_request.model

sealed class FriendRequest
