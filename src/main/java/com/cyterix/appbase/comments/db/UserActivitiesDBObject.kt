package com.cyterix.appbase.comments.db

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Ignore
import com.cyterix.appbase.data.QuoteData

/**
 * One action of a user on a content item; commentID is "-" when the action is not on a comment.
 * Ordered newest first; the quote and display text are filled for the activity list only.
 */
@Entity(
    tableName = "tb_user_activities",
    primaryKeys = ["user_id", "content_id", "action_type", "comment_id"]
)
/**
 * One row per user, content, action type and comment; saving the same action again replaces it.
 */
class UserActivitiesDBObject(
    @ColumnInfo(name = "user_id") var userID: String,
    @ColumnInfo(name = "content_id") var contentID: String,
    @ColumnInfo(name = "action_type") var activityType: String,
    @ColumnInfo(name = "action_time") var activityTime: String?,
    @ColumnInfo(name = "comment_id") var commentID: String
) : Comparable<UserActivitiesDBObject> {
    @Ignore
    var quoteData: QuoteData? = null

    @Ignore
    var activityDisplayText: String? = null

    /**
     * The operands are swapped to sort newest first: "200" comes before "100". A missing or
     * non-numeric time counts as 0 and sorts last.
     */
    override fun compareTo(other: UserActivitiesDBObject): Int =
        (other.activityTime?.toLongOrNull() ?: 0L).compareTo(activityTime?.toLongOrNull() ?: 0L)
}
