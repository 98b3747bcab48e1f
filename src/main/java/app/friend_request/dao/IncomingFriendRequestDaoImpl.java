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

import se.pelnoto.beer.app.friend_request.model.IncomingFriendRequest;

/**
 * Room-style access to the IncomingFriendRequest table, whose columns are id, email, name,
 * username and dismissed. Every read and write below uses these names, so renaming a column means
 * editing each SQL string and each lookup by name.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class IncomingFriendRequestDaoImpl implements IncomingFriendRequestDao {
  private final w_2 __db;

  private final k_2<IncomingFriendRequest> __insertionAdapterOfIncomingFriendRequest;

  private final j_2<IncomingFriendRequest> __deletionAdapterOfIncomingFriendRequest;

  private final j_2<IncomingFriendRequest> __updateAdapterOfIncomingFriendRequest;

  private final d0_2 __preparedStmtOfDeleteIncomingRequestById;

  public IncomingFriendRequestDaoImpl(final w_2 __db) {
    this.__db = __db;
    this.__insertionAdapterOfIncomingFriendRequest = new k_2<IncomingFriendRequest>(__db) {
      @Override
      public String e() {
        // A row that clashes on a uniqueness constraint is replaced instead of causing an error,
        // so inserting a request that is already stored overwrites its fields.
        return "INSERT OR REPLACE INTO `IncomingFriendRequest` (`id`,`email`,`name`,`username`,`dismissed`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void i(final r3.k_2 statement,
          final IncomingFriendRequest entity) {
        // Parameters are numbered from 1 and must follow the column order in the INSERT: id=1,
        // email=2, name=3, username=4, dismissed=5.
        statement.O(1, entity.getId());
        // Email, name and username may be null, and each has its own branch so a null never
        // reaches r.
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
        // dismissed is stored and read back as an int, not a boolean.
        statement.O(5, entity.getDismissed());
      }
    };
    this.__deletionAdapterOfIncomingFriendRequest = new j_2<IncomingFriendRequest>(__db) {
      @Override
      public String e() {
        // Only the id is bound, so the entity's other fields have no effect on which row is
        // deleted.
        return "DELETE FROM `IncomingFriendRequest` WHERE `id` = ?";
      }

      @Override
      public void i(final r3.k_2 statement,
          final IncomingFriendRequest entity) {
        statement.O(1, entity.getId());
      }
    };
    this.__updateAdapterOfIncomingFriendRequest = new j_2<IncomingFriendRequest>(__db) {
      @Override
      public String e() {
        // UPDATE OR ABORT stops the statement on a constraint violation instead of replacing rows.
        // The id appears in both SET and WHERE.
        return "UPDATE OR ABORT `IncomingFriendRequest` SET `id` = ?,`email` = ?,`name` = ?,`username` = ?,`dismissed` = ? WHERE `id` = ?";
      }

      @Override
      public void i(final r3.k_2 statement,
          final IncomingFriendRequest entity) {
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
        // Slot 6 is the WHERE id and gets the same value as slot 1, so the update matches the row
        // by its current id and keeps that id.
        statement.O(6, entity.getId());
      }
    };
    this.__preparedStmtOfDeleteIncomingRequestById = new d0_2(__db) {
      @Override
      public String e() {
        // This deletes the same row as the entity-based delete, but it needs only the bare id.
        final String query = "DELETE FROM IncomingFriendRequest WHERE id=?";
        return query;
      }
    };
  }

  @Override
  public Object deleteIncomingRequestById(final int id, final Continuation<? super Unit> continuation) {
    return n3.f_2.c(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        final r3.k_2 _stmt = __preparedStmtOfDeleteIncomingRequestById.b();
        // The id is bound before the surrounding calls and x run. An id with no matching row
        // deletes nothing and raises no error.
        _stmt.O(1, id);
        __db.e();
        try {
          _stmt.x();
          __db.E();
          return Unit.INSTANCE;
        } finally {
          // Both cleanup calls run even when x throws, and h gets back the same statement object
          // that b returned.
          __db.j();
          __preparedStmtOfDeleteIncomingRequestById.h(_stmt);
        }
      }
    }, continuation);
  }

  @Override
  public Object getIncomingRequestById(final int id,
      final Continuation<? super IncomingFriendRequest> continuation) {
    // LIMIT 1 plus moveToFirst mean at most one row is read, even if several rows share the id.
    final String _sql = "SELECT * FROM IncomingFriendRequest WHERE id=? LIMIT 1";
    final a0_2 _statement = a0_2.d(_sql, 1);
    int _argIndex = 1;
    _statement.O(_argIndex, id);
    final CancellationSignal _cancellationSignal = p3.b_2.a();
    return n3.f_2.b(__db, false, _cancellationSignal, new Callable<IncomingFriendRequest>() {
      @Override
      public IncomingFriendRequest call() throws Exception {
        final Cursor _cursor = p3.b_2.c(__db, _statement, false, null);
        try {
          // Columns are looked up by name because SELECT * does not fix their positions in the
          // query text. This also keeps the reads correct if the table's column order changes.
          final int _cursorIndexOfId = p3.a_2.d(_cursor, "id");
          final int _cursorIndexOfEmail = p3.a_2.d(_cursor, "email");
          final int _cursorIndexOfName = p3.a_2.d(_cursor, "name");
          final int _cursorIndexOfUsername = p3.a_2.d(_cursor, "username");
          final int _cursorIndexOfDismissed = p3.a_2.d(_cursor, "dismissed");
          final IncomingFriendRequest _result;
          // When no row matches, the result is null rather than an exception.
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
            // The constructor arguments must stay in this order: id, email, name, username,
            // dismissed.
            _result = new IncomingFriendRequest(_tmpId,_tmpEmail,_tmpName,_tmpUsername,_tmpDismissed);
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
  public kh.c_2<List<IncomingFriendRequest>> observeIncomingRequests() {
    final String _sql = "SELECT * FROM IncomingFriendRequest";
    final a0_2 _statement = a0_2.d(_sql, 0);
    return n3.f_2.a(__db, false, new String[]{"IncomingFriendRequest"}, new Callable<List<IncomingFriendRequest>>() {
      @Override
      public List<IncomingFriendRequest> call() throws Exception {
        final Cursor _cursor = p3.b_2.c(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = p3.a_2.d(_cursor, "id");
          final int _cursorIndexOfEmail = p3.a_2.d(_cursor, "email");
          final int _cursorIndexOfName = p3.a_2.d(_cursor, "name");
          final int _cursorIndexOfUsername = p3.a_2.d(_cursor, "username");
          final int _cursorIndexOfDismissed = p3.a_2.d(_cursor, "dismissed");
          // The list is presized from the row count. An empty table gives an empty list, never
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
          // Only the cursor is closed here. Compare with the one-shot reads, which also call s on
          // the statement.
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

  @Override
  public Object loadIncomingRequests(
      final Continuation<? super List<IncomingFriendRequest>> continuation) {
    final String _sql = "SELECT * FROM IncomingFriendRequest";
    final a0_2 _statement = a0_2.d(_sql, 0);
    final CancellationSignal _cancellationSignal = p3.b_2.a();
    return n3.f_2.b(__db, false, _cancellationSignal, new Callable<List<IncomingFriendRequest>>() {
      @Override
      public List<IncomingFriendRequest> call() throws Exception {
        final Cursor _cursor = p3.b_2.c(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = p3.a_2.d(_cursor, "id");
          final int _cursorIndexOfEmail = p3.a_2.d(_cursor, "email");
          final int _cursorIndexOfName = p3.a_2.d(_cursor, "name");
          final int _cursorIndexOfUsername = p3.a_2.d(_cursor, "username");
          final int _cursorIndexOfDismissed = p3.a_2.d(_cursor, "dismissed");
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
          // s runs after the cursor is closed because each call to this method builds its own
          // statement.
          _statement.s();
        }
      }
    }, continuation);
  }

  @Override
  public Object deleteIncomingRequest(final IncomingFriendRequest entity,
      final Continuation<? super Unit> continuation) {
    return n3.f_2.c(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.e();
        try {
          // Like the id-based delete, this matches on id only. An entity whose id is not stored
          // changes nothing.
          __deletionAdapterOfIncomingFriendRequest.j(entity);
          __db.E();
          return Unit.INSTANCE;
        } finally {
          __db.j();
        }
      }
    }, continuation);
  }

  @Override
  public Object insertIncomingRequests(final IncomingFriendRequest[] entities,
      final Continuation<? super Unit> continuation) {
    return n3.f_2.c(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.e();
        try {
          // The whole array goes through one l call between e and E. Insert-or-replace applies to
          // each element.
          __insertionAdapterOfIncomingFriendRequest.l(entities);
          __db.E();
          return Unit.INSTANCE;
        } finally {
          __db.j();
        }
      }
    }, continuation);
  }

  // This returns an empty list because every column maps directly to int or String.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
