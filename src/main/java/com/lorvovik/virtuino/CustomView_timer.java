/*
 * Runs an on-screen timer widget that drives one output pin through ActivityMain, in one of the
 * four modes chosen by io.type: delay on (0), delay off (1), pulse (2) and random pulse (3).
 * setSettings sizes the view from the ClassComponentTimer record and prepares its bitmaps and
 * paint. onDraw paints the frame, the start button, the state dot and the remaining time. In edit
 * mode onTouchEvent drags the widget or opens its settings; otherwise it starts or stops the
 * timer, or opens a time dialog. lifePulse is called repeatedly from outside; it advances
 * runningTime in whole seconds from startingTimePoint and switches the pin when a set time is
 * crossed. It also copies pin changes made elsewhere into ON_OFF, and the time dialogs write their
 * values both to io and to ClassDatabase.
 */
package com.lorvovik.virtuino;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * The lint suppression covers onTouchEvent handling touches directly without calling performClick;
 * the empty onClick listener only keeps the view clickable.
 */
@SuppressLint("ClickableViewAccessibility")
public class CustomView_timer extends CustomView_base implements View.OnClickListener {
    //TYPE 0 DELAY ON
    // TYPE 1 DELAY OFF
    //TYPE 2 PULSE
    //TYPE 3 RANDOM

    private static Integer[][] timerButtonImages = {{R.drawable.timer_button_gray_on, R.drawable.timer_button_gray_off},{R.drawable.timer_button_gray_on, R.drawable.timer_button_gray_off},{R.drawable.timer_button_gray_on, R.drawable.timer_button_gray_off},{R.drawable.timer_button_green_on, R.drawable.timer_button_gray_off},{R.drawable.timer_button_red_on, R.drawable.timer_button_gray_off}};
    /**
     * Rows are indexed by io.colorSet, with [0] drawn while ON_OFF is 1 and [1] otherwise; the
     * button table above uses the same layout, with [0] for running and [1] for stopped.
     */
    private static Integer[][] timerDotImages = {{R.drawable.timer_dot_gray_on, R.drawable.timer_dot_gray_off},{R.drawable.timer_dot_gray_on, R.drawable.timer_dot_gray_off},{R.drawable.timer_dot_gray_on, R.drawable.timer_dot_gray_off},{R.drawable.timer_dot_green_on, R.drawable.timer_dot_green_off},{R.drawable.timer_dot_red_on, R.drawable.timer_dot_red_off}};
    /**
     * These are decoded and then scaled in setSettings, and any of them may be null after an
     * OutOfMemoryError, so every draw call checks for null first.
     */
    Bitmap bitmap_button_ON,bitmap_button_OFF, bitmap_dot_on,bitmap_dot_off,bitmap_frame,bitmap_no_server;
    /**
     * The frame's width-to-height ratio sets DY, so changing a frame image changes the widget's
     * height.
     */
    private static Integer[] timerFrameImages = {R.drawable.timer_frame_gray,R.drawable.timer_frame_dark_gray,R.drawable.timer_frame_blue,R.drawable.timer_frame_green,R.drawable.timer_frame_red};
    /**
     * Digit colors per color set, parsed in initPaints; all four tables have five rows, so
     * io.colorSet must stay within 0..4.
     */
    private static String[] colorText = {"#0B2161","#000000","#0B0B3B","#0A2A0A","#2A0A0A"};

    /**
     * Persisted settings for this widget; position, times, view order and serverID are written
     * back into it as they change.
     */
    public ClassComponentTimer io;
    Resources res;
    private Context context_;
    /**
     * In edit mode, a touch that lasts less than this many milliseconds from down to up counts as
     * a tap and opens the settings dialog.
     */
    private static final int MAX_CLICK_DURATION = 300;
    /**
     * These are pixel positions computed in setSettings; button_x + button_dx is also the right
     * edge of the touch area that starts and stops the timer.
     */
    double button_x=0, button_y=0, button_dx=0,dot_x=0, dot_y=0, dot_dx=0;
    /**
     * Output state as last sent or read: 1 means on and lights the dot, 0 means off.
     */
    private int ON_OFF = 0;
    /**
     * This holds the last value written to or read from the pin, and -1 makes the next lifePulse
     * treat any reading as a change.
     */
    private int digitalIO_state_old=-1;
    /**
     * DX comes from io.size and DY is derived from the frame ratio; together they are the drawn
     * area, which may be smaller than the view.
     */
    int DX,DY;
    boolean isPushed=false;
    //TIME
    long startingTimePoint =0;
    /**
     * Whole seconds elapsed in the current phase, updated only by lifePulse; the time dialogs open
     * only while it is 0.
     */
    long runningTime = 0;
    /**
     * Values are in seconds. In pulse mode setTime1 is the on duration and setTime2 the off
     * duration; in random mode they are the lower and upper bounds, and randomTime1/randomTime2
     * are the drawn on/off durations.
     */
    long setTime1=10,setTime2=10, randomTime1=10,randomTime2=10;
    /**
     * 1 while the timer is running and 0 when it is stopped; lifePulse counts only while this is
     * 1.
     */
    int timerStatus=0;
    /**
     * In modes 2 and 3 this selects which duration the current phase counts down, both in
     * lifePulse and in onDraw.
     */
    int pulseStatus=0; // 0 off (1 on)
    int servertype;
    double textX, textY;
    private Paint paint;
    /**
     * Because getbackground switches the paint to right alignment, these x values are the right
     * edges of the seconds, minutes and hours digit groups.
     */
    double secondsX,minutesX,hoursX,secColonX,minColonX;
    /**
     * These are working values for the open time dialog; its arrow listeners change them and its
     * set button turns them into seconds.
     */
    int hours_,minutes_,seconds_;
    int hours2_,minutes2_,seconds2_;
    /**
     * This is true when either side equals the minimum view size, whether it was raised to that
     * size or already matched it.
     */
    boolean drawFrame=false;
    /**
     * In modes 2 and 3 this decides whether a start begins with the on phase (true) or the off
     * phase (false).
     */
    boolean activationOnStart=true;
    /**
     * This is built in setSettings from pinMode and pin and handed out by getInfoCommand; it may
     * be empty.
     */
    String infoCommand="";
    // EDIT MODE
    Paint paintFrame;
    /**
     * Epoch milliseconds of the last edit-mode ACTION_DOWN, used both for the move delay and for
     * telling a tap from a drag.
     */
    long startClickTime =0;

