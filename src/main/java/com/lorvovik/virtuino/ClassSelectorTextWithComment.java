/*
 * Binds a TextView to one item of a text-and-comment list, matched by item ID. The constructor
 * shows the matching item's text; a tap opens an untitled list whose private adapter draws text
 * and comment per row. A pick stores the item's ID, shows its text and reports the ID to the
 * optional callback.
 */
package com.lorvovik.virtuino;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Shows the text of the item whose ID is selectedID and, on tap, lists every item with its comment.
 * selectedID holds the item ID, not the list position.
 */
public class ClassSelectorTextWithComment {
    public int selectedID;

    /**
     * ID is what gets stored and reported; text appears both in the TextView and in the list row,
     * comment only in the row.
     */
    public static class ClassTextWithComment {
        public int ID;
        public String text, comment;

        public ClassTextWithComment(int ID, String text, String comment) {
            this.ID = ID;
            this.text = text;
            this.comment = comment;
        }
    }

    public interface TextSelectorCallbackInterface {
        void onSelect(int selectedID);
    }

    public ClassSelectorTextWithComment(final Context context, int selectedID, final TextView textView, final ArrayList<ClassTextWithComment> list, final TextSelectorCallbackInterface callback) {
        this.selectedID = selectedID;
        // Cleared first so an ID that matches no item shows an empty view; when several items
        // share the ID, the loop does not stop and the last match's text is shown.
        textView.setText("");
        for (ClassTextWithComment item : list)
            if (item.ID == selectedID) textView.setText(item.text);

        textView.setOnTouchListener(PublicVoids.textViewTouchListener);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Dialog dialogSelect = new Dialog(context);
                dialogSelect.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialogSelect.setContentView(R.layout.small_dialog_list);
                ListView LV_list = (ListView) dialogSelect.findViewById(R.id.LV_list);
                LV_list.setAdapter(new ListAdapterTextWithComment(context, list));
                LV_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        dialogSelect.dismiss();
                        // The adapter shows list in its own order, so the clicked position indexes
                        // list directly; the item's ID, not the position, is what gets stored and
                        // reported.
                        ClassTextWithComment item = list.get(position);
                        ClassSelectorTextWithComment.this.selectedID = item.ID;
                        textView.setText(item.text);
                        if (callback != null) callback.onSelect(item.ID);
                    }
                });
                dialogSelect.show();
            }
        });
    }

    private static class ListAdapterTextWithComment extends BaseAdapter {
        private ArrayList<ClassTextWithComment> listData;
        private LayoutInflater layoutInflater;

        ListAdapterTextWithComment(Context context, ArrayList<ClassTextWithComment> listData) {
            this.listData = listData;
            layoutInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return listData.size();
        }

        @Override
        public Object getItem(int position) {
            return listData.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position, not the item's ID; the click handler reads the ID from list instead of
            // using this value.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates only when no recycled row is given, and sets both texts on every call so a
            // recycled row shows nothing of its former item.
            if (convertView == null) convertView = layoutInflater.inflate(R.layout.small_list_row_text_comment, parent, false);
            ClassTextWithComment item = listData.get(position);
            ((TextView) convertView.findViewById(R.id.TV_text)).setText(item.text);
            ((TextView) convertView.findViewById(R.id.TV_comment)).setText(item.comment);
            return convertView;
        }
    }
}
