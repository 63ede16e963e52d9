/*
 * Keeps user rows in tb_users (ID, name, profile image, push token and last-fetched time, all as
 * text) on top of the Room database given to the constructor. Whole-row saves go through an
 * insertion adapter. Three shared compiled UPDATE statements each change one column for a given
 * user ID. Each write runs inside a transaction that commits only on normal return, and every
 * shared statement is returned in a finally block. getUser and execQuery read through cursors
 * closed in finally blocks.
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

public final class UsersDAO_Impl implements UsersDAO {
  private final RoomDatabase __db;

  /**
   * Binds getUseID to user_id at placeholder 1 and the remaining fields in table column order, up
   * to last_fetched_time at 5.
   */
  private final EntityInsertionAdapter<UsersDBObject> __insertionAdapterOfUsersDBObject;

  /**
   * Each of the three update statements takes the new value at placeholder 1 and the user ID at
   * placeholder 2.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdatePushToken;

  private final SharedSQLiteStatement __preparedStmtOfUpdateLastFetchedTime;

  private final SharedSQLiteStatement __preparedStmtOfUpdateUserName;

  public UsersDAO_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfUsersDBObject = new EntityInsertionAdapter<UsersDBObject>(__db) {
      @Override
      public String createQuery() {
        // When the row collides with an existing key, REPLACE removes the old row first, so a
        // field left null in the saved object is stored as NULL rather than kept from before.
        return "INSERT OR REPLACE INTO `tb_users` (`user_id`,`user_name`,`profile_image`,`push_token`,`last_fetched_time`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, UsersDBObject value) {
        if (value.getUseID() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getUseID());
        }
        if (value.getUserName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getUserName());
        }
        if (value.getProfileImage() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getProfileImage());
        }
        if (value.getPushToken() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getPushToken());
        }
        if (value.getLastFetchedTime() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getLastFetchedTime());
        }
      }
    };
    this.__preparedStmtOfUpdatePushToken = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE tb_users SET push_token=? WHERE user_id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateLastFetchedTime = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE tb_users SET last_fetched_time=? WHERE user_id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateUserName = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE tb_users SET user_name=? WHERE user_id = ?";
        return _query;
      }
    };
  }

  @Override
  public void saveUser(final UsersDBObject usersDBObject) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // An exception here skips setTransactionSuccessful, and endTransaction then rolls the insert
      // back.
      __insertionAdapterOfUsersDBObject.insert(usersDBObject);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void executeTransaction(final ArrayList<String> arrQueries) {
    __db.beginTransaction();
    try {
      // The interface's default body receives this DAO and the query list, and all its work
      // commits or rolls back as one transaction; no suspending-transaction check is made first.
      UsersDAO.DefaultImpls.executeTransaction(UsersDAO_Impl.this, arrQueries);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updatePushToken(final String pushToken, final String userID) {
    __db.assertNotSuspendingTransaction();
    // The shared statement is bound outside the transaction and released in the finally block, so
    // it returns for reuse even if the update throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdatePushToken.acquire();
    int _argIndex = 1;
    if (pushToken == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, pushToken);
    }
    _argIndex = 2;
    // A null user ID binds NULL and matches no row; an unknown ID likewise updates zero rows, and
    // since the row count is discarded, neither case is reported.
    if (userID == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, userID);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdatePushToken.release(_stmt);
    }
  }

  @Override
  public void updateLastFetchedTime(final String time, final String userID) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateLastFetchedTime.acquire();
    // The time is bound as text exactly as given; no format is checked here.
    int _argIndex = 1;
    if (time == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, time);
    }
    _argIndex = 2;
    if (userID == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, userID);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateLastFetchedTime.release(_stmt);
    }
  }

  @Override
  public void updateUserName(final String userName, final String userID) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateUserName.acquire();
    int _argIndex = 1;
    // A null name is stored as NULL for the matching user rather than rejected.
    if (userName == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, userName);
    }
    _argIndex = 2;
    if (userID == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, userID);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateUserName.release(_stmt);
    }
  }

  @Override
  public UsersDBObject getUser(final String userID) {
    final String _sql = "SELECT * FROM tb_users WHERE user_id=?";
    // Pooled one-argument query, released after the cursor is closed.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (userID == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userID);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indexes are resolved by name once and throw if any column is missing from the
      // result.
      final int _cursorIndexOfUseID = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
      final int _cursorIndexOfUserName = CursorUtil.getColumnIndexOrThrow(_cursor, "user_name");
      final int _cursorIndexOfProfileImage = CursorUtil.getColumnIndexOrThrow(_cursor, "profile_image");
      final int _cursorIndexOfPushToken = CursorUtil.getColumnIndexOrThrow(_cursor, "push_token");
      final int _cursorIndexOfLastFetchedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "last_fetched_time");
      final UsersDBObject _result;
      // Only the first matching row is read; no match, including a null userID, returns null.
      if(_cursor.moveToFirst()) {
        final String _tmpUseID;
        _tmpUseID = _cursor.getString(_cursorIndexOfUseID);
        final String _tmpUserName;
        _tmpUserName = _cursor.getString(_cursorIndexOfUserName);
        final String _tmpProfileImage;
        _tmpProfileImage = _cursor.getString(_cursorIndexOfProfileImage);
        final String _tmpPushToken;
        _tmpPushToken = _cursor.getString(_cursorIndexOfPushToken);
        final String _tmpLastFetchedTime;
        _tmpLastFetchedTime = _cursor.getString(_cursorIndexOfLastFetchedTime);
        _result = new UsersDBObject(_tmpUseID,_tmpUserName,_tmpProfileImage,_tmpPushToken,_tmpLastFetchedTime);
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
      _cursor.close();
    }
  }
}
