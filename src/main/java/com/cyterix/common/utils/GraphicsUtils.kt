package com.cyterix.common.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.view.View
import androidx.core.content.ContextCompat

object GraphicsUtils {

    /**
     * Draws the view, as laid out now, into a new bitmap of the view's size (at least 1x1 px, for
     * a view not laid out yet).
     */
    fun getScreenshot(view: View): Bitmap {
        // ARGB_8888 keeps transparency at 4 bytes a pixel: 1080x1920 takes about 8.3 MB.
        val bitmap = Bitmap.createBitmap(maxOf(1, view.width), maxOf(1, view.height), Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        return bitmap
    }

    /**
     * The app's drawable resource of the given name (e.g. "img_qt_edit_no_image"), or null when
     * there is none.
     */
    fun getDrawableIDFromName(context: Context, name: String): Drawable? {
        val resID = context.resources.getIdentifier(name, "drawable", context.packageName)
        // getIdentifier gives 0 for a name with no resource.
        if (resID == 0) return null
        return ContextCompat.getDrawable(context, resID)
    }

    /**
     * A copy of the drawable with every visible pixel painted in the given colour.
     */
    fun drawColor(context: Context, drawable: Drawable, overlayColor: Int): Drawable? {
        // A new drawable from the constant state, mutated, has its own state, so the filter leaves
        // the original and other users of the resource alone; without a constant state the given
        // drawable itself is tinted.
        val tinted = drawable.constantState?.newDrawable(context.resources)?.mutate() ?: drawable.mutate()
        // SRC_IN keeps each pixel's alpha and takes the colour, so transparent pixels stay
        // transparent.
        tinted.setColorFilter(overlayColor, PorterDuff.Mode.SRC_IN)
        return tinted
    }
}
