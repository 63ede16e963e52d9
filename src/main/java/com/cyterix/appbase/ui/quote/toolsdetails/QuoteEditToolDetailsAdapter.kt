/*
 * Shows a list of editor tool items in a RecyclerView and reports the tapped item through
 * selectListener. Holders and layouts are picked from the first item only, while each position is
 * bound with its own data. The list can be swapped later through notifyDataSetChanged(arrData).
 */
package com.cyterix.appbase.ui.quote.toolsdetails

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.cyterix.common.logging.Logger

class QuoteEditToolDetailsAdapter(
    val context: Context,
    private var arrData: ArrayList<EditToolDetailItemData>,
    private var selectListener: (EditToolDetailItemData) -> Unit
) : RecyclerView.Adapter<EditToolsDetailViewHolder>() {

    /**
     * viewType is ignored, so every row uses the holder and layout chosen for arrData[0]. A list
     * that mixes item types makes display throw ClassCastException, which onBindViewHolder catches
     * and logs.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EditToolsDetailViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val itemView =
            inflater.inflate(
                EditToolsDetailViewHolder.getLayoutID(arrData[0]),
                parent,
                false
            )
        return EditToolsDetailViewHolder.getViewHolder(arrData[0], itemView)
    }

    override fun getItemCount(): Int {
        return arrData.size
    }

    override fun onBindViewHolder(holder: EditToolsDetailViewHolder, position: Int) {
        val data = arrData[position]
        try {
            holder.display(data)
            // The listener captures the item bound at this moment, so a rebind replaces it.
            holder.itemView.setOnClickListener { selectListener(data) }
        } catch (ce: ClassCastException) {
            Logger.e(TAG, "Exception in displaying data ${ce.message}")
        }
    }

    /**
     * Stores the caller's list as given and rebinds every row.
     */
    fun notifyDataSetChanged(arrData: ArrayList<EditToolDetailItemData>) {
        this.arrData = arrData
        notifyDataSetChanged()
    }

    companion object {
        private const val TAG = "QuoteEditToolDetailsAdapter"
    }
}
