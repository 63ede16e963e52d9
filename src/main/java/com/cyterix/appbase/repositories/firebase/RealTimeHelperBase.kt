/*
 * Holds a Realtime Database handle and a reference rooted at the node named by a string resource,
 * plus null-tolerant map readers and a completion callback type for subclasses to share.
 */
package com.cyterix.appbase.repositories.firebase

import android.content.Context
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.cyterix.appbase.R

open class RealTimeHelperBase(context: Context) {
    private val TAG:String = "RealTimeHelperBase"
    internal val DB_NAME = context.getString(R.string.realtime_database_name)
    internal val DB_COLUMN_QUOTE_DATA = context.getString(R.string.realtime_database_quote_content_group)
    internal val TB_APP_IDS = "app_ids"

    internal var database: FirebaseDatabase = FirebaseDatabase.getInstance()
    internal var reference: DatabaseReference = database.getReference(DB_NAME)

    /**
     * Returns an empty string when the map is null or lacks the key, so callers never get null.
     */
    internal fun getStringFrom(map: HashMap<String,String>?, key: String): String {
        return map?.get(key) ?: ""
    }

    internal fun getSizeOf(map: HashMap<String,String>?): Int {
        return map?.size ?: 0
    }

    interface CompleteListener {
        fun onComplete(success : Boolean, extra: Any?=null)
    }
}
