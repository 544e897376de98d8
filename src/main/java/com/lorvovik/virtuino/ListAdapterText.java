/*
 * Displays a list of strings, one per row in a single TextView, recycling rows through a
 * ViewHolder kept in the view's tag.
 */
package com.lorvovik.virtuino;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 *
 * ListAdapterText adapter = new ListAdapterText(this, myDataList);
 * listView.setAdapter(adapter);
 *
 */
public class ListAdapterText extends BaseAdapter {
     /**
      * Held by reference; changes made by the caller show after notifyDataSetChanged.
      */
     private ArrayList<String> listData;

    private LayoutInflater layoutInflater;


    public ListAdapterText(Context aContext,  ArrayList<String> listData) {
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
    public boolean isEnabled(int position) {
        return super.isEnabled(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        String item = listData.get(position);
        ViewHolder holder;
        // Inflates only when no recycled view is offered, so findViewById runs once per row view.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = layoutInflater.inflate(R.layout.list_row_text, null);
            holder.TV_text = (TextView) convertView.findViewById(R.id.text);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // A null item shows empty text, so a recycled row never keeps an older string.
        if(item!=null)holder.TV_text.setText(item);
        else holder.TV_text.setText("");

        return convertView;
    }

    static class ViewHolder {
        TextView TV_text;

    }

}
