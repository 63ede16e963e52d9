/*
 * Holds the app configuration read from JSON by Gson. Each @SerializedName maps a snake_case JSON
 * key onto a constructor property. The swipe mode and the two screen-type strings are kept in
 * private raw fields. Public getters expose them after replacing missing or unexpected values with
 * defaults, so callers never see the raw JSON values.
 */
package com.cyterix.appbase.data

import com.google.gson.annotations.SerializedName
import com.cyterix.appbase.data.fonts.FontConfig
import com.cyterix.appbase.ui.chapter.ChapterViewConfig
import com.cyterix.appbase.ui.quote.TextBackgroundImageData

class AppConfigData(
		var chapterViewConfig: ChapterViewConfig,
		@SerializedName("chapter_info_config")
		var chapterInfoConfigData: ChapterInfoConfigData,
		@SerializedName("quote_tools_config")
		var quoteToolsConfigData: QuoteToolsConfigData,
		@SerializedName("my_lists_tools_config")
		var myListToolsConfigData: QuoteToolsConfigData?,
		@SerializedName("quote_menus_config")
		var menuViewConfigData: MenuViewConfigData,
		@SerializedName("intro_quotes")
		var arrIntroQuotes: ArrayList<String>,
		@SerializedName("app_start_chapter_id")
		var appStartChapterID: String,
		@SerializedName("supported_languages")
		var arrSupportedLanguages: ArrayList<String>,
		@SerializedName("fonts")
		var fontsConfig: FontConfig,
		@SerializedName("text_backgrounds")
		var arrTextBackgrounds: ArrayList<TextBackgroundImageData>,
		@SerializedName("image_library")
		var arrImageLibrary: ArrayList<String>,
		@SerializedName("frame_images")
		var arrFrames: ArrayList<QuoteFrameData>?,
		@SerializedName("home_menu_visibility_state")
		var homeMenuVisibilityState: Int,
		@SerializedName("show_quote_tools")
		var showQuoteTools: Boolean,
		@SerializedName("is_app_chapter_type")
		var isAppChapterType: Boolean,
		@SerializedName("is_editable")
		var isQuoteEditable: Boolean,
		@SerializedName("show_create_new")
		var showCreateNew: Boolean,
		@SerializedName("show_chapter_info_bg")
		var showChapterInfoBG: Boolean,
		@SerializedName("show_chapter_info")
		var showChapterInfo: Boolean,
		@SerializedName("show_language_screen_on_launch")
		var showLanguageScreenOnLaunch: Boolean,
		@SerializedName("swipe_mode")
		private var _swipeMode: String? = null,
		@SerializedName("show_my_cards_icon")
		var showMyCardsIcon: Boolean,
		@SerializedName("show_create_new_in_my_screen")
		var showCreateNewInMyList: Boolean,
		@SerializedName("show_create_new_in_main_screen")
		var showCreateNewInMainScreen: Boolean,
		@SerializedName("quote_reminder_time_minutes")
		var quoteReminderTimeMinutes: Int,
		@SerializedName("quote_daily_task_time_minutes")
		var quoteDailyTaskTimeMinutes: Int,
		@SerializedName("premium_feature_info")
		var premiumFeatureInfoConfig: HashMap<String, PremiumFeatureInfoConfigData>?,
		@SerializedName("notification_settings")
		var notificationSettings: NotificationSettingsConfigData?,
		@SerializedName("quote_screen_type")
		private var _quoteScreenType: String?,
		@SerializedName("quote_editor_screen_type")
		private var _quoteEditorType: String?
) {

	// Only the exact value "horizontal" yields "horizontal". Null, "Horizontal" or any other
	// string yields "vertical".
	val swipeMode: String
		get() = if (_swipeMode == "horizontal") "horizontal" else "vertical"

	// A null or empty value becomes "full_screen". Any other string passes through unchecked, so
	// "dialog" returns "dialog". The type is declared nullable, yet this getter never returns
	// null.
	val quoteScreenType: String?
		get() = if (_quoteScreenType.isNullOrEmpty()) "full_screen" else _quoteScreenType

	// Follows the same defaulting rule as quoteScreenType, but reads the editor value.
	val quoteEditorScreenType: String?
		get() = if (_quoteEditorType.isNullOrEmpty()) "full_screen" else _quoteEditorType
}
