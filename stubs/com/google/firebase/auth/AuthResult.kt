// Stand-in for AuthResult of Firebase Authentication (a sign-in service, not served).
package com.google.firebase.auth

class AuthResult internal constructor(val user: FirebaseUser?)
