/*
 * Loads tag rows from a Room database as QuoteTagsDBObject lists and runs raw queries or query
 * batches, all through the RoomDatabase given to the constructor. getUniqueTags returns every row
 * of tb_tags. filterTags joins tb_tags to tb_tag_details and keeps tags whose label matches a LIKE
 * pattern. executeTransaction and execQuery follow the same transaction and first-column rules as
 * the tag details DAO.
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
public final class TagsDAO_Impl implements TagsDAO {
  private final RoomDatabase __db;

  public TagsDAO_Impl(RoomDatabase __db) {
    this.__db = __db;
  }

  @Override
  public void executeTransaction(final ArrayList<String> arrQueries) {
    // Commits the delegated batch only if it returns normally; endTransaction in finally rolls
    // back after an exception.
    __db.beginTransaction();
    try {
      TagsDAO.DefaultImpls.executeTransaction(TagsDAO_Impl.this, arrQueries);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<QuoteTagsDBObject> getUniqueTags() {
    // No WHERE or ORDER BY clause, so every stored row is returned in the order SQLite yields it.
    final String _sql = "SELECT * FROM tb_tags ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfTagId = CursorUtil.getColumnIndexOrThrow(_cursor, "tag_id");
      final int _cursorIndexOfTag = CursorUtil.getColumnIndexOrThrow(_cursor, "tag");
      final int _cursorIndexOfImg = CursorUtil.getColumnIndexOrThrow(_cursor, "img");
      final int _cursorIndexOfColor = CursorUtil.getColumnIndexOrThrow(_cursor, "color");
      // The list is sized from the row count; moveToNext starts before the first row, so each row
      // is visited once and an empty table gives an empty list.
      final List<QuoteTagsDBObject> _result = new ArrayList<QuoteTagsDBObject>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final int _tmpTagId;
        _tmpTagId = _cursor.getInt(_cursorIndexOfTagId);
        final String _tmpTag;
        _tmpTag = _cursor.getString(_cursorIndexOfTag);
        final String _tmpImg;
        _tmpImg = _cursor.getString(_cursorIndexOfImg);
        final String _tmpColor;
        _tmpColor = _cursor.getString(_cursorIndexOfColor);
        _result.add(new QuoteTagsDBObject(_tmpTagId,_tmpTag,_tmpImg,_tmpColor));
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<QuoteTagsDBObject> filterTags(final String tagLabel) {
    // The join keeps only tags with at least one detail row whose tag_label matches; no wildcards
    // are added here, so the caller must include any '%'. DISTINCT merges identical result rows,
    // e.g. a tag whose labels match in two languages comes back once, and rows are ordered by
    // tag_id.
    final String _sql = "select distinct tb_tag_details.tag, tb_tags.tag_id,tb_tags.img, tb_tags.color from tb_tags inner join tb_tag_details on tb_tag_details.tag=tb_tags.tag where tb_tag_details.tag_label like ? order by tb_tags.tag_id";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null pattern binds NULL, and LIKE NULL is never true, so the result is an empty list.
    if (tagLabel == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, tagLabel);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // The result columns carry unqualified names; "tag" here is tb_tag_details.tag, equal to
      // tb_tags.tag by the join condition.
      final int _cursorIndexOfTag = CursorUtil.getColumnIndexOrThrow(_cursor, "tag");
      final int _cursorIndexOfTagId = CursorUtil.getColumnIndexOrThrow(_cursor, "tag_id");
      final int _cursorIndexOfImg = CursorUtil.getColumnIndexOrThrow(_cursor, "img");
      final int _cursorIndexOfColor = CursorUtil.getColumnIndexOrThrow(_cursor, "color");
      final List<QuoteTagsDBObject> _result = new ArrayList<QuoteTagsDBObject>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final String _tmpTag;
        _tmpTag = _cursor.getString(_cursorIndexOfTag);
        final int _tmpTagId;
        _tmpTagId = _cursor.getInt(_cursorIndexOfTagId);
        final String _tmpImg;
        _tmpImg = _cursor.getString(_cursorIndexOfImg);
        final String _tmpColor;
        _tmpColor = _cursor.getString(_cursorIndexOfColor);
        // The constructor takes the id first, unlike the order in which the columns are read
        // above.
        _result.add(new QuoteTagsDBObject(_tmpTagId,_tmpTag,_tmpImg,_tmpColor));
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
        // Returns column 0 of the first row, or 0 when the query yields no rows.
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
