/*
 * Routes app launch either straight to ActivityMain or through ActivityLanguage first. When the
 * app config turns the language screen off, or a quotes language is already stored, the main
 * screen opens at once and this activity finishes. Otherwise the language screen starts while this
 * activity stays in the back stack. isStarted separates the first onResume from the one after
 * returning, which then opens the main screen.
 */
package com.cyterix.appbase.ui.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.WindowManager
import com.cyterix.appbase.MApplication
import com.cyterix.appbase.db.SharedPrefStorage

class ActivityStart : Activity() {
    private var isStarted = false
    private val REQ_CODE_LANGUAGE = 780

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        window.setFlags(
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
        )

        if (!MApplication.getAppConfig(applicationContext).showLanguageScreenOnLaunch) {
            launchMainScreen()
            return
        }

        if (SharedPrefStorage.isQuotesLanguageSelected(this)) {
            launchMainScreen()
        } else {
            // This activity is not finished here, so it resumes when the language screen closes.
            startActivity(Intent(this@ActivityStart, ActivityLanguage::class.java))
        }
    }


    private fun launch(){
        val application = application
        val email = Intent(Intent.ACTION_SEND)
        email.putExtra(Intent.EXTRA_EMAIL, arrayOf("someone@mail.example"))
        email.putExtra(Intent.EXTRA_SUBJECT, "subject")
        email.putExtra(Intent.EXTRA_TEXT, "message")
        email.type = "message/rfc822"
        val chooser = Intent.createChooser(email, "Choose an Email client :")
        // The chooser is started from the Application context rather than an activity, which
        // requires FLAG_ACTIVITY_NEW_TASK.
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        application.startActivity(chooser)
    }

    private fun launchMainScreen() {
        startActivity(Intent(this@ActivityStart, ActivityMain::class.java))
        finish()
    }

    override fun onResume() {
        super.onResume()

        // False on the onResume that follows onCreate, true on any later resume such as returning
        // from the language screen.
        if (isStarted) {
            launchMainScreen()
            with(this){
                // Writes back the stored quotes language value it has just read.
                SharedPrefStorage.setQuotesLanguage(this, SharedPrefStorage.getQuotesLanguage(this))
            }

        }

        isStarted = true
    }
}
