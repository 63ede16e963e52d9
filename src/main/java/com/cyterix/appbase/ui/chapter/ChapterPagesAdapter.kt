/*
 * Feeds a ViewPager2 one FragmentChapterPage per entry of tabChildren, so each tab page shows one
 * chapter's children. Every page gets the same config, click listener and view type, and only the
 * chapter data changes with position.
 */
package com.cyterix.appbase.ui.chapter

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter

import com.cyterix.appbase.data.ChapterRecyclerViewData

class ChapterPagesAdapter(
    activity: AppCompatActivity,
    private val tabChildren: ArrayList<ChapterRecyclerViewData>,
    private val chapterViewConfig: ChapterViewConfig,
    private val chapterClickListener: ChapterClickListener,
    private val chapterViewType: ChapterViewConfig.ChapterViewType
) : FragmentStateAdapter(activity) {

    /**
     * The page count follows the list size, so an empty list gives a pager with no pages.
     */
    override fun getItemCount(): Int {
        return tabChildren.size
    }

    fun getItemAt(index: Int): ChapterRecyclerViewData {
        return tabChildren[index]
    }

    override fun createFragment(position: Int): Fragment {
        return FragmentChapterPage.getFragment(
            tabChildren[position], chapterViewConfig, chapterClickListener, chapterViewType)
    }
}
