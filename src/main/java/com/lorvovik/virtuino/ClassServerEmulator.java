/*
 * Emulates a Virtuino board inside the app, answering commands from values the emulator produces
 * itself instead of from real hardware. Local polling goes serverTick → send →
 * checkArduinoCommand, where value requests for analog pins refresh the pin through emulatorPlay
 * from counters, the clock, the battery or the static sensor fields in ActivityMain. When
 * extraStatus is 1, settingsChanged also starts a background SocketServerThread. That thread feeds
 * each HTTP GET path through createServerResponse and executeReceivedCommand, reading and writing
 * the same inherited pin and memory stores. The socket, the thread reference and the counters are
 * instance fields shared by these paths, and closing serverSocket is what ends the server thread.
 */
package com.lorvovik.virtuino;

import android.app.Activity;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Calendar;

public class ClassServerEmulator extends ClassServer {

    /**
     * Sent back as the value of every 'C' (firmware) command, after the zero-padded pin number.
     */
    static String firmwareCode = "5.0 - Virtuino Emulator";



    public static int memorySize_V = 32; // memory size





    //start errors
    static String COMMAND_ERROR = "E00=";      // ERROR INDICATOR
    /**
     * Codes placed after COMMAND_ERROR by getErrorCommand, so ERROR_SIZE produces the start char,
     * "E00=4" and the end char.
     */
    static byte ERROR_PIN = 1;// PIN ERROR
    static byte ERROR_VALUE = 2;// COMMAND VALUE ERROR
    static byte ERROR_TYPE = 3;// COMMAND TYPE ERROR
    static byte ERROR_SIZE = 4;// ERROR COMMAND SIZE
    static byte ERROR_PASSWORD = 5;// ERROR PASSWORD
    static byte ERROR_COMMAND = 6;// ERROR COMMAND FAULTY
    static byte ERROR_UNKNOWN = 7;// ERROR COMMAND UNKNOWN

    
    //variables
      //emulator counters
     int  kA0=1;
     /**
      * kA0 and kA1 hold the current direction (+1 or -1) of the two triangle-wave counters that
      * emulatorPlay drives on analog pins 0 and 1.
      */
     int  counterA0=0;
     int  kA1=1;
     int  counterA1=0;
     /**
      * Time in ms of the last battery read, so pin 2 is refreshed at most once every 10 seconds.
      */
     long batteryTimeOld=0;
     long timeNow=0;
    /**
     * Set in the constructor; pin 4 reports the milliseconds elapsed since this moment.
     */
    long connectionTimeStart = 0;
    long storedTime=0;

    // server time limit
    ServerSocket serverSocket;                          // The ServerSocket we'll use for accepting new connections
    /**
     * Replaced with a new SocketServerThread on each restart in settingsChanged, and set to null
     * on stop or disconnect.
     */
    Thread socketServerThread = null;
    long serverStartTime = 0;				           // Start time of the running server
    long serverLimmit = 1800000;// limit server time 30 minutes*60seconds*1000milliseconds

    // shake detection state
    private double mAccelCurrent = 9.806650161743164;
    /**
     * Both magnitudes start at standard gravity, about 9.81, so the first pin 9 reading compares
     * against a device at rest rather than against zero.
     */
    private double mAccelLast = 9.806650161743164;
    /**
     * Smoothed change in acceleration magnitude reported on pin 9; it decays by 10% per request
     * while the magnitude stays steady.
     */
    private double mAccel = 0.0;



