/*
 * Keeps chat data in three tables, InboxMessage, OutboxMessage and ChatTemplate, on top of the
 * RoomDatabase given to the constructor. The constructor builds one reusable statement object for
 * each kind of write: insert adapters that bind every column, delete and update adapters keyed on
 * id, and fixed DELETE statements. The suspend write methods run these through
 * CoroutinesRoom.execute inside a begin, mark-successful, end transaction, so a failure rolls the
 * whole call back. Reads either run once as suspend calls or return Flows that run their query
 * again whenever Room reports a committed change to the table they name. Dates cross as Long
 * values through DateTimeConverter and string lists as one text column through UrlListCodec, so
 * each bind step and each cursor read must keep the same column order and converters.
 */
package app.chat.dao;

import android.database.Cursor;
import android.os.CancellationSignal;

import app.converters.DateTimeConverter;
import app.converters.UrlListCodec;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlinx.coroutines.flow.Flow;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import org.joda.time.DateTime;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import se.pelnoto.beer.app.chat.ChatTemplate;
import se.pelnoto.beer.app.chat.InboxMessage;
import se.pelnoto.beer.app.chat.OutboxMessage;

/**
 * All fields are final and set once in the constructor, and the class holds no other state of its
 * own; every method borrows statements from these shared objects for the length of one call.
 */
@SuppressWarnings("unchecked")
public final class MessageDaoImpl implements MessageDao {
  /**
   * Database that every statement, transaction and query below runs against; transactions are
   * begun and ended on it directly rather than through a helper.
   */
  private final RoomDatabase __db;

  /**
   * INSERT OR REPLACE writer for inbox rows, used by storeInboxMessage and storeInboxMessages;
   * when a row conflicts with a stored one, the incoming values win.
   */
  private final EntityInsertionAdapter<InboxMessage> __insertionAdapterOfInboxMessage;

  /**
   * OR REPLACE outbox writer behind sendMessage and replaceOutboxMessages: when a row conflicts,
   * the incoming message overwrites the stored one.
   */
  private final EntityInsertionAdapter<OutboxMessage> __insertionAdapterOfOutboxMessage;

  /**
   * OR IGNORE outbox writer behind storeOutboxMessages: when a row conflicts, the stored row is
   * kept and the incoming message is dropped without error. The two outbox writers differ only in
   * which copy survives.
   */
  private final EntityInsertionAdapter<OutboxMessage> __insertionAdapterOfOutboxMessage_1;

  /**
   * Template writer; its SQL wraps the id in nullif, so an id of 0 is never written as 0.
   */
  private final EntityInsertionAdapter<ChatTemplate> __insertionAdapterOfChatTemplate;

  /**
   * Delete adapters bind only the id, so every other field of the entity passed in is ignored when
   * choosing the row.
   */
  private final EntityDeletionOrUpdateAdapter<InboxMessage> __deletionAdapterOfInboxMessage;

  private final EntityDeletionOrUpdateAdapter<OutboxMessage> __deletionAdapterOfOutboxMessage;

  /**
   * Update adapters rewrite every column of the row whose id equals the entity's id; an entity
   * with no matching row updates nothing and raises no error.
   */
  private final EntityDeletionOrUpdateAdapter<InboxMessage> __updateAdapterOfInboxMessage;

  private final EntityDeletionOrUpdateAdapter<OutboxMessage> __updateAdapterOfOutboxMessage;

