/*
 * Gson-mapped flags choosing which menu entries appear: language, reminder, feedback, rate, share
 * app, privacy in user settings, and tags in the menu.
 */
package com.cyterix.appbase.data

import com.google.gson.annotations.SerializedName

class MenuViewConfigData(
    @SerializedName("show_item_language")
    var showItemLanguage: Boolean,
    @SerializedName("show_item_reminder")
    var showItemReminder: Boolean,
    @SerializedName("show_item_feedback")
    var showItemFeedback: Boolean,
    @SerializedName("show_item_rate")
    var showItemRate: Boolean,
    @SerializedName("show_item_share_app")
    var showItemShareApp: Boolean,
    @SerializedName("show_item_privacy_in_user_settings")
    var showPrivacyInUserSettings: Boolean,
    @SerializedName("show_tags_in_menu")
    var showTagsInMenu: Boolean,
)
