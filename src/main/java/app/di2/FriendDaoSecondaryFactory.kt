/*
 * Provides the incoming friend request DAO by resolving FriendDatabase and calling its accessor.
 */
package app.di2

import app.friend_request.dao.IncomingFriendRequestDao
import org.koin.core.definition.Definition
import se.pelnoto.beer.room.FriendDatabase

val friendDaoSecondaryFactory: Definition<IncomingFriendRequestDao> = { params -> get<FriendDatabase>().incomingFriendRequestDao() }
