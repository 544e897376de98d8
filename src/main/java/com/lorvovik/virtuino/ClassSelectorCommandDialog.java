/*
 * Edits one ClassCommand in a dialog. The fields are a comparison condition (a state plus one
 * value, a range or a period), a target server and pin, and how the command value is applied (set,
 * increase with an upper limit, decrease with a lower limit, or copy). Two ClassIntegerHolder
 * objects keep the chosen indexes where the listeners can change them. Two list sub-dialogs update
 * those indexes and show or hide the matching inputs. ClassSelectorPinVer5 handles the server and
 * pin. On OK a new ClassCommand is built from the inputs and passed to the callback.
 */
package com.lorvovik.virtuino;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * All the work happens in the constructor, and the instance keeps only the callback, which is read
 * when OK is pressed.
 */
public class ClassSelectorCommandDialog {
    public interface CallbackInterface {
        void onSelect(ClassCommand command);
    }
    CallbackInterface callBack;

    /**
     * The command must be non-null. Apart from a serverID of 0 being replaced by 1, it is only
     * read.
     */
    public ClassSelectorCommandDialog(final Context context, final ClassDatabase db, final ClassCommand command, CallbackInterface callBack) {

        this.callBack=callBack;
        // The replacement writes to the caller's object, so the pin selector always starts with a
        // server. A serverID of 0 becomes 1 and stays 1 even if the dialog is closed without OK.
        if (command.serverID==0) command.serverID=1;
        new ClassPinHolder(command.pinMode,command.pin);
        //values
        final ClassIntegerHolder compareStateHolder = new ClassIntegerHolder(command.compareState);//0=equal with 1 value, 1=grater, 2=lower,3=in range,4=out of range, 5=changed
        final ClassIntegerHolder valueSetStateHolder = new ClassIntegerHolder(command.valueSetState);
        // Out-of-range indexes are reset in the holders only, so the later list get() calls cannot
        // throw. compareState has 7 labels (0 to 6) and valueSetState has 4 (0 to 3). For example,
        // a stored compareState of 9 opens showing the "=" option.
        if (command.compareState  < 0 || command.compareState  > 6 ) compareStateHolder.value = 0;
        if (command.valueSetState  < 0 || command.valueSetState  > 3 ) valueSetStateHolder.value = 0;
        //-----------------------------------------------
        final Resources res=context.getResources();
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_command);
        dialog.setCanceledOnTouchOutside(false);
        // Keeps the soft keyboard hidden when the dialog gets focus until the user taps an input.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        //-------------------------------------------------------------------------------------------------
        final TextView TV_actionState=(TextView) dialog.findViewById(R.id.TV_actionState);
        final TextView TV_to=(TextView) dialog.findViewById(R.id.TV_to);
        final TextView TV_actionIntro2=(TextView) dialog.findViewById(R.id.TV_actionIntro2);
        final TextView TV_command_value_intro=(TextView) dialog.findViewById(R.id.TV_command_value_intro);

        final EditText ET_startValue=(EditText) dialog.findViewById(R.id.ET_startValue);
        final EditText ET_endValue=(EditText) dialog.findViewById(R.id.ET_endValue);
        final TextView TV_server=(TextView) dialog.findViewById(R.id.TV_server);
        final TextView TV_pin=(TextView) dialog.findViewById(R.id.TV_pin);
        final EditText ET_commandValue=(EditText) dialog.findViewById(R.id.ET_commandValue);
        final TextView TV_valueState=(TextView) dialog.findViewById(R.id.TV_valueState);
        final EditText ET_increaseValue=(EditText) dialog.findViewById(R.id.ET_increaseValue);
        final EditText ET_decreaseValue=(EditText) dialog.findViewById(R.id.ET_decreaseValue);
        final RelativeLayout RL_increaseValue=(RelativeLayout) dialog.findViewById(R.id.RL_increaseValue);
        final RelativeLayout RL_decreaseValue=(RelativeLayout) dialog.findViewById(R.id.RL_decreaseValue);

        final ImageView IV_OK=(ImageView) dialog.findViewById(R.id.IV_OK);

