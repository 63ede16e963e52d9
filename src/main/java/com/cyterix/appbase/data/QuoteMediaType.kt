/*
 * Quote media kinds; the JSON strings "photo", "gif" and "video" map to constants holding the same
 * string.
 */
package com.cyterix.appbase.data

import com.google.gson.annotations.SerializedName

enum class QuoteMediaType(val mediaType:String) {
        @SerializedName("photo")
        PHOTO("photo"),
        @SerializedName("gif")
        GIF("gif"),
        @SerializedName("video")
        VIDEO("video")
    }
