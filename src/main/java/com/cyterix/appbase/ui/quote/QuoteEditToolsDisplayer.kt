/*
 * Shows a horizontal strip of edit tools for the item currently selected in a QuoteView and sends
 * each tool tap to the matching editor. displayTools stores the selected view and its data,
 * rebuilds the strip from either the text or the image tool list (narrowed by the item's editTools
 * string), selects the position tool and resets the scroll. Taps go through onToolItemClick, which
 * restyles the tapped tool with selectTool and then dispatches in handleToolClick to a detail
 * panel, an external activity or the crop editor, ending with the abstract onItemClick. Results of
 * launched activities return only through onActivityResult, which the host must forward, and edits
 * that change the quote are reported through propertyChangeCallback. Each tool view is inflated
 * once per tool type and reused from a cache.
 */
package com.cyterix.appbase.ui.quote

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.toBitmap

import com.cyterix.appbase.R
import com.cyterix.appbase.data.IQuoteBase
import com.cyterix.appbase.data.OverlayViewData
import com.cyterix.appbase.data.PositionData
import com.cyterix.appbase.data.QuoteData
import com.cyterix.appbase.data.QuoteFrameData
import com.cyterix.appbase.data.QuoteLabelText
import com.cyterix.appbase.ui.filter.closepixelate.Pixelate
import com.cyterix.appbase.ui.filter.closepixelate.PixelateLayer
import com.cyterix.appbase.ui.filter.sketch.SketchImage
import com.cyterix.appbase.ui.quote.imageviewer.GalleryActivity
import com.cyterix.appbase.ui.quote.toolsdetails.EditToolsDetailsListHandler
import com.cyterix.appbase.ui.quote.toolsdetails.ToolDetailsFullView
import com.cyterix.appbase.ui.views.QuoteViewUtils
import com.cyterix.appbase.ui.views.imageeditor.ActivityImageEditor
import com.cyterix.appbase.ui.views.imageeditor.ImageCropEditor
import com.cyterix.baseui.customviews.FontFactory
import com.cyterix.baseui.customviews.MTextView
import com.cyterix.baseui.utils.UiUtils
import com.cyterix.common.logging.Logger
import com.cyterix.common.utils.ViewUtils

import java.io.File

/**
 * Subclasses supply onItemClick, dispatchPositionBtnClick and showHighLightBorder. Most actions
 * read mSelectedView and mSelectedViewData, which stay null until displayTools runs, so before
 * that call most tool handlers do nothing.
 */
