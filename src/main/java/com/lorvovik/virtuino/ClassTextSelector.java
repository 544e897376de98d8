/*
 * Binds a TextView to a pick-one list of strings: the constructor shows the entry at the given
 * index, and a tap opens a titleless dialog listing every string. Choosing a row dismisses the
 * dialog, stores the row position in the index field and shows that string, so the field always
 * holds the current choice.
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

public  class ClassTextSelector {
    int index = 0;
    public ClassTextSelector(final Context context, final TextView textView, int index, final ArrayList<String> textList,final String dialogTitle ){
        // A null list leaves the view untouched and installs no listeners at all.
        if(textList==null)return;
        // Example: with three entries, index 3 fails this test, so the text is blanked and the
        // stored index falls back to 0.
        if (index >= 0 & index < textList.size()) {
            textView.setText(textList.get(index));
            this.index = index;
        }else {
            textView.setText("");
            this.index = 0;
        }


        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final Dialog dialogSelect = new Dialog(context);
                dialogSelect.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialogSelect.setContentView(R.layout.dialog_string_list_selector);
                TextView TV_title = (TextView) dialogSelect.findViewById(R.id.TV_title);
                ListView LV_list = (ListView) dialogSelect.findViewById(R.id.LV_list);
                TV_title.setText(dialogTitle);
                LV_list.setAdapter(new ListAdapterText(context, textList));
                LV_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> arg0, View arg1,
                                            int index, long arg3) {
                        dialogSelect.dismiss();
                        // The position reported by the list is used directly as the textList
                        // index, which relies on the adapter showing rows in textList order.
                        ClassTextSelector.this.index = index;
                        textView.setText(textList.get(ClassTextSelector.this.index));
                    }
                });
                dialogSelect.show();



            }
        });
        textView.setOnTouchListener(PublicVoids.textViewTouchListener);




    }

}
