/*
 * Reads a user id from the intent, asks UserProfileModel for the stored record and then the
 * server's, and redraws the header each time a record for that id arrives. The activities list is
 * drawn only once both the user record and the activities have arrived, in either order. isMe is
 * set from the signed-in id in onCreate and again after a sign-in; it picks the name and photo
 * sources and whether photo and name editing are wired. A cropped photo is written to the profile
 * file, uploaded, and shown again.
 */
package com.cyterix.appbase.ui.activities

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.app.ActivityOptionsCompat
import androidx.core.util.Pair
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cyterix.appbase.R
import com.cyterix.appbase.comments.db.FollowersDBObject
import com.cyterix.appbase.comments.db.UserActivitiesDBObject
import com.cyterix.appbase.comments.db.UsersDBObject
import com.cyterix.appbase.comments.models.MessageNotifier
import com.cyterix.appbase.comments.models.UserActivitiesModel
import com.cyterix.appbase.comments.views.UserActivitiesAdapter
import com.cyterix.appbase.db.AppSharedPref
import com.cyterix.appbase.db.SharedPrefStorage
import com.cyterix.appbase.models.UserProfileModel
import com.cyterix.appbase.repositories.UserInfoClient
import com.cyterix.appbase.repositories.firebase.RealTimeHelper
import com.cyterix.appbase.utils.FileUtils
import com.cyterix.common.logging.Logger
import com.cyterix.common.utils.ViewUtils
import com.squareup.picasso.Picasso
import com.theartofdev.edmodo.cropper.CropImage
import com.theartofdev.edmodo.cropper.CropImageView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * A user's profile: photo, name, followers and following, follow and unfollow, and the user's
 * activities. On the signed-in user's own profile the photo and the name can be changed. The
 * scroller base class runs the collapsing header, the follow buttons' animation and the menu.
 */
class ActivityProfileNew : ActivityProfileNewScroller() {

    private val TAG = "ActivityProfileNew"
    /**
     * An empty id closes the screen in onCreate before anything loads.
     */
    private var userID = ""
    /**
     * Null until the first record arrives, so the followers and following buttons do nothing until
     * then.
     */
    private var userDetail: UsersDBObject? = null
    /**
     * displayUserActivities needs both this and userDetail; whichever arrives second draws the
     * list.
     */
    private var userActivities: ArrayList<UserActivitiesDBObject>? = null

