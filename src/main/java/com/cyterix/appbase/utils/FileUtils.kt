/*
 * Copies bytes between streams, files and the public Downloads area, keeps a profile image in the
 * app's internal "images" folder, and turns prefixed image strings into loadable paths. The three
 * download functions share getDownloadDirOutputStream, which uses MediaStore on Android Q and
 * later and a public "Quotes" folder before that, and returns a display string with a stream for
 * the caller to write. Image strings go through getFormattedImagePath, which first resolves a
 * "_custom:" JSON form against cached remote config and then maps the remaining prefix to an asset
 * URL, a web URL, a raw path or a gallery file. The gif and video helpers test and strip their own
 * prefixes on their own.
 */
package com.cyterix.appbase.utils

import android.annotation.SuppressLint
import android.content.ContentValues
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import androidx.core.net.toFile
import com.cyterix.appbase.repositories.RemoteAppInfoFetcher
import com.cyterix.appbase.ui.quote.imageviewer.ImageViewerFileUtils
import com.cyterix.common.logging.Logger
import com.cyterix.common.utils.BitmapUtils
import com.squareup.picasso.MemoryPolicy
import com.squareup.picasso.Picasso
import com.squareup.picasso.RequestCreator
import java.io.BufferedReader
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.io.OutputStream
import okhttp3.ResponseBody
import org.json.JSONObject

object FileUtils {

    fun getCacheFilePath(context: Context): File = context.cacheDir

    fun getInternalStorage(context: Context): File = context.filesDir

    /**
     * Creates the folder and any missing parents on first use, and returns the File whether or not
     * it already existed.
     */
    fun getInternalFolder(context: Context, folderName: String): File {
        val file = File(getInternalStorage(context), folderName)
        if (!file.exists()) {
            file.mkdirs()
        }
        return file
    }

    @Throws(IOException::class)
    fun bufferWrite(fos: OutputStream, fis: InputStream) {
        // copyTo reads until end of stream; the nested use blocks close both streams even when
        // copying throws.
        fis.use { input ->
            fos.use { output ->
                input.copyTo(output)
                input.close()
            }
        }
    }

    @Throws(IOException::class)
    fun writeResponseToFile(responseBody: ResponseBody, target: File) {
        // Parent folders are created before the target is opened, so writing into a folder that
        // doesn't exist yet does not fail on open.
        responseBody.byteStream().use { input ->
            target.parentFile.mkdirs()
            target.outputStream().use { output ->
                input.copyTo(output)
                input.close()
            }
        }
    }

