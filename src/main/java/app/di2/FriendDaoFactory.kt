/*
 * Binds the FriendDao obtained from the resolved FriendDatabase.
 */
package app.di2

import app.friends.db.FriendDao
import org.koin.core.definition.Definition
import se.pelnoto.beer.room.FriendDatabase

val friendDaoFactory: Definition<FriendDao> = { params -> get<FriendDatabase>().friendDao() }
