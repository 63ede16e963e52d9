/*
 * Shows platform date and time picker dialogs and reports each choice through a listener as a
 * DateTimeData. showDateTimeDialog chains them: the date dialog opens first, and the time dialog
 * opens only after a date is set, both preset from the same input. Each dialog reads its initial
 * values from the given DateTimeData and builds a fresh DateTimeData for the result.
 */
package com.cyterix.baseui.datetimepicker;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.cyterix.common.logging.Logger;

public class DateTimePicker {

    private static final String TAG = "DateTimePicker";
    private Context mContext;

    public DateTimePicker(Context context){
        mContext = context;
    }

    /**
     * The combined result reaches the listener only after both dialogs are confirmed; if either is
     * cancelled, the listener is never called. selectedData is shared by both callbacks so it
     * holds the date until the time arrives.
     */
    public void showDateTimeDialog(final DateTimeData dateTimeData, final DateTimePickerListener dateTimePickerListener){

        final DateTimeData selectedData = new DateTimeData();

        showDateDialog(dateTimeData, new DatePickerListener() {
            @Override
            public void onDateSelected(DateTimeData dateData) {

                selectedData.setDate(dateData.getYear(), dateData.getMonth(), dateData.getDay());
                showTimeDialog(dateTimeData ,new TimePickerListener() {
                    @Override
                    public void onTimeSelected(DateTimeData timeData) {

                        selectedData.setTime(timeData.getHour(), timeData.getMinute());

                        dateTimePickerListener.onDateTimeSelected(selectedData);
                    }
                });
            }
        });
    }

    public void showDateDialog(final DateTimeData dateTimeData, final DatePickerListener datePickerListener){


        DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {

                DateTimeData date = new DateTimeData();
                date.setDate(year, monthOfYear, dayOfMonth);

                Logger.i(TAG, "Selected date monthOfYear =" + monthOfYear + ":dayOfMonth=" + dayOfMonth + ":result=" + date.toString());

                datePickerListener.onDateSelected(date);
            }
        };

        // The month is passed through as given. DatePickerDialog uses zero-based months (0 is
        // January), and the month it returns in onDateSet is zero-based too and is stored
        // unchanged.
        new DatePickerDialog(mContext, dateSetListener, dateTimeData.getYear(), dateTimeData.getMonth(), dateTimeData.getDay()).show();
    }

    public void showTimeDialog(final DateTimeData dateTimeData, final TimePickerListener timePickerListener){

        TimePickerDialog.OnTimeSetListener timeSetListener = new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

                DateTimeData time = new DateTimeData();
                time.setTime(hourOfDay, minute);

                Logger.i(TAG, "Selected time hourOfDay =" + hourOfDay + ":minute=" + minute + ":result=" + time.toString());
                timePickerListener.onTimeSelected(time);

            }
        };

        // false shows a 12-hour AM/PM clock; onTimeSet still reports hourOfDay in the 0 to 23
        // range.
        new TimePickerDialog(mContext, timeSetListener, dateTimeData.getHour(), dateTimeData.getMinute(), false).show();
    }
}
