package com.cyterix.common.utils

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.util.Log

import androidx.core.content.FileProvider

import com.cyterix.common.logging.Logger

import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.FileReader
import java.io.FileWriter
import java.io.IOException

object FileUtils {

    fun getGalleryIntentResultPath(mContext: Context, data: Intent): Bitmap? {
        val extras = data.extras
        var bitmap: Bitmap? = null
        // The bitmap is read only when the intent carries a content uri in data.data; otherwise
        // null is returned.
        if (data.data != null) {
            val selectedImage = data.data

            try {
                bitmap = MediaStore.Images.Media.getBitmap(mContext.getContentResolver(), selectedImage)
            } catch (e: IOException) {
                e.printStackTrace()
            }

        }
        return bitmap
    }

    /**
     * Get the download folder for the user.
     *
     * @return The download folder.
     */
    fun getDownloadFolder(context: Context): File? {
        return context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)
    }

    /**
     * Generate a FileProvider uri from a File object that can be passed to other applications to share content.
     *
     * @param mContext Activity context object for calling controller.
     * @param file     Input file to parse to a shareable uri.
     * @return The Uri that can be shared with other applications.
     */
    fun getUriFromFile(mContext: Context, file: File?): Uri {
        // The authority is derived from the package name and must match the one the FileProvider
        // is declared with, otherwise getUriForFile throws IllegalArgumentException.
        val authority = mContext.packageName + ".android.fileprovider"
        // A null file throws NullPointerException here rather than returning null.
        val uri = FileProvider.getUriForFile(mContext, authority, file!!)
        return uri
    }

    fun copyFile(fileSrc: File, fileDest: File) {
        fileSrc.copyTo(fileDest, true)
    }

    /**
     * Saves the given bitmap to a temporary image file.
     *
     * @param context   The activity context
     * @param image     The image to write to the file system
     * @param imageName The file name
     * @param authority FileProvider authority for the generating the sharable uri
     * @return The image uri
     */
    fun saveImageToCacheFolder(
        context: Context, image: Bitmap,
        imageName: String, quality: Int,
        authority: String
    ): Uri? {
        // The image is written under an "images" subfolder of the cache dir, as PNG by default.
        return saveImageToCacheFolder(context, image, imageName, "images", quality, authority)
    }

    fun saveImageToCacheFolder(
        context: Context, image: Bitmap,
        imageName: String, folderName: String, quality: Int,
        authority: String, compression: Bitmap.CompressFormat = Bitmap.CompressFormat.PNG
    ): Uri? {
        val filePath = File(context.cacheDir, folderName)
        var sharableUri: Uri? = null
        try {
            // The mkdirs result is ignored. If the folder cannot be created, the FileOutputStream
            // call fails with an IOException and null is returned.
            filePath.mkdirs()
            val file = File(filePath, imageName)
            val out = FileOutputStream(file)
            image.compress(compression, quality, out)
            out.flush()
            out.close()
            sharableUri = getSharableUri(context, file, authority)
        } catch (e: IOException) {
            Log.e("FileUtils", "IOException while trying to write file for sharing: " + e.message)
            return null
        }
        return sharableUri
    }

    fun getSharableUri(context: Context, file: File, authority: String): Uri? {
        var sharableUri: Uri? = null
        try {
            Logger.d("FileUtils", "File = $file")
            // getUriForFile throws IllegalArgumentException for paths outside the provider's
            // configured roots, and that is not caught here.
            sharableUri = FileProvider.getUriForFile(context, authority, file)
        } catch (e: IOException) {
            Log.e("FileUtils", "IOException while trying to write file for sharing: " + e.message)
            return null
        }
        return sharableUri
    }

    fun saveImageToFolder(
        context: Context, image: Bitmap, folderPath: File,
        fileName: String, quality: Int
    ): File? {
        var file: File? = null;
        try {
            if (!folderPath.exists()) {
                folderPath.mkdirs()
            }
            file = File(folderPath, fileName)
            val out = FileOutputStream(file)
            // PNG is always used here, so quality has no effect on the output.
            image.compress(Bitmap.CompressFormat.PNG, quality, out)
            out.flush()
            out.close()
        } catch (e: IOException) {
            Log.e("FileUtils", "IOException while trying to write file for sharing: " + e.message)
            return null
        }
        return file
    }

    fun parseToUri(file: File): Uri = Uri.parse(file.toString())

    fun getBitmapFromGalleryURI(
        mContext: Context,
        contentURI: Uri?,
        desiredWidth: Int,
        desiredHeight: Int
    ): Bitmap? {
        var bitmap: Bitmap? = null
        try {
            // The stream is opened twice, because measuring the bounds consumes the first stream.
            // Any failure, including a null URI, is printed and leaves the result null.
            val stream = mContext.contentResolver.openInputStream(contentURI!!)
            val inSampleSize = ImageUtils.getInSampleSize(stream, desiredWidth, desiredHeight)
            stream!!.close()
            val stream2 = mContext.contentResolver.openInputStream(contentURI)
            bitmap = ImageUtils.getResizedBitmap(stream2, inSampleSize)
            stream2!!.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return bitmap
    }

    /**
     * Get the bitmap based on the path.
     *
     * @param filePath the path of the bitmap.
     * @return the bitmap from the path.
     */
    fun getBitmapFromFile(filePath: String): Bitmap? {
        return BitmapFactory.decodeFile(filePath)
    }

    fun writeStringAsFile(fileContents: String?, outputFile: File) {
        try {
            FileWriter(outputFile).use { out ->
                out.write(fileContents)
            }
        } catch (e: IOException) {
            Log.e("FileUtils", "IOException while trying to write file: " + e.message)
            throw e
        }

    }

    fun readFileAsString(fileSource: File): String {
        val statusContents = StringBuilder()
        try {
            // Line terminators are dropped, so the lines come back joined together. Read errors
            // end in a partial or empty string.
            val br = BufferedReader(FileReader(fileSource))
            var line: String?
            do {
                line = br.readLine()
                if (line == null) break
                statusContents.append(line)
            } while (line != null)
        } catch (e: Exception) {
        }

        return statusContents.toString()
    }

    @Throws(IOException::class)
    fun getBytesFromFile(file: File): ByteArray {
        val length = file.length()

        // You cannot create an array using a long type.
        // It needs to be an int type.
        // Before converting to an int type, check
        // to ensure that file is not larger than Integer.MAX_VALUE.
        if (length > Integer.MAX_VALUE) {
            // File is too large
            throw IOException("File is too large!")
        }

        // Create the byte array to hold the data
        val bytes = ByteArray(length.toInt())

        // Read in the bytes
        var offset = 0
        var numRead = 0
        val `is` = FileInputStream(file)
        try {
            // read may return fewer bytes than asked for, so this loops until the array is full or
            // end of stream returns -1.
            while (offset < bytes.size && `is`.read(bytes, offset, bytes.size - offset).also({ numRead = it }) >= 0) {
                offset += numRead
            }
        } finally {
            `is`.close()
        }

        // Ensure all the bytes have been read in
        if (offset < bytes.size) {
            throw IOException("Could not completely read file " + file.name)
        }
        return bytes
    }
}
