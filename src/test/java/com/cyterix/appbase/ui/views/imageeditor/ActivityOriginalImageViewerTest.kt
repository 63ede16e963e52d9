/*
 * Checks the round trip of the original-image viewer under Robolectric: a plain host activity
 * launches it for a result with an image name, and tapping the use-original button must hand that
 * same name back with RESULT_OK and close the viewer.
 */
package com.cyterix.appbase.ui.views.imageeditor

import android.app.Activity
import android.view.View
import com.cyterix.appbase.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ActivityOriginalImageViewerTest {

    @Test
    fun useOriginalReturnsTheShownImage() {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        ActivityOriginalImageViewer.start(host, "res_img_qt_edit_no_image")
        // The launch is only recorded, not run, so the viewer is built next from this recorded
        // intent and its extras.
        val started = shadowOf(host).nextStartedActivityForResult
        assertEquals(ActivityOriginalImageViewer.REQ_CODE_ORIGINAL_IMAGE_ACTIVITY, started.requestCode)

        val viewer = Robolectric.buildActivity(ActivityOriginalImageViewer::class.java, started.intent).setup().get()
        viewer.findViewById<View>(R.id.btnUseOriginal).performClick()

        assertEquals(Activity.RESULT_OK, shadowOf(viewer).resultCode)
        assertEquals("res_img_qt_edit_no_image", ActivityOriginalImageViewer.getOriginalImage(shadowOf(viewer).resultIntent))
        assertTrue(viewer.isFinishing)
    }
}
