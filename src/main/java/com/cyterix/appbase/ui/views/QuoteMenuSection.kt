/*
 * Top section of the quote screen that inflates quote_menu_view and uses AppConfigData, read once
 * at construction, to decide which of its children appear: the menu button, chapter background,
 * chapter info, my-cards button and tags button. Clicks on chapter items, my-cards and tags open
 * other activities. initMenuView sets up a MenuViewBinder, and back presses, activity results and
 * language changes are then routed through it, but only when the menu button is configured
 * visible. toggleVisibility shows or hides the whole section, animating only the children the
 * config enables, and sets GONE once the shared animation duration has passed.
 */
package com.cyterix.appbase.ui.views

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewPropertyAnimator
import android.view.animation.DecelerateInterpolator
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity

import com.cyterix.appbase.MApplication
import com.cyterix.appbase.R
import com.cyterix.appbase.data.AppConfigData
import com.cyterix.appbase.data.ChapterRecyclerViewData
import com.cyterix.appbase.models.UserProfileModel
import com.cyterix.appbase.ui.activities.ActivityCategories
import com.cyterix.appbase.ui.activities.ActivityMyQuotes
import com.cyterix.appbase.ui.activities.MenuViewBinder
import com.cyterix.appbase.ui.chapter.ChapterActivity
import com.cyterix.common.utils.ViewUtils

import java.util.ArrayList

