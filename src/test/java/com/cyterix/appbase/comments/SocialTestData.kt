package com.cyterix.appbase.comments

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.view.ViewGroup
import com.firebase.ui.auth.LocalSignInActivity
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.cyterix.appbase.R
import java.util.concurrent.Callable
import java.util.concurrent.Executors
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/**
 * The social screens' server: two users, Asha (u1) and Ben (u2), and a quote with three comments,
 * Asha's c1, Ben's c2 and Ben's reply c3 to c1; Ben likes c1.
 */
object SocialTestData {
    const val QUOTE_ID = "sq1"

    /**
     * Every path is under the root named by the app's realtime_database_name string, so tests read
     * and write the same tree as the app.
     */
    fun server(app: Application): DatabaseReference =
        FirebaseDatabase.getInstance().getReference(app.getString(R.string.realtime_database_name))

    fun seed(app: Application) {
        // The reset comes before server() is called, so every reference below is taken from the
        // new instance.
        FirebaseDatabase.resetInstance()
        val users = server(app).child("Users")
        users.child("u1").setValue(mapOf("id" to "u1", "name" to "Asha", "push_token" to "token-asha"))
        users.child("u2").setValue(mapOf("id" to "u2", "name" to "Ben", "push_token" to "token-ben"))
        val comments = server(app).child("Comments").child(QUOTE_ID)
        // A parent_id of "-1" marks a top-level comment, and c3's "c1" makes it a reply; a like is
        // keyed by the liking user's id, here u2.
        comments.child("c1").setValue(
            mapOf(
                "user_id" to "u1", "parent_id" to "-1", "comment" to "Lovely words", "time" to "1000",
                "likes" to mapOf("u2" to mapOf("time" to "1500"))
            )
        )
        comments.child("c2").setValue(mapOf("user_id" to "u2", "parent_id" to "-1", "comment" to "So true", "time" to "2000"))
        comments.child("c3").setValue(mapOf("user_id" to "u2", "parent_id" to "c1", "comment" to "Agreed", "time" to "3000"))
    }

    /** The server's value at a path under the app's root, or null. */
    fun serverValue(app: Application, path: String): Any? {
        var value: Any? = null
        // The value comes back only if onDataChange runs before this call returns; otherwise, or
        // on onCancelled, null is returned.
        server(app).child(path).addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                value = snapshot.value
            }

            override fun onCancelled(error: DatabaseError) {}
        })
        return value
    }

    /** Runs the sign-in stand-in's screen for the intent and presses its sign-in button. */
    fun signInResult(signInIntent: Intent, userID: String): Intent {
        System.setProperty(LocalSignInActivity.SETTING_UID, userID)
        val screen = Robolectric.buildActivity(LocalSignInActivity::class.java, signInIntent).setup().get()
        // The sign-in button is taken as the second child of the screen's root layout, so a layout
        // change would click another view.
        val content = screen.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup
        content.getChildAt(1).performClick()
        // check throws IllegalStateException unless the screen finished with RESULT_OK.
        check(shadowOf(screen).resultCode == Activity.RESULT_OK)
        return shadowOf(screen).resultIntent
    }

    /** Room refuses queries on the main thread. */
    fun <T> background(block: () -> T): T = Executors.newSingleThreadExecutor().submit(Callable(block)).get()
}
