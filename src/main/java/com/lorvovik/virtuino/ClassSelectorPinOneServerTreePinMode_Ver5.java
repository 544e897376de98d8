/*
 * Lets the user pick one server and up to three pins, each with its own pin mode, through four
 * text views and pop-up dialogs. setServerPin seeds the state from stored IDs: it looks up the
 * server and the filtered server list through the database controller, builds pinModeList for the
 * server type and rechecks each pin against it. Picking a server in the server dialog rebuilds the
 * mode list and rechecks the three pins the same way. Tapping a pin view opens
 * showDialogSelectPin, where a spinner picks the mode and a list picks the pin. The public fields
 * hold the current choice for the caller to read back, and setServerPin must run before any dialog
 * is used, since serversList and pinModeTypeList are only assigned there.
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
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;

public class ClassSelectorPinOneServerTreePinMode_Ver5  {
    private ClassDatabase controller;

    private TextView TV_server,TV_pin1,TV_pin2,TV_pin3;
    private Context context;
    private Resources res;

    /**
     * When true, the pin dialog shows its clear icon, which lets the user empty the slot being
     * edited.
     */
    public boolean clearState=false;
    public int serverID = 1;                    //current selected server ID
    public int pinMode1 = -1;                   //current selected pinMode for first pin
    public int pinMode2 = -1;                   //current selected pinMode for second pin
    public int pinMode3 = -1;                   //current selected pinMode for third pin
    public int pin1 = -1;                       //current selected pin 1
    public int pin2 = -1;                       //current selected pin 2
    public int pin3 = -1;                       //current selected pin 3
    /**
     * Stays -1 until a server is loaded by setServerPin or picked in the server dialog.
     */
    public int serverType=-1;
    /**
     * Null means no server is chosen: the pin views then ignore taps, and each reselect method
     * blanks its view and sets its pin to -1.
     */
    public ClassServer selectedServer=null;

    /**
     * Rebuilt by loadPinModeListByServerType; spinner positions in the pin dialog index straight
     * into this list, so its order is the order of the spinner items.
     */
    ArrayList<ClassPinModeHolder> pinModeList=new ArrayList<ClassPinModeHolder>();
    /**
     * Assigned only in setServerPin, already filtered by the type passed there.
     */
    private ArrayList<ClassServer> serversList;

    /**
     * Candidate pin modes supplied by the caller; loadPinModeListByServerType reads its length, so
     * it must be set before a mode list is built.
     */
    int[] pinModeTypeList;
    /**
     * Only wires the listeners; no server, mode or pin data is loaded until setServerPin is
     * called.
     */
    public ClassSelectorPinOneServerTreePinMode_Ver5(Context context, TextView TV_server, TextView TV_pin1, TextView TV_pin2, TextView TV_pin3, ClassDatabase controller) {
        this.TV_server = TV_server;
        this.TV_pin1 = TV_pin1;
        this.TV_pin2 = TV_pin2;
        this.TV_pin3 = TV_pin3;
        this.context = context;
        res = this.context.getResources();
        this.controller=controller;

        TV_server.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Dialog dialogSelect = new Dialog(ClassSelectorPinOneServerTreePinMode_Ver5.this.context);
                dialogSelect.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialogSelect.setContentView(R.layout.dialog_string_list_selector);
                TextView titleTV = (TextView) dialogSelect.findViewById(R.id.TV_title);
                ListView list = (ListView) dialogSelect.findViewById(R.id.LV_list);
                titleTV.setText(res.getString(R.string.io_settings_server_intro));
                // The adapter shows serversList in order, so the clicked position below picks the
                // same server out of that list.
                list.setAdapter(new ListAdapterServers_mini(context, ClassSelectorPinOneServerTreePinMode_Ver5.this.serversList));
                list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        dialogSelect.dismiss();
                        selectedServer= ClassSelectorPinOneServerTreePinMode_Ver5.this.serversList.get(position);
                        ClassSelectorPinOneServerTreePinMode_Ver5.this.TV_server.setText(selectedServer.name);
                        serverID=selectedServer.ID;
                        serverType=selectedServer.type;
                        // The list is rebuilt before the pins are rechecked, so the kept modes and
                        // pins are tested against the new server; any slot whose mode the new
                        // server does not offer is blanked and its pin set to -1.
                        loadPinModeListByServerType(serverType);
                        reselectPin1();
                        reselectPin2();
                        reselectPin3();
                    }
                });

                ImageView IV_back = (ImageView) dialogSelect.findViewById(R.id.IV_back);
                IV_back.setOnTouchListener(PublicVoids.imageViewTouchListener);
                IV_back.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogSelect.dismiss();
                    }

                });
                dialogSelect.show();
            }
        });
        TV_pin1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a server the mode list has nothing valid to offer, so the tap does
                // nothing; the same guard is repeated for the other two pins.
                if(selectedServer==null)return;
                showDialogSelectPin(0);
            }
        });
        TV_pin1.setOnTouchListener(PublicVoids.textViewTouchListener);
        TV_pin2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(selectedServer==null)return;
                showDialogSelectPin(1);
            }
        });
        TV_pin2.setOnTouchListener(PublicVoids.textViewTouchListener);

        TV_pin3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(selectedServer==null)return;
                showDialogSelectPin(2);
            }
        });
        TV_pin3.setOnTouchListener(PublicVoids.textViewTouchListener);
        TV_server.setOnTouchListener(PublicVoids.textViewTouchListener);
    }

    /**
     * Two linear searches: first the holder whose pinMode equals pinMode1, then the pin in that
     * holder equal to pin1. If both match, the view shows the pin's pinInfo. A missing mode blanks
     * the view and resets pin1 to -1, but a missing pin only blanks the view and leaves pin1 as it
     * was.
     */
    private void reselectPin1() {
        if(selectedServer==null){TV_pin1.setText("");pin1=-1;return;}
        //search pinMode1 list to check if pinMode1 is valid for current selected server
        ClassPinModeHolder pinModeHolder=null;
        for(int i=0;i<pinModeList.size();i++){
            pinModeHolder=pinModeList.get(i);
            // The loop ends with pinModeHolder still holding the match, or null if no entry matched,
            // including when the list is empty.
            if(pinModeHolder.pinMode==pinMode1)break;
            else pinModeHolder=null;
        }
        if(pinModeHolder==null){TV_pin1.setText("");this.pin1=-1;return;}
        //check if pin is valid
        ClassPin pinObj=null;
        // pinModeHolder is non-null here, so its pin list is searched for pin1 the same way the
        // modes were searched; pinObj ends as the match or null.
        for (int j=0;j<pinModeHolder.pinList.size();j++){
            pinObj = pinModeHolder.pinList.get(j);
            if(pin1 == pinObj.pin)break;         //found pinObj
            else pinObj=null;
        }
        if(pinObj!=null){
            pin1 = pinObj.pin;
            String pinInfo =  pinObj.pinInfo;
            TV_pin1.setText(pinInfo);
        } else {
            TV_pin1.setText("");
        }
    }
    /**
     * Same check as reselectPin1, applied to pinMode2, pin2 and the second view.
     */
    private void reselectPin2() {
        if(selectedServer==null) {TV_pin2.setText("");pin2=-1;return;}
        //search pinMode2 list to check if pinMode2 is valid for current selected server
        ClassPinModeHolder pinModeHolder=null;
        for(int i=0;i<pinModeList.size();i++){
            pinModeHolder=pinModeList.get(i);
            if(pinModeHolder.pinMode==pinMode2)break;
            else pinModeHolder=null;
        }
        if(pinModeHolder==null){ TV_pin2.setText("");pin2=-1;return;}
        //check if pin is valid
        ClassPin pinObj=null;
        for (int j=0;j<pinModeHolder.pinList.size();j++){
            pinObj = pinModeHolder.pinList.get(j);
            if(pin2 == pinObj.pin)break;         //found pinObj
            else pinObj=null;
        }
        if(pinObj!=null){
            pin2 = pinObj.pin;
            String pinInfo =   pinObj.pinInfo;
            TV_pin2.setText(pinInfo);
        } else {
            TV_pin2.setText("");
        }
    }
    /**
     * Same check as reselectPin1, applied to pinMode3, pin3 and the third view.
     */
    private void reselectPin3() {
        if(selectedServer==null)     { TV_pin3.setText("");pin3=-1;return;}
        //search pinMode3 list to check if pinMode3 is valid for current selected server
        ClassPinModeHolder pinModeHolder=null;
        for(int i=0;i<pinModeList.size();i++){
            pinModeHolder=pinModeList.get(i);
            if(pinModeHolder.pinMode==pinMode3)break;
            else pinModeHolder=null;
        }
        if(pinModeHolder==null){TV_pin3.setText("");pin3=-1;return;}
        //check if pin is valid
        ClassPin pinObj=null;
        for (int j=0;j<pinModeHolder.pinList.size();j++){
             pinObj = pinModeHolder.pinList.get(j);
            if(pin3 == pinObj.pin)break;         //found pinObj
            else pinObj=null;
        }
        if(pinObj!=null){
            pin3 = pinObj.pin;
            String pinInfo =   pinObj.pinInfo;
            TV_pin3.setText(pinInfo);
        } else {
            TV_pin3.setText("");
        }
    }
    /**
     * The order matters: the server is looked up and pinModeTypeList assigned before
     * loadPinModeListByServerType, which reads both. If the ID matches no server, pinModeList
     * keeps its previous contents, but each reselect call sees the null server and blanks its
     * slot.
     */
    public void setServerPin(int serverID,int serverFilterType,int pinMode1,int pinMode2,int pinMode3,int pin1,int pin2,int pin3, int[] pinModeTypeList ){
        this.serverID = serverID;
        selectedServer=controller.getOneServer(this.serverID);
        this.pinModeTypeList=pinModeTypeList;
        if(selectedServer!=null){
            this.TV_server.setText(selectedServer.name) ;
            this.serverType=selectedServer.type;
            loadPinModeListByServerType(serverType);
        }
        // The filtering by serverFilterType is done by the controller; this class uses the
        // returned list as is.
        serversList=controller.getAllServers(serverFilterType);

        //set pin modes and pins
        this.pinMode1 = pinMode1;
        this.pin1 = pin1;
        this.pinMode2 = pinMode2;
        this.pin2 = pin2;
        this.pinMode3 = pinMode3;
        this.pin3 = pin3;
        reselectPin1();
        reselectPin2();
        reselectPin3();
    }
    /**
     * Keeps pinModeTypeList order. A server of the ThingSpeak type gets only mode 100; any other
     * type gets every mode except 100, and 1002 only when supportDV equals 1. Example: with the
     * list {100, 1002, 5} and supportDV off, a ThingSpeak server yields one holder for 100 and any
     * other server one holder for 5.
     */
    void loadPinModeListByServerType(int serverType){
        pinModeList.clear();
        boolean supportDV=ActivityMain.moreSettings.supportDV==1;
        for(int i=0;i<pinModeTypeList.length;i++){
            int pinMode = pinModeTypeList[i];
           if(serverType==ActivityServers.SERVER_TYPE_THINGSPEAK){
               if(pinMode==100) {
                   ClassPinModeHolder classPinModeHolder=new ClassPinModeHolder(pinMode,ClassSelectorPinVer5.getPinModeName(res,pinMode));
                   // The pin lists are read from selectedServer's board IDs, so this method needs
                   // a server set before it is called; both callers set it first.
                   classPinModeHolder.pinList=ClassSelectorPinVer5.getPinListByPinMode(pinMode,selectedServer.boardID,selectedServer.boardID2);
                   pinModeList.add(classPinModeHolder);
               }
           }else{
               if(pinMode!=100) {
                   ClassPinModeHolder classPinModeHolder = new ClassPinModeHolder(pinMode, ClassSelectorPinVer5.getPinModeName(res, pinMode));
                   if (pinMode == 1002) {
                       if(supportDV) {
                           classPinModeHolder.pinList = ClassSelectorPinVer5.getPinListByPinMode(pinMode, selectedServer.boardID, selectedServer.boardID2);
                           pinModeList.add(classPinModeHolder);
                       }
                   } else {
                       // Servers using the CM library protocol get their pins from the Ver5 lookup
                       // keyed by boardV5_ID; the other servers use the two board IDs.
                       if(selectedServer.protocol==ClassServer.PROTOCOL_VIRTUINO_CM_LIBRARY){
                         classPinModeHolder.pinList=ClassSelectorPinVer5.getPinListByPinModeVer5(pinMode,selectedServer.boardV5_ID);
                       }
                       else  classPinModeHolder.pinList = ClassSelectorPinVer5.getPinListByPinMode(pinMode, selectedServer.boardID, selectedServer.boardID2);
                       pinModeList.add(classPinModeHolder);
                   }
               }
           }
        }
    }
    /**
     * index chooses the slot being edited: 0, 1 or 2 for the first, second or third pin. Any other
     * value leaves the spinner empty.
     */
    public void showDialogSelectPin(final int index){
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_settings_pin_selector);
        final ListView LV_list= (ListView)dialog.findViewById(R.id.LV_list);
        final Spinner SP_pinMode= (Spinner)dialog.findViewById(R.id.SP_pinMode);
        ImageView IV_clear_sms= (ImageView)dialog.findViewById(R.id.IV_clear_sms);
        if(clearState){
            IV_clear_sms.setVisibility(View.VISIBLE);
            IV_clear_sms.setOnTouchListener(PublicVoids.imageViewTouchListener);
        }
        ArrayList<String> items=new ArrayList<>();
        // Stays 0 when the slot's current mode is not in pinModeList, so the first mode is then
        // preselected.
        int selectedIndex=0;

        for(int i=0;i<pinModeList.size();i++){
            ClassPinModeHolder classPinModeHolder=pinModeList.get(i);
            // Only one branch runs for a given index, so each holder name is added once and
            // spinner positions line up with pinModeList.
            if(index==0){if( pinMode1 == classPinModeHolder.pinMode)selectedIndex=i;items.add(classPinModeHolder.name);}
            else if(index==1){if( pinMode2 == classPinModeHolder.pinMode)selectedIndex=i;items.add(classPinModeHolder.name);}
            if(index==2){if( pinMode3 == classPinModeHolder.pinMode)selectedIndex=i;items.add(classPinModeHolder.name);}
        }
        SP_pinMode.setAdapter(new ListAdapterText(context,items));
        SP_pinMode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The slot's mode is stored as soon as the spinner reports a selection, before any
                // pin is picked, so closing the dialog without picking a pin keeps the new mode
                // with the old pin number.
                ClassPinModeHolder classPinModeHolder=pinModeList.get(position);
                ArrayList<ClassPin>  pinModeItems= classPinModeHolder.pinList;
                if(index==0)ClassSelectorPinOneServerTreePinMode_Ver5.this.pinMode1 = classPinModeHolder.pinMode;
                else if(index==1)ClassSelectorPinOneServerTreePinMode_Ver5.this.pinMode2 = classPinModeHolder.pinMode;
                if(index==2)ClassSelectorPinOneServerTreePinMode_Ver5.this.pinMode3 = classPinModeHolder.pinMode;

                ListAdapterPinInfo adapterPinInfo=new ListAdapterPinInfo(context,pinModeItems);
                LV_list.setAdapter(adapterPinInfo);
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Preselects the slot's current mode; the selection listener above then fills the pin list
        // for it.
        SP_pinMode.setSelection(selectedIndex);

        LV_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                int selectedItem=SP_pinMode.getSelectedItemPosition();
                // The pin list was filled from the selected holder's pinList, so the clicked item
                // is the pin to store, along with the text shown for it.
                ClassPin classPin= (ClassPin) LV_list.getItemAtPosition(position);
                if(index==0){
                    ClassSelectorPinOneServerTreePinMode_Ver5.this.pin1=classPin.pin;
                    ClassSelectorPinOneServerTreePinMode_Ver5.this.TV_pin1.setText(classPin.pinInfo);
                }else if(index==1){
                    ClassSelectorPinOneServerTreePinMode_Ver5.this.pin2=classPin.pin;
                    ClassSelectorPinOneServerTreePinMode_Ver5.this.TV_pin2.setText(classPin.pinInfo);
                }else if(index==2){
                    ClassSelectorPinOneServerTreePinMode_Ver5.this.pin3=classPin.pin;
                    ClassSelectorPinOneServerTreePinMode_Ver5.this.TV_pin3.setText(classPin.pinInfo);
                }
                dialog.dismiss();
            }
        });
        // Clearing sets the mode to -1 and the pin to 0. Mode -1 matches no holder, so the next
        // reselect of this slot, after a server change, blanks it and sets the pin to -1.
        IV_clear_sms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(index==0){
                    ClassSelectorPinOneServerTreePinMode_Ver5.this.pinMode1 = -1;
                    ClassSelectorPinOneServerTreePinMode_Ver5.this.pin1 = 0;
                    ClassSelectorPinOneServerTreePinMode_Ver5.this.TV_pin1.setText("");
                }else if(index==1){
                    ClassSelectorPinOneServerTreePinMode_Ver5.this.pinMode2 = -1;
                    ClassSelectorPinOneServerTreePinMode_Ver5.this.pin2 = 0;
                    ClassSelectorPinOneServerTreePinMode_Ver5.this.TV_pin2.setText("");
                }else if(index==2){
                    ClassSelectorPinOneServerTreePinMode_Ver5.this.pinMode3 = -1;
                    ClassSelectorPinOneServerTreePinMode_Ver5.this.pin3 = 0;
                    ClassSelectorPinOneServerTreePinMode_Ver5.this.TV_pin3.setText("");
                }
                dialog.dismiss();
            }
        });

        dialog.show();
    }
    /**
     * Pairs one pin mode with its display name and the pins offered for it on the selected server.
     */
    public static class ClassPinModeHolder{
        public int pinMode;
        public String name;
        /**
         * Starts empty; loadPinModeListByServerType sets it on each holder before adding that
         * holder to pinModeList.
         */
        public ArrayList<ClassPin> pinList=new ArrayList<>();
        public ClassPinModeHolder(int pinMode,String name){
            this.pinMode=pinMode;
            this.name=name;
        }
    }
}
