/*
 * Shows a number-entry dialog where the user can type a value or change it with step and jump
 * buttons, then passes the confirmed number to a CallbackInterface. All the work happens in the
 * constructor. It loads the layout, fills the text field from currentValue, picks the keyboard
 * type, and attaches listeners that share the editable text and the tempValue field. Clamping
 * applies only when limitUp is greater than limitDown. The static dialogIsShown flag blocks a
 * second editor until the open one is confirmed, cancelled, or closed with its back image.
 */
package com.lorvovik.virtuino;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

public class ClassSelectorValueEditor {

    /**
     * One flag shared by all instances. It is set when a dialog opens and cleared by OK, cancel
     * and the back image. While it is true, any new constructor call returns at once without
     * showing anything.
     */
    public static boolean dialogIsShown=false;

    CallbackInterface callBack;
    /**
     * Working value shared by the listeners. The decrease, jump and OK handlers read and write it,
     * while the increase handler works only from the text field.
     */
    double tempValue=0;
    boolean useLimits=false;

    public ClassSelectorValueEditor(Context context,int inputModeType, double currentValue,final double limitUp, final double limitDown, final double step, final int decimals, String title, CallbackInterface callback) {
        // This check must come first: returning here leaves callBack null and attaches no
        // listeners.
        if (dialogIsShown) return;
        dialogIsShown=true;
        this.callBack = callback;

        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_set_value);
        // Touching outside does not cancel the dialog, so a cancel comes only from the back key
        // and reaches the OnCancelListener below.
        dialog.setCanceledOnTouchOutside(false);

        this.tempValue = currentValue;
        final EditText ET_value = (EditText) dialog.findViewById(R.id.ET_analogValue);
        // This keyboard type, chosen by decimals, is replaced by the switch on inputModeType that
        // runs further down.
        if (decimals==0) ET_value.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
        else ET_value.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL|InputType.TYPE_NUMBER_FLAG_SIGNED);
        final TextView TV_title =  dialog.findViewById(R.id.TV_title);
        ImageView IV_OK = (ImageView) dialog.findViewById(R.id.IV_OK);

        TV_title.setText(title);
        ET_value.setText(PublicVoids.getNumberFormat(tempValue,decimals));

        // Mode 0 gives unsigned integers, 1 unsigned decimals, 2 signed integers and 3 signed
        // decimals. Any other value falls back to unsigned integers, as in mode 0.
        switch (inputModeType){
            case 0:
                ET_value.setInputType(InputType.TYPE_CLASS_NUMBER);
                break;
            case 1:
                ET_value.setInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_DECIMAL);
                break;
            case 2:
                ET_value.setInputType(InputType.TYPE_CLASS_NUMBER| InputType.TYPE_NUMBER_FLAG_SIGNED);
                break;
            case 3:
                ET_value.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL|InputType.TYPE_NUMBER_FLAG_SIGNED);
                break;
            default:
                ET_value.setInputType(InputType.TYPE_CLASS_NUMBER);
        }




        final ImageView IV_increase = (ImageView) dialog.findViewById(R.id.IV_increase);
        final ImageView IV_decrease = (ImageView) dialog.findViewById(R.id.IV_decrease);
        final ImageView IV_limitUp = (ImageView) dialog.findViewById(R.id.IV_limitUp);
        final ImageView IV_limitDown = (ImageView) dialog.findViewById(R.id.IV_limitDown);

        IV_increase.setOnTouchListener(PublicVoids.imageViewTouchListener);
        IV_decrease.setOnTouchListener(PublicVoids.imageViewTouchListener);
        IV_limitUp.setOnTouchListener(PublicVoids.imageViewTouchListener);
        IV_limitDown.setOnTouchListener(PublicVoids.imageViewTouchListener);
        IV_OK.setOnTouchListener(PublicVoids.imageViewTouchListener);


        // Equal or inverted limits turn clamping off; for example, 0 and 0 means no range, while
        // limitUp 100 with limitDown 0 turns it on.
        if (limitUp<=limitDown) useLimits=false;
        else useLimits=true;
        // With a zero step, the stepper and jump buttons cannot change anything useful, so all
        // four are hidden and only typing remains.
        if (step==0) {
            IV_increase.setVisibility(View.GONE);
            IV_decrease.setVisibility(View.GONE);
            IV_limitUp.setVisibility(View.GONE);
            IV_limitDown.setVisibility(View.GONE);
        }