    /**
     * res, bitmap_no_server and paintFrame must exist before setSettings runs, because setSettings
     * scales bitmap_no_server and draws the background with them.
     */
    public CustomView_timer(Context c, ClassComponentTimer io_) {
        super(c);
        //PUBLIC
        super.setClickable(true);
        setOnClickListener(this);
        //LOCAL
        this.io = io_;
        context_=c;
        res = getResources();
        // This is decoded only here; each setSettings call then scales this field in place to a
        // third of DY.
        bitmap_no_server = BitmapFactory.decodeResource(res, R.drawable.icon_server_error);
        paintFrame = new Paint();
        paintFrame.setColor(Color.parseColor("#FFFFFF"));
        paintFrame.setStrokeWidth(PublicVoids.dpToPx(ActivityMain.widgetEditFrameWidth));
        setSettings();
        runningTime=0;
        // io stores the flag as an int, and only the value 1 counts as on.
        if(io_.activationOnStart==1) activationOnStart=true;
        else activationOnStart=false;
    }

    @Override
    public void setSettings(){
        setX((float) io.x);
        setY((float) io.y);
        setTime1=io.time1;
        setTime2=io.time2;

        // The server type is looked up fresh from the database for io.serverID each time settings
        // are applied.
        ClassDatabase database = new ClassDatabase(context_);
        servertype = database.getServerType(io.serverID);

        // Each decode is wrapped on its own, so running out of memory loses only that image and
        // the rest still draws.
        try {bitmap_button_ON = BitmapFactory.decodeResource(res, timerButtonImages[io.colorSet][0]);
        } catch (OutOfMemoryError e) { bitmap_button_ON = null;}
        try { bitmap_button_OFF = BitmapFactory.decodeResource(res, timerButtonImages[io.colorSet][1]);
        } catch (OutOfMemoryError e) {bitmap_button_OFF = null;}
        try {bitmap_dot_on = BitmapFactory.decodeResource(res, timerDotImages[io.colorSet][0]);
        } catch (OutOfMemoryError e) {bitmap_dot_on = null;}
        try {bitmap_dot_off = BitmapFactory.decodeResource(res, timerDotImages[io.colorSet][1]);
        } catch (OutOfMemoryError e) {bitmap_dot_off = null;}
        try {bitmap_frame = BitmapFactory.decodeResource(res, timerFrameImages[io.colorSet]);
        } catch (OutOfMemoryError e) {bitmap_frame = null;}

        // If the frame image is missing, the ratio stays 1 and the widget becomes square (DY
        // equals DX).
        double img_ratio=1;
        if(bitmap_frame!=null){
            img_ratio = ((double) bitmap_frame.getWidth()) / ((double) bitmap_frame.getHeight()); //ex 4
        }

        DX = io.size; //ex 80
        DY = (int) (((double)DX) / img_ratio);//ex 20

        //EDITMODE
        int panel_DX=DX, panel_DY =DY;
        // The view is at least the minimum size so that small widgets can still be grabbed in edit
        // mode; drawing stays in the DX by DY area at the top left.
        if(panel_DX <ActivityMain.minViewDX ) panel_DX =ActivityMain.minViewDX;
        if(panel_DY < ActivityMain.minViewDY) panel_DY = ActivityMain.minViewDY;
        RelativeLayout.LayoutParams timerLayoutParams = new RelativeLayout.LayoutParams(panel_DX,panel_DY); //(WIDTH,HEIGHT)
        setLayoutParams(timerLayoutParams);
        if(panel_DX ==ActivityMain.minViewDX || panel_DY ==ActivityMain.minViewDY) drawFrame=true;
        else  drawFrame=false;
        //Components
        button_dx = DY *0.75;
        button_x=DX*0.065;
        button_y = (DY -button_dx)/2;

        dot_dx = DY*0.2;
        dot_x=DX*0.88;
        dot_y =(DY -dot_dx)/2;

        // Scaling is done without filtering. If memory runs out here, the button, dot and
        // no-server bitmaps become null, while bitmap_frame keeps whichever version it last held.
        try{
            if(bitmap_frame!=null)     bitmap_frame = Bitmap.createScaledBitmap(bitmap_frame, DX, DY, false);
            if(bitmap_button_ON!=null) bitmap_button_ON = Bitmap.createScaledBitmap(bitmap_button_ON, (int)button_dx, (int)button_dx, false);
            if(bitmap_button_OFF!=null)bitmap_button_OFF = Bitmap.createScaledBitmap(bitmap_button_OFF, (int)button_dx, (int)button_dx, false);
            if(bitmap_dot_on!=null)    bitmap_dot_on = Bitmap.createScaledBitmap(bitmap_dot_on, (int)dot_dx, (int)dot_dx, false);
            if(bitmap_dot_off!=null)   bitmap_dot_off = Bitmap.createScaledBitmap(bitmap_dot_off, (int)dot_dx, (int)dot_dx, false);
            if(bitmap_no_server!=null)   bitmap_no_server = Bitmap.createScaledBitmap(bitmap_no_server, DY / 3, DY /3, false);
        } catch (OutOfMemoryError e) {
            bitmap_button_ON=null;bitmap_button_OFF=null;bitmap_dot_on=null;bitmap_dot_off=null;
            bitmap_no_server=null;
        }
        // initPaints must run before getbackground, because getbackground draws with paint and
        // then switches it to right alignment.
        initPaints();
        try {
            bitmapBackground=getbackground();
        } catch (OutOfMemoryError e) { bitmapBackground = null;
        }
        // This is refreshed on every settings change so getInfoCommand reflects the current pin
        // and mode.
        infoCommand = ActivityMain.getInfoCommandByPinMode(io.pinMode,io.pin);
    }

