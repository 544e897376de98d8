/*
 * Shows a list of in-memory Bitmaps, one image per row, with rows recycled through a ViewHolder
 * kept in each row's tag. The bitmaps are displayed as they are, with no scaling or decoding in
 * this adapter.
 */
package com.lorvovik.virtuino;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;

public class ListAdapterImageSelector extends BaseAdapter {
    private ArrayList<Bitmap> listData;
    private LayoutInflater layoutInflater;


    public ListAdapterImageSelector(Context aContext, ArrayList<Bitmap> listData) {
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

        // The bitmap is read before the row is prepared; it may be null.
        Bitmap image = listData.get(position);
        ViewHolder holder;

        if (convertView == null) {
            holder = new ViewHolder();
            convertView = layoutInflater.inflate(R.layout.list_row_layout_image_selector, null);
            holder.IV_image = (ImageView) convertView.findViewById(R.id.IV_image);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // A null bitmap leaves the image view untouched, so a recycled row keeps showing the
        // bitmap of the row it last displayed.
        if (image!=null) {


            // Any exception from setting the bitmap is caught and ignored, and the row is still
            // returned.
            try {
                holder.IV_image.setImageBitmap(image);
            }catch (Exception e){}

        }

        return convertView;
    }

    /**
     * Caches the single image view of a row.
     */
    static class ViewHolder {
        ImageView IV_image;
    }

}
