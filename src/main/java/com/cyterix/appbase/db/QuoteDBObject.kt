/*
 * Room entity mapping one row of the Quotes table, keyed by qID; every other column is nullable,
 * and flags such as isReady and isFav are stored as 0 or 1.
 */
package com.cyterix.appbase.db

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "Quotes")
class QuoteDBObject(
    @PrimaryKey var qID: String,
    val jsonContent: String?,
    val themeColor: String?,
    var isReady: Boolean?,
    var views: Int?,
    var ownerID: String?,
    var isFav: Boolean?,
    var isHidden: Boolean?,
    var notificationType: String?,
    var tags: String?
)
