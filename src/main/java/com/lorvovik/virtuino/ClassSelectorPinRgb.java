/*
 * Binds a server label, a pin-mode label and four pin labels (R, G, B, A) to list dialogs, so the
 * user picks a server, then a pin mode offered for that server, then a pin for each channel. The
 * chosen ids are kept in public fields. The constructor stores the views and starting ids,
 * attaches click and touch listeners, and ends with setServer. setServer loads the server from the
 * ClassDatabase, rebuilds pinModeList through loadPinModeListByServerType, and calls reselectPin
 * to turn the stored pin numbers into label text. pinModeList and selectedServer are the shared
 * state: pin clicks are ignored until a server is loaded, and each pin dialog lists the pins of
 * the holder whose mode equals pinMode.
 */
package com.lorvovik.virtuino;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

public class ClassSelectorPinRgb {
    private ClassDatabase controller;
    private Context context;
    private Resources res;
    /**
     * Ids of the current selection, read back by the caller. pinMode is -1 when the rebuilt mode
     * list doesn't offer it, and pinR to pinA become -1 when reselectPin finds no server or no
     * matching mode.
     */
    public int serverID;
    public int pinMode;
    public int pinR;
    public int pinG;
    public int pinB;
    public int pinA;
    private TextView TV_server;
    private TextView TV_pinMode;
    private TextView TV_pinR;
    private TextView TV_pinG;
    private TextView TV_pinB;
    private  TextView TV_pinA;
    private ArrayList<ClassServer> serversList;
    /**
     * Candidate pin modes in display order; loadPinModeListByServerType filters these for each
     * server type and the DV setting.
     */
    int[] pinModeTypeList;
    public boolean clearState=false;
    /**
     * Type of the last server found; it stays -1 until setServer finds one, and the not-found
     * branch leaves it as it was.
     */
    public int serverType=-1;

