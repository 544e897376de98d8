/*
 * Shows a numeric keypad dialog that stays open until the typed code equals the code given to the
 * constructor. Ten digit keys append to the static activeCode, capped at passwordLength
 * characters; a back key removes the last digit and a clear key empties it, and each change is
 * copied into TV_code. The dialog cannot be cancelled, so a matching entry followed by OK is the
 * only way this class dismisses it. The constructor only builds the dialog and does not show it.
 */
package com.lorvovik.virtuino;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

public class ClassPasswordDialog extends Dialog {
    /**
     * Maximum number of digits accepted; handlers read it at each tap, and since it is public and
     * static, a change applies to every instance, including open ones.
     */
    public static  int passwordLength=10;
    /**
     * Static, so all instances share one entry buffer; the constructor resets it, so building a
     * second dialog wipes what the first holds.
     */
    static String activeCode="";

     public ClassPasswordDialog(final Context context,final String correctCode) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_keyboard);
         // Back key and outside taps cannot close the dialog; only the OK handler dismisses it.
         setCancelable(false);
         final TextView  TV_code = (TextView) findViewById(R.id.TV_code);

         final ImageView imageNumber0=(ImageView)  findViewById(R.id.IV_number0);
         final ImageView imageNumber1=(ImageView) findViewById(R.id.IV_number1);
         final ImageView imageNumber2=(ImageView) findViewById(R.id.IV_number2);
         final ImageView imageNumber3=(ImageView) findViewById(R.id.IV_number3);
         final ImageView imageNumber4=(ImageView) findViewById(R.id.IV_number4);
         final ImageView imageNumber5=(ImageView) findViewById(R.id.IV_number5);
         final ImageView imageNumber6=(ImageView) findViewById(R.id.IV_number6);
         final ImageView imageNumber7=(ImageView) findViewById(R.id.IV_number7);
         final ImageView imageNumber8=(ImageView) findViewById(R.id.IV_number8);
         final ImageView imageNumber9=(ImageView) findViewById(R.id.IV_number9);
         // All twelve keys share PublicVoids.imageViewTouchListener for touch handling; clicks are
         // handled by the listeners below.
         imageNumber0.setOnTouchListener(PublicVoids.imageViewTouchListener);
         imageNumber1.setOnTouchListener(PublicVoids.imageViewTouchListener);
         imageNumber2.setOnTouchListener(PublicVoids.imageViewTouchListener);
         imageNumber3.setOnTouchListener(PublicVoids.imageViewTouchListener);
         imageNumber4.setOnTouchListener(PublicVoids.imageViewTouchListener);
         imageNumber5.setOnTouchListener(PublicVoids.imageViewTouchListener);
         imageNumber6.setOnTouchListener(PublicVoids.imageViewTouchListener);
         imageNumber7.setOnTouchListener(PublicVoids.imageViewTouchListener);
         imageNumber8.setOnTouchListener(PublicVoids.imageViewTouchListener);
         imageNumber9.setOnTouchListener(PublicVoids.imageViewTouchListener);
         final ImageView imageNumberBack=(ImageView) findViewById(R.id.IV_numberBack);
         final ImageView imageNumberClear=(ImageView) findViewById(R.id.IV_numberClear);
        imageNumberBack.setOnTouchListener(PublicVoids.imageViewTouchListener);
        imageNumberClear.setOnTouchListener(PublicVoids.imageViewTouchListener);
        // Cleared so a new dialog never starts with digits left from an earlier one.
        activeCode="";
        imageNumber0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps past passwordLength are ignored: with the default 10, an eleventh digit
                // leaves the code unchanged. Every digit key below uses the same check.
                if(activeCode.length()<passwordLength) {
                    activeCode+="0";
                    TV_code.setText(""+activeCode);
                }
            }
        });
        imageNumber1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(activeCode.length()<passwordLength){
                activeCode+="1";
                TV_code.setText(""+activeCode);}
            }
        });
        imageNumber2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(activeCode.length()<passwordLength){
                activeCode+="2";
                TV_code.setText(""+activeCode);}
            }
        });
        imageNumber3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(activeCode.length()<passwordLength){
                    activeCode+="3";
                    TV_code.setText(""+activeCode);}
            }
        });
        imageNumber4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(activeCode.length()<passwordLength){
                    activeCode+="4";
                    TV_code.setText(""+activeCode);}
            }
        });
        imageNumber5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(activeCode.length()<passwordLength){
                    activeCode+="5";
                    TV_code.setText(""+activeCode);}
            }
        });
        imageNumber6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(activeCode.length()<passwordLength){
                    activeCode+="6";
                    TV_code.setText(""+activeCode);}
            }
        });
        imageNumber7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(activeCode.length()<passwordLength){
                    activeCode+="7";
                    TV_code.setText(""+activeCode);}
            }
        });
        imageNumber8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(activeCode.length()<passwordLength){
                    activeCode+="8";
                    TV_code.setText(""+activeCode);}
            }
        });
        imageNumber9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(activeCode.length()<passwordLength){
                    activeCode+="9";
                    TV_code.setText(""+activeCode);}
            }
        });
        imageNumberBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The guard keeps substring from throwing on an empty code; for "123" the result
                // is "12".
                if(activeCode.length()>0){
                    activeCode=activeCode.substring(0,activeCode.length()-1);
                    TV_code.setText(""+activeCode);}
            }
        });
        imageNumberClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clear resets whatever the length, including a code that reached the cap.
                activeCode="";
                TV_code.setText(""+activeCode);
            }
        });

        // OK shares the touch listener with the keys but is the only key that can dismiss the
        // dialog.
        final ImageView imageOk=(ImageView) findViewById(R.id.IV_ok);
        imageOk.setOnTouchListener(PublicVoids.imageViewTouchListener);
        imageOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A wrong code only shows a toast; the typed digits stay so the user can correct
                // them with back or clear.
                if(activeCode.equals(correctCode))
                    dismiss();
                else
                    PublicVoids.showToast(context,context.getResources().getString(R.string.dialog_password_wrong));
            }
        });
    }

}
