/*
 * Tests how PremiumFeatureInfo.QUOTE_EDIT_SAVE counts free uses and decides whether an earned
 * reward has lapsed, first with the built-in limits and then with an app-config override;
 * unlockedMinutesAgo backdates the unlock time by writing the shared-preference key directly.
 */
package com.cyterix.appbase.ui.views.unlock

import com.cyterix.appbase.MApplication
import com.cyterix.appbase.data.PremiumFeatureInfoConfigData
import com.cyterix.common.persistent.SharedPrefUtils
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PremiumFeatureInfoTest {

    private val app = RuntimeEnvironment.getApplication()
    private val feature = PremiumFeatureInfo.QUOTE_EDIT_SAVE
    /**
     * config is the app's config object, so configFeatures keeps its original map for
     * restoreConfig to put back after the second test replaces it.
     */
    private val config = MApplication.getAppConfig(app)
    private val configFeatures = config.premiumFeatureInfoConfig

    @After
    fun restoreConfig() {
        config.premiumFeatureInfoConfig = configFeatures
    }

    private fun unlockedMinutesAgo(minutes: Long) = SharedPrefUtils.getInstance(app).putLongValue(
        "feature.unlock.time_quote_edit_save", System.currentTimeMillis() - TimeUnit.MINUTES.toMillis(minutes))

    @Test
    fun freeUsesFirstThenARewardHoldsForItsValidity() {
        repeat(3) {
            assertFalse(feature.isRewardExpired(app))
            feature.updateFeatureUsageCount(app)
        }
        assertFalse(feature.isRewardExpired(app))
        feature.updateFeatureUsageCount(app)
        // The fourth use is past the three free ones, and no reward was ever earned.
        assertTrue(feature.isRewardExpired(app))

        feature.setUnlockedTimeMillis(app)
        assertFalse(feature.isRewardExpired(app))
        // Five hours after unlocking is still within the reward's validity, while six hours and
        // two minutes is past it.
        unlockedMinutesAgo(5 * 60)
        assertFalse(feature.isRewardExpired(app))
        unlockedMinutesAgo(6 * 60 + 2)
        assertTrue(feature.isRewardExpired(app))
    }

    @Test
    fun theAppConfigOverridesTheFreeUsesAndTheValidity() {
        config.premiumFeatureInfoConfig = hashMapOf("quote_edit_save" to PremiumFeatureInfoConfigData(10, 1))
        // With this override, one free use passes and the second is past the limit; the reward
        // then still holds at 9 minutes and has lapsed by 12.
        feature.updateFeatureUsageCount(app)
        assertFalse(feature.isRewardExpired(app))
        feature.updateFeatureUsageCount(app)
        assertTrue(feature.isRewardExpired(app))
        unlockedMinutesAgo(9)
        assertFalse(feature.isRewardExpired(app))
        unlockedMinutesAgo(12)
        assertTrue(feature.isRewardExpired(app))
    }
}
