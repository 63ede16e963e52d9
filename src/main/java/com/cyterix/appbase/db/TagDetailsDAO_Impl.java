/*
 * Reads tag detail rows from a Room database and runs raw queries or query batches against it, all
 * through the RoomDatabase handed to the constructor. executeTransaction wraps
 * TagDetailsDAO.DefaultImpls.executeTransaction in one database transaction. getTagDetails binds
 * tag and language into a lookup on tb_tag_details and maps the first matching row to a
 * QuoteTagDetailsDBObject. execQuery returns the first column of the first row of any supplied
 * query.
 */
package com.cyterix.appbase.db;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteQuery;

import java.util.ArrayList;

@SuppressWarnings({"unchecked", "deprecation"})
public final class TagDetailsDAO_Impl implements TagDetailsDAO {
  private final RoomDatabase __db;

  public TagDetailsDAO_Impl(RoomDatabase __db) {
    this.__db = __db;
  }

  @Override
  public void executeTransaction(final ArrayList<String> arrQueries) {
    // The transaction is marked successful only if the delegate returns without throwing;
    // endTransaction in finally then commits, or rolls back after an exception.
    __db.beginTransaction();
    try {
      TagDetailsDAO.DefaultImpls.executeTransaction(TagDetailsDAO_Impl.this, arrQueries);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public QuoteTagDetailsDBObject getTagDetails(final String tag, final String language) {
    final String _sql = "SELECT * FROM tb_tag_details where tag=? AND language=?";
    // Acquires a pooled statement with two bind slots, which the finally block releases.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // A null argument binds as SQL NULL, and "tag=NULL" is never true in SQL, so a null tag or
    // language yields a null result.
    if (tag == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, tag);
    }
    _argIndex = 2;
    if (language == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, language);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Columns are resolved by name so the mapping does not depend on the column order of SELECT
      // *; a missing column throws.
      final int _cursorIndexOfTag = CursorUtil.getColumnIndexOrThrow(_cursor, "tag");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      final int _cursorIndexOfTagLabel = CursorUtil.getColumnIndexOrThrow(_cursor, "tag_label");
      final int _cursorIndexOfLanguage = CursorUtil.getColumnIndexOrThrow(_cursor, "language");
      final QuoteTagDetailsDBObject _result;
      // Only the first row is read; further rows with the same tag and language are ignored, and
      // no match returns null.
      if(_cursor.moveToFirst()) {
        final String _tmpTag;
        _tmpTag = _cursor.getString(_cursorIndexOfTag);
        final String _tmpDescription;
        _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        final String _tmpTagLabel;
        _tmpTagLabel = _cursor.getString(_cursorIndexOfTagLabel);
        final String _tmpLanguage;
        _tmpLanguage = _cursor.getString(_cursorIndexOfLanguage);
        _result = new QuoteTagDetailsDBObject(_tmpTag,_tmpDescription,_tmpTagLabel,_tmpLanguage);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // Runs even when mapping throws, so the cursor and pooled statement are never left open.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int execQuery(final SupportSQLiteQuery query) {
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, query, false, null);
    try {
      final int _result;
      if (_cursor.moveToFirst()) {
        // Suits scalar queries such as SELECT COUNT(*): with a count of 3 this returns 3, while an
        // empty result also returns 0.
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
