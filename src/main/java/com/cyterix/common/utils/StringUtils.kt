package com.cyterix.common.utils

import android.content.Context
import android.text.Spanned
import androidx.core.content.pm.PackageInfoCompat
import androidx.core.text.HtmlCompat
import java.io.InputStream
import java.io.UnsupportedEncodingException
import java.net.URLDecoder

object StringUtils {

    fun fromHtml(html: String): Spanned {
        // LEGACY mode separates block elements with two newlines, as Html.fromHtml did before
        // Android N.
        return HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_LEGACY)
    }

    /** The installed version name, e.g. "1.2.0". */
    fun getAppVersion(context: Context): String {
        // versionName may be null; it reads as an empty string.
        return context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
    }

    fun getVersionCode(context: Context): Long {
        // On API 28 and up, the long code joins versionCodeMajor and versionCode.
        return PackageInfoCompat.getLongVersionCode(
            context.packageManager.getPackageInfo(context.packageName, 0)
        )
    }

    /**
     * Reads the whole stream as UTF-8 text and closes it.
     */
    fun getStringFromStream(stream: InputStream): String {
        return stream.bufferedReader(Charsets.UTF_8).use { it.readText() }
    }

    /**
     * URL-decodes (UTF-8) a value sent by the server in URL-encoded form.
     */
    @Throws(UnsupportedEncodingException::class)
    fun decode(value: String): String {
        // '+' also becomes a space.
        return URLDecoder.decode(value, "UTF-8")
    }

    fun getApplicationName(context: Context): String {
        // loadLabel falls back to the package name when no label is set.
        return context.applicationInfo.loadLabel(context.packageManager).toString()
    }
}