     /**
      * The text size is DY/1.6, so DY=20 gives 12.5 px digits. "00" is measured with the typeface
      * in place at that point, before the digital font below is applied.
      */
     public void initPaints(){
        paint = new Paint();
        paint.setTextSize((float) ((double)DY/1.6));//ALTERNATE FONT SIZE
        paint.setAntiAlias(true);
        paint.setTextAlign(Paint.Align.CENTER);

        // The seconds group ends at 84% of the width, and minutes and hours each sit 1.1 times a
        // "00" width further left. For example, with DX=80 and "00" 10 px wide, the edges are
        // 67.2, 56.2 and 45.2.
        textX=DX*0.84;
        Rect rect = new Rect();
        paint.getTextBounds("00",0,2, rect); //measure text height
        // This centres the digits vertically: half the measured text height, scaled by 1/2.2, is
        // added below the midline. DY/2 uses integer division.
        textY = ((double)rect.height())/2.2+ (double)(DY/2);
        secondsX=textX;
        minutesX=secondsX-((double)rect.width())*1.1;
        hoursX = minutesX-((double)rect.width())*1.1;

         // The font is loaded from the app assets on every initPaints call.
         android.graphics.Typeface digitalFont = Typeface.createFromAsset(context_.getAssets(), "fonts/digital-7 (mono).ttf");
         paint.setTypeface(digitalFont);
         paint.setColor(Color.parseColor(colorText[io.colorSet]));
}

Bitmap bitmapBackground;
    /**
     * This renders the frame once into a DX by DY bitmap so that onDraw draws a single image. It
     * also sets right text alignment on the shared paint, which the digit positions in onDraw
     * depend on.
     */
    public Bitmap getbackground(){
        Bitmap bitmap = Bitmap.createBitmap(DX, DY, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas( bitmap);

        if(bitmap_frame!=null) c.drawBitmap(bitmap_frame, 0,0, paint);
        paint.setTextAlign(Paint.Align.RIGHT);
        return bitmap;
    }
    /**
     * Drawing order is background, then button (chosen by timerStatus), dot (chosen by ON_OFF),
     * remaining time, no-server icon and finally the edit frame. Any exception stops drawing for
     * that frame and is swallowed.
     */
    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas c) {
        super.onDraw(c);
        try {
            if(bitmapBackground!=null)  c.drawBitmap(bitmapBackground, 0,0, null);
            if(timerStatus==1) {
                if (bitmap_button_ON != null) c.drawBitmap(bitmap_button_ON, (float) button_x, (float) button_y, paint);
            } else {
                if (bitmap_button_OFF != null) c.drawBitmap(bitmap_button_OFF, (float) button_x, (float) button_y, paint);
            }
            if(ON_OFF==1){
                if(bitmap_dot_on!=null) c.drawBitmap(bitmap_dot_on, (float) dot_x, (float) dot_y, paint);
            }  else{
                if(bitmap_dot_off!=null)    c.drawBitmap(bitmap_dot_off, (float) dot_x, (float) dot_y, paint);
            }
                //DRAW TIME TEXT
            long time=setTime1 - runningTime;
            // The remaining time is the current phase length minus runningTime. In modes 2 and 3,
            // pulseStatus 1 counts down the on duration and 0 the off duration; any other type
            // keeps the setTime1 default.
            switch (io.type){
                case 0:
                    time = setTime1 - runningTime;
                    break;
                case 1:
                    time = setTime1 - runningTime;
                    break;
                case 2:
                    if(pulseStatus==0)time = setTime2 - runningTime;
                    else time = setTime1 - runningTime;
                    break;
                case 3:
                    if(pulseStatus==0)time = randomTime2 - runningTime;
                    else time = randomTime1 - runningTime;
                    break;
            }
            // In delay-on mode runningTime keeps growing after the output switches on, so this
            // clamp keeps the display at zero.
            if(time<0) time=0;
            // For example, 3725 seconds splits into 1 h 2 min 5 s and is drawn as "05", "02" and
            // "1".
            TimeHoursMinutesSeconds time1 = new TimeHoursMinutesSeconds(time);
            String text="";
            if(time1.seconds<10) text+="0";
            text+=time1.seconds;
            c.drawText(text, (float) secondsX, (float) textY, paint);
            text = "";
            if(time1.minutes<10) text+="0";
            text+=time1.minutes;
            c.drawText(text, (float) minutesX, (float) textY, paint);
            text="";
            // Hours are not zero-padded and wrap past 99 to show only the last two digits, so 125
            // shows as "25".
            text+= time1.hours>99 ? time1.hours %100 : time1.hours;
            c.drawText(text, (float) hoursX, (float) textY, paint);

            // A serverID below 1 means no server is assigned; clearServer sets it to -1.
            if(io.serverID<1 && bitmap_no_server!=null) c.drawBitmap(bitmap_no_server, 0,0, paint);

            // The edit outline is red when this view's index in its parent equals
            // ActivityMain.selectedView, and white otherwise.
            if(ActivityMain.editMode){
                int viewID = ((RelativeLayout) getParent()).indexOfChild(this);
                if(ActivityMain.selectedView==viewID) paintFrame.setColor(Color.parseColor("#FF0000"));
                else paintFrame.setColor(Color.parseColor("#FFFFFF"));
                c.drawLine(0,0,getWidth(),0, paintFrame);
                c.drawLine(getWidth()-1,0,getWidth()-1,getHeight()-1, paintFrame);
                c.drawLine(0,getHeight()-1,getWidth()-1,getHeight()-1, paintFrame);
                c.drawLine(0,0,0,getHeight(), paintFrame);
            }
        } catch (Exception e) {   }

    }

/**
 * x0 and y0 are the touch point at ACTION_DOWN in view coordinates; dX and dY are the snapped
 * target position in parent coordinates.
 */
private double x0,y0,dX,dY;
    /**
     * In edit mode every event is consumed, for dragging and settings. Otherwise only ACTION_DOWN
     * is acted on, and the event then goes to the View default handling.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(ActivityMain.editMode) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    startClickTime = Calendar.getInstance().getTimeInMillis();

                    if(!isPushed) {
                        isPushed=true;
                    }
                    x0 = event.getX();
                    y0 = event.getY();
                    // Selecting on down lets onDraw outline this widget in red from then on.
                    ActivityMain.setSelectedView(this);
                    break;
                case MotionEvent.ACTION_MOVE:
                    long clickDuration = Calendar.getInstance().getTimeInMillis() - startClickTime;
                    // Moves start only once the touch has been held longer than startMoveDelay ms,
                    // so a quick tap does not shift the widget.
                    if(clickDuration> CustomView_base.startMoveDelay) {
                        dX = getX() + event.getX() - x0;
                        dY = getY() + event.getY() - y0;
                        // The position snaps down to the grid. For example, with gridSize 10 and a
                        // target of 127, it becomes 120.
                        dX = ((int)(dX/ActivityMain.gridSize))*ActivityMain.gridSize;
                        dY = ((int)(dY/ActivityMain.gridSize))*ActivityMain.gridSize;
                        if (dX< 0) dX = 0;
                        // This keeps the right edge inside the parent; only the left, right and
                        // top limits are applied here.
                        if (dX + getWidth() > ((View) getParent()).getWidth()) dX = (((View) getParent()).getWidth() - getWidth() )/ActivityMain. gridSize*ActivityMain.gridSize;
                        if (dY < 0) dY = 0;
                        // io follows the drag live, but the database is written only on ACTION_UP.
                        io.x = dX;
                        io.y= dY;
                        this.animate().setDuration(0).x((float) dX).y((float) dY).start();
                    }
                    break;
                // The position is saved on every release. The tap test uses only the time since
                // ACTION_DOWN, so a press released quickly opens settings even if it moved.
                case MotionEvent.ACTION_UP:
                    ActivityMain.reCalculatePanelHeight(-1);
                    ClassDatabase database = new ClassDatabase(context_);
                    database.updateTimerPosition(io.ID,getX(),getY());
                    clickDuration = Calendar.getInstance().getTimeInMillis() - startClickTime;
                    isPushed=false;
                    if(clickDuration < MAX_CLICK_DURATION) {
                        Class_IO_settings class_io_settings = new Class_IO_settings(context_);
                        class_io_settings.showDialogTimer_setting(this, io.type);
                    }
                    break;
                default:
                    break;
            }
            // This stops the scrolling panel container from taking the gesture while a widget is
            // being edited or dragged.
            ActivityMain.SV_panels.requestDisallowInterceptTouchEvent(true);
            return true;
        } else {

            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // A press left of the button's right edge starts or stops the timer; a press in
                // the band between hoursX and secondsX opens a time dialog instead.
                if (event.getX() < button_x + button_dx) {
                    switch (io.type) {
                        // Delay-on start only starts the clock, and lifePulse switches the output
                        // on once setTime1 has passed. A second press stops the timer and sends 0.
                        case 0:
                            if(timerStatus==0) {
                                timerStatus=1;
                                invalidate();
                                // The start is stored as whole epoch seconds, the same unit
                                // lifePulse subtracts from.
                                startingTimePoint = (int)(Calendar.getInstance().getTimeInMillis() / 1000);
                            } else {
                                timerStatus=0;
                                runningTime=0;
                                ON_OFF=0;
                                sendCommandToArduino(ON_OFF);
                                invalidate();
                            }
                            break;
                        // Delay-off start sends 1 at once, and lifePulse sends 0 and stops after
                        // setTime1. A second press stops early and sends 0.
                        case 1:
                            if(timerStatus==0) {
                                timerStatus=1;
                                ON_OFF=1;
                                sendCommandToArduino(ON_OFF);
                                invalidate();
                                startingTimePoint = (int)(Calendar.getInstance().getTimeInMillis() / 1000);
                            } else {
                                timerStatus=0;
                                runningTime=0;
                                ON_OFF=0;
                                sendCommandToArduino(ON_OFF);
                                invalidate();
                            }
                            break;
                        // Pulse start opens with the on or off phase according to
                        // activationOnStart, and a second press stops and sends 0. pulseStatus
                        // mirrors the output so the right phase is counted.
                        case 2:
                            if(timerStatus==0) {
                                timerStatus=1;
                            if(activationOnStart) ON_OFF = 1;
                            else ON_OFF = 0;
                            } else {
                                timerStatus=0;
                                ON_OFF=0;
                            }
                            pulseStatus=ON_OFF;
                            runningTime=0;
                            sendCommandToArduino(ON_OFF);
                            invalidate();
                            startingTimePoint = (int)(Calendar.getInstance().getTimeInMillis() / 1000);
                            break;
                        case 3:
                            if(timerStatus==0) {
                                timerStatus=1;
                            if(activationOnStart) ON_OFF = 1;
                            else ON_OFF = 0;
                            } else {
                                timerStatus=0;
                                ON_OFF=0;
                            }
                            // Both durations are drawn between the two bounds. For example, with
                            // setTime1=10, setTime2=30 and a random value of 50, the result is
                            // 10+20*50/100=20 seconds.
                            randomTime1=setTime1+(setTime2-setTime1)*PublicVoids.getRandomNumber(1,100)/100;
                            randomTime2=setTime1+Math.round((setTime2-setTime1)*PublicVoids.getRandomNumber(1,100)/100);

                            pulseStatus=ON_OFF;
                            runningTime=0;
                            sendCommandToArduino(ON_OFF);
                            startingTimePoint = (int)(Calendar.getInstance().getTimeInMillis() / 1000);
                            invalidate();
                            break;
                    }
                }
                else if (event.getX() > hoursX & event.getX()<secondsX) {
                    // Settings can change only while runningTime is 0; while a count is in
                    // progress a toast is shown instead.
                    if(runningTime==0) {
                    // Types 0 and 1 use one time value; types 2 and 3 need both an on/min value
                    // and an off/max value.
                    if(io.type<2) showSetDelayTimeDialog();
                    else showSetPulseTimeSettingsDialog();
                    } else {
                        PublicVoids.showToast(context_,res.getString(R.string.timer_stop_info));
                    }
                }
                 }
            return super.onTouchEvent(event);
        }
    }

    /**
     * The sent value is also recorded as digitalIO_state_old, so the next lifePulse does not take
     * this widget's own write for an outside change.
     */
    private void sendCommandToArduino(int value) {
        ActivityMain.setPinValue(io.serverID,io.pinMode,io.pin,value,value+"");
        digitalIO_state_old = value;
    }

