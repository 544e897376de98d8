/*
 * Binds ClassIconTextListItem entries to rows that show an icon next to a text. Each row's views
 * are looked up once and cached in a ViewHolder on its tag, so recycled rows only get new values.
 */
package com.lorvovik.virtuino;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class ListAdapterIconText extends BaseAdapter {
    private ArrayList<ClassIconTextListItem> listData;
    private LayoutInflater layoutInflater;


    public ListAdapterIconText(Context aContext, ArrayList<ClassIconTextListItem> listData) {
        // The list is kept by reference; rows change only after the caller edits the list and
        // calls notifyDataSetChanged.
        this.listData = listData;
        layoutInflater = LayoutInflater.from(aContext);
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
        return position;
    }

    @Override
    public boolean isEnabled(int position) {
        return super.isEnabled(position);
    }

    /******** Depending upon data size called for each row , Create each ListView row *****/
    public View getView(final int position, View convertView, ViewGroup parent) {

        ClassIconTextListItem theItem = listData.get(position);
        ViewHolder holder;

        if (convertView == null) {
            holder = new ViewHolder();
            convertView = layoutInflater.inflate(R.layout.list_row_icon_text, null);
            // Both child views are found once per inflated row and cached, so recycled rows skip
            // the lookups.
            holder.TV_text = (TextView) convertView.findViewById(R.id.image_text);
            holder.IV_icon = (ImageView) convertView.findViewById(R.id.image);
            convertView.setTag(holder);
        } else {

            holder = (ViewHolder) convertView.getTag();
        }

        // Text and icon come from the item's getters; the icon value is used as a drawable
        // resource ID.
        holder.TV_text.setText(theItem.get_text());
        holder.IV_icon.setImageResource(theItem.get_icon());


        return convertView;
    }


    /**
     * Caches the text and image views of one row.
     */
    static class ViewHolder {
        TextView TV_text;
        ImageView IV_icon;
    }
}
