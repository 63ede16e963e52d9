/*
 * Handles the clicks that CommentsAdapter forwards: opening the comment box, toggling likes,
 * deleting, and opening profiles or the list of users who liked a comment. Adding a comment and
 * liking first check that a user is signed in and has a user name. Otherwise they start the login
 * flow through commentsModel or open the profile editor. A like is applied at once to the
 * CommentsDBObject and its views, then passed to commentsModel.setLikeStatus. The class is
 * abstract because onCommentItemClicked and onCommentReplyBtnClicked are left to subclasses, and
 * screens are launched from the Activity found by unwrapping context.
 */
package com.cyterix.appbase.comments.views

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.view.View
import android.view.ViewGroup
import android.view.animation.OvershootInterpolator
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cyterix.appbase.R
import com.cyterix.appbase.comments.db.CommentsDBObject
import com.cyterix.appbase.comments.db.LikesDBObject
import com.cyterix.appbase.comments.models.CommentsModel
import com.cyterix.appbase.db.AppSharedPref
import com.cyterix.appbase.models.UserProfileModel
import com.cyterix.appbase.ui.DisposableDialog
import com.cyterix.appbase.ui.activities.ActivityProfileNew
import com.cyterix.appbase.ui.activities.ActivityUsersList
import com.cyterix.appbase.utils.FileUtils
import com.cyterix.common.HardWareUtils
import com.cyterix.common.logging.Logger
import com.cyterix.common.utils.NetworkUtils
import com.cyterix.common.utils.ViewUtils
import com.squareup.picasso.Picasso

/**
 * commentsModel is nullable. While it is null, login prompts, deletes and like uploads are
 * skipped, but the local view changes for a like still happen.
 */
