/*
 * Keeps the app's small persistent settings and markers as key-value preferences: quote fetch
 * times, daily reminder and notification settings, profile name, language, app version,
 * per-chapter reading position, pending view-count IDs, rating state, and per-item processed or
 * subscribed flags. Values are written and read back under literal keys or key prefixes, and
 * getters supply a default when nothing is stored, some of them taken from the app config. Most
 * accessors go through SharedPrefUtils.getInstance. The view-count set and the sections from
 * version update onward go through SharedPrefUtil and its "finance.app" file, and the user ID goes
 * through AppSharedPref.guestUserID. Timestamp setters record System.currentTimeMillis() at the
 * moment of the call rather than taking a time argument.
 */
package com.cyterix.appbase.db

import android.content.Context

import androidx.annotation.StringRes

import com.cyterix.appbase.MApplication
import com.cyterix.appbase.R
import com.cyterix.common.persistent.SharedPrefUtils

import java.util.HashSet

object SharedPrefStorage {

    /**
     * Returns 0L until setLastQuotesFetchedTime has run once, so subtracting it from the current
     * time gives a very large gap.
     */
    fun getLastQuotesFetchedTime(context: Context): Long {
        val pref: SharedPrefUtils = SharedPrefUtils.getInstance(context)

        return pref.getLongValue("quotes.last.fetch", 0L)
    }

    /**
     * Stores the current wall-clock time in milliseconds; there is no parameter to record any
     * other time.
     */
    fun setLastQuotesFetchedTime(context: Context) {
        val pref: SharedPrefUtils = SharedPrefUtils.getInstance(context)
        pref.putLongValue("quotes.last.fetch", System.currentTimeMillis())
    }

    /**
     * The value is minutes from midnight, as the 9 * 60 default in getDefaultQuoteReminderTime
     * shows; for example, 7:30 is stored as 450.
     */
    fun setDailyReminderTime(context: Context, timeInMinutes: Int) {
        val pref: SharedPrefUtils = SharedPrefUtils.getInstance(context)
        pref.putIntValue("quotes.daily.reminder", timeInMinutes)
    }

    /**
     * A stored value always wins; the config-based default is used only when the key is absent.
     */
    fun getDailyReminderTime(context: Context): Int {
        val pref: SharedPrefUtils = SharedPrefUtils.getInstance(context)
        val defaultTime = getDefaultQuoteReminderTime(context)
        return pref.getIntValue("quotes.daily.reminder", defaultTime)
    }

    /**
     * Falls back to the app config value, and zero or negative config values become 540, so a
     * config of 0 yields a 9:00 reminder.
     */
    private fun getDefaultQuoteReminderTime(context: Context): Int {
        val appConfig = MApplication.getAppConfig(context.applicationContext)
        var defaultTime = appConfig.quoteReminderTimeMinutes
        if (defaultTime <= 0) {
            defaultTime = 9 * 60 // 9AM
        }
        return defaultTime
    }

    fun setDailyReminderEnabled(context: Context, isEnabled: Boolean) {
        val pref: SharedPrefUtils = SharedPrefUtils.getInstance(context)
        pref.setBooleanValue("quotes.daily.reminder.enabled", isEnabled)
    }

    /**
     * Defaults to true, so reminders count as on until setDailyReminderEnabled(false) is stored.
     */
    fun getDailyReminderEnabled(context: Context): Boolean {
        val pref: SharedPrefUtils = SharedPrefUtils.getInstance(context)
        return pref.getBooleanValue("quotes.daily.reminder.enabled", true)
    }

    fun setProfileName(context: Context, profileName: String) {
        val pref: SharedPrefUtils = SharedPrefUtils.getInstance(context)
        pref.putStringValue("quotes.profile.name", profileName)
    }

    /**
     * Passing -1 as defaultNameRes gives an empty-string default without a resource lookup;
     * otherwise the placeholder string resource is returned when no name is stored.
     */
    fun getProfileName(context: Context, @StringRes defaultNameRes: Int = R.string.notf_noname_placeholder): String {
        val pref: SharedPrefUtils = SharedPrefUtils.getInstance(context)
        val defaultName: String = if (defaultNameRes != -1) context.resources.getString(defaultNameRes) else ""
        return pref.getStringValue("quotes.profile.name", defaultName)
    }

