// Stand-in for DatabaseReference of Firebase Realtime Database (not served): addresses one node
// of the in-memory tree that FirebaseDatabase holds.
package com.google.firebase.database

class DatabaseReference internal constructor(
    private val database: FirebaseDatabase,
    private val path: List<String>
) {

    fun child(pathString: String): DatabaseReference =
        DatabaseReference(database, path + FirebaseDatabase.splitPath(pathString))

    /** Replaces the node; null (or an empty map) removes it. */
    fun setValue(value: Any?) {
        database.write(path, value)
    }

    /** As setValue(value), then tells the listener that the write is done. */
    fun setValue(value: Any?, listener: CompletionListener) {
        database.write(path, value)
        // The listener is called before setValue returns; Firebase calls it later, on the main
        // thread.
        listener.onComplete(null, this)
    }

    /** Answers now with the node, and again after every write that changes it. */
    fun addValueEventListener(listener: ValueEventListener): ValueEventListener {
        database.addListener(path, listener)
        return listener
    }

    /** Answers once, now, with the node. */
    fun addListenerForSingleValueEvent(listener: ValueEventListener) {
        listener.onDataChange(DataSnapshot(database.read(path)))
    }

    fun interface CompletionListener {
        fun onComplete(error: DatabaseError?, ref: DatabaseReference)
    }
}
