/*
 * Groups string keys for quote screens: child item kinds, the full-screen value
 * QuoteScreenSizeAligner checks, reference ids for layers and labels, and owner ids.
 */
package com.cyterix.appbase.ui.quote

object QuoteConstants {

    enum class QuoteViewChildItemType{
        IMAGE, TEXT
    }

    object QuoteScreenType{
        const val FULL_SCREEN = "full_screen"
    }

    object ReferenceIds{

        const val IMAGE_BG = "image_bg"
        const val BG_LEVEL1 = "bg_level1"
        const val BG_OVERLAY = "bg_overlay"
        const val REFERENCE_ID_RUNTIME_ADDED = "runtime_reference_id"

        const val AUTHOR = "author"
        const val TITLE = "title"
        const val LABEL = "label"
        const val ICON = "icon"

        const val TOP_OVERLAY = "top_overlay"
    }

    object OwnerID{
        const val ADMIN = "-1"
        const val USER = "-2"
    }
}
