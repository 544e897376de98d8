/*
 * Lists email trigger items (ClassEmail) as rows with a name, a readable condition built from
 * compareState and one or two values, and an on/off icon. Tapping the icon flips onOffStatus on
 * the item object itself. The item is then saved through the ClassDatabase passed in, if that is
 * not null, and the list is refreshed. The list and the database helper come from the caller and
 * are held in public fields, so changes made here show up in the caller's objects.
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

public class ListAdapterEmailItem extends BaseAdapter {
    public boolean userMode=false;
    private Resources res;
    public ArrayList<ClassEmail> listData;
    private LayoutInflater layoutInflater;
   /**
    * May be null; the click handler then changes only the in-memory item and the view, and nothing
    * is saved.
    */
   public ClassDatabase controller = null;
    Context context;

    public ListAdapterEmailItem(Context aContext, ArrayList<ClassEmail> listData, ClassDatabase controller, boolean userMode) {
        this.listData = listData;
        layoutInflater = LayoutInflater.from(aContext);
        res = aContext.getResources();
        context=aContext;
        this.controller=controller;
        this.userMode=userMode;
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

        // The item is final because the click listener built below captures it and changes its
        // onOffStatus.
        final ClassEmail theItem=listData.get(position);
        final ViewHolder  holder;

        if (convertView == null) {
            holder = new ViewHolder();
            convertView = layoutInflater.inflate(R.layout.list_row_layout_alarm_item, null);
            holder.TV_alarmName = (TextView) convertView.findViewById(R.id.TV_alarmName);
            holder.TV_alarmValueInfo = (TextView) convertView.findViewById(R.id.TV_alarmValueInfo);
            holder.IV_icon = (ImageView) convertView.findViewById(R.id.IV_icon);
            convertView.setTag(holder);
        } else {

            holder = (ViewHolder) convertView.getTag();

        }

        holder.TV_alarmName.setText(theItem.name);
        // The condition text starts with a localized intro, and an operator and value are appended
        // to it below.
        String info=res.getString(R.string.email_item_value_intro);

        // compareState 0 to 5 each pick one operator against value1. For example, state 2 with
        // value1 25 gives the intro, then " >= ", then the text ActivityMain.doubleToString makes
        // of 25. States 6 and 7 describe a span from value1 to value2, with in-range or
        // out-of-range wording. Any other state leaves only the intro.
        switch (theItem.compareState){
            case 0: info=info+" = "+ActivityMain.doubleToString(theItem.value1); break;
            case 1: info=info+" != "+ActivityMain.doubleToString(theItem.value1); break;
            case 2: info=info+" >= "+ActivityMain.doubleToString(theItem.value1); break;
            case 3: info=info+" <= "+ActivityMain.doubleToString(theItem.value1); break;
            case 4: info=info+" > "+ActivityMain.doubleToString(theItem.value1); break;
            case 5: info=info+" < "+ActivityMain.doubleToString(theItem.value1); break;

            case 6: info=info+" "+res.getString(R.string.command_action_intro2)+": "+ActivityMain.doubleToString(theItem.value1)+" "+res.getString(R.string.command_value_comparison_to)+" "+ActivityMain.doubleToString(theItem.value2);  break;
            case 7: info=info+" "+res.getString(R.string.compare_out_of_range)+": "+ActivityMain.doubleToString(theItem.value1)+" "+res.getString(R.string.command_value_comparison_to)+" "+ActivityMain.doubleToString(theItem.value2);  break;
        }
        holder.TV_alarmValueInfo.setText(info);

        // At bind time the icon follows the stored state: onOffStatus 1 shows the enabled icon,
        // and any other value shows the disabled one.
        if (theItem.onOffStatus==1) holder.IV_icon.setImageResource(R.drawable.icon_sms_enabled_send);
        else  holder.IV_icon.setImageResource(R.drawable.message_disabled);


        // The shared touch listener from PublicVoids and the click listener below are both set
        // again on every bind.
        holder.IV_icon.setOnTouchListener(PublicVoids.imageViewTouchListener);

        holder.IV_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Items whose allowUserChangeOnOff is 0 ignore taps, leaving both the icon and the
                // state unchanged.
                if (theItem.allowUserChangeOnOff==0) return;

                // The toggle sets an icon at once, using different drawables from those chosen at
                // bind time; notifyDataSetChanged below then rebinds visible rows with the
                // bind-time icons.
                if (theItem.onOffStatus==1){
                    holder.IV_icon.setImageResource(R.drawable.icon_alarm_disabled_2);
                    theItem.onOffStatus=0;
                }else{
                    holder.IV_icon.setImageResource(R.drawable.icon_alarm_enabled);
                    theItem.onOffStatus=1;
                }
                // The item is changed before it is saved, so updateEmail receives the new
                // onOffStatus.
                if (controller!=null) controller.updateEmail(theItem);
                notifyDataSetChanged();

            }
        });


        return convertView;
    }

    /**
     * Holds the three views of the alarm-style row layout that these email items reuse.
     */
    class ViewHolder {
        TextView TV_alarmName;
        TextView TV_alarmValueInfo;
        ImageView IV_icon;
    }
}
