package com.cyterix.appbase

import android.app.Application
import android.content.Context
import com.google.firebase.FirebaseApp
import com.google.gson.GsonBuilder
import com.cyterix.appbase.data.AppConfigData
import com.cyterix.appbase.data.serializer.AppConfigSerializer
import com.cyterix.appbase.ui.quote.FontsProvider
import com.cyterix.appbase.utils.FileUtils

/**
 * The manifest's application. It holds the app config, parsed once from the shipped asset.
 */
open class MApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        // Firebase needs its default app before any messaging call; its options come from the
        // app's resources, and without them this does nothing.
        FirebaseApp.initializeApp(this)
        // Reads the config on the main thread at start; a missing asset throws here and the app
        // fails to start.
        FontsProvider.downloadFonts(this, getAppConfig(this).fontsConfig.mapFontsToDownload)
    }

    companion object {
        private const val CONFIG_FILE_NAME = "app_config.json"

        @Volatile
        private var appConfigData: AppConfigData? = null

        /**
         * Once set, the value is returned without the lock; the check inside the lock keeps racing
         * callers from parsing the asset twice.
         */
        fun getAppConfig(context: Context): AppConfigData {
            appConfigData?.let { return it }
            synchronized(this) {
                return appConfigData ?: parseConfig(context).also { appConfigData = it }
            }
        }

        private fun parseConfig(context: Context): AppConfigData {
            val json = FileUtils.getStringFromAssetFile(context.applicationContext, CONFIG_FILE_NAME)
                ?: throw IllegalStateException("Missing asset $CONFIG_FILE_NAME")
            val gson = GsonBuilder()
                .registerTypeAdapter(AppConfigData::class.java, AppConfigSerializer())
                .create()
            // The registered serializer decides how the JSON maps to AppConfigData.
            return gson.fromJson(json, AppConfigData::class.java)
        }
    }
}
