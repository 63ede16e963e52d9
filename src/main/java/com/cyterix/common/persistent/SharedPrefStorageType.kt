package com.cyterix.common.persistent

import android.content.Context

/**
 * One preference: its key and the value read while nothing is stored. T is Boolean, Int, Long or
 * String.
 */
class SharedPrefStorageType<T>(private val key: String, private val defaultValue: T) {

    /**
     * The branch follows defaultValue's runtime type, and the read returns that same type, so the
     * unchecked cast back to T holds.
     */
    @Suppress("UNCHECKED_CAST")
    fun get(context: Context): T {
        val pref = SharedPrefUtils.getInstance(context)
        // A null default matches none of the types and throws.
        return when (defaultValue) {
            is Boolean -> pref.getBooleanValue(key, defaultValue)
            is Int -> pref.getIntValue(key, defaultValue)
            is Long -> pref.getLongValue(key, defaultValue)
            is String -> pref.getStringValue(key, defaultValue)
            else -> throw IllegalArgumentException("Unsupported preference type for $key")
        } as T
    }

    fun set(context: Context, value: T) {
        val pref = SharedPrefUtils.getInstance(context)
        // Dispatch is on the value's runtime type; a null value or another type throws.
        when (value) {
            is Boolean -> pref.setBooleanValue(key, value)
            is Int -> pref.putIntValue(key, value)
            is Long -> pref.putLongValue(key, value)
            is String -> pref.putStringValue(key, value)
            else -> throw IllegalArgumentException("Unsupported preference type for $key")
        }
    }
}
