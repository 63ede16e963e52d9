/*
 * Looks up shared text values in tb_common_text, using a text key and a language, through the
 * RoomDatabase passed in. getText binds both arguments, reads the first matching row into a
 * CommonTextDBObject, or returns null. execQuery returns the first column of the first row of a
 * caller's query, or 0. executeTransaction wraps the interface's default batch routine in one
 * transaction, so a failure part way through leaves the table unchanged.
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
public final class CommonTextDAO_Impl implements CommonTextDAO {
  private final RoomDatabase __db;

  public CommonTextDAO_Impl(RoomDatabase __db) {
    this.__db = __db;
  }

  // If the default routine throws, setTransactionSuccessful is skipped and endTransaction rolls
  // the batch back.
  @Override
  public void executeTransaction(final ArrayList<String> arrQueries) {
    __db.beginTransaction();
    try {
      CommonTextDAO.DefaultImpls.executeTransaction(CommonTextDAO_Impl.this, arrQueries);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public CommonTextDBObject getText(final String key, final String language) {
    final String _sql = "SELECT * FROM tb_common_text where text_key=? AND language=?";
    // There are two placeholders, key first and language second. If either is null it is bound as
    // NULL, which matches no row, so getText returns null.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (key == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, key);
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
      // A missing text_key, value or language column throws here, before any row is read.
      final int _cursorIndexOfTextKey = CursorUtil.getColumnIndexOrThrow(_cursor, "text_key");
      final int _cursorIndexOfValue = CursorUtil.getColumnIndexOrThrow(_cursor, "value");
      final int _cursorIndexOfLanguage = CursorUtil.getColumnIndexOrThrow(_cursor, "language");
      final CommonTextDBObject _result;
      // Only the first matching row is mapped. Duplicate key and language pairs after it are
      // ignored.
      if(_cursor.moveToFirst()) {
        final String _tmpTextKey;
        _tmpTextKey = _cursor.getString(_cursorIndexOfTextKey);
        final String _tmpValue;
        _tmpValue = _cursor.getString(_cursorIndexOfValue);
        final String _tmpLanguage;
        _tmpLanguage = _cursor.getString(_cursorIndexOfLanguage);
        _result = new CommonTextDBObject(_tmpTextKey,_tmpValue,_tmpLanguage);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // An empty result and a first value of 0 both return 0. The caller's query object is not
  // released here, only the cursor is closed.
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
      _cursor.close();
    }
  }
}