abstract class QuoteEditToolsDisplayer(
	private val propertyChangeCallback: QuoteEditPropertyChangeCallback,
	private val scrollToolsContainer: HorizontalScrollView,
	private val editToolsContainer: LinearLayout,
	private val quoteView: QuoteView,
	private val quoteData: QuoteData,
	private val toolsDetailsContainer: ViewGroup,
	private val colorPickerContainer: ViewGroup,
	private val quoteEditSessionID: String,
	private val imageCropEditor: ImageCropEditor,
	private val toolDetailsFullView: ToolDetailsFullView
) {
	private val TAG: String = "QuoteEditToolsDisplayer"
	/**
	 * Taken from the tools container and used for inflating tool views, reading resources and
	 * starting activities.
	 */
	private val context: Context = editToolsContainer.context
	/**
	 * The order here is the order of tools in the strip for image items.
	 */
	private val arrToolsImages = arrayListOf(
		QuoteEditTools.TOOL_TYPE_POSITION,
		QuoteEditTools.TOOL_TYPE_DELETE_VIEW,
		QuoteEditTools.TOOL_TYPE_ROTATE_VIEW,
		QuoteEditTools.TOOL_TYPE_IMAGE_SRC,
		QuoteEditTools.TOOL_TYPE_IMAGE_FRAME,
		QuoteEditTools.TOOL_TYPE_IMAGE_FILTER,
		QuoteEditTools.TOOL_TYPE_IMAGE_FILTER_PIXELATE,
		QuoteEditTools.TOOL_TYPE_IMAGE_CROP,
		QuoteEditTools.TOOL_TYPE_ALPHA
	)
	/**
	 * Tools for text items, in strip order; position, delete, rotate and alpha also appear in the
	 * image list.
	 */
	private val arrToolsText = arrayListOf(
		QuoteEditTools.TOOL_TYPE_POSITION,
		QuoteEditTools.TOOL_TYPE_DELETE_VIEW,
		QuoteEditTools.TOOL_TYPE_ROTATE_VIEW,
		QuoteEditTools.TOOL_TYPE_TEXT_EDIT,
		QuoteEditTools.TOOL_TYPE_TEXT_FONT_SIZE,
		QuoteEditTools.TOOL_TYPE_TEXT_FONT,
		QuoteEditTools.TOOL_TYPE_TEXT_COLOR,
		QuoteEditTools.TOOL_TYPE_TEXT_BACKGROUND_IMAGE,
		QuoteEditTools.TOOL_TYPE_ALPHA,
		QuoteEditTools.TOOL_TYPE_TEXT_STROKE,
		QuoteEditTools.TOOL_TYPE_TEXT_ALIGNMENT
	)
	/**
	 * Remembered so selectTool can return the previous tool to its unselected style; cleared on
	 * every rebuild because the strip is emptied.
	 */
	private var prevSelectedToolView: View? = null
	/**
	 * Holds one view per tool type. Reuse works because removeAllViews in displayTools detaches
	 * the cached views before addTools adds them again, and a view can have only one parent.
	 */
	private val mapToolsViewCache: HashMap<QuoteEditTools, View> = HashMap()
	/**
	 * Anonymous subclass that is given this displayer; its callbacks redraw the highlight border
	 * through quoteView.post, so the redraw runs after work already queued on the view.
	 */
	private val editToolsDetailsListHandler: EditToolsDetailsListHandler =
		object : EditToolsDetailsListHandler(
			context,
			toolsDetailsContainer,
			quoteView,
			quoteData,
			colorPickerContainer,
			propertyChangeCallback,
			this@QuoteEditToolsDisplayer,
			toolDetailsFullView
		) {
			override fun onToolDetailItemClick(
				selectedView: View,
				updateHighlightBorder: Boolean
			) {
				// The border is redrawn only when the handler asks for it.
				if (updateHighlightBorder) {
					quoteView.post {
						showHighLightBorder(selectedView)
					}
				}
			}

			override fun updateHighLightBorder(selectedView: View) {
				quoteView.post {
					showHighLightBorder(selectedView)
				}
			}
		}
	private var mSelectedView: View? = null
	private var mSelectedViewData: IQuoteBase? = null

	/**
	 * Does nothing unless both a view and its data are selected. The dialog text depends on
	 * whether the item is text or an image; onViewDeleted runs only on confirm, and cancel has no
	 * listener.
	 */
	fun deleteItemView(onViewDeleted: () -> Unit) {
		mSelectedView?.let {
			mSelectedViewData?.let {
				val isTextView = it is QuoteLabelText
				UiUtils.showAlertDialog(
					quoteView.context,
					R.string.qt_edit_item_view_delete_title,
					if (isTextView)
						R.string.qt_edit_item_view_delete_text_desc
					else
						R.string.qt_edit_item_view_delete_img_desc,
					R.string.qt_edit_item_view_delete_yes,
					R.string.cancel,
					{
						// Reads the fields at confirm time, so it acts on whatever is selected
						// when the user confirms.
						quoteView.removeItemView(mSelectedView!!, mSelectedViewData!!, quoteData)
						onViewDeleted.invoke()
					}, null
				)
			}
		}
	}

	abstract fun onItemClick(isPositionView: Boolean)
	abstract fun dispatchPositionBtnClick(selectedView: View, viewData: PositionData)
	abstract fun showHighLightBorder(selectedView: View)

	/**
	 * The stored view and data are used by every later tool action until the next call.
	 */
	fun displayTools(selectedView: View, viewData: IQuoteBase) {
		val isTextView = viewData is QuoteLabelText
		mSelectedViewData = viewData
		mSelectedView = selectedView
		editToolsContainer.removeAllViews()
		prevSelectedToolView = null
		if (isTextView)
			// If the item has no position data or no editTools string, the list is null and every
			// tool in the list is shown.
			addTools(arrToolsText, QuoteViewUtils.getPositionData(viewData)?.editTools)
		else
			addTools(arrToolsImages, QuoteViewUtils.getPositionData(viewData)?.editTools)
		// Finds the tool by the enum tag set in addTools; if the filter left out the position
		// tool, no tool starts selected.
		editToolsContainer.findViewWithTag<View>(QuoteEditTools.TOOL_TYPE_POSITION)
			?.let {
				onToolItemClick(it)
			}
		// After layout, when the width is known, jumps to the far end and then smooth-scrolls back
		// to 0, so the strip visibly slides to its start.
		editToolsContainer.post {
			scrollToolsContainer.scrollTo(editToolsContainer.width, 0)
			scrollToolsContainer.post {
				scrollToolsContainer.smoothScrollTo(0, 0)
			}
		}
	}

	/**
	 * Returns the cached view even when that tool is not in the current strip.
	 */
	private fun getToolView(quoteEditTools: QuoteEditTools): View? {
		return mapToolsViewCache[quoteEditTools];
	}

	/**
	 * A tool is kept only when its tooleName equals one split entry exactly; no spaces are
	 * trimmed, so "position,alpha" keeps two tools but "position, alpha" keeps only position.
	 */
	private fun addTools(arrToolItems: ArrayList<QuoteEditTools>, editToolsDetails: String?) {
		// A comma separated list of tool names limits which tools are shown; empty means all
		val list = if (editToolsDetails.isNullOrEmpty())
			null
		else {
			editToolsDetails.split(",")
		}
		arrToolItems.forEach {
			if (list.isNullOrEmpty() || list.contains(it.tooleName)) {
				var toolView = mapToolsViewCache[it]
				if (toolView == null) {
					toolView = getNewToolView(it)
				}
				editToolsContainer.addView(toolView)
				// The view is inflated without a parent, so its layout params come from addView;
				// the width is set after adding.
				toolView.layoutParams!!.let { lp ->
					lp as LinearLayout.LayoutParams
					lp.width = context.resources.getDimensionPixelSize(R.dimen.qt_edit_tool_item_width)
				}
				val tvToolName = toolView.findViewById<MTextView>(R.id.tvToolName)!!
				val ivToolImage = toolView.findViewById<ImageView>(R.id.ivToolImage)!!
				// A cached view may still carry the bold selected style from an earlier strip, so
				// it is reset here and by the font call below.
				tvToolName.isSelected = false
				tvToolName.setText(it.textResID)
				ivToolImage.setImageResource(it.iconResID)
				if (it.shouldApplyImageTint) {
					ivToolImage.setColorFilter(
						ContextCompat.getColor(
							context,
							R.color.qt_edit_tool_bottom_btn_ting_color
						)
					)
				}
				tvToolName.setFontType(FontFactory.FONT_DETAILS.ROBOTO_REGULAR.fontName)
				// The tag is what onToolItemClick and findViewWithTag use to know the tool type.
				toolView.tag = it
				toolView.setOnClickListener { v ->
					onToolItemClick(v)
				}
			}
		}
	}

	/**
	 * Restyling happens before the action runs; the tag must be a QuoteEditTools, which addTools
	 * guarantees.
	 */
	private fun onToolItemClick(clickedToolItem: View) {
		val quoteEditTools = clickedToolItem.tag as QuoteEditTools
		selectTool(clickedToolItem, quoteEditTools)
		handleToolClick(clickedToolItem, quoteEditTools)
	}

	/**
	 * isPositionView is true only for the position tool; onItemClick runs after every tool,
	 * including tool types with no branch here.
	 */
	private fun handleToolClick(toolView: View?, quoteEditTools: QuoteEditTools) {
		var isPositionView = false
		when (quoteEditTools) {
			QuoteEditTools.TOOL_TYPE_POSITION -> {
				isPositionView = true
				onToolPositionClick()
			}

			QuoteEditTools.TOOL_TYPE_TEXT_EDIT -> {
				onToolTextClick()
			}

			QuoteEditTools.TOOL_TYPE_TEXT_FONT -> {
				onToolFontClick()
			}

			QuoteEditTools.TOOL_TYPE_TEXT_COLOR -> {
				onToolTextColorClick()
			}

			QuoteEditTools.TOOL_TYPE_IMAGE_BACKGROUND_COLOR -> {
				onToolImageColorClick()
			}

			QuoteEditTools.TOOL_TYPE_TEXT_BACKGROUND_IMAGE -> {
				onToolTextBackgroundImageClick()
			}

			QuoteEditTools.TOOL_TYPE_TEXT_FONT_SIZE -> {
				onToolTextSizeClick()
			}

			QuoteEditTools.TOOL_TYPE_ALPHA -> {
				onToolAlphaClick()
			}

			QuoteEditTools.TOOL_TYPE_TEXT_STROKE -> {
				onToolTextBorderClick()
			}

			QuoteEditTools.TOOL_TYPE_TEXT_ALIGNMENT -> {
				onToolTextAlignmentClick()
			}

			QuoteEditTools.TOOL_TYPE_IMAGE_SRC -> {
				onImageSrcClicked()
			}

			QuoteEditTools.TOOL_TYPE_IMAGE_FRAME -> {
				onImageFrameClick()
			}

			QuoteEditTools.TOOL_TYPE_IMAGE_FILTER -> {
				onFilterImageClicked()
			}

			QuoteEditTools.TOOL_TYPE_IMAGE_FILTER_PIXELATE -> {
				onFilterPixelateImageClicked()
			}

			QuoteEditTools.TOOL_TYPE_IMAGE_CROP -> {
				onCropImageClicked()
			}

			QuoteEditTools.TOOL_TYPE_ROTATE_VIEW -> {
				onRotateViewClick()
			}

			QuoteEditTools.TOOL_TYPE_DELETE_VIEW -> {
				onDeleteViewClick()
			}

			else -> {
			}
		}
		onItemClick(isPositionView)
	}

	/**
	 * The selected data must be either QuoteLabelText or OverlayViewData; any other type fails the
	 * cast.
	 */
	private fun onToolPositionClick() {
		mSelectedViewData?.let {
			val positionData =
				if (it is QuoteLabelText) it.positionData else (it as OverlayViewData).positionData
			mSelectedView?.let { view ->
				dispatchPositionBtnClick(view, positionData)
			}
		}
	}

	private fun onToolFontClick() {
		mSelectedView?.let {
			editToolsDetailsListHandler.showFontList(it)
		}
	}

	private fun onToolTextColorClick() {
		mSelectedView?.let {
			editToolsDetailsListHandler.showColorList(it)
		}
	}

	private fun onToolImageColorClick() {
		mSelectedView?.let {
			editToolsDetailsListHandler.showImageColorList(it)
		}
	}

	private fun onToolTextBackgroundImageClick() {
		mSelectedView?.let {
			editToolsDetailsListHandler.showTextBackgroundImageList(it)
		}
	}

	private fun onToolTextSizeClick() {
		mSelectedView?.let {
			editToolsDetailsListHandler.showTextSizeView(it)
		}
	}

	private fun onRotateViewClick() {
		mSelectedView?.let {
			editToolsDetailsListHandler.showRotateView(it, mSelectedViewData)
		}
	}

	/**
	 * After a confirmed delete, clears the focused item and reports the change.
	 */
	private fun onDeleteViewClick() {
		deleteItemView {
			quoteView.deselectFocusedItem()
			propertyChangeCallback.onPropertyChanged()
		}
	}

	private fun onToolAlphaClick() {
		mSelectedView?.let {
			editToolsDetailsListHandler.showViewAlphaDetails(it, mSelectedViewData)
		}
	}

	private fun onToolTextBorderClick() {
		mSelectedView?.let {
			editToolsDetailsListHandler.showTextBorderView(it)
		}
	}

	private fun onToolTextAlignmentClick() {
		mSelectedView?.let {
			editToolsDetailsListHandler.showTextAlignmentView(it)
		}
	}

	/**
	 * Only image overlays get frames; the chosen frame comes back through onFrameSelectionDone.
	 */
	private fun onImageFrameClick() {
		mSelectedViewData?.let {
			if (it is OverlayViewData) {
				mSelectedView?.let { view ->
					editToolsDetailsListHandler.showFrameAdapter(view, it)
				}
			}
		}
	}

	/**
	 * Opens the editor on the current image URL; its saved file returns through the 3360 branch of
	 * onActivityResult.
	 */
	private fun onFilterImageClicked() {
		mSelectedViewData?.let {
			if (it is OverlayViewData) {
				ActivityImageEditor.start(context, it.imgURL, quoteEditSessionID)
			}
		}
	}

	private fun onFilterPixelateImageClicked() {
		mSelectedViewData?.let {
			if (it is OverlayViewData) {
				editToolsDetailsListHandler.showFilterView(mSelectedView!!, mSelectedViewData!! as OverlayViewData)
			}
		}
	}

	/**
	 * Draws a sketch of the selected frame image into iv. The selected view must be a
	 * FrameImageView. Progress is truncated to an int, so 37.9 becomes 37.
	 */
	fun sketch(iv: ImageView, progress: Float) {
		mSelectedViewData?.let {
			if (it is OverlayViewData) {
				val frame = mSelectedView as FrameImageView
				val drawable = frame.ivImgSrc.drawable
				val bmp = drawable.toBitmap()
				val sketchImageBuilder = SketchImage.Builder(iv.context, bmp);
				val image = sketchImageBuilder.build().getImageAs(2, progress.toInt())
				iv.setImageBitmap(image)
			}
		}
	}

	/**
	 * Renders a diamond pixelation of bmp into bmpOut with resolution 8 and offset 24, then shows
	 * bmpOut.
	 */
	private fun pixelateTest(iv: ImageView, bmp: Bitmap, bmpOut: Bitmap) {
		Pixelate.render(
			bmp, bmpOut, PixelateLayer.Builder(PixelateLayer.Shape.Diamond).setResolution(8f)
				.setOffset(24f).build()
		)
		iv.setImageBitmap(bmpOut)
	}

	/**
	 * When cropping ends, the image is updated and the position tool is selected again, returning
	 * the strip to its default tool.
	 */
	private fun onCropImageClicked() {
		mSelectedViewData?.let {
			if (it is OverlayViewData) {
				imageCropEditor.show(
					it.imgURL,
					quoteEditSessionID
				) { isSaved, fileSaved ->
					onImageEditCropComplete(isSaved, fileSaved)
					getToolView(QuoteEditTools.TOOL_TYPE_POSITION)?.let {
						onToolItemClick(it)
					}
				}
			}
		}
	}

	private fun onImageEditCropComplete(isSuccess: Boolean, fileSaved: File?) {
		Logger.d("ImageEditorCrop", "EditToolsDisplay : image edit complete, isSuccess = $isSuccess")
		updateEditedImage(isSuccess, fileSaved)
	}

	private fun onImageEditComplete(isSuccess: Boolean, fileSaved: File?) {
		Logger.d("ImageEditor", "EditToolsDisplay : image edit crop complete, isSuccess = $isSuccess")
		updateEditedImage(isSuccess, fileSaved)
	}

	/**
	 * Changes nothing unless the edit succeeded, the data is an overlay and a file exists. The
	 * stored URL is the path prefixed with "file_", so /data/x.png becomes "file_/data/x.png".
	 */
	private fun updateEditedImage(isSuccess: Boolean, fileSaved: File?) {
		if (isSuccess) {
			mSelectedViewData?.let {
				if (it is OverlayViewData) {
					fileSaved?.let { file ->
						it.updateImgURL("file_" + file.path)
						// Reads imgURL after the update, so the new file is shown.
						quoteView.displayImage(mSelectedView as FrameImageView, it.imgURL)
						propertyChangeCallback.onPropertyChanged()
					}
				}
			}
		}
	}

	/**
	 * The pick returns in the onActivityResult branch that reads GalleryActivity results.
	 */
	private fun onImageSrcClicked() {
		ViewUtils.getActivity(context)?.let {
			GalleryActivity.start(it)
		}
	}

	private fun onToolTextClick() {
		mSelectedView?.let {
			ToolItemHandlerUtils.onToolTextClick(
				context,
				it,
				quoteView,
				quoteData
			)
		}
	}

	/**
	 * Runs only when the selected view is a FrameImageView holding overlay data.
	 */
	internal fun onFrameSelectionDone(newFrameData: QuoteFrameData) {
		mSelectedView?.let { selectedView ->
			if (selectedView is FrameImageView) {
				mSelectedViewData?.let {
					if (it is OverlayViewData) {
						// The "no image" frame entry removes the frame
						if (newFrameData.frameImg == "res_img_qt_edit_no_image") {
							it.frameData = null
						} else {
							it.frameData = newFrameData
						}
						// A null frameData clears the frame.
						selectedView.displayFrame(it.frameData)
						propertyChangeCallback.onPropertyChanged()
					}
				}
			}
		}
	}

	/**
	 * Non-OK results are ignored, as is any request code not listed.
	 */
	fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
		if (resultCode == Activity.RESULT_OK) {
			when (requestCode) {
				// Delegates the result, then redraws the highlight border after the view has
				// processed the update.
				397 -> {
					data?.let {
						mSelectedView?.let {
							ToolItemHandlerUtils.onResultReceived(
								propertyChangeCallback,
								it,
								quoteView,
								quoteData,
								data
							)
							quoteView.post {
								showHighLightBorder(mSelectedView!!)
							}
						}
					}
				}

				5910 -> {
					// A new text item is added whether or not anything is selected.
					val labelText = ActivityQuoteTextEdit.getTextFromResult(data)
					labelText?.let {
						propertyChangeCallback.onNewTextAdded(
							quoteView.addNewText(
								quoteData,
								labelText
							)
						)
					}
				}

				4910 -> {
					val fileSelected = GalleryActivity.getImageFromResult(data)
					Logger.d(TAG, "Image selected = $fileSelected")
					// A null or empty path adds nothing.
					if (!fileSelected.isNullOrEmpty()) {
						propertyChangeCallback.onNewImageAdded(
							quoteView.addNewImage(
								quoteData,
								fileSelected,
								GalleryActivity.getImageSizeResult(data)
							)
						)
					}
				}

				406 -> {
					data?.let {
						mSelectedView?.let {
							// The change is reported before the selected image is updated.
							propertyChangeCallback.onPropertyChanged()
							ToolItemHandlerUtils.onResultReceivedImageSelected(
								it,
								quoteView,
								quoteData,
								data
							)
						}
					}
				}

				3360 -> {
					// Success is passed as true; the file may still be null, in which case
					// updateEditedImage changes nothing.
					if (data != null && mSelectedView != null && mSelectedViewData != null) {
						onImageEditComplete(true, ActivityImageEditor.getSavedFileFromResult(data))
					}
				}
			}
		}
	}

	private fun selectTool(toolView: View, quoteEditTools: QuoteEditTools) {
		// Tapping the selected tool again skips restyling, but its action still runs in
		// handleToolClick.
		if (toolView == prevSelectedToolView)
			return
		val tvToolName = toolView.findViewById<MTextView>(R.id.tvToolName)!!
		tvToolName.isSelected = true
		tvToolName.setFontType(FontFactory.FONT_DETAILS.ROBOTO_BOLD.fontName)
		prevSelectedToolView?.let {
			val preToolItemTV = it.findViewById<MTextView>(R.id.tvToolName)!!
			preToolItemTV.setFontType(FontFactory.FONT_DETAILS.ROBOTO_REGULAR.fontName)
			preToolItemTV.isSelected = false
		}
		prevSelectedToolView = toolView
	}

	/**
	 * Inflated without a root, so it has no layout params until it is added to the strip.
	 */
	private fun getNewToolView(quoteEditTools: QuoteEditTools): View {
		return LayoutInflater.from(context)
			.inflate(R.layout.item_view_qt_editor_tools, null, false).also {
				mapToolsViewCache[quoteEditTools] = it
			}
	}
}
