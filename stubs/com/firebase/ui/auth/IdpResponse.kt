// Stand-in for IdpResponse of FirebaseUI Auth (a sign-in service, not served): the provider and
// email of a completed sign-in.
package com.firebase.ui.auth

class IdpResponse internal constructor(val providerType: String?, val email: String?)
