/*
 * Checks chapter navigation. ChapterChildrenActivity lists one parent's children and returns the
 * picked child, and ChapterProvider finds the chapter group that follows a quote's group. Both
 * tests write chapter rows and their english text straight into tb_chapters and tb_chapter_text. A
 * parent id of "-1" marks a top chapter, and a quote id of "-1" marks a chapter with no quote.
 */
package com.cyterix.appbase.ui.chapter

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cyterix.appbase.R
import com.cyterix.appbase.models.ChapterProvider
import com.cyterix.appbase.models.await
import com.cyterix.appbase.ui.insert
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
class ChapterChildrenActivityTest {

    private val app: Application = RuntimeEnvironment.getApplication()

    @Test
    fun childrenOfTheChapterAreListedAndThePickIsReturned() {
        // cc1 is a top chapter with two children: cc1x, which carries quote qx, and cc1y, which
        // carries qy. display_order is the list index, 0 to 2, so cc1y sorts after cc1x.
        listOf(arrayOf("cc1", "-1", "-1"), arrayOf("cc1x", "cc1", "qx"), arrayOf("cc1y", "cc1", "qy"))
            .forEachIndexed { i, (id, parent, quote) ->
                app.insert("tb_chapters", "chapter_id" to id, "parent_chapter_id" to parent, "language" to "english",
                    "display_order" to i, "quote_id" to quote, "is_visible" to 1)
                app.insert("tb_chapter_text", "chapter_id" to id, "chapter_text" to "$id text", "language" to "english")
            }
        val intent = Intent(app, ChapterChildrenActivity::class.java)
            .putExtra(ChapterChildrenActivity.KEY_PARENT_CHAPTER_ID, "cc1")
            .putExtra(ChapterChildrenActivity.KEY_CHAPTER_NAME, "Chapter one")
        val activity = Robolectric.buildActivity(ChapterChildrenActivity::class.java, intent).setup().get()
        // The title comes from the KEY_CHAPTER_NAME extra, not from the database.
        assertEquals("Chapter one", activity.findViewById<TextView>(R.id.tvTitle).text.toString())

        // The list lives in a fragment that is added asynchronously. The test waits for the
        // fragment and then for its rows.
        waitUntil { activity.supportFragmentManager.fragments.isNotEmpty() }
        val list = activity.supportFragmentManager.fragments[0].requireView()
            .findViewById<RecyclerView>(R.id.recyclerChapters)
        // Only cc1's two children are listed; cc1 itself is excluded.
        waitUntil { list.adapter?.itemCount == 2 }
        val row = list.rowAt(1).itemView
        assertEquals("cc1y text", row.findViewById<TextView>(R.id.tvLabel).text.toString())

        row.performClick()
        assertEquals(true, activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        val result = shadowOf(activity).resultIntent
        // The result carries the parent's id, the picked row's position (1) and that child's quote
        // id (qy).
        assertEquals("cc1", result.getStringExtra(ChapterChildrenActivity.RES_CHAPTER_CHILDREN_SELECTED_CHAPTER_ID))
        assertEquals(1, result.getIntExtra(ChapterChildrenActivity.RES_CHAPTER_CHILDREN_SELECTED_ITEM_POS, -1))
        assertEquals("qy", result.getStringExtra(ChapterChildrenActivity.RES_CHAPTER_CHILDREN_SELECTED_ITEM_QUOTE_ID))
    }

    @Test
    fun theNextChapterComesFromTheCurrentChaptersOwnBranch() {
        fun add(id: String, parent: String, order: Int, quote: String) {
            app.insert("tb_chapters", "chapter_id" to id, "parent_chapter_id" to parent, "language" to "english",
                "display_order" to order, "quote_id" to quote, "is_visible" to 1)
            app.insert("tb_chapter_text", "chapter_id" to id, "chapter_text" to "$id text", "language" to "english")
        }
        // Top chapters A0, A1; each holds groups Bx0, Bx1; each group holds one chapter with a quote.
        for (a in 0..1) {
            add("A$a", "-1", a, "-1")
            for (b in 0..1) {
                add("B$a$b", "A$a", b, "-1")
                add("C$a${b}0", "B$a$b", 0, "q$a$b")
            }
        }
        val provider = ChapterProvider(app)
        // The lookup by quote q10 places the current chapter at C100, inside B10 under A1.
        provider.getChapterTitle("q10")
        // The title list that the lookup produced is passed back in to ask for the next chapter.
        provider.getNextChapterIDOf(provider.liveChapterTitleList.await(), true)
        // The next group after B10 is its sibling B11 under the same A1, not B00 from the other
        // branch.
        assertEquals("B11", provider.liveFetchNextSetInfo.await().first.chapterDBObject.chapterID)
    }
}
