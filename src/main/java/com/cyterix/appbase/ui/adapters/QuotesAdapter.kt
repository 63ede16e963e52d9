/*
 * Feeds QuoteView rows to a RecyclerView from a QuoteData list, shown once or, when isInfinite is
 * set, repeated endlessly. Positions are reduced modulo the list size for item ids, binding and
 * click callbacks. notifyDataSetChanged with a list swaps it and picks the notification to send,
 * while setArrQuoteData swaps it silently.
 */
package com.cyterix.appbase.ui.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.cyterix.appbase.R
import com.cyterix.appbase.data.QuoteData
import com.cyterix.appbase.ui.quote.QuoteView

import java.util.ArrayList

class QuotesAdapter(
    private var arrQuoteData: ArrayList<QuoteData>,
    private val targetWidth: Int,
    private val targetHeight: Int,
    private val dontShowAnimation: Boolean = false
) : RecyclerView.Adapter<QuotesAdapter.ViewHolder>() {

    /**
     * Read at bind time: rows bound while it is null get no click handler.
     */
    var quoteItemClickListener: QuoteItemClickListener? = null
    /**
     * Passed through to displayQuote.
     */
    var transformImageWidth: Boolean = false
    /**
     * Read at inflation; the layout must hold a QuoteView with id quoteView.
     */
    var itemLayoutID: Int = R.layout.item_view_content
    var isInfinite: Boolean = true

    fun getArrQuoteData(): ArrayList<QuoteData> {
        return arrQuoteData
    }

    /**
     * Sends no notification; the caller must.
     */
    fun setArrQuoteData(arrQuoteData: ArrayList<QuoteData>) {
        this.arrQuoteData = arrQuoteData
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val quoteView: QuoteView = itemView.findViewById(R.id.quoteView)
    }

    /**
     * Any call turns stable ids on, whatever the argument.
     */
    override fun setHasStableIds(hasStableIds: Boolean) {
        super.setHasStableIds(true)
    }

    /**
     * The raw position keeps repeats apart: with four items and an item hash of 100, positions 1
     * and 5 give ids 101 and 105.
     */
    override fun getItemId(position: Int): Long {
        val pos = position % arrQuoteData.size
        return arrQuoteData[pos].hashCode().toLong() + position
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view: View = LayoutInflater.from(parent.context)
            .inflate(
                itemLayoutID,
                parent, false
            )
        return ViewHolder(view)
    }

    /**
     * Only notifies; the entry must already be out of the adapter's list.
     */
    fun removeItem(index: Int) {
        notifyItemRemoved(index)
    }

    fun notifyDataSetChanged(
        arrQuoteData: ArrayList<QuoteData>,
        addedToBeginning: Boolean = false
    ) {
        this.arrQuoteData = arrQuoteData
        if (arrQuoteData.size > 0 && !isInfinite) {
            if (addedToBeginning) {
                // Items going to the beginning shift every position, so the whole data set is
                // refreshed.
                notifyDataSetChanged()
            } else {
                // Fits one item appended at the end.
                notifyItemInserted(arrQuoteData.size - 1)
            }
        } else {
            notifyDataSetChanged()
        }
    }

    // In infinite mode the list wraps around, so positions are taken modulo the data size
    override fun getItemCount(): Int {
        return when {
            arrQuoteData.size == 0 -> 0
            isInfinite -> Integer.MAX_VALUE
            else -> arrQuoteData.size
        }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Position 7 in a five-item list binds item 2, and the click callback gets 2.
        val pos = position % arrQuoteData.size
        val quoteData = arrQuoteData[pos]
        holder.quoteView.displayQuote(
            quoteData,
            targetWidth, targetHeight,
            dontShowAnimation,
            true,
            transformImageWidth
        )

        quoteItemClickListener?.let {
            holder.quoteView.setOnClickListener {
                quoteItemClickListener!!.onQuoteClick(pos, it as QuoteView)
            }
        }
    }

    interface QuoteItemClickListener {
        fun onQuoteClick(positionInList: Int, quoteView: QuoteView)
    }
}
