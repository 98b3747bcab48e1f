/*
 * Provides the outgoing friend request DAO by resolving FriendDatabase and calling its accessor.
 */
package app.di2

import app.friend_request.dao.OutgoingFriendRequestDao
import org.koin.core.definition.Definition
import se.pelnoto.beer.room.FriendDatabase

val friendDaoTertiaryFactory: Definition<OutgoingFriendRequestDao> = { params -> get<FriendDatabase>().outgoingFriendRequestDao() }
