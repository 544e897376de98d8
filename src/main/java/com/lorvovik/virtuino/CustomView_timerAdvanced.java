/*
 * Renders a timer widget on a panel and drives an output pin from an input pin. On each lifePulse
 * the view reads its hide, pause, user-dialog and input pins through ActivityMain.getPinValue. It
 * turns the input value into an on/off state with isOn, then checkTime picks one of eleven
 * checkTime_* state machines by io.type. Those machines time one or two stages against
 * runTime1Limit and runTime2Limit, write 1 or 0 to the output pin, and let checkCommand fire the
 * configured per-time commands. onDraw shows the elapsed time of the active stage. Touch handling
 * either drags the widget in edit mode or opens a dialog for changing the stage lengths.
 */
package com.lorvovik.virtuino;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Touch handling is done by hand in onTouchEvent, so the accessibility lint for clickable views is
 * suppressed for the whole class.
 */
@SuppressLint({"ClickableViewAccessibility"})

public class CustomView_timerAdvanced extends CustomView_base implements View.OnClickListener {
    // Widget size in pixels, taken from io.sizeX and io.sizeY with a floor of 5. Text size and
    // alignment use these values, while the layout box may be larger because it also respects the
    // activity's minimum view size.
    int DX,DY;
    // Grid-snapped target position computed while dragging in edit mode; it is copied into io.x
    // and io.y.
    private double dX, dY;
    // In edit mode, a touch released less than this many milliseconds after going down counts as a
    // tap and opens the settings dialog.
    private static final int MAX_CLICK_DURATION = 300;
    private Context context_;
    public ClassComponentTimerAdvanced io;
    Resources res;
    Bitmap bitmap_no_server;
    Bitmap modifyIcon;
    private Paint paint,paintFrame;
    // textX and textY are the text origin computed by initPaints from the alignment and the font
    // bounds.
    double textX,textY,hoursX,minutesX,secondsX,secColonX,minColonX;
    boolean pushIsActive = false;
    // True while the pause pin reads 1. Every branch that advances a stage's elapsed time is
    // skipped while this is set, so the display and the output freeze.
    boolean pauseTimeState=false;
    private double x0,y0;
    // Seed for change detection of the input pin. The first reading differs from this value unless
    // it happens to equal it exactly, so the first lifePulse evaluates isOn; onConnect restores
    // the same seed to force a fresh evaluation.
    private double inputPinvalueStored=0.0000001;
    // True while a finger is down; the long-press runnable checks it so the user dialog opens only
    // if the press is still held.
    boolean isPushed=false;
    long lastDownButtonTime = 0;
    // Set by setSettings: a 4-second press opens the user dialog when this flag is set, and a pin
    // value of 1 opens it when showUserDialogByPin is set.
    boolean showUserDialogByLoangClick=false;
    boolean showUserDialogByPin=false;

    long startingTimePoint= 0;
    long runningTime= 0;

    double randomTime1=10;
    double randomTime2=10;
    // timeNow is sampled once at the start of every lifePulse, so all checkTime_* branches of one
    // pass measure elapsed time against the same instant.
    long timeOld,timeNow;
    // Each *Stored value holds the elapsed time of the previous pass; checkCommand compares it
    // with the current value to detect crossings, so it must be updated after each checkCommand
    // call.
    long runTime1, runTime1Limit,  runTime1Stored;   //times for time 1 in milliseconds  ( seconds * 1000 = milliseconds   1second=1000 milliseconds)
    // Epoch milliseconds at which each stage started; elapsed time is timeNow minus these, and
    // lifePulse moves them forward by the pause length when a pause ends.
    long startTime1,startTime2;
    long runTime2,runTime2Limit, runTime2Stored;
    int timerStatus=0;
    int pulseStatus=0;
    // Working hour, minute and second values edited by the arrow buttons of the user dialogs
    // before they are folded back into the limits.
    int hours_,minutes_,seconds_,hours2_,minutes2_,seconds2_;
    int inputServertype=0;
    int outputServertype=0;
    int disabledServertype=0;
    int pauseServertype=0;
    int showUserDialogServertype=0;
    // inputEnable is the latest isOn result; inputEnableStored is the state the timer last reacted
    // to. Rising and falling edges are found by comparing the two, so each mode decides when to
    // copy one into the other.
    boolean inputEnable=false;
    boolean  inputEnableStored=false;
    boolean  time1IsRunning=false;     // is true when the timer1 is running
    boolean  time2IsRunning=false;     // is true when the timer2 is running
    int showUserDialogPinValueStored=0;
    // Starts at a value the pin is not expected to return, so the first lifePulse applies
    // visibility from the pin.
    int hiddenState=-44567230;  //this value does not exist in server
    // Starts at 0, so a pause pin that already reads 0 causes no resume step on the first pass.
    int pausePinValueStored=0;
    // Info strings built by setSettings for the input, user-dialog, disable and pause pins;
    // getInfoCommand returns the non-empty ones that belong to a given server.
    String infoCommandInput ="";
    String infoCommandUser ="";
    String infoCommandDisabled ="";
    String infoCommandPause ="";
    long startClickTime = 0;
    // Handler used to post and cancel the delayed long-press runnable.
    final Handler handler = new Handler();

    // Posted 4000 ms after a touch goes down when long-press dialogs are enabled. It opens the
    // dialog only if the finger is still down and no dialog is open. Clearing isPushed afterwards
    // stops the same press from triggering it again.
    Runnable mLongPressed = new Runnable() {
        public void run() {
            if(isPushed)
            {
                if(!dialogIsShown) showUserDialogSelector();
                isPushed=false;
            }
        }
    };
    // Time at which the current pause began. When the pause ends, the running stage's start time
    // is moved forward by the gap between this and the resume time.
    long pauseTimeStateStored=0;
    // Set while the single-timer dialog is open and cleared when that dialog is confirmed or
    // cancelled. Both the long press and the user-dialog pin check it so only one dialog opens at
    // a time.
    boolean  dialogIsShown=false;

    // io and context_ must be set before setSettings, which reads both. The bitmaps and paintFrame
    // are also created first because setSettings scales bitmap_no_server to a third of the height.
    // A bitmap that runs out of memory is left null, and onDraw then skips it.
    public CustomView_timerAdvanced(Context context, ClassComponentTimerAdvanced io) {
        super(context);
        super.setClickable(true);
        super.setOnClickListener(this);
        this.io = io;
        this.context_ = context;
        res = this.getResources();
        bitmap_no_server = BitmapFactory.decodeResource(res,R.drawable.icon_server_error);
        paintFrame = new Paint();
        paintFrame.setColor(Color.parseColor("#FFFFFF"));
        // Frame stroke width is converted from density-independent units so the edit frame looks
        // the same on any screen density.
        paintFrame.setStrokeWidth(PublicVoids.dpToPx(ActivityMain.widgetEditFrameWidth));
        try{   bitmap_no_server = BitmapFactory.decodeResource(context_.getResources(), R.drawable.icon_server_error); }catch (OutOfMemoryError e) {bitmap_no_server = null;}
        try{   modifyIcon = BitmapFactory.decodeResource(context_.getResources(), R.drawable.modify_icon); }catch (OutOfMemoryError e) {modifyIcon = null;}

        // Applies position, size, paints and limits from io. runningTime is cleared afterwards.
        setSettings();
        runningTime=0;

    }

