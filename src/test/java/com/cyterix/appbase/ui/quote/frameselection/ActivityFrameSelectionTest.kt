package com.cyterix.appbase.ui.quote.frameselection

import android.app.Activity
import androidx.recyclerview.widget.RecyclerView
import com.cyterix.appbase.MApplication
import com.cyterix.appbase.R
import com.cyterix.appbase.data.QuoteFrameData
import com.cyterix.appbase.ui.rowAt
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ActivityFrameSelectionTest {

    private val config = MApplication.getAppConfig(RuntimeEnvironment.getApplication())
    private val configFrames = config.arrFrames

    @After
    fun restoreConfig() {
        config.arrFrames = configFrames
    }

    @Test
    fun aPickedFrameComesBackWithItsSpacing() {
        config.arrFrames = arrayListOf(QuoteFrameData("res_quote_bg_t_top", "1,2,3,4", "5,6,7,8"))
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        ActivityFrameSelection.start(host, "res_img_qt_edit_no_image")
        val started = shadowOf(host).nextStartedActivityForResult
        assertEquals(ActivityFrameSelection.REQ_CODE_FRAME_SELECT, started.requestCode)

        val screen = Robolectric.buildActivity(ActivityFrameSelection::class.java, started.intent).setup().get()
        val frames = screen.findViewById<RecyclerView>(R.id.recyclerFrames)
        // "No frame" first, then the configured frame.
        assertEquals(2, frames.adapter!!.itemCount)
        frames.rowAt(1).itemView.performClick()

        val result = shadowOf(screen).resultIntent
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        assertEquals("res_quote_bg_t_top", result.getStringExtra(ActivityFrameSelection.EXTRA_FRAME_IMG))
        assertEquals("5,6,7,8", result.getStringExtra(ActivityFrameSelection.EXTRA_FRAME_SPACE))
        assertEquals("1,2,3,4", result.getStringExtra(ActivityFrameSelection.EXTRA_FRAME_SRC_SPACE))
    }
}
