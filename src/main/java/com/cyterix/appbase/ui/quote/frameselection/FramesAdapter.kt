/*
 * Binds each frame entry to a FrameImageView in the grid, showing the same image path in every
 * cell, and reports taps through selectListener. The cell at POSITION_NO_IMAGE is the "no image"
 * choice, and its frameImg is set to null before it is passed on.
 */
package com.cyterix.appbase.ui.quote.frameselection

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.cyterix.appbase.R
import com.cyterix.appbase.data.QuoteFrameData
import com.cyterix.appbase.ui.quote.FrameImageView

class FramesAdapter(
    private var arrFrameData: ArrayList<QuoteFrameData>,
    private var imgPath: String?,
    private var selectListener: (selectedFrameData: QuoteFrameData) -> Unit
) :
    RecyclerView.Adapter<FramesAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
                LayoutInflater.from(parent.context).inflate(R.layout.item_view_frame_selection, parent, false)
        return ViewHolder(view)
    }

    /**
     * Replaces the whole list and redraws every cell. No per-item change notifications are sent.
     */
    fun notifyDataSetChanged(_arrFrameData: ArrayList<QuoteFrameData>) {
        this.arrFrameData = _arrFrameData
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return arrFrameData.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val frameImageView = holder.frameImageView
        frameImageView.displayFrame(arrFrameData[position])
        // Every cell previews the same image under its own frame.
        frameImageView.displayImage(imgPath, 0, false)

        holder.itemView.setOnClickListener {
            // position is captured at bind time. For the first cell, frameImg is cleared on the
            // list's own object, so it stays null on later binds and taps.
            if (position == POSITION_NO_IMAGE) {
                arrFrameData[position].frameImg = null
            }
            selectListener.invoke(arrFrameData[position])
        }
    }


    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * The cast throws ClassCastException if the layout's frameImg view is not a
         * FrameImageView.
         */
        val frameImageView: FrameImageView = itemView.findViewById<View>(R.id.frameImg) as FrameImageView
    }

    companion object {
        const val POSITION_NO_IMAGE = 0

    }

}
