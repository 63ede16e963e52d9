/*
 * Runs a profile screen whose collapsing app bar fades a large title block out and a small toolbar
 * title in as the user scrolls. onCreate looks up the views, registers the activity for
 * AppBarLayout offset callbacks, hides the toolbar title and then builds the menu binder. After
 * that, each offset change is turned into a 0..1 scroll fraction and passed to two threshold
 * checks. Each check keeps a visibility flag, so its fade runs once per crossing rather than on
 * every callback. updateThemeColor can later swap the collapsed toolbar colour for a palette
 * colour, and setBtnVisibility swaps the follow and unfollow buttons, with or without animation.
 */
package com.cyterix.appbase.ui.activities

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.Menu
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.AnticipateInterpolator
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import androidx.palette.graphics.Palette

import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton
import com.cyterix.appbase.R
import com.cyterix.appbase.models.UserProfileModel
import com.cyterix.baseui.Decoration
import com.cyterix.baseui.customviews.MButton
import com.cyterix.dzbase.base.ui.BlurImageView

import kotlin.math.abs

open class ActivityProfileNewScroller : AppCompatActivity(), AppBarLayout.OnOffsetChangedListener {

    private val TAG = "ActivityProfileNewScroller"
    /**
     * Starts false to match the instant hide of mTitle in onCreate.
     */
    private var mIsTheTitleVisible: Boolean = false
    /**
     * Fraction of the total scroll range at or above which the toolbar title fades in. Between 0.3
     * and 0.9, both the title and the title container are hidden.
     */
    private val PERCENTAGE_TO_SHOW_TITLE_AT_TOOLBAR = 0.9f
    /**
     * Fraction of the scroll range at or above which the title container fades out and the toolbar
     * takes titleBarColorCollapsed.
     */
    private val PERCENTAGE_TO_HIDE_TITLE_DETAILS = 0.3f
    private val ALPHA_ANIMATIONS_DURATION = 200

    private var mIsTheTitleContainerVisible: Boolean = true
    private lateinit var mTitleContainer: LinearLayout
    private lateinit var mAppBarLayout: AppBarLayout
    private lateinit var mToolbar: Toolbar
    /**
     * Stays red until updateThemeColor stores a palette colour here. It is only applied the next
     * time the title container hides.
     */
    private var titleBarColorCollapsed = Color.RED
    lateinit var mTitle: TextView
    var isMe = false
    /**
     * Rounded background put back on the toolbar when the bar expands past the hide threshold.
     */
    private var toolBarBGRound: Drawable? = null
    private var menuViewBinder: MenuViewBinder? = null
    lateinit var userProfileModel: UserProfileModel


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        toolBarBGRound = ContextCompat.getDrawable(this.applicationContext, R.drawable.comment_screen_content_bg)

