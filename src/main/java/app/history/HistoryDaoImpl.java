/*
 * Maps History objects to and from rows of the History table and exposes the reads and writes as
 * suspending calls or as a Flow. The constructor builds four statement holders once, and each
 * write method hands one of them to a callable that CoroutinesRoom.execute runs inside a begin,
 * mark-successful, end transaction. All three reads share one row-to-History mapping. That mapping
 * converts the timestamp and drink type with DateTimeConverter and DrinkTypeConverter and keeps
 * the location and address columns nullable. Writes use the same converters in the other
 * direction, so a value that is inserted or updated is read back through the matching from-method.
 */
package app.history;

import android.database.Cursor;
import android.os.CancellationSignal;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import app.converters.DateTimeConverter;
import app.converters.DrinkTypeConverter;

import kotlinx.coroutines.flow.Flow;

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

import org.joda.time.DateTime;

import se.pelnoto.beer.app.history.History;
import se.pelnoto.beer.common.button.glasses.Glass;

/**
 * Data access for the History table. Every read maps the same seven columns back into History, and
 * every write runs inside a callable passed to CoroutinesRoom.execute.
 */
public final class HistoryDaoImpl implements HistoryDao {
    /**
     * The database that every statement, query and transaction in this class runs against; the
     * adapters below are built on it too.
     */
    private final RoomDatabase __db;

    /**
     * Inserts with OR REPLACE, so insertArray also acts as an upsert keyed on id.
     */
    private final EntityInsertionAdapter<History> __insertionAdapterOfHistory;

    /**
     * Deletes by id alone; the other fields of the passed History have no say in which row is
     * removed.
     */
    private final EntityDeletionOrUpdateAdapter<History> __deletionAdapterOfHistory;

    /**
     * Rewrites every column of the row whose id matches; a History whose id has no row changes
     * nothing and raises no error.
     */
    private final EntityDeletionOrUpdateAdapter<History> __updateAdapterOfHistory;

