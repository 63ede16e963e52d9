package com.cyterix.appbase.repositories

import android.content.Context
import android.net.Uri
import com.cyterix.appbase.db.AppRoomDatabase
import com.cyterix.appbase.db.AppSharedPref
import com.cyterix.appbase.db.SharedPrefStorage
import com.cyterix.appbase.repositories.firebase.RealTimeHelper
import com.cyterix.appbase.utils.FileUtils
import com.cyterix.common.concurrent.AppCoroutineHelper
import com.cyterix.common.logging.Logger
import kotlinx.coroutines.launch

/**
 * Writes the current user's record: the signed-in user, else the guest user of this install.
 * Without either nothing is written.
 */
class UserInfoClient(private val context: Context) {
    private val TAG = "UserInfoClient"

    /**
     * Lazy, so no helper is made while there is no user to write for.
     */
    private val userInfo: IUserInfo by lazy { RealTimeHelper(context, null) }

    private fun getUserID(): String {
        val signedInUserID = AppSharedPref.signedInUserID.get(context)
        // The signed-in id wins over the guest id; both empty means no user yet.
        return if (signedInUserID.isNotEmpty()) signedInUserID else AppSharedPref.guestUserID.get(context)
    }

    /**
     * Returns whether the action ran, so callers set their flags only when a user exists.
     */
    private fun withUser(action: (String) -> Unit): Boolean {
        val userID = getUserID()
        if (userID.isEmpty()) {
            Logger.e(TAG, "No user yet")
            return false
        }
        action(userID)
        return true
    }

    fun updateValues(params: HashMap<String, String>) {
        withUser { userInfo.updateValues(it, params) }
    }

    /**
     * Marks the token as sent once it is written.
     */
    fun updatePushToken(token: String) {
        // Set as soon as the write is started; no server reply is awaited here.
        if (withUser { userInfo.updatePushToken(it, token) }) {
            AppSharedPref.pushTokenUpdated.set(context, true)
        }
    }

    fun sendFeedback(email: String, message: String) {
        withUser { userInfo.sendFeedback(it, email, message) }
    }

    /**
     * Writes the device and app attributes to the user's record.
     */
    fun updateContext() {
        updateValues(ContextCollector.getAttributes(context))
    }

    /**
     * Points the record's profile image at the stored profile photo and marks it uploaded.
     */
    fun uploadProfilePhoto() {
        val file = FileUtils.getProfileImageFile(context)
        // No photo file: nothing is written and the uploaded flag keeps its value.
        if (!file.exists()) return
        // The record gets the uri string of the local file.
        if (withUser { userInfo.updateUserProfile(it, Uri.fromFile(file).toString()) }) {
            AppSharedPref.isProfileImageUploaded.set(context, true)
        }
    }

    /**
     * Keeps the name locally too, where the app checks that the user has one, and in the stored
     * record that comments read.
     */
    fun updateUserName(name: String) {
        // Stored locally even without a user, so the name is kept until one exists.
        SharedPrefStorage.setProfileName(context, name)
        withUser {
            userInfo.updateUserName(it, name)
            // The stored record is updated off the calling thread.
            AppCoroutineHelper.singleThreadScope.launch { AppRoomDatabase.getDatabase(context)?.usersDAO()?.updateUserName(name, it) }
        }
    }
}
