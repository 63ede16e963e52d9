/*
 * Reads quote template rows from tb_quote_templates through a Room database. getQuotes maps every
 * row, looked up by column name, into a QuoteTemplateDBObject list. execQuery returns the first
 * integer of any supplied query, and executeTransaction wraps the interface's default
 * implementation in one transaction.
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

public final class QuotesTemplateDAO_Impl implements QuotesTemplateDAO {
    /**
     * Database shared by every method here for queries and transactions.
     */
    private final RoomDatabase __db;

    public QuotesTemplateDAO_Impl(RoomDatabase __db) {
        this.__db = __db;
    }

    @Override // com.cyterix.appbase.db.QuotesTemplateDAO
    public void executeTransaction(final ArrayList<String> arrQueries) {
        this.__db.beginTransaction();
        try {
            // Writes made through this database in the delegated call commit together, or roll
            // back if it throws.
            QuotesTemplateDAO.DefaultImpls.executeTransaction(this, arrQueries);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }
    }

    @Override // com.cyterix.appbase.db.QuotesTemplateDAO
    public List<QuoteTemplateDBObject> getQuotes() {
        // No filter and no placeholders, so the whole table is returned; the 0 is the
        // bound-argument count.
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM tb_quote_templates", 0);
        this.__db.assertNotSuspendingTransaction();
        Cursor _cursor = DBUtil.query(this.__db, _statement, false, null);
        try {
            int _cursorIndexOfItemID = CursorUtil.getColumnIndexOrThrow(_cursor, "item_id");
            int _cursorIndexOfQuoteId = CursorUtil.getColumnIndexOrThrow(_cursor, "quote_id");
            int _cursorIndexOfPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "price");
            int _cursorIndexOfLabel = CursorUtil.getColumnIndexOrThrow(_cursor, "label");
            // An empty table yields an empty list, not null.
            ArrayList<QuoteTemplateDBObject> _result = new ArrayList<>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                String _tmpItemID = _cursor.getString(_cursorIndexOfItemID);
                String _tmpQuoteId = _cursor.getString(_cursorIndexOfQuoteId);
                // price is read as a primitive int without an isNull check, unlike the text
                // columns, which may come back null.
                int _tmpPrice = _cursor.getInt(_cursorIndexOfPrice);
                String _tmpLabel = _cursor.getString(_cursorIndexOfLabel);
                _result.add(new QuoteTemplateDBObject(_tmpItemID, _tmpQuoteId, _tmpPrice, _tmpLabel));
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override // com.cyterix.appbase.db.QuotesTemplateDAO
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
