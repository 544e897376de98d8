/*
 * Fills a list with I/O widget types, one row per Class_IO_type showing its sample icon, its
 * description and a badge when versionInfo is 1. Rows are recycled through a ViewHolder kept in
 * the view's tag, and the adapter offers no edit or delete action on its rows.
 */
package com.lorvovik.virtuino;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class ListAdapter_IO_types extends BaseAdapter {


    /**
     * Raw list; every element must be a Class_IO_type, or the cast in getView fails.
     */
    private ArrayList listData;



    private LayoutInflater layoutInflater;
    private Context mcontext;
    ClassDatabase controller=null;
    Resources res;

    public ListAdapter_IO_types(Context context, ArrayList listData) {
        this.listData = listData;
        layoutInflater = LayoutInflater.from(context);
        mcontext=context;
        controller=new ClassDatabase(mcontext);
        res = mcontext.getResources();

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
        // The id is the row position itself.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // Inflate only when no row is offered for reuse; the holder caches the three child views
        // so rebinding a recycled row only sets values.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.list_row_layout_digital_io_type, null);
            holder = new ViewHolder();
            holder.IV_enabled = (ImageView) convertView.findViewById(R.id.IV_enabled);
            holder.TV_description = (TextView) convertView.findViewById(R.id.TV_description);
            holder.IV_new = (ImageView) convertView.findViewById(R.id.IV_new);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final Class_IO_type widget = (Class_IO_type) this.listData.get(position);

        // icon_sample is passed as a drawable resource id.
        holder.IV_enabled.setImageResource(widget.icon_sample);
        holder.TV_description.setText(widget.description);
        // The badge shows only for versionInfo 1; any other value hides it with GONE. Both states
        // are set because a recycled row may still show the badge from the type it held before.
        if(widget.versionInfo == 1) holder.IV_new.setVisibility(View.VISIBLE);
        else holder.IV_new.setVisibility(View.GONE);



        return convertView;
    }
    static class ViewHolder {
        ImageView IV_enabled,IV_new;
        TextView TV_description;

    }

}
