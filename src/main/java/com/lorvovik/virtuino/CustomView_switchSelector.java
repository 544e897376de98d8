/*
 * Draws a rotary selector on a panel and links its position to a server pin. setSettings loads the
 * colour-set bitmaps, sizes the view and bakes a background with one dot per position; onDraw then
 * draws the needle rotated to positionState. In edit mode, touches drag the view along the grid,
 * save its position, and a short tap opens the settings dialog. In run mode, a press is mapped
 * from its angle around the center to a position and sent as the pin value, while lifePulse pulls
 * the pin value back into positionState. positionState_old holds the last value sent or received,
 * so unchanged values cause no send and no redraw.
 */
package com.lorvovik.virtuino;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.Calendar;

@SuppressLint("ClickableViewAccessibility")
public class CustomView_switchSelector extends CustomView_base implements View.OnClickListener {

    /**
     * Milliseconds from press to release below which an edit-mode touch counts as a tap and opens
     * the settings dialog.
     */
    private static final int MAX_CLICK_DURATION = 300;
    public ClassComponentSwitchSelector io;
    private Context context_;
    private Resources res;

    /**
     * Half the scaled dot width, used to center each dot on its spoke.
     */
    private double bitmapDotCorrection=0.0;

    /**
     * Displayed position, counted from startPos; a value outside 0..maxpos-1 shows the error icon
     * instead of the needle.
     */
    private int positionState=0;
    private int positionState_old=0;
    private double startAngle=-90;
    private int startPos;
    /**
     * Angular step per position in radians, with its half below; setSettings overwrites both for
     * the 8-step or 4-step layout.
     */
    private double pi_dia_4=Math.PI/4.0;
    private double pi_dia_8=pi_dia_4/2.0;
    /**
     * The same step in degrees, used for canvas rotation.
     */
    private int goniaDF=45;
    /**
     * Number of usable positions, capped later by io.count.
     */
    private int maxpos=8;

    private Paint paint,paintFrame;
    private int DX,DY;
    private boolean isPushed=false;
    private double x0,y0,dX,dY;
    private Bitmap bitmapFrame,bitmapNeedle,bitmapDot,bitmapError,bmpBackground;
    /**
     * Side length of the square error icon, 20% of DX.
     */
    double bitmapErrorDX=0.0;


     boolean isTalkActive = false;
     int servertype = 0;
     String contentDescription,infoCommand="";

    /**
     * setSettings runs inside the constructor, so io must already hold position, size, colour set,
     * angle and count.
     */
    public CustomView_switchSelector(Context context,ClassComponentSwitchSelector io) {
        super(context);
        super.setClickable(true);
        this.setOnClickListener(this);
        this.io=io;
        context_=context;
        res=this.getResources();
        setSettings();
    }

