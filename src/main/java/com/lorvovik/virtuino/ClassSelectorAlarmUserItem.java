/*
 * Shows a dialog for editing one alarm entry's name, compare value and enable flags, and reports
 * the edits through a callback. The constructor builds and shows the dialog, so creating the
 * object is the whole call. Each int flag doubles as a visibility switch: 1 checks its box, 0
 * clears it, any other value hides it. compareType and hideComareValue only shape the display; the
 * callback carries the name, the value and three 0/1 flags, not the compare type.
 */
package com.lorvovik.virtuino;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class ClassSelectorAlarmUserItem {
    /**
     * Stored so the OK handler can reach it through ClassSelectorAlarmUserItem.this; when null, OK
     * only closes the dialog.
     */
    ClassSelectorAlarmUserItem.CallbackInterface callBack;
    int index = 0;
    public interface CallbackInterface {
        /**
         * The three flags arrive as 0 or 1, rebuilt from the check boxes when OK is tapped.
         */
        void onSelect(String alarmName, double compareValue, int enableAlarm, int enableSMS, int enableEmail);
    }
    public ClassSelectorAlarmUserItem(Context  context, ClassDatabase database, String alarmName, double compareValue, int compareType, int enableAlarm, int enableSMS, int enableEmail, int hideComareValue,ClassSelectorAlarmUserItem.CallbackInterface  callBack) {
        context.getResources();
        this.callBack=callBack;
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_alarm_user_settings);

        final EditText  ET_alarmName = (EditText) dialog.findViewById(R.id.ET_alarmName);
        final  EditText ET_stateTrueValue1 = (EditText) dialog.findViewById(R.id.ET_stateTrueValue1);
        final CheckBox CB_alarmEnable = (CheckBox) dialog.findViewById(R.id.CB_alarmEnable);
        final CheckBox CB_smsEnable = (CheckBox) dialog.findViewById(R.id.CB_smsEnable);
        final CheckBox CB_emailEnable = (CheckBox) dialog.findViewById(R.id.CB_emailEnable);
        final TextView textCompare = (TextView) dialog.findViewById(R.id.TV_stateTrue);
        final RelativeLayout layout_displayValue=dialog.findViewById(R.id.RL_displayValue);
        //---------------------------------------------------------------
        if(enableAlarm==1)CB_alarmEnable.setChecked(true); else if(enableAlarm==0)CB_alarmEnable.setChecked(false);else CB_alarmEnable.setVisibility(View.GONE);
        if(enableSMS==1)CB_smsEnable.setChecked(true); else if(enableSMS==0)CB_smsEnable.setChecked(false); else CB_smsEnable.setVisibility(View.GONE);
        if(enableEmail==1)CB_emailEnable.setChecked(true); else if(enableEmail==0)CB_emailEnable.setChecked(false); else CB_emailEnable.setVisibility(View.GONE);
        // Only 0 shows the value row; any other hideComareValue hides it.
        if(hideComareValue==0)layout_displayValue.setVisibility(View.VISIBLE); else layout_displayValue.setVisibility(View.GONE);
        //---------------------------------------------------------------
        ET_stateTrueValue1.setText(ActivityMain.doubleToString(compareValue));
        ET_alarmName.setText(alarmName);
        // Codes 0 to 5 map to =, !=, >=, <=, >, <; any other code leaves the label as the layout
        // sets it.
        if(compareType==0) textCompare.setText("="); else if(compareType==1)textCompare.setText("!="); else  if(compareType==2)textCompare.setText(">="); else  if(compareType==3)textCompare.setText("<="); else  if(compareType==4)textCompare.setText(">"); else  if(compareType==5)textCompare.setText("<");
        //---------------------------------------------------------------
        final ImageView imageOk = (ImageView) dialog.findViewById(R.id.IV_OK);
        imageOk.setOnTouchListener(PublicVoids.imageViewTouchListener);
        imageOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String alarmName=ET_alarmName.getText().toString();
                if (alarmName.length()==0){// name must not be empty
                    PublicVoids.showToast(context,context.getResources().getString(R.string.terminal_enter_command));// notify user
                    // Returning keeps the dialog open and skips the callback, so the user can
                    // enter a name and tap OK again.
                    return;
                }
                // The incoming compareValue is the second argument here, where the pin-state
                // dialog passes 0.
                double alarmValue=PublicVoids.getDoubleFromEditText(ET_stateTrueValue1,compareValue);
                // Each check box is turned back into the 0/1 form the callback expects.
                int enableAlarm=0;
                if(CB_alarmEnable.isChecked())enableAlarm=1;
                int enableSMS=0;
                if(CB_smsEnable.isChecked())enableSMS=1;
                int enableEmailI=0;
                if(CB_emailEnable.isChecked())enableEmailI=1;
                // The name goes out exactly as typed, with any leading or trailing spaces; the
                // callback runs before dismiss.
                if (ClassSelectorAlarmUserItem.this.callBack != null) ClassSelectorAlarmUserItem.this.callBack.onSelect(alarmName,alarmValue, enableAlarm, enableSMS,enableEmailI);
                dialog.dismiss();
            }
        });
        //------------------------------------------------------
        final ImageView imageBack = (ImageView) dialog.findViewById(R.id.IV_back);
        imageBack.setOnTouchListener(PublicVoids.imageViewTouchListener);
        imageBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
             // Back closes the dialog without calling the callback, so no edits are reported.
             dialog.dismiss();
            }
        });
        //------------------------------------------------------
        dialog.show();
    }
}
