/*
 * Deserializes the app config JSON with plain Gson, then parses its chapter_view_config subtree
 * again through ChapterConfigSerializer and assigns that result to chapterViewConfig, replacing
 * whatever plain Gson built there. An IllegalStateException, such as one from a root that is not
 * an object, is logged and gives null.
 */
package com.cyterix.appbase.data.serializer

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.cyterix.appbase.data.AppConfigData
import com.cyterix.appbase.ui.chapter.ChapterViewConfig
import com.cyterix.common.logging.Logger

import java.lang.reflect.Type

class AppConfigSerializer: JsonDeserializer<AppConfigData> {
    override fun deserialize(
        json: JsonElement,
        typeOfT: Type?,
        context: JsonDeserializationContext
    ): AppConfigData? {
        try {
            val appConfigData = Gson().fromJson(json.asJsonObject, AppConfigData::class.java)
            val rootJsonObj = json.asJsonObject

            // chapter view type/properties
            val chapterViewProperties = rootJsonObj.asJsonObject.get("chapter_view_config").toString()
            // The plain Gson used above has no adapter for ChapterViewConfig, so a second Gson
            // with ChapterConfigSerializer registered does the chapter part.
            val builder = GsonBuilder()
            builder.registerTypeAdapter(ChapterViewConfig::class.java,
                ChapterConfigSerializer()
            )
            val gson = builder.create()
            // If the key is absent, the Kotlin toString of the null element is the text "null",
            // which Gson parses to null.
            val chapterViewConfig = gson.fromJson(chapterViewProperties, ChapterViewConfig::class.java)
            appConfigData.chapterViewConfig = chapterViewConfig

            return appConfigData
        } catch (e: IllegalStateException) {
            Logger.e("AppConfigSerializer", e.message)
        }
        return null
    }

}