    /**
     * User ID storage is delegated to the guestUserID preference object instead of a key in this
     * object.
     */
    fun setUserID(context: Context, userID: String) {
        val pref: UserPref = AppSharedPref.guestUserID
        pref.set(context, userID)
    }

    fun getUserID(context: Context): String {
        val pref: UserPref = AppSharedPref.guestUserID
        return pref.get(context)
    }

    /**
     * Returns false until setIsIntroShown stores a value.
     */
    fun getIsIntroShown(context: Context): Boolean {
        val pref: SharedPrefUtils = SharedPrefUtils.getInstance(context)
        return pref.getBooleanValue("quotes.intro.shown", false)
    }

    fun setIsIntroShown(context: Context, status: Boolean) {
        val pref: SharedPrefUtils = SharedPrefUtils.getInstance(context)
        pref.setBooleanValue("quotes.intro.shown", status)
    }

    /**
     * The key is suffixed with the user ID, as in "user.activity.last.fetched_42", so each user
     * has an independent timestamp, and unseen IDs return 0L.
     */
    fun getUserActivityLastFetchedTime(context: Context, userID: String): Long {
        val pref: SharedPrefUtils = SharedPrefUtils.getInstance(context)
        return pref.getLongValue("user.activity.last.fetched_$userID", 0L)
    }

    fun setUserActivityLastFetchedTime(context: Context, userID: String) {
        val pref: SharedPrefUtils = SharedPrefUtils.getInstance(context)
        pref.putLongValue("user.activity.last.fetched_$userID", System.currentTimeMillis())
    }

    /**
     * Uses the same per-ID key scheme as user activity, keyed by content ID, and returns 0L for
     * content never fetched.
     */
    fun getLikesContentLastFetchedTime(context: Context, contentID: String): Long {
        val pref: SharedPrefUtils = SharedPrefUtils.getInstance(context)
        return pref.getLongValue("content.liked.last.fetched_$contentID", 0L)
    }

    fun setLikesContentLastFetchedTime(context: Context, contentID: String) {
        val pref: SharedPrefUtils = SharedPrefUtils.getInstance(context)
        pref.putLongValue("content.liked.last.fetched_$contentID", System.currentTimeMillis())
    }

    /**
     * Accepts null, which is passed on to putStringValue; the matching getter's default is also
     * null.
     */
    fun setPreparedNotificationID(context: Context, quoteID: String?) {
        val pref: SharedPrefUtils = SharedPrefUtils.getInstance(context)
        pref.putStringValue("quotes.notification.created", quoteID)
    }

    fun getPreparedNotificationID(context: Context): String? {
        val pref: SharedPrefUtils = SharedPrefUtils.getInstance(context)
        return pref.getStringValue("quotes.notification.created", null)
    }

    fun setLastShownNotificationID(context: Context, quoteID: String) {
        val pref: SharedPrefUtils = SharedPrefUtils.getInstance(context)
        pref.putStringValue("quotes.notification.last.shown", quoteID)
    }

    /**
     * Returns an empty string when no notification has been recorded as shown.
     */
    fun getLastShownNotificationID(context: Context): String {
        val pref: SharedPrefUtils = SharedPrefUtils.getInstance(context)
        return pref.getStringValue("quotes.notification.last.shown", "")
    }

    fun setLastShownNotificationTime(context: Context) {
        val pref: SharedPrefUtils = SharedPrefUtils.getInstance(context)
        pref.putLongValue("quotes.notification.last.shown.time", System.currentTimeMillis())
    }

    fun getLastShownNotificationTime(context: Context): Long {
        val pref: SharedPrefUtils = SharedPrefUtils.getInstance(context)
        return pref.getLongValue("quotes.notification.last.shown.time", 0L)
    }

    fun setIsNotificationEnabled(context: Context, isEnabled: Boolean) {
        val pref: SharedPrefUtils = SharedPrefUtils.getInstance(context)
        pref.setBooleanValue("quotes.notification.isEnabled", isEnabled)
    }