abstract class CommentsAdapterListenerImpl(
    private val context: Context,
    private val commentBox: View,
    private val ivProfileMeComment: ImageView,
    private val etComment: EditText,
    private val rvCommentsList: RecyclerView,
    private val commentsModel: CommentsModel?
) : CommentsAdapter.CommentsAdapterListener {


    private val TAG = CommentsAdapterListenerImpl::class.java.simpleName

    /**
     * The checks run in order: login, then user name, and only then is the box shown. A user with
     * no name never sees the box.
     */
    override fun onCommentAddClicked() {
        if (!isSignedIn()) {
            commentsModel?.triggerLoginFlow("comment")
        } else {
            if (startProfileNameUpdateActivity()) return
            commentBox.visibility = View.VISIBLE
            val creator = FileUtils.loadProfileImage(
                context,
                Picasso.get()
            )

            creator?.placeholder(R.drawable.ic_comments_default)
                ?.into(ivProfileMeComment)
            // Lines the picture up with the comment list's top edge before the keyboard opens.
            setTopMargins(ivProfileMeComment)
            HardWareUtils.showKeyboard(etComment)
        }

    }

    /**
     * Returns true whenever the user name is missing, even when no Activity is found and nothing
     * opens, so callers stop in both cases.
     */
    private fun startProfileNameUpdateActivity(): Boolean {
        val userNameExists = UserProfileModel.isUserNameExists(context)
        if (!userNameExists) {
            val activity = getActivity()
            if (activity != null) {
                ActivityProfileNew.startActivity(
                    activity,
                    AppSharedPref.signedInUserID.get(context),
                    ivProfileMeComment,
                    null,
                    true
                )
            }
            return true
        }
        return false
    }

    override fun onCommentItemLikeBtnClicked(
        tvLikesCount: TextView,
        ivCommentLikeBGView: ImageView,
        commentsDBObject: CommentsDBObject
    ) {
        val isLike = !commentsDBObject.isLikedByMe
        val signedInUserID = AppSharedPref.signedInUserID.get(context)
        // The network is checked before sign-in, so an offline user sees the no-internet dialog
        // even when signed out.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            DisposableDialog(context)
                .show(
                    R.string.no_internet_title,
                    R.string.no_internet,
                    arrayOf(R.string.ok)
                )
            return
        } else if (signedInUserID.isNullOrEmpty()) {
            Logger.e(TAG, "Not signed in")
            commentsModel?.triggerLoginFlow("like")
            return
        }
        if (startProfileNameUpdateActivity()) return

        val userID = AppSharedPref.signedInUserID.get(context)

        if (isLike) {
            // If the comment has no list yet, a new one is created and stored on it, so the added
            // like stays with the object.
            val likesUserDetails = commentsDBObject.likesUserDetails ?: ArrayList<LikesDBObject>().apply {
                commentsDBObject.likesUserDetails = this
            }
            // With no quoteID, no like record is added and the setLikeStatus call below is also
            // skipped, while the flag and animation still change.
            if (!commentsDBObject.quoteID.isNullOrEmpty()) {
                likesUserDetails.add(
                    LikesDBObject(
                        commentsDBObject.commentID,
                        commentsDBObject.quoteID!!,
                        userID,
                        System.currentTimeMillis().toString()
                    )
                )
            }
        } else {
            // Removes every entry for the signed-in user, so duplicate entries are all cleared; a
            // null list stays null.
            val iterator = commentsDBObject.likesUserDetails?.iterator()
            iterator?.let {
                while (it.hasNext()) {
                    val likesDBObject = it.next()
                    if (likesDBObject.userID == userID) {
                        Logger.d(TAG, "Removing liked item ")
                        it.remove()
                    }
                }
            }
        }
        val likeCount = commentsDBObject.totalLikesCount
        // The view is updated and isLikedByMe stored before setLikeStatus runs, so the screen
        // changes without waiting for the model.
        tvLikesCount.text = likeCount.toString()
        animateCommentLike(tvLikesCount, isLike, ivCommentLikeBGView)
        commentsDBObject.isLikedByMe = isLike
        val parentCommentID = commentsDBObject.parentCommentID
        // Example: a parentCommentID of null, "" or "-1" gives false, a top-level comment; any
        // other value marks the comment as a reply.
        val isReply = !parentCommentID.isNullOrEmpty() && parentCommentID != "-1"
        commentsDBObject.quoteID?.let {
            commentsModel?.setLikeStatus(
                isLike,
                signedInUserID, commentsDBObject.commentID, it, isReply,
                commentsDBObject
            )
        }
    }

    override fun onDeleteComment(commentsDBObject: CommentsDBObject) {
        commentsModel?.deleteComment(commentsDBObject)
    }

    override fun onCommentProfileImageClick(
        commentsDBObject: CommentsDBObject,
        ivProfile: ImageView,
        tvProfileName: TextView
    ) {
        val activity = getActivity()
        if (activity != null) {
            // A comment without commentUserID opens nothing; a missing Activity also opens
            // nothing.
            commentsDBObject.commentUserID?.let {
                ActivityProfileNew.startActivity(
                    activity, it, ivProfile, tvProfileName
                )
            }
        }
    }

    override fun onCommentLikesUserListCountClick(commentsDBObject: CommentsDBObject) {
        val likesUserDetails = commentsDBObject.likesUserDetails
        // Nothing opens when no one has liked the comment.
        if (!likesUserDetails.isNullOrEmpty()) {
            val activity = getActivity()
            if (activity != null) {
                val likesUserDetails = commentsDBObject.likesUserDetails
                // IDs are collected in list order with duplicates kept. With three entries, the
                // plural string for 3 is chosen and formatted with 3 to make the title.
                val likesUserID = ArrayList<String>()
                likesUserDetails?.forEach { t ->
                    likesUserID.add(t.userID)
                }
                val quantityString = context.resources.getQuantityString(
                    R.plurals.user_list_comment_like, likesUserID.size
                )
                val title = String.format(quantityString, likesUserID.size)
                ActivityUsersList.start(activity, title, likesUserID)
            }
        } else {
            Logger.d(TAG, "No likes user")
        }
    }

    /**
     * Does the same thing as a tap on the profile picture.
     */
    override fun onCommentProfileNameeClick(
        commentsDBObject: CommentsDBObject,
        ivProfile: ImageView,
        tvProfileName: TextView
    ) {
        val activity = getActivity()
        if (activity != null) {
            commentsDBObject.commentUserID?.let {
                ActivityProfileNew.startActivity(
                    activity, it, ivProfile, tvProfileName
                )
            }
        }
    }

    private fun animateCommentLike(
        tvLikesCount: TextView,
        isLike: Boolean,
        ivActive: View
    ) {

        Logger.d(TAG, "Should animate  isLike = $isLike")

        // The view is made visible first so the shrinking animation can be seen even if the view
        // was hidden before.
        ivActive.visibility = View.VISIBLE
        var scaleFrom = 0.0f
        var scaleTo = 1.0f

        // Liking grows the background from 0 to full size with an overshoot over 350 ms. Unliking
        // shrinks it from full size to 0.
        if (!isLike) {
            scaleFrom = 1.0f
            scaleTo = 0.0f
        }

        ivActive.scaleX = scaleFrom
        ivActive.scaleY = scaleFrom

        val scaleXAnimation =
            ivActive.animate()
                .scaleX(scaleTo)
                .scaleY(scaleTo)
                .setDuration(350)
                .setInterpolator(OvershootInterpolator())

        // After shrinking, the view is set to INVISIBLE, not GONE, so it keeps its space in the
        // layout.
        if (!isLike) scaleXAnimation.withEndAction(Runnable {
            ivActive.visibility = View.INVISIBLE
        })
        scaleXAnimation.start()
        // The count text pops in over 200 ms in both cases.
        ViewUtils.scaleZeroToOneAnimation(tvLikesCount, 200)
    }

    /**
     * A user counts as signed in when the stored ID is non-null and non-empty.
     */
    private fun isSignedIn(): Boolean {
        val signedInUserID = AppSharedPref.signedInUserID.get(context)
        Logger.d(TAG, "Signed in user id = $signedInUserID")
        return !signedInUserID.isNullOrEmpty()
    }

    /**
     * Walks the ContextWrapper chain to the first Activity. Returns null when none lies behind the
     * context, as with the application context.
     */
    private fun getActivity(): Activity? {
        var context = context
        while (context is ContextWrapper) {
            if (context is Activity) {
                return context
            }
            context = context.baseContext
        }
        return null
    }

    /**
     * Sets the view's top margin to the list's top position within its parent and requests a new
     * layout. Views whose layout params have no margins are left unchanged.
     */
    private fun setTopMargins(v: View) {
        val layoutParams = v.layoutParams
        if (layoutParams is ViewGroup.MarginLayoutParams) {
            layoutParams.topMargin = rvCommentsList.top
            v.requestLayout()
        }
    }
}
