/*
 * Reward settings read from JSON: a validity period in minutes and a free-usage count.
 */
package com.cyterix.appbase.data

import com.google.gson.annotations.SerializedName

class PremiumFeatureInfoConfigData (
    @SerializedName("reward_validity_minutes") var rewardValidityInMinutes: Long,
    @SerializedName("reward_free_usage_count") var rewardFreeUsageCount: Int
)
