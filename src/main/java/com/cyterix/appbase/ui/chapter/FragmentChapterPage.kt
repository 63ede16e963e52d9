/*
 * Shows one chapter's children as a list inside a pager page. The view type fixed when the page is
 * built decides the path taken. MultiLevelList goes to a multi-level adapter in a
 * MultiLevelRecyclerView. Every other type goes to ChapterPageItemAdapter in a plain RecyclerView,
 * whose layout manager follows the type.
 */
package com.cyterix.appbase.ui.chapter

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.multilevelview.MultiLevelRecyclerView
import com.cyterix.appbase.R
import com.cyterix.appbase.data.ChapterRecyclerViewData

class FragmentChapterPage(
    private val chapterRecyclerViewData: ChapterRecyclerViewData,
    private val chapterViewConfig: ChapterViewConfig,
    private val chapterClickListener: ChapterClickListener,
    private val chapterViewType: ChapterViewConfig.ChapterViewType
): Fragment() {
    companion object {
        /**
         * Builds the page with an empty arguments Bundle, and all the data travels through the
         * constructor rather than the Bundle.
         */
        fun getFragment(
            chapterRecyclerViewData: ChapterRecyclerViewData,
            chapterViewConfig: ChapterViewConfig,
            chapterClickListener: ChapterClickListener,
            chapterViewType: ChapterViewConfig.ChapterViewType
        ): FragmentChapterPage {
            return FragmentChapterPage(chapterRecyclerViewData, chapterViewConfig, chapterClickListener, chapterViewType).apply {
                arguments = Bundle()
            }
        }
    }

    private val TAG: String = "FragmentChapterPage"

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_chapter_pager, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val arguments = arguments
        if (arguments != null && arguments.containsKey("")) {

        }
        super.onViewCreated(view, savedInstanceState)
        // Binding runs here rather than in onCreateView because the helpers find views through
        // requireView, which throws until onCreateView has returned a view.
        displayItems(view)
    }

    private fun displayItems(view: View) {
        // children must really be an ArrayList, or this cast throws ClassCastException.
        val arrItems: ArrayList<ChapterRecyclerViewData> = chapterRecyclerViewData.children as ArrayList<ChapterRecyclerViewData>

        // The smart cast in the MultiLevelList branch works because chapterViewType is a private
        // val.
        when(chapterViewType) {
            is ChapterViewConfig.ChapterViewType.MultiLevelList -> {
                displayMultiLevelListAdapter(view, arrItems, chapterViewType)
            }
            else -> {
                displayRecyclerAdapter(view, arrItems, chapterViewType)
            }
        }
    }

    private fun displayMultiLevelListAdapter(
        view: View, arrItems: ArrayList<ChapterRecyclerViewData>,
        chapterViewType: ChapterViewConfig.ChapterViewType.MultiLevelList
    ) {
        // Both lists live in the same layout, so the multi-level view is shown and the plain
        // RecyclerView is hidden before anything is bound.
        requireView().findViewById<MultiLevelRecyclerView>(R.id.multiLevelListChapters).visibility = View.VISIBLE
        requireView().findViewById<RecyclerView>(R.id.recyclerChapters).visibility = View.GONE

        val adapter: ChapterMultiLevelAdapter = ChapterMultiLevelAdapter(
            view.context, arrItems, chapterViewType, chapterViewConfig, chapterClickListener)

        // Multi-level rows are laid out by a vertical LinearLayoutManager.
        requireView().findViewById<MultiLevelRecyclerView>(R.id.multiLevelListChapters).layoutManager =
            LinearLayoutManager(view.context)

        requireView().findViewById<MultiLevelRecyclerView>(R.id.multiLevelListChapters).adapter = adapter
    }

    private fun displayRecyclerAdapter(
        view: View,
        arrItems: ArrayList<ChapterRecyclerViewData>,
        chapterViewType: ChapterViewConfig.ChapterViewType
    ) {
        val adapter: ChapterPageItemAdapter = ChapterPageItemAdapter(
            view.context, arrItems, chapterViewType, chapterViewConfig, chapterClickListener)

        // Grid uses its columns as the span count, so Grid() with the default of 2 gives two items
        // per row, while ListSmall gets a vertical linear list.
        when(chapterViewType) {
            is ChapterViewConfig.ChapterViewType.Grid -> {
                requireView().findViewById<RecyclerView>(R.id.recyclerChapters).layoutManager =
                    GridLayoutManager(context, chapterViewType.columns, GridLayoutManager.VERTICAL, false)
            }
            is ChapterViewConfig.ChapterViewType.ListSmall -> {
                requireView().findViewById<RecyclerView>(R.id.recyclerChapters).layoutManager =
                    LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
            }
            else -> {
            }
        }

        requireView().findViewById<RecyclerView>(R.id.recyclerChapters).adapter = adapter
    }
}
