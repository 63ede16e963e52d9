// Stand-in for AuthUI of FirebaseUI Auth (a sign-in service; its Firebase Auth dependency is not
// served). The sign-in intent carries the chosen providers; FirebaseAuthUIActivityResultContract
// sends it to LocalSignInActivity, which signs in the local user.
package com.firebase.ui.auth

import android.content.Context
import android.content.Intent
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.auth.FirebaseAuth

class AuthUI private constructor() {

    fun createSignInIntentBuilder(): SignInIntentBuilder = SignInIntentBuilder()

    fun signOut(context: Context): Task<Void> {
        // Sign-out is done at once here; FirebaseUI also signs out of the providers and finishes
        // the task later.
        FirebaseAuth.getInstance().signOut()
        return Tasks.forResult(null)
    }

    class SignInIntentBuilder internal constructor() {
        private val providers = ArrayList<String>()

        fun setAvailableProviders(configs: List<IdpConfig>): SignInIntentBuilder {
            providers.clear()
            configs.mapTo(providers) { it.providerId }
            return this
        }

        fun build(): Intent = Intent().putStringArrayListExtra(EXTRA_PROVIDERS, ArrayList(providers))
    }

    class IdpConfig private constructor(val providerId: String) {
        class GoogleBuilder {
            fun build(): IdpConfig = IdpConfig(GOOGLE_PROVIDER)
        }

        class EmailBuilder {
            fun build(): IdpConfig = IdpConfig(EMAIL_PROVIDER)
        }
    }

    companion object {
        const val GOOGLE_PROVIDER = "google.com"
        const val EMAIL_PROVIDER = "password"
        internal const val EXTRA_PROVIDERS = "com.firebase.ui.auth.providers"

        private val instance = AuthUI()

        @JvmStatic
        fun getInstance(): AuthUI = instance
    }
}
