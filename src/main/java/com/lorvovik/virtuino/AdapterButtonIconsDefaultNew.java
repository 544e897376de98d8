/*
 * Supplies a list widget with one row per entry of a list of integers, each used as a row index
 * into ClassImages.buttons. Columns 0, 1 and 2 of that row fill four image views, and the row's
 * delete icon is hidden. Rows are inflated once and then reused through a holder kept in the
 * view's tag, so later calls to getView only rebind images.
 */
package com.lorvovik.virtuino;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;

public class AdapterButtonIconsDefaultNew extends BaseAdapter {
    /**
     * Row indexes into ClassImages.buttons; the adapter holds this list by reference and does not
     * copy it.
     */
    private ArrayList<Integer> listData;

    private LayoutInflater layoutInflater;
    private Context context;

    public AdapterButtonIconsDefaultNew(Context aContext, ArrayList<Integer> listData) {
        this.listData = listData;

        context = aContext;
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
        // The position doubles as the id, so ids are not stable if the list is reordered.
        return position;
    }

    /**
     * Caches the five image lookups of one inflated row so findViewById runs only when a row is
     * first created.
     */
    static class ViewHolder {
        ImageView IV_icon1,IV_icon2,IV_icon3,IV_icon4;
        ImageView IV_delete;

    }

    @Override
    public boolean isEnabled(int position) {
      return super.isEnabled(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // A value outside the bounds of ClassImages.buttons throws ArrayIndexOutOfBoundsException
        // at the lines below.
        int buttonID=listData.get(position);

        if (convertView == null) {
            holder = new ViewHolder();
            convertView = layoutInflater.inflate(R.layout.list_row_four_icons, null);
            holder.IV_icon1 = (ImageView) convertView.findViewById(R.id.image1);
            holder.IV_icon2 = (ImageView) convertView.findViewById(R.id.image2);
            holder.IV_icon3 = (ImageView) convertView.findViewById(R.id.image3);
            holder.IV_icon4 = (ImageView) convertView.findViewById(R.id.image4);
            holder.IV_delete= (ImageView) convertView.findViewById(R.id.IV_delete);
            // Storing the holder in the tag is what lets the else branch recover it when the list
            // passes back a recycled row.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.IV_icon1.setImageResource(ClassImages.buttons[buttonID][1]);
        holder.IV_icon2.setImageResource(ClassImages.buttons[buttonID][2]);
        holder.IV_icon3.setImageResource(ClassImages.buttons[buttonID][1]);
        holder.IV_icon4.setImageResource(ClassImages.buttons[buttonID][0]);
        // INVISIBLE rather than GONE keeps the icon's space, so the four images keep the same
        // positions as in rows that show it.
        holder.IV_delete.setVisibility(View.INVISIBLE);

        return convertView;
    }
}
