package app.friend_request.dao;

import android.database.Cursor;
import android.os.CancellationSignal;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import n3.a0_2;
import n3.d0_2;
import n3.j_2;
import n3.k_2;
import n3.w_2;

import se.pelnoto.beer.app.friend_request.model.OutgoingFriendRequest;

/**
 * Room-style access to the OutgoingFriendRequest table. It has the same columns as the incoming
 * table (id, email, name, username, dismissed), so a schema change to one usually needs the same
 * change here.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class OutgoingFriendRequestDaoImpl implements OutgoingFriendRequestDao {
  private final w_2 __db;

  private final k_2<OutgoingFriendRequest> __insertionAdapterOfOutgoingFriendRequest;

  private final j_2<OutgoingFriendRequest> __deletionAdapterOfOutgoingFriendRequest;

  private final j_2<OutgoingFriendRequest> __updateAdapterOfOutgoingFriendRequest;

  private final d0_2 __preparedStmtOfDeleteOutgoingRequestById;

  public OutgoingFriendRequestDaoImpl(final w_2 __db) {
    this.__db = __db;
    this.__insertionAdapterOfOutgoingFriendRequest = new k_2<OutgoingFriendRequest>(__db) {
      @Override
      public String e() {
        // INSERT OR REPLACE makes a second insert that clashes on a uniqueness constraint
        // overwrite the stored row instead of failing.
        return "INSERT OR REPLACE INTO `OutgoingFriendRequest` (`id`,`email`,`name`,`username`,`dismissed`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void i(final r3.k_2 statement,
          final OutgoingFriendRequest entity) {
        // The binding indexes start at 1 and follow the column list of the INSERT: id=1, email=2,
        // name=3, username=4, dismissed=5.
        statement.O(1, entity.getId());
        // The three text fields are nullable, and each one is checked so that a null goes through
        // s0 and never through r.
        if (entity.getEmail() == null) {
          statement.s0(2);
        } else {
          statement.r(2, entity.getEmail());
        }
        if (entity.getName() == null) {
          statement.s0(3);
        } else {
          statement.r(3, entity.getName());
        }
        if (entity.getUsername() == null) {
          statement.s0(4);
        } else {
          statement.r(4, entity.getUsername());
        }
        // dismissed is an int in both directions; see the getInt reads below.
        statement.O(5, entity.getDismissed());
      }
    };
    this.__deletionAdapterOfOutgoingFriendRequest = new j_2<OutgoingFriendRequest>(__db) {
      @Override
      public String e() {
        // Deletion is keyed only on id, and the rest of the entity is ignored.
        return "DELETE FROM `OutgoingFriendRequest` WHERE `id` = ?";
      }

      @Override
      public void i(final r3.k_2 statement,
          final OutgoingFriendRequest entity) {
        statement.O(1, entity.getId());
      }
    };
    this.__updateAdapterOfOutgoingFriendRequest = new j_2<OutgoingFriendRequest>(__db) {
      @Override
      public String e() {
        // UPDATE OR ABORT stops the statement on a constraint violation. The id is written to SET
        // and also used in WHERE.
        return "UPDATE OR ABORT `OutgoingFriendRequest` SET `id` = ?,`email` = ?,`name` = ?,`username` = ?,`dismissed` = ? WHERE `id` = ?";
      }

      @Override
      public void i(final r3.k_2 statement,
          final OutgoingFriendRequest entity) {
        statement.O(1, entity.getId());
        if (entity.getEmail() == null) {
          statement.s0(2);
        } else {
          statement.r(2, entity.getEmail());
        }
        if (entity.getName() == null) {
          statement.s0(3);
        } else {
          statement.r(3, entity.getName());
        }
        if (entity.getUsername() == null) {
          statement.s0(4);
        } else {
          statement.r(4, entity.getUsername());
        }
        statement.O(5, entity.getDismissed());
        // Slot 6 feeds the WHERE clause with the same id as slot 1, so a row is found and updated
        // without its id changing.
        statement.O(6, entity.getId());
      }
    };
    this.__preparedStmtOfDeleteOutgoingRequestById = new d0_2(__db) {
      @Override
      public String e() {
        // This removes the same row as deleteOutgoingRequest but takes only the id.
        final String query = "DELETE FROM OutgoingFriendRequest WHERE id=?";
        return query;
      }
    };
  }

  @Override
  public Object deleteOutgoingRequestById(final int id, final Continuation<? super Unit> continuation) {
    return n3.f_2.c(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        final r3.k_2 _stmt = __preparedStmtOfDeleteOutgoingRequestById.b();
        // A missing id makes the DELETE affect zero rows without raising an error.
        _stmt.O(1, id);
        __db.e();
        try {
          _stmt.x();
          __db.E();
          return Unit.INSTANCE;
        } finally {
          // Both calls in finally run even if x throws. h receives the statement obtained from b
          // above.
          __db.j();
          __preparedStmtOfDeleteOutgoingRequestById.h(_stmt);
        }
      }
    }, continuation);
  }

  @Override
  public Object getOutgoingRequestById(final int id,
      final Continuation<? super OutgoingFriendRequest> continuation) {
    // LIMIT 1 with moveToFirst reads at most one row per call.
    final String _sql = "SELECT * FROM OutgoingFriendRequest WHERE id=? LIMIT 1";
    final a0_2 _statement = a0_2.d(_sql, 1);
    int _argIndex = 1;
    _statement.O(_argIndex, id);
    final CancellationSignal _cancellationSignal = p3.b_2.a();
    return n3.f_2.b(__db, false, _cancellationSignal, new Callable<OutgoingFriendRequest>() {
      @Override
      public OutgoingFriendRequest call() throws Exception {
        final Cursor _cursor = p3.b_2.c(__db, _statement, false, null);
        try {
          // Indexes are resolved by column name once per query, since SELECT * gives no fixed
          // column positions in the SQL itself.
          final int _cursorIndexOfId = p3.a_2.d(_cursor, "id");
          final int _cursorIndexOfEmail = p3.a_2.d(_cursor, "email");
          final int _cursorIndexOfName = p3.a_2.d(_cursor, "name");
          final int _cursorIndexOfUsername = p3.a_2.d(_cursor, "username");
          final int _cursorIndexOfDismissed = p3.a_2.d(_cursor, "dismissed");
          final OutgoingFriendRequest _result;
          // When nothing matches, the method returns null, and callers must handle that.
          if (_cursor.moveToFirst()) {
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
            // The argument order matches the constructor: id, email, name, username, dismissed.
            _result = new OutgoingFriendRequest(_tmpId,_tmpEmail,_tmpName,_tmpUsername,_tmpDismissed);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.s();
        }
      }
    }, continuation);
  }

  @Override
  public Object insertOutgoingRequests(final OutgoingFriendRequest[] entities,
      final Continuation<? super Unit> continuation) {
    return n3.f_2.c(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.e();
        try {
          // All entities pass through a single l call between e and E, and each one is inserted or
          // replaces its existing row.
          __insertionAdapterOfOutgoingFriendRequest.l(entities);
          __db.E();
          return Unit.INSTANCE;
        } finally {
          __db.j();
        }
      }
    }, continuation);
  }

  @Override
  public Object deleteOutgoingRequest(final OutgoingFriendRequest entity,
      final Continuation<? super Unit> continuation) {
    return n3.f_2.c(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.e();
        try {
          // The row is chosen by the entity's id alone, and an id not in the table changes
          // nothing.
          __deletionAdapterOfOutgoingFriendRequest.j(entity);
          __db.E();
          return Unit.INSTANCE;
        } finally {
          __db.j();
        }
      }
    }, continuation);
  }

  @Override
  public Object loadOutgoingRequests(
      final Continuation<? super List<OutgoingFriendRequest>> continuation) {
    final String _sql = "SELECT * FROM OutgoingFriendRequest";
    final a0_2 _statement = a0_2.d(_sql, 0);
    final CancellationSignal _cancellationSignal = p3.b_2.a();
    return n3.f_2.b(__db, false, _cancellationSignal, new Callable<List<OutgoingFriendRequest>>() {
      @Override
      public List<OutgoingFriendRequest> call() throws Exception {
        final Cursor _cursor = p3.b_2.c(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = p3.a_2.d(_cursor, "id");
          final int _cursorIndexOfEmail = p3.a_2.d(_cursor, "email");
          final int _cursorIndexOfName = p3.a_2.d(_cursor, "name");
          final int _cursorIndexOfUsername = p3.a_2.d(_cursor, "username");
          final int _cursorIndexOfDismissed = p3.a_2.d(_cursor, "dismissed");
          // Presizing uses the row count, and no rows yields an empty list rather than null.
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
          // s follows the cursor close because this statement is built fresh on every call.
          _statement.s();
        }
      }
    }, continuation);
  }

  @Override
  public kh.c_2<List<OutgoingFriendRequest>> observeOutgoingRequests() {
    final String _sql = "SELECT * FROM OutgoingFriendRequest";
    final a0_2 _statement = a0_2.d(_sql, 0);
    return n3.f_2.a(__db, false, new String[]{"OutgoingFriendRequest"}, new Callable<List<OutgoingFriendRequest>>() {
      @Override
      public List<OutgoingFriendRequest> call() throws Exception {
        final Cursor _cursor = p3.b_2.c(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = p3.a_2.d(_cursor, "id");
          final int _cursorIndexOfEmail = p3.a_2.d(_cursor, "email");
          final int _cursorIndexOfName = p3.a_2.d(_cursor, "name");
          final int _cursorIndexOfUsername = p3.a_2.d(_cursor, "username");
          final int _cursorIndexOfDismissed = p3.a_2.d(_cursor, "dismissed");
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
          // Unlike the one-shot reads, finally closes only the cursor and leaves the statement
          // alone.
          _cursor.close();
        }
      }

      // The query is reused on every emission, so it is only released when the callable is collected.
      @Override
      protected void finalize() {
        _statement.s();
      }
    });
  }

  // This is empty because every column is read and written as int or String.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