  /**
   * Fixed DELETE statements. The one behind removeTemplate takes a single id parameter; the other
   * three clear a whole table each.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteChatTemplate;

  private final SharedSQLiteStatement __preparedStmtOfDeleteInbox;

  private final SharedSQLiteStatement __preparedStmtOfDeleteOutbox;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAllChatTemplates;

  /**
   * Builds every adapter and statement once, up front. Each holds only its SQL and binding logic
   * and is reused by all later calls on this instance.
   */
  public MessageDaoImpl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfInboxMessage = new EntityInsertionAdapter<InboxMessage>(__db) {
      @Override
      public String createQuery() {
        // Eight placeholders in column order. bind fills positions 1 to 8 in the same order, so
        // adding or moving a column means changing both the SQL and bind together.
        return "INSERT OR REPLACE INTO `InboxMessage` (`id`,`fromId`,`fromName`,`message`,`sentTime`,`answerTime`,`answerOptions`,`answer`) VALUES (?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(final SupportSQLiteStatement statement, final InboxMessage value) {
        // id and fromId are primitives and are always bound as numbers. Each nullable text field
        // below gets bindNull when absent, because bindString does not accept a null value.
        statement.bindLong(1, value.getId());
        statement.bindLong(2, value.getFromId());
        if (value.getFromName() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, value.getFromName());
        }
        if (value.getMessage() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, value.getMessage());
        }
        final DateTimeConverter _dateTimeConverter = DateTimeConverter.INSTANCE;
        // sentTime is written as the Long from toMillis, and a null result becomes SQL NULL. Every
        // read path in this class rejects a NULL sentTime with an IllegalStateException, so a
        // message stored this way can be written but not read back.
        final Long _tmp = DateTimeConverter.toMillis(value.getSentTime());
        if (_tmp == null) {
          statement.bindNull(5);
        } else {
          statement.bindLong(5, _tmp);
        }
        // answerTime may be null, and it also stays nullable on read.
        final Long _tmp_1 = DateTimeConverter.toMillis(value.getAnswerTime());
        if (_tmp_1 == null) {
          statement.bindNull(6);
        } else {
          statement.bindLong(6, _tmp_1);
        }
        final UrlListCodec _urlListCodec = UrlListCodec.INSTANCE;
        // The whole answer list goes into one text column as the string encodeList returns. Reads
        // reverse this with decodeList, so the two calls must stay a matched pair.
        final String _tmp_2 = UrlListCodec.encodeList(value.getAnswerOptions());
        if (_tmp_2 == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, _tmp_2);
        }
        if (value.getAnswer() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, value.getAnswer());
        }
      }
    };
    // Outbox counterpart of the inbox writer, with toId and toName in place of fromId and fromName
    // in positions 2 and 3.
    this.__insertionAdapterOfOutboxMessage = new EntityInsertionAdapter<OutboxMessage>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `OutboxMessage` (`id`,`toId`,`toName`,`message`,`sentTime`,`answerTime`,`answerOptions`,`answer`) VALUES (?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(final SupportSQLiteStatement statement, final OutboxMessage value) {
        // Same binding order as the SQL above: id, toId, toName, message, sentTime, answerTime,
        // answerOptions, answer.
        statement.bindLong(1, value.getId());
        statement.bindLong(2, value.getToId());
        if (value.getToName() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, value.getToName());
        }
        if (value.getMessage() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, value.getMessage());
        }
        final DateTimeConverter _dateTimeConverter = DateTimeConverter.INSTANCE;
        // sentTime uses the same toMillis conversion as the inbox writer, with the same
        // NULL-on-null rule and the same failure later on read.
        final Long _tmp = DateTimeConverter.toMillis(value.getSentTime());
        if (_tmp == null) {
          statement.bindNull(5);
        } else {
          statement.bindLong(5, _tmp);
        }
        final Long _tmp_1 = DateTimeConverter.toMillis(value.getAnswerTime());
        if (_tmp_1 == null) {
          statement.bindNull(6);
        } else {
          statement.bindLong(6, _tmp_1);
        }
        final UrlListCodec _urlListCodec = UrlListCodec.INSTANCE;
        // answerOptions is encoded with the same codec used for inbox rows and templates.
        final String _tmp_2 = UrlListCodec.encodeList(value.getAnswerOptions());
        if (_tmp_2 == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, _tmp_2);
        }
        if (value.getAnswer() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, value.getAnswer());
        }
      }
    };
    // The bind method matches the OR REPLACE outbox writer step for step; only the conflict clause
    // in the SQL differs.
    this.__insertionAdapterOfOutboxMessage_1 = new EntityInsertionAdapter<OutboxMessage>(__db) {
      @Override
      public String createQuery() {
        // OR IGNORE: if a row conflicts with a stored one, SQLite skips it without error, and the
        // rest of a batch is still inserted.
        return "INSERT OR IGNORE INTO `OutboxMessage` (`id`,`toId`,`toName`,`message`,`sentTime`,`answerTime`,`answerOptions`,`answer`) VALUES (?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(final SupportSQLiteStatement statement, final OutboxMessage value) {
        statement.bindLong(1, value.getId());
        statement.bindLong(2, value.getToId());
        if (value.getToName() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, value.getToName());
        }
        if (value.getMessage() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, value.getMessage());
        }
        final DateTimeConverter _dateTimeConverter = DateTimeConverter.INSTANCE;
        final Long _tmp = DateTimeConverter.toMillis(value.getSentTime());
        if (_tmp == null) {
          statement.bindNull(5);
        } else {
          statement.bindLong(5, _tmp);
        }
        final Long _tmp_1 = DateTimeConverter.toMillis(value.getAnswerTime());
        if (_tmp_1 == null) {
          statement.bindNull(6);
        } else {
          statement.bindLong(6, _tmp_1);
        }
        final UrlListCodec _urlListCodec = UrlListCodec.INSTANCE;
        final String _tmp_2 = UrlListCodec.encodeList(value.getAnswerOptions());
        if (_tmp_2 == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, _tmp_2);
        }
        if (value.getAnswer() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, value.getAnswer());
        }
      }
    };
    // Template writer with three columns; the answer list is stored through the same codec as
    // message answer options.
    this.__insertionAdapterOfChatTemplate = new EntityInsertionAdapter<ChatTemplate>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns a bound id of 0 into NULL. Example: a template with id 0 is inserted
        // with a NULL id, which SQLite replaces with a new rowid when id is an INTEGER PRIMARY
        // KEY. A template with id 7 is bound as 7 and, under OR REPLACE, overwrites a conflicting
        // stored row.
        return "INSERT OR REPLACE INTO `ChatTemplate` (`id`,`question`,`answers`) VALUES (nullif(?, 0),?,?)";
      }

      @Override
      public void bind(final SupportSQLiteStatement statement, final ChatTemplate value) {
        // The raw id is bound even when it is 0; the change to NULL happens in the SQL, not here.
        statement.bindLong(1, value.getId());
        if (value.getQuestion() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, value.getQuestion());
        }
        final UrlListCodec _urlListCodec = UrlListCodec.INSTANCE;
        // The answers list goes through encodeList, and a null result is stored as SQL NULL.
        final String _tmp = UrlListCodec.encodeList(value.getAnswers());
        if (_tmp == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, _tmp);
        }
      }
    };
    // Used by nothing in this class directly; like the outbox delete adapter, it matches rows by
    // id only.
    this.__deletionAdapterOfInboxMessage = new EntityDeletionOrUpdateAdapter<InboxMessage>(__db) {
      @Override
      public String createQuery() {
        // Deletes by id alone; deleting a message that is not in the table affects zero rows.
        return "DELETE FROM `InboxMessage` WHERE `id` = ?";
      }

      @Override
      public void bind(final SupportSQLiteStatement statement, final InboxMessage value) {
        statement.bindLong(1, value.getId());
      }
    };
    // Backs deleteOutboxMessages, which passes it the whole list.
    this.__deletionAdapterOfOutboxMessage = new EntityDeletionOrUpdateAdapter<OutboxMessage>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `OutboxMessage` WHERE `id` = ?";
      }

      @Override
      public void bind(final SupportSQLiteStatement statement, final OutboxMessage value) {
        // Only the id reaches SQL, so a stale copy of a message still deletes the current row with
        // that id.
        statement.bindLong(1, value.getId());
      }
    };
    // Backs updateInboxMessage.
    this.__updateAdapterOfInboxMessage = new EntityDeletionOrUpdateAdapter<InboxMessage>(__db) {
      @Override
      public String createQuery() {
        // SET includes id itself, bound to the same value that the WHERE clause uses, so the key
        // does not change through this adapter. OR ABORT makes a constraint violation throw, and
        // the caller's transaction then rolls back.
        return "UPDATE OR ABORT `InboxMessage` SET `id` = ?,`fromId` = ?,`fromName` = ?,`message` = ?,`sentTime` = ?,`answerTime` = ?,`answerOptions` = ?,`answer` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(final SupportSQLiteStatement statement, final InboxMessage value) {
        // Positions 1 to 8 match the SET list in the SQL; position 9 belongs to the WHERE clause.
        statement.bindLong(1, value.getId());
        statement.bindLong(2, value.getFromId());
        if (value.getFromName() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, value.getFromName());
        }
        if (value.getMessage() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, value.getMessage());
        }
        final DateTimeConverter _dateTimeConverter = DateTimeConverter.INSTANCE;
        // A null sentTime is written as NULL here too, with the same failure later on read as for
        // inserts.
        final Long _tmp = DateTimeConverter.toMillis(value.getSentTime());
        if (_tmp == null) {
          statement.bindNull(5);
        } else {
          statement.bindLong(5, _tmp);
        }
        final Long _tmp_1 = DateTimeConverter.toMillis(value.getAnswerTime());
        if (_tmp_1 == null) {
          statement.bindNull(6);
        } else {
          statement.bindLong(6, _tmp_1);
        }
        final UrlListCodec _urlListCodec = UrlListCodec.INSTANCE;
        final String _tmp_2 = UrlListCodec.encodeList(value.getAnswerOptions());
        if (_tmp_2 == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, _tmp_2);
        }
        if (value.getAnswer() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, value.getAnswer());
        }
        // Parameter 9 feeds WHERE `id` = ?. It comes from the same getter as parameter 1, so the
        // row is found and rewritten under one unchanged key.
        statement.bindLong(9, value.getId());
      }
    };
    // Outbox counterpart of the inbox update: all eight columns are rewritten for the row whose id
    // matches the message.
    this.__updateAdapterOfOutboxMessage = new EntityDeletionOrUpdateAdapter<OutboxMessage>(__db) {
      @Override
      public String createQuery() {
        // The same OR ABORT rule applies: a constraint violation throws and the caller's
        // transaction rolls back.
        return "UPDATE OR ABORT `OutboxMessage` SET `id` = ?,`toId` = ?,`toName` = ?,`message` = ?,`sentTime` = ?,`answerTime` = ?,`answerOptions` = ?,`answer` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(final SupportSQLiteStatement statement, final OutboxMessage value) {
        statement.bindLong(1, value.getId());
        statement.bindLong(2, value.getToId());
        if (value.getToName() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, value.getToName());
        }
        if (value.getMessage() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, value.getMessage());
        }
        final DateTimeConverter _dateTimeConverter = DateTimeConverter.INSTANCE;
        final Long _tmp = DateTimeConverter.toMillis(value.getSentTime());
        if (_tmp == null) {
          statement.bindNull(5);
        } else {
          statement.bindLong(5, _tmp);
        }
        final Long _tmp_1 = DateTimeConverter.toMillis(value.getAnswerTime());
        if (_tmp_1 == null) {
          statement.bindNull(6);
        } else {
          statement.bindLong(6, _tmp_1);
        }
        final UrlListCodec _urlListCodec = UrlListCodec.INSTANCE;
        final String _tmp_2 = UrlListCodec.encodeList(value.getAnswerOptions());
        if (_tmp_2 == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, _tmp_2);
        }
        if (value.getAnswer() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, value.getAnswer());
        }
        // Binds the same id as parameter 1, which keeps the row's key unchanged.
        statement.bindLong(9, value.getId());
      }
    };
    // Shared single-parameter delete; removeTemplate binds the id on each acquired copy before
    // running it.
    this.__preparedStmtOfDeleteChatTemplate = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Single placeholder bound by removeTemplate; SQLite treats the lowercase keyword the same
        // as uppercase.
        final String _query = "DELETE FROM ChatTemplate where id=?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteInbox = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // No WHERE clause, so clearInbox empties the table in one statement.
        final String _query = "DELETE FROM InboxMessage";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteOutbox = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Clears the whole outbox; no method in this class runs it.
        final String _query = "DELETE FROM OutboxMessage";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAllChatTemplates = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Used by resetTemplates to remove every template at once.
        final String _query = "DELETE FROM ChatTemplate";
        return _query;
      }
    };
  }

  @Override
  public Object updateInboxMessage(final InboxMessage msg, final Continuation<? super Unit> $completion) {
    // true runs the callable on Room's transaction executor, and the caller suspends until it
    // finishes or throws.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // Order matters here. begin, then the work, then setTransactionSuccessful, then
        // endTransaction in finally. If handle throws, the success mark is skipped and
        // endTransaction rolls the change back.
        __db.beginTransaction();
        try {
          // handle returns the number of rows changed, and that count is discarded here. Updating
          // a message whose id is not stored completes quietly and touches no row.
          __updateAdapterOfInboxMessage.handle(msg);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object updateOutboxMessage(final OutboxMessage message, final Continuation<? super Unit> $completion) {
    // Same executor and transaction pattern as updateInboxMessage.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // A missing row is not an error, and an OR ABORT failure rolls back and reaches the
          // caller as an exception.
          __updateAdapterOfOutboxMessage.handle(message);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object replaceOutboxMessages(final List<OutboxMessage> msgs,
      final Continuation<? super Unit> $completion) {
    // All inserts share one transaction, so a failure partway through leaves none of the batch
    // stored.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // Uses the OR REPLACE writer, so each message overwrites any conflicting stored row.
          // Stored rows absent from msgs are kept: nothing clears the table first. An empty list
          // commits an empty transaction.
          __insertionAdapterOfOutboxMessage.insert(msgs);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object resetTemplates(final Continuation<? super Unit> $completion) {
    // Runs through the transaction executor like the other writes, so the delete is atomic with
    // respect to other transactions.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // acquire borrows the shared compiled DELETE. It is acquired before the transaction begins
        // and released in finally after endTransaction, so it goes back even when the delete
        // throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllChatTemplates.acquire();
        __db.beginTransaction();
        try {
          // Removes every template row; the number of rows deleted is not returned.
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          // Must follow endTransaction; releasing earlier would let another caller borrow the
          // statement while this transaction can still fail.
          __preparedStmtOfDeleteAllChatTemplates.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Object storeTemplates(final List<ChatTemplate> templates,
      final Continuation<? super Unit> $completion) {
    // One transaction for the whole list, so either all templates are stored or, on failure, none
    // are.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // OR REPLACE with nullif: templates with id 0 get new ids, and others overwrite their
          // stored counterparts. Templates not in the list survive, so a full swap needs
          // resetTemplates first. Because the two calls commit separately, observers may see the
          // empty table between them.
          __insertionAdapterOfChatTemplate.insert(templates);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object removeTemplate(final int id, final Continuation<? super Unit> $completion) {
    // Write transaction on the transaction executor, like the other deletes.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // Borrowed statement; the id bound on it below stays until release puts it back.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteChatTemplate.acquire();
        // The id is bound before the transaction starts. An id with no template deletes nothing
        // and raises no error.
        _stmt.bindLong(1, id);
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          // Returned after endTransaction, including when the delete throws, so the shared
          // statement is never held past this call.
          __preparedStmtOfDeleteChatTemplate.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Object storeOutboxMessages(final List<OutboxMessage> messages,
      final Continuation<? super Unit> $completion) {
    // Batch write in one transaction: a failure on any message rolls back the whole list.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // OR IGNORE writer: messages that conflict with stored rows are skipped, so a stored
          // copy, including any answer already recorded in it, is not overwritten.
          __insertionAdapterOfOutboxMessage_1.insert(messages);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object storeInboxMessages(final List<InboxMessage> msgs,
      final Continuation<? super Unit> $completion) {
    // One transaction for the batch, so the inbox never holds only part of msgs after a failure.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // OR REPLACE for the whole list: a conflicting stored inbox row is replaced by the
          // incoming one.
          __insertionAdapterOfInboxMessage.insert(msgs);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object clearInbox(final Continuation<? super Unit> $completion) {
    // Same acquire, transaction and release order as resetTemplates.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // After the commit, Flows watching InboxMessage run again. observeInboxMessages then emits
        // an empty list, and observeInboxMessage emits null.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteInbox.acquire();
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          __preparedStmtOfDeleteInbox.release(_stmt);
        }
      }
    }, $completion);
  }

  /**
   * Uses the OR REPLACE adapter, so a message whose key is already stored overwrites it.
   */
  @Override
  public Object storeInboxMessage(final InboxMessage message,
      final Continuation<? super Unit> $completion) {
    // Write transaction for a single row; a failed insert rolls back and the exception reaches the
    // suspended caller.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfInboxMessage.insert(message);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  /**
   * Uses the OR REPLACE adapter, so the stored copy of this message takes all its fields.
   */
  @Override
  public Object sendMessage(final OutboxMessage message,
      final Continuation<? super Unit> $completion) {
    // Writes only the outbox row; nothing in this method sends the message anywhere.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // Same OR REPLACE writer as replaceOutboxMessages, used with one message instead of a
          // list.
          __insertionAdapterOfOutboxMessage.insert(message);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  /**
   * Deletes the outbox rows with these messages' ids; ids with no row delete nothing.
   */
  @Override
  public Object deleteOutboxMessages(final List<OutboxMessage> messages,
      final Continuation<? super Unit> $completion) {
    // Runs all deletes of the list in one write transaction.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // handleMultiple runs the id-only delete once for each message inside this transaction,
          // so either every listed row goes or, on failure, none. An empty list changes nothing.
          __deletionAdapterOfOutboxMessage.handleMultiple(messages);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object loadOutboxMessage(final int toId,
      final Continuation<? super OutboxMessage> $completion) {
    // The query is acquired and bound before execute, and it is released in the callable's finally
    // once its single run is done.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM OutboxMessage WHERE toId=?", 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, toId);
    // The cancellation signal lets cancelling the calling coroutine abort the running query.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // false means a plain read, not wrapped in a transaction.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<OutboxMessage>() {
      @Override
      public OutboxMessage call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // getColumnIndexOrThrow throws if the result lacks a column, so a renamed column must be
          // renamed in these lookups as well.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfToId = CursorUtil.getColumnIndexOrThrow(_cursor, "toId");
          final int _cursorIndexOfToName = CursorUtil.getColumnIndexOrThrow(_cursor, "toName");
          final int _cursorIndexOfMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "message");
          final int _cursorIndexOfSentTime = CursorUtil.getColumnIndexOrThrow(_cursor, "sentTime");
          final int _cursorIndexOfAnswerTime = CursorUtil.getColumnIndexOrThrow(_cursor, "answerTime");
          final int _cursorIndexOfAnswerOptions = CursorUtil.getColumnIndexOrThrow(_cursor, "answerOptions");
          final int _cursorIndexOfAnswer = CursorUtil.getColumnIndexOrThrow(_cursor, "answer");
          final OutboxMessage _result;
          // The SQL has no LIMIT, but only the first row is read. If several rows share toId, the
          // rest are skipped, and without ORDER BY SQLite does not fix which one comes first. No
          // matching row gives null.
          if (_cursor.moveToFirst()) {
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final int _tmpToId;
            _tmpToId = _cursor.getInt(_cursorIndexOfToId);
            final String _tmpToName;
            // Each nullable text column is checked with isNull before getString, so an absent
            // value maps to null.
            if (_cursor.isNull(_cursorIndexOfToName)) {
              _tmpToName = null;
            } else {
              _tmpToName = _cursor.getString(_cursorIndexOfToName);
            }
            final String _tmpMessage;
            if (_cursor.isNull(_cursorIndexOfMessage)) {
              _tmpMessage = null;
            } else {
              _tmpMessage = _cursor.getString(_cursorIndexOfMessage);
            }
            final DateTime _tmpSentTime;
            final Long _tmp;
            if (_cursor.isNull(_cursorIndexOfSentTime)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getLong(_cursorIndexOfSentTime);
            }
            // sentTime is required. A NULL column, or any value for which fromMillis returns null,
            // throws IllegalStateException, and the whole load fails rather than returning a
            // partial message.
            final DateTime _tmp_1 = DateTimeConverter.fromMillis(_tmp);
            if (_tmp_1 == null) {
              throw new IllegalStateException("Expected non-null org.joda.time.DateTime, but it was null.");
            } else {
              _tmpSentTime = _tmp_1;
            }
            final DateTime _tmpAnswerTime;
            final Long _tmp_2;
            if (_cursor.isNull(_cursorIndexOfAnswerTime)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getLong(_cursorIndexOfAnswerTime);
            }
            // answerTime is optional, so fromMillis's result is kept as it is, null included.
            _tmpAnswerTime = DateTimeConverter.fromMillis(_tmp_2);
            final List<String> _tmpAnswerOptions;
            final String _tmp_3;
            if (_cursor.isNull(_cursorIndexOfAnswerOptions)) {
              _tmp_3 = null;
            } else {
              _tmp_3 = _cursor.getString(_cursorIndexOfAnswerOptions);
            }
            // The stored text, or null when the column is NULL, is passed to decodeList unchanged.
            _tmpAnswerOptions = UrlListCodec.decodeList(_tmp_3);
            final String _tmpAnswer;
            if (_cursor.isNull(_cursorIndexOfAnswer)) {
              _tmpAnswer = null;
            } else {
              _tmpAnswer = _cursor.getString(_cursorIndexOfAnswer);
            }
            // Arguments follow the column order read above and must match the order of
            // OutboxMessage's constructor parameters.
            _result = new OutboxMessage(_tmpId, _tmpToId, _tmpToName, _tmpMessage, _tmpSentTime, _tmpAnswerTime, _tmpAnswerOptions, _tmpAnswer);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          // The cursor is closed and the one-shot query released even when reading throws.
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  @Override
  public Flow<OutboxMessage> observeOutboxMessage(final int toId) {
    // LIMIT 1 lets SQLite stop after the first row that matches toId.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM OutboxMessage WHERE toId=? LIMIT 1", 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, toId);
    // createFlow runs the callable again after each committed change to OutboxMessage, including
    // changes to rows for other recipients, and emits each result, including null when no row
    // matches.
    return CoroutinesRoom.createFlow(__db, false, new String[] {"OutboxMessage"}, new Callable<OutboxMessage>() {
      @Override
      public OutboxMessage call() throws Exception {
        // This callable runs once per emission with the same bound statement, which is why the
        // statement is not released in this finally.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfToId = CursorUtil.getColumnIndexOrThrow(_cursor, "toId");
          final int _cursorIndexOfToName = CursorUtil.getColumnIndexOrThrow(_cursor, "toName");
          final int _cursorIndexOfMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "message");
          final int _cursorIndexOfSentTime = CursorUtil.getColumnIndexOrThrow(_cursor, "sentTime");
          final int _cursorIndexOfAnswerTime = CursorUtil.getColumnIndexOrThrow(_cursor, "answerTime");
          final int _cursorIndexOfAnswerOptions = CursorUtil.getColumnIndexOrThrow(_cursor, "answerOptions");
          final int _cursorIndexOfAnswer = CursorUtil.getColumnIndexOrThrow(_cursor, "answer");
          final OutboxMessage _result;
          if (_cursor.moveToFirst()) {
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final int _tmpToId;
            _tmpToId = _cursor.getInt(_cursorIndexOfToId);
            final String _tmpToName;
            if (_cursor.isNull(_cursorIndexOfToName)) {
              _tmpToName = null;
            } else {
              _tmpToName = _cursor.getString(_cursorIndexOfToName);
            }
            final String _tmpMessage;
            if (_cursor.isNull(_cursorIndexOfMessage)) {
              _tmpMessage = null;
            } else {
              _tmpMessage = _cursor.getString(_cursorIndexOfMessage);
            }
            final DateTime _tmpSentTime;
            final Long _tmp;
            if (_cursor.isNull(_cursorIndexOfSentTime)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getLong(_cursorIndexOfSentTime);
            }
            final DateTime _tmp_1 = DateTimeConverter.fromMillis(_tmp);
            if (_tmp_1 == null) {
              // A row with a NULL sentTime makes this run throw, and the exception reaches the
              // Flow's collector.
              throw new IllegalStateException("Expected non-null org.joda.time.DateTime, but it was null.");
            } else {
              _tmpSentTime = _tmp_1;
            }
            final DateTime _tmpAnswerTime;
            final Long _tmp_2;
            if (_cursor.isNull(_cursorIndexOfAnswerTime)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getLong(_cursorIndexOfAnswerTime);
            }
            _tmpAnswerTime = DateTimeConverter.fromMillis(_tmp_2);
            final List<String> _tmpAnswerOptions;
            final String _tmp_3;
            if (_cursor.isNull(_cursorIndexOfAnswerOptions)) {
              _tmp_3 = null;
            } else {
              _tmp_3 = _cursor.getString(_cursorIndexOfAnswerOptions);
            }
            _tmpAnswerOptions = UrlListCodec.decodeList(_tmp_3);
            final String _tmpAnswer;
            if (_cursor.isNull(_cursorIndexOfAnswer)) {
              _tmpAnswer = null;
            } else {
              _tmpAnswer = _cursor.getString(_cursorIndexOfAnswer);
            }
            _result = new OutboxMessage(_tmpId, _tmpToId, _tmpToName, _tmpMessage, _tmpSentTime, _tmpAnswerTime, _tmpAnswerOptions, _tmpAnswer);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          // Only the cursor is closed after each run; the statement must outlive every later run.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // finalize is the only place this statement is released. It runs when the garbage
        // collector reclaims the callable, after the Flow no longer refers to it.
        _statement.release();
      }
    });
  }

  @Override
  public Flow<InboxMessage> observeInboxMessage(final int fromId) {
    // No LIMIT: several rows may match one sender, but only the first becomes an InboxMessage, and
    // no match emits null.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM InboxMessage WHERE fromId=?", 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, fromId);
    // Runs again only on changes to InboxMessage, including rows from other senders.
    return CoroutinesRoom.createFlow(__db, false, new String[] {"InboxMessage"}, new Callable<InboxMessage>() {
      @Override
      public InboxMessage call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfFromId = CursorUtil.getColumnIndexOrThrow(_cursor, "fromId");
          final int _cursorIndexOfFromName = CursorUtil.getColumnIndexOrThrow(_cursor, "fromName");
          final int _cursorIndexOfMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "message");
          final int _cursorIndexOfSentTime = CursorUtil.getColumnIndexOrThrow(_cursor, "sentTime");
          final int _cursorIndexOfAnswerTime = CursorUtil.getColumnIndexOrThrow(_cursor, "answerTime");
          final int _cursorIndexOfAnswerOptions = CursorUtil.getColumnIndexOrThrow(_cursor, "answerOptions");
          final int _cursorIndexOfAnswer = CursorUtil.getColumnIndexOrThrow(_cursor, "answer");
          final InboxMessage _result;
          // First row only; with no ORDER BY, SQLite does not fix which matching row that is.
          if (_cursor.moveToFirst()) {
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final int _tmpFromId;
            _tmpFromId = _cursor.getInt(_cursorIndexOfFromId);
            final String _tmpFromName;
            if (_cursor.isNull(_cursorIndexOfFromName)) {
              _tmpFromName = null;
            } else {
              _tmpFromName = _cursor.getString(_cursorIndexOfFromName);
            }
            final String _tmpMessage;
            if (_cursor.isNull(_cursorIndexOfMessage)) {
              _tmpMessage = null;
            } else {
              _tmpMessage = _cursor.getString(_cursorIndexOfMessage);
            }
            final DateTime _tmpSentTime;
            final Long _tmp;
            if (_cursor.isNull(_cursorIndexOfSentTime)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getLong(_cursorIndexOfSentTime);
            }
            // Same sentTime rule as the other reads: a null here ends the run with
            // IllegalStateException.
            final DateTime _tmp_1 = DateTimeConverter.fromMillis(_tmp);
            if (_tmp_1 == null) {
              throw new IllegalStateException("Expected non-null org.joda.time.DateTime, but it was null.");
            } else {
              _tmpSentTime = _tmp_1;
            }
            final DateTime _tmpAnswerTime;
            final Long _tmp_2;
            if (_cursor.isNull(_cursorIndexOfAnswerTime)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getLong(_cursorIndexOfAnswerTime);
            }
            _tmpAnswerTime = DateTimeConverter.fromMillis(_tmp_2);
            final List<String> _tmpAnswerOptions;
            final String _tmp_3;
            if (_cursor.isNull(_cursorIndexOfAnswerOptions)) {
              _tmp_3 = null;
            } else {
              _tmp_3 = _cursor.getString(_cursorIndexOfAnswerOptions);
            }
            _tmpAnswerOptions = UrlListCodec.decodeList(_tmp_3);
            final String _tmpAnswer;
            if (_cursor.isNull(_cursorIndexOfAnswer)) {
              _tmpAnswer = null;
            } else {
              _tmpAnswer = _cursor.getString(_cursorIndexOfAnswer);
            }
            // Arguments in the order of InboxMessage's constructor parameters: id, fromId,
            // fromName, message, sentTime, answerTime, answerOptions, answer.
            _result = new InboxMessage(_tmpId, _tmpFromId, _tmpFromName, _tmpMessage, _tmpSentTime, _tmpAnswerTime, _tmpAnswerOptions, _tmpAnswer);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // Released only when the callable is reclaimed, because each emission runs the same bound
        // statement again.
        _statement.release();
      }
    });
  }

  @Override
  public Flow<ChatTemplate> observeTemplate(final int templateId) {
    // Looks up one template by id. LIMIT 1 stops after the first match, and no match emits null.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM ChatTemplate WHERE id=? LIMIT 1", 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, templateId);
    // Runs again after any committed change to ChatTemplate, such as the inserts from
    // storeTemplates or the deletes from resetTemplates and removeTemplate.
    return CoroutinesRoom.createFlow(__db, false, new String[] {"ChatTemplate"}, new Callable<ChatTemplate>() {
      @Override
      public ChatTemplate call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfQuestion = CursorUtil.getColumnIndexOrThrow(_cursor, "question");
          final int _cursorIndexOfAnswers = CursorUtil.getColumnIndexOrThrow(_cursor, "answers");
          final ChatTemplate _result;
          if (_cursor.moveToFirst()) {
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final String _tmpQuestion;
            if (_cursor.isNull(_cursorIndexOfQuestion)) {
              _tmpQuestion = null;
            } else {
              _tmpQuestion = _cursor.getString(_cursorIndexOfQuestion);
            }
            final List<String> _tmpAnswers;
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfAnswers)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfAnswers);
            }
            // answers is decoded with the same codec used when storing templates; a NULL column is
            // passed to decodeList as null.
            _tmpAnswers = UrlListCodec.decodeList(_tmp);
            _result = new ChatTemplate(_tmpId, _tmpQuestion, _tmpAnswers);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // Same lifetime rule as the other Flows: the statement lives until the callable is
        // reclaimed.
        _statement.release();
      }
    });
  }

  @Override
  public Flow<List<ChatTemplate>> observeTemplates() {
    // Zero arguments, because the query has no placeholders.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM ChatTemplate", 0);
    // Emits the full template list again after every committed change to ChatTemplate.
    return CoroutinesRoom.createFlow(__db, false, new String[] {"ChatTemplate"}, new Callable<List<ChatTemplate>>() {
      @Override
      public List<ChatTemplate> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfQuestion = CursorUtil.getColumnIndexOrThrow(_cursor, "question");
          final int _cursorIndexOfAnswers = CursorUtil.getColumnIndexOrThrow(_cursor, "answers");
          // Pre-sizes the list to the row count; an empty table gives an empty list, never null.
          final List<ChatTemplate> _result = new ArrayList<ChatTemplate>(_cursor.getCount());
          // moveToNext, starting from the position before the first row, visits each row once.
          while (_cursor.moveToNext()) {
            final ChatTemplate _item;
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final String _tmpQuestion;
            if (_cursor.isNull(_cursorIndexOfQuestion)) {
              _tmpQuestion = null;
            } else {
              _tmpQuestion = _cursor.getString(_cursorIndexOfQuestion);
            }
            final List<String> _tmpAnswers;
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfAnswers)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfAnswers);
            }
            // Each row's answers are decoded separately, so one row's stored text does not affect
            // another's.
            _tmpAnswers = UrlListCodec.decodeList(_tmp);
            _item = new ChatTemplate(_tmpId, _tmpQuestion, _tmpAnswers);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // Released on reclaim, not per run, so later emissions can run the statement again.
        _statement.release();
      }
    });
  }

  @Override
  public Flow<List<OutboxMessage>> observeOutboxMessages() {
    // Whole outbox, with no filter or ordering.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM OutboxMessage", 0);
    // Emits the whole list again after every committed change to OutboxMessage.
    return CoroutinesRoom.createFlow(__db, false, new String[] {"OutboxMessage"}, new Callable<List<OutboxMessage>>() {
      @Override
      public List<OutboxMessage> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfToId = CursorUtil.getColumnIndexOrThrow(_cursor, "toId");
          final int _cursorIndexOfToName = CursorUtil.getColumnIndexOrThrow(_cursor, "toName");
          final int _cursorIndexOfMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "message");
          final int _cursorIndexOfSentTime = CursorUtil.getColumnIndexOrThrow(_cursor, "sentTime");
          final int _cursorIndexOfAnswerTime = CursorUtil.getColumnIndexOrThrow(_cursor, "answerTime");
          final int _cursorIndexOfAnswerOptions = CursorUtil.getColumnIndexOrThrow(_cursor, "answerOptions");
          final int _cursorIndexOfAnswer = CursorUtil.getColumnIndexOrThrow(_cursor, "answer");
          // An empty outbox emits an empty list.
          final List<OutboxMessage> _result = new ArrayList<OutboxMessage>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final OutboxMessage _item;
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final int _tmpToId;
            _tmpToId = _cursor.getInt(_cursorIndexOfToId);
            final String _tmpToName;
            if (_cursor.isNull(_cursorIndexOfToName)) {
              _tmpToName = null;
            } else {
              _tmpToName = _cursor.getString(_cursorIndexOfToName);
            }
            final String _tmpMessage;
            if (_cursor.isNull(_cursorIndexOfMessage)) {
              _tmpMessage = null;
            } else {
              _tmpMessage = _cursor.getString(_cursorIndexOfMessage);
            }
            final DateTime _tmpSentTime;
            final Long _tmp;
            if (_cursor.isNull(_cursorIndexOfSentTime)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getLong(_cursorIndexOfSentTime);
            }
            // A single row with a NULL sentTime makes the whole emission throw, which ends the
            // Flow for its collector with that exception.
            final DateTime _tmp_1 = DateTimeConverter.fromMillis(_tmp);
            if (_tmp_1 == null) {
              throw new IllegalStateException("Expected non-null org.joda.time.DateTime, but it was null.");
            } else {
              _tmpSentTime = _tmp_1;
            }
            final DateTime _tmpAnswerTime;
            final Long _tmp_2;
            if (_cursor.isNull(_cursorIndexOfAnswerTime)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getLong(_cursorIndexOfAnswerTime);
            }
            _tmpAnswerTime = DateTimeConverter.fromMillis(_tmp_2);
            final List<String> _tmpAnswerOptions;
            final String _tmp_3;
            if (_cursor.isNull(_cursorIndexOfAnswerOptions)) {
              _tmp_3 = null;
            } else {
              _tmp_3 = _cursor.getString(_cursorIndexOfAnswerOptions);
            }
            _tmpAnswerOptions = UrlListCodec.decodeList(_tmp_3);
            final String _tmpAnswer;
            if (_cursor.isNull(_cursorIndexOfAnswer)) {
              _tmpAnswer = null;
            } else {
              _tmpAnswer = _cursor.getString(_cursorIndexOfAnswer);
            }
            // Field order matches the OutboxMessage constructor, as in the single-row reads.
            _item = new OutboxMessage(_tmpId, _tmpToId, _tmpToName, _tmpMessage, _tmpSentTime, _tmpAnswerTime, _tmpAnswerOptions, _tmpAnswer);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // Statement lifetime follows the Flow, as in the other observe methods.
        _statement.release();
      }
    });
  }

  @Override
  public Flow<List<InboxMessage>> observeInboxMessages() {
    // Whole inbox, with no filter or ordering.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM InboxMessage", 0);
    // Emits the full inbox again after every committed change to InboxMessage, for example after
    // clearInbox or storeInboxMessages.
    return CoroutinesRoom.createFlow(__db, false, new String[] {"InboxMessage"}, new Callable<List<InboxMessage>>() {
      @Override
      public List<InboxMessage> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfFromId = CursorUtil.getColumnIndexOrThrow(_cursor, "fromId");
          final int _cursorIndexOfFromName = CursorUtil.getColumnIndexOrThrow(_cursor, "fromName");
          final int _cursorIndexOfMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "message");
          final int _cursorIndexOfSentTime = CursorUtil.getColumnIndexOrThrow(_cursor, "sentTime");
          final int _cursorIndexOfAnswerTime = CursorUtil.getColumnIndexOrThrow(_cursor, "answerTime");
          final int _cursorIndexOfAnswerOptions = CursorUtil.getColumnIndexOrThrow(_cursor, "answerOptions");
          final int _cursorIndexOfAnswer = CursorUtil.getColumnIndexOrThrow(_cursor, "answer");
          // An empty inbox emits an empty list, never null.
          final List<InboxMessage> _result = new ArrayList<InboxMessage>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final InboxMessage _item;
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final int _tmpFromId;
            _tmpFromId = _cursor.getInt(_cursorIndexOfFromId);
            final String _tmpFromName;
            if (_cursor.isNull(_cursorIndexOfFromName)) {
              _tmpFromName = null;
            } else {
              _tmpFromName = _cursor.getString(_cursorIndexOfFromName);
            }
            final String _tmpMessage;
            if (_cursor.isNull(_cursorIndexOfMessage)) {
              _tmpMessage = null;
            } else {
              _tmpMessage = _cursor.getString(_cursorIndexOfMessage);
            }
            final DateTime _tmpSentTime;
            final Long _tmp;
            if (_cursor.isNull(_cursorIndexOfSentTime)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getLong(_cursorIndexOfSentTime);
            }
            final DateTime _tmp_1 = DateTimeConverter.fromMillis(_tmp);
            // One bad row fails the emission; rows read before it are discarded with the partial
            // list.
            if (_tmp_1 == null) {
              throw new IllegalStateException("Expected non-null org.joda.time.DateTime, but it was null.");
            } else {
              _tmpSentTime = _tmp_1;
            }
            final DateTime _tmpAnswerTime;
            final Long _tmp_2;
            if (_cursor.isNull(_cursorIndexOfAnswerTime)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getLong(_cursorIndexOfAnswerTime);
            }
            _tmpAnswerTime = DateTimeConverter.fromMillis(_tmp_2);
            final List<String> _tmpAnswerOptions;
            final String _tmp_3;
            if (_cursor.isNull(_cursorIndexOfAnswerOptions)) {
              _tmp_3 = null;
            } else {
              _tmp_3 = _cursor.getString(_cursorIndexOfAnswerOptions);
            }
            _tmpAnswerOptions = UrlListCodec.decodeList(_tmp_3);
            final String _tmpAnswer;
            if (_cursor.isNull(_cursorIndexOfAnswer)) {
              _tmpAnswer = null;
            } else {
              _tmpAnswer = _cursor.getString(_cursorIndexOfAnswer);
            }
            _item = new InboxMessage(_tmpId, _tmpFromId, _tmpFromName, _tmpMessage, _tmpSentTime, _tmpAnswerTime, _tmpAnswerOptions, _tmpAnswer);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // Released when the callable is reclaimed, matching the other Flow queries.
        _statement.release();
      }
    });
  }

  @Override
  public Object loadInboxMessages(final Continuation<? super List<InboxMessage>> $completion) {
    // One-shot counterpart of observeInboxMessages: same SQL and row mapping, but read once with a
    // cancellation signal.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM InboxMessage", 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // false means a plain read, not wrapped in a transaction; cancelling the caller can abort it
    // through the signal.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<InboxMessage>>() {
      @Override
      public List<InboxMessage> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfFromId = CursorUtil.getColumnIndexOrThrow(_cursor, "fromId");
          final int _cursorIndexOfFromName = CursorUtil.getColumnIndexOrThrow(_cursor, "fromName");
          final int _cursorIndexOfMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "message");
          final int _cursorIndexOfSentTime = CursorUtil.getColumnIndexOrThrow(_cursor, "sentTime");
          final int _cursorIndexOfAnswerTime = CursorUtil.getColumnIndexOrThrow(_cursor, "answerTime");
          final int _cursorIndexOfAnswerOptions = CursorUtil.getColumnIndexOrThrow(_cursor, "answerOptions");
          final int _cursorIndexOfAnswer = CursorUtil.getColumnIndexOrThrow(_cursor, "answer");
          // An empty table returns an empty list.
          final List<InboxMessage> _result = new ArrayList<InboxMessage>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final InboxMessage _item;
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final int _tmpFromId;
            _tmpFromId = _cursor.getInt(_cursorIndexOfFromId);
            final String _tmpFromName;
            if (_cursor.isNull(_cursorIndexOfFromName)) {
              _tmpFromName = null;
            } else {
              _tmpFromName = _cursor.getString(_cursorIndexOfFromName);
            }
            final String _tmpMessage;
            if (_cursor.isNull(_cursorIndexOfMessage)) {
              _tmpMessage = null;
            } else {
              _tmpMessage = _cursor.getString(_cursorIndexOfMessage);
            }
            final DateTime _tmpSentTime;
            final Long _tmp;
            if (_cursor.isNull(_cursorIndexOfSentTime)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getLong(_cursorIndexOfSentTime);
            }
            final DateTime _tmp_1 = DateTimeConverter.fromMillis(_tmp);
            // A NULL sentTime in any row fails the whole load with IllegalStateException.
            if (_tmp_1 == null) {
              throw new IllegalStateException("Expected non-null org.joda.time.DateTime, but it was null.");
            } else {
              _tmpSentTime = _tmp_1;
            }
            final DateTime _tmpAnswerTime;
            final Long _tmp_2;
            if (_cursor.isNull(_cursorIndexOfAnswerTime)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getLong(_cursorIndexOfAnswerTime);
            }
            _tmpAnswerTime = DateTimeConverter.fromMillis(_tmp_2);
            final List<String> _tmpAnswerOptions;
            final String _tmp_3;
            if (_cursor.isNull(_cursorIndexOfAnswerOptions)) {
              _tmp_3 = null;
            } else {
              _tmp_3 = _cursor.getString(_cursorIndexOfAnswerOptions);
            }
            _tmpAnswerOptions = UrlListCodec.decodeList(_tmp_3);
            final String _tmpAnswer;
            if (_cursor.isNull(_cursorIndexOfAnswer)) {
              _tmpAnswer = null;
            } else {
              _tmpAnswer = _cursor.getString(_cursorIndexOfAnswer);
            }
            _item = new InboxMessage(_tmpId, _tmpFromId, _tmpFromName, _tmpMessage, _tmpSentTime, _tmpAnswerTime, _tmpAnswerOptions, _tmpAnswer);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          // Released here, unlike in the Flow queries, because this callable runs only once.
          _statement.release();
        }
      }
    }, $completion);
  }

  /**
   * Empty because DateTimeConverter and UrlListCodec are reached through static calls, so this
   * class needs no converter instances to be supplied to the database.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
