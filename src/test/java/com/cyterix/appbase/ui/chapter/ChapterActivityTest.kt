/*
 * Checks the chapter picker, which opens on the children of the chapter passed as
 * KEY_PREV_CHAPTER_ID and returns the picked chapter, quote and position as its result. The seed
 * builds two top chapters (parent "-1") with children, gives each an English text, and adds Hindi
 * text for ch1, ch1a and ch1b. With the quotes language set to hindi, the rows show the Hindi
 * labels. start opens the picker on ch1 and waits for its first fragment and for the list to hold
 * ch1's two children. Tests then tap rows and read the result intent, or feed back a result from
 * ChapterChildrenActivity and check that it is passed on.
 */
package com.cyterix.appbase.ui.chapter

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cyterix.appbase.MApplication
import com.cyterix.appbase.R
import com.cyterix.appbase.db.SharedPrefStorage
import com.cyterix.appbase.ui.insert
import com.cyterix.appbase.ui.rowAt
import com.cyterix.appbase.ui.waitUntil
import com.multilevelview.MultiLevelRecyclerView
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ChapterActivityTest {

    /**
     * The Robolectric application that the seed data and intents use.
     */
    private val app: Application = RuntimeEnvironment.getApplication()

    /** Two top chapters; the first holds a quote and a sub-chapter, texts in hindi and english. */
    @Before
    fun addChapters() {
        // Each array is chapter ID, parent ID, display order and quote ID. "-1" marks no parent or
        // no quote, so ch1a, ch1b1 and ch2a carry q1, q2 and q3, while ch1b has no quote and acts
        // as a group.
        listOf(
            arrayOf("ch1", "-1", 0, "-1"), arrayOf("ch2", "-1", 1, "-1"),
            arrayOf("ch1a", "ch1", 0, "q1"), arrayOf("ch1b", "ch1", 1, "-1"),
            arrayOf("ch1b1", "ch1b", 0, "q2"), arrayOf("ch2a", "ch2", 0, "q3")
        ).forEach { (id, parent, order, quote) ->
            app.insert("tb_chapters", "chapter_id" to id, "parent_chapter_id" to parent, "language" to "english",
                "display_order" to order, "quote_id" to quote, "is_visible" to 1)
            // Every chapter gets an English text such as "ch1 en".
            app.insert("tb_chapter_text", "chapter_id" to id, "chapter_text" to "$id en", "language" to "english")
        }
        // Only these three get Hindi text; ch2, ch1b1 and ch2a have English only.
        listOf("ch1", "ch1a", "ch1b").forEach {
            app.insert("tb_chapter_text", "chapter_id" to it, "chapter_text" to "$it hi", "language" to "hindi")
        }
        // Setting hindi makes the labels read "ch1a hi" and "ch1b hi".
        SharedPrefStorage.setQuotesLanguage(app, "hindi")
    }

    /**
     * listID chooses which list to read, because the multi-level view type shows its rows under a
     * different view ID.
     */
    private fun start(listID: Int = R.id.recyclerChapters): Pair<ChapterActivity, RecyclerView> {
        val intent = Intent(app, ChapterActivity::class.java).putExtra(ChapterActivity.KEY_PREV_CHAPTER_ID, "ch1")
        val activity = Robolectric.buildActivity(ChapterActivity::class.java, intent).setup().get()
        // The list lives in the first fragment, so the test waits for it before looking up its
        // view.
        waitUntil { activity.supportFragmentManager.fragments.isNotEmpty() }
        val list = activity.supportFragmentManager.fragments[0].requireView()
            .findViewById<RecyclerView>(listID)
        // Two rows are expected: ch1a (display order 0) and ch1b (display order 1).
        waitUntil { list.adapter?.itemCount == 2 }
        return activity to list
    }

    @Test
    fun pickedQuoteChapterIsReturnedUnderItsParent() {
        val (activity, list) = start()
        val row = list.rowAt(0).itemView
        assertEquals("ch1a hi", row.findViewById<TextView>(R.id.tvLabel).text.toString())

        // ch1a has quote q1, so the tap finishes with a result instead of opening children.
        row.performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        val result = shadowOf(activity).resultIntent
        // The result names the parent ch1, with q1 and ch1a's position 0 under it, and echoes ch1
        // as the previous chapter.
        assertEquals("ch1", result.getStringExtra(ChapterActivity.RES_SELECTED_CHAPTER_ID))
        assertEquals("q1", result.getStringExtra(ChapterActivity.RES_SELECTED_ITEM_QUOTE_ID))
        assertEquals(0, result.getIntExtra(ChapterActivity.RES_SELECTED_ITEM_POS, -1))
        assertEquals("ch1", result.getStringExtra(ChapterActivity.KEY_PREV_CHAPTER_ID))
    }

    @Test
    fun thePagesAreShownAgainAfterARotation() {
        val intent = Intent(app, ChapterActivity::class.java).putExtra(ChapterActivity.KEY_PREV_CHAPTER_ID, "ch1")
        val controller = Robolectric.buildActivity(ChapterActivity::class.java, intent).setup()
        waitUntil { controller.get().supportFragmentManager.fragments.isNotEmpty() }
        // recreate destroys and rebuilds the activity as a rotation would, so the check below
        // searches every fragment for a list with both rows.
        controller.recreate()
        waitUntil { controller.get().supportFragmentManager.fragments.any { it.view?.findViewById<RecyclerView>(R.id.recyclerChapters)?.adapter?.itemCount == 2 } }
    }

    @Test
    fun aLeafDeepInAMultiLevelListIsReturnedWithItsPlaceUnderItsParent() {
        // The app config is shared, so the child view type is switched to MultiLevelList only
        // inside try and put back in finally.
        val config = MApplication.getAppConfig(app).chapterViewConfig!!
        val viewType = config.chapterChildItemType
        config.chapterChildItemType = ChapterViewConfig.ChapterViewType.MultiLevelList()
        try {
            val (activity, list) = start(R.id.multiLevelListChapters)
            // ch1b opens to show ch1b1 under it.
            (list as MultiLevelRecyclerView).toggleItem(1)
            // After expanding, row 2 is ch1b1 (quote q2); the result names ch1b as its parent and
            // position 0 under it.
            list.rowAt(2).itemView.performClick()
            val result = shadowOf(activity).resultIntent
            assertEquals("ch1b", result.getStringExtra(ChapterActivity.RES_SELECTED_CHAPTER_ID))
            assertEquals("q2", result.getStringExtra(ChapterActivity.RES_SELECTED_ITEM_QUOTE_ID))
            assertEquals(0, result.getIntExtra(ChapterActivity.RES_SELECTED_ITEM_POS, -1))
        } finally {
            config.chapterChildItemType = viewType
        }
    }

    @Test
    fun subChapterOpensItsChildrenAndTheirPickIsPassedOn() {
        val (activity, list) = start()
        // Row 1 is ch1b, which has no quote, so it starts ChapterChildrenActivity for a result.
        list.rowAt(1).itemView.performClick()

        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(ChapterChildrenActivity.REQ_CODE, started.requestCode)
        assertEquals("ch1b", started.intent.getStringExtra(ChapterChildrenActivity.KEY_PARENT_CHAPTER_ID))
        assertEquals("ch1b hi", started.intent.getStringExtra(ChapterChildrenActivity.KEY_CHAPTER_NAME))

        // The children screen's result keys are translated into this activity's own result keys,
        // and the activity then finishes.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, Intent()
            .putExtra(ChapterChildrenActivity.RES_CHAPTER_CHILDREN_SELECTED_CHAPTER_ID, "ch1b")
            .putExtra(ChapterChildrenActivity.RES_CHAPTER_CHILDREN_SELECTED_ITEM_POS, 0)
            .putExtra(ChapterChildrenActivity.RES_CHAPTER_CHILDREN_SELECTED_ITEM_QUOTE_ID, "q2"))
        assertEquals(true, activity.isFinishing)
        val result = shadowOf(activity).resultIntent
        assertEquals("ch1b", result.getStringExtra(ChapterActivity.RES_SELECTED_CHAPTER_ID))
        assertEquals("q2", result.getStringExtra(ChapterActivity.RES_SELECTED_ITEM_QUOTE_ID))
    }
}
