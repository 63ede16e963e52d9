package com.cyterix.appbase.comments

import android.app.Activity
import android.app.Application
import android.content.Context
import android.net.ConnectivityManager
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.cyterix.appbase.R
import com.cyterix.appbase.models.UserProfileModel
import com.cyterix.appbase.comments.SocialTestData.QUOTE_ID
import com.cyterix.appbase.comments.views.CommentsDialog
import com.cyterix.appbase.comments.views.CommentsScreen
import com.cyterix.appbase.db.AppRoomDatabase
import com.cyterix.appbase.db.AppSharedPref
import com.cyterix.appbase.ui.activities.ActivityProfileNew
import com.cyterix.appbase.ui.activities.ActivityUsersList
import com.cyterix.appbase.ui.rowAt
import com.cyterix.appbase.ui.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * Opens the comments sheet for one quote inside a bare activity, on the data that
 * SocialTestData.seed puts in place.
 */
@RunWith(RobolectricTestRunner::class)
class CommentsDialogTest {

    /**
     * Read on each access, because Robolectric gives each test a new application.
     */
    private val app: Application get() = RuntimeEnvironment.getApplication()
    private lateinit var host: AppCompatActivity
    private lateinit var screen: CommentsScreen
    private lateinit var comments: RecyclerView

    @Before
    fun openSheet() {
        // Seeded before the sheet opens, so its first load finds the data.
        SocialTestData.seed(app)
        // A plain AppCompatActivity is the host, so no app screen takes part.
        host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val dialog = CommentsDialog.newInstance(QUOTE_ID)
        dialog.show(host.supportFragmentManager, "bottomSheet")
        // show() commits the fragment later, so the screen is read only once it exists.
        waitUntil { dialog.commentsScreen != null }
        screen = dialog.commentsScreen!!
        comments = screen.findViewById(R.id.recyclerComments)
        // The header row, then the two comments, with their authors from the server.
        waitUntil { comments.adapter?.itemCount == 3 && text(comments.rowAt(1).itemView, R.id.tvCommentUserName) == "Asha" }
    }

    private fun text(row: View, id: Int) = row.findViewById<TextView>(id).text.toString()

    @Test
    fun sheetShowsTheCommentsWithTheReplyUnderItsParent() {
        val first = comments.rowAt(1).itemView
        assertEquals("Lovely words", text(first, R.id.tvCommentText))
        // One like and one reply on the first comment.
        assertEquals("1", text(first, R.id.tvLikesCount))
        assertEquals("1", text(first, R.id.btnCommentsCount))
        assertEquals("So true", text(comments.rowAt(2).itemView, R.id.tvCommentText))

        // Tapping the replies count opens that comment's thread.
        first.findViewById<View>(R.id.btnCommentsCount).performClick()
        val replies = screen.findViewById<RecyclerView>(R.id.recyclerReplies)
        // The parent heads the replies, with the reply box under it and the reply after.
        waitUntil { replies.adapter?.itemCount == 3 }
        assertEquals("Lovely words", text(replies.rowAt(0).itemView, R.id.tvCommentText))
        assertEquals("Agreed", text(replies.rowAt(2).itemView, R.id.tvCommentText))
        assertEquals("Ben", text(replies.rowAt(2).itemView, R.id.tvCommentUserName))
    }

