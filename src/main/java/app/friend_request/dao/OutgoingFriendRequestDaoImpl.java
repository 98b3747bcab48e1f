/*
 * Stores and reads OutgoingFriendRequest entities in the OutgoingFriendRequest table through Room,
 * mirroring the incoming-request mapping column for column. Adapters and a shared delete-by-id
 * statement are created once in the constructor and reused by the suspend write methods, each of
 * which runs inside a database transaction. One-shot reads acquire a pooled query, bind any id,
 * map the cursor by column name and release the query when done. observeOutgoingRequests keeps one
 * query for the life of its Flow and re-emits the full table after each invalidation.
 */
package app.friend_request.dao;

import android.database.Cursor;
import android.os.CancellationSignal;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import androidx.room.CoroutinesRoom;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import kotlinx.coroutines.flow.Flow;

import se.pelnoto.beer.app.friend_request.model.OutgoingFriendRequest;

@SuppressWarnings({"unchecked", "deprecation"})
public final class OutgoingFriendRequestDaoImpl implements OutgoingFriendRequestDao {
  // Shared by all adapters and queries here, and the source of the transaction calls wrapped
  // around every write.
  private final RoomDatabase __db;

  // Reused for every insert. The REPLACE clause makes an existing id be overwritten rather than
  // raise a conflict.
  private final EntityInsertionAdapter<OutgoingFriendRequest> __insertionAdapterOfOutgoingFriendRequest;

  // Matches rows on id only, so the other fields of the passed entity have no effect on what is
  // deleted.
  private final EntityDeletionOrUpdateAdapter<OutgoingFriendRequest> __deletionAdapterOfOutgoingFriendRequest;

  // Writes all five columns back to the row with the entity's id. ABORT makes a constraint
  // conflict fail the statement.
  private final EntityDeletionOrUpdateAdapter<OutgoingFriendRequest> __updateAdapterOfOutgoingFriendRequest;

  // A single reusable statement for the id-based delete. deleteOutgoingRequestById must pair every
  // acquire with a release.
  private final SharedSQLiteStatement __preparedStmtOfDeleteOutgoingRequestById;

