/*
 * Shows or hides a progress overlay with a two-stage animation on the layout and its inner view. A
 * null or empty message fades the layout out over 150 ms, shrinks the view to zero, then sets the
 * layout GONE. Any other message resets both to zero, makes the layout visible, fades it in, then
 * grows the view with an overshoot over 450 ms.
 */
package com.cyterix.appbase.ui

import android.view.View
import android.view.animation.OvershootInterpolator

object ProgressBarHelper {
    /*
    Shows the progress layout with an animation when msg is not empty, hides it otherwise.
     */
    fun progressBarVisibility(msg: String?, progressLayout: View, progressView: View) {
        val maxScale = 1f
        val minScale = 0f
        // Hiding runs only while the layout is shown, so repeated empty calls do nothing.
        if (msg.isNullOrEmpty()) {
            // Hide the progress bar
            if (progressLayout.isShown) {
                progressView.scaleX = maxScale
                progressView.scaleY = maxScale
                progressLayout.alpha = 1f
                progressLayout
                    .animate()
                    .alpha(0f)
                    .setDuration(150)
                    .withEndAction {
                        progressView
                            .animate()
                            .scaleX(minScale)
                            .scaleY(minScale)
                            .setDuration(150)
                            .withEndAction { progressLayout.visibility = View.GONE }
                            .start()
                    }
                    .start()
            }
        } else if (!progressLayout.isShown || progressLayout.alpha < 1f || progressView.scaleX < maxScale) {
            // Cancelling stops a running hide, whose end actions would otherwise set the layout
            // GONE again.
            progressLayout.animate().cancel()
            progressView.animate().cancel()
            progressView.scaleX = minScale
            progressView.scaleY = minScale
            progressLayout.alpha = minScale
            progressLayout.visibility = View.VISIBLE
            progressLayout
                .animate()
                .alpha(1f)
                .setDuration(150)
                .withEndAction {
                    progressView
                        .animate()
                        .scaleX(maxScale)
                        .scaleY(maxScale)
                        .setDuration(450)
                        .setInterpolator(OvershootInterpolator())
                        .withEndAction {
                        }
                        .start()
                }
                .start()
        }
    }
}
