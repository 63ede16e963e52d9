/*
 * Tool-detail item that carries only a color string, colorStr.
 */
package com.cyterix.appbase.ui.quote.toolsdetails

class EditToolDetailItemDataColorImage(val colorStr: String) : EditToolDetailItemData()
