/*
 * Tool-detail item that pairs an image path with its QuoteFrameData.
 */
package com.cyterix.appbase.ui.quote.toolsdetails

import com.cyterix.appbase.data.QuoteFrameData

class EditToolDetailItemDataFrame(val imagePath :String,val quoteFrameData: QuoteFrameData) : EditToolDetailItemData()
