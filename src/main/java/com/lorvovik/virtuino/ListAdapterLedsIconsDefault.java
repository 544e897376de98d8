/*
 * Shows the built-in LED image sets read-only, each row holding the off, on and disabled bitmaps
 * of a ClassDefaultLedsImages item side by side. Rows are recycled via a ViewHolder tag, and
 * positions map directly onto listData.
 */
package com.lorvovik.virtuino;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;

public class ListAdapterLedsIconsDefault extends BaseAdapter{
    private ArrayList<ClassDefaultLedsImages> listData;
    private LayoutInflater layoutInflater;
    private Context context;
    /**
     * The inflater is taken from the given context once and reused for every new row.
     */
    public ListAdapterLedsIconsDefault(Context aContext, ArrayList<ClassDefaultLedsImages> listData) {
        this.listData = listData;
        this.context   =   aContext;
        layoutInflater =LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return listData.size();
    }

    @Override
    public Object getItem(int i) {
        return listData.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position serves as the id.
        return i;
    }

    @Override
    public boolean isEnabled(int position) {
        return super.isEnabled(position);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        ClassDefaultLedsImages t=listData.get(position);
        if (convertView == null) {
            holder = new ViewHolder();
            // Only the three image views are looked up for this layout; the holder's other fields
            // stay null.
            convertView = layoutInflater.inflate(R.layout.list_row_three_icons, null);
            holder.IV_icon1 = (ImageView) convertView.findViewById(R.id.image1);
            holder.IV_icon2 = (ImageView) convertView.findViewById(R.id.image2);
            holder.IV_icon3 = (ImageView) convertView.findViewById(R.id.image3);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Slots map in order to off, on and disabled; a null bitmap leaves the recycled row's
        // previous image in that slot.
        if(t.imageOff!=null)    holder.IV_icon1.setImageBitmap(t.imageOff);
        if(t.imageOn!=null)     holder.IV_icon2.setImageBitmap(t.imageOn);
        if(t.imageDisable!=null)     holder.IV_icon3.setImageBitmap(t.imageDisable);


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
