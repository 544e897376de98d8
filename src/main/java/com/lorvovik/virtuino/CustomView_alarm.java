/*
 * Shows an alarm widget as a rounded box holding a threshold value or text, drawn in a normal,
 * active or disabled colour set. The host calls lifePulse over and over, and each call polls pins
 * through ActivityMain. One pin can replace the threshold and another can disable or hide the
 * widget. A third pin is scaled, compared with the threshold, and on each change of state it sends
 * alarms, email, SMS, calls and pin commands. In edit mode a drag moves the widget on a grid and a
 * quick tap opens settings; outside edit mode a long press opens a user dialog. Settings and
 * position are saved through ClassDatabase.
 */
package com.lorvovik.virtuino;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Handler;
import android.telephony.SmsManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * All drawing and behaviour comes from the io record. Its fields are changed here and written back
 * through controller, and the fields below are shared by lifePulse, onDraw and the touch handlers.
 */
@SuppressLint("ClickableViewAccessibility")
public class CustomView_alarm extends CustomView_base implements View.OnClickListener {

    /**
     * In edit mode, a press released within 300 ms of ACTION_DOWN counts as a tap and opens the
     * settings dialog; a longer press only moves the widget.
     */
    private static final int MAX_CLICK_DURATION = 300;
    Paint paintTextNormal, paintTextActive, paintTextDisabled;
    Paint paintBackgroundNormal, paintBackgroundActive, paintBackgroundDisabled;
    Paint paintBorder;
    Paint paintFrame;
    RectF rectF_Border;

    Bitmap transparentBitmap;
    /**
     * Replaced in setSettings by io.textHeight * io.sizeY, for example 0.5 * 80 = 40 px.
     */
    int sizeOfText = 35; //px
    /**
     * initPaint maps 0–3 to NORMAL, BOLD, ITALIC and BOLD_ITALIC, maps any other value to NORMAL,
     * and stores the mapped constant back here.
     */
    int typeOfText = 0;
    /**
     * Drawing area in px, taken from io.sizeX and io.sizeY and clamped to at least 10 by 5.
     */
    int DX = 30, DY = 80;
    /**
     * Counts getInfoCommand calls for the refreshTime modes and is reset to 0 by onConnect.
     */
    int requestCounter = 0;
    float textX = 0, textY = 0;
    /**
     * Text drawn in the box: the formatted threshold, io.textAlarmValue or io.displayText.
     */
    String valueString = "";
    ArrayList<String>infoCommandList = new ArrayList<>();

    // sentinel: no previous value read yet
    double valueOld = -1.233e-07;
    /**
     * Last accepted reading of the disable pin. Setting it back to the sentinel makes the next
     * lifePulse apply the disabled and hidden state again, even if the pin has not changed.
     */
    double disabledValueOld = -1.233e-07;
    /**
     * isDisabled follows the disable pin. allStatesDisabled is set when the alarm, SMS and email
     * switches are all off. isActive tells whether the monitored value meets the compare rule.
     */
    boolean isDisabled=false,allStatesDisabled=false,isActive = false;

    /**
     * Millisecond times of the last SMS and email, compared with io.smsDelay and io.emailDelay to
     * limit how often they repeat.
     */
    long lastSmsDate = 0;
    long lastEmailDate = 0;
    ClassDatabase controller = null;
    /**
     * While true, lifePulse returns before it reads the monitored pin. It is cleared by
     * onConnectDelay, or in setSettings when the connection state is already 1.
     */
    boolean delayOnConnect = true;
    private Context context;

    /**
     * dX and dY hold the snapped drag target in parent coordinates; x0 and y0 hold the touch point
     * at ACTION_DOWN in view coordinates.
     */
    private float dX;
    private float dY;
    private float x0;
    private float y0;

    /**
     * Last monitored reading after it is multiplied by io.multiplier.
     */
    private double alarmValue = 0;
    /**
     * Built in setSettings from io.pinMode and io.pin, and handed out by getInfoCommand.
     */
    String infoCommand="";

    /**
     * clickDown is true between press and release, and pushButtonDown reads it to tell whether the
     * finger is still down.
     */
    boolean clickDown = false;
    long startClickTime = 0;
    Handler longClickHandler = new Handler();
    /**
     * Set at the moment the alarm turns active, and used by checkEmail and checkSMS for their
     * delay checks.
     */
    long currentTime = 0;

