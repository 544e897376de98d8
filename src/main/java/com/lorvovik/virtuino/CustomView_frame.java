/*
 * Draws a rounded, optionally bordered rectangle widget on a panel and lets it be dragged,
 * selected and configured in edit mode. setSettings copies size, position, colours and
 * transparency from the ClassComponentFrame record and renders them once into an off-screen bitmap
 * through getbackground. onDraw only blits that bitmap and, in edit mode, an outline. lifePulse
 * reads pin values and rebuilds the bitmap when a border or background colour value changes. Touch
 * handling moves the view on a grid and saves the position on release; the other overrides
 * persist, clone, reorder or delete the same record.
 */
package com.lorvovik.virtuino;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.Calendar;

@SuppressLint("ClickableViewAccessibility")
public class CustomView_frame extends CustomView_base implements View.OnClickListener {

    public ClassComponentFrame io;//this IO widget

    private Context context_;

    /**
     * Colours used by getbackground; the Old copies hold the last pin value applied, so lifePulse
     * redraws only on change.
     */
    int currentBackgroundColor, currentBackgroundColorOld;
    int currentBorderColor, currentBorderColorOld;

    private Bitmap bmpBackground;

    Paint paintFrame,paint,borderPaint;
    boolean isBorderColorByPin = false;
    boolean isBackgroundColorByPin = false;
    /**
     * Paint alpha from 0 to 255, derived from io.transparency in setSettings.
     */
    double transparency = 0;
    double borderDX = 10;
    double borderDX2 = 10;
    int servertypeBackground=0;
    String infoCommandBorder = "";
    String infoCommandBackground = "";
    RectF rectF,rectF_Border;
    double correctedRoundCorner;
    int servertypeBorder;

    /**
     * Paints are created before setSettings runs, because setSettings calls getbackground, which
     * sets their colours.
     */
    public CustomView_frame(Context context, ClassComponentFrame io) {
        super(context);
        super.setClickable(true);
        this.setOnClickListener(this);
        this.io = io;
        this.context_ = context;
        paintFrame = new Paint();
        paintFrame.setColor(Color.parseColor("#FFFFFF"));
        paintFrame.setStrokeWidth(PublicVoids.dpToPx(ActivityMain.widgetEditFrameWidth));
        paint=new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(0);
        borderPaint=new Paint();
        borderPaint.setAntiAlias(true);
        borderPaint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(0);
        setSettings();
    }

    /**
     * fetches te settings from ClassIO and sets its position/dimensions
     */
    @Override
    public void setSettings() {
        // Reads the server types and layout again on each call, so it can be run after the
        // settings dialog changes io.
        this.setX((float) io.x);
        this.setY((float) io.y);
        ClassDatabase db= new ClassDatabase(context_);
        servertypeBorder= db.getServerType(io.borderColorServerID);
        servertypeBackground= db.getServerType(io.colorServerID);
        DX = io.width;
        DY = io.height;
        // Clamping to 2 keeps Bitmap.createBitmap in getbackground from getting a zero or negative
        // size.
        if (DX <= 2) DX = 2;
        if (DY <= 2) DY = 2;
        // the view itself is at least the minimum size, the drawing keeps DX/DY
        int viewDX = DX < ActivityMain.minViewDX ? ActivityMain.minViewDX : DX;
        int viewDY = DY < ActivityMain.minViewDY ? ActivityMain.minViewDY : DY;

        RelativeLayout.LayoutParams parms = new RelativeLayout.LayoutParams(viewDX, viewDY);
        this.setLayoutParams(parms);

        if (io.borderColorPinMode >= 0) isBorderColorByPin = true;
        if (io.colorPinMode >= 0) isBackgroundColorByPin = true;
        currentBorderColor = io.borderColor;
        currentBackgroundColor = io.color;
        // Resetting the Old values makes lifePulse compare the next pin reading against 0 again.
        currentBorderColorOld = 0;
        currentBackgroundColorOld = 0;

        // Maps 0..100 percent transparency to an alpha of 255..0, e.g. 40 gives (100-40)*2.55 =
        // 153; values outside the range keep the previous alpha.
        if ((io.transparency >= 0) & (io.transparency <= 100))
            transparency = (100 - io.transparency) * 2.55;

        // Insetting by half the stroke keeps the whole border inside the bitmap, e.g. frameWidth 4
        // and DX 100 give a rectangle from 2 to 98.
        float border=io.frameWidth/2.0f;
        rectF_Border = new RectF (border,border, DX-border ,DY-border);

        borderPaint.setStrokeWidth(io.frameWidth);

        // On OutOfMemoryError the bitmap stays null and onDraw then draws only the edit outline.
        try {
            bmpBackground = getbackground();
        }catch (OutOfMemoryError ex){bmpBackground=null;}

        infoCommandBorder= ActivityMain.getInfoCommandByPinMode(io.borderColorPinMode, io.borderColorPin);
        infoCommandBackground= ActivityMain.getInfoCommandByPinMode(io.colorPinMode, io.colorPin);
        invalidate();
    }

