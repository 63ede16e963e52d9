package com.cyterix.appbase.comments.models

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.cyterix.appbase.comments.db.CommentsDBObject
import com.cyterix.appbase.comments.db.LikesDBObject
import com.cyterix.appbase.comments.db.UsersDBObject
import com.cyterix.appbase.comments.network.RealTimeComments
import com.cyterix.appbase.comments.network.RealTimeUserActivities
import com.cyterix.appbase.db.AppRoomDatabase
import com.cyterix.appbase.db.AppSharedPref
import com.cyterix.appbase.db.SharedPrefUtil
import com.cyterix.appbase.repositories.UserActivityBroadcaster
import com.cyterix.appbase.utils.StringsHelper
import com.cyterix.common.utils.NetworkUtils
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch

/**
 * The comments of a content. A comment's parent id is "-1"; a reply holds the id of the comment it
 * answers. Lists come from Room first and again after a server fetch, which runs only when the
 * last one for the content is older than COMMENTS_REFRESH_DELAY, unless forced.
 */
class CommentsModel(application: Application) : AndroidViewModel(application) {

    /**
     * The comments of one request or event. Both property and getter forms are used by callers.
     */
    class CommentDataNotification(
        contentID: String,
        parentCommentID: String,
        arrComments: ArrayList<CommentsDBObject>
    ) {
        /**
         * JvmName keeps these property getters from clashing with getContentID and getArrComments
         * below, which return the same values.
         */
        @get:JvmName("contentIDValue")
        val contentID: String = contentID
        val parentCommentID: String = parentCommentID
        @get:JvmName("arrCommentsValue")
        val arrComments: ArrayList<CommentsDBObject> = arrComments

        fun getContentID(): String = contentID
        fun getArrComments(): ArrayList<CommentsDBObject> = arrComments
    }

    /**
     * Every LiveData here is set with postValue from the background thread, so observers get the
     * value on the main thread.
     */
    val liveCommentsList = MutableLiveData<CommentDataNotification>()
    val liveRepliesList = MutableLiveData<CommentDataNotification>()
    val liveRepliesNew = MutableLiveData<CommentDataNotification>()
    val liveCommentNew = MutableLiveData<CommentDataNotification>()
    val liveCommentDelete = MutableLiveData<CommentDataNotification>()
    val liveSignInFlowTrigger = MutableLiveData<String>()

    /**
     * One thread runs all work in launch order, so a list posted after a fetch sees the rows that
     * fetch stored.
     */
    private val executor: ExecutorService = Executors.newSingleThreadExecutor()
    private val scope = CoroutineScope(executor.asCoroutineDispatcher())
    /**
     * Created on first use, on the background thread.
     */
    private val realTimeComments by lazy { RealTimeComments(application) }

    private val app: Application get() = getApplication()

    /**
     * Posts the comments under the parent, oldest first, to liveCommentsList for "-1" and to
     * liveRepliesList otherwise. With includeUserReactions each comment also carries its likes,
     * whether the signed-in user is among them, its author and its number of replies.
     */
    fun getCommentsForContent(
        contentID: String,
        parentCommentID: String = TOP_LEVEL_PARENT_ID,
        forceRefresh: Boolean = false,
        includeUserReactions: Boolean = false
    ) {
        scope.launch {
            // The stored list is posted first so the screen shows something before the server
            // answers.
            postComments(contentID, parentCommentID, includeUserReactions)
            // Offline, or within COMMENTS_REFRESH_DELAY of the last fetch, only the stored list is
            // shown.
            if ((forceRefresh || canFetchComments(app, contentID)) && NetworkUtils.isNetworkAvailable(app)) {
                // The time is set only after a completed read, so a cancelled one is retried on
                // the next request.
                if (realTimeComments.fetchComments(contentID)) {
                    setLastFetchedTime(app, contentID, System.currentTimeMillis())
                }
                // Posted again even when the read was cancelled, then with the unchanged stored
                // rows.
                postComments(contentID, parentCommentID, includeUserReactions)
            }
        }
    }

