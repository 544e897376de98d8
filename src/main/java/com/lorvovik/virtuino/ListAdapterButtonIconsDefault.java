/*
 * Shows a list of button icon sets, each row identified by an Integer that indexes the first
 * dimension of ClassImages.buttons. The adapter works on the caller's list directly, and item ids
 * equal positions. getView inflates the four-icon row only when no recycled view is given and
 * caches its ImageViews in a ViewHolder stored as the view tag. It then fills the icons from the
 * row's resource ids and hides the delete icon.
 */
package com.lorvovik.virtuino;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;

public class ListAdapterButtonIconsDefault extends BaseAdapter {
    private ArrayList<Integer> listData;
    private LayoutInflater layoutInflater;
    private Context context;


    public ListAdapterButtonIconsDefault(Context aContext, ArrayList<Integer> listData) {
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

        // Each stored Integer must be a valid row index of ClassImages.buttons, and that row needs
        // at least three columns, or the lookups below throw.
        int buttonIndex=listData.get(position);
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = layoutInflater.inflate(R.layout.list_row_four_icons, null);
            holder.IV_icon1 = (ImageView) convertView.findViewById(R.id.image1);
            holder.IV_icon2 = (ImageView) convertView.findViewById(R.id.image2);
            holder.IV_icon3 = (ImageView) convertView.findViewById(R.id.image3);
            holder.IV_icon4 = (ImageView) convertView.findViewById(R.id.image4);
            holder.IV_delete= (ImageView) convertView.findViewById(R.id.IV_delete);
            // Storing the holder in the tag lets a recycled row skip the findViewById calls in the
            // else branch.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The first and third icons both take column 1 and the second takes column 2; for index 4
        // the four icons get buttons[4][1], [4][2], [4][1] and [4][0].
        holder.IV_icon1.setImageResource(ClassImages.buttons[buttonIndex][1]);
        holder.IV_icon2.setImageResource(ClassImages.buttons[buttonIndex][2]);
        holder.IV_icon3.setImageResource(ClassImages.buttons[buttonIndex][1]);
        holder.IV_icon4.setImageResource(ClassImages.buttons[buttonIndex][0]);  //when On





        // INVISIBLE rather than GONE, so the delete slot keeps its space in the shared row layout.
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