    // Pushes io's settings into the view: position, server types, size, paints, stage limits,
    // dialog triggers and info strings. Example for size: sizeX=3 gives DX=5, and the layout width
    // is then raised further to ActivityMain.minViewDX if that is larger.
    @Override
    public void setSettings() {
         setX((float) io.x);
         setY((float) io.y);
        ClassDatabase db = new ClassDatabase(context_);
        inputServertype=db.getServerType(io.inputPinServerID);
        outputServertype=db.getServerType(io.outputPinServerID);
        disabledServertype=db.getServerType(io.disableServerID);
        pauseServertype=db.getServerType(io.pauseServerID);
        showUserDialogServertype=db.getServerType(io.userDialogServerID);

        DX = io.sizeX;
        DY = io.sizeY;
        if(DX <5) DX=5;
        if(DY <5) DY=5;
        int dx_=DX;
        int dy_ = DY;
        if (dx_ <ActivityMain.minViewDX) dx_ =ActivityMain.minViewDX;    //min width size
        if (dy_ <ActivityMain.minViewDY) dy_ =ActivityMain.minViewDY;  //min height size
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(dx_,dy_);
        this.setLayoutParams(lp);
        // The no-server icon is scaled to a square one third of the widget height, e.g. DY=60
        // gives a 20x20 icon; running out of memory drops the icon.
        if(bitmap_no_server != null) try {  bitmap_no_server = Bitmap.createScaledBitmap(bitmap_no_server,DY/3,DY/3,false);  } catch (OutOfMemoryError e){ bitmap_no_server = null; }
        initPaints();
        // Settings keep stage lengths in seconds and the timers work in milliseconds, e.g.
        // io.time1=2.5 gives runTime1Limit=2500.
        runTime1Limit = (long)(io.time1*1000.0);
        runTime2Limit = (long)(io.time2*1000.0);

        // Both triggers are cleared first so a settings change cannot leave an old trigger active.
        showUserDialogByLoangClick=false;
        showUserDialogByPin=false;
        // userDialogShowState 0 means long press and 1 means pin-driven; the pin trigger also
        // needs a configured pin mode (>= 0).
        if(io.allowUserTimer1 ==1)
        {
            if(io.userDialogShowState ==0){
                showUserDialogByLoangClick=true;
            }else if(io.userDialogShowState ==1 & io.userDialogPinMode>=0){
                showUserDialogByPin=true;
            }
       }
        // Only types 2, 7, 8 and 9 have a second stage, so permission to edit timer 2 adds a
        // trigger only for them.
        if(io.allowUserTimer2 ==1 & (io.type ==2 | io.type ==7|io.type ==8| io.type ==9))
        {
            if(io.userDialogShowState ==0){
                showUserDialogByLoangClick=true;
            }else if(io.userDialogShowState ==1 & io.userDialogPinMode>=0){
                showUserDialogByPin=true;
            }
       }
        infoCommandInput =ActivityMain.getInfoCommandByPinMode(io.inputPinMode ,io.inputPin);
        infoCommandUser =ActivityMain.getInfoCommandByPinMode(io.userDialogPinMode ,io.userDialogPin);
        infoCommandDisabled =ActivityMain.getInfoCommandByPinMode(io.disablePinMode ,io.disablePin);
        infoCommandPause =ActivityMain.getInfoCommandByPinMode(io.pausePinMode ,io.pausePin);
        // Forces a redraw so the new size, colours and limits show immediately.
        invalidate();
    }
    // Builds the text paint. The text height equals DY, the digital font is loaded from assets,
    // and textX is the anchor for the chosen alignment: 1 is left at 0, 2 is right at DX, anything
    // else is centred at DX/2.
    public void initPaints() {
        paint = new Paint();
        paint.setTextSize(DY);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(io.textColor);
        Typeface font = Typeface.createFromAsset(context_.getAssets(), "fonts/digital-7 (mono).ttf");
        paint.setTypeface(font);

        switch (io.align) {
            case 1:
                paint.setTextAlign(Paint.Align.LEFT);
                textX=0;
                break;
            case 2:
                paint.setTextAlign(Paint.Align.RIGHT);
                textX = DX;
                break;
            default:
                paint.setTextAlign(Paint.Align.CENTER);
                textX = DX*0.5;
                break;
        }
        Rect bounds = new Rect();
        // Measuring "0g" covers both ascent and descent. exactCenterY is negative (above the
        // baseline), so DY/2 minus it places the glyph middle at the view middle. Example: DY=60,
        // bounds top -40 and bottom 10 give a centre of -15 and textY=45.
        paint.getTextBounds ("0g", 0, 2, bounds);
        textY = DY/2-bounds.exactCenterY();
    }
    // Formats milliseconds as H:MM:SS with an optional tenths digit, and trims leading zero fields
    // when textFormat allows. Example: 3725400 ms becomes 3725 s, that is 1 h and 125 s, then 2
    // min and 5 s, giving "1:02:05", or "1:02:05.4" with tenths.
    private String getFormatedTime(long timeInMills, boolean showTenth)
    {
        int tenths = (int)(timeInMills%1000);    //1 second=1000 milliseconds
        timeInMills=timeInMills/1000;  //save time in seconds

        int hours_ = (int)(timeInMills/3600);
        int seconds_=(int)(timeInMills-hours_*3600);
        int minutes_=seconds_/60;
        seconds_=seconds_-minutes_*60;
        String strTxt = hours_ +":";
        if (minutes_<10) strTxt += ""+0;
        strTxt +=minutes_+":";
        if (seconds_<10) strTxt +=""+0;
        strTxt = strTxt+seconds_;
        if(showTenth)
        {
            // The millisecond remainder divided by 100 gives a single digit, e.g. 400 becomes 4.
            tenths = (int)(tenths/100);
            strTxt += "."+tenths;
        }
        // Trimming happens only when hours are 0, so the string starts with "0:". Example:
        // "0:02:05" becomes "02:05" when textFormat is not 0. "0:00:05" becomes "05" unless
        // textFormat is 1, which keeps the minutes.
        if(hours_<=0 & io.textFormat!=0){
            if(minutes_<=0 & io.textFormat!=1) strTxt = strTxt.substring(5);
            else strTxt = strTxt.substring(2);
        }
        return strTxt;
    }
    // Draws the elapsed time of the visible stage, the no-server icon when no input server is set,
    // and a selection frame in edit mode.
    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        try{
            long runTime = 0;
            // The two-stage types 2, 7, 8 and 9 show stage 2 while it runs and stage 1 otherwise;
            // every other type always shows stage 1. An unknown type shows 0.
            switch (io.type) {
                case 0:
                    runTime=runTime1;
                    break;
                case 1:
                    runTime=runTime1;
                    break;
                case 2:
                    if(time2IsRunning) runTime=runTime2;
                    else runTime=runTime1;
                    break;
                case 3:
                    runTime=runTime1;
                    break;
                case 4:
                    runTime=runTime1;
                    break;
                case 5:
                    runTime=runTime1;
                    break;
                case 6:
                    runTime=runTime1;
                    break;
                case 7: case 8:case 9:
                    if(time2IsRunning) runTime=runTime2;
                    else runTime=runTime1;
                    break;
                case 10:
                    runTime=runTime1;
                    break;
            }
            // Clamped so the formatter never receives a negative time.
            if(runTime<0) runTime=0;
            String strTimeText = getFormatedTime(runTime,false);
            canvas.drawText(strTimeText, (float)textX, (float)textY, paint);


            // An input server ID below 1 means no server is assigned, and the error icon is drawn
            // in the top-left corner.
            if(io.inputPinServerID<1 & bitmap_no_server !=null)   canvas.drawBitmap(bitmap_no_server, 0, 0, paint);

            if(ActivityMain.editMode)   //draw frame when editing mode
            {
                // The view's position among its siblings is compared with
                // ActivityMain.selectedView to decide whether it is the selected widget.
                int index_ = ((RelativeLayout)getParent()).indexOfChild(this );
                if(ActivityMain.selectedView ==index_) paintFrame.setColor(Color.parseColor("#FF0000"));  //red frame
                else paintFrame.setColor(Color.parseColor("#FFFFFF"));  //white frame
                // The four edges are drawn one at a time; the right and bottom lines sit at
                // width-1 and height-1 so they stay inside the view.
                canvas.drawLine(0,0,getWidth(),0,paintFrame);
                canvas.drawLine(getWidth()-1,0,getWidth()-1,getHeight()-1,paintFrame);
                canvas.drawLine(0,getHeight()-1,getWidth()-1,getHeight()-1,paintFrame);
                canvas.drawLine(0,0,0,getHeight(),paintFrame);
            }
        }catch(Exception e){}
    }

    // In edit mode every event is consumed to drag the widget or open its settings. Otherwise only
    // the long-press timer is managed, and the event goes on to the base class so normal click
    // handling still runs.
    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if(ActivityMain.editMode) {  //editMode==true -> we are in edit mode
            int action = e.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN: {
                    // Down records the time and the touch offset inside the view, and marks this
                    // widget as selected.
                    startClickTime = Calendar.getInstance().getTimeInMillis();
                    if (!isPushed) isPushed = true;
                    x0 = e.getX();
                    y0 = e.getY();
                    ActivityMain.setSelectedView(this);
                }
                break;
                case MotionEvent.ACTION_MOVE: {
                    long currentTime = Calendar.getInstance().getTimeInMillis();;
                    long clickDuration =  currentTime - startClickTime;
                    // Moving starts only after startMoveDelay, so a quick tap does not nudge the
                    // widget.
                    if(clickDuration>CustomView_base.startMoveDelay ) {
                        // New position is the absolute touch point minus the offset where the
                        // finger first landed, truncated to the grid. Example: grid 10, view x
                        // 100, touch x 37, x0 20 gives 117, snapped to 110.
                        double x = this.getX() + e.getX();
                        double y = this.getY() + e.getY();
                        dX = x - x0;
                        dY = y - y0;
                        dX = (int) (dX / ActivityMain.gridSize) * ActivityMain.gridSize;   //snap to grid
                        dY = (int) (dY / ActivityMain.gridSize) * ActivityMain.gridSize;   //snap to grid
                        // Left and top are clamped to 0, and the right edge is kept inside the
                        // parent's width; the bottom is not clamped, and the panel height is
                        // recalculated on release instead.
                        if (dX < 0) dX = 0;
                        if ((dX + this.getWidth()) > ((View) this.getParent()).getWidth())
                            dX = ((((View) this.getParent()).getWidth() - this.getWidth()) / ActivityMain.gridSize) * ActivityMain.gridSize;
                        if(dY<0) dY=0;
                        io.x = dX;
                        io.y = dY;
                        // A zero-length animation moves the view at once to the snapped spot.
                        this.animate()
                                .x((float) dX)
                                .y((float) dY)
                                .setDuration(0)
                                .start();
                    }
                }
                break;
                case MotionEvent.ACTION_UP:
                {
                    // On release the panel height is recalculated and the final position is saved
                    // to the database, even for a plain tap.
                    ActivityMain.reCalculatePanelHeight(-1);   //recalculate the panel height
                    ClassDatabase db = new ClassDatabase(context_);
                    db.updateTimerAdvancedPosition(io.ID, this.getX(), this.getY());
                    long currentTime = Calendar.getInstance().getTimeInMillis();;
                    long clickDuration =  currentTime - startClickTime;
                    isPushed = false;
                    // A release within MAX_CLICK_DURATION of the down counts as a tap and opens
                    // the timer settings; longer presses and drags do not.
                    if (clickDuration < MAX_CLICK_DURATION)
                    {
                        Class_IO_settings class_io_settings = new Class_IO_settings(context_);
                        class_io_settings.showDialogTimerAdvanced_setting( this, io.type);
                    }
                }
                break;
                default:break;
            }
            // Stops the parent scroll container from taking over the gesture while the widget is
            // being handled.
            ActivityMain.SV_panels.requestDisallowInterceptTouchEvent(true);
            return true;
        }
        else    //no editMode -> normal view (not editing )
        {
            int action = e.getAction();
            switch (action)
            {
                case MotionEvent.ACTION_DOWN:
                    // The long-press runnable is armed only when long-press dialogs are enabled;
                    // up or cancel removes it before its 4-second delay runs out.
                    if(showUserDialogByLoangClick)  handler.postDelayed(mLongPressed, 4000);
                    isPushed = true;
                    break;
                case MotionEvent.ACTION_UP:
                    handler.removeCallbacks(mLongPressed);
                    isPushed = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    break;
                case MotionEvent.ACTION_CANCEL:
                    handler.removeCallbacks(mLongPressed);
                    isPushed = false;
                    break;

            }
            return super.onTouchEvent(e) ;
        }
    }
    // Writes the timer's on/off state (1 or 0) to the configured output pin as both a number and a
    // string. Output pin modes other than 100, 300, 500, 1001 and 1002 send nothing.
    private void sendCommandToArduino(int timerStatus)
    {
        switch (io.outputPinMode){
            case  100:  ActivityMain.setPinValue(io.outputPinServerID,io.outputPinMode,io.outputPin,timerStatus,""+timerStatus);  break;
            case  300:   ActivityMain.setPinValue(io.outputPinServerID,io.outputPinMode,io.outputPin,timerStatus,""+timerStatus);  break;
            case  500:   ActivityMain.setPinValue(io.outputPinServerID,io.outputPinMode,io.outputPin,timerStatus,""+timerStatus); break;
            case 1001:
            case 1002:
                ActivityMain.setPinValue(io.outputPinServerID,io.outputPinMode,io.outputPin,timerStatus,""+timerStatus);
                break;
        }
    }

    // Computes a command's value and writes it to the command's pin. valueSetState 0 always sends
    // the fixed value. 1 adds commandValue to the current pin value and sends only if the sum is
    // at most limitUp. 2 subtracts it and sends only if the result is at least limitDown. A
    // negative valueSetState sends nothing. Example for 1: pin 8, step 3, limitUp 10 gives 11,
    // which is not sent; pin 6 gives 9, which is sent.
    private void sendCommand(ClassCommand comm)     // sends the command value to the command's pin
    {
        boolean sendCommand_ = false;
        boolean sendCommand_vitalize=false;
        boolean sendCommand_limit=false;
        boolean sendCommand_outLimit=false;
        double commandValue=comm.commandValue;
        double receivedValue_=0;
        String receivedValue_str="";
        if(comm.valueSetState>=0)
        {
            sendCommand_vitalize=true;
            switch (comm.valueSetState)
            {
                case 0:
                    commandValue=comm.commandValue;
                    sendCommand_limit=true;
                    break;
                case 1:  //the settings value plus the current pin value ( value++)    relative
                    receivedValue_=ActivityMain.getPinValue(comm.serverID,comm.pinMode,comm.pin);
                    receivedValue_=receivedValue_+comm.commandValue;
                    commandValue=receivedValue_;
                    if(commandValue<=comm.limitUp & !sendCommand_limit ) sendCommand_limit=true;
                    break;
                case 2:  //the current pin value minus the settings value
                    receivedValue_=ActivityMain.getPinValue(comm.serverID,comm.pinMode,comm.pin);
                    receivedValue_=receivedValue_-comm.commandValue;
                    commandValue=receivedValue_;
                    if(commandValue>=comm.limitDown & !sendCommand_limit ) sendCommand_limit=true;
                    break;
            }
        }
        if (sendCommand_vitalize & sendCommand_limit)    sendCommand_=true;
        else if(!sendCommand_vitalize & (sendCommand_limit | sendCommand_outLimit))  sendCommand_=true;
        if(sendCommand_) {
            // Pin modes 100 and 1001 get the double value and its doubleToString text. Modes 300,
            // 500 and 1002 get the value rounded to a whole number, e.g. 2.6 is sent as 3.
            switch (comm.pinMode) {
                case 100:
                case 1001:  receivedValue_str=ActivityMain.doubleToString(commandValue); ActivityMain.setPinValue(comm.serverID,comm.pinMode,comm.pin,commandValue,receivedValue_str); break;
                case 300:
                case 500:
                case 1002:  receivedValue_str=""+Math.round(commandValue); ActivityMain.setPinValue(comm.serverID,comm.pinMode,comm.pin,Math.round(commandValue),receivedValue_str); break;
            }
         }
    }

    // Decides whether an input value means on, using inputPinOnState. 0 means equal to value1, 1
    // means at least value1, 2 means below value1, 3 means inside [value1, value2] and 4 means
    // outside it. Example for 3 with 10 and 20: 15 is on and 25 is off. Unknown states are always
    // off.
    boolean isOn(double value_) {
        switch (io.inputPinOnState) {
            case 0: if(value_==io.inputPinValue1 )   return true; break;
            case 1: if(value_>=io.inputPinValue1) return true; break;
            case 2: if(value_<io.inputPinValue1) return true; break;
            case 3: if((value_>=io.inputPinValue1)&& (value_<=io.inputPinValue2)) return true; break;
            case 4: if(value_<io.inputPinValue1 || value_>io.inputPinValue2) return true; break;
        }
        return false;
    }

    // A pin mode of -1 means no disable pin, so the widget stays visible. Otherwise the pin value
    // is truncated to int, and lifePulse treats exactly 1 as hidden.
    private int getHiddenValue()
    {
        if(io.disablePinMode==-1) return 0;
        return  (int)ActivityMain.getPinValue(io.disableServerID, io.disablePinMode, io.disablePin);
    }
    // Same rule for the pause pin: mode -1 gives 0, which means not paused.
    private int getPauseValue()
    {
        if(io.pausePinMode==-1) return 0;
        return  (int)ActivityMain.getPinValue(io.pauseServerID, io.pausePinMode, io.pausePin);
    }
    // Raw input pin value; isOn turns it into on or off.
    private double getInputValue()
    {
        double value= ActivityMain.getPinValue(io.inputPinServerID, io.inputPinMode, io.inputPin);
        return value;
    }
    // Value of the pin that can open the user dialog, truncated to a whole number.
    private double getShowUserDialogPinValue()
    {
        return  (int)ActivityMain.getPinValue(io.userDialogServerID, io.userDialogPinMode, io.userDialogPin);
    }

    // Runs one timing step: it samples the clock, applies hide and pause changes, checks the
    // dialog pin, updates inputEnable when the input value changed, and then runs the mode's state
    // machine. The order matters because checkTime reads timeNow, pauseTimeState and inputEnable
    // set just above it.
    @Override
    public void lifePulse() {
        timeNow = System.currentTimeMillis();
        int hiddenValue = getHiddenValue();
        if(hiddenValue!=hiddenState){
            if(hiddenValue==1) isHidden=true;
            else isHidden=false;
            // In edit mode a hidden widget stays visible so it can still be selected and moved.
            if(isHidden & !ActivityMain.editMode) {
                this.setVisibility(INVISIBLE);
            }else{
                this.setVisibility(VISIBLE);
            }
            hiddenState=hiddenValue;
            invalidate();
        }
        int pauseValue = getPauseValue();
        if(pauseValue!=pausePinValueStored){
            // A value of exactly 1 starts a pause and records when it began, unless a pause is
            // already running; any other value ends it.
            if(pauseValue==1) {
                if(!pauseTimeState)pauseTimeStateStored=timeNow;
                pauseTimeState=true;
            }else{
                // Resuming shifts the running stage's start forward by the pause length. Example:
                // start 1000, pause at 4000 (elapsed 3000), resume at 10000 gives a new start of
                // 7000, so the elapsed time resumes from 3000.
                if(pauseTimeState){
                    if(time2IsRunning){
                        long pauseTime = pauseTimeStateStored-startTime2;
                        startTime2=timeNow-pauseTime;
                    }else {
                        long pauseTime = pauseTimeStateStored-startTime1;
                        startTime1=timeNow-pauseTime;
                    }
                }
                pauseTimeState=false;
            }
            pausePinValueStored=pauseValue;
        }
        if(showUserDialogByPin){
            int showUserDialog = (int)getShowUserDialogPinValue();
            // The dialog opens only when the pin value changes to 1 and no dialog is open; holding
            // it at 1 does not reopen it after the dialog closes.
            if(showUserDialog!=showUserDialogPinValueStored){
                if((showUserDialog==1) & (!dialogIsShown)) showUserDialogSelector();
                showUserDialogPinValueStored=showUserDialog;
            }
         }
        double inputValue = getInputValue();
        // isOn is re-evaluated only when the raw value changes; otherwise inputEnable keeps its
        // last result.
        if(inputValue!=inputPinvalueStored) {
            if(isOn(inputValue)) inputEnable=true;
            else inputEnable=false;
            inputPinvalueStored=inputValue;
        }
        checkTime();
        timeOld=timeNow;

    }
    // Dispatches to the state machine for io.type 0 to 10; any other type leaves all timers
    // untouched.
    private void checkTime() {
        switch (io.type) {
            case 0:
                checkTime_delayOn();
                break;
            case 1:
                checkTime_delayOff();
                break;
            case 2:
                checkTime_delayOnOff();
                break;
            case 3:
                checkTime_onPulse();
                break;
            case 4:
                checkTime_onPulseIndependent();
                break;
            case 5:
                checkTime_offPulse();
                break;
            case 6:
                checkTime_onPulseMinDelay();
                break;
            case 7:
                checkTime_onOffPulseDelay();
                break;
            case 8:
                checkTime_pulse1();
                break;
            case 9:
                checkTime_pulse2();
                break;
            case 10:
                checkTime_relay();
                break;
        }
    }

    // Delay-on: a rising edge starts stage 1, and once the input has stayed on for runTime1Limit
    // the output is set to 1. A falling edge at any time resets the count and sends 0. Example:
    // limit 5000 and start 1000; at 6200 the elapsed 5200 is clamped to 5000 and 1 is sent.
    private void checkTime_delayOn() {
        if (!inputEnableStored & inputEnable) {     //command arrived
            startTime1 = timeNow;
            runTime1 = 0;
            runTime1Stored=0;
            time1IsRunning=true;
            inputEnableStored = inputEnable;
            // If the edge arrives during a pause, the pause anchor is moved to the new start, so
            // resuming keeps elapsed time at 0 instead of carrying an old gap.
            if(pauseTimeState) pauseTimeStateStored=startTime1;
            invalidate();
        }
        else if(inputEnable){    //if timer 1 is enabled
            if(time1IsRunning & !pauseTimeState) {
                runTime1 = timeNow - startTime1;   //milliseconds
                if (runTime1 >= runTime1Limit) {
                    runTime1=runTime1Limit;
                    time1IsRunning = false;
                    sendCommandToArduino(1);
                    inputEnableStored = inputEnable;
                }
                invalidate();
                // checkCommand runs after the elapsed time is updated so compare values passed in
                // this step fire; storing the value afterwards makes each crossing fire once.
                checkCommand(runTime1, runTime1Stored, 0) ;
                runTime1Stored=runTime1;
            }
        } else if (!inputEnable & inputEnableStored) {
            runTime1 =0;
            sendCommandToArduino(0);
            inputEnableStored = inputEnable;
            invalidate();
            checkCommand(runTime1, runTime1Stored, 0) ;
            runTime1Stored=runTime1;
            time1IsRunning=false;
        }
    }


    // Delay-off: a rising edge sends 1 at once and cancels any countdown. A falling edge starts
    // stage 1, and 0 is sent only after the input has stayed off for runTime1Limit.
    private void checkTime_delayOff() {
        if (!inputEnableStored & inputEnable) {  // user input on
            time1IsRunning = false;
            inputEnableStored = inputEnable;
            sendCommandToArduino(1);
            runTime1 = 0;
            runTime1Stored = 0;
            invalidate();
        } else if (!inputEnable & inputEnableStored) {
            startTime1 = timeNow;
            runTime1 = 0;
            runTime1Stored = 0;
            if(pauseTimeState) pauseTimeStateStored=startTime1;
            time1IsRunning = true;
            inputEnableStored = inputEnable;
            invalidate();
        }
        else if(!inputEnable & time1IsRunning ){    //if timer 1 is running
            if(!pauseTimeState) {
                runTime1 = timeNow - startTime1;   //milliseconds
                if (runTime1 >= runTime1Limit) {
                    runTime1 = runTime1Limit;
                    time1IsRunning = false;
                    sendCommandToArduino(0);
                    inputEnableStored = inputEnable;
                }
                invalidate();
                checkCommand(runTime1, runTime1Stored, 0);
                runTime1Stored = runTime1;
            }
        }
    }

    // Delay-on/off: stage 1 delays switching on (1 is sent at limit 1), and stage 2 delays
    // switching off (0 is sent at limit 2 after the input falls). A rising edge resets stage 2, so
    // an off-delay is cut short by new input.
    private void checkTime_delayOnOff() {
        if (!inputEnableStored & inputEnable) {   // user input is ON
            startTime1 = timeNow;
            runTime1 = 0;
            runTime1Stored = 0;
            time1IsRunning = true;
            inputEnableStored = inputEnable;
            invalidate();
            if(pauseTimeState) pauseTimeStateStored=startTime1;
            time2IsRunning=false;
            runTime2 = 0;
            runTime2Stored = 0;
        }
        else if(inputEnable){    //input is ON (timer 1)
            if(time1IsRunning) {
                if(!pauseTimeState) {
                    runTime1 = timeNow - startTime1;   //milliseconds
                    if (runTime1 >= runTime1Limit) {
                        runTime1 = runTime1Limit;
                        time1IsRunning = false;
                        sendCommandToArduino(1);
                        inputEnableStored = inputEnable;
                    }
                    invalidate();
                    checkCommand(runTime1, runTime1Stored, 0) ;
                    runTime1Stored=runTime1;
                 }
            }
        } else if (!inputEnable & inputEnableStored) {
            startTime2 = timeNow;
            runTime2 = 0;
            runTime2Stored = 0;
            // Stage 2 starts only if stage 1 reached its limit, i.e. the output was switched on.
            // runTime1 must be tested here before it is cleared two lines below.
            if(runTime1>=runTime1Limit) time2IsRunning=true;
            if(pauseTimeState) pauseTimeStateStored=startTime2;
            runTime1 =0;
            runTime1Stored=0;
            inputEnableStored = inputEnable;
            invalidate();
        }
        else if(!inputEnable & time2IsRunning ){    //if timer 2 is running
            if(!pauseTimeState) {
               runTime2 = timeNow - startTime2;   //milliseconds
               if (runTime2 >= runTime2Limit) {
                    runTime2 = runTime2Limit;
                    time2IsRunning = false;
                    sendCommandToArduino(0);
                    inputEnableStored = inputEnable;
                }
                invalidate();
                checkCommand(runTime2, runTime2Stored, 1) ;
                runTime2Stored=runTime2;
            }
        }
    }

    // On-pulse: a rising edge sends 1 and starts stage 1. The output returns to 0 when the limit
    // is reached or when the input falls, whichever comes first.
    private void checkTime_onPulse() {

        if (!inputEnableStored & inputEnable) {     //command arrived
            startTime1 = timeNow;
            runTime1 = 0;
            runTime1Stored = 0;
            time1IsRunning=true;
            inputEnableStored = inputEnable;
            sendCommandToArduino(1);
            if(pauseTimeState) pauseTimeStateStored=startTime1;
            invalidate();
        }
        else if(inputEnable){    //if timer 1 is enabled
            if(time1IsRunning) {
                if(!pauseTimeState) {
                    runTime1 = timeNow - startTime1;   //milliseconds
                    if (runTime1 >= runTime1Limit) {
                        runTime1=runTime1Limit;
                        time1IsRunning = false;
                        sendCommandToArduino(0);
                        inputEnableStored = inputEnable;
                    }
                    invalidate();
                    checkCommand(runTime1, runTime1Stored, 0) ;
                    runTime1Stored=runTime1;
                 }
            }
        } else if (!inputEnable & inputEnableStored) {      //input turned off before the timer 1 limit
            runTime1 = 0;
            sendCommandToArduino(0);
            inputEnableStored = inputEnable;
            invalidate();
            // Reset commands fire only if the pulse was still running; after a completed pulse
            // runTime1Stored already holds the limit, but no reset is raised here.
            if(time1IsRunning)  checkCommand(runTime1, runTime1Stored, 0);
            runTime1Stored=runTime1;
            time1IsRunning=false;
        }
    }
    // Independent on-pulse: a rising edge sends 1 for exactly runTime1Limit, and a falling input
    // does not end it. Because inputEnableStored follows the input while the pulse runs, a new
    // rising edge restarts the pulse from zero.
    private void checkTime_onPulseIndependent() {
        if (!inputEnableStored & inputEnable) {     //command arrived
            startTime1 = timeNow;
            runTime1 = 0;
            runTime1Stored = 0;
            time1IsRunning = true;
            inputEnableStored = inputEnable;
            sendCommandToArduino(1);
            if(pauseTimeState) pauseTimeStateStored=startTime1;
            invalidate();
        } else if(time1IsRunning){    //if timer 1 is running
            if(!pauseTimeState) {
                runTime1 = timeNow - startTime1;   //milliseconds
                if (runTime1 >= runTime1Limit) {
                    runTime1=runTime1Limit;
                    time1IsRunning = false;
                    sendCommandToArduino(0);
                }
                invalidate();
                inputEnableStored = inputEnable;
                checkCommand(runTime1, runTime1Stored, 0) ;
                runTime1Stored=runTime1;
            }
        }else{
            inputEnableStored = inputEnable;
        }
    }

    // Off-pulse: a falling input edge sends 1 for runTime1Limit and then 0. The input is tracked
    // on every other pass, so a rising edge neither starts nor stops the pulse.
    private void checkTime_offPulse() {
        if (inputEnableStored & !inputEnable) {     //command arrived
            startTime1 = timeNow;
            runTime1 = 0;
            runTime1Stored = 0;
            time1IsRunning=true;
            inputEnableStored = inputEnable;
            if(pauseTimeState) pauseTimeStateStored=startTime1;
            sendCommandToArduino(1);
            invalidate();
        }
        else {
            if(time1IsRunning & !pauseTimeState ){    //if timer 1 is running
                runTime1 = timeNow-startTime1;   //milliseconds
                if (runTime1 >= runTime1Limit) {
                    runTime1=runTime1Limit;
                    time1IsRunning = false;
                    sendCommandToArduino(0);
                }
                invalidate();
                checkCommand(runTime1, runTime1Stored, 0) ;
                runTime1Stored=runTime1;
            }
            inputEnableStored = inputEnable;
        }
    }

    // On-pulse with minimum length: a rising edge sends 1. The output goes back to 0 only when the
    // input is off and at least runTime1Limit has passed. A short input gives exactly the minimum,
    // and a long input holds the output on until the input falls.
    private void checkTime_onPulseMinDelay()
    {
        if (!inputEnableStored & inputEnable) {     //command arrived  (turn on)
            startTime1 = timeNow;
            runTime1 = 0;
            runTime1Stored = 0;
            time1IsRunning=true;
            inputEnableStored = inputEnable;
            if(pauseTimeState) pauseTimeStateStored=startTime1;
            sendCommandToArduino(1);
            invalidate();
        }
        else if(!inputEnable & inputEnableStored){
            // Input fell after the minimum had elapsed, so 0 is sent at once; if the minimum is
            // still running, only the edge is recorded and the branch below sends 0 at the limit.
            if(!time1IsRunning) {
                runTime1 = 0;
                sendCommandToArduino(0);
                invalidate();
                checkCommand(runTime1, runTime1Stored, 0) ;
                runTime1Stored=runTime1;
            }
            inputEnableStored = inputEnable;
        }
        else if( time1IsRunning & !pauseTimeState){    //if timer 1 is running
            runTime1 = timeNow-startTime1;   //milliseconds
            if (runTime1 >= runTime1Limit) {
                runTime1=runTime1Limit;
                time1IsRunning = false;
                // The limit was reached while the input is still on, so the output stays 1 until
                // the falling-edge branch above sends 0.
                if(!inputEnable) sendCommandToArduino(0);
            }
            invalidate();
            checkCommand(runTime1, runTime1Stored, 0) ;
            runTime1Stored=runTime1;
            inputEnableStored = inputEnable;
        }
    }
    // On/off pulse delay: each input edge produces its own pulse. A rising edge sends 1 for
    // runTime1Limit. A falling edge cancels that pulse and sends 1 again for runTime2Limit, then
    // 0.
    private void checkTime_onOffPulseDelay() {
        if (inputEnable & !inputEnableStored) {   // user input is ON
            startTime1 = timeNow;
            runTime1 = 0;
            runTime1Stored = 0;
            time1IsRunning = true;
            runTime2 = 0;
            runTime2Stored = 0;
            time2IsRunning = false;
            if(pauseTimeState) pauseTimeStateStored=startTime1;
            inputEnableStored = inputEnable;
            sendCommandToArduino(1);
            invalidate();
        }
        else if(inputEnable){    //input is ON (timer 1)
            if(time1IsRunning) {
                if(!pauseTimeState) {
                    runTime1 = timeNow - startTime1;   //milliseconds
                    if (runTime1 >= runTime1Limit) {
                        runTime1 = runTime1Limit;
                        time1IsRunning = false;
                        sendCommandToArduino(0);
                        inputEnableStored = inputEnable;
                    }
                    invalidate();
                    checkCommand(runTime1, runTime1Stored, 0) ;
                    runTime1Stored=runTime1;
                }
            }
        } else if (!inputEnable & inputEnableStored) {
            // Cancelling stage 1 on the falling edge raises its reset commands only if it was
            // still counting, then hands over to stage 2.
            runTime1 = 0;
            if(time1IsRunning)  {
                checkCommand(runTime1, runTime1Stored, 0);
            }
            runTime1Stored=runTime1;
            time1IsRunning = false;
            startTime2 = timeNow;
            if(pauseTimeState) pauseTimeStateStored=startTime2;
            runTime2 = 0;
            runTime2Stored = 0;
            time2IsRunning = true;
            inputEnableStored = inputEnable;
            sendCommandToArduino(1);
            invalidate();
        }
        else if(time2IsRunning & !inputEnable){    //if timer 2 is running
            if(!pauseTimeState) {
                runTime2 = timeNow - startTime2;   //milliseconds
                if (runTime2 >= runTime2Limit) {
                    runTime2 = runTime2Limit;
                    time2IsRunning = false;
                    sendCommandToArduino(0);
                }
                invalidate();
                checkCommand(runTime2, runTime2Stored, 1);
                runTime2Stored = runTime2;
                inputEnableStored = inputEnable;
            }
        }
    }

    // Pulse train starting high: while the input is on, the output is 1 for runTime1Limit, then 0
    // for runTime2Limit, and the cycle repeats. Example: 2 s and 3 s give a 5 s period. A pause
    // returns before any work, freezing the phase.
    private void checkTime_pulse1()
    {
        if (inputEnable & !inputEnableStored) {   // user input is ON
            startTime1 = timeNow;
            runTime1 = 0;
            runTime1Stored = 0;
            time1IsRunning = true;
            runTime2 = 0;
            runTime2Stored = 0;
            time2IsRunning = false;
            inputEnableStored = inputEnable;
            sendCommandToArduino(1);
            if(pauseTimeState) pauseTimeStateStored=startTime1;
            invalidate();
        }
        else if(inputEnable){    //input is ON
            if(pauseTimeState) return;
            if(time1IsRunning) {
                runTime1 = timeNow - startTime1;   //milliseconds
                if (runTime1 >= runTime1Limit) {
                    runTime1 = runTime1Limit;
                    time1IsRunning = false;
                    sendCommandToArduino(0);
                    // At the switch the crossing commands fire at the clamped limit. The stage is
                    // then zeroed, so the next checkCommand call sees 0 after a positive value and
                    // also fires the stage's reset commands.
                    checkCommand(runTime1, runTime1Stored, 0);
                    inputEnableStored = inputEnable;
                    runTime1 = 0;
                    startTime2 = timeNow;
                    runTime2 = 0;
                    runTime2Stored = 0;
                    time2IsRunning = true;
                }
                checkCommand(runTime1, runTime1Stored, 0);
                runTime1Stored = runTime1;
                invalidate();
            }
            else if(time2IsRunning) {
                runTime2 = timeNow - startTime2;   //milliseconds
                if (runTime2 >= runTime2Limit) {
                    runTime2 = runTime2Limit;
                    time2IsRunning = false;
                    // End of the low phase: 1 is sent again and stage 1 restarts, with the same
                    // double checkCommand pattern raising crossing and then reset commands.
                    sendCommandToArduino(1);
                    checkCommand(runTime2, runTime2Stored, 1);
                    runTime2 = 0;
                    startTime1 = timeNow;
                    runTime1 = 0;
                    runTime1Stored = 0;
                    time1IsRunning = true;
                }
                invalidate();
                checkCommand(runTime2, runTime2Stored, 1);
                runTime2Stored = runTime2;
                inputEnableStored = inputEnable;
            }
        }
        else if (!inputEnable & inputEnableStored) {   // user input is off
            // Input off during the high phase sends 0; during the low phase the output is already
            // 0, so only stage 2 is reset.
            if(time1IsRunning) {
                sendCommandToArduino(0);
                runTime1 = 0;
                checkCommand(runTime1, runTime1Stored, 0);
                runTime1Stored=runTime1;
                time1IsRunning = false;
            }
            else{
                startTime2 = timeNow;
                runTime2 = 0;
                checkCommand(runTime2, runTime2Stored, 1);
                runTime2Stored=0;
                time2IsRunning = false;
            }
            inputEnableStored = inputEnable;
            invalidate();
        }
    }

    // Pulse train starting low: while the input is on, the output is 0 for runTime1Limit, then 1
    // for runTime2Limit, repeating. It mirrors the high-first train, including the double
    // checkCommand at each switch.
    private void checkTime_pulse2()
    {
        if (inputEnable & !inputEnableStored) {   // user input is ON
            startTime1 = timeNow;
            runTime1 = 0;
            runTime1Stored = 0;
            time1IsRunning = true;
            if(pauseTimeState) pauseTimeStateStored=startTime1;
            startTime2 = timeNow;
            runTime2 = 0;
            runTime2Stored = 0;
            time2IsRunning = false;
            inputEnableStored = inputEnable;
            sendCommandToArduino(0);
            invalidate();
        }
        else if(inputEnable){    //input is ON
            if(pauseTimeState) return;
            if(time1IsRunning) {
                runTime1 = timeNow - startTime1;   //milliseconds
                if (runTime1 >= runTime1Limit) {
                    runTime1 = runTime1Limit;
                    time1IsRunning = false;
                    sendCommandToArduino(1);
                    checkCommand(runTime1, runTime1Stored, 0);
                    inputEnableStored = inputEnable;
                    runTime1 = 0;
                    startTime2 = timeNow;
                    runTime2 = 0;
                    runTime2Stored = 0;
                    time2IsRunning = true;
                }
                checkCommand(runTime1, runTime1Stored, 0);
                runTime1Stored = runTime1;
                invalidate();
            }
            else if(time2IsRunning) {
                runTime2 = timeNow - startTime2;   //milliseconds
                if (runTime2 >= runTime2Limit) {
                    runTime2 = runTime2Limit;
                    time2IsRunning = false;
                    sendCommandToArduino(0);
                    checkCommand(runTime2, runTime2Stored, 1);
                    runTime2 = 0;
                    startTime1 = timeNow;
                    runTime1 = 0;
                    runTime1Stored = 0;
                    time1IsRunning = true;
                }
                invalidate();
                checkCommand(runTime2, runTime2Stored, 1);
                runTime2Stored = runTime2;
                inputEnableStored = inputEnable;
            }
        }
        else if (!inputEnable & inputEnableStored) {   // user input is off
            // Input off during the high (stage 2) phase sends 0; during the low phase only stage 1
            // is reset.
            if(time2IsRunning) {
                sendCommandToArduino(0);
                runTime2 = 0;
                checkCommand(runTime2, runTime2Stored, 1);
                runTime2Stored=runTime2;
                time2IsRunning = false;
            }
            else{
                runTime1 = 0;
                checkCommand(runTime1, runTime1Stored, 0);
                runTime1Stored=0;
                time1IsRunning = false;
            }
            inputEnableStored = inputEnable;
            invalidate();
        }
    }

    /*   Relay type
    input on  -> output on  (sendCommandToArduino(1))
    input off -> output off (sendCommandToArduino(0))
 */
    private void checkTime_relay() {
        // Stage 1 has no limit here: it counts how long the input has been on, so time-based
        // commands fire as the on-time passes their compare values, and the falling edge raises
        // reset commands. A pause freezes the count without touching the output.
        if (inputEnable & !inputEnableStored) {   // user input is ON
            startTime1 = timeNow;
            if(pauseTimeState) pauseTimeStateStored=startTime1;
            runTime1 = 0;
            runTime1Stored = 0;
            inputEnableStored = inputEnable;
            time1IsRunning = true;
            sendCommandToArduino(1);
            invalidate();
        } else if (inputEnable) {    //input is ON
            if(!pauseTimeState) {
                runTime1 = timeNow - startTime1;   //milliseconds
                checkCommand(runTime1, runTime1Stored, 0);
                runTime1Stored = runTime1;
                invalidate();
            }
        } else if (!inputEnable & inputEnableStored) {   // user input is off
            runTime1 = 0;
            checkCommand(runTime1, runTime1Stored, 0);
            runTime1Stored = runTime1;
            time1IsRunning = false;
            inputEnableStored = inputEnable;
            sendCommandToArduino(0);
            invalidate();
        }
    }

