/*
 * Links the app to one paired Bluetooth device over an RFCOMM socket and exchanges short text
 * commands with it, one outstanding command at a time. serverTick, driven from outside, starts
 * connectToBluetooth when there is no ConnectedThread; otherwise it queues periodic info requests
 * and calls send. send writes the buffer head prefixed by the password and keeps it as
 * lastSentCommand until a reply confirms it or the try limit is hit. ConnectThread opens the
 * socket off the UI thread and on success starts ConnectedThread, whose read loop cuts incoming
 * text into start/end-delimited commands and posts them to the bluetoothIn handler. That handler
 * matches replies against lastSentCommand, applies device values through checkArduinoCommand and
 * calls serverTick again to push the next command, while the socket, flags and waiting state are
 * written from both worker threads and the handler's thread.
 */
package com.lorvovik.virtuino;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.Set;
import java.util.UUID;

/**
 * Bluetooth variant of ClassServer that overrides the send, tick, buffer-clearing, reply-parsing
 * and disconnect hooks, holding one connect thread and one connected thread per link.
 */
public class ClassServerBluetooth_new extends ClassServer{
    /**
     * Non-null only while a link is up; serverTick and send treat null as the cue to connect, and
     * connectionLost or clear set it back to null.
     */
    private ConnectedThread mConnectedThread;
    /**
     * Received text not yet cut into commands; it carries a partial command from one read to the
     * next and is reset when a ConnectedThread is built.
     */
    private String inString;
    private BluetoothAdapter bluetoothAdapter = null;
    private BluetoothDevice bluetoothDevice;
    /**
     * Shared with ConnectThread, whose constructor creates the socket here; clear and the connect
     * thread's error paths close it.
     */
    private BluetoothSocket bluetoothSocket = null;
    private ConnectThread connectTread;
    /**
     * True while a connection attempt runs and again once it has succeeded; send and serverTick
     * only call connectToBluetooth when this and responseInActive are both false.
     */
    private  boolean connectionInActive=false;
    private String bluetoothCommand="";
    /**
     * Tries since the last successful connect; reset to 0 on success, and a value of 1 marks the
     * first try, which alone shows the connecting toast and logs the failure text.
     */
    private int reconnectionAttempts=0;
    /**
     * Set by every write and cleared by a matching reply, by the timeout in serverTick, or by
     * clear and cancel; while set, serverTick holds off.
     */
    private boolean waitForResponse=false;
    private long lastRefreshTickTime=0;
    /**
     * The non-query command awaiting confirmation, or empty when none; send resends it until a
     * reply matches or the try limit is reached.
     */
    private String lastSentCommand ="";
    /**
     * Writes of lastSentCommand so far; reset whenever a new command is taken or the old one is
     * settled.
     */
    public  int sendTries=0;
    private long lastAllIOsInfoTime=0; //time after which the next full info request is sent
    private int bluetoothCommunicationAttempts=3; //the number of times virtuino sends the command until receives a response

    public ClassServerBluetooth_new(int id, int controller_id, String bluetooth_address, int refresh_sec, String password, String server_name, int serverTimeout, int autoConnectionType, int autoConnRepeatLimit, String smsPhoneNumber, String smsMessage, double longitude, int clouDataSelection, String clouDataHost, int pinDW, int pinDR, int pinAW, int pinAR, double server_X, double server_Y, int receiveCommands, int sendCommands, int savedValues,int getPoolTime,int getPoolTime2,int menuVisibility,int confirmation) {
        super(id,controller_id,bluetooth_address,refresh_sec,password,server_name,serverTimeout,autoConnectionType,autoConnRepeatLimit,smsPhoneNumber,smsMessage,longitude,clouDataSelection,clouDataHost,pinDW,pinDR,pinAW,pinAR,server_X,server_Y,receiveCommands,sendCommands,savedValues,getPoolTime,getPoolTime2,menuVisibility,confirmation);
        Log.e("ClassServerBluetooth","=====================================ClassServerBluetooth NEW");
    }
      /**
       * Stamps lastConnectionTime 10 ms ahead; that value is the reference for the 100 ms busy
       * window in send and serverTick.
       */
      public void setLastConnectionTime() {
          lastConnectionTime = Calendar.getInstance().getTimeInMillis()+10;
      }
    public void settingsChanged(){
        super.settingsChanged();
        // Without confirmation a command is written once and then dropped on the next send; with
        // it, three writes are made.
        if (confirmation==0) bluetoothCommunicationAttempts=1; else  bluetoothCommunicationAttempts=3;
    }

