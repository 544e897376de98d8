/*
 * Shows a running total of time, formatted as hours, minutes and seconds, that grows only while an
 * input pin meets a set condition, and stores its settings through ClassDatabase. Each lifePulse
 * call reads the hide, reset, user-dialog and input pin values through ActivityMain.getPinValue
 * and acts only on changes, then checkTime_relay updates the total. The total lives in allRunTime,
 * memTime and lastStartTime, which are shared by lifePulse, onConnect and the set-time dialog. In
 * edit mode a touch drags the view on the grid and saves its position. Otherwise a four-second
 * press, or a pin change to 1, can open a dialog that overwrites the total.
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
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;

@SuppressLint("ClickableViewAccessibility")
public class CustomView_timerCounterAdvanced extends CustomView_base implements View.OnClickListener {
    /**
     * Holds the widget's saved settings: position, size, pins, on-condition, text options and
     * database ID. Dragging and cloning write to it.
     */
    public ClassComponentTimerCounterAdvanced io;
    private Context context_;
    Resources res;
    private Paint paintFrame;
    Bitmap bitmap_no_server,modifyIcon;

    private Paint paint;
    double textX, textY, hoursX, minutesX, minColonX, secondsX, secColonX;
    boolean pushIsActive = false;
    boolean pauseTimeState = false;

    /**
     * Starts at a nonzero fraction, so a first reading of 0 still counts as a change and sets
     * inputEnable.
     */
    private double inputPinvalueStored = 0.0000001;

    private double x0, y0, dX, dY;
    boolean isPushed = false;
    /**
     * In edit mode, a touch released within this many milliseconds of going down opens the
     * settings dialog instead of only moving the view.
     */
    private static final int MAX_CLICK_DURATION = 300;

    long lastDownButtonTime = 0;
    boolean showUserDialogByLoangClick = false;
    boolean showUserDialogByPin = false;

    long startingTimePoint = 0;
    long runningTime = 0;
    double randomTime1 = 10, randomTime2 = 10;
    int timerStatus = 0;
    int pulseStatus = 0;
    int hours_, minutes_, seconds_;
    int inputServertype=0,resetServertype=0,hideServertype=0,showUserDialogServertype=0;

    /**
     * allRunTime is the shown total in ms. memTime holds the total gathered before the current
     * running spell. lastStartTime is when that spell began. allRunTimeStored is the previous
     * total, used only to limit redraws.
     */
    long allRunTime=0,memTime=0,lastStartTime=0,allRunTimeStored=0;
    /**
     * inputEnable is the current result of isOn. inputEnableStored is its value at the previous
     * checkTime_relay, so the two together give the rising and falling edges.
     */
    boolean inputEnable=false,inputEnableStored=false;
    boolean time1IsRunning=false, time2IsRunning=false;
    /**
     * Last seen pin values, used for change detection. They start at 0, so a pin reading 0 at
     * start triggers nothing.
     */
    int showUserDialogPinValueStored=0,hiddenState=0,resetState=0,pausePinValueStored=0;
    int DX,DY;

    /**
     * Built in setSettings and handed out by getInfoCommand for the matching server.
     */
    String infoCommandInput="",infoCommandUser ="",infoCommandDisabled ="",infoCommandReset ="";


    public CustomView_timerCounterAdvanced(Context c,ClassComponentTimerCounterAdvanced io){
        super(c);
        super.setClickable(true);
        setOnClickListener(this);
        this.io=io;
        context_=c;
        res=getResources();
        bitmap_no_server = BitmapFactory.decodeResource(res, R.drawable.icon_server_error);
        paintFrame=new Paint();
        paintFrame.setColor(Color.parseColor("#FFFFFF"));
        paintFrame.setStrokeWidth(PublicVoids.dpToPx(ActivityMain.widgetEditFrameWidth));
        try {
            bitmap_no_server = BitmapFactory.decodeResource(context_.getResources(), R.drawable.icon_server_error);
        } catch (OutOfMemoryError  e) {bitmap_no_server=null;}
        try {
            modifyIcon = BitmapFactory.decodeResource(context_.getResources(), R.drawable.modify_icon);
        } catch (OutOfMemoryError  e) {modifyIcon=null;}
        // setSettings scales bitmap_no_server, so the bitmaps must be decoded before this call.
        setSettings();
        runningTime = 0;
    }

    @Override
    public void setSettings(){
        setX(((float) io.x));
        setY(((float) io.y));

        ClassDatabase db=new ClassDatabase(context_);
        inputServertype=db.getServerType(io.inputPinServerID);
        resetServertype=db.getServerType(io.resetPinServerID);
        hideServertype=db.getServerType(io.hideServerID);
        showUserDialogServertype=db.getServerType(io.userDialogServerID);

        // Widget size in pixels, clamped below to 5 so the text size and icon scaling never get
        // zero or negative values.
        DX = io.sizeX;
        DY = io.sizeY;
        if(DX<5) DX=5;
        if(DY<5) DY=5;
        // The layout gets at least the activity minimum size, but drawing uses DX and DY. A
        // smaller widget therefore draws inside a larger touch area.
        int layoutDX = DX < ActivityMain.minViewDX ? ActivityMain.minViewDX : DX;
        int layoutDY = DY < ActivityMain.minViewDY ? ActivityMain.minViewDY : DY;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(layoutDX, layoutDY);
        setLayoutParams(params);
        if(bitmap_no_server!=null) {
            try {
                // Rescales whatever bitmap the field holds to a square one third of the height, so
                // repeated calls start from the last scaled copy.
                bitmap_no_server = Bitmap.createScaledBitmap(bitmap_no_server, DY / 3, DY / 3, false);
            } catch (OutOfMemoryError  e) {
                bitmap_no_server=null;
            }
        }
        initPaints();

        //=============== Check user dialog option ======================================================
        showUserDialogByLoangClick=false;
        // The user dialog is only offered when allowUserTimer1 is 1. State 0 means a long press
        // opens it; state 1 with a pin mode of 0 or more means the pin opens it.
        showUserDialogByPin=false;
        if(io.allowUserTimer1==1) {
            if(io.userDialogShowState==0) showUserDialogByLoangClick=true;
            else if((io.userDialogShowState==1 )&(io.userDialogPinMode>=0)) showUserDialogByPin=true;
        }
        //===============================================================================================
        infoCommandInput=ActivityMain.getInfoCommandByPinMode(io.inputPinMode,io.inputPin);
        infoCommandUser =ActivityMain.getInfoCommandByPinMode(io.userDialogPinMode,io.userDialogPin);
        infoCommandDisabled=ActivityMain.getInfoCommandByPinMode(io.hidePinMode,io.hidePin);
        infoCommandReset=ActivityMain.getInfoCommandByPinMode(io.resetPinMode,io.resetPin);
        invalidate();
    }

    public void initPaints(){
        paint = new Paint();
        // Text height equals the view height in pixels, so the digits fill the widget vertically.
        paint.setTextSize(DY);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(io.textColor);
        Typeface typeface = Typeface.createFromAsset(context_.getAssets(), "fonts/digital-7 (mono).ttf");
        paint.setTypeface(typeface);
        // align 1 anchors the text at x=0, align 2 right-aligns it at x=DX, and any other value
        // centres it. For example, DX=200 centres the text at 100.
        switch (io.align){
            case 1://left
                paint.setTextAlign(Paint.Align.LEFT);
                textX=0;
                break;
            case 2://right
                paint.setTextAlign(Paint.Align.RIGHT);
                textX=(double)(DX);
                break;
            default://center
                paint.setTextAlign(Paint.Align.CENTER);
                textX=0.5*(double)DX;
                break;
        }
        Rect rect = new Rect();
        // Measuring "0g" covers both ascender and descender. exactCenterY is relative to the
        // baseline, so subtracting it centres the glyphs. For example, DY=60 with bounds -40..10
        // gives a centre of -15 and a baseline at 45.
        paint.getTextBounds("0g",0,2,rect);
        textY=DY/2-rect.exactCenterY();
    }
    /**
     * Splits milliseconds into parts. For example, 3725400 gives tenths 400, hours 1, minutes 2
     * and seconds 5, producing "1:02:05". Hours are not zero-padded, and the tenths digit is
     * tenths/100.
     */
    private String getFormatedTime(long time,boolean useTenths){
        int tenths=(int)(time%1000);
        time=time/1000;
        int hours=(int)(time/3600);
        int minutes=((int)time-hours*3600)/60;
        int seconds=(int)time-hours*3600-minutes*60;

            String info=hours+":"+(minutes<10?"0"+minutes:minutes)+":"+(seconds<10?"0"+seconds:seconds);
            if(useTenths){
                info=info+"."+(tenths/100);
            }
            // textFormat 0, or any non-zero hours, keeps h:mm:ss. Format 1, or non-zero minutes,
            // drops the hours part, so 125000 ms gives "02:05". Otherwise only seconds remain, for
            // example "05".
            if((hours>0)||(io.textFormat==0)){
                return info;
            }else if((minutes>0)||(io.textFormat==1)){
                info=info.substring(info.indexOf(":")+1);
                return info;
            }else {
                info=info.substring(info.indexOf(":")+1);
                info=info.substring(info.indexOf(":")+1);
                return info;
            }

    }
    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        try {
            // The tenths digit is never drawn here.
            canvas.drawText(getFormatedTime(allRunTime,false),(float)textX,(float)textY,paint);
            //==================================================================
            if((io.inputPinServerID<1)&(bitmap_no_server!=null)) canvas.drawBitmap(bitmap_no_server,0,0,paint);

            // In edit mode a frame is drawn, red when this view's index in the parent equals the
            // selected index and white otherwise.
            if(ActivityMain.editMode){
                RelativeLayout parent=(RelativeLayout) this.getParent();
                int index=parent.indexOfChild(this);
                if(ActivityMain.selectedView==index){
                    paintFrame.setColor(Color.parseColor("#FF0000"));
                }else {
                    paintFrame.setColor(Color.parseColor("#FFFFFF"));
                }
                canvas.drawLine(0,0,this.getWidth(),0,paintFrame);
                canvas.drawLine(this.getWidth()-1,0,this.getWidth()-1,this.getHeight()-1,paintFrame);
                canvas.drawLine(0,this.getHeight()-1,this.getWidth()-1,this.getHeight()-1,paintFrame);
                canvas.drawLine(0,0,0,this.getHeight(),paintFrame);
            }
        }catch (Exception e){}
    }

    long startClickTime=0;

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        if (ActivityMain.editMode) {
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    startClickTime = Calendar.getInstance().getTimeInMillis();
                    if (!isPushed) {
                        isPushed = true;
                    }
                    x0 = motionEvent.getX();
                    y0 = motionEvent.getY();
                    ActivityMain.setSelectedView(this);

                    break;
                case MotionEvent.ACTION_UP:
                    // On release the panel height is recomputed and the position already held in
                    // io is written to the database.
                    ActivityMain.reCalculatePanelHeight(-1);
                    ClassDatabase db = new ClassDatabase(context_);
                    db.updateTimerCounterAdvancedPosition(io.ID, this.getX(), this.getY());

                    long clickDuration = Calendar.getInstance().getTimeInMillis() - startClickTime;
                    isPushed = false;
                    if (clickDuration < MAX_CLICK_DURATION) {
                        new Class_IO_settings(context_).showDialogTimerCounterAdvanced_setting(this);
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Moves start only after startMoveDelay has passed since the touch went down.
                    // The new position is the view position plus the finger offset from the down
                    // point, cut to a grid multiple. For example, grid 10, x 47 and offset 8 give
                    // 55, then 50.
                    if (Calendar.getInstance().getTimeInMillis() - startClickTime > startMoveDelay) {
                        dX = this.getX() + motionEvent.getX() - x0;
                        dY = this.getY() + motionEvent.getY() - y0;
                        dX = ((int) (dX / ActivityMain.gridSize)) * ActivityMain.gridSize;
                        dY = ((int) (dY / ActivityMain.gridSize)) * ActivityMain.gridSize;
                        if (dX < 0) dX = 0;
                        // Only the left, top and right edges are clamped. The right clamp keeps
                        // the view's width inside the parent.
                        if ((dX + this.getWidth()) > ((View) this.getParent()).getWidth()) {
                            dX = (((View) this.getParent()).getWidth() - this.getWidth()) / ActivityMain.gridSize * ActivityMain.gridSize;
                        }
                        if (dY < 0) dY = 0;
                        // io is updated live during the drag; the database is written only on
                        // ACTION_UP.
                        io.x = dX;
                        io.y = dY;
                        // Zero duration moves the view at once.
                        this.animate()
                                .x((float) dX)
                                .y((float) dY)
                                .setDuration(0)
                                .start();
                    }
                    break;

            }
            // Stops the panel scroll view from stealing the drag gesture.
            ActivityMain.SV_panels.requestDisallowInterceptTouchEvent(true);
            return true;
        } else {
            // Outside edit mode, a pending long-press runnable is cancelled on up or cancel. It
            // therefore fires only if the finger stays down for 4000 ms.
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (showUserDialogByLoangClick) {
                        handler.postDelayed(mLongPressed, 4000);
                    }
                    isPushed = true;
                    break;
                case MotionEvent.ACTION_UP:
                    handler.removeCallbacks(mLongPressed);
                    isPushed = false;
                    break;
                case MotionEvent.ACTION_CANCEL:
                    handler.removeCallbacks(mLongPressed);
                    isPushed = false;
                    break;
            }
            return super.onTouchEvent(motionEvent);
        }
    }

    /**
     * inputPinOnState 0 needs equality with value1, 1 needs at least value1, and 2 needs below
     * value1. State 3 needs a value within value1..value2 inclusive, and 4 needs one outside that
     * range. Any other state is off. For example, with state 3, 10 and 20, the value 20 is on and
     * 20.5 is off.
     */
    boolean isOn(double pinValue){
        switch (io.inputPinOnState){
            case 0:
                if(pinValue==io.inputPinValue1) return true;
                break;
            case 1:
                if(pinValue>=io.inputPinValue1) return true;
                break;
            case 2:
                if(pinValue<io.inputPinValue1) return true;
                break;
            case 3:
                if((pinValue>=io.inputPinValue1)&(pinValue<=io.inputPinValue2)) return true;
                break;
            case 4:
                if((pinValue<io.inputPinValue1)||(pinValue>io.inputPinValue2)) return true;
                break;
        }
        return false;
    }
    /**
     * Pin mode -1 means the pin is unused and gives 0. Otherwise the value is truncated to int, so
     * 1.7 counts as 1.
     */
    private int getHiddenValue(){
        if(io.hidePinMode==-1) return 0;
        else return (int)ActivityMain.getPinValue(io.hideServerID,io.hidePinMode, io.hidePin);
    }
    private int getResetValue(){
        if(io.resetPinMode==-1) return 0;
        else return (int)ActivityMain.getPinValue(io.resetPinServerID,io.resetPinMode, io.resetPin);
    }

    private double getInputValue(){
            return ActivityMain.getPinValue(io.inputPinServerID,io.inputPinMode, io.inputPin);
    }
    /**
     * Truncates to an int even though the method returns a double.
     */
    private double getShowUserDialogPinValue(){
            return (int)ActivityMain.getPinValue(io.userDialogServerID,io.userDialogPinMode, io.userDialogPin);
    }

    @Override
    public void lifePulse() {
        //------------------ check hidden state --------------------
        int hidePinValue=getHiddenValue();
        // Acts only on a change of the hide pin value. A value of 1 hides the view and anything
        // else shows it, but in edit mode the view stays visible so it can still be edited.
        if(hidePinValue!=hiddenState) {
            if(hidePinValue==1) {
                isHidden=true;

            }else{
                isHidden=false;
            }

            if(isHidden & !ActivityMain.editMode){
                setVisibility(View.INVISIBLE);
            }else {
                setVisibility(View.VISIBLE);
            }

            hiddenState=hidePinValue;
            invalidate();
        }
        //---------------------------------------------------------------------

        int resetPinValue=getResetValue();
        // Resets only on the transition to 1, so holding 1 does not keep zeroing. If the input is
        // on, the next checkTime_relay counts again from zero, because memTime is 0 and
        // lastStartTime is now.
        if(resetPinValue!=resetState) {
            if(resetPinValue==1) {
                allRunTime=0;
                memTime=0;
                lastStartTime=System.currentTimeMillis();

            }
            resetState=resetPinValue;
            invalidate();
        }

        if(showUserDialogByPin) {
            int value=(int)getShowUserDialogPinValue();
            if(value!=showUserDialogPinValueStored){
                // Opens only on a change to 1 while no dialog is open, so the pin must leave 1 and
                // return to reopen the dialog.
                if((value==1)&!dialogIsShown) {
                    showUserDialog();
                }
                showUserDialogPinValueStored=value;
            }
        }
//-------------------- read input value -----------------
        double inputPinvalue=getInputValue();
        // inputEnable is recomputed only when the raw value changes and keeps its state in
        // between.
        if(inputPinvalue!=inputPinvalueStored) {//if is new pin value
            if(isOn(inputPinvalue)) inputEnable=true;
            else inputEnable=false;
            inputPinvalueStored=inputPinvalue;
        }
//-------------------------------------------------
//============== checkTime ==========================
        checkTime_relay();
//===============================================
    }
    long pauseTimeStateStored=0;
    /**
     * On a rising edge the start time is taken. While on, the total is memTime plus the elapsed
     * time. On a falling edge the total is frozen into memTime. For example, memTime 5000 and a
     * start 3500 ms ago give 8500.
     */
    private void checkTime_relay(){
            if((inputEnable)&!inputEnableStored){
                lastStartTime=System.currentTimeMillis();
            }
        if(inputEnable) {
            allRunTime=memTime+(System.currentTimeMillis()-lastStartTime);
            // redraw only when the shown seconds change
            if((allRunTimeStored/1000)!=(allRunTime/1000)){
                invalidate();
            }
            allRunTimeStored=allRunTime;
        }else if(!inputEnable & inputEnableStored) {
            memTime=allRunTime;
        }
        inputEnableStored=inputEnable;
    }
    @Override
    public void onConnect() {
        // Zeroes the total and restarts the clock, so each connection counts from zero.
        allRunTime=0;
        memTime=0;
        lastStartTime=System.currentTimeMillis();
        allRunTimeStored=0;
    }

    @Override
    public void onDisconnect(int reason) {
        // Clears timerStatus, startingTimePoint and runningTime; the shown total in allRunTime is
        // left as is.
        this.timerStatus=0;
        this.startingTimePoint=0;
        this.runningTime=0;
        invalidate();
    }

    @Override
    public void onDelete() {
        // Removes the database row, then detaches the view from its RelativeLayout parent.
        ClassDatabase db=new ClassDatabase(context_);
        db.deleteTimerCounterAdvanced(io.ID);
        RelativeLayout parent=(RelativeLayout) this.getParent();
        parent.removeView(this);
    }

    @Override
    public ArrayList<String> getInfoCommand(int serverID, int pin) {
        ArrayList<String> al=new ArrayList<String>();
        if((serverID ==io.inputPinServerID)&(infoCommandInput.length()>0)) al.add(infoCommandInput);
            if((serverID ==io.userDialogServerID)&(infoCommandUser.length()>0)) al.add(infoCommandUser);
            if((serverID ==io.hideServerID)&(infoCommandDisabled.length()>0)) al.add(infoCommandDisabled);
            if((serverID ==io.resetPinServerID)&(infoCommandReset.length()>0)) al.add(infoCommandReset);
        if(al.size()>0) return al;
        else return null;
    }

    @Override
    public boolean clearServer(int serverID, int pin) {
        if(serverID==io.inputPinServerID){
            io.inputPinServerID = -1;
            ClassDatabase db = new ClassDatabase(context_);
            db.clearTimerCounterAdvancedServerID(io.ID);
            switch (pin){
                case 0:
                    ClassDatabase database=new ClassDatabase(context_);
                    database.clearTimerCounterAdvancedServerID(io.ID);
                    return false;
                default:
                    database=new ClassDatabase(context_);
                    database.deleteTimerCounterAdvanced(io.ID);
                    this.onDelete();
                    return true;

            }
        }
        return false;
    }

    @Override
    public int getServerID() {
        return io.inputPinServerID;
    }

    @Override
    public void onClick(View v) {

    }

