/*
 * Shows a dialog with the recorded minimum and maximum values, each with its date and time, plus a
 * reset action. The static dialogIsShown flag blocks a second dialog while one is open, and each
 * way of closing it clears the flag. When passCode is positive, reset asks for the password first
 * and only then calls onReset.
 */
package com.lorvovik.virtuino;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.DecimalFormat;

public class ClassSelectorMinMax {
    /**
     * Static, so it is shared by all instances: the constructor returns early while it is true,
     * and every close path must reset it or no further dialog will open.
     */
    CallbackInterface callBack; public static boolean dialogIsShown = false;

    public interface CallbackInterface {
        void onReset();
    }

    public ClassSelectorMinMax(final Context context, final ClassDatabase controller, double minValue, long minDate, double maxValue, long maxDate, DecimalFormat valueFormat, String objectName, String unit , final int passCode, final CallbackInterface callbackInterface) {
        callBack = callbackInterface;
        // The callback is stored before this check, so an instance that returns here still holds
        // it but shows nothing.
        if (dialogIsShown) return;
        dialogIsShown= true;
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_min_max);
        TextView TV_min_value = (TextView) dialog.findViewById(R.id.TV_min_value);
        TextView TV_time_min = (TextView) dialog.findViewById(R.id.TV_timeMin);
        TextView TV_max_value = (TextView) dialog.findViewById(R.id.TV_max_value);
        TextView TV_time_max = (TextView) dialog.findViewById(R.id.TV_timeMax);
        TextView TV_reset = (TextView) dialog.findViewById(R.id.TV_reset);
        TextView TV_title = (TextView) dialog.findViewById(R.id.TV_title);
        if (objectName.length() == 0)
            TV_title.setVisibility(View.GONE);
        else TV_title.setText(objectName);
        // A value exactly equal to 1e-07 shows as blank text along with its timestamp; any other
        // value is formatted and suffixed with the unit.
        if (minValue != 1e-07) {
            TV_min_value.setText(valueFormat.format(minValue) + unit);
            TV_time_min.setText(ActivityMain.TheDateFormat.format(minDate) + " " + ActivityMain.TheTimeFormat.format(minDate));
        } else {
            TV_min_value.setText("");
            TV_time_min.setText("");
        }

        if (maxValue != 1e-07) {
            TV_max_value.setText(valueFormat.format(maxValue) + unit);
            TV_time_max.setText(ActivityMain.TheDateFormat.format(maxDate) + " " + ActivityMain.TheTimeFormat.format(maxDate));
        } else {
            TV_max_value.setText("");
            TV_time_max.setText("");
        }
        TV_reset.setOnTouchListener(PublicVoids.textViewTouchListener);
        TV_reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a positive passCode, the reset and the dismissal happen only inside
                // onCorrectCode, so unless the password dialog calls it, this dialog stays open
                // and nothing is reset.
                if (passCode > 0) {
                    ClassEnterPassword.PasswordCallbackInterface callback = new ClassEnterPassword.PasswordCallbackInterface() {
                        @Override
                        public void onCorrectCode(String passcode) {
                            if (callBack != null) callBack.onReset();
                            dialog.dismiss();  dialogIsShown=false;
                        }
                    };
                    new ClassEnterPassword(context, controller, passCode, true, callback).show();
                } else {
                    if (callBack != null) callBack.onReset();
                    dialog.dismiss();   dialogIsShown=false;
                }
            }
        });

        ImageView IV_back = (ImageView) dialog.findViewById(R.id.IV_back);
        IV_back.setOnTouchListener(PublicVoids.imageViewTouchListener);
        IV_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogIsShown=false;
                dialog.dismiss();
            }
        });
        dialog.show();
        // Dismiss does not invoke a cancel listener, which is why the buttons clear the flag
        // themselves; this listener covers cancelling, such as with the system back key.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {               dialogIsShown=false;

            }
        });
    }

}
