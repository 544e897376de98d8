/*
 * Binds ClassImageText items, each a caption and a drawable resource ID, to rows that show an
 * image with text. Rows are recycled, and their two views are cached in a ViewHolder on the tag,
 * so each bind only sets the caption and the image.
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

public class ListAdapterImageText extends BaseAdapter {
    private ArrayList<ClassImageText> listData;
    private LayoutInflater layoutInflater;
    Resources res;


    /**
     * The list is kept by reference, so the caller's later changes show after
     * notifyDataSetChanged.
     */
    public ListAdapterImageText(Context aContext, ArrayList<ClassImageText> listData) {
        this.listData = listData;
        layoutInflater = LayoutInflater.from(aContext);
        res=aContext.getResources();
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

        // The item is read first and then bound to a new or a recycled row.
        ClassImageText classImageText= listData.get(position);
        ViewHolder holder;

        if (convertView == null) {
            holder = new ViewHolder();
            convertView = layoutInflater.inflate(R.layout.list_row_image_text, null);
            holder.TV_text = (TextView) convertView.findViewById(R.id.TV_text);
            holder.IV_image = (ImageView) convertView.findViewById(R.id.IV_image);
            convertView.setTag(holder);
        } else {

            holder = (ViewHolder) convertView.getTag();
        }

        // Both values are read straight from the item's fields; imageResource must be a valid
        // drawable resource ID for setImageResource.
        holder.TV_text.setText(classImageText.text);
        holder.IV_image.setImageResource(classImageText.imageResource);


        return convertView;
    }



    /**
     * Caches the caption and image views of one row.
     */
    static class ViewHolder {
        TextView TV_text;
        ImageView IV_image;
    }
}
