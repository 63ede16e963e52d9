/*
 * Base activity that by default lays content out under a transparent status bar and hides the
 * action bar, plus helpers that push views down by the status bar height. showTransparentTopBar is
 * read only in onCreate, so subclasses must set it before calling super.onCreate. When the height
 * resource is absent, getTopSpace falls back to 45 passed through DisplayConfig.getDensityValue.
 */
package com.cyterix.baseui

import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import com.cyterix.baseui.config.DisplayConfig

open class BaseActivity : AppCompatActivity() {
    var showTransparentTopBar = true
        /**
         * The setter is renamed because the explicit setShowTransparentTopBar below would
         * otherwise clash with the property's generated JVM setter.
         */
        @JvmName("showTransparentTopBar") set

    fun setShowTransparentTopBar(show: Boolean) {
        showTransparentTopBar = show
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().sharedElementsUseOverlay = false
        }
        if (showTransparentTopBar) {
            window.setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                window?.setDecorFitsSystemWindows(false)
                window.apply {
                    addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                    statusBarColor = Color.TRANSPARENT
                }
            }
            supportActionBar?.hide()
        }
    }

    fun setTopMargins(v: View) {
        // Views whose layout params carry no margins are left unchanged.
        if (v.layoutParams is ViewGroup.MarginLayoutParams) {
            val p = v.layoutParams as ViewGroup.MarginLayoutParams
            p.topMargin = getTopSpace()
            v.requestLayout()
        }
    }

    /**
     * Adds to the current top padding rather than replacing it, so repeated calls stack the
     * offset.
     */
    fun setTopViewPadding(topView: View) {
        val topSpace = getTopSpace()
        topView.setPadding(
            topView.paddingLeft, topView.paddingTop + topSpace,
            topView.paddingRight, topView.paddingBottom
        )
    }

    fun getTopSpace(): Int {
        val statusBarHeight = getStatusBarHeight()
        if (statusBarHeight <= 0) return DisplayConfig.getInstance(getApplicationContext()).getDensityValue(45f).toInt()
        return statusBarHeight
    }

    fun getStatusBarHeight(): Int {
        val resourceId: Int = resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (resourceId > 0) resources.getDimensionPixelSize(resourceId) else 0
    }

    fun setStatusBarColor(color: Int) {
        Decoration.setStatusBarColor(this, color)
    }

    fun getColorFromRes(colorResId: Int): Int {
        return getResources().getColor(colorResId)
    }
}
