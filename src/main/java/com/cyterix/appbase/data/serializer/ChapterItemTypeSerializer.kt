/*
 * Turns an item-type JSON object into a concrete ChapterViewType. The child_item_type value picks
 * the subtype, and child_item_properties supplies its fields. For multi_level_list, the
 * level_one_item_type and level_two_item_type elements go through a new instance of this adapter,
 * so a level can itself be multi-level. A missing or unrecognized type keeps a default ListSmall,
 * and an IllegalStateException, such as one from an element that is not an object, is logged and
 * gives null.
 */
package com.cyterix.appbase.data.serializer

import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.cyterix.appbase.ui.chapter.ChapterViewConfig
import com.cyterix.common.logging.Logger

import java.lang.reflect.Type

class ChapterItemTypeSerializer: JsonDeserializer<ChapterViewConfig.ChapterViewType> {
    override fun deserialize(
        json: JsonElement,
        typeOfT: Type?,
        context: JsonDeserializationContext
    ): ChapterViewConfig.ChapterViewType? {
        try {
            val rootJsonObj = json.asJsonObject
            return getChildItem(rootJsonObj)
        } catch (e: IllegalStateException) {
            Logger.e("QuotesSerializer", e.message)
            return null
        }
    }

    /**
     * For example, {"child_item_type":"grid","child_item_properties":{...}} becomes a Grid filled
     * from the properties object.
     */
    private fun getChildItem(rootJsonObj: JsonObject): ChapterViewConfig.ChapterViewType {
        val childItemProperties = rootJsonObj.asJsonObject.get("child_item_properties")
        // A missing child_item_type gives null here, so the default ListSmall below
        // is kept.
        val childViewType = rootJsonObj.get("child_item_type")?.asString
        // The default covers any child_item_type value that none of the when branches matches.
        var childViewTypeData: ChapterViewConfig.ChapterViewType = ChapterViewConfig.ChapterViewType.ListSmall()
        when (childViewType) {
            "list_small" -> {
                // Leaf types need no custom adapter, so a bare Gson reads them straight from the
                // properties object.
                childViewTypeData = GsonBuilder().create().fromJson(
                    childItemProperties,
                    ChapterViewConfig.ChapterViewType.ListSmall::class.java
                )
            }
            "grid" -> {
                childViewTypeData = GsonBuilder().create().fromJson(
                    childItemProperties,
                    ChapterViewConfig.ChapterViewType.Grid::class.java
                )
            }
            "multi_level_list" -> {
                // get first level view type data
                val levelOneViewProperties = childItemProperties.asJsonObject.get("level_one_item_type")
                // get second level view type data
                val levelTwoViewProperties = childItemProperties.asJsonObject.get("level_two_item_type")
                // getData re-enters this adapter, so each level is dispatched on its own
                // child_item_type, and a level that parses to null becomes ListSmall.
                val levelOneItemType = getData(levelOneViewProperties) ?:  ChapterViewConfig.ChapterViewType.ListSmall()
                val levelTwoItemType = getData(levelTwoViewProperties) ?: ChapterViewConfig.ChapterViewType.ListSmall()
                // The same properties object also fills MultiLevelList's own plain fields before
                // the two parsed levels are assigned over parentViewType and childViewType.
                val chapterItemTypeData: ChapterViewConfig.ChapterViewType.MultiLevelList = GsonBuilder().create().fromJson(
                    childItemProperties,
                    ChapterViewConfig.ChapterViewType.MultiLevelList::class.java
                )
                chapterItemTypeData.parentViewType = levelOneItemType
                chapterItemTypeData.childViewType = levelTwoItemType
                childViewTypeData = chapterItemTypeData
            }
        }
        return childViewTypeData
    }

    /**
     * This builds a Gson with this adapter registered, which is what lets multi_level_list nest to
     * any depth.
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
