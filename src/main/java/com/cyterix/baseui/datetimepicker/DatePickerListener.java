package com.cyterix.baseui.datetimepicker;

/**
 * Called with the date picked; the month is zero-based, as in DateTimeData.
 */
public interface DatePickerListener {

    void onDateSelected(DateTimeData dateTimeData);
}
