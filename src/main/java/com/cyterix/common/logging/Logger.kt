package com.cyterix.common.logging

import android.util.Log

/**
 * App-wide logging front for android.util.Log; static from Java callers too. A null message is
 * logged as "null".
 */
object Logger {

    @JvmStatic
    fun d(tag: String, msg: String?) {
        // toString() on a null String? gives "null", so Log always gets text.
        Log.d(tag, msg.toString())
    }

    @JvmStatic
    fun e(tag: String, msg: String?) {
        Log.e(tag, msg.toString())
    }

    @JvmStatic
    fun i(tag: String, msg: String?) {
        Log.i(tag, msg.toString())
    }
}