    //**********************************************
    //  getbackground()        */
    //**********************************************
    public Bitmap getbackground(){
        // The bitmap has the drawing size DX by DY, not the possibly larger view size, and is
        // drawn at the top left corner.
        Bitmap  bmpTmp =Bitmap.createBitmap(DX,DY,Bitmap.Config.ARGB_8888);
        Canvas canvasTmp =new Canvas(bmpTmp);
        // setColor resets alpha, so the transparency alpha must be applied after it.
        paint.setColor(currentBackgroundColor); paint.setAlpha((int)transparency);
        borderPaint.setColor(currentBorderColor);

        canvasTmp.drawRoundRect(rectF_Border, io.corner, io.corner, paint);
        // The fill is drawn first and the stroke on top of it, both with the same corner radius.
        if (io.frameWidth>0)  canvasTmp.drawRoundRect(rectF_Border, io.corner, io.corner, borderPaint);
        return bmpTmp;
    }

    /**
     * draws the ClassIO on screen
     */
    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bmpBackground!=null)  canvas.drawBitmap(bmpBackground, 0, 0, null);
        if (ActivityMain.editMode) {
            // The selection is kept as a child index, so the view is highlighted in red only while
            // its index in the parent matches.
            int widgetPosition=((RelativeLayout) this.getParent()).indexOfChild(this);
            if (ActivityMain.selectedView == widgetPosition) paintFrame.setColor(Color.parseColor("#FF0000"));
            else paintFrame.setColor(Color.parseColor("#FFFFFF"));
            canvas.drawLine(0, 0, this.getWidth(), 0, paintFrame);
            canvas.drawLine(this.getWidth()-1, 0, this.getWidth()-1, this.getHeight()-1, paintFrame);
            canvas.drawLine(0, this.getHeight()-1, this.getWidth()-1, this.getHeight()-1, paintFrame);
            canvas.drawLine(0, 0, 0, this.getHeight(), paintFrame);
        }
    }

    //**********************************************
    //  ON TOUCH EVENT
    //**********************************************
    private int DX, DY;
    /**
     * Target position of the drag in parent coordinates, snapped to the grid.
     */
    private double dX, dY;
    private static final int MAX_CLICK_DURATION = 300;
    private double x0, y0;
    long startClickTime = 0;
    boolean clickDown=false;
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (ActivityMain.editMode) {
            int action = event.getAction();
            switch (action) {
                //************ TOUCH DOWN
                case MotionEvent.ACTION_DOWN:
                    // The time of touch-down separates a short tap, which opens settings on
                    // release, from a hold that starts moving after startMoveDelay.
                    startClickTime = Calendar.getInstance().getTimeInMillis();
                    if (clickDown==false){
                        clickDown=true;
                    }
                    x0 = event.getX();
                    y0 = event.getY();
                    ActivityMain.setSelectedView(this);
                    break;

                //************ TOUCH MOVE
                case MotionEvent.ACTION_MOVE:
                    if (ActivityMain.editMode) {
                        long clickDuration = Calendar.getInstance().getTimeInMillis() - startClickTime;
                        if (clickDuration > startMoveDelay) {
                            // The new left edge is the current position plus the finger's offset
                            // from where it first touched, e.g. getX 37 and a 15 pixel offset give
                            // 52, which a grid of 10 rounds down to 50.
                            dX = getX() + event.getX() - x0;
                            dY = getY() + event.getY() - y0;
                            dX = ((int)(dX / ActivityMain.gridSize)) * ActivityMain.gridSize;
                            dY = ((int)(dY / ActivityMain.gridSize)) * ActivityMain.gridSize;
                            if (dX < 0) dX = 0;
                            // When the right edge would pass the parent width plus one grid step,
                            // the position is recomputed from the parent width and snapped to the
                            // grid.
                            if (dX + (double) getWidth() > ((View) getParent()).getWidth() + ActivityMain.gridSize) {
                                dX = ((((View) getParent()).getWidth()) + ActivityMain.gridSize - getWidth()) / ActivityMain.gridSize;
                                dX = ((int)dX) * ActivityMain.gridSize;
                            }
                            if (dY < 0) dY = 0;

                            // io is updated along with the view, so the stored position follows
                            // the drag; the database is written only on release.
                            io.x=dX;io.y=dY;
                            animate().x((float) dX).y((float) dY).setDuration(0).start();
                            invalidate();
                        }
                    }
                    break;

                //************ TOUCH UP
                case MotionEvent.ACTION_UP:
                    // On release the position is written to the database and the panel height is
                    // recalculated.
                    ActivityMain.reCalculatePanelHeight(-1);
                    ClassDatabase db=new ClassDatabase(this.context_);
                    db.updateFramePosition(io.ID,getX(),getY());

                    if (ActivityMain.editMode) {
                        long clickDuration = Calendar.getInstance().getTimeInMillis() - startClickTime;
                        clickDown=false;
                        // A release within 300 ms of touch-down opens the frame settings dialog.
                        if (clickDuration < MAX_CLICK_DURATION) {
                            Class_IO_settings ioSet=new Class_IO_settings(context_);
                            ioSet.showDialogFrameSetting(this);
                        }
                    }
                    break;
                //***************
            }
            // Stops the scrolling panel from taking over the gesture while the widget is being
            // dragged or tapped.
            ActivityMain.SV_panels.requestDisallowInterceptTouchEvent(true);
            return true;
        }else {
            if (io.transparency>=70){ //from min transparency =70, the view is un-clickable
                return  false;
            }
            else {
                return super.onTouchEvent(event);
            }
        }
    }

    @Override
    public  void lifePulse(){
        boolean redraw=false;
        double pinValue;
        if (io.borderColorPinMode>= 0)
        {
            // The border colour is taken as the integer pin value itself.
            pinValue=ActivityMain.getPinValue(io.borderColorServerID,io.borderColorPinMode, io.borderColorPin);
            // The Old fields start at 0, and setSettings sets them back to 0, so a pin value of 0
            // on the first pulse is not seen as a change and the configured colour stays.
            if ( currentBorderColorOld!= (int)pinValue) {
                currentBorderColor = (int)pinValue;
                currentBorderColorOld = currentBorderColor;
                redraw=true;
            }
        }

        if (io.colorPinMode>= 0)
        {
            pinValue=ActivityMain.getPinValue(io.colorServerID,io.colorPinMode, io.colorPin);
            // For a ThingSpeak server, pins 0 to 7 are read from analog virtual memory; otherwise
            // pin mode 0 reads digital and mode 1 analog virtual memory, and other modes keep the
            // getPinValue result.
            if (servertypeBackground==ActivityServers.SERVER_TYPE_THINGSPEAK ) {
                if (io.colorPin>=0 & io.colorPin<8) pinValue=ActivityMain.getArduinoAnalogVirtualmemoryValue(io.colorPin,io.colorServerID);
                    }
            else {
                switch (io.colorPinMode){
                    case 0: pinValue=ActivityMain.getArduinoDigitalVirtualMemoryValue(io.colorPin,io.colorServerID); break;
                    case 1: pinValue=ActivityMain.getArduinoAnalogVirtualmemoryValue(io.colorPin,io.colorServerID); break;
                }
            }
            if (currentBackgroundColorOld!= (int)pinValue) {
                currentBackgroundColor = (int)pinValue;
                currentBackgroundColorOld = currentBackgroundColor;
                redraw=true;
            }
        }

        if (redraw)  {
            try {
                // The old bitmap is recycled before a new one is made, so only one background
                // bitmap is held at a time.
                if (bmpBackground!=null && !bmpBackground.isRecycled()) bmpBackground.recycle();
                bmpBackground=getbackground();
            }catch (OutOfMemoryError ex){bmpBackground=null;}
            invalidate();
        }
    }

    @Override
    public ArrayList<String> getInfoCommand(int serverID, int pin) {
        ArrayList<String> commands = new ArrayList<>();
        if (isBackgroundColorByPin &(serverID==io.colorServerID))
            if (infoCommandBackground.length()>0) {
                commands.add(infoCommandBackground);
            }

        if (isBorderColorByPin &(serverID==io.borderColorServerID))
            if (infoCommandBorder.length()>0) {
                commands.add(infoCommandBorder);
            }

        return commands;
    }

    @Override
    public void onDelete() {
        // The record is removed from the database before the view is removed from its parent.
        ClassDatabase dbh=new ClassDatabase(this.context_);
        dbh.deleteFrame(io.ID);
        ((RelativeLayout) this.getParent()).removeView(this);
    }

    @Override
    public void saveToPanel(ClassDatabase dbh) {
        dbh.insertFrame(io);
    }

    @Override
    public View cloneOfWidget(ClassDatabase dbh) {
        ClassComponentFrame myio=null;
        try {
            // The copy is placed on the active panel and gets the new database ID; if the insert
            // fails or cloning is not supported, null is returned and no view is created.
            myio=(ClassComponentFrame) io.clone();
            myio.panelID = ActivityMain.getActivePanelID();
            long res = dbh.insertFrame(myio);
            if (res > 0) {
                myio.ID = (int) res;
                return new CustomView_frame(context_, myio);
            } else return null;
        }
        catch (CloneNotSupportedException e){return null;}
    }


    @Override
    public void setViewOrder(int order,ClassDatabase dbh) {
        // The order is stored both in io and in the database.
        io.viewOrder=order;
        dbh.updateFrame_viewOrder(io.ID,io.viewOrder);
    }

    @Override
    public int getViewOrder() {
        return io.viewOrder;
    }

    @Override
    public void onConnect() {
        super.onConnect();
    }

    @Override
    public int getDatabaseID() {
        return  io.ID;
    }

    @Override
    public void showSettingsWindow() {
        Class_IO_settings ioSet=new Class_IO_settings(context_);
        ioSet.showDialogFrameSetting(this);
    }

    @Override
    public int getType() {
        return 1100;
    }

    @Override
    public void onClick(View v) {

    }

}
