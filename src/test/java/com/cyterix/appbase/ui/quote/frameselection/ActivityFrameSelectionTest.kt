/*
 * Checks ActivityFrameSelection. It is started for a result with the current frame name, lists a
 * "no frame" entry plus each frame from app_config.json, and returns the picked frame's image name
 * and two spacing strings.
 */
package com.cyterix.appbase.ui.quote.frameselection

import android.app.Activity
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.cyterix.appbase.R
import com.cyterix.appbase.ui.rowAt
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ActivityFrameSelectionTest {

    @Test
    fun aPickedFrameComesBackWithItsSpacing() {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        // The current frame is passed in, and the list still offers every frame.
        ActivityFrameSelection.start(host, "res_img_qt_edit_no_image")
        val started = shadowOf(host).nextStartedActivityForResult
        assertEquals(ActivityFrameSelection.REQ_CODE_FRAME_SELECT, started.requestCode)

        val screen = Robolectric.buildActivity(ActivityFrameSelection::class.java, started.intent).setup().get()
        val frames = screen.findViewById<RecyclerView>(R.id.recyclerFrames)
        // "No frame" first, then the frame that app_config.json ships.
        assertEquals(2, frames.adapter!!.itemCount)
        // A non-null background on the frame row means the frame image was set on it.
        assertNotNull(frames.rowAt(1).itemView.findViewById<View>(R.id.ivFrameImg).background)
        frames.rowAt(1).itemView.performClick()

        val result = shadowOf(screen).resultIntent
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        assertEquals("res_placeholder_frame", result.getStringExtra(ActivityFrameSelection.EXTRA_FRAME_IMG))
        // The frame's spacing comes back as four comma-separated values, and its source spacing
        // comes back as a second such string.
        assertEquals("0,0,0,0", result.getStringExtra(ActivityFrameSelection.EXTRA_FRAME_SPACE))
        assertEquals("8,8,8,8", result.getStringExtra(ActivityFrameSelection.EXTRA_FRAME_SRC_SPACE))
    }
}
