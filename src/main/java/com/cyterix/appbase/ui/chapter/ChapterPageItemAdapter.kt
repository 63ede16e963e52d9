/*
 * Lists one page's chapters in a RecyclerView, using one layout for all rows. The layout ID is
 * fixed once in init from the given view type via ChapterViewHolder.getLayoutID, so each row is
 * inflated and bound with that same type. Each tap reports the chapter and its adapter position to
 * ChapterClickListener.
 */
package com.cyterix.appbase.ui.chapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.cyterix.appbase.R
import com.cyterix.appbase.data.ChapterRecyclerViewData

import java.util.ArrayList

class ChapterPageItemAdapter(
    val context: Context,
    private var arrChapterRecyclerViewData: ArrayList<ChapterRecyclerViewData>,
    private val chapterViewType: ChapterViewConfig.ChapterViewType,
    private val chapterViewConfig: ChapterViewConfig,
    private val chapterClickListener: ChapterClickListener
) : RecyclerView.Adapter<ChapterViewHolder>() {
    /**
     * This default is always replaced in init.
     */
    private var itemLayoutID = R.layout.item_view_chapter_list_small

    init {
        itemLayoutID = ChapterViewHolder.getLayoutID(chapterViewType)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChapterViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(itemLayoutID, parent, false)
        return ChapterViewHolder.getViewHolder(chapterViewType, view)
    }

    /**
     * This only triggers a full rebind. The argument is not stored, so the rows show changes only
     * when they are made to the list the adapter already holds.
     */
    fun notifyDataSetChanged(arrChapterRecyclerViewData: ArrayList<ChapterRecyclerViewData>) {
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return arrChapterRecyclerViewData.size
    }

    override fun onBindViewHolder(holder: ChapterViewHolder, position: Int) {
        val chapter = arrChapterRecyclerViewData[position]
        holder.display(chapter, chapterViewType, chapterViewConfig)

        // The position is captured at bind time, so the reported value is the row's index as of
        // its last bind.
        holder.itemView.setOnClickListener {
            chapterClickListener?.onChapterClick(chapter, position)
        }
    }
}
