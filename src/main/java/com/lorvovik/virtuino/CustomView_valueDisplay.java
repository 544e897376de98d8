/*
 * Shows one numeric or date pin value from a server as a positioned, styled text widget on a
 * panel, and fires configured commands when that value changes. setSettings (run from the
 * constructor and again after edits) turns the stored component record `io` into paints, a number
 * formatter, a background bitmap and command flags. lifePulse is polled to pull the latest pin
 * value, scale it, track min/max, run edge- or time-triggered commands and redraw only on change.
 * onDraw renders the formatted value or date. In edit mode, touch handling drags the widget on a
 * grid and opens its settings; otherwise a long press opens a min/max or value-entry dialog.
 */
package com.lorvovik.virtuino;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.format.DateUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

@SuppressLint("ClickableViewAccessibility")
public class CustomView_valueDisplay extends CustomView_base implements View.OnClickListener{
    /**
     * Drawn content size in pixels, taken from the stored size and never below 8; viewDX/viewDY
     * hold the possibly larger layout size.
     */
    private int DX, DY;
    String contentDescription;
    int viewDX, viewDY;
    /**
     * Last hide-control pin value seen by lifePulse, so the hide check runs only when that pin
     * changes.
     */
    double hiddenValueOld = 0.0000001;

    public ClassComponentValueDisplay io;
    private Context context_;
    ClassDatabase controller;
    Paint paintFrame;

    public CustomView_valueDisplay(Context context, ClassComponentValueDisplay io) {
        super(context);
        super.setClickable(true);
        setOnClickListener(this);
        this.io = io;
        context_=context;
        // Database access used to save position, view order, deletion and server clearing for this
        // widget's record `io.ID`.
        controller =new ClassDatabase(context_);
        // Min and max timestamps start at construction time until the first real value arrives.
        timeToReadValue = Calendar.getInstance().getTimeInMillis();
        minValueTime=maxValueTime=timeToReadValue;
        bitmap_no_server=ActivityMain.noServerBitmap;
        paintFrame = new Paint();
        paintFrame.setColor(Color.parseColor("#FFFFFF"));
        float myStrokeWidth = PublicVoids.dpToPx(ActivityMain.widgetEditFrameWidth);
        paintFrame.setStrokeWidth(myStrokeWidth);
        // Must run last, after the frame paint and bitmap are ready, because it also builds the
        // formatter that onDraw relies on.
        setSettings();
    }
    private SimpleDateFormat instrumentDateFormat;