    /**
     * The default comes from the app config's daily-notification setting, or true if the config
     * has no notification settings; an explicit setIsNotificationEnabled value overrides either.
     */
    fun getIsNotificationEnabled(context: Context): Boolean {
        val appConfig = MApplication.getAppConfig(context.applicationContext)
        val defaultValue = appConfig.notificationSettings?.dailyNotificationsEnabled ?: true
        val pref: SharedPrefUtils = SharedPrefUtils.getInstance(context)
        return pref.getBooleanValue("quotes.notification.isEnabled", defaultValue)
    }

    fun setQuotesLanguage(context: Context, language: String) {
        val pref: SharedPrefUtils = SharedPrefUtils.getInstance(context)
        pref.putStringValue("quotes.language", language)
    }

    /**
     * Falls back to the app_language string resource, so the result alone does not tell whether a
     * language was chosen; isQuotesLanguageSelected answers that.
     */
    fun getQuotesLanguage(context: Context): String {
        val pref: SharedPrefUtils = SharedPrefUtils.getInstance(context)
        return pref.getStringValue("quotes.language", context.getString(R.string.app_language))
    }

    fun setCurrentAppVersion(context: Context, version: Long) {
        val pref: SharedPrefUtils = SharedPrefUtils.getInstance(context)
        pref.putLongValue("app.version.long", version)
    }

    /**
     * Returns -1L when no version has been recorded by setCurrentAppVersion.
     */
    fun getAppVersionLong(context: Context): Long {
        val pref: SharedPrefUtils = SharedPrefUtils.getInstance(context)
        return pref.getLongValue("app.version.long", -1L)
    }

    /**
     * Reads the same key with a null default, so the resource fallback in getQuotesLanguage is not
     * counted; an empty stored string also counts as not selected.
     */
    fun isQuotesLanguageSelected(context: Context): Boolean {
        val pref: SharedPrefUtils = SharedPrefUtils.getInstance(context)
        val language = pref.getStringValue("quotes.language", null)
        return !language.isNullOrEmpty()
    }

    /**
     * To update/increase view count of a quote.
     */

    fun increaseViewCount(context: Context, quoteID: String): MutableSet<String>? {
        // Works on the raw SharedPreferences from SharedPrefUtil, so this set lives in the
        // "finance.app" file. The ID is added only if absent; for example, {"a"} plus "b" becomes
        // {"a", "b"}, which is written back and returned.
        val prefs = SharedPrefUtil.getPref(context)
        val editor = prefs.edit()
        val viewCountSet: MutableSet<String>? = getViewsCountToUpdateIDs(context)
        if (viewCountSet != null) {
            if (!viewCountSet.contains(quoteID)) {
                viewCountSet.add(quoteID)
            }
        }
        // The key is removed and committed first, and then the set is written with a second commit
        // on the same editor; both commits are synchronous.
        editor.remove("quote.view.count").commit()
        editor.putStringSet("quote.view.count", viewCountSet).commit()

        return viewCountSet
    }

    /**
     * To empty / remove view count 'quote IDs' in app shared preferences.
     */

    fun removeViewCountSet(context: Context) {
        // Clears all pending IDs in one synchronous commit, after which getViewsCountToUpdateIDs
        // returns an empty set.
        val prefs = SharedPrefUtil.getPref(context)
        prefs.edit().remove("quote.view.count").commit()
    }

    /**
     * Records the last quote ID per chapter under "chapter_history_" followed by the chapter ID,
     * overwriting the previous one.
     */
    fun updateChapterAndQuotesViewHistory(context: Context, chapterID: String, quoteID: String) {
        val pref: SharedPrefUtils = SharedPrefUtils.getInstance(context)
        pref.putStringValue("chapter_history_$chapterID", quoteID)
    }

    /**
     * When nothing is stored, the chapter ID itself is returned, so a result equal to chapterID
     * means no quote has been recorded.
     */
    fun getChapterAndQuotesViewHistory(context: Context, chapterID: String): String? {
        val pref: SharedPrefUtils = SharedPrefUtils.getInstance(context)
        return pref.getStringValue("chapter_history_$chapterID", chapterID)
    }

    /**
     * To get view count 'quote IDs' list stored.
     */

    fun getViewsCountToUpdateIDs(context: Context): HashSet<String>? {
        // An absent key yields a new empty HashSet; the result is cast to HashSet so that
        // increaseViewCount can add to it.
        val prefs = SharedPrefUtil.getPref(context)
        return prefs.getStringSet("quote.view.count", HashSet()) as HashSet<String>?
    }

// Version Update

