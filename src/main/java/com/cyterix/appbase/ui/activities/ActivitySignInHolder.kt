/*
 * Hosts the FirebaseUI sign-in flow and passes its outcome back to the caller as an activity
 * result. onCreate gets the UserProfileModel, observes its login status and asks
 * UserAccountHandler to show the sign-in dialog through signInLauncher. The launcher passes
 * FirebaseUI's result to a new UserAccountHandler. When the model reports a login status, the
 * activity sets RESULT_OK for true or RESULT_CANCELED for false and finishes.
 */
package com.cyterix.appbase.ui.activities

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import androidx.activity.result.ActivityResultLauncher
import androidx.lifecycle.ViewModelProvider
import com.firebase.ui.auth.FirebaseAuthUIActivityResultContract
import com.cyterix.appbase.comments.models.UserAccountHandler
import com.cyterix.appbase.models.UserProfileModel
import com.cyterix.baseui.BaseActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class ActivitySignInHolder : BaseActivity() {

    private lateinit var userProfileModel: UserProfileModel
    private val TAG = "ActivitySignInHolder"

    /**
     * Registered as a property initializer so it exists before the activity starts;
     * userProfileModel is assigned in onCreate before any result can arrive.
     */
    private val signInLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(FirebaseAuthUIActivityResultContract()) { result ->
            val handler = UserAccountHandler(this, userProfileModel)
            handler.signInResultProcess(result)
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        with(window) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                this.sharedElementsUseOverlay = false
            }
        }

        userProfileModel = ViewModelProvider(this).get(UserProfileModel::class.java)
        userProfileModel.liveUserLoginStatus.observe(this) {
            GlobalScope.launch(Dispatchers.Main) {
                val result = if(it)Activity.RESULT_OK else Activity.RESULT_CANCELED
                setResult(result)
                finish()
            }
        }


        UserAccountHandler(this, userProfileModel).showSignInDialog(signInLauncher, "")
    }


    companion object {

        const val REQ_CODE_SIGN_IN = 2943
        /**
         * Callers match REQ_CODE_SIGN_IN in their onActivityResult to read the outcome.
         */
        fun start(activity: Activity) {
            activity.startActivityForResult(Intent(activity, ActivitySignInHolder::class.java),
                REQ_CODE_SIGN_IN)
        }

    }
}
