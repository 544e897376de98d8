/*
 * Opens a single-field editor dialog preloaded with a value, limited to maxLength characters, with
 * a keyboard type that follows EDIT_TYPE. Pressing OK validates types 5 and 6 against an IP
 * pattern and a URL check. On failure it shows an error and keeps the dialog open; otherwise it
 * dismisses the dialog and passes the raw text to onClose. The back button closes it without
 * calling back.
 */
package com.lorvovik.virtuino;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

public class ClassSelectorMultipleValueEditor {
    callbackInterface callBack;

    /**
     * Returns 0 for text that does not parse, so a typed 0 and a parse failure give the same
     * result.
     */
    private double textToDouble(String st) {
        try {
            return Double.parseDouble(st);
        } catch (NumberFormatException e) {
        }
        return 0;
    }

    private long textToLong(String st) {
        try {
            return Long.parseLong(st);
        } catch (NumberFormatException e) {
        }
        return 0;
    }

    public interface callbackInterface {
        void onClose(String newValue);
    }

    public ClassSelectorMultipleValueEditor(final Context context, String value, int maxLength, final int EDIT_TYPE, String dialogTitle, final callbackInterface callbackInterface) {
        this.callBack = callbackInterface;
        final Resources resources = context.getResources();
        final Dialog dialogSelect = new Dialog(context);
        dialogSelect.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogSelect.setContentView(R.layout.dialog_multiple_value_editor);
        final EditText ET_value = (EditText) dialogSelect.findViewById(R.id.ET_value);
        TextView TV_title = (TextView) dialogSelect.findViewById(R.id.TV_title);
        TV_title.setText(dialogTitle);

        ImageView IV_OK = (ImageView) dialogSelect.findViewById(R.id.IV_OK);
        IV_OK.setOnTouchListener(PublicVoids.imageViewTouchListener);
        ET_value.setText(value);
        // Setting filters replaces any earlier ones on the field, so this length limit is the only
        // filter.
        ET_value.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        // Types 0 and 5 use plain text, 1 to 4 are numeric with optional sign and decimal flags,
        // and 6 uses the URI variation; any other value leaves the layout's input type unchanged.
        switch (EDIT_TYPE) {
            case 0:
                ET_value.setInputType(InputType.TYPE_CLASS_TEXT);
                break;
            case 1:
                ET_value.setInputType(InputType.TYPE_CLASS_NUMBER);
                break;
            case 2:
                ET_value.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                break;
            case 3:
                ET_value.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
                break;
            case 4:
                ET_value.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                break;
            case 5:
                ET_value.setInputType(InputType.TYPE_CLASS_TEXT);
                break;
            case 6:
                ET_value.setInputType(InputType.TYPE_TEXT_VARIATION_URI);
                break;
        }
        IV_OK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String st = ET_value.getText().toString();
                boolean ok = true;
                // Types 0 to 4 skip validation, so ok stays true and the text is returned as
                // typed, even when empty; for type 5, empty text fails before the pattern is
                // tested.
                if (EDIT_TYPE == 5) {
                    // IP address
                    ok = (st.length() > 0 && st.matches(ActivityMain.IPADDRESS_PATTERN));
                    if (!ok) {
                        PublicVoids.showInfoDialog(context, resources.getString(R.string.no_correct_value));
                        return;

                    }

                } else if (EDIT_TYPE == 6) {
                    // URL
                    ok = PublicVoids.checkURL(st);
                    if (!ok) {
                        PublicVoids.showInfoDialog(context, resources.getString(R.string.no_correct_value));
                        return;

                    }
                }

                // The dialog is dismissed before onClose runs, and the value goes back as a string
                // for every type; numeric types are not converted here.
                dialogSelect.dismiss();
                if (callBack != null) callBack.onClose(st);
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
}