    @SuppressLint("NewApi")
    @Throws(FileNotFoundException::class)
    private fun getDownloadDirOutputStream(context: Context, fileName: String, fileMimeType: String): Pair<String, OutputStream?> {
        // On Q and later this holds the MediaStore content URI as a string; before Q it holds the
        // file path.
        val imageStr: String
        val outputStream: OutputStream?
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val contentResolver = context.contentResolver
            val contentValues = ContentValues().apply {
                put(MediaStore.MediaColumns.DISPLAY_NAME, fileName)
                put(MediaStore.MediaColumns.MIME_TYPE, fileMimeType)
                put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS)
            }
            // The insert creates the Downloads entry with name, MIME type and relative path; the
            // returned URI is then opened for writing.
            val mediaUri = contentResolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, contentValues)
            imageStr = mediaUri.toString()
            outputStream = contentResolver.openOutputStream(mediaUri!!)
        } else {
            // Before Q the file is written straight into the public "Quotes" folder instead of
            // Downloads.
            @Suppress("DEPRECATION")
            val downloadDir: File = getQuotesDownloadFolder()
            val image = File(downloadDir, fileName)
            imageStr = image.toString()
            // FileOutputStream replaces any existing file with the same name.
            outputStream = FileOutputStream(image)
        }
        return Pair(imageStr, outputStream)
    }

    /**
     * The name uses the time in five-second buckets, e.g. 1234567893000 ms becomes 1234567893 s
     * and then 246913578, so saves within one bucket get the same name. A FileNotFoundException
     * while opening propagates; an IOException while copying returns "".
     */
    @Throws(FileNotFoundException::class)
    fun downloadVideo(context: Context, inputStream: InputStream): String {
        // Save video
        val (videoStr, outputStream) = getDownloadDirOutputStream(
                context,
                "quote_" + System.currentTimeMillis() / 1000 / 5 + ".mp4",
                "video/mp4"
        )
        try {
            outputStream?.also {
                bufferWrite(it, inputStream)
                it.flush()
            }
        } catch (ex: IOException) {
            Logger.e("FileUtils", ex.message)
            return ""
        }
        return videoStr
    }

    /**
     * use closes the stream after writing; on an IOException the caller gets "" instead of the
     * location.
     */
    @Throws(FileNotFoundException::class)
    fun downloadGif(context: Context, bytes: ByteArray): String {
        val (imageStr, outputStream) = getDownloadDirOutputStream(
                context,
                "quote_" + System.currentTimeMillis() / 1000 / 5 + ".gif",
                "image/gif"
        )
        try {
            outputStream?.use {
                it.write(bytes)
                it.flush()
            }
        } catch (ex: IOException) {
            Logger.e("FileUtils", ex.message)
            return ""
        }
        return imageStr
    }

    /**
     * Quality 100 is the highest JPEG setting. Because FileNotFoundException is an IOException,
     * failures while opening are caught here too and return "".
     */
    fun downloadQuote(context: Context, bmp: Bitmap): String {
        val fileName = "quote_" + System.currentTimeMillis() / 1000 / 5 + ".jpg"
        try {
            val (imageStr, outputStream) = getDownloadDirOutputStream(context, fileName, "image/jpeg")
            outputStream?.also {
                bmp.compress(Bitmap.CompressFormat.JPEG, 100, it)
                it.close()
            }
            return imageStr
        } catch (ex: IOException) {
            Logger.e("FileUtils", ex.message)
            return ""
        }
    }

    /**
     * Uses a top-level "Quotes" folder in shared storage, created when missing; only the pre-Q
     * path calls it.
     */
    fun getQuotesDownloadFolder(): File {
        val file = Environment.getExternalStoragePublicDirectory("Quotes")
        if (!file.exists()) {
            file.mkdirs()
        }
        return file
    }

    fun getImagesFolder(context: Context) = getInternalFolder(context, "images")

    private const val PROFILE_IMAGE_NAME = "profile.png"

    /**
     * The image is always saved as profile.png, even when another compression format is passed.
     */
    fun writeProfileImage(context: Context,
                          uri: Uri,
                          compression: Bitmap.CompressFormat = Bitmap.CompressFormat.PNG
    ): Bitmap? {
        val bitmap = BitmapUtils.decodeImage(context.contentResolver, uri, BitmapFactory.Options())
        if (bitmap != null) {
            Logger.d("FileUtils", "Writing profile image")
            BitmapUtils.writeBitmapToFile(bitmap, getProfileImageFile(context), compression)
        }
        // toFile works only on a file-scheme URI. The source file is deleted even when decoding
        // failed and nothing was written.
        uri.toFile().delete()
        return bitmap
    }

    fun getProfileImageFile(context: Context): File {
        val imagesDir = FileUtils.getImagesFolder(context)
        return File(imagesDir, PROFILE_IMAGE_NAME)
    }

    fun getProfileImage(context: Context): Bitmap? {
        val file = getProfileImageFile(context)
        return BitmapUtils.getResizedBitmap(context, file, 0, 0, null)
    }

    fun loadProfileImage(context: Context, picasso: Picasso): RequestCreator {
        val file = getProfileImageFile(context)
        // The profile image is overwritten at the same path, so skipping the memory cache keeps
        // Picasso from showing an older copy.
        return picasso.load(file).memoryPolicy(MemoryPolicy.NO_CACHE)
    }

    fun getFormattedImagePath(context: Context, strURL: String?): String? {
        if (strURL.isNullOrEmpty()) {
            return strURL
        }
        var imgURL = strURL
        if (imgURL.startsWith("_custom:")) {
            imgURL = parseCustomImageUrlAttr(context, imgURL)
        }
        imgURL = when {
            // This prefix test is case-sensitive, while the "http" and "file_" tests ignore case;
            // "http" also matches "https".
            imgURL.startsWith("assets_") -> {
                val fileName = imgURL.substring(7)
                "file:///android_asset/" + fileName
            }
            imgURL.startsWith("http", ignoreCase = true) -> {
                imgURL
            }
            imgURL.startsWith("file_", ignoreCase = true) -> {
                imgURL.substring(5)
            }
            else -> {
                // Any other string, including a "_custom:" string whose JSON failed to parse, is
                // treated as a gallery image name.
                ImageViewerFileUtils.getGalleryImageFile(context, imgURL).toString()
            }
        }
        return imgURL
    }

    fun isGif(imgURL: String?): Boolean {
        if (imgURL.isNullOrEmpty()) {
            return false
        }
        // The prefix is five characters, which is exactly what removeGifPrefixIfExists cuts off.
        return imgURL.startsWith("gif:_")
    }

    fun isVideo(url: String?): Boolean {
        if (url.isNullOrEmpty()) {
            return false
        }
        // The prefix is seven characters, matching the cut in removeVideoPrefixIfExists.
        return url.startsWith("video:_")
    }

    fun removeGifPrefixIfExists(imgURL: String?): String? {
        if (imgURL.isNullOrEmpty()) {
            return imgURL
        }
        var formattedImgURL: String = imgURL
        if (isGif(formattedImgURL)) {
            formattedImgURL = formattedImgURL.substring(5)
        }
        return formattedImgURL
    }

    fun removeVideoPrefixIfExists(urlStr: String?): String? {
        if (urlStr.isNullOrEmpty()) {
            return urlStr
        }
        var formattedUrlStr: String = urlStr
        if (isVideo(formattedUrlStr)) {
            formattedUrlStr = formattedUrlStr.substring(7)
        }
        return formattedUrlStr
    }

    private fun parseCustomImageUrlAttr(context: Context, strURL: String): String {
        var retVal = strURL
        try {
            // Drops the eight-character "_custom:" prefix; the rest must be a JSON object with
            // optional "url", "config_key" and "default" fields.
            val configJson = strURL.substring(8)
            val configJsonObj = JSONObject(configJson)
            var configURL = configJsonObj.optString("url", "")
            val configKeyKey = configJsonObj.optString("config_key", "")
            val defaultImage = configJsonObj.optString("default", "")
            if (configKeyKey.isNotEmpty()) {
                // Looks up the key under the "img_visibility" group of the remote app info.
                val configKeyValueCached: String? = RemoteAppInfoFetcher.getNestedInnerValue(
                        context,
                        "img_visibility",
                        configKeyKey
                )

                Logger.d("config_ch", "configKeyValueCached = $configKeyValueCached")

                // keyword "hide" value = false
                if (!configKeyValueCached.isNullOrEmpty() && configKeyValueCached == "false") {
                    Logger.d("config_ch", "hide, defaultImage = $defaultImage")
                    configURL = if (defaultImage == "src") {
                        ""
                    } else {
                        defaultImage
                    }
                }
            }
            retVal = configURL
        } catch (ex: java.lang.Exception) {
            Logger.e("ImageParsing", " Error in parsing image " + ex.message)
        }
        // On any parsing error the input comes back unchanged, prefix included.
        return retVal
    }

    /**
     * Returns null if the asset can't be opened or read.
     */
    fun getStringFromAssetFile(context: Context, fileName: String): String? {
        var json: String? = null
        json = try {
            val ins: InputStream = context.assets.open(fileName)
            val br = BufferedReader(InputStreamReader(ins, "utf-8"))
            val sb = StringBuilder()
            var line: String?
            while (br.readLine().also { line = it } != null) {
                sb.append(line)
            }
            br.close()
            String(sb)
        } catch (ex: Exception) {
            Logger.e("FileUtils", ex.message)
            null
        }
        return json
    }
}
