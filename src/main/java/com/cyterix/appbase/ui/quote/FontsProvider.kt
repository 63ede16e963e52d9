/*
 * Looks up per-font, per-language settings in the app config and downloads font files in the
 * background. getLineSpacing and getAssetFontPath both go through getFontDetailsForLanguage and
 * fall back to 1 and the Roboto Regular path when no entry is found. An entry marked
 * FONT_PATH_FROM_FILE resolves to a file from FontFactory. That path is cached only once the file
 * exists. downloadFonts writes those files, so a font asked for before its download finishes gets
 * the default path and is looked up again on the next call.
 */
package com.cyterix.appbase.ui.quote

import android.content.Context
import com.cyterix.appbase.AppContext
import com.cyterix.appbase.MApplication
import com.cyterix.appbase.data.fonts.FontConfigProperties
import com.cyterix.appbase.utils.FileUtils
import com.cyterix.baseui.customviews.FontFactory
import com.cyterix.common.logging.Logger
import java.io.File
import java.util.HashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

object FontsProvider {
    /**
     * Keyed by font name alone, not by language, and holds only paths of files that were found to
     * exist.
     */
    private val filePathsFontCache = hashMapOf<String, String>()

    fun getLineSpacing(context: Context, fontName: String, language: String): Float {
        val fontDetailsForLanguage = getFontDetailsForLanguage(context, fontName, language)
        val defaultFontPath = FontFactory.FONT_DETAILS.ROBOTO_REGULAR.fontPath
        // Returns 1 when there is no config entry for the font name or the language.
        return fontDetailsForLanguage?.getLineSpacing() ?: 1f
    }

    fun getAssetFontPath(context: Context, fontName: String, language: String): String {
        val fontDetailsForLanguage = getFontDetailsForLanguage(context, fontName, language)
        val defaultFontPath = FontFactory.FONT_DETAILS.ROBOTO_REGULAR.fontPath
        return fontDetailsForLanguage?.let {
            val fontPath = it.fontPath
            val fontName = it.fontName
            // This marker means the font comes from a downloaded file rather than from the asset
            // path held in the config.
            if (fontPath == FontFactory.FONT_PATH_FROM_FILE) {
                if (filePathsFontCache.containsKey(fontName)) {
                    filePathsFontCache[fontName]!!
                } else {
                    val fontFile: File = FontFactory.getFileForFont(context, fontName)
                    if (fontFile.exists()) {
                        filePathsFontCache[fontName] = fontFile.toString()
                        Logger.d("FontsProvider", "Adding to file cache font name = $fontName, language = $language, path = ${fontFile.toString()}")
                        fontFile.toString()
                    } else {
                        // A missing file is not cached, so a later call checks the disk again.
                        defaultFontPath
                    }
                }
            } else {
                fontPath
            }
        } ?: defaultFontPath
    }

    private fun getFontDetailsForLanguage(context: Context, fontName: String, language: String): FontConfigProperties? {
        // The mapping is keyed by font name and then by language.
        val fontsConfig: HashMap<String, HashMap<String, FontConfigProperties>> = MApplication.getAppConfig(context.applicationContext).fontsConfig.fontsMapping
        val fontLanguageMap = fontsConfig[fontName]
        // Returns null if either the font name or the language is missing from the mapping.
        return fontLanguageMap?.get(language)
    }

    fun downloadFonts(context: Context, mapFontsToDownload: HashMap<String, String>) {
        mapFontsToDownload.entries.forEach {
            val fontName = it.key
            val urlToDownloadFrom = it.value
            // Entries with an empty name or URL are skipped, as are fonts that FontFactory reports
            // as already downloaded.
            if (fontName.isNotEmpty()) {
                if (urlToDownloadFrom.isNotEmpty()) {
                    val isDownloaded = FontFactory.checkIfFontDownloaded(context, fontName)
                    if (isDownloaded.not()) {
                        // Each font gets its own coroutine on the IO dispatcher in GlobalScope, so
                        // downloads run at the same time, are not tied to the caller, and this
                        // function returns before any of them finishes.
                        GlobalScope.launch(Dispatchers.IO) {
                            val fileToWriteTo = FontFactory.getFileForFont(context, fontName)
                            Logger.d("FontsProvider", "Downloading font $fontName with url $urlToDownloadFrom ...")
                            try {
                                // execute() blocks until the response arrives, which runs on the
                                // IO thread here. A null body writes nothing and logs nothing.
                                val response = AppContext.getInstance(context).appApiService.download(urlToDownloadFrom).execute()
                                val body = response.body()
                                if (body != null)
                                    FileUtils.writeResponseToFile(body, fileToWriteTo)
                            } catch (e : Exception) {
                                Logger.e("FontsProvider", "Download $fontName with url $urlToDownloadFrom failed")
                            }
                        }
                    }
                }
            }
        }
    }
}