    @Override
    public void setSettings() {
        setX((float) io.x);
        setY((float) io.y);

        // Equal start and end values switch range filtering off, so every value is drawn;
        // otherwise onDraw hides values outside startValue..endValue inclusive.
        if(io.startValue!=io.endValue) showAllValues=false; else showAllValues=true;

        widgetRefreshTime=io.refreshTime;
        DX = (int) io.sizeX;
        DY = (int) io.sizeY;
        if (DX < 8) DX = 8;
        if (DY < 8) DY = 8;
        viewDX=DX;viewDY=DY;
        // The layout size is raised to the app-wide minimum so small widgets stay touchable, while
        // DX/DY keep the drawn size.
        if(viewDX<ActivityMain.minViewDX) viewDX=ActivityMain.minViewDX;
        if(viewDY<ActivityMain.minViewDY) viewDY=ActivityMain.minViewDY;
        this.setLayoutParams(new RelativeLayout.LayoutParams(viewDX, viewDY));
        // drawFrame is set whenever either layout dimension equals the minimum, which includes
        // widgets enlarged to it.
        if(viewDX==ActivityMain.minViewDX || viewDY==ActivityMain.minViewDY) drawFrame=true; else drawFrame=false;
        intPaints();

        symbolText=io.symbol.length()>0 ? io.symbol :"";

        formater= (DecimalFormat) NumberFormat.getNumberInstance(Locale.ENGLISH);
        if(io.useValueCustomFormat==1){
            try {
                // An invalid custom pattern is ignored rather than failing setup.
                formater.applyPattern(io.valueCustomFormat);
            } catch (IllegalArgumentException exception) {

            }
        }
        else {
            // Builds a fixed-decimals pattern from io.decimal, e.g. decimal 2 gives "0.00" so
            // 3.14159 shows as "3.14"; decimal 0 keeps "0".
            String format = "0";
            if (io.decimal > 0) {
                format = format + ".";
                for (int y = 0; y < io.decimal; y++) format = format + "0";
            }
            formater.applyPattern(format);
        }
        setVisibility(VISIBLE);
        invalidate();

        sendCommandPerSeconds=false;
        //----------------------------------------
        if (io.commandsList.size() > 0)
        {
            // Time-based sending is turned on when at least one command has compareState 6 with a
            // positive interval; lifePulse then calls checkCommandUpdate on every pulse.
            for(int c=0;c<io.commandsList.size();c++) {
                ClassCommand cc = io.commandsList.get(c);
                if (cc.compareState == 6 && cc.compareValue1 > 0){
                    sendCommandPerSeconds=true;break;
                }
            }
        }
        //----------------------------------------
        longClickDuration=1000*(int)io.clickDelay;
        // Request string sent to the server for this pin, returned later by getInfoCommand.
        infoCommand=ActivityMain.getInfoCommandByPinMode(io.pinMode,io.pin);
        if (io.type==1){
           // dateFormat 1..6 selects entries 0..5 of the shared format table; any other value
           // falls back to entry 0, and dateFormat 0 is drawn as relative time in onDraw.
           if(io.dateFormat>0&io.dateFormat<7) {
               instrumentDateFormat=ActivityMain.instrumentDateFormat[io.dateFormat -1];

           }else {
               instrumentDateFormat=ActivityMain.instrumentDateFormat[0];
           }

        }
    }
    //------------------------------------------------------------------------------------------
    Paint paint,paintBorder,paintBackground;
    int textX,textY;
    RectF rectF_Border;
    /**
     * Rebuilds the text paint, text anchor point and the cached background drawable from `io`;
     * called from setSettings so a settings change resets all of them together.
     */
    private void intPaints() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(android.graphics.Paint.Style.FILL);
        // textHeight is a fraction of the drawn height, e.g. 0.4 with DY 100 gives a 40 px font.
        paint.setTextSize((int)(io.textHeight*DY));
        paint.setColor(io.textColor);
        //--------- text font type -------------
        int type=Typeface.NORMAL;
        switch (io.textType){
            case 1:type=Typeface.BOLD;break;
            case 2:type=Typeface.ITALIC;break;
            case 3:type=Typeface.BOLD_ITALIC;break;
        }
        Typeface textTypeface =ClassSelectorFont.getFontByID(context_,io.fontID,type);
        paint.setTypeface(textTypeface);
        //--text position-----
        textX=(int) (io.textX * DX);
        textY=(int) (io.textY * DY);
        Paint.FontMetrics fm = paint.getFontMetrics();
        // ascent is negative, so half of descent plus ascent is negative and subtracting it moves
        // the baseline down, centring the glyphs vertically on textY; e.g. ascent -37 and descent
        // 10 give -13, so the baseline moves 13 px down.
        float textHeight = (fm.descent +fm.ascent)/2;
        textY-=(int)textHeight;
        switch (io.align){
            // For widgetType 300 the left or right alignment also pins the anchor to the matching
            // edge, ignoring textX.
            case 1:paint.setTextAlign(Paint.Align.LEFT);if(io.widgetType==300) textX=0;break;
            case 2:paint.setTextAlign(Paint.Align.RIGHT);if(io.widgetType==300) textX=DX;break;
            default:paint.setTextAlign(Paint.Align.CENTER);break;
        }
        //---------------------------------------------------

