/*
 * Declares the reads and writes on a user's server record; every method takes the user id first,
 * and only getUserDetails returns data, through its listener rather than a return value.
 */
package com.cyterix.appbase.repositories

import com.cyterix.appbase.repositories.callback.IUserDetailFetchListener

/**
 * The user record kept on the server, keyed by user id.
 */
interface IUserInfo {
    fun updateUserID(userID: String, extraParams: HashMap<String, String>)

    fun updateUserName(userID: String, userName: String)

    fun getUserDetails(userID: String, iUserDetailFetchListener: IUserDetailFetchListener)

    fun updateUserProfile(userID: String, profileImage: String)

    fun updatePushToken(userID: String, pushToken: String)

    fun updateValues(userID: String, extraParams: HashMap<String, String>)

    fun sendFeedback(userID: String, emailAddress: String, feedback: String)
}
