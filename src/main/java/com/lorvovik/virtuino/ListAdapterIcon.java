/*
 * Shows drawable resource IDs as a list or grid of images, one per item, reusing rows through a
 * ViewHolder stored in each row's tag. The public fixXY field picks between two row layouts at
 * inflation time.
 */
package com.lorvovik.virtuino;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;

public class ListAdapterIcon extends BaseAdapter {
    private ArrayList<Integer> listData;
    private LayoutInflater layoutInflater;
    /**
     * Set to 1 before rows are created to get the fixed-size row layout; any other value uses the
     * default layout. It affects only newly inflated rows, because recycled rows keep the layout
     * they were built with.
     */
    public int fixXY=0;


    public ListAdapterIcon(Context aContext, ArrayList<Integer> listData) {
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

        // Each item is a drawable resource ID, not an image object.
        int icon = listData.get(position);
        ViewHolder holder;

        if (convertView == null) {
            holder = new ViewHolder();
            if (fixXY==1) convertView = layoutInflater.inflate(R.layout.list_row_icon_fix, null);
            else convertView = layoutInflater.inflate(R.layout.list_row_icon, null);
            holder.IV_icon = (ImageView) convertView.findViewById(R.id.image);

            convertView.setTag(holder);
        } else {

            holder = (ViewHolder) convertView.getTag();
        }

        // The resource is set on every bind, so a recycled row always shows its current item's
        // drawable.
        holder.IV_icon.setImageResource(icon);


        return convertView;
    }


    static class ViewHolder {
        ImageView IV_icon;
    }
}
