/*
 * Stores, removes and reads "like" rows in the SQLite table tb_likes through Room, where each row
 * holds a comment ID, content ID, user ID and time as strings. Writes either insert one row
 * through a reusable insertion adapter or delete matching rows through one of four shared compiled
 * DELETE statements, each run in its own transaction. Reads bind their arguments into a pooled
 * query, open a cursor with DBUtil.query, and either count rows, map every row to a LikesDBObject,
 * or take only the first row. All methods use the single RoomDatabase passed to the constructor.
 */
package com.cyterix.appbase.comments.db;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

/**
 * The adapter and the four delete statements are built once in the constructor and reused by every
 * call, so the class is meant to live as long as the database it wraps.
 */
@SuppressWarnings("unchecked")
public final class LikesDAO_Impl implements LikesDAO {
  /**
   * Every transaction, statement and query in this class runs against this one database.
   */
  private final RoomDatabase __db;

  /**
   * Compiles the insert once and binds a fresh LikesDBObject into it on each saveLike call.
   */
  private final EntityInsertionAdapter<LikesDBObject> __insertionAdapterOfLikesDBObject;

  /**
   * Each SharedSQLiteStatement field wraps one DELETE; acquire hands out a compiled statement and
   * release returns it, so each method below must call both.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteCommentLike;

  private final SharedSQLiteStatement __preparedStmtOfDeleteCommentLike_1;

  private final SharedSQLiteStatement __preparedStmtOfDeleteContentLike;

  private final SharedSQLiteStatement __preparedStmtOfDeleteContentLike_1;

  public LikesDAO_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfLikesDBObject = new EntityInsertionAdapter<LikesDBObject>(__db) {
      @Override
      public String createQuery() {
        // A new row that collides on a unique or primary key replaces the old row instead of
        // failing, so saving the same like twice leaves one row holding the latest time.
        return "INSERT OR REPLACE INTO `tb_likes` (`comment_id`,`content_id`,`user_id`,`time`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LikesDBObject value) {
        // Bind indexes 1 to 4 follow the column order in the INSERT text; a null field is bound as
        // SQL NULL rather than skipped.
        if (value.getCommentID() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getCommentID());
        }
        if (value.getContentID() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getContentID());
        }
        if (value.getUserID() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getUserID());
        }
        if (value.getTime() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getTime());
        }
      }
    };
    // Removes one user's like from one comment, matching both user_id and comment_id.
    this.__preparedStmtOfDeleteCommentLike = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM tb_likes WHERE user_id = ? AND comment_id=?";
        return _query;
      }
    };
    // Removes every like on a comment, whoever made it.
    this.__preparedStmtOfDeleteCommentLike_1 = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM tb_likes WHERE comment_id=?";
        return _query;
      }
    };
    // Narrowest delete: one user's like on one content item within one comment.
    this.__preparedStmtOfDeleteContentLike = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM tb_likes WHERE user_id = ? AND content_id=? AND comment_id=?";
        return _query;
      }
    };
    // Removes all users' likes on a content item within one comment.
    this.__preparedStmtOfDeleteContentLike_1 = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM tb_likes WHERE content_id=? AND comment_id=?";
        return _query;
      }
    };
  }

  @Override
  public void saveLike(final LikesDBObject likesDBObject) {
    // Throws if called from inside a suspending transaction, where this blocking call would be
    // unsafe.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The insert runs inside its own transaction, so a failure here leaves the table unchanged.
      __insertionAdapterOfLikesDBObject.insert(likesDBObject);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void executeTransaction(final ArrayList<String> arrQueries) {
    // Whatever the default implementation does with arrQueries happens inside this one
    // transaction: it commits only if that call returns normally, and endTransaction rolls it back
    // if it throws.
    __db.beginTransaction();
    try {
      LikesDAO.DefaultImpls.executeTransaction(LikesDAO_Impl.this, arrQueries);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteCommentLike(final String userID, final String commentID) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteCommentLike.acquire();
    // Bind indexes match the placeholder order in the DELETE text, user_id first and comment_id
    // second.
    int _argIndex = 1;
    // A null argument is bound as SQL NULL, and since "column = NULL" is never true in SQL, the
    // delete then removes no rows.
    if (userID == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, userID);
    }
    _argIndex = 2;
    if (commentID == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, commentID);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // The compiled statement is released only after the transaction ends, and in finally, so it
      // goes back for reuse even when the delete throws.
      __preparedStmtOfDeleteCommentLike.release(_stmt);
    }
  }

  @Override
  public void deleteCommentLike(final String commentID) {
    __db.assertNotSuspendingTransaction();
    // Same pattern as the two-argument version, but with only the comment_id placeholder to fill.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteCommentLike_1.acquire();
    int _argIndex = 1;
    if (commentID == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, commentID);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteCommentLike_1.release(_stmt);
    }
  }

  @Override
  public void deleteContentLike(final String userID, final String contentID,
      final String commentID) {
    __db.assertNotSuspendingTransaction();
    // Three placeholders are bound in the order user_id, content_id, comment_id, matching the SQL
    // text.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteContentLike.acquire();
    int _argIndex = 1;
    if (userID == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, userID);
    }
    _argIndex = 2;
    if (contentID == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, contentID);
    }
    _argIndex = 3;
    if (commentID == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, commentID);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteContentLike.release(_stmt);
    }
  }

  @Override
  public void deleteContentLike(final String contentID, final String commentID) {
    __db.assertNotSuspendingTransaction();
    // Here index 1 is content_id and index 2 is comment_id, so the two arguments keep their
    // parameter order.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteContentLike_1.acquire();
    int _argIndex = 1;
    if (contentID == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, contentID);
    }
    _argIndex = 2;
    if (commentID == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, commentID);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteContentLike_1.release(_stmt);
    }
  }

  @Override
  public int getContentLikesCount(final String contentID) {
    // COUNT always yields exactly one row, so the count comes from column 0 of the first row; for
    // an ID with no likes it is 0.
    final String _sql = "SELECT COUNT(content_id) FROM tb_likes WHERE content_id=?";
    // The query object is taken from a pool sized for one argument and must be released in
    // finally.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (contentID == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, contentID);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      // The else branch is a fallback for a cursor with no rows; a COUNT query still returns 0
      // through the first branch.
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int getCommentLikesCount(final String commentID) {
    // Same as the content count but keyed on comment_id; a null commentID matches nothing and
    // yields 0.
    final String _sql = "SELECT COUNT(comment_id) FROM tb_likes WHERE comment_id=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (commentID == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, commentID);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<LikesDBObject> getCommentLikedUsers(final String commentID) {
    final String _sql = "SELECT * FROM tb_likes WHERE comment_id=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (commentID == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, commentID);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indexes are looked up by name once before the loop, and the lookup throws if the
      // table lacks a column.
      final int _cursorIndexOfCommentID = CursorUtil.getColumnIndexOrThrow(_cursor, "comment_id");
      final int _cursorIndexOfContentID = CursorUtil.getColumnIndexOrThrow(_cursor, "content_id");
      final int _cursorIndexOfUserID = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
      final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
      // The list is presized to the row count; when no rows match it is empty, not null.
      final List<LikesDBObject> _result = new ArrayList<LikesDBObject>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final LikesDBObject _item;
        final String _tmpCommentID;
        _tmpCommentID = _cursor.getString(_cursorIndexOfCommentID);
        final String _tmpContentID;
        _tmpContentID = _cursor.getString(_cursorIndexOfContentID);
        final String _tmpUserID;
        _tmpUserID = _cursor.getString(_cursorIndexOfUserID);
        final String _tmpTime;
        _tmpTime = _cursor.getString(_cursorIndexOfTime);
        // Arguments go to the constructor in the order comment, content, user, time, the same
        // order the insert binds them.
        _item = new LikesDBObject(_tmpCommentID,_tmpContentID,_tmpUserID,_tmpTime);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<LikesDBObject> getContentLikedUsers(final String contentID, final String commentID) {
    // Returns every user's like row for one content item inside one comment; both IDs must match.
    final String _sql = "SELECT * FROM tb_likes WHERE content_id=? AND comment_id=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (contentID == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, contentID);
    }
    _argIndex = 2;
    if (commentID == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, commentID);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfCommentID = CursorUtil.getColumnIndexOrThrow(_cursor, "comment_id");
      final int _cursorIndexOfContentID = CursorUtil.getColumnIndexOrThrow(_cursor, "content_id");
      final int _cursorIndexOfUserID = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
      final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
      final List<LikesDBObject> _result = new ArrayList<LikesDBObject>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final LikesDBObject _item;
        final String _tmpCommentID;
        _tmpCommentID = _cursor.getString(_cursorIndexOfCommentID);
        final String _tmpContentID;
        _tmpContentID = _cursor.getString(_cursorIndexOfContentID);
        final String _tmpUserID;
        _tmpUserID = _cursor.getString(_cursorIndexOfUserID);
        final String _tmpTime;
        _tmpTime = _cursor.getString(_cursorIndexOfTime);
        _item = new LikesDBObject(_tmpCommentID,_tmpContentID,_tmpUserID,_tmpTime);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public LikesDBObject getLikeDetail(final String userID, final String contentID,
      final String commentID) {
    // Placeholder order here is content_id, comment_id, user_id, which differs from the parameter
    // order, so the binds below use contentID for index 1 and userID for index 3.
    final String _sql = "SELECT * FROM tb_likes WHERE content_id=? AND comment_id=? AND user_id=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    if (contentID == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, contentID);
    }
    _argIndex = 2;
    if (commentID == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, commentID);
    }
    _argIndex = 3;
    if (userID == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userID);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfCommentID = CursorUtil.getColumnIndexOrThrow(_cursor, "comment_id");
      final int _cursorIndexOfContentID = CursorUtil.getColumnIndexOrThrow(_cursor, "content_id");
      final int _cursorIndexOfUserID = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
      final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
      final LikesDBObject _result;
      // Only the first matching row is read; any further rows for the same triple are ignored.
      if(_cursor.moveToFirst()) {
        final String _tmpCommentID;
        _tmpCommentID = _cursor.getString(_cursorIndexOfCommentID);
        final String _tmpContentID;
        _tmpContentID = _cursor.getString(_cursorIndexOfContentID);
        final String _tmpUserID;
        _tmpUserID = _cursor.getString(_cursorIndexOfUserID);
        final String _tmpTime;
        _tmpTime = _cursor.getString(_cursorIndexOfTime);
        _result = new LikesDBObject(_tmpCommentID,_tmpContentID,_tmpUserID,_tmpTime);
      } else {
        // No match gives null, so callers must check the result before using it.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Runs any query the caller supplies and returns column 0 of the first row as an int, or 0 when
   * the query returns no rows.
   */
  @Override
  public int execQuery(final SupportSQLiteQuery query) {
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, query, false, null);
    try {
      final int _result;
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      // Only the cursor is closed here; the query object comes from the caller, so this method
      // never releases it.
      _cursor.close();
    }
  }
}
