/*
 * Shows one quote as a stack of background, overlay, icon and text children inflated from a
 * layout, plus any added image and text layers. The same position, animation and scale-type lists
 * and the key-to-view map are handed to QuoteViewSetUpHelper and QuoteAddNewHandler at
 * construction, so those objects and this view work on one shared state. displayQuote stores the
 * target size and lays the quote out, and onHighlight then starts video, runs UI set-up, wires
 * edit-mode click listeners and starts animations after a 200 ms delay. The lookup methods scan
 * the map for the data bound to a view, and the pause, resume and tap methods pass currMediaPlayer
 * to QuoteViewVideoHandler.
 */
package com.cyterix.appbase.ui.quote

import android.content.Context
import android.media.MediaPlayer
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.VideoView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet

import com.google.android.material.progressindicator.CircularProgressIndicator
import com.cyterix.appbase.R
import com.cyterix.appbase.data.AnimationData
import com.cyterix.appbase.data.IQuoteBase
import com.cyterix.appbase.data.OverlayViewData
import com.cyterix.appbase.data.PositionData
import com.cyterix.appbase.data.QuoteData
import com.cyterix.appbase.data.QuoteLabelText
import com.cyterix.appbase.data.QuoteMediaType
import com.cyterix.appbase.data.QuoteTextProperties
import com.cyterix.appbase.db.SharedPrefStorage
import com.cyterix.appbase.repositories.QuoteViewDownloader
import com.cyterix.appbase.ui.quote.TextDecorator.Companion.resetColor
import com.cyterix.appbase.ui.quote.TextDecorator.Companion.resetTextGravity
import com.cyterix.appbase.ui.quote.TextDecorator.Companion.setBackground
import com.cyterix.appbase.ui.quote.TextDecorator.Companion.setBorder
import com.cyterix.appbase.ui.quote.TextDecorator.Companion.setFont
import com.cyterix.appbase.ui.quote.TextDecorator.Companion.setTextSize
import com.cyterix.appbase.ui.quote.editor.QuoteAddNewHandler
import com.cyterix.appbase.ui.views.QuoteViewUtils
import com.cyterix.appbase.ui.views.StrokedTextView
import com.cyterix.baseui.utils.UiUtils
import com.cyterix.common.logging.Logger

import java.util.UUID

class QuoteView(context: Context, attrs: AttributeSet?) : ConstraintLayout(context, attrs) {

    private val TAG = "QuoteView"

    /**
     * The helper gets this exact list instance in init, so assigning a new list to this public var
     * would leave the helper filling the old one.
     */
    var arrPairPositionData = ArrayList<Pair<View, PositionData?>>()
    /**
     * This class never adds to this list; it only reads it in hideOnScrollViews and in the delayed
     * block of onHighlight.
     */
    private var arrPairAnimationData = ArrayList<Pair<View, AnimationData?>>()
    private var arrPairScaleType = ArrayList<Pair<ImageView, String>>()
    /**
     * Maps a string key to a pair of child view and its quote data, which may be null. Lookups
     * scan it linearly and compare views, so if one view sat under two keys the match would depend
     * on HashMap iteration order.
     */
    private val mapViewAndTypes = HashMap<String, Pair<View, IQuoteBase?>>()
    /**
     * Passed to QuoteViewVideoHandler on pause, resume and tap; nothing in this class assigns it.
     */
    var currMediaPlayer: MediaPlayer? = null

    // variables
    private var targetWidth: Int = 0
    private var targetHeight: Int = 0
    /**
     * Kept so that resetTextSize sizes edited text with the same ratio that the last displayQuote
     * call used; 0 when no ratio was given.
     */
    private var resizeTextToWidthRatio: Int = 0

    private var themeColor: Int? = null

    private var qID: String = ""

    /**
     * Set only by onHighlight. While it is null, addClickListener clears listeners instead of
     * attaching them.
     */
    private var mQuoteViewChildClickCallback: QuoteViewChildClickCallback? = null
    private var mQuoteData: QuoteData? = null

    // views
    private lateinit var parentLayout: ConstraintLayout
    private lateinit var ivBG: FrameImageView
    private lateinit var ivBGLevel1: FrameImageView
    private lateinit var ivQuoteIcon: FrameImageView
    private lateinit var ivBGOverlay: FrameImageView
    private lateinit var tvQuoteText: StrokedTextView
    private lateinit var tvQuoteTitle: StrokedTextView
    private lateinit var tvQuoteAuthor: StrokedTextView
    private lateinit var ivTopOverlay: FrameImageView

