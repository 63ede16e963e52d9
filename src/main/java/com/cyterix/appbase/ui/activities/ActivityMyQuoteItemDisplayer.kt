/*
 * Shows one saved quote, picked by the ID passed through the intent, with edit, delete and close
 * buttons, a tools bar and ad counters. onCreate checks the ID and then calls init, which sets up
 * the view models and observers. Once the quote container has been laid out, the quote is
 * requested. Each value emitted on liveQuoteData is stored in currQuoteData and drawn by
 * displayQuote. Deleting goes through a confirm dialog to quotesProvider. Its result sets
 * ActivityMyQuotes.IS_QUOTE_EDITED and closes the screen with the exit transition, while an edit
 * result reloads the quote through the same observer.
 */
package com.cyterix.appbase.ui.activities

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.ImageButton

import androidx.annotation.RequiresApi
import androidx.cardview.widget.CardView
import androidx.core.app.ActivityCompat
import androidx.core.app.ActivityOptionsCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.google.android.gms.ads.AdView
import com.cyterix.ads.AdManager
import com.cyterix.ads.BannerAdHandler
import com.cyterix.ads.FullScreenAdHandler
import com.cyterix.appbase.MApplication
import com.cyterix.appbase.R
import com.cyterix.appbase.data.AppConfigData
import com.cyterix.appbase.data.QuoteData
import com.cyterix.appbase.models.ProgressMessageProvider
import com.cyterix.appbase.models.QuotesProvider
import com.cyterix.appbase.ui.AppAdsHelper
import com.cyterix.appbase.ui.ProgressBarHelper
import com.cyterix.appbase.ui.quote.ActivityQuoteEditor
import com.cyterix.appbase.ui.quote.QuoteScreenSizeAligner
import com.cyterix.appbase.ui.quote.QuoteView
import com.cyterix.appbase.ui.views.QuoteToolsView
import com.cyterix.baseui.BaseActivity
import com.cyterix.baseui.customviews.MButton
import com.cyterix.baseui.utils.UiUtils
import com.cyterix.common.logging.Logger

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class ActivityMyQuoteItemDisplayer : BaseActivity() {

	companion object {
		/**
		 * Request code under which callers get this activity's result back in onActivityResult.
		 */
		const val REQ_CODE_QUOTE_VIEWER = 5011
		private const val KEY_QUOTE_ID = "quote.id"
		/**
		 * Delay in milliseconds passed to startShowTask when there is no tools config.
		 */
		private const val TOOL_INIT_SHOW_TASK = 1500L

		/**
		 * With a source view, a shared-element transition named "ii2" animates that view into this
		 * screen; without one, the activity starts with no transition. Both paths use
		 * REQ_CODE_QUOTE_VIEWER.
		 */
		@RequiresApi(Build.VERSION_CODES.LOLLIPOP)
		fun start(activity: Activity, quoteView: View?, quoteID: String) {
			val intent = Intent(activity, ActivityMyQuoteItemDisplayer::class.java)
			intent.putExtra(KEY_QUOTE_ID, quoteID)
			if (quoteView == null) {
				activity.startActivityForResult(intent, REQ_CODE_QUOTE_VIEWER)
			} else {
				val options = ActivityOptionsCompat.makeSceneTransitionAnimation(activity, quoteView, "ii2")
				activity.startActivityForResult(intent, REQ_CODE_QUOTE_VIEWER, options.toBundle())
			}
		}
	}

	private var quoteTools: QuoteToolsView? = null
	private lateinit var appConfigData: AppConfigData
	private var currQuoteData: QuoteData? = null
	private var quoteID: String? = null
	private var isQuoteEdited: Boolean = false

	private lateinit var progressMsgProvider: ProgressMessageProvider
	private lateinit var quotesProvider: QuotesProvider

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		if (Build.VERSION.SDK_INT >= 21) {
			// Shared-element overlay is turned off here, and only on API 21 or later.
			window.sharedElementsUseOverlay = false
		}
		// FLAG_LAYOUT_NO_LIMITS lets the layout extend past the screen and system bar bounds.
		window.setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
		quoteID = intent.getStringExtra(KEY_QUOTE_ID)
		// A missing or empty ID finishes before setContentView, so the lateinit fields and the
		// observers are never set up.
		if (quoteID.isNullOrEmpty()) {
			finish()
			return
		}
		setContentView(R.layout.activity_my_quote_item_displayer)
		// Must be set before init and initToolsView, which both read appConfigData.
		appConfigData = MApplication.getAppConfig(applicationContext)
		// init must run before initToolsView because it creates progressMsgProvider, which the
		// tools listener returns.
		init()
		initToolsView()
		supportActionBar?.hide()
		adInit()
	}

	private fun adInit() {
		AdManager.init(applicationContext)
		val adView = findViewById<AdView>(R.id.adView)
		var adHandler:BannerAdHandler? = null
		// A banner handler is made only when the layout has an adView, and its count is raised
		// only when ads are allowed.
		adView?.let {
			adHandler = BannerAdHandler(applicationContext, "quotes_item_banner", it)
			adHandler?.setAdFreeLimit(1)
			adHandler?.setResetAfterLimit(6)
			if (AppAdsHelper.adsAllowed(applicationContext)) {
				adHandler?.increaseCount(true)
			}
		}
		val fullAdId = getString(R.string.ad_unit_id_full_my_quotes_item_display)
		// The full-screen handler is always built; only its count increase depends on adsAllowed.
		var fullScreenAdHandler = FullScreenAdHandler(this, "ad_full_my_item_display", fullAdId)
		fullScreenAdHandler.setAdFreeLimit(12)
		fullScreenAdHandler.setResetCounterAfterShowing(true)
		if (AppAdsHelper.adsAllowed(applicationContext)) {
			fullScreenAdHandler.increaseCount(true)
		}
	}

	@RequiresApi(Build.VERSION_CODES.LOLLIPOP)
	internal fun displayQuote() {
		// Does nothing until a quote has been loaded, so the postponed enter transition starts
		// only once there is data to show.
		if (currQuoteData != null) {
			ActivityCompat.startPostponedEnterTransition(this)
			//Sleep for layout
			findViewById<QuoteView>(R.id.quoteView).post {
				// Runs inside post so the quote view has its measured width and height, which are
				// passed to displayQuote for sizing with transformImageToWidth.
				Logger.d("ActivityMyQuoteItemDisplayer", "Quote set quote view height = ${findViewById<QuoteView>(R.id.quoteView).height}")
				//quoteData is not null so pass through silently
				findViewById<QuoteView>(R.id.quoteView).displayQuote(currQuoteData!!,
						findViewById<QuoteView>(R.id.quoteView).width, findViewById<QuoteView>(R.id.quoteView).height,
						transformImageToWidth = true)
				// The highlight runs 200 ms after drawing and reads currQuoteData again at that
				// moment.
				findViewById<QuoteView>(R.id.quoteView).postDelayed({
					findViewById<QuoteView>(R.id.quoteView).onHighlight(currQuoteData!!, true)
				}, 200L)
			}
		}
	}

	//<editor-fold desc="quote tools view">
	private fun setEditButtonVisibility(doShow: Boolean) {
		// When the quote is neither editable nor creatable, the method returns early and leaves
		// all three buttons, including close, as laid out.
		if (!(appConfigData.isQuoteEditable || appConfigData.showCreateNew)) return
		with(UiUtils) {
			findViewById<MButton>(R.id.btnQuoteEdit).visibility = View.VISIBLE
			// Edit and delete hide as INVISIBLE, so they keep their layout space; close uses the
			// helper's default hide visibility.
			findViewById<MButton>(R.id.btnQuoteEdit).visibilityWithFade(doShow, hideVisibility = View.INVISIBLE)

			findViewById<ImageButton>(R.id.btnDeleteQuote).visibility = View.VISIBLE
			findViewById<ImageButton>(R.id.btnDeleteQuote).visibilityWithFade(doShow, hideVisibility = View.INVISIBLE)

			findViewById<ImageButton>(R.id.btnClose).visibilityWithFade(doShow)
		}
	}

	@RequiresApi(Build.VERSION_CODES.LOLLIPOP)
	private fun initToolsView() {
		quoteTools = findViewById(R.id.quoteTools)
		// With a config, the tools start with the list's left spacing; without one, four buttons
		// are removed and the tools appear after TOOL_INIT_SHOW_TASK.
		if (appConfigData.myListToolsConfigData != null) {
			quoteTools?.initTools(appConfigData.myListToolsConfigData!!,
					resources.getDimension(R.dimen.fav_item_my_list_left_space).toInt())
		} else {
			quoteTools!!.removeCategoriesBtn()
			quoteTools!!.removeProfileBtn()
			quoteTools!!.removeLikeAndComments()
			quoteTools!!.removeMyListBtn()
			quoteTools!!.startShowTask(TOOL_INIT_SHOW_TASK)
		}

		quoteTools!!.quoteToolsListener = object : QuoteToolsView.QuoteToolsListener {
			override fun dispatchShowTaskTriggered(isQuoteToolsShown: Boolean) {

			}

			override fun getShareView(): QuoteView = findViewById(R.id.quoteView)

			override fun getCurrentData(): QuoteData? = currQuoteData

			override fun getProfileMessageProvider(): ProgressMessageProvider = progressMsgProvider

			// Fades the edit, delete and close buttons in and out together with the tools bar.
			override fun onVisibilityChange(visible: Boolean) = setEditButtonVisibility(visible)

			override fun onFavouriteStatusChanged(isSelected: Boolean) {
			}

			override fun getQuoteID(): String? = currQuoteData?.q_id
		}
	}

	//</editor-fold>
	override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
		super.onActivityResult(requestCode, resultCode, data)
		// Only a RESULT_OK result with request code 2960 is handled. If the editor reports a
		// change, the list flag is set and the quote is fetched again. The new data reaches the
		// screen through the liveQuoteData observer.
		if (resultCode == Activity.RESULT_OK && requestCode == 2960) {
			if (ActivityQuoteEditor.isQuoteEdited(data)) {
				ActivityMyQuotes.IS_QUOTE_EDITED = true
				if (quoteID != null) {
					quotesProvider.getQuoteDataLive(quoteID!!)
				}
			}
		}
	}

	private fun onDeleteBtnClick() {
		with(UiUtils) {
			// Only the OK button of the dialog calls onDeleteConfirm; Cancel leaves the quote as
			// it is.
			this@ActivityMyQuoteItemDisplayer.showAlertDialog(R.string.qt_list_delete_title, R.string.qt_list_delete_msg,
					R.string.ok, R.string.cancel, {
				onDeleteConfirm()
			})
		}
	}

	internal fun onDeleteConfirm() {
		if (currQuoteData != null) {
			// The buttons are hidden first, and the screen closes only when liveQuoteDeleteResult
			// emits.
			setEditButtonVisibility(false)
			quotesProvider.deleteQuote(currQuoteData!!)
		}
	}

	@RequiresApi(Build.VERSION_CODES.LOLLIPOP)
	private fun init() {
		findViewById<MButton>(R.id.btnQuoteEdit).setOnClickListener {
			if (currQuoteData != null) {
				ActivityQuoteEditor.start(this, currQuoteData!!.q_id, true)
			}
		}
		// Both view models are scoped to this activity and built from the application context.
		quotesProvider = ViewModelProvider(this, ViewModelProvider.AndroidViewModelFactory(
				applicationContext as Application))[QuotesProvider::class.java]
		progressMsgProvider = ViewModelProvider(this, ViewModelProvider.AndroidViewModelFactory(
				applicationContext as Application))[ProgressMessageProvider::class.java]

		val progressOb = Observer<String?>{
			progressMessage ->
			GlobalScope.launch(Dispatchers.Main) {
				// Each progress message goes to ProgressBarHelper on the main thread to show or
				// hide the progress layout.
				ProgressBarHelper.progressBarVisibility(progressMessage, findViewById(R.id.progressLayout),
						findViewById(R.id.progressView))
			}
		}
		progressMsgProvider.liveProgressMessage.observe(this, progressOb)

		quotesProvider.liveQuoteData.observe(this, Observer { data ->
			GlobalScope.launch(Dispatchers.Main) {
				// Every emission replaces currQuoteData and redraws, including reloads after an
				// edit.
				currQuoteData = data
				displayQuote()
			}
		})

		quotesProvider.liveQuoteDeleteResult.observe(this, Observer {
			GlobalScope.launch(Dispatchers.Main) {
				// Any delete result, whatever its value, marks the list as edited and closes with
				// the exit transition.
				ActivityMyQuotes.IS_QUOTE_EDITED = true
				ActivityCompat.finishAfterTransition(this@ActivityMyQuoteItemDisplayer)
			}
		})

		findViewById<QuoteView>(R.id.quoteView).setOnClickListener {
			// Tapping the quote toggles the tools, and through the listener this also fades the
			// buttons.
			quoteTools!!.toggleVisibility(true)
		}

		findViewById<CardView>(R.id.quoteContainer).post {
			// The container is aligned to the screen type before loading. quoteID is non-null here
			// because onCreate returned early otherwise.
			QuoteScreenSizeAligner.alignScreenType(findViewById(R.id.quoteContainer),
					MApplication.getAppConfig(applicationContext), isEditorScreen = true)
			quotesProvider.getQuoteDataLive(quoteID!!)
		}

		findViewById<ImageButton>(R.id.btnDeleteQuote).setOnClickListener {
			onDeleteBtnClick()
		}

		findViewById<ImageButton>(R.id.btnClose).setOnClickListener {
			// finishAfterTransition lets the shared element animate back to the calling screen.
			ActivityCompat.finishAfterTransition(this)
		}
	}
}
