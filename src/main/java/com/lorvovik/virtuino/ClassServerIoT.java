/*
 * Links the app to a ThingSpeak-style HTTP channel service. One instance acts either as a TalkBack
 * command queue or as a data channel, depending on `type`. serverTick is the periodic entry point.
 * For talkback servers it drains text commands from the shared commandsBufferList into POST or
 * DELETE requests. Otherwise it batches buffered set commands into one update POST and reads
 * pending info requests one field at a time. Requests run on background threads or AsyncTasks, and
 * their replies come back through callbacks or Handlers. These clear the sent entries, update
 * virtual memory slots and the status icon, and count failures until communicationAttempts is
 * reached; then the whole buffer is dropped and the error is logged.
 */
package com.lorvovik.virtuino;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Handler;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Extends ClassServer and relies on its shared state: commandsBufferList, the error counters,
 * lastConnectionTime, responseInActive, the virtual memory slots and the status icon helpers.
 */
public class ClassServerIoT extends ClassServer {

    /**
     * Called once a history download ends, whether it succeeded, failed or was cancelled, so a
     * waiting screen can refresh or close.
     */
    public interface DownloadFinishedCallbackInterface {
        void onDownloadFinished();
    }

    private int serverAfterSetDelay = 16000;
    /**
     * Time of the last update attempt. updateValues waits refreshTime ms after it. After a failed
     * update it is set one second into the future, which adds a one-second pause before the retry.
     */
    long lastUpdateConnectionTime = 0;
    /**
     * Set while an update POST is in flight; serverTick does not start another update while it is
     * true.
     */
    boolean updateInActive = false;
    /**
     * Counts consecutive failed update replies. It is reset to 0 on success, and also once it
     * reaches the communicationAttempts limit and the buffer is cleared.
     */
    int errorUpdateResponses = 0;
    boolean serverWaitToSend = false;
    /**
     * When info requests for all fields were last queued; refreshValues uses it to space out those
     * refills.
     */
    long lastRefreshTime = 0;
    /**
     * Raw buffer entries that went into the last update URL. Each getSetCommandsFromBuffer call
     * rebuilds it, and on success exactly these strings are removed from commandsBufferList, so
     * entries queued meanwhile survive.
     */
    ArrayList<String> sentSetCommandsList = new ArrayList<String>();
    /**
     * These formatters use the default time zone, but they are given values already shifted by
     * getUTCDate, so the text they print is UTC wall-clock time.
     */
    SimpleDateFormat tf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    SimpleDateFormat datef = new SimpleDateFormat("yyyy-MM-dd");
    SimpleDateFormat timef = new SimpleDateFormat("HH:mm:ss");
    TimeZone utcZone = TimeZone.getTimeZone("UTC");

    /**
     * The raw buffer entry of the talkback command last handed to sendText. It stays in the buffer
     * until talkbackHandler sees a success reply and removes it.
     */
    String lastSendTalkbackCommand = "";
    /**
     * Command text that turns a talkback send into a DELETE of the whole remote queue instead of a
     * POST of a new command.
     */
    private static String DELETE_ALL_TALKBACK_COMMANDS = "DELETE_ALL";
    public static CustomView_chart activeChart = null;
    /**
     * Shared by every instance and every thread. It parses timestamps without a zone suffix, and
     * the constructor sets it to UTC. Access to it is synchronized in getUTCtoLocalDate because
     * SimpleDateFormat keeps parse state.
     */
    public static SimpleDateFormat UTCFormat=new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");


    private  ProgressDialog progress;
    DownloadFinishedCallbackInterface callBack;

    /**
     * Passes every setting to ClassServer unchanged. It then pins the shared static UTCFormat to
     * UTC, once for each instance built.
     */
    public ClassServerIoT(int mType, int mPort, String mIp, int mChannel, String mPassword, String mWriteKey, int mRefreshTime, int mTimeOut, int mWiFiPingTime, String mName, String mDisplayDataMask, double mBluetoothRefreshSec, int mServerAtemptsPin, String mPullType, int mAlertNotificationsVisibility, int mAlertNotificationLightOn, int mAlertNotificationVibration, int mAlertNotification_POST, double mNotificationMinTimeBetweenSec, double mNotification_max, int mNotificationSoundIndex, int mNotificationOverwriteEnabled, int mClearNotificationEnabled, int mClearNotificationIndex, int mClearNotification_POST, int mClearNotification_min, int mClearNotification_max) {
        super(mType, mPort, mIp, mChannel, mPassword, mWriteKey, mRefreshTime, mTimeOut, mWiFiPingTime, mName, mDisplayDataMask, mBluetoothRefreshSec, mServerAtemptsPin, mPullType, mAlertNotificationsVisibility, mAlertNotificationLightOn, mAlertNotificationVibration, mAlertNotification_POST, mNotificationMinTimeBetweenSec, mNotification_max, mNotificationSoundIndex, mNotificationOverwriteEnabled, mClearNotificationEnabled, mClearNotificationIndex, mClearNotification_POST, mClearNotification_min, mClearNotification_max);
        UTCFormat.setTimeZone(utcZone);
    }


    final static String THINGSPEAK_URL = "https://api.thingspeak.com";

    /**
     * Reads a timestamp of the form yyyy-MM-ddTHH:mm:ss as UTC and returns epoch milliseconds.
     * DateFormat.parse(String) stops after the pattern, so a trailing suffix such as Z is ignored.
     * Any failure, including a null or malformed string, returns 0, and callers treat a
     * non-positive result as "no date".
     */
    public static long getUTCtoLocalDate(String UTC){
        try {
            // Locks the shared formatter because the history task and the request threads may
            // parse at the same time.
            synchronized (UTCFormat) {
                Date date = UTCFormat.parse(UTC);
                return date.getTime();
            }
        }catch (Exception e){
            return 0;
        }
    }

    /**
     * Subtracts the local zone offset and the daylight offset, so that a default-zone formatter
     * prints UTC time. Example: in a zone at UTC+2 with no DST, 14:00 local becomes a value
     * 7,200,000 ms earlier, which the formatters print as 12:00.
     */
    private long  getUTCDate(long timeInMills){
        Calendar cal1 = Calendar.getInstance(); //locale-specific
        cal1.setTimeInMillis(timeInMills);
        cal1.add(Calendar.MILLISECOND, -(cal1.get(Calendar.ZONE_OFFSET)+cal1.get(Calendar.DST_OFFSET)));
        return cal1.getTimeInMillis();
    }

    /**
     * The read API key is kept in `password`. When it is empty no query string is produced, so
     * callers must pick '?' or '&' for the next parameter themselves.
     */
    private String getReadKeyCommand() {
        if (password.length() > 0) return "?api_key=" + password;
        return "";
    }

