/*
 * Open base type for the tool-detail item variants; it holds no data.
 */
package com.cyterix.appbase.ui.quote.toolsdetails

open class EditToolDetailItemData