    /**
     * Adds a comment, or a reply when a parent is given, by the signed-in user; without one the
     * sign-in flow is asked for instead. The new comment goes to liveCommentNew or liveRepliesNew,
     * and the author of the parent is told of a reply.
     */
    fun addComment(contentID: String, commentText: String, parentCommentID: String = TOP_LEVEL_PARENT_ID) {
        val userID = AppSharedPref.signedInUserID.get(app)
        // An empty id means no one is signed in.
        if (userID.isEmpty()) {
            triggerLoginFlow("comment")
            return
        }
        val isReply = parentCommentID != TOP_LEVEL_PARENT_ID
        // The local time is the device clock; the server stores its own timestamp, so the two can
        // differ until the next fetch.
        val comment = CommentsDBObject(
            StringsHelper.getRandomId(), userID, contentID, parentCommentID, commentText,
            System.currentTimeMillis().toString()
        )
        scope.launch {
            val db = AppRoomDatabase.getDatabase(app)
            // Stored locally so later list reads include it before any refetch.
            db?.commentsDAO()?.addComment(comment)
            realTimeComments.addComment(comment)
            RealTimeUserActivities(app).addCommentUserActivity(userID, comment.commentID, contentID, isReply)
            // An empty list marks the new comment as having no likes.
            comment.likesUserDetails = ArrayList()
            comment.usersDBObject = getUser(db, userID)
            val notification = CommentDataNotification(contentID, parentCommentID, arrayListOf(comment))
            if (isReply) {
                liveRepliesNew.postValue(notification)
                // The parent is looked up only among stored top-level comments; if it is not
                // found, no one is told.
                val parent = db?.commentsDAO()?.getComments(contentID, TOP_LEVEL_PARENT_ID)
                    ?.firstOrNull { it.commentID == parentCommentID }
                parent?.commentUserID?.let {
                    UserActivityBroadcaster(app).sendCommentActionMessage(comment, it, true, false)
                }
            } else {
                liveCommentNew.postValue(notification)
            }
        }
    }

    /**
     * Removes the comment with its replies and likes, here and on the server.
     */
    fun deleteComment(commentsDBObject: CommentsDBObject) {
        val contentID = commentsDBObject.quoteID ?: return
        scope.launch {
            val db = AppRoomDatabase.getDatabase(app)
            val replies = db?.commentsDAO()?.getComments(contentID, commentsDBObject.commentID) ?: emptyList()
            // The comment comes after its direct replies; each one loses its likes and its
            // author's activity record.
            for (comment in replies + commentsDBObject) {
                db?.commentsDAO()?.deleteComment(comment.commentID, contentID)
                db?.likesDAO()?.deleteCommentLike(comment.commentID)
                realTimeComments.deleteComment(contentID, comment.commentID)
                comment.commentUserID?.let {
                    RealTimeUserActivities(app).deleteCommentUserActivity(it, comment.commentID, contentID)
                }
            }
            // Carries the deleted comment's own parent id so the matching list drops it.
            liveCommentDelete.postValue(
                CommentDataNotification(contentID, commentsDBObject.parentCommentID ?: TOP_LEVEL_PARENT_ID, arrayListOf(commentsDBObject))
            )
        }
    }