    @Override
    public void serverTick() {
        // TalkBack servers only send queued text commands. A new send needs responseInActive to be
        // false and at least 1000 ms to have passed since lastConnectionTime.
        if (type == ActivityServers.SERVER_TYPE_TALKBACK) {// talkback server
            long currTime = Calendar.getInstance().getTimeInMillis();
            if (!responseInActive & currTime > lastConnectionTime + 1000)
                sendText();
        } else {
            // Update and info reads use separate flags, so a single tick may start both a write
            // and a read request.
            if (!updateInActive) updateValues();
            if (!responseInActive) refreshValues();
        }
    }

    /**
     * Rate-limited by refreshTime in ms. With refreshTime 15000, an update last sent at time t
     * allows the next only after t+15000. The URL is ip + /update? + key=<writeKey> +
     * &fieldN=value pairs. Nothing is sent when no buffered entry qualifies as a set command.
     */
    private void updateValues() {
        long currentTime = Calendar.getInstance().getTimeInMillis();
        if (currentTime > lastUpdateConnectionTime + refreshTime) {
            String commands = getSetCommandsFromBuffer();
            if (commands.length() > 0) {
                serverWaitToSend = false;
                String writeKeyParam = THINGSPEAK_API_KEY_STRING + "=" + writeKey;
                String tempUrl = ip + THINGSPEAK_UPDATE_URL + writeKeyParam + commands;
                // Set before the thread starts, so a tick arriving before the thread runs does not
                // launch a second POST.
                updateInActive = true;

                socketUpdateValues(tempUrl, new CallbackInterface() {
                    @Override
                    public void onFinishResponse(String response) {
                        // Runs on the request thread; it decides whether the sent entries leave
                        // the buffer.
                        updateValuesResponse(response);
                    }
                });
            }
        }
    }

    /**
     * Serves one info request per call: the first buffered '?' entry, which
     * getFirstInfoFieldIDFromBuffer removes while reading it. When none is pending, it asks
     * ActivityMain to queue info commands, at most once every bluetoothRefreshSec seconds (2.5
     * gives a 2500 ms gap).
     */
    private void refreshValues() {
        int fieldNumber = getFirstInfoFieldIDFromBuffer();
        if (fieldNumber > 0) {
            // Asks for the latest value of one field, for example
            // ip/channels/<channel>/field/3/last.json?api_key=<key> when a read key is set.
            String getValuesUrl = ip + THINGSPEAK_CHANNEL_URL + channel + "/field/" + fieldNumber + "/last.json";
            String finalUrl=getValuesUrl + getReadKeyCommand();

            socketCommandInfo(finalUrl, new CallbackInterface() {
                @Override
                public void onFinishResponse(String response) {
                    // The reply is parsed on the request thread, and the value lands in the slot
                    // one below the field number.
                    updateValuesToServerResponse(response);
                }
            });

        } else {
            long currentTime = Calendar.getInstance().getTimeInMillis();
            if ((currentTime - lastRefreshTime) > bluetoothRefreshSec * 1000) {
                ActivityMain.addInfoCommandsToServerBuffer(this, 0);
                lastRefreshTime = currentTime;
            }
        }
    }


    /**
     * A talkback entry has 'T' at index 1, then an optional position number, '=', the command text
     * and the end char. An entry of the form <start>T2=OPEN<end> returns "OPEN&position=2". A
     * position of 0 or a non-numeric one adds no position. The returned entry stays buffered until
     * its success reply. A non-talkback entry examined by the loop is removed.
     */
    public String getTextCommandsFromBuffer() {
        try {
            if (commandsBufferList.size() == 0) return "";
            for (int i = 0; i < commandsBufferList.size(); i++) {
                String tempStr = commandsBufferList.get(i);
                int indexTalkback = tempStr.indexOf("T");
                if (indexTalkback == 1) {
                    int indexEqual = tempStr.indexOf("=");
                    int indexEnd = tempStr.indexOf(ActivityMain.COMMAND_END_CHAR);
                    String talkbackID = tempStr.substring(indexTalkback + 1, indexEqual);
                    String commandString = tempStr.substring(indexEqual + 1, indexEnd);
                    int talkbackNumber = -1;
                    try {
                        talkbackNumber = Integer.parseInt(talkbackID);
                    } catch (NumberFormatException e) {
                    }
                    String command = commandString;
                    if (talkbackNumber > 0) command += "&position=" + talkbackNumber;
                    // Remembered so that talkbackHandler can remove this exact entry once the
                    // remote queue accepts it.
                    lastSendTalkbackCommand = tempStr;
                    return command;
                }
                commandsBufferList.remove(i);
            }
        } catch (Exception e) {
        }
        // Reached when the buffer holds no talkback entry, or when a malformed entry makes
        // substring throw.
        return "";
    }

    /**
     * Builds "&fieldN=value" pairs from set entries of the form <start>V<two-digit
     * slot>=<number><end> that have no '?'. Slots are zero-based and fields one-based, so V00=12.5
     * gives "&field1=12.500". Entries that don't qualify are left untouched in the buffer.
     * sentSetCommandsList is cleared first, so it describes only this call.
     */
    public String getSetCommandsFromBuffer() {
        sentSetCommandsList.clear();
        if (commandsBufferList.size() == 0) return "";
        String postField = "";
        try {
            for (int i = 0; i < commandsBufferList.size(); i++) {
                String tempStr = commandsBufferList.get(i);
                int indexStart = tempStr.indexOf(ActivityMain.COMMAND_START_CHAR);
                int indexEnd = tempStr.indexOf(ActivityMain.COMMAND_END_CHAR);
                int indexInfo = tempStr.indexOf("?");
                // A '?' marks an info request, so forcing indexStart to -1 keeps it out of the
                // update.
                if (indexInfo >= 0) indexStart = -1;

                boolean b1 = indexStart >= 0 ? true : false;
                // Requires more than five positions between the markers. The shortest accepted
                // content is V00=1, while V0=1 is skipped.
                boolean b2 = (indexEnd - indexStart > 5) ? true : false;
                if (b1 & b2) {
                    String tempCommand = tempStr.substring(indexStart + 1, indexEnd);//vale sto Vnn=xxx.xx      to substring exei Vnn=xxx.xx

                    int indexEqual = tempCommand.indexOf('=');
                    String idNo = tempCommand.substring(1, indexEqual);
                    int slotNumber = -1;
                    try {
                        slotNumber = Integer.parseInt(idNo);//borei na einai .b
                    } catch (NumberFormatException e) {
                    }

                    // indexEqual above 2 means the slot id has at least two characters after the
                    // letter, matching the two-digit form used by the info lookups.
                    if (slotNumber >= 0 && indexEqual > 2) {
                        String commandValue = tempCommand.substring(indexEqual + 1);
                        try {
                            // A value that is not a number throws here, and that entry is skipped
                            // without being recorded as sent.
                            float valueFloat = Float.parseFloat(commandValue);
                            // The US locale with pattern 0.000 always writes '.' as the decimal
                            // separator and three decimals, whatever the device locale.
                            DecimalFormat df = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);
                            df.applyPattern("0.000");
                            String valueTxt = df.format(valueFloat);
                            // The exact command sent is kept for clearing the buffer after a
                            // successful post.
                            sentSetCommandsList.add(tempStr);
                            // Converts the zero-based slot to the service's one-based field
                            // number.
                            slotNumber++;
                            postField += "&field" + slotNumber + "=" + valueTxt;


                        } catch (NumberFormatException e) {
                        }
                    }
                }
            }
        } catch (Exception e) {
        }


