/*
 * Copies the image URLs from the app config's arrImageLibrary into the gallery table, keyed by the
 * MD5 of each URL. migrate returns at once and does the work in an IO coroutine in GlobalScope.
 * URLs whose row already has a non-empty imgPath are skipped, so repeated calls do not insert them
 * again.
 */
package com.cyterix.appbase.repositories

import android.content.Context

import com.cyterix.appbase.MApplication
import com.cyterix.appbase.db.AppRoomDatabase
import com.cyterix.appbase.utils.StringsHelper
import com.cyterix.common.logging.Logger

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class ImageLibraryMigrator(private val context: Context) {

    fun migrate() {
        GlobalScope.launch(Dispatchers.IO) {
            val appContext = context.applicationContext
            val arr = MApplication.getAppConfig(appContext).arrImageLibrary

            if (arr == null || arr.isEmpty()) {
                Logger.d("ImageLibraryMigrator", "No images")
                return@launch
            }

            val db = AppRoomDatabase.getDatabase(context)
            val storage = db?.galleryDAO()

            // If the database or DAO is null, nothing is saved and nothing is logged.
            storage?.let {
                for (imgUrl in arr) {
                    val imgID = StringsHelper.md5(imgUrl)
                    val imageInDB = it.getImageData(imgID)
                    //Already in DB don't insert
                    if (imageInDB !=null && !imageInDB.imgPath.isNullOrEmpty()) continue
                    Logger.d("ImageLibraryMigrator", "Saving image $imgID")
                    // A row that exists but has an empty imgPath is saved again.
                    it.saveImage(imgID, imgUrl, "-2")
                }
            }
        }
    }
}