    /**
     * Records the connection start time, seeds the shared sensor fields and fixes analog pins 34
     * to 36; all parameters are passed unchanged to ClassServer.
     */
    public ClassServerEmulator(int theID, int theConnectionType, String theName, int thePort, String thePassword, String theIP, int theBoardID, int theBoardID2, int theBoardOS, String theLocation, String theUsername, double theLatitude, int theLongitude, String theAbout, int theMaxConnections, int theCheckDelay, int theResponseDelay, int theStartCommandType, double theRangeTOP, double theRangeBOTTOM, int theRound, int theRemotePin, int theDevieBaudRate, int theDataReadSpeed, int theMaxCommandSize, int theMaxResponseSize, int theNumberOfDigitalPins) {
        super(theID, theConnectionType, theName, thePort, thePassword, theIP, theBoardID, theBoardID2, theBoardOS, theLocation, theUsername, theLatitude, theLongitude, theAbout, theMaxConnections, theCheckDelay, theResponseDelay, theStartCommandType, theRangeTOP, theRangeBOTTOM, theRound, theRemotePin, theDevieBaudRate, theDataReadSpeed, theMaxCommandSize, theMaxResponseSize, theNumberOfDigitalPins);
        connectionTimeStart = Calendar.getInstance().getTimeInMillis();
        ActivityMain.instrumentDateFormat[1].format(Long.valueOf(Calendar.getInstance().getTimeInMillis()));
        ActivityMain.instrumentDateFormat[1].format(Long.valueOf(connectionTimeStart));

        // initialize sensors
        ActivityMain.sensorValue_accelerometer[0] = 0.0000001;
        ActivityMain.sensorValue_accelerometer[1] = 0.0000001;
        ActivityMain.sensorValue_accelerometer[2] = 0.0000001;
        ActivityMain.sensorValue_proximity = 0.0000001;
        ActivityMain.sensorValue_light = 0.0000001;
        ActivityMain.sensorValue_magetometer[0] = 0.0000001;
        ActivityMain.sensorValue_magetometer[1] = 0.0000001;
        ActivityMain.sensorValue_magetometer[2] = 0.0000001;
        ActivityMain.sensorValue_gyroscope[0] = 0.0000001;
        ActivityMain.sensorValue_gyroscope[1] = 0.0000001;
        ActivityMain.sensorValue_gyroscope[2] = 0.0000001;
        ActivityMain.sensorValue_orientation[0] = 0.0000001;
        ActivityMain.sensorValue_orientation[1] = 0.0000001;
        ActivityMain.sensorValue_orientation[2] = 0.0000001;
        ActivityMain.sensorValue_gravity[0] = 0.0000001;
        ActivityMain.sensorValue_gravity[1] = 0.0000001;
        ActivityMain.sensorValue_gravity[2] = 0.0000001;
        ActivityMain.sensorValue_linearAccelerator[0] = 0.0000001;
        ActivityMain.sensorValue_linearAccelerator[1] = 0.0000001;
        ActivityMain.sensorValue_linearAccelerator[2] = 0.0000001;
        ActivityMain.sensorValue_preassure = 0.0000001;
        ActivityMain.sensorValue_ambientTemperature = 0.0000001;
        ActivityMain.sensorValue_relativeHumidity = 0.0000001;
        ActivityMain.sensorValue_temperature = 0.0000001;


        // emulatorPlay has no case for pins 34, 35 and 36, so they keep these constant values 0, 1
        // and 2.
        this.setAnalogvalue(34,0);
        this.setAnalogvalue(35,1);
        this.setAnalogvalue(36,2);

    }


    @Override
    public void initVirtualMenory() {
        // Sizes the analog memory to ActivityMain.numberOfAnalogMemoryValues, filling every slot
        // with value 0.0000001.
        virtualMemoryAnalog_stateUnit = new ClassValueUnit[ActivityMain.numberOfAnalogMemoryValues];
        for (int i = 0; i < ActivityMain.numberOfAnalogMemoryValues; i++)
            virtualMemoryAnalog_stateUnit[i] = new ClassValueUnit(0.0000001, 0);

        // The second loop then assigns every slot again: indices below the list size take the
        // controller's starting value object at that index, and the rest get a new
        // ClassValueUnit(0, 0).
        ArrayList<ClassValueUnit> startingValues = controller.getServerStartingValues();
        int startingValuesSize = startingValues.size();
        for (int i = 0; i < ActivityMain.numberOfAnalogMemoryValues; i++) {
            if (i < startingValuesSize) virtualMemoryAnalog_stateUnit[i] = startingValues.get(i);
            else virtualMemoryAnalog_stateUnit[i] = new ClassValueUnit(0, 0);
        }
    }

