/*
 * Runs the main screen that loads and shows the quote feed, or the chapter feed when the app is
 * chapter-type. onCreate reads the notification and tag extras and schedules alarms. It then
 * inflates the layout and calls init(), which gets the view models in registerObserver and
 * connects their LiveData to QuotesContainer. Only after that does it start either a chapter-list
 * fetch or a quote-list fetch. On the chapter path the chapter-list observer asks for the last
 * opened chapter's quotes, and the quote-list observer then fills the shared arrData list and
 * displays it. Because the providers are lateinit and assigned in registerObserver, no fetch may
 * be issued before init() has run.
 */
package com.cyterix.appbase.ui.activities

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.google.android.gms.ads.AdView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.firebase.auth.FirebaseAuth
import com.cyterix.ads.AdManager
import com.cyterix.ads.BannerAdHandler
import com.cyterix.ads.FullScreenAdHandler
import com.cyterix.appbase.MApplication
import com.cyterix.appbase.R
import com.cyterix.appbase.comments.models.CommentsModel
import com.cyterix.appbase.data.AppConfigData
import com.cyterix.appbase.data.QuoteData
import com.cyterix.appbase.data.QuoteMediaType
import com.cyterix.appbase.db.AppSharedPref
import com.cyterix.appbase.db.SharedPrefStorage
import com.cyterix.appbase.models.AlarmSchedulerFactory
import com.cyterix.appbase.models.AppUpdateCheckModel
import com.cyterix.appbase.models.ChapterProvider
import com.cyterix.appbase.models.ProgressMessageProvider
import com.cyterix.appbase.models.QuotesProvider
import com.cyterix.appbase.models.UpgradeHandler
import com.cyterix.appbase.models.UserProfileModel
import com.cyterix.appbase.models.WorkerPeriodicImageDownloader
import com.cyterix.appbase.repositories.ContextCollector
import com.cyterix.appbase.ui.AppAdsHelper
import com.cyterix.appbase.ui.NotificationHandler
import com.cyterix.appbase.ui.ProgressBarHelper
import com.cyterix.appbase.ui.quote.AnimationHandler
import com.cyterix.appbase.ui.views.ChapterDisplayerHandler
import com.cyterix.appbase.ui.views.QuoteMenuSection
import com.cyterix.appbase.ui.views.QuoteToolsView
import com.cyterix.appbase.ui.views.QuotesContainer
import com.cyterix.appbase.utils.CommonUtils
import com.cyterix.baseui.BaseActivity
import com.cyterix.baseui.customviews.MTextView
import com.cyterix.baseui.dialog.CustomDialog
import com.cyterix.baseui.dialog.CustomDialogButtonListener
import com.cyterix.baseui.dialog.CustomDialogData
import com.cyterix.baseui.notification.NotificationUtils
import com.cyterix.common.logging.Logger
import com.cyterix.common.utils.Navigator
import com.tuyenmonkey.mkloader.MKLoader
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class ActivityMain : BaseActivity() {

    private val TAG = "ActivityMain"

    /**
     * Assigned in init() before registerObserver, because the observers and setters there all call
     * into it; using it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var quotesContainer: QuotesContainer
    lateinit var quotesProvider: QuotesProvider
    private lateinit var userProfileModel: UserProfileModel
    private lateinit var progressMsgProvider: ProgressMessageProvider
    private lateinit var chapterProvider: ChapterProvider
    /**
     * Nullable, unlike the other models, so remoteConfig's safe call does nothing if
     * registerObserver has not assigned it.
     */
    private var appUpdateCheckModel: AppUpdateCheckModel? = null
    private lateinit var commentsModel: CommentsModel

    private var bottomSheetBehavior: BottomSheetBehavior<ConstraintLayout>? = null

    /**
     * Backing list passed to quotesContainer.displayList: init() clears it before any observer is
     * registered, the quote-list observer appends to it (or clears it on a reset extra), and the
     * tag-list observer replaces its whole contents.
     */
    private val arrData: ArrayList<QuoteData> = arrayListOf(
            QuoteData("", "", "", "BE SOMEBODY NOBODY THOUGHT YOU COULD BE", R.drawable.ic_notification_icon, R.drawable.bg_language_screen, Color.parseColor("#F88F1C"), "english", null, QuoteMediaType.PHOTO),
            QuoteData("", "", "", "IF YOU THINK YOU CAN", R.drawable.ic_notification_icon, R.drawable.bg_language_screen, Color.parseColor("#010101"), "english", null, QuoteMediaType.PHOTO)
    )

    private var auth: FirebaseAuth? = null
    /**
     * Set by onCreate when the open_comments extra is "true"; the first quote-list emission
     * consumes it, opens the comments screen once and sets it back to false.
     */
    var openCommentScreenAfterLoaded: Boolean = false
    /**
     * Holds the notification quote ID until the first chapter-list emission sends it with the
     * chapter fetch; that observer then nulls it, so later chapter emissions restore the last
     * opened item instead.
     */
    var mArrQuotesToAppendChapter : ArrayList<String>? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)


        this.appConfigData = MApplication.getAppConfig(this.applicationContext)
        val window = this.window
        if (Build.VERSION.SDK_INT >= 21) {
            window.sharedElementsUseOverlay = false
        }

        NotificationUtils.createNotificationChannel(this, NotificationHandler.notificationChannelID, NotificationHandler.notificationChannelName)

        val notificationQID = intent.getStringExtra("extra.q.id")
        val tagToOpen = intent.getStringExtra("extra.tag.open")
        // Read as a String and turned into a Boolean later with toBoolean(), which gives true only
        // for a non-null value equal to "true" ignoring case, so a missing extra counts as false.
        val openComments = intent.extras?.getString("open_comments", "")
        Logger.d(TAG, "On create notificationQID :" + notificationQID + ", tagToOpen " + tagToOpen)


        //Start or schedule periodic notification
        AlarmSchedulerFactory.scheduleAll(this.applicationContext)

        // With this flag the window can lay out past the screen bounds, under the status bar;
        // init() calls setTopMargins on the menu button to keep it clear of that area.
        window.setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)


        // Must come before init(), which looks up every view by ID.
        setContentView(R.layout.activity_main)

        init()
        // Collects the IDs fetched first on the quote path: the notification quote first, then the
        // intro quotes if the intro has not been shown. For example, notification "q1" with intro
        // list ["a","b"] gives ["q1","a","b"].
        var quoteIDsToFetch: ArrayList<String> = ArrayList()
        quoteIDsToFetch.apply {
            if(!notificationQID.isNullOrEmpty()) {
                mArrQuotesToAppendChapter = arrayListOf(notificationQID)
                this.add(notificationQID)
            }
            if (!SharedPrefStorage.getIsIntroShown(applicationContext)) {
                val arrIntroQuotes = appConfigData.arrIntroQuotes
                if (!arrIntroQuotes.isNullOrEmpty()) {
                    arrIntroQuotes!!.let {
                        this.addAll(it)
                    }
                }
            }
        }
        // The tag is applied to both provider and container before the fetch below is issued.
        if (!tagToOpen.isNullOrEmpty()) {
            quotesProvider.setSelectedTag(tagToOpen)
            quotesContainer.setSelectedTag(tagToOpen)
        }


        // On the chapter path quoteIDsToFetch is never used; only the notification ID reaches the
        // later fetch, through mArrQuotesToAppendChapter in the chapter-list observer.
        if (CommonUtils.isChapterType(applicationContext)) {
            chapterProvider.getAllChapters()
        } else {
            quotesProvider.getQuotesList(null, quoteIDsToFetch)
        }


        supportActionBar?.hide()



        adInit()
        remoteConfig()

        // The last-fetched time for the notification quote's comments is recorded before the
        // comments screen opens after the first load.
        if (openComments.toBoolean()) {
            openCommentScreenAfterLoaded = true
            if(notificationQID != null)
                CommentsModel.setLastFetchedTime(applicationContext, notificationQID)
        }

        // Show the swipe tool tip only for the first 8 launches

        val swipeToolTipShownCount = AppSharedPref.swipeToolTipShownCount.get(applicationContext)
        // The counter grows only on launches that show the tip: a stored 7 shows it and saves 8,
        // after which it never shows from here again.
        if (swipeToolTipShownCount < 8) {
            showTooltip()
            AppSharedPref.swipeToolTipShownCount.set(applicationContext, swipeToolTipShownCount + 1)

        }


    }

    /**
     * Also called after each chapter selection in onActivityResult, and that call does not check
     * the launch counter.
     */
    private fun showTooltip() {
        val layout = findViewById<LinearLayout>(R.id.tipScrollDownContainer)
        val textView = findViewById<MTextView>(R.id.tvSwipeToolText)
        val imageView = findViewById<ImageView>(R.id.ivSwipeTool)
        quotesContainer.showTooltip(layout, textView, imageView)
    }


    private lateinit var appConfigData: AppConfigData

    /**
     * Sets up both ad handlers with fixed limits: the banner gets adFreeLimit 3 and
     * resetAfterLimit 6, and the full-screen one gets ad-free limit 6 and a counter reset after
     * showing. Each counter is increased only when AppAdsHelper allows ads. The full-screen
     * handler is handed to quotesContainer.
     */
    private fun adInit() {
        AdManager.init(this@ActivityMain.applicationContext)

        val adView = findViewById<AdView>(R.id.adView)
        val bannerAdHandler = BannerAdHandler(applicationContext, "home_banner", adView)
        bannerAdHandler.adFreeLimit = 3
        bannerAdHandler.resetAfterLimit = 6

        if (AppAdsHelper.adsAllowed(applicationContext))
            bannerAdHandler.increaseCount(true)

        val fullScreenAdHandler = FullScreenAdHandler(this@ActivityMain, "ad_home_full", getString(R.string.ad_unit_id_full_main))
        fullScreenAdHandler.setAdFreeLimit(6)
        fullScreenAdHandler.setResetCounterAfterShowing(true)

        if (AppAdsHelper.adsAllowed(applicationContext))
            fullScreenAdHandler.increaseCount(false)

        quotesContainer.setFullScreenAd(fullScreenAdHandler)
    }

    /**
     * Only starts the update check; its result arrives through updateCheckLiveData, whose observer
     * shows the update dialog.
     */
    private fun remoteConfig() {
        appUpdateCheckModel?.checkForUpdate()
    }

    fun getArrData(): ArrayList<QuoteData> {
        return arrData
    }


    /**
     * Called from the progress-message observer with the message to show or hide; the helper
     * decides visibility from msg.
     */
    fun progressBarVisibility(msg: String?) {
        val layout: FrameLayout = findViewById(R.id.progressLayout)
        val progressView: MKLoader = findViewById(R.id.progressView)

        ProgressBarHelper.progressBarVisibility(msg, layout, progressView)
    }


    /**
     * Models come from a ViewModelProvider scoped to this activity, and each observer uses the
     * activity as lifecycle owner, so delivery stops when it is destroyed. Most observers re-post
     * their work to Dispatchers.Main through GlobalScope.launch, which runs it after the current
     * main-thread callback instead of inside it.
     */
    private fun registerObserver() {
        val viewModelProvider = ViewModelProvider(this)
        userProfileModel = viewModelProvider.get(UserProfileModel::class.java)
        quotesProvider = viewModelProvider.get(QuotesProvider::class.java)
        progressMsgProvider = viewModelProvider.get(ProgressMessageProvider::class.java)
        appUpdateCheckModel = viewModelProvider.get(AppUpdateCheckModel::class.java)
        commentsModel = viewModelProvider.get(CommentsModel::class.java)
        chapterProvider = viewModelProvider.get(ChapterProvider::class.java)

        userProfileModel?.liveProfileChange?.observe(this, Observer {
            GlobalScope.launch(Dispatchers.Main) {
                quotesContainer?.onProfileImageChange()
            }
        })

        userProfileModel?.liveUserLoginStatus?.observe(this, Observer { isLoggedIn ->
            GlobalScope.launch(Dispatchers.Main) {
                quotesContainer.onLoginStatusChange(isLoggedIn)
            }
        })
        // When the extras ask for a reset, arrData is cleared and the start position is taken from
        // the extras; otherwise the new quotes are appended and the position stays 0. For example,
        // 10 shown quotes plus a non-reset result of 5 gives a list of 15.
        quotesProvider?.liveQuotesList?.observe(this, Observer { quoteResult ->
            GlobalScope.launch(Dispatchers.Main) {
                var extraQuoteResetKeyVal = 0
                var extraInitOpenItemID: String? = null
                quoteResult.extraResultData?.let {
                    if (ChapterDisplayerHandler.getChapterChangeKeyValFromExtraDoReset(quoteResult.extraResultData)) {
                        getArrData().clear()
                        extraQuoteResetKeyVal = ChapterDisplayerHandler.getChapterChangeKeyValFromExtraItemPos(quoteResult.extraResultData) // reset pos to requested item id pos
                    }

                    extraInitOpenItemID = ChapterDisplayerHandler.getLastOpenItemIDExtra(quoteResult.extraResultData)

                }
                getArrData().addAll(quoteResult.arrList)
                quotesContainer.displayList(getArrData(), extraQuoteResetKeyVal, extraInitOpenItemID)
                if (openCommentScreenAfterLoaded) {
                    quotesContainer.showCommentsScreen()
                    openCommentScreenAfterLoaded = false
                }
            }
        })

        // Batch results go straight to the container without GlobalScope.launch.
        quotesProvider?.liveQuotesListNextBatch?.observe(this, Observer { quoteResult ->
            quotesContainer.onNextBatchAvailable(quoteResult)
        })
        quotesProvider?.liveQuotesListPreviousChapter?.observe(this, Observer { quoteResult ->
            quotesContainer.onPrevBatchAvailable(quoteResult)
        })

        // The lambda parameter shadows the field, hence this.arrData; a tag result replaces the
        // whole list instead of appending.
        quotesProvider?.liveQuotesTagsList?.observe(this, Observer { arrData ->
            this.arrData.clear()
            this.arrData.addAll(arrData)
            quotesContainer.displayList(this.arrData)
        })


        quotesProvider?.liveContentLikesUserDetails?.observe(this, Observer {
            GlobalScope.launch(Dispatchers.Main) {
                quotesContainer.onLikesListReceived(it)
            }
        })

        progressMsgProvider?.liveProgressMessage?.observe(this, Observer {
            GlobalScope.launch(Dispatchers.Main) {
                progressBarVisibility(it)
            }
        })

        quotesContainer?.setQuotesProvider(quotesProvider)


        commentsModel.liveCommentsList.observe(this, androidx.lifecycle.Observer {
            GlobalScope.launch(Dispatchers.Main) {
                quotesContainer.onCommentsListReceived(it)
            }
        })

        quotesContainer.setCommentsModel(commentsModel)

        appUpdateCheckModel?.updateCheckLiveData?.observe(this, Observer {
            GlobalScope.launch(Dispatchers.Main) {
                showUpdateAppDialog()
            }
        })

        quotesContainer.setProgressMessageProvider(progressMsgProvider)

        // initChapterInfo returns null when there is nothing to open, and then no quote fetch
        // starts. prevSelectedItemID starts as "" and becomes the last opened item only when no
        // notification quote is pending. The fetch then asks for the last opened chapter with
        // position 0 in its extras.
        chapterProvider.liveChapterList.observe(this, androidx.lifecycle.Observer {
            GlobalScope.launch(Dispatchers.Main) {
                var prevSelectedChapterID : String? = null
                var prevSelectedItemID : String? = ""
                val chapterInfo = findViewById<QuoteMenuSection>(R.id.quoteMenuSection).initChapterInfo(it)
                if (chapterInfo != null) {
                    prevSelectedChapterID = chapterInfo.parentChapterRecyclerViewData?.chapterDBObject?.chapterID
                    val lastOpenedChapterID = ChapterDisplayerHandler.getLastOpenedChapterID(applicationContext)
                    val lastOpenedItemID = ChapterDisplayerHandler.getLastOpenedItemID(applicationContext)
                    if(mArrQuotesToAppendChapter.isNullOrEmpty())
                        prevSelectedItemID = lastOpenedItemID
                    val extras = ChapterDisplayerHandler.getChapterChangeQuotesExtra(0, prevSelectedItemID)
                    quotesProvider.getQuotesList(lastOpenedChapterID, mArrQuotesToAppendChapter, extras) // Fetch last opened chapter information
                    mArrQuotesToAppendChapter = null
                }
            }
        })
        chapterProvider.liveChapterTitleList.observe(this, androidx.lifecycle.Observer {
            GlobalScope.launch(Dispatchers.Main) {
                quotesContainer.updateChapterTitle(it)
            }
        })
        // The pair carries the chapter data as first and, as the log shows, whether the next set
        // is wanted as second.
        chapterProvider.liveFetchNextSetInfo.observe(this, androidx.lifecycle.Observer {
            Logger.d(TAG, "Received chapter fetch for id ${it.first.chapterDBObject.chapterID}, isNext = ${it.second}")
            GlobalScope.launch(Dispatchers.Main) {
                quotesContainer.doFetchNextBatch(it)
            }
        })
        quotesContainer.setChapterProvider(chapterProvider)

    }

    /**
     * Index 1 is the second button label, upgrade_d_btn_ok, and only it opens the store page.
     * Every button returns true, while the close action returns false. Touches outside do not
     * cancel the dialog.
     */
    fun showUpdateAppDialog() {

        val data = CustomDialogData(CustomDialog.DIALOG_STYLE.CARD_TYPE,
                R.drawable.ic_app_upgrade,
                getString(R.string.upgrade_d_title),
                getString(R.string.upgrade_d_summary),
                arrayOf(getString(R.string.upgrade_d_btn_cancel), getString(R.string.upgrade_d_btn_ok)))


        val customDialog = CustomDialog(this@ActivityMain, data, object : CustomDialogButtonListener {
            override fun onButtonClick(buttonText: String?, index: Int): Boolean {
                if (index == 1) {
                    Navigator.launchMarket(applicationContext, applicationContext.packageName)
                }

                return true
            }

            override fun onCloseClicked(): Boolean {
                return false
            }
        })

        customDialog.setCanceledOnTouchOutside(false)
        customDialog.show()
    }

    private fun init() {
        quotesContainer = findViewById(R.id.quotesContainer)

        // Emptied before registerObserver, so only data from the providers ever reaches the list.
        arrData.clear()
        registerObserver()


        val btnMenu: ImageButton = findViewById(R.id.btnMenu)
        setTopMargins(btnMenu)
        quotesContainer.setQuoteMenuSectionView(findViewById(R.id.quoteMenuSection))


        // The push token is sent only when a guest ID exists and the token is not yet flagged as
        // updated.
        val guestUserID = AppSharedPref.guestUserID.get(applicationContext)
        if (!guestUserID.isNullOrEmpty()) {
            if (!AppSharedPref.pushTokenUpdated.get(applicationContext)) {
                ContextCollector.sendPushToken(this@ActivityMain.applicationContext)
            }
        }

        // This runs after the push-token check above, so the reset flag takes effect on the next
        // launch's check.
        if (UpgradeHandler.isNewVersion(this.applicationContext)) {
            AppSharedPref.pushTokenUpdated.set(this.applicationContext, false)
        }


        // userProfileModel is usable here only because registerObserver assigned it above.
        userProfileModel.anonymousSignIn(this)

        WorkerPeriodicImageDownloader.schedule(this.applicationContext)

        findViewById<QuoteMenuSection>(R.id.quoteMenuSection).initMenuView(this, findViewById(R.id.viewMenuBG), findViewById(R.id.menuContainer), userProfileModel!!, quotesContainer!!)
    }


    override fun onPause() {
        super.onPause()
        quotesContainer.onPause()
    }

    /**
     * ActivityProfile.isProfileImageChanged is read as a static flag, and the tools view refreshes
     * the image whenever it is set.
     */
    override fun onResume() {
        super.onResume()
        quotesContainer.onResume()
        if (ActivityProfile.isProfileImageChanged) {
            Logger.d(TAG, "Profile Image changed")
            findViewById<QuoteToolsView>(R.id.quoteTools).setProfileImage()
        }
    }


    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        quotesContainer.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    private var lastBackPressTime: Long = 0
    /**
     * The menu section can consume the press first. Otherwise two presses within 1500 ms exit: a
     * press at t shows the toast, a press at t+1000 exits, and a press at t+2000 instead restarts
     * the window with another toast.
     */
    override fun onBackPressed() {
        if (findViewById<QuoteMenuSection>(R.id.quoteMenuSection).handleBackPress())
            return

         if (Math.abs(lastBackPressTime - System.currentTimeMillis()) > 1500) {
             lastBackPressTime = System.currentTimeMillis()
             Toast.makeText(applicationContext, R.string.press_back_to_exit, Toast.LENGTH_SHORT).show()
         } else {
             super.onBackPressed()
         }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // The menu section gets every result, whatever its code, before the local handling below.
        findViewById<QuoteMenuSection>(R.id.quoteMenuSection)?.onActivityResult(requestCode, resultCode, data)


        // Only RESULT_OK is acted on. Code 397 returns a selected tag, and 3951 returns a chapter
        // selection with the previous chapter, item ID and position.
        when (resultCode) {

            Activity.RESULT_OK -> {
                when (requestCode) {
                    397 -> {
                        data?.getStringExtra("result.selected.tag")?.let {
                            quotesProvider.setSelectedTag(it)
                            quotesContainer.setSelectedTag(it)
                        }
                    }

                    3951 -> {
                        val selChapter = data?.getStringExtra("selected.chapter.id")
                        val prevSelectedChapter = data?.getStringExtra("prev.chapter.id")
                        val prevSelectedItemId = data?.getStringExtra("selected.item.quote.id")
                        // Null only when data is null, in which case selChapter is null too and
                        // onChapterSelected is skipped.
                        val prevSelectChapterItemPosition = data?.getIntExtra("selected.item.pos", 0)

                        selChapter?.let {
                            quotesContainer.onChapterSelected(it, prevSelectChapterItemPosition, prevSelectedChapter, prevSelectedItemId)
                        }
                        showTooltip()
                    }

                    else -> {

                    }

                }

            }

        }
    }

    /**
     * The views-count update is launched on Dispatchers.IO in GlobalScope, so it is not tied to
     * this activity and can keep running after it is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()

        AnimationHandler.mapAnimator.clear()
        GlobalScope.launch(Dispatchers.IO) {
            quotesProvider.updateViewsCount()
        }
    }

}