//-------------------------------------------------------------------
    final Handler handler = new Handler();
    /**
     * Runs 4 s after a touch down, and opens the dialog only if the finger is still down, then
     * clears isPushed so it cannot fire twice.
     */
    Runnable mLongPressed = new Runnable() {
        public void run() {
            if(isPushed) {
                if(!dialogIsShown) showUserDialog();
                isPushed=false;
            }
        }
    };
    boolean dialogIsShown=false;
    /**
     * Edits the total as hours, minutes and seconds in shared fields. The arrow listeners change
     * those fields, and the set button writes them back into the counter.
     */
    public void showUserDialog() {
        dialogIsShown=true;
        final Dialog dialog = new Dialog(context_);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_set_timer_value_delay_on);
        final TextView TV_hours = (TextView)  dialog.findViewById(R.id.TV_time1);
        final TextView TV_minutes = (TextView)  dialog.findViewById(R.id.TV_time2);
        final TextView TV_seconds = (TextView)  dialog.findViewById(R.id.TV_time3);
        final TextView infoText = (TextView)  dialog.findViewById(R.id.TV_info);
        final ImageView IV_arrowUp1 = (ImageView)  dialog.findViewById(R.id.IV_arrow_up1);
        final ImageView IV_arrowUp2 = (ImageView)  dialog.findViewById(R.id.IV_arrow_up2);
        final ImageView IV_arrowUp3 = (ImageView)  dialog.findViewById(R.id.IV_arrow_up3);
        final ImageView IV_arrowDown1 = (ImageView)  dialog.findViewById(R.id.IV_arrow_down1);
        final ImageView IV_arrowDown2 = (ImageView)  dialog.findViewById(R.id.IV_arrow_down2);
        final ImageView IV_arrowDown3 = (ImageView)  dialog.findViewById(R.id.IV_arrow_down3);
        infoText.setText(io.allowUserTimer1Text);


        // Starts the editor from the current total.
        TimeHoursMinutesSeconds t =new TimeHoursMinutesSeconds(allRunTime);
        hours_=t.hours;
        minutes_=t.minutes;
        seconds_=t.seconds;
        TV_hours.setText((hours_ < 10  ?"0" :"")+ hours_ + "");
        TV_minutes.setText((minutes_ < 10?"0" :"")+ minutes_ + "");
        TV_seconds.setText((seconds_ < 10?"0" :"")+ seconds_ + "");

        // Hours have no upper limit and lose zero padding after a change, while minutes and
        // seconds wrap between 0 and 59 in both directions.
        IV_arrowUp1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                hours_++;
                TV_hours.setText(hours_ + "");

            }
        });

        IV_arrowDown1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                hours_--;
                if (hours_ < 0)
                    hours_ = 0;
                TV_hours.setText(hours_ + "");
            }
        });
        IV_arrowUp2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                minutes_++;
                if (minutes_ >= 60)
                    minutes_ = 0;
                if (minutes_ < 10)
                    TV_minutes.setText( "0" + minutes_ );
                else
                    TV_minutes.setText( minutes_ + "");
            }
        });

        IV_arrowDown2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                minutes_--;
                if (minutes_ < 0)
                    minutes_ = 59;
                if (minutes_ < 10)
                    TV_minutes.setText( "0" + minutes_ );
                else
                    TV_minutes.setText( minutes_ + "");
            }
        });
        IV_arrowUp3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                seconds_++;
                if (seconds_ == 60)
                    seconds_ = 0;
                if (seconds_ < 10)
                    TV_seconds.setText( "0" + seconds_);
                else
                    TV_seconds.setText( seconds_ + "");
            }
        });
        IV_arrowDown3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                seconds_--;
                if (seconds_ == -1)
                    seconds_ = 59;
                if (seconds_ < 10)
                    TV_seconds.setText( "0" + seconds_);
                else
                    TV_seconds.setText( seconds_ + "");
            }
        });


        //------------------ Button set time -----------------
        TextView TV_setTime = (TextView) dialog.findViewById(R.id.TV_setTime);
        TV_setTime.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The 1000L multiplier makes the result a long. For example, 1 h 2 min 5 s gives
                // 3725000. Setting memTime and restarting lastStartTime makes counting continue
                // from this value if the input is on.
                allRunTime=(hours_*3600+minutes_*60+seconds_)*1000L;
                memTime=allRunTime;
                lastStartTime=System.currentTimeMillis();
                invalidate();
                dialog.dismiss();
                dialogIsShown=false;
            }
        });
        TV_setTime.setOnTouchListener(PublicVoids.textViewTouchListener);
        //------------------------------------------------------------------------------------------------------
        dialog.show();

        // Cancelling by back or an outside touch only clears the flag, and the total stays
        // unchanged.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialogInterface) {
                dialogIsShown=false;
            }
        });
    }
    /**
     * Whole hours, minutes and seconds of a millisecond value, used to fill the dialog fields.
     */
    private class TimeHoursMinutesSeconds {
        int hours;
        int minutes;
        int seconds;

        // splits a time given in milliseconds
        TimeHoursMinutesSeconds(long seconds) {
            // The parameter is milliseconds despite its name. For example, 3725400 gives 3725 s,
            // which splits into 1 h 2 min 5 s.
            seconds=(seconds/1000);
            this.hours = (int) (seconds / 3600);
            this.minutes = (int) ((seconds - (this.hours * 3600)) / 60);
            this.seconds = (int) (seconds - (this.hours * 3600) - (this.minutes * 60));
        }
    }