  // In every adapter, the placeholder order in createQuery has to line up with the positions its
  // bind method fills.
  public OutgoingFriendRequestDaoImpl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfOutgoingFriendRequest = new EntityInsertionAdapter<OutgoingFriendRequest>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `OutgoingFriendRequest` (`id`,`email`,`name`,`username`,`dismissed`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(final SupportSQLiteStatement statement,
          final OutgoingFriendRequest entity) {
        // Column positions are 1 id, 2 email, 3 name, 4 username and 5 dismissed. An entity with
        // id 3, email "e", name null, username "u" and dismissed 1 binds (3, 'e', NULL, 'u', 1).
        statement.bindLong(1, entity.getId());
        // The three text fields are nullable, and each one is checked so that a null goes through
        // bindNull and never through bindString.
        if (entity.getEmail() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getEmail());
        }
        if (entity.getName() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getName());
        }
        if (entity.getUsername() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getUsername());
        }
        // dismissed is written with bindLong, so the column receives an integer.
        statement.bindLong(5, entity.getDismissed());
      }
    };
    this.__deletionAdapterOfOutgoingFriendRequest = new EntityDeletionOrUpdateAdapter<OutgoingFriendRequest>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `OutgoingFriendRequest` WHERE `id` = ?";
      }

      @Override
      public void bind(final SupportSQLiteStatement statement,
          final OutgoingFriendRequest entity) {
        statement.bindLong(1, entity.getId());
      }
    };
    this.__updateAdapterOfOutgoingFriendRequest = new EntityDeletionOrUpdateAdapter<OutgoingFriendRequest>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `OutgoingFriendRequest` SET `id` = ?,`email` = ?,`name` = ?,`username` = ?,`dismissed` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(final SupportSQLiteStatement statement,
          final OutgoingFriendRequest entity) {
        // getId fills both position 1, the SET value, and position 6, the WHERE key. An update
        // therefore keeps the key: for id 3 it runs SET id = 3, ... WHERE id = 3.
        statement.bindLong(1, entity.getId());
        if (entity.getEmail() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getEmail());
        }
        if (entity.getName() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getName());
        }
        if (entity.getUsername() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getUsername());
        }
        statement.bindLong(5, entity.getDismissed());
        statement.bindLong(6, entity.getId());
      }
    };
    this.__preparedStmtOfDeleteOutgoingRequestById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String query = "DELETE FROM OutgoingFriendRequest WHERE id=?";
        return query;
      }
    };
  }

  // This is a suspend function in Java form. The true flag sends the callable to Room's
  // transaction dispatcher, and the Object return carries either Unit or a suspension marker.
  @Override
  public Object deleteOutgoingRequestById(final int id, final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteOutgoingRequestById.acquire();
        _stmt.bindLong(1, id);
        // A failure inside executeUpdateDelete skips setTransactionSuccessful, so endTransaction
        // undoes the delete.
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          // Both calls in finally run even if executeUpdateDelete throws. release receives the
          // statement obtained from acquire above.
          __db.endTransaction();
          __preparedStmtOfDeleteOutgoingRequestById.release(_stmt);
        }
      }
    }, continuation);
  }

  @Override
  public Object getOutgoingRequestById(final int id,
      final Continuation<? super OutgoingFriendRequest> continuation) {
    final String _sql = "SELECT * FROM OutgoingFriendRequest WHERE id=? LIMIT 1";
    // The 1 reserves a single bind slot. It is filled here, before execution, so the callable only
    // needs to run the query.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    // Cancelling the calling coroutine lets Room cancel the in-flight query through this signal.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<OutgoingFriendRequest>() {
      @Override
      public OutgoingFriendRequest call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Indexes are resolved by column name once per call. If a column is missing,
          // getColumnIndexOrThrow throws instead of the code reading the wrong position.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "email");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfUsername = CursorUtil.getColumnIndexOrThrow(_cursor, "username");
          final int _cursorIndexOfDismissed = CursorUtil.getColumnIndexOrThrow(_cursor, "dismissed");
          final OutgoingFriendRequest _result;
          // With no row for the id, moveToFirst returns false and the result is null. LIMIT 1 caps
          // the read at one row.
          if (_cursor.moveToFirst()) {
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final String _tmpEmail;
            // A text column holding SQL NULL yields a Java null, because isNull is tested before
            // getString.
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
            final int _tmpDismissed;
            _tmpDismissed = _cursor.getInt(_cursorIndexOfDismissed);
            _result = new OutgoingFriendRequest(_tmpId,_tmpEmail,_tmpName,_tmpUsername,_tmpDismissed);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          // The query object was acquired for this call alone, so it goes back to the pool after
          // the cursor closes.
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  @Override
  public Object insertOutgoingRequests(final OutgoingFriendRequest[] entities,
      final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // If any element fails, setTransactionSuccessful is never reached and endTransaction
        // discards the earlier elements of the same array too. Array order decides which values
        // survive when ids repeat: the last element with a given id wins.
        __db.beginTransaction();
        try {
          // All entities pass through a single insert call between beginTransaction and
          // setTransactionSuccessful, and each one is inserted or replaces its existing row.
          __insertionAdapterOfOutgoingFriendRequest.insert(entities);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object deleteOutgoingRequest(final OutgoingFriendRequest entity,
      final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // handle binds only the entity's id and executes the delete. A missing row leaves the
          // table unchanged.
          __deletionAdapterOfOutgoingFriendRequest.handle(entity);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object loadOutgoingRequests(
      final Continuation<? super List<OutgoingFriendRequest>> continuation) {
    // A one-shot read of every row, run outside a transaction (the false flag), with a new pooled
    // query for each call.
    final String _sql = "SELECT * FROM OutgoingFriendRequest";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<OutgoingFriendRequest>>() {
      @Override
      public List<OutgoingFriendRequest> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "email");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfUsername = CursorUtil.getColumnIndexOrThrow(_cursor, "username");
          final int _cursorIndexOfDismissed = CursorUtil.getColumnIndexOrThrow(_cursor, "dismissed");
          // Capacity comes from the cursor's row count. With no rows the loop never runs and an
          // empty list is returned.
          final List<OutgoingFriendRequest> _result = new ArrayList<OutgoingFriendRequest>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final OutgoingFriendRequest _item;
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
            final int _tmpDismissed;
            _tmpDismissed = _cursor.getInt(_cursorIndexOfDismissed);
            _item = new OutgoingFriendRequest(_tmpId,_tmpEmail,_tmpName,_tmpUsername,_tmpDismissed);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          // release follows the cursor close because this statement is built fresh on every call.
          _statement.release();
        }
      }
    }, continuation);
  }

  // Returns immediately with no query run. Collecting the Flow runs the callable, and createFlow
  // runs it again whenever the OutgoingFriendRequest table listed in the array is invalidated, so
  // each emission is the whole table.
  @Override
  public Flow<List<OutgoingFriendRequest>> observeOutgoingRequests() {
    final String _sql = "SELECT * FROM OutgoingFriendRequest";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return CoroutinesRoom.createFlow(__db, false, new String[]{"OutgoingFriendRequest"}, new Callable<List<OutgoingFriendRequest>>() {
      @Override
      public List<OutgoingFriendRequest> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "email");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfUsername = CursorUtil.getColumnIndexOrThrow(_cursor, "username");
          final int _cursorIndexOfDismissed = CursorUtil.getColumnIndexOrThrow(_cursor, "dismissed");
          final List<OutgoingFriendRequest> _result = new ArrayList<OutgoingFriendRequest>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final OutgoingFriendRequest _item;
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
            final int _tmpDismissed;
            _tmpDismissed = _cursor.getInt(_cursorIndexOfDismissed);
            _item = new OutgoingFriendRequest(_tmpId,_tmpEmail,_tmpName,_tmpUsername,_tmpDismissed);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // The query is reused on every emission, so it is only released when the callable is
      // collected.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // The list is empty because every column is an int or a String that the cursor and statement
  // handle directly.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
