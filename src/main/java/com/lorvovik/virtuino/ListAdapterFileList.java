/*
 * Lists files as rows showing each file's name and a "created" line built from its last-modified
 * time. That time is formatted with the shared date and time formats in ActivityMain. Rows are
 * reused through a ViewHolder on the tag, and the layout's delete icon is always hidden by this
 * adapter.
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

import java.io.File;
import java.util.ArrayList;

public class ListAdapterFileList extends BaseAdapter {
    private ArrayList<File> listData;
    private LayoutInflater layoutInflater;
    private Resources res;
    Context context;

    public ListAdapterFileList(Context ctx, ArrayList<File> listData) {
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

        // Each item is used as it is; the list's order is the display order.
        File theItem = listData.get(position);
        ViewHolder holder;

        if (convertView == null) {
            holder = new ViewHolder();
            convertView = layoutInflater.inflate(R.layout.list_row_layout_filelist, null);
            holder.TV_filename = (TextView) convertView.findViewById(R.id.TV_filename);
            holder.TV_created_date = (TextView) convertView.findViewById(R.id.TV_created_date);
            holder.IV_delbutton = (ImageView) convertView.findViewById(R.id.IV_delete);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        String filename=theItem.getName();
        holder.TV_filename.setText(filename);
        // The created line uses lastModified, which returns 0 for a file that no longer exists, so
        // such a row shows the epoch date and time.
        holder.TV_created_date.setText(res.getString(R.string.load_save_created_intro) + " " + ActivityMain.TheDateFormat.format(theItem.lastModified())+" "+ActivityMain.TheTimeFormat.format(theItem.lastModified()));
        // Hidden on every bind with INVISIBLE, so the icon keeps its space in the row but never
        // shows or receives taps through this adapter.
        holder.IV_delbutton.setVisibility(View.INVISIBLE);

        return convertView;
    }


    /**
     * Holder for the three row views, stored in the row's tag on first inflation.
     */
    class ViewHolder {
        TextView TV_filename;
        TextView TV_created_date;
        ImageView IV_delbutton;
    }

}
