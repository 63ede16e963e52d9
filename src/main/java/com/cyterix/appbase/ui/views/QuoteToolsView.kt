/*
 * Builds a bar of quote action buttons (favourite, share, comments, profile, categories, my list,
 * download, more) from a layout and routes most clicks to QuoteToolsViewPresenter. The presenter
 * also owns arrTools, the list of tool views that the staggered show and hide animations walk, so
 * every remove method takes a view out of both the container and that list. A host supplies
 * QuoteToolsListener, which provides the quote id and is told about visibility changes and the
 * delayed show task. Showing and hiding go through toggleVisibility, hide and a Runnable posted on
 * a Handler, and each of these cancels any pending post first so at most one is queued. Like and
 * comment counts use -1 to show a progress bar in place of the number.
 */
package com.cyterix.appbase.ui.views

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.Handler
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.children

import com.cyterix.ads.FullScreenAdHandler
import com.cyterix.appbase.MApplication
import com.cyterix.appbase.R
import com.cyterix.appbase.comments.db.LikesDBObject
import com.cyterix.appbase.comments.views.CommentsDialog
import com.cyterix.appbase.data.QuoteData
import com.cyterix.appbase.data.QuoteToolsConfigData
import com.cyterix.appbase.db.AppSharedPref
import com.cyterix.appbase.models.ProgressMessageProvider
import com.cyterix.appbase.repositories.UserInfoClient
import com.cyterix.appbase.ui.AppAdsHelper
import com.cyterix.appbase.ui.activities.ActivityCategories
import com.cyterix.appbase.ui.activities.ActivityMyQuotes
import com.cyterix.appbase.ui.activities.ActivityProfileNew
import com.cyterix.appbase.ui.activities.ActivityUsersList
import com.cyterix.appbase.ui.quote.QuoteView
import com.cyterix.baseui.customviews.MTextView
import com.cyterix.baseui.utils.UiUtils
import com.cyterix.common.logging.Logger
import com.cyterix.common.utils.ViewUtils

/**
 * The two-argument constructor is the one layout inflation calls when this view is declared in
 * XML.
 */
class QuoteToolsView(context: Context, attrs: AttributeSet?) : ConstraintLayout(context, attrs) {
    var quoteToolsListener: QuoteToolsListener? = null
    var moreDialog: DialogMenu? = null
    private var wallPaperDialog: DialogMenu? = null

    private val TAG = "QuoteToolsView"
    private val SHOW_TASK_DELAY_MS: Long = 3800
    /**
     * Maps a selected state to its animation end value, true to 1 and false to 0; the negated key
     * gives the start value, so selecting runs 0 to 1 and deselecting runs 1 to 0.
     */
    private val mapAnimFromTo = hashMapOf(Pair(true, 1.0f), Pair(false, 0.0f))


    /**
     * The no-argument Handler posts to the Looper of the thread that constructs this view.
     */
    private val showHandler = Handler()
    /**
     * Built in a property initializer ahead of the init block, so the presenter already exists
     * when init calls setProfileImage.
     */
    private var quoteToolsViewPresenter = QuoteToolsViewPresenter(context, this)
    private val userInfoClient: UserInfoClient = UserInfoClient(context)
    /**
     * Holds the real count, or LIKE_COUNT_LOADER while likes are still loading.
     */
    var currContentLikesCount = 0
    var currContentIsLiked = false

    private var btnFavNormal: View? = null
    private var btnFavSelected: View? = null
    var ivProfile: ImageView? = null
    private var btnMore: View? = null
    private var btnCategories: View? = null

    var favButtonStatus: Boolean = false
    var quoteID: String?=null
    var fullScreenAdHandler: FullScreenAdHandler?=null
    /**
     * Kept so a tap on the likes count can list the users who liked the current quote.
     */
    private var arrCurrentLikes:ArrayList<LikesDBObject>?=null

