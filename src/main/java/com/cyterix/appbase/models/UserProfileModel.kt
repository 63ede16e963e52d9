package com.cyterix.appbase.models

import android.app.Activity
import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.firebase.ui.auth.data.model.FirebaseAuthUIAuthenticationResult
import com.google.firebase.auth.FirebaseAuth
import com.cyterix.appbase.comments.db.UsersDBObject
import com.cyterix.appbase.comments.network.RealTimeComments
import com.cyterix.appbase.db.AppRoomDatabase
import com.cyterix.appbase.db.AppSharedPref
import com.cyterix.appbase.db.SharedPrefStorage
import com.cyterix.appbase.repositories.BasicGInfo
import com.cyterix.appbase.repositories.ContextCollector
import com.cyterix.appbase.repositories.callback.IUserDetailFetchListener
import com.cyterix.appbase.repositories.firebase.RealTimeHelper
import com.cyterix.appbase.repositories.firebase.RealTimeHelperBase
import com.cyterix.common.logging.Logger
import com.cyterix.common.utils.NetworkUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * The user of this install: an anonymous guest from the first start, and a signed-in user after
 * a sign-in; plus the records of other users.
 */
class UserProfileModel(application: Application) : AndroidViewModel(application) {
    private val TAG = "UserProfileModel"

    val liveUserLoginStatus = MutableLiveData<Boolean>()
    /** The user id whose profile changed; empty after a sign-out. */
    val liveProfileChange = MutableLiveData<String>()
    val liveUserDetail = MutableLiveData<UsersDBObject>()
    private val liveUsersListDetail = MutableLiveData<ArrayList<UsersDBObject>>()

    private val app: Application get() = getApplication()

    fun getLiveUsersListDetail(): MutableLiveData<ArrayList<UsersDBObject>> = liveUsersListDetail

    /**
     * Makes sure this install has a guest user. The first time its record is written with the
     * device attributes and the push token; the location details refresh on their own delay.
     */
    fun anonymousSignIn(activity: Activity) {
        val auth = FirebaseAuth.getInstance()
        val user = auth.currentUser
        // Any current user, guest or signed in, is reused; no new anonymous sign-in is started.
        if (user != null) {
            onGuestUser(user.uid)
            return
        }
        // The listener is tied to the activity and is removed once the activity stops.
        auth.signInAnonymously().addOnCompleteListener(activity) { task ->
            val uid = auth.currentUser?.uid
            if (task.isSuccessful && uid != null) onGuestUser(uid)
            else Logger.e(TAG, "Anonymous sign in failed ${task.exception?.message}")
        }
    }

    private fun onGuestUser(uid: String) {
        // Only the first user id seen becomes the guest id, so the record is written once per
        // install.
        if (AppSharedPref.guestUserID.get(app).isEmpty()) {
            AppSharedPref.guestUserID.set(app, uid)
            GlobalScope.launch(Dispatchers.IO) {
                RealTimeHelper(app, null).updateUserID(uid, ContextCollector.getAttributes(app))
                ContextCollector.sendPushToken(app)
            }
        }
        // Runs on every call, not only on the first start.
        BasicGInfo(app).update()
    }

