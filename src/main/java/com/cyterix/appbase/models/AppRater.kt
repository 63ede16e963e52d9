package com.cyterix.appbase.models

import android.app.Activity
import android.content.Context

import com.cyterix.appbase.R
import com.cyterix.appbase.db.CommentTextDBUtils
import com.cyterix.appbase.db.SharedPrefStorage
import com.cyterix.baseui.dialog.CustomDialog
import com.cyterix.baseui.dialog.CustomDialogButtonListener
import com.cyterix.baseui.dialog.CustomDialogData
import com.cyterix.common.logging.Logger
import com.cyterix.common.utils.Navigator

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
Helper which asks the user to rate the application once a launch count is exceeded.

Usage:
1). Call increase function - this increases the stored launch count.
$code
AppRater.increase(applicationContext);
$endcode

2). Call showRating function
$code
AppRater.showRating(this)
$endcode
 */


object AppRater {

    // launch count above which the dialog is shown
    private const val APP_RATER_LIMIT = 10

    // prevents showing the dialog more than once per process
    private var isDialogShown = false

    // Increase the stored launch count
    fun increase(context: Context) {
        SharedPrefStorage.getAppRaterCount(context).let {
            SharedPrefStorage.setAppRaterCount(context, it + 1)
        }
    }

    fun resetCount(context: Context) {
        SharedPrefStorage.setAppRaterCount(context, 0)
    }

    // update ratingClicked flag in SP, when user has clicked Yes from the dailog
    fun setRatingClicked(context: Context, status: Boolean) {
        SharedPrefStorage.setAppRatingDone(context, status)
    }

    // show ratin dailog, based on condition
    // APP_RATER count > APP_RATER_LIMIT ->  show dailog
    fun showRating(activity: Activity, forceShow: Boolean? = false) {

        // A forced show skips both the once-per-process guard and the count check, and it does not
        // set isDialogShown.
        if (forceShow == true) {
            showRateAppDialog(activity)
            return
        }

        if (isDialogShown) {
            Logger.d("AppRater", "Already shown")
            return
        }

        // A user who went on to rate the app is not asked again.
        if (SharedPrefStorage.isAppRatingDone(activity.applicationContext)) return


        // The dialog needs a count strictly above 10, so with the limit at 10 it first appears on
        // the eleventh counted launch.
        if (SharedPrefStorage.getAppRaterCount(activity.applicationContext) > APP_RATER_LIMIT) {
            showRateAppDialog(activity)
            // Set as soon as the dialog is requested, even if the texts turn out null and no
            // dialog appears, so no retry happens in this process.
            isDialogShown = true
        }
    }

    private fun showRateAppDialog(activity: Activity) {

        // Texts are read from the database off the main thread; the dialog itself is then shown on
        // Main.
        GlobalScope.launch(Dispatchers.IO) {
            // getting text from db
            val ratingTitle = CommentTextDBUtils.COLUMNVALUES.KeyRatingDialogTitle.getTextFromDB(activity.applicationContext)
            val ratingMsg = CommentTextDBUtils.COLUMNVALUES.KeyRatingDialogMsg.getTextFromDB(activity.applicationContext)

            // if text is valid  then show dialog we launch new coroutine and switch context to main for showing dailog
            if (ratingTitle != null && ratingMsg != null) {
                GlobalScope.launch(Dispatchers.Main) {
                    showDialog(activity, ratingTitle, ratingMsg)
                }
            }
        }
    }

    internal fun showDialog(activity: Activity, title: String, msg: String) {
        val dialogData = CustomDialogData(CustomDialog.DIALOG_STYLE.CARD_TYPE, R.drawable.ic_rate,
                title, msg,
                arrayOf(activity.getString(R.string.rate_d_btn_later),
                        activity.getString(R.string.rate_d_btn_ok)))

        val rateDialog = CustomDialog(activity, dialogData, object : CustomDialogButtonListener {
            override fun onButtonClick(buttonText: String, index: Int): Boolean {

                when (index) {

                    //later button pressed, so reset count for next cycle
                    0 -> resetCount(activity.applicationContext)

                    //OK button pressed, so launch market to provide rating and also set ratingclicked = true for future reference.
                    1 -> {
                        Navigator.launchMarket(activity.applicationContext, activity.packageName)
                        setRatingClicked(activity.applicationContext, true)
                    }
                }
                // Returning true after any button press; close returns false.
                return true
            }

            override fun onCloseClicked(): Boolean {
                return false
            }

        })

        // Touching outside does not dismiss the dialog, so it closes only through its buttons or
        // close.
        rateDialog.setCanceledOnTouchOutside(false)
        rateDialog.show()
    }
}
