/*
 * Stores and reads rows of tb_user_activities (user ID, content ID, action type, action time and
 * comment ID, all as text) through the Room database passed to the constructor. The constructor
 * prepares four write statements, all sharing that database. Each single-statement write binds its
 * arguments, runs inside a transaction and commits only if it returns normally, so an exception
 * rolls the work back. executeTransaction wraps the interface's default body in the same kind of
 * transaction. The three lookup methods bind into a pooled query, map cursor rows to
 * UserActivitiesDBObject by column name, and close the cursor and release the query in a finally
 * block.
 */
package com.cyterix.appbase.comments.db;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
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

public final class UsersActivitiesDAO_Impl implements UsersActivitiesDAO {
  /**
   * Database that every adapter and statement in this class is bound to; it also supplies the
   * transaction each write method opens.
   */
  private final RoomDatabase __db;

  /**
   * Writes a whole activity row, binding object fields to placeholders 1 to 5 in the column order
   * of its INSERT.
   */
  private final EntityInsertionAdapter<UserActivitiesDBObject> __insertionAdapterOfUserActivitiesDBObject;

  /**
   * Deletes by four columns; action_time is not part of the match, so two objects that differ only
   * in time delete the same rows.
   */
  private final EntityDeletionOrUpdateAdapter<UserActivitiesDBObject> __deletionAdapterOfUserActivitiesDBObject;

