/*
 * Maps rows of the tb_quotes SQLite table to and from QuoteDBObject through Room. The constructor
 * builds one insert adapter and three reusable update/delete statements on the shared
 * RoomDatabase. Each public method binds its arguments and runs its SQL, and readers copy every
 * matching cursor row into a new QuoteDBObject. Writes run between beginTransaction,
 * setTransactionSuccessful and endTransaction, so a throw rolls them back; reads go through
 * DBUtil.query and close the cursor in a finally block. Booleans travel as 0/1 integers, and SQL
 * NULL stays a null Boolean both ways, so a column change must be mirrored in the insert list, the
 * bind indexes and every read block.
 */
package com.cyterix.appbase.db;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

/**
 * Every member works through the one db handle. The SharedSQLiteStatement fields each keep a
 * compiled statement that later calls reuse, which is why every acquire below is paired with a
 * release in a finally block.
 */
public final class QuotesDAO_Impl implements QuotesDAO {

  /**
   * Database that every statement compiles against and every transaction opens on; it is stored as
   * given and never replaced.
   */
  private final RoomDatabase db;

  /**
   * Writes a whole QuoteDBObject as one row; its column list and bind indexes must stay in step
   * with the ten-argument QuoteDBObject constructor used by the readers.
   */
  private final EntityInsertionAdapter<QuoteDBObject> insertionAdapter;

  /**
   * Two parameters: the 0/1 favourite flag at position 1 and the quote id at position 2, bound in
   * that order by setFav.
   */
  private final SharedSQLiteStatement setFavStatement;

  /**
   * Same shape as the favourite statement, but writes is_ready; setIsReady binds the flag first
   * and the id second.
   */
  private final SharedSQLiteStatement setIsReadyStatement;

  /**
   * One parameter, the quote id, bound by deleteQuote.
   */
  private final SharedSQLiteStatement deleteQuoteStatement;

