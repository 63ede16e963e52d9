/*
 * Holds the display options for chapter screens, with SerializedName giving the JSON keys for the
 * background string and the flags. ChapterViewType is a closed set of layouts that the adapters
 * and view holders switch on. The two item-type fields are vars, while the other fields are fixed
 * once the object is built.
 */
package com.cyterix.appbase.ui.chapter

import com.google.gson.annotations.SerializedName

class ChapterViewConfig private constructor(
    var chapterChildItemType: ChapterViewType,
    var chapterChildItemTypeSecondary: ChapterViewType,
    @SerializedName("secondary_screen_bg")
    val secondaryScreenBG: String,
    @SerializedName("show_icon")
    val showIcon: Boolean,
    @SerializedName("show_arrow")
    val showArrow: Boolean,
    @SerializedName("display_tabs")
    val displayTabs: Boolean,
    @SerializedName("include_parent_chapters_to_children")
    val includeParentChaptersToChildren: Boolean,
    @SerializedName("view_children_list_if_available")
    val viewChildrenListIfAvailable: Boolean
) {
    sealed class ChapterViewType private constructor() {
        class ListLarge : ChapterViewType()

        class ListSmall(
            @SerializedName("show_icon")
            val showIcon: Boolean = true
        ) : ChapterViewType()

        class Grid(
            @SerializedName("columns")
            val columns: Int = 2
        ) : ChapterViewType()

        /**
         * Nests two view types, one for parent rows and one for child rows, and each defaults to
         * ListSmall.
         */
        class MultiLevelList(
            var parentViewType: ChapterViewType = ListSmall(),
            var childViewType: ChapterViewType = ListSmall()
        ) : ChapterViewType()
    }
}
