/*
 * Checks ActivityImageEditor under native graphics. openEditor starts it for a result with a
 * "file_" path and a session id, then waits until the photo view shows a decoded bitmap. One test
 * checks that a second image load completes after a garbage collection. The other applies a
 * gray-scale filter, saves, and reads the pixel back from the returned file.
 */
package com.cyterix.appbase.ui.views.imageeditor

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.util.Pair
import android.view.View
import android.widget.LinearLayout
import androidx.core.view.children
import com.cyterix.appbase.R
import com.cyterix.appbase.ui.waitUntil
import ja.burhanrashid52.photoeditor.PhotoEditorView
import ja.burhanrashid52.photoeditor.PhotoFilter
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ActivityImageEditorTest {

    /**
     * The helper writes a 40x30 PNG of one solid colour into filesDir and returns that file.
     */
    private fun image(name: String, color: Int) = File(RuntimeEnvironment.getApplication().filesDir, name).also { file ->
        val bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    /**
     * Samples the centre pixel (20, 15). The result is null until the source view holds a
     * BitmapDrawable.
     */
    private fun shownColor(photo: PhotoEditorView) = (photo.source.drawable as? BitmapDrawable)?.bitmap?.getPixel(20, 15)

    private fun openEditor(image: File): ActivityImageEditor {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        ActivityImageEditor.start(host, "file_${image.path}", "session1")
        val started = shadowOf(host).nextStartedActivityForResult
        assertEquals(ActivityImageEditor.REQ_CODE_ACTIVITY_EDIT_IMAGE, started.requestCode)

        val editor = Robolectric.buildActivity(ActivityImageEditor::class.java, started.intent).setup().get()
        // Picasso may show its drawable before the bitmap is in it; the first decode in native
        // graphics mode is slow
        waitUntil(20000) { shownColor(editor.findViewById(R.id.photoEditorView)) != null }
        return editor
    }

    @Test
    fun anImageLoadOutlivesACollection() {
        val editor = openEditor(image("red.png", Color.RED))
        // The second image goes through the same "file_" path form and session. Its callback is
        // ignored, and the shown pixel is what gets checked.
        editor.findViewById<ImageEditor>(R.id.imageEditorView).show("file_${image("blue.png", Color.BLUE).path}", "session1") { _, _ -> }
        // Picasso keeps its targets weakly
        System.gc()
        // The wait passes only if the blue load is still delivered after the collection.
        waitUntil(20000) { shownColor(editor.findViewById(R.id.photoEditorView)) == Color.BLUE }
    }

    @Test
    fun aChosenFilterIsSavedOverTheImage() {
        val editor = openEditor(image("photo.png", Color.RED))

        editor.findViewById<View>(R.id.btnToolFilter).performClick()
        val previews = editor.findViewById<LinearLayout>(R.id.filterPreviewContainer)
        // Each preview's tag is an android.util.Pair whose second value is its PhotoFilter, and
        // that value picks the gray-scale one.
        previews.children.first { (it.tag as Pair<*, *>).second == PhotoFilter.GRAY_SCALE }.performClick()
        editor.findViewById<View>(R.id.btnSaveImage).performClick()
        waitUntil { editor.isFinishing }

        assertEquals(Activity.RESULT_OK, shadowOf(editor).resultCode)
        val saved = ActivityImageEditor.getSavedFileFromResult(shadowOf(editor).resultIntent)
        val pixel = BitmapFactory.decodeFile(saved.path).getPixel(20, 15)
        // Gray scale leaves equal red, green and blue in the saved pixel.
        assertEquals(Color.red(pixel), Color.green(pixel))
        assertEquals(Color.green(pixel), Color.blue(pixel))
    }
}