    /**
     * Sends at most one command per call, either resending lastSentCommand or taking the head of
     * commandsBufferList, so the device answers one command before the next goes out.
     */
    @Override
    public void send(){
        Log.e("devlog","=========================send   sendTries="+sendTries+"      bluetoothCommunicationAttempts="+bluetoothCommunicationAttempts);
        if (lastSentCommand.length()>0){
            if (sendTries>=bluetoothCommunicationAttempts) { //we try to send command X number of times...if the command not send by last buffer then we abort
                if (!ActivityMain.showErrorsLog()) errorStatus=0;
                // Dropping the command lets the queue advance; with 3 attempts this happens on the
                // fourth call after three writes, when sendTries 3 >= 3.
                clearCommandFromBuffer(lastSentCommand);
                lastSentCommand ="";
                sendTries=0;
                if (confirmation==1) setStatusIconImage(1);
            }else //check for blocked status response
            if (System.currentTimeMillis()-lastConnectionTime<100) return; //server busy
        }


            String commandsToSend=lastSentCommand; //we send the same command. No need to update last command buffer
            // Only a fresh command resets the try count; a resend keeps counting.
            if (commandsToSend.length()==0) {
                commandsToSend=getFistCommandToSend();
                sendTries=0;
            }


        if(commandsToSend.length()>0) {
            if (mConnectedThread != null)  //First check to make sure thread created
            {
                setStatusIconImage(2);
                if (!commandsToSend.contains("?")) {                        //if we are not in no response mode
                    // Commands without '?' are tracked for confirmation and retries;
                    // getFistCommandToSend leaves them in the buffer until clearCommandFromBuffer
                    // removes them.
                    lastSentCommand = commandsToSend;
                    sendTries++;
                    // Without confirmation the busy icon is reset after 50 ms instead of waiting
                    // for a reply.
                    if (confirmation == 0)
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                setStatusIconImage(0);
                            }
                        }, 50);
                } else {
                    // Commands with '?' were already removed from the buffer, so they are sent
                    // once and nothing is kept for a retry.
                    sendTries = 0;
                    lastSentCommand = "";
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            setStatusIconImage(0);
                        }
                    }, 50);
                }
                Log.e("error", "----------------------------------- command to send="+commandsToSend+"     sendTries="+sendTries);
                // The password is prepended on the wire only; lastSentCommand and the buffer keep
                // the bare command.
                String command = password + commandsToSend;
                mConnectedThread.write(command);
            }else{ if (!responseInActive && !connectionInActive) connectToBluetooth();}
        }
    }
    @Override
    public void resetRefreshDelay() {
        // Same stamp as setLastConnectionTime, so after this call send waits about 110 ms before
        // resending a pending command.
        lastConnectionTime = Calendar.getInstance().getTimeInMillis()+10;
    }
/**
 * Called repeatedly from outside: connects when no link exists, otherwise refills an empty buffer
 * with info requests at the user's refresh interval and sends one command.
 */
