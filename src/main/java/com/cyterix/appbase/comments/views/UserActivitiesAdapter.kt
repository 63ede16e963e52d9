/*
 * Binds a list of user activity records to RecyclerView rows. Each row shows the activity's quote
 * when one exists, the profile image of the single user passed in, the activity's display text and
 * a formatted time. Tapping the quote opens ActivityQuoteDisplayer for that activity's content.
 * Quote sizes are read once when the adapter is built. The list can be swapped later through
 * notifyDataSetChanged(list).
 */
package com.cyterix.appbase.comments.views

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.cyterix.appbase.R
import com.cyterix.appbase.comments.db.UserActivitiesDBObject
import com.cyterix.appbase.comments.db.UsersDBObject
import com.cyterix.appbase.comments.models.CommentsUtils
import com.cyterix.appbase.db.SharedPrefStorage
import com.cyterix.appbase.ui.activities.ActivityQuoteDisplayer
import com.cyterix.appbase.ui.quote.QuoteView
import com.cyterix.appbase.ui.views.QuoteViewUtils
import com.squareup.picasso.Picasso

class UserActivitiesAdapter(val context: Activity,
                            private var userDetailDBObject: UsersDBObject,
                            private var arrUserActivitiesData: ArrayList<UserActivitiesDBObject>) : RecyclerView.Adapter<UserActivitiesAdapter.ViewHolder>() {

	class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
		val quoteView: QuoteView = itemView.findViewById(R.id.quoteView)
		val tvActivityType: TextView = itemView.findViewById(R.id.tvActivityType)
		val tvActionTime: TextView = itemView.findViewById(R.id.tvActionTime)
		val ivUserActivityProfile: ImageView = itemView.findViewById(R.id.ivUserActivityProfile)
	}

	private val picasso: Picasso = Picasso.get()
	/**
	 * The text resize width is a dimension scaled by a ratio for the quote language stored at
	 * construction. A later language change only takes effect in a new adapter. The value is
	 * truncated to Int at bind time.
	 */
	private val textResizeWidthSize: Float = (context.resources.getDimensionPixelSize(R.dimen.text_resize_width_size) *
			QuoteViewUtils.fontUsualSizeRatio(SharedPrefStorage.getQuotesLanguage(context)))
	private val targetWidth = context.resources.getDimensionPixelSize(R.dimen.user_activity_item_quote_view_width)
	private val targetHeight = context.resources.getDimensionPixelSize(R.dimen.user_activity_item_quote_view_height)

	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
		val view = LayoutInflater.from(parent.context).inflate(R.layout.item_view_user_activity, parent, false)
		return ViewHolder(view)
	}

	/**
	 * Replaces the list reference without copying it, then rebinds every row.
	 */
	fun notifyDataSetChanged(arrUserActivitiesData: ArrayList<UserActivitiesDBObject>) {
		this.arrUserActivitiesData = arrUserActivitiesData
		notifyDataSetChanged()
	}

	override fun getItemCount(): Int {
		return arrUserActivitiesData.size
	}

	override fun onBindViewHolder(holder: ViewHolder, position: Int) {
		val userActivity = arrUserActivitiesData[position]

		// Rows without quote data skip displayQuote and leave the QuoteView as it is.
		if (userActivity.quoteData != null) {
			holder.quoteView.displayQuote(userActivity.quoteData!!,
					targetWidth,
					targetHeight,
					true,
					true,
					true,
					textResizeWidthSize.toInt())
		}

		// Every row loads the same image, from the one user object given to the adapter. The
		// placeholder shows while the image loads.
		picasso.load(userDetailDBObject.profileImage)
				.placeholder(R.drawable.ic_comments_default)
				.into(holder.ivUserActivityProfile)

		holder.tvActivityType.text = userActivity.activityDisplayText
		holder.tvActionTime.text = CommentsUtils.getTimeText(context, userActivity.activityTime)

		// The listener is reset on each bind, so a recycled view opens the content of the row it
		// now shows. The QuoteView itself is passed along as the source view.
		holder.quoteView.setOnClickListener {
			ActivityQuoteDisplayer.start(
					context,
					userActivity.contentID,
					holder.quoteView,
					userActivity.activityType)
		}
	}
}
