/*
 * Decodes images from a file or content uri at a reduced size, and builds new bitmaps by scaling,
 * circle-cropping or layering existing ones. Loading first reads only the image bounds. It then
 * sets inSampleSize to the larger of two values: the one that keeps the result at or above the
 * requested size, and the one that keeps each side within the largest EGL surface width. Finally
 * it decodes for real, doubling the sample size on each OutOfMemoryError. The maximum width is
 * queried once and cached in this object. The round and drawBitmapIn helpers draw into a freshly
 * created ARGB_8888 bitmap.
 */
package com.cyterix.common.utils

import android.content.ContentResolver
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.net.Uri

import com.cyterix.common.concurrent.BackgroundTask
import com.cyterix.common.logging.Logger

import java.io.Closeable
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream

import javax.microedition.khronos.egl.EGL10
import javax.microedition.khronos.egl.EGLConfig
import javax.microedition.khronos.egl.EGLContext

object BitmapUtils {
    /**
     * Cached maximum texture side; 0 means not yet queried. Once set it stays for the life of the
     * process, and it is never below 2048 because getMaxTextureSize returns at least that.
     */
    private var mMaxTextureSize = 0
    private val TAG = "BitmapUtils"

    /**
     * Load an image from the given file, resized to the given size.
     *
     * @param mContext             The activity context
     * @param file                 The input image file.
     * @param targetWidth          Requested size. The image will be decoded as close to this size as
     * possible without going under it.
     * @param targetHeight         Requested size. The image will be decoded as close to this size as
     * possible without going under it.
     * @param bitmapLoaderListener If set, the bitmap is loaded on a background thread and delivered
     * to this listener, and null is returned
     */

    fun getResizedBitmap(
        mContext: Context,
        file: File,
        targetWidth: Int,
        targetHeight: Int,
        bitmapLoaderListener: BitmapLoaderListener?
    ): Bitmap? {
        val uri = Uri.fromFile(file)
        return getResizedBitmap(mContext, uri, targetWidth, targetHeight, bitmapLoaderListener)
    }

    fun getResizedBitmap(
        mContext: Context,
        uri: Uri,
        targetWidth: Int,
        targetHeight: Int,
        bitmapLoaderListener: BitmapLoaderListener?
    ): Bitmap? {
        var bitmap: Bitmap? = null
        // With no listener the decode runs on the caller's thread and its result is returned. With
        // a listener the method returns null at once, and the result, possibly null, is passed to
        // onCompelete from inside the block given to runOnBackgroundThread.
        if (bitmapLoaderListener == null) {
            bitmap = loadBitmap(mContext = mContext, uri = uri, targetWidth = targetWidth, targetHeight = targetHeight)
        } else {
            BackgroundTask.runOnBackgroundThread {
                bitmapLoaderListener.onCompelete(
                    loadBitmap(
                        mContext = mContext, uri = uri,
                        targetWidth = targetWidth, targetHeight = targetHeight
                    )
                )
            }
        }
        return bitmap
    }

    /**
     * @return loaded bitmap null in case of error
     */
    fun loadBitmap(mContext: Context, uri: Uri, targetWidth: Int, targetHeight: Int): Bitmap? {
        var bitmap: Bitmap? = null
        try {
            val cr = mContext.contentResolver
            // Bounds must be read before the real decode, because both sample-size calculations
            // need the natural width and height.
            val options = decodeImageForOption(resolver = cr, uri = uri)
            // The natural bounds could not be decoded.
            if (options.outWidth == -1 && options.outHeight == -1) {
                return null
            }
            // If either target is zero or negative, inSampleSize is left as decodeImageForOption
            // set it, so the image is decoded at full size, subject only to the retry in
            // decodeImage.
            if (targetWidth > 0 && targetHeight > 0) {
                // The larger divisor wins, so the result respects the texture limit even when that
                // takes it below the requested size.
                options.inSampleSize = Math.max(
                    calculateInSampleSizeByReqestedSize(
                        width = options.outWidth,
                        height = options.outHeight,
                        reqWidth = targetWidth,
                        reqHeight = targetHeight
                    ),
                    calculateInSampleSizeByMaxTextureSize(
                        width = options.outWidth,
                        height = options.outHeight
                    )
                )
            }

            // Decode the bitmap with inSampleSize set
            bitmap = decodeImage(cr, uri, options)

        } catch (e: Exception) {
            // Any exception is only logged, so callers see null for unreadable, missing or
            // undecodable sources.
            Logger.e(TAG, e.message)
        }
        return bitmap
    }

