/*
 * Lets the user edit one quote, load it by ID and save it back, then reports the result to the
 * screen that launched it. onCreate reads the intent extras and calls init, which registers two
 * observers on a QuotesProvider view model and posts a size alignment step before requesting the
 * quote. Each quote emission runs displayQuote. That method builds a
 * QuoteViewChildClickCallbackImpl, whose property-change hook marks the edit dirty and reveals the
 * save button. Saving shows a progress overlay and calls saveQuote; the save-result observer then
 * calls finishActivity, which cleans up edited images, sets the result and may open the saved
 * quote.
 */
package com.cyterix.appbase.ui.quote

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.HorizontalScrollView
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.slider.Slider
import com.cyterix.appbase.MApplication
import com.cyterix.appbase.R
import com.cyterix.appbase.data.QuoteData
import com.cyterix.appbase.models.QuotesProvider
import com.cyterix.appbase.ui.activities.ActivityMyQuoteItemDisplayer
import com.cyterix.appbase.ui.quote.toolsdetails.ToolDetailsEmptyView
import com.cyterix.appbase.ui.quote.toolsdetails.ToolDetailsFullView
import com.cyterix.appbase.ui.views.imageeditor.ImageCropEditor
import com.cyterix.appbase.ui.views.imageeditor.ImageEditorFileHelper
import com.cyterix.appbase.ui.views.unlock.PremiumFeatureInfo
import com.cyterix.appbase.ui.views.unlock.UnlockFeatureDialog
import com.cyterix.appbase.utils.StringsHelper
import com.cyterix.baseui.BaseActivity
import com.cyterix.baseui.utils.UiUtils
import com.cyterix.common.logging.Logger
import com.cyterix.common.utils.ViewUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class ActivityQuoteEditor : BaseActivity() {

    private val TAG = "ActivityQuoteEditor"

    /**
     * Read from the intent extra; it is dereferenced with !! when data is requested, so a launch
     * without the extra throws there.
     */
    private var quoteID: String? = null

    /**
     * Passed to saveQuote, and its negation decides whether a successful save opens the saved
     * quote afterwards.
     */
    private var isEditQuote: Boolean = false

    /**
     * Set only by onPropertyChanged. When it is false, closing the editor finishes at once instead
     * of asking to discard.
     */
    private var isContentChanged: Boolean = false

    private lateinit var toolDetailsEmptyView: ToolDetailsEmptyView

    private var quoteViewChildClickCallbackImpl: QuoteViewChildClickCallbackImpl? = null
    /**
     * Random per activity instance. It is handed to the callback implementation and used as the
     * folder key when edited images are cleaned up on exit.
     */
    var quoteEditSessionID: String = StringsHelper.getRandomId()
        private set

    /**
     * Set by the save click so finishActivity does not run onEditingSessionComplete a second time
     * with its flag set to true.
     */
    private var isEditSessionCleanCompleted: Boolean = false
    private var isFromMainScreen: Boolean = false

    /**
     * Null until the first quote emission; save taps are ignored before then, and displayQuote
     * dereferences it with !!.
     */
    private var currQuoteData: QuoteData? = null
    private lateinit var quotesProvider: QuotesProvider

    companion object {
        const val REQ_CODE_ACTIVITY_QUOTE_EDIT = 2960

        private const val KEY_QUOTE_ID = "quote.id"
        private const val KEY_IS_EDIT_QUOTE = "quote.edit"
        private const val KEY_RESULT_IS_QUOTE_EDITED = "is.quote.edited"

        /**
         * The safe call means nothing is started when ViewUtils.getActivity yields null for the
         * given context.
         */
        fun start(context: Context, quoteID: String, isQuoteEdit: Boolean) {
            val activity = ViewUtils.getActivity(context)
            val intent = Intent(context, ActivityQuoteEditor::class.java)
            intent.putExtra(KEY_QUOTE_ID, quoteID)
            intent.putExtra(KEY_IS_EDIT_QUOTE, isQuoteEdit)
            activity?.startActivityForResult(intent, REQ_CODE_ACTIVITY_QUOTE_EDIT)
        }

        /**
         * Returns false when the result intent is null or lacks the flag.
         */
        fun isQuoteEdited(data: Intent?): Boolean {
            return data?.getBooleanExtra(KEY_RESULT_IS_QUOTE_EDITED, false) ?: false
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val window = this.window
        if (Build.VERSION.SDK_INT >= 21) {
            window.setSharedElementsUseOverlay(false)
        }
        // Lets the window lay out beyond the screen and system bar bounds.
        window.setFlags(
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
        )
        setContentView(R.layout.activity_quote_editor)

        quoteID = intent.getStringExtra(KEY_QUOTE_ID)
        isEditQuote = intent.getBooleanExtra(KEY_IS_EDIT_QUOTE, false)
        isFromMainScreen = !isEditQuote
        init()
        supportActionBar?.hide()
    }

    private fun init() {
        // The flag is shared across instances, so a stale true could make back press cancel a
        // panel that is not shown.
        ToolDetailsFullView.IS_SHOWN = false

        val toolDetailsView = findViewById<ToolDetailsFullView>(R.id.toolDetailsFullView)
        val topScreenBG = findViewById<TextView>(R.id.topScreenBG)
        toolDetailsView.setUpTitleView(topScreenBG)

        ImageEditorFileHelper.resetEditSessionID()

        quotesProvider = ViewModelProvider(
            this,
            ViewModelProvider.AndroidViewModelFactory(applicationContext as Application)
        )
            .get(QuotesProvider::class.java)

        // Observers are bound to this activity's lifecycle, so they stop delivering once it is
        // destroyed.
        quotesProvider.liveQuoteData.observe(
            this,
            { quoteData ->
                runOnUiThread {
                    // A null emission means there is no quote to show, so the editor closes.
                    if (quoteData == null) {
                        finish()
                        return@runOnUiThread
                    }

                    currQuoteData = quoteData
                    // Posted so the QuoteView is measured before displayQuote reads its width.
                    findViewById<QuoteView>(R.id.quoteView).post {
                        displayQuote()
                    }
                }
            })

        quotesProvider.liveQuoteSaveResult.observe(
            this,
            { quoteID ->

                runOnUiThread {
                    val saveProgressView = findViewById<ConstraintLayout>(R.id.saveLoaderProgress)
                    with(UiUtils) {
                        // Fades the overlay out over 120 ms, and only then finishes with isChanged
                        // true and the saved ID.
                        saveProgressView.visibilityWithFade(false, {
                            finishActivity(true, quoteID)
                        }, 120)
                    }
                }
            })

        // Hidden until the first property change fades it in.
        findViewById<ImageButton>(R.id.btnSaveQuote).visibility = View.INVISIBLE
        findViewById<ImageButton>(R.id.btnSaveQuote).setOnClickListener {
            val curQuoteData = this.currQuoteData ?: return@setOnClickListener
            // When the feature is locked, a dialog is shown and the save is abandoned; the user
            // must tap again after unlocking.
            if (showProScreenIfLocked())
                return@setOnClickListener

            val saveProgressView = findViewById<ConstraintLayout>(R.id.saveLoaderProgress)
            with(UiUtils) {
                saveProgressView.visibilityWithFade(true, null, 120)
            }

            // Marks the editing session complete before the save request, and the flag below
            // prevents finishActivity from repeating it.
            ImageEditorFileHelper.onEditingSessionComplete(
                applicationContext,
                false,
                findViewById(R.id.quoteView)
            )
            isEditSessionCleanCompleted = true

            quotesProvider.saveQuote(curQuoteData, isEditQuote)

            // Counted as soon as the save is requested, without waiting for the save result.
            PremiumFeatureInfo.QUOTE_EDIT_SAVE.updateFeatureUsageCount(applicationContext)
        }

        findViewById<ImageButton>(R.id.btnClose).setOnClickListener {
            onCloseBtnClick()
        }

        // Runs after layout, so the container has its size. The quote is requested only after
        // alignment, so displayQuote reads the aligned height.
        findViewById<CardView>(R.id.quoteViewContainer).post {
            QuoteScreenSizeAligner.alignScreenType(
                findViewById(R.id.quoteViewContainer),
                MApplication.getAppConfig(applicationContext),
                true
            )

            quotesProvider.getQuoteDataLive(quoteID!!)
        }

        // This runs synchronously before any posted runnable, so the lateinit field is set before
        // displayQuote uses it.
        toolDetailsEmptyView =
            ToolDetailsEmptyView(this, findViewById(R.id.textDetailEmptyView))
    }

    /**
     * Returns true only when the reward period has expired. In that case it shows the unlock
     * dialog, where earning the reward records a new unlock time and completing a purchase does
     * nothing.
     */
    private fun showProScreenIfLocked(): Boolean {
        if (PremiumFeatureInfo.QUOTE_EDIT_SAVE.isRewardExpired(applicationContext)) {
            val unlockFeatureDialog = UnlockFeatureDialog.getInstance(
                getString(R.string.ad_unit_id_reward_quote_edit_save),
                getString(R.string.unlock_feature_unlock),
                getString(R.string.unlock_feature_dialog_message_quote_save),
                null,
                false
            )
            unlockFeatureDialog.unlockFeatureCallback = (object :
                UnlockFeatureDialog.UnClockFeatureCallBack {
                override fun onRewardEarned() {
                    PremiumFeatureInfo.QUOTE_EDIT_SAVE.setUnlockedTimeMillis(
                        applicationContext
                    )
                }

                override fun onPurchaseComplete() {

                }
            })
            unlockFeatureDialog.show(supportFragmentManager, "unlock_save")

            return true
        }

        return false
    }

    override fun onBackPressed() {
        // An open full tool-details panel absorbs the back press and is cancelled instead of
        // closing the editor.
        if (ToolDetailsFullView.IS_SHOWN) {
            findViewById<ToolDetailsFullView>(R.id.toolDetailsFullView).onCancelClick()
            return
        }

        onCloseBtnClick()
    }

    private fun onCloseBtnClick() {
        // The crop editor gets the first chance to consume the close, for example to leave its own
        // mode.
        if (findViewById<ImageCropEditor>(R.id.imageCropEditor).onBackPress()) {
            return
        }

        if (!isContentChanged) {
            finishActivity(false)
            return
        }

        // With unsaved changes, only the discard button finishes, and it finishes as unchanged;
        // the other button keeps the editor open.
        with(UiUtils) {
            this@ActivityQuoteEditor.showAlertDialog(
                R.string.qt_edit_back_btn_unsaved_change_title,
                R.string.qt_edit_back_btn_unsaved_change_msg,
                R.string.qt_edit_back_btn_unsaved_change_discard,
                R.string.qt_edit_back_btn_unsaved_change_continue,
                {
                    finishActivity(false)
                }
            )
        }
    }

    /**
     * Runs on GlobalScope with the IO dispatcher, so cleanup continues after the activity
     * finishes. Both branches are keyed by the session ID.
     */
    private fun cleanUpEditedImagesOnExit(isChanged: Boolean) {
        GlobalScope.launch(Dispatchers.IO) {
            if (isChanged) {
                Logger.d("ImageEdit", "Activity : cleaning folder: $quoteEditSessionID")
                ImageEditorFileHelper.cleanImagesOnSave(applicationContext, quoteEditSessionID)
            } else {
                Logger.d("ImageEdit", "Activity : discard dirty, folder: $quoteEditSessionID")
                ImageEditorFileHelper.discardDirtyFiles(applicationContext, quoteEditSessionID)
            }
        }
    }

    /**
     * Only the save path passes isChanged true and a saved ID; the close paths use the defaults.
     */
    fun finishActivity(isChanged: Boolean, savedQuoteID: String? = null) {
        ToolDetailsFullView.IS_SHOWN = false

        cleanUpEditedImagesOnExit(isChanged)

        // Skipped when the save click already completed the session.
        if (!isEditSessionCleanCompleted)
            ImageEditorFileHelper.onEditingSessionComplete(
                applicationContext,
                true,
                findViewById(R.id.quoteView)
            )

        val intent = Intent()
        intent.putExtra(KEY_RESULT_IS_QUOTE_EDITED, isChanged)
        // RESULT_OK is set even on discard, so callers must read isQuoteEdited to tell the cases
        // apart.
        setResult(Activity.RESULT_OK, intent)
        finish()

        // Only quotes opened for creation rather than editing, and saved with a non-empty ID, open
        // the display screen after this one finishes.
        if (isFromMainScreen && !savedQuoteID.isNullOrEmpty()) {
            ActivityMyQuoteItemDisplayer.start(this, null, savedQuoteID)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Results go first to the current callback implementation, which is null until a quote has
        // been displayed.
        quoteViewChildClickCallbackImpl?.onActivityResult(requestCode, resultCode, data)

        if (requestCode == 8920) {
            findViewById<ToolDetailsFullView>(R.id.toolDetailsFullView).handleActivityResult(data)
        }
    }

    /**
     * Runs on every quote emission, redrawing at the container height and replacing the callback
     * implementation and its wiring.
     */
    private fun displayQuote() {
        val height = findViewById<CardView>(R.id.quoteViewContainer).height
        Logger.d(TAG, "ActivityQuoteEditor set quote view height = $height")

        findViewById<QuoteView>(R.id.quoteView).displayQuote(
            currQuoteData!!,
            findViewById<QuoteView>(R.id.quoteView).width,
            height,
            transformImageToWidth = false
        )

        quoteViewChildClickCallbackImpl = getQuoteViewChildClickCallbackImpl(
            findViewById(R.id.scrollToolsContainer),
            findViewById(R.id.quoteView),
            this.currQuoteData!!,
            findViewById(R.id.seekBarMargin),
            findViewById(R.id.marginLabelContainer),
            findViewById(R.id.viewSeekBG),
            findViewById(R.id.editToolsContainer),
            findViewById(R.id.toolsDetailsContainer),
            findViewById(R.id.colorPickerContainer),
            toolDetailsEmptyView,
            findViewById(R.id.imageCropEditor),
            findViewById(R.id.toolDetailsFullView)
        )

        // Highlighting is delayed 200 ms after the quote is drawn.
        findViewById<QuoteView>(R.id.quoteView).postDelayed(
            {
                findViewById<QuoteView>(R.id.quoteView).onHighlight(
                    this.currQuoteData!!,
                    isInEditMode = true,
                    quoteViewChildClickCallback = quoteViewChildClickCallbackImpl
                )
            }, 200
        )

        // Assigned after construction, so the hook is in place before the user can make edits.
        quoteViewChildClickCallbackImpl?.onPropertyChangedCallback = {
            onPropertyChanged()
        }
    }

    /**
     * Called through the callback hook on each edit. The isShown check stops the fade-in from
     * restarting once the button is visible.
     */
    internal fun onPropertyChanged() {
        isContentChanged = true

        if (!findViewById<ImageButton>(R.id.btnSaveQuote).isShown) {
            with(UiUtils) {
                findViewById<ImageButton>(R.id.btnSaveQuote).visibilityWithFade(true)
            }
        }
    }

    /**
     * Passes the views through unchanged and adds this activity's quoteEditSessionID, so image
     * edits share the cleanup folder key.
     */
    private fun getQuoteViewChildClickCallbackImpl(
        scrollToolsContainer: HorizontalScrollView,
        quoteView: QuoteView,
        quoteData: QuoteData,
        seekBarPosition: Slider,
        labelContainer: LinearLayout,
        seekBarBGView: View,
        editToolsContainer: LinearLayout,
        toolsDetailsContainer: ViewGroup,
        colorPickerContainer: ViewGroup,
        toolDetailsEmptyView: ToolDetailsEmptyView,
        imageCropEditor: ImageCropEditor,
        toolDetailsFullView: ToolDetailsFullView
    ): QuoteViewChildClickCallbackImpl {
        return QuoteViewChildClickCallbackImpl(
            scrollToolsContainer, quoteView, quoteData, seekBarPosition, labelContainer,
            seekBarBGView, editToolsContainer, toolsDetailsContainer, colorPickerContainer,
            toolDetailsEmptyView,
            quoteEditSessionID,
            imageCropEditor,
            toolDetailsFullView
        )
    }
}