/*
    sends the commands of the given timer index whose condition is met
    runTime: the current timer time in milliseconds
    runTimeStored: the previous timer time in milliseconds
    compareState 0: the timer has been reset to 0
    compareState 1: the timer has just passed the compare value
 */

    private void checkCommand(long runTime, long runTimeStored, int timerIndex) {
        // Only commands tagged with the given stage index are checked. compareValue1 is in
        // seconds, e.g. 2.5 becomes 2500 ms. State 1 fires when the previous pass was below it and
        // this pass is at or above it, e.g. stored 2400 and now 2600. It fires once per crossing,
        // and a single pass that jumps over several compare values fires all of them. State 0
        // fires when the time returns to 0 from a positive value. Other states never fire.
        if(io.commandsList.size()>0)
        {
            for(int i=0;i<io.commandsList.size();i++) {
                ClassCommand classCommand = io.commandsList.get(i);
                if (classCommand.timeIndex == timerIndex) {
                        boolean sendCommand_ = false;
                        double compareParam1 = classCommand.compareValue1*1000;   //seconds * 1000 -> millis seconds
                        switch (classCommand.compareState) {
                            case 0:
                                if(runTime==0 & runTimeStored>0) {
                                    sendCommand_ = true;
                                    Log.d("error", "===0=compareValue="+compareParam1+"====command.timeIndex=" +classCommand.timeIndex + "    oldTime=" + runTimeStored);
                                }
                                break;
                            case 1:
                                if(runTime>=compareParam1 & runTimeStored<compareParam1) {
                                    Log.d("error", "===1=compareValue="+compareParam1+"====command.timeIndex=" +classCommand.timeIndex + "    oldTime=" + runTimeStored);
                                    sendCommand_ = true;
                                }
                                break;
                        }
                        if (sendCommand_) sendCommand(classCommand);
                    }
                }
           }
    }

    // Restarts both stages' counts from the moment of connection and moves the pause anchor to
    // match, while keeping the running flags and edge state. Reseeding inputPinvalueStored makes
    // the next lifePulse re-read the input.
    @Override
    public void onConnect() {
        runTime1 = 0;   //reset timer
        runTime2 = 0;   //reset timer2
        startTime1 = System.currentTimeMillis();
        startTime2 = startTime1;
        if(pauseTimeState) pauseTimeStateStored=startTime1;
        inputPinvalueStored=0.0000001;
    }

    // Server ID 0 or the output pin's server clears the status fields and redraws.
    @Override
    public void onDisconnect(int serverID) {
        if(serverID==0 | serverID== io.outputPinServerID) {
            timerStatus = 0;
            startingTimePoint= 0;
            runningTime= 0;
            invalidate();
        }
    }

    // Removes the widget's database row and detaches the view; the parent must be a
    // RelativeLayout.
    @Override
    public void onDelete() {
        ClassDatabase db = new ClassDatabase(context_);
        db.deleteTimerAdvanced(io.ID);
        ((RelativeLayout)this.getParent()).removeView(this);// remove this view from parent view
    }

    // Collects the info strings of every pin that lives on the given server; one server may match
    // several pins. The mode argument is not used, and null is returned instead of an empty list.
    @Override
    public ArrayList<String> getInfoCommand(int serverID, int mode)
    {
        ArrayList<String> commands = new ArrayList<String>();
        if(serverID==io.inputPinServerID & infoCommandInput.length()>0) commands.add(infoCommandInput);
        if(serverID==io.userDialogServerID & infoCommandUser.length()>0) commands.add(infoCommandUser);
        if(serverID==io.disableServerID & infoCommandDisabled.length()>0) commands.add(infoCommandDisabled);
        if(serverID==io.pauseServerID & infoCommandPause.length()>0) commands.add(infoCommandPause);
        return (commands.size()>0)?commands:null;
    }

    // Only the input pin's server counts. Its ID is set to -1 and cleared in the database. With
    // deleteWidget 0 the widget stays and false is returned; otherwise the widget is deleted and
    // true is returned. Other servers return false with no change.
    @Override
    public boolean clearServer(int serverID, int deleteWidget)
    {
        if(serverID==io.inputPinServerID)
        {
            io.inputPinServerID=-1;
            ClassDatabase db = new ClassDatabase(context_);
            db.clearTimerAdvancedServerID(io.ID); //clear the server ID of this timer in database
            if(deleteWidget==0) {
                db.clearTimerAdvancedServerID(io.ID);
                return false;
            }else {
                db.deleteTimerAdvanced(io.ID); //delete this timer from database
                onDelete();
                return true;
            }
        }
        return false;
    }
    @Override
    public int getServerID()
    {
        // The input pin's server is reported as this widget's server.
        return io.inputPinServerID;
    }

    // Two-stage types open the combined dialog when both stages may be edited, otherwise the
    // dialog for the one allowed stage. Other types always open the stage 1 dialog, since
    // setSettings only enables a trigger for them when timer 1 editing is allowed.
    private void showUserDialogSelector()
    {
        if(io.type==2 | io.type==7 | io.type==8 | io.type==9) {
            if (io.allowUserTimer1 == 1 & io.allowUserTimer2 == 1) showUserDialog2();
            else if (io.allowUserTimer1 == 1) showUserDialog1(0);
            else if (io.allowUserTimer2 == 1) showUserDialog1(1);
        }else{
            showUserDialog1(0);
        }
    }
    // Lets the user edit one stage length (0 for stage 1, 1 for stage 2) as hours, minutes and
    // seconds. Minutes and seconds wrap within 0-59, and hours only stop at 0. Confirming saves
    // the new length; a running stage is not restarted, so the next pass compares its elapsed time
    // with the new limit.
    public void showUserDialog1( final int timeIndex) {
         dialogIsShown=true;
        final Dialog dialog = new Dialog(context_);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_set_timer_value_delay_on);
        final TextView TV_hours = (TextView) dialog.findViewById(R.id.TV_time1);
        final TextView TV_minutes = (TextView) dialog.findViewById(R.id.TV_time2);
        final TextView TV_seconds = (TextView) dialog.findViewById(R.id.TV_time3);
        TextView TV_info = (TextView)dialog.findViewById(R.id.TV_info);
        ImageView IV_arrow_up1 = (ImageView) dialog.findViewById(R.id.IV_arrow_up1);
        ImageView IV_arrow_up2 = (ImageView) dialog.findViewById(R.id.IV_arrow_up2);
        ImageView IV_arrow_up3 = (ImageView) dialog.findViewById(R.id.IV_arrow_up3);
        ImageView IV_arrow_down1 = (ImageView) dialog.findViewById(R.id.IV_arrow_down1);
        ImageView IV_arrow_down2 = (ImageView) dialog.findViewById(R.id.IV_arrow_down2);
        ImageView IV_arrow_down3 = (ImageView) dialog.findViewById(R.id.IV_arrow_down3);
        TV_info.setText(io.allowUserTimer1Text);  //first line of text
        // The stored limit is in milliseconds and is split into fields for the spinners.
        long time_=(timeIndex==1)?runTime2Limit:runTime1Limit;
        TimeHoursMinutesSeconds timeValues = new TimeHoursMinutesSeconds(time_);
        hours_=timeValues.hours;
        minutes_=timeValues.minutes;
        seconds_=timeValues.seconds;
        TV_hours.setText(((hours_ < 10) ? "0" : "") + hours_+"");
        TV_minutes.setText(((minutes_ < 10)?("0"+minutes_):(minutes_+""))  );
        TV_seconds.setText(((seconds_ < 10)?("0"+seconds_):(seconds_+"")) );

       IV_arrow_up1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                hours_++;
                TV_hours.setText(hours_+"");
            }
        });

        IV_arrow_down1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                hours_--;
                if(hours_<0) hours_=0;
                TV_hours.setText(hours_+"");
            }
        });
        IV_arrow_up2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                minutes_++;
                if(minutes_>=60) minutes_=0;
                if(minutes_<10) TV_minutes.setText("0"+minutes_);
                else TV_minutes.setText(minutes_+"");
            }
        });

        IV_arrow_down2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                minutes_--;
                if(minutes_<0) minutes_=59;
                if(minutes_<10) TV_minutes.setText("0"+minutes_);
                else TV_minutes.setText(minutes_+"");
            }
        });
        IV_arrow_up3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                seconds_++;
                if(seconds_==60) seconds_=0;
                if(seconds_<10) TV_seconds.setText("0"+seconds_);
                else TV_seconds.setText(seconds_+"");
            }
        });

        IV_arrow_down3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                seconds_--;
                if(seconds_==-1) seconds_=59;
                if(seconds_<10) TV_seconds.setText("0"+seconds_);
                else TV_seconds.setText(seconds_+"");
            }
        });

        final TextView setTimeView = (TextView) dialog.findViewById(R.id.TV_setTime);
        setTimeView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                ClassDatabase db = new ClassDatabase(context_);
                if(timeIndex==0){
                    // Fields are folded into seconds for io and the database, then scaled to
                    // milliseconds. Example: 1:02:05 gives 3725 s and a limit of 3725000 ms.
                    runTime1Limit = (hours_ *3600+ minutes_ *60+ seconds_);
                    io.time1 = runTime1Limit ;
                    runTime1Limit=runTime1Limit*1000;
                    db.updateTime1_advanced(io.ID,io.time1);
                }else{
                    runTime2Limit = (hours_ *3600+ minutes_ *60+ seconds_);
                    io.time2 = runTime2Limit ;
                    runTime2Limit=runTime2Limit*1000;
                    db.updateTime2_advanced(io.ID,io.time2);
                }

                invalidate();
                dialog.dismiss();
                dialogIsShown=false;
            }
        });
        setTimeView.setOnTouchListener(PublicVoids.textViewTouchListener);
        dialog.show();
        // Dismissing with back or an outside touch clears the open flag so the dialog can be
        // opened again.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog2) {
                dialogIsShown=false;
            }
        });
    }
    // Edits both stage lengths side by side, with the same arrow rules as the single dialog. Stage
    // 2 uses the separate hours2_, minutes2_ and seconds2_ fields, and one confirm saves both
    // limits.
    public void showUserDialog2() {
        final Dialog dialog = new Dialog(context_);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_timer_advanced_user2);
        final TextView TV_hours = (TextView) dialog.findViewById(R.id.TV_time1);
        final TextView TV_minutes = (TextView) dialog.findViewById(R.id.TV_time2);
        final TextView TV_seconds = (TextView) dialog.findViewById(R.id.TV_time3);
        final TextView TV_hours2 = (TextView) dialog.findViewById(R.id.TV_time1_2);
        final TextView TV_minutes2 = (TextView) dialog.findViewById(R.id.TV_time2_2);
        final TextView TV_seconds2 = (TextView) dialog.findViewById(R.id.TV_time3_2);
        ImageView IV_arrow_up1 = (ImageView) dialog.findViewById(R.id.IV_arrow_up1);
        ImageView IV_arrow_up2 = (ImageView) dialog.findViewById(R.id.IV_arrow_up2);
        ImageView IV_arrow_up3 = (ImageView) dialog.findViewById(R.id.IV_arrow_up3);
        ImageView IV_arrow_down1 = (ImageView) dialog.findViewById(R.id.IV_arrow_down1);
        ImageView IV_arrow_down2 = (ImageView) dialog.findViewById(R.id.IV_arrow_down2);
        ImageView IV_arrow_down3 = (ImageView) dialog.findViewById(R.id.IV_arrow_down3);

        ImageView IV_arrow_up1_2 = (ImageView) dialog.findViewById(R.id.IV_arrow_up1_2);
        ImageView IV_arrow_up2_2 = (ImageView) dialog.findViewById(R.id.IV_arrow_up2_2);
        ImageView IV_arrow_up3_2 = (ImageView) dialog.findViewById(R.id.IV_arrow_up3_2);
        ImageView IV_arrow_down1_2 = (ImageView) dialog.findViewById(R.id.IV_arrow_down1_2);
        ImageView IV_arrow_down2_2 = (ImageView) dialog.findViewById(R.id.IV_arrow_down2_2);
        ImageView IV_arrow_down3_2 = (ImageView) dialog.findViewById(R.id.IV_arrow_down3_2);

        TextView TV_info = (TextView)dialog.findViewById(R.id.TV_info);
        TextView TV_info2 = (TextView)dialog.findViewById(R.id.TV_info2);
        TV_info.setText(io.allowUserTimer1Text);
        TV_info2.setText(io.allowUserTimer2Text);

        TimeHoursMinutesSeconds timeValues = new TimeHoursMinutesSeconds(runTime1Limit);
        hours_=timeValues.hours;
        minutes_=timeValues.minutes;
        seconds_=timeValues.seconds;
        TV_hours.setText( ((hours_ < 10)?"0":"") + hours_ +"");
        TV_minutes.setText(((minutes_ < 10)?("0"+minutes_):(minutes_+""))  );
        TV_seconds.setText(((seconds_ < 10)?("0"+seconds_):(seconds_+"")) );

        timeValues = new TimeHoursMinutesSeconds(runTime2Limit);
        hours2_=timeValues.hours;
        minutes2_=timeValues.minutes;
        seconds2_=timeValues.seconds;
        TV_hours2.setText( ((hours2_ < 10)?"0":"") + hours2_ +"");
        TV_minutes2.setText(((minutes2_ < 10)?("0"+minutes2_):(minutes2_+""))  );
        TV_seconds2.setText(((seconds2_ < 10)?("0"+seconds2_):(seconds2_+"")) );


        IV_arrow_up1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                hours_++;
                TV_hours.setText(hours_+"");
            }
        });

        IV_arrow_down1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                hours_--;
                if(hours_<0) hours_=0;
                TV_hours.setText(hours_+"");
            }
        });
        IV_arrow_up2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                minutes_++;
                if(minutes_>=60) minutes_=0;
                if(minutes_<10) TV_minutes.setText("0"+minutes_);
                else TV_minutes.setText(minutes_+"");
            }
        });

        IV_arrow_down2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                minutes_--;
                if(minutes_<0) minutes_=59;
                if(minutes_<10) TV_minutes.setText("0"+minutes_);
                else TV_minutes.setText(minutes_+"");
            }
        });
        IV_arrow_up3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                seconds_++;
                if(seconds_==60) seconds_=0;
                if(seconds_<10) TV_seconds.setText("0"+seconds_);
                else TV_seconds.setText(seconds_+"");
            }
        });

        IV_arrow_down3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                seconds_--;
                if(seconds_==-1) seconds_=59;
                if(seconds_<10) TV_seconds.setText("0"+seconds_);
                else TV_seconds.setText(seconds_+"");
            }
        });

        IV_arrow_up1_2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                hours2_++;
                TV_hours2.setText(hours2_+"");
            }
        });

        IV_arrow_down1_2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                hours2_--;
                if(hours2_<0) hours2_=0;
                TV_hours2.setText(hours2_+"");
            }
        });
        IV_arrow_up2_2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                minutes2_++;
                if(minutes2_>=60) minutes2_=0;
                if(minutes2_<10) TV_minutes2.setText("0"+minutes2_);
                else TV_minutes2.setText(minutes2_+"");
            }
        });

        IV_arrow_down2_2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                minutes2_--;
                if(minutes2_<0) minutes2_=59;
                if(minutes2_<10) TV_minutes2.setText("0"+minutes2_);
                else TV_minutes2.setText(minutes2_+"");
            }
        });
        IV_arrow_up3_2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                seconds2_++;
                if(seconds2_==60) seconds2_=0;
                if(seconds2_<10) TV_seconds2.setText("0"+seconds2_);
                else TV_seconds2.setText(seconds2_+"");
            }
        });

        IV_arrow_down3_2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                seconds2_--;
                if(seconds2_==-1) seconds2_=59;
                if(seconds2_<10) TV_seconds2.setText("0"+seconds2_);
                else TV_seconds2.setText(seconds2_+"");
            }
        });

        TextView setTimeView = (TextView) dialog.findViewById(R.id.TV_setTime);
        setTimeView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                ClassDatabase db = new ClassDatabase(context_);
                // Both lengths are converted from fields to seconds for io and the database, and
                // to milliseconds for the live limits, in the same way as the single-stage dialog.
                runTime1Limit = (hours_ *3600+ minutes_ *60+ seconds_);
                io.time1 = runTime1Limit ;
                runTime1Limit=runTime1Limit*1000;
                runTime2Limit  = (hours2_ *3600+ minutes2_ *60+ seconds2_);
                io.time2 = runTime2Limit ;
                runTime2Limit=runTime2Limit*1000;
                db.updateTime1_advanced(io.ID,io.time1);
                db.updateTime2_advanced(io.ID,io.time2);
                invalidate();
                dialog.dismiss();
            }
        });
        dialog.show();
    }
    @Override
    public void saveToPanel(ClassDatabase db) {
        // Writes the full settings object as a new timer row.
        db.insertTimerAdvanced(io);
    }

    // Updates the drawing order both in io and in the database.
    @Override
    public void setViewOrder(int order,ClassDatabase db) {
        io.viewOrder=order;
        db.updateTimerAdvanced_viewOrder(io.ID,io.viewOrder);
    }
    // Copies the settings onto the active panel and inserts them as a new row, then builds a view
    // for the returned ID. Null is returned if the insert yields no positive ID or cloning is
    // refused. The new view is not added to a layout here.
    @Override
    public View cloneOfWidget(ClassDatabase db) {
        try {
            ClassComponentTimerAdvanced cloneIO = (ClassComponentTimerAdvanced) io.clone();   //clone this i/o
            cloneIO.panelID = ActivityMain.getActivePanelID();
            long returnID = db.insertTimerAdvanced(cloneIO);
            if (returnID > 0) {
                cloneIO.ID = (int) returnID;
                CustomView_timerAdvanced clone = new CustomView_timerAdvanced(context_, cloneIO);
                return clone;
            } else return null;
        }catch ( CloneNotSupportedException e){return null;}
    }

    @Override
    public int getViewOrder() {
        return io.viewOrder;
    }
    @Override
    public int getDatabaseID() {
        return io.ID;
    }

    @Override
    public void showSettingsWindow() {
        Class_IO_settings class_io_settings  = new Class_IO_settings(context_);
        class_io_settings.showDialogTimerAdvanced_setting( this, io.type);
    }
    @Override
    public int getType() {
        return 2400;
    }

    boolean isInRange(double compareValue, double limitDown, double limitUp)
    {
        // Both bounds are inclusive, e.g. 5 is within [5, 10].
        return(( compareValue<=limitUp & compareValue>=limitDown) );
    }

    // The view registers itself as click listener in the constructor so it stays clickable;
    // edit-mode taps and long presses are handled in onTouchEvent instead.
    @Override
    public void onClick(View view) {
     }

    // Splits a millisecond time into whole hours, minutes and seconds, dropping the sub-second
    // part. Example: 3725999 ms becomes 3725 s, which gives 1, 2 and 5; hours are not capped at
    // 24.
    private class TimeHoursMinutesSeconds
    {
        int hours,minutes,seconds;
        TimeHoursMinutesSeconds(long time_)
        {
            time_=time_/1000;
            hours = (int)(time_/3600);
            seconds=(int)(time_-hours*3600);
            minutes=seconds/60;
            seconds=seconds-minutes*60;
        }
    }
}
