/*
 * Builds a ChapterViewConfig from JSON in two passes. Plain Gson fills the simple fields first.
 * Then child_item_type_main and child_item_type_secondary are each parsed through
 * ChapterItemTypeSerializer into chapterChildItemType and chapterChildItemTypeSecondary, and
 * either one that comes back null falls back to ListSmall. An IllegalStateException is logged and
 * gives null.
 */
package com.cyterix.appbase.data.serializer

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.cyterix.appbase.ui.chapter.ChapterViewConfig
import com.cyterix.common.logging.Logger

import java.lang.reflect.Type

class ChapterConfigSerializer: JsonDeserializer<ChapterViewConfig> {

    override fun deserialize(
        json: JsonElement,
        typeOfT: Type?,
        context: JsonDeserializationContext
    ): ChapterViewConfig? {
        try {
            val chapterViewConfig = Gson().fromJson(json.asJsonObject, ChapterViewConfig::class.java)
            val rootJsonObj = json.asJsonObject

            val levelOneViewProperties = rootJsonObj.asJsonObject.get("child_item_type_main")
            val levelTwoViewProperties = rootJsonObj.asJsonObject.get("child_item_type_secondary")

            // The main and secondary levels are parsed separately, so each can pick a different
            // view type.
            chapterViewConfig.chapterChildItemType = getData(levelOneViewProperties)
                ?: ChapterViewConfig.ChapterViewType.ListSmall()
            chapterViewConfig.chapterChildItemTypeSecondary = getData(levelTwoViewProperties)
                ?: ChapterViewConfig.ChapterViewType.ListSmall()
            return chapterViewConfig
        } catch (e: IllegalStateException) {
            Logger.e("QuotesSerializer", e.message)
            return null
        }
    }

    /**
     * Plain Gson cannot choose a ChapterViewType subclass, so this Gson registers
     * ChapterItemTypeSerializer to dispatch on the element's child_item_type.
     */
    private fun getData(levelOneViewProperties: JsonElement): ChapterViewConfig.ChapterViewType?{
        val builder = GsonBuilder()
        builder.registerTypeAdapter(ChapterViewConfig.ChapterViewType::class.java,
            ChapterItemTypeSerializer()
        )
        val gson = builder.create()
        return gson.fromJson(levelOneViewProperties, ChapterViewConfig.ChapterViewType::class.java)
    }

}
