/*
 * A dashboard widget that shows a pin value as a formatted date and time, and outside edit mode
 * lets the user pick a new date or time and send it back to the pin. setSettings, run from the
 * constructor, sizes the view, builds the paints and background bitmap, and picks the formatter,
 * hour correction and hold delay from io. lifePulse reads the pin, scales it by io.multiplier,
 * adds the correction and redraws only on change; the pickers run the reverse (subtract
 * correction, divide by multiplier) before calling ActivityMain.setPinValue. In edit mode a touch
 * drags the widget on a grid and a short tap opens its settings; otherwise holding the press for
 * the configured delay runs clickEvent. getInfoCommand throttles refresh requests per server using
 * requestCounter.
 */
package com.lorvovik.virtuino;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

@SuppressLint("ClickableViewAccessibility")
public class CustomView_dateDisplay extends CustomView_base implements View.OnClickListener{
    /**
     * Milliseconds; in edit mode a press released sooner than this counts as a tap and opens the
     * settings dialog.
     */
    private static final int MAX_CLICK_DURATION = 300;
    static final double noConnectionValue=0.097839797;
    private float x0, y0; // touch event down coordinates
    private float dX, dY;   // for widget move
    private int DX,DY;            // widget sizeX and sizeY
    public  ClassComponentValueDisplay io;
    private Context context_;
    int viewDX, viewDY;   // view dimensions, at least the minimum touch size
    // for widget settings
    ClassDatabase controller;
    /**
     * onDraw and lifePulse treat 1e-07 as "no value". displayedValueOld starts at a different
     * number, so the first lifePulse that gets any value redraws.
     */
    private  double displayedValue=1e-07, displayedValueOld=-0.76746354;
    Paint paint;
    int textX,textY;
    RectF rectF_Border;
    Paint paintBorder,paintBackground;
    String contentDescription;
    Paint paintFrame;
    boolean drawFrame=false;          // show a frame when the size of the widget is less than the minimum view size
    private  long timeToReadValue=0;
    boolean sendCommandPerSeconds=false;
    long widgetRefreshTime=0,nextRefreshTime=0;
    /**
     * Milliseconds the press must be held before clickEvent fires; setSettings overwrites it from
     * io.clickDelay in seconds.
     */
    private int longClickDuration=3000;
    private SimpleDateFormat instrumentDateFormat;
    double hiddenValueOld=1e-07;  // last value received for hidden pin
    long  oldDate=-1;
    /**
     * Counter used by getInfoCommand to space out refresh requests; onConnect resets it to 0.
     */
    int requestCounter=0;
    String infoCommand="";
    /**
     * Milliseconds added to the scaled pin value before display and subtracted again before
     * sending.
     */
    long correction=0;
     boolean clickDown=false;
     long startClickTime=0;
    private final static int  dialogType_selectDate = 0;
    private final static int  dialogType_selectDateAndHour = 2;
    /**
     * mLongPressed is posted on ACTION_DOWN and removed on ACTION_UP or ACTION_CANCEL, so
     * clickEvent runs only if the finger stays down for longClickDuration.
     */
    final Handler handler = new Handler();
    Runnable mLongPressed = new Runnable() {
        @Override
        public void run() {
            clickEvent();
        }
    };


