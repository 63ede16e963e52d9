// Stand-in for the sign-in screens of FirebaseUI Auth (a sign-in service, not served): offers the
// local user, whose id, name and email come from the system properties "stubs.auth.uid",
// "stubs.auth.name" and "stubs.auth.email". Its button signs that user in and answers RESULT_OK;
// leaving it (back) answers RESULT_CANCELED.
package com.firebase.ui.auth

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser

class LocalSignInActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val uid = System.getProperty(SETTING_UID, "local-user")!!
        val name = System.getProperty(SETTING_NAME, "Local User")!!
        val email = System.getProperty(SETTING_EMAIL, "local.user@localhost")!!
        val provider = intent.getStringArrayListExtra(AuthUI.EXTRA_PROVIDERS)?.firstOrNull()
            ?: AuthUI.EMAIL_PROVIDER

        val label = TextView(this).apply { text = "$name\n$email" }
        val button = Button(this).apply {
            text = "Sign in"
            setOnClickListener {
                FirebaseAuth.getInstance().signIn(FirebaseUser(uid, name, email, false))
                setResult(RESULT_OK, Intent().putExtra(EXTRA_PROVIDER, provider).putExtra(EXTRA_EMAIL, email))
                finish()
            }
        }
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER
            addView(label)
            addView(button)
        })
    }

    companion object {
        const val SETTING_UID = "stubs.auth.uid"
        const val SETTING_NAME = "stubs.auth.name"
        const val SETTING_EMAIL = "stubs.auth.email"
        internal const val EXTRA_PROVIDER = "com.firebase.ui.auth.provider"
        internal const val EXTRA_EMAIL = "com.firebase.ui.auth.email"
    }
}
