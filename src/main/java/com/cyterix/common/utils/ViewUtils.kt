package com.cyterix.common.utils

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.view.View
import android.view.ViewGroup

object ViewUtils {

    /**
     * The activity the context belongs to, unwrapping context wrappers; null when there is none.
     */
    fun getActivity(context: Context): Activity? {
        var ctx: Context? = context
        // The application or a service unwraps down to a plain context and gives null.
        while (ctx is ContextWrapper) {
            // Checked first, because Activity is itself a ContextWrapper.
            if (ctx is Activity) return ctx
            ctx = ctx.baseContext
        }
        return null
    }

    /**
     * Grows the view from scale 0 to 1 around its centre.
     */
    fun scaleZeroToOneAnimation(view: View, duration: Long) {
        // Starts from 0 even when already shown, so each call replays the whole growth.
        view.scaleX = 0f
        view.scaleY = 0f
        view.animate().scaleX(1f).scaleY(1f).setDuration(duration).start()
    }

    /**
     * Sets the view's left and right margins; top and bottom stay.
     */
    fun setMargin(view: View, margin: Int) {
        val params = view.layoutParams as? ViewGroup.MarginLayoutParams ?: return
        params.leftMargin = margin
        params.rightMargin = margin
        // Start and end are set too: when they are set they override left and right.
        params.marginStart = margin
        params.marginEnd = margin
        // Assigning the params back requests a new layout.
        view.layoutParams = params
    }

    fun setSize(view: View, width: Int, height: Int) {
        // A view that has no parent yet has no params; nothing changes.
        val params = view.layoutParams ?: return
        params.width = width
        params.height = height
        view.layoutParams = params
    }

    /** VISIBLE when show is true, GONE otherwise. */
    fun show(view: View, show: Boolean) {
        view.visibility = if (show) View.VISIBLE else View.GONE
    }
}
