/*
 * Binds two TextViews into a server-and-pin picker. Tapping the server label opens a list of
 * servers, and tapping the pin label opens a dialog with a pin-mode spinner and the pins of that
 * mode. setServerPin loads the stored selection and the server list, and it must run before the
 * server label is tapped, because the server dialog reads serversList. Choosing a server rebuilds
 * pinModeList from pinModeTypeList, then reselectPin keeps the current pin only if the new server
 * still offers it. The public fields serverID, serverType, pinMode and pin hold the result for the
 * caller to read.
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

public class ClassSelectorPinVer5 {

    /**
     * When true, the pin dialog shows the clear icon, which resets the mode and pin.
     */
    public boolean clearState = false;
    public int serverID = 1;
    /**
     * -1 means no mode or no pin is chosen, and reselectPin sets pin back to -1 when the stored
     * pin no longer matches.
     */
    public int pinMode = -1, pin = -1;
    public int serverType = -1;
    private TextView TV_server, TV_pin;
    private ClassDatabase controller;
    private Context context;
    private Resources res;
    private ArrayList<ClassServer> serversList;
    /**
     * Stays null until setServerPin finds the stored server or the user picks one, and the pin
     * label ignores taps while it is null.
     */
    public ClassServer selectedServer=null;
    /**
     * When set, setServerPin may use server list policy 5 instead of the caller's policy.
     */
    boolean emulatorOnlyForVer5=false;
    /**
     * Holds the pin mode codes the caller allows, in display order, and
     * loadPinModeListByServerType filters them for each server.
     */
    int[] pinModeTypeList;
    /**
     * Holds one entry per offered mode and is rebuilt on each server change; spinner positions in
     * the pin dialog index straight into this list.
     */
    ArrayList<ClassPinModeHolder> pinModeList = new ArrayList<>();

    /**
     * Pairs a pin mode code and its display name with the pins that mode offers on the selected
     * board.
     */
    public static class ClassPinModeHolder {
        public int pinMode;
        public String name;
        public ArrayList<ClassPin> pinList = new ArrayList<>();

        public ClassPinModeHolder(int pinMode, String name) {
            this.pinMode = pinMode;
            this.name = name;
        }

    }

    /**
     * Checks that the current pin still exists after a server change. It finds the holder whose
     * code equals pinMode, then the pin in that holder's list with the same number. For example,
     * pinMode 400 with pin 3 survives only if the new board lists analog pin 3; otherwise the
     * label is cleared and pin becomes -1. pinMode itself is never changed here.
     */
    private void reselectPin() {
        if (selectedServer==null) {
            TV_pin.setText("");
            pin=-1;
            return;
        }
        ClassPinModeHolder pinModeHolder=null;
        for (int c=0;c<pinModeList.size();c++) {
            ClassPinModeHolder holder=pinModeList.get(c);
            if (holder.pinMode==pinMode) {
                pinModeHolder=holder;
                break;
            }
        }
        // The mode is not offered by this server, for example any mode other than field on a
        // ThingSpeak server.
        if (pinModeHolder==null) {
            TV_pin.setText("");
            pin=-1;
            return;
        }

        ClassPin pinSelected=null;
        for (int c2=0;c2<pinModeHolder.pinList.size();c2++){
            ClassPin classPin=pinModeHolder.pinList.get(c2);
            if (pin==classPin.pin) {
                pinSelected=classPin;
                break;
            }
        }

        // The label is cleared here and pin is set to -1, like the earlier returns.
        if (pinSelected==null) {
            TV_pin.setText("");
            pin=-1;
        }else{
            pin=pinSelected.pin;
            // Writes the label as the pin info and pwm text joined by a space, the same format the
            // pin dialog uses.
            TV_pin.setText(pinSelected.pinInfo+" "+pinSelected.pwm);
        }

    }

    /**
     * Only wires the listeners; the server list and the selection stay empty until setServerPin is
     * called.
     */
    public ClassSelectorPinVer5(Context context, TextView serverTextView, TextView pinSelectorTextView, ClassDatabase controller, boolean onlyEmulatorServersVer5) {
        TV_server=serverTextView;
        TV_pin=pinSelectorTextView;
        this.context=context;
        res=this.context.getResources();
        this.controller=controller;
        this.emulatorOnlyForVer5=onlyEmulatorServersVer5;
        TV_server.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Dialog dialogSelect = new Dialog(context);
                dialogSelect.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialogSelect.setContentView(R.layout.dialog_string_list_selector);
                TextView TV = (TextView) dialogSelect.findViewById(R.id.TV_title);
                ListView listView = (ListView) dialogSelect.findViewById(R.id.LV_list);
                TV.setText(res.getString(R.string.io_settings_server_intro));
                // serversList comes from setServerPin, and the adapter is rebuilt from it each
                // time the dialog opens.
                ListAdapterServers_mini LA = new ListAdapterServers_mini(context, serversList);
                listView.setAdapter(LA);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        dialogSelect.dismiss();
                        // The position maps straight into serversList because the adapter was
                        // built from that same list.
                        selectedServer = serversList.get(position);
                        TV_server.setText(selectedServer.name);
                        serverID = selectedServer.ID;
                        serverType=selectedServer.type;
                        // The mode list must be rebuilt for the new board before reselectPin
                        // checks whether the old pin still fits.
                        loadPinModeListByServerType(serverType);
                        reselectPin();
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

        TV_pin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a server there is no pin list to show.
                if (selectedServer==null) return;
                showDialogSelectPin();
            }
        });
        TV_pin.setOnTouchListener(PublicVoids.textViewTouchListener);
        TV_server.setOnTouchListener(PublicVoids.textViewTouchListener);
    }

    /**
     * Restores a saved selection. pinModeTypeList is assigned before loadPinModeListByServerType
     * because that method iterates it. pinMode and pin are assigned last so reselectPin checks
     * them against the freshly built list. An unknown serverID leaves selectedServer null, leaves
     * the server label untouched and clears the pin.
     */
    public void setServerPin(int serverID, int serverListPolicy, int pinMode, int pin, int[] pinModeList) {
        this.serverID = serverID;
        this.selectedServer = controller.getOneServer(this.serverID);
        this.pinModeTypeList = pinModeList;

        if (selectedServer!=null) {
            TV_server.setText(selectedServer.name);
            serverType=selectedServer.type;
            loadPinModeListByServerType(serverType);
        }
        if (emulatorOnlyForVer5) {
            // Policy 5 replaces the caller's policy only when emulator-only mode is requested, the
            // project version is 5 or later, and version 4 widget support is off.
            if (ActivityMain.projectVersion >= 5 && ActivityMain.moreSettings.supportVer4Widgets != 1){
                serversList = controller.getAllServers( 5);
            } else {
                serversList = controller.getAllServers(serverListPolicy);
            }
        }else{
            serversList = controller.getAllServers(serverListPolicy);
        }

        this.pinMode = pinMode;
        this.pin = pin;
        reselectPin();
    }



    /**
     * Builds pinModeList from pinModeTypeList for selectedServer, which must be non-null because
     * its board and protocol fields are read. For example, types 300, 1002 and 100 on a server
     * that is not ThingSpeak, with supportDV off, yield only the 300 holder. On a ThingSpeak
     * server the same types yield only the 100 holder.
     */
    void loadPinModeListByServerType(int serverType){
        boolean enableDV= ActivityMain.moreSettings.supportDV==1;
        pinModeList.clear();
        for (int c = 0; c < pinModeTypeList.length; c++) {
            int pinModeType=pinModeTypeList[c];
            if (serverType==ActivityServers.SERVER_TYPE_THINGSPEAK ) {
                // ThingSpeak servers only offer field pins
                if (pinModeType==100){
                    ClassPinModeHolder pinMode = new ClassPinModeHolder(pinModeType, getPinModeName(res,pinModeType));
                    pinMode.pinList = getPinListByPinMode(pinModeType,selectedServer.boardID,selectedServer.boardID2);
                    pinModeList.add(pinMode);
                }
            }else if (pinModeType!=100){
                ClassPinModeHolder pinMode = new ClassPinModeHolder(pinModeType, getPinModeName(res,pinModeType));
                // virtual digital pins are listed only when enabled in the settings
                if (pinModeType==1002) {
                    if (enableDV){
                        pinMode.pinList = getPinListByPinMode (pinModeType,selectedServer.boardID,selectedServer.boardID2);
                        pinModeList.add(pinMode);
                    }
                }else {
                    // Servers on this protocol take their pins from the version 5 board tables
                    // keyed by boardV5_ID; other servers use the board ID pair.
                    if (selectedServer.protocol==ClassServer.PROTOCOL_VIRTUINO_CM_LIBRARY){
                        pinMode.pinList = getPinListByPinModeVer5 (pinModeType,selectedServer.boardV5_ID);
                    }else{
                        pinMode.pinList = getPinListByPinMode (pinModeType,selectedServer.boardID,selectedServer.boardID2);
                    }
                    pinModeList.add(pinMode);
                }

            }
        }

    }

    /**
     * Opens the pin dialog. The spinner lists the names in pinModeList, and choosing an entry sets
     * pinMode and fills the list with that holder's pins. Tapping a pin stores its number, writes
     * the label and closes the dialog.
     */
    public void showDialogSelectPin() {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_settings_pin_selector);
        final ListView LV_list = (ListView) dialog.findViewById(R.id.LV_list);
        final Spinner SP_pinMode = (Spinner) dialog.findViewById(R.id.SP_pinMode);
        ImageView IV_clear = (ImageView) dialog.findViewById(R.id.IV_clear_sms);
        if (this.clearState) {
            IV_clear.setVisibility(View.VISIBLE);
            IV_clear.setOnTouchListener(PublicVoids.imageViewTouchListener);
        }
        ArrayList<String> pinModeStringList = new ArrayList<String>();
        // Stays 0 when pinMode is not in the list, so the first mode is preselected.
        int selectedPinMode = 0;

        for (int c = 0; c < pinModeList.size(); c++) {
            ClassPinModeHolder pinModeL=pinModeList.get(c);
            if (pinMode==pinModeL.pinMode) selectedPinMode=c;
            pinModeStringList.add(pinModeL.name);
        }
        ListAdapterText LAT = new ListAdapterText(context, pinModeStringList);
        SP_pinMode.setAdapter(LAT);
        SP_pinMode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ClassPinModeHolder pinMode=pinModeList.get(position);
                ArrayList<ClassPin> pinList =pinMode.pinList;
                // pinMode changes as soon as a spinner entry is selected, even if the dialog is
                // then closed without picking a pin.
                ClassSelectorPinVer5.this.pinMode=pinMode.pinMode;
                ListAdapterPinInfo pinAdapter = new ListAdapterPinInfo(context, pinList);
                LV_list.setAdapter(pinAdapter);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        SP_pinMode.setSelection(selectedPinMode);

        LV_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SP_pinMode.getSelectedItemPosition();
                // The list adapter holds ClassPin items, so the row is cast back to read the pin
                // number and label text.
                ClassPin arduinoPin = (ClassPin) LV_list.getItemAtPosition(position);
                pin = arduinoPin.pin;
                TV_pin.setText(arduinoPin.pinInfo+" "+arduinoPin.pwm);

                dialog.dismiss();
            }
        });
        IV_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pinMode = -1;
                pin = 0;
                TV_pin.setText("");

                dialog.dismiss();
            }
        });

        dialog.show();
    }






    /**
     * Maps a pin mode code to its label from resources, adding T for text memory or M for internal
     * memory. Unknown codes return an empty string.
     */
    public static String getPinModeName(Resources res, int pinModeType) {
        String str="";
        switch (pinModeType) {
            case 300:   // digital
                str= res.getString(R.string.public_select_pin_dialog_pin_intro);
                break;
            case 400:   // analog
                str=  res.getString(R.string.public_select_pin_dialog_analog_intro);
                break;
            case 500:   // pwm
                str=  res.getString(R.string.public_select_pin_dialog_pwm_intro);
                break;
            case 1001:  // virtual
                str=  res.getString(R.string.public_select_pin_dialog_virtual_intro);
                break;
            case 2001:  // text memory
                str= res.getString(R.string.text_memory)+" T";
                break;
            case 1010:  // internal memory
                str= res.getString(R.string.internal_memory)+" M";
                break;
            case 1002:  // virtual digital
                str= res.getString(R.string.public_select_pin_dialog_virtual_digital_intro);
                break;
            case 100:   // field
                str=  res.getString(R.string.public_select_pin_dialog_field_intro);
                break;
        }

        return str;
    }

    /**
     * Returns the board's pins for a mode from ClassArduinoBoardSettings. Digital, analog and PWM
     * use both board IDs; virtual, virtual digital and field use only the first; memory and text
     * use none. Unknown codes return an empty list.
     */
    public static ArrayList<ClassPin> getPinListByPinMode (int pinMode, int boardID, int boardID2){
        ArrayList<ClassPin> pinList=  new ArrayList<ClassPin>();
        switch (pinMode) {
            case 300:
                pinList= ClassArduinoBoardSettings.getPinsWithInfo(boardID,boardID2);
                break;
            case 400:
                pinList= ClassArduinoBoardSettings.getAnalogPinsWithInfo(boardID,boardID2);
                break;
            case 500:
                pinList= ClassArduinoBoardSettings.getPwmPinsWithInfo(boardID,boardID2);
                break;
            case 1001:
                pinList= ClassArduinoBoardSettings.getVirtualPinsWithInfo(boardID);
                break;
            case 1002:
                pinList= ClassArduinoBoardSettings.getVirtualDigitalPinsWithInfo(boardID);
                break;
            case 1010:
                pinList= ClassArduinoBoardSettings.getMemoryPinsWithInfo();
                break;
            case 2001:
                pinList= ClassArduinoBoardSettings.getTextPinsWithInfo();
                break;
            case 100:
                pinList = ClassArduinoBoardSettings.getThingSpeakPinsWithInfo(boardID);
                break;
        }
        return pinList;
    }
    /**
     * The version 5 counterpart, keyed by a single board ID. Memory, text and virtual digital pins
     * come from the same tables as in getPinListByPinMode.
     */
    public static ArrayList<ClassPin> getPinListByPinModeVer5 (int pinMode, int boardV5_ID){
        ArrayList<ClassPin> pinList=  new ArrayList<ClassPin>();
        switch (pinMode) {
            case 300:
                pinList= ClassArduinoBoardSettings.getDigitalPinsWithInfoVer5(boardV5_ID);
                break;
            case 400:
                pinList= ClassArduinoBoardSettings.getAnalogPinsWithInfoVer5(boardV5_ID);
                break;
            case 500:
                pinList= ClassArduinoBoardSettings.getPwmPinsWithInfoVer5(boardV5_ID);
                break;
            case 1001:
                pinList= ClassArduinoBoardSettings.getVirtualPinsWithInfoVer5();
                break;
            case 1002:
                pinList= ClassArduinoBoardSettings.getVirtualDigitalPinsWithInfo(boardV5_ID);
                break;
            case 1010:
                pinList= ClassArduinoBoardSettings.getMemoryPinsWithInfo();
                break;
            case 2001:
                pinList= ClassArduinoBoardSettings.getTextPinsWithInfo();
                break;
            case 100:
                pinList = ClassArduinoBoardSettings.getThingSpeakPinsWithInfo(boardV5_ID);
                break;
        }
        return pinList;
    }

}
