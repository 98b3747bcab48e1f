package app.history;

import android.database.Cursor;
import android.os.CancellationSignal;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import app.converters.DateTimeConverter;
import app.converters.DrinkTypeConverter;

import kh.c_2;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import n3.a0_2;
import n3.d0_2;
import n3.j_2;
import n3.k_2;
import n3.w_2;

import org.joda.time.DateTime;

import se.pelnoto.beer.app.history.History;
import se.pelnoto.beer.common.button.glasses.Glass;

/**
 * Data access for the History table. Every read maps the same seven columns back into History, and
 * every write runs inside a callable passed to n3.f_2.c.
 */
public final class HistoryDaoImpl implements HistoryDao {
    private final w_2 __db;

    private final k_2<History> __insertionAdapterOfHistory;

    private final j_2<History> __deletionAdapterOfHistory;

    private final j_2<History> __updateAdapterOfHistory;

    private final d0_2 __preparedStmtOfDeleteAll;

    public HistoryDaoImpl(w_2 __db) {
        this.__db = __db;
        this.__insertionAdapterOfHistory = new k_2<History>(__db) {
            @Override
            public String e() {
                // With OR REPLACE, a row whose id already exists is replaced by these values
                // instead of raising a conflict. The placeholder order must stay in step with the
                // indexes 1 to 7 bound in i below.
                return "INSERT OR REPLACE INTO `History` (`id`,`timestamp`,`lastGlassType`,`longitude`,`latitude`,`accuracy`,`address`) VALUES (?,?,?,?,?,?,?)";
            }

            @Override
            public void i(r3.k_2 statement, History entity) {
                // The id is always bound. Columns 2 to 7 bind NULL whenever the raw or converted
                // value is null.
                statement.O(1, entity.getId());
                final Long _tmp = DateTimeConverter.toMillis(entity.getTimestamp());
                if (_tmp == null) {
                    statement.s0(2);
                } else {
                    statement.O(2, _tmp);
                }
                final Integer _tmp_1 = DrinkTypeConverter.toCode(entity.getLastGlassType());
                if (_tmp_1 == null) {
                    statement.s0(3);
                } else {
                    statement.O(3, _tmp_1);
                }
                if (entity.getLongitude() == null) {
                    statement.s0(4);
                } else {
                    statement.C(4, entity.getLongitude());
                }
                if (entity.getLatitude() == null) {
                    statement.s0(5);
                } else {
                    statement.C(5, entity.getLatitude());
                }
                if (entity.getAccuracy() == null) {
                    statement.s0(6);
                } else {
                    statement.C(6, entity.getAccuracy());
                }
                if (entity.getAddress() == null) {
                    statement.s0(7);
                } else {
                    statement.r(7, entity.getAddress());
                }
            }
        };
        this.__deletionAdapterOfHistory = new j_2<History>(__db) {
            @Override
            public String e() {
                // Rows are matched on id alone. All other fields of the passed entity are ignored.
                return "DELETE FROM `History` WHERE `id` = ?";
            }

            @Override
            public void i(r3.k_2 statement, History entity) {
                statement.O(1, entity.getId());
            }
        };
        this.__updateAdapterOfHistory = new j_2<History>(__db) {
            @Override
            public String e() {
                // OR ABORT makes a constraint conflict fail this statement and back out its own
                // changes. The eight placeholders are bound by index in i below, with the last one
                // feeding the WHERE clause.
                return "UPDATE OR ABORT `History` SET `id` = ?,`timestamp` = ?,`lastGlassType` = ?,`longitude` = ?,`latitude` = ?,`accuracy` = ?,`address` = ? WHERE `id` = ?";
            }

            @Override
            public void i(r3.k_2 statement, History entity) {
                statement.O(1, entity.getId());
                final Long _tmp = DateTimeConverter.toMillis(entity.getTimestamp());
                if (_tmp == null) {
                    statement.s0(2);
                } else {
                    statement.O(2, _tmp);
                }
                final Integer _tmp_1 = DrinkTypeConverter.toCode(entity.getLastGlassType());
                if (_tmp_1 == null) {
                    statement.s0(3);
                } else {
                    statement.O(3, _tmp_1);
                }
                if (entity.getLongitude() == null) {
                    statement.s0(4);
                } else {
                    statement.C(4, entity.getLongitude());
                }
                if (entity.getLatitude() == null) {
                    statement.s0(5);
                } else {
                    statement.C(5, entity.getLatitude());
                }
                if (entity.getAccuracy() == null) {
                    statement.s0(6);
                } else {
                    statement.C(6, entity.getAccuracy());
                }
                if (entity.getAddress() == null) {
                    statement.s0(7);
                } else {
                    statement.r(7, entity.getAddress());
                }
                // Parameter 8 is the WHERE id and comes from the same getId as parameter 1, so an
                // update never changes a row's id. It rewrites only the row whose id matches, and
                // an id with no row changes nothing.
                statement.O(8, entity.getId());
            }
        };
        this.__preparedStmtOfDeleteAll = new d0_2(__db) {
            @Override
            public String e() {
                // There is no WHERE clause, so every row in History is removed.
                final String _query = "DELETE FROM History";
                return _query;
            }
        };
    }

