/*
 * Shows the stored alarms, each row with an optional name and message, the value with its unit
 * symbol and the alarm time. The clear icon on a row deletes that alarm through
 * ActivityMain.controllerAlarm, not through the adapter's own ClassDatabase, then removes it from
 * the list and invalidates the list. When the last alarm is removed it calls
 * ActivityMain.clearAlarm(true) and shows a toast.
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

public class ListAdapter_alarm_info extends BaseAdapter {

    private ArrayList<ClassAlarmStored> listData;
    private LayoutInflater layoutInflater;
    private Context mcontext;
    /**
     * The clear action does not go through this helper; it uses ActivityMain.controllerAlarm.
     */
    ClassDatabase controller=null;
    Resources res;

    public ListAdapter_alarm_info(Context context, ArrayList<ClassAlarmStored> listData) {
        this.listData = listData;
        layoutInflater = LayoutInflater.from(context);
        mcontext=context;
        controller=new ClassDatabase(mcontext);
        res=mcontext.getResources();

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
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // Inflate only when no row is offered for reuse; the holder caches the child views for
        // later binds.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.list_row_layout_alarm, null);
            holder = new ViewHolder();
            holder.TV_alarmDescription = (TextView) convertView.findViewById(R.id.TV_alarmDescription);
            holder.TV_alarmInfo = (TextView) convertView.findViewById(R.id.TV_alarmInfo);
            holder.TV_value = (TextView) convertView.findViewById(R.id.TV_value);
            holder.TV_alarmMessage = (TextView) convertView.findViewById(R.id.TV_alarmMessage);
            holder.TV_valueIntro = (TextView) convertView.findViewById(R.id.TV_valueIntro);
            holder.IV_clear=(ImageView) convertView.findViewById(R.id.IV_clear);
            holder.IV_icon=(ImageView) convertView.findViewById(R.id.IV_icon);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final ClassAlarmStored alarmItem= this.listData.get(position);
        // An empty name hides the description line with GONE so the row collapses, and the text is
        // reset so a recycled row does not keep the old name. name must not be null, since
        // length() is called on it.
        if(alarmItem.name.length()>0) {
            holder.TV_alarmDescription.setText(alarmItem.name);
            holder.TV_alarmDescription.setVisibility(View.VISIBLE);
        }
        else {
            holder.TV_alarmDescription.setText("");
            holder.TV_alarmDescription.setVisibility(View.GONE);
        }
        // The same rule applies to message, but only visibility is reset; the old text stays in
        // the hidden view until a non-empty message replaces it.
        if(alarmItem.message.length()>0) {
            holder.TV_alarmMessage.setText(alarmItem.message);
            holder.TV_alarmMessage.setVisibility(View.VISIBLE);
        }
        else holder.TV_alarmMessage.setVisibility(View.GONE);
        holder.TV_valueIntro.setText(res.getString(R.string.public_value) + "= ");
        // valueAsText and symbol are joined with no space, so "23.5" and "°C" give "23.5°C".
        holder.TV_value.setText(alarmItem.valueAsText+alarmItem.symbol);
        holder.TV_alarmInfo.setText(ActivityMain.TheDateFormat.format(alarmItem.alarmTime) + "  " + ActivityMain.TheTimeFormat.format(alarmItem.alarmTime));
        // Clearing acts at once, with no confirmation dialog.
        holder.IV_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityMain.controllerAlarm.deleteAlarmStored(alarmItem.ID);
                listData.remove(position);
                // notifyDataSetInvalidated tells the ListView its old data is no longer valid, and
                // it rebuilds its rows from getCount and getView.
                notifyDataSetInvalidated();
                // Only the removal that leaves the list empty calls clearAlarm(true) and shows the
                // cleared toast.
                if(listData.size()==0) {
                    ActivityMain.clearAlarm(true);
                    PublicVoids.showToast(mcontext, res.getString(R.string.alarm_cleared));
                }
            }
        });
        return convertView;
    }
    static class ViewHolder {
        TextView TV_alarmDescription;
        TextView TV_alarmInfo;
        TextView TV_value;
        TextView TV_alarmMessage;
        TextView TV_valueIntro;
        ImageView IV_clear;
        ImageView IV_icon;

    }

}
