/*
 * Exercises CommentsModel against Room and the realtime database, reading its results from
 * LiveData through the await helper. Most tests sign in a user id through AppSharedPref, call a
 * model method and wait for the matching live data to hold a new value. Passing a previous value
 * to await makes it skip a result that was already seen. Each test uses its own quote ids with the
 * cm- prefix, so rows stored by one test do not show up in another.
 */
package com.cyterix.appbase.models

import android.app.Application
import com.cyterix.appbase.comments.SocialTestData
import com.cyterix.appbase.comments.db.CommentsDBObject
import com.cyterix.appbase.comments.db.UsersDBObject
import com.cyterix.appbase.comments.models.CommentsModel
import com.cyterix.appbase.comments.network.RealTimeComments
import com.cyterix.appbase.db.AppRoomDatabase
import com.cyterix.appbase.db.AppSharedPref
import com.cyterix.appbase.repositories.UserInfoClient
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class CommentsModelTest {

    private val app: Application = RuntimeEnvironment.getApplication()

    @Test
    fun repliesNestUnderTheirParentAndGoWithIt() {
        AppSharedPref.signedInUserID.set(app, "cm-user")
        val model = CommentsModel(app)

        // The reply is added only after liveCommentNew delivers the parent, because the parent's
        // id is needed as the reply's parent id.
        model.addComment("cm-q1", "First")
        val parent = model.liveCommentNew.await().arrComments[0]
        model.addComment("cm-q1", "Reply", parent.commentID)
        model.liveRepliesNew.await()

        // One top-level comment, which counts its reply.
        model.getCommentsForContent("cm-q1", includeUserReactions = true)
        // The condition makes await skip any list whose first comment does not yet report exactly
        // one reply.
        val comments = model.liveCommentsList.await { it.arrComments.firstOrNull()?.totalReplies == 1 }
        assertEquals(listOf("First"), comments.arrComments.map { it.commentText })

        model.getCommentsForContent("cm-q1", parent.commentID)
        val replies = model.liveRepliesList.await()
        assertEquals(parent.commentID, replies.parentCommentID)
        assertEquals(listOf("Reply"), replies.arrComments.map { it.commentText })

        model.deleteComment(parent)
        model.liveCommentDelete.await()
        // The replies are asked for again after the delete, with forceRefresh. await(replies)
        // skips the earlier list, so the test ends only when the deleted parent's replies come
        // back empty.
        model.getCommentsForContent("cm-q1", parent.commentID, forceRefresh = true)
        model.liveRepliesList.await(replies) { it.arrComments.isEmpty() }
    }

    @Test
    fun aNewCommentCarriesItsAuthorFromTheServerWhenRoomHasNone() {
        // seed writes u1 as Asha on the server, so the author's name on the new comment has to
        // come from there.
        SocialTestData.seed(app)
        AppSharedPref.signedInUserID.set(app, "u1")
        val model = CommentsModel(app)
        model.addComment("cm-q3", "Hello")
        assertEquals("Asha", model.liveCommentNew.await().arrComments[0].usersDBObject?.userName)
    }

    @Test
    fun aNameSetAfterTheRecordWasStoredShowsOnTheUsersNextComment() {
        AppSharedPref.signedInUserID.set(app, "cm-mira")
        val users = AppRoomDatabase.getDatabase(app)!!.usersDAO()
        // A user row with no name is stored first; updateUserName then fills it in, and awaitUntil
        // polls Room until the name is present.
        BackgroundTestSupport.background { users.saveUser(UsersDBObject("cm-mira", null, null, null, null)) }
        UserInfoClient(app).updateUserName("Mira D")
        BackgroundTestSupport.awaitUntil("the stored name") { BackgroundTestSupport.background { users.getUser("cm-mira")?.userName } != null }
        val model = CommentsModel(app)
        model.addComment("cm-q4", "Needed this today")
        assertEquals("Mira D", model.liveCommentNew.await().arrComments[0].usersDBObject?.userName)
    }

    @Test
    fun serverCommentsAreFetchedAgainOnlyAfterTheDelayOrANotification() {
        // RealTimeComments writes straight to the server, so the model sees cm-s2 only when it
        // reads the server again.
        val server = RealTimeComments(app)
        server.addComment(CommentsDBObject("cm-s1", "u2", "cm-q2", "-1", "One", "1"))
        val model = CommentsModel(app)

        model.getCommentsForContent("cm-q2")
        val first = model.liveCommentsList.await { it.arrComments.size == 1 }

        server.addComment(CommentsDBObject("cm-s2", "u3", "cm-q2", "-1", "Two", "2"))
        model.getCommentsForContent("cm-q2")
        // Within the delay only the stored comments come back.
        val stored = model.liveCommentsList.await(first)
        // After another 300 ms the list still holds one comment, so the fetch delay is longer than
        // that.
        Thread.sleep(300)
        assertEquals(1, model.liveCommentsList.await(first).arrComments.size)

        // A comment notification resets the fetch time, so the next request reads the server.
        CommentsModel.setLastFetchedTime(app, "cm-q2")
        model.getCommentsForContent("cm-q2")
        // await(stored) skips the stored-only result and waits for the list holding both cm-s1 and
        // cm-s2.
        model.liveCommentsList.await(stored) { it.arrComments.size == 2 }
    }
}