    /**
     * Stores the user's like of a comment or reply, here and on the server; a like also tells the
     * comment's author.
     */
    fun setLikeStatus(
        isLike: Boolean,
        userID: String,
        commentID: String,
        contentID: String,
        isReply: Boolean,
        commentsDBObject: CommentsDBObject
    ) {
        scope.launch {
            val likesDAO = AppRoomDatabase.getDatabase(app)?.likesDAO()
            if (isLike) {
                likesDAO?.saveLike(LikesDBObject(commentID, contentID, userID, System.currentTimeMillis().toString()))
            } else {
                // Unliking removes only this user's like of the comment.
                likesDAO?.deleteCommentLike(userID, commentID)
            }
            realTimeComments.likeComment(isLike, contentID, commentID, userID)
            RealTimeUserActivities(app).addCommentLikeUserActivity(isLike, userID, commentID, contentID, isReply, commentsDBObject)
            val authorID = commentsDBObject.commentUserID
            // Only a like tells the author; an unlike does not.
            if (isLike && authorID != null) {
                UserActivityBroadcaster(app).sendCommentActionMessage(commentsDBObject, authorID, isReply, true)
            }
        }
    }

    /**
     * Asks the screen to sign the user in; the reason is "comment" or "like".
     */
    fun triggerLoginFlow(reason: String) {
        liveSignInFlowTrigger.postValue(reason)
    }

    override fun onCleared() {
        super.onCleared()
        // Stops the thread once queued work is done.
        executor.shutdown()
    }

    private suspend fun postComments(contentID: String, parentCommentID: String, includeUserReactions: Boolean) {
        // Without a database nothing is posted.
        val db = AppRoomDatabase.getDatabase(app) ?: return
        val comments = ArrayList(db.commentsDAO().getComments(contentID, parentCommentID))
        // Sorted as numbers, oldest first, so "900" comes before "1000", unlike a text sort.
        comments.sortBy { StringsHelper.toLong(it.time, 0L) }
        if (includeUserReactions) {
            val signedInUserID = AppSharedPref.signedInUserID.get(app)
            for (comment in comments) {
                val likes = db.likesDAO().getCommentLikedUsers(comment.commentID)
                comment.likesUserDetails = ArrayList(likes)
                comment.totalLikesCount = likes.size
                // A signed-out user never counts as a liker.
                comment.isLikedByMe = signedInUserID.isNotEmpty() && likes.any { it.userID == signedInUserID }
                comment.totalReplies = db.commentsDAO().getRepliesCount(comment.commentID)
                // Without an author id the comment gets no user; this is the last step, so
                // skipping it loses nothing else.
                val authorID = comment.commentUserID ?: continue
                comment.usersDBObject = getUser(db, authorID)
            }
        }
        val notification = CommentDataNotification(contentID, parentCommentID, comments)
        if (parentCommentID == TOP_LEVEL_PARENT_ID) liveCommentsList.postValue(notification)
        else liveRepliesList.postValue(notification)
    }

    /** The user's record from Room, else, when online, from the server. */
    private suspend fun getUser(db: AppRoomDatabase?, userID: String): UsersDBObject? =
        db?.usersDAO()?.getUser(userID) ?: if (NetworkUtils.isNetworkAvailable(app)) realTimeComments.getUserDetails(userID) else null

    companion object {
        const val TOP_LEVEL_PARENT_ID = "-1"
        /**
         * 10 minutes: 600,000 ms.
         */
        const val COMMENTS_REFRESH_DELAY = 10 * 60 * 1000L
        /**
         * One stored time per content, under this prefix plus its id.
         */
        private const val KEY_LAST_FETCHED = "comments.last.fetched_"

        /**
         * Without a time the comments count as never fetched, so the next request goes to the
         * server; a notification of a new comment uses that.
         */
        fun setLastFetchedTime(context: Context, contentID: String, time: Long = 0L) {
            SharedPrefUtil.setLongValue(context, KEY_LAST_FETCHED + contentID, time)
        }

        /**
         * A content never fetched reads 0, so it is due at once; fetched at t, it is due again
         * after t + 600,000 ms.
         */
        fun canFetchComments(context: Context, contentID: String): Boolean =
            System.currentTimeMillis() - SharedPrefUtil.getLongValue(context, KEY_LAST_FETCHED + contentID, 0L) > COMMENTS_REFRESH_DELAY
    }
}