    fun getResizedBitmap(bm: Bitmap, newWidth: Int, newHeight: Int): Bitmap {
        val width = bm.width
        val height = bm.height
        // Width and height are scaled independently, so the aspect ratio changes unless the new
        // size matches it.
        val scaleWidth = newWidth.toFloat() / width
        val scaleHeight = newHeight.toFloat() / height
        // CREATE A MATRIX FOR THE MANIPULATION
        val matrix = Matrix()
        // RESIZE THE BIT MAP
        matrix.postScale(scaleWidth, scaleHeight)

        // "RECREATE" THE NEW BITMAP
        return Bitmap.createBitmap(
            bm, 0, 0, width, height, matrix, false
        )
    }

    fun getResizedSize(originalWidth: Int, originalHeight: Int, newWidth: Int, newHeight: Int): Pair<Int, Int> {
        var newHeight = newHeight
        var newWidth = newWidth
        // Fits the requested box to the original aspect ratio by shrinking one side. Example:
        // original 4000x3000 (ratio 1.333) with box 800x800 gives 800/800 = 1, which is not above
        // 1.333, so height becomes 800 / 1.333 = 600 and the result is (800, 600). A non-positive
        // side returns the input unchanged.
        if (newWidth > 0 && newHeight > 0) {
            val ratio = originalWidth.toFloat() / originalHeight.toFloat()
            if (newWidth.toFloat() / newHeight.toFloat() > ratio) {
                newWidth = (newHeight.toFloat() * ratio).toInt()
            } else {
                newHeight = (newWidth.toFloat() / ratio).toInt()
            }
        }
        return Pair(newWidth, newHeight)
    }

    /**
     * Shared object passed as the padding rect to every decodeStream call in this object.
     */
    val EMPTY_RECT = Rect()

    // Decode source with inSampleSize. And retry with larger inSampleSize if
    // OutOfMemoryError is thrown.
    @Throws(FileNotFoundException::class)
    fun decodeImage(
        resolver: ContentResolver, uri: Uri,
        options: BitmapFactory.Options
    ): Bitmap? {
        // Each attempt reopens the stream, because a failed decode has consumed it. Starting from
        // 1, the sizes tried are 1, 2, 4 … 512. An error at 512 raises it to 1024, which exceeds
        // the limit and throws. An inSampleSize of 0 is first set to 2, so its first retry uses 4.
        while (true) {
            var `is`: InputStream? = null
            try {
                `is` = resolver.openInputStream(uri)
                return BitmapFactory.decodeStream(`is`, EMPTY_RECT, options)
            } catch (e: OutOfMemoryError) {
                // Loop again with a larger sample size
                if (options.inSampleSize == 0) {
                    options.inSampleSize = 2
                }
                options.inSampleSize *= 2
            } finally {
                closeStream(`is`)
            }

            if (options.inSampleSize > 512) {
                throw RuntimeException("Failed to decode image: $uri")
            }
        }
    }

    /**
     * Write a bitmap to a file.
     *
     * @param bitmap          Input bitmap to write to file.
     * @param fileDestination File to write to.
     * @param compression     the format for compression
     */
    fun writeBitmapToFile(
        bitmap: Bitmap,
        fileDestination: File,
        compression: Bitmap.CompressFormat = Bitmap.CompressFormat.PNG
    ) {
        // The quality argument is fixed at 100. An IOException is printed and swallowed, so
        // callers cannot tell whether the write succeeded.
        try {
            Logger.d(TAG, "Writing bitmap to = $fileDestination")
            val out = FileOutputStream(fileDestination)
            bitmap.compress(compression, 100, out)
            out.flush()
            out.close()
            Logger.d(TAG, "Write completed")
        } catch (e: IOException) {
            e.printStackTrace()
        }

    }

