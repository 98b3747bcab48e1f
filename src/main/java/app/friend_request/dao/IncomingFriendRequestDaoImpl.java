/*
 * Maps rows of the IncomingFriendRequest table to and from IncomingFriendRequest objects through
 * Room. The constructor builds the insert, delete and update adapters and a shared delete-by-id
 * statement once. The suspend methods hand their work to CoroutinesRoom.execute: writes are
 * flagged to run in a transaction, and reads are given a cancellation signal. Reads take a query
 * from RoomSQLiteQuery's pool and turn each cursor row into an entity by column name, reading
 * nullable text columns as null. observeIncomingRequests instead returns a Flow that reruns the
 * same query whenever the table is invalidated.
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

import se.pelnoto.beer.app.friend_request.model.IncomingFriendRequest;

@SuppressWarnings({"unchecked", "deprecation"})
public final class IncomingFriendRequestDaoImpl implements IncomingFriendRequestDao {
  // Every adapter, statement and query in this class is bound to this database. It also supplies
  // the begin, mark-successful and end transaction calls that the write methods use.
  private final RoomDatabase __db;

  // Built once and reused for each insert. Its conflict clause is REPLACE, so a row whose id
  // already exists overwrites the stored row instead of failing.
  private final EntityInsertionAdapter<IncomingFriendRequest> __insertionAdapterOfIncomingFriendRequest;

  // Deletes by primary key alone. Only getId is bound, so two entities with the same id but
  // different text fields remove the same row.
  private final EntityDeletionOrUpdateAdapter<IncomingFriendRequest> __deletionAdapterOfIncomingFriendRequest;

  // Rewrites every column of the row matched by id. With ABORT, a constraint conflict fails the
  // statement instead of replacing another row.
  private final EntityDeletionOrUpdateAdapter<IncomingFriendRequest> __updateAdapterOfIncomingFriendRequest;

  // Holds the hand-written delete-by-id query as a reusable statement, which
  // deleteIncomingRequestById acquires and releases on each call.
  private final SharedSQLiteStatement __preparedStmtOfDeleteIncomingRequestById;

  // Each createQuery below returns SQL whose placeholder order must match the bind positions in
  // the paired bind method.
  public IncomingFriendRequestDaoImpl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfIncomingFriendRequest = new EntityInsertionAdapter<IncomingFriendRequest>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `IncomingFriendRequest` (`id`,`email`,`name`,`username`,`dismissed`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(final SupportSQLiteStatement statement,
          final IncomingFriendRequest entity) {
        // Positions follow the column list in the SQL: 1 id, 2 email, 3 name, 4 username, 5
        // dismissed. For example, id 7 with a null email, name "N", username "u" and dismissed 0
        // binds (7, NULL, 'N', 'u', 0).
        statement.bindLong(1, entity.getId());
        // Email, name and username may be null, and each has its own branch so a null never
        // reaches bindString.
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
        // dismissed is bound with bindLong, the same call used for id, so it is written as an
        // integer value.
        statement.bindLong(5, entity.getDismissed());
      }
    };
    this.__deletionAdapterOfIncomingFriendRequest = new EntityDeletionOrUpdateAdapter<IncomingFriendRequest>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `IncomingFriendRequest` WHERE `id` = ?";
      }

      @Override
      public void bind(final SupportSQLiteStatement statement,
          final IncomingFriendRequest entity) {
        statement.bindLong(1, entity.getId());
      }
    };
    this.__updateAdapterOfIncomingFriendRequest = new EntityDeletionOrUpdateAdapter<IncomingFriendRequest>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `IncomingFriendRequest` SET `id` = ?,`email` = ?,`name` = ?,`username` = ?,`dismissed` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(final SupportSQLiteStatement statement,
          final IncomingFriendRequest entity) {
        // Position 1 is the new id in SET and position 6 is the id in WHERE. Both come from getId,
        // so this update never changes a row's key. For id 7 the statement runs as SET id = 7, ...
        // WHERE id = 7.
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
    this.__preparedStmtOfDeleteIncomingRequestById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String query = "DELETE FROM IncomingFriendRequest WHERE id=?";
        return query;
      }
    };
  }

  // The Continuation parameter and Object return are the Java shape of a Kotlin suspend function.
  // Passing true asks CoroutinesRoom to run the callable on Room's transaction dispatcher.
  @Override
  public Object deleteIncomingRequestById(final int id, final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteIncomingRequestById.acquire();
        // The id is bound before the surrounding calls and executeUpdateDelete run. An id with no
        // matching row deletes nothing and raises no error.
        _stmt.bindLong(1, id);
        // If executeUpdateDelete throws, setTransactionSuccessful is skipped and endTransaction
        // rolls the delete back.
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          // Both cleanup calls run even when executeUpdateDelete throws, and release gets back the
          // same statement object that acquire returned.
          __db.endTransaction();
          __preparedStmtOfDeleteIncomingRequestById.release(_stmt);
        }
      }
    }, continuation);
  }

  @Override
  public Object getIncomingRequestById(final int id,
      final Continuation<? super IncomingFriendRequest> continuation) {
    final String _sql = "SELECT * FROM IncomingFriendRequest WHERE id=? LIMIT 1";
    // acquire reserves one argument slot. The id is bound before the callable is built, so the
    // pooled query already carries its argument when it runs.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    // The signal lets Room cancel the running query when the calling coroutine is cancelled.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<IncomingFriendRequest>() {
      @Override
      public IncomingFriendRequest call() throws Exception {
        // The false argument leaves the returned cursor uncopied.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column positions are looked up by name once per query. A missing column makes
          // getColumnIndexOrThrow throw instead of reading a wrong index.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "email");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfUsername = CursorUtil.getColumnIndexOrThrow(_cursor, "username");
          final int _cursorIndexOfDismissed = CursorUtil.getColumnIndexOrThrow(_cursor, "dismissed");
          final IncomingFriendRequest _result;
          // moveToFirst is false when no row has this id, so the method returns null rather than
          // throwing. Because of LIMIT 1, at most one row is read.
          if (_cursor.moveToFirst()) {
            final int _tmpId;
            // id is read with getInt to match the int first parameter of the constructor.
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final String _tmpEmail;
            // Each text column is checked with isNull first, so a stored NULL reaches the entity
            // as a Java null.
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
            _result = new IncomingFriendRequest(_tmpId,_tmpEmail,_tmpName,_tmpUsername,_tmpDismissed);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          // The cursor is closed before the query goes back to RoomSQLiteQuery's pool. This query
          // belongs to one call only, so it is released here rather than in a finalizer.
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  // This method is not a suspend method. The Flow queries only when collected, and createFlow
  // reruns the callable each time the IncomingFriendRequest table named in the array is
  // invalidated, emitting the full list again.
  @Override
  public Flow<List<IncomingFriendRequest>> observeIncomingRequests() {
    final String _sql = "SELECT * FROM IncomingFriendRequest";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return CoroutinesRoom.createFlow(__db, false, new String[]{"IncomingFriendRequest"}, new Callable<List<IncomingFriendRequest>>() {
      @Override
      public List<IncomingFriendRequest> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "email");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfUsername = CursorUtil.getColumnIndexOrThrow(_cursor, "username");
          final int _cursorIndexOfDismissed = CursorUtil.getColumnIndexOrThrow(_cursor, "dismissed");
          // The list is presized to the row count. An empty table yields an empty list, never
          // null.
          final List<IncomingFriendRequest> _result = new ArrayList<IncomingFriendRequest>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final IncomingFriendRequest _item;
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
            _item = new IncomingFriendRequest(_tmpId,_tmpEmail,_tmpName,_tmpUsername,_tmpDismissed);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Only the cursor is closed here. Compare with the one-shot reads, which also call
          // release on the statement.
          _cursor.close();
        }
      }

      // The query is reused on every emission, so it is only released when the callable is collected.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public Object loadIncomingRequests(
      final Continuation<? super List<IncomingFriendRequest>> continuation) {
    // Reads the whole table once, outside a transaction (the false argument), using a fresh pooled
    // query on each call.
    final String _sql = "SELECT * FROM IncomingFriendRequest";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<IncomingFriendRequest>>() {
      @Override
      public List<IncomingFriendRequest> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "email");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfUsername = CursorUtil.getColumnIndexOrThrow(_cursor, "username");
          final int _cursorIndexOfDismissed = CursorUtil.getColumnIndexOrThrow(_cursor, "dismissed");
          final List<IncomingFriendRequest> _result = new ArrayList<IncomingFriendRequest>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final IncomingFriendRequest _item;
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
            _item = new IncomingFriendRequest(_tmpId,_tmpEmail,_tmpName,_tmpUsername,_tmpDismissed);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          // release runs after the cursor is closed because each call to this method builds its own
          // statement.
          _statement.release();
        }
      }
    }, continuation);
  }

  @Override
  public Object deleteIncomingRequest(final IncomingFriendRequest entity,
      final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // handle binds the entity's id and runs the delete. An entity with no matching row
          // deletes nothing.
          __deletionAdapterOfIncomingFriendRequest.handle(entity);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object insertIncomingRequests(final IncomingFriendRequest[] entities,
      final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // An exception from any element leaves the transaction unmarked, so endTransaction rolls
        // back every element inserted before it in the same array. Elements go in array order, so
        // when one array holds duplicate ids the later element's values remain.
        __db.beginTransaction();
        try {
          // The whole array goes through one insert call between beginTransaction and
          // setTransactionSuccessful. Insert-or-replace applies to each element.
          __insertionAdapterOfIncomingFriendRequest.insert(entities);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  // Returns an empty list, since every column maps directly to an int or a String and needs no
  // converter class.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
