/*
 * Implements FollowersDAO as Room data access for the tb_followers table, where each row links a
 * user_id to a follower_user_id under a type, with a time. It inserts or replaces a row, deletes
 * one link or all links of a user and type, and lists the rows for a user and type. Writes reuse
 * statements compiled in the constructor, and each write runs in its own transaction. The read
 * binds a pooled RoomSQLiteQuery and maps cursor columns by name into FollowersDBObject.
 */
package com.cyterix.appbase.comments.db;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

public final class FollowersDAO_Impl implements FollowersDAO {
  private final RoomDatabase __db;

  /**
   * INSERT OR REPLACE turns a key clash into an overwrite, so a row whose key matches a stored row
   * replaces it.
   */
  private final EntityInsertionAdapter<FollowersDBObject> __insertionAdapterOfFollowersDBObject;

  private final SharedSQLiteStatement __preparedStmtOfDeleteFollower;

  private final SharedSQLiteStatement __preparedStmtOfDeleteFollowers;

  public FollowersDAO_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfFollowersDBObject = new EntityInsertionAdapter<FollowersDBObject>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `tb_followers` (`user_id`,`follower_user_id`,`type`,`time`) VALUES (?,?,?,?)";
      }

      // Positions 1 to 4 follow the column list user_id, follower_user_id, type, time; user_id
      // comes from getUseID, and null fields bind SQL NULL.
      @Override
      public void bind(SupportSQLiteStatement stmt, FollowersDBObject value) {
        if (value.getUseID() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getUseID());
        }
        if (value.getFollowerUserID() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getFollowerUserID());
        }
        if (value.getType() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getType());
        }
        if (value.getTime() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getTime());
        }
      }
    };
    // Removes one link, matched on all three of user_id, follower_user_id and type.
    this.__preparedStmtOfDeleteFollower = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM tb_followers WHERE user_id=? AND follower_user_id=? AND type=?";
        return _query;
      }
    };
    // Removes every link of a user under one type, leaving that user's rows of other types in
    // place.
    this.__preparedStmtOfDeleteFollowers = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM tb_followers WHERE user_id=? AND type=?";
        return _query;
      }
    };
  }

  @Override
  public void add(final FollowersDBObject followersDBObject) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfFollowersDBObject.insert(followersDBObject);
      // Commits only if insert returned; an exception skips this, and endTransaction in finally
      // rolls the insert back.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteFollower(final String userID, final String followerUserID, final String type) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteFollower.acquire();
    int _argIndex = 1;
    // Null arguments bind NULL, which never equals anything in SQL, so a null userID,
    // followerUserID or type makes the delete remove nothing.
    if (userID == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, userID);
    }
    _argIndex = 2;
    if (followerUserID == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, followerUserID);
    }
    _argIndex = 3;
    if (type == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, type);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Returned to the shared statement after the transaction ends so later calls can reuse it.
      __preparedStmtOfDeleteFollower.release(_stmt);
    }
  }

  @Override
  public void deleteFollowers(final String userID, final String type) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteFollowers.acquire();
    int _argIndex = 1;
    if (userID == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, userID);
    }
    _argIndex = 2;
    if (type == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, type);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteFollowers.release(_stmt);
    }
  }

  @Override
  public List<FollowersDBObject> getUsers(final String userID, final String type) {
    // Filters by both user_id and type with =, so a null argument yields an empty list.
    final String _sql = "SELECT * FROM tb_followers WHERE user_id=? AND type=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (userID == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userID);
    }
    _argIndex = 2;
    if (type == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, type);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indexes are looked up once before the loop; a missing column throws instead of
      // giving -1.
      final int _cursorIndexOfUseID = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
      final int _cursorIndexOfFollowerUserID = CursorUtil.getColumnIndexOrThrow(_cursor, "follower_user_id");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
      // Sized to the cursor's row count; each row becomes one FollowersDBObject in cursor order.
      final List<FollowersDBObject> _result = new ArrayList<FollowersDBObject>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final FollowersDBObject _item;
        final String _tmpUseID = _cursor.getString(_cursorIndexOfUseID);
        final String _tmpFollowerUserID = _cursor.getString(_cursorIndexOfFollowerUserID);
        final String _tmpType = _cursor.getString(_cursorIndexOfType);
        final String _tmpTime = _cursor.getString(_cursorIndexOfTime);
        _item = new FollowersDBObject(_tmpUseID,_tmpFollowerUserID,_tmpType,_tmpTime);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the pooled query released even when mapping a row throws.
      _cursor.close();
      _statement.release();
    }
  }
}
