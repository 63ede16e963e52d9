/*
 * Lists users as rows with a profile picture and name, and a tap opens ActivityProfileNew for that
 * user. Rows come from a fixed layout and are bound from the constructor's list. Images load
 * through Picasso, with a default drawable as the fallback.
 */
package com.cyterix.appbase.ui.adapters

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.cyterix.appbase.R
import com.cyterix.appbase.comments.db.UsersDBObject
import com.cyterix.appbase.ui.activities.ActivityProfileNew
import com.cyterix.baseui.customviews.MTextView
import com.squareup.picasso.Picasso

import java.util.ArrayList

class UsersListAdapter(
    val context: Activity,
    private var arrUsersData: ArrayList<UsersDBObject>
) : RecyclerView.Adapter<UsersListAdapter.ViewHolder>() {

    /**
     * The layout must contain the ivProfileIcon and tvUserName ids that ViewHolder looks up.
     */
    private var itemLayoutID: Int = R.layout.item_view_users_list
    private val picasso = Picasso.get()

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val ivProfileIcon: ImageView = itemView.findViewById(R.id.ivProfileIcon)
        val tvUserName: MTextView = itemView.findViewById(R.id.tvUserName)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v =
            LayoutInflater.from(parent.context).inflate(itemLayoutID, parent, false)
        return ViewHolder(v)
    }

    override fun getItemCount(): Int {
        // One row per entry, no wrapping.
        return arrUsersData.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val userData = arrUsersData[position]
        holder.tvUserName.text = userData.userName
        // A null or empty image address shows the default icon at once; otherwise the same icon
        // stands as placeholder while Picasso loads.
        if (userData.profileImage == null || userData.profileImage!!.isEmpty()) {
            holder.ivProfileIcon.setImageDrawable(
                ContextCompat.getDrawable(
                    context,
                    R.drawable.ic_comments_default
                )
            )
        } else {
            picasso.load(userData.profileImage)
                .placeholder(R.drawable.ic_comments_default).into(holder.ivProfileIcon)
        }

        // The handler captures this row's userData and views and launches from the Activity given
        // at construction.
        holder.itemView.setOnClickListener {
            ActivityProfileNew.startActivity(
                context,
                userData.useID,
                holder.ivProfileIcon,
                holder.tvUserName
            )
        }

    }
}