    @Override
    public void setSettings() {
        this.setX((float) io.x);
        this.setY((float) io.y);

        ClassDatabase db = new ClassDatabase(context_);
        servertype = db.getServerType(io.serverID);
        // A colorSet outside 0..4 leaves the three bitmaps as they were, which is null on the
        // first call; every drawing step skips null bitmaps.
        try{
            switch (io.colorSet) {
                case 0: {
                    bitmapFrame = BitmapFactory.decodeResource(res, R.drawable.switch_selector_frame_gray);
                    bitmapNeedle = BitmapFactory.decodeResource(res, R.drawable.switch_selector_button_gray);
                    bitmapDot = BitmapFactory.decodeResource(res, R.drawable.switch_selector_dot_gray);
                    break;
                }
                case 1: {
                    bitmapFrame = BitmapFactory.decodeResource(res, R.drawable.switch_selector_frame_gray_dark);
                    bitmapNeedle = BitmapFactory.decodeResource(res, R.drawable.switch_selector_button_dark_gray);
                    bitmapDot = BitmapFactory.decodeResource(res, R.drawable.switch_selector_dot_dark_gray);
                    break;
                }
                case 2: {
                    bitmapFrame = BitmapFactory.decodeResource(res, R.drawable.switch_selector_frame_blue);
                    bitmapNeedle = BitmapFactory.decodeResource(res, R.drawable.switch_selector_button_blue);
                    bitmapDot = BitmapFactory.decodeResource(res, R.drawable.switch_selector_dot_blue);
                    break;
                }
                case 3: {
                    bitmapFrame = BitmapFactory.decodeResource(res, R.drawable.switch_selector_frame_green);
                    bitmapNeedle = BitmapFactory.decodeResource(res, R.drawable.switch_selector_button_green);
                    bitmapDot = BitmapFactory.decodeResource(res, R.drawable.switch_selector_dot_green);
                    break;
                }
                case 4:{
                    bitmapFrame = BitmapFactory.decodeResource(res, R.drawable.switch_selector_frame_red);
                    bitmapNeedle = BitmapFactory.decodeResource(res, R.drawable.switch_selector_button_red);
                    bitmapDot = BitmapFactory.decodeResource(res, R.drawable.switch_selector_dot_red);
                    break;
                }
            }
        }catch (OutOfMemoryError e) {
            bitmapFrame = null;
            bitmapNeedle = null;
            bitmapDot = null;
        }

        // prop is the frame's width/height ratio, or 1 without a frame. Example: a 300x200 frame
        // gives 1.5, and sizeX 150 gives a 150x100 view.
        double prop = 1;
        if (bitmapFrame != null)
            prop = 1.0 * bitmapFrame.getWidth() / bitmapFrame.getHeight();
        DX = io.sizeX;
        // DX is raised to at least 120, but DY is still derived from io.sizeX, so sizeX 90 with a
        // square frame yields a 120x90 view.
        if (DX < 120) DX = 120;
        DY = (int) (1.0 * io.sizeX / prop);
        this.setLayoutParams(new RelativeLayout.LayoutParams(DX, DY));

        try{
            if (bitmapFrame != null)
                bitmapFrame = Bitmap.createScaledBitmap(bitmapFrame, DX, DY, false);
        }catch (OutOfMemoryError e) {
            bitmapFrame = null;
        }
        try{
            bitmapError = BitmapFactory.decodeResource(res, R.drawable.icon_server_error);
        }catch (OutOfMemoryError e) {
            bitmapError = null;
        }
        bitmapErrorDX=DX*.2;
        try{
            if (bitmapError != null)
                bitmapError = Bitmap.createScaledBitmap(bitmapError, (int) (bitmapErrorDX), (int) (bitmapErrorDX), false);
        }catch (OutOfMemoryError e) {
            bitmapError = null;
        }
        try{
            if (bitmapNeedle != null)
                bitmapNeedle = Bitmap.createScaledBitmap(bitmapNeedle, (int) Math.round(DX * 1.0), (int) Math.round(DX * 1.0), false);
        }catch (OutOfMemoryError e) {
            bitmapNeedle = null;
        }
        try{
            if (bitmapDot != null)
                bitmapDot = Bitmap.createScaledBitmap(bitmapDot, (int) Math.round(DX * 0.05), (int) Math.round(DX * 0.05), false);
        }catch (OutOfMemoryError e) {
            bitmapDot = null;
        }
        if (bitmapDot != null)
            bitmapDotCorrection = bitmapDot.getWidth() / 2;
        // angle 0 gives 8 positions 45° apart. angle 1 gives 4 positions 90° apart, and
        // startPosition is halved with integer division, so 3 becomes 1. Any other angle keeps the
        // previous step values.
        if (io.angle == 0) {
            goniaDF = 45;
            pi_dia_4 = (Math.PI / 4);
            pi_dia_8 = (pi_dia_4 / 2.0);
            maxpos = 8;
            startPos = io.startPosition;
        } else if (io.angle == 1) {
            goniaDF = 90;
            pi_dia_4 = (Math.PI / 2);
            pi_dia_8 = (pi_dia_4 / 2.0);
            maxpos = 4;
            startPos = io.startPosition / 2;
        }

        // count limits the positions both drawn and accepted, so count 5 on the 8-step layout uses
        // positions 0..4.
        if (io.count < maxpos) {
            maxpos = io.count;
        }

        initPaints();
        try{
            // The background is built last because it reads DX, DY, startPos, goniaDF and maxpos.
            bmpBackground = getbackground();
        }catch (OutOfMemoryError e) {
            bmpBackground = null;
        }
        infoCommand=ActivityMain.getInfoCommandByPinMode(io.pinMode, io.pin);
           }

