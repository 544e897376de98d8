/*
 * Lists default button image sets held as ClassDefaultButtonImages objects, drawing their bitmaps
 * into the same four-icon row layout used for resource-based icons. Rows are inflated once and
 * recycled through a ViewHolder kept in the view tag. Each bind copies the normal, pushed,
 * disabled and normal-on bitmaps into the four ImageViews in that order and hides the delete icon.
 * Item ids are positions, and the list passed to the constructor is used directly, so changes to
 * it show after notifyDataSetChanged.
 */
package com.lorvovik.virtuino;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;

public class ListAdapterButtonIconsDefaultNew extends BaseAdapter {
    private ArrayList<ClassDefaultButtonImages> listData;
    private LayoutInflater layoutInflater;
    private Context context;


    public ListAdapterButtonIconsDefaultNew(Context aContext, ArrayList<ClassDefaultButtonImages> listData) {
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

        ClassDefaultButtonImages button=listData.get(position);
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = layoutInflater.inflate(R.layout.list_row_four_icons, null);
            holder.IV_icon1 = (ImageView) convertView.findViewById(R.id.image1);
            holder.IV_icon2 = (ImageView) convertView.findViewById(R.id.image2);
            holder.IV_icon3 = (ImageView) convertView.findViewById(R.id.image3);
            holder.IV_icon4 = (ImageView) convertView.findViewById(R.id.image4);
            holder.IV_delete= (ImageView) convertView.findViewById(R.id.IV_delete);
            // The tag carries the holder so the else branch can reuse the looked-up views when a
            // row is recycled.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Each bitmap is set only when present; a null one leaves the ImageView with the image it
        // already had, which for a recycled row is the earlier item's.
        if (button.normalImage!=null)holder.IV_icon1.setImageBitmap(button.normalImage);
        if (button.pushedImage!=null)holder.IV_icon2.setImageBitmap(button.pushedImage);
        if (button.disabledImage!=null)holder.IV_icon3.setImageBitmap(button.disabledImage);
        if (button.normalOnImage!=null)holder.IV_icon4.setImageBitmap(button.normalOnImage);
        // Hidden but still taking its space, since these sets are shown without a delete action.
        holder.IV_delete.setVisibility(View.INVISIBLE);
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
