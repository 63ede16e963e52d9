/*
 * Reads and writes quote and user data in the Firebase Realtime Database through the inherited
 * reference. Quote ids and quote content arrive through value listeners and are passed to the
 * optional QuoteLoadCompleteListener. processQuotesSnapshot checks the json_content field, and
 * getQuoteTextArray turns the title, label, author and font_resize maps into QuoteTextDBObject
 * rows. User records live under Users/<id>: single fields are set directly, follow links are
 * written on both users, and getUserDetails builds a UsersDBObject while replacing that user's
 * follower rows in Room. loginUser merges an old user record into the new one and deletes the old
 * record only after the write succeeds; the suspend reads all go through getDetailsFromDB.
 */
package com.cyterix.appbase.repositories.firebase

import android.content.Context
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.ServerValue
import com.google.firebase.database.ValueEventListener
import com.google.gson.Gson
import com.cyterix.appbase.comments.db.FollowersDBObject
import com.cyterix.appbase.comments.db.UsersDBObject
import com.cyterix.appbase.db.AppRoomDatabase
import com.cyterix.appbase.db.QuoteTextDBObject
import com.cyterix.appbase.repositories.IQuotesRepository
import com.cyterix.appbase.repositories.IUserInfo
import com.cyterix.appbase.repositories.QuoteLoadCompleteListener
import com.cyterix.appbase.repositories.callback.IUserDetailFetchListener
import com.cyterix.appbase.utils.StringsHelper.toBoolean
import com.cyterix.appbase.utils.StringsHelper.toInt
import com.cyterix.common.logging.Logger
import java.util.UUID
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * quoteLoadCompleteListener may be null, in which case quote results are only logged; the user,
 * follow and feedback methods never use it.
 */
