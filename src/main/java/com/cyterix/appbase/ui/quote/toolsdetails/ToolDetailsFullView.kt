package com.cyterix.appbase.ui.quote.toolsdetails

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.children
import com.cyterix.appbase.R
import com.cyterix.appbase.ui.views.imageeditor.ActivityOriginalImageViewer
import com.cyterix.baseui.customviews.MTextView
import com.cyterix.baseui.utils.UiUtils

/**
 * Full-height tool panel with Done, Cancel and "use original image" buttons.
 */
class ToolDetailsFullView(
    private val mContext: Context,
    attrs: AttributeSet?
) : ConstraintLayout(mContext, attrs) {

    /**
     * Cleared on every hide, so it must be set again after each show.
     */
    var  toolDetailsFullViewListener: ToolDetailsFullViewListener? = null

    private var titleTextView: TextView? = null

    init {
        LayoutInflater.from(mContext).inflate(R.layout.view_editor_bottom_full_tools, this, true)

        findViewById<MTextView>(R.id.btnApplyDone).setOnClickListener {
            // Handle Done Click Event
            onDoneClick()
        }

        findViewById<MTextView>(R.id.btnApplyCancel).setOnClickListener {
            //Handle cancel Click event
            onCancelClick()
        }
        // Nothing happens when no listener is set or it has no original image URL.
        findViewById<MTextView>(R.id.btnUseOriginalImage).setOnClickListener {
            //Handle Use Original Image Click Event
            toolDetailsFullViewListener?.originalImageUrl?.let { imgURL ->
                ActivityOriginalImageViewer.start(context as Activity, imgURL)
            }
        }
    }

    /**
     * The title view lives outside this layout, so the host must supply it before show sets the
     * title.
     */
    fun setUpTitleView(view: TextView) {
        titleTextView = view
    }


    /**
     * This function takes viewType to be shown and returns the view corresponding to it.
     * Right now only Pixilate filter view is present.
     * All other views in the container are hidden before the requested one is shown.
     *
     * @param toolViewType : ToolViewType of the view to be shown
     * @param title: Title set on the title view
     */
    fun show(
        toolViewType: ToolViewType,
        title: String
    ): View? {
        // Global flag shared by every instance, set here and cleared in hide.
        IS_SHOWN = true
        visibility = View.VISIBLE

        titleTextView?.let {
            // set visibility of title
            UiUtils.visibilityWithFade(it, true)
        }
        titleTextView?.text = title
        // Hiding all children first leaves only the requested tool visible.
        hideAllViews()

        var viewToShow: View? = null

        when (toolViewType) {
            ToolViewType.VIEW_TYPE_FILTER_PIXELATE -> {
                viewToShow = findViewById(R.id.viewPixelateFilter)
            }
        }

        // Returns null if the requested view is not found in the layout.
        viewToShow?.visibility = View.VISIBLE
        return viewToShow
    }

    private fun hideAllViews() {
        val fullToolLayout =
            findViewById<FrameLayout>(R.id.fullToolsContainer)

        // Only direct children of the container are hidden; nested views keep their visibility.
        fullToolLayout.children.forEach {
            it.visibility = View.GONE
        }

    }

    fun hide() {
        visibility = View.GONE
        // Cleared after use, so later clicks or results cannot reach a listener from an earlier
        // session.
        toolDetailsFullViewListener = null
        IS_SHOWN = false

        titleTextView?.let {
            // set visibility of title
            UiUtils.visibilityWithFade(it, false)
        }
    }

    fun setShowOriginalBtnVisibility(isOriginalExists: Boolean) {
        if (isOriginalExists) {
            findViewById<MTextView>(R.id.btnUseOriginalImage).visibility = View.VISIBLE
        } else {
            // INVISIBLE keeps the button's space, so the layout does not shift.
            findViewById<MTextView>(R.id.btnUseOriginalImage).visibility = View.INVISIBLE
        }
    }

    enum class ToolViewType {
        VIEW_TYPE_FILTER_PIXELATE
    }

    companion object {
        /**
         * Static on the companion, so it reflects the last show or hide from any instance.
         */
        var IS_SHOWN = false
    }

    /**
     * Ignores null or empty paths; without a listener, since hide clears it, the result is
     * dropped.
     */
    fun handleActivityResult(resultData: Intent?) {
        val originalImagePath = ActivityOriginalImageViewer.getOriginalImage(resultData)

        if (!originalImagePath.isNullOrEmpty()) {
            toolDetailsFullViewListener?.onUseOriginalImage(originalImagePath)
        }
    }

    fun onDoneClick() {
        // The listener is notified before hide clears it; swapping these lines would drop the
        // callback.
        toolDetailsFullViewListener?.onDoneClick()
        hide()
    }

    fun onCancelClick() {
        toolDetailsFullViewListener?.onCancelClick()
        hide()
    }
}
