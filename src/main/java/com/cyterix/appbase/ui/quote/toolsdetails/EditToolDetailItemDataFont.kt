/*
 * Tool-detail item that pairs a font name with a font path string.
 */
package com.cyterix.appbase.ui.quote.toolsdetails

class EditToolDetailItemDataFont(val fontName :String,val fontPath :String): EditToolDetailItemData()
