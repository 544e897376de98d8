/*
 * Connects a server to a paired Bluetooth device over RFCOMM and exchanges framed text commands
 * with it. serverTick drives the cycle: with no live link it starts a connection through
 * connectToBluetooth, connectToBluetooth2 and ConnectThread; otherwise it sends one buffered
 * command per tick or queues periodic info requests. ConnectThread opens the socket and hands it
 * to ConnectedThread, which reads the stream, cuts it into frames bounded by COMMAND_START_CHAR
 * and COMMAND_END_CHAR, and posts each frame to the bluetoothIn handler. The handler drops frames
 * that contradict a still-queued outgoing value or that echo a command sent in the last 300 ms,
 * then parses the rest in checkArduinoCommand. The flags connectionInActive and responseInActive
 * are shared by the calling thread and both worker threads; they keep a second attempt from
 * starting while one runs, and clear tears everything down and resets them.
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
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Set;
import java.util.UUID;

public class ClassServerBluetoothMode1 extends  ClassServer {
    private BluetoothAdapter bluetoothAdapter = null;
    private BluetoothSocket bluetoothSocket = null;
    private BluetoothDevice bluetoothDevice;
    /**
     * True while a connection attempt is in progress, and set true again once connected; send and
     * serverTick start a new attempt only when both this and responseInActive are false.
     */
    private boolean connectionInActive = false;
    private ConnectThread connectTread;
    private ConnectedThread mConnectedThread;
    private String inString;
    private String bluetoothCommand="";
    /**
     * Counts connection attempts since the last successful connect; connectToBluetooth stops once
     * it reaches ActivityMain.moreSettings.bluetoothConnectionAttempts, and ConnectThread resets
     * it to 0 on success.
     */
    private int reconnectionAttempts=0;
    private boolean waitForResponse=false;
    private long lastRefreshTickTime=0;
    private long lastAllIOsInfoTime=0;
    private int bluetoothCommunicationAttempts=20;
    /**
     * Time of the last automatic info request queued by serverTick, compared against
     * bluetoothRefreshSec.
     */
    long lastRefreshTime=0;
    /**
     * Window in which an incoming frame for a just-sent pin prefix is treated as an echo and
     * ignored.
     */
    final int uncheckDelay=300;//milliseconds
    private LastSendCommandList lastSendCommandList=new LastSendCommandList();

 public ClassServerBluetoothMode1(int ID,int serverType,String serverID,int loginType,String serverUserName,
                                  String serverPassword,int updateRateSeconds,int autoReconnect,int connectionAttempts,
                                  String ftpUserName,String ftpPassword,double bluetoothRefresh1,int bluetoothTimeOut1,String password3,
                                  int allowUserSelect, int serverAtemptsPin, int serverInfoPin, int serverAlarmPin, double rssiLimit,
                                  double radioDelay, int radioAutoPingAdress, int radioAutoPingRefresh, int radioPinsRefresh1, int serverUseServerID,
                                  int radioNet1, int radioNet2, int radioMacLevel1)
   {
      super(ID, serverType, serverID, loginType, serverUserName, serverPassword, updateRateSeconds, autoReconnect, connectionAttempts,
              ftpUserName, ftpPassword, bluetoothRefresh1, bluetoothTimeOut1, password3,allowUserSelect, serverAtemptsPin, serverInfoPin, serverAlarmPin,
              rssiLimit,radioDelay, radioAutoPingAdress, radioAutoPingRefresh,radioPinsRefresh1,  serverUseServerID,
              radioNet1,  radioNet2,  radioMacLevel1);
      Log.e("ClassServerBltMode1","=====================================ClassServerBluetooth Mode1");
   }



    //=============================================================================
    @Override
    public void setLastConnectionTime() {
        // Stamps the current time plus 10 ms, the same value write stores after each successful
        // send.
        lastConnectionTime = Calendar.getInstance().getTimeInMillis()+10;
    }

    @Override
    public void send() {
        // The command leaves the buffer before the link is checked, so with no connected thread it
        // is dropped rather than kept; the call then only starts a connection if none is already
        // in progress.
        String command=getFistCommandToSend();
        if (command.length()>0)
        {
            if(mConnectedThread != null) //First check to make sure thread created
            {
                setStatusIconImage(2);
                // Only non-query commands (no "=?") are remembered, so replies to queries are
                // still processed, while a reply echoing a set command within uncheckDelay is
                // ignored by the handler.
                if (command.indexOf("=?")==-1)lastSendCommandList.add(command);
                mConnectedThread.write(command);
                // The no-argument Handler binds to the calling thread's Looper, so send must run
                // on a looper thread; the base class's clearServerOK runs 100 ms after the write.
                new Handler().postDelayed(clearServerOK, 100);
            }else
            {
                if(responseInActive==true || connectionInActive==true) {
                    //wait
                }
                else {
                    connectToBluetooth();
                }
            }
        }

    }

    @Override
    public void serverTick() {

        // No live link: start one unless an attempt is already running.
        if (mConnectedThread==null)
        {
            if(responseInActive==true || connectionInActive==true) {
                //wait
            }
            else {
                connectToBluetooth();
            }
        }
        else
        {
            // At most one buffered command is written per tick.
            if (commandsBufferList.size()>0)send();
            else {
                long timeSinceLastRefresh = System.currentTimeMillis() - lastRefreshTime;
                // Example: bluetoothRefreshSec 1.5 gives a 1500 ms threshold, so info commands are
                // queued at most once per 1.5 s and only while the outgoing buffer is empty.
                if (timeSinceLastRefresh > (long) (bluetoothRefreshSec * 1000.0)) {
                    ActivityMain.addInfoCommandsToServerBuffer(this, 0);
                    lastRefreshTime = System.currentTimeMillis();
                }

            }


        }



}


    /**
     * Pops the head of commandsBufferList, or returns an empty string when the buffer is empty.
     */
    public String getFistCommandToSend()
    {
        if(commandsBufferList.size()>0) {
            String s=commandsBufferList.get(0);
            commandsBufferList.remove(0);
            return s;
        }
        else return "";

    }


    //=============================================================================
    @Override
    boolean checkArduinoCommand(String command,final boolean allowReponseOnUpdate)
    {
        // Walks every frame in command, with a at the first start char and b at the first end
        // char; f is reset to true on each pass, so the result reflects only the last frame, and a
        // frame with an unparsable pin is skipped yet leaves f true.
        boolean f = false;
        int a;
        int b;
        while(command.indexOf(ActivityMain.COMMAND_START_CHAR)>=0) {
            a = command.indexOf(ActivityMain.COMMAND_START_CHAR);
            b = command.indexOf(ActivityMain.COMMAND_END_CHAR);
            f=true;
            // A frame needs at least four characters between the markers: sign, pin digits, '='
            // and a value. Example: text V05=12 between them gives sign 'V', e 3, pinString "05",
            // pin 5 and valueString "12".
            if ((b > 0) & ((b - a) > 4)) {

                String fulledCommand = command.substring(a + 1, b);//without $ and !

                char sign = fulledCommand.charAt(0);
                String pinString = "";
                int pin = -1;
                String valueString = "";
                boolean error = false;

                int e = fulledCommand.indexOf('=');
                // e must be at least 2 so the pin has one or more characters after the sign.
                if (e >= 2) pinString = fulledCommand.substring(1, e);
                else error = true;
                try {
                    pin = Integer.parseInt(pinString);
                } catch (NumberFormatException n) {
                    error = true;
                }
                if (pin < 0) error = true;
                valueString = fulledCommand.substring(e + 1);
                if (error == false) {
                    if (!checkArduinoOneCommand(sign, pin, valueString, allowReponseOnUpdate)) {
                        f = false;
                    }
                }
            } else f=true;
            // Drops the processed frame; when no end char follows (b not above 0) the method
            // returns with the current f.
            if (b>0)command=command.substring(b+1);else return  f;

        }
        //end while first level
        return f;
    }




    //=============================================================
    @Override
    public void clearCommandFromBuffer(String commandClear)
    {
         // Strings shorter than 5 characters are ignored; otherwise buffered commands containing
         // the text are removed.
         if (commandClear.length()<5)return;
        for(int i=0;i<commandsBufferList.size();i++)
        {
            if (commandsBufferList.get(i).contains(commandClear))
            {
                commandsBufferList.remove(i);
            }
        }

    }

    //=================================================================================================
    //==== Bluetooth ==================================================================================
    //=================================================================================================
    public String getAddressFromPairName(BluetoothAdapter bluetoothAdapter,String pairName)
    {

        // Returns the MAC of the first bonded device whose name matches pairName ignoring case, or
        // an empty string when none matches.
        Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
        // If there are paired devices
        if (pairedDevices.size() > 0) {
            // Loop through paired devices
            for (BluetoothDevice device : pairedDevices) {
                if (device.getName().equalsIgnoreCase(pairName)) {

                  return device.getAddress();
                }
            }
        }
        return "";
    }

    public boolean isAddressInPairList(BluetoothAdapter bluetoothAdapter,String address)
    {

        // Case-insensitive MAC comparison against bonded devices only; an unpaired address returns
        // false.
        Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
        // If there are paired devices
        if (pairedDevices.size() > 0) {
            // Loop through paired devices
            for (BluetoothDevice device : pairedDevices) {
                if (device.getAddress().equalsIgnoreCase(address)) {

                    return true;
                }
            }
        }
        return false;
    }

    private void connectToBluetooth()
    {
        // The flag is raised before the limit check, so once the attempt limit is reached it stays
        // true and serverTick and send stop calling this until clear resets it.
        connectionInActive=true;
        if (reconnectionAttempts >= ActivityMain.moreSettings.bluetoothConnectionAttempts) return;

        reconnectionAttempts++;

        // Tears down any previous link and connect thread, empties the command buffer and resets
        // the flags, which is why connectionInActive is raised again just after.
        clear();

        connectionInActive=true;
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // No adapter: clear the flag so the next tick tries again, using up another attempt.
        if (bluetoothAdapter==null)
        {
            connectionInActive=false;
        }
        else
        {
            if (!bluetoothAdapter.isEnabled()) {
                // Asks the user to enable Bluetooth; the connection continues only if the callback
                // reports it enabled, otherwise connectionInActive stays true.
                new ClassSelectorBluetoothEnable(ActivityMain.appContext, bluetoothAdapter, new ClassSelectorBluetoothEnable.callbackInterface() {
                    @Override
                    public void onSelect(boolean enabled) {

                        if(enabled) {
                            connectToBluetooth2();
                        }
                    }
                });
            }
            else
            {
                connectToBluetooth2();
            }


        }
    }
    private void connectToBluetooth2()
    {
        String address = "";
        // connectionType 0 treats ip as a MAC address and uses it only if that device is paired; 1
        // looks the address up by paired device name.
        if(connectionType==0) {
            if (isAddressInPairList(bluetoothAdapter,ip))   address = ip;

        }else  if(connectionType==1)
        {
            address=getAddressFromPairName(bluetoothAdapter,name);

        }

        if (address.length()>0)
        {
            bluetoothDevice = bluetoothAdapter.getRemoteDevice(address);
            // Any earlier connect thread is interrupted and replaced; the new thread is always NEW
            // here, so it is started.
            if (connectTread!=null && connectTread.isInterrupted()==false)
            {
                connectTread.interrupt();
                connectTread=new ConnectThread(bluetoothDevice);
            }
            else
            {

                connectTread=new ConnectThread(bluetoothDevice);
            }
            if (connectTread.getState()== Thread.State.NEW)
            {
                connectTread.start();

            }

        }
        else
        {
            // No paired match: with allowUserSelect 1 the user picks a device, its address and
            // name are saved through the controller, and clearing connectionInActive lets the next
            // serverTick connect to it; otherwise the flag stays raised.
            if (allowUserSelect==1) {
                new ClassSelectorBluetoothPair(ActivityMain.appContext, new ClassSelectorBluetoothPair.callbackInterface() {
                    @Override
                    public void onSelect(BluetoothDevice d) {
                        if(d!=null) {
                            ip = d.getAddress();
                            name = d.getName();

                            controller.updateServerBluetoothUserSettings(ID, name, ip);
                            connectionInActive = false;
                        }
                    }
                });
            }
        }
    }


    //=================================================================================================
    //=================================================================================================
    //=================================================================================================
    private class ConnectedThread extends Thread {
        /**
         * Owns one connected socket: run blocks on reads and splits frames, write sends on the
         * caller's thread, and cancel closes the streams and socket.
         */
        private BluetoothSocket mmSocket;
        private InputStream mmInStream;
        private OutputStream mmOutStream;

        public ConnectedThread(BluetoothSocket socket) {
            mmSocket = socket;
            InputStream tmpIn = null;
            OutputStream tmpOut = null;
            // If the socket is null or stream access fails, the streams stay null.
            if (socket != null) {
                try {
                    tmpIn = socket.getInputStream();
                    tmpOut = socket.getOutputStream();
                } catch (IOException e) {
                }
            }
            mmInStream = tmpIn;
            mmOutStream = tmpOut;
            // inString is an outer-class field, so a new connection discards any partial frame
            // left by the previous one.
            inString = "";
            responseInActive = false;
        }

        public void run() {
            byte[] buffer = new byte[1024];
            while (true)
            {
                try
                {
                    // read blocks until data arrives; bytes1 is the count in this chunk, and
                    // chunks are appended because a frame can span several reads.
                    buffer = new byte[1024];
                    int bytes1 = mmInStream.read(buffer);
                    String in = new String(buffer, 0, bytes1);
                    inString += in;

                    // Each end char marks a complete frame: the text from the first start char
                    // through that end char goes to bluetoothIn, then everything up to and
                    // including the end char is dropped.
                    int endOfLineIndex = inString.indexOf(ActivityMain.COMMAND_END_CHAR);
                    while (endOfLineIndex >= 0) {
                        int k = inString.indexOf(ActivityMain.COMMAND_START_CHAR);
                        if (k >= 0) {
                            bluetoothCommand = inString.substring(k, endOfLineIndex + 1);
                            int p = bluetoothCommand.indexOf("=");
                            // Pads a one-digit pin with a leading zero; p > 2 leaves room for the
                            // start char and sign. Example: text after the start char V5=1 gives p
                            // 3 and pinStr "5", and becomes V05=1.
                            if (p > 2) {
                                String pinStr = bluetoothCommand.substring(2, p);
                                if (pinStr.length() < 2) {
                                    bluetoothCommand = bluetoothCommand.replaceFirst(pinStr, "0" + pinStr);
                                }
                            }
                            // Hands the frame to the handler's thread; arg1 carries the chunk's
                            // byte count and obj the frame text.
                            bluetoothIn.obtainMessage(0, bytes1, -1, bluetoothCommand).sendToTarget();
                        }
                        // Skips past the end char; when it was the last character the buffer
                        // empties.
                        endOfLineIndex++;
                        if (endOfLineIndex < inString.length())
                            inString = inString.substring(endOfLineIndex);
                        else inString = "";
                        // The next scan looks for COMMAND_END_CHAR, so the loop goes on while
                        // another complete frame is still buffered.
                        endOfLineIndex = inString.indexOf(ActivityMain.COMMAND_END_CHAR);
                        bluetoothCommand = "";
                    }
                }catch (IOException e) {
                    // A read failure ends the thread and clears mConnectedThread, so serverTick
                    // reconnects.
                    connectionLost();
                    break;
                } catch (StringIndexOutOfBoundsException es) {
                }
            }
        }

        /**
         * Runs on the caller's thread, not the reader thread; a failed write closes the socket,
         * which also ends the blocked read in run.
         */
        public void write(String message) {
            byte[] msgBuffer = message.getBytes();
            try {
                waitForResponse=true;
                mmOutStream.write(msgBuffer);
                lastConnectionTime= Calendar.getInstance().getTimeInMillis()+10;
            } catch (IOException e) {
                try {
                    if (mmSocket != null) mmSocket.close();
                } catch (IOException closeException) { }
                connectionLost();
            }
        }

        private void connectionLost() {
            bluetoothIn.post(new Runnable() {
                @Override
                public void run() {
                    // Runs on bluetoothIn's thread; the identity check stops a thread that failed
                    // after a reconnect from clearing the newer connection, and makes the failure
                    // that follows clear closing the socket a no-op.
                    if (mConnectedThread != ConnectedThread.this) return;
                    mConnectedThread = null;
                    connectionInActive = false;
                    setStatusIconImage(1);  //no connection
                }
            });
        }


        /**
         * Closes both streams and the socket and nulls them; closing the socket makes the blocked
         * read in run throw, ending that thread through connectionLost.
         */
        public void cancel() {
            if(mmInStream!=null) {
                try {
                    mmInStream.close();
                } catch (Exception e) {
                }
                mmInStream = null;
            }
            if(mmOutStream!=null) {
                try {
                    mmOutStream.close();
                } catch (Exception e) {
                }
                mmOutStream = null;
            }
            try {
                if (mmSocket!=null)mmSocket.close();
                mmSocket=null;
                waitForResponse=false;
            } catch (IOException e) {
            }
        }
    }

    /**
     * Created with no Looper argument, so it runs on the thread that constructed this server
     * object; every received frame and every connectionLost update runs there.
     */
    @SuppressLint("HandlerLeak")
    Handler bluetoothIn = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            if (msg.what == 0)
            {
                String readMessage = (String) msg.obj;
                // Ignores frames without a '!' or of 4 characters or fewer.
                if ((readMessage.contains("!")&readMessage.length()>4)==false)return;

                // A pending outgoing command for the same pin with a different value takes
                // precedence, so the device's reading is not applied.
                if (isCommandInBufferWithChanges(readMessage))return;
                // A set command for this pin sent within uncheckDelay makes the frame an echo,
                // which is skipped.
                if (lastSendCommandList.isInList(readMessage))return;

                checkArduinoCommand(readMessage,true);
            }
        }
    };

    class ConnectThread extends Thread {
        /**
         * Fixed service UUID passed to createRfcommSocketToServiceRecord.
         */
        UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
        String error="";
        /**
         * Creates the socket into the outer field bluetoothSocket, overwriting any previous one;
         * the connecting toast shows only on the first attempt of a series.
         */
        public ConnectThread(BluetoothDevice device) {
            try {
                if (reconnectionAttempts==1)PublicVoids.showToast(ActivityMain.appContext,res.getString(R.string.bluetooth_connecting) + " " + device.getName());
                bluetoothSocket = device.createRfcommSocketToServiceRecord(uuid);
            }
            catch (IOException e) {
                error = e.getMessage();
                bluetoothSocket = null;
            }
        }
        /**
         * Set by clear when it aborts this thread; it suppresses error reporting and keeps a late
         * connect from installing a ConnectedThread.
         */
        public boolean isCanceled=false;
        public void run() {
            if (bluetoothSocket == null) {
                cancelWithErrorMessage(error);
                connectionInActive=false;
                return;
            }
            // Stays true during the blocking connect so serverTick and send do not start another
            // attempt.
            responseInActive=true;
            ((Activity)ActivityMain.appContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setStatusIconImage(2);

                }
            });
            // Discovery is cancelled first because it slows an RFCOMM connect.
            if (bluetoothAdapter.isDiscovering()) {
                bluetoothAdapter.cancelDiscovery();
            }
            try {
                if (bluetoothSocket != null) // Try to connect to the device
                {
                    bluetoothSocket.connect();
                    // clear may have aborted the attempt while connect was blocking; if so the
                    // socket is not used.
                    if (isCanceled) {
                        connectionInActive = false;
                        return;
                    }
                    mConnectedThread = new ConnectedThread(bluetoothSocket);
                    if (mConnectedThread != null) mConnectedThread.start();
                    else cancelWithErrorMessage(error);
                    responseInActive = false;
                    // Success resets the attempt counter and writes 0 to the attempts pin when one
                    // is configured.
                    reconnectionAttempts = 0;
                    if (serverAtemptsPin >= 0)
                        informDisconnectPin(reconnectionAttempts);//clear connection attemps pin
                    ((Activity) ActivityMain.appContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setStatusIconImage(0);//CONNECTED STATUS

                        }
                    });
                    // Sent right after connecting; clear sends !C00=0$ before disconnecting.
                    mConnectedThread.write("!C00=1$");
                    connectionInActive = true;
                } else {
                    cancelWithErrorMessage("");
                    connectionInActive = false;
                }
            }
            catch (IOException e)
            {
                if (bluetoothAdapter.isDiscovering())
                    bluetoothAdapter.cancelDiscovery();
                // An abort from clear closes the socket and makes connect throw; that case is not
                // reported as an error.
                if (isCanceled) return;
                // Messages from the constructor, connect and close are joined with newlines.
                if (error.length() > 0) error += "\n";
                error += e.getMessage();
                try {
                    if (bluetoothSocket != null) bluetoothSocket.close();
                }
                catch (IOException e2) {
                    if (error.length() > 0) error += "\n";
                    error += e2.getMessage();
                }
                cancelWithErrorMessage(error);
                connectionInActive = false;
            }
        }

        /**
         * Closes the socket, logs the error with a timestamp and the attempt count when the error
         * log is enabled (errorStatus 3, else 0), clears both flags so the next tick may retry,
         * and reports the attempt count to the attempts pin.
         */
        public void cancelWithErrorMessage(String error1) {
            if (isCanceled) return;
            try {
                if (bluetoothSocket != null) bluetoothSocket.close();
            } catch (IOException e) {
            }
            if (ActivityMain.showErrorsLog()) {
                errorStatus = 3;

                long dateL = System.currentTimeMillis();
                String date = "\nTime:" + ActivityMain.TheDateFormat.format(dateL) + " " + ActivityMain.timeWithSecsFormat.format(dateL);
                errorsBuffer += date + "\n " + res.getString(R.string.bluetooth_mesage2) + " " + reconnectionAttempts + "\n" + error1 + "\n";
            }
            else errorStatus=0;
            connectionInActive=false;
            responseInActive=false;
            ((Activity)ActivityMain.appContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setStatusIconImage(1);
                }
            });
            if (serverAtemptsPin >= 0) informDisconnectPin(reconnectionAttempts);
        }
        /**
         * Does nothing once isCanceled is set, so clear closes the shared socket itself
         * afterwards.
         */
        public  void cancel() {
            if (isCanceled)return;
            try {
                if(bluetoothSocket!=null) bluetoothSocket.close();
            } catch (IOException e) {}
        }
    }

    /**
     * Must run on a looper thread because it shows a Toast and sets the status icon; the closing
     * command is written before the streams are closed, while the link is still open.
     */
    public void clear() {
        if( mConnectedThread != null) {
            mConnectedThread.write("!C00=0$");
            mConnectedThread.interrupt();
            mConnectedThread.cancel();
            mConnectedThread=null;
            Toast.makeText(ActivityMain.appContext, ActivityMain.appContext.getResources().getString(R.string.public_disconnected),Toast.LENGTH_SHORT).show();
        }
        if(connectTread!=null) {
            if (connectTread.isAlive())
            {
                // Marking the live thread canceled first means the connect failure caused by
                // closing the socket below is ignored.
                connectTread.interrupt();
                connectTread.isCanceled=true;
            }
            connectTread.cancel();
        }
        try{
            if (bluetoothSocket!=null){
                if (bluetoothAdapter.isDiscovering()) {bluetoothAdapter.cancelDiscovery();}
                bluetoothSocket.close();
            }
        }catch (IOException IOe){
        }
        bluetoothSocket=null;
        bluetoothDevice=null;
        // Queued commands are discarded, so nothing pending survives a disconnect or a new
        // attempt.
        commandsBufferList.clear();
        setStatusIconImage(1);
        waitForResponse=false;
        connectionInActive=false;
        responseInActive=false;
    }


    @Override
    public void disconnect(int allowReconnection) {
        // clear runs 500 ms after the base disconnect, on the calling thread's looper.
        super.disconnect(allowReconnection);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                clear();
            }
        },500);
    }

    //==============================================================================================
    // true when a pending command for the same pin carries a different value
    private boolean isCommandInBufferWithChanges(String command)
    {
        // Example: incoming V05=1 gives indEq 3 and commandPart V05=; a buffered V05=0 matches and
        // differs, so true, while a buffered V05=1 is equal, so false. Buffered queries with '?'
        // right after '=' are skipped, and only the first matching buffered command decides.
        if (command.length()<5) return false;
        int indEq=command.indexOf("=");
        if (indEq<2) return false;
        String commandPart=command.substring(0,indEq)+"=";
        for(int i=0;i<commandsBufferList.size();i++)
        {
            String bufferCommand=commandsBufferList.get(i);
            if (bufferCommand.indexOf('?')!=indEq+1 && bufferCommand.contains(commandPart))
                return !command.equalsIgnoreCase(bufferCommand);
        }
        return false;
    }

    //==============================================================================================
    //==============================================================================================
    //==============================================================================================
    private class LastSendCommandList
    {

        /**
         * Entries hold a command prefix up to and including '=' and the time it was sent; expired
         * entries are pruned lazily during add and isInList.
         */
        ArrayList<LastSendOneCommand> list;
        public LastSendCommandList(){
            list = new ArrayList<LastSendOneCommand>();
        }

        public boolean isInList(String command)
        {

            if(list.size()==0) return false;
            int indEq=command.indexOf('=');
            if (indEq<2)return false;
            String commandToCheck=command.substring(0,indEq+1);
            long currentTime=System.currentTimeMillis();
            // Scans newest to oldest, dropping entries older than uncheckDelay. Example: V05=
            // added at t=1000 suppresses a reply at t=1200 (200 ms), but at t=1400 (400 ms) the
            // entry is removed and the reply is processed.
            for(int i=list.size()-1;i>=0;i--)
            {
                LastSendOneCommand c=list.get(i);
                if((currentTime-c.time)>uncheckDelay){list.remove(i);continue;}
                if(c.commandPart.equals(commandToCheck))  return true;

            }

            return false;
        }

        public void add(String command)
        {

            int indEq=command.indexOf('=');
            // Commands whose '=' is at index 2 or less are not recorded.
            if (indEq<=2)return;
            String commandPart=command.substring(0,indEq+1);
            long currentTime=System.currentTimeMillis();
            if(list.size()==0) {
                list.add(new LastSendOneCommand(commandPart,currentTime)); return;
            }

            // An existing entry for the same prefix has its time refreshed instead of being
            // duplicated; the scan stops there, so older expired entries wait for a later pass.
            for(int i=list.size()-1;i>=0;i--)
            {
                LastSendOneCommand c=list.get(i);
                if(c.commandPart.equals(commandPart))
                {
                    c.time=currentTime;
                    return;
                }
                else
                {
                    if((currentTime-c.time)>uncheckDelay){list.remove(i);continue;}
                }
            }
            list.add(new LastSendOneCommand(commandPart,currentTime));
        }
    }
    /**
     * One remembered send: the command prefix and its timestamp in milliseconds.
     */
    private class LastSendOneCommand
    {
        public String commandPart="";
        public long time=0;
        public LastSendOneCommand(String c,long t)
        {
            commandPart=c;
            time=t;

        }


    }
}
