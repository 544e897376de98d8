/*
 * Turns a TextView into a server picker. The label shows the name of the server with the given ID,
 * or stays blank if there is none, and a tap opens a list of server names. Picking a row updates
 * the selected server, its ID, its type and the label, then passes the server to the callback.
 */
package com.lorvovik.virtuino;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

public class ClassSelectorServer {

    CallbackInterface callBack;
    int selectedServerID = 0,selectedServerType=-1;
    ClassServer selectedServer=null;

    public ClassSelectorServer(final Context context, int selectedServerID, final TextView TV_server, int serverListPolicy, CallbackInterface callBack) {
        this.callBack=callBack;

        ClassDatabase controller = ActivityMain.controller;
        this.selectedServerID = selectedServerID;
        this.selectedServer= controller.getOneServer(selectedServerID);
        if (selectedServer!=null) {
            TV_server.setText(selectedServer.name);
            selectedServerType=selectedServer.type;
        }else TV_server.setText("");
        final ArrayList<String> pinServersList = new ArrayList<String>();
        // The server list is read only once, here; servers added later appear only in a new
        // selector.
        final ArrayList<ClassServer> serverList = controller.getAllServers(serverListPolicy);
        for (int c = 0; c < serverList.size(); c++) {
            pinServersList.add(serverList.get(c).name);
        }
        TV_server.setOnTouchListener(PublicVoids.textViewTouchListener);
        TV_server.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Dialog dialogSelect = new Dialog(context);
                dialogSelect.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialogSelect.setContentView(R.layout.dialog_string_list_selector_no_title);
                ListView listView = (ListView) dialogSelect.findViewById(R.id.LV_list);
                ListAdapterText LA = new ListAdapterText(context, pinServersList);
                listView.setAdapter(LA);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id){
                        dialogSelect.dismiss();
                        // The position indexes serverList because pinServersList was built from it
                        // in the same order.
                        selectedServer = serverList.get(position);
                        ClassSelectorServer.this.selectedServerID = selectedServer.ID;
                        selectedServerType=selectedServer.type;
                        TV_server.setText(selectedServer.name);
                        if (ClassSelectorServer.this.callBack!=null) ClassSelectorServer.this.callBack.onSelect(selectedServer);
                    }
                });

                dialogSelect.show();
            }
        });
    }



    /**
     * Receives the picked server after the label has been updated.
     */
    public interface CallbackInterface {
        public void onSelect(ClassServer server);

    }
}