    /**
     * After the sign-in screen: the guest's record is merged into the signed-in user's, whose
     * name becomes the profile name unless one is set. Posts the login status either way.
     */
    fun processLoginResult(result: FirebaseAuthUIAuthenticationResult) {
        val user = FirebaseAuth.getInstance().currentUser
        // A cancelled sign-in screen or no current user posts false without touching the stored
        // ids.
        if (result.resultCode != Activity.RESULT_OK || user == null) {
            Logger.e(TAG, "Sign in did not complete, code ${result.resultCode}")
            liveUserLoginStatus.postValue(false)
            return
        }
        val uid = user.uid
        val guestUserID = AppSharedPref.guestUserID.get(app)
        // Null when there is no guest or the guest is this same user, so a record is never merged
        // into itself.
        val oldUserID = if (guestUserID.isEmpty() || guestUserID == uid) null else guestUserID
        // A sign-in screen result without a provider is sent as "unknown".
        val providerType = result.idpResponse?.providerType ?: "unknown"
        val realTimeHelper = RealTimeHelper(app, null)
        realTimeHelper.loginUser(uid, user.displayName, user.email, providerType, oldUserID,
            object : RealTimeHelperBase.CompleteListener {
                override fun onComplete(success: Boolean, extra: Any?) {
                    if (!success) {
                        Logger.e(TAG, "Login failed $extra")
                        liveUserLoginStatus.postValue(false)
                        return
                    }
                    // Stored only after the server write succeeds; a failed login leaves the
                    // stored signed-in id as it was.
                    AppSharedPref.signedInUserID.set(app, uid)
                    ContextCollector.sendPushToken(app)
                    realTimeHelper.getUserDetails(uid, object : IUserDetailFetchListener {
                        override fun onUserDetailFetchComplete(userID: String, user: UsersDBObject?) {
                            val name = user?.userName
                            // A profile name already set on this device wins over the name on the
                            // server.
                            if (!isUserNameExists(app) && !name.isNullOrEmpty()) {
                                SharedPrefStorage.setProfileName(app, name)
                            }
                            // Posted even when the record could not be read, since the login
                            // itself succeeded.
                            liveUserLoginStatus.postValue(true)
                            liveProfileChange.postValue(uid)
                        }
                    })
                }
            })
    }

    fun logout(activity: Activity) {
        FirebaseAuth.getInstance().signOut()
        // An empty id is what isUserSignedIn reads as signed out.
        AppSharedPref.signedInUserID.set(app, "")
        liveUserLoginStatus.postValue(false)
        // An empty id tells observers that the signed-in profile is gone.
        liveProfileChange.postValue("")
    }

    /**
     * Posts the stored record when showStored is set, then the server's when refresh is set and
     * there is a network.
     */
    fun getUserDetails(userID: String, showStored: Boolean, refresh: Boolean) {
        GlobalScope.launch(Dispatchers.IO) {
            if (showStored) {
                // A user missing from Room posts nothing here.
                AppRoomDatabase.getDatabase(app)?.usersDAO()?.getUser(userID)?.let { liveUserDetail.postValue(it) }
            }
            // Both steps may post, the stored record first, so observers can see the same user
            // twice.
            if (refresh && NetworkUtils.isNetworkAvailable(app)) {
                RealTimeComments(app).getUserDetails(userID)?.let { liveUserDetail.postValue(it) }
            }
        }
    }

    /**
     * The users in the given order, from Room or else the server; unknown users are left out.
     */
    fun getUsersList(arrUserIDs: ArrayList<String>) {
        GlobalScope.launch(Dispatchers.IO) {
            val usersDAO = AppRoomDatabase.getDatabase(app)?.usersDAO()
            val realTimeComments = RealTimeComments(app)
            val users = ArrayList<UsersDBObject>()
            for (userID in arrUserIDs) {
                // Room first; the server only for users not stored, and only with a network.
                val user = usersDAO?.getUser(userID)
                    ?: if (NetworkUtils.isNetworkAvailable(app)) realTimeComments.getUserDetails(userID) else null
                // Unknown ids are skipped, so the result may be shorter than the ids but keeps
                // their order.
                user?.let { users.add(it) }
            }
            liveUsersListDetail.postValue(users)
        }
    }

    companion object {
        /**
         * Set by processLoginResult after a successful login and cleared by logout.
         */
        fun isUserSignedIn(context: Context): Boolean =
            AppSharedPref.signedInUserID.get(context).isNotEmpty()

        /**
         * True only for a non-empty profile name stored on this device.
         */
        fun isUserNameExists(context: Context): Boolean =
            SharedPrefStorage.getProfileName(context, -1).isNotEmpty()
    }
}
