/*
 * Keeps the live state of one connection to a board: cached values for digital pins, analog pins,
 * digital and analog virtual memories, per-terminal text, and a queue of outgoing command strings.
 * Incoming text goes through checkArduinoCommand, which cuts it into marker-delimited commands and
 * hands each to checkArduinoOneCommand; that method writes values into the arrays or sets
 * messages, and its result decides whether the matching queued command is dropped or the
 * connection time is refreshed. serverTick uses that connection time to decide when to ask
 * ActivityMain for info commands and to call send, which does nothing in this class. The status
 * icon is picked from a table by server type and state, shifted by errorStatus.
 */
package com.lorvovik.virtuino;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClassServer {

    public static final int PROTOCOL_VIRTUINO_LIBRARY=0;
    public static final int PROTOCOL_VIRTUINO_CM_LIBRARY=100;
    static int maxDigitalPins_ = 99;
    int extraStatus=0;
    String alternativeIP="";
    int alternativePort=80;
    double bluetoothRefreshSec=1;
    int connectionType=0;
    int allowUserSelect=0;
    int connectionMode=0;
    int closeDevice=0;
    ArrayList<String> commandsBufferList = new ArrayList<String>();//commands not sent yet to the server
    ClassDatabase controller = null;
    String[] terminalBufferList =new String[ActivityMain.terminalsCount];
    int errorResponses=0;
    long lastConnectionTime=0;
    public boolean responseInActive=false;
    ImageView IV_statusIcon;
    final int handlerState = 0;
    int type;
    int ID;
    String ip;
    int port;
    String password;
    String name;
    int boardID;
    int refreshTime,status;
    String channel="";
    String writeKey="";
    String errorsBuffer="";
    int statusIconState=0;
    String lastErrorMessage="";
    /**
     * Pin that receives the disconnection counter; a negative value turns the report off in
     * informDisconnectPin.
     */
    int serverAtemptsPin=-1;
    int serverDisconnectAtempts=0;
    long serverDisconnectTimeStart=0;
    int serverAtemptsValueType=0;
    int serverConnectionPin=-1;
    double serverConnectionValueConnect=1,serverConnectionValueDisconnect=2;
    int confirmation=1;
    int protocol = 0;
    int boardV5_ID=-1;
    int gpioCount = 128;
    int boardID2=0;
    Activity activity = (Activity) ActivityMain.appContext;
    /**
     * Rows are picked by type-1 and columns by state; columns 3 to 5 are the error variants of
     * columns 0 to 2, and column 6 is reached only by passing 6 to setStatusIconImage directly.
     */
    public static Integer[][] statusServerImagesIds = {
            {R.drawable.icon_server_bluetooth_normal,R.drawable.icon_server_bluetooth_fault,R.drawable.icon_server_bluetooth_wait,R.drawable.icon_server_bluetooth_normal_error,R.drawable.icon_server_bluetooth_fault_error,R.drawable.icon_server_bluetooth_wait_error,R.drawable.icon_server_bluetooth_ok},
            {R.drawable.icon_server_web_normal,R.drawable.icon_server_web_fault,R.drawable.icon_server_web_wait,R.drawable.icon_server_web_normal_error,R.drawable.icon_server_web_fault_error,R.drawable.icon_server_web_wait_error,R.drawable.icon_server_web_ok},
            {R.drawable.icon_server_emulator_normal,R.drawable.icon_server_emulator_fault,R.drawable.icon_server_wait,R.drawable.icon_server_emulator_normal_error,R.drawable.icon_server_emulator_fault_error,R.drawable.icon_server_wait_error,R.drawable.icon_server_ok},
            {R.drawable.icon_server_iot_normal,R.drawable.icon_server_iot_fault,R.drawable.icon_server_iot_wait,R.drawable.icon_server_iot_normal_error,R.drawable.icon_server_iot_fault_error,R.drawable.icon_server_iot_wait_error,R.drawable.icon_server_iot_ok},
            {R.drawable.icon_server_iot_normal,R.drawable.icon_server_iot_fault,R.drawable.icon_server_iot_wait,R.drawable.icon_server_iot_normal_error,R.drawable.icon_server_iot_fault_error,R.drawable.icon_server_iot_wait_error,R.drawable.icon_server_iot_ok}
    };

    int serverSendWait= R.drawable.icon_server_wait_to_send;
    int serverSendWait_= R.drawable.icon_server_wait_to_send_;
    int errorStatus =0;
    int numberOfAnalogInput_Pins = 50;
    public ClassValueUnit[] digitalIO_stateUnit = null;
    public ClassValueUnit[] virtualMemory_stateUnit =null;
    public ClassValueUnit[] analogIO_stateUnit = null;
    public ClassValueUnit[] virtualMemoryAnalog_stateUnit =null;

    /**
     * The parameter pBoardID is stored in boardID2, while boardID takes the separate boardID
     * argument.
     */
    public ClassServer(int serverID, int type, String ip, int port, String password, String serverName, int boardID, int refreshTime, int status, String pChannel, String pWriteKey, double pBluetoothRefreshTimeSec, int pExtraStatus, String pAlternativeIP, int pAlternativePort
            ,int pBoardID, int serverAttempsPin, int serverConnectionPin, double serverConnectionValueConnect, double serverConnectionValueDisconnect, int connectionType,int allowUserSelect, int pConnectionMode, int pCloseDevice, int confirmation, int protocol, int boardV5_ID) {
        this.ID=serverID;
        this.type=type;
        this.ip=ip;
        this.port=port;
        this.password=password;
        this.name=serverName;
        this.boardID=boardID;
        this.refreshTime=refreshTime;
        this.status=status;
        this.channel=pChannel;
        this.writeKey=pWriteKey;
        this.bluetoothRefreshSec=pBluetoothRefreshTimeSec;
        this.extraStatus=pExtraStatus;
        this.alternativeIP=pAlternativeIP;
        this.alternativePort=pAlternativePort;
        this.boardID2=pBoardID;
        this.serverAtemptsPin=serverAttempsPin;
        this.serverConnectionPin=serverConnectionPin;
        this.serverConnectionValueConnect=serverConnectionValueConnect;
        this.serverConnectionValueDisconnect=serverConnectionValueDisconnect;
        this.connectionType=connectionType;
        this.allowUserSelect=allowUserSelect;
        this.connectionMode=pConnectionMode;
        this.closeDevice=pCloseDevice;
        this.confirmation=confirmation;
        this.protocol=protocol;
        this.boardV5_ID = boardV5_ID;

        // Database helper that set_V_value uses to persist retentive analog memories.
        controller = new ClassDatabase(ActivityMain.appContext);
        res = ActivityMain.appContext.getResources();
        // Every slot starts as 1e-07 with date 0, the same pair the getters return for an index
        // that is out of range.
        this.digitalIO_stateUnit= new ClassValueUnit[ClassArduinoBoardSettings.BOARD_PINS_COUNT];
        for (int i=0; i<ClassArduinoBoardSettings.BOARD_PINS_COUNT; i++)digitalIO_stateUnit[i] = new ClassValueUnit(1e-07,0);//init
        analogIO_stateUnit= new ClassValueUnit[numberOfAnalogInput_Pins];
        for (int i=0; i<numberOfAnalogInput_Pins; i++)analogIO_stateUnit[i] = new ClassValueUnit(1e-07,0);//init
        for (int i=0; i<ActivityMain.terminalsCount; i++)terminalBufferList[i]="";//init

        this.virtualMemory_stateUnit= new ClassValueUnit[ActivityMain.numberOfDigitalMemoryValues] ;//memories (digital)
        for (int i=0; i<ActivityMain.numberOfDigitalMemoryValues; i++)virtualMemory_stateUnit[i] = new ClassValueUnit(1e-07,0);//init

        // Must run after protocol is assigned above, because the size of the analog memory array
        // depends on it.
        this.initVirtualMenory();
    }
    /**
     * Rebuilds the analog virtual memory array, so calling it again discards every stored value
     * and retentive flag; protocol 0 sizes it from the app-wide count, any other protocol,
     * including 100, from the board settings count.
     */
    public void initVirtualMenory(){
        if (protocol==PROTOCOL_VIRTUINO_LIBRARY) {
            this.virtualMemoryAnalog_stateUnit = new ClassValueUnit[ActivityMain.numberOfAnalogMemoryValues];
            for (int i = 0; i < ActivityMain.numberOfAnalogMemoryValues; i++)
                virtualMemoryAnalog_stateUnit[i] = new ClassValueUnit(1e-07, 0);//init
        }
        else{
            this.virtualMemoryAnalog_stateUnit = new ClassValueUnit[ClassArduinoBoardSettings.V_MEMORY_PINS_COUNT];
            for (int i = 0; i < ClassArduinoBoardSettings.V_MEMORY_PINS_COUNT; i++)
                virtualMemoryAnalog_stateUnit[i] = new ClassValueUnit(1e-07, 0);//init
        }
    }


    /**
     * IV_statusIcon must be assigned before this call, otherwise setting the listener throws a
     * NullPointerException.
     */
    public void setOnClickEvent(){
        IV_statusIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showErrorsDialog();
            }
        });
    }
    // this function send command to server to inform that the disconnection from the bluetooth has been completed
    // disconnectCounter is the number of disconnections
    public  void informDisconnectPin(long disconnectCounter){
        if (serverAtemptsPin>=0){
            // Updates the local cache first so the screen shows the counter even before the board
            // answers.
            ActivityMain.setArduinoAnalogVirtualMemoryValue(serverAtemptsPin, disconnectCounter, 1);
            ActivityMain.sendCommandToArduino('V', serverAtemptsPin, "" + disconnectCounter, 1);
        }
    };
    /**
     * Stores the value with the current time; an index outside the array is silently ignored by
     * the catch.
     */
    public void setDigitalIOValue(int pin, double value){
        try {
            digitalIO_stateUnit[pin].value=value;
            digitalIO_stateUnit[pin].date=System.currentTimeMillis();
        }catch (Exception e){}
    }
    public double getDigitalIOValue(int Index){
        try {
            return digitalIO_stateUnit[Index].value;
        }catch (Exception e){
            return 1e-07;
        }
    }
    /**
     * Returns a new object, so callers can change it without touching the cached state.
     */
    public ClassValueUnit getDigitalIOValueUnit(int Index){
        try {
            return new ClassValueUnit(digitalIO_stateUnit[Index].value,digitalIO_stateUnit[Index].date);
        }catch (Exception e){
            return new ClassValueUnit(1e-07,0);
        }
    }
    public void set_DV_value(int index, double value){
        try {
            virtualMemory_stateUnit[index].value=value;
            virtualMemory_stateUnit[index].date=System.currentTimeMillis();
        }catch (Exception e){}
    }
    public void set_V_value(int index, double value){
        try {
            virtualMemoryAnalog_stateUnit[index].value=value;
            virtualMemoryAnalog_stateUnit[index].date=System.currentTimeMillis();
            // Only slots flagged retentive are written to the database, with the same timestamp
            // just stored in memory.
            if (virtualMemoryAnalog_stateUnit[index].isRetentive==1)controller.updateServerRetentiveValue(index, value, virtualMemoryAnalog_stateUnit[index].date);
        }catch (Exception e){}
    }

    public void setAnalogvalue(int pin, double value){
        // The CM protocol has no separate analog array, so analog pins share the digital pin array
        // and its indexes.
        if (protocol==PROTOCOL_VIRTUINO_CM_LIBRARY)setDigitalIOValue(pin,value);
        else{
            try {
                analogIO_stateUnit[pin].value = value;
                analogIO_stateUnit[pin].date = System.currentTimeMillis();
            } catch (Exception e) {}
        }
    }
    public double get_DV_value(int Index){
        try {
            return virtualMemory_stateUnit[Index].value;
        }catch (Exception e){
            return 1e-07;
        }
    }
    /**
     * Unlike getDigitalIOValueUnit, this returns the stored object itself, so changes made by the
     * caller alter the cache.
     */
    public ClassValueUnit get_DV_valueUnit(int Index){
        try {
            return virtualMemory_stateUnit[Index];
        }catch (Exception e){
            return new ClassValueUnit(1e-07,0);
        }
    }
    /**
     * Takes the timestamp from the caller instead of the clock and never writes to the database,
     * which suits restoring saved values.
     */
    public void set_V_valueUnit(int index, double value,long date){
        try {
            if ((index>=0)&(index<virtualMemoryAnalog_stateUnit.length)) {
                virtualMemoryAnalog_stateUnit[index].value = value;
                virtualMemoryAnalog_stateUnit[index].date = date;
            }
        } catch (Exception e) {}
    }
    public double get_V_value(int Index){
        try {
            return virtualMemoryAnalog_stateUnit[Index].value;
        }catch (Exception e){
            return 1e-07;
        }
    }
    public ClassValueUnit get_V_valueUnit(int Index){
        try {
            return virtualMemoryAnalog_stateUnit[Index];
        }catch (Exception e){
            return new ClassValueUnit(1e-07,0);
        }
    }
    public double getAnalogvalue(int Index){
        if (protocol==PROTOCOL_VIRTUINO_CM_LIBRARY)return getDigitalIOValue(Index);
        else{
            try {
                return analogIO_stateUnit[Index].value;
            } catch (Exception e) {
                return 1e-07;
            }
        }
    }
    public ClassValueUnit getAnalogValueUnit(int Index){
        if (protocol==PROTOCOL_VIRTUINO_CM_LIBRARY)return getDigitalIOValueUnit(Index);
        else{
            try {
                return new ClassValueUnit(analogIO_stateUnit[Index].value,analogIO_stateUnit[Index].date);
            } catch (Exception e) {
                return new ClassValueUnit(1e-07,0);
            }
        }
    }
    /**
     * Does nothing when the project disables errors; otherwise shows the accumulated error text
     * for this server.
     */
    public void showErrorsDialog() {
        if (ActivityMain.projectSettings.disbleErrors == 1) return;
        final Dialog dialog = new Dialog(ActivityMain.appContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_server_errors);
        final TextView TV_errors = (TextView) dialog.findViewById(R.id.TV_errors);
        TextView TV_server_type = (TextView) dialog.findViewById(R.id.TV_server_type);
        TextView TV_server_name = (TextView) dialog.findViewById(R.id.TV_server_name);
        ImageView IV_OK = (ImageView) dialog.findViewById(R.id.IV_OK);
        ImageView IV_clear = (ImageView) dialog.findViewById(R.id.IV_clear);
        TV_server_name.setText(name);

        // An empty buffer shows a fixed message in green instead of a blank box.
        if (errorsBuffer.length() == 0) {
            TV_errors.setText(ActivityMain.appContext.getResources().getString(R.string.public_server_no_errors));
            TV_errors.setTextColor(Color.parseColor("#0B610B"));
        } else TV_errors.setText(errorsBuffer);

        switch (this.type) {
            case ActivityServers.SERVER_TYPE_BLUETOOTH:
                TV_server_type.setText(ActivityMain.appContext.getResources().getString(R.string.public_bluetooth));
                break;
            case ActivityServers.SERVER_TYPE_VIRTUINO:
                TV_server_type.setText(ActivityMain.appContext.getResources().getString(R.string.public_web_server));
                break;
            default:
                TV_server_type.setText(ActivityMain.appContext.getResources().getString(R.string.public_unknown_server));
                break;
        }
        IV_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                errorsBuffer = "";
                // Clearing errorStatus and redrawing with the remembered state swaps the icon from
                // its error variant back to the plain one.
                errorStatus = 0;
                TV_errors.setText(errorsBuffer);
                setStatusIconImage(statusIconState);
                PublicVoids.showToast(ActivityMain.appContext, ActivityMain.appContext.getResources().getString(R.string.dialog_error_buffer_cleared));
                dialog.dismiss();
            }
        });
        IV_OK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Runs only once the refresh interval has passed; info commands are added first, so they alone
     * can make the queue non-empty and trigger send.
     */
    public void serverTick(){
        if (isTimeToSend()) {
            ActivityMain.addInfoCommandsToServerBuffer(this,0);

            if (commandsBufferList.size()  > 0){
                send();
            }
        }
    }

    public void settingsChanged(){}
    public void send(){}
    public boolean isTimeToSend(){
        // With bluetoothRefreshSec 1 this becomes true once more than 1000 ms have passed since
        // lastConnectionTime.
        return Calendar.getInstance().getTimeInMillis() > (lastConnectionTime +(long)(bluetoothRefreshSec*1000));
    }
    public void resetRefreshDelay(){
        // Zero puts the last connection in the distant past, so the next serverTick sends at once.
        lastConnectionTime=0;
    }
    /**
     * Merges commands into the queue keyed by the text before '='; a command with fewer than two
     * characters before '=' is dropped without notice.
     */
    public void addMultiCommandBuffer(ArrayList<String> commands, boolean addToStart){
        if (commands==null) return;
        boolean sameCommandExist;
        for (int i=0; i< commands.size();i++){
            String command = commands.get(i);
            sameCommandExist=false;
            int eQpos = command.indexOf("=");
            if (eQpos>=2){
                String commandFindStr = command.substring(0,eQpos)+"=";
                for (int j=0; j< commandsBufferList.size(); j++){
                    // Matching is by substring, and every queued entry containing the key is
                    // counted, not only the first.
                    if (commandsBufferList.get(j).contains(commandFindStr)){
                        // A command containing '?' does not overwrite the queued one but still
                        // counts as existing, so it is not added.
                        if (!command.contains("?")) commandsBufferList.set(j, command);
                        sameCommandExist=true;
                    }
                }
                if (!sameCommandExist) {
                    if (addToStart)commandsBufferList.add(0,command);
                    else commandsBufferList.add(command);
                }
            }
        }
    }
    public ClassStatUnit getLastValue(int commandType){
        return null;
    }
    /**
     * The result is the password followed by all queued commands joined with no separator; an
     * empty queue yields just the password.
     */
    public String getBufferCommandToSend(){
        String bufferString =  password;//the buffer starts with the password
        for (int i=0; i< commandsBufferList.size();i++) bufferString=bufferString+commandsBufferList.get(i);
        return  bufferString;
    }
    /**
     * Removes queued commands whose text contains the key up to '='; input shorter than 5
     * characters or with '=' before index 3 is ignored.
     */
    public void clearCommandFromBuffer(String commandTosearch){
        if (commandTosearch.length()<5) return;
        int eQpos = commandTosearch.indexOf("=");
        if (eQpos<3) return;
        String commandFindStr = commandTosearch.substring(0,eQpos)+"=";
        for (int j=0; j< commandsBufferList.size(); j++){
            if (commandsBufferList.get(j).contains(commandFindStr)){commandsBufferList.remove(j);}
        }
    }
    /**
     * States below 6 are remembered and shifted by errorStatus; 6 and above are shown as given,
     * not remembered, and ignore errorStatus.
     */
    public void setStatusIconImage(int status){
        if (status<6){
            statusIconState=status;
            // type starts at 1, so type 1 selects the first row of the table.
            if (IV_statusIcon!=null) IV_statusIcon.setImageResource(statusServerImagesIds[type-1][statusIconState+ errorStatus]);
        }
        else{
            if (IV_statusIcon!=null) IV_statusIcon.setImageResource(statusServerImagesIds[type-1][status]);
        }
    }


    /**
     * Returns false when no start marker is present, and true once at least one command was
     * processed or a start marker has no end marker.
     */
    boolean checkArduinoCommand(String intData, boolean decode1){//check the response and call the correct function
        char commandSymbol;
        String data;
        String command;
        int numberID, brPos;
        boolean commandFound=false;
        while(intData.indexOf(ActivityMain.COMMAND_START_CHAR) >=0) {
            brPos = intData.indexOf(ActivityMain.COMMAND_START_CHAR);//find opening {
            int brPosEnd = intData.indexOf(ActivityMain.COMMAND_END_CHAR);//find closing }
            // Needs more than four characters from the start marker to the end marker; for example
            // in "{V3=7}" the markers sit at 0 and 5, giving command "V3=7".
            if (brPosEnd > 0 & brPosEnd - brPos > 4) {
                command = intData.substring(brPos + 1, brPosEnd);
                commandSymbol = command.charAt(0);
                int QposEnd = command.indexOf("=");
                // For "V3=7" the symbol is 'V', '=' is at 2, the id text is "3" and the data is
                // "7".
                if (QposEnd >= 2) {
                    String numberBuf = command.substring(1, QposEnd);
                    numberID = -1;
                    try {
                        numberID = Integer.parseInt(numberBuf);
                    } catch (NumberFormatException numberFormatException) {
                        // A non-numeric id becomes -1, which the range checks in
                        // checkArduinoOneCommand then reject or ignore.
                        numberID = -1;
                    }
                    data = command.substring(QposEnd+1);
                    // A false result means the value was applied, so the queued command for that
                    // key has been answered and is removed.
                    if (!checkArduinoOneCommand(commandSymbol,numberID,data,decode1)){ // if false clear the command from buffer, else update the connection time
                        clearCommandFromBuffer(ActivityMain.COMMAND_START_CHAR+command+ ActivityMain.COMMAND_END_CHAR);
                    }
                    else setLastConnectionTime();
                }
            }
            // Without an end marker the rest of the text is left unparsed and the method returns
            // immediately.
            if (brPosEnd > 0) intData=intData.substring(brPosEnd+1);
            else return true;
            commandFound=true;
        }
        return commandFound;
    }
    /**
     * Backdates the last connection so isTimeToSend turns true 500 ms from now whatever the
     * refresh period; with 2 s it stores now-1500, and the check needs now+500.
     */
    public void setLastConnectionTime(){
        lastConnectionTime=Calendar.getInstance().getTimeInMillis() - (long) (bluetoothRefreshSec*1000) + 500;
    }
    /**
     * Reverses only the %21 and %24 percent escapes, leaving every other sequence as it is.
     */
    String getDecodeString(String intStr){
        return intStr.replace("%21","!").replace("%24","$");
    }
    /**
     * Returns false when a value was applied and true when the command was shown, rejected or not
     * numeric; checkArduinoCommand relies on this split.
     */
    boolean checkArduinoOneCommand(char command, int id, String data, boolean decode2){
        if (command=='T'){
            // A terminal id outside the range returns true, so nothing is stored.
            if ((id>=0)&(id<ActivityMain.terminalsCount)) {
                if (decode2)terminalBufferList[id] = getDecodeString(data);
                else {
                    try {
                        terminalBufferList[id] = URLDecoder.decode(data, "UTF-8");
                    } catch (UnsupportedEncodingException | IllegalArgumentException ex) {
                    }
                }
                return false;
            }
            return true;
        }
        else if (command=='M') { PublicVoids.showToast(ActivityMain.appContext,data);return true; }
        else if (command=='C'){
            // The toast is posted to the UI thread because this may run on a connection thread;
            // execution then goes on and tries to parse the data as a number.
            if (data.length()>0) activity.runOnUiThread(() -> Toast.makeText(ActivityMain.appContext,name+": "+ActivityMain.appContext.getResources().getString(R.string.public_connected)+" \nFirmware ver: "+data, Toast.LENGTH_LONG).show());
        }
        double d;
        try {
            d=Double.parseDouble(data);
        }catch (NumberFormatException e){
            // Non-numeric data for any value command ends here with true.
            return true;
        }
        switch (command){
            case 'D':
                // Only the upper bound is checked here; a negative id reaches set_DV_value and is
                // dropped by its catch.
                if (id >= ActivityMain.numberOfDigitalMemoryValues) {//error id
                    lastErrorMessage = ActivityMain.appContext.getResources().getString(R.string.error_command_1);
                    return true;
                }
                else set_DV_value(id, (int)d);
                break;
            case 'V':
                set_V_value(id, d);
                break;
            // Casting to int drops the fraction, so 2.7 is stored as 2; only 'V' keeps the full
            // double.
            case 'A':       setAnalogvalue(id,(int)d);         break;
            case 'I':
                // Values other than 0, 1 or 2 are ignored but still return false.
                if ((d==0)||(d==1)||(d==2)) setDigitalIOValue(id,(int)d);
                break;
            case 'O':       setDigitalIOValue(id, (int) d);    break;
            case 'Q':
                // Any nonzero value is stored as 1.
                if (d==0) setDigitalIOValue(id,0);
                else setDigitalIOValue(id,1);
                break;
            case 'E':
                // Codes 1 to 7 each select a message; any other code leaves lastErrorMessage
                // unchanged.
                if (d == 1) { lastErrorMessage = ActivityMain.appContext.getResources().getString(R.string.error_command_1); }
                else if (d == 2) { lastErrorMessage = ActivityMain.appContext.getResources().getString(R.string.error_command_2); }
                else if (d == 3) { lastErrorMessage = ActivityMain.appContext.getResources().getString(R.string.error_command_3); }
                else if (d == 4) { lastErrorMessage = ActivityMain.appContext.getResources().getString(R.string.error_command_4); }
                else if (d == 5) { lastErrorMessage = ActivityMain.appContext.getResources().getString(R.string.error_command_5); }
                else if (d == 6) { lastErrorMessage = ActivityMain.appContext.getResources().getString(R.string.error_command_6); }
                else if (d == 7) { lastErrorMessage = ActivityMain.appContext.getResources().getString(R.string.error_command_7); }
                return true;
            // An unknown symbol sets a message but still returns false, so its queued command is
            // removed.
            default:lastErrorMessage = ActivityMain.appContext.getResources().getString(R.string.error_command_3); break;
        }
        return false;
    }
    //////////////////////////////////////////////////////////////////////
    //////////////// INTERACE FUNCTIONS (START) /////////////////////////////
    ////////////////////////////////////////////////////////////////////
    public interface CallbackInterface {
        public void onFinishResponse(String result);
    }

    /**
     * Posts to the UI thread, so it can be called from background threads, unlike
     * setStatusIconImage.
     */
    public void setStatusIcon(final int st) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setStatusIconImage(st);
            }
        });
    }

    //////////////////////////////////////////////////////////////////////
    //////////////// INTERACE FUNCTIONS (END) /////////////////////////////
    ////////////////////////////////////////////////////////////////////
    class ClassRecordPinStatus{
        public boolean recState=false;
        public long timeMillis=0;
        public int recType=0;
    }
    /**
     * Only discards pending commands; the values cached in the arrays are kept.
     */
    public void disconnect(int buttonID){
        commandsBufferList.clear();
    }
    /**
     * Builds a JSON array where each ID is the list position and date and text are always 0 and
     * empty; a null list gives an empty string, and an entry that raises JSONException is skipped.
     */
    public static String startMemoryJsonString(ArrayList<ClassValueUnit> sampleRecords){
        if (sampleRecords == null)return "";
        JSONArray rootObj = new JSONArray();
        for (int memId=0; memId<sampleRecords.size(); memId++){
            JSONObject jsonObject = new JSONObject();
            ClassValueUnit  value = sampleRecords.get(memId);
            try {
                jsonObject.put("ID",memId);
                jsonObject.put("value",value.value);
                jsonObject.put("date",0);
                jsonObject.put("text","");

                rootObj.put(jsonObject);
            } catch (JSONException e) {
            }
        }
        return rootObj.toString();
    }

    /**
     * Assigned in the constructor from the application context.
     */
    Resources res;


    /**
     * Resets the icon to state 0, keeping any errorStatus shift, when run later.
     */
    public Runnable clearServerOK = new Runnable() {
        public void run() {
            setStatusIconImage(0);
        }
    };
}
