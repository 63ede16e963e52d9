/*
 * Stores gallery images as randomly named files in a user_gallery subfolder of the FileUtils
 * images folder, creating that folder on first use. Callers keep only the returned file name and
 * pass it back to locate or delete the file.
 */
package com.cyterix.appbase.ui.quote.imageviewer

import android.content.Context
import android.graphics.Bitmap

import com.cyterix.appbase.utils.FileUtils
import com.cyterix.common.logging.Logger
import com.cyterix.common.utils.BitmapUtils

import java.io.File
import java.util.UUID

object ImageViewerFileUtils {
    private const val GALLERY_IMAGES_FOLDER_NAME = "user_gallery"

    private fun getGalleryImageFolder(c: Context): String {
        val dir = File(FileUtils.getImagesFolder(c), GALLERY_IMAGES_FOLDER_NAME)
        if (!dir.exists()) {
            dir.mkdirs()
        }
        return dir.absolutePath
    }

    fun getGalleryImageFile(c: Context, fileName: String): File {
        return File(getGalleryImageFolder(c), fileName)

    }

    fun writeThemeBackgroundBmp(
        context: Context,
        selectedBitmap: Bitmap,
        compressionFormat: Bitmap.CompressFormat = Bitmap.CompressFormat.PNG
    ): String {
        // A random UUID name gives each write its own file instead of overwriting an earlier one.
        val fileName = UUID.randomUUID().toString() + ".jpg"
        val file = getGalleryImageFile(context, fileName)
        BitmapUtils.writeBitmapToFile(selectedBitmap, file, compressionFormat)
        return fileName
    }

    fun deleteWheelBackgroundFile(context: Context, imgPath: String) {
        Logger.d("ImageViewerFileUtils", "Deleting file $imgPath")
        val file = getGalleryImageFile(context, imgPath)
        // The delete result is ignored, so a missing file is skipped without any error.
        file.delete()
    }
}
