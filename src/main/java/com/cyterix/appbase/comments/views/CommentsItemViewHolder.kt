/*
 * Binds one comment record to a row view, styling it as a top-level comment, a reply, or the
 * highlighted comment shown above a reply thread. display picks the style from the record's parent
 * comment ID and the caller's isReplyMainContentItem flag. It then sets the background, avatar
 * margin and size, and hides the reply-count controls in both reply styles. Next it fills in the
 * text, avatar, like state and delete-button visibility. Every tap on the row's parts goes to the
 * optional CommentsAdapterListener along with the bound record, so the listener handles all
 * actions.
 */
package com.cyterix.appbase.comments.views

import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.cyterix.appbase.R
import com.cyterix.appbase.comments.db.CommentsDBObject
import com.cyterix.appbase.db.AppSharedPref
import com.cyterix.baseui.customviews.MButton
import com.cyterix.baseui.customviews.MTextView
import com.cyterix.baseui.packing.CircleImageView
import com.cyterix.common.utils.ViewUtils
import com.squareup.picasso.Picasso

/**
 * Views are looked up once here, so display can be called again each time the holder is reused for
 * another record.
 */
class CommentsItemViewHolder(mView: View) : RecyclerView.ViewHolder(mView) {
    val ivCommentProfile: CircleImageView = itemView.findViewById(R.id.ivCommentProfile)
    val tvCommentUserName: MTextView = itemView.findViewById(R.id.tvCommentUserName)
    val tvCommentTime: MTextView = itemView.findViewById(R.id.tvCommentTime)
    val tvCommentText: MTextView = itemView.findViewById(R.id.tvCommentText)
    /**
     * This and btnReplyCount both resolve to the same btnCommentsCount view; this typed reference
     * is used for its text and visibility.
     */
    val tvReplyCount: MButton = itemView.findViewById(R.id.btnCommentsCount)
    val tvReply: MTextView = itemView.findViewById(R.id.tvReply)
    val tvLikesCount: MTextView = itemView.findViewById(R.id.tvLikesCount)
    val btnCommentLike: ImageButton = itemView.findViewById(R.id.btnCommentLike)
    val btnDeleteComment: ImageButton = itemView.findViewById(R.id.btnDeleteComment)
    val ivCommentLikeBGView: ImageView = itemView.findViewById(R.id.ivCommentLikeBGView)
    /**
     * Same view as tvReplyCount, held as a plain View only for attaching the reply click listener.
     */
    val btnReplyCount: View = itemView.findViewById(R.id.btnCommentsCount)

