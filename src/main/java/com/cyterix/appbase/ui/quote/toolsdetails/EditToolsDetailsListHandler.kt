/*
 * Runs the detail panel below the quote editor's tool row. Each show method stores the tapped view
 * in mSelectedView and makes the panel visible. It then either fills a horizontal RecyclerView
 * with items (fonts, colors, backgrounds, frames) or reveals one option container and passes it to
 * a helper handler. Item taps come back through onToolsDetailItemClick, which dispatches on the
 * item's subtype. The helpers call the internal on*Changed methods, which write the new value into
 * the label's QuoteTextProperties or into position or alpha data, have quoteView redraw the
 * selected view, and usually notify propertyChangeCallback. Most of those callbacks dereference
 * mSelectedView with !!, so a show method has to run before any item click or slider callback.
 */
package com.cyterix.appbase.ui.quote.toolsdetails

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cyterix.appbase.MApplication
import com.cyterix.appbase.R
import com.cyterix.appbase.data.IQuoteBase
import com.cyterix.appbase.data.OverlayViewData
import com.cyterix.appbase.data.QuoteData
import com.cyterix.appbase.data.QuoteLabelText
import com.cyterix.appbase.data.QuoteTextProperties
import com.cyterix.appbase.data.QuoteTextProperties.Companion.updateTextAlignment
import com.cyterix.appbase.data.QuoteTextProperties.Companion.updateTextBG
import com.cyterix.appbase.data.QuoteTextProperties.Companion.updateTextColor
import com.cyterix.appbase.data.QuoteTextProperties.Companion.updateTextFont
import com.cyterix.appbase.data.QuoteTextProperties.Companion.updateTextSize
import com.cyterix.appbase.data.QuoteTextProperties.Companion.updateTextStrokeColor
import com.cyterix.appbase.data.QuoteTextProperties.Companion.updateTextStrokeSize
import com.cyterix.appbase.data.fonts.FontConfigProperties
import com.cyterix.appbase.db.SharedPrefStorage
import com.cyterix.appbase.ui.quote.FontsProvider
import com.cyterix.appbase.ui.quote.QuoteEditPropertyChangeCallback
import com.cyterix.appbase.ui.quote.QuoteEditToolsDisplayer
import com.cyterix.appbase.ui.quote.QuoteView
import com.cyterix.appbase.ui.views.QuoteViewUtils
import com.cyterix.appbase.ui.views.StrokedTextView
import com.cyterix.common.logging.Logger

/**
 * Subclasses supply the highlight-border behaviour through the two abstract methods; everything
 * else about the panel lives here.
 */
