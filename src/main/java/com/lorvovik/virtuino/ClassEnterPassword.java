/*
 * Shows a numeric keypad dialog and reports success through PasswordCallbackInterface. show()
 * skips the dialog and calls back at once when level is not 100 and the controller reports no
 * password for that level. Key presses edit the input on touch-down through
 * imageViewTouchListener, which writes it into TV_code. OK then checks the input against the
 * controller for the level, or, when changePassword is set, steps through verifying the old code,
 * typing a new one and confirming it. The views are looked up in show(), so the keypad listener
 * depends on show() having run.
 */
package com.lorvovik.virtuino;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

public class ClassEnterPassword {

     /**
      * Kept as a field so its touch listener can swap between the pressed and normal images.
      */
     ImageView IV_numberOK;

    PasswordCallbackInterface callBack;
    Context context;
    TextView TV_code;
    TextView TV_code_intro;
    /**
     * Rebuilt from TV_code's text on each key press, so the shown text is the source of truth.
     */
    String enteredPassword = "";
    /**
     * Compared only at change step 0, where an empty value accepts any entry; normal mode passes
     * it to the callback unchanged.
     */
    String correctPassword = "";
    boolean hidePassword = true;
    boolean changePassword = false;
    /**
     * Change-mode step: 0 verifies the current code, 1 captures the new one, 2 confirms it.
     */
    int changePasswordIndex = 0;
    /**
     * Holds the step-1 entry until step 2 compares the confirmation against it.
     */
    public String newPassword = "";
    private int level = 0;
    ClassDatabase controller = null;
    boolean allowCancel = true;

    /**
     * These four arrays are parallel by index: 0 to 9 are digits, 10 is back and 11 is clear, and
     * IV_images_id_ holds the pressed variants.
     */
    ImageView[] IV_list = new ImageView[12];
    int[] IV_id_list = {R.id.IV_number0, R.id.IV_number1, R.id.IV_number2, R.id.IV_number3, R.id.IV_number4, R.id.IV_number5, R.id.IV_number6, R.id.IV_number7, R.id.IV_number8, R.id.IV_number9, R.id.IV_numberBack, R.id.IV_numberClear};
    int[] IV_images_id = {R.drawable.security_0, R.drawable.security_1, R.drawable.security_2, R.drawable.security_3, R.drawable.security_4, R.drawable.security_5, R.drawable.security_6, R.drawable.security_7, R.drawable.security_8, R.drawable.security_9,R.drawable.security_b,R.drawable.security_c};
    int[] IV_images_id_ = {R.drawable.security_0_, R.drawable.security_1_, R.drawable.security_2_, R.drawable.security_3_, R.drawable.security_4_, R.drawable.security_5_, R.drawable.security_6_, R.drawable.security_7_, R.drawable.security_8_, R.drawable.security_9_ ,R.drawable.security_b_,R.drawable.security_c_};


    public ClassEnterPassword(Context context, ClassDatabase controller, int level, boolean allowCancel, PasswordCallbackInterface callBack) {
        this.context = context;
        this.callBack = callBack;
        this.level = level;
        enteredPassword = "";
        this.controller = controller;
        this.allowCancel = allowCancel;
    }


    public void show() {

        // Level 100 always shows the dialog; for other levels with no stored password, the
        // callback receives correctPassword without any input.
        if (level != 100 && controller.isPasswordEmpty(level)) {

            callBack.onCorrectCode(correctPassword);
            return;
        }

        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_security_keyboard);


        TV_code = (TextView) dialog.findViewById(R.id.TV_code);
        TV_code_intro = (TextView) dialog.findViewById(R.id.TV_code_intro);


        ImageView IV_eye = (ImageView) dialog.findViewById(R.id.IV_eye);
        ImageView IV_back = (ImageView) dialog.findViewById(R.id.IV_back);
        IV_numberOK = (ImageView) dialog.findViewById(R.id.IV_ok);


        // With cancel disabled, the back key can't close the dialog and the back icon is hidden,
        // so only a correct entry dismisses it.
        if (!allowCancel) {
            dialog.setCancelable(false);
              IV_back.setVisibility(View.GONE);
        }

