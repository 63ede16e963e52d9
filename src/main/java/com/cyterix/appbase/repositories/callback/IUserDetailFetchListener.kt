package com.cyterix.appbase.repositories.callback

import com.cyterix.appbase.comments.db.UsersDBObject

/**
 * The user is null when the record is missing or the read was cancelled.
 */
interface IUserDetailFetchListener {
    /**
     * userID is the id asked for, given back even when user is null.
     */
    fun onUserDetailFetchComplete(userID: String, user: UsersDBObject?)
}
