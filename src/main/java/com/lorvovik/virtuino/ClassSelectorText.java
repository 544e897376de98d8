/*
 * Shows a list in an untitled dialog on tap and routes both list picks and direct calls through
 * select(). select() checks the index, stores it in the inherited index field, puts the item's
 * text in the TextView when mode is MODE_CHANGE_TEXT, and reports the index to the optional
 * callback.
 */
package com.lorvovik.virtuino;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * A ClassTextSelector without a title that reports every choice, from the list or from select(),
 * to its callback.
 */
public class ClassSelectorText extends ClassTextSelector {
    public static final int MODE_CHANGE_TEXT = 0;
    private TextView textView;
    private ArrayList<String> textList;
    private int mode;
    private TextSelectorCallbackInterface callback;

    public interface TextSelectorCallbackInterface {
        void onSelect(int index);
    }

    public ClassSelectorText(final Context context, int index, TextView textView, final ArrayList<String> textList, int mode, TextSelectorCallbackInterface callback) {
        super(context, textView, index, textList, "");
        this.textView = textView;
        this.textList = textList;
        this.mode = mode;
        this.callback = callback;
        // With a null list no click listener is set here, and select() ignores every index.
        if (textList == null) return;
        // Registered after super(), so it replaces any click listener the superclass constructor
        // put on textView.
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Dialog dialogSelect = new Dialog(context);
                dialogSelect.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialogSelect.setContentView(R.layout.small_dialog_list);
                ListView LV_list = (ListView) dialogSelect.findViewById(R.id.LV_list);
                LV_list.setAdapter(new ListAdapterText(context, textList));
                LV_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        dialogSelect.dismiss();
                        select(position);
                    }
                });
                dialogSelect.show();
            }
        });
    }

    /**
     * Sets the selection as if the user had picked it, callback included.
     */
    public void select(int index) {
        // Indexes outside 0 .. size - 1, such as -1, are dropped with no change and no callback.
        if (textList == null || index < 0 || index >= textList.size()) return;
        this.index = index;
        // In any other mode the TextView text is left for the caller to set.
        if (mode == MODE_CHANGE_TEXT) textView.setText(textList.get(index));
        if (callback != null) callback.onSelect(index);
    }
}
