package com.cyterix.baseui

import android.app.Activity
import android.os.Build
import android.view.WindowManager

object Decoration {

    /**
     * Colours the status bar of the activity's window (Lollipop and later).
     */
    fun setStatusBarColor(activity: Activity, color: Int) {
        // Below Lollipop the bar keeps its system colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val window = activity.window
            // The status bar colour takes effect only when the window draws the system bar
            // backgrounds.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = color
        }
    }
}
