/*
 * Reads and writes typed values in a single private preferences file named "finance.app". Each
 * accessor reopens the file through getSharedPreferences. Getters return the caller's default when
 * the context is null or the key is absent, and setters do nothing on a null context. Writes use
 * commit(), so they are applied synchronously on the calling thread, and the returned success flag
 * is discarded. getPref exposes the same file for operations these helpers lack, such as string
 * sets.
 */
package com.cyterix.appbase.db

import android.content.Context
import android.content.SharedPreferences

object SharedPrefUtil {
    private const val SHARED_PREF_NAME = "finance.app"

    private val TAG: String = "SharedPrefUtil"

    fun getPref(context: Context): SharedPreferences {
        return context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE)
    }

    /**
     * A null context returns defaultValue unchanged, the same result a missing key gives.
     */
    fun getStringValue(context: Context?, key: String?, defaultValue: String?): String? {
        if (context == null) {
            return defaultValue
        }
        val prefs: SharedPreferences = context.getSharedPreferences(
            SHARED_PREF_NAME,
            Context.MODE_PRIVATE
        )
        return prefs.getString(key, defaultValue)
    }

    fun setStringValue(context: Context?, key: String?, value: String?) {
        if (context == null) {
            return
        }
        // commit() writes synchronously before returning, so a following read on any thread sees
        // the new value.
        context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE).edit().putString(
            key,
            value
        ).commit()
    }

    fun getBoolean(context: Context?, key: String?, defaultValue: Boolean): Boolean {
        if (context == null) {
            return defaultValue
        }
        return context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE).getBoolean(
            key,
            defaultValue
        )
    }

    fun setBooleanValue(context: Context?, key: String?, value: Boolean) {
        if (context == null) {
            return
        }
        context
            .getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE)
            .edit()
            .putBoolean(key, value)
            .commit()
    }

    fun getIntValue(context: Context?, key: String?, defaultValue: Int): Int {
        if (context == null) {
            return defaultValue
        }
        val prefs: SharedPreferences = context.getSharedPreferences(
            SHARED_PREF_NAME,
            Context.MODE_PRIVATE
        )
        return prefs.getInt(key, defaultValue)
    }

    fun setIntegerValue(context: Context?, key: String?, value: Int) {
        if (context == null) {
            return
        }
        context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE)
            .edit()
            .putInt(key, value)
            .commit()
    }

    fun getLongValue(context: Context?, key: String?, defaultValue: Long): Long {
        if (context == null) {
            return defaultValue
        }
        val prefs: SharedPreferences = context.getSharedPreferences(
            SHARED_PREF_NAME,
            Context.MODE_PRIVATE
        )
        return prefs.getLong(key, defaultValue)
    }

    fun setLongValue(context: Context?, key: String?, value: Long) {
        if (context == null) {
            return
        }
        context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE)
            .edit()
            .putLong(key, value)
            .commit()
    }

}
