/*
 * Loads a user's activity records from the local Room database, attaches quote data and a display
 * string to each, and posts the list through LiveData. It refetches from the realtime backend only
 * when the last successful fetch for that user is over ten minutes old and the network is
 * available, then rereads the database. It also reports how many likes a content item has and
 * whether the signed-in user is among them. All work runs on the IO dispatcher, so results reach
 * observers through postValue.
 */
package com.cyterix.appbase.comments.models

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData

import com.cyterix.appbase.R
import com.cyterix.appbase.comments.db.UserActivitiesDBObject
import com.cyterix.appbase.comments.db.UsersActivitiesDAO
import com.cyterix.appbase.comments.network.RealTimeUserActivities
import com.cyterix.appbase.db.AppRoomDatabase
import com.cyterix.appbase.db.AppSharedPref
import com.cyterix.appbase.db.SharedPrefStorage
import com.cyterix.appbase.models.QuotesProvider
import com.cyterix.appbase.repositories.firebase.RealTimeHelperBase
import com.cyterix.common.logging.Logger
import com.cyterix.common.utils.NetworkUtils

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class UserActivitiesModel(application: Application) : AndroidViewModel(application) {

    companion object {
        private const val TAG = "UserActivitiesModel"
    }

    /**
     * First value is the number of like rows for the content; second is whether the signed-in user
     * has one of them; (0, false) when there are none.
     */
    val liveContentLikesCount = MutableLiveData<Pair<Int, Boolean>>()
    val liveUserActivities = MutableLiveData<ArrayList<UserActivitiesDBObject>>()

    /**
     * Null when getDatabase returns null; every use is null-safe, so no activity list is posted in
     * that case.
     */
    private val usersActivitiesDAO: UsersActivitiesDAO?
    private val realTimeUserActivities = RealTimeUserActivities(application)

    init {
        usersActivitiesDAO = AppRoomDatabase.getDatabase(application)?.userActivitiesDAO()
    }

    /**
     * Cached rows are posted at once, before any network fetch. The fetch time is stored only on
     * success, so a failed fetch is retried on the next call, while the database is reread either
     * way.
     */
    fun getUserActivities(userID: String) {
        GlobalScope.launch(Dispatchers.IO) {
            notifyUserActivityFromDB(userID)
            if (canFetchUserActivity(userID) && NetworkUtils.isNetworkAvailable(getApplication())) {
                realTimeUserActivities.getUserActivities(userID, object : RealTimeHelperBase.CompleteListener{
                    override fun onComplete(success: Boolean, extra: Any?) {
                        Logger.d(TAG, "On fetch user activities status =$success")
                        if (success) {
                            SharedPrefStorage.setUserActivityLastFetchedTime(getApplication(), userID)
                        }
                        GlobalScope.launch(Dispatchers.IO) {
                            notifyUserActivityFromDB(userID)
                        }
                    }
                })
            }
        }
    }

    private fun notifyUserActivityFromDB(userID: String) {
        // Copied into an ArrayList so entries can be removed and sorted in place.
        val userActivities = usersActivitiesDAO?.getUserActivities(userID)?.let { ArrayList(it) }
        if (!userActivities.isNullOrEmpty()) {
            val itr = userActivities.iterator()
            while (itr.hasNext()) {
                val userActivity = itr.next()
                val quoteData = if (!userActivity.contentID.isNullOrEmpty()) {
                    QuotesProvider.getQuoteDataFromID(getApplication(), userActivity.contentID)
                } else null

                // Activities with no content ID, or whose quote cannot be found, are dropped from
                // the posted list.
                if (quoteData == null) {
                    //Remove the user activity item as its quote data could not be found.
                    itr.remove()
                } else {
                    userActivity.quoteData = quoteData
                    // Any other type, including null, falls back to the like-content string.
                    val activityDisplayTextRes = when (userActivity.activityType) {
                        "like" -> R.string.user_activity_like_comment
                        "comment" -> R.string.user_activity_comment
                        "reply" -> R.string.user_activity_reply
                        "like_reply" -> R.string.user_activity_like_reply
                        else -> R.string.user_activity_like_content
                    }
                    userActivity.activityDisplayText = getApplication<Application>().getString(activityDisplayTextRes)
                }
            }
            // Order comes from the element type's own comparison.
            userActivities.sort()
            // Still posts an empty list if every entry was removed; nothing is posted when the
            // query returned null or no rows.
            liveUserActivities.postValue(userActivities)

        }
    }

    fun likeContent(contentID: String) {

    }

    fun getContentLikesCount(contentID: String) {
        GlobalScope.launch(Dispatchers.IO) {
            val signedInUserID = AppSharedPref.signedInUserID.get(getApplication())
            val contentLikeDetails = usersActivitiesDAO?.getContentLikeDetails(contentID, "like")
            if (contentLikeDetails.isNullOrEmpty()) {
                liveContentLikesCount.postValue(Pair(0, false))
            } else {
                // Only whether the result is non-null matters here.
                val isCurrentUserLikedContent = usersActivitiesDAO?.isContentLikedByUser(signedInUserID, contentID, "like")
                liveContentLikesCount.postValue(Pair(contentLikeDetails.size, isCurrentUserLikedContent !=null))
            }
            NetworkUtils.isNetworkAvailable(getApplication())
        }
    }

    private fun canFetchUserActivity(userID: String): Boolean {
        val currTime = System.currentTimeMillis()
        // Ten minutes is 600000 ms, so a fetch stored at time T allows another only after T +
        // 600000.
        return currTime - SharedPrefStorage.getUserActivityLastFetchedTime(getApplication(), userID) > 10 * 60 * 1000
    }
}
