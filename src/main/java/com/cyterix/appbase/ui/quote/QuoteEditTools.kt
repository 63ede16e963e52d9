/*
 * Lists the quote editor's tools in general, text, image and view groups, each with a name string,
 * an icon drawable, a label string and a tint flag that defaults to true. Several entries share an
 * icon, such as add new, line spacing and image background color all using the text icon, so an
 * icon alone does not identify a tool.
 */
package com.cyterix.appbase.ui.quote

import com.cyterix.appbase.R

enum class QuoteEditTools (val tooleName:String, val iconResID:Int, val textResID:Int, val shouldApplyImageTint:Boolean = true){
    TOOL_TYPE_ADD_NEW("add_new", R.drawable.ic_edit_tool_text, R.string.quote_edit_tools_add_new),
    TOOL_TYPE_POSITION("position", R.drawable.ic_edit_tool_position, R.string.quote_edit_tools_position),
    /**
     * This name is upper case, unlike the others, so any lookup by name must match that case
     * exactly.
     */
    TOOL_TYPE_ALPHA("ALPHA", R.drawable.ic_edit_tool_position, R.string.quote_edit_tools_alpha),

    TOOL_TYPE_TEXT_EDIT("text_edit", R.drawable.ic_edit_tool_text, R.string.quote_edit_tools_text_edit),
    TOOL_TYPE_TEXT_BACKGROUND_IMAGE("text_bg_image", R.drawable.ic_edit_tool_text_bg, R.string.quote_edit_tools_text_bg_image),
    TOOL_TYPE_TEXT_COLOR("text_color", R.drawable.ic_edit_tool_color, R.string.quote_edit_tools_text_color),
    TOOL_TYPE_TEXT_FONT("text_font", R.drawable.ic_edit_tool_font, R.string.quote_edit_tools_text_font),
    TOOL_TYPE_TEXT_FONT_SIZE("text_font_size", R.drawable.ic_edit_tool_text_size, R.string.quote_edit_tools_text_size),
    TOOL_TYPE_TEXT_STROKE("text_stroke", R.drawable.ic_edit_tool_text_stroke, R.string.quote_edit_tools_text_stroke),
    TOOL_TYPE_TEXT_LINE_SPACING("text_line_space", R.drawable.ic_edit_tool_text, R.string.quote_edit_tools_text_line_space),
    TOOL_TYPE_TEXT_ALIGNMENT("text_alignment", R.drawable.ic_edit_tool_text_align, R.string.quote_edit_tools_text_alignment),

    TOOL_TYPE_IMAGE_SRC("img_src", R.drawable.ic_edit_tool_img_src, R.string.quote_edit_tools_img_src),
    TOOL_TYPE_IMAGE_BACKGROUND_COLOR("img_bg_color", R.drawable.ic_edit_tool_text, R.string.quote_edit_tools_img_bg_color),
    TOOL_TYPE_IMAGE_FRAME("img_frame", R.drawable.ic_edit_tool_img_frame, R.string.quote_edit_tools_img_frame),

    TOOL_TYPE_IMAGE_FILTER("img_filter", R.drawable.ic_edit_tool_img_filter, R.string.quote_edit_tools_img_filter),
    /**
     * The only entry that turns off tinting, so its icon shows in its own colors.
     */
    TOOL_TYPE_IMAGE_FILTER_PIXELATE("img_filter_pixelate", R.drawable.ic_edit_tool_img_filter_pixelate, R.string.quote_edit_tools_img_filter_pixelate, false),

    TOOL_TYPE_IMAGE_CROP("img_crop", R.drawable.ic_edit_tool_img_crop, R.string.quote_edit_tools_img_crop),


    TOOL_TYPE_ROTATE_VIEW("view_rotate", R.drawable.ic_edit_tool_view_rotate, R.string.quote_edit_tools_view_rotate),
    TOOL_TYPE_DELETE_VIEW("view_delete", R.drawable.ic_edit_tool_delete_view, R.string.quote_edit_tools_view_delete),
}
