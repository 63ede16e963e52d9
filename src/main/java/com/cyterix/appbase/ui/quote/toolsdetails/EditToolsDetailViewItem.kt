/*
 * Contract for binding one tool item's data onto its row view.
 */
package com.cyterix.appbase.ui.quote.toolsdetails

interface EditToolsDetailViewItem {
    fun display(editToolDetailItemData: EditToolDetailItemData)
}