    companion object {
        /** The same key as the follow push's "user.id" parameter, so its tap opens the follower. */
        const val KEY_EXTRA_USER_ID = "user.id"
        /**
         * Read only in onCreate, and only for the own profile on a fresh start.
         */
        const val KEY_EXTRA_EDIT_NAME = "extra.edit.name"

        /**
         * With editName the name editor opens over the own profile at once, for a user who must
         * set a name first.
         */
        fun startActivity(
            context: Context,
            userID: String,
            sharedImageView: View,
            sharedNameView: View?,
            editName: Boolean = false
        ) {
            val intent = Intent(context, ActivityProfileNew::class.java)
            intent.putExtra(KEY_EXTRA_USER_ID, userID)
            intent.putExtra(KEY_EXTRA_EDIT_NAME, editName)
            // With no activity behind the context there is no window for a shared-element
            // transition, so the screen starts in a new task without animation, as a non-activity
            // context requires.
            val activity = ViewUtils.getActivity(context)
            if (activity == null) {
                context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                return
            }
            // The transition names pair these views with the views of the same names on this
            // screen; the name view is optional.
            val sharedViews = arrayListOf(Pair.create(sharedImageView, "profile_image"))
            sharedNameView?.let { sharedViews.add(Pair.create(it, "profile_name")) }
            val options = ActivityOptionsCompat.makeSceneTransitionAnimation(activity, *sharedViews.toTypedArray())
            activity.startActivity(intent, options.toBundle())
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The base class binds the header views in its onCreate, so the layout comes first.
        setContentView(R.layout.activity_profile_new)
        super.onCreate(savedInstanceState)

        userID = intent.getStringExtra(KEY_EXTRA_USER_ID) ?: ""
        // A missing extra becomes "" and closes the screen.
        if (userID.isEmpty()) {
            finish()
            return
        }
        // userID is non-empty here, so a signed-out viewer, whose stored id is empty, never gets
        // isMe.
        isMe = userID == AppSharedPref.signedInUserID.get(applicationContext)
        userProfileModel = ViewModelProvider(this).get(UserProfileModel::class.java)
        setUpMenu()
        init()

        // savedInstanceState == null keeps a recreated screen, such as after rotation, from
        // opening the editor again.
        if (isMe && savedInstanceState == null && intent.getBooleanExtra(KEY_EXTRA_EDIT_NAME, false)) {
            launchNameEditor()
        }
    }

    override fun onResume() {
        super.onResume()
        // The own name may have been changed in the name editor.
        if (isMe) displayName(userDetail?.userName)
    }

    private fun init() {
        findViewById<RecyclerView>(R.id.recyclerUserActivities).layoutManager =
            LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)

        findViewById<View>(R.id.btnFollow).setOnClickListener { follow(true) }
        findViewById<View>(R.id.btnUnFollow).setOnClickListener { follow(false) }
        // Both lists come from the last shown record; a Room record has none, so the buttons open
        // nothing until the server record arrives.
        findViewById<View>(R.id.btnFollowers).setOnClickListener {
            showUsers(R.id.tvFollowersLabel, userDetail?.arrFollowers)
        }
        findViewById<View>(R.id.btnFollowing).setOnClickListener {
            showUsers(R.id.tvFollowingLabel, userDetail?.arrFollowingUsers)
        }
        // Editing is wired only if the profile was the own one at creation.
        if (isMe) {
            findViewById<View>(R.id.btnChangePhoto).setOnClickListener {
                // The crop result comes back in onActivityResult under
                // CROP_IMAGE_ACTIVITY_REQUEST_CODE.
                CropImage.activity(null)
                    .setGuidelines(CropImageView.Guidelines.ON)
                    .setActivityMenuIconColor(Color.CYAN)
                    .start(this)
            }
            findViewById<View>(R.id.tvProfileName).setOnClickListener { launchNameEditor() }
        }

        userProfileModel.liveUserDetail.observe(this) {
            // Records for any other id are ignored.
            if (it.useID == userID) displayUser(it)
        }
        // Both flags set: the Room record draws quickly, then the server record, with follow
        // lists, redraws over it.
        userProfileModel.getUserDetails(userID, true, true)

        val userActivitiesModel = ViewModelProvider(this).get(UserActivitiesModel::class.java)
        userActivitiesModel.liveUserActivities.observe(this) {
            userActivities = it
            displayUserActivities()
        }
        userActivitiesModel.getUserActivities(userID)
    }

    private fun displayUser(user: UsersDBObject) {
        userDetail = user
        displayName(user.userName)
        // A record read from Room has no follow lists; the server's record that follows has them.
        val followers = user.arrFollowers ?: ArrayList()
        findViewById<TextView>(R.id.tvFollowersCount).text = followers.size.toString()
        findViewById<TextView>(R.id.tvFollowingCount).text = (user.arrFollowingUsers?.size ?: 0).toString()
        if (!isMe) {
            val signedInUserID = AppSharedPref.signedInUserID.get(applicationContext)
            // The first argument is whether the signed-in user is not yet a follower, matching
            // follow(), which passes !isFollow.
            setBtnVisibility(followers.none { it.followerUserID == signedInUserID }, false)
        }
        displayProfileImage(user.profileImage)
        // Redrawn here because the adapter is built with the user record.
        displayUserActivities()
    }

    private fun displayName(userName: String?) {
        // The own name comes from local storage rather than the record, so a name just saved in
        // the editor shows before the server record changes.
        val name = if (isMe) SharedPrefStorage.getProfileName(applicationContext, -1) else userName
        findViewById<TextView>(R.id.tvProfileName).text = name
        mTitle.text = name
    }

