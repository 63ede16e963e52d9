/*
 * Reads chapter rows from tb_chapters and maps them to ChapterDBObject values, all through one
 * RoomDatabase handle given at construction. Each lookup follows the same steps: acquire a pooled
 * statement, bind the string argument (null is bound as NULL), query, resolve columns by name,
 * convert the nullable integer and boolean columns, then close the cursor and release the
 * statement in finally. getChaptersChildren returns the visible children of a parent in display
 * order. getQuoteIDs lists the quote ids under a parent. The two single-row lookups return the
 * first match or null. execQuery and executeTransaction serve caller-built SQL, either as one read
 * or as a batch run atomically.
 */
package com.cyterix.appbase.db;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteQuery;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class ChaptersDAO_Impl implements ChaptersDAO {
  // Every query and the transaction in this class run against this handle, so batches run through
  // executeTransaction share its transaction state.
  private final RoomDatabase __db;

  public ChaptersDAO_Impl(RoomDatabase __db) {
    this.__db = __db;
  }

  // The batch commits only if the default routine finishes without throwing. Otherwise
  // setTransactionSuccessful is never reached, and endTransaction in the finally block discards
  // every statement in arrQueries.
  @Override
  public void executeTransaction(final ArrayList<String> arrQueries) {
    __db.beginTransaction();
    try {
      ChaptersDAO.DefaultImpls.executeTransaction(ChaptersDAO_Impl.this, arrQueries);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<ChapterDBObject> getChaptersChildren(final String parentChapterID) {
    // Hidden children (is_visible other than 1) are left out. In SQLite, rows whose display_order
    // is NULL sort ahead of numbered ones in ascending order.
    final String _sql = "SELECT * FROM tb_chapters WHERE parent_chapter_id=? AND is_visible = 1  ORDER BY display_order";
    // The second argument is the number of placeholders. The pooled statement must not be used
    // after the release call at the end of this method.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (parentChapterID == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, parentChapterID);
    }
    // This check runs before the blocking query, so a call made from inside a suspending
    // transaction fails at once rather than issuing the query.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Columns are resolved once per call, not once per row, and by name, so they need not match
      // the column order of the table. If a column is missing, the call throws.
      final int _cursorIndexOfChapterId = CursorUtil.getColumnIndexOrThrow(_cursor, "chapter_id");
      final int _cursorIndexOfChapterText = CursorUtil.getColumnIndexOrThrow(_cursor, "chapter_text");
      final int _cursorIndexOfParentChapterId = CursorUtil.getColumnIndexOrThrow(_cursor, "parent_chapter_id");
      final int _cursorIndexOfLanguage = CursorUtil.getColumnIndexOrThrow(_cursor, "language");
      final int _cursorIndexOfImg = CursorUtil.getColumnIndexOrThrow(_cursor, "img");
      final int _cursorIndexOfReadCompleted = CursorUtil.getColumnIndexOrThrow(_cursor, "read_completed");
      final int _cursorIndexOfDisplayOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "display_order");
      final int _cursorIndexOfQuoteId = CursorUtil.getColumnIndexOrThrow(_cursor, "quote_id");
      final int _cursorIndexOfIsVisible = CursorUtil.getColumnIndexOrThrow(_cursor, "is_visible");
      // The list is sized to the row count up front. moveToNext starts from before the first row,
      // so the loop visits every row, and an empty result gives an empty list, never null.
      final List<ChapterDBObject> _result = new ArrayList<ChapterDBObject>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ChapterDBObject _item;
        final String _tmpChapterId;
        _tmpChapterId = _cursor.getString(_cursorIndexOfChapterId);
        final String _tmpChapterText;
        _tmpChapterText = _cursor.getString(_cursorIndexOfChapterText);
        final String _tmpParentChapterId;
        _tmpParentChapterId = _cursor.getString(_cursorIndexOfParentChapterId);
        final String _tmpLanguage;
        _tmpLanguage = _cursor.getString(_cursorIndexOfLanguage);
        final String _tmpImg;
        _tmpImg = _cursor.getString(_cursorIndexOfImg);
        // The isNull checks keep a SQL NULL as a null Integer instead of collapsing it to 0, so
        // callers can tell "unset" apart from a stored 0.
        final Integer _tmpReadCompleted;
        if (_cursor.isNull(_cursorIndexOfReadCompleted)) {
          _tmpReadCompleted = null;
        } else {
          _tmpReadCompleted = _cursor.getInt(_cursorIndexOfReadCompleted);
        }
        final Integer _tmpDisplayOrder;
        if (_cursor.isNull(_cursorIndexOfDisplayOrder)) {
          _tmpDisplayOrder = null;
        } else {
          _tmpDisplayOrder = _cursor.getInt(_cursorIndexOfDisplayOrder);
        }
        final String _tmpQuoteId;
        _tmpQuoteId = _cursor.getString(_cursorIndexOfQuoteId);
        // is_visible is read as an Integer and then turned into a Boolean: NULL stays null, 0
        // becomes false, and any other value becomes true. For example, 1 becomes true and 2
        // becomes true. Because this query keeps only is_visible = 1, every item it returns has
        // true here.
        final Boolean _tmpIsVisible;
        final Integer _tmp;
        if (_cursor.isNull(_cursorIndexOfIsVisible)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(_cursorIndexOfIsVisible);
        }
        _tmpIsVisible = _tmp == null ? null : _tmp != 0;
        _item = new ChapterDBObject(_tmpChapterId,_tmpChapterText,_tmpParentChapterId,_tmpLanguage,_tmpImg,_tmpReadCompleted,_tmpDisplayOrder,_tmpQuoteId,_tmpIsVisible);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closing the cursor before releasing the statement keeps the pooled object out of reuse
      // while its results are still open.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<String> getQuoteIDs(final String parentChapterID) {
    final String _sql = "SELECT quote_id FROM tb_chapters WHERE parent_chapter_id = ? ORDER BY display_order";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (parentChapterID == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, parentChapterID);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final List<String> _result = new ArrayList<String>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final String _item;
        // Only quote_id is selected, so it is always column 0. Rows appear once each, so repeated
        // quote ids across children show up repeatedly in the list.
        _item = _cursor.getString(0);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Matches on quote_id alone, with no visibility or language filter. A null quoteID never matches
  // and returns null.
  @Override
  public ChapterDBObject getChapterDataForQuoteID(final String quoteID) {
    final String _sql = "SELECT * FROM tb_chapters WHERE quote_id=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (quoteID == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, quoteID);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfChapterId = CursorUtil.getColumnIndexOrThrow(_cursor, "chapter_id");
      final int _cursorIndexOfChapterText = CursorUtil.getColumnIndexOrThrow(_cursor, "chapter_text");
      final int _cursorIndexOfParentChapterId = CursorUtil.getColumnIndexOrThrow(_cursor, "parent_chapter_id");
      final int _cursorIndexOfLanguage = CursorUtil.getColumnIndexOrThrow(_cursor, "language");
      final int _cursorIndexOfImg = CursorUtil.getColumnIndexOrThrow(_cursor, "img");
      final int _cursorIndexOfReadCompleted = CursorUtil.getColumnIndexOrThrow(_cursor, "read_completed");
      final int _cursorIndexOfDisplayOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "display_order");
      final int _cursorIndexOfQuoteId = CursorUtil.getColumnIndexOrThrow(_cursor, "quote_id");
      final int _cursorIndexOfIsVisible = CursorUtil.getColumnIndexOrThrow(_cursor, "is_visible");
      final ChapterDBObject _result;
      // If several chapters share the quote id, only the first row the cursor returns is mapped,
      // and no particular order is requested. No match gives null.
      if(_cursor.moveToFirst()) {
        final String _tmpChapterId;
        _tmpChapterId = _cursor.getString(_cursorIndexOfChapterId);
        final String _tmpChapterText;
        _tmpChapterText = _cursor.getString(_cursorIndexOfChapterText);
        final String _tmpParentChapterId;
        _tmpParentChapterId = _cursor.getString(_cursorIndexOfParentChapterId);
        final String _tmpLanguage;
        _tmpLanguage = _cursor.getString(_cursorIndexOfLanguage);
        final String _tmpImg;
        _tmpImg = _cursor.getString(_cursorIndexOfImg);
        final Integer _tmpReadCompleted;
        if (_cursor.isNull(_cursorIndexOfReadCompleted)) {
          _tmpReadCompleted = null;
        } else {
          _tmpReadCompleted = _cursor.getInt(_cursorIndexOfReadCompleted);
        }
        final Integer _tmpDisplayOrder;
        if (_cursor.isNull(_cursorIndexOfDisplayOrder)) {
          _tmpDisplayOrder = null;
        } else {
          _tmpDisplayOrder = _cursor.getInt(_cursorIndexOfDisplayOrder);
        }
        final String _tmpQuoteId;
        _tmpQuoteId = _cursor.getString(_cursorIndexOfQuoteId);
        final Boolean _tmpIsVisible;
        final Integer _tmp;
        if (_cursor.isNull(_cursorIndexOfIsVisible)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(_cursorIndexOfIsVisible);
        }
        _tmpIsVisible = _tmp == null ? null : _tmp != 0;
        _result = new ChapterDBObject(_tmpChapterId,_tmpChapterText,_tmpParentChapterId,_tmpLanguage,_tmpImg,_tmpReadCompleted,_tmpDisplayOrder,_tmpQuoteId,_tmpIsVisible);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public ChapterDBObject getChapterDataForChapterID(final String chapterID) {
    final String _sql = "SELECT * FROM tb_chapters WHERE chapter_id=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (chapterID == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, chapterID);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfChapterId = CursorUtil.getColumnIndexOrThrow(_cursor, "chapter_id");
      final int _cursorIndexOfChapterText = CursorUtil.getColumnIndexOrThrow(_cursor, "chapter_text");
      final int _cursorIndexOfParentChapterId = CursorUtil.getColumnIndexOrThrow(_cursor, "parent_chapter_id");
      final int _cursorIndexOfLanguage = CursorUtil.getColumnIndexOrThrow(_cursor, "language");
      final int _cursorIndexOfImg = CursorUtil.getColumnIndexOrThrow(_cursor, "img");
      final int _cursorIndexOfReadCompleted = CursorUtil.getColumnIndexOrThrow(_cursor, "read_completed");
      final int _cursorIndexOfDisplayOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "display_order");
      final int _cursorIndexOfQuoteId = CursorUtil.getColumnIndexOrThrow(_cursor, "quote_id");
      final int _cursorIndexOfIsVisible = CursorUtil.getColumnIndexOrThrow(_cursor, "is_visible");
      final ChapterDBObject _result;
      if(_cursor.moveToFirst()) {
        final String _tmpChapterId;
        _tmpChapterId = _cursor.getString(_cursorIndexOfChapterId);
        final String _tmpChapterText;
        _tmpChapterText = _cursor.getString(_cursorIndexOfChapterText);
        final String _tmpParentChapterId;
        _tmpParentChapterId = _cursor.getString(_cursorIndexOfParentChapterId);
        final String _tmpLanguage;
        _tmpLanguage = _cursor.getString(_cursorIndexOfLanguage);
        final String _tmpImg;
        _tmpImg = _cursor.getString(_cursorIndexOfImg);
        final Integer _tmpReadCompleted;
        if (_cursor.isNull(_cursorIndexOfReadCompleted)) {
          _tmpReadCompleted = null;
        } else {
          _tmpReadCompleted = _cursor.getInt(_cursorIndexOfReadCompleted);
        }
        final Integer _tmpDisplayOrder;
        if (_cursor.isNull(_cursorIndexOfDisplayOrder)) {
          _tmpDisplayOrder = null;
        } else {
          _tmpDisplayOrder = _cursor.getInt(_cursorIndexOfDisplayOrder);
        }
        final String _tmpQuoteId;
        _tmpQuoteId = _cursor.getString(_cursorIndexOfQuoteId);
        final Boolean _tmpIsVisible;
        final Integer _tmp;
        if (_cursor.isNull(_cursorIndexOfIsVisible)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(_cursorIndexOfIsVisible);
        }
        // is_visible maps the same way as above: NULL becomes null, 0 becomes false, and any
        // nonzero value becomes true. Here the row is not filtered, so false and null can occur.
        _tmpIsVisible = _tmp == null ? null : _tmp != 0;
        _result = new ChapterDBObject(_tmpChapterId,_tmpChapterText,_tmpParentChapterId,_tmpLanguage,_tmpImg,_tmpReadCompleted,_tmpDisplayOrder,_tmpQuoteId,_tmpIsVisible);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns column 0 of the first row as an int, for example the count from a caller's SELECT
  // COUNT(*). Any other rows and columns are ignored, and an empty result gives 0, the same as a
  // real count of zero.
  @Override
  public int execQuery(final SupportSQLiteQuery query) {
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, query, false, null);
    try {
      final int _result;
      if (_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      // Only the cursor is closed here, because the query object belongs to the caller and not to
      // this class's statement pool.
      _cursor.close();
    }
  }
}
