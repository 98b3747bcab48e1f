/*
 * Room database implementation for three tables, InboxMessage, OutboxMessage and ChatTemplate, at
 * schema version 1. createOpenHelper gives Room a delegate that creates, drops and validates those
 * tables and passes open, create and destructive-migration events on to registered callbacks.
 * createInvalidationTracker watches the same three tables, so writes through the database can be
 * observed. getMessageDao builds one shared DAO lazily, and clearAllTables empties every table in
 * a single transaction. It declares no auto-migrations and registers only the DAO's required type
 * converters.
 */
package se.pelnoto.beer.app.chat;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.chat.dao.MessageDao;
import app.chat.dao.MessageDaoImpl;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import androidx.room.util.TableInfo;
import androidx.room.util.DBUtil;

import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;

public final class ChatDatabase_Impl extends ChatDatabase {
  /**
   * volatile makes the DAO built under the lock visible to threads that read it on the unlocked
   * fast path.
   */
  private volatile MessageDao daoInstance;

  @Override
  public MessageDao getMessageDao() {
    // Fast path that returns the existing DAO without taking the lock.
    if (daoInstance != null) {
      return daoInstance;
    } else {
      synchronized(this) {
        // Checked again under the lock, so two threads racing past the first check still create
        // only one DAO.
        if(daoInstance == null) {
          daoInstance = new MessageDaoImpl(this);
        }
        return daoInstance;
      }
    }
  }

