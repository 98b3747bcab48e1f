/*
 * Implements VenueDao on Room's runtime helpers. A delete adapter and an upsert adapter, built
 * once in the constructor, do all the writes, each inside one transaction on Room's transaction
 * executor. Both reads run SELECT * FROM Venue and turn the cursor into Venue objects through
 * readVenues. getVenuesFlow runs the query again whenever the Venue table is invalidated;
 * getVenues runs it once and can be cancelled along with the calling coroutine.
 */
package app.nearby;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.EntityUpsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.Flow;

import se.pelnoto.beer.app.venues.Venue;

/**
 * Maps Venue to the table of the same name, in the shape of the other Room DAO implementations.
 * Columns: id, name, city, country, description, modified, latitude, longitude, logo.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class VenueDao_Impl implements VenueDao {
  // The database that every adapter and query in this class runs against.
  private final RoomDatabase __db;

  private final EntityDeletionOrUpdateAdapter<Venue> __deletionAdapterOfVenue;

  private final EntityUpsertionAdapter<Venue> __upsertionAdapterOfVenue;

  // Takes the database the DAO belongs to; the adapters build their statements against it.
  public VenueDao_Impl(final RoomDatabase __db) {
    this.__db = __db;
    // Built once and reused; its DELETE statement is bound once per venue.
    this.__deletionAdapterOfVenue = new EntityDeletionOrUpdateAdapter<Venue>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `Venue` WHERE `id` = ?";
      }

      @Override
      public void bind(final SupportSQLiteStatement statement, final Venue entity) {
        statement.bindLong(1, entity.getId());
      }
    };
    // The insert is tried first; a venue whose id is already stored fails it on the primary key
    // and is written with the update instead.
    this.__upsertionAdapterOfVenue = new EntityUpsertionAdapter<Venue>(new EntityInsertionAdapter<Venue>(__db) {
      @Override
      public String createQuery() {
        return "INSERT INTO `Venue` (`id`,`name`,`city`,`country`,`description`,`modified`,`latitude`,`longitude`,`logo`) VALUES (?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(final SupportSQLiteStatement statement, final Venue entity) {
        // Positions 1 to 9 follow the column list of the INSERT above, so adding or moving a
        // column means changing the queries, both bind methods and readVenues together.
        statement.bindLong(1, entity.getId());
        statement.bindString(2, entity.getName());
        statement.bindString(3, entity.getCity());
        statement.bindString(4, entity.getCountry());
        statement.bindString(5, entity.getDescription());
        statement.bindLong(6, entity.getModified());
        statement.bindDouble(7, entity.getLatitude());
        statement.bindDouble(8, entity.getLongitude());
        statement.bindString(9, entity.getLogo());
      }
    }, new EntityDeletionOrUpdateAdapter<Venue>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE `Venue` SET `id` = ?,`name` = ?,`city` = ?,`country` = ?,`description` = ?,`modified` = ?,`latitude` = ?,`longitude` = ?,`logo` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(final SupportSQLiteStatement statement, final Venue entity) {
        statement.bindLong(1, entity.getId());
        statement.bindString(2, entity.getName());
        statement.bindString(3, entity.getCity());
        statement.bindString(4, entity.getCountry());
        statement.bindString(5, entity.getDescription());
        statement.bindLong(6, entity.getModified());
        statement.bindDouble(7, entity.getLatitude());
        statement.bindDouble(8, entity.getLongitude());
        statement.bindString(9, entity.getLogo());
        // The tenth placeholder is the WHERE id, so the row keeps its key; position 1 writes the
        // id back onto itself.
        statement.bindLong(10, entity.getId());
      }
    });
  }

  @Override
  public Object upsertVenues(final List<Venue> venues, final Continuation<? super Unit> $completion) {
    // true runs the callable on Room's transaction executor. Inside the explicit transaction, the
    // whole list is stored, or, if any row throws, none of it is, because endTransaction without
    // setTransactionSuccessful rolls back.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __upsertionAdapterOfVenue.upsert(venues);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object deleteVenues(final List<Venue> venues, final Continuation<? super Unit> $completion) {
    // Uses the same transaction pattern as upsertVenues, so a failed delete leaves every row in
    // place.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // Matches on id alone; venues with no stored row delete nothing.
          __deletionAdapterOfVenue.handleMultiple(venues);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Flow<List<Venue>> getVenuesFlow() {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM Venue", 0);
    // The table list tells Room which invalidations rerun the call, so any write to Venue through
    // this database makes the flow emit the full table again.
    return CoroutinesRoom.createFlow(__db, false, new String[] {"Venue"}, new Callable<List<Venue>>() {
      @Override
      public List<Venue> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          return readVenues(_cursor);
        } finally {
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
  public Object getVenues(final Continuation<? super List<Venue>> $completion) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM Venue", 0);
    // The signal lets a cancelled coroutine abort the running query.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<Venue>>() {
      @Override
      public List<Venue> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          return readVenues(_cursor);
        } finally {
          _cursor.close();
          // This statement serves a single call, so it is released right after the cursor closes,
          // unlike the flow's statement.
          _statement.release();
        }
      }
    }, $completion);
  }

  private static List<Venue> readVenues(final Cursor _cursor) {
    // Indexes are looked up by name once per cursor, so the column order of SELECT * doesn't
    // matter; a missing column throws.
    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
    final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
    final int _cursorIndexOfCity = CursorUtil.getColumnIndexOrThrow(_cursor, "city");
    final int _cursorIndexOfCountry = CursorUtil.getColumnIndexOrThrow(_cursor, "country");
    final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
    final int _cursorIndexOfModified = CursorUtil.getColumnIndexOrThrow(_cursor, "modified");
    final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
    final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
    final int _cursorIndexOfLogo = CursorUtil.getColumnIndexOrThrow(_cursor, "logo");
    // Sized by the row count; an empty table gives an empty list.
    final List<Venue> _result = new ArrayList<Venue>(_cursor.getCount());
    // The arguments must stay in the order of Venue's constructor; each column is read by its own
    // index, so the constructor, not the table, sets that order.
    while (_cursor.moveToNext()) {
      // Every column is NOT NULL in the table, so no null branches are needed.
      final Venue _item = new Venue(
          _cursor.getInt(_cursorIndexOfId),
          _cursor.getString(_cursorIndexOfName),
          _cursor.getString(_cursorIndexOfCity),
          _cursor.getString(_cursorIndexOfCountry),
          _cursor.getString(_cursorIndexOfDescription),
          _cursor.getLong(_cursorIndexOfModified),
          _cursor.getDouble(_cursorIndexOfLatitude),
          _cursor.getDouble(_cursorIndexOfLongitude),
          _cursor.getString(_cursorIndexOfLogo));
      _result.add(_item);
    }
    return _result;
  }

  // Empty because every column is bound and read as a plain long, double or String, so no type
  // converter is involved.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
