/*
 * Implements the Room database holding friends and incoming and outgoing friend requests. It
 * builds the open helper that creates, drops, validates and opens the three tables, registers them
 * with the invalidation tracker, and hands out one shared DAO of each kind. Room calls
 * createOpenHelper with its configuration, and the delegate there creates tables on a fresh file,
 * compares the live tables with the expected columns, and on open stores the database and starts
 * invalidation tracking. The DAO getters and clearAllTables all work on this same instance.
 */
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

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;

import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

public final class FriendDatabase_Impl extends FriendDatabase {
    /**
     * volatile lets the unsynchronized null check in friendDao() see a fully built DAO once
     * another thread has stored it under the lock; the other two fields serve their getters the
     * same way.
     */
    private volatile FriendDao friendDao;
    private volatile IncomingFriendRequestDao incomingFriendRequestDao;
    private volatile OutgoingFriendRequestDao outgoingFriendRequestDao;

    @Override
    public void clearAllTables() {
        // Unless main-thread queries are allowed, this throws when called on the main thread,
        // since the deletes and VACUUM below block.
        super.assertNotMainThread();
        // The writable handle is fetched before the transaction so the finally block can
        // checkpoint and vacuum through it even if a delete fails.
        SupportSQLiteDatabase writableDatabase = super.getOpenHelper().getWritableDatabase();
        try {
            // All three deletes share one transaction, so either every table is emptied or, if a
            // statement throws, none is.
            super.beginTransaction();
            writableDatabase.execSQL("DELETE FROM `Friend`");
            writableDatabase.execSQL("DELETE FROM `IncomingFriendRequest`");
            writableDatabase.execSQL("DELETE FROM `OutgoingFriendRequest`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // The checkpoint runs after the transaction ends, copying write-ahead log pages into
            // the main file; the returned cursor is closed at once because only the side effect is
            // needed.
            writableDatabase.query("PRAGMA wal_checkpoint(FULL)").close();
            // VACUUM runs only when inTransaction() returns false. It rebuilds the file so the deleted rows'
            // pages are released.
            if (!writableDatabase.inTransaction()) {
                writableDatabase.execSQL("VACUUM");
            }
        }
    }

    @Override
    public List<Migration> getAutoMigrations(Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
        // There are no auto-migrations, so this is always an empty list, as getRequiredAutoMigrationSpecs() is an empty set.
        return Arrays.asList(new Migration[0]);
    }

    @Override
    public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
        // An empty set tells Room that no AutoMigrationSpec instances must be supplied to the
        // builder.
        return new HashSet();
    }