    public ClassComponentAlarmView io;

    /**
     * setSettings runs last because it reads both context and io.
     */
    public CustomView_alarm(Context context, ClassComponentAlarmView io) {
        super(context);
        super.setClickable(true);
        setOnClickListener(this);
        this.context = context;
        this.io = io;
        controller = new ClassDatabase(this.context);
        setSettings();
    }


    /**
     * Applies every io field to the view again: position, size, paints, text, visibility and the
     * info command. It must run again after io is edited.
     */
    @Override
    public void setSettings() {
        setX((float) io.x);
        setY((float) io.y);
        // Set before initPaint, which reads sizeOfText.
        sizeOfText = (int) (io.textHeight * io.sizeY);

        DX = io.sizeX;
        DY = io.sizeY;
        if (DX < 10) DX = 10;
        if (DY < 5) DY = 5;
        initPaint();

        Rect bounds = new Rect();
        String testCtring = "12.5g";
        paintTextNormal.getTextBounds(testCtring, 0, testCtring.length(), bounds);
        // The layout can be larger than the DX by DY box. For example, DX = 20 and minViewDX = 50
        // give a layout 50 px wide with a box drawn 20 px wide.
        int widthViewMin = DX, heightViewMin = DY;
        if (DX < ActivityMain.minViewDX)
            widthViewMin = ActivityMain.minViewDX;
        if (DY < ActivityMain.minViewDY/2)
            heightViewMin = ActivityMain.minViewDY/2;
        setLayoutParams(new RelativeLayout.LayoutParams(widthViewMin,heightViewMin));

        // With displayStatus 0, valueType 0 shows the threshold formatted to io.decimal places and
        // any other valueType shows textAlarmValue; any other displayStatus shows displayText.
        if (io.displayStatus==0){
            if (io.valueType==0)
                valueString = PublicVoids.getNumberFormat(io.value1, io.decimal);
            else valueString=io.textAlarmValue;
        }
        else valueString=io.displayText;

        // Left null if the bitmap cannot be allocated.
        try {
            transparentBitmap = Bitmap.createBitmap(DX, DY, Bitmap.Config.ARGB_8888);
            transparentBitmap.eraseColor(Color.TRANSPARENT);
        } catch (OutOfMemoryError e) {
            transparentBitmap = null;
        }
        setDisabledState();
        // Makes the next lifePulse apply the disable pin's state again under the new settings.
        disabledValueOld = -1.233e-07;
        // alwaysHide 1 hides the widget outside edit mode; in edit mode it stays visible.
        if (io.alwaysHide==1)isHidden=true;else isHidden=false;
        if (isHidden&(!ActivityMain.editMode)) {
            this.setVisibility(View.INVISIBLE);
        }else{
            this.setVisibility(View.VISIBLE);
        }
        infoCommand = ActivityMain.getInfoCommandByPinMode(io.pinMode,io.pin);
        if (ActivityMain.connectionState==1) delayOnConnect=false;

    }

    /**
     * allStatesDisabled is true only when onOffStatus, smsOnOff and emailOnOff are all not 1. For
     * example, 0, 0, 0 gives the disabled look and lifePulse stops before monitoring.
     */
    void setDisabledState(){
        if ((io.onOffStatus==1)||(io.smsOnOff==1)||(io.emailOnOff==1))
            allStatesDisabled = false;
        else allStatesDisabled = true;
    }