        IV_numberOK.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN: {

                        IV_numberOK.setImageResource(R.drawable.security_ok_);
                        break;
                    }
                    case MotionEvent.ACTION_UP: {

                        IV_numberOK.setImageResource(R.drawable.security_ok);
                        break;
                    }
                }

                // Returning false lets the click listener below still receive the tap.
                return false;
            }
        });


        IV_numberOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (changePassword) {
                    if (changePasswordIndex == 0) {
                        // Example: if correctPassword is "", any entry, even an empty one, moves
                        // on to step 1.
                        if (correctPassword.equals(enteredPassword) || correctPassword.length() == 0) {
                            enteredPassword = "";
                            TV_code.setText(enteredPassword);
                            changePasswordIndex = 1;
                            TV_code_intro.setText(context.getString(R.string.security_button_change_password_intro1));
                        } else {
                            PublicVoids.showToast(context, context.getResources().getString(R.string.error_command_5));

                        }

                    } else if (changePasswordIndex == 1) {
                        // Whatever has been typed, even nothing, becomes the candidate new
                        // password.
                        newPassword = enteredPassword;
                        enteredPassword = "";
                        TV_code.setText(enteredPassword);
                        changePasswordIndex = 2;
                        TV_code_intro.setText(context.getString(R.string.security_button_change_password_intro2));
                    } else if (changePasswordIndex == 2) {
                        // Example: newPassword "1234" confirmed with "1234" dismisses the dialog
                        // and passes "1234" back; a mismatch shows an error and stays on step 2
                        // with the entry kept.
                        if (enteredPassword.equals(newPassword)) {
                            dialog.dismiss();
                            TV_code_intro.setText(context.getString(R.string.security_button_change_password_intro3));
                            callBack.onCorrectCode(enteredPassword);
                        } else {
                            PublicVoids.showToast(context, context.getResources().getString(R.string.error_command_5));
                        }
                    }

                } else {
                    // Normal mode: the controller checks the entry for this level, and on success
                    // the callback receives correctPassword, not the typed text.
                    if (controller.isPasswordCorrect(enteredPassword, level)) {
                        dialog.dismiss();
                        callBack.onCorrectCode(correctPassword);
                    } else {
                        PublicVoids.showToast(context, context.getResources().getString(R.string.error_command_5));
                    }
                }
            }
        });

        IV_eye.setOnTouchListener(PublicVoids.imageViewTouchListener);
        IV_eye.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (hidePassword) {
                    hidePassword = false;
                    // Switching the input type toggles TV_code between plain and masked display of
                    // the same text.
                    TV_code.setInputType(InputType.TYPE_CLASS_TEXT);
                } else {
                    hidePassword = true;
                    TV_code.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                }

            }
        });
        IV_back.setOnTouchListener(PublicVoids.imageViewTouchListener);
        IV_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });


        // The count 12 matches the length of the parallel id and image arrays.
        for (int i = 0; i < 12; i++) {
            IV_list[i] = (ImageView) dialog.findViewById(IV_id_list[i]);
            // Keys use this class's listener, which edits the input, while the eye and back icons
            // use the shared PublicVoids listener.
            IV_list[i].setOnTouchListener(imageViewTouchListener);
            IV_list[i].setClickable(true);


        }

        dialog.show();
    }

    @SuppressLint("ClickableViewAccessibility")
    View.OnTouchListener imageViewTouchListener = new View.OnTouchListener() {
        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View view, MotionEvent event) {

            int index = -1;
            // Finds the key by view id; views outside the list return false and are ignored.
            for (int i = 0; i < 12; i++)
                if (IV_id_list[i] == view.getId()) {
                    index = i;
                    break;
                }
            if (index == -1) return false;


            int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN: {

                    ((android.widget.ImageView) view).setImageResource(IV_images_id_[index]);


                    // Example: with "12" shown, key 3 gives "123", key 10 gives "1" and key 11
                    // gives "".
                    enteredPassword = TV_code.getText().toString();

                    // index 10 is backspace, 11 clears, the rest are digits
                    if (index == 10) {
                        // With one character or none, backspace yields "" and never calls
                        // substring on an empty string.
                        if (enteredPassword.length() > 1) {
                            enteredPassword = enteredPassword.substring(0, enteredPassword.length() - 1);
                        } else {
                            enteredPassword = "";
                        }
                    } else if (index == 11) {
                        enteredPassword = "";
                    } else {
                        // The index is appended as its digit, because positions 0 to 9 equal the
                        // digit values.
                        enteredPassword = enteredPassword + index;
                    }


                    TV_code.setText(enteredPassword);


                    break;
                }
                case MotionEvent.ACTION_UP: {

                    ((android.widget.ImageView) view).setImageResource(IV_images_id[index]);
                    // Input changes only on ACTION_DOWN, so holding a key adds one character;
                    // ACTION_UP just restores the normal image.
                    view.invalidate();
                    break;
                }
            }

            return false;
        }
    };


    /**
     * The string passed is the confirmed new code in change mode and correctPassword otherwise.
     */
    public interface PasswordCallbackInterface {
        void onCorrectCode(String newPassword);
    }
}
