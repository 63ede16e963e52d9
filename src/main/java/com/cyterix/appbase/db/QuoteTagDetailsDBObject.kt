/*
 * Room entity for quoteTagDetails, one row per tagName, with an optional description and label and
 * a required language.
 */
package com.cyterix.appbase.db

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "quoteTagDetails")
class QuoteTagDetailsDBObject(
    @PrimaryKey val tagName: String,
    val description: String?,
    val label: String?,
    val language: String
)
