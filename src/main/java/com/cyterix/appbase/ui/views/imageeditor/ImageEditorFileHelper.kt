/*
 * Keeps the image editor's files in internal storage, under the FOLDER_EDITED_IMAGES folder with
 * one subfolder per caller-given folder name or per edit session. Edited bitmaps and their ".bk"
 * backups are written on GlobalScope IO coroutines, so each public method returns before the file
 * is written. A URL with the "file_" prefix names a local file that is reused in place if it
 * exists; any other URL maps to a file named by its md5 hash. Cancelling a session deletes the
 * session folder, and cleanImagesOnSave deletes backups.
 */
package com.cyterix.appbase.ui.views.imageeditor

import android.content.Context
import android.graphics.Bitmap
import androidx.core.graphics.drawable.toBitmap
import com.cyterix.appbase.data.OverlayViewData
import com.cyterix.appbase.ui.quote.FrameImageView
import com.cyterix.appbase.ui.quote.QuoteView
import com.cyterix.appbase.utils.FileUtils
import com.cyterix.appbase.utils.StringsHelper
import com.cyterix.common.logging.Logger
import com.cyterix.common.utils.BitmapUtils
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

object ImageEditorFileHelper {

    private const val TAG = "ImageEditor"

    private const val BACKUP_FILE_SUFFIX = ".bk"


    private const val FOLDER_EDITED_IMAGES = "edited_images_v2";

    /**
     * Shared by every caller of this object; it names the session folder and lasts until
     * resetEditSessionID sets it back to null.
     */
    private var editSessionId : String? = null

    /**
     * Creates an id when the field is null or empty, then returns that same id on every call until
     * the next reset.
     */
    fun getEditSessionId() : String {
        if(editSessionId.isNullOrEmpty()) {
            editSessionId = StringsHelper.getRandomId()
        }
        return editSessionId!!
    }

    fun resetEditSessionID() {
        editSessionId = null
    }

    fun saveEditedImage(context: Context, bmpEdited: Bitmap,
                        folderName: String,
                        imgURL:String,
                        onCompleteListener: ((Boolean, File) -> Unit)) {

        // For a "file_" URL whose file exists, the edit overwrites that file; otherwise it goes to
        // an md5-named file in folderName.
        val fileDestination = getEditedImageWriteDestination(context, folderName, imgURL)

        writeBitmap(bmpEdited, fileDestination, onCompleteListener)
    }

    fun backUpCurrEditingImage(frameImageView: FrameImageView, overlayViewData: OverlayViewData) {

        // Only the first URL is recorded, so later edits never overwrite it and a reset returns to
        // the image from before any edit.
        if(overlayViewData.backUpOriginalImageUrl.isNullOrEmpty()) {
            Logger.d(TAG, "Backing up original : " + overlayViewData.imgURL)

            overlayViewData.backUpOriginalImageUrl = overlayViewData.imgURL
        }
    }

    fun checkIfOriginalImageExists(overlayViewData: OverlayViewData) : Boolean {
        val backUpOriginalImageUrl = overlayViewData.backUpOriginalImageUrl
        return (!backUpOriginalImageUrl.isNullOrEmpty())
    }

    fun saveFilteredCurrImage(frameImageView: FrameImageView, overlayViewData: OverlayViewData) {
        val drawable = frameImageView.ivImgSrc.drawable
        // With no drawable, nothing is written and the URL is left unchanged.
        drawable?.toBitmap()?.let { renderedBmp ->

            val editedImgFile = getCurrEditingImgFile(frameImageView)

            writeBitmap(renderedBmp, editedImgFile)

            // The "file_" prefix marks the path as local; getEditedImageWriteDestination and
            // getBackUpFile strip it again with substring(5).
            overlayViewData.updateImgURL("file_" + editedImgFile.path)
        }
    }

    fun resetCurrImageToOriginal(frameImageView: FrameImageView, overlayViewData: OverlayViewData) {
        val backUpOriginalImageUrl = overlayViewData.backUpOriginalImageUrl
        // Without a recorded backup this does nothing.
        if(!backUpOriginalImageUrl.isNullOrEmpty()) {

            overlayViewData.updateImgURL(backUpOriginalImageUrl)

            val currEditingImgFile = getCurrEditingImgFile(frameImageView)
            // Removes this view's filtered file from the session folder so it is not left behind
            // after the reset.
            if(currEditingImgFile.exists()) {
                currEditingImgFile.delete()
            }

            frameImageView.displayImage(backUpOriginalImageUrl, 0, false)
        }
    }

    private fun getCurrEditingImgFile(imageView: FrameImageView) : File {
        // The md5 of the view's toString names the file, so each view object has its own file in
        // the session folder.
        return File(getCurrImgFolder(imageView.context, getEditSessionId()).toString() + "/" + StringsHelper.md5(imageView.toString()))
    }

