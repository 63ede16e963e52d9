package com.cyterix.appbase.data

/**
 * Keys and values read from notification payloads; these strings must match what the sender puts
 * in the payload.
 */
object NotificationConst {

    val KEY_PAYLOAD = "payload"
    val KEY_NOTIFICATION_TITLE = "title"
    val KEY_NOTIFICATION_MSG = "msg"
    val KEY_NOTIFICATION_IMG = "img"
    val KEY_NOTIFICATION_THUMB_ICON = "thumb_img"
    val KEY_NOTIFICATION_IS_LARGE = "is_large" //if the notification should be large
    val KEY_NOTIFICATION_TYPE = "notif_type"
    val KEY_NOTIFICATION_ID = "notif_id"
    val KEY_NOTIFICATION_TOPIC = "notif_topic"

    val KEY_NOTIFICATION_PACKAGE_OWNER = "pkg_owner" //key holding the unique package owner id
    val KEY_NOTIFICATION_TYPE_PARAMS = "notif_params" //holds the params needed for the notification type

    val KEY_ACTION_TARGET = "action"

    /**
     * Spacing between notifications, in hours.
     */
    const val NOTIFICATION_DIFF_INTERVAL_HOURS = 12

    /**
     * Keys inside the params map carried under KEY_NOTIFICATION_TYPE_PARAMS.
     */
    object NOTIFICATION_PARAMS {

        const val KEY_QUOTES_LIBRARY_LOCATION = "quotes_library" //indicates where the quotes library is located

        const val KEY_CONTENT_ID_TO_OPEN = "qId" //what quote id to add when the quote notification is created
        const val KEY_TAG_TO_OPEN = "tag" //what tag to add when the tag or category notification is created
        const val KEY_OPEN_COMMENTS = "open_comments"
        const val KEY_OVERRIDE_DISPLAY = "override_display"
        const val KEY_IS_FROM_NOTIFICATION = "is_from_notification"
        const val KEY_FORCE_NOTIF_MSG_IN_OVERRIDE = "force_notif_msg_in_override"
        const val KEY_FORCE_TITLE_IN_OVERRIDE = "force_title_in_override"
        const val KEY_DOWNLOAD_QUOTE = "download"
    }

    /**
     * Accepted values for KEY_NOTIFICATION_TYPE.
     */
    object NOTIFICATION_TYPE {
        const val OPEN = "open"
        const val FOLLOW = "follow"
        val DOWNLOAD_QUOTE = "download_quote"
    }

    /**
     * An action target begins with one of these prefixes, which tells an activity target from a
     * user action.
     */
    object ACTION_PREFIX {
        val ACTION_PREFIX_ACTIVITY = "activity:"
        val ACTION_PREFIX_USER = "user_action:"
    }

}
