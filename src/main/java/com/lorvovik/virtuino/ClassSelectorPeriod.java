/*
 * Lets the user edit a time period in a dialog: a start and an end, each set through separate date
 * and time pickers, plus an optional all-values checkbox. The fields date1, date2 and allValues
 * hold the working copy that the picker callbacks update. OK builds a new ClassPeriod from them
 * and passes it to onSelect, while the back button closes without a result. Dates before
 * MINIMUM_YEAR are moved into that year before the dialog is built.
 */
package com.lorvovik.virtuino;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class ClassSelectorPeriod {
    /**
     * 24-hour hours and minutes, used for both time labels.
     */
    @SuppressLint("SimpleDateFormat")
    SimpleDateFormat minutesFormat = new SimpleDateFormat("HH:mm");
    final static int MINIMUM_YEAR = 2000;
    /**
     * Working copies of the start and end in epoch milliseconds; the picker listeners overwrite
     * them and the OK button reads them, so they carry the edits between callbacks.
     */
    long date1, date2;
    boolean allValues = false;
    PeriodSelectorCallbackInterface callBack;

    public ClassSelectorPeriod(final Context context, ClassPeriod period, boolean addAllValuesOption, PeriodSelectorCallbackInterface callbackInterface) {
        this.callBack = callbackInterface;
        date1 = period.date1;
        date2 = period.date2;
        allValues = period.allValues;
        // Only the year field is replaced, keeping month, day and time of day. Example: a date1 of
        // 0 ms lies in 1969 or 1970 depending on the time zone, and becomes the same month, day
        // and clock time in 2000.
        Calendar cl = Calendar.getInstance();
        cl.setTimeInMillis(date1);
        if (cl.get(Calendar.YEAR) < MINIMUM_YEAR) {
            cl.set(Calendar.YEAR, MINIMUM_YEAR);
            date1 = cl.getTimeInMillis();
        }

        cl.setTimeInMillis(date2);
        if (cl.get(Calendar.YEAR) < MINIMUM_YEAR) {
            cl.set(Calendar.YEAR, MINIMUM_YEAR);
            date2 = cl.getTimeInMillis();
        }
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_selector_period);
        final TextView TV_startDate = (TextView) dialog.findViewById(R.id.TV_startDate);
        final TextView TV_startTime = (TextView) dialog.findViewById(R.id.TV_startTime);
        final TextView TV_endDate = (TextView) dialog.findViewById(R.id.TV_endDate);
        final TextView TV_endTime = (TextView) dialog.findViewById(R.id.TV_endTime);
        final CheckBox CB_saveAllValues = (CheckBox) dialog.findViewById(R.id.CB_saveAllValues);
        TV_startTime.setText(minutesFormat.format(date1));
        TV_endTime.setText(minutesFormat.format(date2));
        TV_startDate.setText(ActivityMain.TheDateFormat.format(date1));
        TV_endDate.setText(ActivityMain.TheDateFormat.format(date2));
        // Without the option the checkbox is hidden, which also makes allValues false on OK no
        // matter what the given period held.
        if (addAllValuesOption)
            CB_saveAllValues.setChecked(allValues);
        else CB_saveAllValues.setVisibility(View.GONE);
        TV_startDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens on the current start date.
                Calendar c = Calendar.getInstance();
                c.setTimeInMillis(date1);
                DatePickerDialog datePickerDialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        Calendar cl = Calendar.getInstance();
                        cl.setTimeInMillis(date1);
                        // Setting only year, month and day keeps the start's time of day, so a
                        // start at 10:15 is still at 10:15 after a new day is picked.
                        cl.set(year, monthOfYear, dayOfMonth);
                        date1 = cl.getTimeInMillis();
                        TV_startDate.setText(ActivityMain.TheDateFormat.format(date1));
                    }
                }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
                datePickerDialog.setTitle("Select Date");
                datePickerDialog.show();

            }
        });
        TV_startTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Calendar c = Calendar.getInstance();
                c.setTimeInMillis(date1);
                TimePickerDialog timePickerDialog = new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(android.widget.TimePicker view, int hourOfDay, int minute) {
                        Calendar cl = Calendar.getInstance();
                        cl.setTimeInMillis(date1);
                        cl.set(cl.get(Calendar.YEAR), cl.get(Calendar.MONTH), cl.get(Calendar.DAY_OF_MONTH), hourOfDay, minute);
                        cl.set(Calendar.HOUR_OF_DAY, hourOfDay);
                        cl.set(Calendar.MINUTE, minute);
                        // Seconds and milliseconds are zeroed so the start sits on the first
                        // instant of the chosen minute; picking 10:15 gives 10:15:00.000.
                        cl.set(Calendar.SECOND, 0);
                        cl.set(Calendar.MILLISECOND, 0);
                        date1 = cl.getTimeInMillis();
                        TV_startTime.setText(minutesFormat.format(date1));
                    }
                }, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), true);
                timePickerDialog.setTitle("Select Time");
                timePickerDialog.show();
            }
        });
        TV_endDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar c = Calendar.getInstance();
                c.setTimeInMillis(date2);
                DatePickerDialog datePickerDialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        Calendar cl = Calendar.getInstance();
                        cl.setTimeInMillis(date2);
                        // As for the start, only the calendar day changes and the end keeps its
                        // time of day.
                        cl.set(year, monthOfYear, dayOfMonth);
                        date2 = cl.getTimeInMillis();
                        TV_endDate.setText(ActivityMain.TheDateFormat.format(date2));
                    }
                }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
                datePickerDialog.setTitle("Select Date");
                datePickerDialog.show();

            }
        });
        TV_endTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar c = Calendar.getInstance();
                c.setTimeInMillis(date2);
                TimePickerDialog timePickerDialog = new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(android.widget.TimePicker view, int hourOfDay, int minute) {
                        Calendar cl = Calendar.getInstance();
                        cl.setTimeInMillis(date2);
                        cl.set(cl.get(Calendar.YEAR), cl.get(Calendar.MONTH), cl.get(Calendar.DAY_OF_MONTH), hourOfDay, minute);
                        cl.set(Calendar.HOUR_OF_DAY, hourOfDay);
                        cl.set(Calendar.MINUTE, minute);
                        // The end is pushed to the last millisecond of its minute so the period
                        // includes that whole minute: a period picked as 10:15 to 10:20 spans
                        // 10:15:00.000 to 10:20:59.999.
                        cl.set(Calendar.SECOND, 59);
                        cl.set(Calendar.MILLISECOND, 999);
                        date2 = cl.getTimeInMillis();
                        TV_endTime.setText(minutesFormat.format(date2));
                    }
                }, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE),
                        true);
                timePickerDialog.setTitle("Select Time");
                timePickerDialog.show();
            }
        });
        // Checking the box disables the four date and time fields and gives them the view
        // background; unchecking re-enables them with the edit background. This runs only on a
        // click, so a dialog opened with allValues already true keeps the fields enabled until the
        // box is toggled.
        CB_saveAllValues.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!CB_saveAllValues.isChecked()) {
                    TV_startDate.setBackgroundResource(R.drawable.border_background_edit);
                    TV_startDate.setEnabled(true);
                    TV_endDate.setBackgroundResource(R.drawable.border_background_edit);
                    TV_endDate.setEnabled(true);
                    TV_startTime.setBackgroundResource(R.drawable.border_background_edit);
                    TV_startTime.setEnabled(true);
                    TV_endTime.setBackgroundResource(R.drawable.border_background_edit);
                    TV_endTime.setEnabled(true);
                } else {
                    TV_startDate.setBackgroundResource(R.drawable.border_background_view);
                    TV_startDate.setEnabled(false);
                    TV_endDate.setBackgroundResource(R.drawable.border_background_view);
                    TV_endDate.setEnabled(false);
                    TV_startTime.setBackgroundResource(R.drawable.border_background_view);
                    TV_startTime.setEnabled(false);
                    TV_endTime.setBackgroundResource(R.drawable.border_background_view);
                    TV_endTime.setEnabled(false);
                }
            }
        });

        ImageView IV_ok = (ImageView) dialog.findViewById(R.id.IV_OK);
        IV_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result is built from the dates and the checkbox state; no start-before-end
                // order is enforced.
                ClassPeriod p = new ClassPeriod(date1, date2);
                p.allValues = CB_saveAllValues.getVisibility() == View.VISIBLE && CB_saveAllValues.isChecked();
                // A new ClassPeriod is passed; the period given to the constructor is only read
                // here, never changed.
                if (callBack != null) callBack.onSelect(p);
                dialog.dismiss();
            }
        });
        ImageView IV_back = (ImageView) dialog.findViewById(R.id.IV_back);
        IV_back.setOnTouchListener(PublicVoids.imageViewTouchListener);
        IV_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back closes without calling onSelect, so the edits held in date1 and date2 are
                // dropped with the dialog.
                dialog.dismiss();
            }
        });
        dialog.show();
    }


    public interface PeriodSelectorCallbackInterface {
        void onSelect(ClassPeriod period);
    }


}
