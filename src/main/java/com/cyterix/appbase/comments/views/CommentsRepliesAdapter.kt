/*
 * Feeds a reply thread to a RecyclerView with a fixed row order. Position 0 shows the list's first
 * record styled as the highlighted main comment, position 1 is a header for adding a reply, and
 * positions 2 onward are replies. The header is a blank placeholder record placed in the data list
 * itself at index 1, so list indices and adapter positions stay equal. Comment rows are bound
 * through CommentsItemViewHolder.display with the shared listener, while header taps call
 * onCommentAddClicked. notifyDataSetChanged(list), newItemAdded and deleteItem keep the list and
 * the RecyclerView notifications in step.
 */
package com.cyterix.appbase.comments.views

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.cyterix.appbase.R
import com.cyterix.appbase.comments.db.CommentsDBObject
import com.cyterix.appbase.utils.FileUtils
import com.cyterix.baseui.customviews.MTextView
import com.cyterix.baseui.packing.CircleImageView
import com.cyterix.common.utils.ViewUtils
import com.squareup.picasso.Picasso

/**
 * Adapter for showing the replies on a comment
 * @param context            The calling activity context
 * @param arrCommentsData   The item data for showing the comments
 */
class CommentsRepliesAdapter(
    val context: Context,
    private var arrCommentsData: ArrayList<CommentsDBObject>
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Row types double as positions: type 0 at position 0, type 1 at position 1, and type 2
     * everywhere after.
     */
    private var ITEM_VIEW_TYPE_MAIN_COMMENT = 0
    private val ITEM_VIEW_TYPE_HEADER = 1
    private val ITEM_VIEW_TYPE_CONTENT = 2
    private var itemLayoutID = R.layout.comments_item_view
    /**
     * Picasso.get() returns the global instance, which every bound row shares.
     */
    private val picasso = Picasso.get()
    var commentsAdapterListener: CommentsAdapter.CommentsAdapterListener? = null

    init {
        // The header is inserted into the constructor's list, which is the caller's own ArrayList
        // object, so that list changes too.
        addHeaderData()
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val context = parent.context
        val inflater = LayoutInflater.from(context)
        if (viewType == ITEM_VIEW_TYPE_HEADER) {
            val contactView =
                inflater.inflate(R.layout.comments_item_view_header, parent, false)
            return ViewHolderHeader(contactView)
        }
        val contactView = inflater.inflate(R.layout.comments_item_view, parent, false)
        // The main comment and the replies use the same holder; only display's flag tells them
        // apart.
        return CommentsItemViewHolder(contactView)
    }

    /**
     * Guards against inserting a second placeholder into the same list.
     */
    private var isHeaderItemAdded: Boolean = false
    fun notifyDataSetChanged(arrCommentsData: ArrayList<CommentsDBObject>) {
        this.arrCommentsData = arrCommentsData
        // Reset so the replacement list gets its own placeholder at index 1 before the full
        // refresh.
        isHeaderItemAdded = false
        addHeaderData()
        notifyDataSetChanged()
    }

    private fun addHeaderData() {
        if (isHeaderItemAdded) {
            return
        }

        // An empty list gets no header; with one record, the header becomes position 1 and the
        // count becomes 2.
        if (arrCommentsData.size > 0) {
            isHeaderItemAdded = true
            // The header branch of onBindViewHolder never reads this record, so blank fields are
            // enough; it only occupies position 1.
            val headerObject = CommentsDBObject(
                time = "",
                quoteID = "",
                commentText = "",
                commentUserID = "",
                commentID = "",
                parentCommentID = ""
            )
            // ITEM_VIEW_TYPE_CONTENT - 1 is 1, the header position.
            arrCommentsData.add(ITEM_VIEW_TYPE_CONTENT - 1, headerObject)
        }
    }

    fun newItemAdded(commentsDBObject: CommentsDBObject) {
        // Index 2 is the first reply slot, so a new reply appears directly below the header; for
        // example, [main, header, r1] becomes [main, header, new, r1].
        arrCommentsData.add(ITEM_VIEW_TYPE_CONTENT, commentsDBObject)
        notifyItemInserted(ITEM_VIEW_TYPE_CONTENT)
    }

    fun deleteItem(commentsDBObject: CommentsDBObject) {
        var index = -1
        var indexSelf = 0
        // indexSelf advances only past non-matching rows, so it equals the row's position when the
        // match is reached. For example, deleting r1 from [main, header, r1] gives index 2. With
        // no match, index stays -1 and nothing changes.
        arrCommentsData.forEach {
            if (it.commentID == commentsDBObject.commentID) {
                index = indexSelf
            } else {
                indexSelf++
            }
        }

        if (index >= 0) {
            arrCommentsData.removeAt(index)
            notifyItemRemoved(index)
        }
    }

    /**
     * Includes the main comment and header rows, so a thread with n replies reports n + 2.
     */
    override fun getItemCount(): Int = arrCommentsData.size

    override fun getItemViewType(position: Int): Int {
        return if (position == 0) {
            ITEM_VIEW_TYPE_MAIN_COMMENT
        } else if (position == 1) {
            ITEM_VIEW_TYPE_HEADER
        } else {
            ITEM_VIEW_TYPE_CONTENT
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val commentsData = arrCommentsData[position]
        val itemViewType = getItemViewType(position)
        if (itemViewType == ITEM_VIEW_TYPE_HEADER) {
            val headerHolder = holder as ViewHolderHeader

            // Loads the profile image file from FileUtils, showing the default comments drawable
            // until it loads.
            picasso.load(FileUtils.getProfileImageFile(context))
                .placeholder(R.drawable.ic_comments_default).into(headerHolder.ivProfileMe)
            headerHolder.tvCommentClick.text = context.getString(R.string.comments_reply_input_hint)
            headerHolder.tvCommentClick.setOnClickListener {
                commentsAdapterListener?.onCommentAddClicked()
            }
            // The header avatar gets the reply margin and image size, the same dimensions reply
            // rows use.
            ViewUtils.setMargin(
                headerHolder.ivProfileMe,
                context.resources.getDimensionPixelSize(R.dimen.comments_reply_item_profile_h_margin)
            )
            val profileImageWidth =
                context.resources.getDimensionPixelSize(R.dimen.comments_reply_item_profile_image_size)

            headerHolder.ivProfileMe.layoutParams.width = profileImageWidth
            headerHolder.ivProfileMe.layoutParams.height = profileImageWidth
            // requestLayout makes the changed width and height take effect.
            headerHolder.ivProfileMe.requestLayout()
        } else {
            val commentsItemViewHolder = holder as CommentsItemViewHolder
            // Only position 0 passes isReplyMainContentItem as true, giving it the highlighted
            // main-comment style.
            commentsItemViewHolder.display(
                commentsData = commentsData,
                holder = commentsItemViewHolder,
                listener = commentsAdapterListener,
                picasso = picasso,
                isReplyMainContentItem = itemViewType == ITEM_VIEW_TYPE_MAIN_COMMENT
            )
        }
    }

    /**
     * View holder for the header view
     */
    class ViewHolderHeader(mView: View) : RecyclerView.ViewHolder(mView) {
        val ivProfileMe: CircleImageView = itemView.findViewById(R.id.ivProfileMe)
        val tvCommentClick: MTextView = itemView.findViewById(R.id.tvCommentClick)
    }
}
