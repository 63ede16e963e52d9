package com.cyterix.common.utils

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.ThumbnailUtils
import java.io.InputStream

object ImageUtils {

    /**
     * The largest power-of-two sample size that keeps the decoded image at least the desired
     * size; reads the stream's image bounds only.
     */
    fun getInSampleSize(stream: InputStream?, desiredWidth: Int, desiredHeight: Int): Int {
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true
        // No pixels are allocated, but the stream has been read from, so decoding needs a new or
        // reset stream.
        BitmapFactory.decodeStream(stream, null, options)
        var inSampleSize = 1
        // A zero or negative size keeps 1; an unreadable image (outWidth -1) also gives 1.
        if (desiredWidth > 0 && desiredHeight > 0) {
            // For 4000x3000 and 1000x700: 2000x1500 and 1000x750 still fit but 500x375 does not,
            // so the result is 4.
            while (options.outWidth / (inSampleSize * 2) >= desiredWidth &&
                options.outHeight / (inSampleSize * 2) >= desiredHeight
            ) {
                inSampleSize *= 2
            }
        }
        return inSampleSize
    }

    /**
     * Decodes the stream, sampled down by inSampleSize; null when it is not an image.
     */
    fun getResizedBitmap(stream: InputStream?, inSampleSize: Int): Bitmap? {
        val options = BitmapFactory.Options()
        // The decoder rounds values that are not powers of two down to one.
        options.inSampleSize = inSampleSize
        return BitmapFactory.decodeStream(stream, null, options)
    }

    /**
     * A centre-cropped thumbnail of the given size.
     */
    fun getThumbNail(bitmap: Bitmap, width: Int, height: Int): Bitmap {
        return ThumbnailUtils.extractThumbnail(bitmap, width, height)
    }
}