  @Override
  public void clearAllTables() {
    // This work blocks on disk, so calling it from the main thread fails this assertion.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // The three deletes commit together; if any throws, setTransactionSuccessful is skipped and
      // endTransaction rolls them all back.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `InboxMessage`");
      _db.execSQL("DELETE FROM `OutboxMessage`");
      _db.execSQL("DELETE FROM `ChatTemplate`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // A full WAL checkpoint writes the deletions into the main database file, and VACUUM then
      // compacts it. SQLite does not allow VACUUM inside a transaction, so it is skipped while one
      // is still open.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // No shadow tables or views exist in this schema, so both maps are empty.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // These names must match the tables created below; a table left out here would not notify
    // observers of its changes.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "InboxMessage","OutboxMessage","ChatTemplate");
  }

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The 1 passed to Delegate is the schema version. The first hash is the same value that
    // createAllTables stores in room_master_table, so Room can compare the schema on disk with
    // this code.
    final RoomOpenHelper _openHelper = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // IF NOT EXISTS lets creation run against a file where a table is already present without
        // failing.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `InboxMessage` (`id` INTEGER NOT NULL, `fromId` INTEGER NOT NULL, `fromName` TEXT NOT NULL, `message` TEXT NOT NULL, `sentTime` INTEGER NOT NULL, `answerTime` INTEGER, `answerOptions` TEXT, `answer` TEXT, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `OutboxMessage` (`id` INTEGER NOT NULL, `toId` INTEGER NOT NULL, `toName` TEXT NOT NULL, `message` TEXT NOT NULL, `sentTime` INTEGER NOT NULL, `answerTime` INTEGER, `answerOptions` TEXT, `answer` TEXT, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `ChatTemplate` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `question` TEXT NOT NULL, `answers` TEXT)");
        // room_master_table keeps one row, id 42, whose identity_hash is replaced on each
        // creation.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '04d4f2a7fd4431b1392b590adbdf4650')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Only the three data tables are dropped, and room_master_table stays. Each registered
        // callback is then told that a destructive migration happened.
        _db.execSQL("DROP TABLE IF EXISTS `InboxMessage`");
        _db.execSQL("DROP TABLE IF EXISTS `OutboxMessage`");
        _db.execSQL("DROP TABLE IF EXISTS `ChatTemplate`");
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
        // The opened database is stored and the invalidation tracker is set up before user
        // callbacks run, so those callbacks already see a working tracker.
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
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
        // Clears any FTS sync triggers after a migration, even though this schema defines no FTS
        // tables.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Describes each expected table and compares it with what TableInfo.read finds in the
        // file. The tables are checked in the order InboxMessage, OutboxMessage, ChatTemplate, and
        // the first mismatch returns a failure showing both descriptions. In each Column, the
        // boolean is NOT NULL and the following number is the primary-key position, 1 for id and 0
        // for every other column.
        final HashMap<String, TableInfo.Column> _columnsInboxMessage = new HashMap<String, TableInfo.Column>(8);
        _columnsInboxMessage.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsInboxMessage.put("fromId", new TableInfo.Column("fromId", "INTEGER", true, 0, null, 1));
        _columnsInboxMessage.put("fromName", new TableInfo.Column("fromName", "TEXT", true, 0, null, 1));
        _columnsInboxMessage.put("message", new TableInfo.Column("message", "TEXT", true, 0, null, 1));
        _columnsInboxMessage.put("sentTime", new TableInfo.Column("sentTime", "INTEGER", true, 0, null, 1));
        // These three nullable columns match the columns created without NOT NULL above; changing
        // either side alone makes validation fail.
        _columnsInboxMessage.put("answerTime", new TableInfo.Column("answerTime", "INTEGER", false, 0, null, 1));
        _columnsInboxMessage.put("answerOptions", new TableInfo.Column("answerOptions", "TEXT", false, 0, null, 1));
        _columnsInboxMessage.put("answer", new TableInfo.Column("answer", "TEXT", false, 0, null, 1));
        // The empty foreign-key and index sets must match tables created with neither, or the
        // comparison fails.
        final HashSet<TableInfo.ForeignKey> _foreignKeysInboxMessage = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesInboxMessage = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoInboxMessage = new TableInfo("InboxMessage", _columnsInboxMessage, _foreignKeysInboxMessage, _indicesInboxMessage);
        final TableInfo _existingInboxMessage = TableInfo.read(_db, "InboxMessage");
        if (! _infoInboxMessage.equals(_existingInboxMessage)) {
          return new RoomOpenHelper.ValidationResult(false, "InboxMessage(se.pelnoto.beer.app.chat.InboxMessage).\n"
                  + " Expected:\n" + _infoInboxMessage + "\n"
                  + " Found:\n" + _existingInboxMessage);
        }
        // OutboxMessage mirrors InboxMessage, except that toId and toName replace fromId and
        // fromName.
        final HashMap<String, TableInfo.Column> _columnsOutboxMessage = new HashMap<String, TableInfo.Column>(8);
        _columnsOutboxMessage.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsOutboxMessage.put("toId", new TableInfo.Column("toId", "INTEGER", true, 0, null, 1));
        _columnsOutboxMessage.put("toName", new TableInfo.Column("toName", "TEXT", true, 0, null, 1));
        _columnsOutboxMessage.put("message", new TableInfo.Column("message", "TEXT", true, 0, null, 1));
        _columnsOutboxMessage.put("sentTime", new TableInfo.Column("sentTime", "INTEGER", true, 0, null, 1));
        _columnsOutboxMessage.put("answerTime", new TableInfo.Column("answerTime", "INTEGER", false, 0, null, 1));
        _columnsOutboxMessage.put("answerOptions", new TableInfo.Column("answerOptions", "TEXT", false, 0, null, 1));
        _columnsOutboxMessage.put("answer", new TableInfo.Column("answer", "TEXT", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysOutboxMessage = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesOutboxMessage = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoOutboxMessage = new TableInfo("OutboxMessage", _columnsOutboxMessage, _foreignKeysOutboxMessage, _indicesOutboxMessage);
        final TableInfo _existingOutboxMessage = TableInfo.read(_db, "OutboxMessage");
        if (! _infoOutboxMessage.equals(_existingOutboxMessage)) {
          return new RoomOpenHelper.ValidationResult(false, "OutboxMessage(se.pelnoto.beer.app.chat.OutboxMessage).\n"
                  + " Expected:\n" + _infoOutboxMessage + "\n"
                  + " Found:\n" + _existingOutboxMessage);
        }
        // ChatTemplate's id is described like the other primary keys, even though its CREATE
        // statement also uses AUTOINCREMENT.
        final HashMap<String, TableInfo.Column> _columnsChatTemplate = new HashMap<String, TableInfo.Column>(3);
        _columnsChatTemplate.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsChatTemplate.put("question", new TableInfo.Column("question", "TEXT", true, 0, null, 1));
        _columnsChatTemplate.put("answers", new TableInfo.Column("answers", "TEXT", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysChatTemplate = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesChatTemplate = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoChatTemplate = new TableInfo("ChatTemplate", _columnsChatTemplate, _foreignKeysChatTemplate, _indicesChatTemplate);
        final TableInfo _existingChatTemplate = TableInfo.read(_db, "ChatTemplate");
        if (! _infoChatTemplate.equals(_existingChatTemplate)) {
          return new RoomOpenHelper.ValidationResult(false, "ChatTemplate(se.pelnoto.beer.app.chat.ChatTemplate).\n"
                  + " Expected:\n" + _infoChatTemplate + "\n"
                  + " Found:\n" + _existingChatTemplate);
        }
        // Reached only when all three tables match their expected descriptions.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "04d4f2a7fd4431b1392b590adbdf4650", "2e115ce369a0ddb5c02946334cd828da");
    // The database file name comes from the configuration, and the Room helper above serves as the
    // SQLite callback for create, open and migration events.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(_openHelper).build();
    // The factory supplied in the configuration builds the real SQLite helper that Room will use.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public List<Migration> getAutoMigrations(
  Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    // No auto-migrations exist, so the list is empty.
    return Arrays.asList();
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    // No auto-migration specs are required, so an empty set is returned.
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // The DAO's required converters are registered under MessageDao, the type that
    // getMessageDao returns.
    _typeConvertersMap.put(MessageDao.class, MessageDaoImpl.getRequiredConverters());
    // Only the DAO has required converters, so this map has a single entry.
    return _typeConvertersMap;
  }
}
