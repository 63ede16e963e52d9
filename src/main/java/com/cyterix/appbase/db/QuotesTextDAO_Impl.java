/*
 * Stores, deletes and looks up quote texts in tb_quotes_text through a Room database. A whole
 * QuoteTextDBObject is written with an INSERT OR REPLACE adapter that returns the new row ID. A
 * shared delete statement removes a quote by q_id. Two getQuotesText overloads return the first
 * row matching a q_id, or a q_id together with a language, mapping seven string columns by name.
 * Writes run in their own transactions. Each read closes its cursor and releases its query in a
 * finally block.
 */
package com.cyterix.appbase.db;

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

public final class QuotesTextDAO_Impl implements QuotesTextDAO {
    private final RoomDatabase __db;
    /**
     * Binds all seven string columns of a QuoteTextDBObject; used by addQuoteContent.
     */
    private final EntityInsertionAdapter<QuoteTextDBObject> __insertionAdapterOfQuoteTextDBObject;
    /**
     * Reusable delete by q_id; acquire and release bracket each use.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteQuoteText;

    public QuotesTextDAO_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfQuoteTextDBObject = new EntityInsertionAdapter<QuoteTextDBObject>(__db) {
            @Override // androidx.room.EntityInsertionAdapter
            public void bind(SupportSQLiteStatement stmt, QuoteTextDBObject value) {
                // Each field is a nullable string, and a null binds SQL NULL instead of an empty
                // string.
                if (value.getQID() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getQID());
                }
                if (value.getTitleText() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getTitleText());
                }
                if (value.getContentText() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getContentText());
                }
                if (value.getAuthorText() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getAuthorText());
                }
                if (value.getLanguage() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getLanguage());
                }
                // The font resize ratio is stored as text, not as a number, so it comes back
                // exactly as it was written.
                if (value.getFontResizeRatio() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.getFontResizeRatio());
                }
                if (value.getMeaning() == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.getMeaning());
                }
            }

            @Override // androidx.room.SharedSQLiteStatement
            public String createQuery() {
                // A row clashing on a unique key is deleted and replaced, so adding an existing
                // quote overwrites all seven of its columns.
                return "INSERT OR REPLACE INTO `tb_quotes_text` (`q_id`,`title`,`text`,`author`,`language`,`font_resize_ratio`,`meaning`) VALUES (?,?,?,?,?,?,?)";
            }
        };
        this.__preparedStmtOfDeleteQuoteText = new SharedSQLiteStatement(__db) {
            @Override // androidx.room.SharedSQLiteStatement
            public String createQuery() {
                return "DELETE FROM tb_quotes_text WHERE q_id = ?";
            }
        };
    }

    @Override // com.cyterix.appbase.db.QuotesTextDAO
    public long addQuoteContent(final QuoteTextDBObject quoteTextDBObject) {
        long _result;
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            // insertAndReturnId yields the row ID of the inserted row. The return inside try still
            // passes through finally, so the transaction always ends.
            _result = this.__insertionAdapterOfQuoteTextDBObject.insertAndReturnId(quoteTextDBObject);
            this.__db.setTransactionSuccessful();
            return _result;
        } finally {
            this.__db.endTransaction();
        }
    }

    @Override // com.cyterix.appbase.db.QuotesTextDAO
    public void executeTransaction(final ArrayList<String> arrQueries) {
        this.__db.beginTransaction();
        try {
            // Writes made through this database in the delegated call commit or roll back as one
            // unit.
            QuotesTextDAO.DefaultImpls.executeTransaction(this, arrQueries);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }
    }

    @Override // com.cyterix.appbase.db.QuotesTextDAO
    public void deleteQuoteText(final String quoteID) {
        this.__db.assertNotSuspendingTransaction();
        // The statement is held until released in finally, even if the delete throws.
        SupportSQLiteStatement _stmt = this.__preparedStmtOfDeleteQuoteText.acquire();
        if (quoteID == null) {
            _stmt.bindNull(1);
        } else {
            _stmt.bindString(1, quoteID);
        }
        this.__db.beginTransaction();
        try {
            // A q_id with no row deletes nothing and raises no error.
            _stmt.executeUpdateDelete();
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
            this.__preparedStmtOfDeleteQuoteText.release(_stmt);
        }
    }

    @Override // com.cyterix.appbase.db.QuotesTextDAO
    public QuoteTextDBObject getQuotesText(String qID) {
        // q_id alone may match rows in several languages; only the first row returned is used.
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM tb_quotes_text WHERE q_id = ?", 1);
        if (qID == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, qID);
        }
        this.__db.assertNotSuspendingTransaction();
        RoomDatabase roomDatabase = this.__db;
        Cursor _cursor = DBUtil.query(roomDatabase, _statement, false, null);
        try {
            int _cursorIndexOfQId = CursorUtil.getColumnIndexOrThrow(_cursor, "q_id");
            int _cursorIndexOfTitleText = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
            int _cursorIndexOfContentText = CursorUtil.getColumnIndexOrThrow(_cursor, "text");
            int _cursorIndexOfTextAuthor = CursorUtil.getColumnIndexOrThrow(_cursor, "author");
            int _cursorIndexOfLanguage = CursorUtil.getColumnIndexOrThrow(_cursor, "language");
            int _cursorIndexOfFontResizeRatio = CursorUtil.getColumnIndexOrThrow(_cursor, "font_resize_ratio");
            int _cursorIndexOfMeaning = CursorUtil.getColumnIndexOrThrow(_cursor, "meaning");
            QuoteTextDBObject _result = null;
            // No matching row leaves _result null, so callers must handle a missing quote.
            if (_cursor.moveToFirst()) {
                String _tmpQID = _cursor.getString(_cursorIndexOfQId);
                String _tmpTitleText = _cursor.getString(_cursorIndexOfTitleText);
                String _tmpContentText = _cursor.getString(_cursorIndexOfContentText);
                String _tmpTextAuthor = _cursor.getString(_cursorIndexOfTextAuthor);
                String _tmpLanguage = _cursor.getString(_cursorIndexOfLanguage);
                String _tmpFontResizeRatio = _cursor.getString(_cursorIndexOfFontResizeRatio);
                String _tmpMeaning = _cursor.getString(_cursorIndexOfMeaning);
                _result = new QuoteTextDBObject(_tmpQID, _tmpTitleText, _tmpContentText, _tmpTextAuthor, _tmpLanguage, _tmpFontResizeRatio, _tmpMeaning);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override // com.cyterix.appbase.db.QuotesTextDAO
    public QuoteTextDBObject getQuotesText(String qID, String language) {
        // Both placeholders must be bound, and a null language binds NULL, which equality never
        // matches, so the result is null.
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM tb_quotes_text WHERE q_id = ? AND language = ?", 2);
        if (qID == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, qID);
        }
        if (language == null) {
            _statement.bindNull(2);
        } else {
            _statement.bindString(2, language);
        }
        this.__db.assertNotSuspendingTransaction();
        RoomDatabase roomDatabase = this.__db;
        Cursor _cursor = DBUtil.query(roomDatabase, _statement, false, null);
        try {
            int _cursorIndexOfQId = CursorUtil.getColumnIndexOrThrow(_cursor, "q_id");
            int _cursorIndexOfTitleText = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
            int _cursorIndexOfContentText = CursorUtil.getColumnIndexOrThrow(_cursor, "text");
            int _cursorIndexOfTextAuthor = CursorUtil.getColumnIndexOrThrow(_cursor, "author");
            int _cursorIndexOfLanguage = CursorUtil.getColumnIndexOrThrow(_cursor, "language");
            int _cursorIndexOfFontResizeRatio = CursorUtil.getColumnIndexOrThrow(_cursor, "font_resize_ratio");
            int _cursorIndexOfMeaning = CursorUtil.getColumnIndexOrThrow(_cursor, "meaning");
            QuoteTextDBObject _result = null;
            // Only the first row of the match is read, even if several rows share this q_id and
            // language.
            if (_cursor.moveToFirst()) {
                String _tmpQID = _cursor.getString(_cursorIndexOfQId);
                String _tmpTitleText = _cursor.getString(_cursorIndexOfTitleText);
                String _tmpContentText = _cursor.getString(_cursorIndexOfContentText);
                String _tmpTextAuthor = _cursor.getString(_cursorIndexOfTextAuthor);
                String _tmpLanguage = _cursor.getString(_cursorIndexOfLanguage);
                String _tmpFontResizeRatio = _cursor.getString(_cursorIndexOfFontResizeRatio);
                String _tmpMeaning = _cursor.getString(_cursorIndexOfMeaning);
                _result = new QuoteTextDBObject(_tmpQID, _tmpTitleText, _tmpContentText, _tmpTextAuthor, _tmpLanguage, _tmpFontResizeRatio, _tmpMeaning);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override // com.cyterix.appbase.db.QuotesTextDAO
    public int execQuery(SupportSQLiteQuery query) {
        this.__db.assertNotSuspendingTransaction();
        int i = 0;
        Cursor cursor = DBUtil.query(this.__db, query, false, null);
        try {
            if (cursor.moveToFirst()) {
                i = cursor.getInt(0);
            }
            return i;
        } finally {
            cursor.close();
        }
    }
}
