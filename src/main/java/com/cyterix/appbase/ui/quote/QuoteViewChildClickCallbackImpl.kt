/*
 * Handles selection of text and image children inside a QuoteView while a quote is being edited. A
 * click on a child selects it only when no child is selected; otherwise that click just ends the
 * current selection. Selecting creates a QuoteDragTouchHandler for the child, slides the edit
 * panels in, draws the outline over the child and asks QuoteEditToolsDisplayer to show its tools.
 * Drags, position-slider edits and tool actions route back here to redraw the outline and report
 * changes through onPropertyChangedCallback. The shared state is the last selected view and its
 * drag handler, and updatePositionForView acts only on that view.
 */
package com.cyterix.appbase.ui.quote

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.HorizontalScrollView
import android.widget.ImageButton
import android.widget.LinearLayout

import androidx.constraintlayout.widget.ConstraintLayout

import com.google.android.material.slider.Slider
import com.cyterix.appbase.R
import com.cyterix.appbase.data.IQuoteBase
import com.cyterix.appbase.data.OverlayViewData
import com.cyterix.appbase.data.PositionData
import com.cyterix.appbase.data.QuoteData
import com.cyterix.appbase.data.QuoteLabelText
import com.cyterix.appbase.ui.quote.toolsdetails.ToolDetailsEmptyView
import com.cyterix.appbase.ui.quote.toolsdetails.ToolDetailsFullView
import com.cyterix.appbase.ui.quote.touch.QuoteDragTouchCallBack
import com.cyterix.appbase.ui.quote.touch.QuoteDragTouchHandler
import com.cyterix.appbase.ui.views.StrokedTextView
import com.cyterix.appbase.ui.views.imageeditor.ImageCropEditor
import com.cyterix.baseui.utils.UiUtils

/**
 * QuoteViewChildClickCallback implementation
 */

/**
 *
 * @property seekBarPosition
 * @property labelContainer
 * @property seekBarBGView
 * @property toolsDetailsContainer
 * @property colorPickerContainer
 * @property toolDetailsEmptyView
 * @property quoteEditSessionID
 * @property editToolsContainer
 * @property scrollToolsContainer
 * @property quoteView
 * @property quoteData
 * @property imageCropEditor
 * @property toolDetailsFullView
 * @property quoteDragTouchCallBack
 * @property propertyChangeCallback
 */
