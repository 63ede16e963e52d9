package com.cyterix.appbase.ui.activities

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cyterix.appbase.R
import com.cyterix.appbase.comments.db.UsersDBObject
import com.cyterix.appbase.models.UserProfileModel
import com.cyterix.appbase.ui.adapters.UsersListAdapter
import com.cyterix.baseui.BaseActivity
import java.io.Serializable
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Shows a vertical list of users whose IDs arrive in the launching intent; the list fills in when
 * the profile model's live data emits.
 */
class ActivityUsersList : BaseActivity() {

    private val TAG = "ActivityUsersList"
    companion object{
        const val KEY_EXTRA_TITLE="extra.title"
        const val KEY_EXTRA_USER_IDS="extra.user.ids"

        /**
         * Builds the intent that onCreate and init read back: the title under KEY_EXTRA_TITLE and
         * the ID list as a Serializable extra under KEY_EXTRA_USER_IDS.
         */
        fun start(activity: Activity, title:String, arrUserIDs:ArrayList<String>){
            val intent = Intent(activity,ActivityUsersList::class.java)
            intent.putExtra(KEY_EXTRA_TITLE,title)
            intent.putExtra(KEY_EXTRA_USER_IDS,arrUserIDs as Serializable)
            activity.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Assigned before super.onCreate so the value is already set when the base class runs its
        // own onCreate.
        showTransparentTopBar = false
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_users_list)
        val title = intent.getStringExtra(KEY_EXTRA_TITLE)
        supportActionBar?.title=title
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        init()
    }

    /**
     * The up arrow just finishes this screen, returning to whatever launched it.
     */
    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }

    /**
     * Each call creates a new adapter over the given list and sets the layout manager again, so
     * every emission replaces the whole list.
     */
    fun setAdapter(arrKeyUser:ArrayList<UsersDBObject>){

        val adapter = UsersListAdapter(this,arrKeyUser)
        findViewById<RecyclerView>(R.id.recyclerUsers).layoutManager = LinearLayoutManager(applicationContext, LinearLayoutManager.VERTICAL, false)
        findViewById<RecyclerView>(R.id.recyclerUsers).adapter=adapter
    }

    private fun init(){
        val arrUserIDs = intent.getSerializableExtra(KEY_EXTRA_USER_IDS) as ArrayList<String>?
        val model = ViewModelProvider.AndroidViewModelFactory(applicationContext as Application).create(UserProfileModel::class.java)
            val liveUser = model.getLiveUsersListDetail()
            // Tied to this activity's lifecycle, so updates arrive only while it is active; each
            // one rebuilds the adapter on the main thread.
            liveUser.observe(this, Observer {
                GlobalScope.launch(Dispatchers.Main) {
                    setAdapter(it as ArrayList<UsersDBObject>)
                }
            })
            // Runs only when the ID extra is present; with none, nothing is requested.
            arrUserIDs?.let { model.getUsersList(it) }
    }
}
