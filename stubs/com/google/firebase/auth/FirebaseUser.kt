// Stand-in for FirebaseUser of Firebase Authentication (a sign-in service, not served).
package com.google.firebase.auth

class FirebaseUser internal constructor(
    val uid: String,
    val displayName: String?,
    val email: String?,
    val isAnonymous: Boolean
)
