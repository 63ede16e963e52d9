package com.cyterix.baseui.utils

import android.animation.Animator
import android.content.Context
import android.view.View
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog

/**
 * View animations and dialogs. Each animation has a plain form taking the view first and, where
 * callers use it so, an extension form on the view; a duration of 0 takes the default.
 */
object UiUtils {
    private const val DEFAULT_DURATION = 300L

    /**
     * Fades the view in (made VISIBLE first) or out (then set to hideVisibility); onEnd runs when
     * the fade completes.
     */
    fun visibilityWithFade(
        view: View,
        show: Boolean,
        onEnd: (() -> Unit)? = null,
        duration: Long = 0L,
        hideVisibility: Int = View.GONE
    ) {
        val time = if (duration > 0) duration else DEFAULT_DURATION
        // A cancelled animation does not run its end action, so an earlier fade-out cannot hide
        // the view after this call.
        view.animate().cancel()
        if (show) {
            // A view already visible fades from its current alpha instead of jumping to 0.
            if (view.visibility != View.VISIBLE) {
                view.alpha = 0f
                view.visibility = View.VISIBLE
            }
            // setListener(null) drops a listener an earlier slideVerticalAnimation left on the
            // view's animator.
            view.animate().alpha(1f).setDuration(time).setListener(null)
                .withEndAction { onEnd?.invoke() }.start()
        } else {
            view.animate().alpha(0f).setDuration(time).setListener(null)
                .withEndAction {
                    // The visibility changes only after the fade, so the view is seen fading out.
                    view.visibility = hideVisibility
                    onEnd?.invoke()
                }.start()
        }
    }

    /**
     * The extension would have the same JVM signature as the plain form, so it needs another JVM
     * name.
     */
    @JvmName("visibilityWithFadeOfView")
    fun View.visibilityWithFade(
        show: Boolean,
        onEnd: (() -> Unit)? = null,
        duration: Long = 0L,
        hideVisibility: Int = View.GONE
    ) = visibilityWithFade(this, show, onEnd, duration, hideVisibility)

    /**
     * Slides the view up into its place from below (show) or down out of it; its visibility is
     * left as it is. onEnd runs when the slide completes.
     */
    fun slideVerticalAnimation(
        view: View,
        show: Boolean = true,
        onEnd: (() -> Unit)? = null,
        duration: Long = 0L,
        animationListener: Animator.AnimatorListener? = null
    ) {
        val time = if (duration > 0) duration else DEFAULT_DURATION
        val distance = slideDistance(view)
        view.animate().cancel()
        // Only showing jumps to the start position below; hiding starts from wherever the view is.
        if (show) view.translationY = distance
        // After hiding, the view stays shifted out of place and keeps its visibility; callers hide
        // it themselves if needed.
        view.animate().translationY(if (show) 0f else distance).setDuration(time)
            .setListener(animationListener)
            .withEndAction { onEnd?.invoke() }.start()
    }

    @JvmName("slideVerticalAnimationOfView")
    fun View.slideVerticalAnimation(
        show: Boolean = true,
        onEnd: (() -> Unit)? = null,
        duration: Long = 0L,
        animationListener: Animator.AnimatorListener? = null
    ) = slideVerticalAnimation(this, show, onEnd, duration, animationListener)

    /**
     * Slides the view into place (made VISIBLE first) or out of it, then sets visibilityWhenHide.
     * It moves down out of place, or up when isReversed.
     */
    fun visibilityWithSlide(
        view: View,
        show: Boolean,
        isReversed: Boolean = false,
        visibilityWhenHide: Int = View.GONE
    ) {
        // A positive distance is downward; isReversed negates it to slide up.
        val distance = if (isReversed) -slideDistance(view) else slideDistance(view)
        view.animate().cancel()
        if (show) {
            // A view already visible slides from its current offset.
            if (view.visibility != View.VISIBLE) {
                view.translationY = distance
                view.visibility = View.VISIBLE
            }
            // This slide always takes the default 300 ms.
            view.animate().translationY(0f).setDuration(DEFAULT_DURATION).setListener(null).start()
        } else {
            view.animate().translationY(distance).setDuration(DEFAULT_DURATION).setListener(null)
                .withEndAction { view.visibility = visibilityWhenHide }.start()
        }
    }

    /**
     * Pulses the view: scales it up and back to its normal size.
     */
    fun animateScaleUpDown(view: View) {
        view.animate().cancel()
        // Up to 1.3 times over 150 ms, then back over 150 ms.
        view.animate().scaleX(1.3f).scaleY(1.3f).setDuration(DEFAULT_DURATION / 2).setListener(null)
            .withEndAction {
                // Started from the end action so the two animations run in turn rather than
                // merging into one.
                view.animate().scaleX(1f).scaleY(1f).setDuration(DEFAULT_DURATION / 2).start()
            }.start()
    }

    /**
     * A confirmation dialog: onPositive runs on the positive button, onNegative on the negative
     * one; either button closes it.
     */
    fun showAlertDialog(
        context: Context,
        @StringRes title: Int,
        @StringRes message: Int,
        @StringRes positiveButton: Int,
        @StringRes negativeButton: Int,
        onPositive: (() -> Unit)? = null,
        onNegative: (() -> Unit)? = null
    ) {
        // Either button closes the dialog after its callback runs.
        AlertDialog.Builder(context)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(positiveButton) { _, _ -> onPositive?.invoke() }
            .setNegativeButton(negativeButton) { _, _ -> onNegative?.invoke() }
            .show()
    }

    /**
     * Needs its own JVM name for the same reason as the other extension forms.
     */
    @JvmName("showAlertDialogOnContext")
    fun Context.showAlertDialog(
        @StringRes title: Int,
        @StringRes message: Int,
        @StringRes positiveButton: Int,
        @StringRes negativeButton: Int,
        onPositive: (() -> Unit)? = null,
        onNegative: (() -> Unit)? = null
    ) = showAlertDialog(this, title, message, positiveButton, negativeButton, onPositive, onNegative)

    /** The view's height, or a quarter of the screen while it has not been laid out. */
    private fun slideDistance(view: View): Float {
        // On a screen 1920 pixels high, a view not yet laid out moves 480.
        return if (view.height > 0) view.height.toFloat()
        else view.resources.displayMetrics.heightPixels / 4f
    }
}