    private lateinit var videoView: VideoView
    private lateinit var btnPlayVideo: View
    private lateinit var videoContainer: View

    // delegating

    private val quoteViewSetUpHelper: QuoteViewSetUpHelper
    private val quoteAddNewHandler: QuoteAddNewHandler

    var videoCurrentSeekPos: Int = 0

    /**
     * The layout has to be inflated with attachToRoot true before any findViewById call, and every
     * lateinit view must be assigned before the two helpers below capture the views.
     */
    init {
        LayoutInflater.from(context)
            .inflate(R.layout.quote_view, this, true)

        parentLayout = findViewById(R.id.photoContainer)
        ivBG = findViewById(R.id.ivBG)
        ivBGLevel1 = findViewById(R.id.ivBGLevel1)
        ivQuoteIcon = findViewById(R.id.ivQuoteIcon)
        ivBGOverlay = findViewById(R.id.ivBGOverlay)
        tvQuoteText = findViewById(R.id.tvQuoteText)
        tvQuoteTitle = findViewById(R.id.tvQuoteTitle)
        tvQuoteAuthor = findViewById(R.id.tvQuoteAuthor)
        ivTopOverlay = findViewById(R.id.ivTopOverlay)
        videoView = findViewById(R.id.videoView)
        btnPlayVideo = findViewById(R.id.btnVideoPlay)
        videoContainer = findViewById(R.id.videoContainer)

        // The play button does the same toggle as a tap on the quote.
        btnPlayVideo.setOnClickListener { onPlayVideoClick() }

        quoteViewSetUpHelper = QuoteViewSetUpHelper(
            this,
            arrPairPositionData,
            arrPairAnimationData,
            arrPairScaleType,
            mapViewAndTypes,
            parentLayout,
            ivBG,
            ivBGLevel1,
            ivBGOverlay,
            ivQuoteIcon,
            ivTopOverlay,
            tvQuoteText,
            tvQuoteTitle,
            tvQuoteAuthor
        )

        quoteAddNewHandler = QuoteAddNewHandler(
            this,
            parentLayout,
            mapViewAndTypes
        )
    }

    /**
     * Stores the target size that addNewImage, addNewText, displayImage, positionView and the
     * animations read later, so it should run before any of them; until then the size is 0.
     */
    fun displayQuote(
        quoteData: QuoteData,
        targetWidth: Int,
        targetHeight: Int,
        dontShowAnimation: Boolean = false,
        loadImages: Boolean = true,
        transformImageToWidth: Boolean,
        resizeTextToWidthRatio: Int = 0,
        isInEditMode: Boolean = false
    ) {

        this.mQuoteData = quoteData

        this.targetWidth = targetWidth
        this.targetHeight = targetHeight
        this.resizeTextToWidthRatio = resizeTextToWidthRatio

        this.qID = quoteData.q_id

        this.themeColor = quoteData.themeColor
        // When the theme color is null, the view keeps whatever background it already had.
        if (this.themeColor != null) {
            this.setBackgroundColor(this.themeColor!!)
        }

        quoteViewSetUpHelper.displayQuote(
            quoteData,
            targetWidth,
            targetHeight,
            dontShowAnimation,
            loadImages,
            transformImageToWidth,
            resizeTextToWidthRatio
        )

        // Runs after the helper's set-up, so the label, title, author and extra text layers end up
        // showing the strings from quoteData.
        invalidateText(quoteData)
    }

    /**
     * Extra layers are found by a tag equal to their textViewID. A layer whose view is missing or
     * is not a StrokedTextView is skipped without error.
     */
    fun invalidateText(quoteData: QuoteData) {
        tvQuoteTitle.setText(quoteData.quoteTitleText)
        tvQuoteText.setText(quoteData.quoteText)
        tvQuoteAuthor.setText(quoteData.quoteAuthorText)
        quoteData.arrTextLayers?.forEach {
            val tv = parentLayout.findViewWithTag<View>(it.textViewID)
            if (tv is StrokedTextView) {
                tv.setText(it.textToDisplay)
            }
        }
    }

