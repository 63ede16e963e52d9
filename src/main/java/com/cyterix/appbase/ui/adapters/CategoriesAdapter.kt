/*
 * Shows tag entries in a RecyclerView. Each cell gets a label in a font chosen by the entry's
 * language, a background color parsed from the entry, and a background image. Tapping a cell posts
 * the entry's tag string to the shared MutableLiveData, where observers receive it.
 * notifyDataSetChanged(list) replaces the whole list, and every row is bound again.
 */
package com.cyterix.appbase.ui.adapters

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.RecyclerView

import com.cyterix.appbase.R
import com.cyterix.appbase.data.TagData
import com.cyterix.appbase.db.SharedPrefStorage
import com.cyterix.appbase.ui.quote.FontsProvider
import com.cyterix.appbase.utils.AppImageUtils
import com.cyterix.appbase.utils.StringsHelper
import com.cyterix.baseui.customviews.FontFactory
import com.cyterix.baseui.customviews.MTextView

import java.util.ArrayList

class CategoriesAdapter(
    val context: Context,
    private var arrTagsData: ArrayList<TagData>,
    private val liveDataSelectedTag: MutableLiveData<String>,
) : RecyclerView.Adapter<CategoriesAdapter.ViewHolder>() {
    private var itemLayoutID = R.layout.item_view_category

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvLabel = itemView.findViewById<MTextView>(R.id.tvLabel)
        val viewContainer = itemView.findViewById<View>(R.id.viewContainer)
        val ivBG = itemView.findViewById<ImageView>(R.id.ivCategoryBG)
    }

    data class LanguageData(
        val displayValue: String,
        val language: String,
    )

    var selectedLanguage = SharedPrefStorage.getQuotesLanguage(context)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(itemLayoutID, parent, false)
        return ViewHolder(view)
    }

    /**
     * Keeps a reference to the passed list instead of copying it, so later edits to that list
     * appear on the next bind. A full redraw follows because no diff is computed.
     */
    fun notifyDataSetChanged(arrTagsData: ArrayList<TagData>) {
        this.arrTagsData = arrTagsData
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return arrTagsData.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val data = arrTagsData[position]

        // The font path is looked up on every bind from the entry's language, so entries in
        // different languages can get different assets for the same IMPACT font name.
        val fontAssetPath = FontsProvider.getAssetFontPath(
            context,
            FontFactory.FONT_DETAILS.IMPACT.getFontName(),
            data.language
        )
        holder.tvLabel.setFontAssetPath(fontAssetPath)
        holder.tvLabel.text = data.tagLabel
        // StringsHelper's toColor extension turns data.color into a color int, with white passed
        // as the fallback argument.
        holder.viewContainer.setBackgroundColor(with(StringsHelper) { data.color.toColor(Color.parseColor("#ffffff")) })

        val drawable =
            AppImageUtils.getDrawableImage(holder.tvLabel.context.applicationContext, data.img)
        holder.ivBG.setImageDrawable(drawable)
        // postValue sends the tag to the main thread asynchronously rather than setting it
        // immediately. The listener is set again on each bind, so a recycled view reports the
        // entry it now shows.
        holder.itemView.setOnClickListener {
            liveDataSelectedTag.postValue(data.tag)
        }
    }
}
