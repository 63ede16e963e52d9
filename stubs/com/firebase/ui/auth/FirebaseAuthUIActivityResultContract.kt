// Stand-in for FirebaseAuthUIActivityResultContract of FirebaseUI Auth (a sign-in service, not
// served): runs the sign-in intent in LocalSignInActivity and answers its outcome.
package com.firebase.ui.auth

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.activity.result.contract.ActivityResultContract
import com.firebase.ui.auth.data.model.FirebaseAuthUIAuthenticationResult

class FirebaseAuthUIActivityResultContract :
    ActivityResultContract<Intent, FirebaseAuthUIAuthenticationResult>() {

    override fun createIntent(context: Context, input: Intent): Intent =
        Intent(input).setClass(context, LocalSignInActivity::class.java)

    /** RESULT_OK carries the provider and email; any other result is a cancel, with no response. */
    override fun parseResult(resultCode: Int, intent: Intent?): FirebaseAuthUIAuthenticationResult {
        val response = if (resultCode == Activity.RESULT_OK && intent != null) {
            IdpResponse(
                intent.getStringExtra(LocalSignInActivity.EXTRA_PROVIDER),
                intent.getStringExtra(LocalSignInActivity.EXTRA_EMAIL)
            )
        } else {
            null
        }
        return FirebaseAuthUIAuthenticationResult(resultCode, response)
    }
}
