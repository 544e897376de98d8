/*
 * Shows device sensors as rows with a name and an enable checkbox. Ticking or unticking a box
 * writes the new state into the sensor object and saves it through the ClassDatabase passed in. It
 * then calls ActivityMain.registerSelectedSensors.
 */
package com.lorvovik.virtuino;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.ArrayList;

public class ListAdapterDeviceSensor extends BaseAdapter {

    private ArrayList<ClassDeviceSensor> listData;
    Context context_;
    private LayoutInflater layoutInflater;
    public boolean disableDelete=false;

    /**
     * Database given by the caller and used for every checkbox write; the adapter does not open
     * its own.
     */
    ClassDatabase controller;


    public ListAdapterDeviceSensor(Context context, ClassDatabase db, ArrayList<ClassDeviceSensor> listData) {
        this.listData = listData;
        this.layoutInflater = LayoutInflater.from(context);
        this.context_=context;

        this.controller=db;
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

    /**
     * Static because it needs nothing from the adapter; caches the row's name and checkbox views
     * in the row's tag.
     */
    static class ViewHolder {

        TextView TV_sensorName;
        CheckBox CB_sensorEnable;


    }

    @Override
    public boolean isEnabled(int position) {

        return super.isEnabled(position);
    }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

        final ClassDeviceSensor item = listData.get(position);
        final ViewHolder holder;


        if (convertView == null) {

            holder = new ViewHolder();
            convertView = layoutInflater.inflate(R.layout.list_row_layout_device_sensor, null);


            holder.TV_sensorName = (TextView) convertView.findViewById(R.id.TV_sensorName);
            holder.CB_sensorEnable = (CheckBox) convertView.findViewById(R.id.CB_sensorEnable);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();

        }

        holder.TV_sensorName.setText(item.name);

        // enable 1 means ticked; 0 or any other value shows unticked.
        if (item.enable==1)
            holder.CB_sensorEnable.setChecked(true);
        else holder.CB_sensorEnable.setChecked(false);



        // A click listener, unlike a checked-change listener, does not fire from the setChecked
        // call above, so binding a row never writes to the database. CheckBox toggles before
        // calling it, so isChecked already holds the new state.
        holder.CB_sensorEnable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int ena=0;
                if (holder.CB_sensorEnable.isChecked()) ena=1;
                // The item is updated before it is saved, since updateDeviceSensorState is handed
                // the item itself.
                item.enable=ena;
                controller.updateDeviceSensorState(item);
                ActivityMain.registerSelectedSensors();
            }
        });




        return convertView;
    }


}