class RealTimeHelper(
    val context: Context,
    private val quoteLoadCompleteListener: QuoteLoadCompleteListener?
) :
    RealTimeHelperBase(context), IQuotesRepository, IUserInfo {
    val TAG = "RealTimeHelper"

    /**
     * Child keys of one quote node. Values are read through toString or a map cast, so a key
     * missing from the node simply yields null.
     */
    private val KEY_QUOTE_COLOR = "color"
    private val KEY_QUOTE_OWNER_ID = "owner_id"
    private val KEY_QUOTE_JSON_CONTENT = "json_content"
    private val KEY_QUOTE_VIEWS_COUNT = "views"
    private val KEY_QUOTE_NOTIFICATION_TYPE = "notf_type"
    private val KEY_QUOTE_TAG = "tags"
    private val KEY_QUOTE_IS_READY = "is_ready"
    private val KEY_QUOTE_TITLE_TEXT = "title"
    private val KEY_QUOTE_FONT_RESIZE = "font_resize"
    private val KEY_QUOTE_LABEL_TEXT = "label"
    private val KEY_QUOTE_AUTHOR_TEXT = "author"
    /**
     * Node that getNotificationHistory reads as a whole.
     */
    private val TB_NOTIFICATION_HISTORY = "Notification_History"

    /**
     * Reads the app ids node and reports its keys as the quote ids.
     */
    override fun getQuoteIDs() {
        val quotesIDSnapshot = reference.child(TB_APP_IDS)
        // addValueEventListener stays registered, so onRetrieveQuoteIDs fires again with the full
        // key list every time the node changes.
        quotesIDSnapshot.addValueEventListener(object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                try {
                    if (snapshot.value == null) {
                        Logger.e(TAG, "No ids present")
                    } else {
                        // Only the map keys are used as ids and the values are ignored; a value
                        // that is not a map makes the cast throw, and the catch below only logs
                        // it.
                        val anyObject = snapshot.value as HashMap<String, Any>
                        val arrIDs: ArrayList<String> = ArrayList(anyObject.keys)
                        Logger.d(TAG, "Got value $arrIDs")
                        quoteLoadCompleteListener?.onRetrieveQuoteIDs(arrIDs)
                    }
                } catch (e: Exception) {
                    Logger.e(TAG, e.message)
                }
            }

            override fun onCancelled(databaseError: DatabaseError) {
                Logger.e(TAG, "Error getQuoteIDs data " + databaseError.message)
            }
        })
    }

    /**
     * Loads one quote node; the result reaches the listener through processQuotesSnapshot or
     * onQuoteDataFetchFail.
     */
    override fun getQuoteContent(quoteID: String) {
        val quotesSnapshot = database.getReference(DB_COLUMN_QUOTE_DATA).child(quoteID)
        // This listener stays registered, so any later change to the quote node runs the whole
        // parse and callback path again.
        quotesSnapshot.addValueEventListener(object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                Logger.d(TAG, "Got content " + snapshot.value)
                // A missing node reports a failure, and the let below then does nothing, so
                // exactly one callback follows each change.
                if (snapshot.value == null) {
                    quoteLoadCompleteListener?.onQuoteDataFetchFail(
                        quoteID,
                        "No data present"
                    )
                }
                snapshot.value?.let {
                    processQuotesSnapshot(quoteID, it as HashMap<String, Any>)
                }
            }

            override fun onCancelled(databaseError: DatabaseError) {
                Logger.e(TAG, "Error getting data " + databaseError.message)
                quoteLoadCompleteListener?.onQuoteDataFetchFail(
                    quoteID,
                    "Error getting data " + databaseError.message
                )
            }

        })


    }

    /**
     * Reads the whole notification history node once; both an empty node and a cancelled read
     * return null.
     */
    override suspend fun getNotificationHistory(): HashMap<String, Any>? {
        return getDetailsFromDB(TB_NOTIFICATION_HISTORY, null)
    }

    /**
     * Turns one quote node into the arguments of onQuoteDataFetch, or reports one failure and
     * returns early.
     */
    private fun processQuotesSnapshot(
        quoteID: String,
        mapQuoteDetails: HashMap<String, Any>
    ) {
        // Three separate checks with different messages: key absent, value null, and value in a
        // form the next step does not accept.
        if (!mapQuoteDetails.containsKey(KEY_QUOTE_JSON_CONTENT)) {
            Logger.e(TAG, "json content is empty")
            quoteLoadCompleteListener?.onQuoteDataFetchFail(
                quoteID,
                "Json content is empty"
            )
            return
        }
        val objJSONContent = mapQuoteDetails[KEY_QUOTE_JSON_CONTENT]
        if (objJSONContent == null) {
            Logger.e(TAG, "json content value is null")
            quoteLoadCompleteListener?.onQuoteDataFetchFail(
                quoteID,
                "Json content value is empty"
            )
            return
        }
        // handling the case if json is in string format and hashMap format
        val jsonContent: String? = if (objJSONContent is HashMap<*, *>) {
            // A nested map is written back out as a JSON string by Gson, so callers always receive
            // text.
            Gson().toJson(objJSONContent)
        } else {
            // A plain value is kept only when its text starts with "id_": "id_12" passes
            // unchanged, while any other string, number or list yields null and fails the check
            // below.
            if (objJSONContent.toString().startsWith("id_"))
                "" + objJSONContent.toString()
            else {
                null
            }
        }

        if (jsonContent.isNullOrEmpty()) {
            Logger.e(
                TAG,
                "After casting jsoncontent null"
            )
            quoteLoadCompleteListener?.onQuoteDataFetchFail(
                quoteID,
                "After casting content null $jsonContent"
            )
            return
        }

        // Optional fields become null when absent; numbers and booleans stored by Firebase are
        // turned into text first so the StringsHelper conversions can parse them.
        val strQuoteOwnerID = mapQuoteDetails[KEY_QUOTE_OWNER_ID]?.toString()
        val strColor = mapQuoteDetails[KEY_QUOTE_COLOR]?.toString()
        val strNotfType = mapQuoteDetails[KEY_QUOTE_NOTIFICATION_TYPE]?.toString()
        val strTag = mapQuoteDetails[KEY_QUOTE_TAG]?.toString()
        val isReady =
            mapQuoteDetails[KEY_QUOTE_IS_READY]?.toString().toBoolean(true)
        val intViewsCount = mapQuoteDetails[KEY_QUOTE_VIEWS_COUNT]?.toString().toInt(0)

        // as? yields null when a field is missing or not a map, so a malformed text block counts
        // as absent instead of throwing.
        val mapTitleText =
            (mapQuoteDetails[KEY_QUOTE_TITLE_TEXT] as? HashMap<String, String>)
        val mapLabelText = (mapQuoteDetails[KEY_QUOTE_LABEL_TEXT] as? HashMap<String, String>)
        val mapFontResize =
            (mapQuoteDetails[KEY_QUOTE_FONT_RESIZE] as? HashMap<String, String>)
        val mapAuthorText = (mapQuoteDetails[KEY_QUOTE_AUTHOR_TEXT] as? HashMap<String, String>)

        val arrQuoteText =
            getQuoteTextArray(
                quoteID,
                mapTitleText,
                mapLabelText,
                mapAuthorText,
                mapFontResize
            );

        // The only success callback, reached only after jsonContent has passed the non-empty
        // check.
        quoteLoadCompleteListener?.onQuoteDataFetch(
            quoteID,
            jsonContent,
            arrQuoteText,
            strColor,
            strQuoteOwnerID,
            intViewsCount,
            strNotfType,
            strTag,
            isReady
        )
    }

    /**
     * Builds one QuoteTextDBObject per key of the largest text map, filling the other columns from
     * the matching keys of the other maps.
     */
    private fun getQuoteTextArray(
        quoteID: String,
        mapTitleText: HashMap<String, String>?,
        mapLabelText: HashMap<String, String>?,
        mapAuthorText: HashMap<String, String>?,
        mapFontResize: HashMap<String, String>?
    ): ArrayList<QuoteTextDBObject> {
        var mapMaximum: ArrayList<String> = ArrayList()

        // The key set changes only when a map reports strictly more entries, so on a tie the
        // earlier map wins: title with 2 keys, label with 3 and author with 3 gives the label
        // keys. font_resize never decides the key set, and if all three are null or empty the
        // result is an empty list.
        if (getSizeOf(mapTitleText) > mapMaximum.size) {
            mapMaximum = ArrayList(mapTitleText!!.keys)
        }
        if (getSizeOf(mapLabelText) > mapMaximum.size) {
            mapMaximum = ArrayList(mapLabelText!!.keys)
        }
        if (getSizeOf(mapAuthorText) > mapMaximum.size) {
            mapMaximum = ArrayList(mapAuthorText!!.keys)
        }


        val arrText = ArrayList<QuoteTextDBObject>()
        // Keys come from a HashMap, so rows are added in hash order, not sorted by key.
        for (strKey in mapMaximum) {
            val strTitleText = getStringFrom(mapTitleText, strKey)
            val strLabel = getStringFrom(mapLabelText, strKey)
            val strAuthor = getStringFrom(mapAuthorText, strKey)
            var strFontResize = getStringFrom(mapFontResize, strKey)
            // A missing or empty font resize value becomes "1" for that row.
            if (strFontResize.isNullOrEmpty()) {
                strFontResize = "1"
            }
            arrText.add(
                QuoteTextDBObject(
                    quoteID,
                    strTitleText,
                    strLabel,
                    strAuthor,
                    strKey,
                    strFontResize,
                    ""
                )
            )
        }
        return arrText
    }



    /**
     * Writes each extra parameter, plus the user id under "id", as its own child of
     * Users/<userID>.
     */
    override fun updateUserID(
        userID: String,
        extraParams: HashMap<String, String>
    ) {
        Logger.d(TAG, "Updating user id $userID")
        val userIDSnapshot = reference.child(USER.TB_NAME).child(userID)
        // This adds the id entry to the caller's own map, which keeps it after the call.
        extraParams[USER.KEY_USER_COLUMN_USER_ID] = userID
        // Each entry is a separate write, so other children of the user node stay as they are, and
        // a failure on one key does not stop the others.
        extraParams.forEach {
            userIDSnapshot.child(it.key).setValue(it.value)
        }
    }

    override fun updateUserName(
        userID: String,
        userName: String
    ) {
        // Sets only the name child and leaves the rest of the record untouched.
        val userIDSnapshot = reference.child(USER.TB_NAME).child(userID)
        userIDSnapshot.child(USER.KEY_USER_COLUMN_USER_NAME).setValue(userName)
    }

    /**
     * Keeps two mirrored links: Users/<target>/followers/<current> and
     * Users/<current>/following/<target>.
     */
    fun followUser(
        currentUserID: String,
        userIDToFollow: String,
        isFollow: Boolean
    ) {
        var userIDSnapshot = reference.child(USER.TB_NAME).child(userIDToFollow)
            .child(USER.KEY_FOLLOWERS).child(currentUserID)
        // Following stores a map holding a server-filled timestamp; unfollowing writes null, which
        // removes the link node.
        if (isFollow) {
            val mapTimeStamp =
                HashMap<String, Any>().apply {
                    put(
                        USER.KEY_FOLLOWERS_FOLLOW_TIME,
                        ServerValue.TIMESTAMP
                    )
                }
            userIDSnapshot.setValue(mapTimeStamp)
        } else {
            userIDSnapshot.setValue(null)
        }
        // The second link is a separate write, so the two sides are not updated atomically.
        userIDSnapshot = reference.child(USER.TB_NAME).child(currentUserID)
            .child(USER.KEY_FOLLOWING).child(userIDToFollow)
        if (isFollow) {
            val mapTimeStamp =
                HashMap<String, Any>().apply {
                    put(USER.KEY_FOLLOWING_FOLLOW_TIME, ServerValue.TIMESTAMP)
                }
            userIDSnapshot.setValue(mapTimeStamp)
        } else {
            userIDSnapshot.setValue(null)
        }

    }

    /**
     * The follower and following lists share one helper and differ only in the followType string
     * stored on each row.
     */
    fun getFollowers(
        parentUserID: String,
        mapFollowers: HashMap<String, Any>
    ): ArrayList<FollowersDBObject> {
        return processAndGetFollowUsers(
            parentUserID,
            mapFollowers,
            "follower",
            USER.KEY_FOLLOWERS_FOLLOW_TIME
        )
    }

    fun getFollowingUsers(
        parentUserID: String,
        mapFollowers: HashMap<String, Any>
    ): ArrayList<FollowersDBObject> {
        return processAndGetFollowUsers(
            parentUserID,
            mapFollowers,
            "following",
            USER.KEY_FOLLOWING_FOLLOW_TIME
        )
    }

    /**
     * Rebuilds the local Room rows of one follow type for parentUserID from the given map and
     * returns the new rows. It calls Room directly, so it runs here on the IO coroutine from
     * getUserDetails.
     */
    fun processAndGetFollowUsers(
        parentUserID: String,
        mapFollowers: HashMap<String, Any>,
        followType: String,
        keyNameTime: String
    ): ArrayList<FollowersDBObject> {
        val arrFollowingUsers = ArrayList<FollowersDBObject>()
        // If getDatabase returns null, the safe calls skip every database step, but the list is
        // still built and returned.
        val appDatabase = AppRoomDatabase.getDatabase(context)
        val followersDAO = appDatabase?.followersDAO();
        // Old rows of this type are deleted first, so users no longer in the map leave the local
        // table.
        followersDAO?.deleteFollowers(
            parentUserID,
            followType
        )
        for ((userID, anyVal) in mapFollowers) {
            // Entries whose value is null or an empty map are skipped and neither stored nor
            // returned.
            val childMap = anyVal as HashMap<String, Any>?
            if (childMap != null && childMap.isNotEmpty()) {
                val followersObject = FollowersDBObject(
                    parentUserID,
                    userID,
                    followType,
                    childMap[keyNameTime].toString()
                )
                followersDAO?.add(followersObject)
                arrFollowingUsers.add(followersObject)
            }
        }
        return arrFollowingUsers
    }


    /**
     * Reads Users/<userID> once and reports either a filled UsersDBObject or null through the
     * listener.
     */
    override fun getUserDetails(
        userID: String,
        iUserDetailFetchListener: IUserDetailFetchListener
    ) {

        val userIDSnapshot = reference.child(USER.TB_NAME).child(userID)
        userIDSnapshot.addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                Logger.d(
                    TAG,
                    "on data change userdetail userid = $userID,value=${snapshot.value}"
                )
                // An absent record reports null straight away on the Firebase callback thread.
                if (snapshot.value == null) {
                    Logger.e(TAG, "No User data for id = $userID")
                    iUserDetailFetchListener.onUserDetailFetchComplete(userID, null)
                    return
                }
                ;
                // Parsing and the Room writes run on Dispatchers.IO, so onUserDetailFetchComplete
                // is called from a background thread on this path.
                GlobalScope.launch(Dispatchers.IO) { // launch new coroutine in background and continue
                    val mapValues = snapshot.value as HashMap<String, Any>

                    val strUserName = mapValues[USER.KEY_USER_COLUMN_USER_NAME] as String?
                    val strProfileImage =
                        mapValues[USER.KEY_USER_PROFILE_IMAGE] as String?
                    var strPushToken = mapValues[getPushTokenKey()] as String?
                    Logger.d(TAG, "Push token with pkg name = " + strPushToken)
                    // The token stored under the package-specific key is preferred; the plain
                    // push_token key is used only when that one is missing or empty.
                    if (strPushToken.isNullOrEmpty())
                        strPushToken = mapValues[USER.KEY_PUSH_TOKEN] as String?
                    var arrFollowers: ArrayList<FollowersDBObject>? = null
                    // Each list stays null when the record has no such child, which is distinct
                    // from an empty list.
                    if (mapValues.containsKey(USER.KEY_FOLLOWERS)) {
                        val mapFollowers =
                            mapValues[USER.KEY_FOLLOWERS] as HashMap<String, Any>?
                        arrFollowers = getFollowers(userID, mapFollowers!!)
                    }
                    var arrFollowingUsers: ArrayList<FollowersDBObject>? = null
                    if (mapValues.containsKey(USER.KEY_FOLLOWING)) {
                        val mapFollowers =
                            mapValues[USER.KEY_FOLLOWING] as HashMap<String, Any>?
                        arrFollowingUsers = getFollowingUsers(userID, mapFollowers!!)
                    }

                    // The last argument is the device's current time in milliseconds as text, not
                    // a value from the database.
                    val usersDBObject = UsersDBObject(
                        userID,
                        strUserName,
                        strProfileImage,
                        strPushToken,
                        System.currentTimeMillis().toString()
                    ).apply {
                        this.arrFollowers = arrFollowers
                        this.arrFollowingUsers = arrFollowingUsers
                    }

                    iUserDetailFetchListener.onUserDetailFetchComplete(userID, usersDBObject)
                }
            }

            // A cancelled read is reported the same way as a missing record.
            override fun onCancelled(error: DatabaseError) {
                iUserDetailFetchListener.onUserDetailFetchComplete(userID, null)
            }
        })

    }

    /**
     * Sets only the profile image child of the user record.
     */
    override fun updateUserProfile(
        userID: String,
        profileImage: String
    ) {
        val userIDSnapshot = reference.child(USER.TB_NAME).child(userID)
        userIDSnapshot.child(USER.KEY_USER_PROFILE_IMAGE).setValue(profileImage)
    }

    /**
     * Writes the token under the package-specific key that getUserDetails checks first.
     */
    override fun updatePushToken(
        userID: String,
        pushToken: String
    ) {
        val userIDSnapshot = reference.child(USER.TB_NAME).child(userID)
        userIDSnapshot.child(getPushTokenKey()).setValue(pushToken)
    }

    /**
     * Builds a key per app, e.g. package "com.example.app" gives "com_example_app_push_token";
     * dots are replaced because Realtime Database keys cannot contain them.
     */
    fun getPushTokenKey(): String {
        val strPackageName = context.packageName
        return strPackageName.replace(".", "_") + "_" + USER.KEY_PUSH_TOKEN
    }

    /**
     * Merges an optional old user record into the logged-in user's record, writes the result, then
     * deletes the old record; the outcome is reported through completeListener.
     */
    fun loginUser(
        loggedInUserID: String,
        name: String?,
        email: String?,
        providerType: String,
        oldUserID: String?,
        completeListener: RealTimeHelperBase.CompleteListener
    ) {
        // Runs on Dispatchers.IO so that the suspend reads below can run one after another.
        GlobalScope.launch(Dispatchers.IO) {
            var mapOldDetails: HashMap<String, Any> = HashMap()
            var mapUserDetails: HashMap<String, Any>?
            if (!oldUserID.isNullOrEmpty()) {
                // A missing or unreadable old record leaves mapOldDetails empty, so the merge loop
                // does nothing.
                mapUserDetails = getUserDetails(oldUserID)
                if (mapUserDetails != null) {
                    mapOldDetails = mapUserDetails
                }
            }
            // A missing current record starts from an empty map, so the write below creates the
            // record.
            mapUserDetails = getUserDetails(loggedInUserID)
            Logger.d(
                TAG,
                "Existing user values = " + mapUserDetails?.toString()
            )
            if (mapUserDetails == null) {
                mapUserDetails = HashMap()
            }

            // Example: old {name: "A", score: 5} and current {name: "B"}, with name "C", yields
            // {name: "C", score: 5, login_provider: providerType}; with name null it keeps "B".
            mapUserDetails[USER.KEY_USER_LOGGED_IN_PROVIDER] = providerType
            // The old values win over existing ones, including any login_provider. A given name
            // replaces the old record's name, and fills in one the record lacks; a given email is
            // always written.
            for ((key, value) in mapOldDetails) {
                when (key) {
                    USER.KEY_USER_COLUMN_USER_NAME -> if (!name.isNullOrEmpty()) {
                        mapUserDetails[USER.KEY_USER_COLUMN_USER_NAME] = name
                    }
                    USER.KEY_USER_LOGGED_IN_EMAIL -> {
                        if (!email.isNullOrEmpty()) {
                            mapUserDetails[USER.KEY_USER_LOGGED_IN_EMAIL] = email
                        }
                    }
                    else -> {
                        mapUserDetails[key] = value
                    }
                }
            }
            if (!name.isNullOrEmpty() && (mapUserDetails[USER.KEY_USER_COLUMN_USER_NAME] as? String).isNullOrEmpty()) {
                mapUserDetails[USER.KEY_USER_COLUMN_USER_NAME] = name
            }
            if (!email.isNullOrEmpty()) {
                mapUserDetails[USER.KEY_USER_LOGGED_IN_EMAIL] = email
            }

            // setValue replaces the whole node, so any child left out of mapUserDetails is removed
            // from the stored record.
            val userIDSnapshot = reference.child(USER.TB_NAME).child(loggedInUserID)
            userIDSnapshot.setValue(mapUserDetails,
                DatabaseReference.CompletionListener { error, ref ->
                    if (error == null) {
                        // The old record is deleted only after the new write succeeded, so a
                        // failed write leaves both records in place.
                        if (!oldUserID.isNullOrEmpty()) {
                            Logger.d(
                                TAG,
                                "Deleting old user details..." + oldUserID
                            )
                            val oldUserIDSnapshot =
                                reference.child(USER.TB_NAME).child(oldUserID)
                            oldUserIDSnapshot.setValue(null)
                        }
                    }
                    // Reports success as error == null, along with the error message if there is
                    // one.
                    completeListener.onComplete(error == null, error?.message)

                })
        }
    }

    /**
     * Suspend read of one whole user record, or null when it is missing or the read fails.
     */
    suspend fun getUserDetails(userID: String?): HashMap<String, Any>? {
        return getDetailsFromDB(USER.TB_NAME, userID)
    }

    /**
     * Wraps a single-value read of dbName, or of its child innerObjectKey, in a coroutine that
     * resumes exactly once.
     */
    private suspend fun getDetailsFromDB(
        dbName: String,
        innerObjectKey: String?
    ) = suspendCoroutine<HashMap<String, Any>?> {
        // adding default listener
        var rootSnapShot = reference.child(dbName)
        // A null or empty key reads the whole table node instead of one entry.
        if (!innerObjectKey.isNullOrEmpty()) {
            rootSnapShot = rootSnapShot.child(innerObjectKey)
        }

        // A single-value listener fires once, which matches the one resume that suspendCoroutine
        // allows.
        rootSnapShot.addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                if (snapshot.value != null) {
                    // The node is cast to a map, so this expects an object node rather than a
                    // single value.
                    val mapValues = snapshot.value as HashMap<String, Any>
                    it.resume(mapValues)
                } else {
                    it.resume(null)
                }
            }

            // Errors resume with null too, so callers cannot tell a failed read from missing data.
            override fun onCancelled(error: DatabaseError) {
                it.resume(null)
            }

        })
    }

    /**
     * Like updateUserID, but without adding the id entry; each key is its own write.
     */
    override fun updateValues(
        userID: String,
        extraParams: HashMap<String, String>
    ) {
        val userIDSnapshot = reference.child(USER.TB_NAME).child(userID)
        extraParams.forEach {
            userIDSnapshot.child(it.key).setValue(it.value)
        }
    }

    /**
     * Stores one feedback entry under Feedback/<userID>/<random id>.
     */
    override fun sendFeedback(
        userID: String,
        emailAddress: String,
        feedback: String
    ) {
        val userIDSnapshot = reference.child(FEEDBACK.TB_NAME).child(userID)
        // A fresh UUID per call means repeated feedback adds new entries instead of overwriting
        // older ones.
        val uniqueID = UUID.randomUUID().toString()
        // Email and message are two separate writes to the same new entry.
        userIDSnapshot.child(uniqueID).child(FEEDBACK.COLUMN_EMAIL)
            .setValue(emailAddress)
        userIDSnapshot.child(uniqueID).child(FEEDBACK.COLUMN_MESSAGE)
            .setValue(feedback)
    }


    /**
     * Key names of the Users table and of the follow link nodes.
     */
    private object USER {
        const val TB_NAME = "Users"
        const val KEY_USER_COLUMN_USER_ID = "id"
        const val KEY_USER_COLUMN_USER_NAME = "name"
        const val KEY_USER_PROFILE_IMAGE = "profile_image"
        const val KEY_PUSH_TOKEN = "push_token"
        const val KEY_USER_LOGGED_IN_PROVIDER = "login_provider"
        const val KEY_USER_LOGGED_IN_EMAIL = "login_email"

        const val KEY_FOLLOWERS = "followers"
        /**
         * Both link directions store their time under the same "time" key.
         */
        const val KEY_FOLLOWERS_FOLLOW_TIME = "time"
        const val KEY_FOLLOWING = "following"
        const val KEY_FOLLOWING_FOLLOW_TIME = "time"
    }

    /**
     * Key names of the Feedback table written by sendFeedback.
     */
    private object FEEDBACK {
        const val TB_NAME = "Feedback"
        const val COLUMN_EMAIL = "email"
        const val COLUMN_MESSAGE = "message"
    }
}
