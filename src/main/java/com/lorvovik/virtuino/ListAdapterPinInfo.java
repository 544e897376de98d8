/*
 * Shows read-only rows of pin information, each binding two text fields of a ClassPin: pinInfo
 * goes into the pin-number view and pwm into the comment view. Rows are recycled through a
 * ViewHolder kept in the view tag.
 */
package com.lorvovik.virtuino;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class ListAdapterPinInfo extends BaseAdapter {
    private ArrayList<ClassPin> listData;
    private LayoutInflater layoutInflater;


    public ListAdapterPinInfo(Context aContext, ArrayList<ClassPin> listData ) {
        this.listData = listData;
        layoutInflater=LayoutInflater.from(aContext);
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
        // The position is used as the id.
        return position;
    }

    @Override
    public boolean isEnabled(int position) {
        return super.isEnabled(position);
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        ClassPin row = listData.get(position);

        // A new row is inflated only when none is offered for reuse; its two text views are found
        // once and cached in the tag.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.list_row_pin_info, null);
            holder = new ViewHolder();
            holder.TV_pinNumber = (TextView)     convertView.findViewById(R.id.TV_pinNumber);
            holder.TV_comment   = (TextView)     convertView.findViewById(R.id.TV_comment);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }



        holder.TV_pinNumber.setText(row.pinInfo);
        // The comment view shows the pin's pwm field, not a separate comment.
        holder.TV_comment.setText( row.pwm);

        return convertView;
    }

    static class ViewHolder {
        TextView TV_pinNumber;
        TextView TV_comment;
    }



}