class QuoteMenuSection constructor(
        context: Context, attrs: AttributeSet?) : ConstraintLayout(context, attrs) {

    /**
     * Taken from the application context, so the config is not tied to this view's Activity.
     */
    private val appConfigData: AppConfigData = MApplication.getAppConfig(context.applicationContext)
    /**
     * Cached once here; both initMenuView and the show/hide animations read this copy.
     */
    private val showTagsInMenu: Boolean

    private var menuViewBinder: MenuViewBinder? = null
    private val chapterInfoListenerImpl: ChapterInfoView.ChapterInfoListener

    /**
     * Duration in milliseconds shared by every fade, scale and rotate animation and by the delayed
     * GONE after an animated hide.
     */
    private val ANIM_DUR_BG_FADE: Long = 230
    var quotesContainer: QuotesContainer? = null
    /**
     * The lazy lookups are first used after the inflate call in init, so they resolve to the
     * inflated children.
     */
    private val chapterInfoView by lazy { findViewById<ChapterInfoView>(R.id.chapterInfoView) }
    private val btnMenu by lazy { findViewById<ImageButton>(R.id.btnMenu) }
    private val chapterSectionBG by lazy { findViewById<View>(R.id.chapterSectionBG) }
    private val btnMyCards by lazy { findViewById<View>(R.id.btnMyCards) }
    private val btnMenuTags by lazy { findViewById<View>(R.id.btnMenuTags) }
    private val btnCloseMenu by lazy { findViewById<View>(R.id.btnCloseMenu) }

    init {

        this.showTagsInMenu = appConfigData.menuViewConfigData.showTagsInMenu

        chapterInfoListenerImpl = object : ChapterInfoView.ChapterInfoListener {
            override fun onChapterItemClick(chapterRecyclerViewData: ChapterRecyclerViewData,
                                            parentChapterID: String?) {
                // The cast requires this view's context to be an Activity; any other context
                // throws ClassCastException on click.
                ChapterActivity.start(context as Activity, chapterRecyclerViewData,
                        parentChapterID)
            }
        }

        // attachToRoot is true, so the layout's children become direct children of this
        // ConstraintLayout.
        LayoutInflater.from(context).inflate(R.layout.quote_menu_view,
                this, true)

        this.chapterInfoView.chapterInfoListener = chapterInfoListenerImpl

        // There is no else branch, so any other config value leaves the menu button with the
        // visibility set in the layout.
        when (appConfigData.homeMenuVisibilityState) {

            QuoteMenuSection.CONFIG_MENU_VISIBILITY_VISIBLE -> this.btnMenu.visibility = VISIBLE
            QuoteMenuSection.CONFIG_MENU_VISIBILITY_INVISIBLE -> this.btnMenu.visibility = INVISIBLE
            QuoteMenuSection.CONFIG_MENU_VISIBILITY_GONE -> this.btnMenu.visibility = GONE

        }

        if (appConfigData.showChapterInfoBG) {

            this.chapterSectionBG.visibility = VISIBLE

        } else
            this.chapterSectionBG.visibility = GONE

        if (appConfigData.showChapterInfo) {

            this.chapterInfoView.visibility = VISIBLE
        } else {
            // INVISIBLE rather than GONE keeps the chapter info's space in the layout.
            this.chapterInfoView.visibility = INVISIBLE
        }

        ViewUtils.show(this.btnMyCards, appConfigData.showMyCardsIcon)

        this.btnMyCards.setOnClickListener({
            ActivityMyQuotes.start(context)
        })

        this.btnMenuTags.setOnClickListener({
            // Needs an Activity context, like the chapter click above.
            ActivityCategories.start(context as Activity)
        })

        // Start hidden once the layout has been attached
        post {
            // hide() acts only when isShown is true, so if an ancestor is not visible when this
            // runs, the section stays visible.
            hide()
        }

    }

    fun initMenuView(activity: FragmentActivity,
                     viewMenuBG: View,
                     menuContainer: LinearLayout,
                     userProfileModel: UserProfileModel,
                     quotesContainer: QuotesContainer
    ) {

        // When the menu button is not VISIBLE, no binder is created and quotesContainer is not
        // stored, so back presses return false and language changes are never forwarded.
        if (appConfigData.homeMenuVisibilityState != QuoteMenuSection.CONFIG_MENU_VISIBILITY_VISIBLE) {
            return
        }

        if (showTagsInMenu) {

            this.btnMenuTags.visibility = VISIBLE

        } else {
            this.btnMenuTags.visibility = GONE
        }

        this.quotesContainer = quotesContainer

        menuViewBinder = MenuViewBinder(activity, viewMenuBG, this.btnCloseMenu,
                menuContainer, null, this.btnMenu)
        menuViewBinder!!.setUp(object : MenuViewBinder.MenuViewListener {
            override fun onLanguageChanged() {
                this@QuoteMenuSection.quotesContainer?.onLanguageChange()
            }

            override fun onMenuClosed() {

            }
        }, true, userProfileModel)

    }

    fun handleBackPress(): Boolean {

        // Returns false until initMenuView has created a binder, leaving the back press to the
        // caller.
        return menuViewBinder?.handleBackPress() ?: false
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        menuViewBinder?.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Delegates to ChapterInfoView and passes back its nullable result unchanged.
     */
    fun initChapterInfo(rootChapterData: ChapterRecyclerViewData): ChapterRecyclerViewData? {

        return this.chapterInfoView.initChapterInfo(rootChapterData)

    }

    fun onQuoteToolsVisibilityTimer(isQuoteToolShown: Boolean) {
        // Brings the section back with animation whenever it is not currently shown.
        if (!isShown)
            toggleVisibility(true)
    }

    fun hide() {
        // Sets GONE at once without animating, so children keep whatever alpha and scale they had.
        if (isShown)
            visibility = GONE
    }

    fun toggleVisibility(withAnim: Boolean) {

        // isShown is true only if this view and every ancestor are VISIBLE and attached to a
        // window, so a hidden parent sends control to the show branch.
        if (isShown) {

            if (withAnim) {

                if (appConfigData.showChapterInfoBG) {
                    animateSectionBG(false)
                }

                if (appConfigData.homeMenuVisibilityState == QuoteMenuSection.CONFIG_MENU_VISIBILITY_VISIBLE) {

                    animateBtnView(this.btnMenu, false)

                }

                if (appConfigData.showChapterInfo) {
                    animateChapterInfo(false)
                }

                if (appConfigData.showMyCardsIcon) {

                    animateBtnView(this.btnMyCards, false)
                }

                if (showTagsInMenu) {

                    animateBtnView(this.btnMenuTags, false)
                }

                // Waits for the same duration as the animations so the children finish fading
                // before the section disappears.
                postDelayed({
                    visibility = GONE
                }, ANIM_DUR_BG_FADE)

            } else {
                visibility = GONE
            }

        } else {

            if (withAnim) {

                // Must be VISIBLE before the animations start, or they run unseen. The two fades
                // go from the current alpha to 1, so after a plain hide() they have nothing to
                // change.
                visibility = VISIBLE

                if (appConfigData.showChapterInfoBG) {
                    animateSectionBG(true)
                }

                if (appConfigData.homeMenuVisibilityState == QuoteMenuSection.CONFIG_MENU_VISIBILITY_VISIBLE) {

                    animateBtnView(this.btnMenu, true)

                }

                if (appConfigData.showMyCardsIcon) {
                    animateBtnView(this.btnMyCards, true)
                }

                if (appConfigData.showChapterInfo) {
                    animateChapterInfo(true)
                }

                if (showTagsInMenu) {

                    animateBtnView(this.btnMenuTags, true)
                }


            } else {
                // An earlier animated hide leaves these views at alpha 0 and the buttons at scale 0,
                // turned by 20 degrees.
                // They are reset here because no animation will restore them.
                this.chapterSectionBG?.alpha = 1f
                this.btnMenu?.alpha = 1f
                this.chapterInfoView?.alpha = 1f
                this.btnMyCards?.alpha = 1f
                this.btnMenuTags?.alpha = 1f
                for (btn in listOf(this.btnMenu, this.btnMyCards, this.btnMenuTags)) {
                    btn.scaleX = 1f
                    btn.scaleY = 1f
                    btn.rotation = 0f
                }

                visibility = VISIBLE
            }

        }

    }

    /**
     * Pops a button in or out. Showing starts it at scale 0 and rotation 20, then animates to
     * scale 1, rotation 0 and alpha 1. Hiding starts it at scale 1 and rotation 0, then animates
     * to scale 0, rotation 20 and alpha 0.
     */
    private fun animateBtnView(view: View, doShow: Boolean) {

        val alpha = if (doShow) 1.0f else 0.0f
        // This is the starting scale, so it is the opposite of finScale.
        val scale = if (!doShow) 1.0f else 0.0f
        val finScale = if (doShow) 1.0f else 0.0f
        val rotation = if (doShow) 20.0f else 0.0f
        val finRotation = if (doShow) 0.0f else 20.0f

        view.scaleX = scale
        view.scaleY = scale
        view.rotation = rotation

        val animPara = view.animate().setInterpolator(DecelerateInterpolator()).rotation(finRotation).scaleX(finScale).scaleY(finScale).alpha(alpha).setDuration(ANIM_DUR_BG_FADE)
        animPara.withEndAction {

        }
        animPara.start()
    }

    /**
     * Sets no starting alpha, so the fade runs from whatever alpha the chapter info already has.
     */
    private fun animateChapterInfo(doShow: Boolean) {

        val alpha = if (doShow) 1.0f else 0.0f

        val animator = this.chapterInfoView.animate().alpha(alpha).setDuration(ANIM_DUR_BG_FADE)

        animator.withEndAction {

        }
        animator.start()

    }

    /**
     * Like animateChapterInfo, this fades the background from its current alpha.
     */
    private fun animateSectionBG(doShow: Boolean) {

        val alpha = if (doShow) 1.0f else 0.0f
        val animator = this.chapterSectionBG.animate().alpha(alpha).setDuration(ANIM_DUR_BG_FADE)

        animator.withEndAction {

        }
        animator.start()

    }

    fun updateTitleInfo(arrChapterTitle: ArrayList<ChapterRecyclerViewData>) {

        // With chapter info disabled, title updates are dropped.
        if (appConfigData.showChapterInfo) {

            this.chapterInfoView.updateTitleInfo(arrChapterTitle)
        }

    }

    companion object {

        /**
         * These are compared with homeMenuVisibilityState and mapped in init to VISIBLE, INVISIBLE
         * and GONE on the menu button.
         */
        const val CONFIG_MENU_VISIBILITY_VISIBLE = 0
        const val CONFIG_MENU_VISIBILITY_INVISIBLE = 1
        const val CONFIG_MENU_VISIBILITY_GONE = 2

    }
}
