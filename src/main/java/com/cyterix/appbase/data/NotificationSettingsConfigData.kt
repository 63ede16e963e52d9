/*
 * Notification preferences parsed by Gson: a daily on/off switch, the interval in days between
 * notifications, and optional lists of reminder and repeat schedules.
 */
package com.cyterix.appbase.data

import com.google.gson.annotations.SerializedName

class NotificationSettingsConfigData(
    @SerializedName("daily_notification_enabled")
    var dailyNotificationsEnabled: Boolean,
    @SerializedName("notification_interval_days")
    var notificationIntervalDays: Int,
    @SerializedName("reminder_notifications")
    var arrReminderNotifications: ArrayList<NotificationScheduleData>?,
    @SerializedName("repeat_notifications")
    var arrRepeatNotifications: ArrayList<NotificationScheduleData>?,
)