    /**
     * The language setting is read from SharedPrefStorage on every call, so a changed language
     * applies the next time the font is reset.
     */
    fun invalidateFont(viewToReset: View, quoteTextProperties: QuoteTextProperties) {
        val language = SharedPrefStorage.getQuotesLanguage(context)
        if (viewToReset is StrokedTextView) {
            viewToReset.setFont(quoteTextProperties, language)
        }
    }

    /**
     * This reset method and the ones below do nothing for views that are not StrokedTextView, so
     * callers may pass any child.
     */
    fun resetTextColor(viewToReset: View, quoteTextProperties: QuoteTextProperties) {
        if (viewToReset is StrokedTextView) {
            viewToReset.resetColor(quoteTextProperties)
        }
    }

    fun resetTextGravity(viewToReset: View, quoteTextProperties: QuoteTextProperties) {
        if (viewToReset is StrokedTextView) {
            viewToReset.resetTextGravity(quoteTextProperties)
        }
    }

    fun resetTextBG(viewToReset: View, quoteTextProperties: QuoteTextProperties) {
        if (viewToReset is StrokedTextView) {
            viewToReset.setBackground(quoteTextProperties)
        }
    }

    fun resetTextSize(viewToReset: View, quoteTextProperties: QuoteTextProperties) {
        if (viewToReset is StrokedTextView) {
            // Uses the ratio stored by displayQuote, so a resized text matches the scale of the
            // rest of the quote.
            viewToReset.setTextSize(quoteTextProperties, this.resizeTextToWidthRatio)
        }
    }

    fun resetTextStroke(viewToReset: View, quoteTextProperties: QuoteTextProperties) {
        if (viewToReset is StrokedTextView) {
            viewToReset.setBorder(quoteTextProperties, true)
        }
    }

    /**
     * Returns the map key with the label data, or null when the view is not in the map or its data
     * is not a QuoteLabelText.
     */
    fun getLabelTextDataOf(view: View): Pair<String, QuoteLabelText>? {
        mapViewAndTypes.forEach { entry ->
            val viewReEntrant = entry.value.first
            val quoteBase = entry.value.second

            if (viewReEntrant == view && quoteBase is QuoteLabelText) {
                return Pair(entry.key, quoteBase)
            }
        }
        return null
    }

    /**
     * Entries whose data is null are skipped. The position data is taken from the first entry that
     * matches the view.
     */
    fun getPositionData(view: View): PositionData? {
        mapViewAndTypes.forEach { entry ->
            val viewReEntrant = entry.value.first
            val quoteBase = entry.value.second

            if (viewReEntrant == view && quoteBase != null) {
                return QuoteViewUtils.getPositionData(quoteBase)
            }
        }
        return null
    }

    fun getImageDataOf(view: View): Pair<String, OverlayViewData>? {
        mapViewAndTypes.forEach { entry ->
            val viewReEntrant = entry.value.first
            val quoteBase = entry.value.second

            if (viewReEntrant == view && quoteBase is OverlayViewData) {
                return Pair(entry.key, quoteBase)
            }
        }
        return null
    }

    /**
     * Clears the backup URL on every overlay image in the map. Text entries are left alone.
     */
    fun resetAllBackUpImages() {
        mapViewAndTypes.forEach { entry ->
            val quoteBase = entry.value.second
            if (quoteBase is OverlayViewData)
                quoteBase.backUpOriginalImageUrl = null
        }
    }

    /**
     * Passes the stored targetWidth, which stays 0 if displayQuote has not run yet.
     */
    fun addNewImage(
        quoteData: QuoteData,
        imgPath: String,
        imageSizeResult: Pair<Int?, Int?>
    ): Pair<FrameImageView, OverlayViewData> {
        return quoteAddNewHandler.addNewImage(quoteData, imgPath, targetWidth, imageSizeResult)
    }

    fun addNewText(
        quoteData: QuoteData,
        text: String
    ): Pair<StrokedTextView, QuoteLabelText> {
        return quoteAddNewHandler.addNewText(quoteData, text, targetWidth)
    }

    fun removeItemView(viewToDelete: View, dataToRemove: IQuoteBase, quoteData: QuoteData) {
        quoteAddNewHandler.removeView(viewToDelete, dataToRemove, quoteData)
    }

    fun applyNewAlpha(view: View, alpha: Float?) {
        quoteViewSetUpHelper.preSetUpAlpha(view, alpha)
    }

