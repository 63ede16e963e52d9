// Stand-in for FirebaseAuthUIAuthenticationResult of FirebaseUI Auth (a sign-in service, not
// served): the activity result code, and the response of a completed sign-in (null on cancel).
package com.firebase.ui.auth.data.model

import com.firebase.ui.auth.IdpResponse

class FirebaseAuthUIAuthenticationResult(val resultCode: Int, val idpResponse: IdpResponse?)