    /**
     * One statement for clearing the whole table, borrowed and given back around each deleteAll
     * call.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

    /**
     * All holders are built once per instance, so their SQL is fixed up front and the DAO methods
     * below only bind values and run them.
     */
    public HistoryDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfHistory = new EntityInsertionAdapter<History>(__db) {
            @Override
            public String createQuery() {
                // With OR REPLACE, a row whose id already exists is replaced by these values
                // instead of raising a conflict. The placeholder order must stay in step with the
                // indexes 1 to 7 bound in bind below.
                return "INSERT OR REPLACE INTO `History` (`id`,`timestamp`,`lastGlassType`,`longitude`,`latitude`,`accuracy`,`address`) VALUES (?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, History entity) {
                // The id is bound as given, so an existing id makes OR REPLACE overwrite that row:
                // inserting id 5 when row 5 exists leaves a single row 5 holding the new values.
                statement.bindLong(1, entity.getId());
                // A null from the converter is bound as SQL NULL; passing it to bindLong would
                // unbox it and throw NullPointerException.
                final Long _tmp = DateTimeConverter.toMillis(entity.getTimestamp());
                if (_tmp == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindLong(2, _tmp);
                }
                // The same null guard applies to the drink type code, which is stored as an
                // integer in column 3.
                final Integer _tmp_1 = DrinkTypeConverter.toCode(entity.getLastGlassType());
                if (_tmp_1 == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindLong(3, _tmp_1);
                }
                // The three coordinates and the address are optional, and each is null-checked so
                // that a missing value is stored as NULL.
                if (entity.getLongitude() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindDouble(4, entity.getLongitude());
                }
                if (entity.getLatitude() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindDouble(5, entity.getLatitude());
                }
                if (entity.getAccuracy() == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindDouble(6, entity.getAccuracy());
                }
                if (entity.getAddress() == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindString(7, entity.getAddress());
                }
            }
        };
        this.__deletionAdapterOfHistory = new EntityDeletionOrUpdateAdapter<History>(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM `History` WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, History entity) {
                // Only the key is bound, to match the single placeholder.
                statement.bindLong(1, entity.getId());
            }
        };
        this.__updateAdapterOfHistory = new EntityDeletionOrUpdateAdapter<History>(__db) {
            @Override
            public String createQuery() {
                // OR ABORT makes a constraint conflict fail this statement and back out its own
                // changes. The eight placeholders are bound by index in bind below, with the last
                // one feeding the WHERE clause.
                return "UPDATE OR ABORT `History` SET `id` = ?,`timestamp` = ?,`lastGlassType` = ?,`longitude` = ?,`latitude` = ?,`accuracy` = ?,`address` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, History entity) {
                // Indexes 1 to 7 mirror the insertion bind exactly, so a change to how one column
                // is converted has to be made in both bind methods.
                statement.bindLong(1, entity.getId());
                final Long _tmp = DateTimeConverter.toMillis(entity.getTimestamp());
                if (_tmp == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindLong(2, _tmp);
                }
                final Integer _tmp_1 = DrinkTypeConverter.toCode(entity.getLastGlassType());
                if (_tmp_1 == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindLong(3, _tmp_1);
                }
                if (entity.getLongitude() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindDouble(4, entity.getLongitude());
                }
                if (entity.getLatitude() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindDouble(5, entity.getLatitude());
                }
                if (entity.getAccuracy() == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindDouble(6, entity.getAccuracy());
                }
                if (entity.getAddress() == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindString(7, entity.getAddress());
                }
                // The WHERE id is the same id as the SET id, so an update keeps the row's key and
                // never moves a row to another id.
                statement.bindLong(8, entity.getId());
            }
        };
        this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // There is no WHERE clause, so every row is removed and nothing needs to be bound.
                final String _query = "DELETE FROM History";
                return _query;
            }
        };
    }

    /**
     * Returns an empty list because the converters here are called directly as static methods
     * rather than registered with the database.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    @Override
    public Flow<List<History>> observeHistory() {
        // Listing History as the observed table makes the flow query again whenever that table
        // changes. Any insert, update or delete here therefore sends a fresh list to collectors.
        final String _sql = "SELECT * FROM History";
        // Zero bind arguments, because the SQL has no placeholders.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        // The false argument means each query run is not wrapped in a transaction.
        return CoroutinesRoom.createFlow(this.__db, false, new String[]{"History"}, new Callable<List<History>>() {
            @Override
            public List<History> call() throws Exception {
                // Each run opens a new cursor on the same acquired query; the finally below closes
                // it even if the mapping throws.
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    // Column positions are looked up once per run, before the loop. A missing
                    // column throws at once instead of filling fields from the wrong positions.
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
                    final int _cursorIndexOfLastGlassType = CursorUtil.getColumnIndexOrThrow(_cursor, "lastGlassType");
                    final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
                    final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
                    final int _cursorIndexOfAccuracy = CursorUtil.getColumnIndexOrThrow(_cursor, "accuracy");
                    final int _cursorIndexOfAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "address");
                    // Sized to the row count up front; an empty table gives an empty list, never
                    // null.
                    final List<History> _result = new ArrayList<History>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final History _item;
                        final int _tmpId;
                        _tmpId = _cursor.getInt(_cursorIndexOfId);
                        final DateTime _tmpTimestamp;
                        final Long _tmp;
                        // The timestamp is read as a Long only when it is not NULL, so a NULL
                        // column reaches fromMillis as null rather than as 0.
                        if (_cursor.isNull(_cursorIndexOfTimestamp)) {
                            _tmp = null;
                        } else {
                            _tmp = _cursor.getLong(_cursorIndexOfTimestamp);
                        }
                        final DateTime _tmp_1 = DateTimeConverter.fromMillis(_tmp);
                        // If the converter yields null, the whole read fails with
                        // IllegalStateException and rows already mapped are dropped, because the
                        // list is never returned.
                        if (_tmp_1 == null) {
                            throw new IllegalStateException("Expected non-null org.joda.time.DateTime, but it was null.");
                        } else {
                            _tmpTimestamp = _tmp_1;
                        }
                        final Glass.DrinkType _tmpLastGlassType;
                        final Integer _tmp_2;
                        // The drink type follows the same pattern: a NULL, or any code for which
                        // fromCode yields null, ends the read with an exception.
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
                        // Optional columns keep NULL as null instead of letting getDouble or
                        // getString supply a value for it.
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
                        // The constructor arguments follow the table's column order: id,
                        // timestamp, drink type, longitude, latitude, accuracy, address.
                        _item = new History(_tmpId, _tmpTimestamp, _tmpLastGlassType, _tmpLongitude, _tmpLatitude, _tmpAccuracy, _tmpAddress);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            // The query is released here and not in the finally above, because the flow can call
            // this callable many times on the same statement.
            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }

    /**
     * Updates every given row in one transaction. If any update hits a constraint conflict under
     * OR ABORT, the exception skips setTransactionSuccessful, and endTransaction then rolls back
     * the earlier updates in the list as well. An empty list commits an empty transaction.
     */
    @Override
    public Object updateAll(final List<History> histories,
            Continuation<? super Unit> continuation) {
        // The true argument marks this work as a transaction for execute.
        return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                __db.beginTransaction();
                try {
                    __updateAdapterOfHistory.handleMultiple(histories);
                    // This must come after handleMultiple, because reaching it is what lets
                    // endTransaction commit.
                    __db.setTransactionSuccessful();
                    // Unit.INSTANCE is the void result returned to the suspending caller.
                    return Unit.INSTANCE;
                } finally {
                    // Placed in finally so the transaction is always closed; it commits only if it
                    // was marked successful.
                    __db.endTransaction();
                }
            }
        }, continuation);
    }

    /**
     * A one-shot form of observeHistory that uses the same SQL and mapping, but runs once under
     * execute and frees the query right afterwards.
     */
    @Override
    public Object getAll(Continuation<? super List<History>> continuation) {
        final String _sql = "SELECT * FROM History";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
        return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<History>>() {
            @Override
            public List<History> call() throws Exception {
                // A row that fails to map aborts the whole call, and both the cursor and the query
                // are still released by the finally.
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
                    final int _cursorIndexOfLastGlassType = CursorUtil.getColumnIndexOrThrow(_cursor, "lastGlassType");
                    final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
                    final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
                    final int _cursorIndexOfAccuracy = CursorUtil.getColumnIndexOrThrow(_cursor, "accuracy");
                    final int _cursorIndexOfAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "address");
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
                        // A timestamp that converts to null stops the read here, exactly as in
                        // observeHistory.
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
                        // Rows are added in cursor order, and this SELECT has no ORDER BY.
                        _item = new History(_tmpId, _tmpTimestamp, _tmpLastGlassType, _tmpLongitude, _tmpLatitude, _tmpAccuracy, _tmpAddress);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    _cursor.close();
                    // Released after the single run, unlike observeHistory, because no later call
                    // reuses this query.
                    _statement.release();
                }
            }
        }, continuation);
    }

    /**
     * Removes the row with this history's id in its own transaction; if no row has that id,
     * nothing is removed and the call still completes.
     */
    @Override
    public Object delete(final History history, Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                __db.beginTransaction();
                try {
                    __deletionAdapterOfHistory.handle(history);
                    __db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    __db.endTransaction();
                }
            }
        }, continuation);
    }

    /**
     * Inserts every element with OR REPLACE inside one transaction, so on failure the rows already
     * inserted by this call are rolled back. An empty array commits an empty transaction.
     */
    @Override
    public Object insertArray(final History[] histories, Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                __db.beginTransaction();
                try {
                    // The same insert statement runs for each element in array order, so if two
                    // elements share an id, the later one is the row that remains.
                    __insertionAdapterOfHistory.insert(histories);
                    __db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    __db.endTransaction();
                }
            }
        }, continuation);
    }

    /**
     * Selects only the rows whose address is still missing or holds the literal marker
     * 'try_again_later'.
     */
    @Override
    public Object getHistoryItems(Continuation<? super List<History>> continuation) {
        // IS matches NULL as well as equal text, so both address NULL and address
        // 'try_again_later' qualify, while any other address, such as 'Main St', is left out.
        final String _sql = "SELECT * FROM History WHERE address IS NULL OR address IS 'try_again_later'";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
        return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<History>>() {
            @Override
            public List<History> call() throws Exception {
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
                    final int _cursorIndexOfLastGlassType = CursorUtil.getColumnIndexOrThrow(_cursor, "lastGlassType");
                    final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
                    final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
                    final int _cursorIndexOfAccuracy = CursorUtil.getColumnIndexOrThrow(_cursor, "accuracy");
                    final int _cursorIndexOfAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "address");
                    // The mapping is the same as in getAll; a NULL address comes back as null, and
                    // the marker comes back as the string itself.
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
                        // A matched row may still have null coordinates, since the filter looks
                        // only at the address.
                        _item = new History(_tmpId, _tmpTimestamp, _tmpLastGlassType, _tmpLongitude, _tmpLatitude, _tmpAccuracy, _tmpAddress);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    _cursor.close();
                    // Released after this single run, as in getAll.
                    _statement.release();
                }
            }
        }, continuation);
    }

    /**
     * Clears the table with one statement inside its own transaction.
     */
    @Override
    public Object deleteAll(Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                // Acquired before the transaction begins; the release in finally gives it back for
                // the next deleteAll even if the delete throws.
                final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
                __db.beginTransaction();
                try {
                    // The returned count of removed rows is ignored; an already empty table
                    // deletes zero rows and still commits.
                    _stmt.executeUpdateDelete();
                    __db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    __db.endTransaction();
                    // Runs after endTransaction on every path, so the shared statement is returned
                    // whether the delete succeeded or failed.
                    __preparedStmtOfDeleteAll.release(_stmt);
                }
            }
        }, continuation);
    }
}
