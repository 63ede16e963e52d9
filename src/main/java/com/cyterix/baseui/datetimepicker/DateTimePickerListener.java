package com.cyterix.baseui.datetimepicker;

/**
 * Called once with both the date and the time picked.
 */
public interface DateTimePickerListener {

    void onDateTimeSelected(DateTimeData dateTimeData);
}