        // The position of each label is the number saved in compareState: 0 =, 1 >, 2 <, 3 in
        // range, 4 out of range, 5 changed, 6 periodically. Reordering these changes what existing
        // compareState values mean.
        final ArrayList<String> actionStateArray = new ArrayList<>();
        actionStateArray.add(res.getString(R.string.command_equal)+" =");
        actionStateArray.add(res.getString(R.string.command_equal)+" >");
        actionStateArray.add(res.getString(R.string.command_equal)+" <");
        actionStateArray.add(res.getString(R.string.command_in_range));
        actionStateArray.add(res.getString(R.string.command_out_of_range));
        actionStateArray.add(res.getString(R.string.command_changed));
        actionStateArray.add(res.getString(R.string.command_periodically));
        // Layout per state. 0 to 2 use only the start value. 3 and 4 show start "to" end. 5 hides
        // all value inputs. 6 reuses the start field as the period. GONE collapses the end field
        // for single values, while INVISIBLE keeps the space. For example, state 4 falls into the
        // second branch.
        if (compareStateHolder.value<3){
            TV_to.setVisibility(View.GONE);
            ET_endValue.setVisibility(View.GONE);
            TV_actionIntro2.setText(res.getString(R.string.command_compare_one));
            ET_startValue.setVisibility(View.VISIBLE);
            TV_actionIntro2.setVisibility(View.VISIBLE);

        }
        else if (compareStateHolder.value<5){
            TV_to.setVisibility(View.VISIBLE);
            ET_endValue.setVisibility(View.VISIBLE);
            TV_actionIntro2.setText(res.getString(R.string.command_action_intro2));
            ET_startValue.setVisibility(View.VISIBLE);
            TV_actionIntro2.setVisibility(View.VISIBLE);

        }
        else if (compareStateHolder.value<6){
            TV_to.setVisibility(View.INVISIBLE);
            ET_endValue.setVisibility(View.INVISIBLE);
            ET_startValue.setVisibility(View.INVISIBLE);
            TV_actionIntro2.setVisibility(View.INVISIBLE);

        }
        else if (compareStateHolder.value<7){
            TV_to.setVisibility(View.INVISIBLE);
            ET_endValue.setVisibility(View.INVISIBLE);
            ET_startValue.setVisibility(View.VISIBLE);
            TV_actionIntro2.setText(res.getString(R.string.command_period));
            TV_actionIntro2.setVisibility(View.VISIBLE);

        }
        TV_actionState.setText(actionStateArray.get(compareStateHolder.value));


