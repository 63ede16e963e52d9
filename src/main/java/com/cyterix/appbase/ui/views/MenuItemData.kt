/*
 * Immutable description of one menu row: a type code, a resource ID, a label, an optional smaller
 * label and an arrow flag.
 */
package com.cyterix.appbase.ui.views

data class MenuItemData(
        val type: Int,
        val resID: Int,
        val label: String,
        val labelSmall: String? = null,
        val showArrow: Boolean = false
)
