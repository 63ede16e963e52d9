// Stand-in for FirebaseAuth of Firebase Authentication (a sign-in service, not served): holds the
// signed-in user in memory. The sign-in screen of the FirebaseUI stand-in
// (com.firebase.ui.auth.LocalSignInActivity) signs in the local user.
package com.google.firebase.auth

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.UUID

class FirebaseAuth private constructor() {

    @Volatile
    var currentUser: FirebaseUser? = null
        private set

    /** Signs in a new anonymous user with a random id. */
    fun signInAnonymously(): Task<AuthResult> {
        // A new user is always made here; Firebase returns the signed-in anonymous user if there
        // is one.
        val user = FirebaseUser(UUID.randomUUID().toString(), null, null, true)
        currentUser = user
        return Tasks.forResult(AuthResult(user))
    }

    fun signOut() {
        currentUser = null
    }

    internal fun signIn(user: FirebaseUser) {
        currentUser = user
    }

    companion object {
        private val instance = FirebaseAuth()

        @JvmStatic
        fun getInstance(): FirebaseAuth = instance
    }
}
