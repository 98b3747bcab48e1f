/*
 * Creates and checks the SQLite schema for a single Venue table and hands out one shared VenueDao.
 * Room calls createOpenHelper when it builds the database. The RoomOpenHelper delegate then
 * creates the tables on the first open and compares the live table with the expected columns. On
 * each open it records the database and starts the invalidation tracker, so observers of Venue
 * hear about writes. clearAllTables empties Venue, and venueDao builds its DAO lazily on first
 * use.
 */
package se.pelnoto.beer.app.venues;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.nearby.VenueDao;
import app.nearby.VenueDao_Impl;

/**
 * Database with the one table Venue, version 1, in the shape of the other Room database
 * implementations. Room.databaseBuilder finds it by the name VenuesDatabase_Impl.
 */
public final class VenuesDatabase_Impl extends VenuesDatabase {
  /**
   * Volatile so that the unsynchronized first read in venueDao sees a DAO fully built by another
   * thread.
   */
  private volatile VenueDao _venueDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Delegate version 1 is the schema version. The hash string is passed twice at the end, as
    // identity hash and legacy hash, and createAllTables also writes it into room_master_table, so
    // all three must change together when the schema changes.
    final RoomOpenHelper _openHelper = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Every column is NOT NULL and id alone is the primary key. onValidateSchema below must
        // describe exactly these columns, types and key positions, or opening fails validation.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Venue` (`id` INTEGER NOT NULL, `name` TEXT NOT NULL, `city` TEXT NOT NULL, `country` TEXT NOT NULL, `description` TEXT NOT NULL, `modified` INTEGER NOT NULL, `latitude` REAL NOT NULL, `longitude` REAL NOT NULL, `logo` TEXT NOT NULL, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // The row with id 42 holds the identity hash; OR REPLACE keeps that single row when the
        // tables are created again.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'a9a9c50cedd2912db6bb9e894719058f')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Drops only Venue and leaves room_master_table, then tells each registered callback that
        // a destructive migration took place.
        _db.execSQL("DROP TABLE IF EXISTS `Venue`");
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // Stores the opened database for the RoomDatabase base class before the invalidation
        // tracker is set up on it and before any callback runs.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Runs before any migration so Room's FTS sync triggers are removed; onPostMigrate adds
        // nothing back.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Expected table shape: each Column gives its name, SQL type, NOT NULL flag and
        // primary-key position (1 for id, 0 for every other column), with no default value.
        final HashMap<String, TableInfo.Column> _columnsVenue = new HashMap<String, TableInfo.Column>(9);
        _columnsVenue.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsVenue.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, 1));
        _columnsVenue.put("city", new TableInfo.Column("city", "TEXT", true, 0, null, 1));
        _columnsVenue.put("country", new TableInfo.Column("country", "TEXT", true, 0, null, 1));
        _columnsVenue.put("description", new TableInfo.Column("description", "TEXT", true, 0, null, 1));
        _columnsVenue.put("modified", new TableInfo.Column("modified", "INTEGER", true, 0, null, 1));
        _columnsVenue.put("latitude", new TableInfo.Column("latitude", "REAL", true, 0, null, 1));
        _columnsVenue.put("longitude", new TableInfo.Column("longitude", "REAL", true, 0, null, 1));
        _columnsVenue.put("logo", new TableInfo.Column("logo", "TEXT", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysVenue = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesVenue = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoVenue = new TableInfo("Venue", _columnsVenue, _foreignKeysVenue, _indicesVenue);
        // TableInfo.read takes the shape of the live table. Any difference, such as a missing
        // column or a changed type, fails validation, and both shapes go into the message.
        final TableInfo _existingVenue = TableInfo.read(_db, "Venue");
        if (!_infoVenue.equals(_existingVenue)) {
          return new RoomOpenHelper.ValidationResult(false, "Venue(se.pelnoto.beer.app.venues.Venue).\n"
                  + " Expected:\n" + _infoVenue + "\n"
                  + " Found:\n" + _existingVenue);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "a9a9c50cedd2912db6bb9e894719058f", "a9a9c50cedd2912db6bb9e894719058f");
    // The RoomOpenHelper is installed as the SQLite callback, so create, upgrade and open events
    // reach the delegate above; the factory from the configuration supplies the concrete helper.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(_openHelper).build();
    return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Venue is the only tracked table, with no shadow tables or views.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "Venue");
  }

  @Override
  public void clearAllTables() {
    // The base class rejects calls from the main thread, since the delete and the VACUUM can be
    // slow.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `Venue`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // The checkpoint and VACUUM run after the transaction ends, because SQLite refuses VACUUM
      // inside a transaction; the inTransaction check skips it while an outer transaction is still
      // open.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // Maps each DAO to the type converter classes it needs, as VenueDao_Impl reports them.
    _typeConvertersMap.put(VenueDao.class, VenueDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    // No auto migrations exist: the spec set here and the migration list below are both empty.
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  public List<Migration> getAutoMigrations(
      final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    return Arrays.asList();
  }

  @Override
  public VenueDao venueDao() {
    // Double-checked locking. The first check skips the lock once the DAO exists; the second,
    // inside the lock, keeps two threads from each building one.
    if (_venueDao != null) {
      return _venueDao;
    } else {
      synchronized(this) {
        if(_venueDao == null) {
          _venueDao = new VenueDao_Impl(this);
        }
        return _venueDao;
      }
    }
  }
}
