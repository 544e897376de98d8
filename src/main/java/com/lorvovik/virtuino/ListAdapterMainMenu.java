/*
 * Builds the rows of the main menu, each with text and an icon from a ClassMainMenuItem, plus a
 * lock icon in edit mode that toggles the item's visibility. A toggle writes the new state through
 * the database controller. For four menu ids it also copies a flag into the shared
 * ActivityMain.projectSettings and saves those settings. Rows are recycled through a ViewHolder
 * tag, and editmode is set in the constructor and read on each bind.
 */
package com.lorvovik.virtuino;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class ListAdapterMainMenu extends BaseAdapter {
    Context context;
    /**
     * When false, every row hides its lock icon.
     */
    boolean editmode=false;
    private ArrayList<ClassMainMenuItem> listData;
    private LayoutInflater layoutInflater;
    /**
     * Database helper used to persist each item's visibleState and the project settings.
     */
    final ClassDatabase controller;



    public ListAdapterMainMenu(Context aContext,  ClassDatabase controller,boolean editMode,ArrayList<ClassMainMenuItem> listData) {
        this.context=aContext;
        this.listData = listData;
        layoutInflater =LayoutInflater.from(this.context);
        this.controller=controller;
        this.editmode =editMode;
        this.context=aContext;
    }

    @Override
    public int getCount() {
        return listData.size();
    }

    @Override
    public Object getItem(int i) {
        return listData.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public boolean isEnabled(int position) {
        return super.isEnabled(position);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        final ClassMainMenuItem dataItem = listData.get(position);
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = layoutInflater.inflate(R.layout.list_row_main_menu, null);
            holder.TV_text = (TextView) convertView.findViewById(R.id.image_text);
            holder.IV_icon = (ImageView) convertView.findViewById(R.id.image);
            holder.IV_icon2 = (ImageView) convertView.findViewById(R.id.image2);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.TV_text.setText(dataItem.text);
        holder.IV_icon.setImageResource(dataItem.icon);
        // Only states 0 and 1 get a clickable lock; states 2 and 3 hide it even in edit mode. Any
        // other value shows the icon with the image it last had.
        if(editmode)
        {
            if(dataItem.visibleState==2 || dataItem.visibleState==3)
            {
                holder.IV_icon2.setVisibility(View.GONE);
            }
            else
            {
                holder.IV_icon2.setVisibility(View.VISIBLE);
                switch (dataItem.visibleState)
                {
                    case 0:
                        holder.IV_icon2.setImageResource(R.drawable.menu_lock_visible);
                        break;
                    case 1:
                        holder.IV_icon2.setImageResource(R.drawable.menu_lock_invisible);
                        break;
                }

                holder.IV_icon2.setOnTouchListener( PublicVoids.imageViewTouchListener);

                // A final copy of the holder is needed so the anonymous listener can change the
                // icon it was bound with.
                final ViewHolder finalHolder = holder;

                holder.IV_icon2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // disableItem becomes 1 only on a change from 0 to 1, so for these two
                        // states the settings flag below equals the new visibleState.
                        int disableItem=0;
                        if(dataItem.visibleState==0)
                        {
                            dataItem.visibleState=1;
                            finalHolder.IV_icon2.setImageResource(R.drawable.menu_lock_invisible);
                            controller.updateMenuItemState(dataItem.menuID,dataItem.visibleState);
                            disableItem=1;
                        }
                        else if (dataItem.visibleState == 1)
                        {
                            dataItem.visibleState=0;
                            finalHolder.IV_icon2.setImageResource(R.drawable.menu_lock_visible);
                            controller.updateMenuItemState(dataItem.menuID,dataItem.visibleState);
                        }
                        // Runs after every click in either direction. The four cases copy
                        // disableItem into the matching projectSettings field and save the whole
                        // settings object; other menu ids change only the item's own state.
                        int menuID=dataItem.menuID;
                        switch (menuID)
                        {
                            case ActivityMain.MENU_EMAIL://email
                                // Hiding the email or alarm item first shows an info dialog on the
                                // static ActivityMain.appContext, with message text taken from
                                // this adapter's context.
                                if(disableItem==1)PublicVoids.showInfoDialog(ActivityMain.appContext,context.getResources().getString(R.string.export_settings_messages));
                                ActivityMain.projectSettings.disableEmail=disableItem;
                                controller.updateProjectSettings(ActivityMain.projectSettings);
                                break;
                            case ActivityMain.MENU_ALARMS://alarm
                                if(disableItem==1)PublicVoids.showInfoDialog(ActivityMain.appContext,context.getResources().getString(R.string.export_settings_alarm));
                                ActivityMain.projectSettings.disableAlarm=disableItem;
                                controller.updateProjectSettings(ActivityMain.projectSettings);
                                break;
                            case ActivityMain.MENU_CONNECT://disconnect state icon
                                ActivityMain.projectSettings.disableServerDisconnect=disableItem;
                                controller.updateProjectSettings(ActivityMain.projectSettings);
                                break;
                            case ActivityMain.MENU_SERVERS://hide servers
                                ActivityMain.projectSettings.hideServers=disableItem;
                                controller.updateProjectSettings(ActivityMain.projectSettings);
                                break;
                        }
                    }
                });

            }
        }
        else
        {
            // Outside edit mode the lock icon is hidden, which also resets a recycled row that
            // showed it before.
            holder.IV_icon2.setVisibility(View.GONE);
        }
        return convertView;
    }



    static class ViewHolder {
        TextView TV_text;
        ImageView IV_icon;
        ImageView IV_icon2;
    }



}