    private const val APP_VERSION_UPDATE_TIME_keyName = "app.version.update.time"
    /**
     * Before any refresh is recorded, this returns the fixed constant passed as the default rather
     * than 0L.
     */
    fun getAppVersionCheckLastRefreshTime(context: Context): Long {
        val currentMilliSeconds: Long =
            SharedPrefUtil.getLongValue(context, APP_VERSION_UPDATE_TIME_keyName, 1614778023000L)
        return currentMilliSeconds
    }

    /**
     * Records the current time as the last version-check refresh.
     */
    fun setAppVersionCheckLastRefreshTime(context: Context) {
        SharedPrefUtil.setLongValue(
            context,
            APP_VERSION_UPDATE_TIME_keyName,
            System.currentTimeMillis()
        )
    }

// APP Rating

    private const val APP_RATER_COUNT_KEY = "app.rater.count"
    /**
     * Returns 0 until setAppRaterCount stores a value; the count is whatever the caller passes,
     * and nothing here increments it.
     */
    fun getAppRaterCount(context: Context): Int {
        val count: Int = SharedPrefUtil.getIntValue(context, APP_RATER_COUNT_KEY, 0)
        return count
    }

    fun setAppRaterCount(context: Context, count: Int) {
        SharedPrefUtil.setIntegerValue(context, APP_RATER_COUNT_KEY, count)
    }

    private const val APP_RATER_STATUS_KEY = "app.rater.status"
    /**
     * Returns false until setAppRatingDone stores a value.
     */
    fun isAppRatingDone(context: Context): Boolean {
        val isDone: Boolean = SharedPrefUtil.getBoolean(context, APP_RATER_STATUS_KEY, false)
        return isDone
    }

    fun setAppRatingDone(context: Context, status: Boolean) {
        SharedPrefUtil.setBooleanValue(context, APP_RATER_STATUS_KEY, status)
    }

// Library Item Processed

    private const val LIBRARY_ITEM_PROCESSED_KEY = "library.item.processed."
    /**
     * The key is the prefix plus the item name, as in "library.item.processed.daily"; items never
     * marked return false.
     */
    fun isQuotesLibraryItemProcessed(context: Context, itemName: String): Boolean {
        val isDone: Boolean = SharedPrefUtil.getBoolean(
            context,
            LIBRARY_ITEM_PROCESSED_KEY + itemName,
            false
        )
        return isDone
    }

    /**
     * Only ever writes true, and no method in this object clears the flag.
     */
    fun setQuotesLibraryItemProcessed(context: Context, itemName: String) {
        SharedPrefUtil.setBooleanValue(context, LIBRARY_ITEM_PROCESSED_KEY + itemName, true)
    }

// Notification Processed

    private const val NOTIFICATION_PROCESSED_KEY = "notification.processed."
    /**
     * Per-notification marker built with the same prefix scheme, letting a caller detect a
     * notification ID that was already handled.
     */
    fun isNotificationHandled(context: Context, notificationID: String): Boolean {
        val isDone: Boolean = SharedPrefUtil.getBoolean(
            context,
            NOTIFICATION_PROCESSED_KEY + notificationID,
            false
        )
        return isDone
    }

    /**
     * Writes true for that ID; no method here removes these keys, so one key remains for each
     * handled ID.
     */
    fun setNotificationHandled(context: Context, notificationID: String) {
        SharedPrefUtil.setBooleanValue(context, NOTIFICATION_PROCESSED_KEY + notificationID, true)
    }

// Subscribed Topics

    private const val SUBSCRIBED_TOPIC = "subscribed.topic.item."
    /**
     * Unlike the processed flags, this stores both states, so unsubscribing writes false instead
     * of removing the key.
     */
    fun setSubscribedTopic(context: Context, topic: String, isSubscribed: Boolean) {
        SharedPrefUtil.setBooleanValue(context, SUBSCRIBED_TOPIC + topic, isSubscribed)
    }

    fun isSubscribedTopic(context: Context, topic: String): Boolean {
        return SharedPrefUtil.getBoolean(context, SUBSCRIBED_TOPIC + topic, false)
    }

}
