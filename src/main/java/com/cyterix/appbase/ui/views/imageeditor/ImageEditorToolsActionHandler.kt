package com.cyterix.appbase.ui.views.imageeditor

import android.view.View
import android.widget.LinearLayout
import androidx.core.graphics.drawable.toBitmap
import androidx.fragment.app.FragmentActivity
import com.cyterix.appbase.R
import com.cyterix.appbase.ui.quote.imageviewer.GalleryActivity
import com.cyterix.appbase.ui.views.imageeditor.filters.FilterListener
import ja.burhanrashid52.photoeditor.PhotoEditor
import ja.burhanrashid52.photoeditor.PhotoEditorView
import ja.burhanrashid52.photoeditor.PhotoFilter

/**
 * The image editor's tool strip. The filter tool lists a preview of every photo filter for the
 * image being edited and applies the one tapped; the image tool picks a picture in the gallery,
 * which ImageEditor adds over the photo when the result (REQ_CODE_IMAGE_EDITOR_GALLERY) comes back.
 */
class ImageEditorToolsActionHandler(
    private val activity: FragmentActivity,
    private val photoEditor: PhotoEditor,
    private val photoEditorView: PhotoEditorView,
    toolsView: View
) : FilterListener {

    private val filterPreviewContainer: LinearLayout = toolsView.findViewById(R.id.filterPreviewContainer)
    /**
     * This handler is the binder's listener, so a tapped preview reaches onFilterSelected.
     */
    private val filterPreviewBinder = FilterPreviewBinder(activity, filterPreviewContainer, this)

    init {
        toolsView.findViewById<View>(R.id.btnToolFilter).setOnClickListener { showFilters() }
        toolsView.findViewById<View>(R.id.btnToolAddImage).setOnClickListener {
            // The picked image comes back as the activity's result for this request code, not
            // through this class.
            GalleryActivity.start(activity, ImageEditor.REQ_CODE_IMAGE_EDITOR_GALLERY)
        }
    }

    /** A new image is being edited: its filter previews are not made yet and no filter applies. */
    fun reInit() {
        // Drops the previous image's previews so they are never shown for the new one.
        filterPreviewContainer.removeAllViews()
        photoEditor.setFilterEffect(PhotoFilter.NONE)
    }

    private fun showFilters() {
        // Nothing is listed while the editor has no image.
        val bitmap = photoEditorView.source.drawable?.toBitmap() ?: return
        // Previews are rebuilt on every opening of the tool; clearing first keeps them from piling
        // up.
        filterPreviewContainer.removeAllViews()
        filterPreviewBinder.bind(bitmap)
    }

    override fun onFilterSelected(photoFilter: PhotoFilter) {
        photoEditor.setFilterEffect(photoFilter)
    }
}
