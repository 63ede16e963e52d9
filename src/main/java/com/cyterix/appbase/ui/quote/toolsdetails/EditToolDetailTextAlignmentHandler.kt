/*
 * Wires the three text alignment buttons in a container. Each button carries its alignment as a
 * string tag, and a click passes that tag to EditToolsDetailsListHandler.onTextAlignmentSelected
 * and then notifies the property change callback.
 */
package com.cyterix.appbase.ui.quote.toolsdetails

import android.view.View
import android.view.ViewGroup
import com.cyterix.appbase.R
import com.cyterix.appbase.data.QuoteTextProperties
import com.cyterix.appbase.ui.quote.QuoteEditPropertyChangeCallback

object EditToolDetailTextAlignmentHandler {

    fun setUp(
        propertyChangeCallback: QuoteEditPropertyChangeCallback,
        containerView: ViewGroup,
        quoteTextProperties: QuoteTextProperties,
        editToolsDetailsListHandler: EditToolsDetailsListHandler
    ) {
        val btnAlignmentLeft = containerView.findViewById<View>(R.id.btnTextAlignLeft)
        val btnAlignmentCenter = containerView.findViewById<View>(R.id.btnTextAlignCenter)
        val btnAlignmentRight = containerView.findViewById<View>(R.id.btnTextAlignRight)
        // The tags are the only link between a button and its alignment, and onBtnClick casts them
        // to String, so each one must be set before any click.
        btnAlignmentLeft.tag = "left"
        btnAlignmentCenter.tag = "center"
        btnAlignmentRight.tag = "right"
        btnAlignmentLeft.setOnClickListener { onBtnClick(it,editToolsDetailsListHandler, propertyChangeCallback) }
        btnAlignmentCenter.setOnClickListener { onBtnClick(it,editToolsDetailsListHandler, propertyChangeCallback) }
        btnAlignmentRight.setOnClickListener { onBtnClick(it,editToolsDetailsListHandler, propertyChangeCallback) }
    }

    private fun onBtnClick(
        view: View,
        editToolsDetailsListHandler: EditToolsDetailsListHandler,
        propertyChangeCallback: QuoteEditPropertyChangeCallback
    ) {

        // The selection is applied before the callback fires; for example, a click on the center
        // button passes "center".
        editToolsDetailsListHandler.onTextAlignmentSelected(view.tag as String)
        propertyChangeCallback.onPropertyChanged()
    }
}