    init {
        // Inflated with attachToRoot true, so the layout's views become children of this view and
        // the findViewById calls below resolve against them.
        LayoutInflater.from(context).inflate(R.layout.favourite_container, this, true)

        btnFavNormal = findViewById(R.id.btnFavNormal)
        btnFavSelected = findViewById(R.id.btnFavSelected)
        ivProfile = findViewById(R.id.ivProfile)
        btnMore = findViewById(R.id.btnMore)
        btnCategories = findViewById(R.id.btnCategories)

        setProfileImage()

        btnFavNormal?.setOnClickListener {
            quoteToolsViewPresenter.onFavButtonClick()
        }

        ivProfile?.setOnClickListener {
            onProfileImgClick()
            showAdIfApplied()
        }

        findViewById<ImageButton>(R.id.btnShare).setOnClickListener {
            quoteToolsViewPresenter.shareQuote(null)
        }

        btnCategories?.setOnClickListener {
            onCategoriesClick()
            showAdIfApplied()
        }

        btnMore?.setOnClickListener {
            onMoreClick()
        }

        findViewById<ImageButton>(R.id.btnMyList).setOnClickListener {
            ActivityMyQuotes.start(context)
        }

        //Block the click listener on container
        setOnClickListener {

        }

        findViewById<ConstraintLayout>(R.id.commentsContainer).setOnClickListener {
            showComments()
        }

        findViewById<MTextView>(R.id.tvLikesCount).setOnClickListener {
            launchLikesUser()
        }

        findViewById<ImageButton>(R.id.btnShareWhatsApp).setOnClickListener {
            // Passing a package name aims the share at that app; the plain share button passes
            // null.
            quoteToolsViewPresenter.shareQuote("com.whatsapp")
        }

        findViewById<ImageButton>(R.id.btnShareInstagram).setOnClickListener {
            quoteToolsViewPresenter.shareQuote("com.instagram.android")
        }

        findViewById<ImageButton>(R.id.btnQuoteDownload).setOnClickListener {
            downloadQuote()
        }
    }

    private fun downloadQuote() {
        showAdIfApplied()
        quoteToolsViewPresenter.downloadFile()
    }

    /**
     * Any non-negative itemLeftSpacing turns on a fixed left padding of 30 pixels for every child
     * of the tools container, which also zeroes its top, right and bottom padding; the default -1
     * leaves the padding as laid out.
     */
    fun initTools(quoteToolsConfigData: QuoteToolsConfigData, itemLeftSpacing:Int = -1) {
        quoteToolsViewPresenter.initTools(quoteToolsConfigData)

        if(itemLeftSpacing>=0){
            val toolsContainer = findViewById<LinearLayout>(R.id.toolsContainer)
            toolsContainer.children.forEach {
                it.setPadding(30,0,0,0)
            }
        }
    }

    /**
     * Both markers are -1, a value a real count never takes, so it can mean "still loading"
     * without colliding with zero.
     */
    companion object {
        const val LIKE_COUNT_LOADER = -1
        const val COMMENT_COUNT_LOADER = -1
    }

    /**
     * Does nothing when there are no likes or no Activity can be found from the context; with
     * three likes the title string is formatted with 3 and the three user ids are passed on.
     */
    private fun launchLikesUser() {
        if(!arrCurrentLikes.isNullOrEmpty()) {
            val arrUserID = arrayListOf<String>()

            arrCurrentLikes?.forEach {
                arrUserID.add(it.userID)
            }


            ViewUtils.getActivity(context)?.apply {
                val title = String.format(
                    getString(R.string.title_users_love), arrUserID.size
                )

                ActivityUsersList.start(this, title, arrUserID)
            }
        }
    }

    /**
     * Reads the id from the listener, not from the quoteID field, and casts the context, so this
     * view must sit inside an AppCompatActivity or the cast throws.
     */
    fun showComments() {
        val quoteID = quoteToolsListener?.getQuoteID()
        Logger.d(TAG,"Quote id in show comments "+quoteID)
        if (quoteID != null) {
            CommentsDialog.newInstance(quoteID).show(
                (context as AppCompatActivity).supportFragmentManager,
                "bottomSheet"
            )
        }
    }

    private fun getString(resID: Int): String {
        return context.getString(resID)
    }

