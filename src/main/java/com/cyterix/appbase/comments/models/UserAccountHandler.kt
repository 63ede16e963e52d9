/*
 * Drives FirebaseUI sign-in and passes account results and logout requests to UserProfileModel.
 * showSignInDialog shows a prompt whose button or label leads to launchSignIn, which dismisses the
 * prompt and starts the sign-in intent on the caller's launcher. The caller must then pass the
 * launcher's result to signInResultProcess.
 */
package com.cyterix.appbase.comments.models

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.TextView

import androidx.activity.result.ActivityResultLauncher

import com.firebase.ui.auth.AuthUI
import com.firebase.ui.auth.data.model.FirebaseAuthUIAuthenticationResult
import com.cyterix.appbase.R
import com.cyterix.appbase.models.UserProfileModel
import com.cyterix.baseui.dialog.CustomDialog
import com.cyterix.common.utils.StringUtils

class UserAccountHandler(private val context: Context, private val userProfileModel: UserProfileModel) {

    fun showSignInDialog(signInLauncher: ActivityResultLauncher<Intent>, dialogInfoString: String) {
        // The dialog's views are set up inside the layout callback before show() is called.
        CustomDialog(context,R.layout.sign_in_continue_dialog){ dialog ->
             val labelSignIn = dialog.findViewById<TextView>(R.id.labelSignInToContinue)
            val tvRules = dialog.findViewById<TextView>(R.id.tvSignInRules)

            //set html text.
            var string = context.resources.getString(R.string.sign_in_dialog_info__label)
            labelSignIn.setText(StringUtils.fromHtml(string))
            // An empty info string hides the rules text with INVISIBLE, so its space in the layout
            // is kept.
            if (dialogInfoString.isEmpty()) {
                tvRules.visibility = View.INVISIBLE
            }else{
                tvRules.setText(StringUtils.fromHtml(dialogInfoString))
            }
            val btnSignIn = dialog.findViewById<View>(R.id.btnSignInToContinue)
            // Tapping either the button or the label starts sign-in.
            btnSignIn.setOnClickListener {
                launchSignIn(signInLauncher, dialog)
            }
            labelSignIn.setOnClickListener {
                launchSignIn(signInLauncher, dialog)
            }
        }.show()
    }

    /**
     * The dialog is optional, so sign-in can also be started directly without a prompt.
     */
    fun launchSignIn(signInLauncher: ActivityResultLauncher<Intent>, dialog: Dialog? = null) {
        dialog?.dismiss()
        // The intent comes from a new handler built with the same context and model.
        signInLauncher.launch(UserAccountHandler(context, userProfileModel).getSignInIntent())
    }

    /**
     * Offers Google and email as the FirebaseUI sign-in providers.
     */
    private fun getSignInIntent(): Intent {
        // Choose authentication providers
        val providers = arrayListOf(
            AuthUI.IdpConfig.GoogleBuilder().build(),
            AuthUI.IdpConfig.EmailBuilder().build()
        )

        // Create sign-in intent
        val signInIntent = AuthUI.getInstance()
            .createSignInIntentBuilder()
            .setAvailableProviders(providers)
            .build()
        return signInIntent
    }


    /**
     * The model handles the result, whether it succeeded or failed.
     */
    fun signInResultProcess(result: FirebaseAuthUIAuthenticationResult) {
        userProfileModel.processLoginResult(result)
    }

    /**
     * Logout is delegated to the model, which receives the activity.
     */
    fun logout(activity: Activity){
        userProfileModel.logout(activity)
    }
}
