/*
 * Callbacks the full tool view uses for done, cancel and original-image replacement.
 */
package com.cyterix.appbase.ui.quote.toolsdetails

interface ToolDetailsFullViewListener {
    val originalImageUrl: String?
    fun onCancelClick()
    fun onDoneClick()
    fun onUseOriginalImage(originalImage:String?)
}