//-----------------------------------------------------------------------------------------
    @Override
    public void saveToPanel(ClassDatabase database) {
        // Stores the current settings as a new database row.
        database.insertTimerCounterAdvanced(io);
    }

    @Override
    public void setViewOrder(int order, ClassDatabase database) {
        // Updates both the in-memory order and the database row.
        io.viewOrder=order;
        database.updateTimerCounterAdvanced_viewOrder(io.ID,io.viewOrder);
    }

    @Override
    public View cloneOfWidget(ClassDatabase database) {
        // Copies the settings into the active panel and inserts them. A new view is returned only
        // when the insert yields a positive ID; otherwise it returns null.
        try {
            ClassComponentTimerCounterAdvanced newTimer=(ClassComponentTimerCounterAdvanced)io.clone();
            newTimer.panelID= ActivityMain.getActivePanelID();
            long ID=database.insertTimerCounterAdvanced(newTimer);
            if (ID>0){
                newTimer.ID=(int)ID;
                return  new CustomView_timerCounterAdvanced(context_,newTimer);
            }
        } catch (CloneNotSupportedException e) {
            return null;
        }
        return null;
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
        new Class_IO_settings(context_).showDialogTimerCounterAdvanced_setting(this);
    }

    @Override
    public int getType() {
        // Fixed type code of this widget kind.
        return  2500;
    }

    //------------------------------------------------------------------------------------------

}
