/*
 * Shows ClassStartingPinInfo entries as rows with a "V <index>" label, a nickname, the value and,
 * outside user mode, markers for retentive and user-allowed entries. userMode is a public flag the
 * caller sets; in user mode the label is blanked for named entries and the marker views are left
 * untouched. Rows are recycled through a ViewHolder kept in the view's tag.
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

public class ListAdapterStart_M_memory_info extends BaseAdapter {
    /**
     * Public so callers can read or replace entries directly.
     */
    public ArrayList<ClassStartingPinInfo> listData;

    private LayoutInflater layoutInflater;
    Resources res;

    public boolean userMode=false;

    public ListAdapterStart_M_memory_info(Context aContext, ArrayList<ClassStartingPinInfo> listData) {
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
    public boolean isEnabled(int position) {
        return super.isEnabled(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ClassStartingPinInfo item = listData.get(position);
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = layoutInflater.inflate(R.layout.list_row_start_value_info, null);
            holder.TV_label = (TextView) convertView.findViewById(R.id.TV_label);
            holder.TV_value = (TextView) convertView.findViewById(R.id.TV_value);
            holder.TV_name = (TextView) convertView.findViewById(R.id.TV_name);
            holder.TV_retentive = (TextView) convertView.findViewById(R.id.TV_retentive);
            holder.IV_user_settings = (ImageView) convertView.findViewById(R.id.IV_user_settings);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // A null entry leaves the recycled row's previous contents in place.
        if(item!=null){

            // A value of exactly 1e-7 is shown as "0"; any other value goes through
            // ActivityMain.doubleToString.
            if(item.value!=1e-7)holder.TV_value.setText( ActivityMain.doubleToString(item.value));
            else holder.TV_value.setText("0");
            // A null nickname is replaced with "" in the list item itself, so later reads see an
            // empty string.
            if(item.nicName==null)item.nicName="";
            // For example, in user mode an entry with index 3 and nickname "Pump" shows no label,
            // while one with no nickname shows "V 3".
            if(userMode ==true && item.nicName.length()!=0) holder.TV_label.setText("");
            else holder.TV_label.setText("V "+item.memoryIndex);
            holder.TV_name.setText(item.nicName);

            // The retentive marker uses INVISIBLE and keeps its space, while the settings icon
            // uses GONE and collapses.
            if(userMode ==false){
                if(item.retentive==1)holder.TV_retentive.setVisibility(View.VISIBLE);
                else holder.TV_retentive.setVisibility(View.INVISIBLE);

                if(item.allowUser==1)holder.IV_user_settings.setVisibility(View.VISIBLE);
                else holder.IV_user_settings.setVisibility(View.GONE);
            }
        }

        return convertView;
    }

    static class ViewHolder {
        TextView TV_label;
        TextView TV_value;
        TextView TV_name;
        TextView TV_retentive;
        ImageView IV_user_settings;
    }


}