    /**
     * This does work only when the whole-second count differs from runningTime, so several calls
     * within one second change nothing. The test "newTime >= limit while runningTime < limit"
     * fires once per crossing even if seconds are skipped; for example, with limit 5, runningTime
     * 4 and newTime 6, it fires.
     */
    @Override
    public void lifePulse() {
        //CALCULATE THE RUNNING TIME BASE ON THE TIMER SETTINGS TYPE
        boolean redraw = false;
        long newTime;
        if (timerStatus == 1) {
            newTime = Calendar.getInstance().getTimeInMillis() / 1000 - startingTimePoint;
            if (newTime != runningTime) {
            switch (io.type){
                // The output switches on once at setTime1. The timer keeps running after that, so
                // runningTime goes on growing until the user stops it.
                case 0://ON DELAY
                    if ((newTime >= setTime1 & runningTime < setTime1) ) {
                        ON_OFF = 1;
                        sendCommandToArduino(ON_OFF);
                    }
                    break;
                // Crossing setTime1 sends 0 and stops the timer; newTime 0 resets runningTime, so
                // the display returns to the full setTime1.
                case 1://OFF DELAY
                    if ((newTime >= setTime1 & runningTime < setTime1) ) {
                        timerStatus = 0;
                        newTime = 0;
                        startClickTime=0;
                        ON_OFF=0;
                        sendCommandToArduino(ON_OFF);
                    }
                    break;
                // Each phase end flips the output, restarts the clock and resets newTime to 0, so
                // the next phase counts from zero. The on phase lasts setTime1 and the off phase
                // lasts setTime2.
                case 2://PULSE
                    if (pulseStatus==1) {
                        if((newTime >= setTime1 & runningTime < setTime1)){
                        ON_OFF = 0;
                        sendCommandToArduino(ON_OFF);
                        startingTimePoint = Calendar.getInstance().getTimeInMillis() / 1000;
                        pulseStatus = 0;
                        newTime=0;
                        }
                    } else {
                        if ((newTime >= setTime2 & runningTime < setTime2) ) {
                            ON_OFF = 1;
                            sendCommandToArduino(ON_OFF);
                            startingTimePoint = Calendar.getInstance().getTimeInMillis() / 1000;
                            pulseStatus =1;
                            newTime=0;
                        }
                    }
                    break;
                // Like pulse mode, except that each phase end draws a new duration for the
                // opposite phase between setTime1 and setTime2.
                case 3://RANDOM
                    if (pulseStatus==1) {
                        if((newTime >= randomTime1 & runningTime < randomTime1)){
                            ON_OFF = 0;
                            sendCommandToArduino(ON_OFF);
                            startingTimePoint = Calendar.getInstance().getTimeInMillis() / 1000;
                            pulseStatus = 0;
                            randomTime2=setTime1+Math.round((setTime2-setTime1)*PublicVoids.getRandomNumber(1,100)/100);
                            newTime=0;
                        }
                    } else {
                        if ((newTime >= randomTime2 & runningTime < randomTime2) ) {
                            ON_OFF = 1;
                            sendCommandToArduino(ON_OFF);
                            startingTimePoint = Calendar.getInstance().getTimeInMillis() / 1000;
                            pulseStatus =1;
                            randomTime1=setTime1+Math.round((setTime2-setTime1)*PublicVoids.getRandomNumber(1,100)/100);
                            newTime=0;
                        }
                    }
                    break;
            }
            // runningTime is committed only here, after any phase switch has reset newTime.
            runningTime = newTime;
                redraw=true;
            }
        }
        // CHECK IF THE PIN VALUE HAS CHANGED (FROM ANOTHER OBJECT) - REDRAW
        double newState=ActivityMain.getPinValue(io.serverID,io.pinMode,io.pin);
        // A reading exactly equal to 1E-07 is treated as 0 before it is compared.
        if(newState==1E-07d) newState=0;
        // This check runs whether or not the timer is running. Any value other than 1 counts as
        // off, and storing the result means a redraw happens once per change.
        if(newState != digitalIO_state_old){ // check if value have changed - redraw
            if(newState==1) {
                ON_OFF=1;
            } else ON_OFF=0;
            digitalIO_state_old=ON_OFF;
            redraw=true;
        }

        if(redraw) this.invalidate();
    }
    @Override
    public void onConnect() {
        timerStatus=0;
        startingTimePoint = 0;
        runningTime=0;
        digitalIO_state_old=-1;
    }
@Override
    public void onDisconnect(int serverID) {
        if (serverID == 0 || serverID == io.serverID){
            ON_OFF=0;
            timerStatus=0;
            startingTimePoint = 0;
            runningTime=0;
            invalidate();
        }
    }

@Override
    public void onDelete() {
        ClassDatabase dbManager = new ClassDatabase(context_);
        dbManager. deleteTimer(io.ID);
        ((RelativeLayout) getParent()).removeView(this);

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public ArrayList<String> getInfoCommand(int serverID,int sendType){
            if(serverID!=io.serverID) return null;
            ArrayList<String> s = new ArrayList<>();
            if(infoCommand.length() > 0) s.add(infoCommand);
            return s;
    }

    @Override
    public boolean clearServer(int serverID, int deleteOption) {
        boolean deleted=false;
        if(serverID==io.serverID) {
            io.serverID = -1;
            ClassDatabase database = new ClassDatabase(context_);
            database.clearTimerServerID(io.ID);
            if(deleteOption==0) {
                database.clearTimerServerID(io.ID);
            }
            else {
                database.deleteTimer(io.ID);
                onDelete();
                deleted = true;
            }
        }
        return deleted;
    }

    @Override
    public int getServerID() {
        return io.serverID;
    }

    /**
     * The dialog is prefilled from setTime1. Hours have a floor of 0 and no upper limit, while
     * minutes and seconds wrap within 0..59; the set button saves the total to setTime1, io.time1
     * and the database.
     */
    public void showSetDelayTimeDialog(){
        Dialog dialog = new Dialog(context_);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); // before
        dialog.setContentView(R.layout.dialog_set_timer_value_delay_on);
        final TextView TV_hours = (TextView) dialog.findViewById(R.id.TV_time1);
        final TextView TV_minutes = (TextView) dialog.findViewById(R.id.TV_time2);
        final TextView TV_seconds = (TextView) dialog.findViewById(R.id.TV_time3);
        final TextView infoText = (TextView) dialog.findViewById(R.id.TV_info);

        final ImageView IV_time1_up = (ImageView) dialog.findViewById(R.id.IV_arrow_up1);
        final ImageView IV_time2_up = (ImageView) dialog.findViewById(R.id.IV_arrow_up2);
        final ImageView IV_time3_up = (ImageView) dialog.findViewById(R.id.IV_arrow_up3);
        final ImageView IV_time1_down = (ImageView) dialog.findViewById(R.id.IV_arrow_down1);
        final ImageView IV_time2_down = (ImageView) dialog.findViewById(R.id.IV_arrow_down2);
        final ImageView IV_time3_down = (ImageView) dialog.findViewById(R.id.IV_arrow_down3);
        final TextView title = (TextView) dialog.findViewById(R.id.TV_title);
        if(io.type==0) infoText.setText(res.getString(R.string.timer_delay_on_info));
        else if(io.type==1)infoText.setText(res.getString(R.string.timer_delay_off_info));

        if(io.name.trim().length()>0) title.setText(io.name.trim());
        else title.setVisibility(View.GONE);

        // This splits the stored seconds into the three fields the arrows edit.
        TimeHoursMinutesSeconds time1 = new TimeHoursMinutesSeconds(setTime1);
        hours_ = time1.hours;
        minutes_ = time1.minutes;
        seconds_ = time1.seconds;

        String text="";
        if(hours_<10)text +="0";
        text+=hours_+"";
        TV_hours.setText(text);

        text="";
        if(minutes_<10) text +="0"+minutes_;
        else text +=minutes_+"";
        TV_minutes.setText(text);

        text="";
        if(seconds_<10) text +="0"+seconds_;
        else text +=seconds_+"";
        TV_seconds.setText(text);

        // After an arrow press the hours are shown without zero-padding, unlike the prefilled
        // value.
        IV_time1_up.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                hours_++;
                TV_hours.setText(""+hours_);
            }
        });
        IV_time1_down.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                hours_--;
                if (hours_ < 0) hours_ = 0;
                TV_hours.setText(""+hours_);
            }
        });
        IV_time2_up.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                minutes_ = minutes_+ 1;
                if (minutes_ >= 60) minutes_ = 0;
                if (minutes_ < 10) TV_minutes.setText("0"+minutes_);
                else TV_minutes.setText(""+minutes_);
            }
        });

        IV_time2_down.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                minutes_ =minutes_- 1;
                if (minutes_ < 0) minutes_ =59;
                if (minutes_ < 10) TV_minutes.setText("0"+minutes_);
                else TV_minutes.setText(""+minutes_);
            }
        });

        IV_time3_up.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                seconds_ = seconds_ + 1;
                if (seconds_ == 60) seconds_ = 0;
                if (seconds_ < 10)  TV_seconds.setText("0"+ seconds_);
                else TV_seconds.setText(""+ seconds_);
            }
        });
        IV_time3_down.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                seconds_--;
                if (seconds_ ==  -1) seconds_ = 59;
                if (seconds_ < 10)  TV_seconds.setText("0"+ seconds_);
                else TV_seconds.setText(""+ seconds_);
            }
        });

        TextView TV_setTime = (TextView) dialog.findViewById(R.id.TV_setTime);
        TV_setTime.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Hours, minutes and seconds are turned into seconds; for example, 1 h 2 min 5 s
                // becomes 3725. A total of 0 is accepted here.
                setTime1 = io.time1 = (long) (hours_ * 3600 + minutes_ * 60 + seconds_);
                //UPDATE TIME IN DATABASE
                ClassDatabase dbManager = new ClassDatabase(context_);
                dbManager.updateTime1(io.ID,setTime1);
                invalidate();
                dialog.dismiss();
            }
        });
        dialog.show();

    }

    /**
     * This works like the delay dialog but has two time groups and a start-state checkbox. The
     * first group edits setTime1 and the second edits setTime2.
     */
    public void showSetPulseTimeSettingsDialog() {
        Dialog dialog = new Dialog(context_);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); // before
        dialog.setContentView(R.layout.dialog_set_timer_pulse);
        final TextView TV_hours = (TextView) dialog.findViewById(R.id.TV_time1);
        final TextView TV_minutes = (TextView) dialog.findViewById(R.id.TV_time2);
        final TextView TV_seconds = (TextView) dialog.findViewById(R.id.TV_time3);
        final TextView TV_hours_2 = (TextView) dialog.findViewById(R.id.TV_time1_2);
        final TextView TV_minutes_2 = (TextView) dialog.findViewById(R.id.TV_time2_2);
        final TextView TV_seconds_2 = (TextView) dialog.findViewById(R.id.TV_time3_2);
        final ImageView IV_time1_up = (ImageView) dialog.findViewById(R.id.IV_arrow_up1);
        final ImageView IV_time2_up = (ImageView) dialog.findViewById(R.id.IV_arrow_up2);
        final ImageView IV_time3_up = (ImageView) dialog.findViewById(R.id.IV_arrow_up3);
        final ImageView IV_time1_down = (ImageView) dialog.findViewById(R.id.IV_arrow_down1);
        final ImageView IV_time2_down = (ImageView) dialog.findViewById(R.id.IV_arrow_down2);
        final ImageView IV_time3_down = (ImageView) dialog.findViewById(R.id.IV_arrow_down3);

        final ImageView IV_time1_UP_2 = (ImageView) dialog.findViewById(R.id.IV_arrow_up1_2);
        final ImageView IV_time2_UP_2 = (ImageView) dialog.findViewById(R.id.IV_arrow_up2_2);
        final ImageView IV_time3_UP_2 = (ImageView) dialog.findViewById(R.id.IV_arrow_up3_2);
        final ImageView IV_time1_DOWN_2 = (ImageView) dialog.findViewById(R.id.IV_arrow_down1_2);
        final ImageView IV_time2_DOWN_2 = (ImageView) dialog.findViewById(R.id.IV_arrow_down2_2);
        final ImageView IV_time3_DOWN_2 = (ImageView) dialog.findViewById(R.id.IV_arrow_down3_2);
        final CheckBox CB_startState = (CheckBox) dialog.findViewById(R.id.CB_startState);
        CB_startState.setChecked(activationOnStart);

        final TextView title = (TextView) dialog.findViewById(R.id.TV_title);
        if(io.name.trim().length()>0) title.setText(io.name.trim());
        else title.setVisibility(View.GONE);

        final TextView infoText = (TextView) dialog.findViewById(R.id.TV_info);
        final TextView infoText2 = (TextView) dialog.findViewById(R.id.TV_info2);
        // Type 2 labels the groups as on and off durations; any other type labels them as random
        // minimum and maximum.
        if(io.type==2){
            infoText.setText(res.getString(R.string.timer_pulse_on_info));
            infoText2.setText(res.getString(R.string.timer_pulse_off_info));
        }else{
            infoText.setText(res.getString(R.string.timer_random_min));
            infoText2.setText(res.getString(R.string.timer_random_max));
        }

        TimeHoursMinutesSeconds time1 = new TimeHoursMinutesSeconds(setTime1);
        hours_ = time1.hours;
        minutes_ = time1.minutes;
        seconds_ = time1.seconds;

        String text="";
        if(hours_<10)text +="0";
        text+=hours_+"";
        TV_hours.setText(text);

        text="";
        if(minutes_<10) text +="0"+minutes_;
        else text +=minutes_+"";
        TV_minutes.setText(text);

        text="";
        if(seconds_<10) text +="0"+seconds_;
        else text +=seconds_+"";
        TV_seconds.setText(text);

        TimeHoursMinutesSeconds time2 = new TimeHoursMinutesSeconds(setTime2);
        hours2_ = time2.hours;
        minutes2_ = time2.minutes;
        seconds2_ = time2.seconds;

        text="";
        if(hours2_<10)text +="0";
        text+=hours2_+"";
        TV_hours_2.setText(text);

        text="";
        if(minutes2_<10) text +="0"+minutes2_;
        else text +=minutes2_+"";
        TV_minutes_2.setText(text);

        text="";
        if(seconds2_<10) text +="0"+seconds2_;
        else text +=seconds2_+"";
        TV_seconds_2.setText(text);

        IV_time1_up.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                hours_++;
                TV_hours.setText(""+hours_);
            }
        });
        IV_time1_down.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                hours_--;
                if (hours_ < 0) hours_ = 0;
                TV_hours.setText(""+hours_);
            }
        });
        IV_time2_up.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                minutes_++;
                if (minutes_ >= 60) minutes_ =0;
                if (minutes_ < 10) TV_minutes.setText("0"+minutes_);
                else TV_minutes.setText(""+minutes_);
            }
        });

        IV_time2_down.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                minutes_--;
                if (minutes_ < 0) minutes_ =59;
                if (minutes_ < 10) TV_minutes.setText("0"+minutes_);
                else TV_minutes.setText(""+minutes_);
            }
        });

        IV_time3_up.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                seconds_++;
                if (seconds_ == 60) seconds_ = 0;
                if (seconds_ < 10)  TV_seconds.setText("0"+ seconds_);
                else TV_seconds.setText(""+ seconds_);
            }
        });
        IV_time3_down.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                seconds_--;
                if (seconds_ ==  -1) seconds_ = 59;
                if (seconds_ < 10)  TV_seconds.setText("0"+ seconds_);
                else TV_seconds.setText(""+ seconds_);
            }
        });
        IV_time1_UP_2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                hours2_++;
                TV_hours_2.setText(""+hours2_);
            }
        });
        IV_time1_DOWN_2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                hours2_--;
                if (hours2_ < 0) hours2_ = 0;
                TV_hours_2.setText(""+hours2_);
            }
        });
        IV_time2_UP_2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                minutes2_++;
                if (minutes2_ >= 60) minutes2_ =0;
                if (minutes2_ < 10) TV_minutes_2.setText("0"+minutes2_);
                else TV_minutes_2.setText(""+minutes2_);
            }
        });

        IV_time2_DOWN_2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                minutes2_--;
                if (minutes2_ < 0) minutes2_ =59;
                if (minutes2_ < 10) TV_minutes_2.setText("0"+minutes2_);
                else TV_minutes_2.setText(""+minutes2_);
            }
        });

        IV_time3_UP_2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                seconds2_++;
                if (seconds2_ == 60) seconds2_ = 0;
                if (seconds2_ < 10)  TV_seconds_2.setText("0"+ seconds2_);
                else TV_seconds_2.setText(""+ seconds2_);
            }
        });
        IV_time3_DOWN_2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                seconds2_--;
                if (seconds2_ ==  -1) seconds2_ = 59;
                if (seconds2_ < 10)  TV_seconds_2.setText("0"+ seconds2_);
                else TV_seconds_2.setText(""+ seconds2_);
            }
        });

        TextView TV_setTime = (TextView) dialog.findViewById(R.id.TV_setTime);
        TV_setTime.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ClassDatabase dbManager = new ClassDatabase(context_);
                long time1 = (long) (hours_ * 3600 + minutes_ * 60 + seconds_);
                long time2 = (long) (hours2_ * 3600 + minutes2_ * 60 + seconds2_);
                boolean minMaxError=false;
                // Random mode requires the first value to be strictly less than the second; pulse
                // mode accepts any pair.
                if(io.type==3 && time1>=time2) minMaxError=true;
                if(minMaxError){
                    PublicVoids.showInfoDialog(context_,res.getString(R.string.timer_min_max_error));
                } else {
                    // Only changed values are written, and a zero is raised to 1 so that every
                    // phase lasts at least one second.
                    if(time1!=setTime1) {
                        if(time1==0) time1=1;
                        setTime1=io.time1=time1;
                        dbManager.updateTime1(io.ID,setTime1);
                    }
                    if(time2!=setTime2) {
                        if(time2==0) time2=1;
                        setTime2=io.time2=time2;
                        dbManager.updateTime2(io.ID, setTime2);
                    }

                    // The checkbox is saved as 1 or 0, and only when it differs from the current
                    // value.
                    boolean astOnStart = CB_startState.isChecked();
                    if(astOnStart!=activationOnStart){
                        activationOnStart=astOnStart;
                        if(activationOnStart) dbManager.updateActivationOnStart(io.ID,1);
                        else dbManager.updateActivationOnStart(io.ID,0);
                    }

                    invalidate();
                    dialog.dismiss();
                }
            }
        });
        dialog.show();

    }


    /**
     * This splits a count of seconds into whole hours, minutes and seconds. For example, 3725
     * gives 1 h, then 125 s remains, giving 2 min and 5 s.
     */
    private class TimeHoursMinutesSeconds{
        int hours,minutes,seconds;
        TimeHoursMinutesSeconds( long value){
            hours = (int) (value/3600);
            long remain= value-((long)hours)*3600;
            minutes = (int)(remain/60);
            remain = remain -((long)minutes)*60;
            seconds = (int)remain;
        }
    }
    @Override
    public int getType() {
        return 1000;
    }
    @Override
    public void saveToPanel(ClassDatabase database) {
        database.insertTimerComponent(new ClassComponentTimer(-1,0,0,"",io.type,io.tempValue,io.x,io.y,io.size,
                io.colorSet,0,"",0,0,1,io.activationOnStart,io.time1,io.time2,io.description,io.viewOrder));
    }

    @Override
    public View cloneOfWidget(ClassDatabase database) {
        ClassComponentTimer clonedComponent = null;
        try {
            clonedComponent = (ClassComponentTimer) io.clone();
            clonedComponent.panelID = ActivityMain.getActivePanelID();
            clonedComponent.x=0;
            clonedComponent.y=0;
            long newID = database.insertTimerComponent(clonedComponent);
            if(newID>0){
                clonedComponent.ID=(int)newID;
                return new CustomView_timer(context_,clonedComponent);
            } else return null;
        } catch (CloneNotSupportedException e) {
            return null;
        }
    }

    @Override
    public void setViewOrder(int viewOrder, ClassDatabase database) {
        io.viewOrder=viewOrder;
        database.updateTimerComponent_viewOrder(io.ID,io.viewOrder);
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
        Class_IO_settings class_io_settings = new Class_IO_settings(context_);
        class_io_settings.showDialogTimer_setting(this, io.type);
    }
}
