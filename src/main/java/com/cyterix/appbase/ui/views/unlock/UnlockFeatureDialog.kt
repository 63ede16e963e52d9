/*
 * A bottom sheet that offers to unlock a feature by watching a rewarded ad. getInstance packs the
 * ad id, title, description, help action and pro-button flag into the fragment arguments.
 * onCreateView reads them back, binds the views and starts loading the ad when an id is present.
 * Tapping watch video shows the ad if it is loaded; otherwise it shows the loader and a toast and
 * sets a flag, so the load callback opens the ad once it is ready. A reward dismisses the sheet
 * and notifies unlockFeatureCallback.
 */
package com.cyterix.appbase.ui.views.unlock

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast

import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.cyterix.ads.RewardAdHandler
import com.cyterix.appbase.R

class UnlockFeatureDialog : BottomSheetDialogFragment() {

    /**
     * Set by the caller. When it is null, an earned reward still dismisses the dialog, but nothing
     * is notified.
     */
    var unlockFeatureCallback: UnClockFeatureCallBack? = null

    private var rewardAdHandler: RewardAdHandler? = null
    private var rewardAdLoader: View? = null
    private var btnWatchVideo: View? = null
    private var btnGetProFeature: View? = null
    private var tvTitle: TextView? = null
    private var tvDesc: TextView? = null
    private var tvHowItWorks: TextView? = null
    /**
     * Set to true when the user taps watch video before the ad has loaded, so that a successful
     * load opens the ad by itself; nothing here sets it back to false.
     */
    private var showAdOnLoadComplete = false
    private var helpAction: String? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        val root = inflater.inflate(R.layout.view_unlock_feature, container, false)
        tvTitle = root.findViewById<TextView>(R.id.tvTitle)
        tvDesc = root.findViewById<TextView>(R.id.tvDesc)
        tvHowItWorks = root.findViewById<TextView>(R.id.tvHowItWorks)
        btnGetProFeature = root.findViewById<View>(R.id.btnGetProFeature)
        btnWatchVideo = root.findViewById<View>(R.id.btnWatchVideo)
        rewardAdLoader = root.findViewById<View>(R.id.rewardAdLoader)

        val mRewardAdId = arguments?.getString(EXTRA_AD_ID)
        val mTitle = arguments?.getString(EXTRA_TITLE)
        val mDesc = arguments?.getString(EXTRA_DESC)
        // Null only when arguments is null. In that case the pro group stays visible, because only
        // an explicit false hides it, and a Bundle without the key returns false.
        val showProBtn = arguments?.getBoolean(EXTRA_SHOW_PRO_BTN)
        helpAction = arguments?.getString(EXTRA_HELP_ACTION)

        tvTitle?.text = mTitle
        tvDesc?.text = mDesc

        configureHelpButton()

        if (showProBtn == false) {
            val proGroup = root.findViewById<View>(R.id.getProGroup)
            proGroup.visibility = View.GONE
        }

        // A handler exists only for a non-empty ad id while the fragment is attached to an
        // activity. Otherwise rewardAdHandler stays null and the loadAd call below does nothing.
        if (!mRewardAdId.isNullOrEmpty()) {
            rewardAdHandler = activity?.let {
                RewardAdHandler(
                    it,
                    mRewardAdId
                )
            }
        }

        // A failed load changes nothing: the loader keeps its current visibility and a pending
        // showAdOnLoadComplete stays set.
        rewardAdHandler?.loadAd { success ->
            if (success) {
                rewardAdLoader?.visibility = View.GONE
                if (showAdOnLoadComplete) {
                    onWatchVideoClick()
                }
            }
        }
        init()
        return root
    }

    private fun configureHelpButton() {
        if (helpAction.isNullOrEmpty()) {
            // INVISIBLE keeps the help text's space in the layout, where GONE would collapse it.
            tvHowItWorks?.visibility = View.INVISIBLE
        } else {
            tvHowItWorks?.visibility = View.VISIBLE
        }
    }

    /**
     * A false status, where the ad ended without a reward, leaves the dialog open. On success the
     * sheet is dismissed before the callback runs.
     */
    private fun onRewardComplete(status: Boolean) {
        if (status) {
            dismiss()
            unlockFeatureCallback?.onRewardEarned()
        }
    }

    private fun onWatchVideoClick() {
        // The comparison with true treats a null handler as not loaded. With no ad id, a tap
        // therefore always takes the loading branch.
        if (rewardAdHandler?.isAdLoaded == true) {
            rewardAdLoader?.visibility = View.GONE
            rewardAdHandler?.showRewardAd { result, _, _ ->
                onRewardComplete(result)
            }
        } else {
            rewardAdLoader?.visibility = View.VISIBLE
            showAdOnLoadComplete = true
            Toast.makeText(context, R.string.unlock_feature_reward_ad_loading, Toast.LENGTH_SHORT)
                .show()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Called at the end of onCreateView, after the views are bound, so the listeners attach to
     * views that were found.
     */
    private fun init() {
        btnWatchVideo?.setOnClickListener {
            onWatchVideoClick()
        }
        tvHowItWorks?.setOnClickListener {
        }
    }

    interface UnClockFeatureCallBack {

        fun onRewardEarned()
        fun onPurchaseComplete()
    }

    companion object {

        private const val EXTRA_TITLE = "feature.title"
        private const val EXTRA_DESC = "feature.desc"
        private const val EXTRA_AD_ID = "reward.ad.id"
        private const val EXTRA_HELP_ACTION = "feature.help.action"
        private const val EXTRA_SHOW_PRO_BTN = "show.pro.btn"


        /**
         * Everything is stored in the arguments Bundle, so the values survive fragment recreation.
         * A null helpAction hides the help text, and a false showProBtn hides the pro group.
         */
        fun getInstance(adID: String, title: String, desc: String, helpAction: String?, showProBtn: Boolean): UnlockFeatureDialog {
            val args = Bundle()

            val fragment = UnlockFeatureDialog()
            args.putString(EXTRA_AD_ID, adID)
            args.putString(EXTRA_TITLE, title)
            args.putString(EXTRA_DESC, desc)
            args.putString(EXTRA_HELP_ACTION, helpAction)
            args.putBoolean(EXTRA_SHOW_PRO_BTN, showProBtn)
            fragment.arguments = args
            return fragment
        }
    }
}
