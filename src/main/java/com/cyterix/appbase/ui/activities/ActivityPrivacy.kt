/*
 * Screen whose only action is the tvDeleteAcc view, which opens a confirmation dialog built from
 * the privacy_delete_acc strings. Confirming calls onOKClick, which runs
 * UserInfoClient.updateContext on an IO thread and then closes the screen on the main thread.
 * Other activities open it through the companion start.
 */
package com.cyterix.appbase.ui.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.cyterix.appbase.R
import com.cyterix.appbase.repositories.UserInfoClient
import com.cyterix.baseui.BaseActivity
import com.cyterix.baseui.customviews.MTextView
import com.cyterix.baseui.utils.UiUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class ActivityPrivacy : BaseActivity() {

    private val TAG = "ActivityPrivacy"

    override fun onCreate(savedInstanceState: Bundle?) {
        showTransparentTopBar = false
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_privacy)

        init()
        supportActionBar?.hide()
    }

    private fun init() {

        findViewById<MTextView>(R.id.tvDeleteAcc).setOnClickListener {
            UiUtils.showAlertDialog(this, R.string.privacy_delete_acc_message_title, R.string.privacy_delete_acc_message_message, R.string.qt_edit_back_btn_unsaved_change_continue, R.string.cancel, {onOKClick()})
        }

    }

    internal fun onOKClick() {
        // GlobalScope keeps the work alive after the activity finishes. Dispatchers.IO keeps
        // updateContext off the UI thread.
        GlobalScope.launch(Dispatchers.IO) {
            UserInfoClient(applicationContext).updateContext()

            // finish runs only after updateContext returns, and it must run on the main thread. If
            // updateContext throws, the screen stays open.
            GlobalScope.launch(Dispatchers.Main) {
                finish()
            }
        }

    }


    companion object {
        fun start(activity: Activity) {
            val intent = Intent(activity, ActivityPrivacy::class.java)
            activity.startActivity(intent)
        }
    }


}