    /**
     * The active and disabled text paints copy the normal paint, so they share its size, typeface
     * and alignment and differ only in colour. DX, DY and sizeOfText must be set before this runs.
     */
    public void initPaint() {

        paintTextNormal = new Paint();
        paintTextNormal.setAntiAlias(true);
        paintTextNormal.setStyle(Paint.Style.FILL);
        paintTextNormal.setTextSize(sizeOfText);
        paintTextNormal.setColor(io.colorTextNormal);
        switch (typeOfText) {
            case 0:
                typeOfText = Typeface.NORMAL;
                break;
            case 1:
                typeOfText = Typeface.BOLD;
                break;
            case 2:
                typeOfText = Typeface.ITALIC;
                break;
            case 3:
                typeOfText = Typeface.BOLD_ITALIC;
                break;
            default:
                typeOfText = Typeface.NORMAL;
        }
        Typeface font = ClassSelectorFont.getFontByID(context, io.fontID, typeOfText);
        paintTextNormal.setTypeface(font);

        switch (io.align) {
            // Align the text from left side
            case 1:
                paintTextNormal.setTextAlign(Paint.Align.LEFT);
                break;
            // Align the text from right side
            case 2:
                paintTextNormal.setTextAlign(Paint.Align.RIGHT);
                break;
            default:
                paintTextNormal.setTextAlign(Paint.Align.CENTER);
                break;
        }

        // io.textX and io.textY are fractions of the box. The baseline is then moved by half of
        // (descent + ascent) to centre the glyphs on that point. For example, ascent -30 and
        // descent 8 give -11, so the baseline moves down 11 px.
        textX = (int) (io.textX * DX);
        textY = (int) (io.textY * DY);
        float yText = (paintTextNormal.descent() + paintTextNormal.ascent()) / 2;
        textY = textY - (int) yText;

        paintTextActive = new Paint(paintTextNormal);
        paintTextActive.setColor(io.colorTextActive);

        paintTextDisabled = new Paint(paintTextNormal);
        paintTextDisabled.setColor(io.colorTextDisabled);


        paintBackgroundNormal = new Paint();
        paintBackgroundNormal.setAntiAlias(true);
        paintBackgroundNormal.setStyle(Paint.Style.FILL);
        paintBackgroundNormal.setColor(io.colorBackgroundNormal);

        paintBorder = new Paint();
        paintBorder.setAntiAlias(true);
        paintBorder.setStyle(Paint.Style.STROKE);
        // The rectangle is inset by half the stroke width so the whole border fits in the box. For
        // example, a border of 4 gives a rectangle from (2, 2) to (DX-2, DY-2).
        float f = ((float) io.border / 2);
        rectF_Border = new RectF(f, f, DX - f, DY - f);
        paintBorder.setStrokeWidth(io.border);
        paintBorder.setColor(io.colorBorder);

        paintBackgroundActive = new Paint(paintBackgroundNormal);
        paintBackgroundActive.setColor(io.colorBackgroundActive);

        paintBackgroundDisabled = new Paint(paintBackgroundNormal);
        paintBackgroundDisabled.setColor(io.colorBackgroundDisabled);

        paintFrame = new Paint();
        paintFrame.setColor(Color.parseColor("#FFFFFF"));
        paintFrame.setStrokeWidth(PublicVoids.dpToPx(ActivityMain.widgetEditFrameWidth));
    }

    /**
     * The disabled look wins over the active look. Each state draws its background, then the
     * border if io.border > 0, then the text in the matching colour.
     */
    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if ((isDisabled)|(allStatesDisabled)) {
            canvas.drawRoundRect(rectF_Border, io.roundCorners, io.roundCorners, paintBackgroundDisabled);
            if (io.border > 0) canvas.drawRoundRect(rectF_Border, io.roundCorners, io.roundCorners, paintBorder);
            canvas.drawText(valueString, textX, textY, paintTextDisabled);
        }else{
            if (isActive) {
                canvas.drawRoundRect(rectF_Border, io.roundCorners, io.roundCorners, paintBackgroundActive);
                if (io.border > 0) canvas.drawRoundRect(rectF_Border, io.roundCorners, io.roundCorners, paintBorder);
                canvas.drawText(valueString, textX ,textY, paintTextActive);
            } else {
                canvas.drawRoundRect(rectF_Border, io.roundCorners, io.roundCorners, paintBackgroundNormal);
                if (io.border > 0) canvas.drawRoundRect(rectF_Border, io.roundCorners, io.roundCorners, paintBorder);
                canvas.drawText(valueString, textX , textY, paintTextNormal);
            }
        }