    fun onEditingSessionComplete(context: Context, isCancelled: Boolean, quoteView: QuoteView) {

        if(isCancelled) {
            // If no id is set, getEditSessionId makes a new one, and this folder then usually does
            // not exist.
            val currImgFolder = getCurrImgFolder(context, getEditSessionId())
            if(currImgFolder.exists()) {
                Logger.d(TAG, "Deleting image :  " + currImgFolder.path)

                // Children are deleted first because File.delete does not remove a folder that
                // still has files in it; only direct children are removed.
                currImgFolder.list()?.forEach { fileName ->
                    File(currImgFolder, fileName).delete()
                }
                currImgFolder.delete()
            }
        }
        else {
            quoteView.resetAllBackUpImages() // Start fresh for any subsequent edit
        }

    }



    fun backUpBitmap(context: Context, originalBitmap: Bitmap, folderName: String, imgURL: String) {

        // The exists check runs on the IO coroutine, so the caller is not blocked by it.
        GlobalScope.launch(Dispatchers.IO) {

            // Only backup if backup not already taken.
            val backUpFile = getBackUpFile(context, folderName, imgURL)
            if(backUpFile.exists() == false) {
                Logger.d(TAG, "Backing up to : " + backUpFile.name + ", img : " + imgURL)

                writeBitmap(originalBitmap, backUpFile)
            }
        }
    }

    fun getBackUpFileIfExists(context: Context, folderName: String, imgURL: String) : String {

        val backUpFile = getBackUpFile(context, folderName, imgURL)

        // The backup path is returned without the "file_" prefix; when no backup exists, the URL
        // comes back unchanged.
        return if(backUpFile.exists()) backUpFile.path else imgURL
    }

    private fun writeBitmap(bmp: Bitmap, fileDestination: File, onCompleteListener: ((Boolean, File) -> Unit)? = null) {
        GlobalScope.launch(Dispatchers.IO) {

            // The listener below gets true once this call returns, and no result from this call is
            // passed to it.
            BitmapUtils.writeBitmapToFile(bmp, fileDestination)

            Logger.d(TAG, "Save bitmap complete : " + fileDestination.path)

            // Runs on the IO thread, so a listener that touches views must switch threads itself.
            onCompleteListener?.invoke(true, fileDestination)
        }
    }

    private fun getCurrImgFolder(context: Context, folderName: String) : File {
        return FileUtils.getInternalFolder(context, FOLDER_EDITED_IMAGES + "/" + folderName);
    }

    private fun getEditedImageWriteDestination(context: Context, folderName: String, imgURL:String) : File {

        // The prefix check ignores case, and substring(5) removes the five prefix characters:
        // "file_/data/a.png" becomes "/data/a.png". If that file is missing, the md5 path below is
        // used.
        if(imgURL.startsWith("file_", true)) {
            // File must be the destination image path. Update the same file.
            File(imgURL.substring(5)).apply {
                if(exists()) {
                    return this;
                }
            }
        }
        val fileDestination = File(getCurrImgFolder(context, folderName).path + "/" + StringsHelper.md5(imgURL))
        return fileDestination
    }

    fun getBackUpFile(context: Context, folderName: String, imgURL:String) : File {

        if(imgURL.startsWith("file_", true)) {
            // File must be the destination image path. Update the same file.
            File(imgURL.substring(5) + BACKUP_FILE_SUFFIX).apply {
                if(exists()) {
                    return this;
                }
            }
        }

        // Fallback: md5 of the whole URL, including any "file_" prefix, plus ".bk" inside
        // folderName.
        return File(getCurrImgFolder(context, folderName).path + "/" + StringsHelper.md5(imgURL) + BACKUP_FILE_SUFFIX)
    }

    fun discardDirtyFiles(context: Context, folderName: String) {
        // Same folder that getCurrImgFolder builds; this discards everything in it, not just
        // backups.
        val tempImages = FileUtils.getInternalFolder(context, FOLDER_EDITED_IMAGES + "/" + folderName);
        val isTempImageFolderExists = tempImages.exists()

        if(isTempImageFolderExists) {
            Logger.d(TAG, "Discarding temp images :  " + tempImages.path)

            tempImages.list()?.forEach { fileName ->
                File(tempImages, fileName).delete()
            }
            tempImages.delete()
        }
    }

    fun cleanImagesOnSave(context: Context, folderName: String) {

        // Only files directly in the folder are checked, and only those ending in ".bk" are
        // deleted.
        getCurrImgFolder(context, folderName).listFiles()?.forEach { img ->
            if(img.path.endsWith(BACKUP_FILE_SUFFIX)) {
                Logger.d(TAG, "Cleaning backup :  " + img.path)

                img.delete()
            }

        }
    }
}
