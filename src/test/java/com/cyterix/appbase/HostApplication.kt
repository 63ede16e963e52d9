package com.cyterix.appbase

import android.content.ContentProvider
import android.content.pm.ProviderInfo
import androidx.core.content.FileProvider
import androidx.lifecycle.ViewModelProvider
import androidx.startup.InitializationProvider
import com.cyterix.appbase.db.AppRoomDatabase
import com.cyterix.baseui.config.DisplayConfig
import com.cyterix.common.concurrent.AppCoroutineHelper
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.squareup.picasso.PicassoProvider
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

/**
 * The host's part of starting the app under Robolectric (named in robolectric.properties): what a
 * device does before the app's own onCreate. It creates the content providers that the libraries'
 * manifests declare (Robolectric only creates a provider when it is first queried): Picasso's,
 * and androidx.startup's, which starts WorkManager. Robolectric keeps one class
 * loader for many tests, so it also drops what a new process would not hold: the app's and the
 * stand-ins' and the libraries' singletons.
 */
class HostApplication : MApplication() {
    /**
     * All of this runs before super.onCreate(), as a device starts providers before the app's
     * onCreate.
     */
    override fun onCreate() {
        // What the last test left on the app's one background thread ends before its database closes.
        runBlocking { AppCoroutineHelper.singleThreadScope.launch {}.join() }
        // Closed, then dropped, so the next test opens its own database.
        val database = staticField(AppRoomDatabase::class.java, "INSTANCE")
        (database.get(null) as AppRoomDatabase?)?.close()
        database.set(null, null)
        staticField(AppContext::class.java, "instance").set(null, null)
        staticField(DisplayConfig::class.java, "instance").set(null, null)
        // Its one factory keeps the first Application, and would hand it to every AndroidViewModel.
        staticField(ViewModelProvider.AndroidViewModelFactory::class.java, "sInstance").set(null, null)
        (staticField(FileProvider::class.java, "sCache").get(null) as MutableMap<*, *>).clear()
        FirebaseDatabase.resetInstance()
        FirebaseRemoteConfig.resetInstance()
        // Signing out keeps the auth instance but drops the user the last test signed in.
        FirebaseAuth.getInstance().signOut()
        // Authorities follow each library's manifest: the application ID, then a suffix.
        attach(PicassoProvider(), "$packageName.com.squareup.picasso")
        attach(InitializationProvider(), "$packageName.androidx-startup")
        super.onCreate()
    }

    private fun attach(provider: ContentProvider, authority: String) {
        // attachInfo also runs the provider's onCreate.
        provider.attachInfo(this, ProviderInfo().also {
            it.authority = authority
            it.packageName = packageName
            it.name = provider.javaClass.name
        })
    }

    /**
     * The fields are private; a renamed field throws NoSuchFieldException.
     */
    private fun staticField(owner: Class<*>, name: String) =
        owner.getDeclaredField(name).also { it.isAccessible = true }
}
