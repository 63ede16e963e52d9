package com.cyterix.baseui.datetimepicker;

/**
 * Called with the time picked, hour 0 to 23.
 */
public interface TimePickerListener {

    void onTimeSelected(DateTimeData dateTimeData);
}
