/*
 * Shows a comment list in a RecyclerView where position 0 is always a header row and every other
 * position is a comment. The header is an empty placeholder object kept inside the same list the
 * adapter was given. addHeaderData inserts it at construction and again whenever
 * notifyDataSetChanged receives a new list, so item counts and positions include it. The header
 * row shows the signed-in user's picture and an add-comment prompt. CommentsItemViewHolder binds
 * every other row, and clicks from both reach the host through commentsAdapterListener.
 */
package com.cyterix.appbase.comments.views

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cyterix.appbase.R
import com.cyterix.appbase.comments.db.CommentsDBObject
import com.cyterix.appbase.db.AppSharedPref
import com.cyterix.appbase.ui.activities.ActivityProfileNew
import com.cyterix.appbase.utils.FileUtils
import com.cyterix.baseui.customviews.MTextView
import com.cyterix.baseui.packing.CircleImageView
import com.cyterix.common.logging.Logger
import com.cyterix.common.utils.ViewUtils
import com.squareup.picasso.Picasso

class CommentsAdapter(
    val context: Context,
    private var arrCommentsData: ArrayList<CommentsDBObject>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var ITEM_VIEW_TYPE_HEADER: Int = 0
    /**
     * The host sets this before clicks arrive; while it is null, taps on the header prompt do
     * nothing.
     */
    var commentsAdapterListener: CommentsAdapterListener? = null
    /**
     * Makes addHeaderData run once per list; notifyDataSetChanged clears it before handing over a
     * new list.
     */
    private var isHeaderItemAdded = false
    private val ITEM_VIEW_TYPE_CONTENT = 1
    private var itemLayoutID = R.layout.comments_item_view
    /**
     * One Picasso instance is shared by the header and every row holder.
     */
    private val picasso = Picasso.get()

    init {
        addHeaderData()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        if (viewType == ITEM_VIEW_TYPE_HEADER) {
            val view = inflater.inflate(R.layout.comments_item_view_header, parent, false)
            return ViewHolderHeader(view)
        }
        val view = inflater.inflate(itemLayoutID, parent, false)
        return CommentsItemViewHolder(view)
    }

    fun notifyDataSetChanged(arrCommentsData: ArrayList<CommentsDBObject>) {
        this.arrCommentsData = arrCommentsData
        isHeaderItemAdded = false
        addHeaderData()
        notifyDataSetChanged()
    }

    private fun addHeaderData() {
        if (isHeaderItemAdded) return
        isHeaderItemAdded = true
        // A first item with a null or empty commentID is taken as the placeholder. A list that
        // already carries one, for example a list this adapter already prepared and that is passed
        // back in, does not get a second header.
        if (!arrCommentsData.isNullOrEmpty() && arrCommentsData.get(0).commentID.isNullOrEmpty()) {
            // This means header is added already
            Logger.d(TAG, "Already header added")
            return
        }
        // All fields are empty; the header binding reads none of them, so only its position
        // matters.
        arrCommentsData.add(0, CommentsDBObject("", "", "", "", "", ""))
    }

    /**
     * Relies on the header at index 0. addHeaderData always leaves at least that item, so index 1
     * is a valid insert point and puts the new comment first, right below the header.
     */
    fun newItemAdded(commentsDBObject: CommentsDBObject) {
        arrCommentsData.add(1, commentsDBObject)
        notifyItemInserted(1)
    }

    fun deleteItem(commentsDBObject: CommentsDBObject) {
        val commentIDToBeDeleted = commentsDBObject.commentID
        var indexFound = -1
        // The loop does not stop at a match, so if several items share the ID, only the last one
        // found is removed.
        arrCommentsData.forEachIndexed { index, item ->
            val commentID = item.commentID
            if (commentID == commentIDToBeDeleted) {
                indexFound = index
            }
        }
        // An ID that is not found leaves both the list and the views untouched.
        if (indexFound >= 0) {
            arrCommentsData.removeAt(indexFound)
            notifyItemRemoved(indexFound)
        }
    }

    override fun getItemCount(): Int {
        return arrCommentsData.size
    }

    /**
     * The type depends only on position, so whatever sits at index 0 is bound as the header.
     */
    override fun getItemViewType(position: Int): Int {
        if (position == 0) {
            return ITEM_VIEW_TYPE_HEADER
        }
        return ITEM_VIEW_TYPE_CONTENT
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = arrCommentsData[position]
        if (getItemViewType(position) == ITEM_VIEW_TYPE_HEADER) {
            (holder as ViewHolderHeader).apply {
                // loadProfileImage may return null; the header picture is then left as it was.
                val creator = FileUtils.loadProfileImage(
                    context,
                    picasso
                )

                creator?.placeholder(R.drawable.ic_comments_default)
                    ?.into(ivProfileMe)

                tvCommentClick.setOnClickListener {
                    commentsAdapterListener?.onCommentAddClicked()
                }

                // Opens the signed-in user's own profile and passes the picture view along;
                // nothing happens if no Activity can be found behind the context.
                ivProfileMe.setOnClickListener {
                    val activity = ViewUtils.getActivity(context)
                    if (activity != null) {
                        ActivityProfileNew.startActivity(
                            activity,
                            AppSharedPref.signedInUserID.get(context),
                            ivProfileMe,
                            null
                        )
                    }
                }
            }
        } else {
            (holder as CommentsItemViewHolder).display(
                item,
                holder,
                commentsAdapterListener,
                picasso,
                false
            )
        }
    }

    class ViewHolderHeader(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val ivProfileMe: CircleImageView = itemView.findViewById(R.id.ivProfileMe)
        val tvCommentClick: MTextView = itemView.findViewById(R.id.tvCommentClick)
    }

    /**
     * Callbacks from the header and rows to the host screen. CommentsAdapterListenerImpl supplies
     * all of them except the item-click and reply callbacks.
     */
    interface CommentsAdapterListener {
        fun onCommentItemClicked(commentsDBObject: CommentsDBObject)
        fun onCommentReplyBtnClicked(commentsDBObject: CommentsDBObject)
        fun onCommentItemLikeBtnClicked(
            tvLikesCount: TextView,
            ivCommentLikeBGView: ImageView,
            commentsDBObject: CommentsDBObject
        )

        fun onDeleteComment(commentsDBObject: CommentsDBObject)
        fun onCommentProfileImageClick(
            commentsDBObject: CommentsDBObject,
            ivProfile: ImageView,
            tvProfileName: TextView
        )

        fun onCommentProfileNameeClick(
            commentsDBObject: CommentsDBObject,
            ivProfile: ImageView,
            tvProfileName: TextView
        )

        fun onCommentAddClicked()
        fun onCommentLikesUserListCountClick(commentsDBObject: CommentsDBObject)
    }

    companion object {
        private val TAG = CommentsAdapter::class.java.simpleName
    }
}
