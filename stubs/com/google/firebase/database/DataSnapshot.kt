// Stand-in for DataSnapshot of Firebase Realtime Database (not served): a copy of one node of the
// in-memory tree; value is null where the tree holds nothing.
package com.google.firebase.database

class DataSnapshot internal constructor(
    /** HashMap, ArrayList, String, Boolean, Long or Double, as the tree holds it; or null. */
    val value: Any?
)