    /**
     * Refreshes the stored value of one analog pin just before it is reported; called from
     * checkArduinoCommand when an 'A' command asks for a value. Pins without a case, such as 15,
     * 19 and anything above 43, keep their stored value.
     */
    private void emulatorPlay(int pin) {
        timeNow = Calendar.getInstance().getTimeInMillis();
        switch (pin) {
            case 0:
                // Steps by 10 per request: 0, 10, ..., 1020, then 1030 is clamped to 1023 and the
                // direction reverses; going down, 1023 - 1020 = 3 is below 10, so it resets to 0
                // and climbs again.
                counterA0 += (kA0 * 10);
                if (counterA0 > 1023) {
                    kA0 = -1;
                    counterA0 = 1023;
                } else if (counterA0 < 10) {
                    kA0 = 1;
                    counterA0 = 0;
                }
                setAnalogvalue(0, counterA0);
                break;
            case 1:
                // Same wave as pin 0 but with a step of 1: it clamps at 1023 when it reaches 1024
                // and at 0 when it reaches -1.
                counterA1 += (kA1 );
                if (counterA1 > 1023) {
                    kA1 = -1;
                    counterA1 = 1023;
                } else if (counterA1 < 0) {
                    kA1 = 1;
                    counterA1 = 0;
                }
                setAnalogvalue(1, counterA1);
                break;
            case 2: // battery
                // BATTERY_PROPERTY_CAPACITY is only read on API 21 and above and only when more
                // than 10000 ms have passed, so between reads, and always on older devices, pin 2
                // keeps its previous value.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && timeNow-batteryTimeOld > 10000) {
                    setAnalogvalue(2, ActivityMain.batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY));
                    batteryTimeOld=timeNow;
                }
                break;
            case 3: //time
                // Current wall-clock time in epoch milliseconds.
                setAnalogvalue(3, Long.valueOf(timeNow));
                break;
            case 4:// time from connection establishing
                setAnalogvalue(4, (timeNow - connectionTimeStart));
                break;
            case 5: // random number 0-100
                // Random integer from PublicVoids.getRandomNumber with the bounds 0 and 100.
                int valuePin5 = PublicVoids.getRandomNumber(0, 100);
                setAnalogvalue(5, valuePin5);

            case 6:
                setAnalogvalue(6, ActivityMain.sensorValue_accelerometer[0]);
                break;
            case 7:
                setAnalogvalue(7, ActivityMain.sensorValue_accelerometer[1]);
                break;
            case 8:
                setAnalogvalue(8, ActivityMain.sensorValue_accelerometer[2]);
                break;
            case 9: {
                // Shake estimate: the magnitude of the accelerometer vector is compared with the
                // previous request's magnitude, and mAccel = 0.9 * mAccel + delta. For example,
                // with mAccel 0 and the magnitude going from 9.81 to 12.81, delta is 3 and pin 9
                // reads 3. If the next request sees 12.81 again, it reads 2.7.
                final float alpha = 0.9f;
                mAccelLast = mAccelCurrent;
                mAccelCurrent = Math.sqrt(ActivityMain.sensorValue_accelerometer[0] * ActivityMain.sensorValue_accelerometer[0] + ActivityMain.sensorValue_accelerometer[1] * ActivityMain.sensorValue_accelerometer[1] + ActivityMain.sensorValue_accelerometer[2] * ActivityMain.sensorValue_accelerometer[2]);
                double delta = mAccelCurrent - mAccelLast;
                mAccel = mAccel * alpha + delta;
                setAnalogvalue(9, mAccel);
            }
            break;
            case 10:
                setAnalogvalue(10, ActivityMain.sensorValue_proximity);
                break;
            case 11:
                setAnalogvalue(11, ActivityMain.sensorValue_light);
                break;
            case 12:
                setAnalogvalue(12, ActivityMain.sensorValue_magetometer[0]);
                break;
            case 13:
                setAnalogvalue(13, ActivityMain.sensorValue_magetometer[1]);
                break;
            case 14:
                setAnalogvalue(14, ActivityMain.sensorValue_magetometer[2]);
                break;


            // Pins 15 and 19 have no case, so between the magnetometer and gravity groups only
            // gyroscope (16 to 18) and orientation (20 to 22) are mapped.
            case 16:
                setAnalogvalue(16, ActivityMain.sensorValue_gyroscope[0]);
                break;
            case 17:
                setAnalogvalue(17, ActivityMain.sensorValue_gyroscope[1]);
                break;
            case 18:
                setAnalogvalue(18, ActivityMain.sensorValue_gyroscope[2]);
                break;

            case 20:
                setAnalogvalue(20, ActivityMain.sensorValue_orientation[0]);
                break;
            case 21:
                setAnalogvalue(21, ActivityMain.sensorValue_orientation[1]);
                break;
            case 22:
                setAnalogvalue(22, ActivityMain.sensorValue_orientation[2]);
                break;


            case 23:
                setAnalogvalue(23, ActivityMain.sensorValue_gravity[0]);
                break;
            case 24:
                setAnalogvalue(24, ActivityMain.sensorValue_gravity[1]);
                break;
            case 25:
                setAnalogvalue(25, ActivityMain.sensorValue_gravity[2]);
                break;


            case 26:
                setAnalogvalue(26, ActivityMain.sensorValue_linearAccelerator[0]);
                break;
            case 27:
                setAnalogvalue(27, ActivityMain.sensorValue_linearAccelerator[1]);
                break;
            case 28:
                setAnalogvalue(28, ActivityMain.sensorValue_linearAccelerator[2]);
                break;


