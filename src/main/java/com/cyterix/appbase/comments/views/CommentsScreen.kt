/*
 * Lays out a comments sheet that switches between two lists: the comments of one content in
 * rvComments and, over them, the replies of one comment in rvReplies. onFinishInflate binds the
 * views and buttons, and setUp then gives the content id, the model and one adapter listener that
 * both adapters share. replyParent holds which mode is shown: showReplies sets it and asks the
 * model for that comment's replies, and showComments clears it. The display and on-callbacks are
 * called from outside with model results, and each checks replyParent so that results for a
 * comment no longer shown are dropped.
 */
package com.cyterix.appbase.comments.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cyterix.appbase.R
import com.cyterix.appbase.comments.db.CommentsDBObject
import com.cyterix.appbase.comments.models.CommentsModel
import com.cyterix.common.HardWareUtils

/**
 * Content of the comments sheet (comments_bottom_sheet): the comments of one content under an
 * add-comment header, the replies of one comment shown over them, and the box where a comment or
 * reply is written. Comments are read and written through the CommentsModel given to setUp.
 */
class CommentsScreen(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    /**
     * Lets the host close the sheet; the close button does nothing but forward to it.
     */
    interface CommentScreenListener {
        fun onCloseClicked()
    }

    private var commentScreenListener: CommentScreenListener? = null
    private var contentID: String? = null
    private var commentsModel: CommentsModel? = null
    private var adapterListener: CommentsAdapter.CommentsAdapterListener? = null
    private var commentsAdapter: CommentsAdapter? = null
    private var repliesAdapter: CommentsRepliesAdapter? = null
    /**
     * Starts as the list handed to CommentsAdapter and is replaced by displayComments; reply
     * counts are changed on its items in place.
     */
    private var arrComments = ArrayList<CommentsDBObject>()

    /** The comment whose replies are shown; null while the comments are shown. */
    private var replyParent: CommentsDBObject? = null

    /**
     * Bound in onFinishInflate, so setUp and every method that touches these views must run after
     * inflation, or Kotlin throws UninitializedPropertyAccessException.
     */
    private lateinit var rvComments: RecyclerView
    private lateinit var rvReplies: RecyclerView
    private lateinit var commentBox: View
    private lateinit var ivProfileMeComment: ImageView
    private lateinit var etComment: EditText
    private lateinit var btnRepliesBack: View

    override fun onFinishInflate() {
        super.onFinishInflate()
        rvComments = findViewById(R.id.recyclerComments)
        rvReplies = findViewById(R.id.recyclerReplies)
        commentBox = findViewById(R.id.commentBox)
        ivProfileMeComment = findViewById(R.id.ivProfileMeComment)
        etComment = findViewById(R.id.etComment)
        btnRepliesBack = findViewById(R.id.btnRepliesBack)

        rvComments.layoutManager = LinearLayoutManager(context)
        rvReplies.layoutManager = LinearLayoutManager(context)

        findViewById<View>(R.id.btnCloseComments).setOnClickListener {
            commentScreenListener?.onCloseClicked()
        }
        btnRepliesBack.setOnClickListener { showComments() }
        findViewById<View>(R.id.btnSendComment).setOnClickListener { sendComment() }
    }

    fun setCommentScreenListener(listener: CommentScreenListener) {
        commentScreenListener = listener
    }

    /**
     * Builds the listener that showReplies also hands to each new replies adapter; before setUp,
     * contentID is null, so showReplies returns without doing anything.
     */
    fun setUp(contentID: String, commentsModel: CommentsModel) {
        this.contentID = contentID
        this.commentsModel = commentsModel
        val listener = object : CommentsAdapterListenerImpl(
            context, commentBox, ivProfileMeComment, etComment, rvComments, commentsModel
        ) {
            // Tapping a comment of the list opens its replies; in the replies nothing opens.
            override fun onCommentItemClicked(commentsDBObject: CommentsDBObject) {
                if (replyParent == null) showReplies(commentsDBObject)
            }

            override fun onCommentReplyBtnClicked(commentsDBObject: CommentsDBObject) {
                showReplies(commentsDBObject)
            }
        }
        adapterListener = listener
        commentsAdapter = CommentsAdapter(context, arrComments).apply {
            commentsAdapterListener = listener
        }
        rvComments.adapter = commentsAdapter
    }

    /**
     * Redraws the rows, whose header image, like state and delete button follow the signed-in
     * user.
     */
    fun refresh() {
        commentsAdapter?.notifyDataSetChanged()
        repliesAdapter?.notifyDataSetChanged()
    }

    fun displayComments(commentsList: ArrayList<CommentsDBObject>) {
        arrComments = commentsList
        commentsAdapter?.notifyDataSetChanged(commentsList)
    }

    /**
     * Replies of a comment other than the one shown are ignored. The shown comment heads the
     * list, with the reply header under it.
     */
    fun displayReplies(parentCommentID: String, commentsList: ArrayList<CommentsDBObject>) {
        // Example: with the replies of "c1" open, a result for "c2" is dropped; a result for "c1"
        // with three replies becomes the parent plus three rows, and the parent's count is set to
        // 3.
        val parent = replyParent ?: return
        if (parent.commentID != parentCommentID) return
        parent.totalReplies = commentsList.size
        val list = ArrayList<CommentsDBObject>()
        list.add(parent)
        list.addAll(commentsList)
        repliesAdapter?.notifyDataSetChanged(list)
    }

    fun onNewCommentAdded(commentsDBObject: CommentsDBObject) {
        commentsAdapter?.newItemAdded(commentsDBObject)
        rvComments.scrollToPosition(0)
    }

    fun onNewReplyAdded(commentsDBObject: CommentsDBObject) {
        // Only the first comment with the reply's parent id gets its count raised; the replies
        // list grows only when that parent's replies are open.
        arrComments.firstOrNull { it.commentID == commentsDBObject.parentCommentID }?.let {
            it.totalReplies++
            commentsAdapter?.notifyDataSetChanged()
        }
        if (replyParent?.commentID == commentsDBObject.parentCommentID) {
            repliesAdapter?.newItemAdded(commentsDBObject)
        }
    }

    fun onDeleteComment(commentsDBObject: CommentsDBObject) {
        val parentCommentID = commentsDBObject.parentCommentID
        // A null, empty or top-level parent id marks a comment; any other id marks a reply to that
        // comment.
        if (parentCommentID.isNullOrEmpty() || parentCommentID == CommentsModel.TOP_LEVEL_PARENT_ID) {
            commentsAdapter?.deleteItem(commentsDBObject)
            // Deleting the comment whose replies are open closes the replies view.
            if (replyParent?.commentID == commentsDBObject.commentID) showComments()
        } else {
            arrComments.firstOrNull { it.commentID == parentCommentID }?.let {
                // The count stops at zero, so a repeated delete never makes it negative.
                if (it.totalReplies > 0) it.totalReplies--
                commentsAdapter?.notifyDataSetChanged()
            }
            if (replyParent?.commentID == parentCommentID) repliesAdapter?.deleteItem(commentsDBObject)
        }
    }

    /**
     * Each opening makes a new replies adapter that shows only the parent until displayReplies
     * gets the model's result for it; the write box is hidden meanwhile.
     */
    private fun showReplies(parent: CommentsDBObject) {
        val contentID = contentID ?: return
        replyParent = parent
        commentBox.visibility = View.GONE
        repliesAdapter = CommentsRepliesAdapter(context, arrayListOf(parent)).apply {
            commentsAdapterListener = adapterListener
        }
        rvReplies.adapter = repliesAdapter
        rvReplies.visibility = View.VISIBLE
        btnRepliesBack.visibility = View.VISIBLE
        commentsModel?.getCommentsForContent(contentID, parent.commentID, includeUserReactions = true)
    }

    /**
     * Once repliesAdapter is dropped, refresh and later reply results no longer reach the closed
     * list.
     */
    private fun showComments() {
        replyParent = null
        repliesAdapter = null
        rvReplies.visibility = View.GONE
        btnRepliesBack.visibility = View.GONE
        commentBox.visibility = View.GONE
    }

    /**
     * Sends the written text as a comment, or as a reply while replies are shown; blank text is
     * not sent.
     */
    private fun sendComment() {
        val contentID = contentID ?: return
        val text = etComment.text.toString().trim()
        if (text.isEmpty()) return
        // The parent id decides the kind: with the replies of "c1" open, the text is added under
        // "c1", otherwise under TOP_LEVEL_PARENT_ID. Example: "  hi " is sent as "hi", while text
        // of only spaces sends nothing and leaves the box as it is.
        commentsModel?.addComment(contentID, text, replyParent?.commentID ?: CommentsModel.TOP_LEVEL_PARENT_ID)
        etComment.setText("")
        HardWareUtils.hideKeyBoard(etComment)
        commentBox.visibility = View.GONE
    }
}
