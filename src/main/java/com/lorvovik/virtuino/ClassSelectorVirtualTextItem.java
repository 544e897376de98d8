/*
 * Opens an editor dialog for one ClassComponentTextVirtualItem: its text, size, color, font, style
 * and alignment, plus a comparison rule with one or two numeric values. The constructor copies the
 * item's fields into the views. It hands font and color picking to ClassSelectorFont and
 * ClassColorSelector, and the comparison choice to ClassSelectorText. On OK it builds a new item
 * from the current view state and passes that to the callback, leaving currentItem untouched. In
 * trial mode, any comparison other than the first is refused on screen and saved as index 0.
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
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;

public class ClassSelectorVirtualTextItem {
    /**
     * Stored so the OK listener can reach it through the outer instance.
     */
    TextVirtualSelectorCallbackInterface callBack;

    public ClassSelectorVirtualTextItem(final Context context,final ClassComponentTextVirtualItem currentItem,final boolean isTrial,final TextVirtualSelectorCallbackInterface callback) {
        this.callBack = callback;
        final Resources res = context.getResources();
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_settings_text_multiple_form);
        dialog.setCanceledOnTouchOutside(false);
        // Keeps the soft keyboard closed when the dialog opens. OK also hides it explicitly before
        // dismissing.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        final EditText ET_text = (EditText) dialog.findViewById(R.id.ET_description);
        final EditText ET_size = (EditText) dialog.findViewById(R.id.ET_size);
        final TextView TV_textColor = (TextView) dialog.findViewById(R.id.TV_textColor);
        final TextView TV_font = (TextView) dialog.findViewById(R.id.TV_font);
        final TextView TV_options = (TextView) dialog.findViewById(R.id.TV_options);
        final EditText ET_value1 = (EditText) dialog.findViewById(R.id.ET_value1);
        final EditText ET_value2 = (EditText) dialog.findViewById(R.id.ET_value2);
        final TextView TV_to = (TextView) dialog.findViewById(R.id.TV_to);
        final TextView TV_state_1_intro = (TextView) dialog.findViewById(R.id.TV_valueLimits_intro);


        // These helper selectors keep the picked values themselves; OK later reads
        // fontSelector.fontID and colorSelectror.color from them.
        final ClassSelectorFont fontSelector = new ClassSelectorFont(context, currentItem.fontID, TV_font, null);
        final ClassColorSelector colorSelectror = new ClassColorSelector(context, TV_textColor, currentItem.color);
        final Spinner SP_align = (Spinner) dialog.findViewById(R.id.SP_align);
        // The order of entries is the align index: 0 center, 1 left, 2 right. It is read with
        // setSelection and written back with getSelectedItemPosition.
        ArrayList<String> list_align = new ArrayList<>();
        list_align.add(res.getString(R.string.io_align_center));
        list_align.add(res.getString(R.string.io_align_left));
        list_align.add(res.getString(R.string.io_align_right));
        ListAdapterText adapter1 = new ListAdapterText(context, list_align);
        SP_align.setAdapter(adapter1);
        SP_align.setSelection(currentItem.align);
        ET_value1.setText(ActivityMain.doubleToString(currentItem.value1));
        ET_value2.setText(ActivityMain.doubleToString(currentItem.value2));

        // Indices 6 and 7 are the range comparisons and need a second bound, so ET_value2 and its
        // label are shown only for them. For indices 0 to 5, one value is enough.
        if (currentItem.compareState < 6) {
            TV_to.setVisibility(View.INVISIBLE);
            ET_value2.setVisibility(View.GONE);
            TV_state_1_intro.setText(res.getString(R.string.public_value));
        } else {
            TV_to.setVisibility(View.VISIBLE);
            ET_value2.setVisibility(View.VISIBLE);
            TV_state_1_intro.setText(res.getString(R.string.command_action_intro2));
        }

        // A comparison's position in this list becomes compareState, from 0 for "=" to 7 for "out
        // of range".
        ArrayList<String> options_list = new ArrayList<>();
        options_list.add("=");
        options_list.add("!=");
        options_list.add(">=");
        options_list.add("<=");
        options_list.add(">");
        options_list.add("<");
        options_list.add("in range");
        options_list.add("out of range");
        final ClassSelectorText compareStateSelector = new ClassSelectorText(context, currentItem.compareState, TV_options, options_list, ClassSelectorText.MODE_CHANGE_TEXT, new ClassSelectorText.TextSelectorCallbackInterface() {
            @Override
            public void onSelect(int index) {
                // In trial mode, choosing anything past "=" resets the shown text and opens the
                // pro-version notice. The OK handler repeats this check when it saves.
                if (index > 0 & isTrial) {
                    TV_options.setText("=");
                    PublicVoids.showNoProDialog(context, res.getString(R.string.public_pro_version_info3));
                }
                // Reruns the same visibility rule as the initial setup, so the second value field
                // follows each new choice.
                if (index < 6) {
                    TV_to.setVisibility(View.INVISIBLE);
                    ET_value2.setVisibility(View.GONE);
                    TV_state_1_intro.setText(res.getString(R.string.public_value));
                } else {
                    TV_to.setVisibility(View.VISIBLE);
                    ET_value2.setVisibility(View.VISIBLE);
                    TV_state_1_intro.setText(res.getString(R.string.command_action_intro2));
                }
            }


        });
