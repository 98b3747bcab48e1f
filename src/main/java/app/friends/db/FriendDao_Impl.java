/*
 * Stores and reads Friend rows in a Room SQLite database on behalf of FriendDao's suspend and Flow
 * methods. Each write runs through CoroutinesRoom.execute inside its own begin,
 * setTransactionSuccessful and end sequence, so a thrown exception leaves nothing committed.
 * Whole-entity writes use the adapters built once in the constructor, and single-column updates
 * borrow a shared statement through acquire and release. Reads bind the id into a pooled
 * RoomSQLiteQuery and map each row into a new Friend, with DateTimeConverter and
 * DrinkTypeConverter turning stored millis and integer codes back into objects. One-shot reads
 * release their query as soon as the read ends, while Flow reads keep theirs bound so it can be
 * rerun whenever the friend table changes.
 */
package app.friends.db;

import android.database.Cursor;
import android.os.CancellationSignal;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlinx.coroutines.flow.Flow;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomDatabaseKt;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;

import org.joda.time.DateTime;

import app.converters.DateTimeConverter;
import app.converters.DrinkTypeConverter;

import se.pelnoto.beer.app.friends.Friend;
import se.pelnoto.beer.app.friends.FriendServerData;
import se.pelnoto.beer.common.button.glasses.Glass;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import androidx.sqlite.db.SupportSQLiteStatement;

