/*
 * Tool-detail item holding a color string, with isColorPickerItem defaulting to false.
 */
package com.cyterix.appbase.ui.quote.toolsdetails

class EditToolDetailItemDataColor(val colorStr: String, val isColorPickerItem : Boolean = false) : EditToolDetailItemData()
