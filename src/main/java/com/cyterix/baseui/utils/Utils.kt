package com.cyterix.baseui.utils

import android.content.Context
import android.widget.Toast
import androidx.annotation.StringRes

object Utils {

    /**
     * Shows the string resource as a short toast; any context will do, not only an activity.
     */
    fun showToast(context: Context, @StringRes msgResID: Int) {
        Toast.makeText(context, msgResID, Toast.LENGTH_SHORT).show()
    }
}