    /**
     * A listener is attached only when data and a callback are both present and the position data
     * is editable. When either is null, any existing listener is removed. When both are present
     * but isEditable is false or the position data is null, the existing listener is left
     * unchanged.
     */
    fun addClickListener(view: View, data: IQuoteBase?, quoteData: QuoteData) {

        if (data != null && mQuoteViewChildClickCallback != null) {
            val posData = QuoteViewUtils.getPositionData(data)
            if (posData?.isEditable == true) {
                // The callback is copied into a local so the handler keeps this instance even if
                // onHighlight later replaces the field.
                val safeCallback = mQuoteViewChildClickCallback!!
                view.setOnClickListener(QuoteViewChildClickHandler(this, quoteData, data, safeCallback))
            }
        } else {
            view.setOnClickListener(null)
        }
    }

    /**
     * Listeners are applied to each entry of mapViewAndTypes, so only children registered in the
     * map become clickable.
     */
    private fun setUpClickListenerForChildren(
        quoteData: QuoteData,
    ) {
        val arrPairDataViews = arrayListOf(
            Pair(ivBG, quoteData.bgImageData),
            Pair(ivBGLevel1, quoteData.bgLevel1Data),
            Pair(ivBGOverlay, quoteData.overlayViewData),
            Pair(ivQuoteIcon, quoteData.iconImage),
            Pair(ivTopOverlay, quoteData.topOverlay),
            Pair(tvQuoteText, quoteData.quoteLabel),
            Pair(tvQuoteTitle, quoteData.quoteTitle),
            Pair(tvQuoteAuthor, quoteData.quoteAuthor)
        )


        mapViewAndTypes.forEach {
            val newView = it.value.first
            val data = it.value.second

            addClickListener(newView, data, quoteData)
        }
    }

    fun displayImage(iv: FrameImageView, strURL: String?, transformToWidth: Boolean = false) {
        iv.displayImage(strURL, targetWidth, transformToWidth)
    }

    /**
     * Alignment uses the stored target size. Rotation is applied after alignment and only when
     * updateRotation is true.
     */
    fun positionView(
        view: View,
        positionData: PositionData,
        updateRotation: Boolean = true,
        noAnimationOnRotate: Boolean = true
    ) {

        ViewAligner(view, positionData, parentLayout, targetWidth, targetHeight).apply()

        if (updateRotation) {
            quoteViewSetUpHelper.updateRotation(view, positionData, noAnimationOnRotate)
        }
    }

    /**
     * Cloning the layout's constraints first keeps every other child's constraints when the set is
     * applied. Only the overlay's left and top edges are pinned to the parent, with zero margin.
     */
    private fun setBGOverlayConstraints() {
        val set = ConstraintSet()
        set.clone(parentLayout)
        set.connect(ivBGOverlay.id, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 0)
        set.connect(ivBGOverlay.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 0)
        set.applyTo(parentLayout)
    }

    /**
     * Stops running animations and puts each view back in its start state. Views without animation
     * data stay fully visible. Views whose types contain "fade" go to alpha 0 so a later fade-in
     * starts from hidden. All others get alpha and scale 1.
     */
    fun hideOnScrollViews() {
        arrPairAnimationData.forEach {
            it.first.animation?.reset()
            it.first.animation?.cancel()

            if (it.second == null) {
                it.first.alpha = 1f
            } else if (it.second?.types?.contains("fade") == true) {
                it.first.alpha = 0f
            } else {
                it.first.alpha = 1f
                it.first.scaleX = 1f
                it.first.scaleY = 1f
                it.first.translationX = 1f
                it.first.translationY = 1f
            }
        }
    }

    /**
     * Works on the quote data stored by the last displayQuote or onHighlight call. Returns false
     * when there is none or the media type is neither GIF nor VIDEO; otherwise it returns the
     * downloader's result. Only the GIF path also receives this view and the map.
     */
    fun downloadMediaType(
        skipDownloadToExternalFolder: Boolean = false,
        onDownloadComplete: ((QuoteViewDownloader.DownloadMediaResult) -> Unit)? = null,
        onDownloadFailure: (() -> Unit)? = null,
        onDownloadPreStart: (() -> Unit)? = null
    ): Boolean {
        mQuoteData?.let {
            if (it.mediaType == QuoteMediaType.GIF) {
                return QuoteViewDownloader.downloadGifType(
                    context,
                    this,
                    it,
                    mapViewAndTypes,
                    skipDownloadToExternalFolder,
                    onDownloadComplete,
                    onDownloadFailure
                )
            }

            if (it.mediaType == QuoteMediaType.VIDEO) {
                return QuoteViewDownloader.downloadVideoType(
                    context,
                    it,
                    skipDownloadToExternalFolder,
                    onDownloadComplete,
                    onDownloadFailure
                )
            }
        }
        return false
    }

