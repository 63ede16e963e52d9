/*
 * Checks, under Robolectric, that the Room DAOs return what was written to them and that the
 * preference stores give defaults until they are set. The two database tests run their whole body
 * through background and take the database from AppRoomDatabase.getDatabase with the application
 * context. Each writes its own rows first and then reads them back by id, language, parent, type
 * or list name. The preference test calls AppSharedPref and SharedPrefStorage directly on the test
 * thread, since they need no background thread.
 */
package com.cyterix.appbase.db

import android.content.Context
import com.cyterix.appbase.comments.db.CommentsDBObject
import com.cyterix.appbase.comments.db.FollowersDBObject
import com.cyterix.appbase.comments.db.LikesDBObject
import com.cyterix.appbase.comments.db.UserActivitiesDBObject
import com.cyterix.appbase.comments.db.UsersDBObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.concurrent.Callable
import java.util.concurrent.Executors

@RunWith(RobolectricTestRunner::class)
class AppRoomDatabaseTest {

    /**
     * The Robolectric application; both the database and the preferences are reached through it.
     */
    private val context: Context = RuntimeEnvironment.getApplication()

    // Room refuses queries on the main thread, which is the test thread under Robolectric.
    private fun <T> background(block: () -> T): T =
        Executors.newSingleThreadExecutor().submit(Callable(block)).get()

    @Test
    fun quoteFromAssetDatabaseIsReadBackByLanguage() = background {
        // getDatabase returns a nullable value; the !! makes a missing database fail the test at
        // once.
        val db = AppRoomDatabase.getDatabase(context)!!
        db.quotesDAO().addQuote(QuoteDBObject("q1", "{}", null, true, 0, "-1", false, false, null, "love"))
        db.quotesTextDAO().addQuoteContent(QuoteTextDBObject("q1", null, "Hello", "Ann", "english", "1", null))
        db.quotesTextDAO().addQuoteContent(QuoteTextDBObject("q1", null, "Namaste", "Ann", "hindi", "1", null))

        assertEquals("love", db.quotesDAO().getQuoteForId("q1")?.tags)
        assertEquals("Namaste", db.quotesTextDAO().getQuotesText("q1", "hindi")?.contentText)
        assertEquals("Hello", db.quotesTextDAO().getQuotesText("q1", "english")?.contentText)
        // The Hindi and English rows share the id q1, and the language argument picks between
        // them; French has no row, so the lookup returns null and does not fall back to another
        // language.
        assertNull(db.quotesTextDAO().getQuotesText("q1", "french"))
    }

    @Test
    fun socialTablesReadBackWhatWasWritten() = background {
        val db = AppRoomDatabase.getDatabase(context)!!
        // c1 is top-level (parent "-1") and c2 replies to c1. So getComments for parent "-1" lists
        // only c1, and getRepliesCount("c1") counts c2 as 1.
        db.commentsDAO().addComment(CommentsDBObject("c1", "u1", "q1", "-1", "Nice", "1"))
        db.commentsDAO().addComment(CommentsDBObject("c2", "u2", "q1", "c1", "Thanks", "2"))
        assertEquals(listOf("c1"), db.commentsDAO().getComments("q1", "-1").map { it.commentID })
        assertEquals(1, db.commentsDAO().getRepliesCount("c1"))

        // A content like is stored under comment "-", apart from likes of its comments.
        db.likesDAO().saveLike(LikesDBObject("-", "q1", "u1", "1"))
        db.likesDAO().saveLike(LikesDBObject("c1", "q1", "u2", "2"))
        assertEquals(listOf("u1"), db.likesDAO().getContentLikedUsers("q1", "-").map { it.userID })
        // Deleting with comment "-" removes only u1's content like. u2's like on c1 stays, and
        // that is the one getContentLikesCount for q1 still counts.
        db.likesDAO().deleteContentLike("q1", "-")
        assertEquals(1, db.likesDAO().getContentLikesCount("q1"))

        // The same object is passed to add and delete, so the delete matches the stored row
        // exactly.
        val like = UserActivitiesDBObject("u1", "q1", "like", "1", "-")
        db.userActivitiesDAO().addUserActivity(like)
        assertNotNull(db.userActivitiesDAO().isContentLikedByUser("u1", "q1", "like"))
        db.userActivitiesDAO().deleteUserActivity(like)
        assertNull(db.userActivitiesDAO().isContentLikedByUser("u1", "q1", "like"))

        db.usersDAO().saveUser(UsersDBObject("u1", "Ann", null, "token", "1"))
        assertEquals("token", db.usersDAO().getUser("u1")?.pushToken)

        db.followersDAO().add(FollowersDBObject("u1", "u2", "followers", "1"))
        // Deleting u1's "following" list leaves its "followers" row in place, so u2 is still read
        // back.
        db.followersDAO().deleteFollowers("u1", "following")
        assertEquals(listOf("u2"), db.followersDAO().getUsers("u1", "followers").map { it.followerUserID })
    }

    @Test
    fun preferencesReturnTheirDefaultUntilSet() {
        // On a fresh install pushTokenUpdated reads true and the tooltip count reads 0.
        assertTrue(AppSharedPref.pushTokenUpdated.get(context))
        assertEquals(0, AppSharedPref.swipeToolTipShownCount.get(context))
        AppSharedPref.swipeToolTipShownCount.set(context, 2)
        assertEquals(2, AppSharedPref.swipeToolTipShownCount.get(context))

        assertFalse(SharedPrefStorage.isQuotesLanguageSelected(context))
        assertEquals("english", SharedPrefStorage.getQuotesLanguage(context))
        SharedPrefStorage.setQuotesLanguage(context, "hindi")
        assertEquals("hindi", SharedPrefStorage.getQuotesLanguage(context))

        // setUserID is read back through AppSharedPref.guestUserID, so both reach the same stored
        // value.
        SharedPrefStorage.setUserID(context, "guest-1")
        assertEquals("guest-1", AppSharedPref.guestUserID.get(context))
    }
}