    /**
     * The menu is created on the first tap and reused afterwards; type 2 sets a wallpaper, 0
     * downloads and 3 shares to WhatsApp, while any other type is ignored but still reported as
     * handled.
     */
    private fun onMoreClick() {
        if (moreDialog == null) {
            moreDialog = DialogMenu(
                context,
                quoteToolsViewPresenter.arrMoreItemsData,
                object : DialogMenu.DialogMenuListener {
                    override fun onSelected(menuDialogData: DialogMenu.MenuDialogData): Boolean {

                        when (menuDialogData.type) {
                            2 -> {
                                moreDialog?.hideDialog()

                                // Below Android N the wallpaper is set straight away with type 3;
                                // from N on the user picks a type first.
                                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                                    quoteToolsViewPresenter.setWallpaper(3)
                                } else {
                                    showWallPaperTypeDialog()
                                }
                            }

                            0 -> {
                               // Unlike the other branches this one leaves the more menu open.
                               downloadQuote()
                            }

                            3 -> {
                                moreDialog?.hideDialog()
                                quoteToolsViewPresenter.shareQuote("com.whatsapp")
                            }
                        }

                        return true
                    }
                },
                R.layout.item_view_more
            )
        }

        moreDialog?.show()
    }

    /**
     * Created once and reused; the chosen item's type is passed unchanged to setWallpaper.
     */
    private fun showWallPaperTypeDialog() {
        if (wallPaperDialog == null) {
            wallPaperDialog = DialogMenu(
                context,
                quoteToolsViewPresenter.arrWallPaperMenu,
                object : DialogMenu.DialogMenuListener {
                    override fun onSelected(menuDialogData: DialogMenu.MenuDialogData): Boolean {
                        quoteToolsViewPresenter.setWallpaper(menuDialogData.type)

                        return true
                    }
                }
            )
        }

        wallPaperDialog!!.show()
    }

    /**
     * The host must forward its permission results here; only request code 389 is handled, and a
     * grant in the first result retries the download.
     */
    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String?>, grantResults: IntArray) {
        if(requestCode == 389){
            if(grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                quoteToolsViewPresenter.downloadFile()
            }
        }
    }


    /**
     * The null check makes a second call a no-op, because findViewById no longer finds the
     * container once it has been removed.
     */
    fun removeProfileBtn() {
        if(findViewById<ConstraintLayout>(R.id.profileContainer) != null) {
            findViewById<LinearLayout>(R.id.toolsContainer).removeView(
                findViewById<ConstraintLayout>(
                    R.id.profileContainer
                )
            )
            // Dropping the view from arrTools as well keeps the show and hide animations from
            // touching a detached view.
            quoteToolsViewPresenter.arrTools.remove(findViewById<ConstraintLayout>(R.id.profileContainer))
        }
    }

    fun removeCategoriesBtn() {
        findViewById<LinearLayout>(R.id.toolsContainer).removeView(
            btnCategories
        )
        quoteToolsViewPresenter.arrTools.remove(btnCategories)
    }

    fun removeMyListBtn(){
        findViewById<LinearLayout>(R.id.toolsContainer).removeView(
            findViewById<ImageButton>(R.id.btnMyList)
        )
        quoteToolsViewPresenter.arrTools.remove(findViewById<ImageButton>(R.id.btnMyList))
    }

    fun removeLikeAndComments(){
        findViewById<LinearLayout>(R.id.toolsContainer).removeView(
            findViewById<ConstraintLayout>(R.id.commentsContainer))
        findViewById<LinearLayout>(R.id.toolsContainer).removeView(
            findViewById<ConstraintLayout>(R.id.favBtnContainer))
        quoteToolsViewPresenter.arrTools.remove(findViewById<ConstraintLayout>(R.id.commentsContainer))
        quoteToolsViewPresenter.arrTools.remove(findViewById<ConstraintLayout>(R.id.favBtnContainer))
    }

    /**
     * Plays only while the bar is shown and My List has not been removed.
     */
    fun highlightAnimMyListBtn(){
        if(isShown && quoteToolsViewPresenter.arrTools.contains(findViewById<ImageButton>(R.id.btnMyList))) {
            UiUtils.animateScaleUpDown(findViewById<ImageButton>(R.id.btnMyList))
        }
    }

    private fun onProfileImgClick() {
        ivProfile?.let {
            ActivityProfileNew.startActivity(context,
                AppSharedPref.signedInUserID.get(context), it, null)
        }
    }

    private fun onCategoriesClick() {
        ActivityCategories.start(context as Activity)
    }


    fun setProfileImage() {
        quoteToolsViewPresenter.setProfileImage()
    }

    /**
     * A null list means the likes are not loaded yet, so the count becomes -1 and the loader
     * shows; a list of five likes shows 5, set without animation.
     */
    fun setFavButtonStatus(isSelected: Boolean, arrLikes: ArrayList<LikesDBObject>?) {
        currContentIsLiked = isSelected
        currContentLikesCount = arrLikes?.size ?: LIKE_COUNT_LOADER
        arrCurrentLikes = arrLikes
        updateFavButtonUI(currContentLikesCount, currContentIsLiked, false)
    }

    /**
     * Counts tool actions for the lifetime of this view and is never reset.
     */
    private var currActionClickCount = 0

    /**
     * Only the first two counted actions can bump the full-screen ad counter, and only when ads
     * are allowed; from the third action on the counter just keeps rising.
     */
    private fun showAdIfApplied(){
        if(currActionClickCount < 2) {
            if (AppAdsHelper.adsAllowed(context)) {
                fullScreenAdHandler?.increaseCount(true)
            }

            Logger.d(TAG, "increasing for ad in tools")
        }

        currActionClickCount++
    }

    /**
     * Returns early when the comment loader is absent, as after removeLikeAndComments.
     */
    fun setCommentsCount(count: Int){
        if(findViewById<ProgressBar>(R.id.loaderCommentCount) == null){
            return
        }

        if (count == COMMENT_COUNT_LOADER) {
            findViewById<ProgressBar>(R.id.loaderCommentCount).visibility = View.VISIBLE
        } else {
            findViewById<MTextView>(R.id.tvCommentsCount).text = count.toString()
            findViewById<ProgressBar>(R.id.loaderCommentCount).visibility = View.INVISIBLE
        }

        // Scaling from the horizontal centre, the loading state shrinks the count from 1 to 0 and
        // a real count grows it from 0 to 1 over 100 ms; loading leaves the old text in place,
        // hidden only by the scale.
        findViewById<MTextView>(R.id.tvCommentsCount).pivotX = findViewById<MTextView>(R.id.tvCommentsCount).width / 2F
        findViewById<MTextView>(R.id.tvCommentsCount).scaleX = if (count == COMMENT_COUNT_LOADER) 1.0F else 0.0F
        findViewById<MTextView>(R.id.tvCommentsCount).animate().scaleX(if (count == COMMENT_COUNT_LOADER) 0.0F else 1.0F)
            .setDuration(100L).start()
    }

    /**
     * With animation the selected icon is reset to the opposite state and then animated to the
     * target over 200 ms, so selecting fades and grows it from 0 to 1; without animation only the
     * alpha marks the state.
     */
    fun updateFavButtonUI(count: Int, isSelected: Boolean, showAnim: Boolean = true) {
        favButtonStatus = isSelected

        if (showAnim) {
            val scaleX = mapAnimFromTo[isSelected]!!
            val scaleY = mapAnimFromTo[isSelected]!!
            val alpha = mapAnimFromTo[isSelected]!!

            btnFavSelected?.alpha = mapAnimFromTo[!isSelected]!!
            btnFavSelected?.scaleX = mapAnimFromTo[!isSelected]!!
            btnFavSelected?.scaleY = mapAnimFromTo[!isSelected]!!

            btnFavSelected?.animate()?.scaleX(scaleX)?.scaleY(scaleY)?.alpha(alpha)
                ?.setInterpolator(AccelerateDecelerateInterpolator())?.setDuration(200L)
                ?.start()
        } else {
            btnFavSelected?.scaleX = 1F
            btnFavSelected?.scaleY = 1F
            btnFavSelected?.alpha = if (isSelected) 1F else 0F
        }

        if (count == LIKE_COUNT_LOADER) {
            findViewById<MTextView>(R.id.tvLikesCount).visibility = View.INVISIBLE
            findViewById<ProgressBar>(R.id.loaderLikesCount)?.visibility = View.VISIBLE
        } else {
            findViewById<MTextView>(R.id.tvLikesCount).visibility = View.VISIBLE
            findViewById<ProgressBar>(R.id.loaderLikesCount)?.visibility = View.INVISIBLE
            findViewById<MTextView>(R.id.tvLikesCount).text = count.toString()
        }
    }

    /**
     * Calls toggleVisibility only when shown, so hide can never end up showing the bar.
     */
    fun hide(withAnim: Boolean) {
        removeShowTask()

        if (isShown) {
            toggleVisibility(withAnim)
        }
    }

    /**
     * isShown is false whenever this view or any ancestor is not visible or the view is detached,
     * so a hidden parent sends the call down the show branch.
     */
    fun toggleVisibility(withAnim: Boolean) {
        removeShowTask()

        val shown = isShown
        if (shown) {
            if (withAnim) {
                val ANIM_DUR_ITEM_FADE = 130L
                val ANIM_DUR_NEXT_DELAY = 80L
                val ANIM_DUR_ITEM_MOVE = 250L

                val itemSize = quoteToolsViewPresenter.arrTools.size

                // Hides in reverse order: with four tools the last starts at 0 ms and the first at
                // 240 ms, each fading over 130 ms while sliding down by its own height.
                for (i in 0 until itemSize) {
                    val item = quoteToolsViewPresenter.arrTools[quoteToolsViewPresenter.arrTools.size - 1 - i]

                    item.animate().alpha(0F).setDuration(ANIM_DUR_ITEM_FADE)
                        .setStartDelay(i * ANIM_DUR_NEXT_DELAY).apply {
                            translationY(item.height.toFloat()).apply {
                                setInterpolator(DecelerateInterpolator())

                                // Only the final iteration, which animates the first tool, fades
                                // the whole bar to INVISIBLE when its animation ends.
                                if (i == quoteToolsViewPresenter.arrTools.size - 1) {
                                    withEndAction {
                                        UiUtils.visibilityWithFade(
                                            this@QuoteToolsView, false, null, 0L, View.INVISIBLE
                                        )
                                    }
                                }
                            }.start()
                        }
                }
            } else {
                visibility = View.INVISIBLE
            }
        } else {
            // When the app config turns quote tools off nothing is made visible, yet the listener
            // below is still told the bar is visible.
            if (MApplication.getAppConfig(context.applicationContext).showQuoteTools) {
                //Show first and toggle each tool
                visibility = View.VISIBLE

                //Set alpha to each tools and animate to show with a delay
                val ANIM_DUR_ITEM_FADE = 130L
                val ANIM_DUR_NEXT_DELAY = 80L
                val ANIM_DUR_ITEM_MOVE = 250L

                val itemSize = quoteToolsViewPresenter.arrTools.size
                for (i in 0 until itemSize) {
                    val item = quoteToolsViewPresenter.arrTools[i]

                    if (withAnim) {
                        // Each tool starts transparent and one height lower, then rises and fades
                        // in, the start delay growing by 80 ms per index.
                        item.alpha = 0F
                        item.translationY = item.height.toFloat()

                        item.animate().alpha(1F).setDuration(ANIM_DUR_ITEM_FADE)
                            .setStartDelay(i * ANIM_DUR_NEXT_DELAY).apply {
                                translationY(0F).apply {
                                    setInterpolator(DecelerateInterpolator())
                                }
                            }.start()
                    } else {
                        item.alpha = 1F
                        item.translationY = 0F
                    }
                }
            }
        }

        // Reports the target state right away, before any hide animation has finished.
        quoteToolsListener?.onVisibilityChange(!shown)
    }

    /**
     * When the config allows tools, the listener learns whether the bar was hidden when the task
     * fired; when it does not, true is always passed.
     */
    private val showTask = Runnable {
        if (MApplication.getAppConfig(context.applicationContext).showQuoteTools) {
            quoteToolsListener?.dispatchShowTaskTriggered(!isShown)
        } else {
            quoteToolsListener?.dispatchShowTaskTriggered(true)
        }

        if (!isShown) {
            toggleVisibility(true)
        }

        removeShowTask()
    }

    /**
     * Cancels any pending post and queues a new one only while the bar is hidden; by default it
     * fires after 3800 ms.
     */
    fun startShowTask(delay: Long = SHOW_TASK_DELAY_MS) {
        removeShowTask()

        if (!isShown) {
            showHandler.postDelayed(showTask, delay)
        }
    }

    private fun removeShowTask() {
        showHandler.removeCallbacks(showTask)
    }


    /**
     * Implemented by the host that places this view, which supplies the quote data and share view
     * and receives visibility and favourite changes.
     */
    interface QuoteToolsListener {
        fun onVisibilityChange(visible: Boolean)
        fun onFavouriteStatusChanged(isSelected: Boolean)
        fun dispatchShowTaskTriggered(isQuoteToolsShown: Boolean)

        fun getCurrentData(): QuoteData?
        fun getShareView(): QuoteView?
        fun getQuoteID(): String?
        fun getProfileMessageProvider(): ProgressMessageProvider?
    }
}
