/*
 * Binds a multi-level chapter list, choosing each row's layout by whether its chapter has
 * children. getItemViewType maps rows with children to ITEM_TYPE_PARENT and the rest to
 * ITEM_TYPE_CHILD. onCreateViewHolder and onBindViewHolder both turn that into the
 * MultiLevelList's parentViewType or childViewType and give it to ChapterViewHolder for the layout
 * and the binding. Only leaf rows get a click listener that calls ChapterClickListener.
 */
package com.cyterix.appbase.ui.chapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.multilevelview.MultiLevelAdapter
import com.cyterix.appbase.data.ChapterRecyclerViewData

import java.util.ArrayList

class ChapterMultiLevelAdapter(
    val context: Context,
    private val arrChapters: ArrayList<ChapterRecyclerViewData>,
    private val chapterViewType: ChapterViewConfig.ChapterViewType.MultiLevelList,
    private val chapterViewConfig: ChapterViewConfig,
    private val chapterClickListener: ChapterClickListener
) : MultiLevelAdapter(arrChapters) {

    companion object {
        private const val ITEM_TYPE_PARENT = 0
        private const val ITEM_TYPE_CHILD = 1
    }

    /**
     * An empty children list counts as a leaf, the same as a null one.
     */
    override fun getItemViewType(position: Int): Int {
        val item = arrChapters[position]
        return if (!item.children.isNullOrEmpty())
            ITEM_TYPE_PARENT
        else
            ITEM_TYPE_CHILD
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        var chapterViewType =
            if (viewType == ITEM_TYPE_PARENT) chapterViewType.parentViewType else chapterViewType.childViewType
        val itemLayoutID = ChapterViewHolder.getLayoutID(chapterViewType)
        val view = LayoutInflater.from(context).inflate(itemLayoutID, parent, false)
        return ChapterViewHolder.getViewHolder(chapterViewType, view)
    }

    override fun onBindViewHolder(h: RecyclerView.ViewHolder, pos: Int) {
        val holder = h as ChapterViewHolder
        val chapter = arrChapters[pos]
        var chapterViewType =
            if (getItemViewType(pos) == ITEM_TYPE_PARENT) chapterViewType.parentViewType else chapterViewType.childViewType
        holder.display(chapter, chapterViewType, chapterViewConfig)
        // Rows with children open and close on a tap; a leaf is reported with its place among its
        // parent's children, as a flat page reports it.
        if (getItemViewType(pos) == ITEM_TYPE_CHILD) holder.itemView.setOnClickListener {
            // For example, the third child of its parent is reported as 2, whatever row it sits
            // on. A row with no parent link falls back to its adapter position, and a parent list
            // that lacks the chapter gives -1.
            chapterClickListener.onChapterClick(chapter, chapter.parentChapterRecyclerViewData?.children?.indexOf(chapter) ?: pos)
        }
    }
}
