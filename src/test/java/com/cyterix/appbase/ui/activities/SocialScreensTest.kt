/*
 * Covers the social screens: feedback, profile name, sign-in, account deletion, a quote opened
 * from a comment activity, the chat header and the favourites. SocialTestData supplies both the
 * server state, through seed and serverValue, and the background thread that Room calls need. Some
 * tests instead reset FirebaseDatabase and set a user id in AppSharedPref first, so that their
 * writes land under a known path. signInThroughHolder replays the whole sign-in round trip: a
 * dialog click, a started-for-result intent, and an injected result.
 */
package com.cyterix.appbase.ui.activities

import android.app.Activity
import android.app.Application
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.cyterix.appbase.R
import com.cyterix.appbase.comments.SocialTestData
import com.cyterix.appbase.comments.views.CommentsDialog
import com.cyterix.appbase.db.AppRoomDatabase
import com.cyterix.appbase.db.AppSharedPref
import com.cyterix.appbase.db.QuoteDBObject
import com.cyterix.appbase.db.QuoteTextDBObject
import com.cyterix.appbase.db.SharedPrefStorage
import com.cyterix.appbase.ui.waitUntil
import com.firebase.ui.auth.LocalSignInActivity
import com.google.firebase.database.FirebaseDatabase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class SocialScreensTest {

    private val app: Application get() = RuntimeEnvironment.getApplication()

    /**
     * The Room writes run on SocialTestData's background helper rather than the test thread. The
     * favourite flag is the only field that varies, and the text row is always english.
     */
    private fun addQuote(id: String, text: String, favourite: Boolean = false) = SocialTestData.background {
        val db = AppRoomDatabase.getDatabase(app)!!
        db.quotesDAO().addQuote(QuoteDBObject(id, "{}", null, true, 0, "-1", favourite, false, null, ""))
        db.quotesTextDAO().addQuoteContent(QuoteTextDBObject(id, null, text, null, "english", "1", null))
    }

    @Test
    fun feedbackUnderTenCharactersIsRefusedAndAGoodOneIsStored() {
        FirebaseDatabase.resetInstance()
        // The guest id decides the server path, so feedback lands under Feedback/g1.
        AppSharedPref.guestUserID.set(app, "g1")
        val form = Robolectric.buildActivity(ActivityFeedbackForm::class.java).setup().get()
        val content = form.findViewById<EditText>(R.id.etContent)

        // Trimmed, this is "too short", which is 9 characters and one under the ten-character
        // minimum. Untrimmed it would be 13 and would pass, so this checks that the text is
        // trimmed before its length is measured.
        content.setText("  too short  ")
        form.findViewById<View>(R.id.btnSubmit).performClick()
        assertFalse(form.isFinishing)
        // A refused message keeps the form open and writes nothing to the server.
        assertNull(SocialTestData.serverValue(app, "Feedback/g1"))

        form.findViewById<EditText>(R.id.etEmail).setText("reader@example.com")
        content.setText("The morning quotes are lovely")
        form.findViewById<View>(R.id.btnSubmit).performClick()
        // The form closes right away, but the server write arrives later, hence the wait below.
        assertTrue(form.isFinishing)
        waitUntil { SocialTestData.serverValue(app, "Feedback/g1") != null }
        // Feedback/g1 holds exactly one child map, whatever its key is. That child carries the
        // message and email fields.
        val entry = (SocialTestData.serverValue(app, "Feedback/g1") as Map<*, *>).values.single() as Map<*, *>
        assertEquals("The morning quotes are lovely", entry["message"])
        assertEquals("reader@example.com", entry["email"])
    }

    @Test
    fun profileNameEditIsStored() {
        FirebaseDatabase.resetInstance()
        AppSharedPref.signedInUserID.set(app, "u1")
        val screen = Robolectric.buildActivity(ActivityProfileName::class.java).setup().get()
        val name = screen.findViewById<EditText>(R.id.evProfileName)

        name.setText("Asha R")
        // The keyboard's done action is what saves the name. No button is involved.
        name.onEditorAction(EditorInfo.IME_ACTION_DONE)
        // The name is stored both locally and under the signed-in user's server record.
        assertEquals("Asha R", SharedPrefStorage.getProfileName(app, -1))
        assertEquals("Asha R", SocialTestData.serverValue(app, "Users/u1/name"))
        assertTrue(screen.isFinishing)
    }

    /** Signs in as uid through the sign-in holder's dialog and waits for the holder to finish. */
    private fun signInThroughHolder(uid: String): ActivitySignInHolder {
        SocialTestData.seed(app)
        val holder = Robolectric.buildActivity(ActivitySignInHolder::class.java).setup().get()
        // The holder opens a dialog on start, and its continue button launches the sign-in screen
        // for a result.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnSignInToContinue).performClick()
        val signIn = shadowOf(holder).nextStartedActivityForResult
        // The sign-in screen never runs. Instead, its result for uid is handed straight back to
        // the holder, the way the system would return it.
        shadowOf(holder).receiveResult(signIn.intent, Activity.RESULT_OK, SocialTestData.signInResult(signIn.intent, uid))
        waitUntil { holder.isFinishing }
        return holder
    }

    @Test
    fun signInHolderEndsWithTheSignedInUser() {
        val holder = signInThroughHolder("u2")
        assertEquals(Activity.RESULT_OK, shadowOf(holder).resultCode)
        assertEquals("u2", AppSharedPref.signedInUserID.get(app))
        // The user's server name becomes the profile name.
        assertEquals("Ben", SharedPrefStorage.getProfileName(app, -1))
    }

    @Test
    fun aFirstSignInStoresTheAccountsNameAndEmail() {
        // u3 has no record on the server yet; the sign-in stand-in gives the account's name and email.
        System.setProperty(LocalSignInActivity.SETTING_NAME, "Cara")
        System.setProperty(LocalSignInActivity.SETTING_EMAIL, "cara@example.com")
        // System properties live for the whole JVM, so they are cleared even if sign-in fails.
        // That keeps them from leaking into later tests.
        try {
            signInThroughHolder("u3")
        } finally {
            System.clearProperty(LocalSignInActivity.SETTING_NAME)
            System.clearProperty(LocalSignInActivity.SETTING_EMAIL)
        }
        // Because u3 had no server record, the holder creates one from the account's name and
        // email.
        assertEquals("Cara", SocialTestData.serverValue(app, "Users/u3/name"))
        assertEquals("cara@example.com", SocialTestData.serverValue(app, "Users/u3/login_email"))
        assertEquals("Cara", SharedPrefStorage.getProfileName(app, -1))
    }

    @Test
    fun deletingTheAccountAsksFirstThenWritesTheRecord() {
        FirebaseDatabase.resetInstance()
        AppSharedPref.signedInUserID.set(app, "u1")
        val privacy = Robolectric.buildActivity(ActivityPrivacy::class.java).setup().get()
        privacy.findViewById<View>(R.id.tvDeleteAcc).performClick()
        // Tapping delete only opens a confirmation. Nothing is written until it is accepted.
        assertNull(SocialTestData.serverValue(app, "Users/u1"))

        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil { privacy.isFinishing }
        // Confirming writes a record whose pkg field is the app's package name, and then the
        // screen closes.
        assertEquals(app.packageName, SocialTestData.serverValue(app, "Users/u1/pkg"))
    }

    @Test
    fun quoteOfACommentActivityOpensWithItsComments() {
        SocialTestData.seed(app)
        // The quote text is read from the local store. The comments for the same id come from the
        // seeded server data.
        addQuote(SocialTestData.QUOTE_ID, "Small steps every day")
        val intent = Intent(app, ActivityQuoteDisplayer::class.java)
            .putExtra(ActivityQuoteDisplayer.KEY_EXTRA_CONTENT_ID, SocialTestData.QUOTE_ID)
            .putExtra(ActivityQuoteDisplayer.KEY_EXTRA_ACTIVITY_TYPE, "reply")
        val screen = Robolectric.buildActivity(ActivityQuoteDisplayer::class.java, intent).setup().get()

        waitUntil { screen.findViewById<TextView>(R.id.tvQuoteText)?.text.toString() == "Small steps every day" }
        val sheet = screen.supportFragmentManager.findFragmentByTag("bottomSheet") as CommentsDialog
        // The comments sheet loads asynchronously. Three is the number of comments that the seeded
        // data holds for QUOTE_ID.
        waitUntil { sheet.commentsScreen?.findViewById<RecyclerView>(R.id.recyclerComments)?.adapter?.itemCount == 3 }

        // A like of the quote itself shows the quote alone.
        intent.putExtra(ActivityQuoteDisplayer.KEY_EXTRA_ACTIVITY_TYPE, "like_content")
        // The same intent is reused with only the activity type changed.
        val liked = Robolectric.buildActivity(ActivityQuoteDisplayer::class.java, intent).setup().get()
        assertNull(liked.supportFragmentManager.findFragmentByTag("bottomSheet"))
    }

    @Test
    fun chatHeaderShowsTheUsersPicture() {
        SocialTestData.seed(app)
        val chat = Robolectric.buildActivity(
            ActivityChat::class.java, Intent(app, ActivityChat::class.java).putExtra(ActivityChat.KEY_EXTRA_USER_ID, "u2")
        ).setup().get()
        // The profile picture arrives asynchronously, so the test waits for the ImageView to get a
        // drawable.
        waitUntil { chat.findViewById<ImageView>(R.id.ivProfileIcon).drawable != null }
        assertEquals("Ben", chat.userDetailDBObject?.userName)
    }

    @Test
    fun olderProfileShowsTheFavouritesAndOpensOneFullScreen() {
        addQuote("fav1", "Be kind", favourite = true)
        SharedPrefStorage.setProfileName(app, "Asha")
        val profile = Robolectric.buildActivity(ActivityProfile::class.java).setup().get()
        assertEquals("Asha", profile.findViewById<TextView>(R.id.tvProfileName).text.toString())
        // quotesList is read from the ActivityProfile class itself and fills in asynchronously.
        // The test waits until it contains the favourite.
        waitUntil { ActivityProfile.quotesList?.any { it.q_id == "fav1" } == true }

        val position = ActivityProfile.quotesList!!.indexOfFirst { it.q_id == "fav1" }
        // ActivityFavourites opens at the index it receives in the "position" extra, which is the
        // favourite's place in quotesList.
        val favourite = Robolectric.buildActivity(
            ActivityFavourites::class.java, Intent(app, ActivityFavourites::class.java).putExtra("position", position)
        ).setup().get()
        waitUntil { favourite.findViewById<TextView>(R.id.tvQuoteText)?.text.toString() == "Be kind" }
    }
}
