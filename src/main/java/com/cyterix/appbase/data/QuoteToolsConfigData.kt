/*
 * Holds which quote action buttons are shown, as booleans read by Gson from JSON keys of the form
 * show_..._btn.
 */
package com.cyterix.appbase.data

import com.google.gson.annotations.SerializedName

class QuoteToolsConfigData(@SerializedName("show_profile_btn") var showProfileBtn: Boolean,
                           @SerializedName("show_comments_btn") var showCommentsBtn: Boolean,
                           @SerializedName("show_favourites_btn") var showFavouritesBtn: Boolean,
                           @SerializedName("show_share_btn") var showShareBtn: Boolean,
                           @SerializedName("show_whatsapp_btn") var showWhatsAppBtn: Boolean,
                           @SerializedName("show_instagram_btn") var showInstagramBtn: Boolean,
                           @SerializedName("show_download_btn") var showDownloadBtn: Boolean,
                           @SerializedName("show_tags_btn") var showTagsBtn: Boolean,
                           @SerializedName("show_more_btn") var showMoreBtn: Boolean,
                           @SerializedName("show_my_list_btn") var showMyListBtn: Boolean)