/**
 * Maps the Friend table to FriendDao. Writes bind values by 1-based position into the SQL text
 * returned by each createQuery(), and reads map columns back by name. A column list, its placeholder count
 * and its binding indices must change together.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class FriendDao_Impl implements FriendDao {
  // The one database that every adapter, shared statement and query in this class is tied to. It
  // also supplies the beginTransaction, setTransactionSuccessful and endTransaction calls that
  // wrap each write, so all writes share its transaction rules.
  private final RoomDatabase __db;

  // Writes a whole Friend with INSERT OR REPLACE and is used by both insert and insertAll. Because
  // the row is replaced and not merged, every column takes the value carried by the Friend passed
  // in.
  private final EntityInsertionAdapter<Friend> __insertionAdapterOfFriend;

  // Deletes by primary key alone. Only getId() of the Friend passed to delete is read, so a stale
  // or partly filled Friend still removes the row with that id.
  private final EntityDeletionOrUpdateAdapter<Friend> __deletionAdapterOfFriend;

  // Updates a row from a FriendServerData keyed by its id. Its SET list leaves out
  // isNotificationShowing, address and isMuted, so those three columns keep their stored values
  // when this update runs.
  private final EntityDeletionOrUpdateAdapter<FriendServerData> __updateAdapterOfFriendServerData;

  // One reusable statement for setMuted. acquire() hands it out and release() takes it back, so
  // values must be bound between those two calls and never after release.
  private final SharedSQLiteStatement __preparedStmtOfSetMuted;

  // Shared statement behind setAlias. It writes only alias, so a null alias stores NULL and clears
  // that column for the given id.
  private final SharedSQLiteStatement __preparedStmtOfSetAlias;

  // Shared statement behind setNotificationShowing. It writes only the isNotificationShowing
  // column, which the server update adapter never touches.
  private final SharedSQLiteStatement __preparedStmtOfSetNotificationShowing;

  // Shared statement behind setAddress. It writes only address, which, like isNotificationShowing,
  // the server update adapter leaves alone.
  private final SharedSQLiteStatement __preparedStmtOfSetAddress;

  // Shared statement behind setMessage. It writes message and messageTime in one UPDATE, so the
  // text and its time always come from the same call.
  private final SharedSQLiteStatement __preparedStmtOfSetMessage;

  // Builds every adapter and shared statement once against the same database, so the DAO methods
  // reuse them instead of building SQL text on each call.
  public FriendDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // createQuery supplies the SQL text and bind fills its placeholders for one Friend; the
    // adapter calls bind once for each entity it inserts.
    this.__insertionAdapterOfFriend = new EntityInsertionAdapter<Friend>(__db) {
      @Override
      public String createQuery() {
        // Nineteen columns and nineteen placeholders. The index used for each value in bind() is
        // that column's position in this list, so adding a column in the middle shifts every later
        // index. A conflicting row is removed and replaced, so a re-insert overwrites alias, flags,
        // address and message with whatever this Friend holds, including nulls.
        return "INSERT OR REPLACE INTO `Friend` (`id`,`email`,`name`,`username`,`alias`,`drinkTimeStart`,`drinkTimeEnd`,`lastGlassType`,`longitude`,`latitude`,`accuracy`,`locationTime`,`isNotificationShowing`,`address`,`message`,`messageTime`,`isMuted`,`customDrink`,`statusText`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Friend value) {
        // Example: a Friend with id 7, email null and name "Ann" binds ?1=7, ?2=NULL and ?3="Ann".
        // Every nullable field takes the same null check, while id and the two flags are bound
        // without one.
        stmt.bindLong(1, value.getId());
        if (value.getEmail() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getEmail());
        }
        if (value.getName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getName());
        }
        if (value.getUsername() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getUsername());
        }
        if (value.getAlias() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getAlias());
        }
        final Long _tmp;
        // Each DateTime is stored as the Long that DateTimeConverter.toMillis returns. When that
        // result is null the column gets SQL NULL, not a number, and the read path turns NULL back
        // into a null DateTime.
        _tmp = DateTimeConverter.INSTANCE.toMillis(value.getDrinkTimeStart());
        if (_tmp == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, _tmp);
        }
        final Long _tmp_1;
        _tmp_1 = DateTimeConverter.INSTANCE.toMillis(value.getDrinkTimeEnd());
        if (_tmp_1 == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, _tmp_1);
        }
        final Integer _tmp_2;
        // The glass type is stored as the Integer code from DrinkTypeConverter.toCode, and a null
        // code is stored as NULL. The read path decodes it with fromCode, so both directions have
        // to agree on the codes.
        _tmp_2 = DrinkTypeConverter.INSTANCE.toCode(value.getLastGlassType());
        if (_tmp_2 == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindLong(8, _tmp_2);
        }
        // Longitude, latitude and accuracy are boxed Doubles. Each one is bound as a REAL value or
        // as NULL, so a missing location stays NULL instead of 0.0.
        if (value.getLongitude() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindDouble(9, value.getLongitude());
        }
        if (value.getLatitude() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindDouble(10, value.getLatitude());
        }
        if (value.getAccuracy() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindDouble(11, value.getAccuracy());
        }
        final Long _tmp_3;
        _tmp_3 = DateTimeConverter.INSTANCE.toMillis(value.getLocationTime());
        if (_tmp_3 == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindLong(12, _tmp_3);
        }
        final int _tmp_4;
        // Booleans are stored as 1 or 0. The read methods treat any nonzero value as true, so this
        // mapping and the "!= 0" checks there must stay in step.
        _tmp_4 = value.isNotificationShowing() ? 1 : 0;
        stmt.bindLong(13, _tmp_4);
        if (value.getAddress() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getAddress());
        }
        if (value.getMessage() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getMessage());
        }
        final Long _tmp_5;
        _tmp_5 = DateTimeConverter.INSTANCE.toMillis(value.getMessageTime());
        if (_tmp_5 == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindLong(16, _tmp_5);
        }
        final int _tmp_6;
        _tmp_6 = value.isMuted() ? 1 : 0;
        stmt.bindLong(17, _tmp_6);
        if (value.getCustomDrink() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.getCustomDrink());
        }
        if (value.getStatusText() == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.getStatusText());
        }
      }
    };
    // A Friend whose id matches no row deletes nothing. delete does not report this, because the
    // count returned by handle is not used.
    this.__deletionAdapterOfFriend = new EntityDeletionOrUpdateAdapter<Friend>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `Friend` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Friend value) {
        stmt.bindLong(1, value.getId());
      }
    };
    this.__updateAdapterOfFriendServerData = new EntityDeletionOrUpdateAdapter<FriendServerData>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a constraint conflict fail the statement with an exception. update then
        // never reaches setTransactionSuccessful, and endTransaction rolls the write back.
        return "UPDATE OR ABORT `Friend` SET `id` = ?,`email` = ?,`name` = ?,`username` = ?,`alias` = ?,`drinkTimeStart` = ?,`drinkTimeEnd` = ?,`lastGlassType` = ?,`longitude` = ?,`latitude` = ?,`accuracy` = ?,`locationTime` = ?,`message` = ?,`messageTime` = ?,`customDrink` = ?,`statusText` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FriendServerData value) {
        // Example: a FriendServerData with id 7 binds 7 at ?1 and again at ?17. The row therefore
        // keeps its key and is matched by that same key in the WHERE clause.
        stmt.bindLong(1, value.getId());
        if (value.getEmail() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getEmail());
        }
        if (value.getName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getName());
        }
        if (value.getUsername() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getUsername());
        }
        if (value.getAlias() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getAlias());
        }
        final Long _tmp;
        _tmp = DateTimeConverter.INSTANCE.toMillis(value.getDrinkTimeStart());
        if (_tmp == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, _tmp);
        }
        final Long _tmp_1;
        _tmp_1 = DateTimeConverter.INSTANCE.toMillis(value.getDrinkTimeEnd());
        if (_tmp_1 == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, _tmp_1);
        }
        final Integer _tmp_2;
        _tmp_2 = DrinkTypeConverter.INSTANCE.toCode(value.getLastGlassType());
        if (_tmp_2 == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindLong(8, _tmp_2);
        }
        if (value.getLongitude() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindDouble(9, value.getLongitude());
        }
        if (value.getLatitude() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindDouble(10, value.getLatitude());
        }
        if (value.getAccuracy() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindDouble(11, value.getAccuracy());
        }
        final Long _tmp_3;
        _tmp_3 = DateTimeConverter.INSTANCE.toMillis(value.getLocationTime());
        if (_tmp_3 == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindLong(12, _tmp_3);
        }
        // Index 13 is message here, while in the insert bind it is isNotificationShowing. This SET
        // list skips that column, so the indices of the two bind methods cannot be copied between
        // them.
        if (value.getMessage() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getMessage());
        }
        final Long _tmp_4;
        _tmp_4 = DateTimeConverter.INSTANCE.toMillis(value.getMessageTime());
        if (_tmp_4 == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindLong(14, _tmp_4);
        }
        if (value.getCustomDrink() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getCustomDrink());
        }
        if (value.getStatusText() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getStatusText());
        }
        // The 17th value fills the WHERE id=? clause. Sixteen SET columns plus this key give the
        // seventeen placeholders in createQuery.
        stmt.bindLong(17, value.getId());
      }
    };
    this.__preparedStmtOfSetMuted = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Two placeholders: ?1 takes isMuted as 1 or 0 and ?2 takes the id, matching the order in
        // which setMuted binds them.
        final String _query = "UPDATE friend SET isMuted=? WHERE id=?";
        return _query;
      }
    };
    this.__preparedStmtOfSetAlias = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // ?1 is the alias or NULL and ?2 is the id; setAlias binds them in that order.
        final String _query = "UPDATE friend SET alias=? WHERE id=?";
        return _query;
      }
    };
    this.__preparedStmtOfSetNotificationShowing = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // ?1 is the flag as 1 or 0 and ?2 is the id, the same layout as the mute statement.
        final String _query = "UPDATE friend SET isNotificationShowing=? WHERE id=?";
        return _query;
      }
    };
    this.__preparedStmtOfSetAddress = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // ?1 is the address or NULL and ?2 is the id; setAddress binds them in that order.
        final String _query = "UPDATE friend SET address=? WHERE id=?";
        return _query;
      }
    };
    this.__preparedStmtOfSetMessage = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Three placeholders in this order: message text, messageTime as millis, then id.
        // setMessage binds indices 1, 2 and 3 to match.
        final String _query = "UPDATE friend SET message=?, messageTime=? WHERE id=?";
        return _query;
      }
    };
  }

  // Calls the interface's default implementation of runTransaction.
  private Object runTransactionDefault(Continuation continuation) {
    // DefaultImpls holds the body of the interface method. Passing this makes that body call back
    // into this class's DAO methods.
    return FriendDao.DefaultImpls.runTransaction(this, continuation);
  }

  @Override
  public Object insert(final Friend fren, final Continuation<? super Unit> $completion) {
    // The insert runs inside try/finally, so endTransaction() runs even when the insert throws.
    // setTransactionSuccessful() is reached only after the insert returns normally.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // An existing row with the same id is replaced whole, so fields the caller left null
          // overwrite stored values with NULL.
          __insertionAdapterOfFriend.insert(fren);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object insertAll(final List<Friend> frens,
      final Continuation<? super Unit> $completion) {
    // If one Friend in the list fails, setTransactionSuccessful is skipped and the rows already
    // inserted from the same list are rolled back with it. An empty list runs no INSERT and
    // commits an empty transaction.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // The whole list goes through one adapter call between a single beginTransaction() and a
          // single endTransaction(). This differs from calling insert once per Friend.
          __insertionAdapterOfFriend.insert(frens);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object delete(final Friend fren, final Continuation<? super Unit> $completion) {
    // handle binds only the id and runs the DELETE, all within this method's own transaction.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __deletionAdapterOfFriend.handle(fren);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object update(final FriendServerData frens,
      final Continuation<? super Unit> $completion) {
    // Changes at most the row whose id matches. A FriendServerData with no stored row changes
    // nothing and raises no error, since the affected count is not read.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __updateAdapterOfFriendServerData.handle(frens);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object updateAll(final List<FriendServerData> frens,
      final Continuation<? super Unit> $completion) {
    // Each element runs its own UPDATE keyed by its own id. A failure on any one of them rolls
    // back the whole batch.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // The whole list goes through one adapter call between a single beginTransaction() and a
          // single endTransaction(), matching insertAll.
          __updateAdapterOfFriendServerData.handleMultiple(frens);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Runs the default implementation inside a database transaction.
  @Override
  public Object runTransaction(final Continuation<? super Unit> $completion) {
    // withTransaction suspends while the default body runs. DAO calls that body makes in the same
    // coroutine join this transaction, so they commit or roll back together.
    return RoomDatabaseKt.withTransaction(__db, (__cont) -> runTransactionDefault(__cont), $completion);
  }

  @Override
  public Object setMuted(final int id, final boolean isMuted,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // The statement is acquired and bound before beginTransaction. Only executeUpdateDelete
        // runs inside the transaction.
        final SupportSQLiteStatement _stmt = __preparedStmtOfSetMuted.acquire();
        int _argIndex = 1;
        // Example: setMuted(7, true) binds ?1=1 and ?2=7, which runs UPDATE friend SET isMuted=1
        // WHERE id=7.
        final int _tmp = isMuted ? 1 : 0;
        _stmt.bindLong(_argIndex, _tmp);
        _argIndex = 2;
        _stmt.bindLong(_argIndex, id);
        __db.beginTransaction();
        try {
          // The number of changed rows is not used, so an id with no stored row goes unreported.
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          // release(_stmt) sits in the same finally as endTransaction(), after it, so release
          // receives the shared statement on both the success and the failure path.
          __preparedStmtOfSetMuted.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Object setNotificationShowing(final int id, final boolean isShowing,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // Same flow as setMuted, on the isNotificationShowing column. Example:
        // setNotificationShowing(3, false) binds ?1=0 and ?2=3.
        final SupportSQLiteStatement _stmt = __preparedStmtOfSetNotificationShowing.acquire();
        int _argIndex = 1;
        final int _tmp = isShowing ? 1 : 0;
        _stmt.bindLong(_argIndex, _tmp);
        _argIndex = 2;
        _stmt.bindLong(_argIndex, id);
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          __preparedStmtOfSetNotificationShowing.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Object setAlias(final int id, final String alias,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfSetAlias.acquire();
        int _argIndex = 1;
        // A null alias binds NULL, so passing null clears the stored alias instead of leaving it
        // unchanged.
        if (alias == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, alias);
        }
        _argIndex = 2;
        _stmt.bindLong(_argIndex, id);
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          __preparedStmtOfSetAlias.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Object setAddress(final int id, final String address,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfSetAddress.acquire();
        int _argIndex = 1;
        // A null address binds NULL and clears the stored address. This is the only write in this
        // class besides insert that changes address.
        if (address == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, address);
        }
        _argIndex = 2;
        _stmt.bindLong(_argIndex, id);
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          __preparedStmtOfSetAddress.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Object setMessage(final int id, final String message, final DateTime messageTime,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfSetMessage.acquire();
        int _argIndex = 1;
        // Example: setMessage(7, "hi", null) binds ?1="hi", ?2=NULL and ?3=7. That stores the text
        // with no time.
        if (message == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, message);
        }
        _argIndex = 2;
        final Long _tmp;
        // Uses the same DateTimeConverter as the insert and update paths, so every write stores
        // messageTime in the same millisecond form.
        _tmp = DateTimeConverter.INSTANCE.toMillis(messageTime);
        if (_tmp == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindLong(_argIndex, _tmp);
        }
        _argIndex = 3;
        _stmt.bindLong(_argIndex, id);
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          __preparedStmtOfSetMessage.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Object getFriend(final int id, final Continuation<? super Friend> $completion) {
    // The WHERE clause matches the primary key, so LIMIT 1 only caps a result that holds at most
    // one row.
    final String _sql = "SELECT * FROM friend WHERE id=? LIMIT 1";
    // Takes a pooled query sized for one argument. The id is bound here, before the callable runs.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    // The signal is handed to CoroutinesRoom so the read can be aborted when the calling coroutine
    // is cancelled.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // false means a plain read: the callable opens no transaction of its own.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<Friend>() {
      @Override
      public Friend call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column positions are looked up by name once for each cursor. getColumnIndexOrThrow
          // throws when a name is missing from the SELECT * result, so renaming a table column
          // breaks every read method here.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "email");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfUsername = CursorUtil.getColumnIndexOrThrow(_cursor, "username");
          final int _cursorIndexOfAlias = CursorUtil.getColumnIndexOrThrow(_cursor, "alias");
          final int _cursorIndexOfDrinkTimeStart = CursorUtil.getColumnIndexOrThrow(_cursor, "drinkTimeStart");
          final int _cursorIndexOfDrinkTimeEnd = CursorUtil.getColumnIndexOrThrow(_cursor, "drinkTimeEnd");
          final int _cursorIndexOfLastGlassType = CursorUtil.getColumnIndexOrThrow(_cursor, "lastGlassType");
          final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
          final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
          final int _cursorIndexOfAccuracy = CursorUtil.getColumnIndexOrThrow(_cursor, "accuracy");
          final int _cursorIndexOfLocationTime = CursorUtil.getColumnIndexOrThrow(_cursor, "locationTime");
          final int _cursorIndexOfIsNotificationShowing = CursorUtil.getColumnIndexOrThrow(_cursor, "isNotificationShowing");
          final int _cursorIndexOfAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "address");
          final int _cursorIndexOfMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "message");
          final int _cursorIndexOfMessageTime = CursorUtil.getColumnIndexOrThrow(_cursor, "messageTime");
          final int _cursorIndexOfIsMuted = CursorUtil.getColumnIndexOrThrow(_cursor, "isMuted");
          final int _cursorIndexOfCustomDrink = CursorUtil.getColumnIndexOrThrow(_cursor, "customDrink");
          final int _cursorIndexOfStatusText = CursorUtil.getColumnIndexOrThrow(_cursor, "statusText");
          final Friend _result;
          // moveToFirst is false when no row has this id, which leads to the null result below.
          if(_cursor.moveToFirst()) {
            final int _tmpId;
            // id is read with no null check because it is the key the row was matched on.
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final String _tmpEmail;
            if (_cursor.isNull(_cursorIndexOfEmail)) {
              _tmpEmail = null;
            } else {
              _tmpEmail = _cursor.getString(_cursorIndexOfEmail);
            }
            final String _tmpName;
            if (_cursor.isNull(_cursorIndexOfName)) {
              _tmpName = null;
            } else {
              _tmpName = _cursor.getString(_cursorIndexOfName);
            }
            final String _tmpUsername;
            if (_cursor.isNull(_cursorIndexOfUsername)) {
              _tmpUsername = null;
            } else {
              _tmpUsername = _cursor.getString(_cursorIndexOfUsername);
            }
            final String _tmpAlias;
            if (_cursor.isNull(_cursorIndexOfAlias)) {
              _tmpAlias = null;
            } else {
              _tmpAlias = _cursor.getString(_cursorIndexOfAlias);
            }
            final DateTime _tmpDrinkTimeStart;
            final Long _tmp;
            if (_cursor.isNull(_cursorIndexOfDrinkTimeStart)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getLong(_cursorIndexOfDrinkTimeStart);
            }
            // The cursor is checked with isNull before getLong, so a NULL column reaches
            // fromMillis as null and not as a number.
            _tmpDrinkTimeStart = DateTimeConverter.INSTANCE.fromMillis(_tmp);
            final DateTime _tmpDrinkTimeEnd;
            final Long _tmp_1;
            if (_cursor.isNull(_cursorIndexOfDrinkTimeEnd)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getLong(_cursorIndexOfDrinkTimeEnd);
            }
            _tmpDrinkTimeEnd = DateTimeConverter.INSTANCE.fromMillis(_tmp_1);
            final Glass.DrinkType _tmpLastGlassType;
            final Integer _tmp_2;
            if (_cursor.isNull(_cursorIndexOfLastGlassType)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getInt(_cursorIndexOfLastGlassType);
            }
            // fromCode decodes the stored code with DrinkTypeConverter, the reverse of toCode on
            // the write path; a NULL column reaches it as null.
            _tmpLastGlassType = DrinkTypeConverter.INSTANCE.fromCode(_tmp_2);
            final Double _tmpLongitude;
            if (_cursor.isNull(_cursorIndexOfLongitude)) {
              _tmpLongitude = null;
            } else {
              _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
            }
            final Double _tmpLatitude;
            if (_cursor.isNull(_cursorIndexOfLatitude)) {
              _tmpLatitude = null;
            } else {
              _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
            }
            final Double _tmpAccuracy;
            if (_cursor.isNull(_cursorIndexOfAccuracy)) {
              _tmpAccuracy = null;
            } else {
              _tmpAccuracy = _cursor.getDouble(_cursorIndexOfAccuracy);
            }
            final DateTime _tmpLocationTime;
            final Long _tmp_3;
            if (_cursor.isNull(_cursorIndexOfLocationTime)) {
              _tmp_3 = null;
            } else {
              _tmp_3 = _cursor.getLong(_cursorIndexOfLocationTime);
            }
            _tmpLocationTime = DateTimeConverter.INSTANCE.fromMillis(_tmp_3);
            final boolean _tmpIsNotificationShowing;
            final int _tmp_4;
            _tmp_4 = _cursor.getInt(_cursorIndexOfIsNotificationShowing);
            // Any nonzero stored value reads as true. The writes store only 1 or 0, so the two
            // flags round-trip unchanged.
            _tmpIsNotificationShowing = _tmp_4 != 0;
            final String _tmpAddress;
            if (_cursor.isNull(_cursorIndexOfAddress)) {
              _tmpAddress = null;
            } else {
              _tmpAddress = _cursor.getString(_cursorIndexOfAddress);
            }
            final String _tmpMessage;
            if (_cursor.isNull(_cursorIndexOfMessage)) {
              _tmpMessage = null;
            } else {
              _tmpMessage = _cursor.getString(_cursorIndexOfMessage);
            }
            final DateTime _tmpMessageTime;
            final Long _tmp_5;
            if (_cursor.isNull(_cursorIndexOfMessageTime)) {
              _tmp_5 = null;
            } else {
              _tmp_5 = _cursor.getLong(_cursorIndexOfMessageTime);
            }
            _tmpMessageTime = DateTimeConverter.INSTANCE.fromMillis(_tmp_5);
            final boolean _tmpIsMuted;
            final int _tmp_6;
            _tmp_6 = _cursor.getInt(_cursorIndexOfIsMuted);
            _tmpIsMuted = _tmp_6 != 0;
            final String _tmpCustomDrink;
            if (_cursor.isNull(_cursorIndexOfCustomDrink)) {
              _tmpCustomDrink = null;
            } else {
              _tmpCustomDrink = _cursor.getString(_cursorIndexOfCustomDrink);
            }
            final String _tmpStatusText;
            if (_cursor.isNull(_cursorIndexOfStatusText)) {
              _tmpStatusText = null;
            } else {
              _tmpStatusText = _cursor.getString(_cursorIndexOfStatusText);
            }
            // The Friend constructor takes its values by position. Swapping two values of the same
            // type, such as name and username, would still compile but would mix the fields, so
            // this order must follow the constructor.
            _result = new Friend(_tmpId,_tmpEmail,_tmpName,_tmpUsername,_tmpAlias,_tmpDrinkTimeStart,_tmpDrinkTimeEnd,_tmpLastGlassType,_tmpLongitude,_tmpLatitude,_tmpAccuracy,_tmpLocationTime,_tmpIsNotificationShowing,_tmpAddress,_tmpMessage,_tmpMessageTime,_tmpIsMuted,_tmpCustomDrink,_tmpStatusText);
          } else {
            // No row gives a null completion, so callers of getFriend must handle null.
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          // release() runs on both the success and the failure path, after the cursor is closed.
          _statement.release();
        }
      }
    }, $completion);
  }

  @Override
  public Flow<Friend> observeFriend(final int id) {
    final String _sql = "SELECT * FROM friend WHERE id=? LIMIT 1";
    // The query is acquired and bound once, outside the callable, because each rerun of call()
    // reuses the same bound statement.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    // createFlow watches the friend table and reruns call() after each change to it. Each rerun
    // emits the current row, or null once that friend is gone.
    return CoroutinesRoom.createFlow(__db, false, new String[]{"friend"}, new Callable<Friend>() {
      @Override
      public Friend call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "email");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfUsername = CursorUtil.getColumnIndexOrThrow(_cursor, "username");
          final int _cursorIndexOfAlias = CursorUtil.getColumnIndexOrThrow(_cursor, "alias");
          final int _cursorIndexOfDrinkTimeStart = CursorUtil.getColumnIndexOrThrow(_cursor, "drinkTimeStart");
          final int _cursorIndexOfDrinkTimeEnd = CursorUtil.getColumnIndexOrThrow(_cursor, "drinkTimeEnd");
          final int _cursorIndexOfLastGlassType = CursorUtil.getColumnIndexOrThrow(_cursor, "lastGlassType");
          final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
          final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
          final int _cursorIndexOfAccuracy = CursorUtil.getColumnIndexOrThrow(_cursor, "accuracy");
          final int _cursorIndexOfLocationTime = CursorUtil.getColumnIndexOrThrow(_cursor, "locationTime");
          final int _cursorIndexOfIsNotificationShowing = CursorUtil.getColumnIndexOrThrow(_cursor, "isNotificationShowing");
          final int _cursorIndexOfAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "address");
          final int _cursorIndexOfMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "message");
          final int _cursorIndexOfMessageTime = CursorUtil.getColumnIndexOrThrow(_cursor, "messageTime");
          final int _cursorIndexOfIsMuted = CursorUtil.getColumnIndexOrThrow(_cursor, "isMuted");
          final int _cursorIndexOfCustomDrink = CursorUtil.getColumnIndexOrThrow(_cursor, "customDrink");
          final int _cursorIndexOfStatusText = CursorUtil.getColumnIndexOrThrow(_cursor, "statusText");
          final Friend _result;
          // This mapping matches getFriend column for column. A change to how one column is read
          // has to be made in all four read methods.
          if(_cursor.moveToFirst()) {
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final String _tmpEmail;
            if (_cursor.isNull(_cursorIndexOfEmail)) {
              _tmpEmail = null;
            } else {
              _tmpEmail = _cursor.getString(_cursorIndexOfEmail);
            }
            final String _tmpName;
            if (_cursor.isNull(_cursorIndexOfName)) {
              _tmpName = null;
            } else {
              _tmpName = _cursor.getString(_cursorIndexOfName);
            }
            final String _tmpUsername;
            if (_cursor.isNull(_cursorIndexOfUsername)) {
              _tmpUsername = null;
            } else {
              _tmpUsername = _cursor.getString(_cursorIndexOfUsername);
            }
            final String _tmpAlias;
            if (_cursor.isNull(_cursorIndexOfAlias)) {
              _tmpAlias = null;
            } else {
              _tmpAlias = _cursor.getString(_cursorIndexOfAlias);
            }
            final DateTime _tmpDrinkTimeStart;
            final Long _tmp;
            if (_cursor.isNull(_cursorIndexOfDrinkTimeStart)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getLong(_cursorIndexOfDrinkTimeStart);
            }
            _tmpDrinkTimeStart = DateTimeConverter.INSTANCE.fromMillis(_tmp);
            final DateTime _tmpDrinkTimeEnd;
            final Long _tmp_1;
            if (_cursor.isNull(_cursorIndexOfDrinkTimeEnd)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getLong(_cursorIndexOfDrinkTimeEnd);
            }
            _tmpDrinkTimeEnd = DateTimeConverter.INSTANCE.fromMillis(_tmp_1);
            final Glass.DrinkType _tmpLastGlassType;
            final Integer _tmp_2;
            if (_cursor.isNull(_cursorIndexOfLastGlassType)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getInt(_cursorIndexOfLastGlassType);
            }
            _tmpLastGlassType = DrinkTypeConverter.INSTANCE.fromCode(_tmp_2);
            final Double _tmpLongitude;
            if (_cursor.isNull(_cursorIndexOfLongitude)) {
              _tmpLongitude = null;
            } else {
              _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
            }
            final Double _tmpLatitude;
            if (_cursor.isNull(_cursorIndexOfLatitude)) {
              _tmpLatitude = null;
            } else {
              _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
            }
            final Double _tmpAccuracy;
            if (_cursor.isNull(_cursorIndexOfAccuracy)) {
              _tmpAccuracy = null;
            } else {
              _tmpAccuracy = _cursor.getDouble(_cursorIndexOfAccuracy);
            }
            final DateTime _tmpLocationTime;
            final Long _tmp_3;
            if (_cursor.isNull(_cursorIndexOfLocationTime)) {
              _tmp_3 = null;
            } else {
              _tmp_3 = _cursor.getLong(_cursorIndexOfLocationTime);
            }
            _tmpLocationTime = DateTimeConverter.INSTANCE.fromMillis(_tmp_3);
            final boolean _tmpIsNotificationShowing;
            final int _tmp_4;
            _tmp_4 = _cursor.getInt(_cursorIndexOfIsNotificationShowing);
            _tmpIsNotificationShowing = _tmp_4 != 0;
            final String _tmpAddress;
            if (_cursor.isNull(_cursorIndexOfAddress)) {
              _tmpAddress = null;
            } else {
              _tmpAddress = _cursor.getString(_cursorIndexOfAddress);
            }
            final String _tmpMessage;
            if (_cursor.isNull(_cursorIndexOfMessage)) {
              _tmpMessage = null;
            } else {
              _tmpMessage = _cursor.getString(_cursorIndexOfMessage);
            }
            final DateTime _tmpMessageTime;
            final Long _tmp_5;
            if (_cursor.isNull(_cursorIndexOfMessageTime)) {
              _tmp_5 = null;
            } else {
              _tmp_5 = _cursor.getLong(_cursorIndexOfMessageTime);
            }
            _tmpMessageTime = DateTimeConverter.INSTANCE.fromMillis(_tmp_5);
            final boolean _tmpIsMuted;
            final int _tmp_6;
            _tmp_6 = _cursor.getInt(_cursorIndexOfIsMuted);
            _tmpIsMuted = _tmp_6 != 0;
            final String _tmpCustomDrink;
            if (_cursor.isNull(_cursorIndexOfCustomDrink)) {
              _tmpCustomDrink = null;
            } else {
              _tmpCustomDrink = _cursor.getString(_cursorIndexOfCustomDrink);
            }
            final String _tmpStatusText;
            if (_cursor.isNull(_cursorIndexOfStatusText)) {
              _tmpStatusText = null;
            } else {
              _tmpStatusText = _cursor.getString(_cursorIndexOfStatusText);
            }
            _result = new Friend(_tmpId,_tmpEmail,_tmpName,_tmpUsername,_tmpAlias,_tmpDrinkTimeStart,_tmpDrinkTimeEnd,_tmpLastGlassType,_tmpLongitude,_tmpLatitude,_tmpAccuracy,_tmpLocationTime,_tmpIsNotificationShowing,_tmpAddress,_tmpMessage,_tmpMessageTime,_tmpIsMuted,_tmpCustomDrink,_tmpStatusText);
          } else {
            // After the row is deleted the Flow emits null, so collectors of observeFriend must
            // handle null values.
            _result = null;
          }
          return _result;
        } finally {
          // Only the cursor is closed here. _statement stays bound for later calls of call() and
          // reaches release() only in finalize.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // Runs when this callable is collected. It is the only point where the bound query reaches
        // release(), so it must not move into call().
        _statement.release();
      }
    });
  }

  @Override
  public Flow<List<Friend>> observeFriends() {
    final String _sql = "SELECT * FROM friend";
    // Zero arguments, because this SQL has no placeholder; nothing is bound before the Flow is
    // created.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Emits the whole table on every change to friend. Each emission is a new list built from a
    // fresh cursor, so earlier emitted lists are never changed afterwards.
    return CoroutinesRoom.createFlow(__db, false, new String[]{"friend"}, new Callable<List<Friend>>() {
      @Override
      public List<Friend> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "email");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfUsername = CursorUtil.getColumnIndexOrThrow(_cursor, "username");
          final int _cursorIndexOfAlias = CursorUtil.getColumnIndexOrThrow(_cursor, "alias");
          final int _cursorIndexOfDrinkTimeStart = CursorUtil.getColumnIndexOrThrow(_cursor, "drinkTimeStart");
          final int _cursorIndexOfDrinkTimeEnd = CursorUtil.getColumnIndexOrThrow(_cursor, "drinkTimeEnd");
          final int _cursorIndexOfLastGlassType = CursorUtil.getColumnIndexOrThrow(_cursor, "lastGlassType");
          final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
          final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
          final int _cursorIndexOfAccuracy = CursorUtil.getColumnIndexOrThrow(_cursor, "accuracy");
          final int _cursorIndexOfLocationTime = CursorUtil.getColumnIndexOrThrow(_cursor, "locationTime");
          final int _cursorIndexOfIsNotificationShowing = CursorUtil.getColumnIndexOrThrow(_cursor, "isNotificationShowing");
          final int _cursorIndexOfAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "address");
          final int _cursorIndexOfMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "message");
          final int _cursorIndexOfMessageTime = CursorUtil.getColumnIndexOrThrow(_cursor, "messageTime");
          final int _cursorIndexOfIsMuted = CursorUtil.getColumnIndexOrThrow(_cursor, "isMuted");
          final int _cursorIndexOfCustomDrink = CursorUtil.getColumnIndexOrThrow(_cursor, "customDrink");
          final int _cursorIndexOfStatusText = CursorUtil.getColumnIndexOrThrow(_cursor, "statusText");
          // The list is sized from getCount. An empty table gives an empty list, never null.
          final List<Friend> _result = new ArrayList<Friend>(_cursor.getCount());
          // A new cursor starts before its first row, so moveToNext visits each row once and then
          // returns false.
          while(_cursor.moveToNext()) {
            final Friend _item;
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final String _tmpEmail;
            if (_cursor.isNull(_cursorIndexOfEmail)) {
              _tmpEmail = null;
            } else {
              _tmpEmail = _cursor.getString(_cursorIndexOfEmail);
            }
            final String _tmpName;
            if (_cursor.isNull(_cursorIndexOfName)) {
              _tmpName = null;
            } else {
              _tmpName = _cursor.getString(_cursorIndexOfName);
            }
            final String _tmpUsername;
            if (_cursor.isNull(_cursorIndexOfUsername)) {
              _tmpUsername = null;
            } else {
              _tmpUsername = _cursor.getString(_cursorIndexOfUsername);
            }
            final String _tmpAlias;
            if (_cursor.isNull(_cursorIndexOfAlias)) {
              _tmpAlias = null;
            } else {
              _tmpAlias = _cursor.getString(_cursorIndexOfAlias);
            }
            final DateTime _tmpDrinkTimeStart;
            final Long _tmp;
            if (_cursor.isNull(_cursorIndexOfDrinkTimeStart)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getLong(_cursorIndexOfDrinkTimeStart);
            }
            _tmpDrinkTimeStart = DateTimeConverter.INSTANCE.fromMillis(_tmp);
            final DateTime _tmpDrinkTimeEnd;
            final Long _tmp_1;
            if (_cursor.isNull(_cursorIndexOfDrinkTimeEnd)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getLong(_cursorIndexOfDrinkTimeEnd);
            }
            _tmpDrinkTimeEnd = DateTimeConverter.INSTANCE.fromMillis(_tmp_1);
            final Glass.DrinkType _tmpLastGlassType;
            final Integer _tmp_2;
            if (_cursor.isNull(_cursorIndexOfLastGlassType)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getInt(_cursorIndexOfLastGlassType);
            }
            _tmpLastGlassType = DrinkTypeConverter.INSTANCE.fromCode(_tmp_2);
            final Double _tmpLongitude;
            if (_cursor.isNull(_cursorIndexOfLongitude)) {
              _tmpLongitude = null;
            } else {
              _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
            }
            final Double _tmpLatitude;
            if (_cursor.isNull(_cursorIndexOfLatitude)) {
              _tmpLatitude = null;
            } else {
              _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
            }
            final Double _tmpAccuracy;
            if (_cursor.isNull(_cursorIndexOfAccuracy)) {
              _tmpAccuracy = null;
            } else {
              _tmpAccuracy = _cursor.getDouble(_cursorIndexOfAccuracy);
            }
            final DateTime _tmpLocationTime;
            final Long _tmp_3;
            if (_cursor.isNull(_cursorIndexOfLocationTime)) {
              _tmp_3 = null;
            } else {
              _tmp_3 = _cursor.getLong(_cursorIndexOfLocationTime);
            }
            _tmpLocationTime = DateTimeConverter.INSTANCE.fromMillis(_tmp_3);
            final boolean _tmpIsNotificationShowing;
            final int _tmp_4;
            _tmp_4 = _cursor.getInt(_cursorIndexOfIsNotificationShowing);
            _tmpIsNotificationShowing = _tmp_4 != 0;
            final String _tmpAddress;
            if (_cursor.isNull(_cursorIndexOfAddress)) {
              _tmpAddress = null;
            } else {
              _tmpAddress = _cursor.getString(_cursorIndexOfAddress);
            }
            final String _tmpMessage;
            if (_cursor.isNull(_cursorIndexOfMessage)) {
              _tmpMessage = null;
            } else {
              _tmpMessage = _cursor.getString(_cursorIndexOfMessage);
            }
            final DateTime _tmpMessageTime;
            final Long _tmp_5;
            if (_cursor.isNull(_cursorIndexOfMessageTime)) {
              _tmp_5 = null;
            } else {
              _tmp_5 = _cursor.getLong(_cursorIndexOfMessageTime);
            }
            _tmpMessageTime = DateTimeConverter.INSTANCE.fromMillis(_tmp_5);
            final boolean _tmpIsMuted;
            final int _tmp_6;
            _tmp_6 = _cursor.getInt(_cursorIndexOfIsMuted);
            _tmpIsMuted = _tmp_6 != 0;
            final String _tmpCustomDrink;
            if (_cursor.isNull(_cursorIndexOfCustomDrink)) {
              _tmpCustomDrink = null;
            } else {
              _tmpCustomDrink = _cursor.getString(_cursorIndexOfCustomDrink);
            }
            final String _tmpStatusText;
            if (_cursor.isNull(_cursorIndexOfStatusText)) {
              _tmpStatusText = null;
            } else {
              _tmpStatusText = _cursor.getString(_cursorIndexOfStatusText);
            }
            _item = new Friend(_tmpId,_tmpEmail,_tmpName,_tmpUsername,_tmpAlias,_tmpDrinkTimeStart,_tmpDrinkTimeEnd,_tmpLastGlassType,_tmpLongitude,_tmpLatitude,_tmpAccuracy,_tmpLocationTime,_tmpIsNotificationShowing,_tmpAddress,_tmpMessage,_tmpMessageTime,_tmpIsMuted,_tmpCustomDrink,_tmpStatusText);
            // Rows are added in cursor order. The SELECT has no ORDER BY, so SQLite makes no
            // promise about that order.
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public Object getFriends(final Continuation<? super List<Friend>> $completion) {
    final String _sql = "SELECT * FROM friend";
    // A fresh pooled query is taken on each call, because the finally block below releases it
    // after its single read.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // Same read as observeFriends but one-shot: the result is a single snapshot and later table
    // changes do not reach it.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<Friend>>() {
      @Override
      public List<Friend> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "email");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfUsername = CursorUtil.getColumnIndexOrThrow(_cursor, "username");
          final int _cursorIndexOfAlias = CursorUtil.getColumnIndexOrThrow(_cursor, "alias");
          final int _cursorIndexOfDrinkTimeStart = CursorUtil.getColumnIndexOrThrow(_cursor, "drinkTimeStart");
          final int _cursorIndexOfDrinkTimeEnd = CursorUtil.getColumnIndexOrThrow(_cursor, "drinkTimeEnd");
          final int _cursorIndexOfLastGlassType = CursorUtil.getColumnIndexOrThrow(_cursor, "lastGlassType");
          final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
          final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
          final int _cursorIndexOfAccuracy = CursorUtil.getColumnIndexOrThrow(_cursor, "accuracy");
          final int _cursorIndexOfLocationTime = CursorUtil.getColumnIndexOrThrow(_cursor, "locationTime");
          final int _cursorIndexOfIsNotificationShowing = CursorUtil.getColumnIndexOrThrow(_cursor, "isNotificationShowing");
          final int _cursorIndexOfAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "address");
          final int _cursorIndexOfMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "message");
          final int _cursorIndexOfMessageTime = CursorUtil.getColumnIndexOrThrow(_cursor, "messageTime");
          final int _cursorIndexOfIsMuted = CursorUtil.getColumnIndexOrThrow(_cursor, "isMuted");
          final int _cursorIndexOfCustomDrink = CursorUtil.getColumnIndexOrThrow(_cursor, "customDrink");
          final int _cursorIndexOfStatusText = CursorUtil.getColumnIndexOrThrow(_cursor, "statusText");
          // An empty table completes with an empty list, not null.
          final List<Friend> _result = new ArrayList<Friend>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final Friend _item;
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final String _tmpEmail;
            if (_cursor.isNull(_cursorIndexOfEmail)) {
              _tmpEmail = null;
            } else {
              _tmpEmail = _cursor.getString(_cursorIndexOfEmail);
            }
            final String _tmpName;
            if (_cursor.isNull(_cursorIndexOfName)) {
              _tmpName = null;
            } else {
              _tmpName = _cursor.getString(_cursorIndexOfName);
            }
            final String _tmpUsername;
            if (_cursor.isNull(_cursorIndexOfUsername)) {
              _tmpUsername = null;
            } else {
              _tmpUsername = _cursor.getString(_cursorIndexOfUsername);
            }
            final String _tmpAlias;
            if (_cursor.isNull(_cursorIndexOfAlias)) {
              _tmpAlias = null;
            } else {
              _tmpAlias = _cursor.getString(_cursorIndexOfAlias);
            }
            final DateTime _tmpDrinkTimeStart;
            final Long _tmp;
            if (_cursor.isNull(_cursorIndexOfDrinkTimeStart)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getLong(_cursorIndexOfDrinkTimeStart);
            }
            _tmpDrinkTimeStart = DateTimeConverter.INSTANCE.fromMillis(_tmp);
            final DateTime _tmpDrinkTimeEnd;
            final Long _tmp_1;
            if (_cursor.isNull(_cursorIndexOfDrinkTimeEnd)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getLong(_cursorIndexOfDrinkTimeEnd);
            }
            _tmpDrinkTimeEnd = DateTimeConverter.INSTANCE.fromMillis(_tmp_1);
            final Glass.DrinkType _tmpLastGlassType;
            final Integer _tmp_2;
            if (_cursor.isNull(_cursorIndexOfLastGlassType)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getInt(_cursorIndexOfLastGlassType);
            }
            _tmpLastGlassType = DrinkTypeConverter.INSTANCE.fromCode(_tmp_2);
            final Double _tmpLongitude;
            if (_cursor.isNull(_cursorIndexOfLongitude)) {
              _tmpLongitude = null;
            } else {
              _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
            }
            final Double _tmpLatitude;
            if (_cursor.isNull(_cursorIndexOfLatitude)) {
              _tmpLatitude = null;
            } else {
              _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
            }
            final Double _tmpAccuracy;
            if (_cursor.isNull(_cursorIndexOfAccuracy)) {
              _tmpAccuracy = null;
            } else {
              _tmpAccuracy = _cursor.getDouble(_cursorIndexOfAccuracy);
            }
            final DateTime _tmpLocationTime;
            final Long _tmp_3;
            if (_cursor.isNull(_cursorIndexOfLocationTime)) {
              _tmp_3 = null;
            } else {
              _tmp_3 = _cursor.getLong(_cursorIndexOfLocationTime);
            }
            _tmpLocationTime = DateTimeConverter.INSTANCE.fromMillis(_tmp_3);
            final boolean _tmpIsNotificationShowing;
            final int _tmp_4;
            _tmp_4 = _cursor.getInt(_cursorIndexOfIsNotificationShowing);
            _tmpIsNotificationShowing = _tmp_4 != 0;
            final String _tmpAddress;
            if (_cursor.isNull(_cursorIndexOfAddress)) {
              _tmpAddress = null;
            } else {
              _tmpAddress = _cursor.getString(_cursorIndexOfAddress);
            }
            final String _tmpMessage;
            if (_cursor.isNull(_cursorIndexOfMessage)) {
              _tmpMessage = null;
            } else {
              _tmpMessage = _cursor.getString(_cursorIndexOfMessage);
            }
            final DateTime _tmpMessageTime;
            final Long _tmp_5;
            if (_cursor.isNull(_cursorIndexOfMessageTime)) {
              _tmp_5 = null;
            } else {
              _tmp_5 = _cursor.getLong(_cursorIndexOfMessageTime);
            }
            _tmpMessageTime = DateTimeConverter.INSTANCE.fromMillis(_tmp_5);
            final boolean _tmpIsMuted;
            final int _tmp_6;
            _tmp_6 = _cursor.getInt(_cursorIndexOfIsMuted);
            _tmpIsMuted = _tmp_6 != 0;
            final String _tmpCustomDrink;
            if (_cursor.isNull(_cursorIndexOfCustomDrink)) {
              _tmpCustomDrink = null;
            } else {
              _tmpCustomDrink = _cursor.getString(_cursorIndexOfCustomDrink);
            }
            final String _tmpStatusText;
            if (_cursor.isNull(_cursorIndexOfStatusText)) {
              _tmpStatusText = null;
            } else {
              _tmpStatusText = _cursor.getString(_cursorIndexOfStatusText);
            }
            _item = new Friend(_tmpId,_tmpEmail,_tmpName,_tmpUsername,_tmpAlias,_tmpDrinkTimeStart,_tmpDrinkTimeEnd,_tmpLastGlassType,_tmpLongitude,_tmpLatitude,_tmpAccuracy,_tmpLocationTime,_tmpIsNotificationShowing,_tmpAddress,_tmpMessage,_tmpMessageTime,_tmpIsMuted,_tmpCustomDrink,_tmpStatusText);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          // Unlike observeFriends, release() runs after each read here, because this query object
          // serves this one read only.
          _statement.release();
        }
      }
    }, $completion);
  }

  public static List<Class<?>> getRequiredConverters() {
    // Always returns an empty list. The two converters used in this class are reached through
    // their INSTANCE fields, not through this list.
    return Collections.emptyList();
  }
}
