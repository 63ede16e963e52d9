/*
 * Lists the kinds of tool the image editor can offer.
 */
package com.cyterix.appbase.ui.views.imageeditor.tools

enum class ToolType {
    SHAPE,
    TEXT,
    ERASER,
    FILTER,
    EMOJI,
    STICKER
}
