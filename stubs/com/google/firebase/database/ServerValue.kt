// Stand-in for ServerValue of Firebase Realtime Database (not served): TIMESTAMP is a placeholder
// that the in-memory tree replaces with the current time in milliseconds when it is written.
package com.google.firebase.database

object ServerValue {
    @JvmField
    val TIMESTAMP: Map<String, String> = mapOf(".sv" to "timestamp")
}