class QuoteViewChildClickCallbackImpl(
    private val scrollToolsContainer: HorizontalScrollView,
    internal val quoteView: QuoteView,
    private val quoteData: QuoteData,
    private val seekBarPosition: Slider,
    private val labelContainer: LinearLayout,
    private val seekBarBGView: View,
    private val editToolsContainer: LinearLayout,
    private val toolsDetailsContainer: ViewGroup,
    private val colorPickerContainer: ViewGroup,
    private val toolDetailsEmptyView: ToolDetailsEmptyView,
    private val quoteEditSessionID: String,
    private val imageCropEditor: ImageCropEditor,
    private val toolDetailsFullView: ToolDetailsFullView
) :
    QuoteViewChildClickCallback {
    /**
     * OnPropertyChangedCallback
     */
    var onPropertyChangedCallback: (() -> Unit)? = null

    /**
     * Previouse selected view
     */
    private var previouseSelectedView: View? = null

    /**
     * Quote drag touch handler
     */
    private var quoteDragTouchHandler: QuoteDragTouchHandler? = null

    private val TAG = "QuoteViewChildClickCallback"

    /**
     * Quote drag touch call back
     */
    private val quoteDragTouchCallBack = object : QuoteDragTouchCallBack {
        // Called as the child is dragged; the outline is refitted to the child's new position so
        // it follows the drag, and the change is reported.
        override fun onViewDrag(
            quoteView: QuoteView,
            focussedView: View,
            quoteData: QuoteData,
            positionData: PositionData
        ) {
            showEditBorderForView(focussedView)
            onPropertyChangedCallback?.invoke()
        }
    }


    /**
     * Property change callback
     */
    internal val propertyChangeCallback = object : QuoteEditPropertyChangeCallback {
        override fun onPropertyChanged() {
            onPropertyChangedCallback?.invoke()
        }

        // A null pair is ignored; otherwise selection of the new text is posted to the QuoteView,
        // so it runs on a later message-loop pass rather than inside the adding call.
        override fun onNewTextAdded(textData: Pair<StrokedTextView, QuoteLabelText>?) {
            textData ?: return
            quoteView.post {
                onTextClick(textData.first, textData.second)
            }
        }

        override fun onNewImageAdded(imageData: Pair<FrameImageView, OverlayViewData>?) {
            imageData ?: return
            quoteView.post {
                onImageClick(imageData.first, imageData.second)
            }
        }
    }

    /**
     * Tool-panel controller whose overrides route back here: any tool other than position hides
     * the position editor, the position button opens it, and highlight requests redraw the
     * outline.
     */
    private val quoteEditToolsDisplayer = object : QuoteEditToolsDisplayer(
        propertyChangeCallback,
        scrollToolsContainer,
        editToolsContainer,
        quoteView,
        quoteData,
        toolsDetailsContainer,
        colorPickerContainer,
        quoteEditSessionID,
        imageCropEditor,
        toolDetailsFullView
    ) {
        override fun onItemClick(isPositionView: Boolean) {
            if (!isPositionView)
                editPositionViewHandler.hide()
        }

        override fun dispatchPositionBtnClick(selectedView: View, viewData: PositionData) {
            setUpPositionView(selectedView, viewData)
        }

        override fun showHighLightBorder(selectedView: View) {
            showEditBorderForView(selectedView)
        }
    }

    /**
     * Adds nothing to EditPositionViewHandler beyond holding this instance; it is bound to the
     * same slider, label row and background view whose visibility setToolsUIOnSelectDeselect
     * toggles.
     */
    private class EditPositionCallBack(
        private val quoteViewChildClickCallbackImpl: QuoteViewChildClickCallbackImpl,
        callback: QuoteEditPropertyChangeCallback,
        seekBarPosition: Slider,
        labelContainer: LinearLayout,
        seekBarBGView: View,
    ) :
        EditPositionViewHandler(callback, seekBarPosition, labelContainer, seekBarBGView)

    /**
     * Edit position view handler
     */
    internal var editPositionViewHandler: EditPositionViewHandler = EditPositionCallBack(
        this,
        propertyChangeCallback,
        seekBarPosition,
        labelContainer,
        seekBarBGView
    )

    /**
     * The delete button inside the QuoteView removes the selected item; afterwards the outline and
     * tool panels are cleared and a change is reported.
     */
    init {
        quoteView.findViewById<ImageButton>(R.id.btnDeleteItem)
            .setOnClickListener {
                quoteEditToolsDisplayer.deleteItemView {
                    deselectFocusedChild()
                    propertyChangeCallback.onPropertyChanged()
                }
            }
    }

    /**
     * Works as a toggle: if a child was selected (the outline was showing), deselectFocusedChild
     * returns true and this click only clears it, so a second click is needed to select this
     * image.
     */
    override fun onImageClick(
        view: FrameImageView,
        viewData: OverlayViewData
    ) {
        if (!deselectFocusedChild()) {
            quoteDragTouchHandler =
                QuoteDragTouchHandler(
                    quoteView,
                    view,
                    quoteData,
                    viewData.positionData,
                    quoteDragTouchCallBack
                )
            setToolsUIOnSelectDeselect(true)
            // Posted so the outline uses the child's width and height after the current pass has
            // run.
            view.post {
                showEditBorderForView(view)
            }
            quoteEditToolsDisplayer.displayTools(view, viewData)
            // Remembered so deselection can remove its touch listener and updatePositionForView
            // can match it.
            previouseSelectedView = view
        }
    }

    /**
     * Same toggle as onImageClick, applied to a text child.
     */
    override fun onTextClick(view: StrokedTextView, viewData: QuoteLabelText) {
        if (!deselectFocusedChild()) {
            quoteDragTouchHandler =
                QuoteDragTouchHandler(
                    quoteView,
                    view,
                    quoteData,
                    viewData.positionData,
                    quoteDragTouchCallBack
                )

            setToolsUIOnSelectDeselect(true)
            view.post {
                showEditBorderForView(view)
            }
            quoteEditToolsDisplayer.displayTools(view, viewData)
            previouseSelectedView = view
        }
    }

    /**
     * Used when the full-screen filter view is open; a child click confirms that filter through
     * onDoneClick instead of selecting anything.
     */
    override fun applyFullFilterEffect() {
        toolDetailsFullView.onDoneClick()
    }

    /**
     * Set tools ui on select deselect
     *
     * @param isViewSelected
     */
    private fun setToolsUIOnSelectDeselect(isViewSelected: Boolean) {
        // On hide, the tool row, labels and slider become INVISIBLE and keep their layout space,
        // while the details panel becomes GONE; on show, all of them become VISIBLE.
        val hiddenVisibility = if (isViewSelected) View.VISIBLE else View.INVISIBLE
        val goneVisibility = if (isViewSelected) View.VISIBLE else View.GONE

        UiUtils.visibilityWithSlide(
            editToolsContainer,
            isViewSelected,
            isReversed = false,
            visibilityWhenHide = hiddenVisibility
        )
        // The details panel is only touched when it is currently shown, so a hidden panel stays
        // hidden when a child is selected.
        if (toolsDetailsContainer.isShown) {
            UiUtils.visibilityWithSlide(
                toolsDetailsContainer,
                isViewSelected,
                isReversed = false,
                visibilityWhenHide = goneVisibility
            )
        }
        UiUtils.visibilityWithSlide(
            labelContainer,
            isViewSelected,
            isReversed = false,
            visibilityWhenHide = hiddenVisibility
        )

        UiUtils.visibilityWithSlide(
            seekBarBGView,
            isViewSelected,
            isReversed = false,
            visibilityWhenHide = hiddenVisibility
        )
        UiUtils.visibilityWithSlide(
            seekBarPosition,
            isViewSelected,
            isReversed = false,
            visibilityWhenHide = hiddenVisibility
        )
    }

    /**
     * Set up position view
     *
     * @param view
     * @param positionData
     */
    internal fun setUpPositionView(
        view: View,
        positionData: PositionData
    ) {
        // The details panel is removed so the position editor takes its place; passing this lets
        // the handler call updatePositionForView.
        toolsDetailsContainer.visibility = View.GONE
        editPositionViewHandler.setUp(view, positionData, this)
    }

    /**
     * Update position for view
     *
     * @param positionValue
     * @param view
     * @param positionData
     * @param isWidth
     */
    internal fun updatePositionForView(
        positionValue: Float,
        view: View,
        positionData: PositionData,
        isWidth: Boolean
    ) {
        // Updates for any view other than the currently selected one are dropped.
        if (view == previouseSelectedView) {
            if (isWidth) {
                positionData.width = positionValue
            } else {
                positionData.height = positionValue
            }
            // Clearing both target types and rebuilding the rules from width and height switches
            // the child to absolute sizing; for example, with isWidth true and positionValue 120,
            // the width becomes 120 and the height keeps its current value.
            positionData.widthTargetType = ""
            positionData.heightTargetType = ""
            positionData.updateRulesForAbsolutePositioning(positionData.width, positionData.height)
            // The child's alpha is read before positionView and written back after it, so
            // repositioning leaves the transparency as it was.
            val alpha = view.alpha
            quoteView.positionView(view, positionData)
            view.alpha = alpha
            propertyChangeCallback.onPropertyChanged()
            // The drag handler refreshes its starting position and size, so the next drag starts
            // from the new geometry.
            quoteDragTouchHandler?.updateInitPositionSize()
            view.post {
                showEditBorderForView(view)
            }
        }
    }

    /**
     * On activity result
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        quoteEditToolsDisplayer.onActivityResult(requestCode, resultCode, data)
    }


    /**
     * Show edit border for view
     *
     * @param view
     */
    fun showEditBorderForView(view: View) {
        // The outline is given the child's size and a centre pivot so its rotation turns about the
        // same point as the child; for example, a 200×80 child gives a pivot of (100, 40). The
        // outline is then moved to the child's x and y, and the empty-details placeholder is
        // hidden.
        quoteView.findViewById<ConstraintLayout>(R.id.quoteEditOutLine).visibility =
            View.VISIBLE
        val layoutParams = quoteView.findViewById<ConstraintLayout>(R.id.quoteEditOutLine)
            .layoutParams
        layoutParams.width = view.width
        layoutParams.height = view.height
        quoteView.findViewById<ConstraintLayout>(R.id.quoteEditOutLine).layoutParams = layoutParams
        quoteView.findViewById<ConstraintLayout>(R.id.quoteEditOutLine).pivotX =
            view.width / 2f
        quoteView.findViewById<ConstraintLayout>(R.id.quoteEditOutLine).pivotY =
            view.height / 2f
        quoteView.findViewById<ConstraintLayout>(R.id.quoteEditOutLine).rotation =
            view.rotation
        quoteView.findViewById<ConstraintLayout>(R.id.quoteEditOutLine).x = view.x
        quoteView.findViewById<ConstraintLayout>(R.id.quoteEditOutLine).y = view.y
        toolDetailsEmptyView.hide()

    }

    /**
     * Deselect focused view.
     *
     */
    override fun deselectFocusedChild(): Boolean {
        // The placeholder is shown and the previous child's touch listener removed every time,
        // which stops dragging it; the method returns true only when the outline was visible, in
        // which case it also hides the outline and slides the panels out.
        toolDetailsEmptyView.show()
        previouseSelectedView?.setOnTouchListener(null)
        if (quoteView.findViewById<ConstraintLayout>(R.id.quoteEditOutLine).isShown) {
            quoteView.findViewById<ConstraintLayout>(R.id.quoteEditOutLine).visibility =
                View.GONE
            setToolsUIOnSelectDeselect(false)
            return true
        }
        return false
    }
}
