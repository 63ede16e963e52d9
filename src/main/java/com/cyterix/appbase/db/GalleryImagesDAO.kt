/*
 * Room data access for the gallery table. Rows are written either whole as a GalleryImageData or
 * column by column through the saveImage overloads. They are read back by creator and hidden flag
 * or by photoID, and removed by photoID. Arbitrary SQL strings go through executeTransaction,
 * which passes each one to execQuery in turn.
 */
package com.cyterix.appbase.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.RawQuery
import androidx.sqlite.db.SimpleSQLiteQuery
import androidx.sqlite.db.SupportSQLiteQuery
import com.cyterix.appbase.ui.quote.imageviewer.GalleryImageData
import com.cyterix.common.logging.Logger

@Dao
interface GalleryImagesDAO {
    /**
     * On a conflicting key the existing row is replaced by this object.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun saveImage(galleryImageData: GalleryImageData)

    /**
     * On a conflict, REPLACE deletes the old row before inserting, so age, price and hidden take
     * their column defaults rather than keeping earlier values.
     */
    @Query("INSERT OR REPLACE INTO gallery (photoID, imgPath, creatorID) VALUES (:photoID, :imgPath, :creatorID)")
    fun saveImage(photoID: String, imgPath: String, creatorID: String)

    @Query("INSERT OR REPLACE INTO gallery (photoID, imgPath, creatorID, age, price, hidden) VALUES (:photoID, :imgPath, :creatorID, :age, :price, :isHidden)")
    fun saveImage(
        photoID: String,
        imgPath: String,
        creatorID: String,
        age: Int,
        price: Int,
        isHidden: Boolean
    )

    /**
     * Booleans bind as 0 or 1, so the default returns only rows stored with hidden 0.
     */
    @Query("SELECT * from gallery WHERE creatorID=:creatorID and hidden=:hidden")
    fun getImages(creatorID: String, hidden: Boolean = false): List<GalleryImageData>

    /**
     * Null when no row has this photoID.
     */
    @Query("SELECT * from gallery WHERE photoID=:photoID")
    fun getImageData(photoID: String): GalleryImageData?

    @Query("DELETE from gallery WHERE photoID=:photoID")
    fun deleteImage(photoID: String)

    @RawQuery
    fun execQuery(query: SupportSQLiteQuery): Int

    /**
     * Runs each string as its own statement in list order; a failing one is logged and the rest
     * still run, so earlier statements stay applied.
     */
    fun executeTransaction(arrQueries: ArrayList<String>) {
        for (sql in arrQueries) {
            try {
                execQuery(SimpleSQLiteQuery(sql))
            } catch (ex: Exception) {
                Logger.e("Fatal", "query " + ex.message)
            }
        }
    }
}