//////////////////////////// listeners //////////////////////////////////////////
        IV_increase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the text through PublicVoids with 0 as the second argument, adds one step
                // and clamps to limitUp. For example, 98 with step 5 and limitUp 100 becomes 103,
                // then 100. tempValue is not changed here.
                double currentValue = PublicVoids.getDoubleFromEditText(ET_value, 0);
                currentValue = currentValue + step;
                if ((useLimits) & (currentValue > limitUp)) currentValue = limitUp;
                ET_value.setText(PublicVoids.getNumberFormat(currentValue,decimals));
            }
        });
        IV_decrease.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // If the text does not parse, the last tempValue is kept. The result is then
                // lowered by one step and clamped; for example, 3 with step 5 and limitDown 0
                // gives -2, then 0.
                double currentValue = tempValue;
                try {
                    currentValue = Double.parseDouble(ET_value.getText().toString());
                } catch (NumberFormatException e) {
                }
                tempValue = currentValue;
                tempValue = tempValue - step;
                if ((useLimits) & (tempValue < limitDown)) tempValue = limitDown;
                ET_value.setText(PublicVoids.getNumberFormat(tempValue,decimals));
            }
        });
        IV_limitUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With limits on, this jumps straight to limitUp. Without them it adds ten steps
                // to tempValue; for example, 20 with step 0.5 gives 25.
                if (useLimits) tempValue = limitUp;
                else tempValue = tempValue+(step*10);
                ET_value.setText(PublicVoids.getNumberFormat(tempValue,decimals));
            }
        });
        IV_limitDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Mirrors the limit-up button: it jumps to limitDown, or subtracts ten steps from
                // tempValue when no range is active.
                if (useLimits) tempValue = limitDown;
                else tempValue = tempValue-(step*10);
                ET_value.setText(PublicVoids.getNumberFormat(tempValue,decimals));
            }
        });
        IV_OK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The typed text takes priority, and unparseable text keeps the last tempValue.
                // With limits on, the value is then clamped into limitDown..limitUp; for example,
                // 250 with limits 0..100 becomes 100.
                double currentValue = tempValue;
                try {
                    currentValue = Double.parseDouble(ET_value.getText().toString());
                } catch (NumberFormatException e) {
                }
                tempValue = currentValue;
                if(useLimits) {
                    if(tempValue > limitUp) {
                        tempValue = limitUp;
                    } else if(tempValue < limitDown) {
                        tempValue = limitDown;
                    }
                }

                // The dialog closes before the callback runs, and dialogIsShown is cleared only
                // afterwards. A new editor constructed inside onSelect would therefore return
                // without showing.
                dialog.dismiss();
                if (ClassSelectorValueEditor.this.callBack !=null) ClassSelectorValueEditor.this.callBack.onSelect(tempValue);
                dialogIsShown=false;
            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                // Reached when the back key cancels the dialog. It clears the flag and reports no
                // value.
                dialogInterface.dismiss();
                dialogIsShown=false;
            }
        });

        dialog.show();
        ImageView IV_backDialog = (ImageView) dialog.findViewById(R.id.IV_back);
        IV_backDialog.setOnTouchListener(PublicVoids.imageViewTouchListener);
        // Like cancel, the back image closes the dialog and clears the flag without calling the
        // callback.
        IV_backDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                dialogIsShown=false;
            }
        });
    }

    /**
     * Receives the confirmed, clamped value when OK is pressed.
     */
    public interface CallbackInterface {
        void onSelect(double value);
    }
}