    @Override
    protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        // Room uses this map to learn which type converter classes each DAO's generated
        // implementation needs.
        HashMap hashMap = new HashMap();
        hashMap.put(FriendDao.class, FriendDao_Impl.getRequiredConverters());
        hashMap.put(IncomingFriendRequestDao.class, IncomingFriendRequestDaoImpl.getRequiredConverters());
        hashMap.put(OutgoingFriendRequestDao.class, OutgoingFriendRequestDaoImpl.getRequiredConverters());
        return hashMap;
    }

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
        // 18 is the schema version RoomOpenHelper compares with the file's version to decide
        // whether to create, migrate or just open.
        RoomOpenHelper openHelper = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(18) {
            @Override
            public void createAllTables(SupportSQLiteDatabase supportSQLiteDatabase) {
                // These statements must match the expected columns built in onValidateSchema() exactly: the same
                // names, types, NOT NULL flags and key. Any drift makes onValidateSchema() report a mismatch.
                supportSQLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS `Friend` (`id` INTEGER NOT NULL, `email` TEXT NOT NULL, `name` TEXT, `username` TEXT, `alias` TEXT, `drinkTimeStart` INTEGER, `drinkTimeEnd` INTEGER, `lastGlassType` INTEGER, `longitude` REAL, `latitude` REAL, `accuracy` REAL, `locationTime` INTEGER, `isNotificationShowing` INTEGER NOT NULL, `address` TEXT, `message` TEXT, `messageTime` INTEGER, `isMuted` INTEGER NOT NULL, `customDrink` TEXT, `statusText` TEXT, PRIMARY KEY(`id`))");
                // name is NOT NULL in both request tables but nullable in Friend.
                supportSQLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS `IncomingFriendRequest` (`id` INTEGER NOT NULL, `email` TEXT NOT NULL, `name` TEXT NOT NULL, `username` TEXT, `dismissed` INTEGER NOT NULL, PRIMARY KEY(`id`))");
                supportSQLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS `OutgoingFriendRequest` (`id` INTEGER NOT NULL, `email` TEXT NOT NULL, `name` TEXT NOT NULL, `username` TEXT, `dismissed` INTEGER NOT NULL, PRIMARY KEY(`id`))");
                // INSERT OR REPLACE overwrites the existing row with the same id, so
                // room_master_table never holds more than that one row.
                supportSQLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // This string is passed again as the first string argument to RoomOpenHelper below. The two
                // copies must stay equal.
                supportSQLiteDatabase.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '8ba0ec06cdb8cd8b860256214f117327')");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase supportSQLiteDatabase) {
                // The three tables are dropped before the mCallbacks run. When mCallbacks is null, the
                // loop is skipped.
                supportSQLiteDatabase.execSQL("DROP TABLE IF EXISTS `Friend`");
                supportSQLiteDatabase.execSQL("DROP TABLE IF EXISTS `IncomingFriendRequest`");
                supportSQLiteDatabase.execSQL("DROP TABLE IF EXISTS `OutgoingFriendRequest`");
                if (FriendDatabase_Impl.this.mCallbacks != null) {
                    // The list size is read once and callbacks run in list order.
                    int size = FriendDatabase_Impl.this.mCallbacks.size();
                    for (int i = 0; i < size; i++) {
                        ((RoomDatabase.Callback) FriendDatabase_Impl.this.mCallbacks.get(i)).onDestructiveMigration(supportSQLiteDatabase);
                    }
                }
            }

            @Override
            public void onCreate(SupportSQLiteDatabase supportSQLiteDatabase) {
                // Runs after createAllTables, so callbacks may write rows into the new tables.
                if (FriendDatabase_Impl.this.mCallbacks != null) {
                    int size = FriendDatabase_Impl.this.mCallbacks.size();
                    for (int i = 0; i < size; i++) {
                        ((RoomDatabase.Callback) FriendDatabase_Impl.this.mCallbacks.get(i)).onCreate(supportSQLiteDatabase);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase supportSQLiteDatabase) {
                // mDatabase is set, and internalInitInvalidationTracker is called, before any callback, so those callbacks
                // see both.
                FriendDatabase_Impl.this.mDatabase = supportSQLiteDatabase;
                FriendDatabase_Impl.this.internalInitInvalidationTracker(supportSQLiteDatabase);
                if (FriendDatabase_Impl.this.mCallbacks != null) {
                    int size = FriendDatabase_Impl.this.mCallbacks.size();
                    for (int i = 0; i < size; i++) {
                        ((RoomDatabase.Callback) FriendDatabase_Impl.this.mCallbacks.get(i)).onOpen(supportSQLiteDatabase);
                    }
                }
            }

            @Override
            public void onPostMigrate(SupportSQLiteDatabase supportSQLiteDatabase) {
            }

            @Override
            public void onPreMigrate(SupportSQLiteDatabase supportSQLiteDatabase) {
                // Removes any Room full-text-search sync triggers before migration steps run.
                DBUtil.dropFtsSyncTriggers(supportSQLiteDatabase);
            }

            @Override
            public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase supportSQLiteDatabase) {
                // Each Column gives name, SQL type, NOT NULL, position in the primary key (1 for
                // id, 0 otherwise), default value (none) and a created-from flag; the 19 entries
                // match the 19 columns of Friend.
                HashMap hashMap = new HashMap(19);
                hashMap.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                hashMap.put("email", new TableInfo.Column("email", "TEXT", true, 0, null, 1));
                hashMap.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, 1));
                hashMap.put("username", new TableInfo.Column("username", "TEXT", false, 0, null, 1));
                hashMap.put("alias", new TableInfo.Column("alias", "TEXT", false, 0, null, 1));
                hashMap.put("drinkTimeStart", new TableInfo.Column("drinkTimeStart", "INTEGER", false, 0, null, 1));
                hashMap.put("drinkTimeEnd", new TableInfo.Column("drinkTimeEnd", "INTEGER", false, 0, null, 1));
                hashMap.put("lastGlassType", new TableInfo.Column("lastGlassType", "INTEGER", false, 0, null, 1));
                hashMap.put("longitude", new TableInfo.Column("longitude", "REAL", false, 0, null, 1));
                hashMap.put("latitude", new TableInfo.Column("latitude", "REAL", false, 0, null, 1));
                hashMap.put("accuracy", new TableInfo.Column("accuracy", "REAL", false, 0, null, 1));
                hashMap.put("locationTime", new TableInfo.Column("locationTime", "INTEGER", false, 0, null, 1));
                // Only id, email, isNotificationShowing and isMuted are NOT NULL in Friend,
                // matching the CREATE statement.
                hashMap.put("isNotificationShowing", new TableInfo.Column("isNotificationShowing", "INTEGER", true, 0, null, 1));
                hashMap.put("address", new TableInfo.Column("address", "TEXT", false, 0, null, 1));
                hashMap.put("message", new TableInfo.Column("message", "TEXT", false, 0, null, 1));
                hashMap.put("messageTime", new TableInfo.Column("messageTime", "INTEGER", false, 0, null, 1));
                hashMap.put("isMuted", new TableInfo.Column("isMuted", "INTEGER", true, 0, null, 1));
                hashMap.put("customDrink", new TableInfo.Column("customDrink", "TEXT", false, 0, null, 1));
                hashMap.put("statusText", new TableInfo.Column("statusText", "TEXT", false, 0, null, 1));
                // The two empty sets mean no foreign keys and no indices are expected; equals
                // compares them along with the columns, so an index added to the file alone would
                // fail validation.
                TableInfo expectedFriend = new TableInfo("Friend", hashMap, new HashSet(0), new HashSet(0));
                TableInfo foundFriend = TableInfo.read(supportSQLiteDatabase, "Friend");
                // Checking stops at the first mismatching table, and the message lists expected
                // and found schemas so the differing column can be spotted.
                if (!expectedFriend.equals(foundFriend)) {
                    return new RoomOpenHelper.ValidationResult(false, "Friend(se.pelnoto.beer.app.friends.Friend).\n Expected:\n" + expectedFriend + "\n Found:\n" + foundFriend);
                }
                HashMap hashMap2 = new HashMap(5);
                // Sized for the five columns; each request table gets its own map, so changing a
                // request entity means editing both its CREATE statement and its map here.
                hashMap2.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                hashMap2.put("email", new TableInfo.Column("email", "TEXT", true, 0, null, 1));
                hashMap2.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, 1));
                hashMap2.put("username", new TableInfo.Column("username", "TEXT", false, 0, null, 1));
                hashMap2.put("dismissed", new TableInfo.Column("dismissed", "INTEGER", true, 0, null, 1));
                TableInfo expectedIncoming = new TableInfo("IncomingFriendRequest", hashMap2, new HashSet(0), new HashSet(0));
                TableInfo foundIncoming = TableInfo.read(supportSQLiteDatabase, "IncomingFriendRequest");
                if (!expectedIncoming.equals(foundIncoming)) {
                    return new RoomOpenHelper.ValidationResult(false, "IncomingFriendRequest(se.pelnoto.beer.app.friend_request.model.IncomingFriendRequest).\n Expected:\n" + expectedIncoming + "\n Found:\n" + foundIncoming);
                }
                HashMap hashMap3 = new HashMap(5);
                hashMap3.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                hashMap3.put("email", new TableInfo.Column("email", "TEXT", true, 0, null, 1));
                hashMap3.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, 1));
                hashMap3.put("username", new TableInfo.Column("username", "TEXT", false, 0, null, 1));
                hashMap3.put("dismissed", new TableInfo.Column("dismissed", "INTEGER", true, 0, null, 1));
                TableInfo expectedOutgoing = new TableInfo("OutgoingFriendRequest", hashMap3, new HashSet(0), new HashSet(0));
                TableInfo foundOutgoing = TableInfo.read(supportSQLiteDatabase, "OutgoingFriendRequest");
                if (!expectedOutgoing.equals(foundOutgoing)) {
                    return new RoomOpenHelper.ValidationResult(false, "OutgoingFriendRequest(se.pelnoto.beer.app.friend_request.model.OutgoingFriendRequest).\n Expected:\n" + expectedOutgoing + "\n Found:\n" + foundOutgoing);
                }
                // Reached only when all three tables match.
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "8ba0ec06cdb8cd8b860256214f117327", "141caeaa130835db1d350b64eb933147");
        // The built helper gets the RoomOpenHelper as its callback, so create, upgrade and open
        // events flow through the delegate above.
        SupportSQLiteOpenHelper.Configuration configuration = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(openHelper).build();
        // The concrete SQLite helper comes from the factory in the configuration, by default the
        // framework one.
        return config.sqliteOpenHelperFactory.create(configuration);
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // Every table must be listed here. A table left out is not passed to the InvalidationTracker.
        return new InvalidationTracker(this, new HashMap(0), new HashMap(0), "Friend", "IncomingFriendRequest", "OutgoingFriendRequest");
    }

    // DAOs are created lazily with double-checked locking.
    @Override // se.pelnoto.beer.room.FriendDatabase
    public FriendDao friendDao() {
        FriendDao dao;
        // Fast path without locking once the DAO exists; the DAO is built with this database and
        // kept for the database's lifetime.
        if (this.friendDao != null) {
            return this.friendDao;
        }
        // Re-checking inside the lock keeps two threads that both saw null from building two DAOs.
        synchronized (this) {
            if (this.friendDao == null) {
                this.friendDao = new FriendDao_Impl(this);
            }
            // Copying the field into a local before leaving the lock returns the instance this
            // thread saw, without a second volatile read.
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
        // Same pattern as friendDao(); each getter locks on this database object, so the three
        // share one monitor.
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
