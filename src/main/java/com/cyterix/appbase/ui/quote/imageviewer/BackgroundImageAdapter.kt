/*
 * Feeds a RecyclerView laid out by a FlexboxLayoutManager with GalleryImageData rows, where each
 * row's itemType picks a full-width header holder or a fixed-width image tile. The list lives only
 * in _data: getItemCount, getItemViewType and onBindViewHolder all index it, and addItem,
 * removeItem and refresh change it and then redraw everything. Taps on image tiles go to
 * galleryAdapterListener, and they are dropped while it is null.
 */
package com.cyterix.appbase.ui.quote.imageviewer

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.google.android.flexbox.FlexboxLayoutManager
import com.cyterix.appbase.R
import com.cyterix.appbase.utils.AppImageUtils

class BackgroundImageAdapter(var context: Context) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {


    /**
     * Backing list for every position, changed only through addItem, removeItem and refresh, each
     * of which is followed by notifyDataSetChanged.
     */
    private val _data = mutableListOf<GalleryImageData>()

    var galleryAdapterListener: GalleryAdapterListener? = null

    /**
     * Receives the tapped item, the position it was bound at and the clicked view; the adapter
     * never sets this listener itself.
     */
    interface GalleryAdapterListener {
        fun onClick(data: GalleryImageData, pos: Int, view: View)
    }

    // Provide a direct reference to each of the views within a data item
    // Used to cache the views within the item layout for fast access
    inner class ImageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        // Your holder should contain a member variable
        // for any view that will be set as you render a row
        var mImage: ImageView
        var addNewContainer: View

        init {
            // Does the view lookups to find each subview of the item row
            mImage = itemView.findViewById(R.id.mImage)
            addNewContainer = itemView.findViewById(R.id.addNewContainer)
        }
    }

    inner class DateViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var titleView: TextView = itemView.findViewById(R.id.dateTv)

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        // Inflate the custom layout
        val view: View
        // Any viewType other than TYPE_HEADER, including unexpected values, gets the image layout.
        if (viewType == GalleryImageData.TYPE_HEADER) {
            view = LayoutInflater.from(context).inflate(
                R.layout.gallery_header_layout,
                parent, false
            )
            return DateViewHolder(view)
        } else {
            view = LayoutInflater.from(context).inflate(
                R.layout.gallery_image_layout,
                parent, false
            )
            return ImageViewHolder(view)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val data = _data[position]
        val itemViewType = getItemViewType(position)
        if (itemViewType == GalleryImageData.TYPE_HEADER) {
            (holder.itemView.layoutParams as FlexboxLayoutManager.LayoutParams).apply {
                flexGrow = 1f
                width = ViewGroup.LayoutParams.MATCH_PARENT
                holder.itemView.layoutParams = this
            }
            val viewHolder = holder as DateViewHolder
            viewHolder.titleView.text = data.title
        } else {
            val viewHolder = holder as ImageViewHolder

            (holder.itemView.layoutParams as FlexboxLayoutManager.LayoutParams).apply {
                flexGrow = 1f
                // Tiles start at getWidth() pixels and flexGrow 1 stretches them over the row's
                // leftover space, e.g. ignoring margins a 700 px row fits three 200 px tiles that
                // grow to about 233 px each.
                width = getWidth()
                holder.itemView.layoutParams = this
            }

            holder.itemView.setOnClickListener { view ->
                galleryAdapterListener?.onClick(data, position, view)
            }
            if (data.isAddNewItem) {
                viewHolder.addNewContainer.visibility = View.VISIBLE
                // INVISIBLE rather than GONE keeps the image's layout space on the add-new tile.
                viewHolder.mImage.visibility = View.INVISIBLE
            } else {
                viewHolder.addNewContainer.visibility = View.GONE
                viewHolder.mImage.visibility = View.VISIBLE
            }

            // Only a non-empty path is loaded; a null or empty path skips the AppImageUtils call.
            data.imgPath?.let {
                if (it.isNullOrEmpty()) {
                    return@let
                }
                AppImageUtils.displayImageInImageView(it, viewHolder.mImage)
            }
        }
    }

    fun getWidth(): Int {
        return 200
    }

    override fun getItemCount(): Int {
        return _data.size
    }

    override fun getItemViewType(position: Int): Int {
        return _data.get(position).itemType
    }

    /**
     * Scans for the first item with a matching photoID; with no match, index ends equal to
     * _data.size. Only indexes from 2 upward are removed, so a match at position 0 or 1, or no
     * match, returns null. Example: with ids [h, add, a, b], removing b gives index 3 and removes
     * it.
     */
    fun removeItem(photoID: String): GalleryImageData? {
        // Remove a photo from the list
        var index = 0;
        for (i in _data) {
            if (i.photoID == photoID) {
                break;
            }
            index++
        }
        if (index > 1 && index < _data.size) {
            val item = _data.removeAt(index)
            notifyDataSetChanged()
            return item
        } else {
            return null;
        }
    }

    fun addItem(index: Int, item: GalleryImageData) {
        _data.add(index, item)
        notifyDataSetChanged()
    }

    // Add a list of items
    fun refresh(items: ArrayList<GalleryImageData>) {
        _data.addAll(items)
        notifyDataSetChanged()
    }
}
