/*
 * Collects compile-time constants for ad placement: string ad keys and integer limits or counters
 * named per screen. Nested objects group values for specific screens and reuse the same member
 * names, so callers qualify them by object.
 */
package com.cyterix.appbase.ui

object ConstantAds {
    const val AD_ID_FULL_SCREEN_HOME = "ad_home_full"
    const val LIMIT_FULL_SCREEN_HOME = 6
    const val FULL_SCREEN_HOME_MAX_SCROLLING_FOR_AD = 2
    const val FULL_SCREEN_HOME_MAX_VIEW_WITHOUT_AD = 9

    const val LIMIT_BANNER_HOME = 3
    const val LIMIT_BANNER_CATEGORY = 1
    const val LIMIT_BANNER_CHAPTER_SCREEN = 1

    const val LIMIT_BANNER_HOME_EXTRA = 6
    const val LIMIT_BANNER_CATEGORY_EXTRA = 5
    const val LIMIT_BANNER_CHAPTER_SCREEN_EXTRA = 5

    const val LIMIT_BANNER_CHAPTER_CHILDREN_SCREEN = 1
    const val LIMIT_BANNER_CHAPTER_CHILDREN_SCREEN_EXTRA = 5

    const val QUOTE_TOOLS_MAX_CLICK_FOR_AD = 2

    /**
     * Referenced as ConstantAds.MyQuotesItemDisplay.LIMIT_FULL_SCREEN and so on, keeping names
     * apart from MyQuotes.
     */
    object MyQuotesItemDisplay {
        const val AD_ID_FULL_SCREEN = "ad_full_my_item_display"
        const val LIMIT_FULL_SCREEN = 12

        const val LIMIT_MAIN_BANNER = 1
        const val LIMIT_MAIN_BANNER_EXTRA = 6
    }

    /**
     * Same member names as MyQuotesItemDisplay, with its own ad key and full-screen limit.
     */
    object MyQuotes {
        const val AD_ID_FULL_SCREEN = "ad_full_my_list"
        const val LIMIT_FULL_SCREEN = 6

        const val LIMIT_MAIN_BANNER = 1
        const val LIMIT_MAIN_BANNER_EXTRA = 6
    }
}
