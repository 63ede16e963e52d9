package com.cyterix.appbase.db

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A tag with its image and colour; labels per language live in tb_tag_details.
 */
@Entity(tableName = "tb_tags")
class QuoteTagsDBObject(
    @PrimaryKey @ColumnInfo(name = "tag_id") var tagID: Int,
    @ColumnInfo(name = "tag") var tag: String?,
    @ColumnInfo(name = "img") var img: String?,
    @ColumnInfo(name = "color", defaultValue = "#0dbfb9") var color: String?
)
