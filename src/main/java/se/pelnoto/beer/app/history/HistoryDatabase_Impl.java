/*
 * Opens and checks the SQLite file behind HistoryDatabase and hands out its one DAO.
 * createOpenHelper gives Room's RoomOpenHelper a delegate that creates, drops, opens and validates
 * the History table. The delegate also writes the schema hash into room_master_table, and
 * RoomOpenHelper compares the stored hash with the one passed alongside when it opens the file.
 * createInvalidationTracker names the table that observers watch, clearAllTables empties it, and
 * historyDao builds the DAO lazily.
 */
package se.pelnoto.beer.app.history;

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

import app.history.HistoryDao;
import app.history.HistoryDaoImpl;

/**
 * Database with the one table History, version 1, in the shape of the other Room database
 * implementations. Room.databaseBuilder finds it by the name HistoryDatabase_Impl. timestamp and
 * lastGlassType are NOT NULL, as HistoryDaoImpl reads them.
 */
public final class HistoryDatabase_Impl extends HistoryDatabase {
  /**
   * Marked volatile so that the double-checked lock in historyDao sees a fully built DAO without
   * locking on every call.
   */
  private volatile HistoryDao _historyDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    final RoomOpenHelper _openHelper = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // The columns and their NOT NULL flags must match onValidateSchema below, or a file
        // created here fails validation on open.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `History` (`id` INTEGER NOT NULL, `timestamp` INTEGER NOT NULL, `lastGlassType` INTEGER NOT NULL, `longitude` REAL, `latitude` REAL, `accuracy` REAL, `address` TEXT, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'ded09554f247583e203514166ae1fb3e')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `History`");
        // Callbacks added through the builder are told that the stored data was thrown away.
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
        // The database is stored and the tracker set up before the callbacks run, so the callbacks
        // can already query and observe.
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
        // Any triggers of full-text tables are removed before a migration runs.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        final HashMap<String, TableInfo.Column> _columnsHistory = new HashMap<String, TableInfo.Column>(7);
        // The arguments are name, SQL type, not-null, primary key position (1 for id, 0 for the
        // others), default value and where the column came from.
        _columnsHistory.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsHistory.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0, null, 1));
        _columnsHistory.put("lastGlassType", new TableInfo.Column("lastGlassType", "INTEGER", true, 0, null, 1));
        _columnsHistory.put("longitude", new TableInfo.Column("longitude", "REAL", false, 0, null, 1));
        _columnsHistory.put("latitude", new TableInfo.Column("latitude", "REAL", false, 0, null, 1));
        _columnsHistory.put("accuracy", new TableInfo.Column("accuracy", "REAL", false, 0, null, 1));
        _columnsHistory.put("address", new TableInfo.Column("address", "TEXT", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysHistory = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesHistory = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoHistory = new TableInfo("History", _columnsHistory, _foreignKeysHistory, _indicesHistory);
        final TableInfo _existingHistory = TableInfo.read(_db, "History");
        // Any difference from the file's actual table, such as a nullable timestamp, fails
        // validation with both layouts in the message, which RoomOpenHelper raises as an error.
        if (!_infoHistory.equals(_existingHistory)) {
          return new RoomOpenHelper.ValidationResult(false, "History(se.pelnoto.beer.app.history.History).\n"
                  + " Expected:\n" + _infoHistory + "\n"
                  + " Found:\n" + _existingHistory);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "ded09554f247583e203514166ae1fb3e", "ded09554f247583e203514166ae1fb3e");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(_openHelper).build();
    return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Only History is observed; there are no shadow tables or views to map.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "History");
  }

  @Override
  public void clearAllTables() {
    // Room refuses to run this on the main thread, so MainViewModel calls it on Dispatchers.IO.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      // All rows are deleted in one transaction; if the delete throws, endTransaction rolls it
      // back.
      _db.execSQL("DELETE FROM `History`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // A write-ahead log checkpoint followed by VACUUM shrinks the file. VACUUM cannot run inside
      // a transaction, so it is skipped when this call is nested in an outer one.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // Lists the converters HistoryDaoImpl needs, so Room can match them with the converters given
    // to the builder.
    _typeConvertersMap.put(HistoryDao.class, HistoryDaoImpl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  public List<Migration> getAutoMigrations(
      final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    // No auto migrations are declared.
    return Arrays.asList();
  }

  @Override
  public HistoryDao historyDao() {
    // This is the fast path without locking. The second null check inside the lock keeps two
    // threads from each building a DAO.
    if (_historyDao != null) {
      return _historyDao;
    } else {
      synchronized(this) {
        if(_historyDao == null) {
          _historyDao = new HistoryDaoImpl(this);
        }
        return _historyDao;
      }
    }
  }
}