    private fun calculateInSampleSizeByReqestedSize(
        width: Int, height: Int,
        reqWidth: Int, reqHeight: Int
    ): Int {
        var inSampleSize = 1

        // Doubles the divisor while halving once more would still leave both sides above the
        // request. Example: 4000x3000 with request 1000x750 gives 3000/2/1 = 1500 > 750 and 2000 >
        // 1000, so the divisor becomes 2. Then 3000/2/2 = 750 is not above 750, so it stops at 2,
        // giving 2000x1500.
        if (height > reqHeight || width > reqWidth) {
            while ((height / 2 / inSampleSize) > reqHeight && (width / 2 / inSampleSize) > reqWidth) {
                inSampleSize *= 2
            }
        }

        return inSampleSize
    }

    private fun calculateInSampleSizeByMaxTextureSize(width: Int, height: Int): Int {
        var inSampleSize = 1
        // The EGL query runs only on the first call; later calls reuse the cached value.
        if (mMaxTextureSize == 0) {
            mMaxTextureSize = getMaxTextureSize()
        }
        if (mMaxTextureSize > 0) {
            // Unlike the requested-size loop, this continues while either side is too large.
            // Example: 5000x3000 with a limit of 2048 gives 5000 > 2048, so 2; then 2500 > 2048,
            // so 4; then 1250 fits, so it returns 4.
            while ((height / inSampleSize) > mMaxTextureSize || (width / inSampleSize) > mMaxTextureSize) {
                inSampleSize *= 2
            }
        }

        return inSampleSize
    }

