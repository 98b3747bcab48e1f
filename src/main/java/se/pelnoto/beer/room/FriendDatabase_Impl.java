package se.pelnoto.beer.room;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.friend_request.dao.IncomingFriendRequestDao;
import app.friend_request.dao.IncomingFriendRequestDaoImpl;
import app.friend_request.dao.OutgoingFriendRequestDao;
import app.friend_request.dao.OutgoingFriendRequestDaoImpl;
import app.friends.db.FriendDao;
import app.friends.db.FriendDao_Impl;

import n3.q_2;
import n3.w_2;
import n3.z_2;

import p3.e_2;

import r3.g_2;
import r3.h_2;

public final class FriendDatabase_Impl extends FriendDatabase {
    private volatile FriendDao friendDao;
    private volatile IncomingFriendRequestDao incomingFriendRequestDao;
    private volatile OutgoingFriendRequestDao outgoingFriendRequestDao;

    @Override
    public void f() {
        super.c();
        // The deletes and the checkpoint below run on this one handle. The finally block runs even
        // when a delete throws, so the checkpoint and VACUUM still run after a failed clear.
        g_2 writableDatabase = super.o().a0();
        try {
            super.e();
            // The three tables are cleared in a fixed order. A table added to the schema must also
            // be added here, or its rows survive this method.
            writableDatabase.q("DELETE FROM `Friend`");
            writableDatabase.q("DELETE FROM `IncomingFriendRequest`");
            writableDatabase.q("DELETE FROM `OutgoingFriendRequest`");
            super.E();
        } finally {
            super.j();
            writableDatabase.b0("PRAGMA wal_checkpoint(FULL)").close();
            // VACUUM runs only when z0() returns false. It rebuilds the file so the deleted rows'
            // pages are released.
            if (!writableDatabase.z0()) {
                writableDatabase.q("VACUUM");
            }
        }
    }

    @Override
    public List<o3.b_2> k(Map<Class<? extends o3.a_2>, o3.a_2> autoMigrationSpecs) {
        // There are no auto-migrations, so this is always an empty list, as q() is an empty set.
        return Arrays.asList(new o3.b_2[0]);
    }

    @Override
    public Set<Class<? extends o3.a_2>> q() {
        return new HashSet();
    }

    @Override
    protected Map<Class<?>, List<Class<?>>> r() {
        HashMap hashMap = new HashMap();
        // There is one entry per DAO. A new DAO needs its own entry here as well as its own getter
        // below.
        hashMap.put(FriendDao.class, FriendDao_Impl.getRequiredConverters());
        hashMap.put(IncomingFriendRequestDao.class, IncomingFriendRequestDaoImpl.getRequiredConverters());
        hashMap.put(OutgoingFriendRequestDao.class, OutgoingFriendRequestDaoImpl.getRequiredConverters());
        return hashMap;
    }

