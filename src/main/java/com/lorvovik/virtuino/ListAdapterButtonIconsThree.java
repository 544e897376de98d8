/*
 * Lists LED image sets (ClassDefaultLedsImages) in a three-icon row, showing the off, on and
 * disabled bitmaps left to right. getView inflates the row only when no recycled view is given,
 * caches the three ImageViews in a ViewHolder stored as the view tag, and then binds the current
 * item. Item ids are positions, and the caller's list backs the adapter directly.
 */
package com.lorvovik.virtuino;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;

public class ListAdapterButtonIconsThree extends BaseAdapter {
    private ArrayList<ClassDefaultLedsImages> listData;
    private LayoutInflater layoutInflater;
    private Context context;


    public ListAdapterButtonIconsThree(Context aContext, ArrayList<ClassDefaultLedsImages> listData) {
        this.listData = listData;
        this.context=aContext;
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
        return position;
    }

    @Override
    public boolean isEnabled(int position) {
        return super.isEnabled(position);

    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;

        ClassDefaultLedsImages ledsImages=listData.get(position);


        if (convertView == null) {
            holder = new ViewHolder();
            convertView = layoutInflater.inflate(R.layout.list_row_three_icons, null);
            holder.IV_icon1 = (ImageView) convertView.findViewById(R.id.image1);
            holder.IV_icon2 = (ImageView) convertView.findViewById(R.id.image2);
            holder.IV_icon3 = (ImageView) convertView.findViewById(R.id.image3);
            // Recycled rows come back with this holder in their tag, so the lookups run once per
            // inflated row.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Null bitmaps are skipped rather than cleared, so a reused row keeps the previous item's
        // image in that slot.
        if (ledsImages.imageOff!=null) holder.IV_icon1.setImageBitmap(ledsImages.imageOff);
        if (ledsImages.imageOn!=null)holder.IV_icon2.setImageBitmap(ledsImages.imageOn);
        if (ledsImages.imageDisable!=null) holder.IV_icon3.setImageBitmap(ledsImages.imageDisable);

        return convertView;
    }

    static class ViewHolder {
        ImageView IV_icon1;
        ImageView IV_icon2;
        ImageView IV_icon3;
        ImageView IV_icon4;
        ImageView IV_delete;
    }
}
