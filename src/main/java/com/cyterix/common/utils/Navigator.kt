package com.cyterix.common.utils

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri

object Navigator {

    /**
     * The store page of this app, as shared with others.
     */
    fun getMarketUrl(context: Context): String {
        return "https://play.google.com/store/apps/details?id=" + context.packageName
    }

    /**
     * Opens the store app on the package's page, or the store web page when no store app is
     * installed.
     */
    fun launchMarket(context: Context, packageName: String) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName"))
        // NEW_TASK lets a context that is not an activity start it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            val webIntent = Intent(
                Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=$packageName")
            )
            webIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            try {
                context.startActivity(webIntent)
            } catch (e: ActivityNotFoundException) {
            }
        }
    }

    /**
     * Offers the text to the apps that can send plain text.
     */
    fun shareText(activity: Activity, title: String, text: String) {
        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "text/plain"
        intent.putExtra(Intent.EXTRA_SUBJECT, title)
        intent.putExtra(Intent.EXTRA_TEXT, text)
        // The chooser shows the app picker every time, titled with the title.
        activity.startActivity(Intent.createChooser(intent, title))
    }

    /**
     * True when the package manager knows the package; from Android 11 on, the answer also depends
     * on which packages this app may see.
     */
    fun isPackagedInstalled(context: Context, packageName: String): Boolean {
        return try {
            // Flags 0: only whether the package is present matters.
            context.packageManager.getPackageInfo(packageName, 0)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }
}