@Override
    public void serverTick() {
    //Generates virtuino commands to refresh all IOs and sends them to the server
        if (  mConnectedThread == null ) {
            // No connect while one is already running or a response is pending, so repeated ticks
            // don't start parallel attempts.
            if (!responseInActive && !connectionInActive) connectToBluetooth();
            return;
        }

        Log.e("devlog", "====>>===waitForResponse="+waitForResponse);
        long currentTime=System.currentTimeMillis();
        // The else belongs to the inner if: while waiting, ticks within 100 ms of
        // lastConnectionTime return, and the first later tick clears the flag so a missing reply
        // cannot block sending.
        if (waitForResponse) if (currentTime<lastConnectionTime+100) return; //server busy
        else waitForResponse=false;

        // we add request commands to refresh all Virtuino IOs periodically
        if (commandsBufferList.size()==0) {
            // With bluetoothRefreshSec of 2, a new batch of requests is queued at most once per
            // 2000 ms, and only when the buffer is empty.
            if (currentTime<lastRefreshTickTime+( (double) bluetoothRefreshSec*1000.0) ) return;
            // Full info (type 0) goes out at most about every 5 seconds and the short request
            // (type 1) on other refreshes; with a 1 s refresh that is roughly one full and four
            // short batches per 5 s.
            if (currentTime>lastAllIOsInfoTime) {
                ActivityMain.addInfoCommandsToServerBuffer(this, 0); //send request for all info. This command made every 5 seconds
                lastAllIOsInfoTime=currentTime+5000; //5 seconds
            }
            else ActivityMain.addInfoCommandsToServerBuffer(this, 1); //send request for small info. This command made every X seconds selected by User
            lastRefreshTickTime=currentTime;
        }
        Log.e("devlog", "====>>===commandsBufferList.size="+commandsBufferList.size());
        //send commands. In Bluetooth we sent one command by one only and wait the respond each time
        if (commandsBufferList.size()>0) send();
    }
    /**
     * Returns the buffer head or an empty string; a head containing '?' is removed at once, while
     * other heads stay until confirmed or dropped.
     */
    public  String getFistCommandToSend(){
        String command="";
        if (commandsBufferList.size()>0) {
            command = commandsBufferList.get(0);
            if (command.contains("?")) commandsBufferList.remove(0);
        }
        return  command;
    }
    /**
     * Reports whether a pending non-query command for the same key holds a different value; the
     * key is the text up to and including '=', only the first buffer entry containing it is
     * compared, ignoring case, so a pending K=0 against a received K=1 gives true and an identical
     * entry gives false.
     */
    private boolean isCommandInBufferWithChanges(String command){
        if (command.length()<5) return false;
        int i=command.indexOf("=");
        if (i<2) return false;
        String beginCommand=command.substring(0,i)+"=";
        for (int k=0;k<commandsBufferList.size();k++){
            String commandB=commandsBufferList.get(k);
            if (commandB.contains("?"))  continue;

            if (commandB.contains(beginCommand)){ // the command is in buffer
                if (command.equalsIgnoreCase(commandB)) return false;
                else return  true;
            }
        }
        return false;
    }
 /**
  * Walks each start/end-delimited command, taking the first character as type, the text before '='
  * as pin and the rest as value; the result is that of the last command seen, true if it was
  * skipped as invalid, else checkArduinoOneCommand's answer, and false when no start char exists.
  */
 @Override
    boolean checkArduinoCommand(String arduinoSerialCommands,boolean clearBufferCommand){
        boolean receivedOK = false;
        while (arduinoSerialCommands.indexOf(ActivityMain.COMMAND_START_CHAR) >= 0) {
            int begin=arduinoSerialCommands.indexOf(ActivityMain.COMMAND_START_CHAR);
            int end=arduinoSerialCommands.indexOf(ActivityMain.COMMAND_END_CHAR);
            receivedOK=true;
            // Needs an end char after index 0 and more than four positions between the markers,
            // e.g. A05=1 with begin 0 and end 6 passes.
            if ((end>0)&(end-begin>4)) {
                String command=arduinoSerialCommands.substring(begin + 1, end);
                char command_type = command.charAt(0);
                int i=command.indexOf('=');
                String s = "";
                boolean invalidPin=false;
                int pinNumber=-1;
                // The pin lies between the type char and '=', so '=' must be at index 2 or later;
                // a non-number or negative pin marks the command invalid and it is skipped.
                if (i>=2) {
                    s = command.substring(1, i);
                    try {
                        pinNumber = Integer.parseInt(s);
                    }catch (NumberFormatException e){invalidPin =true;}
                }else invalidPin=true;
                if (pinNumber<0) invalidPin=true;
                i++;
                String s2 = command.substring(i);
                if (!invalidPin) {    //OK
                    receivedOK=checkArduinoOneCommand(command_type,pinNumber,s2,clearBufferCommand);
                }
            }
            // Without an end char the rest stays unparsed; otherwise parsing continues after this
            // end char.
            if (end<=0) break;
            arduinoSerialCommands = arduinoSerialCommands.substring(end + 1);
        }
        return receivedOK;
    }

    /**
     * Removes buffer entries containing the given text; texts shorter than 5 characters are
     * ignored.
     */
    @Override
    public void clearCommandFromBuffer(String commandToRemove){
        if (commandToRemove.length()<5) return;
        for (int k=0;k<commandsBufferList.size();k++){
            if (commandsBufferList.get(k).contains(commandToRemove)){
                commandsBufferList.remove(k);
            }
        }
    }
    /**
     * Searches bonded devices by name, ignoring case, and returns the first match's address, or an
     * empty string when none matches.
     */
    public String getAddressFromPairName(BluetoothAdapter bA, String serverName){
        Set<BluetoothDevice> bonded_list = bA.getBondedDevices();
        if (bonded_list.size()>0)
            for (BluetoothDevice device : bonded_list) {
                if (device.getName().equalsIgnoreCase(serverName)) return  device.getAddress();
            }
        return "";
    }
    /**
     * True when a bonded device has this address, compared ignoring case.
     */
    public boolean isAddressInPairList(BluetoothAdapter bA, String address){
        Set<BluetoothDevice> bonded_list = bA.getBondedDevices();
        if (bonded_list.size()>0)
            for (BluetoothDevice device : bonded_list) {
                if (device.getAddress().equalsIgnoreCase(address)) return true;
            }
        return false;
    }
    /**
     * Counts the try, tears down any old link with clear, then continues in connectToBluetooth2
     * directly or after the user agrees to switch Bluetooth on.
     */
    private void connectToBluetooth(){
        connectionInActive=true;
        // Once the try limit is reached no new attempt starts, except that a limit of 99 keeps
        // retrying without raising the count.
        if (reconnectionAttempts>=ActivityMain.moreSettings.bluetoothConnectionAttempts) {
            if (ActivityMain.moreSettings.bluetoothConnectionAttempts!=99) return;
        }
        else reconnectionAttempts++;
        clear();
        // Set again because clear has just reset it.
        connectionInActive=true;

            bluetoothAdapter=BluetoothAdapter.getDefaultAdapter();
            // No adapter on the device: the flag is cleared and the attempt ends.
            if (bluetoothAdapter == null) {
                connectionInActive=false;
                return;
            }
            if (!bluetoothAdapter.isEnabled()) {  //if bluetooth is not activated, ask the user to enable it
                new ClassSelectorBluetoothEnable(ActivityMain.appContext,bluetoothAdapter, new ClassSelectorBluetoothEnable.callbackInterface() {
                    @Override
                    public void onSelect(boolean enable) {
                        if(enable) connectToBluetooth2();
                    }
                });
            }else connectToBluetooth2();

    }
    /**
     * Picks the target address by connectionType: 0 uses ip if that address is bonded, 1 looks the
     * bonded device up by name.
     */
    private void connectToBluetooth2(){
        String selectedBluetoothAddress="";
        if (connectionType==0) {
            if (isAddressInPairList(bluetoothAdapter,ip)) selectedBluetoothAddress=ip;
        } //ip is the Bluetooth address
        else if (connectionType==1){
            selectedBluetoothAddress=getAddressFromPairName(bluetoothAdapter,name);//the name is the Bluetooth Server Name
        }

        // A fresh ConnectThread is made each time, after interrupting a previous one; its
        // constructor creates the socket, and it is started only while in NEW state.
        if (selectedBluetoothAddress.length()>0){
            bluetoothDevice = bluetoothAdapter.getRemoteDevice(selectedBluetoothAddress);
            if (connectTread != null && !connectTread.isInterrupted()) {
                connectTread.interrupt();
                connectTread = new ConnectThread(bluetoothDevice);
            } else {
                connectTread = new ConnectThread(bluetoothDevice);
            }
            if (connectTread.getState() == Thread.State.NEW) {
                connectTread.start();
            }
        }
        else if (allowUserSelect==1){
            new ClassSelectorBluetoothPair(ActivityMain.appContext, new ClassSelectorBluetoothPair.callbackInterface() {
                @Override
                public void onSelect(BluetoothDevice device) {
                    if (device==null) return;
                    ip=device.getAddress();  //update DateBase
                    name=device.getName();
                    controller.updateServerBluetoothUserSettings(ID,name,ip);
                    connectionInActive=false;
                }
            });
        }




    }



    /**
     * Tears down both threads and the socket, empties commandsBufferList and resets the flags, so
     * pending commands are lost and the next tick starts a new connection.
     */
    public void clear(){
        if (mConnectedThread != null) //cancel the thread
        {
            mConnectedThread.write("!C00=0$"); //inform the device that we disconnect
            mConnectedThread.interrupt();
            mConnectedThread.cancel();
            mConnectedThread = null;
            Toast.makeText(ActivityMain.appContext, ActivityMain.appContext.getResources().getString( R.string.public_disconnected), Toast.LENGTH_SHORT).show();
        }
        if (connectTread!=null){
            if (connectTread.isAlive()) {
                connectTread.interrupt();
                // Marking the connect thread canceled makes its run return quietly when connect()
                // ends; cancel then returns at once, so the socket close below is what stops a
                // blocked connect.
                connectTread.isCanceled=true;
            }
            connectTread.cancel();
        }
        try {
            if (bluetoothSocket != null) {
                // Discovery is stopped before closing the socket.
                if (bluetoothAdapter.isDiscovering()) bluetoothAdapter.cancelDiscovery();
                    bluetoothSocket.close();
            }
        } catch (IOException e) {}
        bluetoothSocket=null;
        bluetoothDevice=null;
        commandsBufferList.clear();
        setStatusIconImage(1);  //no connection
        waitForResponse=false;
        connectionInActive=false;
        responseInActive=false;
    }
    /**
     * Runs the base disconnect, then calls clear 500 ms later through a Handler bound to the
     * calling thread's Looper.
     */
    @Override
    public void disconnect(int keepConnectedFlag){
        super.disconnect(keepConnectedFlag);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                clear();
            }
        }, 500);
    }
    /**
     * Opens the RFCOMM link on its own thread because connect() blocks; it writes the outer
     * bluetoothSocket, mConnectedThread and flag fields.
     */
    class ConnectThread extends Thread {
        /**
         * Fixed service UUID passed to createRfcommSocketToServiceRecord; the device must offer a
         * service record with it.
         */
        UUID uuid= UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
        String error="";
        /**
         * Set by clear; makes run, cancel and cancelWithErrorMessage return without reporting.
         */
        public boolean isCanceled=false;


        public ConnectThread(BluetoothDevice device) {
            try {
                // The connecting toast appears only on the first try since the count was reset.
                if (reconnectionAttempts==1) PublicVoids.showToast(ActivityMain.appContext,res.getString(R.string.bluetooth_connecting)+" "+device.getName());
               bluetoothSocket= device.createRfcommSocketToServiceRecord(uuid);
            } catch (IOException e) {
                error=e.getMessage();
                // A null socket makes run report the saved error and stop.
                bluetoothSocket=null;
            }
        }
        public void run() {
            if (bluetoothSocket==null) { cancelWithErrorMessage(error); connectionInActive=false;return;}
            // responseInActive keeps ticks from starting another attempt while connect() blocks.
            responseInActive=true;
            ((Activity) ActivityMain.appContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setStatusIconImage(2);
            }});
            // Discovery is cancelled first because it slows an RFCOMM connect.
            if (bluetoothAdapter.isDiscovering()) {  bluetoothAdapter.cancelDiscovery(); }
            try {
                if (bluetoothSocket!=null) {
                    bluetoothSocket.connect();
                    // clear may have canceled the attempt while connect() was blocking; then no
                    // ConnectedThread is built.
                    if (isCanceled) { connectionInActive=false;return;}
                    mConnectedThread = new ConnectedThread(bluetoothSocket);
                    if (mConnectedThread!=null) {
                        mConnectedThread.start();
                    }else cancelWithErrorMessage(error);
                    responseInActive=false;
                    // Success resets the try count, so informDisconnectPin receives 0 here.
                    reconnectionAttempts=0;



                    if (serverAtemptsPin>=0) informDisconnectPin(reconnectionAttempts); //inform the digital pin for error state


                    ((Activity) ActivityMain.appContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setStatusIconImage(0);
                        }});

                    mConnectedThread.write("!C00=1$"); //inform the device that we connect
                   connectionInActive=true;
                }else {cancelWithErrorMessage(""); connectionInActive=false;return;}
            } catch (IOException connectException) {
                Log.e("ClassServer Bluetooth","connect failed");
            if (bluetoothAdapter.isDiscovering()) bluetoothAdapter.cancelDiscovery();

                // A canceled attempt fails because clear closed its socket; nothing is reported
                // then.
                if (isCanceled) return;
                // Messages accumulate newline-separated in error, after any left from socket
                // creation.
                if (error.length()>0) error+="\n";
                error+=connectException.getMessage();
                try {
                    if (bluetoothSocket != null)
                            bluetoothSocket.close();
                } catch (IOException closeException) {  if (error.length()>0) error+="\n";
                    error+=connectException.getMessage();}
                cancelWithErrorMessage(error);
                connectionInActive=false;
            }
        }

        /**
         * Reports a failed attempt: closes the socket, sets errorStatus to 3 when the error log is
         * shown (appending a timestamped entry on the first try only) or to 0 otherwise, clears
         * both in-progress flags so the next tick can retry, and shows the no-connection icon.
         */
        public void cancelWithErrorMessage(String errorMessage) {
            if (isCanceled) return;
            try {
                if (bluetoothSocket != null)
                    bluetoothSocket.close();
            } catch (IOException closeException) {
            }
            if (ActivityMain.showErrorsLog()){
                errorStatus=3;
               if (reconnectionAttempts==1){
                   long now = System.currentTimeMillis(); // inform errorsBuffer
                   String timeMessage=  "\nTime:"+ActivityMain.TheDateFormat.format(now)+" "+ActivityMain.timeWithSecsFormat.format(now);
                   errorsBuffer=errorsBuffer+timeMessage+"\n "+ res.getString( R.string.bluetooth_mesage2)+"\n"+errorMessage+"\n"; }
            }else errorStatus=0;
            connectionInActive=false;
            responseInActive=false;
            ((Activity) ActivityMain.appContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setStatusIconImage(1);   //no connection
                }});
            if (serverAtemptsPin>=0) informDisconnectPin(reconnectionAttempts); //inform the digital pin for error state
        }
        /**
         * Closes the socket to unblock connect(), unless the thread is already canceled.
         */
        public void cancel() {
            if (isCanceled) return;
            try {
                if (bluetoothSocket != null)
                    bluetoothSocket.close();
            } catch (IOException closeException) {
            }
        }
    }
    /**
     * Owns the open socket's streams: run reads and splits replies, write sends commands, and
     * connectionLost and cancel end the link.
     */
    private class ConnectedThread extends Thread {
        private InputStream mmInStream;
        private OutputStream mmOutStream;
        private BluetoothSocket mmSocket;

        public ConnectedThread(BluetoothSocket socket) {
            mmSocket = socket;
            InputStream tmpIn = null;
            OutputStream tmpOut = null;

            // Stream errors are swallowed, leaving the streams null.
            try {
                if (socket!=null) {
                    tmpIn = socket.getInputStream();
                    tmpOut = socket.getOutputStream();
                }
            } catch (IOException e) {  }

            mmInStream = tmpIn;
            mmOutStream = tmpOut;
            inString="";
            // Cleared so that a live link no longer blocks the send path.
            responseInActive=false;
        }

        /**
         * Reads until an IOException, which reports the loss and ends the thread.
         */
        public void run() {
            while (true) {
                int bytes = -1; // bytes returned from read()
                // Bounds errors while slicing the text are ignored and reading continues.
                try {
                    byte[] buffer = new byte[1024];  // buffer store for the stream
                    // read blocks until data arrives and returns at most 1024 bytes, which may
                    // hold part of a command or several.
                    bytes = mmInStream.read(buffer);        // Get number of bytes and message in "buffer"
                    String receivedS = new String(buffer, 0, bytes);
                    inString = inString + receivedS;

                    int next=0;
                    int i=0;

                    i = inString.indexOf(ActivityMain.COMMAND_END_CHAR);
                    // Each pass handles text up to the first end char, so every complete command
                    // in a chunk is posted and a trailing partial command stays in inString for
                    // the next read.
                    while (i >= 0) {
                        int beginCommand=inString.indexOf(ActivityMain.COMMAND_START_CHAR);
                        if (beginCommand>=0 && beginCommand<i){
                            // The slice runs from the first start char to the first end char; a
                            // stray end char before any start char is skipped and dropped below.
                            bluetoothCommand=inString.substring(beginCommand,i+1);
                            // A one-character pin is padded to two: for A5=12 between the markers,
                            // '=' is at index 3, the pin 5 has length 1, and the slice becomes
                            // A05=12.
                            int t=bluetoothCommand.indexOf("=");
                            String fixCodeAdress="";
                            if (t>2) {
                                fixCodeAdress=bluetoothCommand.substring(2,t);
                                if (fixCodeAdress.length()<2){
                                    bluetoothCommand=bluetoothCommand.replaceFirst(fixCodeAdress,"0"+fixCodeAdress);
                                }
                            }
                            // Commands go to bluetoothIn so they are handled on the handler's
                            // thread, not this reader thread; arg1 carries the chunk's byte count.
                            bluetoothIn.obtainMessage(0, bytes, -1, bluetoothCommand).sendToTarget();
                        }

                        // Text up to and including this end char is dropped whether or not a
                        // command was posted.
                        next=i+1;
                        if (next < inString.length()) inString = inString.substring(next);
                        else  inString = "";
                        if (bluetoothCommand!=null) Log.e("error","----#####-Received bluetooth Command: "+bluetoothCommand);
                         i = inString.indexOf(ActivityMain.COMMAND_END_CHAR);
                        bluetoothCommand ="";
                    }
                } catch (IOException e) {
                    connectionLost();
                    break;
                } catch (StringIndexOutOfBoundsException eS) {
                }

            }
        }

        /**
         * Sends the bytes in the platform default charset; waitForResponse is set before writing
         * and lastConnectionTime stamped now+10 after it, starting the busy window, while a failed
         * write closes the socket and reports the loss.
         */
        public void write(String commandToSend) {
            byte[] msgBuffer = commandToSend.getBytes();
            try {
                waitForResponse=true;
                mmOutStream.write(msgBuffer);
                lastConnectionTime=Calendar.getInstance().getTimeInMillis()+10;
            } catch (IOException e) {
                try {
                    if (mmSocket != null) mmSocket.close();
                } catch (IOException closeException) { }
                connectionLost();
            }
        }

        /**
         * Runs on bluetoothIn's thread; the identity check stops a stale thread from clearing a
         * newer connection, and nulling mConnectedThread makes the next tick reconnect.
         */
        private void connectionLost() {
            bluetoothIn.post(new Runnable() {
                @Override
                public void run() {
                    if (mConnectedThread != ConnectedThread.this) return;
                    mConnectedThread = null;
                    connectionInActive = false;
                    setStatusIconImage(1);  //no connection
                }
            });
        }

        /**
         * Closes both streams and the socket, ignoring errors, and clears waitForResponse.
         */
        public void cancel() {
            if (mmInStream != null) {
                try {
                    mmInStream.close();
                } catch (Exception e) {
                }
                mmInStream = null;
            }
            if (mmOutStream != null) {
                try {
                    mmOutStream.close();
                } catch (Exception e) {
                }
                mmOutStream = null;
            }
            try {
                if (mmSocket != null) {
                    mmSocket.close();
                }
                mmSocket = null;
                waitForResponse=false;
            } catch (IOException e) { }
        }
    }

    /**
     * Created with the no-argument Handler constructor, so it is bound to the Looper of the thread
     * that builds this object; received commands and connectionLost run there one at a time.
     */
    @SuppressLint("HandlerLeak")
    Handler bluetoothIn = new Handler(){
        public void handleMessage(android.os.Message msg){
            if (msg.what==0) {
                String command=(String)  msg.obj;  //condition checked inside connected Thread
                // Text without '!' counts as an error response while a command is pending; text
                // with '!' but 4 or fewer characters is ignored.
                if (command.contains("!")){
                    if (command.length()>4){

                        // A reply that differs from a still-buffered value for the same key is not
                        // applied to the IOs; if its key starts lastSentCommand it settles that
                        // command, and the next command is sent either way.
                        if (isCommandInBufferWithChanges(command)) {
                            int i=command.indexOf("=");
                            if (isEqualToLastSentCommand(command.substring(0,i))) {
                                new Handler().postDelayed(clearServerOK, 50); //response from server
                                clearCommandFromBuffer(lastSentCommand);
                                lastSentCommand ="";
                                waitForResponse=false;
                                sendTries=0;
                            }
                            serverTick(); //send command if there is one to send
                            return ;
                        }

                        // Otherwise the reply is parsed: a false result resets errorResponses,
                        // settles the pending command when its text contains the reply's key and
                        // sends the next command, while a true result counts an error response if
                        // a command is pending.
                        if (!checkArduinoCommand(command,true)) {
                            setStatusIconImage(6);
                            errorResponses=0; //clear errors responses
                            waitForResponse=false;

                            new Handler().postDelayed(clearServerOK, 100); //command received from server

                            boolean ok=true;
                            // The key is the reply up to '=', e.g. with '=' at index 4 the first
                            // four characters must occur in lastSentCommand.
                            int i=command.indexOf("="); //Check bluetooth command valid
                            if (i<=2) ok=false;
                            if (lastSentCommand.contains(command.substring(0,i))&ok) {
                                waitForResponse=false;
                                clearCommandFromBuffer(lastSentCommand); //we clear the last commandN from buffer
                                lastSentCommand ="";
                                sendTries=0;
                            }
                            serverTick(); //send command if there is one to send
                        }else{
                            if (lastSentCommand.length()>0) errorResponses++;
                            else errorResponses=0;
                        }
                    }
                }else{
                    if (lastSentCommand.length()>0) errorResponses++;
                    else errorResponses=0;
                }

            }
        };
    };

    /**
     * Determines whether the last sent command starts with the given received command part
     */
    boolean isEqualToLastSentCommand(String receivedCommand){
        if (lastSentCommand.length()<5) return true; //because the length is very small we cant check it
        int l= lastSentCommand.indexOf("=");
        if (l<2) return false; // the command is minimum 2 character: AA, AD, DA, DR etc
        // The received key must be a prefix of lastSentCommand, so a key K matches a pending K=1.
        boolean ok=lastSentCommand.startsWith(receivedCommand);
        if (ok) return true;
        else return false;
    }
}
