/*
 * Robolectric tests of ActivityProfileNew on social data seeded by SocialTestData, with u1 signed
 * in. Following u2 updates both users' counts and lists and sends a push through the app's backend
 * at the mock server's address. The Authorization header is built from a key loaded into
 * FirebaseRemoteConfig from a temporary JSON file. The other tests cover opening your own profile
 * to edit the name, and unfollowing. tearDown clears both system properties and stops the server.
 */
package com.cyterix.appbase.ui.activities

import android.app.Application
import android.content.Intent
import android.view.View
import android.widget.TextView
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.cyterix.appbase.AppContext
import com.cyterix.appbase.R
import com.cyterix.appbase.comments.SocialTestData
import com.cyterix.appbase.db.AppSharedPref
import com.cyterix.appbase.ui.waitUntil
import java.io.File
import java.util.concurrent.TimeUnit
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ActivityProfileNewTest {

    /**
     * A getter, so every access asks RuntimeEnvironment for the current application instead of
     * keeping one from construction.
     */
    private val app: Application get() = RuntimeEnvironment.getApplication()
    /**
     * This server receives the follow push, and tearDown shuts it down.
     */
    private val pushServer = MockWebServer()

    @After
    fun tearDown() {
        System.clearProperty(AppContext.PROPERTY_API_BASE)
        System.clearProperty(FirebaseRemoteConfig.SETTING_JSON_FILE)
        pushServer.shutdown()
    }

    /**
     * Starts the profile screen through setup for the given user id.
     */
    private fun openProfile(userID: String) = Robolectric.buildActivity(
        ActivityProfileNew::class.java,
        Intent(app, ActivityProfileNew::class.java).putExtra(ActivityProfileNew.KEY_EXTRA_USER_ID, userID)
    ).setup().get()

    /**
     * Clicks a list button and asserts that it starts ActivityUsersList. It returns the
     * serializable user-id list passed to that screen; the cast fails if the extra is not a List.
     */
    private fun listedUserIDs(profile: ActivityProfileNew, listButton: Int): List<*> {
        profile.findViewById<View>(listButton).performClick()
        val intent = shadowOf(profile).nextStartedActivity
        assertEquals(ActivityUsersList::class.java.name, intent.component!!.className)
        return intent.getSerializableExtra(ActivityUsersList.KEY_EXTRA_USER_IDS) as List<*>
    }

    @Test
    fun followingAUserShowsInBothUsersListsAndPushesThem() {
        SocialTestData.seed(app)
        AppSharedPref.signedInUserID.set(app, "u1")
        // Exactly one response is queued, for the single push request expected.
        pushServer.enqueue(MockResponse().setBody("{}"))
        System.setProperty(AppContext.PROPERTY_API_BASE, pushServer.url("/").toString())
        // The push's Authorization header must come from this f_sk value, as shown by the
        // "key=test-key" check below.
        val config = File.createTempFile("remote_config", ".json").apply { writeText("""{"f_sk":"test-key"}""") }
        System.setProperty(FirebaseRemoteConfig.SETTING_JSON_FILE, config.path)
        // The reset and fetchAndActivate make the key available before any profile is opened.
        FirebaseRemoteConfig.resetInstance()
        FirebaseRemoteConfig.getInstance().fetchAndActivate()

        val ben = openProfile("u2")
        val follow = ben.findViewById<View>(R.id.btnFollow)
        // The follow button appears only after u2's profile has loaded.
        waitUntil { follow.visibility == View.VISIBLE }
        assertEquals("Ben", ben.findViewById<TextView>(R.id.tvProfileName).text.toString())
        follow.performClick()
        // Following raises Ben's follower count from 0 to 1.
        waitUntil { ben.findViewById<TextView>(R.id.tvFollowersCount).text.toString() == "1" }
        assertEquals(listOf("u1"), listedUserIDs(ben, R.id.btnFollowers))

        val asha = openProfile("u1")
        // The same follow must show from u1's side, as a following count of 1.
        waitUntil { asha.findViewById<TextView>(R.id.tvFollowingCount).text.toString() == "1" }
        assertEquals(listOf("u2"), listedUserIDs(asha, R.id.btnFollowing))

        // Ben is told by a push to his token, sent through the app's backend service.
        val push = pushServer.takeRequest(5, TimeUnit.SECONDS)!!
        assertEquals("key=test-key", push.getHeader("Authorization"))
        val body = push.body.readUtf8()
        // The body must name Ben's token, token-ben, and the whole body is printed if it does not.
        assertTrue(body, body.contains("token-ben"))
    }

    @Test
    fun ownProfileOpenedToSetANameStartsTheNameEditor() {
        SocialTestData.seed(app)
        AppSharedPref.signedInUserID.set(app, "u1")
        val intent = Intent(app, ActivityProfileNew::class.java)
            .putExtra(ActivityProfileNew.KEY_EXTRA_USER_ID, "u1")
            .putExtra(ActivityProfileNew.KEY_EXTRA_EDIT_NAME, true)
        // KEY_EXTRA_EDIT_NAME on your own profile must start the name editor as soon as the screen
        // opens.
        val profile = Robolectric.buildActivity(ActivityProfileNew::class.java, intent).setup().get()

        assertEquals(ActivityProfileName::class.java.name, shadowOf(profile).nextStartedActivity.component!!.className)
        // The own profile offers no follow button.
        assertEquals(View.INVISIBLE, profile.findViewById<View>(R.id.btnFollow).visibility)
    }

    @Test
    fun unfollowingRemovesTheFollower() {
        SocialTestData.seed(app)
        // u1 is already one of u2's followers before the profile opens.
        SocialTestData.server(app).child("Users/u2/followers/u1/time").setValue(1L)
        AppSharedPref.signedInUserID.set(app, "u1")

        val ben = openProfile("u2")
        val unfollow = ben.findViewById<View>(R.id.btnUnFollow)
        // Waiting for both conditions confirms the starting state: the unfollow button is shown
        // and the existing follower is counted.
        waitUntil { unfollow.visibility == View.VISIBLE && ben.findViewById<TextView>(R.id.tvFollowersCount).text.toString() == "1" }
        unfollow.performClick()
        waitUntil { ben.findViewById<TextView>(R.id.tvFollowersCount).text.toString() == "0" }
        // Removing the only follower leaves no followers node at all on the server, so the read
        // gives null.
        assertEquals(null, SocialTestData.serverValue(app, "Users/u2/followers"))
    }
}
