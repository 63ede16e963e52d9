/*
 * Turns a comment's timestamp string into a localized relative-age label such as "3 hours" or "2
 * weeks". getTimeText works out the elapsed time and picks one unit for the label, and
 * getFormattedPlural turns the count for that unit into text using a plural resource.
 */
package com.cyterix.appbase.comments.models

import android.content.Context

import com.cyterix.appbase.R
import com.cyterix.appbase.utils.StringsHelper

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.TimeZone

object CommentsUtils {


    /**
     * Returns an empty string for a null or empty time; otherwise it treats the value as epoch
     * milliseconds.
     */
    fun getTimeText (context: Context, time: String?): String{
        if (time.isNullOrEmpty()) return ""
        val calendar = Calendar.getInstance()
        val tz = calendar.timeZone
        val sdf = SimpleDateFormat("dd/MM/yyyy HH:mm:ss")
        sdf.timeZone = tz
        // If the string cannot be parsed, the current time is passed as the fallback, which gives
        // an elapsed time of about zero.
        val date = Date(StringsHelper.toLong(time, System.currentTimeMillis()))
        val commentDate = sdf.format(date)
        val nowTime = System.currentTimeMillis()
        val timeDiffMillis = nowTime - date.time
        val timeDiffSeconds = timeDiffMillis / 1000
        val timeDiffMins = timeDiffSeconds / 60
        val unitOfTime: String
        val momentsAgo = context.getString(R.string.comments_time_moments_ago)

        // Each step divides the previous unit with integer division and stops at the first count
        // under its limit. For example, 90 minutes gives 1 hour, and 40 days gives 5 weeks, which
        // becomes 1 month.
        if (timeDiffMins < 60){
            unitOfTime = getFormattedPlural(context,R.plurals.comments_time_minutes,timeDiffMins.toInt())
        } else {
            val timeDiffHrs = timeDiffMins / 60
            if (timeDiffHrs < 24 ){
                unitOfTime = getFormattedPlural(context, R.plurals.comments_time_hrs, timeDiffHrs.toInt())
            }else{
                val timeDiffDays = timeDiffHrs / 24
                if (timeDiffDays < 7){
                    unitOfTime= getFormattedPlural(context, R.plurals.comments_time_days,timeDiffDays.toInt())
                } else{
                    val timeDiffWeeks = timeDiffDays / 7
                    if (timeDiffWeeks < 4){
                        unitOfTime = getFormattedPlural(context,R.plurals.comments_time_weeks,timeDiffWeeks.toInt())
                    }else{
                        // Months here are counted as four weeks, so one month is 28 days and one
                        // year is 336 days.
                        val timeDiffMonths = timeDiffWeeks / 4
                        if (timeDiffMonths < 12){
                            unitOfTime = getFormattedPlural(context,R.plurals.comments_time_months, timeDiffMonths.toInt())
                        }else{
                            val timeDiffYears = timeDiffMonths / 12
                            unitOfTime = getFormattedPlural(context,R.plurals.comments_time_years,timeDiffYears.toInt())
                        }
                    }
                }
            }
        }

        return  unitOfTime

    }

    /**
     * The quantity is used twice: to pick the plural form, and to fill the number placeholder in
     * the chosen string.
     */
    private  fun getFormattedPlural (context: Context, pluralResID: Int, quantity: Int): String{
        val format = context.resources.getQuantityString(pluralResID,quantity)
        return String.format(format, quantity)
    }
}