    // 1- If its a reply then show some left margin
    // 2- Show other details like like count, time, like by me or not
    fun display(
        commentsData: CommentsDBObject,
        holder: CommentsItemViewHolder,
        listener: CommentsAdapter.CommentsAdapterListener?,
        picasso: Picasso,
        isReplyMainContentItem: Boolean
    ) {
        // Set parent background
        val parentCommentID = commentsData.parentCommentID
        // A record counts as a reply only when its parent ID is non-empty and not "-1"; for
        // example, null, "" and "-1" all give a top-level comment.
        val isReplyItem = !parentCommentID.isNullOrEmpty() && parentCommentID != "-1"
        val context = holder.itemView.context
        if (isReplyItem || isReplyMainContentItem) {
            val profileImagePixelWidth: Int

            // The highlighted comment keeps the full-size avatar with the general item spacing and
            // hides its like controls. Ordinary replies get a smaller avatar with the reply margin
            // and keep their like controls visible.
            if (isReplyMainContentItem) {
                holder.itemView.background =
                    ContextCompat.getDrawable(context, R.drawable.comment_reply_item_parent_bg)

                ViewUtils.setMargin(
                    holder.ivCommentProfile,
                    context.resources.getDimensionPixelSize(R.dimen.comments_item_spacing)
                )
                profileImagePixelWidth =
                    context.resources.getDimensionPixelSize(R.dimen.comments_item_profile_image_size)
                holder.btnCommentLike.visibility = View.GONE
                holder.tvLikesCount.visibility = View.GONE
            } else {
                holder.itemView.background =
                    ContextCompat.getDrawable(context, R.drawable.ripple_comment_item_bg)
                ViewUtils.setMargin(
                    holder.ivCommentProfile,
                    context.resources.getDimensionPixelSize(R.dimen.comments_reply_item_profile_h_margin)
                )
                profileImagePixelWidth =
                    context.resources.getDimensionPixelSize(R.dimen.comments_reply_item_profile_image_size)

                holder.btnCommentLike.visibility = View.VISIBLE
                holder.tvLikesCount.visibility = View.VISIBLE
            }

            // The single width is used for both dimensions, so the circular avatar stays square.
            ViewUtils.setSize(
                holder.ivCommentProfile,
                profileImagePixelWidth,
                profileImagePixelWidth
            )
            // Hide the replies count items
            holder.tvReplyCount.visibility = View.GONE
            // Both styled cases drop the reply count and the reply label, so replies offer no
            // further reply controls.
            holder.tvReply.visibility = View.GONE
        }
        // Show the main comment text
        holder.tvCommentText.text = commentsData.commentText
        holder.tvReplyCount.text = commentsData.totalReplies.toString()

        // Show the poster's name
        var showDefaultImage = true
        // Without a user object, the name text is left as it was and the default avatar is used.
        commentsData.usersDBObject?.let { user ->
            holder.tvCommentUserName.text = user.userName
            if (!user.profileImage.isNullOrEmpty()) {
                picasso.load(user.profileImage).into(holder.ivCommentProfile)
                // Only a non-empty image URL suppresses the fallback below; a null or empty URL
                // still gets the default drawable.
                showDefaultImage = false
            }

        }

        if (showDefaultImage) {
            holder.ivCommentProfile.setImageDrawable(
                ContextCompat.getDrawable(
                    context,
                    R.drawable.ic_comments_default
                )
            )
        }

        // The delete button shows only when the signed-in user ID equals the record's
        // commentUserID. INVISIBLE rather than GONE keeps the button's space in the layout.
        if (AppSharedPref.signedInUserID.get(context) == commentsData.commentUserID) {
            holder.btnDeleteComment.visibility = View.VISIBLE
        } else {
            holder.btnDeleteComment.visibility = View.INVISIBLE
        }
        // Show the likes count
        holder.tvLikesCount.text = commentsData.totalLikesCount.toString()
        // The image behind the like button appears only for records flagged isLikedByMe.
        holder.ivCommentLikeBGView.visibility =
            if (commentsData.isLikedByMe) View.VISIBLE else View.INVISIBLE
        holder.tvCommentTime.text = commentsData.getTimeText(context)

        // Set the listeners
        holder.itemView.setOnClickListener {
            // Listeners are replaced on every bind, so they always refer to the record now shown;
            // with a null listener every tap does nothing.
            listener?.onCommentItemClicked(commentsData)
        }

        holder.btnReplyCount.setOnClickListener {
            listener?.onCommentReplyBtnClicked(commentsData)
        }

        holder.ivCommentProfile.setOnClickListener {
            // Both the avatar and the name views are passed along with the record, for image taps
            // and name taps alike.
            listener?.onCommentProfileImageClick(commentsData, holder.ivCommentProfile, holder.tvCommentUserName)
        }

        holder.tvCommentUserName.setOnClickListener {
            listener?.onCommentProfileNameeClick(commentsData, holder.ivCommentProfile, holder.tvCommentUserName)
        }

        holder.btnCommentLike.setOnClickListener {
            // The count and highlight views are passed with the record, so the listener can change
            // them directly without rebinding the row.
            listener?.onCommentItemLikeBtnClicked(holder.tvLikesCount, holder.ivCommentLikeBGView, commentsData)
        }

        holder.tvLikesCount.setOnClickListener {
            // Tapping the count itself raises a separate event from tapping the like button.
            listener?.onCommentLikesUserListCountClick(commentsData)
        }

        holder.btnDeleteComment.setOnClickListener {
            listener?.onDeleteComment(commentsData)
        }
    }
}
