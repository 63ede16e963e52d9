/*
 * Looks up display text by key in tb_common_text. It tries the user's quotes language first, then
 * the app's default language, then a fallback string. The sealed COLUMNVALUES objects bind each
 * key to the string resource used as that fallback.
 */
package com.cyterix.appbase.db

import android.content.Context
import com.cyterix.appbase.R

object CommentTextDBUtils {
    sealed class COLUMNVALUES(private val key:String, private val defaultValResID:Int) {
        object KeyChapterScreenTitle: COLUMNVALUES("chapter_title", R.string.chapter_screen_title_default)
        object KeyRatingDialogTitle : COLUMNVALUES("rating_d_title", R.string.rate_d_title)
        object KeyRatingDialogMsg : COLUMNVALUES("rating_d_msg", R.string.rate_d_summary)
        object QuoteTemplateScreenTitle :
            COLUMNVALUES("quote_template_screen_title", R.string.quotes_template_title)
        object QuoteCreateNewButton :
            COLUMNVALUES("quote_create_new_button", R.string.quote_create_new_quote)
        /**
         * A resource id of -1 means there is no fallback, so the result can be null. The call
         * resolves to the outer three-argument getTextFromDB.
         */
        fun getTextFromDB(context: Context): String? {
            val defaultVal = if(defaultValResID != -1) context.getString(defaultValResID) else null
            return getTextFromDB(context,key, defaultVal)
        }
    }

    /**
     * Runs up to two Room queries on the calling thread. For example, for KeyRatingDialogTitle it
     * tries rating_d_title in the quotes language, then in app_language, and finally returns the
     * text of R.string.rate_d_title. A row that is found but holds a null value also falls through
     * to the default.
     */
    fun getTextFromDB(context: Context, key: String, defaultVal:String? = null): String? {
        val db = AppRoomDatabase.getDatabase(context)
        val commonTextDAO = db?.commonTextDAO()
        var dbObj = commonTextDAO?.getText(key, SharedPrefStorage.getQuotesLanguage(context))
        // Fall back to the app's default language
        if(dbObj == null) {
            dbObj = commonTextDAO?.getText(key,context.getString(R.string.app_language))
        }

        return dbObj?.value ?: defaultVal
    }
}
