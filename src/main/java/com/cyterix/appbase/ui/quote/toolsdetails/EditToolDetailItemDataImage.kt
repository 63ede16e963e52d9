/*
 * Tool-detail item carrying only an image path string.
 */
package com.cyterix.appbase.ui.quote.toolsdetails

class EditToolDetailItemDataImage(val imagePath :String) : EditToolDetailItemData()