    /**
     * The own photo is the stored profile photo when there is one; others' comes from their
     * record. Without any the default image shows, and the header takes its colours.
     */
    private fun displayProfileImage(profileImage: String?) {
        // Picasso's get() blocks, so loading runs on IO and only the view updates switch to Main.
        GlobalScope.launch(Dispatchers.IO) {
            var bitmap: Bitmap? = if (isMe) FileUtils.getProfileImage(applicationContext) else null
            // profileImage is null after a crop, so only the new stored file is tried then.
            if (bitmap == null && !profileImage.isNullOrEmpty()) {
                bitmap = try {
                    Picasso.get().load(profileImage).get()
                } catch (e: Exception) {
                    Logger.e(TAG, "Profile image not loaded ${e.message}")
                    null
                }
            }
            GlobalScope.launch(Dispatchers.Main) {
                val ivProfileImage = findViewById<ImageView>(R.id.ivProfileImage)
                if (bitmap == null) ivProfileImage.setImageResource(R.drawable.ic_comments_default)
                else ivProfileImage.setImageBitmap(bitmap)
                // With no bitmap the header colours come from the default drawable.
                updateThemeColor(bitmap, R.drawable.ic_comments_default)
            }
        }
    }

    private fun displayUserActivities() {
        val user = userDetail ?: return
        val activities = userActivities ?: return
        // A new adapter is built on every call rather than updating the old one.
        findViewById<RecyclerView>(R.id.recyclerUserActivities).adapter =
            UserActivitiesAdapter(this, user, activities)
    }

    /**
     * Signed-out users sign in first. The change is written for both users, the followed user is
     * told by push, and the profile is read again.
     */
    private fun follow(isFollow: Boolean) {
        val signedInUserID = AppSharedPref.signedInUserID.get(applicationContext)
        if (signedInUserID.isEmpty()) {
            // The sign-in result returns to onActivityResult under REQ_CODE_SIGN_IN.
            ActivitySignInHolder.start(this)
            return
        }
        RealTimeHelper(applicationContext, null).followUser(signedInUserID, userID, isFollow)
        // The buttons flip at once, without waiting for the write.
        setBtnVisibility(!isFollow, true)
        // Only a follow sends a push; an unfollow sends none.
        if (isFollow) MessageNotifier(applicationContext).notifyUserFollowed(userID)
        // showStored is false so the older Room record does not redraw over the change; the server
        // record redraws the counts and buttons.
        userProfileModel.getUserDetails(userID, false, true)
    }

    private fun showUsers(labelID: Int, users: ArrayList<FollowersDBObject>?) {
        // Both lists are read through followerUserID; an empty or missing list opens nothing.
        val userIDs = ArrayList(users?.map { it.followerUserID } ?: emptyList())
        if (userIDs.isEmpty()) return
        // The tapped button's label becomes the list screen's title.
        ActivityUsersList.start(this, findViewById<TextView>(labelID).text.toString(), userIDs)
    }

    private fun launchNameEditor() {
        val nameView = findViewById<View>(R.id.tvProfileName)
        val options = ActivityOptionsCompat.makeSceneTransitionAnimation(this, nameView, "profile_name")
        // No result is awaited; onResume redraws the own name on return.
        startActivity(Intent(this, ActivityProfileName::class.java), options.toBundle())
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == ActivitySignInHolder.REQ_CODE_SIGN_IN && resultCode == Activity.RESULT_OK) {
            // Signed in now: the profile may be the user's own.
            isMe = userID == AppSharedPref.signedInUserID.get(applicationContext)
            // Only the server record is fetched; its arrival redraws the follow buttons for the
            // signed-in viewer.
            userProfileModel.getUserDetails(userID, false, true)
        } else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            val result = CropImage.getActivityResult(data)
            // Writing the file and the upload stay off the main thread.
            GlobalScope.launch(Dispatchers.IO) {
                FileUtils.writeProfileImage(applicationContext, result.uri, Bitmap.CompressFormat.JPEG)
                ActivityProfile.isProfileImageChanged = true
                // The uploaded flag is cleared first; uploadProfilePhoto sets it again only when a
                // user id exists to write to.
                AppSharedPref.isProfileImageUploaded.set(applicationContext, false)
                UserInfoClient(applicationContext).uploadProfilePhoto()
                // displayProfileImage switches to Main itself for the views, so calling it from
                // this IO coroutine shows the new file.
                displayProfileImage(null)
            }
        }
    }
}
