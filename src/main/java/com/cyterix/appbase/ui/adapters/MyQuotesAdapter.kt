/*
 * Shows saved quote templates as rows of a fixed size. Each row renders its quote in a QuoteView
 * at the target width and height and shows an optional label. After rendering, a highlight pass is
 * posted to the view. Tapping the quote passes its QuoteData and the QuoteView to the listener
 * from the constructor.
 */
package com.cyterix.appbase.ui.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.cyterix.appbase.R
import com.cyterix.appbase.data.QuoteData
import com.cyterix.appbase.data.QuotesTemplateData
import com.cyterix.appbase.ui.quote.QuoteView
import com.cyterix.baseui.customviews.MTextView

import java.util.ArrayList

class MyQuotesAdapter(
    var arrQuoteData: ArrayList<QuotesTemplateData>,
    private val targetWidth: Int,
    private val targetHeight: Int,
    private var selectListener:  (QuoteData, View) -> Unit,
) : RecyclerView.Adapter<MyQuotesAdapter.ViewHolder>() {
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val quoteView = itemView.findViewById<QuoteView>(R.id.quoteView)
        val tvTemplateLabel = itemView.findViewById<MTextView>(R.id.tvTemplateLabel)
        val quoteViewContainer = itemView.findViewById<View>(R.id.quoteViewContainer)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_view_my_quote, parent, false)
        return ViewHolder(view)
    }

    fun notifyDataSetChanged(arrQuoteData: ArrayList<QuotesTemplateData>) {
        this.arrQuoteData = arrQuoteData
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return arrQuoteData.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        // getItemCount returns the list size, so i equals position here. The modulo would only
        // wrap larger positions; for example, position 7 with 5 items gives 2.
        val i = position % arrQuoteData.size

        val data = arrQuoteData[i]
        val quoteData = data.quoteData
        // The container height is forced to targetHeight on every bind, so all rows share one
        // height whatever the layout file sets.
        holder.quoteViewContainer.layoutParams.height = targetHeight

        val labelTextValue = data.labelTextValue
        // A null or empty label becomes INVISIBLE rather than GONE, so it keeps its space and rows
        // stay aligned.
        if (labelTextValue == null || labelTextValue.isEmpty()) {
            holder.tvTemplateLabel.visibility = View.INVISIBLE
        } else {
            holder.tvTemplateLabel.visibility = View.VISIBLE
        }
        holder.tvTemplateLabel.text = labelTextValue
        holder.quoteView.displayQuote(quoteData, targetWidth, targetHeight, false, true, true, 0, false)
        // onHighlight is posted, so it runs in a later main-thread message after displayQuote and
        // the rest of the bind.
        holder.quoteView.post {
            holder.quoteView.onHighlight(quoteData, false)
        }
        // The listener receives the view as well as the data.
        holder.quoteView.setOnClickListener {
            selectListener(quoteData, holder.quoteView)
        }
    }
}
