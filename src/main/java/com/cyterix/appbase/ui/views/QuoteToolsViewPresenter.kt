/*
 * Manages a quote toolbar. It decides which tool buttons stay in the tools container, using the
 * app-wide config, the per-screen QuoteToolsConfigData and whether WhatsApp or Instagram is
 * installed. It fills the item lists for the "more" dialog and the wallpaper menu, then handles
 * the actions: toggling a favourite with an immediate local count change, loading the profile
 * picture, saving the quote view, sharing, and setting a wallpaper from a screenshot. State lives
 * on QuoteToolsView (like count, liked flag, dialog, listener), and this class reads and writes it
 * there. initTools must run before the lists are used, and each further call appends the same
 * entries again.
 */
package com.cyterix.appbase.ui.views

import android.Manifest
import android.app.Activity
import android.app.DownloadManager
import android.app.WallpaperManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.os.Build
import android.view.View
import android.widget.ImageButton
import android.widget.LinearLayout

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.google.android.material.snackbar.Snackbar
import com.cyterix.appbase.MApplication
import com.cyterix.appbase.R
import com.cyterix.appbase.data.QuoteToolsConfigData
import com.cyterix.appbase.db.AppSharedPref
import com.cyterix.appbase.models.UserProfileModel
import com.cyterix.appbase.repositories.QuoteViewDownloader
import com.cyterix.appbase.ui.activities.ActivityProfile
import com.cyterix.appbase.ui.activities.ActivityProfileNew
import com.cyterix.appbase.ui.activities.ActivitySignInHolder
import com.cyterix.appbase.ui.views.DialogMenu.MenuDialogData
import com.cyterix.appbase.utils.FileUtils
import com.cyterix.appbase.utils.ShareUtils
import com.cyterix.common.logging.Logger
import com.cyterix.common.utils.GraphicsUtils
import com.cyterix.common.utils.Navigator
import com.cyterix.common.utils.ViewUtils

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class QuoteToolsViewPresenter(
        private val context: Context,
        private val quoteToolsView: QuoteToolsView
) {

    private val TAG = "QuoteToolsViewPresenter"
    /**
     * Holds only the tool views kept by initTools, in the order they are checked there; buttons
     * that were removed from the layout never appear here.
     */
    val arrTools = ArrayList<View>()
    /**
     * Entries for the "more" dialog, each tagged with one of the MORE_ITEM_TYPE_* ids.
     */
    val arrMoreItemsData = ArrayList<MenuDialogData>()
    val arrWallPaperMenu = ArrayList<MenuDialogData>()

    /**
     * The MORE and WALLPAPER id sets reuse the values 0, 2 and 3, so a click handler has to know
     * which menu an id came from before it compares it.
     */
    companion object {
        const val MORE_ITEM_TYPE_DOWNLOAD = 0
        const val MORE_ITEM_TYPE_WALLPAPER = 2
        const val MORE_ITEM_TYPE_WHATSAPP = 3

        const val WALLPAPER_ITEM_TYPE_HOME = 0
        const val WALLPAPER_ITEM_TYPE_LOCK = 2
        const val WALLPAPER_ITEM_TYPE_HOME_LOCK = 3
    }

    /**
     * Each config flag is paired with its view. When showQuoteTools is off, no button is checked
     * and arrTools stays empty, yet both menu lists below are still filled.
     */
    fun initTools(quoteToolsConfigData: QuoteToolsConfigData) {
        if (MApplication.getAppConfig(context.applicationContext).showQuoteTools) {
            val showMoreButton = quoteToolsConfigData.showMoreBtn
            addToolButtonIfShouldShow(showMoreButton, quoteToolsView.findViewById(R.id.btnMore))

            val showTagsButton = quoteToolsConfigData.showTagsBtn
            addToolButtonIfShouldShow(showTagsButton, quoteToolsView.findViewById(R.id.btnCategories))

            val showShareButton = quoteToolsConfigData.showShareBtn
            addToolButtonIfShouldShow(showShareButton, quoteToolsView.findViewById(R.id.btnShare))

            val showDownloadButton = quoteToolsConfigData.showDownloadBtn
            addToolButtonIfShouldShow(showDownloadButton, quoteToolsView.findViewById(R.id.btnQuoteDownload))

            // Both conditions must hold: a config flag of true with WhatsApp not installed still
            // removes the button.
            val showWAButton = quoteToolsConfigData.showWhatsAppBtn
                    && Navigator.isPackagedInstalled(context.applicationContext, "com.whatsapp")

            addToolButtonIfShouldShow(showWAButton, quoteToolsView.findViewById(R.id.btnShareWhatsApp))

            val showIGButton = quoteToolsConfigData.showInstagramBtn
                    && Navigator.isPackagedInstalled(context.applicationContext, "com.instagram.android")

            addToolButtonIfShouldShow(showIGButton, quoteToolsView.findViewById(R.id.btnShareInstagram))

            val showFavButton = quoteToolsConfigData.showFavouritesBtn
            addToolButtonIfShouldShow(showFavButton, quoteToolsView.findViewById(R.id.favBtnContainer))

            val showCommentsButton = quoteToolsConfigData.showCommentsBtn
            addToolButtonIfShouldShow(showCommentsButton, quoteToolsView.findViewById(R.id.commentsContainer))

            val showMyListButton = quoteToolsConfigData.showMyListBtn
            addToolButtonIfShouldShow(showMyListButton, quoteToolsView.findViewById(R.id.btnMyList))

            val showProfileButton = quoteToolsConfigData.showProfileBtn
            addToolButtonIfShouldShow(showProfileButton, quoteToolsView.findViewById(R.id.profileContainer))
        } else {
            quoteToolsView.hide(false)
        }

        /**
         * More Dialog Data Init
         */
        arrMoreItemsData.add(MenuDialogData(MORE_ITEM_TYPE_DOWNLOAD, R.drawable.ic_more_download,
                getString(R.string.more_menu_item_download)))
        // The menu order is download, wallpaper, then the optional WhatsApp entry, so the list
        // holds two or three items.
        arrMoreItemsData.add(MenuDialogData(MORE_ITEM_TYPE_WALLPAPER, R.drawable.ic_more_wallpaper,
                getString(R.string.more_menu_item_wallpaper)))
        // Checked separately from showWhatsAppBtn, so this menu entry depends only on whether the
        // app is installed.
        if (Navigator.isPackagedInstalled(context.applicationContext, "com.whatsapp")) {
            arrMoreItemsData.add(MenuDialogData(MORE_ITEM_TYPE_WHATSAPP, R.drawable.ic_more_wa,
                    getString(R.string.more_menu_item_wa)))
        }

        // Wallpaper entries pass -1 as the icon, unlike the "more" entries, which pass drawables.
        arrWallPaperMenu.add(MenuDialogData(WALLPAPER_ITEM_TYPE_HOME,
                -1, getString(R.string.wallpaper_home_screen)))
        arrWallPaperMenu.add(MenuDialogData(WALLPAPER_ITEM_TYPE_LOCK,
                -1, getString(R.string.wallpaper_lock_screen)))
        arrWallPaperMenu.add(MenuDialogData(WALLPAPER_ITEM_TYPE_HOME_LOCK,
                -1, getString(R.string.wallpaper_home_lock_screen)))

    }

    /**
     * Hidden tools are removed from toolsContainer outright rather than made invisible, so they
     * take no space and cannot be shown again without re-inflating the layout.
     */
    private fun addToolButtonIfShouldShow(shouldShow: Boolean, view: View) {
        if (shouldShow) {
            arrTools.add(view)
        } else {
            quoteToolsView.findViewById<LinearLayout>(R.id.toolsContainer).removeView(view)
        }
    }

    /**
     * Three checks run in order before the toggle: signed in, user name set, like details loaded.
     * Failing any one of them ends the click without changing the count.
     */
    fun onFavButtonClick() {
        if (!UserProfileModel.isUserSignedIn(context)) {
            Logger.d(TAG, "Not Signed in")
            ViewUtils.getActivity(context)?.let {
                ActivitySignInHolder.start(it)
            }
            return
        }

        if (!UserProfileModel.isUserNameExists(context)) {
            quoteToolsView.ivProfile?.let {
                ActivityProfileNew.startActivity(context, AppSharedPref.signedInUserID.get(context),
                        it, null, true)
            }
            return
        }

        // -1 marks that the like details are still being fetched. A click during that time is
        // ignored, so the count is never built from a missing value.
        if (quoteToolsView.currContentLikesCount == -1) {
            Logger.d(TAG, "currently fetching details..")
            return
        }
        // The new state is the inverse of the current one, and the count moves to match. Example:
        // 5 likes, not liked → liked with 6. Liked with a count of 0 → unliked, and the count
        // stays at 0 because of the clamp.
        val isLiked = !quoteToolsView.currContentIsLiked

        var currentLikesCount = quoteToolsView.currContentLikesCount
        if (isLiked) {
            currentLikesCount += 1
        } else {
            if (currentLikesCount > 0) {
                currentLikesCount -= 1
            } else {
                currentLikesCount = 0
            }
        }
        quoteToolsView.currContentLikesCount = currentLikesCount
        quoteToolsView.currContentIsLiked = isLiked

        // The view is updated before the listener is told, so the listener receives
        // favButtonStatus after the new state is stored.
        quoteToolsView.updateFavButtonUI(quoteToolsView.currContentLikesCount,
                quoteToolsView.currContentIsLiked, true)
        quoteToolsView.quoteToolsListener?.onFavouriteStatusChanged(quoteToolsView.favButtonStatus)
    }

    /**
     * The image file is read on the IO dispatcher, and the bitmap is then handed to the main
     * dispatcher to set on the view.
     */
    fun setProfileImage() {
        GlobalScope.launch(Dispatchers.IO) {
            val profilePic = FileUtils.getProfileImage(context)
            updateProfileBitmap(profilePic)
        }
    }

    private fun updateProfileBitmap(bmp: Bitmap?) {
        GlobalScope.launch(Dispatchers.Main) {
            if (bmp == null) {
                // With no saved picture, the dummy profile image is shown instead, so the view
                // never keeps a stale bitmap from an earlier call.
                quoteToolsView.ivProfile?.setImageResource(ActivityProfile.getDummyProfileID(context))
            } else {
                quoteToolsView.ivProfile?.setImageBitmap(bmp)
            }
        }
    }

    /**
     * Below Android Q, saving requires WRITE_EXTERNAL_STORAGE. Without it, the dialog is
     * dismissed, the permission is requested with code 389 and nothing is saved in this call.
     * context must be an Activity here, or the cast throws.
     */
    fun downloadFile() {
        quoteToolsView.moreDialog?.hideDialog()
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                quoteToolsView.moreDialog?.dismissDialog()
                ActivityCompat.requestPermissions(context as Activity,
                    arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                    389)
                return
            }
        }

        // With no listener or no share view, nothing is saved and nothing is logged.
        quoteToolsView.quoteToolsListener?.getShareView()?.let { mQuoteLayout ->
            QuoteViewDownloader.downloadQuote(context, mQuoteLayout, {
                Logger.d(TAG, "saved path : $it")
                // The Snackbar is created on the main dispatcher and anchored to the More button.
                GlobalScope.launch(Dispatchers.Main) {
                    Snackbar.make(quoteToolsView.findViewById<ImageButton>(R.id.btnMore),
                            R.string.more_downloading_complete, Snackbar.LENGTH_SHORT).apply {
                        // The action opens the system downloads list.
                        setAction(R.string.more_downloaded_view) {
                            context.startActivity(Intent(DownloadManager.ACTION_VIEW_DOWNLOADS))
                        }
                        show()
                    }
                }
            }, {
                // A failure is only logged, and the user sees no message.
                Logger.d(TAG, "Failed to download quote")
            })
        }
    }

    fun shareQuote(packageName: String?) {
        // packageName is passed through unchanged to ShareUtils, together with the listener's
        // message provider and the share title.
        quoteToolsView.quoteToolsListener?.getShareView()?.let { shareView ->
            ShareUtils.shareQuote(shareView,
                    quoteToolsView.quoteToolsListener?.getProfileMessageProvider(),
                    ShareUtils.getShareQuoteContent(context),
                    packageName,
                    quoteToolsView.resources.getString(R.string.share_quote_title))
        }
    }

    fun setWallpaper(wallPaperType: Int) {
        // The "Preparing" message is cleared once setBitmap returns. If setBitmap throws, the
        // message is cleared as well.
        quoteToolsView.quoteToolsListener?.getProfileMessageProvider()?.showMessage("Preparing")
        // The screenshot is taken on the calling thread before the switch to IO, because only the
        // bitmap is needed after that.
        val bmpQuoteView = quoteToolsView.quoteToolsListener?.getShareView()?.let {
            GraphicsUtils.getScreenshot(it)
        }
        bmpQuoteView?.let { bmp ->
            GlobalScope.launch(Dispatchers.IO) {
                val wpManager = WallpaperManager.getInstance(context.applicationContext)
                try {
                // From API N on, home and lock screens can be set separately with a flag.
                // HOME_LOCK, and any call on older APIs, use the single-argument setBitmap.
                // Example: type 2 on API N+ → FLAG_LOCK, and any type other than 0 or 3 also maps
                // to the lock screen.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && wallPaperType != WALLPAPER_ITEM_TYPE_HOME_LOCK) {
                    val whichType: Int
                    if (wallPaperType == WALLPAPER_ITEM_TYPE_HOME) {
                        whichType = WallpaperManager.FLAG_SYSTEM
                    } else {
                        whichType = WallpaperManager.FLAG_LOCK
                    }
                    // A null crop hint uses the whole bitmap, and true allows the wallpaper to be
                    // backed up.
                    wpManager.setBitmap(bmp, null, true, whichType)
                } else {
                    wpManager.setBitmap(bmp)
                }
                } catch (e: Exception) {
                    Logger.e(TAG, "Failed to set wallpaper")
                    quoteToolsView.quoteToolsListener?.getProfileMessageProvider()?.showMessage(null)
                    // Leaving here skips the success Snackbar.
                    return@launch
                }
                // The Snackbar must be shown on the main thread, so it is posted there from the IO
                // coroutine.
                GlobalScope.launch(Dispatchers.Main) {
                    Snackbar.make(quoteToolsView.findViewById<ImageButton>(R.id.btnMore),
                            R.string.wallpaper_set_complete, Snackbar.LENGTH_SHORT).show()
                }
                quoteToolsView.quoteToolsListener?.getProfileMessageProvider()?.showMessage(null)
            }

        } ?: Logger.e(TAG, "screenshot null")
    }

    /**
     * Resolves strings through the presenter's context, so the menu labels use that context's
     * locale.
     */
    private fun getString(resID: Int): String {
        return context.getString(resID)
    }
}
