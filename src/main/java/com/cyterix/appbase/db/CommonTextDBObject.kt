/*
 * Maps tb_common_text rows: one nullable text value for each pair of key and language.
 */
package com.cyterix.appbase.db

import androidx.room.ColumnInfo
import androidx.room.Entity

@Entity(tableName = "tb_common_text", primaryKeys = ["text_key", "language"])
class CommonTextDBObject(
    @ColumnInfo(name = "text_key") var key: String,
    @ColumnInfo(name = "value") val value: String?,
    @ColumnInfo(name = "language") val language: String
)
