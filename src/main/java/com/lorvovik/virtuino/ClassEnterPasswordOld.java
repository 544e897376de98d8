/*
 * Shows a dialog with a drawn numeric keypad that builds a code in TV_code and checks it when the
 * OK image is clicked. Each key press edits the code on ACTION_DOWN in imageViewTouchListener. The
 * OK click handler then either compares the entry with correctPassword or, when changePassword is
 * set, steps through three stages: old code, new code, then repeat. On success the dialog is
 * dismissed and the callback receives the accepted code. show() must run before any key is
 * touched, because it assigns TV_code and the key views that the listener uses.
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

public class ClassEnterPasswordOld {
    /**
     * Receives the accepted code: correctPassword in plain mode, or the confirmed new code in
     * change mode.
     */
    public interface PasswordCallbackInterface {
        public void onCorrectCode(String code);
    }

    Context context;
    PasswordCallbackInterface callBack;
    String enteredPassword = "";
    String correctPassword = "";
    boolean hidePassword = true;
    /**
     * Only read in this class; when true, OK runs the change sequence instead of a single check.
     */
    boolean changePassword = false;
    /**
     * Stage of the change sequence: 0 verifies the old code, 1 takes the new code, 2 confirms it.
     */
    int changePasswordIndex = 0;
    /**
     * Holds the code entered at stage 1 so that stage 2 can compare the repeat against it.
     */
    public String newPassword = "";
    TextView TV_code, TV_code_intro;
    ImageView IV_numberOK;
    ImageView[] IV_list = new ImageView[12];
    /**
     * Key ids by index: 0 to 9 are digits whose index is also the digit appended, 10 deletes the
     * last character, and 11 clears the code.
     */
    int[] IV_id_list = new int[]{R.id.IV_number0, R.id.IV_number1, R.id.IV_number2, R.id.IV_number3, R.id.IV_number4, R.id.IV_number5, R.id.IV_number6, R.id.IV_number7, R.id.IV_number8, R.id.IV_number9, R.id.IV_numberBack, R.id.IV_numberClear};
    /**
     * Released-state images, parallel to IV_id_list by index.
     */
    int[] IV_images_id = new int[]{R.drawable.security_0, R.drawable.security_1, R.drawable.security_2, R.drawable.security_3, R.drawable.security_4, R.drawable.security_5, R.drawable.security_6, R.drawable.security_7, R.drawable.security_8, R.drawable.security_9, R.drawable.security_b, R.drawable.security_c};
    /**
     * Pressed-state images, with the same indexing as IV_images_id.
     */
    int[] IV_images_id_ = new int[]{R.drawable.security_0_, R.drawable.security_1_, R.drawable.security_2_, R.drawable.security_3_, R.drawable.security_4_, R.drawable.security_5_, R.drawable.security_6_, R.drawable.security_7_, R.drawable.security_8_, R.drawable.security_9_, R.drawable.security_b_, R.drawable.security_c_};

    public  ClassEnterPasswordOld(Context context,String correct_password,PasswordCallbackInterface callBack) {
        this.context = context;
        this.callBack = callBack;
        this.correctPassword = correct_password;
        this.enteredPassword = "";
    }

    public void show() {
        final Dialog myDialog = new Dialog(context);
        myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        myDialog.setContentView(R.layout.dialog_security_keyboard);


        TV_code = (TextView) myDialog.findViewById(R.id.TV_code);
        TV_code_intro = (TextView) myDialog.findViewById(R.id.TV_code_intro);
        IV_numberOK = (ImageView) myDialog.findViewById(R.id.IV_ok);
        ImageView IV_hide_show = (ImageView) myDialog.findViewById(R.id.IV_eye);
        ImageView IV_back = (ImageView) myDialog.findViewById(R.id.IV_back);

        // Only swaps the pressed and released OK image; returning false lets the click listener
        // still fire.
        IV_numberOK.setOnTouchListener(new View.OnTouchListener() {
            @Override
            @SuppressLint("ClickableViewAccessibility")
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
                return false;
            }
        });
        IV_numberOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (changePassword) {
                    if (changePasswordIndex == 0) {// change password step one: insert the old password
                        // An empty stored code lets any entry pass the first stage.
                        if (correctPassword.equals(enteredPassword) || correctPassword.length() == 0) {
                            enteredPassword = "";
                            TV_code.setText(enteredPassword);
                            changePasswordIndex = 1;
                            TV_code_intro.setText(context.getString(R.string.security_button_change_password_intro1));
                        } else {
                            PublicVoids.showToast(context,context.getResources().getString(R.string.error_command_5));
                        }
                    } else if (changePasswordIndex == 1) {
                        // Any entry is taken as the new code, including an empty one.
                        newPassword = enteredPassword;
                        enteredPassword = "";
                        TV_code.setText(enteredPassword);
                        changePasswordIndex = 2;
                        TV_code_intro.setText(context.getString(R.string.security_button_change_password_intro2));
                    } else if (changePasswordIndex == 2) {
                        if (enteredPassword.equals(newPassword)) {
                            myDialog.dismiss();
                            TV_code_intro.setText(context.getString(R.string.security_button_change_password_intro3));
                            // The callback gets the confirmed new code, while correctPassword
                            // itself is left unchanged here.
                            callBack.onCorrectCode(enteredPassword);
                        } else {
                            PublicVoids.showToast(context,context.getResources().getString(R.string.error_command_5));
                        }
                    }
                } else if (correctPassword.equals(enteredPassword)) {
                    myDialog.dismiss();
                    callBack.onCorrectCode(correctPassword);

                } else {
                    PublicVoids.showToast(context,context.getResources().getString(R.string.error_command_5));
                }
            }
        });

        IV_hide_show.setOnTouchListener(PublicVoids.imageViewTouchListener);
        IV_hide_show.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Switches TV_code between plain text and masked password input types.
                if (hidePassword) {
                    hidePassword = false;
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
                myDialog.dismiss();
            }
        });

        // Twelve matches the length of IV_list and both image arrays. Making each key clickable
        // makes the view take the down event in its own touch handling, so the listener also sees
        // ACTION_UP and restores the released image.
        for (int i = 0; i < 12; i++) {
            IV_list[i] = (ImageView) myDialog.findViewById(IV_id_list[i]);
            IV_list[i].setOnTouchListener(imageViewTouchListener);
            IV_list[i].setClickable(true);
        }
        myDialog.show();
    }

    View.OnTouchListener imageViewTouchListener = new View.OnTouchListener() {
        @Override
        @SuppressLint("ClickableViewAccessibility")
        public boolean onTouch(View view, MotionEvent event) {
            // Finds the key's index by matching the touched view's id against IV_id_list.
            int index = -1;
            for (int i = 0; i < 12; i++) {
                if (IV_id_list[i] == view.getId()) {
                    index = i;
                    break;
                }
            }

            // Views that are not keypad keys are ignored.
            if (index == -1) return false;
            int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN: {
                    ((ImageView) view).setImageResource(IV_images_id_[index]);
                    // Rereads the text from TV_code so that each edit starts from what is shown,
                    // including after OK has cleared it.
                    enteredPassword = TV_code.getText().toString();
                    if (index == 10) {
                        // Deletes one character, for example "123" becomes "12"; a single
                        // character or empty text becomes "".
                        if (enteredPassword.length() > 1)
                            enteredPassword = enteredPassword.substring(0, enteredPassword.length() - 1);
                        else enteredPassword = "";
                    } else if (index == 11) {
                        enteredPassword = "";
                    } else {
                        // Appends the index as a digit, for example index 7 turns "12" into "127".
                        enteredPassword += index;
                    }
                    TV_code.setText(enteredPassword);

                    break;
                }
                case MotionEvent.ACTION_UP: {
                    ImageView iv=(ImageView) view;
                    iv.setImageResource(IV_images_id[index]);
                    iv.invalidate();

                    break;
                }
            }
            // Returning false leaves the key's normal touch handling running.
            return false;
        }
    };
}