    @Override
    protected h_2 i(n3.h_2 config) {
        z_2 openHelper = new z_2(config, new z_2.b_2(18) {
            @Override
            public void a(g_2 supportSQLiteDatabase) {
                // These statements must match the expected columns built in g() exactly: the same
                // names, types, NOT NULL flags and key. Any drift makes g() report a mismatch.
                supportSQLiteDatabase.q("CREATE TABLE IF NOT EXISTS `Friend` (`id` INTEGER NOT NULL, `email` TEXT NOT NULL, `name` TEXT, `username` TEXT, `alias` TEXT, `drinkTimeStart` INTEGER, `drinkTimeEnd` INTEGER, `lastGlassType` INTEGER, `longitude` REAL, `latitude` REAL, `accuracy` REAL, `locationTime` INTEGER, `isNotificationShowing` INTEGER NOT NULL, `address` TEXT, `message` TEXT, `messageTime` INTEGER, `isMuted` INTEGER NOT NULL, `customDrink` TEXT, `statusText` TEXT, PRIMARY KEY(`id`))");
                supportSQLiteDatabase.q("CREATE TABLE IF NOT EXISTS `IncomingFriendRequest` (`id` INTEGER NOT NULL, `email` TEXT NOT NULL, `name` TEXT NOT NULL, `username` TEXT, `dismissed` INTEGER NOT NULL, PRIMARY KEY(`id`))");
                supportSQLiteDatabase.q("CREATE TABLE IF NOT EXISTS `OutgoingFriendRequest` (`id` INTEGER NOT NULL, `email` TEXT NOT NULL, `name` TEXT NOT NULL, `username` TEXT, `dismissed` INTEGER NOT NULL, PRIMARY KEY(`id`))");
                supportSQLiteDatabase.q("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // This string is passed again as the first string argument to z_2 below. The two
                // copies must stay equal.
                supportSQLiteDatabase.q("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '8ba0ec06cdb8cd8b860256214f117327')");
            }

            @Override
            public void b(g_2 supportSQLiteDatabase) {
                // The three tables are dropped before the h callbacks run. When h is null, the
                // loop is skipped.
                supportSQLiteDatabase.q("DROP TABLE IF EXISTS `Friend`");
                supportSQLiteDatabase.q("DROP TABLE IF EXISTS `IncomingFriendRequest`");
                supportSQLiteDatabase.q("DROP TABLE IF EXISTS `OutgoingFriendRequest`");
                if (FriendDatabase_Impl.this.h != null) {
                    int size = FriendDatabase_Impl.this.h.size();
                    for (int i = 0; i < size; i++) {
                        ((w_2.b_2) FriendDatabase_Impl.this.h.get(i)).b(supportSQLiteDatabase);
                    }
                }
            }

            @Override
            public void c(g_2 supportSQLiteDatabase) {
                if (FriendDatabase_Impl.this.h != null) {
                    int size = FriendDatabase_Impl.this.h.size();
                    for (int i = 0; i < size; i++) {
                        ((w_2.b_2) FriendDatabase_Impl.this.h.get(i)).a(supportSQLiteDatabase);
                    }
                }
            }

            @Override
            public void d(g_2 supportSQLiteDatabase) {
                // The field a is set, and y is called, before any h callback, so those callbacks
                // see both.
                FriendDatabase_Impl.this.a = supportSQLiteDatabase;
                FriendDatabase_Impl.this.y(supportSQLiteDatabase);
                if (FriendDatabase_Impl.this.h != null) {
                    int size = FriendDatabase_Impl.this.h.size();
                    for (int i = 0; i < size; i++) {
                        ((w_2.b_2) FriendDatabase_Impl.this.h.get(i)).c(supportSQLiteDatabase);
                    }
                }
            }

            @Override
            public void e(g_2 supportSQLiteDatabase) {
            }

            @Override
            public void f(g_2 supportSQLiteDatabase) {
                p3.b_2.b(supportSQLiteDatabase);
            }

            @Override
            public z_2.c_2 g(g_2 supportSQLiteDatabase) {
                // The capacity 19 equals the number of Friend columns. In each entry, the third
                // argument is true exactly for columns declared NOT NULL, and the fourth is 1 only
                // for id, the PRIMARY KEY.
                HashMap hashMap = new HashMap(19);
                hashMap.put("id", new e_2.a_2("id", "INTEGER", true, 1, null, 1));
                hashMap.put("email", new e_2.a_2("email", "TEXT", true, 0, null, 1));
                hashMap.put("name", new e_2.a_2("name", "TEXT", false, 0, null, 1));
                hashMap.put("username", new e_2.a_2("username", "TEXT", false, 0, null, 1));
                hashMap.put("alias", new e_2.a_2("alias", "TEXT", false, 0, null, 1));
                hashMap.put("drinkTimeStart", new e_2.a_2("drinkTimeStart", "INTEGER", false, 0, null, 1));
                hashMap.put("drinkTimeEnd", new e_2.a_2("drinkTimeEnd", "INTEGER", false, 0, null, 1));
                hashMap.put("lastGlassType", new e_2.a_2("lastGlassType", "INTEGER", false, 0, null, 1));
                hashMap.put("longitude", new e_2.a_2("longitude", "REAL", false, 0, null, 1));
                hashMap.put("latitude", new e_2.a_2("latitude", "REAL", false, 0, null, 1));
                hashMap.put("accuracy", new e_2.a_2("accuracy", "REAL", false, 0, null, 1));
                hashMap.put("locationTime", new e_2.a_2("locationTime", "INTEGER", false, 0, null, 1));
                hashMap.put("isNotificationShowing", new e_2.a_2("isNotificationShowing", "INTEGER", true, 0, null, 1));
                hashMap.put("address", new e_2.a_2("address", "TEXT", false, 0, null, 1));
                hashMap.put("message", new e_2.a_2("message", "TEXT", false, 0, null, 1));
                hashMap.put("messageTime", new e_2.a_2("messageTime", "INTEGER", false, 0, null, 1));
                hashMap.put("isMuted", new e_2.a_2("isMuted", "INTEGER", true, 0, null, 1));
                hashMap.put("customDrink", new e_2.a_2("customDrink", "TEXT", false, 0, null, 1));
                hashMap.put("statusText", new e_2.a_2("statusText", "TEXT", false, 0, null, 1));
                e_2 expectedFriend = new e_2("Friend", hashMap, new HashSet(0), new HashSet(0));
                e_2 foundFriend = e_2.a(supportSQLiteDatabase, "Friend");
                // Tables are checked in order, and the first mismatch returns at once. For
                // example, a bad Friend table hides any problem in the two request tables.
                if (!expectedFriend.equals(foundFriend)) {
                    return new z_2.c_2(false, "Friend(se.pelnoto.beer.app.friends.Friend).\n Expected:\n" + expectedFriend + "\n Found:\n" + foundFriend);
                }
                // Unlike in Friend, name is NOT NULL in both request tables, so its third argument
                // is true here.
                HashMap hashMap2 = new HashMap(5);
                hashMap2.put("id", new e_2.a_2("id", "INTEGER", true, 1, null, 1));
                hashMap2.put("email", new e_2.a_2("email", "TEXT", true, 0, null, 1));
                hashMap2.put("name", new e_2.a_2("name", "TEXT", true, 0, null, 1));
                hashMap2.put("username", new e_2.a_2("username", "TEXT", false, 0, null, 1));
                hashMap2.put("dismissed", new e_2.a_2("dismissed", "INTEGER", true, 0, null, 1));
                e_2 expectedIncoming = new e_2("IncomingFriendRequest", hashMap2, new HashSet(0), new HashSet(0));
                e_2 foundIncoming = e_2.a(supportSQLiteDatabase, "IncomingFriendRequest");
                if (!expectedIncoming.equals(foundIncoming)) {
                    return new z_2.c_2(false, "IncomingFriendRequest(se.pelnoto.beer.app.friend_request.model.IncomingFriendRequest).\n Expected:\n" + expectedIncoming + "\n Found:\n" + foundIncoming);
                }
                HashMap hashMap3 = new HashMap(5);
                hashMap3.put("id", new e_2.a_2("id", "INTEGER", true, 1, null, 1));
                hashMap3.put("email", new e_2.a_2("email", "TEXT", true, 0, null, 1));
                hashMap3.put("name", new e_2.a_2("name", "TEXT", true, 0, null, 1));
                hashMap3.put("username", new e_2.a_2("username", "TEXT", false, 0, null, 1));
                hashMap3.put("dismissed", new e_2.a_2("dismissed", "INTEGER", true, 0, null, 1));
                e_2 expectedOutgoing = new e_2("OutgoingFriendRequest", hashMap3, new HashSet(0), new HashSet(0));
                e_2 foundOutgoing = e_2.a(supportSQLiteDatabase, "OutgoingFriendRequest");
                if (!expectedOutgoing.equals(foundOutgoing)) {
                    return new z_2.c_2(false, "OutgoingFriendRequest(se.pelnoto.beer.app.friend_request.model.OutgoingFriendRequest).\n Expected:\n" + expectedOutgoing + "\n Found:\n" + foundOutgoing);
                }
                // The result is valid only when all three tables matched.
                return new z_2.c_2(true, null);
            }
        }, "8ba0ec06cdb8cd8b860256214f117327", "141caeaa130835db1d350b64eb933147");
        h_2.b_2 configuration = h_2.b_2.a(config.a).d(config.b).c(openHelper).b();
        return config.c.a(configuration);
    }

    @Override
    protected q_2 h() {
        // Every table must be listed here. A table left out is not passed to q_2.
        return new q_2(this, new HashMap(0), new HashMap(0), "Friend", "IncomingFriendRequest", "OutgoingFriendRequest");
    }

    // DAOs are created lazily with double-checked locking.
    @Override // se.pelnoto.beer.room.FriendDatabase
    public FriendDao friendDao() {
        FriendDao dao;
        if (this.friendDao != null) {
            return this.friendDao;
        }
        // The second null check inside the lock keeps two racing threads from each creating a DAO.
        // The field is volatile so the unlocked read above sees a fully set value.
        synchronized (this) {
            if (this.friendDao == null) {
                this.friendDao = new FriendDao_Impl(this);
            }
            // The value is read into a local inside the lock, so the same instance is returned to
            // every caller.
            dao = this.friendDao;
        }
        return dao;
    }

    @Override // se.pelnoto.beer.room.FriendDatabase
    public IncomingFriendRequestDao incomingFriendRequestDao() {
        IncomingFriendRequestDao incomingFriendRequestDaoImpl;
        if (this.incomingFriendRequestDao != null) {
            return this.incomingFriendRequestDao;
        }
        synchronized (this) {
            if (this.incomingFriendRequestDao == null) {
                this.incomingFriendRequestDao = new IncomingFriendRequestDaoImpl(this);
            }
            incomingFriendRequestDaoImpl = this.incomingFriendRequestDao;
        }
        return incomingFriendRequestDaoImpl;
    }

    @Override // se.pelnoto.beer.room.FriendDatabase
    public OutgoingFriendRequestDao outgoingFriendRequestDao() {
        OutgoingFriendRequestDao outgoingFriendRequestDaoImpl;
        if (this.outgoingFriendRequestDao != null) {
            return this.outgoingFriendRequestDao;
        }
        synchronized (this) {
            if (this.outgoingFriendRequestDao == null) {
                this.outgoingFriendRequestDao = new OutgoingFriendRequestDaoImpl(this);
            }
            outgoingFriendRequestDaoImpl = this.outgoingFriendRequestDao;
        }
        return outgoingFriendRequestDaoImpl;
    }
}
