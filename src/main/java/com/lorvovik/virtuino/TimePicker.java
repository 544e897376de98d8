/*
 * Builds a horizontal row of four NumberPickers (hour, minute, second, AM/PM) inside a FrameLayout
 * and keeps the hour as 0..23 in the field hour. setCurrentHour and the listener shared by the
 * hour and AM/PM wheels are the only writers of that field; getCurrentHour returns it, while
 * minute and second are read straight from their wheels. The AM/PM wheel stays hidden until
 * setIs24HourView(false) switches the hour wheel to 1..12.
 */
package com.lorvovik.virtuino;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

/**
 * Time picker with hours, minutes and seconds. In 12-hour view the hour wheel shows 1..12 next to
 * an AM/PM wheel; getCurrentHour always returns 0..23.
 */
public class TimePicker extends FrameLayout {
    private final NumberPicker NP_hour, NP_minute, NP_second, NP_amPm;
    private boolean is24HourView = true;
    /**
     * Holds 0..23 in both view modes; the hour wheel may show a different number in 12-hour view.
     */
    private int hour = 0;

    public TimePicker(Context context) {
        super(context);
        LinearLayout line = new LinearLayout(context);
        line.setOrientation(LinearLayout.HORIZONTAL);
        NP_hour = addPicker(line, 0, 23);
        NP_minute = addPicker(line, 0, 59);
        NP_second = addPicker(line, 0, 59);
        NP_amPm = addPicker(line, 0, 1);
        NP_amPm.setDisplayedValues(new String[]{"AM", "PM"});
        NP_amPm.setVisibility(GONE);
        NumberPicker.OnValueChangeListener hourListener = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // In 12-hour view, 12 % 12 gives 0, so 12 AM maps to 0 and 12 PM to 12; 3 with PM
                // gives 3 + 12 = 15.
                hour = is24HourView ? NP_hour.getValue() : NP_hour.getValue() % 12 + 12 * NP_amPm.getValue();
            }
        };
        NP_hour.setOnValueChangedListener(hourListener);
        NP_amPm.setOnValueChangedListener(hourListener);
        addView(line, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, android.view.Gravity.CENTER));
    }

    private NumberPicker addPicker(LinearLayout line, int min, int max) {
        NumberPicker picker = new NumberPicker(getContext());
        picker.setMinValue(min);
        picker.setMaxValue(max);
        picker.setFormatter(new NumberPicker.Formatter() {
            @Override
            public String format(int value) {
                // Pads to two digits, so 5 shows as "05"; the AM/PM wheel shows its displayed
                // values instead.
                return String.format("%02d", value);
            }
        });
        line.addView(picker);
        return picker;
    }

    public void setIs24HourView(boolean is24HourView) {
        this.is24HourView = is24HourView;
        // The range changes before setCurrentHour puts the stored hour back, so hour 15 reappears
        // as 3 with PM after switching to 12-hour view.
        NP_hour.setMinValue(is24HourView ? 0 : 1);
        NP_hour.setMaxValue(is24HourView ? 23 : 12);
        NP_amPm.setVisibility(is24HourView ? GONE : VISIBLE);
        setCurrentHour(hour);
    }

    public void setCurrentHour(int hour) {
        // The double modulo wraps any int into 0..23: -1 gives 23 and 25 gives 1.
        this.hour = ((hour % 24) + 24) % 24;
        if (is24HourView) NP_hour.setValue(this.hour);
        else {
            // Hours 0 and 12 both show as 12; hour / 12 selects AM (0) or PM (1), so 0 is 12 AM
            // and 12 is 12 PM.
            NP_hour.setValue(this.hour % 12 == 0 ? 12 : this.hour % 12);
            NP_amPm.setValue(this.hour / 12);
        }
    }

    public void setCurrentMinute(int minute) {
        // Minute and second are passed to their wheels without a range check of their own.
        NP_minute.setValue(minute);
    }

    public void setCurrentSecond(int second) {
        NP_second.setValue(second);
    }

    public int getCurrentHour() {
        return hour;
    }

    public int getCurrentMinute() {
        return NP_minute.getValue();
    }

    public int getCurrentSecond() {
        return NP_second.getValue();
    }
}
