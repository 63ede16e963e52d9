/*
 * Binds chapter rows for a MultiLevelAdapter that is built from the same list. Each row shows only
 * the text from the chapter's chapterTextDBObject.
 */
package com.cyterix.appbase.ui.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.multilevelview.MultiLevelAdapter
import com.cyterix.appbase.R
import com.cyterix.appbase.data.ChapterRecyclerViewData
import com.cyterix.baseui.customviews.MTextView

import java.util.ArrayList

class ChapterListAdapter(
    val context: Context,
    val arrChapters: ArrayList<ChapterRecyclerViewData>
) : MultiLevelAdapter(arrChapters) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view =
            LayoutInflater.from(context).inflate(R.layout.item_view_chapter, parent, false)
        return Holder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // onCreateViewHolder only ever creates Holder, so this cast holds for every view type.
        holder as Holder
        // Indexing arrChapters by position relies on the parent adapter's positions matching this
        // same list.
        val chapter = arrChapters[position]
        holder.tvLabel.text = chapter.chapterTextDBObject.text
    }

    private class Holder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        val tvLabel = itemView.findViewById<MTextView>(R.id.tvLabel)
    }
}
