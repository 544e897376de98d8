/*
 * Shows a dialog for editing one input-pin condition and hands an edited copy back through a
 * callback. The constructor builds and shows the dialog itself, so creating the object is the only
 * call needed, and a null input state shows nothing. Pin and server choice go through a
 * ClassSelectorPinVer5, the operator through a ClassSelectorText, and the chosen operator index
 * sits in a ClassIntegerHolder that both the selector callback and the OK handler use. On OK a new
 * ClassInputPinState is filled from those helpers and the text fields; the state passed in is
 * never modified.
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

public class ClassInputPinStateDialog {
    /**
     * Stored so the OK handler, an inner class, can reach it through
     * ClassInputPinStateDialog.this; when null, OK only closes the dialog.
     */
    ClassInputPinStateDialog.InputStateCallbackInterface callBack;

    int index = 0;

    /**
     * Called only from the OK handler, so closing the dialog any other way reports nothing.
     */
    public interface InputStateCallbackInterface {
         void onSelect(ClassInputPinState selectedState);
    }

    public ClassInputPinStateDialog(Context  context, ClassDatabase database, ClassInputPinState inputState, ClassInputPinStateDialog.InputStateCallbackInterface  callBack) {
        // With no state to prefill, no dialog is built and callBack stays unset.
        if(inputState==null) return;
        this.callBack=callBack;
        Resources res=context.getResources();
        // A holder is needed because the selector callback, an anonymous class, must change a
        // value the OK handler reads later; a captured local int could not be reassigned there.
        final ClassIntegerHolder compareStateHolder=new ClassIntegerHolder(inputState.compareType);
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_input_pin_state);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        final TextView  textPin = (TextView) dialog.findViewById(R.id.TV_pin);
        final TextView textServer = (TextView) dialog.findViewById(R.id.TV_server);

        final TextView textStateTrue = (TextView) dialog.findViewById(R.id.TV_stateTrue);
        final EditText ET_stateTrueValue1 = (EditText) dialog.findViewById(R.id.ET_stateTrueValue1);
        final  EditText ET_stateTrueValue2 = (EditText) dialog.findViewById(R.id.ET_stateTrueValue2);
        final TextView TV_to= (TextView) dialog.findViewById(R.id.TV_to);
        final TextView TV_state_1_intro=dialog.findViewById(R.id.TV_state_1_intro);
        final EditText ET_friendlyName = (EditText) dialog.findViewById(R.id.ET_friendlyName);
        final ImageView imageOk = (ImageView) dialog.findViewById(R.id.IV_OK);
        //---------------------------------------------------------------
        ClassSelectorPinVer5 pinSelector = new ClassSelectorPinVer5(context,textServer,textPin, database,false);
        // The selector is prefilled from the current state; its pin, pinMode, serverID and
        // serverType fields are read back on OK.
        pinSelector.setServerPin(inputState.serverID,1, inputState.pinMode,inputState.pin,new int[]{300, 1001, 1002, 100});

        ET_stateTrueValue1.setText(ActivityMain.doubleToString(inputState.compareValue1));
        ET_stateTrueValue2.setText(ActivityMain.doubleToString(inputState.compareValue2));
        ET_friendlyName.setText(inputState.friendlyName);
        // Indices 0 to 5 compare against one value; 6 and 7 also need the upper bound. For
        // compareType 6 the "to" label and second field appear with the range caption. The label
        // becomes INVISIBLE, keeping its space, while the second field becomes GONE.
        if(compareStateHolder.value<6) {
            TV_to.setVisibility(View.INVISIBLE);
            ET_stateTrueValue2.setVisibility(View.GONE);
            TV_state_1_intro.setText(res.getString(R.string.public_value));
        } else

        {
            TV_to.setVisibility(View.VISIBLE);
            ET_stateTrueValue2.setVisibility(View.VISIBLE);
            TV_state_1_intro.setText(res.getString(R.string.io_analog_input_value_range));
        }
        // List position is the compareType encoding: 0 is "=", 5 is "<", 6 "in range", 7 "out of
        // range". Reordering it changes the meaning of stored values.
        final ArrayList<String> list = new ArrayList<>();
        list.add("=");
        list.add("!=");
        list.add(">=");
        list.add("<=");
        list.add(">");
        list.add("<");
        list.add("in range");
        list.add("out of range");
        ClassSelectorText  selectorCompareState=new ClassSelectorText(context,compareStateHolder.value,textStateTrue, list,ClassSelectorText.MODE_CHANGE_TEXT, new ClassSelectorText.TextSelectorCallbackInterface() {
            @Override
            public void onSelect(int selectedIndex) {
                compareStateHolder.value=selectedIndex;
               // The visibility rule from construction is repeated so the layout follows each new
               // choice.
               if(compareStateHolder.value<6) {
                   TV_to.setVisibility(View.INVISIBLE);
                   ET_stateTrueValue2.setVisibility(View.GONE);
                   TV_state_1_intro.setText(res.getString(R.string.public_value));
               } else
               {
                   TV_to.setVisibility(View.VISIBLE);
                   ET_stateTrueValue2.setVisibility(View.VISIBLE);
                   TV_state_1_intro.setText(res.getString(R.string.io_analog_input_value_range));

               }
            }
        });

        //------------------------------------------------------
        imageOk.setOnTouchListener(PublicVoids.imageViewTouchListener);
        imageOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClassInputPinState selectedState = new ClassInputPinState();
                selectedState.pin=pinSelector.pin;
                selectedState.pinMode=pinSelector.pinMode;
                selectedState.serverID=pinSelector.serverID;
                selectedState.serverType=pinSelector.serverType;
                selectedState.compareType=compareStateHolder.value;
                // Both bounds are read even when the second field is hidden, so a single-value
                // comparison still carries whatever compareValue2 text the field holds, initially
                // the old state's value.
                selectedState.compareValue1 = PublicVoids.getDoubleFromEditText(ET_stateTrueValue1, 0);
                selectedState.compareValue2 = PublicVoids.getDoubleFromEditText(ET_stateTrueValue2, 0);
                selectedState.friendlyName=ET_friendlyName.getText().toString();

                // The callback runs before dismiss, so the dialog is still showing while the
                // receiver handles the new state.
                if (ClassInputPinStateDialog.this.callBack != null)
                    ClassInputPinStateDialog.this.callBack.onSelect(selectedState);
                dialog.dismiss();

            }
        });

        dialog.show();
    }
}
