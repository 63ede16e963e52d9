/*
 * Lenient converters from text to numbers, booleans and colors that return a caller-supplied
 * default (or 0.0) instead of throwing, plus a random UUID string and a lowercase MD5 hex digest.
 * Each parser starts from the fallback, attempts the conversion in a try block and keeps the
 * fallback on any exception; nothing is shared between calls.
 */
package com.cyterix.appbase.utils

import android.graphics.Color
import android.widget.EditText
import com.cyterix.common.logging.Logger
import java.security.MessageDigest
import java.util.Locale
import java.util.UUID

object StringsHelper {

    /**
     * Null becomes the text "null" via toString() and fails to parse, returning defaultValue; " 42
     * " gives 42, while "4.2" or "3000000000" (above Int range) also fall back.
     */
    fun toInt(strValue: String?, defaultValue: Int): Int {
        var result = defaultValue
        try {
            result = strValue?.trim().toString().toInt()
        } catch (e: Exception) { }
        return result
    }

    /**
     * The result is null only when parsing fails and defaultValue is null.
     */
    fun toIntNull(strValue: String?, defaultValue: Int?): Int? {
        var result = defaultValue
        try {
            result = strValue?.trim().toString().toInt()
        } catch (e: Exception) { }

        return result
    }

    /**
     * Only null returns defaultValue: other text is true for "true" in any letter case and false
     * otherwise, so "yes" gives false even when the default is true.
     */
    fun toBoolean(strValue: String?, defaultValue: Boolean): Boolean {
        var result = defaultValue
        try {
            if (strValue != null) {
                result = strValue.trim().toBoolean()
            }
        } catch (e: Exception) { }
        return result
    }

    fun toFloat(strValue: String?, defaultValue: Float): Float {
        var result = defaultValue
        try {
            result = strValue?.trim().toString().toFloat()
        } catch (e: Exception) { }
        return result
    }

    fun toFloatWithNull(strValue: String?, defaultValue: Float?): Float? {
        var result = defaultValue
        try {
            result = strValue?.trim().toString().toFloat()
        } catch (e: Exception) { }
        return result
    }

    fun toLong(strValue: String?, defaultValue: Long): Long {
        var result = defaultValue
        try {
            result = strValue?.trim().toString().toLong()
        } catch (e: Exception) { }
        return result
    }

    /**
     * Input is not trimmed, and unknown names or formats make Color.parseColor throw, which keeps
     * the default.
     */
    fun toColor(strColor: String?, defaultColor: Int): Int {
        var result = defaultColor
        if(strColor.isNullOrEmpty()) {
            return result
        }

        try {
            result = Color.parseColor(strColor)
        } catch (e: Exception) { }

        return result
    }

    /**
     * Blank or unparsable text gives 0.0, which callers cannot tell apart from an entered zero;
     * parse failures are only logged.
     */
    fun parseString(editText: EditText): Double {
        val text = editText.text.toString().trim()
        if (text.isNotEmpty()) {
            try {
                return text.toDouble()
            } catch (e: Exception) {
                Logger.d("CalculatorFrag", e.message)
            }
        }
        return 0.0
    }

    fun parseString(strInput: String): Double {
        val text = strInput.trim()
        if (text.isNotEmpty()) {
            try {
                return text.toDouble()
            } catch (e: Exception) {
                Logger.d("CalculatorFrag", e.message)
            }
        }
        return 0.0
    }

    fun getRandomId(): String {
        return UUID.randomUUID().toString()
    }

    /**
     * Each of the 16 digest bytes becomes two hex digits (a negative byte such as -1 prints as
     * FF), giving 32 characters before lowercasing; any failure returns an empty string.
     */
    fun md5(toEncrypt: String): String {
        try {
            val md5Instance = MessageDigest.getInstance("md5")
            md5Instance.update(toEncrypt.toByteArray())
            val digest = md5Instance.digest()

            var result = ""
            for (i in digest.indices) {
                result += String.format("%02X", digest[i])
            }
            return result.lowercase(Locale.getDefault())
        } catch (exception: Exception) { }
        return ""
    }

    fun String.toMd5Hash(): String {
        return md5(this)
    }

    // Receiver forms of the parsers above, for callers that import them as extensions.
    @JvmName("toIntOf") fun String?.toInt(defaultValue: Int): Int = toInt(this, defaultValue)
    @JvmName("toBooleanOf") fun String?.toBoolean(defaultValue: Boolean): Boolean = toBoolean(this, defaultValue)
    @JvmName("toFloatWithNullOf") fun String?.toFloatWithNull(defaultValue: Float?): Float? = toFloatWithNull(this, defaultValue)
    @JvmName("toColorOf") fun String?.toColor(defaultColor: Int): Int = toColor(this, defaultColor)
}