        paintBorder=null;
        float borderWidthHalf=((float) io.borderSize)/2;
        // The rectangle is inset by half the border width so the stroke, centred on the path,
        // stays inside the view; a 4 px border gives a rectangle from 2 to DX-2.
        rectF_Border = new RectF(borderWidthHalf,borderWidthHalf,DX-borderWidthHalf,DY-borderWidthHalf);
        if ( io.borderSize > 0) {
            paintBorder = new Paint();
            paintBorder.setAntiAlias(true);
            paintBorder.setStyle(android.graphics.Paint.Style.STROKE);
            paintBorder.setStrokeWidth(Math.round(io.borderSize));
            paintBorder.setColor(io.borderColor);
        }
        //--- background color
        paintBackground=null;
        if(io.backgroundColor!=0){
            paintBackground = new Paint();paintBackground.setAntiAlias(true);paintBackground.setStyle(android.graphics.Paint.Style.FILL);paintBackground.setColor(io.backgroundColor);
        }

        // With neither border nor fill there is no background at all; otherwise both are painted
        // once into a bitmap of the layout size and reused as the view background, so onDraw only
        // draws text.
        if(paintBorder==null && paintBackground==null){
            this.setBackground(null);
        }
        else {
            Bitmap mBitmap = Bitmap.createBitmap(viewDX, viewDY, Bitmap.Config.ARGB_8888);
            Canvas backgroundCanvas = new Canvas(mBitmap);
            int roundCorner=(int)Math.round(io.borderCorner);
            if(paintBackground!=null)backgroundCanvas.drawRoundRect (rectF_Border,roundCorner, roundCorner, paintBackground);
            // The border is drawn after the fill so it sits on top.
            if(io.borderSize>0)backgroundCanvas.drawRoundRect (rectF_Border,roundCorner, roundCorner, paintBorder);
            Drawable drawable = new BitmapDrawable(context_.getResources(), mBitmap);
            this.setBackground(drawable);
        }

    }
    //--------------------------------------------------------------------------------------------------------------------------
    String getTimeText() {
        // Formats displayedDate relative to now at minute resolution, such as "5 minutes ago";
        // used when dateFormat is 0.
        CharSequence relativeTime = DateUtils.getRelativeTimeSpanString(displayedDate, Calendar.getInstance().getTimeInMillis(), DateUtils.MINUTE_IN_MILLIS);
        return relativeTime.toString();
    }

    //--------------------------------------------------------------------------------------------------------------------------
    private double displayedValue = 0;
    private long displayedDate = 0;
    /**
     * Last value that lifePulse acted on; onConnect sets it to noConnectionValue so the first real
     * value after connecting is routed to checkFirstCommand.
     */
    private double displayedValueOld=0.0000001;
    private long displayedDateOld=0;
    /**
     * 0.0000001 is the same no-value marker used for pin values; while the minimum holds it,
     * getMinMaxValue treats min/max as unset.
     */
    double minDisplayedValue = 0.0000001;
    double maxDisplayedValue = 0.0000001;
    private long maxValueTime=0;
    private long minValueTime=0;
    boolean drawFrame = false;
    /**
     * Marker stored in displayedValueOld after connecting, meaning no value has been handled yet.
     */
    static final double noConnectionValue=0.097839797;
    private long timeToReadValue =0;
    boolean sendCommandPerSeconds=false;
    String symbolText = "";
    boolean showAllValues=true;
    long widgetRefreshTime=0;
    /**
     * nextRefreshTime and widgetRefreshTime are only reset here and in onConnect.
     */
    long nextRefreshTime=0;
    private int longClickDuration = 3000;
    //-------------------------------------------------------------------------------------------------------------------
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //----------- draw value-------------------------------------
        double v =displayedValue;
        if (io.type==0 ) {
            if(v!=0.0000001) {
                if (showAllValues || ((v >= io.startValue) & (v <= io.endValue))) {
                    String text = "";
                    if (io.useValueCustomFormat == 1) text = formater.format(v);
                    else text = formater.format(v) + io.symbol;
                    canvas.drawText(text, textX ,textY, paint);
                }
            }
            else
                canvas.drawText("", textX ,textY, paint);
        }
        else if (io.type == 1){
            if (displayedDate >0){
                if (io.dateFormat == 0) {
                    canvas.drawText(getTimeText(), textX ,textY, paint);
                }
                else {
                    canvas.drawText( instrumentDateFormat.format(displayedDate), textX ,textY, paint);
                }
            }
        }
        else  canvas.drawText("", textX ,textY, paint);

        // A widget with no assigned server gets the no-server icon overlaid at its top-left
        // corner.
        if(io.serverID<1)canvas.drawBitmap(bitmap_no_server, 0, 0, paint);
        //-----------edit mode---------------------------------------
        if (ActivityMain.editMode) {
            RelativeLayout mRelativeLayout = (RelativeLayout) getParent();
            // The selected view is tracked by child index in the parent layout, so the frame turns
            // red only for the view at that index.
            int i = mRelativeLayout.indexOfChild(this);
            if (ActivityMain.selectedView == i) paintFrame.setColor(Color.parseColor("#FF0000"));
            else paintFrame.setColor(Color.parseColor("#FFFFFF"));
            canvas.drawLine(0, 0, getWidth(), 0, paintFrame);
            canvas.drawLine(getWidth() - 1, 0, getWidth() - 1, getHeight() - 1, paintFrame);
            canvas.drawLine(0, getHeight() - 1, getWidth() - 1, getHeight() - 1, paintFrame);
            canvas.drawLine(0, 0, 0, getHeight(), paintFrame);
        }

    }

    /**
     * x0/y0 hold the touch point inside the view at ACTION_DOWN; dX/dY are the snapped target
     * position while dragging.
     */
    private float x0,y0,dX,dY;
    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        // In edit mode every touch is consumed here, so the normal click listener and long press
        // do not run.
        if (ActivityMain.editMode) {
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    startClickTime = Calendar.getInstance().getTimeInMillis();
                    if (!clickDown){
                        clickDown = true;
                    }
                    //---------move code-----------
                    x0 = motionEvent.getX();
                    y0 = motionEvent.getY();
                    ActivityMain.setSelectedView(this);
                    break;
                case MotionEvent.ACTION_UP:
                    // Position is saved to the database on every release, whether or not the view
                    // moved.
                    ActivityMain.reCalculatePanelHeight(-1);  //set the correct panel height if this view changes its size
                    controller.updateValueDisplay_position(io.ID, getX(), getY());
                    if (ActivityMain.editMode) {//-----click to edit view----
                        long clickDuration = Calendar.getInstance().getTimeInMillis() - startClickTime;
                        clickDown = false;
                        // A release within 300 ms of the press counts as a tap and opens the
                        // settings dialog instead of finishing a drag.
                        if (clickDuration < MAX_CLICK_DURATION) {
                            Class_IO_settings ios=new Class_IO_settings(context_);
                            ios.showDialogValueDisplaySetting(this,io.widgetType);
                        }
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Dragging only starts after the shared start-move delay, so a quick tap does
                    // not shift the view.
                    if((Calendar.getInstance().getTimeInMillis()-startClickTime)> CustomView_base.startMoveDelay) {
                        dX = getX() + motionEvent.getX() - x0;
                        dY = getY() + motionEvent.getY() - y0;
                        //------ cannot drag out of canvas---------------------------------------
                        dX = ((int) (dX / ActivityMain.gridSize)) * ActivityMain.gridSize;
                        dY = ((int) (dY / ActivityMain.gridSize)) * ActivityMain.gridSize;
                        if (dX < 0) dX = 0;
                        if (dX + getWidth() > ((View) getParent()).getWidth())
                            dX = (((View) getParent()).getWidth() - getWidth()) / ActivityMain.gridSize * ActivityMain.gridSize;
                        if (dY < 0) dY = 0;
                        // The new position is written into `io` at once so later settings or saves
                        // use it; the database copy is updated on ACTION_UP.
                        io.x = dX;
                        io.y = dY;
                        this.animate()
                                .x(dX)
                                .y(dY)
                                .setDuration(0)
                                .start();
                    }
                    break;
            }
            // Stops the panel scroll container from taking over the gesture while a widget is
            // being dragged.
            ActivityMain.SV_panels.requestDisallowInterceptTouchEvent(true);
            return true;
        }
        else {  //---------------- view click start or stop
            // Outside edit mode only number displays react to touch: a press schedules clickEvent
            // after longClickDuration, and lifting or cancelling before then removes it, so only a
            // held press fires.
            if (io.type == 0) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if(io.clickAction>0) handler.postDelayed(mLongPressed, longClickDuration);
                        break;
                    case MotionEvent.ACTION_UP:
                        handler.removeCallbacks(mLongPressed);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        handler.removeCallbacks(mLongPressed);
                        break;
                }
            }
        }
        // Passes the event on so the base view still handles normal clicks.
        return super.onTouchEvent( motionEvent );
    }
    private void resetMinMaxValue() {
        // Restarts tracking from the current value and time; called when the min/max dialog
        // reports a reset.
        minValueTime=maxValueTime=displayedDate;
        minDisplayedValue = maxDisplayedValue=displayedValue;
    }
    //-------------------------------------------------------------
    private void getMinMaxValue() {
       // The first real value sets both extremes; later values update at most one side because of
       // the else-if chain.
       if (minDisplayedValue==0.0000001){
           minDisplayedValue=displayedValue;minValueTime=displayedDate;
           maxDisplayedValue=displayedValue;maxValueTime=displayedDate;
       }
       else if (displayedValue<minDisplayedValue) {minDisplayedValue=displayedValue;minValueTime=displayedDate;}
       else if (displayedValue>maxDisplayedValue ) {maxDisplayedValue=displayedValue;maxValueTime=displayedDate;}
    }
    //-------------------------------------------------------------------------------------------------------------------
    long oldDate=-1;
    @Override
    public void lifePulse() {
        // Runs on every pulse; scales the raw pin value by io.multiplier unless it is the no-value
        // marker, which is kept so onDraw draws nothing.
        ClassValueUnit vu= ActivityMain.getPinValueUnit(io.serverID,io.pinMode,io.pin);
        if(vu.value!=0.0000001) displayedValue =vu.value*io.multiplier; else displayedValue=0.0000001;
        displayedDate = vu.date;
        if (io.type==0) {
            // Number work (min/max, commands, redraw) happens only when the scaled value differs
            // from the last handled one.
            if (displayedValue != displayedValueOld) {
                if (vu.value != 0.0000001) {
                    getMinMaxValue();
                    // Right after connecting the previous value is meaningless, so commands are
                    // judged on the new value alone instead of on a crossing.
                    if(displayedValueOld==noConnectionValue) { //FIRST VALUE
                        checkFirstCommand(displayedValue);
                    }
                    else checkCommand(displayedValue,displayedValueOld);
                }

                    // While still at the post-connect marker and the pin has no value, the marker
                    // is kept so the first real value still goes through checkFirstCommand.
                    if (vu.value != 0.0000001 || displayedValueOld != noConnectionValue) displayedValueOld = displayedValue;
                invalidate(); //---------- redraw only if the value changes ------------------
            }
             // Timed commands are checked every pulse, even when the value did not change.
             if(sendCommandPerSeconds) checkCommandUpdate(displayedValue);
        }
        else if ( io.type==1){
            // Date displays redraw only when the pin's timestamp changes.
            if (vu.date != displayedDateOld) {displayedDateOld=vu.date;invalidate();}
        }
       //------------------------------
        if (io.hidePinMode >= 0) {  //auto hide widget function
            // Another pin, possibly on another server, controls visibility: the widget hides when
            // that pin equals hideValue, but stays visible in edit mode so it can still be edited.
            double value2 = ActivityMain.getPinValue(io.hideServerID, io.hidePinMode, io.hidePin);
            if (value2 != hiddenValueOld) {
                if (value2 == io.hideValue) {
                    isHidden = true;
                } else {
                    isHidden = false;
                }
                if (isHidden & !ActivityMain.editMode) this.setVisibility(View.INVISIBLE);
                else {
                    this.setVisibility(View.VISIBLE);
                }
                hiddenValueOld = value2;
            }
        }

    }

    //--------------------------------------------------------------------------------------------------------------------------------------------------------
    @Override
    public void onDelete(){
        // Removes the database record, then detaches the view from its parent layout.
        controller.deleteValueDisplay(io.ID);
        RelativeLayout mRelativeLayout = (RelativeLayout) getParent();
        mRelativeLayout.removeView(this);
    }
    //--------------------------------------------------------------------------------------------------------------------------------------------------------
    int requestCounter = 0;
    String infoCommand="";
    @Override
    public ArrayList<String> getInfoCommand(int serverID, int lifepulseInterval) {
        // Returns the pin request only for this widget's server; refreshTime 0 never requests.
        if (serverID != io.serverID)return null;
        if (io.refreshTime==0)return null;
        else if (io.refreshTime<0) {
            if(requestCounter>0) return null;
            else requestCounter=1;
        }
        else if (io.refreshTime>1) {
            // refreshTime above 1 requests on every refreshTime-th call; with 3 the counter runs 0
            // (send), 1, 2, then resets to 0 and sends again. refreshTime 1 sends on every call.
            if (requestCounter >= io.refreshTime) requestCounter = 0;
            if (requestCounter != 0) {
                requestCounter++; return null;
            }
            else requestCounter++;
        }
        //-----------------------------------------------
        ArrayList<String> list = new ArrayList<>();
        if (infoCommand.length()>0) {
            list.add(infoCommand);
            return list;
        }
        else return null;
    }
    //-------------------------------------------------------------------------------------------------------------------------------------------------------------
    boolean clickDown=false;
    long startClickTime=0;
    final Handler handler = new Handler();
    /**
     * Posted by onTouchEvent on press and removed on release or cancel, so it runs only after a
     * press held for longClickDuration.
     */
    Runnable mLongPressed = new Runnable() {
        @Override
        public void run() {
            clickEvent();
        }
    };
    //-------------------------------------------------
    private static final int MAX_CLICK_DURATION = 300;
    public void clickEvent(){
        // Acts only in run mode, with connectionState 1 and on number displays; clickAction 1
        // opens min/max, 2 opens value entry.
        if(ActivityMain.editMode) return;  //ignore if edit mode on
        if (ActivityMain.connectionState!=1) return;
        if(io.type  != 0 ) return ; //click only for number displays
        if(io.clickAction==0) return;
        if(io.clickAction==1)
            showMinMaxDialog2();

        else if(io.clickAction==2) {

            if (io.passwordLevel>0) {
                // A password level above 0 requires the password dialog, which then opens the
                // value editor.
                showKeyboard(1);
            }
            else  {
                showEditValueDialog();
            }
        }
    }
    //-------------------------------------------------------------------------------------------------------------------------------------------------------------
    private void showEditValueDialog() {
        ClassSelectorValueEditor cv=new ClassSelectorValueEditor(context_, io.userTextType, displayedValue, io.userValueLimitUp, io.userValueLimitDown, io.userValueStep,io.userValueDecimals,io.userValueDialogIntro, new ClassSelectorValueEditor.CallbackInterface() {
            @Override
            public void onSelect(double value) {
                // Converts the entered display value back to the raw pin value, since lifePulse
                // multiplies by the multiplier; e.g. multiplier 10 and entry 250 send 25. A zero
                // multiplier leaves the value unchanged.
                if(io.multiplier!=0) value = value / io.multiplier;
                displayedValue=value;
                ActivityMain.setPinValue(io.serverID, io.pinMode, io.pin, displayedValue, PublicVoids.getNumberFormat(displayedValue,io.decimal));
                invalidate();
            }
        });
    }
    //-------------------------------------------------------------------------------------------------------------------------------------------------------------
    private void showMinMaxDialog2() {
        String symbolText="";
        // The min/max dialog gets the same number formatter and, as in onDraw, the symbol only
        // when no custom pattern is used.
        if(io.useValueCustomFormat!=1) symbolText=io.symbol;
        ClassSelectorMinMax mm= new ClassSelectorMinMax(context_, controller, minDisplayedValue, minValueTime, maxDisplayedValue, maxValueTime, formater, "", symbolText, io.passwordLevel, new ClassSelectorMinMax.CallbackInterface() {
            @Override
            public void onReset() {
                resetMinMaxValue();
            }
        });
    }
    //-----------------------------------------------------------------------------------------------------------
    private void checkCommand(double valueNew,double valueOld) {
        if (io.commandsList.size() > 0) {
            for (int c = 0; c < io.commandsList.size(); c++) {
                ClassCommand cc = io.commandsList.get(c);
                boolean result=false;
                switch (cc.compareState) {
                    case 0:
                        if (valueNew == cc.compareValue1) result = true;break;
                    case 1:
                        if(valueNew>cc.compareValue1 & valueOld<=cc.compareValue1) result = true;break;
                    case 2:
                        if(valueNew<cc.compareValue1 & valueOld>=cc.compareValue1) result = true;break;
                    case 3:
                        result=isInRange(valueNew,cc.compareValue1,cc.compareValue2);
                        // Range entry: true only if the new value is inside and the old one was
                        // outside the inclusive range.
                        if (result & !isInRange(valueOld,cc.compareValue1,cc.compareValue2))result=true;else result=false;
                        break;
                    case 4:
                        result=!isInRange(valueNew,cc.compareValue1,cc.compareValue2);
                        // Range exit: true only if the new value is outside and the old one was
                        // inside.
                        if (result & isInRange(valueOld,cc.compareValue1,cc.compareValue2))result=true;else result=false;
                        break;
                    case 5:
                        result=true;
                        break;
                }
                if (result) sendCommand(cc);
            }
        }
    }
    /**
     * Level-triggered version of checkCommand used for the first value after connecting, when no
     * previous value can be crossed from.
     */
    private void checkFirstCommand(double valueNew) {
        if (io.commandsList.size() > 0) {
            for (int c = 0; c < io.commandsList.size(); c++) {
                ClassCommand cc = io.commandsList.get(c);
                boolean result=false;
                switch (cc.compareState) {
                    case 0:
                        if (valueNew == cc.compareValue1) result = true;break;
                    case 1:
                        if(valueNew>cc.compareValue1 ) result = true;break;
                    case 2:
                        if(valueNew<cc.compareValue1 ) result = true;break;
                    case 3:
                        if (isInRange(valueNew,cc.compareValue1,cc.compareValue2) )result=true;
                        break;
                    case 4:
                        if (!isInRange(valueNew,cc.compareValue1,cc.compareValue2)) result=true;
                        break;
                    case 5:
                        result=true;
                        break;
                }
                if (result) sendCommand(cc);
            }
        }
    }
    //====================================================================================================
    private void checkCommandUpdate(double valueNew) {
        long time1=Calendar.getInstance().getTimeInMillis();
        for (int c = 0; c < io.commandsList.size(); c++) {
            ClassCommand cc = io.commandsList.get(c);
            long refreshTime = (long) (cc.compareValue1 * 1000.0);
            boolean a= cc.compareState == 6;
            boolean b=time1 - cc.lastSendTime > refreshTime;
            if (a & b) {
                cc.lastSendTime = time1;
                sendCommand(cc);
            }
        }
    }
    //=====================================================================================================================================================
    boolean isInRange(double v,double min,double max){
            // Inclusive at both ends.
            return ( ((v<=max)&(v>=min))  )  ;
    }
    //--------------------------------------------------------------------------------------------------------------------------------------------------------------
    private void sendCommand(ClassCommand command) {
        //-------------- This code is for execute the value preset option in other views like button, sliders etc.-----------------------
        double commandValue = command.commandValue;
        // valueSetState picks the value to send: 0 the fixed value, 1 and 2 the target pin's
        // current value plus or minus the step, 3 the displayed value; other non-negative states
        // and negative states send nothing.
        if(command.valueSetState>=0){
            boolean validCommand=true;
            switch(command.valueSetState){
                case 0:commandValue=command.commandValue;break;
                case 1:
                    commandValue=ActivityMain.getPinValue(command.serverID,command.pinMode,command.pin)+command.commandValue;
                    // The step must stay within the limit, e.g. current 8 plus step 3 with limitUp
                    // 10 gives 11 and the command is dropped.
                    if (!(commandValue<=command.limitUp)) validCommand=false;
                    break;
                case 2:
                    commandValue=ActivityMain.getPinValue(command.serverID,command.pinMode,command.pin)-command.commandValue;
                    if (!(commandValue>=command.limitDown)) validCommand=false;
                    break;
                case 3:
                    commandValue=displayedValue;
                    break;
                default:validCommand=false;break;
            }
            //--------------------------------------------------------------------------------------------------------------
            if (validCommand) {
                command.valueToSend=commandValue;
                //------------- set command to the appropriate object---------------------
                switch (command.pinMode) {
                    case 100:
                    case 1001: {
                        String strValue = PublicVoids.getNumberFormat(commandValue, io.decimal);
                        ActivityMain.setPinValue(command.serverID, command.pinMode, command.pin, commandValue, strValue);
                    }
                    break;
                    case 300:
                    case 500:
                    case 1002: {
                        long dValue=Math.round(commandValue);String strValue=""+dValue;
                        ActivityMain.setPinValue(command.serverID,command.pinMode,command.pin,dValue,strValue);
                    }
                    break;
                  }
                }
        }
    }
    //-------------------------------------------------------------------------------------------------------------
    private void showKeyboard(int levelValue) {
        // Opens the password dialog at this widget's level and shows the value editor only after a
        // correct code.
        new ClassEnterPassword(context_, controller, io.passwordLevel, true, new ClassEnterPassword.PasswordCallbackInterface() {
            @Override
            public void onCorrectCode(String passwordCode) {
                showEditValueDialog();
            }
        }).show();
    }
    //----------------------------------------------------------------------------------------------------------------------------------------------

    @Override
    public void onConnect() {
        super.onConnect();
        // Resets the first-value marker, the request counter, the hide state and refresh timing so
        // behaviour after each connect starts fresh.
        displayedValueOld=noConnectionValue;
        hiddenValueOld=-19244;
        requestCounter=0;
        isHidden=false;
        widgetRefreshTime=io.refreshTime;
        nextRefreshTime=0;
        oldDate=-1;
    }

    @Override
    public void onDisconnect(int serverID) {
        super.onDisconnect(serverID);
    }
    //--------------------------------------------------------------------------------------------------------------------------------------------------------------
    @Override
    public boolean clearServer(int serverID,int selectionIndex) {
        // selectionIndex 0 keeps the widget but detaches it from the server and returns false; any
        // other index deletes the record and view and returns true.
        if(serverID==io.serverID){
            io.serverID=-1;
            if(selectionIndex==0) {controller.clearValueDisplayServerID(io.ID);return false;}
            //---- delete view ---
            controller.deleteValueDisplay(io.ID);
            onDelete();
            return true;
        }
        return false;
    }

    @Override
    public void setViewOrder(int newViewOrder, ClassDatabase controller) {
        io.viewOrder=newViewOrder;
        // Persists the new order both in `io` and in the given database.
        controller.updateValueDiasplay_viewOrder(io.ID,io.viewOrder);
    }

    @Override
    public int getViewOrder() {
        return io.viewOrder;
    }

    @Override
    public void saveToPanel(ClassDatabase controllerActive) {
        controllerActive.insertValueDisplay(io);
    }

    @Override
    public View cloneOfWidget(ClassDatabase controllerActive) {

        try {
            // Clones the record into the active panel and inserts it, so the new view gets its own
            // database ID; a failed insert or clone returns null.
            ClassComponentValueDisplay io2 = (ClassComponentValueDisplay) io.clone();
            io2.panelID=ActivityMain.getActivePanelID();
            long newID = controllerActive.insertValueDisplay(io2);
            if(newID<=0)return null;
            io2.ID=(int) newID; //set the id of the new object to match the data base record
            return new CustomView_valueDisplay(context_,io2);
        } catch (CloneNotSupportedException e) { }
        return null;
    }

    @Override
    public int getServerID() {
        return io.serverID;
    }

    @Override
    public int getDatabaseID() {
        return io.ID;
    }

    @Override
    public void showSettingsWindow() {
        Class_IO_settings ios=new Class_IO_settings(context_);
        ios.showDialogValueDisplaySetting(this,io.widgetType);
    }
    //--------------------------------------------------------------------------------------------------------------------------------------------------
    DecimalFormat formater =null;
}