        // Must run before the next two lines, because both read lateinit view fields that are
        // unset until bindActivity assigns them.
        bindActivity()
        mAppBarLayout.addOnOffsetChangedListener(this)
        supportActionBar?.hide()
        // Zero duration with fillAfter hides the title at once, through alpha only; the view's
        // visibility property is untouched.
        startAlphaAnimation(mTitle, 0, View.INVISIBLE)
        // Creates menuViewBinder. setUpMenu uses !!, so it throws if it is called before this
        // point.
        init()
    }


    private fun bindActivity() {
        mToolbar = findViewById(R.id.main_toolbar)
        mTitle = findViewById(R.id.main_textview_title)
        mTitleContainer = findViewById(R.id.main_linearlayout_title)
        mAppBarLayout = findViewById(R.id.main_appbar)
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_main, menu)
        return true
    }

    override fun onOffsetChanged(appBarLayout: AppBarLayout, offset: Int) {

        val maxScroll = appBarLayout.totalScrollRange
        // Example: with a totalScrollRange of 600 and an offset of -540, the fraction is 0.9, so
        // the title shows and the container is hidden. With a range of 0 the fraction is NaN or
        // infinite, so both comparisons give false for NaN.
        val percentage = abs(offset).toFloat() / maxScroll.toFloat()
        handleAlphaOnTitle(percentage)

        // The offset is 0 only when the bar is fully expanded. Any scroll hides both overlay
        // buttons, and the change-photo button comes back only when isMe is true.
        if (offset == 0) {
            if (isMe) {
                findViewById<ImageButton>(R.id.btnChangePhoto).visibility = View.VISIBLE
            }
            findViewById<ImageButton>(R.id.btnBack).visibility = View.VISIBLE
        } else {
            findViewById<ImageButton>(R.id.btnChangePhoto).visibility = View.INVISIBLE
            findViewById<ImageButton>(R.id.btnBack).visibility = View.INVISIBLE
        }

        handleToolbarTitleVisibility(percentage)

    }

    private fun handleToolbarTitleVisibility(percentage: Float) {

        // The flag check means repeated callbacks above the threshold do not restart the fade.
        if (percentage >= PERCENTAGE_TO_SHOW_TITLE_AT_TOOLBAR) {

            if (!mIsTheTitleVisible) {
                startAlphaAnimation(mTitle, ALPHA_ANIMATIONS_DURATION.toLong(), View.VISIBLE)
                mIsTheTitleVisible = true
            }

        } else {

            if (mIsTheTitleVisible) {
                startAlphaAnimation(mTitle, ALPHA_ANIMATIONS_DURATION.toLong(), View.INVISIBLE)
                mIsTheTitleVisible = false
            }
        }
    }

    private fun handleAlphaOnTitle(percentage: Float) {
        if (percentage >= PERCENTAGE_TO_HIDE_TITLE_DETAILS) {
            if (mIsTheTitleContainerVisible) {
                startAlphaAnimation(mTitleContainer, ALPHA_ANIMATIONS_DURATION.toLong(), View.INVISIBLE)
                mIsTheTitleContainerVisible = false
                // A plain colour replaces the rounded drawable while the bar is collapsed.
                mToolbar.setBackgroundColor(titleBarColorCollapsed)
            }

        } else {

            if (!mIsTheTitleContainerVisible) {
                startAlphaAnimation(mTitleContainer, ALPHA_ANIMATIONS_DURATION.toLong(), View.VISIBLE)
                mIsTheTitleContainerVisible = true
                mToolbar.setBackgroundColor(Color.WHITE)
                // setBackground replaces the white colour just set, so the rounded drawable is
                // what shows.
                mToolbar.setBackground(toolBarBGRound)
            }
        }
    }


    /**
     * The visibility argument only chooses the fade direction. fillAfter keeps the final alpha,
     * because View.visibility itself is never changed here.
     */
    fun startAlphaAnimation(v: View, duration: Long, visibility: Int) {
        val alphaAnimation = if (visibility == View.VISIBLE) {
            AlphaAnimation(0f, 1f)
        } else {
            AlphaAnimation(1f, 0f)
        }
        alphaAnimation.duration = duration
        alphaAnimation.fillAfter = true
        v.startAnimation(alphaAnimation)
    }


    /**
     * When showFollowerBtn is true, follow ends fully shown and unfollow ends hidden; when false,
     * the reverse.
     */
    fun setBtnVisibility(showFollowerBtn: Boolean, withAnim: Boolean) {
        if (withAnim) {
            // Both buttons are made visible so they can crossfade. The end actions later hide
            // whichever one faded out.
            findViewById<ExtendedFloatingActionButton>(R.id.btnFollow).visibility = View.VISIBLE
            findViewById<MButton>(R.id.btnUnFollow).visibility = View.VISIBLE
            // Sets the pivot to the horizontal centre so that scaleX shrinks toward the middle.
            // Before layout the width is 0, so the pivot is 0.
            findViewById<ExtendedFloatingActionButton>(R.id.btnFollow).pivotX =
                    (findViewById<ExtendedFloatingActionButton>(R.id.btnFollow).width / 2).toFloat()
            findViewById<MButton>(R.id.btnUnFollow).pivotX =
                    (findViewById<MButton>(R.id.btnUnFollow).width / 2).toFloat()
            // Each 0/1 value serves as both the alpha and the scaleX, so a button fades and
            // collapses horizontally together.
            val followStartAlpha = if (showFollowerBtn) 0f else 1f
            val followTargetAlpha = if (showFollowerBtn) 1f else 0f
            val unFollowStartAlpha = if (showFollowerBtn) 1f else 0f
            val unFollowTarget = if (showFollowerBtn) 0f else 1f


            findViewById<ExtendedFloatingActionButton>(R.id.btnFollow).alpha = followStartAlpha
            findViewById<MButton>(R.id.btnUnFollow).alpha = unFollowStartAlpha

            findViewById<ExtendedFloatingActionButton>(R.id.btnFollow).scaleX = followStartAlpha
            findViewById<MButton>(R.id.btnUnFollow).scaleX = unFollowStartAlpha

            // AnticipateInterpolator first moves slightly away from the target before running to
            // it over 300 ms.
            findViewById<ExtendedFloatingActionButton>(R.id.btnFollow).animate()
                    .alpha(followTargetAlpha)
                    .scaleX(followTargetAlpha)
                    .setDuration(300).setInterpolator(AnticipateInterpolator())
                    .withEndAction {
                        if (!showFollowerBtn) {
                            findViewById<ExtendedFloatingActionButton>(R.id.btnFollow).visibility = View.INVISIBLE
                        }
                    }
                    .start()

            findViewById<MButton>(R.id.btnUnFollow).animate()
                    .alpha(unFollowTarget)
                    .scaleX(unFollowTarget)
                    .setInterpolator(AnticipateInterpolator()).setDuration(300)
                    .withEndAction {
                        if (showFollowerBtn) {
                            findViewById<MButton>(R.id.btnUnFollow).visibility = View.INVISIBLE
                        }
                    }
                    .start()
        } else {

            // Without animation, only the shown button gets its alpha and scale reset to 1. This
            // undoes any leftover values from an earlier animated swap.
            if (showFollowerBtn) {
                findViewById<ExtendedFloatingActionButton>(R.id.btnFollow).visibility = View.VISIBLE
                findViewById<ExtendedFloatingActionButton>(R.id.btnFollow).alpha = 1f
                findViewById<ExtendedFloatingActionButton>(R.id.btnFollow).scaleX = 1f
                findViewById<MButton>(R.id.btnUnFollow).visibility = View.INVISIBLE
            } else {
                findViewById<ExtendedFloatingActionButton>(R.id.btnFollow).visibility = View.INVISIBLE
                findViewById<MButton>(R.id.btnUnFollow).visibility = View.VISIBLE
                findViewById<MButton>(R.id.btnUnFollow).alpha = 1f
                findViewById<MButton>(R.id.btnUnFollow).scaleX = 1f
            }

        }
    }


    /**
     * A null bmp falls back to decoding defaultResID. If that also gives null, nothing changes.
     */
    fun updateThemeColor(bmp: Bitmap?, defaultResID: Int = -1) {
        val iconBmp = bmp ?: BitmapFactory.decodeResource(resources, defaultResID)
        if (iconBmp != null) {
            // Colour the collapsed toolbar and status bar from the image palette
            Palette.from(iconBmp).generate { palette ->
                val mutedColor = palette?.getMutedColor(ContextCompat.getColor(applicationContext, R.color.black))
                // Black is the fallback for every swatch, so these values are null only when the
                // palette itself is null. mutedColor is not read.
                val darkMutedColor = palette?.getDarkMutedColor(ContextCompat.getColor(applicationContext, R.color.black))
                val vibrantColor = palette?.getVibrantColor(ContextCompat.getColor(applicationContext, R.color.black))
                // Palette.generate works asynchronously and delivers its result in this callback.
                // Only the status bar changes right away; the toolbar picks up the new colour on
                // its next collapse.
                if (vibrantColor != null) {
                    titleBarColorCollapsed = vibrantColor
                    Decoration.setStatusBarColor(this@ActivityProfileNewScroller, titleBarColorCollapsed)
                    findViewById<BlurImageView>(R.id.main_imageview_placeholder).setImageBitmap(iconBmp)
                    findViewById<BlurImageView>(R.id.main_imageview_placeholder).blurBitmap(24)

                    if (darkMutedColor != null) {
                        findViewById<View>(R.id.ivPlaceholder).setBackgroundColor(
                                ColorUtils.setAlphaComponent(darkMutedColor, 60)
                        )
                    }
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The safe call skips forwarding when init has not yet created the binder.
        menuViewBinder?.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * userProfileModel is lateinit and must be assigned before this call. Both listener callbacks
     * are empty.
     */
    fun setUpMenu(){
        menuViewBinder!!.setUp(object : MenuViewBinder.MenuViewListener{
            override fun onLanguageChanged() {

            }

            override fun onMenuClosed() {

            }
        } , isMe ,userProfileModel)
    }

    private fun init() {
        menuViewBinder = MenuViewBinder(this,
                findViewById(R.id.viewMenuBG),
                findViewById(R.id.btnCloseMenu),
                findViewById(R.id.menuContainer), null,findViewById(R.id.btnSettings))


        findViewById<ImageButton>(R.id.btnBack).setOnClickListener {
            // Lets any shared-element return transition play before the activity finishes.
            ActivityCompat.finishAfterTransition(this)
        }
    }

}
