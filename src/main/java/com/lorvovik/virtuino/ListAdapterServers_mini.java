/*
 * Compact server list showing only a name and a board label for each ClassServer. Servers with
 * type 0 or below render as blank rows, and ThingSpeak servers show a localized IoT label in place
 * of the board name. Rows are recycled through a ViewHolder kept in the view's tag.
 */
package com.lorvovik.virtuino;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class ListAdapterServers_mini extends BaseAdapter {
    private ArrayList listData;
    private Context mcontext;
    private LayoutInflater layoutInflater;
    ClassDatabase controller=null;
    Resources res;
    public ListAdapterServers_mini(Context aContext, ArrayList listData) {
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
            convertView = layoutInflater.inflate(R.layout.list_row_layout_server_mini, null);
            holder = new ViewHolder();
            holder.TV_serverName = (TextView) convertView.findViewById(R.id.TV_serverName);
            holder.TV_boardName = (TextView) convertView.findViewById(R.id.TV_boardName);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The list is raw, so each element is cast to ClassServer.
        final ClassServer server = (ClassServer) listData.get(position);

        // Blanking both texts for type 0 or below keeps a recycled row from showing a previous
        // server's values.
        if(server.type>0){
            holder.TV_serverName.setText(server.name);
            holder.TV_boardName.setText(ClassArduinoBoardSettings.getName(server.boardID,server.boardID2));
            if(server.type==ActivityServers.SERVER_TYPE_THINGSPEAK){
                // Overwrites the board name set just above, so ThingSpeak rows read as IoT.
                holder.TV_boardName.setText(res.getString(R.string.public_iot));
            }
        }
        else{
            holder.TV_serverName.setText("");
            holder.TV_boardName.setText("");
        }


        return convertView;
    }

    /**
     * Caches the two text views of one inflated row.
     */
    static class ViewHolder {
        TextView TV_serverName;
        TextView TV_boardName;
    }}