        // Edit mode adds a frame that is red when this view's index in the parent equals
        // ActivityMain.selectedView, and white otherwise.
        if(ActivityMain.editMode) {
            int index = ((RelativeLayout) this.getParent()).indexOfChild(this);
            if (ActivityMain.selectedView==index) paintFrame.setColor(Color.parseColor("#FF0000"));
            else paintFrame.setColor(Color.parseColor("#FFFFFF"));



            canvas.drawLine(0, 0, getWidth(), 0, paintFrame);
            canvas.drawLine(getWidth() - 1, 0, getWidth() - 1, getHeight() - 1, paintFrame);
            canvas.drawLine(0, getHeight() - 1, getWidth() - 1, getHeight() - 1, paintFrame);
            canvas.drawLine(0, 0, 0, getHeight(), paintFrame);
        }
    }

    /**
     * In edit mode this method handles every event itself and returns true. Outside edit mode it
     * only manages the long-press timer and passes the event to super, so the click listener still
     * fires.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (ActivityMain.editMode) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    startClickTime = Calendar.getInstance().getTimeInMillis();
                    if (!clickDown)
                        clickDown = true;
                    x0 = event.getX();
                    y0 = event.getY();
                    ActivityMain.setSelectedView(this);
                    break;

                case MotionEvent.ACTION_MOVE:
                    // Moves are ignored until startMoveDelay has passed since the press.
                    long clickDuration = Calendar.getInstance().getTimeInMillis() - startClickTime;
                    if(clickDuration<=CustomView_base.startMoveDelay) break;
                    int gridSize = ActivityMain.gridSize;
                    if (gridSize<1) gridSize=1;
                    // New position = current position + finger movement, cut down to the grid. For
                    // example, with gridSize 10, a value of 47.8 becomes 40.
                    dX = getX() + event.getX() - x0;
                    dY = getY() + event.getY() - y0;
                    dX = (int) (dX / gridSize) * gridSize;
                    dY = (int) (dY / gridSize) * gridSize;
                    if (dX < 0) dX = 0;
                    // If more than half the width would pass the parent's right edge, the view is
                    // pinned to the last grid step that fits. For example, parent 500, width 100
                    // and grid 10 give 400.
                    if (dX + (getWidth() / 2) > ((View) this.getParent()).getWidth())
                        dX = ((((View) this.getParent()).getWidth() - getWidth()) / gridSize) * gridSize;
                    if (dY < 0) dY = 0;
                    // io changes during the drag, but the database is only written on ACTION_UP.
                    io.x = dX;
                    io.y = dY;
                    this.animate()
                            .x(dX)
                            .y(dY)
                            .setDuration(0)
                            .start();
                    break;

                case MotionEvent.ACTION_UP:
                    // The release saves the final position and recalculates the panel height
                    // before the tap check.
                    ActivityMain.reCalculatePanelHeight(-1);
                    controller.updateAlarmViewPosition(io.ID, getX(), getY());
                    clickDuration = Calendar.getInstance().getTimeInMillis() - startClickTime;
                    clickDown = false;
                    if (clickDuration < MAX_CLICK_DURATION) {
                        Class_IO_settings io_object = new Class_IO_settings (context);
                        io_object.showDialogAlarm (this);
                    }

                    break;
            }
            // Keeps the scrolling parent from taking over the gesture while the widget is edited.
            ActivityMain.SV_panels.requestDisallowInterceptTouchEvent(true);
            return true;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startClickTime = Calendar.getInstance().getTimeInMillis();
                x0 = event.getX();
                y0 = event.getY();
                clickDown = true;
                // Queues pushButtonDown after io.longClickTime ms, only when the user may change
                // the value. ACTION_UP and ACTION_CANCEL remove it, so a short press never opens
                // the dialog.
                if (io.allowUserChangeValue==1)
                    longClickHandler.postDelayed(pushButtonDown, io.longClickTime);
                break;
            case MotionEvent.ACTION_UP:
                clickDown = false;
                longClickHandler.removeCallbacks(pushButtonDown);
                break;

            case MotionEvent.ACTION_MOVE:
                break;
            case MotionEvent.ACTION_CANCEL:
                longClickHandler.removeCallbacks(pushButtonDown);
                break;
        }
        return super.onTouchEvent(event);
    }




    /**
     * Queues a ClassAlarmInfo in ActivityMain only when alarm sending is on globally and
     * io.onOffStatus is not 0. The unit symbol is dropped when alarmState is not 0.
     */
    private void checkAlarms(String formattedAlarmValue,long valueCounter,int alarmState){
        if (!ActivityMain.getAlarmSendState()) return;
        if (io.onOffStatus==0) return;

        String symbol = io.symbol;
        if (alarmState!=0) symbol="";
        ClassAlarmInfo alarmInfo = new ClassAlarmInfo(io.ID,io.name,valueCounter,io.serverID,io.pinMode,io.pin,io.soundDuration,
                io.soundID,io.priority,io.soundDurationState,io.message,formattedAlarmValue,symbol,alarmState);
        ActivityMain.addAlarmNew(alarmInfo);
    }

