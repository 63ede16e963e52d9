/*
 * Checks MultiTouchListener's pinch handling. Synthetic finger events go through onTouch, and the
 * last scale and rotation passed to onScaleUpdate are recorded. Both values are relative to the
 * two fingers' positions when the second finger went down.
 */
package com.cyterix.appbase.ui.quote.touch

import android.view.MotionEvent
import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class MultiTouchListenerTest {

    /**
     * Each point becomes a finger pointer whose id is its index, so the pointers keep their ids
     * across events.
     */
    private fun event(action: Int, vararg points: Pair<Float, Float>): MotionEvent {
        val properties = Array(points.size) { i ->
            MotionEvent.PointerProperties().apply { id = i; toolType = MotionEvent.TOOL_TYPE_FINGER }
        }
        val coords = Array(points.size) { i ->
            MotionEvent.PointerCoords().apply { x = points[i].first; y = points[i].second }
        }
        return MotionEvent.obtain(0, 0, action, points.size, properties, coords, 0, 0, 1f, 1f, 0, 0, 0, 0)
    }

    @Test
    fun aPinchReportsScaleAndRotationMeasuredFromItsStart() {
        val view = View(RuntimeEnvironment.getApplication())
        var update: Pair<Float, Float>? = null
        // Only onScaleUpdate is recorded, and each call overwrites the last value.
        val listener = object : MultiTouchListener(view) {
            override fun onViewTouchMove(xCord: Float, yCord: Float) {}
            override fun onScaleStart() {}
            override fun onScaleOver() {}
            override fun onScaleUpdate(scale: Float, rotation: Float) {
                update = scale to rotation
            }
        }
        listener.onTouch(view, event(MotionEvent.ACTION_DOWN, 0f to 0f))
        // The pointer index 1 is shifted into the action, which tells the listener that the second
        // finger went down. The starting span is 100, along the x axis.
        listener.onTouch(view, event(MotionEvent.ACTION_POINTER_DOWN or (1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT),
            0f to 0f, 100f to 0f))

        // The second finger moves from 100 right to 200 down: twice the span, turned a quarter.
        listener.onTouch(view, event(MotionEvent.ACTION_MOVE, 0f to 0f, 0f to 200f))
        assertEquals(2f, update!!.first, 0.001f)
        assertEquals(90f, update!!.second, 0.001f)
        // Half the starting span, back at the starting angle.
        listener.onTouch(view, event(MotionEvent.ACTION_MOVE, 0f to 0f, 50f to 0f))
        assertEquals(0.5f, update!!.first, 0.001f)
        assertEquals(0f, update!!.second, 0.001f)
    }
}
