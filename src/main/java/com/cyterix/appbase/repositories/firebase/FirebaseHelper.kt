package com.cyterix.appbase.repositories.firebase

import android.content.Context
import com.google.firebase.messaging.FirebaseMessaging
import com.cyterix.appbase.db.AppSharedPref
import com.cyterix.appbase.db.SharedPrefStorage
import com.cyterix.common.logging.Logger
import com.cyterix.common.persistent.SharedPrefStorageType

/**
 * Push topics: the quotes language and the user's country, city and region. Each topic asked for
 * is recorded at once, since messaging keeps retrying a subscription until it goes through; a
 * notification sent to a topic is shown only when its topic is recorded.
 */
object FirebaseHelper {
    private const val TAG = "FirebaseHelper"

    /**
     * Moves the language subscription from the old language to the quotes language now stored.
     */
    fun subscribeToLanguage(context: Context, oldLanguage: String) {
        val language = SharedPrefStorage.getQuotesLanguage(context)
        // The old topic is dropped only when the language changed; the current one is asked for
        // either way.
        if (oldLanguage != language) unsubscribe(context, oldLanguage)
        subscribe(context, language)
    }

    /**
     * A null or empty value keeps its earlier topic.
     */
    fun subscribeToBasicInfo(context: Context, country: String?, city: String?, region: String?) {
        replaceTopic(context, AppSharedPref.subscribedTopicCountryName, country)
        replaceTopic(context, AppSharedPref.subscribedTopicCityName, city)
        replaceTopic(context, AppSharedPref.subscribedTopicRegionName, region)
    }

    /**
     * Asks again for every topic of this install, as after a new push token.
     */
    fun subscribeAllTopics(context: Context) {
        subscribe(context, SharedPrefStorage.getQuotesLanguage(context))
        listOf(
            AppSharedPref.subscribedTopicCountryName,
            AppSharedPref.subscribedTopicCityName,
            AppSharedPref.subscribedTopicRegionName
        ).forEach { subscribe(context, it.get(context)) }
    }

    private fun replaceTopic(context: Context, pref: SharedPrefStorageType<String>, value: String?) {
        // No value: the old topic stays subscribed and stored.
        if (value.isNullOrEmpty()) return
        val topic = toTopic(value)
        val oldTopic = pref.get(context)
        // The same topic needs no unsubscribe and subscribe again.
        if (oldTopic == topic) return
        // An empty old topic, as on the first call, is skipped inside unsubscribe.
        unsubscribe(context, oldTopic)
        subscribe(context, topic)
        // Stored only after subscribing, so subscribeAllTopics asks for it again later.
        pref.set(context, topic)
    }

    private fun subscribe(context: Context, name: String) {
        // toTopic of a topic gives the same topic, so names and stored topics both work here.
        val topic = toTopic(name)
        // An empty name, such as an unset pref, is never subscribed.
        if (topic.isEmpty()) return
        Logger.d(TAG, "Subscribing to $topic")
        FirebaseMessaging.getInstance().subscribeToTopic(topic)
        SharedPrefStorage.setSubscribedTopic(context, topic, true)
    }

    private fun unsubscribe(context: Context, name: String) {
        val topic = toTopic(name)
        if (topic.isEmpty()) return
        FirebaseMessaging.getInstance().unsubscribeFromTopic(topic)
        SharedPrefStorage.setSubscribedTopic(context, topic, false)
    }

    /**
     * Topic names allow letters, digits and -_.~%; any other character becomes "_".
     */
    fun toTopic(name: String): String = name.trim().replace(Regex("[^a-zA-Z0-9\\-_.~%]"), "_")
}
