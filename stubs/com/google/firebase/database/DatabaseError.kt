// Stand-in for DatabaseError of Firebase Realtime Database (not served). The in-memory tree never
// fails, so no code here makes one; it is the type that the callers' error paths take.
package com.google.firebase.database

class DatabaseError(val message: String)
