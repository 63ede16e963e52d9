/*
 * Bundles a quote with its optional stored template and an optional label text.
 */
package com.cyterix.appbase.data

import com.cyterix.appbase.db.QuoteTemplateDBObject

data class QuotesTemplateData(
    val quoteData: QuoteData,
    val quoteTemplateDBObject: QuoteTemplateDBObject?,
    val labelTextValue: String?,
)
