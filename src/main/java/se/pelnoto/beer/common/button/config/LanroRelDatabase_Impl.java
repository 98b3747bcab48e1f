/*
 * Creates and checks the schema for two tables, DrinkCategoryEntity keyed by category and
 * DrinkEntity keyed by glassType and name together, and hands out one shared LanroRelDao. Room
 * calls createOpenHelper when it builds the database. The delegate creates both tables on the
 * first open and compares their live shape with the expected one. On each open it records the
 * database and starts invalidation tracking, so flows over either table query again after writes.
 * clearAllTables empties both tables in one transaction, and lanroRelDao builds its DAO lazily.
 */
package se.pelnoto.beer.common.button.config;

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

/**
 * bwm_drink_config.db: the tables DrinkCategoryEntity and DrinkEntity, version 1, in the shape of
 * the other Room database implementations. Room.databaseBuilder finds it by the name
 * LanroRelDatabase_Impl. Categories are stored by ordinal, glasses by their server constant.
 */
public final class LanroRelDatabase_Impl extends LanroRelDatabase {
  /**
   * Volatile so that the unlocked first read in lanroRelDao sees a DAO fully built by another
   * thread.
   */
  private volatile LanroRelDao _lanroRelDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Version 1 and the hash string passed twice at the end, as identity and legacy hash, must
    // match the hash that createAllTables writes to room_master_table.
    final RoomOpenHelper _openHelper = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // category is the only key column, so the DAO's OR IGNORE insert keeps an existing
        // category row.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `DrinkCategoryEntity` (`category` INTEGER NOT NULL, `priority` INTEGER NOT NULL, `priorityOfMainDrink` INTEGER NOT NULL, PRIMARY KEY(`category`))");
        // The key spans glassType and name, so one name can appear once for each glass. category
        // here is a plain column with no foreign key to DrinkCategoryEntity.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `DrinkEntity` (`category` INTEGER NOT NULL, `glassType` INTEGER NOT NULL, `priority` INTEGER NOT NULL, `name` TEXT NOT NULL, `isVisible` INTEGER NOT NULL, `isHideable` INTEGER NOT NULL, `isCustomizable` INTEGER NOT NULL, PRIMARY KEY(`glassType`, `name`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '74189ee63bd624694af513993372baa9')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Drops both tables, in either order since no foreign key ties them, and then tells each
        // callback that the migration destroyed data.
        _db.execSQL("DROP TABLE IF EXISTS `DrinkCategoryEntity`");
        _db.execSQL("DROP TABLE IF EXISTS `DrinkEntity`");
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
        // Records the open database for the base class, then sets up change tracking on it before
        // the callbacks run.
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
        // Called before migrations run; onPostMigrate below does nothing.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Expected shape of DrinkCategoryEntity. The fourth Column argument is the primary-key
        // position: 1 for category, 0 for the other two columns.
        final HashMap<String, TableInfo.Column> _columnsDrinkCategoryEntity = new HashMap<String, TableInfo.Column>(3);
        _columnsDrinkCategoryEntity.put("category", new TableInfo.Column("category", "INTEGER", true, 1, null, 1));
        _columnsDrinkCategoryEntity.put("priority", new TableInfo.Column("priority", "INTEGER", true, 0, null, 1));
        _columnsDrinkCategoryEntity.put("priorityOfMainDrink", new TableInfo.Column("priorityOfMainDrink", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDrinkCategoryEntity = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDrinkCategoryEntity = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoDrinkCategoryEntity = new TableInfo("DrinkCategoryEntity", _columnsDrinkCategoryEntity, _foreignKeysDrinkCategoryEntity, _indicesDrinkCategoryEntity);
        final TableInfo _existingDrinkCategoryEntity = TableInfo.read(_db, "DrinkCategoryEntity");
        // The tables are checked in turn and the first mismatch is returned, so a DrinkEntity
        // mismatch is reported only once DrinkCategoryEntity matches.
        if (!_infoDrinkCategoryEntity.equals(_existingDrinkCategoryEntity)) {
          return new RoomOpenHelper.ValidationResult(false, "DrinkCategoryEntity(se.pelnoto.beer.common.button.config.DrinkCategory).\n"
                  + " Expected:\n" + _infoDrinkCategoryEntity + "\n"
                  + " Found:\n" + _existingDrinkCategoryEntity);
        }
        final HashMap<String, TableInfo.Column> _columnsDrinkEntity = new HashMap<String, TableInfo.Column>(7);
        _columnsDrinkEntity.put("category", new TableInfo.Column("category", "INTEGER", true, 0, null, 1));
        // glassType has key position 1 and name has position 2, matching PRIMARY KEY(`glassType`,
        // `name`) in createAllTables.
        _columnsDrinkEntity.put("glassType", new TableInfo.Column("glassType", "INTEGER", true, 1, null, 1));
        _columnsDrinkEntity.put("priority", new TableInfo.Column("priority", "INTEGER", true, 0, null, 1));
        _columnsDrinkEntity.put("name", new TableInfo.Column("name", "TEXT", true, 2, null, 1));
        _columnsDrinkEntity.put("isVisible", new TableInfo.Column("isVisible", "INTEGER", true, 0, null, 1));
        _columnsDrinkEntity.put("isHideable", new TableInfo.Column("isHideable", "INTEGER", true, 0, null, 1));
        _columnsDrinkEntity.put("isCustomizable", new TableInfo.Column("isCustomizable", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDrinkEntity = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDrinkEntity = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoDrinkEntity = new TableInfo("DrinkEntity", _columnsDrinkEntity, _foreignKeysDrinkEntity, _indicesDrinkEntity);
        final TableInfo _existingDrinkEntity = TableInfo.read(_db, "DrinkEntity");
        if (!_infoDrinkEntity.equals(_existingDrinkEntity)) {
          return new RoomOpenHelper.ValidationResult(false, "DrinkEntity(se.pelnoto.beer.common.button.config.Drink).\n"
                  + " Expected:\n" + _infoDrinkEntity + "\n"
                  + " Found:\n" + _existingDrinkEntity);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "74189ee63bd624694af513993372baa9", "74189ee63bd624694af513993372baa9");
    // The RoomOpenHelper becomes the SQLite callback, so create, open and upgrade events reach the
    // delegate above.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(_openHelper).build();
    return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Both tables are tracked, so a write to either one invalidates queries that observe it.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "DrinkCategoryEntity","DrinkEntity");
  }

  @Override
  public void clearAllTables() {
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Both deletes share one transaction, so neither table is emptied without the other.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `DrinkCategoryEntity`");
      _db.execSQL("DELETE FROM `DrinkEntity`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // The checkpoint and VACUUM run after commit; VACUUM is skipped while an enclosing
      // transaction is still open, since SQLite refuses it inside one.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // LanroRelDao_Impl reports an empty converter list.
    _typeConvertersMap.put(LanroRelDao.class, LanroRelDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    // Version 1 has no auto migrations, so the spec set and the migration list below are empty.
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  public List<Migration> getAutoMigrations(
      final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    return Arrays.asList();
  }

  @Override
  public LanroRelDao lanroRelDao() {
    // Double-checked locking. The unlocked check returns the existing DAO; the locked check makes
    // sure only one instance is ever built.
    if (_lanroRelDao != null) {
      return _lanroRelDao;
    } else {
      synchronized(this) {
        if(_lanroRelDao == null) {
          _lanroRelDao = new LanroRelDao_Impl(this);
        }
        return _lanroRelDao;
      }
    }
  }
}
