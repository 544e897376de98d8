/*
 * Edits a command that has only an action state, a server and pin, and a value, with no comparison
 * values or limits. A selector of 5 switches the three state labels and the intro text to alert
 * wording, and any other selector uses button-state wording. On OK a new ClassCommand is built:
 * the chosen state index goes into compareState, the pin selector's choices and the typed value
 * are copied, and the compare values, valueSetState and limits are set to zero before the callback
 * gets it.
 */
package com.lorvovik.virtuino;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class ClassSelectorCommandDialogMulti {
    public interface CallbackInterface {
        void onSelect(ClassCommand command);
    }

    CallbackInterface callBack;

    /**
     * The db is used only by the pin selector, and the command is only read. Only the value 5 of
     * selector changes behavior.
     */
    public ClassSelectorCommandDialogMulti(Context context,ClassDatabase db, ClassCommand command, int selector, CallbackInterface callBack) {
        this.callBack=callBack;
        final Resources res = context.getResources();
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_command_security_switch);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);


        final TextView TV_actionState=(TextView) dialog.findViewById(R.id.TV_actionState);
        final TextView TV_server=(TextView) dialog.findViewById(R.id.TV_server);
        final TextView TV_pin=(TextView) dialog.findViewById(R.id.TV_pin);
        final TextView TV_actionIntro=(TextView) dialog.findViewById(R.id.TV_actionIntro);
        final EditText ET_commandValue=(EditText) dialog.findViewById(R.id.ET_commandValue);
        final ImageView IV_OK=(ImageView) dialog.findViewById(R.id.IV_OK);

        //-------------------------------------------------------------------------------------------------------------
        ArrayList<String> actionStateArray=new ArrayList<>();
        // In both label sets the state number is the list position, 0 to 2.
        if (selector==5) {
            actionStateArray.add(res.getString(R.string.alert_state_active));
            actionStateArray.add(res.getString(R.string.alert_state_deactive));
            actionStateArray.add(res.getString(R.string.command_led_disabled_change));
            TV_actionIntro.setText(res.getString(R.string.alert_command_info));
        }
        else {
            actionStateArray.add(res.getString(R.string.button_command_state0));
            actionStateArray.add(res.getString(R.string.button_command_state1));
            actionStateArray.add(res.getString(R.string.buttons_action_long_intro));
        }
        // The selector starts from command.compareState. Its index field is read at OK as the new
        // compareState.
        ClassTextSelector actionStateSelector = new ClassTextSelector(context, TV_actionState, command.compareState, actionStateArray, res.getString(R.string.security_button_commands_select_state));


        //---------------------------------------------------------------------------------------------------------------
        final ClassSelectorPinVer5 pinSelector=new ClassSelectorPinVer5(context,TV_server,TV_pin,db,false);
        // Same pin selector setup as the single command dialog, except that this array omits 1002.
        pinSelector.setServerPin(command.serverID, 1,command.pinMode,command.pin,new int[]{300,500,1001,100});
        pinSelector.clearState=false;
        //---------------------------------------------------------------------------------------------------------------
        String ss=ActivityMain.doubleToString(command.commandValue);
        ET_commandValue.setText(ss);



        IV_OK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An input that yields nothing usable falls back to the second argument, 0.
                double commandValue=PublicVoids.getDoubleFromEditText(ET_commandValue,0);

                // Fields this dialog does not edit are zeroed, so any comparison, limit or
                // valueSetState in the original command is dropped.
                ClassCommand command1=new ClassCommand();
                command1.commandValue=commandValue;
                command1.compareValue1=0;
                command1.compareValue2=0;
                command1.pin=pinSelector.pin;
                command1.pinMode=pinSelector.pinMode;
                command1.serverID=pinSelector.serverID;
                command1.compareState =actionStateSelector.index;
                command1.valueSetState=0;
                command1.limitUp=0;
                command1.limitDown=0;
                // The callback runs before the dialog is dismissed. Closing the dialog any other
                // way reports nothing.
                if (ClassSelectorCommandDialogMulti.this.callBack!=null) ClassSelectorCommandDialogMulti.this.callBack.onSelect(command1);
                dialog.dismiss();
            }
        });
        IV_OK.setOnTouchListener(PublicVoids.imageViewTouchListener);
        dialog.show();

    }
}