//---------------------------------------------------------------------------------------------

    private void checkEmail(double value){
        // Sends only if more than io.emailDelay ms have passed since the last email. For example,
        // with a delay of 60000 and the last email at 0, activation at 30000 is skipped and
        // activation at 70000 sends.
        if (!ActivityMain.getEmailSendState()) return;
        if (io.emailOnOff==0) return;
        if ((currentTime-lastEmailDate)<=io.emailDelay) return;
        StringBuilder message = new StringBuilder ();
        message.append(io.message);
        message.append('\n');
        message.append(context.getResources().getString(R.string.public_value) + "= " + PublicVoids.getNumberFormat(value, io.decimal) + io.symbol);
        ActivityMain.sendWidgetEmail(io.name,message.toString());
        PublicVoids.showToast(context,"email:"+message.toString());
        lastEmailDate=currentTime;
    }



    /**
     * Two separate blocks share one throttle. One sends an SMS to each non-blank number in
     * numbersToSendList. The other calls each non-blank number in numbersToCallList and logs a
     * ClassSMS record for each call.
     */
    private void checkSMS(double value){

        // Non-short-circuit & means every operand is evaluated; the block runs only when global
        // SMS sending is on, io.smsOnOff is not 0 and the list is not empty.
        if (ActivityMain.smsSendState() & (io.smsOnOff != 0)&(ActivityMain.numbersToSendList.size()>0)){
            if ((currentTime - lastSmsDate) > io.smsDelay) {
                StringBuilder message = new StringBuilder ();
                message.append(io.message);
                message.append('\n');
                message.append(context.getResources().getString(R.string.public_value) + "= " + PublicVoids.getNumberFormat(value, io.decimal) + io.symbol);
                boolean permission = PublicVoids.doesUserHaveSmsSendPermission(ActivityMain.appContext);
                if (!permission) PublicVoids.makePermitionRequest_sendSMS(ActivityMain.appContext);

                for (int n=0;n<ActivityMain.numbersToSendList.size();n++) {
                    String number = ActivityMain.numbersToSendList.get(n);
                    if (number.trim ().length() > 0) {
                        sendSMS_multiple(number, message.toString());
                    }
                }
            }
        }

        if (ActivityMain.callsSendState_ & (io.smsOnOff != 0)&(ActivityMain.numbersToCallList.size()>0)){
            if ((currentTime - lastSmsDate) > io.smsDelay) {
                StringBuilder message = new StringBuilder ();
                message.append(io.message);
                message.append('\n');
                message.append(context.getResources().getString(R.string.public_value) + "= " + PublicVoids.getNumberFormat(value, io.decimal) + io.symbol);

                for (int n=0;n<ActivityMain.numbersToCallList.size();n++) {
                    String number = ActivityMain.numbersToCallList.get(n);
                    if (number.trim ().length() > 0) {
                         ActivityMain.makeCall(number);
                         ClassSMS sms = new ClassSMS(1,number,message.toString(), Calendar.getInstance().getTimeInMillis(),2,1,-1,-1,"");
                         controller.insertSMS(sms);
                    }
                }
            }
        }
        // Runs after both blocks whenever the method is called, so the smsDelay window starts
        // again from currentTime.
        lastSmsDate = currentTime;
    }


    /**
     * Each send is logged through controller as a ClassSMS, carrying "OK" on success or the
     * exception message on failure.
     */
    private void sendSMS_multiple(String number, String message) {
        //---when the SMS has been sent---
        PendingIntent sentPI = PendingIntent.getBroadcast(context, 0, new Intent("SMS_SENT"), 0);
        //---when the SMS has been delivered---
        PendingIntent deliveredPI = PendingIntent.getBroadcast(context, 0, new Intent("SMS_DELIVERED"), 0);
        // Get the default instance of the SmsManager
        SmsManager smsManager = SmsManager.getDefault();
        ArrayList<PendingIntent> sentPIs = new ArrayList<PendingIntent>();
        ArrayList<PendingIntent> deliverPIs = new ArrayList<PendingIntent>();
        // divideMessage splits long text into parts. sendMultipartTextMessage takes one sent
        // intent and one delivery intent per part, so the same pair is repeated partsCount times.
        ArrayList<String> parts = smsManager.divideMessage(message);
        int partsCount = parts.size();
        for (int i = 0; i < partsCount; i++) {
            sentPIs.add(sentPI);
            deliverPIs.add(deliveredPI);
        }
        try {
            smsManager.sendMultipartTextMessage(number, null, parts, sentPIs, deliverPIs);
            PublicVoids.showToast(context,"SMS to " + number + "\n" + message);
            ClassSMS sms = new ClassSMS(1,number,message, Calendar.getInstance().getTimeInMillis(),1,1,0,-1,"OK");
            controller.insertSMS(sms);
        } catch (Exception e) {
            PublicVoids.showToast(context,e.getMessage().toString());
            e.printStackTrace();
            ClassSMS sms = new ClassSMS(1,number,message, Calendar.getInstance().getTimeInMillis(),1,1,-1,-1,e.getMessage().toString());
            controller.insertSMS(sms);
        }
    }

    /**
     * Writes commandValue to the target pin of each command whose compareState equals compare.
     * lifePulse passes 0 when the alarm turns active or is re-enabled while active, 1 when it
     * turns inactive or is re-enabled while inactive, and 2 when it is disabled.
     */
    private void checkCommand(int compare){
        if (io.commandsList.size()<=0) return;
        for (int n=0;n<io.commandsList.size();n++){
            ClassCommand command1 = io.commandsList.get(n);
            if (command1.compareState==compare){
                ActivityMain.setPinValue(command1.serverID,command1.pinMode,command1.pin,command1.commandValue,ActivityMain.doubleToString(command1.commandValue));
            }
        }
    }


    /**
     * Runs three stages in order. First the value pin updates the threshold. Then the disable pin
     * updates the disabled and hidden state. Last, unless waiting or disabled, the monitored pin
     * is read and state changes are acted on.
     */
    @Override
    public void lifePulse() {
        if (io.valuePinMode>=0){
            double value = ActivityMain.getPinValue(io.valueServerID, io.valuePinMode, io.valuePin);
            // Readings equal to 1.e-7 are skipped. A new threshold is saved to the database and
            // io.value1, and the text changes only in displayStatus 0.
            if ((value!=1.e-7)&(value!=io.value1)){
                controller.updateAlarmValue(io.ID,value);
                io.value1=value;
                if (io.displayStatus==0)
                    valueString = PublicVoids.getNumberFormat(io.value1, io.decimal);
                this.invalidate();
            }
        }

        if (io.disabledPinMode>=0){
            double disableState = ActivityMain.getPinValue(io.disableServerID, io.disabledPinMode, io.disabledPin);

            // Acts only when the reading differs from the last accepted one. A reading of 1.e-7 is
            // skipped without being stored, so the next real reading is still treated as a change.
            if (disabledValueOld !=disableState) {
                if(disableState!=1.e-7) {
                    disabledValueOld = disableState;
                    // On re-enable, command 0 or 1 is picked from the current isActive, so the
                    // command targets match the alarm state at that moment.
                    if (disableState == io.disabledState_disabled) {
                        isDisabled = true;
                        checkCommand(2);
                    }else {
                        isDisabled = false;
                        if (isActive) {
                            checkCommand(0);
                        }else  checkCommand(1);
                    }

                    // The pin controls hiding only when alwaysHide is 0; with alwaysHide 1, the
                    // state set in setSettings stays.
                    if (io.alwaysHide==0) {
                        if (disableState == io.disabledState_hidden) {
                            isHidden = true;
                        } else isHidden = false;

                        if (isHidden & (!ActivityMain.editMode)) {
                            this.setVisibility(View.INVISIBLE);
                        } else {
                            this.setVisibility(View.VISIBLE);
                        }
                    }
                    this.invalidate();
                }
            }
        }
        // These returns leave valueOld unchanged, so after the widget is re-enabled the first
        // reading is compared with the last reading taken before.
        if (delayOnConnect)return;
        if (isDisabled)return;
        if (allStatesDisabled)return;

        ClassValueUnit giveVal = ActivityMain.getPinValueUnit(io.serverID, io.pinMode, io.pin);

        alarmValue = giveVal.value;
        // For example, a raw reading of 512 with multiplier 0.1 gives 51.2, which is compared with
        // io.value1.
        if (alarmValue!=1.e-7)
            alarmValue *= io.multiplier;
        if (alarmValue!=valueOld) {
            if (alarmValue!=1.e-7){
                isActive = ActivityMain.isAlertActive(alarmValue,io.value1,io.compareState);
                boolean wasOldActive = ActivityMain.isAlertActive(valueOld,io.value1,io.compareState);
                // Alarms, email, SMS, calls and command 0 fire only on a change from inactive to
                // active, so staying active repeats nothing. A change back to inactive only runs
                // command 1.
                if ((!wasOldActive) & isActive){ //switch to active
                    // Captured before checkEmail and checkSMS, which compare it with their
                    // last-send times.
                    currentTime = System.currentTimeMillis();

                    String formattedValue = PublicVoids.getNumberFormat(alarmValue,io.decimal);
                    checkAlarms(formattedValue,giveVal.date,0);

                    checkEmail(alarmValue);

                    if (ActivityMain.SMS_VERSION) checkSMS(alarmValue);
                    checkCommand(0);

                }else  if ((!isActive) & wasOldActive) {
                    checkCommand(1);
                }
                this.invalidate();
            }
            // Every changed reading is stored, including 1.e-7, so the next comparison uses it.
            valueOld = alarmValue;
        }
    }

    /**
     * Resets the edge detection to the sentinel and the info-command counter. It then holds off
     * monitoring for 3000 ms until onConnectDelay clears delayOnConnect.
     */
    @Override
    public void onConnect() {
        super.onConnect();
        valueOld = -1.233e-07;
        requestCounter = 0;
        delayOnConnect = true;
        Handler handler_onConnectDelay = new Handler();
        handler_onConnectDelay.postDelayed(onConnectDelay, 3000);
    }

    @Override
    public void onDisconnect(int connectionState) {
        // Monitoring stays paused until onConnect's delayed runnable or setSettings clears the
        // flag.
        delayOnConnect = true;
    }
    @Override
    public void onDelete() {
        // The database row is deleted before the view leaves its parent, whose type must be
        // RelativeLayout.
        controller.deleteAlarmView(io.ID);
        super.onDestroy();
        ((RelativeLayout) this.getParent()).removeView(this);
    }

    @Override
    public void saveToPanel(ClassDatabase db) {
        db.insertAlarmView(io);
    }

    @Override
    public ArrayList<String> getInfoCommand(int serverID,int pinMode) {
        // Returns null for other servers and when refreshTime is 0. For example, refreshTime 3
        // gives counter values 0 (send), 1, 2, then a reset to 0 (send), so one call in three gets
        // a list.
        if (serverID!=io.serverID) return  null;

        if (io.refreshTime==0) return null;          //---mode 0 : no send

        boolean addInfoCommand=false;
        // A negative refreshTime sends once; requestCounter stays 1 until the next connect so
        // later calls return null.
        if (io.refreshTime<0) {                      //---mode 1 : send only one time at connect
            if (requestCounter>0) return null;
            addInfoCommand=true;
            requestCounter=1;
        }else if (io.refreshTime==1) {               //---mode 2 : send every time
            addInfoCommand=true;
        }
        else if (io.refreshTime>1) {                 //---mode 3 : send every x times
            if (requestCounter >= io.refreshTime) requestCounter = 0;
            if (requestCounter == 0) addInfoCommand=true;
            requestCounter++;
        }

        // The returned list is empty when infoCommand is empty; null means nothing to send on this
        // call.
        if (addInfoCommand){
            ArrayList<String>infoCommandList = new ArrayList<>();
            if (infoCommand.length()>0) infoCommandList.add(infoCommand);
            return infoCommandList;
        }else return null;
    }

    /**
     * Copies io into the active panel and inserts it. A new view is returned only when the
     * database gives a positive ID; otherwise, or on CloneNotSupportedException, the result is
     * null.
     */
    @Override
    public View cloneOfWidget(ClassDatabase controller) {
        try {
            ClassComponentAlarmView nio = (ClassComponentAlarmView) io.clone();
            nio.panelID = ActivityMain.getActivePanelID();
            long dbID = controller.insertAlarmView(nio);
            if (dbID>0) {
                nio.ID=(int)dbID;
                return new CustomView_alarm(context, nio);
            }


        } catch (CloneNotSupportedException e) {
        }
        return null;
    }

    @Override
    public void setViewOrder(int order, ClassDatabase controller) {
        // The order is kept in io and written to the database at the same time.
        io.viewOrder = order;
        controller.updateAlarmView_viewOrder(io.ID,io.viewOrder);
    }

    @Override
    public int getViewOrder() {
        return io.viewOrder;
    }


    /**
     * A function that is not enabled is passed to the dialog as -1. SMS also needs SMS_VERSION,
     * and valueType 1 makes the dialog treat the alarm as digital.
     */
    public void showUserSettingsDialog() {  //show user info
        int alarmFunctionState = -1;
        int smsFunctionState = -1;
        int emailFunctionState = -1;
        int isDigitalAlarm = io.isDigitalInput;
        if(io.valueType==1) isDigitalAlarm=1;
        if (io.alarmFunction==1) alarmFunctionState=io.onOffStatus;
        if ((ActivityMain.SMS_VERSION)&(io.smsFunction==1)) smsFunctionState=io.smsOnOff;
        if (io.emailFunction==1) emailFunctionState=io.emailOnOff;
        ClassSelectorAlarmUserItem selectorAlarmUserItem = new ClassSelectorAlarmUserItem(context,controller,io.name,io.value1,io.compareState,
                alarmFunctionState, smsFunctionState, emailFunctionState, isDigitalAlarm, new ClassSelectorAlarmUserItem.CallbackInterface() {
            @Override
            public void onSelect(String name, double value,int status,int smsOnOff,int emailOnOff) {
                // The new threshold is rounded to io.decimal places before it is compared and
                // stored.
                value = PublicVoids.round(value,io.decimal);
                io.name=name;
                boolean saveToPin=false;
                if (io.value1!=value) saveToPin=true;
                io.value1 = value;
                // Switches are copied back only for enabled functions, so a -1 from the dialog
                // never reaches io.
                if (io.alarmFunction==1)
                    io.onOffStatus=status;
                if (io.smsFunction==1)
                    io.smsOnOff=smsOnOff;
                if (io.emailFunction==1) io.emailOnOff=emailOnOff;
                setDisabledState();
                controller.updateAlarmUserSettings(io.ID, io.name, io.value1,io.onOffStatus, io.smsOnOff, io.emailOnOff);

                if (io.displayStatus==0)
                    valueString = PublicVoids.getNumberFormat(io.value1, io.decimal);
                else  valueString = io.displayText;
                // The threshold is written to the value pin only when it changed and a value pin
                // is set (valuePinMode >= 0).
                saveToPin&=io.valuePinMode>=0;
                if (saveToPin){
                    ActivityMain.setPinValue(io.valueServerID,io.valuePinMode,io.valuePin,value,ActivityMain.doubleToString(value));
                }
                // Makes the next lifePulse apply the disable pin's state again after the settings
                // change.
                disabledValueOld = -1.233e-07;
                invalidate();
            }
        });
    }

    @Override
    public int getDatabaseID() {
        return  io.ID;
    }

    @Override
    public void showSettingsWindow() {
        Class_IO_settings io_object = new Class_IO_settings (context);
        io_object.showDialogAlarm (this);
    }

    /**
     * Fixed type code for this widget.
     */
    @Override
    public int getType() {
        return 3600;
    }

    /**
     * Posted by onConnect; it ends the post-connect pause of lifePulse.
     */
    public Runnable onConnectDelay = new Runnable() {
       public void run() {
           delayOnConnect=false;
       }
   };

    /**
     * Opens the user dialog only if the finger is still down after the long-press time, then
     * clears clickDown and removes any pending copy so one press opens at most one dialog.
     */
    public Runnable pushButtonDown = new Runnable() {
        public void run() {
            if (clickDown){ //if push button is yet down
                showUserSettingsDialog();
                clickDown=false;
                longClickHandler.removeCallbacks(pushButtonDown);
            }
        }
    };


}
