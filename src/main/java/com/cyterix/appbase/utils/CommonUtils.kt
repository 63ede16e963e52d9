/*
 * Reads the chapter-type flag from the app config through the application context.
 */
package com.cyterix.appbase.utils

import android.content.Context

import com.cyterix.appbase.MApplication

object CommonUtils {

    fun isChapterType(context: Context): Boolean {
        return MApplication.getAppConfig(context.applicationContext).isAppChapterType
    }
}
