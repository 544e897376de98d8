/*
 * Wraps this package's TimePicker in an AlertDialog whose OK and Cancel buttons both route to
 * onClick. The constructor seeds the picker; only the positive button passes the chosen hour,
 * minute and second on to the OnTimeSetListener.
 */
package com.lorvovik.virtuino;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Time dialog like the framework TimePickerDialog, with seconds. OK reports the time to the
 * listener; cancel reports nothing.
 */
public class MyTimePickerDialog extends AlertDialog implements DialogInterface.OnClickListener {
    private final TimePicker timePicker;
    private final OnTimeSetListener callback;

    public interface OnTimeSetListener {
        void onTimeSet(TimePicker view, int hourOfDay, int minute, int seconds);
    }

    public MyTimePickerDialog(Context context, OnTimeSetListener callback, int hourOfDay, int minute, int second, boolean is24HourView) {
        super(context);
        this.callback = callback;
        timePicker = new TimePicker(context);
        // The mode is set before the hour so the hour wheel already has its 0..23 or 1..12 range
        // when setCurrentHour places the value.
        timePicker.setIs24HourView(is24HourView);
        timePicker.setCurrentHour(hourOfDay);
        timePicker.setCurrentMinute(minute);
        timePicker.setCurrentSecond(second);
        setView(timePicker);
        setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok), this);
        setButton(BUTTON_NEGATIVE, context.getString(android.R.string.cancel), this);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // A null listener returns here too, so OK with no callback just closes the dialog.
        if (which != BUTTON_POSITIVE || callback == null) return;
        // Focus is taken off the picker before its values are read, so no wheel is still focused
        // while the values are taken.
        timePicker.clearFocus();
        callback.onTimeSet(timePicker, timePicker.getCurrentHour(), timePicker.getCurrentMinute(), timePicker.getCurrentSecond());
    }
}
