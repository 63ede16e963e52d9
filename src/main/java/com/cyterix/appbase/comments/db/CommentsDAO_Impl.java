/*
 * Implements CommentsDAO as Room data access for the tb_comments table: it inserts or replaces
 * comment rows, deletes them by content or by content and comment, lists comments under a parent,
 * counts replies, and runs caller-supplied queries. The insert and delete statements are built
 * once in the constructor and reused. Each write runs in its own transaction, which commits only
 * after the statement succeeds and always ends in a finally block. Reads bind their arguments to a
 * pooled RoomSQLiteQuery, map cursor columns by name, and close the cursor and release the query
 * when done.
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

public final class CommentsDAO_Impl implements CommentsDAO {
  private final RoomDatabase __db;

  /**
   * Writes one CommentsDBObject with INSERT OR REPLACE, so a row that clashes with an existing key
   * replaces it instead of failing.
   */
  private final EntityInsertionAdapter<CommentsDBObject> __insertionAdapterOfCommentsDBObject;

  /**
   * Compiled delete statements shared across calls; each acquire() must be matched by release(),
   * which the delete methods do in their finally blocks.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteComments;

  private final SharedSQLiteStatement __preparedStmtOfDeleteComment;

  public CommentsDAO_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfCommentsDBObject = new EntityInsertionAdapter<CommentsDBObject>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `tb_comments` (`comment_id`,`comment_user_id`,`content_id`,`parent_comment_id`,`comment`,`comment_time`) VALUES (?,?,?,?,?,?)";
      }

      // Binds positions 1 to 6 in the order of the INSERT column list; a null field binds SQL
      // NULL, since bindString does not take null.
      @Override
      public void bind(SupportSQLiteStatement stmt, CommentsDBObject value) {
        if (value.getCommentID() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getCommentID());
        }
        if (value.getCommentUserID() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getCommentUserID());
        }
        // The quote ID is what is stored in the content_id column, and getComments reads
        // content_id back into the same constructor slot.
        if (value.getQuoteID() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getQuoteID());
        }
        if (value.getParentCommentID() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getParentCommentID());
        }
        if (value.getCommentText() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getCommentText());
        }
        if (value.getTime() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getTime());
        }
      }
    };
    this.__preparedStmtOfDeleteComments = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM tb_comments WHERE content_id=?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteComment = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM tb_comments WHERE content_id=? AND comment_id=?";
        return _query;
      }
    };
  }

  @Override
  public void addComment(final CommentsDBObject commentsDBObject) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfCommentsDBObject.insert(commentsDBObject);
      // Marking success before endTransaction commits the insert; if insert throws, this is
      // skipped and endTransaction rolls back.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void executeTransaction(final ArrayList<String> arrQueries) {
    // Runs the interface's default executeTransaction body inside one transaction, so the listed
    // queries commit together or, if any throws, not at all.
    __db.beginTransaction();
    try {
      CommentsDAO.DefaultImpls.executeTransaction(CommentsDAO_Impl.this, arrQueries);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteComments(final String contentID) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteComments.acquire();
    int _argIndex = 1;
    // A null contentID binds NULL, and content_id=NULL is never true in SQL, so the delete then
    // removes no rows.
    if (contentID == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, contentID);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Released after the transaction ends so the compiled statement can be reused by the next
      // call.
      __preparedStmtOfDeleteComments.release(_stmt);
    }
  }

  @Override
  public void deleteComment(final String commentID, final String contentID) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteComment.acquire();
    int _argIndex = 1;
    // Binds contentID to position 1 and commentID to position 2, matching the query's content_id,
    // comment_id order rather than the parameter order.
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
      __preparedStmtOfDeleteComment.release(_stmt);
    }
  }

  @Override
  public List<CommentsDBObject> getComments(final String contentID, final String parentCommentID) {
    // Both filters use =, so passing null for either argument matches no rows; comments whose
    // parent_comment_id is NULL cannot be fetched through this query.
    final String _sql = "SELECT * FROM tb_comments WHERE content_id=? AND parent_comment_id = ? ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (contentID == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, contentID);
    }
    _argIndex = 2;
    if (parentCommentID == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, parentCommentID);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Resolves each column's index once by name; getColumnIndexOrThrow throws if the result
      // lacks one of these columns.
      final int _cursorIndexOfCommentID = CursorUtil.getColumnIndexOrThrow(_cursor, "comment_id");
      final int _cursorIndexOfCommentUserID = CursorUtil.getColumnIndexOrThrow(_cursor, "comment_user_id");
      final int _cursorIndexOfQuoteID = CursorUtil.getColumnIndexOrThrow(_cursor, "content_id");
      final int _cursorIndexOfParentCommentID = CursorUtil.getColumnIndexOrThrow(_cursor, "parent_comment_id");
      final int _cursorIndexOfCommentText = CursorUtil.getColumnIndexOrThrow(_cursor, "comment");
      final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "comment_time");
      // No matching rows yields an empty list, never null.
      final List<CommentsDBObject> _result = new ArrayList<CommentsDBObject>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final CommentsDBObject _item;
        final String _tmpCommentID = _cursor.getString(_cursorIndexOfCommentID);
        final String _tmpCommentUserID = _cursor.getString(_cursorIndexOfCommentUserID);
        final String _tmpQuoteID = _cursor.getString(_cursorIndexOfQuoteID);
        final String _tmpParentCommentID = _cursor.getString(_cursorIndexOfParentCommentID);
        final String _tmpCommentText = _cursor.getString(_cursorIndexOfCommentText);
        final String _tmpTime = _cursor.getString(_cursorIndexOfTime);
        _item = new CommentsDBObject(_tmpCommentID,_tmpCommentUserID,_tmpQuoteID,_tmpParentCommentID,_tmpCommentText,_tmpTime);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int getRepliesCount(final String parentCommentID) {
    // COUNT skips rows whose comment_id is NULL; the moveToFirst fallback of 0 covers a cursor
    // with no rows.
    final String _sql = "SELECT COUNT(comment_id) FROM tb_comments WHERE parent_comment_id=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (parentCommentID == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, parentCommentID);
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

  /**
   * Runs any caller-built query and returns the first column of its first row as an int, or 0 when
   * the query returns no rows; only the cursor is closed here, the query object stays with the
   * caller.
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
      _cursor.close();
    }
  }
}
