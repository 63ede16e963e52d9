// Stand-in for OnSaveBitmap of PhotoEditor (not served in the API the code calls): the answer of
// PhotoEditor.saveAsBitmap.
package ja.burhanrashid52.photoeditor

import android.graphics.Bitmap

interface OnSaveBitmap {
    fun onBitmapReady(saveBitmap: Bitmap?)

    fun onFailure(e: Exception?)
}
