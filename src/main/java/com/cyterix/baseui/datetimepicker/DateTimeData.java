package com.cyterix.baseui.datetimepicker;

import java.util.Calendar;
import java.util.Locale;

/**
 * A date and a time of day as the platform pickers give them: month zero-based (January is 0),
 * hour 0 to 23. A new instance holds the current date and time.
 */
public class DateTimeData {

    private int year;
    private int month;
    private int day;
    private int hour;
    private int minute;

    public DateTimeData() {
        // Read from a calendar in the device's default time zone.
        Calendar now = Calendar.getInstance();
        setDate(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
        setTime(now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE));
    }

    public void setDate(int year, int month, int day) {
        this.year = year;
        // No range check: month must be zero-based and the day is stored as given.
        this.month = month;
        this.day = day;
    }

    public void setTime(int hour, int minute) {
        // Hour 0 to 23; no range check.
        this.hour = hour;
        this.minute = minute;
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }

    public int getHour() {
        return hour;
    }

    public int getMinute() {
        return minute;
    }

    /** e.g. "2024-01-31 09:05", with the month shown one-based. */
    @Override
    public String toString() {
        // Locale.US keeps ASCII digits whatever the device locale; month 0 prints as 01.
        return String.format(Locale.US, "%04d-%02d-%02d %02d:%02d", year, month + 1, day, hour, minute);
    }
}
