/*
 * Maps the font config JSON keys onto nested font mappings and a font-download map through Gson
 * annotations.
 */
package com.cyterix.appbase.data.fonts

import com.google.gson.annotations.SerializedName

import java.util.HashMap

class FontConfig (
    @SerializedName("fonts_mapping")
    var fontsMapping: HashMap<String, HashMap<String, FontConfigProperties>>,
    @SerializedName("fonts_to_download")
    var mapFontsToDownload: HashMap<String, String>
)