abstract class EditToolsDetailsListHandler(
    private val context: Context,
    private val toolsDetailsContainer: ViewGroup,
    private val quoteView: QuoteView,
    private val quoteData: QuoteData,
    private val colorPickerContainer: ViewGroup,
    private val propertyChangeCallback: QuoteEditPropertyChangeCallback,
    private val quoteEditToolsDisplayer: QuoteEditToolsDisplayer,
    private val toolDetailsFullView: ToolDetailsFullView,
) {
    companion object {
        private const val TAG = "EditToolsDetailsListHandler"

        /**
         * The twelve preset entries are shared by the text color list and the image color list;
         * the text color list also puts a picker entry in front of them.
         */
        private val ARR_PRESET_TEXT_COLORS =
            arrayListOf(
                "#ffffff",
                "#000000",
                "#ff0000",
                "#00ff00",
                "#0000ff",
                "#BE7A17",
                "#9b44fd",
                "#ff6000",
                "#424141",
                "#151414",
                "#BE7A17",
                "#1F95D4",
            )
    }

    /**
     * A new adapter replaces this one on each setAdapter call, so it always belongs to the list
     * most recently shown.
     */
    private var quoteEditToolDetailsAdapter: QuoteEditToolDetailsAdapter? = null

    /**
     * This is the selection that later callbacks act on. The show methods set it;
     * showViewAlphaDetails leaves it unchanged when its data is null.
     */
    private var mSelectedView: View? = null
    /**
     * Each option container is looked up once, at construction, inside toolsDetailsContainer, and
     * is toggled only through its visibility.
     */
    private val textSizeDetailsContainer: ViewGroup =
        toolsDetailsContainer.findViewById(R.id.textSizeDetailsContainer)
    private val viewRotationDetailsContainer: ViewGroup =
        toolsDetailsContainer.findViewById(R.id.rotateViewDetailsContainer)
    private val viewAlphaDetailContainer: ViewGroup =
        toolsDetailsContainer.findViewById(R.id.viewAlphaDetailsContainer)
    private val textAlignmentDetailsContainer: ViewGroup =
        toolsDetailsContainer.findViewById(R.id.textAlignmentDetailsContainer)
    private val textSpacingDetailsContainer: ViewGroup =
        toolsDetailsContainer.findViewById(R.id.textSpacingDetailsContainer)
    private val textBorderDetailsContainer: ViewGroup =
        toolsDetailsContainer.findViewById(R.id.textBorderDetailsContainer)

    private val recyclerToolsDetails: RecyclerView =
        toolsDetailsContainer.findViewById(R.id.recyclerToolsDetails)

    /**
     * Makes one font item per key of fontsMapping. The path for each font is resolved for the
     * quotes language stored in SharedPrefStorage, and the inner property maps are not read.
     */
    fun showFontList(selectedView: View) {
        this.mSelectedView = selectedView
        showToolDetailsContainer()
        val appConfig = MApplication.getAppConfig(context.applicationContext)
        val fontsConfig = appConfig.fontsConfig
        val fontsMapping: HashMap<String, HashMap<String, FontConfigProperties>>? =
            fontsConfig?.fontsMapping
        val arrFontData = ArrayList<EditToolDetailItemData>()
        val languageName = SharedPrefStorage.getQuotesLanguage(context)
        fontsMapping?.entries?.forEach { entry ->
            val fontName = entry.key
            val fontPath = FontsProvider.getAssetFontPath(
                context,
                fontName,
                languageName
            )
            arrFontData.add(EditToolDetailItemDataFont(fontName, fontPath))
        }
        // If there is no fonts config or the mapping is empty, setAdapter is skipped.
        // hideAllDetailViews is then not called, so whatever panel was showing before stays
        // visible.
        if (arrFontData.isNotEmpty()) {
            setAdapter(arrFontData)
        }
    }

    fun showColorList(selectedView: View) {
        this.mSelectedView = selectedView
        showToolDetailsContainer()
        val arrColorData = ArrayList<EditToolDetailItemData>()
        // The picker entry comes first and carries "#ffffff" as the color the picker starts from.
        // The list therefore always holds thirteen items.
        arrColorData.add(EditToolDetailItemDataColor(
            "#ffffff",
            isColorPickerItem = true
        ))
        for (strColor in ARR_PRESET_TEXT_COLORS) {
            arrColorData.add(EditToolDetailItemDataColor(strColor))
        }
        if (arrColorData.isNotEmpty()) {
            setAdapter(arrColorData)
        }
    }

    /**
     * These items use the same presets with no picker entry. Taps on them reach
     * onImageColorSelected.
     */
    fun showImageColorList(selectedView: View) {
        this.mSelectedView = selectedView
        showToolDetailsContainer()
        val arrColorImageData = ArrayList<EditToolDetailItemData>()
        for (strColor in ARR_PRESET_TEXT_COLORS) {
            arrColorImageData.add(EditToolDetailItemDataColorImage(strColor))
        }

        if (arrColorImageData.isNotEmpty()) {
            setAdapter(arrColorImageData)
        }
    }

    /**
     * Unlike the other list methods, this one calls setAdapter even when the generator returns an
     * empty list. Other panels are still hidden and an empty recycler is shown.
     */
    fun showFrameAdapter(selectedView: View, selectedOverlayViewData: OverlayViewData) {
        this.mSelectedView = selectedView
        showToolDetailsContainer()
        val arrFrameData = EditToolsAdapterArrayGenerator
            .getFrameAdapterArray(
                selectedView.context,
                selectedOverlayViewData
            )
        setAdapter(arrFrameData)
    }

    fun showTextBackgroundImageList(selectedView: View) {
        this.mSelectedView = selectedView
        showToolDetailsContainer()
        val arrTextBackGroundData =
            EditToolsAdapterArrayGenerator.getTextBackgroundImageList(selectedView.context)
        if (arrTextBackGroundData.isNotEmpty()) {
            setAdapter(arrTextBackGroundData)
        }
    }

    /**
     * Hiding every panel first leaves only the size container visible. If the selected view has no
     * label data, the container is shown but its slider is never set up.
     */
    fun showTextSizeView(selectedView: View) {
        this.mSelectedView = selectedView
        hideAllDetailViews()
        showToolDetailsContainer()
        textSizeDetailsContainer.visibility = View.VISIBLE
        getLabelData()?.let {
            EditToolDetailTextSizeHandler.setUpSlider(
                propertyChangeCallback,
                textSizeDetailsContainer,
                it.textProperties,
                this
            )
        }
    }

    /**
     * Position data comes from the viewData argument, not from the view. A null viewData leaves
     * the rotation container visible but unconfigured.
     */
    fun showRotateView(selectedView: View, viewData: IQuoteBase?) {
        this.mSelectedView = selectedView
        hideAllDetailViews()
        showToolDetailsContainer()
        viewRotationDetailsContainer.visibility = View.VISIBLE
        val positionData = if (viewData != null) {
            QuoteViewUtils.getPositionData(viewData)
        } else {
            null
        }
        positionData?.let {
            EditToolDetailViewRotationHandler.setUpSlider(
                viewRotationDetailsContainer,
                it,
                this
            )
        }
    }

    /**
     * No container is made visible here; EditToolDetailFilter receives toolDetailsFullView
     * instead. mSelectedView was just assigned a non-null view, so the let block always runs.
     */
    fun showFilterView(selectedView: View, mSelectedViewData: OverlayViewData) {
        this.mSelectedView = selectedView
        hideAllDetailViews()
        showToolDetailsContainer()
        mSelectedView?.let {
            EditToolDetailFilter.setUpSlider(
                it,
                toolDetailsFullView,
                mSelectedViewData,
                propertyChangeCallback
            )
        }
    }

    /**
     * The method returns before touching the selection or any visibility, so a null data object
     * leaves the panel exactly as it was.
     */
    fun showViewAlphaDetails(selectedView: View, mSelectedViewData: IQuoteBase?) {
        if (mSelectedViewData == null) {
            return
        }
        this.mSelectedView = selectedView
        hideAllDetailViews()
        showToolDetailsContainer()
        viewAlphaDetailContainer.visibility = View.VISIBLE
        EditToolDetailViewAlphaHandler.setUpSlider(
            viewAlphaDetailContainer,
            mSelectedViewData, this
        )
    }

    fun showTextBorderView(selectedView: View) {
        this.mSelectedView = selectedView
        hideAllDetailViews()
        showToolDetailsContainer()
        textBorderDetailsContainer.visibility = View.VISIBLE
        getLabelData()?.let {
            EditToolDetailTextBorderHandler.setUpSlider(
                propertyChangeCallback,
                textBorderDetailsContainer,
                it.textProperties,
                this,
                colorPickerContainer
            )
        }
    }

    fun showTextAlignmentView(selectedView: View) {
        this.mSelectedView = selectedView
        hideAllDetailViews()
        showToolDetailsContainer()
        textAlignmentDetailsContainer.visibility = View.VISIBLE
        getLabelData()?.let {
            EditToolDetailTextAlignmentHandler.setUp(
                propertyChangeCallback,
                textAlignmentDetailsContainer,
                it.textProperties,
                this
            )
        }
    }

    /**
     * Hides the option containers before showing the recycler, so a list and a slider are never
     * visible together. The click lambda sends every tapped item to onToolsDetailItemClick.
     */
    private fun setAdapter(arrData: ArrayList<EditToolDetailItemData>) {
        hideAllDetailViews()
        recyclerToolsDetails.visibility = View.VISIBLE
        this.quoteEditToolDetailsAdapter =
            QuoteEditToolDetailsAdapter(
                context, arrData
            ) { toolDetailItemData ->
                onToolsDetailItemClick(toolDetailItemData)
            }
        val manager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        recyclerToolsDetails.layoutManager = manager
        recyclerToolsDetails.adapter = quoteEditToolDetailsAdapter
    }

    /**
     * This also hides colorPickerContainer, so a picker opened from the color list closes when any
     * other tool is shown.
     */
    private fun hideAllDetailViews() {
        recyclerToolsDetails.visibility = View.GONE
        textSizeDetailsContainer.visibility = View.GONE
        textBorderDetailsContainer.visibility = View.GONE
        textSpacingDetailsContainer.visibility = View.GONE
        textAlignmentDetailsContainer.visibility = View.GONE
        colorPickerContainer.visibility = View.GONE
        viewAlphaDetailContainer.visibility = View.GONE
        viewRotationDetailsContainer.visibility = View.GONE
    }

    /**
     * Subtypes not listed here get no action. Frame items skip the label data and go straight to
     * quoteEditToolsDisplayer with their frame data.
     */
    private fun onToolsDetailItemClick(editToolDetailItemData: EditToolDetailItemData) {
        when (editToolDetailItemData) {
            is EditToolDetailItemDataFont -> {
                onFontSelected(editToolDetailItemData)
            }

            is EditToolDetailItemDataColor -> {
                onTextColorSelected(editToolDetailItemData)
            }

            is EditToolDetailItemDataColorImage -> {
                onImageColorSelected(editToolDetailItemData)
            }

            is EditToolDetailItemDataTextBackground -> {
                onTextBackGroundSelected(editToolDetailItemData)
            }

            is EditToolDetailItemDataFrame -> {
                quoteEditToolsDisplayer
                    .onFrameSelectionDone(editToolDetailItemData.quoteFrameData)
            }
        }
    }

    private fun onImageColorSelected(colorData: EditToolDetailItemDataColorImage) {
        // Image color items currently trigger no action
    }

    /**
     * Called after a value has been applied to the selected view. Font and background changes pass
     * true, while a preset color pass false.
     */
    abstract fun onToolDetailItemClick(
        selectedView: View,
        updateHighlightBorder: Boolean
    )

    abstract fun updateHighLightBorder(selectedView: View)

    /**
     * The font name is written to the properties before invalidateFont, because quoteView redraws
     * from those properties. Nothing happens when the selected view has no label data.
     */
    private fun onFontSelected(fontData: EditToolDetailItemDataFont) {
        getLabelData()?.let {
            it.textProperties.updateTextFont(fontData.fontName)
            quoteView.invalidateFont(mSelectedView!!, it.textProperties)
            onToolDetailItemClick(mSelectedView!!, true)
            propertyChangeCallback.onPropertyChanged()
        }
    }

    /**
     * A picker item only opens EditToolDetailTextColorPickerHandler, seeded with its color string.
     * The properties change later through updateSelectedTextColor. propertyChangeCallback is still
     * notified in both branches.
     */
    private fun onTextColorSelected(colorData: EditToolDetailItemDataColor) {
        getLabelData()?.let {
            if (colorData.isColorPickerItem) {
                EditToolDetailTextColorPickerHandler.setUp(
                    colorData.colorStr,
                    it.textProperties,
                    this,
                    colorPickerContainer
                )
            } else {
                updateSelectedTextColor(it.textProperties, colorData.colorStr)
                onToolDetailItemClick(mSelectedView!!, false)
            }
            propertyChangeCallback.onPropertyChanged()
        }
    }

    /**
     * Applies the given text color to the properties and the selected view
     */
    internal fun updateSelectedTextColor(
        quoteTextProperties: QuoteTextProperties,
        newColor: String
    ) {
        // The properties are updated first, so resetTextColor reads the new value.
        quoteTextProperties.updateTextColor(newColor)
        quoteView.resetTextColor(mSelectedView!!, quoteTextProperties)
    }

    /**
     * Unlike the list callbacks, this applies the alignment and refreshes the highlight border
     * without notifying propertyChangeCallback.
     */
    fun onTextAlignmentSelected(alignment: String) {
        getLabelData()?.let {
            it.textProperties.updateTextAlignment(alignment)
            quoteView.resetTextGravity(mSelectedView!!, it.textProperties)
            updateHighLightBorder(mSelectedView!!)
        }
    }

    private fun onTextBackGroundSelected(imageData: EditToolDetailItemDataTextBackground) {
        getLabelData()?.let {
            val resIDString = imageData.textBackGroundResIDString
            // The no-background item stores an empty string in place of a resource id string.
            val pathToSet = if (imageData.isNoBackgroundItem) {
                ""
            } else {
                resIDString
            }
            it.textProperties.updateTextBG(pathToSet)
            quoteView.resetTextBG(mSelectedView!!, it.textProperties)
            onToolDetailItemClick(mSelectedView!!, true)
            propertyChangeCallback.onPropertyChanged()
        }
    }

    /**
     * Reads the current position data from quoteView, overwrites only its rotation, and
     * repositions the view with updateRotation set. With no selection, nothing changes.
     */
    internal fun onViewRotationChanged(rotation: Float) {
        val positionData = if (mSelectedView != null) {
            quoteView.getPositionData(mSelectedView!!)
        } else {
            null
        }
        positionData?.let {
            it.rotation = rotation
            quoteView.positionView(mSelectedView!!, it, updateRotation = true, noAnimationOnRotate = false)
            propertyChangeCallback.onPropertyChanged()
            updateHighLightBorder(mSelectedView!!)
        }
    }

    /**
     * The size is applied only when the selected view is a StrokedTextView, and it is stored as a
     * string: 24 becomes "24". The border is refreshed, but propertyChangeCallback is not
     * notified.
     */
    internal fun onTextSizeChanged(textSize: Int) {
        getLabelData()?.let {
            if (mSelectedView is StrokedTextView) {
                it.textProperties.updateTextSize((textSize).toString())
                quoteView.resetTextSize(mSelectedView!!, it.textProperties)
                updateHighLightBorder(mSelectedView!!)
            }
        }
    }

    /**
     * The width is stored as a string, 3 becoming "3", and resetTextStroke redraws it. No border
     * refresh or property callback follows.
     */
    internal fun onTextStrokeSizeChanged(borderSize: Int) {
        getLabelData()?.let {
            it.textProperties.updateTextStrokeSize((borderSize).toString())
            quoteView.resetTextStroke(mSelectedView!!, it.textProperties)
        }
    }

    /**
     * Uses the same resetTextStroke redraw as the stroke size, so color and width are both
     * reapplied from the properties.
     */
    internal fun onTextStrokeColorChanged(strokeColor: String) {
        getLabelData()?.let {
            it.textProperties.updateTextStrokeColor(strokeColor)
            quoteView.resetTextStroke(mSelectedView!!, it.textProperties)
        }
    }

    /**
     * Label data keeps the value in its alpha field and overlay data in updateAlpha. Any other
     * IQuoteBase type changes only the view's alpha, which quoteView applies in every case.
     * Without a selection, nothing happens.
     */
    internal fun onViewAlphaChanged(alpha: Float, iQuoteBase: IQuoteBase) {
        mSelectedView?.let {
            if (iQuoteBase is QuoteLabelText) {
                iQuoteBase.alpha = alpha

            } else if (iQuoteBase is OverlayViewData) {
                iQuoteBase.updateAlpha(alpha)
            }
            quoteView.applyNewAlpha(it, alpha)
            Logger.d("Alpha", "New alpha $alpha")
            propertyChangeCallback.onPropertyChanged()
        }
    }

    /**
     * Takes the second element of the pair quoteView returns for the selected view. It is null
     * when quoteView has no label data for that view, and every caller skips its work in that
     * case.
     */
    private fun getLabelData(): QuoteLabelText? {
        return quoteView.getLabelTextDataOf(mSelectedView!!)?.second
    }

    /**
     * isShown is false when this container or any of its ancestors is not visible. In that case
     * visibility is set again, although an ancestor may still keep the panel hidden.
     */
    private fun showToolDetailsContainer() {
        if (!toolsDetailsContainer.isShown){
            toolsDetailsContainer.visibility = View.VISIBLE
        }
    }

}