    public void initPaints(){
        paint = new Paint();
        paint.setAntiAlias(true);

        paintFrame = new Paint();
        paintFrame.setColor(Color.parseColor("#FFFFFF"));
        paintFrame.setStrokeWidth(PublicVoids.dpToPx(ActivityMain.widgetEditFrameWidth));

    }

    /**
     * Returns a DX by DY bitmap holding the frame and the dots. If allocation fails, it shrinks
     * the view to the shared fallback size and returns null, and onDraw then paints
     * ActivityMain.bitmapOutOfMemory.
     */
    public Bitmap getbackground(){
        Bitmap myBitmap;
        try {
            myBitmap  = Bitmap.createBitmap(DX, DY, Bitmap.Config.ARGB_8888);
        }catch (OutOfMemoryError e) {
            this.setLayoutParams(new RelativeLayout.LayoutParams(ActivityMain.bitmapoutOfMemory_DX,ActivityMain.bitmapoutOfMemory_DY));
            return null;
        }
        // Replaces the paint created by initPaints.
        paint=new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        Canvas canvas=new Canvas(myBitmap);

        if (bitmapFrame!=null)
            canvas.drawBitmap(bitmapFrame,0,0,paint);


        // The origin moves to the center. A rotation of startPos*goniaDF-90 turns the top spoke to
        // the left when startPos is 0, so position 0 sits at the left and later positions follow
        // clockwise.
        canvas.translate(DX/2,DY/2);
        canvas.save();
        startAngle=startPos*goniaDF-90;
        canvas.rotate((float)startAngle);

        // Offset of each dot from the center, 4% of DY below the top edge; with DY 100 it is -46.
        double y=.04*DY-DY/2;
        // Draws one dot per usable position, turning the canvas one step between dots.
        for (int i=0;i<maxpos;i++){
            if (bitmapDot!=null)
                canvas.drawBitmap(bitmapDot,(float) -bitmapDotCorrection,(float)y , null);
            canvas.rotate(goniaDF);

        }
        canvas.restore();

        return myBitmap;
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        try{
            if (bmpBackground!=null) {
                canvas.drawBitmap(bmpBackground, 0, 0, null);
            } else if (ActivityMain.bitmapOutOfMemory!=null) {
                canvas.drawBitmap(ActivityMain.bitmapOutOfMemory,0,0,null);
            }
            canvas.translate(DX/2,DY/2);
            // Out-of-range states, such as a pin value beyond count, get the error icon in place
            // of the needle.
            if ((positionState>=0)&(positionState<maxpos)) {
                canvas.save();
                // The needle angle has no -90 term, unlike the dots in getbackground.
                startAngle = startPos * goniaDF + positionState * goniaDF;
                int x = -DX / 2, y = -DY / 2;
                canvas.rotate((float) startAngle);
                if (bitmapNeedle != null)
                    canvas.drawBitmap(bitmapNeedle, x, y, null);
                canvas.restore();

            }else {
                if (bitmapError!=null)
                    canvas.drawBitmap(bitmapError,(float) (-bitmapErrorDX/2.0),(float) (-bitmapErrorDX/2.0),null);
            }
            // A serverID below 1 means no server is linked, so the error icon is drawn over the
            // needle.
            if (io.serverID<1 && bitmapError!=null){
                canvas.drawBitmap(bitmapError,(float) (-bitmapErrorDX/2.0),(float) (-bitmapErrorDX/2.0),null);
            }

            if (ActivityMain.editMode){
                canvas.translate(-DX/2,-DY/2);
                // The frame turns red only when this view's index in its parent matches
                // ActivityMain.selectedView.
                int index = ((RelativeLayout)getParent()).indexOfChild(CustomView_switchSelector.this);
                if (ActivityMain.selectedView==index){
                    paintFrame.setColor(Color.parseColor("#FF0000"));
                }else{
                    paintFrame.setColor(Color.parseColor("#FFFFFF"));
                }
                canvas.drawLine(0, 0, getWidth(), 0, paintFrame);
                canvas.drawLine(getWidth()-1, 0, getWidth()-1, getHeight()-1, paintFrame);
                canvas.drawLine(0, getHeight()-1, getWidth()-1, getHeight()-1, paintFrame);
                canvas.drawLine(0, 0, 0, getHeight(), paintFrame);

                this.setVisibility(VISIBLE);

            }

        }catch (Exception ignored){
        }
    }