    //-----------------------
    //-----------------------
    public CustomView_dateDisplay(Context context, ClassComponentValueDisplay ioio) {
        super(context);
        // A clickable view makes the super.onTouchEvent call in run mode consume ACTION_DOWN, so
        // the later UP and CANCEL events that remove mLongPressed reach this view.
        super.setClickable(true);
        setOnClickListener(this);
        io=ioio;
        context_=context;
        controller=new ClassDatabase(context_);
        this.timeToReadValue = Calendar.getInstance().getTimeInMillis();
        this.bitmap_no_server= ActivityMain.noServerBitmap;
        paintFrame = new Paint();
        paintFrame.setColor(Color.parseColor("#FFFFFF"));
        paintFrame.setStrokeWidth(PublicVoids.dpToPx(ActivityMain.widgetEditFrameWidth));

        // Needs io and context_ already assigned, because it reads the geometry, colours and
        // format settings from them.
        setSettings();


    }
    @Override
    public void setSettings(){
        //----------
        setX((float)io.x);
        setY((float)io.y);
        widgetRefreshTime=io.refreshTime;
        //--------------------------------------------------------------------------------------------------------------------
        //------------------ Sizing Code ------------------
        DX=(int)io.sizeX;    DY=(int)io.sizeY;                // The true size in pixels
        // Sizes under 8 px are raised to 8 so the text size and border rectangle derived from DX
        // and DY stay usable.
        if(DX<8)DX = 8;if(DY<8)DY = 8;
        viewDX=DX;viewDY=DY; // The final size in pixels including white spaces if the size to small
        // The layout box may be larger than the drawn widget: with DX 20 and a minimum of 48, the
        // view is 48 px wide but text and background use only the first 20 px.
        if (viewDX<ActivityMain.minViewDX)viewDX = ActivityMain.minViewDX;  // for touch purpose to have a minimum size of view to handle touch events
        if (viewDY<ActivityMain.minViewDY)viewDY = ActivityMain.minViewDY;
        RelativeLayout.LayoutParams layoutParams = new  RelativeLayout.LayoutParams(viewDX,viewDY);
        setLayoutParams(layoutParams);
        // drawFrame becomes true whenever either side ends up exactly at the minimum touch size,
        // including when the configured size already equals it.
        if (viewDX==ActivityMain.minViewDX || viewDY==ActivityMain.minViewDY) drawFrame=true;
        else  drawFrame=false;
        //-------------------------------------------------------------------------------------------------------------------------------
        intPaints();
        setVisibility(View.VISIBLE);
        invalidate();
        // Formats 0 to 7 take a shared preset; 8 builds a custom pattern, and an invalid pattern
        // leaves the formatter null so onDraw shows "ERROR". A value above 8 keeps whatever
        // formatter was set before.
        if (io.dateFormat<8)instrumentDateFormat = ActivityMain.instrumentDateFormat3[io.dateFormat];
        else {
            try {
                if (io.dateFormat==8)instrumentDateFormat = new SimpleDateFormat(io.dateCustomFormat);
            } catch (Exception e) { instrumentDateFormat=null;e.printStackTrace();}

        }
        // Hours to milliseconds, e.g. 2 gives 7,200,000; the L suffix makes the product a long.
        correction=io.hourCorrection*3600000L;
        infoCommand=ActivityMain.getInfoCommandByPinMode(io.pinMode,io.pin);
        // Seconds to milliseconds; the int cast drops fractions, so 2.5 gives 2000.
        longClickDuration=((int)io.clickDelay)*1000;

    }
    private void intPaints(){
        // TEXT PAINT
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        // io.textHeight is a fraction of the widget height, e.g. 0.5 with DY 60 gives 30 px text.
        paint.setTextSize((int)(io.textHeight*DY));
        paint.setColor( io.textColor);
        int fontType=0;
        // Only types 0 to 3 are passed on; any other value falls back to 0.
        switch (io.textType){
            case 0: fontType=0;break;
            case 1: fontType=1;break;
            case 2: fontType=2;break;
            case 3: fontType=3;break;
        }

        Typeface font = ClassSelectorFont.getFontByID(context_,io.fontID,fontType);
        paint.setTypeface(font);
        //Align
        textX=(int)(io.textX*DX);
        textY= (int)(io.textY*DY);
        // ascent is negative and descent positive, so half their sum is negative; subtracting it
        // moves the baseline down to centre the glyphs on textY. Example: ascent -30, descent 8
        // gives -11, so textY grows by 11.
        float ascent = paint.descent() + paint.ascent();
        float math_ascent=ascent /2;
        textY-=(int)math_ascent;

        // Any align value other than 1 or 2 centres the text. For widgetType 300 left and right
        // alignment ignore textX and pin the text to the widget edges.
        switch (io.align){
            default: paint.setTextAlign(Paint.Align.CENTER);
                break;
            case 1: paint.setTextAlign(Paint.Align.LEFT);
                if (io.widgetType == 300)textX =0;
                break;
            case 2: paint.setTextAlign(Paint.Align.RIGHT);
                if (io.widgetType == 300)textX =DX;
                break;
        }

        //-----------------------------------------
        paintBorder=null;
        // The rectangle is inset by half the stroke width because a stroke is centred on its path;
        // border 4 with DX 100 gives x from 2 to 98, keeping the whole stroke inside.
        float borderSize=(float)io.borderSize/2;
        rectF_Border = new RectF(borderSize,borderSize, DX-borderSize,DY-borderSize);
        if (io.borderSize>0){
            paintBorder = new Paint();
            paintBorder.setAntiAlias(true);
            paintBorder.setStyle(Paint.Style.STROKE);
            paintBorder.setStrokeWidth(Math.round(io.borderSize));
            paintBorder.setColor(io.borderColor);
        }
        paintBackground=null;
        if (io.backgroundColor!=0) {
            paintBackground = new Paint();
            paintBackground.setAntiAlias(true);
            paintBackground.setStyle(Paint.Style.FILL);
            paintBackground.setColor(io.backgroundColor);
        }
        // The bitmap covers the full view, but the shapes use DX by DY, so any padding added for
        // touch size stays transparent.
        if (paintBorder!=null || paintBackground!=null) {
            Bitmap b = Bitmap.createBitmap(viewDX,viewDY, Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(b);
            int r = (int)Math.round(io.borderCorner);
            if (paintBackground != null) c.drawRoundRect(rectF_Border, r, r, paintBackground);
            if (io.borderSize>0) c.drawRoundRect(rectF_Border, r, r, paintBorder);
            BitmapDrawable ob = new BitmapDrawable(context_.getResources(), b);
            setBackground(ob);
        }
        else
            setBackground(null);

    }

    /**
     * The double is boxed and formatted by DateFormat as epoch milliseconds.
     */
    private String getTimeString(double date)
    {
            if (instrumentDateFormat == null) return "ERROR";
            return instrumentDateFormat.format(date);
    }


    /******************************* ON DRAW *************************************************/
    @Override
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);
        // The no-value marker is skipped so an empty reading is not shown as the 1970 epoch.
        if (displayedValue != 1e-07) {
            String value = getTimeString(displayedValue);
            canvas.drawText(value, this.textX, this.textY, paint);
        }else canvas.drawText("",textX,textY,paint);
        // serverID below 1 means no server is attached; clearServer sets it to -1.
        if (io.serverID < 1) canvas.drawBitmap(bitmap_no_server, 0, 0, paint);
        // In edit mode every widget gets a one-pixel frame, red for the view whose child index
        // matches the selected index and white for the rest.
        if (ActivityMain.editMode) {
            RelativeLayout r = (RelativeLayout) this.getParent();
            int id = r.indexOfChild(this);
            if (ActivityMain.selectedView == id) paintFrame.setColor(Color.parseColor("#FF0000"));
            else paintFrame.setColor(Color.parseColor("#FFFFFF"));

            canvas.drawLine(0, 0, getWidth(), 0, paintFrame);
            canvas.drawLine(getWidth() - 1, 0, getWidth() - 1, getHeight() - 1, paintFrame);
            canvas.drawLine(0, getHeight() - 1, getWidth() - 1, getHeight() - 1, paintFrame);
            canvas.drawLine(0, 0, 0, getHeight(), paintFrame);
        }
    }

    /********************************** ON TOUCH ****************************************************/
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (ActivityMain.editMode) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    this.startClickTime = Calendar.getInstance().getTimeInMillis();
                    if (clickDown==false){
                        clickDown=true;
                    }

                    // Remembers where inside the view the finger landed, so the drag keeps that
                    // offset.
                    x0 = event.getX();        y0 = event.getY();
                    ActivityMain.setSelectedView(this);
                    break;
                case MotionEvent.ACTION_MOVE:
                    long timePassed = Calendar.getInstance().getTimeInMillis() - startClickTime;

                    // Dragging starts only after startMoveDelay, so a quick tap does not move the
                    // widget.
                    if (timePassed > CustomView_base.startMoveDelay) {
                         dX = getX() + event.getX() - x0;         dY = getY() + event.getY() - y0;

                        // Snaps to the grid by truncation: gridSize 10 turns 37.6 into 30.
                        dX = (int) (dX / ActivityMain.gridSize) * ActivityMain.gridSize;
                        dY = (int) (dY / ActivityMain.gridSize) * ActivityMain.gridSize;
                        if (dX<0) dX=0;
                        // At the right edge the position becomes the largest grid multiple that
                        // keeps the whole view inside the parent.
                        if (dX+getWidth()>((View)this.getParent()).getWidth()) dX=((((View)this.getParent()).getWidth()-getWidth())/ActivityMain.gridSize)*ActivityMain.gridSize;
                        if (dY<0) dY=0;
                        io.x=dX;
                        io.y=dY;
                        this.animate().x(dX).y(dY).setDuration(0).start();

                    }
                    break;
                case MotionEvent.ACTION_UP:
                    {
                    // On release the panel height is recalculated and the position stored, whether
                    // or not the widget moved.
                    ActivityMain.reCalculatePanelHeight(-1);
                    controller.updateValueDisplay_position(io.ID,getX(),getY());
                    if (ActivityMain.editMode==true ){
                        long clickDuration = Calendar.getInstance().getTimeInMillis() - startClickTime;
                        clickDown=false;
                        if(clickDuration < MAX_CLICK_DURATION) {
                            Class_IO_settings wiondowSettings = new Class_IO_settings(context_);
                            wiondowSettings.showDialogDateDisplaySetting(this);
                        }
                    }
                }
                break;
            }
            // Stops the panel scroll container from taking over the gesture, so vertical drags
            // move the widget instead of scrolling.
            ActivityMain.SV_panels.requestDisallowInterceptTouchEvent(true);
            return true;
        } else {
            int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    // Nothing is posted when no click action is set, so a plain press does
                    // nothing.
                    if (io.clickAction>0) handler.postDelayed(mLongPressed, longClickDuration);
                    break;
                case MotionEvent.ACTION_MOVE:
                    break;
                case MotionEvent.ACTION_CANCEL:
                    handler.removeCallbacks(mLongPressed);
                    break;
                case MotionEvent.ACTION_UP:
                    handler.removeCallbacks(mLongPressed);
                    break;
            }
            return super.onTouchEvent(event);
        }
    }
    //-------------------------------------------------------------------
    public void clickEvent() {
        // Acts only in run mode, with connectionState 1 and clickAction 1; any other action value
        // does nothing.
        if (ActivityMain.editMode == true) return;
        if (ActivityMain.connectionState!=1)return;
        if (io.clickAction == 0) return;
        if (io.clickAction == 1) {
            // userTextType 0 picks a date, 1 only hour and minute, 2 a time with seconds, 3 a date
            // then a time. Any other value opens nothing. A password level above 0 runs the same
            // choice only after the code is entered.
            if (io.passwordLevel > 0)showKeyboard(1);
            else
            if (io.userTextType == 0) showPicker(0);
            else if (io.userTextType == 1) showPicker(1);
            else if (io.userTextType == 2) selectTimeWithSecs();
            else if (io.userTextType == 3) showPicker(2);
        }
    }
    private void showKeyboard(int target) {
        // Repeats the userTextType mapping of clickEvent, run once ClassEnterPassword reports a
        // correct code.
        ClassEnterPassword.PasswordCallbackInterface callbackInterface = new ClassEnterPassword.PasswordCallbackInterface() {
            @Override
            public void onCorrectCode(String codeEntered) {
                if (io.userTextType == 0) showPicker(0);
                else if (io.userTextType == 1) showPicker(1);
                else if (io.userTextType == 2) selectTimeWithSecs();
                else if (io.userTextType == 3) showPicker(2);
            }
        };
        ClassEnterPassword penter = new ClassEnterPassword(context_,controller,io.passwordLevel,true, callbackInterface);
        penter.show();
        }
    public void showPicker(int pickerType) {
        // displayedValue already includes the hour correction, so the dialog opens at the time
        // shown; with the no-value marker the cast gives 0, the epoch.
        long displayTime = (long) this.displayedValue;

        DateTimePicker picker = new DateTimePicker();
        CallbackInterface dateTimeResult = new CallbackInterface() {
            @Override
            public void onSelect(long timeinMillisecsoonds) {
                // Setting displayedValue here lets the widget redraw at once, before the next
                // lifePulse reads the pin back.
                displayedValue = timeinMillisecsoonds;
                // Reverses the lifePulse scaling. Example: picked 1,700,000,000,000, correction
                // 7,200,000, multiplier 1000 gives 1,699,992,800,000 / 1000 = 1,699,992,800 sent.
                // A multiplier of 0 sends the value undivided.
                long value = (long) displayedValue - correction;
                if (io.multiplier != 0) value =(long)( (double) value / io.multiplier);
                invalidate();
                String value2 = value + "";
                ActivityMain.setPinValue(io.serverID, io.pinMode, io.pin, value, value2);
            }
        };
        picker.showDialog(context_, displayTime, io.userValueDialogIntro,pickerType, dateTimeResult);
    }

    public void selectTimeWithSecs() {
        long timeinMillisecsoonds = (long) this.displayedValue;
        // Only hour, minute and second are replaced later, so the date part of the displayed value
        // is kept.
        final Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(timeinMillisecsoonds);
        timeinMillisecsoonds=cal.getTimeInMillis();

        ActivityMain.getPinValue(io.serverID, io.pinMode,io.pin);

        int hour=cal.get(Calendar.HOUR_OF_DAY);
        int minute=cal.get(Calendar.MINUTE);
        int sec=cal.get(Calendar.SECOND);

        final MyTimePickerDialog timePickerDialog = new MyTimePickerDialog(context_, new MyTimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minuteOfHour, int secondOfMinute) {
                // Milliseconds below the second stay as they were in the displayed value.
                cal.set(Calendar.HOUR_OF_DAY, hourOfDay);
                cal.set(Calendar.MINUTE, minuteOfHour);
                cal.set(Calendar.SECOND, secondOfMinute);
                displayedValue = cal.getTimeInMillis();
                long value = (long) displayedValue - correction;
                if (io.multiplier != 0) value =(long)( (double) value / io.multiplier);
                invalidate();
                String value2 = value + "";
                ActivityMain.setPinValue(io.serverID, io.pinMode, io.pin, value, value2);
            }
        }, hour, minute, sec,true);

        timePickerDialog.setCancelable(true);
        timePickerDialog.setTitle(io.userValueDialogIntro);
        timePickerDialog.show();

    }
        @Override
        public void lifePulse() {
        // Pin value times multiplier plus correction; a raw 1,699,992,800 with multiplier 1000 and
        // correction 7,200,000 displays as 1,700,000,000,000. The no-value marker is left unscaled
        // so onDraw can still detect it.
        displayedValue=ActivityMain.getPinValue(io.serverID,  io.pinMode,io.pin);
        if (displayedValue!=1e-07)displayedValue=displayedValue*io.multiplier +correction;
        if (this.displayedValue != this.displayedValueOld){
                invalidate();
                displayedValueOld=displayedValue;
            }
        //------------------- update hide visibility---------------------------
        if (io.hidePinMode>=0) {
            double value = ActivityMain.getPinValue(io.hideServerID, io.hidePinMode, io.hidePin);
            if (value != this.hiddenValueOld) {
                if (value == io.hideValue) isHidden = true; else isHidden = false;
                if (isHidden & (ActivityMain.editMode ? false : true))  setVisibility(INVISIBLE);
                else setVisibility(VISIBLE);
                hiddenValueOld = value;
            }
        }
    }
    @Override
    public void onDelete(){
        controller.deleteValueDisplay(io.ID);
        RelativeLayout r=(RelativeLayout)this.getParent();
        r.removeView(this);
    }


    //------------------------This view class -----------------------------------------------
     @Override
     public  ArrayList<String>getInfoCommand(int server_ID,int activePanelID){
         // refreshTime 0 never asks; a negative value asks once until onConnect clears
         // requestCounter; 1 asks on every call; n above 1 asks on every nth call. With 3 the
         // counter runs 0 (ask), 1, 2, then resets to 0 and asks again.
         if (server_ID!=io.serverID) return null;
         if (io.refreshTime == 0) return null;
         boolean refresh=false;
         if (io.refreshTime <0){
            if (requestCounter>0)return null;
            else  {
                requestCounter=1;
                refresh=true;
            }
         }else if (io.refreshTime ==1)refresh=true;
         else if (io.refreshTime >1){
             if (requestCounter>=io.refreshTime )requestCounter=0;
             if (requestCounter==0) refresh=true;
             requestCounter++;
         }
        if (refresh==false) return null;

        ArrayList<String> commands=new ArrayList<>();
        // With an empty info command a refresh yields an empty list, not null.
        if (infoCommand.length()>0) commands.add(infoCommand);
         return commands;
     }
    @Override
    public void onConnect() {
        super.onConnect();
        // Old values are reset to numbers a reading is unlikely to equal, so the next lifePulse
        // redraws and reapplies the hide state.
        displayedValueOld=-0.33453654;
        hiddenValueOld=-19244;isHidden=false;
        requestCounter=0;
        widgetRefreshTime =io.refreshTime;
        this.nextRefreshTime = 0;
        oldDate=-1;
    }
    @Override
    public void onDisconnect(int diconnectionError){
        super.onDisconnect(diconnectionError);
    }
    @Override
    public boolean clearServer(int serverID,int action){
        // Action 0 only detaches the widget from the server in the database; any other action
        // deletes it. true is returned only when the view was removed.
        if (serverID==io.serverID){
            io.serverID=-1;
            if (action==0)controller.clearValueDisplayServerID(io.ID);
            else {
                controller.deleteValueDisplay(io.ID);
                onDelete();
                return  true;
            }
         return false;
        }else return false;
    }
    @Override
    public void setViewOrder(int order,ClassDatabase db){
        io.viewOrder=order;
        db.updateValueDiasplay_viewOrder(io.ID,io.viewOrder);
    }
    @Override
    public int getViewOrder(){
        return io.viewOrder;
    }
    @Override
    public void saveToPanel(ClassDatabase db){
        db.insertValueDisplay(io);
    }
    @Override
    public View cloneOfWidget(ClassDatabase db){
        ClassComponentValueDisplay new_io;
        try {
            // The copy gets the active panel and a new database row; if the insert returns no
            // positive ID or cloning fails, null is returned and no view is made.
            new_io = (ClassComponentValueDisplay) this.io.clone();
            new_io.panelID=ActivityMain.getActivePanelID();
            long ID= db.insertValueDisplay(new_io);
            if (ID>0){
                new_io.ID = (int) ID;
                return new CustomView_dateDisplay(this.context_, new_io);
            }
        } catch (CloneNotSupportedException e) {
        }
        return null;
    }
    @Override
    public int getServerID(){
        return io.serverID;
    }
    @Override
    public int getDatabaseID(){
        return io.ID;
    }
    @Override
    public void showSettingsWindow(){
        Class_IO_settings wiondowSettings = new Class_IO_settings(context_);
        wiondowSettings.showDialogDateDisplaySetting(this);

    }
    @Override
    public int getType(){
        // Fixed type code that identifies this widget kind.
        return 3700;
    }
    //--------------------------------------------------------------------------------------
    public static class DateTimePicker  {
        /**
         * Holds the value being edited across the date dialog and the following time dialog, so a
         * date-then-time pick combines both.
         */
        private final Calendar calendar = Calendar.getInstance();
        private String title="";

        private DatePickerDialog datePickerDialog;
        private CallbackInterface dateResultCallback;

        boolean doSend=false;
        int typeOfPicker = dialogType_selectDate; //0=Date , 1= Hour, 2= date & hour

        Context myContext;
        public DateTimePicker() {}

        public void showDialog(Context context,long  initialTime,String title,int pickerType,CallbackInterface dateResultCallback) {
            calendar.setTimeInMillis(initialTime);
            // Dismisses a date dialog left open by an earlier call before showing a new one.
            closeDialogs();
            this.dateResultCallback=dateResultCallback;
            myContext=context;
            this.title=title;
            typeOfPicker=pickerType;

            // Types 0 and 2 begin with the date dialog; any other type, such as 1, goes straight
            // to the time dialog.
            if (typeOfPicker==dialogType_selectDate ||typeOfPicker==dialogType_selectDateAndHour) showDatePicker(myContext);
            else showHourPicker(myContext);
        }

        private void closeDialogs() {
            if (datePickerDialog != null) {
                datePickerDialog.dismiss();
                datePickerDialog = null;
            }
        }

        private void showDatePicker(Context context) {
            // No date-set listener is passed; the picked date is read from the picker when the
            // positive button is pressed.
            datePickerDialog = new DatePickerDialog(
                    context, null,
                    calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH));
            datePickerDialog.setTitle(title);
            datePickerDialog.setCancelable(true);
            datePickerDialog.setCanceledOnTouchOutside(true);
            datePickerDialog.getDatePicker().setCalendarViewShown(false);
            datePickerDialog.getDatePicker().setSpinnersShown(true);
            datePickerDialog.setOnCancelListener(null);
            datePickerDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                }
            });
            datePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE,context.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
            datePickerDialog.setButton(DialogInterface.BUTTON_POSITIVE,context.getResources().getString(R.string.public_set), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            calendar.set(Calendar.YEAR, datePickerDialog.getDatePicker().getYear());
                            calendar.set(Calendar.MONTH, datePickerDialog.getDatePicker().getMonth());
                            calendar.set(Calendar.DAY_OF_MONTH, datePickerDialog.getDatePicker().getDayOfMonth());
                            // Type 0 returns the result now; otherwise the time dialog follows,
                            // with the chosen date kept in calendar.
                            if (typeOfPicker==dialogType_selectDate){
                                if (dateResultCallback != null) dateResultCallback.onSelect(calendar.getTimeInMillis());
                            }
                            else showHourPicker(myContext);
                        }
                    });
            datePickerDialog.show();
        }

        void showHourPicker(Context context) {
            // The dialog starts at the calendar's time; seconds are not offered, so they keep the
            // value from the initial time.
            int h=calendar.get(Calendar.HOUR_OF_DAY);
            int m= calendar.get(Calendar.MINUTE);
            TimePickerDialog.OnTimeSetListener timeSetListener = new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(android.widget.TimePicker timePicker, int hours, int minutes) {
                    if (timePicker.isShown()) {
                        calendar.set(Calendar.HOUR_OF_DAY, hours);
                        calendar.set(Calendar.MINUTE, minutes);
                        if (dateResultCallback != null) dateResultCallback.onSelect(calendar.getTimeInMillis());
                    }
                }
            };
                TimePickerDialog timePickerDialog = new TimePickerDialog(context,android.R.style.Theme_Holo_Light_Dialog_NoActionBar, timeSetListener, h,m, true);
                timePickerDialog.setTitle(title);
                timePickerDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                timePickerDialog.show();
        }
    }

    /**
     * Receives the picked moment in epoch milliseconds.
     */
    public interface CallbackInterface {
        void onSelect(long value);
    }
}
