/*
 * Stores drink categories and drinks in two tables and reads them back as CategoryEntry values,
 * each grouping one category with its drinks. The constructor builds the insert and delete
 * adapters once, and they share bindDrink and the CategoryOrdinals field that turns categories
 * into integer keys. Each write runs through CoroutinesRoom.execute inside its own transaction,
 * and replaceAll wraps the interface's default logic in a single transaction. The three reads run
 * a LEFT JOIN and pass the cursor to readEntries, which does the grouping; observeAllDrinks runs
 * it again whenever either table changes.
 */
package se.pelnoto.beer.common.button.config;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomDatabaseKt;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.converters.DrinkTypeConverter;

import drinkmodels.CategoryEntry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.Flow;

import se.pelnoto.beer.common.button.glasses.Glass;

/**
 * Maps Drink to DrinkEntity and DrinkCategory to DrinkCategoryEntity, in the shape of the other Room
 * DAO implementations. A category is stored by its ordinal (CategoryOrdinals), a glass by its
 * server constant (DrinkTypeConverter), a boolean as 1 or 0.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class LanroRelDao_Impl implements LanroRelDao {
  // The database that every statement and transaction here runs on; each adapter and shared
  // statement is bound to it.
  private final RoomDatabase __db;

  // Converts a category to and from the integer stored in the category columns. The same instance
  // serves the writes and readEntries, so stored keys and lookups agree.
  private final CategoryOrdinals __categoryOrdinals = new CategoryOrdinals();

  private final EntityInsertionAdapter<DrinkCategory> __insertionAdapterOfDrinkCategory;

  private final EntityInsertionAdapter<Drink> __insertionAdapterOfDrink;

  private final EntityDeletionOrUpdateAdapter<DrinkCategory> __deletionAdapterOfDrinkCategory;

  private final EntityDeletionOrUpdateAdapter<Drink> __deletionAdapterOfDrink;

  // Updates isVisible of the drink that matches a glass and a name; insertDrinkOfType uses it.
  // SharedSQLiteStatement reuses one compiled statement between acquire and release.
  private final SharedSQLiteStatement __preparedStmtOfInsertDrinkOfType;

  // Sets priorityOfMainDrink for one category; updateCategoryPriority uses it.
  private final SharedSQLiteStatement __preparedStmtOfUpdateCategoryPriority;

  public LanroRelDao_Impl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfDrinkCategory = new EntityInsertionAdapter<DrinkCategory>(__db) {
      @Override
      public String createQuery() {
        // OR IGNORE keeps a stored category and its priorities.
        return "INSERT OR IGNORE INTO `DrinkCategoryEntity` (`category`,`priority`,`priorityOfMainDrink`) VALUES (?,?,?)";
      }

      @Override
      public void bind(final SupportSQLiteStatement statement, final DrinkCategory entity) {
        // category is the table's primary key, so the converted ordinal decides which row OR
        // IGNORE keeps.
        statement.bindLong(1, __categoryOrdinals.toIndex(entity.getCategory()));
        statement.bindLong(2, entity.getPriority());
        statement.bindLong(3, entity.getPriorityOfMainDrink());
      }
    };
    this.__insertionAdapterOfDrink = new EntityInsertionAdapter<Drink>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE overwrites the stored drink with the same glassType and name.
        return "INSERT OR REPLACE INTO `DrinkEntity` (`category`,`glassType`,`priority`,`name`,`isVisible`,`isHideable`,`isCustomizable`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(final SupportSQLiteStatement statement, final Drink entity) {
        // Shares bindDrink, so the seven placeholders are filled in the order of the column list
        // above.
        bindDrink(statement, entity);
      }
    };
    this.__deletionAdapterOfDrinkCategory = new EntityDeletionOrUpdateAdapter<DrinkCategory>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `DrinkCategoryEntity` WHERE `category` = ?";
      }

      @Override
      public void bind(final SupportSQLiteStatement statement, final DrinkCategory entity) {
        statement.bindLong(1, __categoryOrdinals.toIndex(entity.getCategory()));
      }
    };
    this.__deletionAdapterOfDrink = new EntityDeletionOrUpdateAdapter<Drink>(__db) {
      @Override
      public String createQuery() {
        // The primary key is glassType and name together.
        return "DELETE FROM `DrinkEntity` WHERE `glassType` = ? AND `name` = ?";
      }

      @Override
      public void bind(final SupportSQLiteStatement statement, final Drink entity) {
        // A glass with no server constant binds NULL, and `glassType = NULL` matches no row, so
        // that drink is not deleted.
        final Integer _tmp = DrinkTypeConverter.toCode(entity.getGlassType());
        if (_tmp == null) {
          statement.bindNull(1);
        } else {
          statement.bindLong(1, _tmp);
        }
        statement.bindString(2, entity.getName());
      }
    };
    this.__preparedStmtOfInsertDrinkOfType = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "UPDATE DrinkEntity SET isVisible = ? WHERE glassType = ? AND name = ?";
      }
    };
    this.__preparedStmtOfUpdateCategoryPriority = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "UPDATE DrinkCategoryEntity set priorityOfMainDrink = ? where category = ?";
      }
    };
  }

  // Fills the seven placeholders of the DrinkEntity insert in column order, with booleans written
  // as 1 or 0. Example: a visible, non-hideable, customizable drink binds 1, 0, 1 at positions 5
  // to 7.
  private void bindDrink(final SupportSQLiteStatement statement, final Drink entity) {
    statement.bindLong(1, __categoryOrdinals.toIndex(entity.getCategory()));
    final Integer _tmp = DrinkTypeConverter.toCode(entity.getGlassType());
    if (_tmp == null) {
      statement.bindNull(2);
    } else {
      statement.bindLong(2, _tmp);
    }
    statement.bindLong(3, entity.getPriority());
    statement.bindString(4, entity.getName());
    statement.bindLong(5, entity.isVisible() ? 1 : 0);
    statement.bindLong(6, entity.isHideable() ? 1 : 0);
    statement.bindLong(7, entity.isCustomizable() ? 1 : 0);
  }

  @Override
  public Object insertDrinkOfType(final Glass.DrinkType drinkType, final String title,
      final boolean isVisible, final Continuation<? super Integer> $completion) {
    // The true flag asks Room to run the callable on its transaction executor and suspend the
    // caller until it returns; the callable still opens its own transaction.
    return CoroutinesRoom.execute(__db, true, new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        // The statement goes back through release in the finally block, even when the update
        // throws, so the next call can reuse it.
        final SupportSQLiteStatement _stmt = __preparedStmtOfInsertDrinkOfType.acquire();
        // The placeholders follow the UPDATE: 1 is the new visibility, 2 is the glass code (NULL
        // when the glass has none, which matches no row) and 3 is the drink name.
        _stmt.bindLong(1, isVisible ? 1 : 0);
        final Integer _tmp = DrinkTypeConverter.toCode(drinkType);
        if (_tmp == null) {
          _stmt.bindNull(2);
        } else {
          _stmt.bindLong(2, _tmp);
        }
        _stmt.bindString(3, title);
        __db.beginTransaction();
        try {
          // The number of rows changed: 0 when no drink has this glass and name.
          final Integer _result = _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
          __preparedStmtOfInsertDrinkOfType.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Object updateCategoryPriority(final DrinkCategory.Category category, final int drinkPriority,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateCategoryPriority.acquire();
        // The priority comes first and the category ordinal second, to match the SET and WHERE
        // placeholders. If the category is not stored, no row changes, and the count is discarded.
        _stmt.bindLong(1, drinkPriority);
        _stmt.bindLong(2, __categoryOrdinals.toIndex(category));
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          __preparedStmtOfUpdateCategoryPriority.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Object insertCategories(final List<DrinkCategory> categories,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // Each category is inserted with OR IGNORE, so a stored category keeps its priorities.
          // The whole list shares one transaction, so a failure rolls every row back.
          __insertionAdapterOfDrinkCategory.insert(categories);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object insertDrinks(final List<Drink> drinks, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // All drinks go in one transaction. A drink whose glassType and name are already stored
          // replaces that row.
          __insertionAdapterOfDrink.insert(drinks);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object deleteCategories(final List<DrinkCategory> categories,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // handleMultiple runs the keyed delete once per category. The category's rows in
          // DrinkEntity stay, since no foreign key links the two tables.
          __deletionAdapterOfDrinkCategory.handleMultiple(categories);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object deleteDrinks(final List<Drink> drinks, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // Only glassType and name are bound, so the other fields of the passed drinks play no
          // part in which rows go.
          __deletionAdapterOfDrink.handleMultiple(drinks);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Calls the interface's default implementation of replaceAll.
  private Object replaceAllDefault(final List<DrinkCategory> drinkCategories, final List<Drink> drinks,
      final Continuation continuation) {
    return LanroRelDao.DefaultImpls.replaceAll(this, drinkCategories, drinks, continuation);
  }

  // Runs the default implementation inside a database transaction.
  @Override
  public Object replaceAll(final List<DrinkCategory> drinkCategories, final List<Drink> drinks,
      final Continuation<? super Unit> $completion) {
    // Going through replaceAllDefault to DefaultImpls keeps this override from calling itself. Any
    // DAO calls the default body makes on this database join the enclosing transaction, so readers
    // see either the old data or the new.
    return RoomDatabaseKt.withTransaction(__db, (__cont) -> replaceAllDefault(drinkCategories, drinks, __cont), $completion);
  }

  @Override
  public Object getAllDrinks(final Continuation<? super List<CategoryEntry>> $completion) {
    // The LEFT JOIN keeps categories that have no drinks and leaves out drinks whose category is
    // not stored.
    final String _sql = "SELECT * FROM DrinkCategoryEntity LEFT JOIN DrinkEntity ON DrinkCategoryEntity.category = DrinkEntity.category";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The signal lets Room cancel the query when the calling coroutine is cancelled.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // The false flag marks a read that runs outside the transaction executor.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<CategoryEntry>>() {
      @Override
      public List<CategoryEntry> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          return readEntries(_cursor);
        } finally {
          _cursor.close();
          // Releasing returns the query object to Room's pool; it comes after the cursor is
          // closed.
          _statement.release();
        }
      }
    }, $completion);
  }

  @Override
  public Flow<List<CategoryEntry>> observeAllDrinks() {
    final String _sql = "SELECT * FROM DrinkCategoryEntity LEFT JOIN DrinkEntity ON DrinkCategoryEntity.category = DrinkEntity.category";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The flow runs the callable again whenever the invalidation tracker reports a write to either
    // named table, so both tables are listed to catch changes to drinks as well as categories.
    return CoroutinesRoom.createFlow(__db, false, new String[] {"DrinkCategoryEntity", "DrinkEntity"}, new Callable<List<CategoryEntry>>() {
      @Override
      public List<CategoryEntry> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          return readEntries(_cursor);
        } finally {
          // Each emission closes only its cursor; the query stays bound for the next run.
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
  public Object getCategoryDrinks(final DrinkCategory.Category category,
      final Continuation<? super CategoryEntry> $completion) {
    final String _sql = "SELECT * FROM DrinkCategoryEntity LEFT JOIN DrinkEntity ON DrinkCategoryEntity.category = DrinkEntity.category WHERE DrinkCategoryEntity.category = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    // Uses the same ordinal conversion as the writes, so the lookup matches the stored key.
    _statement.bindLong(1, __categoryOrdinals.toIndex(category));
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<CategoryEntry>() {
      @Override
      public CategoryEntry call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Null when the category is not stored.
          final List<CategoryEntry> _entries = readEntries(_cursor);
          // The WHERE selects a single category key, so readEntries returns at most one entry
          // here.
          return _entries.isEmpty() ? null : _entries.get(0);
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  /**
   * The join has one row per drink, and one with NULL drink columns for a category without
   * drinks. Both tables name columns category and priority, so the columns are looked up by name
   * within each table's part of the row: DrinkCategoryEntity's come first.
   */
  private List<CategoryEntry> readEntries(final Cursor _cursor) {
    // Worked example: SELECT * gives category, priority and priorityOfMainDrink, then the seven
    // DrinkEntity columns. indexOf finds the first category at 0 and the first priority at 1, so
    // the drink part starts at 3, and glassType, at 1 in that part, sits at 3 + 1 = 4.
    final List<String> _names = Arrays.asList(_cursor.getColumnNames());
    final int _cursorIndexOfCategory = _names.indexOf("category");
    final int _cursorIndexOfPriority = _names.indexOf("priority");
    final int _cursorIndexOfPriorityOfMainDrink = _names.indexOf("priorityOfMainDrink");
    // The drink part begins one past whichever of the three DrinkCategoryEntity columns comes
    // last.
    final int _drinkColumnsFrom = Math.max(_cursorIndexOfCategory, Math.max(_cursorIndexOfPriority, _cursorIndexOfPriorityOfMainDrink)) + 1;
    final List<String> _drinkNames = _names.subList(_drinkColumnsFrom, _names.size());
    final int _cursorIndexOfDrinkCategory = _drinkColumnsFrom + _drinkNames.indexOf("category");
    final int _cursorIndexOfGlassType = _drinkColumnsFrom + _drinkNames.indexOf("glassType");
    final int _cursorIndexOfDrinkPriority = _drinkColumnsFrom + _drinkNames.indexOf("priority");
    final int _cursorIndexOfName = _drinkColumnsFrom + _drinkNames.indexOf("name");
    final int _cursorIndexOfIsVisible = _drinkColumnsFrom + _drinkNames.indexOf("isVisible");
    final int _cursorIndexOfIsHideable = _drinkColumnsFrom + _drinkNames.indexOf("isHideable");
    final int _cursorIndexOfIsCustomizable = _drinkColumnsFrom + _drinkNames.indexOf("isCustomizable");
    // Categories keep the order in which the rows first name them.
    final Map<DrinkCategory.Category, DrinkCategory> _categories = new LinkedHashMap<DrinkCategory.Category, DrinkCategory>();
    final Map<DrinkCategory.Category, List<Drink>> _drinks = new LinkedHashMap<DrinkCategory.Category, List<Drink>>();
    while (_cursor.moveToNext()) {
      // The grouping key comes from DrinkCategoryEntity's own column, which is filled on every
      // row, including the NULL-padded ones.
      final DrinkCategory.Category _tmpCategory = __categoryOrdinals.fromIndex(_cursor.getInt(_cursorIndexOfCategory));
      // A category's first row builds its DrinkCategory and an empty drink list; later rows for it
      // only add drinks.
      if (!_categories.containsKey(_tmpCategory)) {
        _categories.put(_tmpCategory, new DrinkCategory(_tmpCategory, _cursor.getInt(_cursorIndexOfPriority), _cursor.getInt(_cursorIndexOfPriorityOfMainDrink)));
        _drinks.put(_tmpCategory, new ArrayList<Drink>());
      }
      // A NULL glassType marks the padded row of a category without drinks, which leaves that
      // category with an empty list.
      if (_cursor.isNull(_cursorIndexOfGlassType)) {
        continue;
      }
      final Glass.DrinkType _tmpGlassType = DrinkTypeConverter.fromCode(_cursor.getInt(_cursorIndexOfGlassType));
      // A stored code that DrinkTypeConverter does not map ends the whole read with
      // IllegalStateException.
      if (_tmpGlassType == null) {
        throw new IllegalStateException("Expected non-null se.pelnoto.beer.common.button.glasses.Glass.DrinkType, but it was null.");
      }
      // The drink's category is read from its own column; by the join condition it equals the
      // grouping key.
      final Drink _item = new Drink(
          __categoryOrdinals.fromIndex(_cursor.getInt(_cursorIndexOfDrinkCategory)),
          _tmpGlassType,
          _cursor.getInt(_cursorIndexOfDrinkPriority),
          _cursor.getString(_cursorIndexOfName),
          _cursor.getInt(_cursorIndexOfIsVisible) != 0,
          _cursor.getInt(_cursorIndexOfIsHideable) != 0,
          _cursor.getInt(_cursorIndexOfIsCustomizable) != 0);
      _drinks.get(_tmpCategory).add(_item);
    }
    // Builds one entry per category, in first-seen order, each holding its drinks in row order. A
    // category without drinks gets an empty list, never null, because both maps are filled
    // together.
    final List<CategoryEntry> _result = new ArrayList<CategoryEntry>(_categories.size());
    for (Map.Entry<DrinkCategory.Category, DrinkCategory> _entry : _categories.entrySet()) {
      _result.add(new CategoryEntry(_entry.getValue(), _drinks.get(_entry.getKey())));
    }
    return _result;
  }

  // Room supplies no type converters to this DAO; conversion goes straight through
  // CategoryOrdinals and DrinkTypeConverter.
  public static List<Class<?>> getRequiredConverters() {
    return Arrays.asList();
  }
}
