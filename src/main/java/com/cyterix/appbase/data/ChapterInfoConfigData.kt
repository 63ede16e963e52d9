/*
 * Gson-mapped set of boolean flags, read from snake_case JSON keys such as show_divider, that
 * switch parts of the chapter display on or off.
 */
package com.cyterix.appbase.data

import com.google.gson.annotations.SerializedName

class ChapterInfoConfigData(
    @SerializedName("show_divider")
    var showDivider: Boolean,
    @SerializedName("show_chapter_info")
    var showChapterInfo: Boolean,
    @SerializedName("show_section_bg")
    var showSectionBG: Boolean,
    @SerializedName("display_last_item")
    var displayLastItem: Boolean,
    @SerializedName("do_not_display_empty_item")
    var doNotDisplayEmptyItem: Boolean,
)
