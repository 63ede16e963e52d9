/*
 * Shows a selectable list of languages. The choice starts from the quotes language in
 * SharedPrefStorage and is then held only in selectedLanguage. Each bind compares the row's
 * language with selectedLanguage, ignoring case, to pick the label color and the indicator icon. A
 * tap changes selectedLanguage and then, 350 ms later, redraws every row so the check mark moves.
 */
package com.cyterix.appbase.ui.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.cyterix.appbase.R
import com.cyterix.appbase.db.SharedPrefStorage
import com.cyterix.appbase.ui.quote.FontsProvider
import com.cyterix.baseui.customviews.FontFactory
import com.cyterix.baseui.customviews.MTextView

import java.util.ArrayList

class LanguageAdapter(
    val context: Context,
    private var arrLangugaeData: ArrayList<LanguageData>,
) : RecyclerView.Adapter<LanguageAdapter.ViewHolder>() {
    private var itemLayoutID = R.layout.item_view_language

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvLanguage = itemView.findViewById<MTextView>(R.id.tvLanguage)
        val ivIndicator = itemView.findViewById<ImageView>(R.id.ivIndicator)
    }

    data class LanguageData(
        val displayValue: String,
        val language: String,
    )

    /**
     * Rows whose language matches this value, ignoring case, are drawn as checked. For example,
     * "EN" matches "en".
     */
    var selectedLanguage = SharedPrefStorage.getQuotesLanguage(context)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(itemLayoutID, parent, false)
        return ViewHolder(view)
    }

    /**
     * Swaps in a new list by reference and redraws all rows. selectedLanguage stays unchanged, so
     * it may match none of the new entries.
     */
    fun notifyDataSetChanged(arrLangugaeData: ArrayList<LanguageData>) {
        this.arrLangugaeData = arrLangugaeData
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return arrLangugaeData.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val data = arrLangugaeData[position]

        val fontAssetPath = FontsProvider.getAssetFontPath(
            context,
            FontFactory.FONT_DETAILS.IMPACT.getFontName(),
            data.language
        )
        holder.tvLanguage.setFontAssetPath(fontAssetPath)
        holder.tvLanguage.text = data.displayValue
        // Both branches set the icon and the color, because a recycled holder would otherwise keep
        // the previous row's checked state.
        var colorID = context.resources.getColor(R.color.language_item_label_unchecked)
        if (selectedLanguage.equals(data.language, true)) {
            colorID = context.resources.getColor(R.color.language_item_label_checked)
            holder.ivIndicator.setImageResource(R.drawable.ic_language_checked)
        } else {
            holder.ivIndicator.setImageResource(R.drawable.ic_language_unchecked)
        }

        holder.tvLanguage.setTextColor(colorID)

        val adapter = this
        // A tap changes only selectedLanguage. The redraw is queued on the tapped view for 350 ms
        // later, so the old check mark stays visible until then.
        holder.itemView.setOnClickListener {
            selectedLanguage = data.language
            it.postDelayed({ adapter.notifyDataSetChanged() }, 350)
        }
    }
}