            case 29:
                setAnalogvalue(29, ActivityMain.sensorValue_preassure);
                break;
            case 30:
                setAnalogvalue(30, ActivityMain.sensorValue_ambientTemperature);
                break;
            case 31:
                setAnalogvalue(31, ActivityMain.sensorValue_relativeHumidity);
                break;
            case 32:
                setAnalogvalue(32, ActivityMain.sensorValue_temperature);
                break;

            case 33: // random number 0-100
                int valuePin33 = PublicVoids.getRandomNumber(0, 100);
                setAnalogvalue(33, valuePin33);
                break;
            // Pins 37 to 43 split timeNow into calendar fields in the device's default time zone
            // and locale.
            case 37: {//seconds convertion
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(timeNow);
                setAnalogvalue(37, calendar.get(Calendar.SECOND));

            }
            break;
            case 38: {//minutes convertion
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(timeNow);
                setAnalogvalue(38, calendar.get(Calendar.MINUTE));

            }
            break;
            case 39: {//hours convertion
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(timeNow);
                // HOUR_OF_DAY uses the 24-hour clock, 0 to 23.
                setAnalogvalue(39, calendar.get(Calendar.HOUR_OF_DAY));

            }
            break;
            case 40: {//day of month convertion
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(timeNow);
                setAnalogvalue(40, calendar.get(Calendar.DAY_OF_MONTH));

            }
            break;
            case 41: {//day of week convertion
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(timeNow);
                // Calendar numbers days of the week from SUNDAY = 1 to SATURDAY = 7.
                setAnalogvalue(41, calendar.get(Calendar.DAY_OF_WEEK));

            }
            break;
            case 42: {//month convertion
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(timeNow);
                // Calendar.MONTH counts from 0, so the +1 reports January as 1 and December as 12.
                setAnalogvalue(42, calendar.get(Calendar.MONTH) + 1);

            }
            break;
            case 43: {//year convertion
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(timeNow);
                setAnalogvalue(43, calendar.get(Calendar.YEAR));

            }
            break;
            default:
                break;
        }
    }

    /**
     * Restarts or stops the embedded HTTP server after the base class applies the new settings.
     * Closing the old serverSocket makes its blocked accept() throw, which ends the old thread's
     * loop before the new thread opens the port.
     */
    @Override
    public void settingsChanged() {
        super.settingsChanged();
        if(extraStatus==1 ) {

            // An ip of 8 characters or fewer is treated as unusable: the server is not started and
            // an error toast is shown instead.
            if (ip.length() > 8) {

                if (serverSocket != null)
                    try {
                        serverSocket.close();
                    } catch (IOException e) {
                    }
                socketServerThread = null;
                socketServerThread = new Thread(new SocketServerThread());
                socketServerThread.start();
                serverStartTime = Calendar.getInstance().getTimeInMillis();
            } else PublicVoids.showToast(ActivityMain.appContext, ActivityMain.appContext.getResources().getString(R.string.server_emulator_error_ip));
        }
        else {
            // With extraStatus not 1, the server is only stopped; closing the socket makes the
            // running thread leave its accept loop.
            if (serverSocket != null)  try {serverSocket.close();    } catch (IOException e) { }
            socketServerThread=null;
        }
    }


    /**
     * Both this runnable and the handler set the status icon to image 2; the handler does so only
     * for messages whose arg1 is 1, and returns false so the message is not marked as handled.
     */
    public Runnable setServerIcon = new Runnable() {  @Override public void run() { setStatusIconImage(2); } };
    Handler handler=new Handler(   new Handler.Callback() {
    @Override public boolean handleMessage(Message message) {
        if(message.arg1==1){  setStatusIconImage(2);   }
        return false;
    } });



    /**
     * Accepts and serves connections one at a time on a single thread: it reads request lines
     * until one contains "GET /", answers with a plain HTTP/1.0 200 page holding the command
     * replies, and closes the socket. Then it waits for the next client.
     */
    private class SocketServerThread extends Thread {
        /**
         * Holds the latest line read; reset to an empty string when a client closes its connection
         * without sending a GET line.
         */
        String     lineBuffer="";
        @Override
        public void run() {
            Socket socket=null;

            try {
                // ServerSocket(port) listens on all local interfaces; a port outside 0 to 65535
                // throws the IllegalArgumentException handled below.
                serverSocket = new ServerSocket(port);
                ((Activity) ActivityMain.appContext).runOnUiThread(new Runnable() {
                    // The toast goes through runOnUiThread because Android toasts must be shown
                    // from the UI thread, not from this worker thread.
                    @Override
                    public void run() {PublicVoids.showToast(ActivityMain.appContext, "Server started at\nPort:"+serverSocket.getLocalPort()+"\nIP:"+ip);
                    }
                });
                // Runs until accept() or stream setup throws an IOException, which happens when
                // settingsChanged or disconnect closes serverSocket; the outer catch then ends the
                // thread.
                while (true) {
                    socket = serverSocket.accept();
                    BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                    PrintWriter out = new PrintWriter(socket.getOutputStream());



                    try {
                    boolean getLineFound=false;//  read lines until the GET request line is found
                    do {
                            // readLine returns null at end of stream, which is how a client that
                            // disconnects early is detected.
                            lineBuffer = in.readLine();
                            if (lineBuffer == null) {
                                // client closed the connection without a request
                                lineBuffer = "";
                                socket.close();
                                break;
                            }
                            int startIndexGET = lineBuffer.indexOf("GET /");

                            if (startIndexGET >= 0) {
                                getLineFound=true;
                                // Everything after "GET /" is passed on, including the trailing "
                                // HTTP/1.x" text; createServerResponse removes that tail by
                                // cutting after the last command end char.
                                String command=createServerResponse(lineBuffer.substring(startIndexGET+5));
                                // send response
                                out.println("HTTP/1.0 200 OK");
                                out.println("Content-Type: text/html");
                                out.println("");
                                out.println(command);
                                out.flush();

                                socket.close();
                            }

                    }while(!getLineFound);
                    } catch (IOException e) {
                        // An I/O error on one client only closes that client's socket; the outer
                        // while loop keeps accepting.
                        try { socket.close(); } catch (IOException e2) { }
                    }


                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (SecurityException e) {
                PublicVoids.showToast(ActivityMain.appContext,"Error Port can't be opened");
            } catch (IllegalArgumentException e) {
                PublicVoids.showToast(ActivityMain.appContext,"Error Port Number");
            }
        }

        /**
         * Only drops the reference to the socket; it does not close it, so a blocked accept()
         * keeps waiting.
         */
        public void cancel() {
            if (serverSocket != null) {
                serverSocket = null;
            }
        }
    }


    /**
     * Stops the HTTP server by closing its socket, which ends the accept loop in
     * SocketServerThread; the reason argument is not used here.
     */
    @Override
    public void disconnect(int reason) {
        socketServerThread=null;
        if(serverSocket!=null) try {
            serverSocket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }




    /**
     * Lets V-memory values switch other servers: for each configured pin, a change to exactly
     * valueOFF removes serverID from the enabled servers, and a change to exactly valueON connects
     * it. For example, with ON = 1 and OFF = 0, going 0 → 1 connects once, and repeated 1s do
     * nothing. Any other new value is only remembered.
     */
    private void checkServerConnectionPins() {
        if(ActivityMain.serverConnectionPinsList.size()==0) return;

        for(int i=0;i< ActivityMain.serverConnectionPinsList.size();i++){
            ClassServerConnectionPinData pinData= ActivityMain.serverConnectionPinsList.get(i);
            // pinData.pin indexes virtualMemoryAnalog_stateUnit directly, so it must be below
            // numberOfAnalogMemoryValues.
            double value=virtualMemoryAnalog_stateUnit[pinData.pin].value;
            if(value!=pinData.lastValue){
                if(value==pinData.valueOFF){
                    ActivityServers.clearServerFromEnabledserversList(pinData.serverID);
                }else if(value==pinData.valueON) {
                    ActivityMain.connectServer(pinData.serverID);
                }
                pinData.lastValue=value;
            }
        }
    }


    // Check if is te moment to send data to android
    @Override
    public void serverTick() {
        // Connection pins are checked on every tick, not only when isTimeToSend allows a send.
        checkServerConnectionPins();
        if(isTimeToSend()){
            // Info commands are queued first, so the buffer may be non-empty even when no user
            // commands are pending.
            ActivityMain.addInfoCommandsToServerBuffer(this,0);
            if (commandsBufferList.size() > 0) {
                send();
            }
        }
    }







    /**
     * No network traffic happens here: the queued commands are executed locally against the
     * emulated pins and memory.
     */
    @Override
    public void send() {
        String bufferToSend = getBufferCommandToSend();
        // execute the commands into the buffer
        checkArduinoCommand(bufferToSend, false);
    }


 /**
  * Walks the buffer one command at a time, from a start char to the next end char, and removes
  * requests and rejected commands from the buffer. The result is the last executed command's
  * approval; it is false when the buffer has no start char, and stays true after a command too
  * short to run.
  */
 @Override
    boolean checkArduinoCommand(String bufferToSend,boolean importantCommad) {

         boolean commandApproved = false;
         while (bufferToSend.indexOf(ActivityMain.COMMAND_START_CHAR) >= 0) {

             int startChar = bufferToSend.indexOf(ActivityMain.COMMAND_START_CHAR);
             int endChar = bufferToSend.indexOf(ActivityMain.COMMAND_END_CHAR);
             commandApproved = true;
             // At least five positions between start and end chars are needed, so the shortest
             // accepted body is four characters, such as "V1=5".
             boolean checkOneCommand = (endChar > 0) & ((endChar - startChar) > 4);
             if (checkOneCommand) {

                 String command = bufferToSend.substring(startChar + 1, endChar);
                 char commandType = command.charAt(0);
                 int equalsCharIndex = command.indexOf("=");
                 String pinString = command.substring(1, equalsCharIndex);
                 if (equalsCharIndex >= 2) {
                     // A pin that does not parse as an integer stays -1 and is passed on as -1.
                     int pin = -1;try { pin = Integer.parseInt(pinString); }catch (NumberFormatException e) { }
                     String commandValue = command.substring(equalsCharIndex + 1);

                     // A value ending in '?' is a read request: the command is removed from the
                     // buffer, 'A' pins get a fresh value from emulatorPlay, and the method
                     // returns false at once, so later commands in this buffer wait for the next
                     // send.
                     if (commandValue.endsWith("?"))// this is just a request of the value measuredValues ignore
                     {
                         clearCommandFromBuffer(ActivityMain.COMMAND_START_CHAR + command + ActivityMain.COMMAND_END_CHAR);
                         if (commandType == 'A') {
                             emulatorPlay( pin);
                         }
                         return false;
                     }
                     // Writes are handled by checkArduinoOneCommand from ClassServer; false
                     // removes the command from the buffer, and true records the time of the last
                     // connection.
                     commandApproved = checkArduinoOneCommand(commandType, pin, commandValue,false);

                     if (commandApproved==false) clearCommandFromBuffer(ActivityMain.COMMAND_START_CHAR + command + ActivityMain.COMMAND_END_CHAR);
                     else setLastConnectionTime();
                 }
             }

             // With no end char left, the rest cannot hold a complete command, so the scan stops
             // instead of looping.
             if (endChar <= 0) break;
             bufferToSend = bufferToSend.substring(endChar+1);
         }
         return commandApproved;
    }


 /**
  * Parses an HTTP path made of an optional password, then commands each wrapped in start and end
  * chars. It returns all replies joined in order, with one error command in place of each command
  * that fails a check, or a single size or password error for the whole request.
  */
 String createServerResponse(String data) { //buffer with a lot of commands
     String response="";
     // The text must reach an end char beyond index 5, otherwise the whole request is rejected
     // with ERROR_SIZE; cutting after the last end char drops the " HTTP/1.x" tail.
     int endChar = data.lastIndexOf(ActivityMain.COMMAND_END_CHAR);
     boolean checkOneCommand = (endChar > 5); //* some commands size is 5 char (D01=1) minimum command send
     if (!checkOneCommand) {  return getErrorCommand(ERROR_SIZE);   } // if wrong command send error message to user
     data = data.substring(0, endChar + 1);

     //verify password
     int passIndex = data.indexOf(ActivityMain.COMMAND_START_CHAR);
     String passwords = "";
     // Text before the first start char is the password; a start char at index 0 means no password
     // was sent, leaving passwords empty.
     if (passIndex > 0) { passwords = data.substring(0, passIndex);}
     // An empty configured password accepts any request; otherwise the prefix must match exactly.
     if ((password.length() == 0) || passwords.equals(password)) {
     } else
          return getErrorCommand(ERROR_PASSWORD); // if the password is wrong send Error message to android
     //verify errors

     do {
         int startChar = data.indexOf(ActivityMain.COMMAND_START_CHAR);//>0;//; Start search for findSecondChar
         if (startChar < 0)   break;// end of commands
         endChar = data.indexOf(ActivityMain.COMMAND_END_CHAR);
         // Here the body must be at least five characters, such as "D01=1"; a shorter command adds
         // ERROR_SIZE but the loop still moves past it.
         checkOneCommand = (endChar - startChar) > 5; //* some commands size is 5 char (D01=1) minimum command send
         if (!checkOneCommand) {
             response += getErrorCommand(ERROR_SIZE);
         } else { // if wrong command send error message to user
             String command = data.substring(startChar + 1, endChar);
             // check commands
             char commnandType=getCommandType(command);
             if (commnandType == 'E') {
                 response += getErrorCommand(ERROR_TYPE);
             } else {
                 int pin=getCommandPin(command);
                 if (pin == -1) {
                     response += getErrorCommand(ERROR_PIN);
                 } else {
                     int indexOfQuestionMark = command.indexOf('?');
                     // A '?' at index 3 to 7 marks a read: for "V12=?" it sits at 4. The value is
                     // taken from index 4 onward, which is just after '=' when the pin has two
                     // digits, so "V12=25" yields "25".
                     boolean isQuestionCommand=(indexOfQuestionMark < 8) & (indexOfQuestionMark > 2);
                     response+=executeReceivedCommand(commnandType,pin,command.substring(4),isQuestionCommand);
                 }
             }
         }
         data = data.substring(endChar + 1);

     } while (true);
     return response;
 }


    /**
     * Runs one parsed command against the emulator state and builds its reply in the same framed
     * format, read back from storage after any write. Pins are padded to two digits (pin 5 becomes
     * "05"), and any type with no case keeps the ERROR_UNKNOWN reply.
     */
    String executeReceivedCommand( char commnandType, int pin,String value,boolean isQuestionCommand) {

        String command = getErrorCommand(ERROR_UNKNOWN);
        String pinStr="";
        if(pin<10) pinStr="0"+pin; else pinStr=""+pin;
        double val = 0;
        switch (commnandType) {
            // A digital input request is answered from the same digital IO store but labelled 'Q'
            // in the reply.
            case 'I':// digital input, answered as Q
                // check if this pin is available
                if (   ClassArduinoBoardSettings.isDigitalPinCorrect(boardID, pin,boardID2)) {
                    val=this.getDigitalIOValue(pin);
                    command = ActivityMain.COMMAND_START_CHAR + "" + "Q" + pinStr + "=" + String.valueOf((int) val);
                    command += ActivityMain.COMMAND_END_CHAR;
                } else
                    command = getErrorCommand(ERROR_PIN);// if wrong send error message to user
                break;
            case 'Q':// digital output
                if (   ClassArduinoBoardSettings.isDigitalPinCorrect(boardID, pin,boardID2)) {
                    if(isQuestionCommand) {
                        val =this.getDigitalIOValue(pin);
                        command = ActivityMain.COMMAND_START_CHAR + "" + commnandType + pinStr + "=" + String.valueOf((int) val);
                        command += ActivityMain.COMMAND_END_CHAR;
                    }else {
                        // Only exactly 0 or 1 is written; a value that does not parse becomes 1E-7
                        // in getCommandValue and therefore gives ERROR_VALUE.
                        val = getCommandValue(value);
                        if (val != 0 && val != 1) {
                            command = getErrorCommand(ERROR_VALUE);
                        } else {
                            this.setDigitalIOValue(pin, val);
                            val =this.getDigitalIOValue(pin);
                            command = ActivityMain.COMMAND_START_CHAR + "" + commnandType + pinStr + "=" + String.valueOf((int) val);
                            command += ActivityMain.COMMAND_END_CHAR;
                        }
                    }

                } else
                    command = getErrorCommand(ERROR_PIN);// if wrong send error message to user
                break;
            case 'O':// Pulse width modulation
                if (   ClassArduinoBoardSettings.isPWMcorrect(boardID, pin,boardID2))
                    if(isQuestionCommand) { val =this.getDigitalIOValue(pin);command = ActivityMain.COMMAND_START_CHAR + "" + commnandType + pinStr + "=" + String.valueOf((int) val);command += ActivityMain.COMMAND_END_CHAR;
                    }else{
                        // Unlike 'Q', the PWM value is written without a range check; the reply
                        // shows the stored value truncated to an int.
                        val = getCommandValue(value);

                        this.setDigitalIOValue(pin,val);
                        val =this.getDigitalIOValue(pin);
                        command = ActivityMain.COMMAND_START_CHAR + "" + commnandType + pinStr + "=" + String.valueOf((int) val);
                        command += ActivityMain.COMMAND_END_CHAR;
                    }else
                    command = getErrorCommand(ERROR_PIN);
                break;
            case 'A':// Analog input
                // Returns the stored analog value truncated to an int; this path does not call
                // emulatorPlay, so HTTP clients see whatever the last local refresh or write left
                // there.
                if (   pin >= 0 & pin < numberOfAnalogInput_Pins  ) {
                    val=this.getAnalogvalue(pin);
                    command = ActivityMain.COMMAND_START_CHAR + "" + commnandType + pinStr + "=" + (int) val;command += ActivityMain.COMMAND_END_CHAR;} else
                    command = getErrorCommand(ERROR_PIN);
                break;
            case 'V':// virtual memory
                // V pins must be below both 100 and numberOfAnalogMemoryValues; reads are rounded
                // to 6 decimals, while write replies use the full String.valueOf form of the
                // stored double.
                if (   pin >= 0 & pin < 100 & pin < ActivityMain.numberOfAnalogMemoryValues  ) {
                    if(isQuestionCommand) { val = get_V_value(pin);command = ActivityMain.COMMAND_START_CHAR + "" + commnandType + pinStr + "="+PublicVoids.round(val,6);command += ActivityMain.COMMAND_END_CHAR;
                    }else {
                        val = getCommandValue(value); this.set_V_value(pin,val);

                        val = get_V_value(pin);command = ActivityMain.COMMAND_START_CHAR + "" + commnandType + pinStr + "=" + String.valueOf(val);command += ActivityMain.COMMAND_END_CHAR;}
                }else
                    command = getErrorCommand(ERROR_PIN);
                break;
            case 'D':// digital memory
                if (   pin >= 0 & pin < ActivityMain.numberOfDigitalMemoryValues  ) {
                    // Digital memory values are reported as ints in both the read and the write
                    // reply.
                    if(isQuestionCommand) { val = (int)get_DV_value(pin);    command = ActivityMain.COMMAND_START_CHAR + "" + commnandType + pinStr + "="+String.valueOf((int)val);command += ActivityMain.COMMAND_END_CHAR;
                    }else { val = getCommandValue(value);this.set_DV_value(pin, val);

                        val = (int)get_DV_value(pin);command = ActivityMain.COMMAND_START_CHAR + "" + commnandType + pinStr + "="+String.valueOf((int)val);command += ActivityMain.COMMAND_END_CHAR;}
                }else
                    command = getErrorCommand(ERROR_PIN);
                break;
            case 'T':// terminal
                if (   pin >= 0 & pin < ActivityMain.terminalsCount  ) {

                    // The reply echoes the value still URL-encoded, while the terminal buffer
                    // stores the decoded text; a decoding error leaves the buffer unchanged. A pin
                    // outside terminalsCount keeps the ERROR_UNKNOWN reply.
                    command = ActivityMain.COMMAND_START_CHAR + "" +"T" + pinStr + "=" + value;command += ActivityMain.COMMAND_END_CHAR;
                    try {terminalBufferList[pin] = URLDecoder.decode(value, "UTF-8");} catch (UnsupportedEncodingException e) { } catch (IllegalArgumentException e) { }
                }
                break;
            case 'C':// firmware
                command = ActivityMain.COMMAND_START_CHAR + "C" + pinStr + "=" + firmwareCode  + ActivityMain.COMMAND_END_CHAR;
                break;
        }

        return command;
    }


    /**
     * Builds an error reply framed like a normal command, so clients parse errors and values the
     * same way.
     */
    String getErrorCommand(byte error) {   return ActivityMain.COMMAND_START_CHAR + COMMAND_ERROR + (int) error + ActivityMain.COMMAND_END_CHAR; }

    /**
     * Returns 'E' for any type outside I, Q, D, A, O, V, C and T; since 'E' is not itself an
     * accepted type, the caller can use it as the rejection marker.
     */
    char getCommandType(String command) {
        char commandType = command.charAt(0);
        if ((commandType != 'I' & commandType != 'Q' & commandType != 'D' & commandType != 'A' & commandType != 'O' & commandType != 'V'& commandType != 'C' & commandType != 'T')) {
            return 'E';
        }
        return commandType;
    }

    /**
     * Parses the text between the type char and '=', giving -1 when there is no '=' or the text is
     * not an integer.
     */
    int getCommandPin(String command) {
        int thisIndexOf = command.indexOf("=");
        if(thisIndexOf==-1)return -1;
        String pinStr = command.substring(1, thisIndexOf);
        int pin = -1;try { pin = Integer.parseInt(pinStr);}catch (NumberFormatException e) { pin = -1;}
        return pin;
    }
    /**
     * Returns 1E-7 instead of throwing when the text is not a number, for example for "?" or an
     * empty value.
     */
    double getCommandValue(String str) {
        double val = 1E-7;try { val = Double.parseDouble(str);}catch (NumberFormatException e) { }
        return val;
    }

}
