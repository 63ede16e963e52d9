// Stand-in for RewardAdHandler of the ad module (an ad service, not served): no rewarded ad ever
// loads and none grants a reward. Only a test may set grantRewardInTests, which makes the ad load
// and grant its reward.
package com.cyterix.ads

import android.app.Activity
import androidx.annotation.VisibleForTesting

class RewardAdHandler(activity: Activity, adUnitId: String) {

    var isAdLoaded = false
        private set

    /** Answers whether an ad loaded: never, unless a test set grantRewardInTests. */
    fun loadAd(callback: (success: Boolean) -> Unit) {
        isAdLoaded = grantRewardInTests
        callback(isAdLoaded)
    }

    /** Answers (rewarded, reward type, reward amount): no reward, unless a test set grantRewardInTests. */
    fun showRewardAd(callback: (rewarded: Boolean, rewardType: String?, rewardAmount: Int) -> Unit) {
        if (isAdLoaded && grantRewardInTests) {
            isAdLoaded = false
            callback(true, "test", 1)
        } else {
            callback(false, null, 0)
        }
    }

    companion object {
        @VisibleForTesting
        @JvmStatic
        var grantRewardInTests = false
    }
}
