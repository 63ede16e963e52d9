/*
 * Collects a feedback message and an optional email, then sends them in the background. The
 * message text is trimmed, then checked for length and network access before anything is sent.
 * After a successful send request the success toast appears and the screen closes while the send
 * is still running.
 */
package com.cyterix.appbase.ui.activities

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.Toast
import com.google.android.material.snackbar.Snackbar
import com.cyterix.appbase.R
import com.cyterix.appbase.repositories.UserInfoClient
import com.cyterix.baseui.customviews.MButton
import com.cyterix.baseui.customviews.MEditText
import com.cyterix.common.HardWareUtils
import com.cyterix.common.utils.NetworkUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class ActivityFeedbackForm : Activity() {

    companion object {
        /**
         * FLAG_ACTIVITY_NEW_TASK allows a start from a context that is not an Activity, such as
         * the application context.
         */
        fun launch(mContext: Context) {
            val intent = Intent(mContext, ActivityFeedbackForm::class.java).apply {
                this.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }
            mContext.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_feedback_form)
        init()
    }


    private fun init() {
        // The keyboard opens on the email field right away.
        HardWareUtils.showKeyboard(findViewById(R.id.etEmail))
        findViewById<ImageButton>(R.id.btnBack).setOnClickListener {
            // The keyboard is hidden before finish() so it does not stay on screen after the
            // activity closes.
            HardWareUtils.hideKeyBoard(findViewById(R.id.etContent))
            finish()
        }
        findViewById<MButton>(R.id.btnSubmit).setOnClickListener {
            val contentStr = findViewById<MEditText>(R.id.etContent).text.toString().trim()
            // Length is counted after trimming. For example, "  hi there  " trims to 8 characters
            // and gets the minimum-length warning.
            if (contentStr.isNotEmpty() && contentStr.length >= 10) {
                if (!NetworkUtils.isNetworkAvailable(applicationContext)) {
                    HardWareUtils.hideKeyBoard(findViewById(R.id.etContent))
                    Snackbar.make(
                        findViewById<View>(R.id.btnSubmit),
                        R.string.no_internet,
                        Snackbar.LENGTH_SHORT
                    ).show()
                } else {
                    // The success toast is shown before the send starts, and the result of
                    // sendFeedback is never checked.
                    Toast.makeText(
                        applicationContext, R.string.feedback_submit_success,
                        Toast.LENGTH_LONG
                    ).show()
                    val emailId = findViewById<MEditText>(R.id.etEmail).text.toString().trim()
                    HardWareUtils.hideKeyBoard(findViewById(R.id.etContent))
                    // GlobalScope keeps the IO coroutine running after finish() closes the
                    // activity. Only the application context is used inside it.
                    GlobalScope.launch(Dispatchers.IO) {
                        val uc = UserInfoClient(applicationContext)
                        uc.sendFeedback(email = emailId, message = contentStr)
                    }
                    finish()
                }
            } else {
                HardWareUtils.hideKeyBoard(findViewById(R.id.etContent))
                Snackbar.make(
                    findViewById<View>(R.id.btnSubmit),
                    R.string.feedback_min_char_warning,
                    Snackbar.LENGTH_SHORT
                ).show()
            }
        }
    }
}
