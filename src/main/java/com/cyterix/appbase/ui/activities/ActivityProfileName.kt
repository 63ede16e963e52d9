/*
 * Screen for editing the profile name. It prefills the field from SharedPrefStorage, then opens
 * the keyboard after a short delay. When IME Done is pressed with non-empty text, it hides the
 * keyboard, saves the name through UserInfoClient.updateUserName and finishes with the exit
 * transition.
 */
package com.cyterix.appbase.ui.activities

import android.os.Build
import android.os.Bundle
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import androidx.core.app.ActivityCompat
import com.cyterix.appbase.R
import com.cyterix.appbase.db.SharedPrefStorage
import com.cyterix.appbase.models.QuotesProvider
import com.cyterix.appbase.repositories.UserInfoClient
import com.cyterix.baseui.BaseActivity
import com.cyterix.baseui.customviews.MEditText
import com.cyterix.common.HardWareUtils

class ActivityProfileName : BaseActivity() {

    private var quotesProvider : QuotesProvider? = null
    private val TAG = "ActivityProfileName"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val window = window
        // setSharedElementsUseOverlay exists only from API 21, hence the guard.
        if (Build.VERSION.SDK_INT >= 21) {
            window.setSharedElementsUseOverlay(false)
        }
        window.setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS , WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
        setContentView(R.layout.activity_edit_profile)

        init()
        supportActionBar?.hide()
    }



    private fun init() {

        val name = SharedPrefStorage.getProfileName(applicationContext, -1)
        if ( !name.isNullOrEmpty () ) {
            findViewById<MEditText>(R.id.evProfileName).setText(name)
            // Puts the caret after the last character. For "Anna", the selection is at index 4.
            findViewById<MEditText>(R.id.evProfileName).setSelection ( name.length )
        }

        // The keyboard is requested 200 ms later instead of immediately, so the field has time to
        // be attached and laid out first.
        findViewById<MEditText>(R.id.evProfileName).postDelayed(
            {
                HardWareUtils.showKeyboard(findViewById<MEditText>(R.id.evProfileName))
            }, 200
        )

        findViewById<MEditText>(R.id.evProfileName).setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                val name = findViewById<MEditText>(R.id.evProfileName).text.toString()
                // Empty text saves nothing and leaves the screen open, but Done is still reported
                // as handled.
                if(!name.isNullOrEmpty()) {
                    HardWareUtils.hideKeyBoard(findViewById<MEditText>(R.id.evProfileName))
                    // Called directly on the main thread here, unlike the IO dispatch in
                    // ActivityPrivacy.
                    UserInfoClient(applicationContext).updateUserName(name)
                    ActivityCompat.finishAfterTransition(this)
                }

                true
            } else {
                // Any other editor action returns false, so the default handling for it still
                // runs.
                false
            }
        }

    }

}