        // A new selector dialog is built on each tap. The chosen row becomes the compare state in
        // the shared holder, which the OK handler reads, and the same visibility rules as above
        // are applied again.
        View.OnClickListener actionStateClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Dialog dialogSelect = new Dialog(context);
                dialogSelect.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialogSelect.setContentView(R.layout.dialog_string_list_selector);
                TextView TV_title=(TextView) dialogSelect.findViewById(R.id.TV_title);
                ListView LV_list=(ListView) dialogSelect.findViewById(R.id.LV_list);
                TV_title.setText(res.getString(R.string.command_value_comparison));
                LV_list.setAdapter(new ListAdapterText(context,actionStateArray));
                LV_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        dialogSelect.dismiss();
                        // The row index comes from the 7-entry label list, so it stays within 0 to
                        // 6 and the get() below is safe.
                        compareStateHolder.value=i;
                        TV_actionState.setText(actionStateArray.get(compareStateHolder.value));
                        if (compareStateHolder.value < 3) {
                            TV_to.setVisibility(View.GONE);
                            ET_endValue.setVisibility(View.GONE);
                            TV_actionIntro2.setText(res.getString(R.string.command_compare_one));
                            ET_startValue.setVisibility(View.VISIBLE);
                            TV_actionIntro2.setVisibility(View.VISIBLE);

                        } else if (compareStateHolder.value < 5) {
                            TV_to.setVisibility(View.VISIBLE);
                            ET_endValue.setVisibility(View.VISIBLE);
                            TV_actionIntro2.setText(res.getString(R.string.command_action_intro2));
                            ET_startValue.setVisibility(View.VISIBLE);
                            TV_actionIntro2.setVisibility(View.VISIBLE);

                        } else if (compareStateHolder.value < 6) {
                            TV_to.setVisibility(View.INVISIBLE);
                            ET_endValue.setVisibility(View.INVISIBLE);
                            ET_startValue.setVisibility(View.INVISIBLE);
                            TV_actionIntro2.setVisibility(View.INVISIBLE);

                        } else if (compareStateHolder.value < 7) {
                            TV_to.setVisibility(View.INVISIBLE);
                            ET_endValue.setVisibility(View.INVISIBLE);
                            ET_startValue.setVisibility(View.VISIBLE);
                            TV_actionIntro2.setText(res.getString(R.string.command_period));
                            TV_actionIntro2.setVisibility(View.VISIBLE);

                        }


                    }
                });
                dialogSelect.show();

            }
        };

        TV_actionState.setOnClickListener(actionStateClickListener);

        //--------------------------------------------------------------------------------------------
        final ArrayList<String> valueSetStateList=new ArrayList<>();
        valueSetStateList.add(res.getString(R.string.public_set));
        valueSetStateList.add(res.getString(R.string.buttons_action_event_increase_value));
        valueSetStateList.add(res.getString(R.string.buttons_action_event_decrease_value));
        valueSetStateList.add(res.getString(R.string.buttons_action_event_copy_value));
        TV_valueState.setText(valueSetStateList.get(valueSetStateHolder.value));
        // Case 0 shows the value labeled as a value. Case 1 labels it as a step and shows the
        // increase limit row. Case 2 does the same with the decrease limit row. Case 3 (copy)
        // hides the value and both limit rows.
        switch (valueSetStateHolder.value){
            case 0:   RL_increaseValue.setVisibility(View.GONE);  RL_decreaseValue.setVisibility(View.GONE); TV_command_value_intro.setText(res.getString(R.string.public_value));TV_command_value_intro.setVisibility(View.VISIBLE);ET_commandValue.setVisibility(View.VISIBLE); break;
            case 1:  RL_increaseValue.setVisibility(View.VISIBLE);RL_decreaseValue.setVisibility(View.GONE); TV_command_value_intro.setText(res.getString(R.string.counter_step));TV_command_value_intro.setVisibility(View.VISIBLE);ET_commandValue.setVisibility(View.VISIBLE);  break;
            case 2:   RL_increaseValue.setVisibility(View.GONE);RL_decreaseValue.setVisibility(View.VISIBLE); TV_command_value_intro.setText(res.getString(R.string.counter_step));TV_command_value_intro.setVisibility(View.VISIBLE);ET_commandValue.setVisibility(View.VISIBLE);break;
            default:  RL_increaseValue.setVisibility(View.GONE);  RL_decreaseValue.setVisibility(View.GONE);  TV_command_value_intro.setVisibility(View.INVISIBLE);ET_commandValue.setVisibility(View.INVISIBLE);break;
        }


        // Works like the comparison selector but for valueSetState. In addition, the back icon
        // closes the list without changing the current choice.
        View.OnClickListener  valueStateClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Dialog dialogSelect = new Dialog(context);
                dialogSelect.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialogSelect.setContentView(R.layout.dialog_string_list_selector);
                TextView TV_title=(TextView) dialogSelect.findViewById(R.id.TV_title);
                ListView LV_list=(ListView) dialogSelect.findViewById(R.id.LV_list);

                TV_title.setText(res.getString(R.string.command_options));
                LV_list.setAdapter(new ListAdapterText(context,valueSetStateList));
                LV_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        dialogSelect.dismiss();
                        valueSetStateHolder.value=i;
                        TV_valueState.setText(valueSetStateList.get(valueSetStateHolder.value));
                        switch (valueSetStateHolder.value){
                            case 0:   RL_increaseValue.setVisibility(View.GONE);  RL_decreaseValue.setVisibility(View.GONE); TV_command_value_intro.setText(res.getString(R.string.public_value));TV_command_value_intro.setVisibility(View.VISIBLE);ET_commandValue.setVisibility(View.VISIBLE); break;
                            case 1:  RL_increaseValue.setVisibility(View.VISIBLE);RL_decreaseValue.setVisibility(View.GONE); TV_command_value_intro.setText(res.getString(R.string.counter_step));TV_command_value_intro.setVisibility(View.VISIBLE);ET_commandValue.setVisibility(View.VISIBLE);  break;
                            case 2:   RL_increaseValue.setVisibility(View.GONE);RL_decreaseValue.setVisibility(View.VISIBLE); TV_command_value_intro.setText(res.getString(R.string.counter_step));TV_command_value_intro.setVisibility(View.VISIBLE);ET_commandValue.setVisibility(View.VISIBLE);break;
                            default:  RL_increaseValue.setVisibility(View.GONE);  RL_decreaseValue.setVisibility(View.GONE);  TV_command_value_intro.setVisibility(View.INVISIBLE);ET_commandValue.setVisibility(View.INVISIBLE);break;
                        }
                    }
                });

                ImageView IV_back = (ImageView) dialogSelect.findViewById(R.id.IV_back);
                IV_back.setOnTouchListener(PublicVoids.imageViewTouchListener);
                IV_back.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogSelect.dismiss();
                    }
                });



                dialogSelect.show();
            }
        };
        TV_valueState.setOnClickListener(valueStateClickListener);

        //-------------------------------------------------------------------------------------------------

        //--------------------------------------------------------------------------------------------------------------
        final ClassSelectorPinVer5 pinSelector=new ClassSelectorPinVer5(context,TV_server,TV_pin,db,false);
        pinSelector.setServerPin(command.serverID, 1,command.pinMode,command.pin,new int[]{300,500,1001,1002,100});
        pinSelector.clearState=false;
        //--------------------------------------------------------------------------------
        String ss=ActivityMain.doubleToString(command.compareValue1);
        ET_startValue.setText(ss);

        ss=ActivityMain.doubleToString(command.compareValue2);
        ET_endValue.setText(ss);

        ss=ActivityMain.doubleToString(command.commandValue);
        ET_commandValue.setText(ss);

        ss=ActivityMain.doubleToString(command.limitUp);
        ET_increaseValue.setText(ss);

        ss=ActivityMain.doubleToString(command.limitDown);
        ET_decreaseValue.setText(ss);

        //--------------------------------------------------------
        IV_OK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each input is read with its own second argument: 10000 for the increase limit
                // and 0 for the rest.
                double compareValue1= PublicVoids.getDoubleFromEditText(ET_startValue,0);
                int compareState = compareStateHolder.value;
                if (compareState <0){
                    PublicVoids.showInfoDialog(context, res.getString(R.string.command_error_value));
                    return;
                }
                double compareValue2=PublicVoids.getDoubleFromEditText(ET_endValue,0);
                double commandValue=PublicVoids.getDoubleFromEditText(ET_commandValue,0);
                double limitUp=PublicVoids.getDoubleFromEditText(ET_increaseValue,10000);
                double limitDown=PublicVoids.getDoubleFromEditText(ET_decreaseValue,0);

                // A new object is built instead of editing the passed command, so the caller
                // decides whether to store it. Values from hidden inputs are copied as well.
                ClassCommand command1=new ClassCommand();
                command1.commandValue=commandValue;
                command1.compareValue1=compareValue1;
                command1.compareValue2=compareValue2;
                command1.pin=pinSelector.pin;
                command1.pinMode=pinSelector.pinMode;
                command1.compareState=compareState;
                command1.serverID=pinSelector.serverID;
                command1.valueSetState=valueSetStateHolder.value;
                command1.limitUp=limitUp;
                command1.limitDown=limitDown;
                // The callback runs before the dialog is dismissed. If the dialog is closed any
                // other way, the callback is not called.
                if (ClassSelectorCommandDialog.this.callBack!=null) ClassSelectorCommandDialog.this.callBack.onSelect(command1);
                dialog.dismiss();
            }
        });
        IV_OK.setOnTouchListener(PublicVoids.imageViewTouchListener);
        TV_pin.setOnTouchListener(PublicVoids.textViewTouchListener);
        TV_actionState.setOnTouchListener(PublicVoids.textViewTouchListener);
        TV_server.setOnTouchListener(PublicVoids.textViewTouchListener);
        dialog.show();

    }
}
