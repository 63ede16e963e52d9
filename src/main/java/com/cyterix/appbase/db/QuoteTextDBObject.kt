/*
 * Room entity holding a quote's text in one language, so one quote can have one row per language.
 */
package com.cyterix.appbase.db

import androidx.room.ColumnInfo
import androidx.room.Entity

/**
 * The key is the pair of qID and language; the schema default of en fills language when an insert
 * omits it.
 */
@Entity(tableName = "QuoteTexts", primaryKeys = ["qID", "language"])
class QuoteTextDBObject(
    var qID: String,
    val titleText: String?,
    val contentText: String?,
    val authorText: String?,
    @ColumnInfo(name = "language", defaultValue = "en")
    val language: String,
    val fontResizeRatio: String?,
    val meaning: String?
)
