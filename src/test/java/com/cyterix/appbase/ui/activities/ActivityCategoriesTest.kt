/*
 * Robolectric test of ActivityCategories. The tag grid is narrowed by the search text and restored
 * when the text is cleared. Clicking a tag finishes the activity with RESULT_OK and returns that
 * tag's id.
 */
package com.cyterix.appbase.ui.activities

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cyterix.appbase.R
import com.cyterix.appbase.ui.rowAt
import com.cyterix.appbase.ui.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ActivityCategoriesTest {

    private val app: Application = RuntimeEnvironment.getApplication()

    @Test
    fun searchNarrowsTheGridAndThePickedTagIsReturned() {
        // The tags the app ships in quotes.db: hope, kindness and life.
        val activity = Robolectric.buildActivity(
            ActivityCategories::class.java, Intent(app, ActivityCategories::class.java)
        ).setup().get()
        val grid = activity.findViewById<RecyclerView>(R.id.recyclerCategory)
        val search = activity.findViewById<EditText>(R.id.etSearch)
        // The grid fills asynchronously, so the test waits for all three shipped tags first.
        waitUntil { grid.adapter?.itemCount == 3 }

        // Of Hope, Kindness and Life, only Life contains "li", so exactly one row remains.
        search.setText("li")
        waitUntil { grid.adapter?.itemCount == 1 }
        assertEquals("Life", grid.rowAt(0).itemView.findViewById<TextView>(R.id.tvLabel).text.toString())

        search.setText("")
        waitUntil { grid.adapter?.itemCount == 3 }

        // rowAt scrolls to each position so its holder exists; the row is found by its label, so
        // the test does not depend on the order of the grid.
        val hope = (0 until 3).map { grid.rowAt(it).itemView }
            .first { it.findViewById<TextView>(R.id.tvLabel).text.toString() == "Hope" }
        hope.performClick()
        waitUntil { activity.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        // The returned tag is lowercase "hope", while the row shows the label "Hope".
        assertEquals("hope", shadowOf(activity).resultIntent.getStringExtra(ActivityCategories.KEY_RESULT_SELECTED_TAG))
    }
}