// Position becomes fontType: 0 normal, 1 bold, 2 italic, 3 bold italic, matching the order of the
// strings added.
ArrayList<String> list_font = new ArrayList<>();
        final Spinner SP_fontType = (Spinner) dialog.findViewById(R.id.SP_fontType);
        list_font.add(res.getString(R.string.buttons_images_normal_intro));
        list_font.add(res.getString(R.string.public_bold));
        list_font.add(res.getString(R.string.public_italic));
        list_font.add(res.getString(R.string.public_bold_italic));
        ListAdapterText adapter2 = new ListAdapterText(context, list_font);
        SP_fontType.setAdapter(adapter2);
        SP_fontType.setSelection(currentItem.fontType);


        ImageView IV_OK = (ImageView) dialog.findViewById(R.id.IV_OK);
        ET_text.setText(currentItem.text.toString());
        // Prefixing an empty string turns the int font size into text for the field.
        ET_size.setText("" + currentItem.fontSize);





        IV_OK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Starts from an item built with zero arguments and fills each edited field.
                // Nothing else is copied from currentItem.
                ClassComponentTextVirtualItem newItem = new ClassComponentTextVirtualItem(0, "", 0, 0, 0, 0, 0, 0, 0, 0);
                newItem.text = ET_text.getText().toString();

                // Trial builds save compareState 0 whatever was picked; for example, "in range"
                // (6) is stored as "=".
                if (compareStateSelector.index>0 &isTrial) newItem.compareState=0;
                else newItem.compareState=compareStateSelector.index;

                int size;

                // Both bounds are always read, even when ET_value2 is hidden for a single-value
                // comparison.
                newItem.value1 = PublicVoids.getDoubleFromEditText(ET_value1, 0);
                newItem.value2 = PublicVoids.getDoubleFromEditText(ET_value2, 0);
                // Size is read with 30 as the second argument and raised to at least 5; for
                // example, 2 becomes 5.
                size = PublicVoids.getIntFromEditText(ET_size, 30);
                if (size < 5) size = 5;
                newItem.fontSize = size;
                newItem.color = colorSelectror.color;
                newItem.align = SP_align.getSelectedItemPosition();
                newItem.fontID = fontSelector.fontID;
                newItem.fontType = SP_fontType.getSelectedItemPosition();
                newItem.align = SP_align.getSelectedItemPosition();

                // The keyboard is hidden before dismissing, while ET_text is still shown.
                PublicVoids.hideKeyboard(context,ET_text);
                dialog.dismiss();
                // The callback is optional; without one, OK only closes the dialog.
                if (ClassSelectorVirtualTextItem.this.callBack != null)
                    ClassSelectorVirtualTextItem.this.callBack.onSelect(newItem);
            }
        });
        IV_OK.setOnTouchListener(PublicVoids.imageViewTouchListener);
        dialog.show();

    }

    /**
     * Receives the newly built item. This dialog never writes to currentItem.
     */
    public interface TextVirtualSelectorCallbackInterface {
        void onSelect(ClassComponentTextVirtualItem newItem);
    }
}