    /**
     * No converter classes are reported. DateTimeConverter and DrinkTypeConverter are called
     * statically within this class.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    @Override
    public c_2<List<History>> observeHistory() {
        final String _sql = "SELECT * FROM History";
        final a0_2 _statement = a0_2.d(_sql, 0);
        // The "History" array names the table this query reads.
        return n3.f_2.a(this.__db, false, new String[]{"History"}, new Callable<List<History>>() {
            @Override
            public List<History> call() throws Exception {
                final Cursor _cursor = p3.b_2.c(__db, _statement, false, null);
                try {
                    // Column positions are looked up by name once, before the loop, so the mapping
                    // does not depend on the column order that SELECT * returns.
                    final int _cursorIndexOfId = p3.a_2.d(_cursor, "id");
                    final int _cursorIndexOfTimestamp = p3.a_2.d(_cursor, "timestamp");
                    final int _cursorIndexOfLastGlassType = p3.a_2.d(_cursor, "lastGlassType");
                    final int _cursorIndexOfLongitude = p3.a_2.d(_cursor, "longitude");
                    final int _cursorIndexOfLatitude = p3.a_2.d(_cursor, "latitude");
                    final int _cursorIndexOfAccuracy = p3.a_2.d(_cursor, "accuracy");
                    final int _cursorIndexOfAddress = p3.a_2.d(_cursor, "address");
                    // The list is presized to the cursor's row count, so an empty table yields an
                    // empty list, not null.
                    final List<History> _result = new ArrayList<History>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final History _item;
                        final int _tmpId;
                        // The id is read with no null check, matching the plain number always
                        // bound for it on insert and update.
                        _tmpId = _cursor.getInt(_cursorIndexOfId);
                        final DateTime _tmpTimestamp;
                        final Long _tmp;
                        // isNull is checked first because getLong cannot yield null. This lets a
                        // boxed null reach the converter, which decides what a missing timestamp
                        // becomes.
                        if (_cursor.isNull(_cursorIndexOfTimestamp)) {
                            _tmp = null;
                        } else {
                            _tmp = _cursor.getLong(_cursorIndexOfTimestamp);
                        }
                        final DateTime _tmp_1 = DateTimeConverter.fromMillis(_tmp);
                        // Reads require a non-null DateTime, but the insert and update bindings
                        // write NULL whenever toMillis returns null. Unless fromMillis maps null
                        // to a value, one such row makes the whole query throw rather than skip
                        // that row.
                        if (_tmp_1 == null) {
                            throw new IllegalStateException("Expected non-null org.joda.time.DateTime, but it was null.");
                        } else {
                            _tmpTimestamp = _tmp_1;
                        }
                        final Glass.DrinkType _tmpLastGlassType;
                        final Integer _tmp_2;
                        if (_cursor.isNull(_cursorIndexOfLastGlassType)) {
                            _tmp_2 = null;
                        } else {
                            _tmp_2 = _cursor.getInt(_cursorIndexOfLastGlassType);
                        }
                        final Glass.DrinkType _tmp_3 = DrinkTypeConverter.fromCode(_tmp_2);
                        // The same rule applies to the drink type. Any stored code, including
                        // NULL, for which fromCode returns null ends the query with
                        // IllegalStateException.
                        if (_tmp_3 == null) {
                            throw new IllegalStateException("Expected non-null se.pelnoto.beer.common.button.glasses.Glass.DrinkType, but it was null.");
                        } else {
                            _tmpLastGlassType = _tmp_3;
                        }
                        final Double _tmpLongitude;
                        // Longitude, latitude, accuracy and address stay null when their column is
                        // NULL. No default is substituted.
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
                        final String _tmpAddress;
                        if (_cursor.isNull(_cursorIndexOfAddress)) {
                            _tmpAddress = null;
                        } else {
                            _tmpAddress = _cursor.getString(_cursorIndexOfAddress);
                        }
                        _item = new History(_tmpId, _tmpTimestamp, _tmpLastGlassType, _tmpLongitude, _tmpLatitude, _tmpAccuracy, _tmpAddress);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    // The cursor is closed in finally, so a row that throws above still frees it.
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                // The finally block in call() closes only the cursor, so the statement survives
                // repeated calls to call(). It is released here, when the callable itself is
                // collected.
                _statement.s();
            }
        });
    }

    @Override
    public Object insertAll(final List<History> glasses,
            Continuation<? super Unit> continuation) {
        return n3.f_2.c(__db, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                __db.e();
                try {
                    __updateAdapterOfHistory.k(glasses);
                    __db.E();
                    return Unit.INSTANCE;
                } finally {
                    __db.j();
                }
            }
        }, continuation);
    }

    @Override
    public Object getAll(Continuation<? super List<History>> continuation) {
        final String _sql = "SELECT * FROM History";
        final a0_2 _statement = a0_2.d(_sql, 0);
        // A new cancellation signal is created for each call and passed along with the query
        // callable.
        final CancellationSignal _cancellationSignal = p3.b_2.a();
        return n3.f_2.b(__db, false, _cancellationSignal, new Callable<List<History>>() {
            @Override
            public List<History> call() throws Exception {
                final Cursor _cursor = p3.b_2.c(__db, _statement, false, null);
                try {
                    final int _cursorIndexOfId = p3.a_2.d(_cursor, "id");
                    final int _cursorIndexOfTimestamp = p3.a_2.d(_cursor, "timestamp");
                    final int _cursorIndexOfLastGlassType = p3.a_2.d(_cursor, "lastGlassType");
                    final int _cursorIndexOfLongitude = p3.a_2.d(_cursor, "longitude");
                    final int _cursorIndexOfLatitude = p3.a_2.d(_cursor, "latitude");
                    final int _cursorIndexOfAccuracy = p3.a_2.d(_cursor, "accuracy");
                    final int _cursorIndexOfAddress = p3.a_2.d(_cursor, "address");
                    final List<History> _result = new ArrayList<History>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final History _item;
                        final int _tmpId;
                        _tmpId = _cursor.getInt(_cursorIndexOfId);
                        final DateTime _tmpTimestamp;
                        final Long _tmp;
                        if (_cursor.isNull(_cursorIndexOfTimestamp)) {
                            _tmp = null;
                        } else {
                            _tmp = _cursor.getLong(_cursorIndexOfTimestamp);
                        }
                        final DateTime _tmp_1 = DateTimeConverter.fromMillis(_tmp);
                        if (_tmp_1 == null) {
                            throw new IllegalStateException("Expected non-null org.joda.time.DateTime, but it was null.");
                        } else {
                            _tmpTimestamp = _tmp_1;
                        }
                        final Glass.DrinkType _tmpLastGlassType;
                        final Integer _tmp_2;
                        if (_cursor.isNull(_cursorIndexOfLastGlassType)) {
                            _tmp_2 = null;
                        } else {
                            _tmp_2 = _cursor.getInt(_cursorIndexOfLastGlassType);
                        }
                        final Glass.DrinkType _tmp_3 = DrinkTypeConverter.fromCode(_tmp_2);
                        if (_tmp_3 == null) {
                            throw new IllegalStateException("Expected non-null se.pelnoto.beer.common.button.glasses.Glass.DrinkType, but it was null.");
                        } else {
                            _tmpLastGlassType = _tmp_3;
                        }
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
                        final String _tmpAddress;
                        if (_cursor.isNull(_cursorIndexOfAddress)) {
                            _tmpAddress = null;
                        } else {
                            _tmpAddress = _cursor.getString(_cursorIndexOfAddress);
                        }
                        _item = new History(_tmpId, _tmpTimestamp, _tmpLastGlassType, _tmpLongitude, _tmpLatitude, _tmpAccuracy, _tmpAddress);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    _cursor.close();
                    // Here the statement is released after a single run, so this callable is good
                    // for one call only.
                    _statement.s();
                }
            }
        }, continuation);
    }

    @Override
    public Object insert(final History history, Continuation<? super Unit> continuation) {
        return n3.f_2.c(__db, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                __db.e();
                try {
                    __deletionAdapterOfHistory.j(history);
                    __db.E();
                    return Unit.INSTANCE;
                } finally {
                    __db.j();
                }
            }
        }, continuation);
    }

    @Override
    public Object insertArray(final History[] histories, Continuation<? super Unit> continuation) {
        return n3.f_2.c(__db, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                // E() is reached only when the body finishes without throwing, while j() runs on
                // every path, including a failure inside l(...).
                __db.e();
                try {
                    __insertionAdapterOfHistory.l(histories);
                    __db.E();
                    return Unit.INSTANCE;
                } finally {
                    __db.j();
                }
            }
        }, continuation);
    }

    @Override
    public Object getHistoryItems(Continuation<? super List<History>> continuation) {
        // Only rows with no address or with exactly 'try_again_later' are returned. An empty
        // string or any other text is left out.
        final String _sql = "SELECT * FROM History WHERE address IS NULL OR address IS 'try_again_later'";
        final a0_2 _statement = a0_2.d(_sql, 0);
        final CancellationSignal _cancellationSignal = p3.b_2.a();
        return n3.f_2.b(__db, false, _cancellationSignal, new Callable<List<History>>() {
            @Override
            public List<History> call() throws Exception {
                final Cursor _cursor = p3.b_2.c(__db, _statement, false, null);
                try {
                    final int _cursorIndexOfId = p3.a_2.d(_cursor, "id");
                    final int _cursorIndexOfTimestamp = p3.a_2.d(_cursor, "timestamp");
                    final int _cursorIndexOfLastGlassType = p3.a_2.d(_cursor, "lastGlassType");
                    final int _cursorIndexOfLongitude = p3.a_2.d(_cursor, "longitude");
                    final int _cursorIndexOfLatitude = p3.a_2.d(_cursor, "latitude");
                    final int _cursorIndexOfAccuracy = p3.a_2.d(_cursor, "accuracy");
                    final int _cursorIndexOfAddress = p3.a_2.d(_cursor, "address");
                    final List<History> _result = new ArrayList<History>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final History _item;
                        final int _tmpId;
                        _tmpId = _cursor.getInt(_cursorIndexOfId);
                        final DateTime _tmpTimestamp;
                        final Long _tmp;
                        if (_cursor.isNull(_cursorIndexOfTimestamp)) {
                            _tmp = null;
                        } else {
                            _tmp = _cursor.getLong(_cursorIndexOfTimestamp);
                        }
                        final DateTime _tmp_1 = DateTimeConverter.fromMillis(_tmp);
                        if (_tmp_1 == null) {
                            throw new IllegalStateException("Expected non-null org.joda.time.DateTime, but it was null.");
                        } else {
                            _tmpTimestamp = _tmp_1;
                        }
                        final Glass.DrinkType _tmpLastGlassType;
                        final Integer _tmp_2;
                        if (_cursor.isNull(_cursorIndexOfLastGlassType)) {
                            _tmp_2 = null;
                        } else {
                            _tmp_2 = _cursor.getInt(_cursorIndexOfLastGlassType);
                        }
                        final Glass.DrinkType _tmp_3 = DrinkTypeConverter.fromCode(_tmp_2);
                        if (_tmp_3 == null) {
                            throw new IllegalStateException("Expected non-null se.pelnoto.beer.common.button.glasses.Glass.DrinkType, but it was null.");
                        } else {
                            _tmpLastGlassType = _tmp_3;
                        }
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
                        final String _tmpAddress;
                        if (_cursor.isNull(_cursorIndexOfAddress)) {
                            _tmpAddress = null;
                        } else {
                            _tmpAddress = _cursor.getString(_cursorIndexOfAddress);
                        }
                        _item = new History(_tmpId, _tmpTimestamp, _tmpLastGlassType, _tmpLongitude, _tmpLatitude, _tmpAccuracy, _tmpAddress);
                        _result.add(_item);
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
    public Object deleteAll(Continuation<? super Unit> continuation) {
        return n3.f_2.c(__db, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                // The statement is taken before e() and handed back through h(...) after j() in
                // finally, so it is returned even when x() throws.
                final r3.k_2 _stmt = __preparedStmtOfDeleteAll.b();
                __db.e();
                try {
                    _stmt.x();
                    __db.E();
                    return Unit.INSTANCE;
                } finally {
                    __db.j();
                    __preparedStmtOfDeleteAll.h(_stmt);
                }
            }
        }, continuation);
    }
}
