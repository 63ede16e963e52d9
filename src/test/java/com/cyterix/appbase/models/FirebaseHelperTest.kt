/*
 * Checks which topics FirebaseHelper records as subscribed in SharedPrefStorage when the quotes
 * language or the place changes. subscribeToLanguage is passed the old language and moves the
 * record to the language now stored in preferences. A later subscribeToBasicInfo call replaces the
 * earlier country, while the region from the earlier call stays recorded because the new call
 * passes null for it.
 */
package com.cyterix.appbase.models

import android.app.Application
import com.cyterix.appbase.db.SharedPrefStorage
import com.cyterix.appbase.repositories.firebase.FirebaseHelper
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class FirebaseHelperTest {

    private val app: Application = RuntimeEnvironment.getApplication()

    @Test
    fun topicsFollowTheChosenLanguageAndPlace() {
        SharedPrefStorage.setQuotesLanguage(app, "english")
        FirebaseHelper.subscribeAllTopics(app)
        assertTrue(SharedPrefStorage.isSubscribedTopic(app, "english"))

        // Notifications of a topic are shown only while it is recorded as subscribed.
        SharedPrefStorage.setQuotesLanguage(app, "tamil")
        // The stored language is already tamil; passing english as the previous language moves the
        // record from english to tamil.
        FirebaseHelper.subscribeToLanguage(app, "english")
        assertTrue(SharedPrefStorage.isSubscribedTopic(app, "tamil"))
        assertFalse(SharedPrefStorage.isSubscribedTopic(app, "english"))

        FirebaseHelper.subscribeToBasicInfo(app, "Sri Lanka", null, "Western")
        FirebaseHelper.subscribeToBasicInfo(app, "India", null, null)
        assertTrue(SharedPrefStorage.isSubscribedTopic(app, "India"))
        // The country is stored with its space turned into an underscore, and the later call for
        // India replaces it.
        assertFalse(SharedPrefStorage.isSubscribedTopic(app, "Sri_Lanka"))
        assertTrue(SharedPrefStorage.isSubscribedTopic(app, "Western"))
    }
}
