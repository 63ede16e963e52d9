/*
 * Shows a chat screen for one user, whose id comes from the launching intent; the screen closes at
 * once when that id is missing or empty. After the layout is set, init asks UserProfileModel for
 * the user's details and observes its live data. Each delivery stores the record on the main
 * thread and, when a network is available, downloads the profile image on a background thread.
 * displayProfileImage then swaps in a bundled default picture if the download gave nothing, scales
 * and rounds the bitmap off the main thread, and posts it to the header image view on the main
 * thread.
 */
package com.cyterix.appbase.ui.activities

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.widget.ImageView
import androidx.lifecycle.ViewModelProvider
import com.cyterix.appbase.R
import com.cyterix.appbase.comments.db.UsersDBObject
import com.cyterix.appbase.models.UserProfileModel
import com.cyterix.appbase.ui.adapters.LanguageAdapter
import com.cyterix.baseui.BaseActivity
import com.cyterix.common.logging.Logger
import com.cyterix.common.utils.BitmapUtils
import com.cyterix.common.utils.NetworkUtils
import com.squareup.picasso.Picasso
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class ActivityChat : BaseActivity() {

    private var adapterLanguage: LanguageAdapter? = null
    var userDetailDBObject: UsersDBObject? = null
    private val TAG = "ActivityChat"
    private var userID: String? = null

    companion object {
        const val KEY_EXTRA_USER_ID = "extra.user.id"

        /**
         * Callers must pass a non-empty userID, because onCreate finishes the screen when the
         * extra is null or empty.
         */
        fun start(activity: Activity, userID: String) {
            val i = Intent(activity, ActivityChat::class.java)
            i.putExtra(KEY_EXTRA_USER_ID, userID)
            activity.startActivity(i)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        showTransparentTopBar = false
        // The extra is read before super.onCreate, but the null check runs only after super so the
        // base class still initialises before finish is called.
        userID = intent.getStringExtra(KEY_EXTRA_USER_ID)
        Logger.d(TAG, "User id = $userID")

        super.onCreate(savedInstanceState)

        // Returning here skips the layout and the profile request, so nothing is observed for an
        // activity that is closing.
        if (userID.isNullOrEmpty()) {
            finish()
            return
        }
        setContentView(R.layout.activity_chat)
        init()

        supportActionBar?.hide()
    }

    internal fun displayProfileImage(bmp: Bitmap?) {
        GlobalScope.launch(Dispatchers.IO) {
            var bitmap: Bitmap? = bmp
            if (bitmap == null) {
                bitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_comments_default)
            }
            bitmap?.let {
                val size =
                    resources.getDimensionPixelSize(R.dimen.chat_header_user_size)
                // If the dimension resolves to 0, no picture is set at all, not even the default.
                if (size > 0) {
                    val scaledBitmap = BitmapUtils.getResizedBitmap(it, size, size)
                    val roundBitmap = scaledBitmap?.let { bit ->
                        BitmapUtils.getRoundBitmap(
                            bit
                        )
                    }
                    // Views may only be touched on the main thread; the safe call ignores a layout
                    // without this view.
                    GlobalScope.launch(Dispatchers.Main) {
                        findViewById<ImageView>(R.id.ivProfileIcon)?.setImageBitmap(roundBitmap)
                    }
                }
            }
        }

    }

    private fun init() {
        val application = applicationContext as Application

        // create builds a fresh instance each time it is called rather than one kept in the
        // activity's ViewModelStore.
        val userProfileModel =
            ViewModelProvider.AndroidViewModelFactory(application).create(
                UserProfileModel::class.java
            )

        userProfileModel.liveUserDetail.observe(
            this,
            {
                Logger.d(TAG, "UserProfile received user data")
                GlobalScope.launch(Dispatchers.Main) {
                    userDetailDBObject = it
                }
                GlobalScope.launch(Dispatchers.IO) {
                    // With no network, displayProfileImage is never called, so the header keeps
                    // whatever the layout shows.
                    if (NetworkUtils.isNetworkAvailable(applicationContext)) { // fetch image
                        val bitmap = try {
                            // Picasso's get() loads synchronously, which is why this runs on the
                            // IO dispatcher; any failure yields null, and displayProfileImage then
                            // uses the default drawable.
                            Picasso.get().load(it.profileImage).get()
                        } catch (e: Exception) {
                            Logger.d(TAG, "Profile image fetch failed: ${e.message}")
                            null
                        }
                        displayProfileImage(bitmap)
                    }
                }

            })
        // userID is non-empty here because onCreate already finished the screen otherwise; the
        // request is made after the observer is registered.
        userID?.let { userProfileModel.getUserDetails(it, true, true) }

    }

}
