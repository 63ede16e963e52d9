/*
 * Collects the preference entries the app keeps, each pairing a dotted key string with the default
 * value passed beside it. The defaults are Booleans, Strings, Ints or Longs, and each entry is
 * read and written elsewhere through these shared objects.
 */
package com.cyterix.appbase.db

import com.cyterix.common.persistent.SharedPrefStorageType

object AppSharedPref {
    val isProfileImageUploaded =
        SharedPrefStorageType("user.profile.image.uploaded", false)
    val isMigratedToV2 = SharedPrefStorageType("app.v2.migrate", false)
    val pushTokenUpdated = SharedPrefStorageType("push.token.updated", true)
    val signedInUserID = SharedPrefStorageType("user.signed.id", "")
    val guestUserID = SharedPrefStorageType("user.guest.id", "")
    val swipeToolTipShownCount = SharedPrefStorageType("swipe.tooltip.shown", 0)
    /**
     * The chapter index is kept as a String defaulting to "0", unlike the Int counters, so readers
     * get text rather than a number.
     */
    val lastOpenedChapterIndex = SharedPrefStorageType("last.opened.chapter", "0")
    val lastOpenedChapterId = SharedPrefStorageType("chapter.last.opened.chapter.id", "")
    val lastOpenedChapterItemId = SharedPrefStorageType("chapter.last.opened.item.id", "")
    /**
     * Defaults to the text of an empty JSON object rather than an empty string.
     */
    val remoteAppInfoCache =
        SharedPrefStorageType(
            "remote.app.info.cache",
            "{}"
        )
    val quotesLibraryFetchedTime = SharedPrefStorageType("quotes.library.fetched.time", 0L)
    val isRemoteConfigStale = SharedPrefStorageType("remote.config.stale", true)
    val basicInfoFetchTime =
        SharedPrefStorageType("basic.info.fetch.time", 0L)
    val subscribedTopicCountryName = SharedPrefStorageType("subscribed.topic.country", "")
    val subscribedTopicCityName = SharedPrefStorageType("subscribed.topic.city", "")
    val subscribedTopicRegionName = SharedPrefStorageType("subscribed.topic.region", "")
    val dailyNotificationShownCount = SharedPrefStorageType("daily.notification.shown.count", 0)
}