    private fun getMaxTextureSize(): Int {
        // Safe minimum default size
        val IMAGE_MAX_BITMAP_DIMENSION = 2048
        try {
            // Get EGL Display
            val egl = EGLContext.getEGL() as EGL10
            val display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY)
            // Initialise
            val version = IntArray(2)
            egl.eglInitialize(display, version)
            // Query total number of configurations
            val totalConfigurations = IntArray(1)
            // The first call passes no array and only fills in the number of configurations. The
            // second call uses that count to fill the array.
            egl.eglGetConfigs(display, null, 0, totalConfigurations)
            // Query actual list configurations
            val configurationsList = arrayOfNulls<EGLConfig>(totalConfigurations[0])
            egl.eglGetConfigs(
                display, configurationsList, totalConfigurations[0],
                totalConfigurations
            )
            val textureSize = IntArray(1)
            var maximumTextureSize = 0
            // Iterate through all the configurations to located the maximum
            // texture size
            for (i in 0 until totalConfigurations[0]) {
                // Only the width is checked
                egl.eglGetConfigAttrib(
                    display, configurationsList[i],
                    EGL10.EGL_MAX_PBUFFER_WIDTH, textureSize
                )
                // Keep track of the maximum texture size
                if (maximumTextureSize < textureSize[0]) {
                    // The largest EGL_MAX_PBUFFER_WIDTH across all configurations is kept. Any
                    // exception during the query falls back to 2048.
                    maximumTextureSize = textureSize[0]
                }
            }
            // Release
            egl.eglTerminate(display)
            // Return largest texture size found, or default
            return maxOf(maximumTextureSize, IMAGE_MAX_BITMAP_DIMENSION)
        } catch (e: Exception) {
        }
        return IMAGE_MAX_BITMAP_DIMENSION
    }

    @Throws(FileNotFoundException::class)
    private fun decodeImageForOption(
        resolver: ContentResolver,
        uri: Uri
    ): BitmapFactory.Options {
        val options: BitmapFactory.Options
        var `is`: InputStream? = null

        try {
            `is` = resolver.openInputStream(uri)
            options = BitmapFactory.Options()
            // In bounds-only mode only outWidth and outHeight are filled and no pixels are
            // allocated. The flag is cleared afterwards so the same options object can drive the
            // full decode in decodeImage.
            options.inJustDecodeBounds = true
            BitmapFactory.decodeStream(`is`, EMPTY_RECT, options)
            options.inJustDecodeBounds = false
        } finally {
            closeStream(`is`)
        }
        return options
    }

    /**
     * The extension and this plain function would have the same JVM signature, a static method
     * taking one Bitmap, so this one is given a different JVM name for Java callers.
     */
    @JvmName("getRoundBitmapOf")
    fun getRoundBitmap(bitmap: Bitmap): Bitmap = bitmap.getRoundBitmap()

    fun Bitmap.getRoundBitmap(): Bitmap {
        val targetBitmap = Bitmap.createBitmap(this.width, this.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(targetBitmap)
        val paint = Paint()
        val rect = Rect(0, 0, this.width, this.height)
        paint.isAntiAlias = true
        // The target starts fully transparent. An opaque circle is drawn, and SRC_IN then keeps
        // source pixels only where the circle is, leaving the rest transparent. The radius is half
        // the width, so on a tall image the circle does not reach the top and bottom edges.
        canvas.drawARGB(0, 0, 0, 0)
        paint.color = -12434878

        canvas.drawCircle((this.width / 2).toFloat(), (this.height / 2).toFloat(), (this.width / 2).toFloat(), paint)
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
        canvas.drawBitmap(this, rect, rect, paint)
        return targetBitmap
    }

    fun drawBitmapInBitmap(
        bmpBG: Bitmap, bmpTop: Bitmap, centerAlign: Boolean = true,
        posX: Int = 0, posY: Int = 0
    ): Bitmap {
        val targetBitmap = Bitmap.createBitmap(bmpBG.width, bmpBG.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(targetBitmap)
        val paint = Paint()
        val rect = Rect(0, 0, bmpBG.width, bmpBG.height)
        paint.isAntiAlias = true
        canvas.drawBitmap(bmpBG, rect, rect, paint)
        // The top bitmap is drawn at its own size, not scaled. When it is not centered, posX and
        // posY are percentages of the background, and posY marks its bottom edge. Example: a
        // 1000x500 background with posX 10, posY 90 and a top bitmap 100 high translates to (100,
        // 350).
        if (centerAlign)
            canvas.translate(((bmpBG.width - bmpTop.width) / 2).toFloat(), ((bmpBG.height - bmpTop.height) / 2).toFloat())
        else
            canvas.translate(
                ((posX / 100f) * bmpBG.width),
                ((posY / 100f) * bmpBG.height) - bmpTop.height // Position is from bottom left
            )
        val rect2 = Rect(0, 0, bmpTop.width, bmpTop.height)
        canvas.drawBitmap(bmpTop, rect2, rect2, paint)
        return targetBitmap
    }

    fun drawBitmapInColor(bgColor: Int, bmpTop: Bitmap, width: Int, height: Int): Bitmap {
        val targetBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(targetBitmap)
        val paint = Paint()
        val rect = Rect(0, 0, width, height)
        paint.isAntiAlias = true
        canvas.drawColor(bgColor)
        // The bitmap is centered on a solid colour fill. If it is larger than width or height, the
        // offset is negative and the overflow is cropped.
        canvas.translate(((width - bmpTop.width) / 2).toFloat(), ((height - bmpTop.height) / 2).toFloat())
        val rect2 = Rect(0, 0, bmpTop.width, bmpTop.height)
        canvas.drawBitmap(bmpTop, rect2, rect2, paint)
        return targetBitmap
    }

    interface BitmapLoaderListener {
        /**
         * Receives the result of a background load, which is null if decoding failed.
         */
        fun onCompelete(result: Bitmap?)
    }

    private fun closeStream(cs: Closeable?) {
        // A null stream is skipped and an IOException on close is ignored, so cleanup in finally
        // blocks never masks the original outcome.
        if (cs != null) {
            try {
                cs.close()
            } catch (e: IOException) {
                // do nothing
            }

        }
    }
}
