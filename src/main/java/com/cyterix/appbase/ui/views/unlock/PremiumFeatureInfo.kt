/*
 * Tracks each premium feature's use count and last unlock time in shared preferences, under keys
 * built from a prefix plus the feature name. isRewardExpired combines them: it reports not expired
 * until the count passes the free allowance, then compares the time since the
 * setUnlockedTimeMillis timestamp with a validity window. The free allowance and window come from
 * the app config entry for the feature name, else from the constructor defaults.
 */
package com.cyterix.appbase.ui.views.unlock

import android.content.Context
import com.cyterix.appbase.MApplication
import com.cyterix.appbase.data.PremiumFeatureInfoConfigData
import com.cyterix.common.persistent.SharedPrefUtils
import java.util.concurrent.TimeUnit

enum class PremiumFeatureInfo(
    private val featureName: String,
    private val rewardValidityInMins: Long,
    private val freeUsageCount: Int
) {

    /**
     * Validity is in minutes, so 6 * 60 is six hours; the last argument is the number of free
     * uses.
     */
    QUOTE_EDIT_SAVE("quote_edit_save", 6 * 60, 3),
    QUOTE_EDIT_ADD_FILTER("quote_edit_add_filter", 12 * 60, 3);

    private fun getUnlockedTimeMillis(context: Context): Long {
        return SharedPrefUtils.getInstance(context).getLongValue(PREFIX_FEATURE_UNLOCK + featureName, 0)
    }

    fun setUnlockedTimeMillis(context: Context) {
        SharedPrefUtils.getInstance(context).putLongValue(PREFIX_FEATURE_UNLOCK + featureName, System.currentTimeMillis())
    }

    fun isRewardExpired(context: Context): Boolean {
        return if (isFreeUsageCountOver(context)) {
            val unlockMsFrom1970 = getUnlockedTimeMillis(context)
            val unlockTimeMsFromCurrentTime = System.currentTimeMillis() - unlockMsFrom1970
            // With no stored unlock the time defaults to 0, so elapsed minutes span the whole
            // epoch and the reward counts as expired; unlocked 400 minutes ago with validity 360
            // gives 400 > 360, expired.
            val stopTimeMinutes = TimeUnit.MILLISECONDS.toMinutes(unlockTimeMsFromCurrentTime)
            stopTimeMinutes > getRewardValidity(context)
        } else {
            false
        }
    }

    fun updateFeatureUsageCount(context: Context) {
        val oldCount = getFeatureUsedByUserCount(context)
        val newCount = oldCount + 1
        SharedPrefUtils.getInstance(context).putIntValue(PREFIX_FEATURE_USAGE + featureName, newCount)
    }

    private fun getFeatureUsedByUserCount(context: Context): Int {
        return SharedPrefUtils.getInstance(context).getIntValue(PREFIX_FEATURE_USAGE + featureName, 0)
    }

    private fun isFreeUsageCountOver(context: Context): Boolean {
        // Strictly greater: with 3 free uses, this turns true once the stored count reaches 4.
        return getFeatureUsedByUserCount(context) > getFreeUsageCount(context)
    }

    private fun getFreeUsageCount(context: Context): Int {
        val configData = getFeatureDataFromConfig(context)
        return configData?.rewardFreeUsageCount ?: freeUsageCount
    }

    private fun getRewardValidity(context: Context): Long {
        val configData = getFeatureDataFromConfig(context)
        return configData?.rewardValidityInMinutes ?: rewardValidityInMins
    }

    private fun getFeatureDataFromConfig(context: Context): PremiumFeatureInfoConfigData? {
        val contextLocal = context.applicationContext
        val config = MApplication.getAppConfig(contextLocal).premiumFeatureInfoConfig
        // A null or empty map, or one without this feature's name, gives null, so callers use the
        // enum defaults.
        if (config != null && config.isNotEmpty()) {
            if (config.containsKey(featureName)) {
                return config[featureName]
            }
        }
        return null
    }

    companion object {
        private const val PREFIX_FEATURE_UNLOCK = "feature.unlock.time_"
        private const val PREFIX_FEATURE_USAGE = "feature.usage.count_"
    }
}
