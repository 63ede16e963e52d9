/*
 * Stores and reads gallery image rows in the tb_photos table through a Room database. A full
 * GalleryImageData object is written through an insertion adapter that binds all seven columns.
 * Two saveImage overloads upsert only some columns through reusable shared statements, and
 * deleteImage removes rows by photo_id. Each write binds its arguments, then runs inside its own
 * transaction, and any shared statement is released afterwards. Reads bind a RoomSQLiteQuery, map
 * cursor columns by name back into GalleryImageData, keeping NULL columns as null, and then close
 * the cursor and release the query.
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

import com.cyterix.appbase.ui.quote.imageviewer.GalleryImageData;

import java.util.ArrayList;
import java.util.List;

public final class GalleryImagesDAO_Impl implements GalleryImagesDAO {
    /**
     * Database that every statement and query here runs against; it also provides the begin,
     * mark-successful and end transaction calls around each write.
     */
    private final RoomDatabase __db;
    /**
     * Writes every column of a GalleryImageData in one INSERT OR REPLACE; used only by the
     * single-argument saveImage.
     */
    private final EntityInsertionAdapter<GalleryImageData> __insertionAdapterOfGalleryImageData;
    private final SharedSQLiteStatement __preparedStmtOfDeleteImage;
    /**
     * Reusable upsert of only photo_id, img_path and creator_id, for the three-argument saveImage.
     */
    private final SharedSQLiteStatement __preparedStmtOfSaveImage;
    /**
     * Reusable upsert that also sets age, price and is_hidden, for the six-argument saveImage.
     */
    private final SharedSQLiteStatement __preparedStmtOfSaveImage_1;

    public GalleryImagesDAO_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfGalleryImageData = new EntityInsertionAdapter<GalleryImageData>(__db) {
            @Override // androidx.room.EntityInsertionAdapter
            public void bind(SupportSQLiteStatement stmt, GalleryImageData value) {
                Integer _tmp;
                // Each nullable field binds SQL NULL when absent, so a missing value is stored as
                // NULL and not as an empty string or zero.
                if (value.getPhotoID() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getPhotoID());
                }
                if (value.getName() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getName());
                }
                if (value.getImgPath() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getImgPath());
                }
                if (value.getCreatorID() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getCreatorID());
                }
                if (value.getPrice() == null) {
                    stmt.bindNull(5);
                } else {
                    // price is stored as an integer column; a price of 150 binds as the long 150.
                    stmt.bindLong(5, value.getPrice().intValue());
                }
                Integer _tmp2 = null;
                // is_hidden becomes 1, 0 or NULL: true binds 1, false binds 0, and null binds
                // NULL, which getImages never matches.
                if (value.isHidden() == null) {
                    _tmp = null;
                } else {
                    _tmp = value.isHidden().booleanValue() ? 1 : 0;
                }
                if (_tmp == null) {
                    stmt.bindNull(6);
                } else {
                    long _tmp3 = _tmp.intValue();
                    stmt.bindLong(6, _tmp3);
                }
                // age takes the same path as is_hidden: a present value binds as a long, and an
                // absent one binds NULL.
                if (value.getAge() != null) {
                    _tmp2 = Integer.valueOf(value.getAge().intValue());
                }
                if (_tmp2 == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindLong(7, _tmp2.intValue());
                }
            }

            @Override // androidx.room.SharedSQLiteStatement
            public String createQuery() {
                // OR REPLACE means that a row clashing on a unique key is deleted and this one is
                // inserted, so saving an existing photo overwrites it instead of failing.
                return "INSERT OR REPLACE INTO `tb_photos` (`photo_id`,`name`,`img_path`,`creator_id`,`price`,`is_hidden`,`age`) VALUES (?,?,?,?,?,?,?)";
            }
        };
        this.__preparedStmtOfSaveImage = new SharedSQLiteStatement(__db) {
            @Override // androidx.room.SharedSQLiteStatement
            public String createQuery() {
                // Columns left out here (name, price, is_hidden, age) are not carried over. When
                // REPLACE removes a clashing row, the new row gets the table defaults for them.
                return "INSERT OR REPLACE INTO tb_photos(photo_id,img_path,creator_id) VALUES (?,?,?)";
            }
        };
        this.__preparedStmtOfSaveImage_1 = new SharedSQLiteStatement(__db) {
            @Override // androidx.room.SharedSQLiteStatement
            public String createQuery() {
                // name is not listed, so an upsert through this statement drops any earlier name
                // for that row.
                return "INSERT OR REPLACE INTO tb_photos(photo_id,img_path,creator_id, age, price, is_hidden) VALUES (?,?,?,?,?,?)";
            }
        };
        this.__preparedStmtOfDeleteImage = new SharedSQLiteStatement(__db) {
            @Override // androidx.room.SharedSQLiteStatement
            public String createQuery() {
                return "DELETE FROM tb_photos WHERE photo_id=?";
            }
        };
    }

    @Override // com.cyterix.appbase.db.GalleryImagesDAO
    public void saveImage(final GalleryImageData galleryImageData) {
        // Blocking database calls are refused while a suspending transaction is open on this
        // thread.
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            // The insert and the commit share one transaction; if insert throws,
            // setTransactionSuccessful is skipped and endTransaction rolls back.
            this.__insertionAdapterOfGalleryImageData.insert(galleryImageData);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }
    }

    @Override // com.cyterix.appbase.db.GalleryImagesDAO
    public void executeTransaction(final ArrayList<String> arrQueries) {
        this.__db.beginTransaction();
        try {
            // The interface's default implementation runs inside this transaction, so writes it
            // makes through this database commit together, or roll back together if it throws.
            GalleryImagesDAO.DefaultImpls.executeTransaction(this, arrQueries);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }
    }

    @Override // com.cyterix.appbase.db.GalleryImagesDAO
    public void saveImage(final String photoID, final String imgPath, final String creatorID) {
        this.__db.assertNotSuspendingTransaction();
        // The acquired statement must be released once finished with, which the finally block
        // does, so later calls can reuse it.
        SupportSQLiteStatement _stmt = this.__preparedStmtOfSaveImage.acquire();
        if (photoID == null) {
            _stmt.bindNull(1);
        } else {
            _stmt.bindString(1, photoID);
        }
        if (imgPath == null) {
            _stmt.bindNull(2);
        } else {
            _stmt.bindString(2, imgPath);
        }
        if (creatorID == null) {
            _stmt.bindNull(3);
        } else {
            _stmt.bindString(3, creatorID);
        }
        // Arguments are bound before the transaction opens; only the execution and the commit fall
        // inside it.
        this.__db.beginTransaction();
        try {
            _stmt.executeInsert();
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
            this.__preparedStmtOfSaveImage.release(_stmt);
        }
    }

    @Override // com.cyterix.appbase.db.GalleryImagesDAO
    public void saveImage(final String photoID, final String imgPath, final String creatorID, final int age, final int price, final boolean isHidden) {
        this.__db.assertNotSuspendingTransaction();
        SupportSQLiteStatement _stmt = this.__preparedStmtOfSaveImage_1.acquire();
        if (photoID == null) {
            _stmt.bindNull(1);
        } else {
            _stmt.bindString(1, photoID);
        }
        if (imgPath == null) {
            _stmt.bindNull(2);
        } else {
            _stmt.bindString(2, imgPath);
        }
        if (creatorID == null) {
            _stmt.bindNull(3);
        } else {
            _stmt.bindString(3, creatorID);
        }
        _stmt.bindLong(4, age);
        _stmt.bindLong(5, price);
        // SQLite has no boolean type: true binds 1, false binds 0.
        int _tmp = isHidden ? 1 : 0;
        _stmt.bindLong(6, _tmp);
        this.__db.beginTransaction();
        try {
            _stmt.executeInsert();
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
            this.__preparedStmtOfSaveImage_1.release(_stmt);
        }
    }

    @Override // com.cyterix.appbase.db.GalleryImagesDAO
    public void deleteImage(final String photoID) {
        this.__db.assertNotSuspendingTransaction();
        SupportSQLiteStatement _stmt = this.__preparedStmtOfDeleteImage.acquire();
        if (photoID == null) {
            _stmt.bindNull(1);
        } else {
            _stmt.bindString(1, photoID);
        }
        this.__db.beginTransaction();
        try {
            // A photo_id that matches no row deletes nothing and raises no error; the affected-row
            // count is not returned.
            _stmt.executeUpdateDelete();
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
            this.__preparedStmtOfDeleteImage.release(_stmt);
        }
    }

    @Override // com.cyterix.appbase.db.GalleryImagesDAO
    public List<GalleryImageData> getImages(String creatorID, boolean hidden) {
        Boolean _tmpIsHidden;
        // The 2 is the number of placeholders, and it must match the two values bound below.
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM tb_photos WHERE creator_id=? and is_hidden=?", 2);
        if (creatorID == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, creatorID);
        }
        // hidden=true binds 1, so only rows with is_hidden=1 match; rows whose is_hidden is NULL
        // match neither true nor false.
        int _tmp = hidden ? 1 : 0;
        _statement.bindLong(2, _tmp);
        this.__db.assertNotSuspendingTransaction();
        Cursor _cursor = DBUtil.query(this.__db, _statement, false, null);
        try {
            // Columns are looked up by name, so SELECT * may return them in any order; a column
            // absent from the table throws here.
            int _cursorIndexOfPhotoId = CursorUtil.getColumnIndexOrThrow(_cursor, "photo_id");
            int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            int _cursorIndexOfImgPath = CursorUtil.getColumnIndexOrThrow(_cursor, "img_path");
            int _cursorIndexOfCreatorId = CursorUtil.getColumnIndexOrThrow(_cursor, "creator_id");
            int _cursorIndexOfPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "price");
            int _cursorIndexOfIsHidden = CursorUtil.getColumnIndexOrThrow(_cursor, "is_hidden");
            int _cursorIndexOfAge = CursorUtil.getColumnIndexOrThrow(_cursor, "age");
            // The list is presized to the row count, so an empty result gives an empty list, never
            // null.
            ArrayList<GalleryImageData> _result = new ArrayList<>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                String _tmpPhotoID = _cursor.getString(_cursorIndexOfPhotoId);
                String _tmpName = _cursor.getString(_cursorIndexOfName);
                String _tmpImgPath = _cursor.getString(_cursorIndexOfImgPath);
                String _tmpCreatorID = _cursor.getString(_cursorIndexOfCreatorId);
                // isNull is checked first so that a NULL price becomes null instead of the int
                // read from an empty cell.
                Integer _tmpPrice = _cursor.isNull(_cursorIndexOfPrice) ? null : Integer.valueOf(_cursor.getInt(_cursorIndexOfPrice));
                Integer _tmp2 = _cursor.isNull(_cursorIndexOfIsHidden) ? null : Integer.valueOf(_cursor.getInt(_cursorIndexOfIsHidden));
                if (_tmp2 == null) {
                    _tmpIsHidden = null;
                } else {
                    // Any non-zero stored value counts as hidden, for example 1 or 2 gives true,
                    // and 0 gives false.
                    _tmpIsHidden = Boolean.valueOf(_tmp2.intValue() != 0);
                }
                Integer _tmpAge = _cursor.isNull(_cursorIndexOfAge) ? null : Integer.valueOf(_cursor.getInt(_cursorIndexOfAge));
                _result.add(new GalleryImageData(_tmpPhotoID, _tmpName, _tmpImgPath, _tmpCreatorID, _tmpPrice, _tmpIsHidden, _tmpAge));
            }
            return _result;
        } finally {
            // The cursor is closed before the query is released, on both the normal and the
            // exceptional path.
            _cursor.close();
            _statement.release();
        }
    }

    @Override // com.cyterix.appbase.db.GalleryImagesDAO
    public GalleryImageData getImageData(String photoID) {
        boolean z;
        GalleryImageData _result;
        Boolean _tmpIsHidden;
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM tb_photos WHERE photo_id=?", 1);
        if (photoID == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, photoID);
        }
        this.__db.assertNotSuspendingTransaction();
        Cursor _cursor = DBUtil.query(this.__db, _statement, false, null);
        try {
            int _cursorIndexOfPhotoId = CursorUtil.getColumnIndexOrThrow(_cursor, "photo_id");
            int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            int _cursorIndexOfImgPath = CursorUtil.getColumnIndexOrThrow(_cursor, "img_path");
            int _cursorIndexOfCreatorId = CursorUtil.getColumnIndexOrThrow(_cursor, "creator_id");
            int _cursorIndexOfPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "price");
            int _cursorIndexOfIsHidden = CursorUtil.getColumnIndexOrThrow(_cursor, "is_hidden");
            int _cursorIndexOfAge = CursorUtil.getColumnIndexOrThrow(_cursor, "age");
            // Only the first matching row is read. No match returns null, which callers must
            // handle.
            if (_cursor.moveToFirst()) {
                String _tmpPhotoID = _cursor.getString(_cursorIndexOfPhotoId);
                String _tmpName = _cursor.getString(_cursorIndexOfName);
                String _tmpImgPath = _cursor.getString(_cursorIndexOfImgPath);
                String _tmpCreatorID = _cursor.getString(_cursorIndexOfCreatorId);
                Integer _tmpPrice = _cursor.isNull(_cursorIndexOfPrice) ? null : Integer.valueOf(_cursor.getInt(_cursorIndexOfPrice));
                Integer _tmp = _cursor.isNull(_cursorIndexOfIsHidden) ? null : Integer.valueOf(_cursor.getInt(_cursorIndexOfIsHidden));
                if (_tmp == null) {
                    _tmpIsHidden = null;
                } else {
                    if (_tmp.intValue() != 0) {
                        z = true;
                    } else {
                        z = false;
                    }
                    _tmpIsHidden = Boolean.valueOf(z);
                }
                Integer _tmpAge = _cursor.isNull(_cursorIndexOfAge) ? null : Integer.valueOf(_cursor.getInt(_cursorIndexOfAge));
                _result = new GalleryImageData(_tmpPhotoID, _tmpName, _tmpImgPath, _tmpCreatorID, _tmpPrice, _tmpIsHidden, _tmpAge);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override // com.cyterix.appbase.db.GalleryImagesDAO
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