  /**
   * Only builds the statement holders; their SQL is supplied through createQuery, so no query text
   * is compiled here.
   */
  public QuotesDAO_Impl(RoomDatabase db) {
    this.db = db;
    this.insertionAdapter = new EntityInsertionAdapter<QuoteDBObject>(db) {
      @Override
      public String createQuery() {
        // With OR REPLACE, a row that breaks a unique constraint, such as an existing key, is
        // deleted and the new row inserted in its place instead of the insert failing. Placeholder
        // positions 1 to 10 follow the column order here, and bind depends on that order.
        return "INSERT OR REPLACE INTO `tb_quotes` (`q_id`,`content`,`theme_color`,`is_ready`,`views`,`owner_id`,`is_fav`,`hidden`,`notification_type`,`tags`) VALUES (?,?,?,?,?,?,?,?,?,?)";
      }

      // Each nullable getter becomes either bindNull or a typed bind at the position matching its
      // column in createQuery, so a null field is stored as SQL NULL rather than a default value.
      @Override
      public void bind(SupportSQLiteStatement stmt, QuoteDBObject value) {
        if (value.getQID() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getQID());
        }
        if (value.getJsonContent() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getJsonContent());
        }
        if (value.getThemeColor() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getThemeColor());
        }
        // The nullable Boolean goes through an Integer so that three states survive: true gives 1,
        // false gives 0, and null gives NULL at position 4.
        final Integer _tmp;
        if (value.isReady() == null) {
          _tmp = null;
        } else {
          _tmp = value.isReady() ? 1 : 0;
        }
        if (_tmp == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, _tmp);
        }
        // views is a nullable Integer; when present it is unboxed and widened to long for
        // bindLong, so 42 is stored as 42.
        if (value.getViews() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, value.getViews());
        }
        if (value.getOwnerID() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getOwnerID());
        }
        // Same three-state conversion for is_fav at position 7: true 1, false 0, null NULL.
        final Integer _tmp_1;
        if (value.isFav() == null) {
          _tmp_1 = null;
        } else {
          _tmp_1 = value.isFav() ? 1 : 0;
        }
        if (_tmp_1 == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, _tmp_1);
        }
        // Same conversion for hidden at position 8. A NULL stored here does not satisfy the hidden
        // = 0 filters in the readers below.
        final Integer _tmp_2;
        if (value.isHidden() == null) {
          _tmp_2 = null;
        } else {
          _tmp_2 = value.isHidden() ? 1 : 0;
        }
        if (_tmp_2 == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindLong(8, _tmp_2);
        }
        if (value.getNotificationType() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getNotificationType());
        }
        if (value.getTags() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getTags());
        }
      }
    };
    // SQLite stores the flag as an integer, so setFav converts the Java boolean to 1 or 0 before
    // binding.
    this.setFavStatement = new SharedSQLiteStatement(db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE tb_quotes SET is_fav=? WHERE q_id = ?";
        return _query;
      }
    };
    this.setIsReadyStatement = new SharedSQLiteStatement(db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE tb_quotes SET is_ready=? WHERE q_id = ?";
        return _query;
      }
    };
    // Removes every row whose q_id equals the bound id; a non-matching id simply deletes nothing.
    this.deleteQuoteStatement = new SharedSQLiteStatement(db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM tb_quotes WHERE q_id = ?";
        return _query;
      }
    };
  }

  /**
   * Inserts or replaces one quote and returns the value from insertAndReturnId, the row id of the
   * inserted row; with SupportSQLiteStatement.executeInsert that is -1 when the insert did not
   * happen.
   */
  @Override
  public long addQuote(final QuoteDBObject quoteDBObject) {
    // Room throws here when the calling thread is inside a suspending transaction, where a
    // blocking call like this one is not allowed.
    db.assertNotSuspendingTransaction();
    db.beginTransaction();
    try {
      long _result = insertionAdapter.insertAndReturnId(quoteDBObject);
      // Without this mark, endTransaction in the finally block would roll the insert back even
      // though no exception was thrown.
      db.setTransactionSuccessful();
      return _result;
    } finally {
      db.endTransaction();
    }
  }

  /**
   * Runs the interface's default executeTransaction body with the query list inside one
   * transaction. If that body throws, setTransactionSuccessful is skipped and everything it did is
   * rolled back together.
   */
  @Override
  public void executeTransaction(final ArrayList<String> arrQueries) {
    db.beginTransaction();
    try {
      QuotesDAO.DefaultImpls.executeTransaction(QuotesDAO_Impl.this, arrQueries);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  /**
   * Sets the favourite flag of one quote. The shared statement is bound first and executed under a
   * transaction; the number of updated rows is not reported to the caller.
   */
  @Override
  public void setFav(final boolean isFav, final String quoteID) {
    db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = setFavStatement.acquire();
    int _argIndex = 1;
    // Example: isFav true binds 1 and false binds 0, which matches the is_fav=1 filter in
    // getFavourites.
    final int _tmp = isFav ? 1 : 0;
    _stmt.bindLong(_argIndex, _tmp);
    _argIndex = 2;
    // A null id binds NULL, and q_id = NULL is never true in SQL, so the update then changes no
    // row.
    if (quoteID == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, quoteID);
    }
    db.beginTransaction();
    try {
      // executeUpdateDelete returns the changed-row count, but it is discarded; a missing id is
      // not an error.
      _stmt.executeUpdateDelete();
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
      // Release comes after endTransaction and inside finally, so the shared statement goes back
      // for reuse even when execution throws.
      setFavStatement.release(_stmt);
    }
  }

  /**
   * Same sequence as setFav for the is_ready column: bind flag and id, run in a transaction,
   * release the statement. A quote set to false here becomes visible to getNotReadyItems.
   */
  @Override
  public void setIsReady(final boolean isReady, final String quoteID) {
    db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = setIsReadyStatement.acquire();
    int _argIndex = 1;
    final int _tmp = isReady ? 1 : 0;
    _stmt.bindLong(_argIndex, _tmp);
    _argIndex = 2;
    if (quoteID == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, quoteID);
    }
    // The arguments are already bound, so the transaction only covers the execution itself.
    db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
      setIsReadyStatement.release(_stmt);
    }
  }

  /**
   * Deletes by id using the shared delete statement. A null or unknown id deletes nothing and
   * raises no error.
   */
  @Override
  public void deleteQuote(final String quoteID) {
    db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = deleteQuoteStatement.acquire();
    int _argIndex = 1;
    if (quoteID == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, quoteID);
    }
    db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
      deleteQuoteStatement.release(_stmt);
    }
  }

  /**
   * Returns one page of an owner's visible quotes, least-viewed first. Example: limit 20 and skip
   * 40 give rows 41 to 60 of that ordering. Rows whose hidden is NULL fail hidden = 0 and are left
   * out, and a null ownerID matches no row.
   */
  @Override
  public List<QuoteDBObject> getQuotes(final int limit, final int skip, final String ownerID) {
    final String _sql = "SELECT * FROM tb_quotes WHERE hidden = 0 AND owner_id = ? ORDER BY views ASC LIMIT ? OFFSET ?;";
    // The pooled query is sized for exactly three arguments and must be released after the cursor
    // is closed, which the finally block does.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    if (ownerID == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, ownerID);
    }
    _argIndex = 2;
    // In SQLite a negative LIMIT means no upper bound, so passing -1 returns every remaining row
    // after the offset.
    _statement.bindLong(_argIndex, limit);
    _argIndex = 3;
    _statement.bindLong(_argIndex, skip);
    db.assertNotSuspendingTransaction();
    // false and null mean the cursor is used as returned, with no copy and no cancellation signal.
    final Cursor _cursor = DBUtil.query(db, _statement, false, null);
    try {
      // Column positions are looked up by name once per query, so the column order produced by
      // SELECT * does not matter; a missing column throws instead of reading the wrong field.
      final int _cursorIndexOfQID = CursorUtil.getColumnIndexOrThrow(_cursor, "q_id");
      final int _cursorIndexOfJsonContent = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
      final int _cursorIndexOfThemeColor = CursorUtil.getColumnIndexOrThrow(_cursor, "theme_color");
      final int _cursorIndexOfIsReady = CursorUtil.getColumnIndexOrThrow(_cursor, "is_ready");
      final int _cursorIndexOfViews = CursorUtil.getColumnIndexOrThrow(_cursor, "views");
      final int _cursorIndexOfOwnerID = CursorUtil.getColumnIndexOrThrow(_cursor, "owner_id");
      final int _cursorIndexOfIsFav = CursorUtil.getColumnIndexOrThrow(_cursor, "is_fav");
      final int _cursorIndexOfHidden = CursorUtil.getColumnIndexOrThrow(_cursor, "hidden");
      final int _cursorIndexOfNotificationType = CursorUtil.getColumnIndexOrThrow(_cursor, "notification_type");
      final int _cursorIndexOfTags = CursorUtil.getColumnIndexOrThrow(_cursor, "tags");
      // The list is pre-sized to the cursor's row count, so adding the rows never grows it.
      final List<QuoteDBObject> _result = new ArrayList<QuoteDBObject>(_cursor.getCount());
      // Each pass builds one QuoteDBObject; an empty result leaves the loop at once and returns an
      // empty list, never null.
      while(_cursor.moveToNext()) {
        final QuoteDBObject _item;
        final String _tmpQID;
        // getString returns null for a NULL column, so string fields keep SQL NULL as Java null.
        _tmpQID = _cursor.getString(_cursorIndexOfQID);
        final String _tmpJsonContent;
        _tmpJsonContent = _cursor.getString(_cursorIndexOfJsonContent);
        final String _tmpThemeColor;
        _tmpThemeColor = _cursor.getString(_cursorIndexOfThemeColor);
        final Boolean _tmpIsReady;
        final Integer _tmp;
        // The isNull check runs first because getInt would turn NULL into 0, which would read as
        // false. Any nonzero value reads as true, so 2 gives true.
        if (_cursor.isNull(_cursorIndexOfIsReady)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(_cursorIndexOfIsReady);
        }
        if (_tmp == null) {
          _tmpIsReady = null;
        } else {
          _tmpIsReady = _tmp != 0;
        }
        final Integer _tmpViews;
        // views keeps NULL as null instead of 0, mirroring how the insert adapter binds it.
        if (_cursor.isNull(_cursorIndexOfViews)) {
          _tmpViews = null;
        } else {
          _tmpViews = _cursor.getInt(_cursorIndexOfViews);
        }
        final String _tmpOwnerID;
        _tmpOwnerID = _cursor.getString(_cursorIndexOfOwnerID);
        final Boolean _tmpIsFav;
        final Integer _tmp_1;
        if (_cursor.isNull(_cursorIndexOfIsFav)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getInt(_cursorIndexOfIsFav);
        }
        if (_tmp_1 == null) {
          _tmpIsFav = null;
        } else {
          _tmpIsFav = _tmp_1 != 0;
        }
        final Boolean _tmpHidden;
        final Integer _tmp_2;
        if (_cursor.isNull(_cursorIndexOfHidden)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getInt(_cursorIndexOfHidden);
        }
        if (_tmp_2 == null) {
          _tmpHidden = null;
        } else {
          _tmpHidden = _tmp_2 != 0;
        }
        final String _tmpNotificationType;
        _tmpNotificationType = _cursor.getString(_cursorIndexOfNotificationType);
        final String _tmpTags;
        _tmpTags = _cursor.getString(_cursorIndexOfTags);
        // Argument order must match the QuoteDBObject constructor: id, content, theme colour,
        // ready, views, owner, favourite, hidden, notification type, tags.
        _item = new QuoteDBObject(_tmpQID,_tmpJsonContent,_tmpThemeColor,_tmpIsReady,_tmpViews,_tmpOwnerID,_tmpIsFav,_tmpHidden,_tmpNotificationType,_tmpTags);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed before the statement is released, and both happen even if a column
      // lookup throws.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Tag-filtered page for one owner, least-viewed first. The tag goes to LIKE as given, so
   * wildcards are the caller's job: "%news%" matches any tags text containing news, and a tag
   * without % must match the whole tags value, case-insensitively for ASCII letters. Unlike the
   * other overload, this query has no hidden filter.
   */
  @Override
  public List<QuoteDBObject> getQuotes(final int limit, final int skip, final String tag,
      final String ownerID) {
    final String _sql = "SELECT * FROM tb_quotes  WHERE tags like ? AND owner_id = ? ORDER BY views ASC LIMIT ? OFFSET ?;";
    // Four arguments in SQL order: tag, owner, limit, offset; _argIndex follows that order.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
    int _argIndex = 1;
    if (tag == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, tag);
    }
    _argIndex = 2;
    if (ownerID == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, ownerID);
    }
    _argIndex = 3;
    // LIMIT and OFFSET are bound as longs, so the int arguments widen without change.
    _statement.bindLong(_argIndex, limit);
    _argIndex = 4;
    _statement.bindLong(_argIndex, skip);
    db.assertNotSuspendingTransaction();
    // From here the row mapping is the same as in the first getQuotes overload.
    final Cursor _cursor = DBUtil.query(db, _statement, false, null);
    try {
      final int _cursorIndexOfQID = CursorUtil.getColumnIndexOrThrow(_cursor, "q_id");
      final int _cursorIndexOfJsonContent = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
      final int _cursorIndexOfThemeColor = CursorUtil.getColumnIndexOrThrow(_cursor, "theme_color");
      final int _cursorIndexOfIsReady = CursorUtil.getColumnIndexOrThrow(_cursor, "is_ready");
      final int _cursorIndexOfViews = CursorUtil.getColumnIndexOrThrow(_cursor, "views");
      final int _cursorIndexOfOwnerID = CursorUtil.getColumnIndexOrThrow(_cursor, "owner_id");
      final int _cursorIndexOfIsFav = CursorUtil.getColumnIndexOrThrow(_cursor, "is_fav");
      final int _cursorIndexOfHidden = CursorUtil.getColumnIndexOrThrow(_cursor, "hidden");
      final int _cursorIndexOfNotificationType = CursorUtil.getColumnIndexOrThrow(_cursor, "notification_type");
      final int _cursorIndexOfTags = CursorUtil.getColumnIndexOrThrow(_cursor, "tags");
      final List<QuoteDBObject> _result = new ArrayList<QuoteDBObject>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final QuoteDBObject _item;
        final String _tmpQID;
        _tmpQID = _cursor.getString(_cursorIndexOfQID);
        final String _tmpJsonContent;
        _tmpJsonContent = _cursor.getString(_cursorIndexOfJsonContent);
        final String _tmpThemeColor;
        _tmpThemeColor = _cursor.getString(_cursorIndexOfThemeColor);
        final Boolean _tmpIsReady;
        final Integer _tmp;
        if (_cursor.isNull(_cursorIndexOfIsReady)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(_cursorIndexOfIsReady);
        }
        if (_tmp == null) {
          _tmpIsReady = null;
        } else {
          _tmpIsReady = _tmp != 0;
        }
        final Integer _tmpViews;
        if (_cursor.isNull(_cursorIndexOfViews)) {
          _tmpViews = null;
        } else {
          _tmpViews = _cursor.getInt(_cursorIndexOfViews);
        }
        final String _tmpOwnerID;
        _tmpOwnerID = _cursor.getString(_cursorIndexOfOwnerID);
        final Boolean _tmpIsFav;
        final Integer _tmp_1;
        if (_cursor.isNull(_cursorIndexOfIsFav)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getInt(_cursorIndexOfIsFav);
        }
        if (_tmp_1 == null) {
          _tmpIsFav = null;
        } else {
          _tmpIsFav = _tmp_1 != 0;
        }
        final Boolean _tmpHidden;
        final Integer _tmp_2;
        if (_cursor.isNull(_cursorIndexOfHidden)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getInt(_cursorIndexOfHidden);
        }
        if (_tmp_2 == null) {
          _tmpHidden = null;
        } else {
          _tmpHidden = _tmp_2 != 0;
        }
        final String _tmpNotificationType;
        _tmpNotificationType = _cursor.getString(_cursorIndexOfNotificationType);
        final String _tmpTags;
        _tmpTags = _cursor.getString(_cursorIndexOfTags);
        _item = new QuoteDBObject(_tmpQID,_tmpJsonContent,_tmpThemeColor,_tmpIsReady,_tmpViews,_tmpOwnerID,_tmpIsFav,_tmpHidden,_tmpNotificationType,_tmpTags);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public QuoteDBObject getNotificationData(final String ownerID) {
    // Picks one random quote for the owner that has a non-empty notification type and is not
    // hidden. ORDER BY RANDOM() LIMIT 1 makes repeated calls free to return different rows, and
    // rows with NULL hidden are excluded.
    final String _sql = "SELECT * FROM tb_quotes WHERE notification_type IS NOT NULL AND hidden = 0 AND notification_type != '' AND owner_id = ? ORDER BY RANDOM() LIMIT 1 ";
    // One argument, the owner id; a null owner binds NULL and matches no row.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (ownerID == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, ownerID);
    }
    db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(db, _statement, false, null);
    try {
      final int _cursorIndexOfQID = CursorUtil.getColumnIndexOrThrow(_cursor, "q_id");
      final int _cursorIndexOfJsonContent = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
      final int _cursorIndexOfThemeColor = CursorUtil.getColumnIndexOrThrow(_cursor, "theme_color");
      final int _cursorIndexOfIsReady = CursorUtil.getColumnIndexOrThrow(_cursor, "is_ready");
      final int _cursorIndexOfViews = CursorUtil.getColumnIndexOrThrow(_cursor, "views");
      final int _cursorIndexOfOwnerID = CursorUtil.getColumnIndexOrThrow(_cursor, "owner_id");
      final int _cursorIndexOfIsFav = CursorUtil.getColumnIndexOrThrow(_cursor, "is_fav");
      final int _cursorIndexOfHidden = CursorUtil.getColumnIndexOrThrow(_cursor, "hidden");
      final int _cursorIndexOfNotificationType = CursorUtil.getColumnIndexOrThrow(_cursor, "notification_type");
      final int _cursorIndexOfTags = CursorUtil.getColumnIndexOrThrow(_cursor, "tags");
      final QuoteDBObject _result;
      // moveToFirst returns false on an empty result, and the method then returns null, so callers
      // must handle the case where no quote qualifies.
      if(_cursor.moveToFirst()) {
        final String _tmpQID;
        _tmpQID = _cursor.getString(_cursorIndexOfQID);
        final String _tmpJsonContent;
        _tmpJsonContent = _cursor.getString(_cursorIndexOfJsonContent);
        final String _tmpThemeColor;
        _tmpThemeColor = _cursor.getString(_cursorIndexOfThemeColor);
        final Boolean _tmpIsReady;
        final Integer _tmp;
        if (_cursor.isNull(_cursorIndexOfIsReady)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(_cursorIndexOfIsReady);
        }
        if (_tmp == null) {
          _tmpIsReady = null;
        } else {
          _tmpIsReady = _tmp != 0;
        }
        final Integer _tmpViews;
        if (_cursor.isNull(_cursorIndexOfViews)) {
          _tmpViews = null;
        } else {
          _tmpViews = _cursor.getInt(_cursorIndexOfViews);
        }
        final String _tmpOwnerID;
        _tmpOwnerID = _cursor.getString(_cursorIndexOfOwnerID);
        final Boolean _tmpIsFav;
        final Integer _tmp_1;
        if (_cursor.isNull(_cursorIndexOfIsFav)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getInt(_cursorIndexOfIsFav);
        }
        if (_tmp_1 == null) {
          _tmpIsFav = null;
        } else {
          _tmpIsFav = _tmp_1 != 0;
        }
        final Boolean _tmpHidden;
        final Integer _tmp_2;
        if (_cursor.isNull(_cursorIndexOfHidden)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getInt(_cursorIndexOfHidden);
        }
        if (_tmp_2 == null) {
          _tmpHidden = null;
        } else {
          _tmpHidden = _tmp_2 != 0;
        }
        final String _tmpNotificationType;
        _tmpNotificationType = _cursor.getString(_cursorIndexOfNotificationType);
        final String _tmpTags;
        _tmpTags = _cursor.getString(_cursorIndexOfTags);
        // The single row is mapped with the same ten-field conversion used by the list readers.
        _result = new QuoteDBObject(_tmpQID,_tmpJsonContent,_tmpThemeColor,_tmpIsReady,_tmpViews,_tmpOwnerID,_tmpIsFav,_tmpHidden,_tmpNotificationType,_tmpTags);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Looks up one quote by id and returns null when no row matches; if several rows share the id,
   * only the first one returned by SQLite is mapped.
   */
  @Override
  public QuoteDBObject getQuoteForId(final String qid) {
    final String _sql = "SELECT * FROM tb_quotes WHERE q_id=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null id binds NULL, which q_id=? never matches, so the result is null.
    if (qid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, qid);
    }
    db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(db, _statement, false, null);
    try {
      final int _cursorIndexOfQID = CursorUtil.getColumnIndexOrThrow(_cursor, "q_id");
      final int _cursorIndexOfJsonContent = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
      final int _cursorIndexOfThemeColor = CursorUtil.getColumnIndexOrThrow(_cursor, "theme_color");
      final int _cursorIndexOfIsReady = CursorUtil.getColumnIndexOrThrow(_cursor, "is_ready");
      final int _cursorIndexOfViews = CursorUtil.getColumnIndexOrThrow(_cursor, "views");
      final int _cursorIndexOfOwnerID = CursorUtil.getColumnIndexOrThrow(_cursor, "owner_id");
      final int _cursorIndexOfIsFav = CursorUtil.getColumnIndexOrThrow(_cursor, "is_fav");
      final int _cursorIndexOfHidden = CursorUtil.getColumnIndexOrThrow(_cursor, "hidden");
      final int _cursorIndexOfNotificationType = CursorUtil.getColumnIndexOrThrow(_cursor, "notification_type");
      final int _cursorIndexOfTags = CursorUtil.getColumnIndexOrThrow(_cursor, "tags");
      final QuoteDBObject _result;
      // The result is built only when a row exists; otherwise null is returned below.
      if(_cursor.moveToFirst()) {
        final String _tmpQID;
        _tmpQID = _cursor.getString(_cursorIndexOfQID);
        final String _tmpJsonContent;
        _tmpJsonContent = _cursor.getString(_cursorIndexOfJsonContent);
        final String _tmpThemeColor;
        _tmpThemeColor = _cursor.getString(_cursorIndexOfThemeColor);
        final Boolean _tmpIsReady;
        final Integer _tmp;
        if (_cursor.isNull(_cursorIndexOfIsReady)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(_cursorIndexOfIsReady);
        }
        if (_tmp == null) {
          _tmpIsReady = null;
        } else {
          _tmpIsReady = _tmp != 0;
        }
        final Integer _tmpViews;
        if (_cursor.isNull(_cursorIndexOfViews)) {
          _tmpViews = null;
        } else {
          _tmpViews = _cursor.getInt(_cursorIndexOfViews);
        }
        final String _tmpOwnerID;
        _tmpOwnerID = _cursor.getString(_cursorIndexOfOwnerID);
        final Boolean _tmpIsFav;
        final Integer _tmp_1;
        if (_cursor.isNull(_cursorIndexOfIsFav)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getInt(_cursorIndexOfIsFav);
        }
        if (_tmp_1 == null) {
          _tmpIsFav = null;
        } else {
          _tmpIsFav = _tmp_1 != 0;
        }
        final Boolean _tmpHidden;
        final Integer _tmp_2;
        if (_cursor.isNull(_cursorIndexOfHidden)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getInt(_cursorIndexOfHidden);
        }
        if (_tmp_2 == null) {
          _tmpHidden = null;
        } else {
          _tmpHidden = _tmp_2 != 0;
        }
        final String _tmpNotificationType;
        _tmpNotificationType = _cursor.getString(_cursorIndexOfNotificationType);
        final String _tmpTags;
        _tmpTags = _cursor.getString(_cursorIndexOfTags);
        _result = new QuoteDBObject(_tmpQID,_tmpJsonContent,_tmpThemeColor,_tmpIsReady,_tmpViews,_tmpOwnerID,_tmpIsFav,_tmpHidden,_tmpNotificationType,_tmpTags);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns every quote with is_fav=1, for all owners and including hidden rows. Rows with NULL
   * is_fav are not included; an empty table gives an empty list.
   */
  @Override
  public List<QuoteDBObject> getFavourites() {
    final String _sql = "SELECT * FROM tb_quotes WHERE is_fav=1";
    // The query takes no arguments, so it is acquired with a count of zero.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(db, _statement, false, null);
    try {
      final int _cursorIndexOfQID = CursorUtil.getColumnIndexOrThrow(_cursor, "q_id");
      final int _cursorIndexOfJsonContent = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
      final int _cursorIndexOfThemeColor = CursorUtil.getColumnIndexOrThrow(_cursor, "theme_color");
      final int _cursorIndexOfIsReady = CursorUtil.getColumnIndexOrThrow(_cursor, "is_ready");
      final int _cursorIndexOfViews = CursorUtil.getColumnIndexOrThrow(_cursor, "views");
      final int _cursorIndexOfOwnerID = CursorUtil.getColumnIndexOrThrow(_cursor, "owner_id");
      final int _cursorIndexOfIsFav = CursorUtil.getColumnIndexOrThrow(_cursor, "is_fav");
      final int _cursorIndexOfHidden = CursorUtil.getColumnIndexOrThrow(_cursor, "hidden");
      final int _cursorIndexOfNotificationType = CursorUtil.getColumnIndexOrThrow(_cursor, "notification_type");
      final int _cursorIndexOfTags = CursorUtil.getColumnIndexOrThrow(_cursor, "tags");
      final List<QuoteDBObject> _result = new ArrayList<QuoteDBObject>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final QuoteDBObject _item;
        final String _tmpQID;
        _tmpQID = _cursor.getString(_cursorIndexOfQID);
        final String _tmpJsonContent;
        _tmpJsonContent = _cursor.getString(_cursorIndexOfJsonContent);
        final String _tmpThemeColor;
        _tmpThemeColor = _cursor.getString(_cursorIndexOfThemeColor);
        final Boolean _tmpIsReady;
        final Integer _tmp;
        if (_cursor.isNull(_cursorIndexOfIsReady)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(_cursorIndexOfIsReady);
        }
        if (_tmp == null) {
          _tmpIsReady = null;
        } else {
          _tmpIsReady = _tmp != 0;
        }
        final Integer _tmpViews;
        if (_cursor.isNull(_cursorIndexOfViews)) {
          _tmpViews = null;
        } else {
          _tmpViews = _cursor.getInt(_cursorIndexOfViews);
        }
        final String _tmpOwnerID;
        _tmpOwnerID = _cursor.getString(_cursorIndexOfOwnerID);
        final Boolean _tmpIsFav;
        final Integer _tmp_1;
        if (_cursor.isNull(_cursorIndexOfIsFav)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getInt(_cursorIndexOfIsFav);
        }
        if (_tmp_1 == null) {
          _tmpIsFav = null;
        } else {
          _tmpIsFav = _tmp_1 != 0;
        }
        final Boolean _tmpHidden;
        final Integer _tmp_2;
        if (_cursor.isNull(_cursorIndexOfHidden)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getInt(_cursorIndexOfHidden);
        }
        if (_tmp_2 == null) {
          _tmpHidden = null;
        } else {
          _tmpHidden = _tmp_2 != 0;
        }
        final String _tmpNotificationType;
        _tmpNotificationType = _cursor.getString(_cursorIndexOfNotificationType);
        final String _tmpTags;
        _tmpTags = _cursor.getString(_cursorIndexOfTags);
        _item = new QuoteDBObject(_tmpQID,_tmpJsonContent,_tmpThemeColor,_tmpIsReady,_tmpViews,_tmpOwnerID,_tmpIsFav,_tmpHidden,_tmpNotificationType,_tmpTags);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns up to limit quotes whose is_ready is 0. There is no ORDER BY, so SQLite decides which
   * rows fill the limit, and rows with NULL is_ready are not returned.
   */
  @Override
  public List<QuoteDBObject> getNotReadyItems(final int limit) {
    final String _sql = "SELECT * FROM tb_quotes WHERE is_ready=0 LIMIT ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // Example: limit 5 returns at most five rows; a negative value removes the cap in SQLite.
    _statement.bindLong(_argIndex, limit);
    db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(db, _statement, false, null);
    try {
      final int _cursorIndexOfQID = CursorUtil.getColumnIndexOrThrow(_cursor, "q_id");
      final int _cursorIndexOfJsonContent = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
      final int _cursorIndexOfThemeColor = CursorUtil.getColumnIndexOrThrow(_cursor, "theme_color");
      final int _cursorIndexOfIsReady = CursorUtil.getColumnIndexOrThrow(_cursor, "is_ready");
      final int _cursorIndexOfViews = CursorUtil.getColumnIndexOrThrow(_cursor, "views");
      final int _cursorIndexOfOwnerID = CursorUtil.getColumnIndexOrThrow(_cursor, "owner_id");
      final int _cursorIndexOfIsFav = CursorUtil.getColumnIndexOrThrow(_cursor, "is_fav");
      final int _cursorIndexOfHidden = CursorUtil.getColumnIndexOrThrow(_cursor, "hidden");
      final int _cursorIndexOfNotificationType = CursorUtil.getColumnIndexOrThrow(_cursor, "notification_type");
      final int _cursorIndexOfTags = CursorUtil.getColumnIndexOrThrow(_cursor, "tags");
      final List<QuoteDBObject> _result = new ArrayList<QuoteDBObject>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final QuoteDBObject _item;
        final String _tmpQID;
        _tmpQID = _cursor.getString(_cursorIndexOfQID);
        final String _tmpJsonContent;
        _tmpJsonContent = _cursor.getString(_cursorIndexOfJsonContent);
        final String _tmpThemeColor;
        _tmpThemeColor = _cursor.getString(_cursorIndexOfThemeColor);
        final Boolean _tmpIsReady;
        final Integer _tmp;
        if (_cursor.isNull(_cursorIndexOfIsReady)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(_cursorIndexOfIsReady);
        }
        if (_tmp == null) {
          _tmpIsReady = null;
        } else {
          _tmpIsReady = _tmp != 0;
        }
        final Integer _tmpViews;
        if (_cursor.isNull(_cursorIndexOfViews)) {
          _tmpViews = null;
        } else {
          _tmpViews = _cursor.getInt(_cursorIndexOfViews);
        }
        final String _tmpOwnerID;
        _tmpOwnerID = _cursor.getString(_cursorIndexOfOwnerID);
        final Boolean _tmpIsFav;
        final Integer _tmp_1;
        if (_cursor.isNull(_cursorIndexOfIsFav)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getInt(_cursorIndexOfIsFav);
        }
        if (_tmp_1 == null) {
          _tmpIsFav = null;
        } else {
          _tmpIsFav = _tmp_1 != 0;
        }
        final Boolean _tmpHidden;
        final Integer _tmp_2;
        if (_cursor.isNull(_cursorIndexOfHidden)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getInt(_cursorIndexOfHidden);
        }
        if (_tmp_2 == null) {
          _tmpHidden = null;
        } else {
          _tmpHidden = _tmp_2 != 0;
        }
        final String _tmpNotificationType;
        _tmpNotificationType = _cursor.getString(_cursorIndexOfNotificationType);
        final String _tmpTags;
        _tmpTags = _cursor.getString(_cursorIndexOfTags);
        _item = new QuoteDBObject(_tmpQID,_tmpJsonContent,_tmpThemeColor,_tmpIsReady,_tmpViews,_tmpOwnerID,_tmpIsFav,_tmpHidden,_tmpNotificationType,_tmpTags);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Fetches only the content column of one quote. It returns null both when no row matches and
   * when that row's content is NULL, so the two cases look the same to callers.
   */
  @Override
  public String getQuoteContentForId(final String qid) {
    final String _sql = "SELECT content FROM tb_quotes WHERE q_id=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (qid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, qid);
    }
    db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(db, _statement, false, null);
    try {
      final String _result;
      if(_cursor.moveToFirst()) {
        // The query selects a single column, so index 0 is always content here.
        _result = _cursor.getString(0);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Collects the id of every row, for every owner and including hidden ones, in the order SQLite
   * returns them.
   */
  @Override
  public List<String> getAllQuoteIDs() {
    final String _sql = "SELECT q_id from tb_quotes";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(db, _statement, false, null);
    try {
      final List<String> _result = new ArrayList<String>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final String _item;
        // A NULL q_id, if one is stored, is added to the list as null.
        _item = _cursor.getString(0);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Adds one to views for every listed id in a single statement. The SQL is built per call because
   * the number of placeholders follows the list size. A row whose views is NULL stays NULL, since
   * NULL+1 is NULL in SQL.
   */
  @Override
  public void updateViewsCount(final List<String> ids) {
    db.assertNotSuspendingTransaction();
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("UPDATE tb_quotes SET views=views+1 WHERE q_id IN (");
    final int _inputSize = ids.size();
    // Example: three ids give "UPDATE tb_quotes SET views=views+1 WHERE q_id IN (?,?,?)".
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // The statement is compiled directly rather than taken from a shared holder, because its text
    // changes with the list size.
    final SupportSQLiteStatement _stmt = db.compileStatement(_sql);
    int _argIndex = 1;
    // Ids are bound in list order from position 1. A duplicated id still matches its row only
    // once, because IN tests membership, so that row is incremented by one, not two.
    for (String _item : ids) {
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, _item);
      }
      _argIndex++;
    }
    // The update runs in a transaction so all listed rows are incremented together or not at all.
    db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  /**
   * Runs a caller-supplied query and returns the first column of its first row as an int, such as
   * the count from a SELECT COUNT(*). With no rows it returns 0, so an empty result and a real
   * zero look the same.
   */
  @Override
  public int execQuery(final SupportSQLiteQuery query) {
    db.assertNotSuspendingTransaction();
    // The query object belongs to the caller, so only the cursor is closed here and nothing is
    // released back to a pool.
    final Cursor _cursor = DBUtil.query(db, query, false, null);
    try {
      final int _result;
      if(_cursor.moveToFirst()) {
        // getInt on a NULL first column yields 0 as well, the same as the empty-result case.
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
    }
  }
}
