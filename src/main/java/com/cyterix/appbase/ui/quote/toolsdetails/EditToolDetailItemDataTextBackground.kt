/*
 * Tool-detail item holding a background resource string and a text color, with isNoBackgroundItem
 * defaulting to false.
 */
package com.cyterix.appbase.ui.quote.toolsdetails

class EditToolDetailItemDataTextBackground(
    val textBackGroundResIDString: String,
    val textColor: Int,
    val isNoBackgroundItem: Boolean = false
) : EditToolDetailItemData()