        return postField;
    }

    /**
     * Finds the first info request, an entry with '?' at index 5, so the shape is <start>V<two
     * digits>=? . It removes that entry and returns the two digits plus one as a field number, so
     * <start>V07=? gives 8. It returns -1 when there is no such entry, or when the digits don't
     * parse (that entry is removed anyway).
     */
    public int getFirstInfoFieldIDFromBuffer() {
        try {
            if (commandsBufferList.size() == 0) return -1;
            for (int i = 0; i < commandsBufferList.size(); i++) {
                String commandi = commandsBufferList.get(i);
                int questionIndex = commandi.indexOf("?");
                if (questionIndex == 5) {
                    String idNo = commandi.substring(2, 4);
                    int idNumber = -1;
                    try {
                        idNumber = Integer.parseInt(idNo);//borei na einai .b
                        if (idNumber >= 0) idNumber++;
                    } catch (NumberFormatException e) {
                    }
                    commandsBufferList.remove(i);
                    return idNumber;
                }
            }
        } catch (Exception e) {
        }
        return -1;
    }


    /**
     * For the text before the first '&', DELETE_ALL sends a DELETE that empties the remote command
     * queue. Anything else is POSTed as command_string, and a trailing &position=N becomes its own
     * query parameter, so "OPEN&position=2" yields ...command_string=OPEN&position=2. The talkback
     * API key is taken from `password`.
     */
    public void sendText() {
        long currentTime = Calendar.getInstance().getTimeInMillis();
        String commands = getTextCommandsFromBuffer();
        if (commands.length() > 0 && currentTime > lastConnectionTime + 1000) {//min 1 sec
            serverWaitToSend = false;
            int indexApersant = commands.indexOf("&");
            int length = commands.length();
            if (indexApersant != -1)
                length = indexApersant;
            String talkBackCommand = commands.substring(0, length);
            if (talkBackCommand.equals(DELETE_ALL_TALKBACK_COMMANDS)) {
                String tempUrl = ip + "/talkbacks/" + channel + "/commands.json?apikey=" + password;
                HttpTalkbackDeletAsyncTask tempTask1 = new HttpTalkbackDeletAsyncTask(tempUrl);
                tempTask1.execute();
            } else {
                String tempUrl = ip + "/talkbacks/" + channel + "/commands.json?apikey=" + password + "&command_string=" + commands;
                HttpTalkbackAsyncTask tempTask = new HttpTalkbackAsyncTask(tempUrl);
                tempTask.execute();
            }
            // Updated on every send, so the next talkback request waits at least one second.
            lastConnectionTime = currentTime;
        }
    }

    /**
     * These four builders produce the same UTC start or end time as "yyyy-MM-dd%20HH:mm:ss", where
     * %20 encodes the space. They differ only in the leading separator: '?', '&' or none.
     */
    private String getStartDateCommand(long mdate) {
        long date = getUTCDate(mdate);
        return "?start=" + datef.format(date) + "%20" + timef.format(date);
    }
    private String getStartDateCommand_(long mdate) {
        long date = getUTCDate(mdate);
        return "&start=" + datef.format(date) + "%20" + timef.format(date);
    }
    private String getStartDateCommandNew(long mdate) {
        long date = getUTCDate(mdate);
        return "start=" + datef.format(date) + "%20" + timef.format(date);
    }
    private String getEndDateCommand(long mdate) {
        long date = getUTCDate(mdate);
        return "end=" + datef.format(date) + "%20" + timef.format(date);
    }

    public String sendRequest(String address) {
        String result = null;
        InputStream stream;
        try {
            BasicHttpParams params = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(params, 10 * 1000);
            HttpConnectionParams.setSoTimeout(params, 10 * 1000);

            HttpClient client = new DefaultHttpClient(params);
            if (!address.startsWith("http"))
                address = "http://" + address;
            URI website = new URI(address);
            HttpGet request = new HttpGet();
            request.setURI(website);
            HttpResponse response = client.execute(request);
            stream = response.getEntity().getContent();
            BufferedReader in = new BufferedReader(new InputStreamReader(stream));
            result = in.readLine();
            stream.close();
        } catch (ClientProtocolException e) {
            result = e.getMessage();
            e.printStackTrace();
        } catch (IOException e) {
            result = e.getMessage();
            e.printStackTrace();
        } catch (URISyntaxException e) {
            result = e.getMessage();
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Same pattern as sendRequest but with the DELETE method; the talkback delete-all path uses
     * it.
     */
    public String deleteRequest(String address) {
        String result = null;
        InputStream stream;
        try {
            BasicHttpParams params = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(params, 10 * 1000);
            HttpConnectionParams.setSoTimeout(params, 10 * 1000);

            HttpClient client = new DefaultHttpClient(params);
            if (!address.startsWith("http"))
                address = "http://" + address;
            URI website = new URI(address);
            HttpDelete request = new HttpDelete();
            request.setURI(website);
            HttpResponse response = client.execute(request);
            stream = response.getEntity().getContent();
            BufferedReader in = new BufferedReader(new InputStreamReader(stream));
            result = in.readLine();
            stream.close();
        } catch (ClientProtocolException e) {
            result = e.getMessage();
            e.printStackTrace();
        } catch (IOException e) {
            result = e.getMessage();
            e.printStackTrace();
        } catch (URISyntaxException e) {
            result = e.getMessage();
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Same pattern as sendRequest but with the POST method. All parameters travel in the URL query
     * and no body is sent.
     */
    public String postRequest(String address) {
        String result = null;
        InputStream stream;
        try {
            BasicHttpParams params = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(params, 10 * 1000);
            HttpConnectionParams.setSoTimeout(params, 10 * 1000);

            HttpClient client = new DefaultHttpClient(params);
            if (!address.startsWith("http"))
                address = "http://" + address;
            URI website = new URI(address);
            HttpPost request = new HttpPost();
            request.setURI(website);
            HttpResponse response = client.execute(request);
            stream = response.getEntity().getContent();
            BufferedReader in = new BufferedReader(new InputStreamReader(stream));
            result = in.readLine();
            stream.close();
        } catch (ClientProtocolException e) {
            result = e.getMessage();
            e.printStackTrace();
        } catch (IOException e) {
            result = e.getMessage();
            e.printStackTrace();
        } catch (URISyntaxException e) {
            result = e.getMessage();
            e.printStackTrace();
        }
        return result;
    }



    /**
     * Removes each entry that contains com anywhere, not only entries equal to it. Exceptions are
     * swallowed, leaving the buffer as far as the loop got.
     */
    @Override
    public void clearCommandFromBuffer(String com) {//remove command from the command buffer
        try {
            for (int i = 0; i < commandsBufferList.size(); i++) {
                String temp = commandsBufferList.get(i);
                if (temp.contains(com)) {
                    commandsBufferList.remove(i);
                }

            }
        } catch (Exception e) {

        }
    }

    /**
     * Looks for an entry containing <start>V0<acID>= together with a '?', for example <start>V03=
     * for acID 3. It removes the first match and returns true. It also returns true when the
     * buffer is empty or an exception occurs, and false only when the buffer has entries but none
     * match.
     */
    public boolean clearInfoCommandFromBuffer(int acID) {//remove command from the command buffer
        try {
            if (commandsBufferList.size() == 0) return true;
            String linkCommand = ActivityMain.COMMAND_START_CHAR + "V0" + acID + "=";
            for (int i = 0; i < commandsBufferList.size(); i++) {
                String temp = commandsBufferList.get(i);
                boolean b1 = temp.contains(linkCommand);
                boolean b2 = temp.contains("?");
                if (b1 & b2) {
                    commandsBufferList.remove(i);
                    return true;
                }

            }
            return false;
        } catch (Exception e) {
            return true;
        }
    }

    /**
     * Downloads one field's feed history, converts it to ClassStatUnit rows and replaces every row
     * in the given stat database inside one transaction. It reports progress through the outer
     * progress dialog, which getServerData must create before execute.
     */
    class HttpRequestAsyncTaskGetData extends AsyncTask<Void, Void, Void> {
        private String requestReply, getDataURL;
        Context context;
        Resources res;
        final int handlerState = 0;
        /**
         * Starts at 1 so that a null reply, which skips parsing, still counts as a failure.
         */
        private int errorCode = 1;
        /**
         * One-based field number, used to read the "field<N>" key of each feed entry.
         */
        private int fieldID;
        boolean avgBoolean = false;
        /**
         * Kept as a field because the UI runnables read it when they run, so the count shown is
         * whatever the loop has reached by then.
         */
        long index = 0;
        ClassDatabaseStat tempDataBase = null;
        final ArrayList<ClassStatUnit> unitsList = new ArrayList<>();
        private int pososto;
        DownloadFinishedCallbackInterface callback;



        /**
         * Marks the server busy and shows the busy icon as soon as the task is built, before
         * execute. The callback is stored on the outer instance, so completion always notifies the
         * most recently started download.
         */
        public HttpRequestAsyncTaskGetData(Context context,String url, ClassDatabaseStat dataBase,int fieldID,DownloadFinishedCallbackInterface callBack) {
            this.context = context;
            getDataURL = url;
            this.fieldID = fieldID;
            responseInActive = true;
            setStatusIconImage(2);
            res = this.context.getResources();
            tempDataBase = dataBase;
            ClassServerIoT.this.callBack = callBack;
            if (url.contains("average"))
                avgBoolean = true;
        }

        @Override
        protected Void doInBackground(Void... params) {
            lastErrorMessage = "";
            // The reply must be a JSON object with a "feeds" array. Anything else leaves errorCode
            // at 1, and onPostExecute shows it.
            requestReply = sendRequest(getDataURL);
            if (requestReply != null) {
                if (PublicVoids.isJSONValid(requestReply)) {
                    try {
                        JSONObject reader = new JSONObject(requestReply);
                        final JSONArray jArray = reader.getJSONArray("feeds");
                        ((Activity) ActivityMain.appContext).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if(!progress.isShowing())progress.show();
                                progress.setMessage(res.getString(R.string.thingspeak_save_values) + jArray.length());
                            }});
                        long lastEntry = 0;

                        // The message updates every tenth of the entries. With 250 entries
                        // progStep is 25, so it updates at i = 25, 50 … 225 and shows 0% to 80%.
                        // With fewer than 10 entries progStep is 0, and only i = 0 matches,
                        // showing 0%.
                        int divider=10;
                        int progStep=Math.round(jArray.length()/divider);
                        int progDevision=progStep;
                        pososto=-divider;
                        for (int i = 0; i < jArray.length(); i++) {
                            if(i==progDevision){
                                progDevision+=progStep;
                                pososto+=divider;
                                ((Activity) ActivityMain.appContext).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if(!progress.isShowing())progress.show();
                                        progress.setMessage(res.getString(R.string.thingspeak_convert)+ pososto+"%");
                                    }});
                            }
                            JSONObject obj = jArray.getJSONObject(i);
                            // Entries whose created_at cannot be parsed come back as 0 and are
                            // skipped.
                            long entryDate =ClassServerIoT.getUTCtoLocalDate(obj.getString("created_at"));
                            if (entryDate > 0) {
                                double tempValue;
                                try {
                                    // A missing field key makes getString throw JSONException,
                                    // which aborts the whole download as an error. A JSON null
                                    // comes back as "null", fails parseFloat and only skips that
                                    // entry.
                                    float tFload = Float.parseFloat(obj.getString("field" + fieldID));
                                    tempValue = tFload;
                                } catch (NumberFormatException e) {
                                    continue;
                                }
                                try {
                                    ClassStatUnit unit = new ClassStatUnit(0, tempValue, entryDate);//(long mID,double mValue,long mDate)
                                    // Keeps an entry only if it is later than the previous entry,
                                    // and lastEntry advances even for skipped ones. Dates 100,
                                    // 100, 90, 120 keep 100 and 120.
                                    if (entryDate>lastEntry)unitsList.add(unit);
                                    lastEntry = entryDate;
                                } catch (NumberFormatException e) {
                                }

                            }
                        }
                        ((Activity) ActivityMain.appContext).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if(!progress.isShowing())progress.show();
                                progress.setMessage(res.getString(R.string.thingspeak_delete_values));
                            }});

                        ((Activity) ActivityMain.appContext).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if(!progress.isShowing())progress.show();
                                progress.setMessage(res.getString(R.string.thingspeak_loaded_part1)+" " +unitsList.size() + " "+ res.getString(R.string.thingspeak_loaded_part2));
                            }});

                        // Old values are removed before the inserts, so after this point the
                        // database holds only the downloaded series.
                        tempDataBase.deleteAllValues();

                            SQLiteDatabase db = tempDataBase.getWritableDatabase();
                            // A single transaction keeps the many inserts fast. One ContentValues
                            // object is reused because each row overwrites the same three keys.
                            db.beginTransaction();
                            ContentValues values = new ContentValues();
                            for ( index = 0; index < unitsList.size(); index++) {
                                ClassStatUnit unitTemp = unitsList.get((int) index);
                                values.put("value", unitTemp.value);
                                values.put("date", unitTemp.date);
                                values.put("sID", unitTemp.sID);

                                db.insert("statUnit", null, values);
                                ((Activity) ActivityMain.appContext).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if(!progress.isShowing())progress.show();
                                        progress.setMessage(res.getString(R.string.thingspeak_saved_part1)+" "+ index +" "+ res.getString(R.string.thingspeak_saved_part2)+unitsList.size()+ " "+res.getString(R.string.thingspeak_saved_part3));
                                    }
                                });
                            }
                            db.setTransactionSuccessful();
                            db.endTransaction();
                        try {
                            db.close();
                        }catch (Exception e){}
                        unitsList.clear();
                        errorCode = 0;
                        // lastConnectionTime is refreshed only when no other buffered request is
                        // waiting.
                        if (commandsBufferList.size() == 0) {//an de xrisimopoieitai apo alla zitimata
                            lastConnectionTime = Calendar.getInstance().getTimeInMillis();
                        }
                    } catch (JSONException e) {
                        errorCode = 1;
                        e.printStackTrace();
                    }
                } else errorCode = 1;
            }
            // Cleared on success and on failure, so the regular tick can resume reads.
            responseInActive = false;
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            responseInActive = false;
            if (progress != null) progress.dismiss();


            if (errorCode == 0) {
                setStatusIconImage(6);
                new Handler().postDelayed(clearServerOK, 400);
            } else {
                PublicVoids.showInfoDialog(ActivityMain.appContext, res.getString(R.string.thingspeak_error_response)+": "+requestReply);
                setStatusIconImage(1);
            }

            if(ClassServerIoT.this.callBack!=null)ClassServerIoT.this.callBack.onDownloadFinished();
        }

        @Override
        protected void onPreExecute() {
            responseInActive = true;

        }

        /**
         * Resets the icon, closes the dialog and still calls the callback, so a caller waiting for
         * the download is released.
         */
        @Override
        protected void onCancelled() {
            super.onCancelled();
            setStatusIconImage(0);
            responseInActive = false;
            if (progress != null) progress.dismiss();
            if(ClassServerIoT.this.callBack!=null)ClassServerIoT.this.callBack.onDownloadFinished();
        }
    }



    /**
     * fieldNumber is zero-based, and fID = fieldNumber+1 is the service's field. The start time
     * goes after '&' when a read key already opened the query, otherwise after '?'. Average is
     * then always added with '&'. A previous dialog is dismissed before the new one opens, because
     * the task reports through the single `progress` field.
     */
    public  void getServerData(int fieldNumber,long startDate,ClassDatabaseStat dataBase,int average, DownloadFinishedCallbackInterface callBack) {

        int fID = fieldNumber+1;

        if (port < 1)port = 80;
        String getValuesUrl = ip + THINGSPEAK_CHANNEL_URL + channel + "/fields/" + fID + ".json";

        String readKey = getReadKeyCommand();
        String tempUrl =getValuesUrl+ readKey;

        String parameterString;
        if(readKey.length()>0){
            parameterString = getStartDateCommand_(startDate);
        }else{
            parameterString = getStartDateCommand(startDate);
        }

        tempUrl +=parameterString;

        if (average > 0) tempUrl +="&average="+average;
        lastConnectionTime=Calendar.getInstance ().getTimeInMillis();

        if (progress != null) progress.dismiss();
        progress = ProgressDialog.show(
                ActivityMain.appContext,
                ActivityMain.appContext.getString(R.string.iot_download)+name,ActivityMain.appContext.getResources().getString(R.string.public_please_wait), true);
        new HttpRequestAsyncTaskGetData(ActivityMain.appContext,tempUrl,dataBase,fID,callBack).execute();
    }

    /**
     * Unlike getServerData, fieldID is used as given. The query is built with a running separator:
     * the first parameter takes '?' unless a read key already opened the query. Each optional part
     * is added only when set, so with no key, a start date and results 100 the URL is
     * .../fields/N.json?start=...&results=100. The callback runs on the new thread, not on the UI
     * thread.
     */
    public void readServerValues_limmited(int fieldID, long startDate, long endDate, int results, int average, double min, double max, int round, final CallbackInterface callback_) {
        setStatusIcon(2);
        String url = ip + THINGSPEAK_CHANNEL_URL + channel + "/fields/" + fieldID + ".json";
        String readKey = getReadKeyCommand();
        String separator;
        if (readKey.length() > 0) {
            url += readKey;
            separator = "&";
        } else {
            separator = "?";
        }
        if (startDate > 0) {
            url += separator + getStartDateCommandNew(startDate);
            separator = "&";
        }
        if (endDate > 0) {
            url += separator + getEndDateCommand(endDate);
            separator = "&";
        }
        // 1e-07 means no min/max limit
        if (min != 1e-07) {
            url += separator + "min=" + ActivityMain.doubleToString(min);
            separator = "&";
        }
        if (max != 1e-07) {
            url += separator + "max=" + ActivityMain.doubleToString(max);
            separator = "&";
        }
        if (round >= 0) {
            url += separator + "round=" + round;
            separator = "&";
        }
        if (results > 0) {
            url += separator + "results=" + results;
            separator = "&";
        }
        if (average > 0) {
            url += separator + "average=" + average;
        }
        final String finalURL = url;
        Runnable r = new Runnable() {
            @Override
            public void run() {
                String response = sendRequest(finalURL);
                if (response == null && ActivityMain.showErrorsLog()) {
                    // A null reply is logged to errorsBuffer only when the error log is enabled.
                    errorStatus = 3;
                    long currentTime = System.currentTimeMillis();
                    errorsBuffer += " \nError: empty response\nTime:" + ActivityMain.TheDateFormat.format(currentTime) + " " + ActivityMain.timeWithSecsFormat.format(currentTime) + "\n";
                    setStatusIcon(1);
                }
                setStatusIcon(0);
                if (callback_ != null) callback_.onFinishResponse(response);
            }
        };
        new Thread(r).start();
    }




    /**
     * POSTs an update and hands the reply to checkUpdateResponseHandler. A null reply is replaced
     * by "error" so the handler sees a non-null string.
     */
    private class HttpRequestAsyncUpdateValues extends AsyncTask<Void, Void, Void> {
        private String requestReply, url_IoT;

        public HttpRequestAsyncUpdateValues(String url) {
            updateInActive = true;
            url_IoT = url;
            setStatusIconImage(2);
        }

        @Override
        protected Void doInBackground(Void... params) {
            requestReply = postRequest(url_IoT);
            if (requestReply == null) {
                requestReply = "error";
                lastErrorMessage = "error";
            }
            // The reply travels in msg.obj and is handled on the Handler's looper thread, where
            // Toasts and icon changes can run.
            checkUpdateResponseHandler.obtainMessage(0, requestReply.length(), -1, requestReply).sendToTarget();
            updateInActive = false;
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            updateInActive = false;
        }

        @Override
        protected void onPreExecute() {
        }
    }

    /**
     * GETs an info URL and hands the reply to infoCommandHandler, replacing a null reply with
     * "error".
     */
    private class HttpRequestAsyncInfoValues extends AsyncTask<Void, Void, Void> {
        private String requestReply, url_IoT;

        public HttpRequestAsyncInfoValues(String url) {
            responseInActive = true;
            url_IoT = url;
            setStatusIconImage(2);
        }

        @Override
        protected Void doInBackground(Void... params) {
            lastErrorMessage = "";
            requestReply = sendRequest(url_IoT);
            if (requestReply == null) {
                requestReply = "error";
                lastErrorMessage = "error";
            }
            infoCommandHandler.obtainMessage(0, requestReply.length(), -1, requestReply).sendToTarget();
            // Cleared in the background once the message is posted, so the next tick may start
            // another read even before the handler runs.
            responseInActive = false;
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            responseInActive = false;
        }

        @Override
        protected void onPreExecute() {
        }
    }

    /**
     * POSTs a talkback command and routes the reply to talkbackHandler, which removes the sent
     * entry on success.
     */
    private class HttpTalkbackAsyncTask extends AsyncTask<Void, Void, Void> {
        private String requestReply, url_IoT;

        public HttpTalkbackAsyncTask(String url) {
            responseInActive = true;
            url_IoT = url;
            setStatusIconImage(2);
        }

        @Override
        protected Void doInBackground(Void... params) {
            lastErrorMessage = "";
            requestReply = postRequest(url_IoT);
            if (requestReply == null) {
                requestReply = "error";
                lastErrorMessage = "error";
            }
            talkbackHandler.obtainMessage(0, requestReply.length(), -1, requestReply).sendToTarget();
            responseInActive = false;
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            responseInActive = false;
        }

        @Override
        protected void onPreExecute() {
            responseInActive = true;
        }
    }

    /**
     * DELETEs the whole remote talkback queue; talkbackHandler treats an empty JSON array reply as
     * success.
     */
    private class HttpTalkbackDeletAsyncTask extends AsyncTask<Void, Void, Void> {
        private String requestReply, url_IoT;

        public HttpTalkbackDeletAsyncTask(String url) {
            responseInActive = true;
            url_IoT = url;
            setStatusIconImage(2);
        }

        @Override
        protected Void doInBackground(Void... params) {
            lastErrorMessage = "";
            requestReply = deleteRequest(url_IoT);
            if (requestReply == null) {
                requestReply = "error";
                lastErrorMessage = "error";
            }
            talkbackHandler.obtainMessage(0, requestReply.length(), -1, requestReply).sendToTarget();
            responseInActive = false;
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            responseInActive = false;
        }

        @Override
        protected void onPreExecute() {
            responseInActive = true;
        }
    }


    /**
     * The update path ends in '?', so the key parameter follows directly, followed by the &field
     * pairs.
     */
    final static String THINGSPEAK_UPDATE_URL = "/update?";
    final static String THINGSPEAK_FEEDS_LAST = "/feeds/";
    public final static String THINGSPEAK_CHANNEL_URL = "/channels/";
    /**
     * Parameter name used for the write key in update URLs.
     */
    private final static String THINGSPEAK_API_KEY_STRING = "key";


    /**
     * Same decision as updateValuesResponse. A positive entry id means the update was stored and
     * the sent entries are removed. Any other reply shows a Toast and delays the next attempt by
     * one extra second. This handler also drives the OK/error icon images and schedules
     * clearServerOK.
     */
    @SuppressLint("HandlerLeak")
    Handler checkUpdateResponseHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            if (msg.what == 0) {
                long entryID = 0;
                String strIncom = (String) msg.obj;
                try {
                    entryID = Integer.parseInt(strIncom);
                } catch (NumberFormatException e) {
                }

                if (entryID > 0) {
                    for (int i = 0; i < sentSetCommandsList.size(); i++) {
                        commandsBufferList.remove(sentSetCommandsList.get(i));
                    }
                    setStatusIconImage(6);
                    errorUpdateResponses = 0;
                    lastUpdateConnectionTime = Calendar.getInstance().getTimeInMillis() ;
                    new Handler().postDelayed(clearServerOK, 200);
                } else {//error
                    lastErrorMessage = "Error response: " + strIncom;
                    Toast.makeText(ActivityMain.appContext, lastErrorMessage, Toast.LENGTH_SHORT).show();
                    errorUpdateResponses++;
                    setStatusIconImage(1);

                    lastUpdateConnectionTime = Calendar.getInstance().getTimeInMillis() +1000;
                }

                // Once failures reach communicationAttempts, every pending command is dropped and
                // the error is appended to errorsBuffer with a timestamp. The counter restarts at
                // 0.
                if (errorUpdateResponses >= ActivityMain.moreSettings.communicationAttempts) {
                    commandsBufferList.clear();
                    errorStatus = 3;
                    long currentTime = System.currentTimeMillis();
                    setStatusIconImage(1);
                    if (lastErrorMessage.length() > 0) {
                        errorsBuffer += " \nError: " + lastErrorMessage + "\nTime:" + ActivityMain.TheDateFormat.format(currentTime) + " " + ActivityMain.timeWithSecsFormat.format(currentTime)+"\n";

                    } else {
                        errorsBuffer += " \nError: " + ActivityMain.appContext.getResources().getString(R.string.server_commands_cenceled)+ "\nTime:" + ActivityMain.TheDateFormat.format(currentTime) + " " + ActivityMain.timeWithSecsFormat.format(currentTime)+"\n";

                    }
                    Toast.makeText(ActivityMain.appContext, lastErrorMessage+"\n"+ ActivityMain.appContext.getResources().getString(R.string.server_commands_cenceled), Toast.LENGTH_SHORT ).show();
                    errorUpdateResponses = 0;
                }
            }
        }
    };
    /**
     * Parses a last-value reply and applies the value only when clearInfoCommandFromBuffer reports
     * a matching request, or an empty buffer. Only the first fieldN key present is considered, and
     * a null value still ends the search. A parsed reply resets the error counters and reports 0
     * to the disconnect pin.
     */
    @SuppressLint("HandlerLeak")
    Handler infoCommandHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            if (msg.what == 0) {
                String strIncom = (String) msg.obj;
                boolean strError = false;
                if (PublicVoids.isJSONValid(strIncom)) {
                    try {
                        JSONObject json = (JSONObject) new JSONTokener(strIncom).nextValue();
                        // THINGSPEAK_FIELDS_COUNT bounds the scan. Field i maps to virtual slot
                        // i-1.
                        for (int i = 1; i <= ClassArduinoBoardSettings.THINGSPEAK_FIELDS_COUNT; i++) {
                            String fieldKey = "field" + i;
                            if (json.has(fieldKey)) {
                                if (!json.isNull(fieldKey)) {
                                    if (clearInfoCommandFromBuffer(i - 1)) {
                                        float tFloat = (float) json.getDouble("field" + i);
                                        long entryDate = getUTCtoLocalDate(json.getString("created_at"));
                                        set_V_valueUnit(i - 1, tFloat, entryDate);
                                        virtualMemoryAnalog_stateUnit[i - 1].date = entryDate;
                                        virtualMemoryAnalog_stateUnit[i - 1].value = tFloat;
                                        virtualMemoryAnalog_stateUnit[i - 1].ID = i - 1;
                                    }
                                }
                                break;
                            }
                        }
                        setStatusIconImage(6);
                        errorResponses = 0;
                        serverDisconnectAtempts = 0;
                        if (serverAtemptsPin >= 0)
                            informDisconnectPin(0);
                        new Handler().postDelayed(clearServerOK, 100);
                    } catch (JSONException e) {
                        strError = true;
                    }
                } else {
                    lastErrorMessage = "Error response: " + strIncom;
                    strError = true;
                }
                // Both invalid JSON and a JSON parse error count as a failure. Only the non-JSON
                // case records the reply in lastErrorMessage.
                if (strError) {
                    errorResponses++;
                    setStatusIconImage(1);
                    long currentTime = Calendar.getInstance().getTimeInMillis();
                    if (serverAtemptsPin >= 0) {
                        serverDisconnectAtempts++;
                        informDisconnectPin(serverDisconnectAtempts);
                    }
                }
                // When the limit is reached the buffer is always cleared. The error is logged, and
                // errorStatus set to 3, only when the errors log is enabled.
                if (errorResponses >= ActivityMain.moreSettings.communicationAttempts) {
                    commandsBufferList.clear();
                    if(ActivityMain.showErrorsLog()) {
                        errorStatus = 3;
                        long currentTime = System.currentTimeMillis();
                        if (lastErrorMessage.length() > 0) {
                            errorsBuffer += " \nError: " + lastErrorMessage + "\nTime:" + ActivityMain.TheDateFormat.format(currentTime) + " " + ActivityMain.timeWithSecsFormat.format(currentTime)+"\n";
                        } else {
                            errorsBuffer += " \nError: " + ActivityMain.appContext.getResources().getString(R.string.server_commands_cenceled)+ "\nTime:" + ActivityMain.TheDateFormat.format(currentTime) + " " + ActivityMain.timeWithSecsFormat.format(currentTime)+"\n";
                        }
                    }else{
                        errorStatus =0;
                    }
                    setStatusIconImage(1);
                    errorResponses = 0;
                }
            }
        }
    };

    /**
     * Success is either the reply "[]" or a JSON object with created_at, and it removes
     * lastSendTalkbackCommand from the buffer. A JSONException is not counted as a failure. Any
     * other exception, such as a non-empty array that cannot be cast to an object, shows a Toast
     * and is counted. A valid object without created_at is counted too.
     */
    @SuppressLint("HandlerLeak")
    Handler talkbackHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            if (msg.what == 0) {
                String strIncom = (String) msg.obj;
                boolean strError = true;
                if (PublicVoids.isJSONValid(strIncom)) {
                    try {
                        if (strIncom.equals("[]")) {
                            clearCommandFromBuffer(lastSendTalkbackCommand);
                            setStatusIconImage(6);
                            strError = false;
                            errorResponses = 0;
                            new Handler().postDelayed(clearServerOK, 400);
                        } else {
                            JSONObject json = (JSONObject) new JSONTokener(strIncom).nextValue();
                            if (json.has("created_at")) {
                                clearCommandFromBuffer(lastSendTalkbackCommand);
                                setStatusIconImage(6);
                                strError = false;
                                errorResponses = 0;
                                new Handler().postDelayed(clearServerOK, 400);
                            }
                        }
                    } catch (JSONException e) {
                        strError = false;
                    }catch (Exception s){
                        Toast.makeText(ActivityMain.appContext, "Error response: "+strIncom , Toast.LENGTH_SHORT).show();

                    }
                }
                if (strError) {
                    errorResponses++;
                    lastErrorMessage = strIncom;
                    setStatusIconImage(1);
                }
                // Reaching communicationAttempts drops every pending command. The log entry and
                // Toast appear only when the errors log is enabled.
                if (errorResponses >= ActivityMain.moreSettings.communicationAttempts) {
                    commandsBufferList.clear();
                    long currentTime = System.currentTimeMillis();
                    if(ActivityMain.showErrorsLog()) {
                        errorStatus = 3;
                        if (lastErrorMessage.length() > 0) {
                            errorsBuffer += " \nError: " + lastErrorMessage + "\nTime:" + ActivityMain.TheDateFormat.format(currentTime) + " " + ActivityMain.timeWithSecsFormat.format(currentTime)+"\n";
                        } else {
                            errorsBuffer += " \nError: " + ActivityMain.appContext.getResources().getString(R.string.server_commands_cenceled)+ "\nTime:" + ActivityMain.TheDateFormat.format(currentTime) + " " + ActivityMain.timeWithSecsFormat.format(currentTime)+"\n";
                        }
                        Toast.makeText(ActivityMain.appContext, lastErrorMessage+"\n"+ ActivityMain.appContext.getResources().getString(R.string.server_commands_cenceled), Toast.LENGTH_SHORT).show();

                    }else{
                        errorStatus =0;
                    }
                    setStatusIconImage(1);
                    errorResponses = 0;
                }
            }
        }
    };


    /**
     * Runs the update POST on a new thread. The response defaults to "error", so a null reply or a
     * thrown exception still reaches the callback as a failing string. updateInActive is cleared
     * before the callback runs on that same thread.
     */
    public void socketUpdateValues(final String url_IoT, final CallbackInterface callback) {
        setStatusIcon(2);
        Runnable r = new Runnable() {
            @Override
            public void run() {
                String response = "error";
                updateInActive = true;
                try {
                    String txtTemp = postRequest(url_IoT);
                    if (txtTemp != null) response = txtTemp;

                } catch (Exception e) {
                }

                updateInActive = false;
                if (callback != null) callback.onFinishResponse(response);
            }
        };
        new Thread(r).start();
    }




    /**
     * The response is parsed as an int, and any positive value counts as success. A body of "0",
     * "error" or an exception message leaves entryID at 0 and takes the error branch, so
     * pending set commands stay buffered for a retry.
     */
    private void updateValuesResponse(String response) {
        long entryID = 0;
        try {
            entryID = Integer.parseInt(response);
        } catch (NumberFormatException e) {
        }

        // On success, the exact buffered commands that were sent are removed.
        if (entryID > 0) {
            for (int i = 0; i < sentSetCommandsList.size(); i++) {
                commandsBufferList.remove(sentSetCommandsList.get(i));
            }
            setStatusIcon(0);
            errorUpdateResponses = 0;
            lastUpdateConnectionTime = Calendar.getInstance().getTimeInMillis() ;
        } else {//error
            String error = "Error response: " + response;
            errorUpdateResponses++;
            setStatusIcon(1);
            long currentTime = Calendar.getInstance().getTimeInMillis();
            // Setting the time one second ahead makes the next attempt wait refreshTime + 1000 ms.
            lastUpdateConnectionTime = currentTime + 1000;
            // At the limit every buffered command is dropped, the error is appended to
            // errorsBuffer and errorStatus becomes 3. The counter then restarts from 0.
            if (errorUpdateResponses >= ActivityMain.moreSettings.communicationAttempts) {
                commandsBufferList.clear();
                errorStatus = 3;
                if (error.length() > 0) {
                    errorsBuffer += " \nError: " + error + "\nTime:" + ActivityMain.TheDateFormat.format(currentTime) + " " + ActivityMain.timeWithSecsFormat.format(currentTime) + "\n";

                } else {
                    errorsBuffer += " \nError: " + ActivityMain.appContext.getResources().getString(R.string.server_commands_cenceled) + "\nTime:" + ActivityMain.TheDateFormat.format(currentTime) + " " + ActivityMain.timeWithSecsFormat.format(currentTime) + "\n";

                }
                errorUpdateResponses = 0;
            }
        }
    }

    /**
     * Same threading pattern as socketUpdateValues, but with GET. responseInActive is held for the
     * duration and cleared before the callback.
     */
    public void socketCommandInfo(final String url_IoT, final CallbackInterface callback) {
        setStatusIcon(2);
        Runnable r = new Runnable() {
            @Override
            public void run() {
                String response = "error";
                responseInActive = true;
                try {
                    String txtTemp = sendRequest(url_IoT);
                    if (txtTemp != null) response = txtTemp;
                } catch (Exception e) {
                }

                responseInActive = false;
                if (callback != null) callback.onFinishResponse(response);
            }
        };
        new Thread(r).start();
    }



    /**
     * Applies the first fieldN key found in a last-value reply. For {"created_at":…,
     * "field3":"21.5"} slot 2 becomes 21.5 with that timestamp, because getDouble accepts numeric
     * strings. Unlike infoCommandHandler, the value is stored whatever clearInfoCommandFromBuffer
     * returns. A null field ends the scan and still counts as success.
     */
    private void updateValuesToServerResponse(String strIncom) {
        if (PublicVoids.isJSONValid(strIncom)) {
            try {
                JSONObject json = (JSONObject) new JSONTokener(strIncom).nextValue();
                for (int i = 1; i <= ClassArduinoBoardSettings.THINGSPEAK_FIELDS_COUNT; i++) {
                    String fieldKey = "field" + i;
                    if (json.has(fieldKey)) {
                        if (!json.isNull(fieldKey)) {
                            // Removes the pending request for this field, if any, so it is not
                            // fetched again.
                            clearInfoCommandFromBuffer(i - 1);//value found for the i field

                            float tFloat = (float) json.getDouble("field" + i);
                            long entryDate = getUTCtoLocalDate(json.getString("created_at"));
                            set_V_valueUnit(i - 1, tFloat, entryDate);
                            // Mirrors the value into the state slot that getLastValue reads.
                            // Setting ID to the slot index marks the slot as filled.
                            virtualMemoryAnalog_stateUnit[i - 1].date = entryDate;
                            virtualMemoryAnalog_stateUnit[i - 1].value = tFloat;
                            virtualMemoryAnalog_stateUnit[i - 1].ID = i - 1;
                        }
                        break;
                    }
                }
                setStatusIcon(0);
                errorResponses = 0;
                serverDisconnectAtempts = 0;
                if (serverAtemptsPin >= 0) informDisconnectPin(0);
                return;
            } catch (JSONException e) {
                errorResponses++;
                setStatusIcon(1);
                if (serverAtemptsPin >= 0) {
                    serverDisconnectAtempts++;
                    informDisconnectPin(serverDisconnectAtempts);
                }
            }
        } else {
            // Non-JSON replies include the "error" placeholder and exception messages returned by
            // sendRequest.
            errorResponses++;
            setStatusIcon(1);
            String error = "Error response: " + strIncom;
            long currentTime = Calendar.getInstance().getTimeInMillis();
            if (serverAtemptsPin >= 0) {
                serverDisconnectAtempts++;
                informDisconnectPin(serverDisconnectAtempts);
            }
            if (errorResponses >= ActivityMain.moreSettings.communicationAttempts) {
                commandsBufferList.clear();
                if (ActivityMain.showErrorsLog()) {
                    errorStatus = 3;
                    if (error.length() > 0) {
                        errorsBuffer += " \nError: " + error + "\nTime:" + ActivityMain.TheDateFormat.format(currentTime) + " " + ActivityMain.timeWithSecsFormat.format(currentTime) + "\n";
                    } else {
                        errorsBuffer += " \nError: " + ActivityMain.appContext.getResources().getString(R.string.server_commands_cenceled) + "\nTime:" + ActivityMain.TheDateFormat.format(currentTime) + " " + ActivityMain.timeWithSecsFormat.format(currentTime) + "\n";
                    }
                } else {
                    errorStatus = 0;
                }
                setStatusIcon(1);
                errorResponses = 0;
            }
        }
    }

    /**
     * Returns the latest value and time received for the slot. It returns null while the slot's ID
     * is still negative, that is, before any reading has filled it.
     */
    @Override
    public ClassStatUnit getLastValue(int slotNo) {
        if(virtualMemoryAnalog_stateUnit[slotNo].ID>=0){
            return new ClassStatUnit(slotNo,virtualMemoryAnalog_stateUnit[slotNo].value,virtualMemoryAnalog_stateUnit[slotNo].date);
        }
        return null;
    }


}
