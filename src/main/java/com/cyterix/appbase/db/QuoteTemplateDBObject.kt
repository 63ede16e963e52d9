/*
 * Room entity for bgTemplates, one row per itemID, with a non-null price and an optional quoteID
 * and label.
 */
package com.cyterix.appbase.db

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "bgTemplates")
class QuoteTemplateDBObject(
    @PrimaryKey var itemID: String,
    val quoteID: String?,
    var price: Int,
    val label: String?
)