    @Test
    fun addingACommentWhileSignedOutAsksToSignInThenStoresIt() {
        // The header row holds the add-comment prompt.
        comments.rowAt(0).itemView.findViewById<View>(R.id.tvCommentClick).performClick()
        // Signed out, the tap asks for sign-in instead of opening the comment box.
        waitUntil { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.btnSignInToContinue) != null }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnSignInToContinue).performClick()
        // The sign-in screen never runs; its result, signed in as u1, is handed straight back to
        // the host.
        val signIn = shadowOf(host).nextStartedActivityForResult
        shadowOf(host).receiveResult(signIn.intent, Activity.RESULT_OK, SocialTestData.signInResult(signIn.intent, "u1"))
        // Sign-in ends once the user's server record, with the name, is stored too.
        waitUntil { AppSharedPref.signedInUserID.get(app) == "u1" && UserProfileModel.isUserNameExists(app) }

        // The same tap, now signed in with a name, opens the box.
        comments.rowAt(0).itemView.findViewById<View>(R.id.tvCommentClick).performClick()
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.commentBox).visibility)
        screen.findViewById<EditText>(R.id.etComment).setText("Beautiful")
        screen.findViewById<View>(R.id.btnSendComment).performClick()

        // Newest first, under the header.
        waitUntil { comments.adapter?.itemCount == 4 }
        assertEquals("Beautiful", text(comments.rowAt(1).itemView, R.id.tvCommentText))
        // single() fails unless exactly one stored comment has this text.
        val stored = SocialTestData.background {
            AppRoomDatabase.getDatabase(app)!!.commentsDAO().getComments(QUOTE_ID, "-1")
        }.single { it.commentText == "Beautiful" }
        assertEquals("u1", stored.commentUserID)
        // The server record sits under the quote, keyed by the stored comment's ID.
        val onServer = SocialTestData.serverValue(app, "Comments/$QUOTE_ID/${stored.commentID}") as Map<*, *>
        assertEquals("Beautiful", onServer["comment"])
        assertEquals("u1", onServer["user_id"])
    }

    @Test
    fun addingACommentWithoutAProfileNameOpensTheNameEditorFirst() {
        // Signed in only through the preference, so no user record or name is stored.
        AppSharedPref.signedInUserID.set(app, "u1")
        comments.rowAt(0).itemView.findViewById<View>(R.id.tvCommentClick).performClick()

        // The box stays hidden while the name is missing.
        assertEquals(View.GONE, screen.findViewById<View>(R.id.commentBox).visibility)
        val profile = shadowOf(host).nextStartedActivity
        assertEquals(ActivityProfileNew::class.java.name, profile.component!!.className)
        assertEquals("u1", profile.getStringExtra(ActivityProfileNew.KEY_EXTRA_USER_ID))
        assertTrue(profile.getBooleanExtra(ActivityProfileNew.KEY_EXTRA_EDIT_NAME, false))
    }

    @Test
    fun likersListShowsTheNames() {
        // Tapping the likes count opens the list of likers.
        comments.rowAt(1).itemView.findViewById<View>(R.id.tvLikesCount).performClick()
        val intent = shadowOf(host).nextStartedActivity
        assertEquals(ActivityUsersList::class.java.name, intent.component!!.className)

        // The started intent is built into a real activity to check what it shows.
        val likers = Robolectric.buildActivity(ActivityUsersList::class.java, intent).setup().get()
        val users = likers.findViewById<RecyclerView>(R.id.recyclerUsers)
        waitUntil { users.adapter?.itemCount == 1 }
        assertEquals("Ben", text(users.rowAt(0).itemView, R.id.tvUserName))
        // The title is the one-like form of the comment-likes plural.
        assertEquals(
            String.format(app.resources.getQuantityString(R.plurals.user_list_comment_like, 1), 1),
            likers.supportActionBar!!.title
        )
    }

    @Test
    fun likingWhileOfflineShowsANoticeAndKeepsTheLikes() {
        // With no active network, the app's check reads offline.
        val connectivity = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        shadowOf(connectivity).setActiveNetworkInfo(null)
        val first = comments.rowAt(1).itemView
        first.findViewById<View>(R.id.btnCommentLike).performClick()

        // Read at once with no wait, so the notice shows during the click itself.
        val notice = ShadowDialog.getLatestDialog()
        assertTrue(notice.isShowing)
        assertEquals(app.getString(R.string.no_internet), notice.findViewById<TextView>(android.R.id.message).text.toString())
        // The count stays at 1: the like was not applied.
        assertEquals("1", text(first, R.id.tvLikesCount))
    }
}