  /**
   * Reusable compiled statement that removes every activity row of one user.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteUserActivity;

  /**
   * Reusable compiled statement that removes activity rows matching a user, a comment and a
   * content together.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteCommentUserActivity;

  public UsersActivitiesDAO_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfUserActivitiesDBObject = new EntityInsertionAdapter<UserActivitiesDBObject>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE makes an insert that collides with an existing row's unique key overwrite
        // that row instead of failing.
        return "INSERT OR REPLACE INTO `tb_user_activities` (`user_id`,`content_id`,`action_type`,`action_time`,`comment_id`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, UserActivitiesDBObject value) {
        // A null field binds SQL NULL rather than throwing; each later field repeats this on its
        // own placeholder.
        if (value.getUserID() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getUserID());
        }
        if (value.getContentID() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getContentID());
        }
        if (value.getActivityType() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getActivityType());
        }
        if (value.getActivityTime() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getActivityTime());
        }
        if (value.getCommentID() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getCommentID());
        }
      }
    };
    this.__deletionAdapterOfUserActivitiesDBObject = new EntityDeletionOrUpdateAdapter<UserActivitiesDBObject>(__db) {
      @Override
      public String createQuery() {
        // Placeholder order is user, content, action type, comment, and bind below follows it one
        // to four. A field bound as NULL makes its `= ?` test never true in SQL, so an object with
        // a null comment ID matches no rows.
        return "DELETE FROM `tb_user_activities` WHERE `user_id` = ? AND `content_id` = ? AND `action_type` = ? AND `comment_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, UserActivitiesDBObject value) {
        if (value.getUserID() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getUserID());
        }
        if (value.getContentID() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getContentID());
        }
        if (value.getActivityType() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getActivityType());
        }
        if (value.getCommentID() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getCommentID());
        }
      }
    };
    this.__preparedStmtOfDeleteUserActivity = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM tb_user_activities WHERE user_id=?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteCommentUserActivity = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM tb_user_activities WHERE user_id=? AND comment_id=? AND content_id=?";
        return _query;
      }
    };
  }

  @Override
  public void addUserActivity(final UserActivitiesDBObject userActivitiesDBObject) {
    // Room's check that this blocking call is not made from inside a suspending transaction; it
    // runs before the transaction starts.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // endTransaction in the finally block commits only when setTransactionSuccessful was
      // reached, so an insert that throws leaves the table unchanged.
      __insertionAdapterOfUserActivitiesDBObject.insert(userActivitiesDBObject);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteUserActivity(final UserActivitiesDBObject userActivitiesDBObject) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle binds the object through the deletion adapter and runs it; finding no matching row
      // is not an error.
      __deletionAdapterOfUserActivitiesDBObject.handle(userActivitiesDBObject);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void executeTransaction(final ArrayList<String> arrQueries) {
    // Unlike the other writes, this method skips the suspending-transaction check and opens its
    // transaction directly.
    __db.beginTransaction();
    try {
      // The interface's default body runs with this DAO and the query list; everything it does
      // shares this one transaction, so an exception from any query rolls all of them back.
      UsersActivitiesDAO.DefaultImpls.executeTransaction(UsersActivitiesDAO_Impl.this, arrQueries);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteUserActivity(final String userID) {
    __db.assertNotSuspendingTransaction();
    // acquire hands out the shared compiled statement; release in the finally block returns it for
    // the next call, even after a failure.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteUserActivity.acquire();
    int _argIndex = 1;
    // A null user ID binds NULL, and `user_id=NULL` is never true, so the call deletes nothing.
    if (userID == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, userID);
    }
    // Binding happens before the transaction opens; only the delete itself runs inside it, and the
    // count of deleted rows is discarded.
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteUserActivity.release(_stmt);
    }
  }

  @Override
  public void deleteCommentUserActivity(final String userID, final String commentID,
      final String contentID) {
    __db.assertNotSuspendingTransaction();
    // Placeholders follow the SQL order user, comment, content, which here also matches the
    // parameter order.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteCommentUserActivity.acquire();
    int _argIndex = 1;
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
    _argIndex = 3;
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
      __preparedStmtOfDeleteCommentUserActivity.release(_stmt);
    }
  }

  @Override
  public List<UserActivitiesDBObject> getUserActivities(final String userID) {
    final String _sql = "SELECT * FROM tb_user_activities WHERE user_id=?";
    // Pooled query sized for one argument; release in the finally block gives it back.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (userID == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userID);
    }
    __db.assertNotSuspendingTransaction();
    // Runs the query on the calling thread, without copying the cursor and without a cancellation
    // signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up by name once, before the loop, and throw if the result
      // lacks a column, so SELECT * stays correct if the table's columns are reordered.
      final int _cursorIndexOfUserID = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
      final int _cursorIndexOfContentID = CursorUtil.getColumnIndexOrThrow(_cursor, "content_id");
      final int _cursorIndexOfActivityType = CursorUtil.getColumnIndexOrThrow(_cursor, "action_type");
      final int _cursorIndexOfActivityTime = CursorUtil.getColumnIndexOrThrow(_cursor, "action_time");
      final int _cursorIndexOfCommentID = CursorUtil.getColumnIndexOrThrow(_cursor, "comment_id");
      // The list is presized to the row count; a user with no activity yields an empty list, never
      // null.
      final List<UserActivitiesDBObject> _result = new ArrayList<UserActivitiesDBObject>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final UserActivitiesDBObject _item;
        final String _tmpUserID;
        _tmpUserID = _cursor.getString(_cursorIndexOfUserID);
        final String _tmpContentID;
        _tmpContentID = _cursor.getString(_cursorIndexOfContentID);
        final String _tmpActivityType;
        _tmpActivityType = _cursor.getString(_cursorIndexOfActivityType);
        final String _tmpActivityTime;
        _tmpActivityTime = _cursor.getString(_cursorIndexOfActivityTime);
        final String _tmpCommentID;
        _tmpCommentID = _cursor.getString(_cursorIndexOfCommentID);
        // Constructor arguments go in the order user, content, action type, action time, comment.
        _item = new UserActivitiesDBObject(_tmpUserID,_tmpContentID,_tmpActivityType,_tmpActivityTime,_tmpCommentID);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<UserActivitiesDBObject> getContentLikeDetails(final String contentID,
      final String actionType) {
    final String _sql = "SELECT * FROM tb_user_activities WHERE content_id=? AND action_type = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    // Placeholder 1 is content_id and 2 is action_type, matching the WHERE clause.
    int _argIndex = 1;
    if (contentID == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, contentID);
    }
    _argIndex = 2;
    if (actionType == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, actionType);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfUserID = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
      final int _cursorIndexOfContentID = CursorUtil.getColumnIndexOrThrow(_cursor, "content_id");
      final int _cursorIndexOfActivityType = CursorUtil.getColumnIndexOrThrow(_cursor, "action_type");
      final int _cursorIndexOfActivityTime = CursorUtil.getColumnIndexOrThrow(_cursor, "action_time");
      final int _cursorIndexOfCommentID = CursorUtil.getColumnIndexOrThrow(_cursor, "comment_id");
      final List<UserActivitiesDBObject> _result = new ArrayList<UserActivitiesDBObject>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final UserActivitiesDBObject _item;
        final String _tmpUserID;
        _tmpUserID = _cursor.getString(_cursorIndexOfUserID);
        final String _tmpContentID;
        _tmpContentID = _cursor.getString(_cursorIndexOfContentID);
        final String _tmpActivityType;
        _tmpActivityType = _cursor.getString(_cursorIndexOfActivityType);
        final String _tmpActivityTime;
        _tmpActivityTime = _cursor.getString(_cursorIndexOfActivityTime);
        final String _tmpCommentID;
        _tmpCommentID = _cursor.getString(_cursorIndexOfCommentID);
        _item = new UserActivitiesDBObject(_tmpUserID,_tmpContentID,_tmpActivityType,_tmpActivityTime,_tmpCommentID);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public UserActivitiesDBObject isContentLikedByUser(final String userID, final String contentID,
      final String actionType) {
    // The SQL filters on content, action type, then user, so the user ID binds last at placeholder
    // 3 even though it is the first parameter.
    final String _sql = "SELECT * FROM tb_user_activities WHERE content_id=? AND action_type = ? AND user_id=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    if (contentID == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, contentID);
    }
    _argIndex = 2;
    if (actionType == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, actionType);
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
      final int _cursorIndexOfUserID = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
      final int _cursorIndexOfContentID = CursorUtil.getColumnIndexOrThrow(_cursor, "content_id");
      final int _cursorIndexOfActivityType = CursorUtil.getColumnIndexOrThrow(_cursor, "action_type");
      final int _cursorIndexOfActivityTime = CursorUtil.getColumnIndexOrThrow(_cursor, "action_time");
      final int _cursorIndexOfCommentID = CursorUtil.getColumnIndexOrThrow(_cursor, "comment_id");
      final UserActivitiesDBObject _result;
      // Only the first row is read, and no match returns null. For example, two rows with the same
      // user, content and action type but different comment IDs still give one object.
      if(_cursor.moveToFirst()) {
        final String _tmpUserID;
        _tmpUserID = _cursor.getString(_cursorIndexOfUserID);
        final String _tmpContentID;
        _tmpContentID = _cursor.getString(_cursorIndexOfContentID);
        final String _tmpActivityType;
        _tmpActivityType = _cursor.getString(_cursorIndexOfActivityType);
        final String _tmpActivityTime;
        _tmpActivityTime = _cursor.getString(_cursorIndexOfActivityTime);
        final String _tmpCommentID;
        _tmpCommentID = _cursor.getString(_cursorIndexOfCommentID);
        _result = new UserActivitiesDBObject(_tmpUserID,_tmpContentID,_tmpActivityType,_tmpActivityTime,_tmpCommentID);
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
      // Only the cursor is closed; the query object belongs to the caller and is not released
      // here.
      _cursor.close();
    }
  }
}
