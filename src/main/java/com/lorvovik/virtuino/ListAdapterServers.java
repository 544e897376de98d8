/*
 * Renders each ClassServer as a row with a type icon, a name, a board name or URL, and an enable
 * checkbox that mirrors server.status, where 1 means enabled. Toggling the checkbox validates the
 * server, writes the new status through ClassDatabase and adds the server to or removes it from
 * ActivityServers' enabled list. ActivityMain decides whether the checkbox can be used at all and
 * may veto a disable. The checkbox's checked state, text and colour are set both on bind and in
 * the click handler, so the two paths must stay in step.
 */
package com.lorvovik.virtuino;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class ListAdapterServers extends BaseAdapter {
    private ArrayList listData;
    private Context mcontext;
    private LayoutInflater layoutInflater;
    /**
     * One database helper per adapter, shared by every row's click handler.
     */
    ClassDatabase controller=null;
    Resources res;
    public ListAdapterServers(Context aContext, ArrayList listData) {
        this.listData = listData;
        layoutInflater = LayoutInflater.from(aContext);
        mcontext=aContext;
        controller= new ClassDatabase(mcontext);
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
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.list_row_layout_server, null);
            holder = new ViewHolder();
            holder.TV_serverName = (TextView) convertView.findViewById(R.id.TV_serverName);
            holder.TV_board = (TextView) convertView.findViewById(R.id.TV_board);
            holder.TV_board_intro = (TextView) convertView.findViewById(R.id.TV_board_intro);
            holder.IV_server_icon = (ImageView) convertView.findViewById(R.id.IV_server_icon);
            holder.CB_enable = (CheckBox) convertView.findViewById(R.id.CB_enable);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The list is raw, so each element is cast; an entry that is not a ClassServer throws
        // ClassCastException here.
        final ClassServer server = (ClassServer) listData.get(position);

        // A type with no matching case keeps whatever icon the recycled row showed before.
        switch (server.type){
            case ActivityServers.SERVER_TYPE_BLUETOOTH: holder.IV_server_icon.setImageResource(R.drawable.icon_bluetooth);
                break;
            case ActivityServers.SERVER_TYPE_VIRTUINO: holder.IV_server_icon.setImageResource(R.drawable.icon_web);
                break;
            case ActivityServers.SERVER_TYPE_EMULATOR: holder.IV_server_icon.setImageResource(R.drawable.icon_connect_emulator);
                break;
            case ActivityServers.SERVER_TYPE_THINGSPEAK: holder.IV_server_icon.setImageResource(R.drawable.icon_iot);
                break;
            case ActivityServers.SERVER_TYPE_TALKBACK: holder.IV_server_icon.setImageResource(R.drawable.icon_iot);
                break;
        }

        // The checkbox is enabled only while server changes are allowed.
        holder.CB_enable.setEnabled(ActivityMain.isServerChangesEnabled());

        holder.TV_serverName.setText(server.name);
        holder.TV_board.setText(ClassArduinoBoardSettings.getName(server.boardID,server.boardID2));
        // Only status 1 counts as enabled; for example status 0 or 2 shows the red disabled text.
        if(server.status==1){
            holder.CB_enable.setChecked(true);
            holder.CB_enable.setText(res.getString(R.string.servers_enabled));
            holder.CB_enable.setTextColor(Color.parseColor("#088A08"));
        }
        else{
            holder.CB_enable.setChecked(false);
            holder.CB_enable.setText(res.getString(R.string.servers_disabled));
            holder.CB_enable.setTextColor(Color.parseColor("#FA5858"));
        }

        // The nested tests amount to type >= 4; for those types the board line shows "URL:" and
        // the server ip, and for type 3 or lower the board name set above stays.
        if (server.type>2) {
            if (server.type>=4) {
                holder.TV_board_intro.setText("URL:");
                holder.TV_board.setText(server.ip);
            }
        }




        // By the time onClick runs, the CheckBox has already toggled itself, so isChecked()
        // reports the state the user is asking for.
        holder.CB_enable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(holder.CB_enable.isChecked()==true) {
                    boolean ok=true;
                    if (server.type==ActivityServers.SERVER_TYPE_VIRTUINO){
                        // The else-if only runs when ip is non-null, so the matches call below
                        // never sees null.
                        if(( server.ip !=null & server.port>0)==false )ok=false;
                        else if ((PublicVoids.checkURL(server.ip) || server.ip.matches(ActivityMain.IPADDRESS_PATTERN))==false) ok=false;
                    }
                    if(ok){
                        holder.CB_enable.setChecked(true);
                        holder.CB_enable.setTextColor(Color.parseColor("#088A08"));
                        holder.CB_enable.setText(res.getString(R.string.servers_enabled));
                        server.status = 1;
                        controller.updateServer(server);
                        // The server joins the live enabled list only while connectionState is 1;
                        // otherwise only the stored status changes.
                        if(ActivityMain.connectionState==1)ActivityServers.addServerToEnabledServersList(server);
                    }
                    else {
                        // On a failed check the box is unchecked again and nothing is written to
                        // the database.
                        PublicVoids.showInfoDialog(mcontext,res.getString(R.string.wifi_alert_no_ip_port));
                        holder.CB_enable.setChecked(false);
                    }
                }
                else{
                    // When disableServerDisconnect returns true the box is re-checked and status
                    // stays 1, so the disable is refused.
                    if(ActivityMain.disableServerDisconnect()){
                        holder.CB_enable.setChecked(true);
                        return;
                    }
                    holder.CB_enable.setChecked(false);
                    holder.CB_enable.setTextColor(Color.parseColor("#FA5858"));
                    server.status = 0;
                    holder.CB_enable.setText(res.getString(R.string.servers_disabled));
                    controller.updateServer(server);
                    // Disabling removes the server by ID from the enabled list whatever the
                    // connection state.
                    ActivityServers.clearServerFromEnabledserversList(server.ID);
                }
            }
        });
        return convertView;
    }

    static class ViewHolder {
        TextView TV_serverName;
        TextView TV_board;
        TextView TV_board_intro;
        ImageView IV_server_icon;
        CheckBox CB_enable;
    }
}