    fun onPause() {
        Logger.d(TAG, "onPause, media type = ${mQuoteData?.mediaType}, id = ${mQuoteData?.q_id}")
        // The handler gets currMediaPlayer as it is now, which may be null.
        QuoteViewVideoHandler.handleOnPause(this, videoView, currMediaPlayer)
    }

    fun onResume() {
        Logger.d(TAG, "onResume, media type = ${mQuoteData?.mediaType}, id = ${mQuoteData?.q_id}")
        QuoteViewVideoHandler.handleOnResume(this, videoView, currMediaPlayer)
        // The button is hidden after resuming, because a visible play button marks the paused
        // state.
        btnPlayVideo.visibility = GONE
    }

    /**
     * The button's visibility doubles as the play state. If it is shown, playback is paused, so a
     * tap fades it out and resumes. Otherwise a tap fades it in and pauses.
     */
    fun onQuoteTapPerform() {
        if (btnPlayVideo.isShown) {
            UiUtils.visibilityWithFade(btnPlayVideo, false)
            QuoteViewVideoHandler.handleOnResume(this, videoView, currMediaPlayer)
        } else {
            UiUtils.visibilityWithFade(btnPlayVideo, true)
            QuoteViewVideoHandler.handleOnPause(this, videoView, currMediaPlayer)
        }
    }

    private fun onPlayVideoClick() {
        onQuoteTapPerform()
    }

    /**
     * Looked up by id on every call rather than cached. It is passed as a function reference to
     * playVideoType so the handler can toggle the loading indicator.
     */
    internal fun setVideoProgressVisibility(doShow: Boolean) {
        findViewById<CircularProgressIndicator>(R.id.videoLoadingProgress).visibility =
            if (doShow) VISIBLE else GONE
    }

    fun deselectFocusedItem() {
        mQuoteViewChildClickCallback?.deselectFocusedChild()
    }

    fun onHighlight(
        quoteData: QuoteData,
        dontShowAnimation: Boolean = false,
        isInEditMode: Boolean = false,
        quoteViewChildClickCallback: QuoteViewChildClickCallback? = null
    ) {


        Logger.d(TAG, "onHighlight, media type = ${quoteData.mediaType}, id = ${quoteData.q_id}")

        // Replaced on every highlight, so passing null here turns off child clicks from now on.
        mQuoteViewChildClickCallback = quoteViewChildClickCallback

        this.mQuoteData = quoteData

        // Hidden so a newly highlighted quote does not show the paused-state button left over from
        // earlier.
        btnPlayVideo.visibility = GONE

        QuoteViewVideoHandler.playVideoType(
            context,
            this,
            videoView,
            quoteData,
            videoContainer,
            ::setVideoProgressVisibility
        )

        quoteViewSetUpHelper.preUISetUp(
            quoteData,
            dontShowAnimation,
            true
        )

        // Click listeners are wired only in edit mode with a callback. Otherwise existing
        // listeners are left as they were.
        if (isInEditMode && quoteViewChildClickCallback != null)
            setUpClickListenerForChildren(quoteData)

        // id shared by all animations started for this highlight
        val newSeed = UUID.randomUUID().toString()

        // Earlier animations are removed before the views are prepared, so the old and new runs do
        // not overlap.
        AnimationHandler.removeAnim()

        quoteViewSetUpHelper.preSetUpAnimViews()

        // After 200 ms, each view that has animation data starts an animation carrying the same
        // seed and target size. Views whose data is null are skipped.
        postDelayed({
            arrPairAnimationData.forEach {
                if (it.second != null)
                    AnimationHandler(
                        it.first,
                        it.second!!,
                        newSeed,
                        targetWidth,
                        targetHeight
                    ).animate()
            }
        }, 200)
    }
}