    /**
     * Time of the last edit-mode press, used for both the drag delay and tap detection.
     */
    private long startClickTime=0;
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (ActivityMain.editMode){
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:{
                    startClickTime = Calendar.getInstance().getTimeInMillis();

                    if (!isPushed){
                        isPushed=true;

                    }
                    // x0 and y0 are the touch coordinates inside the view
                    x0 = event.getX();
                    y0 = event.getY();
                    ActivityMain.setSelectedView(CustomView_switchSelector.this);
                    break;
                }

                case MotionEvent.ACTION_MOVE:{
                    // moving view with finger
                    if (Calendar.getInstance().getTimeInMillis() - startClickTime > startMoveDelay) {
                        // Subtracting x0 and y0 keeps the grabbed point under the finger.
                        dX = getX() + event.getX() - x0;
                        dY = getY() + event.getY() - y0;

                        // Snaps down to the grid: with gridSize 20, an x of 57 becomes 40.
                        dX=((int)(dX /ActivityMain.gridSize))*ActivityMain.gridSize;
                      dY=((int)(dY /ActivityMain.gridSize))*ActivityMain.gridSize;

                        if (dX<0) dX=0;
                        // Keeps the right edge inside the parent; vertically only a lower bound of
                        // 0 applies.
                        if (dX+getWidth()>((View)getParent()).getWidth() ) {
                            dX = (((View)getParent()).getWidth() - getWidth()) / ActivityMain.gridSize * ActivityMain.gridSize;
                        }
                        if (dY<0) dY=0;
                        io.x=dX;
                        io.y=dY;
                        CustomView_switchSelector.this.animate().x((float)dX).y((float)dY).setDuration(0).start();
                    }
                    break;

                }

                case MotionEvent.ACTION_UP:{
                    // On release the panel height is recalculated and the position is stored in
                    // the database before tap detection.
                    ActivityMain.reCalculatePanelHeight(-1);
                    // finger up
                    new ClassDatabase(context_).updateSwitchSelectorPosition(io.ID,CustomView_switchSelector.this.getX(),CustomView_switchSelector.this.getY());
                    long clickDuration = Calendar.getInstance().getTimeInMillis() - startClickTime;
                    isPushed=false;
                    if (clickDuration < MAX_CLICK_DURATION) {
                        // show settings
                        new Class_IO_settings(context_).showDialog_SwitchSelector_setting(this,io.type);
                    }

                    break;
                }

            }
            // Stops the scrolling panel container from taking over the gesture.
            ActivityMain.SV_panels.requestDisallowInterceptTouchEvent(true);
            return true;
        }else {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {

                    // map the touch angle around the center to a selector position
                    double gonia = Math.atan2(-1.0 * (event.getY() - getHeight() / 2), (event.getX() - getWidth() / 2));

                    int s;
                    if (gonia > 0) s = 1;
                    else if (gonia == 0) s = 0;
                    else s = -1;

                    // Adding half a step rounds to the nearest position, counted clockwise from
                    // the left. In the 8-step layout, left (π) gives 0.5 → 0 and top (π/2) gives
                    // 2.5 → 2.
                    int pos = (int) ((Math.PI - gonia + pi_dia_8) / pi_dia_4);


                    // Just below the left axis the index reaches the full count (8 or 4), which is
                    // the same spot as position 0.
                    if ((goniaDF == 45 & pos == 8) | (goniaDF == 90 & pos == 4))
                        pos = 0;
                    int maxpos2;
                    if (goniaDF == 45) maxpos2 = 8;
                    else maxpos2 = 4;
                    // Shifts the index so that startPos becomes 0. Example: startPos 3 and raw pos
                    // 1 give 9, then 6.
                    if (pos < startPos) pos += maxpos2;
                    pos -= startPos;

                    // Touches that land on positions beyond count are ignored.
                    if (pos < maxpos & pos >= 0) {
                        positionState = pos;
                        if (positionState_old != positionState) {
                            sendCommand(positionState);
                            invalidate();
                        }
                    }
                }
            }


            // A hidden widget returns false so the touch is not consumed.
            if (isHidden) {
                return false;
            }
            ActivityMain.SV_panels.requestDisallowInterceptTouchEvent(true);
            return true;

        }


    }

    /**
     * Sends the position both as a number and as text, then records it in positionState_old so the
     * next lifePulse does not redraw for the same value.
     */
    private void sendCommand(int posState){
            ActivityMain.setPinValue(io.serverID, io.pinMode, io.pin, posState,""+posState);
            positionState_old=posState;
    }

    @Override
    public void lifePulse(){
        // Polls the current pin value and truncates it to an int; only a change from the last
        // known value updates the needle.
        int pinValue = (int) ActivityMain.getPinValue(io.serverID,io.pinMode,io.pin);
        if (pinValue==1E-7) pinValue=0;
        if (pinValue!=positionState_old){
            positionState= pinValue;
            invalidate();
            positionState_old=pinValue;
        }
    }

    @Override
    public void onConnect(){
        positionState_old=-1; //forces a redraw on the next pulse
    }

    @Override
    public void onDelete(){
        // Removes the database row first, then detaches the view from its panel.
        new ClassDatabase(context_).deleteSwitchSelector(io.ID);
        ((RelativeLayout) getParent()).removeView(this); //delete from current panel
    }

    @Override
    public ArrayList<String> getInfoCommand(int serverID,int panelId){
        ArrayList<String> AS = new ArrayList<>();
        // Returns null for another server, and an empty list when no info command exists for this
        // pin mode and pin.
        if (serverID!=io.serverID) return null;
        if (infoCommand.length()>0){
            AS.add(infoCommand);
        }
        return AS;
    }

    @Override
    public boolean clearServer(int serverID,int serverIndex){
        // Unlinks this widget from the server. With serverIndex 0 it stays on the panel with
        // serverID -1 and false is returned; otherwise it is deleted and true is returned.
        if (serverID==io.serverID){
            io.serverID=-1;
            ClassDatabase db = new ClassDatabase(context_);
            db.clearSwitchSelectorServerID(io.ID);
            if (serverIndex==0){
                db.clearSwitchSelectorServerID(io.ID);
                return false; //component not deleted
            }
            else{
                db.deleteSwitchSelector(io.ID);
                onDelete();
                return true; //component deleted
            }

        }
        return false;
    }

    @Override
    public void saveToPanel(ClassDatabase db) {
        // Inserts a new record built from io's layout and selector fields (type, position, size,
        // colour set, count, start position, angle, description, order), with ID -1 and fixed
        // values for the other constructor fields.
        ClassComponentSwitchSelector base = new ClassComponentSwitchSelector(-1,0,0,"",io.type,io.x,io.y,io.sizeX,io.sizeY,io.colorSet,0,0,"",0,1,io.count,io.startPosition,io.angle,io.description,io.viewOrder);
        db.insert_switchSelector(base);

    }
    @Override
    public void setViewOrder(int viewOrder,ClassDatabase db) {
        this.io.viewOrder = viewOrder;
        db.update_switchSelector_viewOrder(this.io.ID, viewOrder);
    }

    @Override
    public View cloneOfWidget(ClassDatabase db){
        try {
            // The clone is moved to the active panel and inserted; a view is returned only when
            // the insert yields an ID above 0, otherwise null.
            ClassComponentSwitchSelector compNew = (ClassComponentSwitchSelector) io.clone();
            compNew.panelID = ActivityMain.getActivePanelID();
            long new_ID = db.insert_switchSelector(compNew);
            if (new_ID > 0) {
                compNew.ID = (int) new_ID;
                return new CustomView_switchSelector(context_,compNew);
            }
        } catch (CloneNotSupportedException e) {
            return null;
        }
        return null;
    }

    @Override
    public int getViewOrder(){
        return io.viewOrder;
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
        new Class_IO_settings(context_).showDialog_SwitchSelector_setting(this,io.type);
    }

    @Override
    public int getType(){
        return 900;
    }

    @Override
    public void onClick(View view) {

    }
}
