/*
 * Looks up chapter text rows in tb_chapter_text through the RoomDatabase passed to the
 * constructor. getChapterData binds a chapter id and a language into a pooled statement and maps
 * the first matching row to a ChapterTextDBObject, or returns null when nothing matches. execQuery
 * runs a query the caller builds and returns the first column of its first row as an int.
 * executeTransaction runs the interface's default batch routine for a list of query strings inside
 * one database transaction.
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
public final class ChapterTextDAO_Impl implements ChapterTextDAO {
  private final RoomDatabase __db;

  public ChapterTextDAO_Impl(RoomDatabase __db) {
    this.__db = __db;
  }

  // Success is marked only after the default routine returns, so an exception skips
  // setTransactionSuccessful and endTransaction rolls back the whole batch.
  @Override
  public void executeTransaction(final ArrayList<String> arrQueries) {
    __db.beginTransaction();
    try {
      ChapterTextDAO.DefaultImpls.executeTransaction(ChapterTextDAO_Impl.this, arrQueries);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public ChapterTextDBObject getChapterData(final String chapterID, final String language) {
    final String _sql = "SELECT * FROM tb_chapter_text WHERE chapter_id=? AND language = ?";
    // The 2 is the placeholder count. The statement is taken from a shared pool and is handed back
    // in the finally block. A null argument is bound as NULL, and chapter_id=NULL is never true in
    // SQL, so a null id or language always gives a null result.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (chapterID == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, chapterID);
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
      // Columns are found by name, so their order in SELECT * does not matter; a missing column
      // throws instead of reading the wrong field.
      final int _cursorIndexOfChapterId = CursorUtil.getColumnIndexOrThrow(_cursor, "chapter_id");
      final int _cursorIndexOfChapterText = CursorUtil.getColumnIndexOrThrow(_cursor, "chapter_text");
      final int _cursorIndexOfLanguage = CursorUtil.getColumnIndexOrThrow(_cursor, "language");
      final int _cursorIndexOfIntro = CursorUtil.getColumnIndexOrThrow(_cursor, "intro");
      final ChapterTextDBObject _result;
      // Only the first row is read. Any further rows with the same id and language are ignored,
      // and an empty cursor yields null.
      if(_cursor.moveToFirst()) {
        final String _tmpChapterId;
        _tmpChapterId = _cursor.getString(_cursorIndexOfChapterId);
        final String _tmpChapterText;
        _tmpChapterText = _cursor.getString(_cursorIndexOfChapterText);
        final String _tmpLanguage;
        _tmpLanguage = _cursor.getString(_cursorIndexOfLanguage);
        final String _tmpIntro;
        _tmpIntro = _cursor.getString(_cursorIndexOfIntro);
        _result = new ChapterTextDBObject(_tmpChapterId,_tmpChapterText,_tmpLanguage,_tmpIntro);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed before the statement goes back to the pool, and both happen even when
      // mapping throws.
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
      // A result of 0 can mean either no rows or a first column whose value is 0, so callers
      // cannot tell those two cases apart from the return value alone.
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
