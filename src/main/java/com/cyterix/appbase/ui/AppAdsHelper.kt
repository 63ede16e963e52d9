package com.cyterix.appbase.ui

import android.content.Context

import com.cyterix.common.utils.NetworkUtils

/**
 * Decides whether the screens try to show ads at all: an ad can only be fetched with a network.
 */
object AppAdsHelper {
    fun adsAllowed(context: Context): Boolean {
        // No other condition is checked: any network allows ads.
        return NetworkUtils.isNetworkAvailable(context)
    }
}
