/*
 * Queues commands for one network server and sends them together in one request, chosen by
 * protocol: either as the path of an HTTP GET or as raw bytes over a TCP socket. serverTick moves
 * the inherited commandsBufferList into commandsLastSendBufferList, merging entries by the text
 * before '='. send then prefixes the password, swaps in this server's command characters and
 * starts a worker thread. Its callback parses the reply and updates the error counters and status
 * icon, and every second consecutive error toggles between the primary and alternative address.
 * responseInActive gates ticks: send sets it and finishResponse2 clears it 200 ms later on the UI
 * thread.
 */
package com.lorvovik.virtuino;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Calendar;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class ClassServerWeb extends  ClassServer{
    /**
     * Address actually used for requests. It stays null and 0 until settingsChanged copies ip/port
     * or alternativeIP/alternativePort, and changeCurrentIP swaps it after that.
     */
    String 			defaultIP; 									// the choice IP or Alternative IP
    int    			defaultPort; 									// the choice IP or Alternative IP
    /**
     * Commands of the current or last request. It is emptied by a non-error reply, by disconnect
     * or by reaching the error limit, so after a failed request serverTick resends it on each
     * tick.
     */
    ArrayList<String> commandsLastSendBufferList ;

    /**
     * Mode 0 means no alternative address exists, so changeCurrentIP leaves the address alone.
     */
    int ipMode=0;//0 no connection,   1: default ip   2: alternative ip

    /**
     * Per-server replacements for ActivityMain's command characters, loaded in settingsChanged; an
     * empty string means that character is sent unchanged.
     */
    String CMD_START_CHAR="";
    String CMD_END_CHAR="";
    String CMD_QUESTION_CHAR="";

    /**
     * Time of the last refresh in System.currentTimeMillis units; starting at 0 makes the first
     * isTimeForRefresh call return true.
     */
    long lastRefreshTime=0;


    /**
     * All settings go to ClassServer, but defaultIP, defaultPort and the command characters are
     * not set here, so requests have no usable address until settingsChanged runs.
     */
    public ClassServerWeb(int ID_, int type_,String ip_,int port_,String password_,String alternativeIP_, int alternativePort_,int protocol_,int serverAtemptsPin_,String name_ ,String description_, double bluetoothRefreshSpeed_,int communicationAttempts_,String webIPList_,int statusIconState_,int errorStatus_,int serverDisconnectAtempts_,int errorResponses_,double smsRefreshSpeed_,double minimunTcpRefreshTime_,int minimumSMSrefreshTime_,int smsRetry_,int smsErrorsNumberForMessage_,int smsReplyTimeout_,int serverConfigCommandCharactersID_,int allowRemoteConfig_,int useHttps_) {
        super( ID_, type_, ip_, port_, password_, alternativeIP_,  alternativePort_, protocol_, serverAtemptsPin_, name_, description_, bluetoothRefreshSpeed_, communicationAttempts_, webIPList_, statusIconState_, errorStatus_, serverDisconnectAtempts_, errorResponses_, smsRefreshSpeed_, minimunTcpRefreshTime_, minimumSMSrefreshTime_, smsRetry_, smsErrorsNumberForMessage_, smsReplyTimeout_, serverConfigCommandCharactersID_, allowRemoteConfig_,useHttps_);
        commandsLastSendBufferList=new ArrayList<String>();

    }




    public void serverTick(){
        // Only one request is in flight at a time; while a reply is pending the whole tick is
        // skipped and no commands are moved.
        if (responseInActive) return;

            // At most once per refresh interval, ActivityMain.addInfoCommandsToServerBuffer is
            // asked to queue commands for this server before the buffers are checked.
            if (isTimeForRefresh()) ActivityMain.addInfoCommandsToServerBuffer(this,0);

            // A non-empty commandsLastSendBufferList alone also triggers a send, which is how
            // commands left over from a failed request are retried.
            if (commandsBufferList.size()>0 || commandsLastSendBufferList.size()>0) {


                // Merge pending commands into the send list, where a later write replaces an
                // earlier one with the same prefix; clearing afterwards stops them being merged
                // twice.
                for (int i = 0; i < commandsBufferList.size();i++) {
                    addCommandToLastSendBuffer(commandsBufferList.get(i));
                }
                commandsBufferList.clear();

                // Records the send time in the same milliseconds as System.currentTimeMillis.
                lastConnectionTime = Calendar.getInstance().getTimeInMillis();
                send();
            }
    }


    /**
     * Returns true once per interval of bluetoothRefreshSec seconds and moves lastRefreshTime
     * forward. For example, 1.5 gives 1500 ms, so after a refresh at 10000 the next true comes
     * only once the clock passes 11500.
     */
    boolean isTimeForRefresh(){
        long thisTime=System.currentTimeMillis();
        if(System.currentTimeMillis()>lastRefreshTime+(long)(bluetoothRefreshSec*1000)) {lastRefreshTime=thisTime; return true;}
    return false;
    }


    @Override
    public void send() {
        // The payload (password plus every merged command) is built once for either branch; for
        // any other protocol nothing is sent and the gate stays open.
        String comands= getBufferCommandToSend();

            if (protocol==PROTOCOL_VIRTUINO_LIBRARY) {                      // http request
                responseInActive = true;            // before the worker starts, so the next tick waits
                // Shows the waiting state; updateValuesToServerResponse later sets 0 or 1.
                setStatusIcon(2);
                // The payload becomes the URL path; sendRequest applies fixed 5000 ms connect and
                // read timeouts.
                socketCommand(defaultIP, defaultPort, 0, comands, new CallbackInterface() {
                    @Override
                    public void onFinishResponse(String message) {
                        updateValuesToServerResponse(message);
                        finishResponse2();
                    }

                });


            }else if (protocol == PROTOCOL_VIRTUINO_CM_LIBRARY) {            // raw socket request
                responseInActive = true;
                setStatusIcon(2);
                // Connect timeout of 10000 ms; socketCommandSE adds its own 4000 ms read timeout.
                socketCommandSE(defaultIP, defaultPort, 10000, comands, new CallbackInterface() {
                    @Override
                    public void onFinishResponse(String message) {
                        updateValuesToServerResponse(message);
                        finishResponse2();
                    }
                });
            }
    }

    @Override
    public void settingsChanged() {
        super.settingsChanged();
        // With an alternative address and ipMode 0 or 1, the mode becomes 1 and the primary
        // ip/port is used. If ipMode was already 2, the alternative stays selected. With no
        // alternative, the mode is 0 and the primary is used.
        if (alternativeIP.length()>0){
            if (ipMode==2) {defaultIP=alternativeIP;defaultPort=alternativePort;}
            else ipMode=1;
        }else ipMode=0;

        if (ipMode!=2){defaultIP=ip;defaultPort=port;}

        // Command characters are looked up by this server's ID on every settings change.
        ClassCommandSpecialChars tempClassCommandSpecialChars= controller.getServerCommandCharacters(ID);
        CMD_START_CHAR =tempClassCommandSpecialChars.cmdStart;
        CMD_END_CHAR =tempClassCommandSpecialChars.cmdEnd;
        CMD_QUESTION_CHAR =tempClassCommandSpecialChars.cmdQuestion;

    }

    /**
     * Toggles between the primary (1) and alternative (2) address and port; it is called after
     * every second consecutive error reply.
     */
    void changeCurrentIP(){
        if (ipMode==0)return;
        if (ipMode==1) {defaultIP=alternativeIP;defaultPort=alternativePort;ipMode=2;}else
        if (ipMode==2) {defaultIP=ip;defaultPort=port;ipMode=1;}
    }


    /**
     * Merges by the text before the first '=' and ignores commands shorter than 6 characters or
     * with '=' before index 2. Matching uses contains, so any buffered entry holding that prefix
     * counts. A query (containing '?') never replaces an entry and is not added either, while a
     * write replaces it. Example: with "!V01=12" buffered, "!V01=?" leaves it, "!V01=30" replaces
     * it, and "!V02=?" is appended.
     */
    public void addCommandToLastSendBuffer(String command){
        if (command.length()<6) return;
        int firstEqualPosition=command.indexOf("=");
        if (firstEqualPosition<2) return;
        String commandNumber=command.substring(0,firstEqualPosition);
        boolean foundReplace=false;
        for(int i=0; i<commandsLastSendBufferList.size();i++){
            if(commandsLastSendBufferList.get(i).contains(commandNumber)){
                if (!command.contains("?")) commandsLastSendBufferList.set(i,command);
                foundReplace=true;
            }
        }
        if (!foundReplace) commandsLastSendBufferList.add(command);
    }

    public  String getBufferCommandToSend(){
        // The password goes first, followed by every buffered command with no separator; only the
        // outgoing copies are altered, not the list.
        String result=password;
        for(int i=0; i<commandsLastSendBufferList.size();i++){
            String command=commandsLastSendBufferList.get(i);


            if (CMD_START_CHAR.length()>0){
                // Only the first start character is replaced. Its text is used as a regular
                // expression, and quoteReplacement keeps a dollar sign or backslash in the custom
                // character literal.
                command=command.replaceFirst(""+ActivityMain.COMMAND_START_CHAR, java.util.regex.Matcher.quoteReplacement(CMD_START_CHAR));
            }
            if (CMD_END_CHAR.length()>0){
                // Every end character is replaced, literally.
                command=command.replace (""+ActivityMain.COMMAND_END_CHAR, CMD_END_CHAR);
            }
            if (CMD_QUESTION_CHAR.length()>0){
                int questionPos=command.indexOf(ActivityMain.COMMAND_QUESTION_CHAR);
                // Only the first question character is replaced, and only past index 2; one at
                // index 0 to 2 is left as is.
                if (questionPos>2)command=command.substring(0,questionPos)+CMD_QUESTION_CHAR+command.substring(questionPos+1);
            }
            result+=command;
        }
        return result;
    }

    /**
     * Removes buffered commands whose text contains the part up to and including '='. Inputs
     * shorter than 5 characters or without '=' are ignored, and any exception is swallowed.
     */
    public void clearCommandFromBuffer(String command){
        try{
            if (command.length()<5)return;
            int firstEqualPosition=command.indexOf("=");
            if (firstEqualPosition==-1)return;
            String commandNumber=command.substring(0,firstEqualPosition)+"=";
            for (int i = 0;i<commandsLastSendBufferList.size();i++){
                String tempBufferedCommand=commandsLastSendBufferList.get(i);
                if (tempBufferedCommand.contains(commandNumber)) commandsLastSendBufferList.remove(i);
            }
        }catch (Exception e){
        }
    }
    /**
     * True when commandsBufferList holds a command containing the same prefix that is not a query,
     * meaning it has no '?'.
     */
    public boolean isCommandInBufferOld(String command){
        if (command.length()<5)return false;
        int firstEqualPosition=command.indexOf("=");
        if (firstEqualPosition==-1)return false;
        String commandNumber=command.substring(0,firstEqualPosition);
        for (int i = 0;i<commandsBufferList.size();i++){
            String tempBufferedCommand=commandsBufferList.get(i);
            boolean contains=tempBufferedCommand.contains(commandNumber)&tempBufferedCommand.contains("?");
            if (!contains&tempBufferedCommand.contains(commandNumber)) return true;
        }
        return false;
    }

    /**
     * True only when a command not yet moved to the send list writes this memory; a query, whose
     * character after '=' is '?', does not count. checkArduinoCommand uses it so a reply does not
     * overwrite a value that is still queued.
     */
    public boolean isCommandInBuffer(char memoryID, int memoryPosition){
        // Builds the key with a two-digit position: memoryID 'V' with 3 gives "!V03=", and with 12
        // gives "!V12=".
        String commandNumber="!"+memoryID; if(memoryPosition<10)commandNumber+="0"; commandNumber+=memoryPosition+"=";
        int mySize=commandNumber.length();

        for (int i = 0;i<commandsBufferList.size();i++){
            String tempBufferedCommand=commandsBufferList.get(i);
            boolean contains=tempBufferedCommand.startsWith(commandNumber);
            if (tempBufferedCommand.charAt(mySize)=='?') contains=false;
            if (contains) return true;
        }
        return false;
    }

    @Override
    public void setStatusIconImage(int number) {
        // States below 6 are stored and offset by errorStatus, so 1 with errorStatus 3 shows image
        // 4 of row type-1. Values of 6 and above pick that image directly and leave
        // statusIconState unchanged.
        if (number<6)
        {statusIconState =number; if (IV_statusIcon!=null)IV_statusIcon.setImageResource(statusServerImagesIds[type-1][statusIconState+errorStatus]);}
        else {if (IV_statusIcon!=null)IV_statusIcon.setImageResource(statusServerImagesIds[type-1][number]);}

    }


    /**
     * Parses each segment between COMMAND_START_CHAR and COMMAND_END_CHAR as memory ID, position
     * and value; "V01=12" gives 'V', 1 and "12". It passes the segment to checkArduinoOneCommand
     * unless a write to that memory is still queued. A segment with fewer than 4 characters
     * between the markers, or with '=' before index 2, sets the result to true. The returned value
     * is whatever the last segment to set it produced.
     */
    boolean checkArduinoCommand(String rawMessage,boolean informationOnly){
        boolean result=false;
        String message=rawMessage;
        while (message.indexOf(ActivityMain.COMMAND_START_CHAR)>=0) {
            int startPosRem=message.indexOf(ActivityMain.COMMAND_START_CHAR);
            int endPosRem=message.indexOf(ActivityMain.COMMAND_END_CHAR);
            if ((endPosRem>0)&(endPosRem-startPosRem>4)) {
                String cmd = message.substring(startPosRem + 1, endPosRem);
                char memoryID=cmd.charAt(0);
                int equalPos = cmd.indexOf("=");
                if (equalPos>=2) {
                    // -1 stands for a position that does not parse as an integer.
                    int memoryPosition = -1;
                    try {
                        memoryPosition = Integer.parseInt(cmd.substring(1, equalPos));
                    } catch (NumberFormatException e) {
                    }
                    String receivedValue = cmd.substring(equalPos + 1);
                    if (!isCommandInBuffer(memoryID,memoryPosition))result=checkArduinoOneCommand(memoryID,memoryPosition,receivedValue,false);
                } else result=true;
            }else result=true;
            // Continues after the end character; with no end character left, substring(0) keeps
            // the whole message and the break below stops the loop.
            message=message.substring(endPosRem+1);
            if (endPosRem<=0)break;
        }
        return result;
    }


    @Override
    public void disconnect(int serverID){
        // Drops every queued and last-sent command; serverID is not used.
        commandsBufferList.clear();
        commandsLastSendBufferList.clear();
    }


    // **************** Server communication  ************ *//

    Handler wifiCommandHandler = new Handler() {
        @SuppressLint("HandlerLeak")
        @Override
        public void handleMessage(Message msg) {
            // Message 0 carries the reply text in obj, as posted by HttpRequestAsyncTaskCommand.
            // It follows the same steps as updateValuesToServerResponse but uses
            // setStatusIconImage.
            int what= msg.what;
            switch (what)
            {
                case 0:	// server response
                    String commandResponse = (String) msg.obj;

                    if (commandResponse.startsWith("Error")) {

                        errorResponses++;
                        // Every second consecutive error switches the address, for example on
                        // errors 2 and 4.
                        if (errorResponses%2==0)changeCurrentIP();

                        if (serverAtemptsPin>=0){
                            serverDisconnectAtempts++;
                            informDisconnectPin(serverDisconnectAtempts);
                        }
                        setStatusIconImage(1);  // show disconnected icon
                        lastErrorMessage = commandResponse;

                    } else {
                        // Only replies containing '!' are parsed. The connected icon and counter
                        // reset follow only when checkArduinoCommand returns false, and
                        // clearServerOK is posted 400 ms later.
                        if (commandResponse.contains("!"))
                            if (!checkArduinoCommand(commandResponse, false)) {
                                setStatusIconImage(6);    // show connected icon
                                errorResponses = 0;
                                serverDisconnectAtempts = 0;
                                if (serverAtemptsPin >= 0) informDisconnectPin(0);

                                new Handler().postDelayed(clearServerOK,400);
                            }
                        // Any non-error reply, parsed or not, empties the last-sent list so it is
                        // not resent.
                        commandsLastSendBufferList.clear();                         // clear command buffer
                    }

                // Once consecutive errors reach communicationAttempts, all queued commands are
                // dropped, and an entry with the time is appended to errorsBuffer when
                // showErrorsLog is on.
                if(errorResponses >= ActivityMain.moreSettings.communicationAttempts) {                               // error
                    commandsBufferList.clear();                                         // clear command buffer
                    commandsLastSendBufferList.clear();
                    lastConnectionTime=System.currentTimeMillis();
                    if (ActivityMain.showErrorsLog()) {
                        errorStatus = 3;                                //show error ICON
                        if (lastErrorMessage.length() > 0) errorsBuffer += (" \n" + "Error: " + lastErrorMessage + "\nTime:" + ActivityMain.TheDateFormat.format(lastConnectionTime) + " " + ActivityMain.timeWithSecsFormat.format(lastConnectionTime) + "\n");
                        else
                            errorsBuffer += (" \n" + "Error: " + ActivityMain.appContext.getResources().getString(R.string.server_commands_cenceled) + "\nTime:" + ActivityMain.TheDateFormat.format(lastConnectionTime) + " " + ActivityMain.timeWithSecsFormat.format(lastConnectionTime) + "\n");
                        Toast.makeText(ActivityMain.appContext, lastErrorMessage + "\n" + ActivityMain.appContext.getResources().getString(R.string.server_commands_cenceled), Toast.LENGTH_SHORT).show();
                    } else {errorStatus = 0;}//noError ICON

                    setStatusIconImage(1);
                    errorResponses = 0;
                }
        }
    }
    };


    /**
     * Reopens the gate so serverTick can send again.
     */
    public Runnable finishResponse = new Runnable() {
        public void run() {
            responseInActive = false;
        }
    };

    /**
     * Reply callbacks run on a plain worker thread with no Looper, where new Handler() would
     * throw, so the 200 ms delay is posted from the UI thread through activity.
     */
    public void finishResponse2(){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new Handler().postDelayed(finishResponse, 200);
            }
        });
    }

    // **************** Server communication  ************ *//

    public static String sendRequest(String address,String port, String urlPath) {

        try {

            HttpParams httpParameters = new BasicHttpParams();
            //  Set the timeout in milliseconds until a connection is established.
            int timeoutConnection = 5000;
            HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
            // Set the default socket timeout (SO_TIMEOUT)
            // in milliseconds which is the timeout for waiting for data.
            int timeoutSocket = 5000;
            HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
            HttpClient httpclient = new DefaultHttpClient(httpParameters);
            if (!address.startsWith("http"))address="http://"+address;
            String url=address+":"+port+"/"+urlPath;
            URI uri=new URI(url);

            HttpGet httpGet = new HttpGet();
            httpGet.setURI(uri);
            @SuppressWarnings("deprecation")
            HttpResponse httpResponse = httpclient.execute(httpGet);
            HttpEntity httpEntity = httpResponse.getEntity();
            InputStream is = httpEntity.getContent();

            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            // Only the first line is returned; the rest of the body is not read.
            String serverAnswer=reader.readLine();
            is.close();
            return serverAnswer;
        } catch (ClientProtocolException e) {
            String resp="Error:" + e.getMessage();
            e.printStackTrace();
            return resp;
        } catch (IOException e) {
            String resp="Error:" + e.getMessage();
            e.printStackTrace();
            return resp;
        } catch (URISyntaxException e) {
            String resp="Error:" + e.getMessage();
            e.printStackTrace();
            return resp;
        }

    }




    /**
     * Second way to send a request: it sets the gate and the waiting icon when constructed and
     * fetches in the background. It posts the reply to wifiCommandHandler and clears the gate 200
     * ms after finishing.
     */
    private class HttpRequestAsyncTaskCommand extends AsyncTask<Void, Void, Void>
    {
        private String requestReply,parameter;

        public HttpRequestAsyncTaskCommand(String urlPath) {
            responseInActive=true;
            this.parameter = urlPath;
            setStatusIconImage(2);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                lastErrorMessage="";
                //----------server request------
                requestReply = sendRequest(defaultIP,defaultPort+"",parameter);

                // A null reply or any exception is replaced by this fixed reply string, so the
                // handler always receives text.
                if (requestReply == null) requestReply  = "!E00=7$";
            }catch(Exception e){
                requestReply  = "!E00=7$";
            }
            Log.d("error", "-------------------------------- reply =" +requestReply);

            // what 0 selects the reply branch in wifiCommandHandler, and arg1 carries the reply
            // length.
            wifiCommandHandler.obtainMessage(0, requestReply.length(), -1, requestReply).sendToTarget();

            return null;
        }


        @Override
        protected void onPostExecute(Void aVoid)
        {
            new Handler().postDelayed(finishResponse,200);
        }

        protected void onPreExecute() {
            responseInActive=true;
        }

    }


    //-------------- SOCKET SE COMMAND --------
    public static void socketCommandSE(final String address, final int port,final int timeOut, final String command, final CallbackInterface callback) {


        // Sends command over a new TCP socket on its own thread and hands the whole reply, or an
        // error text, to callback on that same thread.
        Runnable runnable = new Runnable() {
            public void run() {
                String result = null;
                Socket socket = new Socket();
                try {
                    socket.connect(new InetSocketAddress(address, port), timeOut);
                    // Each read waits at most 4000 ms for data.
                    socket.setSoTimeout(4000);
                    DataOutputStream baos;
                    DataInputStream bais=null;

                    try {
                        baos = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));

                        // Each char is written as one byte, because DataOutputStream.write keeps
                        // only the low 8 bits.
                        for(int i=0; i<command.length();i++){
                            baos.write(command.charAt(i));
                        }
                        baos.flush();

                        ByteArrayOutputStream baos2 = new ByteArrayOutputStream(2048);

                        byte[] buffer = new byte[2048];

                        // read response
                        bais = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
                        int bytesRead;
                        try {
                            // The reply is everything received until the server closes the
                            // connection; a read timeout throws out of this loop and keeps the
                            // bytes already received.
                            while ((bytesRead = bais.read(buffer)) != -1) {
                                baos2.write(buffer, 0, bytesRead);
                            }
                        }catch (IOException e){
                            PublicVoids.getErrorMessage(e.getMessage());
                        }
                        // Bytes are decoded as UTF-8 even though the request went out as one byte
                        // per char.
                        result = baos2.toString("UTF-8");

                        try {
                            bais.close();
                        } catch (IOException ignored) {
                        }
                        try {
                            baos.close();
                        } catch (IOException ignored) {
                        }
                    } catch (UnknownHostException e) {
                        result=PublicVoids.getErrorMessage(e.getMessage());
                    } catch (IOException e) {
                        result=PublicVoids.getErrorMessage(e.getMessage());
                    }
                } catch (Exception e) {
                    result=PublicVoids.getErrorMessage(e.getMessage());
                } finally {
                    try {
                        // The socket is closed whether the exchange succeeded or failed.
                        socket.close();
                    } catch (IOException ignored) {
                    }
                }
                // Ensures the callback receives text starting with "Error" instead of null.
                if (result==null) result="Error: no response";
                Log.e("ServerWeb","=========socketCommandSE response="+result);


                    if (callback != null) {
                        callback.onFinishResponse(result);
                    }

            }};
        new Thread(runnable).start();
    }


    //==========================update server status after server response========

    private void updateValuesToServerResponse(String commandResponse) {
        // Counts consecutive error replies, and every second one toggles the address: 1 keeps it,
        // 2 switches, 4 switches back. When serverAtemptsPin is 0 or more, the disconnect pin is
        // told the running count.
        if (commandResponse.startsWith("Error")) {
            errorResponses++;
            if (errorResponses%2==0)changeCurrentIP();
            if (serverAtemptsPin >= 0) {
                serverDisconnectAtempts++;
                informDisconnectPin(serverDisconnectAtempts);
            }
            setStatusIcon(1);   // show disconnected icon
            lastErrorMessage = commandResponse;
        } else {
            // A non-error reply is parsed, both counters are reset, and the last-sent list is
            // emptied so those commands are not resent.
            if (commandResponse.length() > 0) checkArduinoCommand(commandResponse, false);
            setStatusIcon(0);    // show connected icon
            errorResponses = 0;
            serverDisconnectAtempts = 0;
            if (serverAtemptsPin >= 0) informDisconnectPin(0);
            commandsLastSendBufferList.clear();
        }

        // Example: with communicationAttempts 3, the third consecutive error drops both queues and
        // logs the error with its time if showErrorsLog is on. It also resets the counter, so
        // address toggling starts over.
        if (errorResponses >= ActivityMain.moreSettings.communicationAttempts) {                               // error
            commandsBufferList.clear();                                         // clear command buffer
            commandsLastSendBufferList.clear();
            lastConnectionTime = System.currentTimeMillis();
            if (ActivityMain.showErrorsLog()) {
                errorStatus = 3;//show error ICON
                if (lastErrorMessage.length() > 0)
                    errorsBuffer += (" \n" + lastErrorMessage + "\nTime:" + ActivityMain.TheDateFormat.format(lastConnectionTime) + " " + ActivityMain.timeWithSecsFormat.format(lastConnectionTime) + "\n");
                else
                    errorsBuffer += (" \n" + "Error: " + ActivityMain.appContext.getResources().getString(R.string.server_commands_cenceled) + "\nTime:" + ActivityMain.TheDateFormat.format(lastConnectionTime) + " " + ActivityMain.timeWithSecsFormat.format(lastConnectionTime) + "\n");
            } else {
                errorStatus = 0;
            }
            setStatusIcon(1);
            errorResponses = 0;
        }
    }

    //==================Http request ===================================

    public void socketCommand(final String address, final int port,final int timeOut, final String command, final CallbackInterface callback) {



        // Runs the HTTP request on a new thread and calls callback from that thread; a null reply
        // becomes "Error" so it counts as a failure.
        Runnable runnable = new Runnable() {
            public void run() {
                String result = "";
                responseInActive=true;
                try {
                    lastErrorMessage = "";
                    result = sendRequest(address, port+"", command);
                    if (result == null) result = "Error";
                }catch (Exception e){
                    result="Error:"+e.getMessage();
                }
                if (callback!= null) {
                    callback.onFinishResponse(result);
                }
            }
        };
        new Thread(runnable).start();
    }

}
