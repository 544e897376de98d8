/*
 * Edits the settings of one memory slot, shown as "V" followed by its index. The settings are its
 * name, starting number and text, retentive flag, and whether the user may change it, with limits,
 * step, decimals and maximum length. The constructor fills the views from the given
 * ClassStartingPinInfo and does nothing when that is null. OK builds a new ClassStartingPinInfo,
 * copies the ID and index from the original, reads the other fields back from the views, and
 * passes it to onChange. The back image only closes the dialog.
 */
package com.lorvovik.virtuino;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class ClassSelector_M_memory_info {

    callbackInterface callBack;
    Context context;

    double value;

    public ClassSelector_M_memory_info(Context context, final ClassStartingPinInfo memoryInfo, callbackInterface callback) {
        this.callBack = callback;
        this.context=context;
        // A null info returns before any dialog is built, so nothing is shown and the callback is
        // never called.
        if(memoryInfo==null) return;
        final int memoryIndex = memoryInfo.memoryIndex;
         Resources res = context.getResources();
       final Dialog dialogSelect = new Dialog(context);
        dialogSelect.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogSelect.setContentView(R.layout.dialog_selector_m_memory_info);

        TextView TV_memory = (TextView) dialogSelect.findViewById(R.id.TV_memory);
        final EditText ET_name=(EditText) dialogSelect.findViewById(R.id.ET_name);
        final TextView TV_valueType=(TextView) dialogSelect.findViewById(R.id.TV_valueType);
        final EditText ET_startValue=(EditText) dialogSelect.findViewById(R.id.ET_startValue);
        final EditText ET_startTextValue=(EditText) dialogSelect.findViewById(R.id.ET_startTextValue);
        final RelativeLayout RL_number= dialogSelect.findViewById(R.id.RL_number);
        final RelativeLayout RL_text= dialogSelect.findViewById(R.id.RL_text);
        final CheckBox CB_retentive= (CheckBox) dialogSelect.findViewById(R.id.CB_retentive);
        final CheckBox CB_allowUser= (CheckBox) dialogSelect.findViewById(R.id.CB_allowUser);
        final RelativeLayout RL_user_intro= dialogSelect.findViewById(R.id.RL_user_intro);
        final EditText ET_user_intro= dialogSelect.findViewById(R.id.ET_user_intro);
        final RelativeLayout RL_user_settings_number= dialogSelect.findViewById(R.id.RL_user_settings_number);
        final EditText ET_limitDown= dialogSelect.findViewById(R.id.ET_limitDown);
        final EditText ET_limitUp= dialogSelect.findViewById(R.id.ET_limitUp);
        final EditText ET_step= dialogSelect.findViewById(R.id.ET_step);
        final EditText ET_decimal= dialogSelect.findViewById(R.id.ET_decimal);
        final RelativeLayout RL_user_settings_text= dialogSelect.findViewById(R.id.RL_user_settings_text);
        final EditText ET_max_chars= dialogSelect.findViewById(R.id.ET_max_chars);
        final ImageView IV_OK = (ImageView) dialogSelect.findViewById(R.id.IV_OK);
        IV_OK.setOnTouchListener(PublicVoids.imageViewTouchListener);

        TV_memory.setText("V"+memoryIndex);
        final ArrayList<String> list = new ArrayList<>();
        list.add(res.getString(R.string.numerical_value));
        list.add(res.getString(R.string.text_value));
        ET_name.setText(memoryInfo.nicName);
        ET_startValue.setText(ActivityMain.doubleToString(memoryInfo.value));
        ET_startTextValue.setText(memoryInfo.text);
        // retentive is stored as 1 or 0, and only 1 counts as checked.
        if (memoryInfo.retentive==1) CB_retentive.setChecked(true);
        else CB_retentive.setChecked(false);

        // Checking the box shows the intro and the numeric settings; unchecking hides both
        // settings groups. The text settings group becomes visible only through the initial setup
        // below, for a slot of type 1.
        CB_allowUser.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(CB_allowUser.isChecked()) {
                    RL_user_intro.setVisibility(View.VISIBLE);
                    RL_user_settings_number.setVisibility(View.VISIBLE);
                }else{
                    RL_user_intro.setVisibility(View.GONE);
                    RL_user_settings_text.setVisibility(View.GONE);
                    RL_user_settings_number.setVisibility(View.GONE);
                }
            }
        });
        // Initial visibility follows the stored flags. allowUser 1 reveals the intro, then the
        // numeric group for type 0 or the text group for type 1. Other types show neither group.
        if (memoryInfo.allowUser==1){
            RL_user_intro.setVisibility(View.VISIBLE);
            CB_allowUser.setChecked(true);
            if(memoryInfo.type==0) RL_user_settings_number.setVisibility(View.VISIBLE);
            else if(memoryInfo.type==1) RL_user_settings_text.setVisibility(View.VISIBLE);

        }else{
            CB_allowUser.setChecked(false);
        }

        // The number input row is always shown, whatever the slot type.
        RL_number.setVisibility(View.VISIBLE);

        ET_user_intro.setText(memoryInfo.userIntro);
        ET_limitDown.setText(ActivityMain.doubleToString(memoryInfo.limitDown));
        ET_limitUp.setText(ActivityMain.doubleToString(memoryInfo.limitUP));
        ET_step.setText(ActivityMain.doubleToString(memoryInfo.step));
        // Int fields get an empty-string prefix to become text.
        ET_decimal.setText(""+memoryInfo.digits);
        ET_max_chars.setText(""+memoryInfo.maxChars);

        IV_OK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing first does not clear the EditTexts, so the values below are still
                // read from them.
                dialogSelect.dismiss();

                // A new object is built rather than editing memoryInfo. Only ID_ and memoryIndex
                // come from the original; everything else comes from the views.
                ClassStartingPinInfo newMemoryInfo = new ClassStartingPinInfo();
                newMemoryInfo.ID_=memoryInfo.ID_;
                newMemoryInfo.memoryIndex=memoryInfo.memoryIndex;

                // type is saved as 0 here, whatever type the original slot had.
                newMemoryInfo.type=0;
                newMemoryInfo.nicName=ET_name.getText().toString();
                newMemoryInfo.value=PublicVoids.getDoubleFromEditText(ET_startValue,0);
                newMemoryInfo.text=ET_startTextValue.getText().toString();
                if (CB_retentive.isChecked()) newMemoryInfo.retentive=1;
                else newMemoryInfo.retentive=0;
                if (CB_allowUser.isChecked()) newMemoryInfo.allowUser=1;
                else newMemoryInfo.allowUser=0;
                newMemoryInfo.userIntro=ET_user_intro.getText().toString();
                // The second argument to each PublicVoids reader differs by field: 0 for
                // limitDown, 1000 for limitUp, 1 for step, 0 for decimals and 20 for maximum
                // characters.
                newMemoryInfo.limitDown=PublicVoids.getDoubleFromEditText(ET_limitDown,0);
                newMemoryInfo.limitUP=PublicVoids.getDoubleFromEditText(ET_limitUp,1000);
                newMemoryInfo.step=PublicVoids.getDoubleFromEditText(ET_step,1);
                newMemoryInfo.digits=PublicVoids.getIntFromEditText(ET_decimal,0);
                newMemoryInfo.maxChars=PublicVoids.getIntFromEditText(ET_max_chars,20);
                // The callback is optional; without one, OK just closes the dialog.
                if(callBack!=null) callBack.onChange(newMemoryInfo);
            }
        });


        ImageView IV_backDialog = (ImageView) dialogSelect.findViewById(R.id.IV_back);
        IV_backDialog.setOnTouchListener(PublicVoids.imageViewTouchListener);

        IV_backDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes without calling the callback, so no edits are reported.
                dialogSelect.dismiss();
            }
        });
        dialogSelect.show();
    }








    /**
     * onChange receives the rebuilt info when OK is pressed.
     */
    public interface callbackInterface {
        void onChange(ClassStartingPinInfo memoryInfo);
    }

}
