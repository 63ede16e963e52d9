/*
 * Wraps the empty-state container with two actions: one opens GalleryActivity to add an image, the
 * other opens the text editor with empty text to add a text. Each action passes its own request
 * code from the companion, so results from the two screens can be told apart. show and hide fade
 * the container only when its isShown state differs from the one wanted.
 */
package com.cyterix.appbase.ui.quote.toolsdetails

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import com.cyterix.appbase.R
import com.cyterix.appbase.ui.quote.ActivityQuoteTextEdit
import com.cyterix.appbase.ui.quote.imageviewer.GalleryActivity
import com.cyterix.baseui.utils.UiUtils

class ToolDetailsEmptyView(
    private val context: Activity,
    private val emptyView: ViewGroup
) {

    /**
     * Both ids must exist inside emptyView; otherwise constructing this class fails.
     */
    private val viewAddNewImage: View = emptyView.findViewById(R.id.tvAddNewImage)
    private val viewAddNewText: View = emptyView.findViewById(R.id.tvAddNewText)

    init {
        viewAddNewImage.setOnClickListener {
            //Invoke GalleryActivity to add a new image
            context.let {
                GalleryActivity.start(it, GALLERY_PICKER_ADD_NEW)
            }
        }

        viewAddNewText.setOnClickListener {
            //Invoke Edit Text screen to add a new text
            context.let {
                ActivityQuoteTextEdit.start(
                    it,
                    "",
                    TEXT_EDITOR_ADD_NEW
                )
            }
        }
    }

    fun hide() {
        // isShown also checks the ancestors' visibility, so if a parent is hidden this fade is
        // skipped, and show fades in again.
        if (emptyView.isShown) {
            UiUtils.visibilityWithFade(emptyView, false)
        }
    }

    fun show() {
        if (!emptyView.isShown) {
            UiUtils.visibilityWithFade(emptyView, true)
        }
    }

    companion object {
        /**
         * Request codes for the two launches; they must stay distinct from each other.
         */
        const val GALLERY_PICKER_ADD_NEW = 4910
        const val TEXT_EDITOR_ADD_NEW = 5910
    }
}
