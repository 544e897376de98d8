/*
 * Lists files by name only, one text row per File, reusing rows through a ViewHolder stored in
 * each row's tag. The context and resources are kept, but only the inflater and the list are used
 * when a row is built.
 */
package com.lorvovik.virtuino;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

public class ListAdapterImagesFileList extends BaseAdapter {
    private ArrayList<File> listData;
    private LayoutInflater layoutInflater;
    private Resources res;
    Context context;

    public ListAdapterImagesFileList(Context ctx, ArrayList<File> listData) {
        this.listData = listData;
        layoutInflater = LayoutInflater.from(ctx);
        res = ctx.getResources();
        context=ctx;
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

        // Each item is a File, and the list's order is the display order.
        File theItem = listData.get(position);
        ViewHolder holder;

        if (convertView == null) {
            holder = new ViewHolder();
            convertView = layoutInflater.inflate(R.layout.list_row_layout_images_filelist, null);
            holder.TV_filename = (TextView) convertView.findViewById(R.id.TV_filename);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // getName returns only the last part of the path, so files with the same name in different
        // folders look alike.
        String filename=theItem.getName();
        holder.TV_filename.setText(filename);

        return convertView;
    }


    /**
     * Holds the one text view of a row, stored in the tag on first inflation.
     */
    class ViewHolder {
        TextView TV_filename;
    }

}