    /**
     * The starting ids are stored before the listeners are attached, and setServer runs last. A
     * stored id that no longer fits the server or its modes is therefore corrected (pinMode to -1,
     * labels blanked) before the labels are shown.
     */
    public ClassSelectorPinRgb(Context c, TextView TV_server, TextView TV_pinMode, TextView TV_pinR, TextView TV_pinG, TextView TV_pinB, TextView TV_pinA, int serverID, int pinMode, int pinR, int pinG, int pinB, int pinA, int[] pinModeTypeList, ClassDatabase controller) {
        this.TV_server =TV_server;
        this.TV_pinMode =TV_pinMode;
        this.TV_pinR =TV_pinR;
        this.TV_pinG =TV_pinG;
        this.TV_pinB =TV_pinB;
        this.TV_pinA =TV_pinA;
        this.serverID =serverID;
        this.pinMode =pinMode;
        this.pinR =pinR;
        this.pinG =pinG;
        this.pinB =pinB;
        this.pinA =pinA;
        this.pinModeTypeList=pinModeTypeList;
        this.context=c;
        res=context.getResources();

        this.controller =controller;

        // The server list shown is the one loaded by the last setServer.
        TV_server.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final Dialog dialogSelect = new Dialog(context);
                dialogSelect.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialogSelect.setContentView(R.layout.dialog_string_list_selector);

                TextView TV_title = (TextView) dialogSelect.findViewById(R.id.TV_title); // title bar
                ListView LV_list = (ListView) dialogSelect.findViewById(R.id.LV_list);
                TV_title.setText(res.getString(R.string.io_settings_server_intro));

                LV_list.setAdapter(new ListAdapterServers_mini(context, serversList));
                LV_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View itemClicked, int position, long id) {
                        dialogSelect.dismiss();
                        // Choosing a server reruns setServer, which rebuilds the pin modes for
                        // that server's type and resets pinMode to -1 if the old mode isn't
                        // offered.
                        setServer(serversList.get(position).ID);
                    }
                });

                ImageView IV_back=(ImageView) dialogSelect.findViewById(R.id.IV_back); // right button on title bar
                IV_back.setOnTouchListener(PublicVoids.imageViewTouchListener);
                IV_back.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialogSelect.dismiss();
                    }
                });

                dialogSelect.show();
            }
        });

        // Each pin label opens the same picker with its channel index: 0 for R, 1 for G, 2 for B,
        // 3 for A.
        TV_pinR.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a server, pinModeList carries no pin lists to choose from, so the click
                // is ignored.
                if(selectedServer==null) return;
                showDialogSelectPin(0);
            }
        });

        TV_pinG.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(selectedServer==null) return;
                showDialogSelectPin(1);
            }
        });

        TV_pinB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(selectedServer==null) return;
                showDialogSelectPin(2);
            }
        });

        TV_pinA.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(selectedServer==null) return;
                showDialogSelectPin(3);
            }
        });

        TV_pinMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(pinModeList==null) return;
                final Dialog dialogSelect = new Dialog(context);
                dialogSelect.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialogSelect.setContentView(R.layout.dialog_string_list_selector);

                TextView TV_title = (TextView) dialogSelect.findViewById(R.id.TV_title); // title bar
                ListView LV_list = (ListView) dialogSelect.findViewById(R.id.LV_list);
                TV_title.setText(res.getString(R.string.io_settings_select_pin));

                // Names are added in pinModeList order, so a clicked position maps straight back
                // to the holder at that index.
                ArrayList<String> pinModeNames=new ArrayList<>();
                if(pinModeList!=null) {
                    for(int i=0;i<pinModeList.size();i++){
                        ClassSelectorPinVer5.ClassPinModeHolder holder=pinModeList.get(i);
                        pinModeNames.add(holder.name);
                    }
                }

                LV_list.setAdapter(new ListAdapterText(context, pinModeNames));
                LV_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View itemClicked, int position, long id) {
                        dialogSelect.dismiss();
                        ClassSelectorPinVer5.ClassPinModeHolder holder=pinModeList.get(position);
                        // Changing the mode leaves pinR to pinA as they were; reselectPin then
                        // shows a label only for a pin number that appears in the new mode's pin
                        // list.
                        ClassSelectorPinRgb.this.pinMode =holder.pinMode;
                        ClassSelectorPinRgb.this.TV_pinMode.setText(holder.name);
                        reselectPin();
                    }
                });

                ImageView IV_back=(ImageView) dialogSelect.findViewById(R.id.IV_back); // right button on title bar
                IV_back.setOnTouchListener(PublicVoids.imageViewTouchListener);
                IV_back.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialogSelect.dismiss();
                    }
                });

                dialogSelect.show();

            }
        });


        TV_pinR.setOnTouchListener(PublicVoids.textViewTouchListener);
        TV_pinG.setOnTouchListener(PublicVoids.textViewTouchListener);
        TV_pinB.setOnTouchListener(PublicVoids.textViewTouchListener);
        TV_pinA.setOnTouchListener(PublicVoids.textViewTouchListener);
        TV_pinMode.setOnTouchListener(PublicVoids.textViewTouchListener);
        TV_server.setOnTouchListener(PublicVoids.textViewTouchListener);

        setServer(this.serverID);
    }

    public ClassServer selectedServer=null;
    /**
     * Looks up the server by id. A miss blanks all labels and resets the ids (serverID 0, pinMode
     * -1, pins 0) without calling reselectPin, and leaves selectedServer null so pin clicks are
     * ignored.
     */
    private void setServer(int serverID) {
        selectedServer=controller.getOneServer(serverID);
        if(selectedServer==null) {
            TV_server.setText("");TV_pinR.setText("");TV_pinG.setText("");TV_pinB.setText("");TV_pinA.setText("");
            TV_pinMode.setText("");
            this.serverID =0;pinMode=-1;pinR=0;pinG=0;pinB=0;pinA=0;
            TV_pinR.setText("");TV_pinG.setText("");TV_pinB.setText("");TV_pinA.setText("");
            // Clearing pinModeList also empties the mode picker, since that picker is built from
            // this list.
            pinModeList.clear();
            serversList=controller.getAllServers(1);
            return;
        }

        // loadPinModeListByServerType reads selectedServer for board ids and protocol, so it may
        // only run after the null check above.
        loadPinModeListByServerType(selectedServer.type);
        this.serverID =serverID;
        TV_server.setText(selectedServer.name);
        serverType=selectedServer.type;

        loadPinModeListByServerType(serverType);
        // serversList is also filled when no server is found, so the server picker always has a list.
        serversList=controller.getAllServers(1);
        // Keeps the incoming pinMode only if the rebuilt list offers it. For example, a stored
        // mode 1002 on a ThingSpeak server isn't listed, because only mode 100 is kept there, so
        // pinMode becomes -1.
        boolean isPinModeFound=false;
        for(int i=0;i<pinModeList.size();i++){
            ClassSelectorPinVer5.ClassPinModeHolder holder=pinModeList.get(i);
            if(pinMode==holder.pinMode)  {isPinModeFound=true; break;}
        }
        if(isPinModeFound==false) pinMode=-1;

        TV_pinMode.setText(ClassSelectorPinVer5.getPinModeName(res,pinMode));
        reselectPin();
    }

    /**
     * Turns the stored pin numbers into label text. It finds the holder whose mode equals pinMode,
     * then for each channel the first ClassPin whose pin equals the stored number, and shows that
     * pin's pinInfo.
     */
    private void reselectPin(){
        if(selectedServer==null) {
            TV_pinR.setText("");  TV_pinG.setText("");  TV_pinB.setText(""); TV_pinA.setText("");
            pinR=-1; pinG=-1; pinB=-1;pinA=-1; return; }
        ClassSelectorPinVer5.ClassPinModeHolder itemPinMode=null;
        for(int i=0;i<pinModeList.size();i++){
            ClassSelectorPinVer5.ClassPinModeHolder  holder=pinModeList.get(i);
            if(holder.pinMode== pinMode){itemPinMode=holder; break;} }
        // No server or no matching mode resets all four pins to -1, so the caller reads them as
        // unset.
        if(itemPinMode==null) {
            TV_pinR.setText("");  TV_pinG.setText("");  TV_pinB.setText(""); TV_pinA.setText("");
            pinR=-1; pinG=-1; pinB=-1;pinA=-1; return; }

        ClassPin pinSelected=null;
        for(int i=0;i<itemPinMode.pinList.size();i++){
            ClassPin pin= itemPinMode.pinList.get(i);
            if(pinR==pin.pin)  {pinSelected=pin; break;} }
        // A stored pin missing from the list blanks the label but keeps pinR unchanged; the same
        // holds for G, B and A below.
        if(pinSelected!=null) TV_pinR.setText(pinSelected.pinInfo);
        else TV_pinR.setText("");

         pinSelected=null;
        for(int i=0;i<itemPinMode.pinList.size();i++){
            ClassPin pin= itemPinMode.pinList.get(i);
            if(pinG==pin.pin)  {pinSelected=pin; break;} }
        if(pinSelected!=null) TV_pinG.setText(pinSelected.pinInfo);
        else TV_pinG.setText("");

        pinSelected=null;
        for(int i=0;i<itemPinMode.pinList.size();i++){
            ClassPin pin= itemPinMode.pinList.get(i);
            if(pinB==pin.pin)  {pinSelected=pin; break;} }
        if(pinSelected!=null) TV_pinB.setText(pinSelected.pinInfo);
        else TV_pinB.setText("");

        pinSelected=null;
        for(int i=0;i<itemPinMode.pinList.size();i++){
            ClassPin pin= itemPinMode.pinList.get(i);
            if(pinA==pin.pin)  {pinSelected=pin; break;} }
        if(pinSelected!=null) TV_pinA.setText(pinSelected.pinInfo);
        else TV_pinA.setText("");
    }

    /**
     * Lists the pins of the holder matching pinMode, then writes the clicked pin number and its
     * label into the channel chosen by rgbIndex. The adapter, click listener and show call sit
     * inside the loop over pinModeList. With an empty pinModeList nothing is shown, and with no
     * matching holder an empty list appears.
     */
    public   void showDialogSelectPin(final int rgbIndex) {


        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_settings_pin_selector);


        final ListView LV_list = (ListView) dialog.findViewById(R.id.LV_list);
        ArrayList<ClassPin> pinList=new ArrayList<ClassPin>();
        for(int i=0;i<pinModeList.size();i++){
            ClassSelectorPinVer5.ClassPinModeHolder holder=pinModeList.get(i);
            if(this.pinMode==holder.pinMode) {pinList=holder.pinList;}
            LV_list.setAdapter(new ListAdapterPinInfo(context, pinList));
            LV_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View itemClicked, int position, long id) {

                    // The item is read from the list view's adapter, which holds the same ClassPin
                    // objects as pinList, and its pin and pinInfo are stored for the chosen
                    // channel.
                    ClassPin clickedItem = (ClassPin) LV_list.getItemAtPosition(position);
                     if(rgbIndex==0){pinR =clickedItem.pin; TV_pinR.setText(clickedItem.pinInfo);}
                     else if(rgbIndex==1){pinG =clickedItem.pin; TV_pinG.setText(clickedItem.pinInfo);}
                    if(rgbIndex==2){pinB =clickedItem.pin; TV_pinB.setText(clickedItem.pinInfo);}
                    if(rgbIndex==3){pinA =clickedItem.pin; TV_pinA.setText(clickedItem.pinInfo);}
                     dialog.dismiss();

                }});
            dialog.show();
        }

    }

    ArrayList<ClassSelectorPinVer5.ClassPinModeHolder> pinModeList=new ArrayList<>();
    /**
     * Rebuilds pinModeList from pinModeTypeList in its order, attaching to each kept mode the pin
     * list for the selected server's boards. It requires selectedServer to be non-null. The loop's
     * local pinMode hides the field, so the field isn't changed here.
     */
    void loadPinModeListByServerType(int serverType){
        pinModeList.clear();
        // DV support is read from the global settings on each rebuild, so a change takes effect
        // the next time a server is set.
        boolean isDVEnabled=(ActivityMain.moreSettings.supportDV==1);
        for(int i=0;i<pinModeTypeList.length;i++){
            int pinMode=pinModeTypeList[i];
            if(serverType==ActivityServers.SERVER_TYPE_THINGSPEAK){
                // 100: ThingSpeak pin mode
                if(pinMode== 100){
                    ClassSelectorPinVer5.ClassPinModeHolder holder=new ClassSelectorPinVer5.ClassPinModeHolder(pinMode,ClassSelectorPinVer5.getPinModeName(res,pinMode));
                    holder.pinList=ClassSelectorPinVer5.getPinListByPinMode(pinMode,selectedServer.boardID,selectedServer.boardID2);
                    pinModeList.add(holder);
                }
            }else {
                // Non-ThingSpeak servers never get mode 100, and ThingSpeak servers get nothing
                // else, so the two kinds share no modes.
                if(pinMode== 100) continue;
                ClassSelectorPinVer5.ClassPinModeHolder holder=new ClassSelectorPinVer5.ClassPinModeHolder(pinMode,ClassSelectorPinVer5.getPinModeName(res,pinMode));
                // pin mode 1002 is only listed when DV support is enabled
                if(pinMode== 1002 ){
                    if(isDVEnabled) {
                        holder.pinList=ClassSelectorPinVer5.getPinListByPinMode(pinMode,selectedServer.boardID,selectedServer.boardID2);
                        pinModeList.add(holder);
                    }
                }else {
                    // protocol 100 uses the version 5 board pin lists
                    if (selectedServer.protocol== ClassServer.PROTOCOL_VIRTUINO_CM_LIBRARY)
                        holder.pinList=ClassSelectorPinVer5.getPinListByPinModeVer5(pinMode, selectedServer.boardV5_ID);
                    else
                        holder.pinList=ClassSelectorPinVer5.getPinListByPinMode(pinMode,selectedServer.boardID, selectedServer.boardID2);
                    pinModeList.add(holder);
                }
            }
        }

    }

}
