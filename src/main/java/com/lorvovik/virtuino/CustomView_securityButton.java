/*
 * A custom Android view that draws a toggle button from four bitmaps and writes its on/off value
 * to a pin on a server, optionally guarded by a password. setSettings scales the images and sizes
 * the layout from the io component, and looks up the server types; onDraw then picks a bitmap from
 * isDisabled, isPushed and buttonValue. In edit mode onTouchEvent drags the widget on a grid and
 * saves its position; otherwise it toggles the value, asks for the password through showKeyboard,
 * and opens a password-change dialog on a long press. lifePulse polls the input pin and the
 * disable pin to keep buttonValue, the disabled and hidden state in step, and runs the command
 * list when the value changes.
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

/**
 * onClick has an empty body, so every tap and drag is handled in onTouchEvent.
 */
@SuppressLint("ClickableViewAccessibility")
public class CustomView_securityButton extends CustomView_base implements View.OnClickListener{

    /**
     * x0 and y0 hold the touch point inside the view at ACTION_DOWN in edit mode; dX and dY hold
     * the grid-snapped position during a drag.
     */
    private  double x0,y0,dX,dY;
    /**
     * Only the value 1 counts as on: onDraw shows the ON image and getInfoSMS reports "Unlocked";
     * any other value is treated as off.
     */
    private double buttonValue=0;
    /**
     * Starts at -1, which never equals 0 or 1, so the first change that lifePulse sees always runs
     * checkCommands.
     */
    private double buttonValueOld=-1;
    boolean isPushed=false;
    /**
     * Compared with ActivityMain.longClickButtonMillis during ACTION_MOVE to decide when a press
     * becomes a long press.
     */
    long lastDownButtonTime=0;  // test the time from the button down to detect long click command

    int downButtonDelay=500;
    boolean isDialogShown=false;
    boolean longClickEventExecuted=false;
    /**
     * Filled in setSettings; getPinValue reads ThingSpeak servers from analog virtual memory
     * whatever the pin mode is.
     */
    int servertype=0;
    int disableServerType=0;  // the server type for the disable pin
    boolean isDisabled=false; // the button is disabled (by command)
    /**
     * Starts at 0, so a disable pin that reads 0 on the first pulse changes nothing and the button
     * stays enabled.
     */
    double disabledPinValueOld=0; //  save the disable pin value for change each time is called
    double pinValueOld=0;  //save button's input value (PIN) to change it each time it is need
    String infoCommand=""; // string for termial info for all the commands
    String infoCommandDisabled=""; // string for terminal info for command from the disable pin
    Resources res;
    /**
     * Drawn over the top-left corner whenever io.serverID is below 1, scaled in setSettings to a
     * quarter of the image width.
     */
    Bitmap bitmap_no_server;

    long startClickTime=0;
    /**
     * In edit mode a touch released within this many milliseconds opens the settings dialog
     * instead of counting as a drag.
     */
    private static final int MAX_CLICK_DURATION = 300;

    public ClassComponentSecurityButton io;
    private Context context_;


    /**
     * bitmap_no_server must be decoded before setSettings runs, because setSettings scales it;
     * each later setSettings call rescales the already scaled copy.
     */
    public CustomView_securityButton(Context context,ClassComponentSecurityButton io_) {
        super(context);
        super.setClickable(true);
        setOnClickListener(this);
        io=io_;
        context_=context;
        res = getResources();
        bitmap_no_server = BitmapFactory.decodeResource(res,R.drawable.icon_server_error);
        initPaints();
        setSettings();
    }


    /**
     * Scaled copies of the io images; any of them is null if scaling ran out of memory, and onDraw
     * then skips it.
     */
    Bitmap bitmap_OFF;
    Bitmap bitmap_ON;
    Bitmap bitmap_push;
    Bitmap bitmap_disabled;

    @Override
    public void setSettings() {
        setX((float) io.x);
        setY((float) io.y);

        bitmap_ON=io.imageNormalOn;
        bitmap_OFF=io.imageNormal;
        bitmap_push=io.imagePushed;
        bitmap_disabled=io.imageDisabled;

        // The height follows the OFF image's aspect ratio, e.g. a 200x100 image with io.size 80
        // gives 80x40; the layout is widened to at least minViewDX and minViewDY, but the bitmaps
        // keep the image size and are drawn at the top-left.
        double rapport=(double)bitmap_OFF.getWidth()/(double)bitmap_OFF.getHeight();
        int imageWidth=io.size;
        if(imageWidth<10) imageWidth=10;
        int imageHeight=(int)(imageWidth/rapport); if(imageHeight<1) imageHeight=1;
        int ix_Width=imageWidth; if(ix_Width<ActivityMain.minViewDX)ix_Width=ActivityMain.minViewDX;
        int ix_Height=imageHeight; if(ix_Height<ActivityMain.minViewDY)ix_Height=ActivityMain.minViewDY;

        RelativeLayout.LayoutParams lp=new RelativeLayout.LayoutParams(ix_Width,ix_Height);
        setLayoutParams(lp);

        // On OutOfMemoryError the bitmap becomes null, so that state is simply not drawn rather
        // than crashing the view.
        try{ bitmap_ON = Bitmap.createScaledBitmap(bitmap_ON,imageWidth,imageHeight, false);}catch (OutOfMemoryError e){bitmap_ON=null;}
        try{ bitmap_OFF = Bitmap.createScaledBitmap(bitmap_OFF,imageWidth,imageHeight, false);}catch (OutOfMemoryError e){bitmap_OFF=null;}
        try{ bitmap_push = Bitmap.createScaledBitmap(bitmap_push,imageWidth,imageHeight, false);}catch (OutOfMemoryError e){bitmap_push=null;}
        try{ bitmap_disabled = Bitmap.createScaledBitmap(bitmap_disabled,imageWidth,imageHeight, false);}catch (OutOfMemoryError e){bitmap_disabled=null;}

        // The size is imageWidth/4+1 on both sides, e.g. a width of 80 gives a 21x21 icon.
        try{bitmap_no_server = Bitmap.createScaledBitmap(bitmap_no_server,imageWidth/4+1,imageWidth/4+1, false);}catch(OutOfMemoryError e){bitmap_no_server=null;}

        // Server types are looked up once here, so a server whose type changes is only seen after
        // setSettings runs again.
        ClassDatabase database=new ClassDatabase(context_);
        servertype=database.getServerType(io.serverID);
        disableServerType=database.getServerType(io.disabledServerID);

        // A hidden button stays visible in edit mode so that it can still be selected and moved.
        if(isHidden & (!ActivityMain.editMode)) setVisibility(View.INVISIBLE);
        else setVisibility(View.VISIBLE);

        // These strings are returned by getInfoCommand; the disable-pin string stays empty when
        // disabledPinMode is negative.
        infoCommand=ActivityMain.getInfoCommandByPinMode(io.pinMode,io.pin);
        if(io.disabledPinMode>=0) infoCommandDisabled=ActivityMain.getInfoCommandByPinMode(io.disabledPinMode,io.disabledPin);
        else infoCommandDisabled="";
    }



    /////////////////////////////////
    // D R A W       on       C A N V A S //
    ////////////////////////////////
    private Paint paint;
    Paint paintFrame;
    /**
     * paintFrame draws the edit-mode border; onDraw switches its colour between white and red on
     * each draw.
     */
    public void initPaints() {
        paintFrame= new Paint();
        paintFrame.setColor(Color.parseColor("#FFFFFF"));
        paintFrame.setStrokeWidth(PublicVoids.dpToPx(ActivityMain.widgetEditFrameWidth));
        paint=new Paint();
        paint.setAntiAlias(true);
    }

    double tempValue;
    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);


        // The order sets the priority: the disabled image wins over the pushed image, which wins
        // over the ON/OFF image.
        if(isDisabled){
            if(bitmap_disabled!=null)  canvas.drawBitmap(bitmap_disabled, 0, 0, paint);
        }else if(isPushed){
            if(bitmap_push!=null)  canvas.drawBitmap(bitmap_push, 0, 0, paint);
        } else{
            if(buttonValue==1){
                if(bitmap_ON!=null)  canvas.drawBitmap(bitmap_ON, 0, 0, paint);
            }else{
                if(bitmap_OFF!=null)  canvas.drawBitmap(bitmap_OFF, 0, 0, paint);
            }
        }

        if(io.serverID<1)
            canvas.drawBitmap(bitmap_no_server, 0, 0, paint);

        // for edit mode
        if(ActivityMain.editMode) {
            RelativeLayout parent=(RelativeLayout) this.getParent();
            int index=parent.indexOfChild(this);
            if(ActivityMain.selectedView==index)  paintFrame.setColor(Color.parseColor("#FF0000"));
            else paintFrame.setColor(Color.parseColor("#FFFFFF"));
            canvas.drawLine(0,0, getWidth(), 0, paintFrame);
            // The right and bottom lines sit at width-1 and height-1 so they fall inside the
            // view's bounds.
            canvas.drawLine(getWidth()-1,0, getWidth()-1, getHeight()-1, paintFrame);
            canvas.drawLine(0, getHeight()-1, getWidth()-1, getHeight()-1, paintFrame);
            canvas.drawLine(0,0, 0, getHeight(), paintFrame);
        }
    }



    /////////////////////////////////
    // EVENT   LISTENERS //
    ////////////////////////////////
    @Override
    public void onClick(View view) {}

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // Edit mode: a touch selects the widget, a drag moves it, and a short tap opens its
        // settings.
        if(ActivityMain.editMode) {
            switch (e.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // The same start time serves the move delay in ACTION_MOVE and the short-tap
                    // test in ACTION_UP.
                    startClickTime = Calendar.getInstance().getTimeInMillis();
                    if (!isPushed) isPushed = true;
                    x0 = e.getX();
                    y0 = e.getY();
                    ActivityMain.setSelectedView(this);
                    break;
                case MotionEvent.ACTION_MOVE:
                    long clickDurationMove = Calendar.getInstance().getTimeInMillis() - startClickTime;
                    // Movement waits for startMoveDelay so that a quick tap does not nudge the
                    // widget.
                    if(clickDurationMove>startMoveDelay) {
                        // The new position is the view's position plus the finger's travel since
                        // ACTION_DOWN, floored to the grid, e.g. with gridSize 10 a value of 47
                        // becomes 40; only the left, top and right edges are clamped.
                        dX = getX() + e.getX() - x0;
                        dY = getY() + e.getY() - y0;
                        dX = ((int) (dX / ActivityMain.gridSize)) * ActivityMain.gridSize;
                        dY = ((int) (dY / ActivityMain.gridSize)) * ActivityMain.gridSize;
                        if (dX < 0) dX = 0;
                        if ( (dX+ getWidth()) > ((View) getParent()).getWidth())
                            dX = ((((View) getParent()).getWidth() - getWidth())/ActivityMain.gridSize)*ActivityMain.gridSize;

                        if (dY < 0) dY = 0;
                        io.x=(int) dX;
                        io.y=(int) dY;
                        // A zero-duration animation moves the view at once while io.x and io.y
                        // keep the stored position in step.
                        animate().x((float) dX).y((float) dY).setDuration(0).start();
                    }
                    break;

                case MotionEvent.ACTION_UP:
                    // On release the panel height is recalculated and the final position is
                    // written to the database.
                    ActivityMain.reCalculatePanelHeight(-1);
                    ClassDatabase database = new ClassDatabase(context_);
                    database.updateSecurityButtonPosition(io.ID, this.getX(), this.getY());
                    long clickDuration = Calendar.getInstance().getTimeInMillis() - startClickTime;
                    isPushed = false;
                    if (clickDuration < MAX_CLICK_DURATION)
                    {
                        Class_IO_settings classIO = new Class_IO_settings(context_);
                        classIO.showDialogSecurityButtonSetting(this);
                    }
                    break;
            }
            // Keeps the panel's scroll view from taking over the gesture, so the drag reaches this
            // view.
            ActivityMain.SV_panels.requestDisallowInterceptTouchEvent(true);
            return true;
        }else{

            // Run mode: a disabled button ignores the touch, but the event still goes on to the
            // base view below.
            if(!isDisabled) {
                // when the view (button) is pushed display the image with the pushed image
                double x = 0, y=0;
                switch (e.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        isPushed = true;
                        lastDownButtonTime=Calendar.getInstance().getTimeInMillis();  // save the current time, to check if the is pressed for some seconds
                        longClickEventExecuted=false;
                        // With no password and a known server the value toggles at once on
                        // touch-down; with a password the toggle is left to showKeyboard on
                        // ACTION_UP.
                        if((io.password.length()==0)  & (ActivityMain.getServerByID(io.serverID)!=null)){
                            if(buttonValue!=1.0) buttonValue = 1.0;
                            else buttonValue = 0;
                            sendCommandToArduino();
                        }

                        this.invalidate();
                        break;

                    case MotionEvent.ACTION_MOVE:
                        // A long press counts only when password changing is enabled
                        // (changePasswordState 1), the finger is still inside the view and the
                        // delay has passed; the flag limits it to once per press.
                        if (isPushed &io.changePasswordState==1& !longClickEventExecuted) {
                            x = e.getX();
                            y = e.getY();
                            if ((((x > 0) & (x < getWidth())) &
                                    ((y > 0) & (y < getHeight()))) &  (Calendar.getInstance().getTimeInMillis() > (lastDownButtonTime + ActivityMain.longClickButtonMillis))){
                                invalidate();
                                longClickEventExecuted=true;
                                showKeyboardToChangePassword();
                            }
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        isPushed = false;

                        // After a long press the normal password prompt is skipped; with no
                        // password set, showKeyboard returns without toggling, so the touch-down
                        // toggle is not repeated.
                        if(!longClickEventExecuted)  showKeyboard();
                        longClickEventExecuted=false;

                        this.invalidate();
                        break;
                }
            }
            // Returning false for a hidden button lets the touch pass through to the views
            // underneath.
            if(isHidden) return false;
            return super.onTouchEvent(e);
        }
    }

    /**
     * io.type decides when the password is needed: type 0 asks only while the value is 0
     * (switching on), type 1 only while it is 1 (switching off), type 2 always; other types toggle
     * freely.
     */
    private void showKeyboard(){
        if(ActivityMain.getServerByID(io.serverID)==null) return;

        if(io.password.length()>0){
            boolean ok=true;

            // decides when the password is required, depending on the button type
            switch (io.type){
                case 0:  if(buttonValue==0) ok=false; break;
                case 1:  if(buttonValue==1) ok=false; break;
                case 2:  ok=false; break;
            }


            if(ok){
                if(buttonValue!=1.0) buttonValue = 1.0;
                else buttonValue = 0.0;
                sendCommandToArduino();
                return;
            }
            // The value is toggled and sent only from the callback, after a correct code has been
            // entered.
            ClassEnterPasswordOld classPassword=new ClassEnterPasswordOld(context_, io.password, new ClassEnterPasswordOld.PasswordCallbackInterface() {
                @Override
                public void onCorrectCode(String code) {
                    if(buttonValue!=1.0) buttonValue = 1.0;
                    else buttonValue = 0;
                    sendCommandToArduino();
                }
            });
            classPassword.show();
        }
    }

    /**
     * In change mode the callback receives the new code, which is stored both in io and in the
     * database.
     */
    private void showKeyboardToChangePassword(){
        ClassEnterPasswordOld enterPass=new ClassEnterPasswordOld(context_, io.password, new ClassEnterPasswordOld.PasswordCallbackInterface() {
            @Override
            public void onCorrectCode(String code) {
                ClassDatabase database=new ClassDatabase(context_);
                io.password=code;
                database.updateSecutityButtonPassword(io.ID,code);
            }
        });
        enterPass.changePassword=true;
        enterPass.show();
    }


    ////////////////////////////////////////////////////////////////////////////////////////
    //////// Update PIN value
    ///////////////////////////////////////////////////////////////////////////////////////
    private void sendCommandToArduino(){

        // Modes 300, 500 and 1002 send the value rounded to a whole number, modes 100 and 1001
        // send it as a decimal string; any other mode sends nothing.
        switch (io.pinMode){
            case 300:
            case 500:
            case 1002:  {
                long pinValue=Math.round(buttonValue);
                String command=pinValue+"";
                ActivityMain.setPinValue(io.serverID,io.pinMode,io.pin,pinValue,command);
                break;
            }
            case 100:
            case 1001:{
                String command= ActivityMain.doubleToString(buttonValue);
                ActivityMain.setPinValue(io.serverID,io.pinMode,io.pin,buttonValue,command);
                break;
            }
        }
    }


    /**
     * Like sendCommandToArduino, but it uses the command's own server, pin mode, pin and value,
     * and mode 500 is not handled.
     */
    private void sendCommand(ClassCommand command){

        double pinValue=command.commandValue;

        switch (command.pinMode){
            case 100:
            case 1001:{
                String commandText= ActivityMain.doubleToString(pinValue);
                ActivityMain.setPinValue(command.serverID,command.pinMode,command.pin,pinValue,commandText);
                break;
            }
            case 300:
            case 1002:  {
                long pinValueLong=Math.round(pinValue);
                String commandText=pinValueLong+"";
                ActivityMain.setPinValue(command.serverID,command.pinMode,command.pin,pinValueLong,commandText);
                break;
            }
        }
    }



    /**
     * Returns 0 when no disable pin is set; ThingSpeak servers are read from analog virtual memory
     * whatever the mode, and the result is truncated to an int.
     */
    private int getDisabledValue(){
        double value=0;
        if(io.disabledPinMode==-1) return 0;
        if(disableServerType==ActivityServers.SERVER_TYPE_THINGSPEAK){
            value=ActivityMain.getArduinoAnalogVirtualmemoryValue(io.disabledPin,io.disabledServerID);
        }else{
            switch (io.disabledPinMode){
                case 0:  //digitl
                    value= ActivityMain.getArduinoDigitalPinValue(io.disabledPin,io.disabledServerID);
                    break;
                case 1: //virtual digital
                    value= ActivityMain.getArduinoDigitalVirtualMemoryValue(io.disabledPin,io.disabledServerID);
                    break;
                case 2: //virtual analog
                    value= ActivityMain.getArduinoAnalogVirtualmemoryValue(io.disabledPin,io.disabledServerID);
                    break;
            }
        }
        return (int) value;
    }



    /**
     * Same reading rules as getDisabledValue, applied to the button's own pin and server.
     */
    private int getPinValue(){
        double value=0;
        if(io.pinMode==-1) return 0;

        if(servertype==ActivityServers.SERVER_TYPE_THINGSPEAK){
            value=ActivityMain.getArduinoAnalogVirtualmemoryValue(io.pin,io.serverID);
        }else{
            switch (io.pinMode){
                case 0:   //digital
                    value= ActivityMain.getArduinoDigitalPinValue(io.pin,io.serverID);
                    break;
                case 1: //digital virtual
                    value= ActivityMain.getArduinoDigitalVirtualMemoryValue(io.pin,io.serverID);
                    break;
                case 2: //analog virtual
                    value= ActivityMain.getArduinoAnalogVirtualmemoryValue(io.pin,io.serverID);
                    break;
            }
        }
        return (int) value;
    }




    /////////////// LIFE PLUSE
    @Override
    public void lifePulse() {
        // get the input pin value and check the status

        ///// to change the pushed button status
        double pinValue1 =  ActivityMain.getPinValue(io.serverID,io.pinMode,io.pin);
        // Acts only when the pin reading changes; a reading of 1 turns the button on and any other
        // value turns it off.
        if(pinValue1!=pinValueOld){
            if( pinValue1==1) buttonValue=1; else buttonValue=0;
            pinValueOld=pinValue1;
            invalidate(); // refresh
            // test if it is need to send something to the server. This can happen only if the is changed
            if(buttonValue!=buttonValueOld) checkCommands();
            buttonValueOld=buttonValue;
        }

        //////// to test the is disable button status
        double pinValue2 = ActivityMain.getPinValue(io.disabledServerID,io.disabledPinMode,io.disabledPin);
        // Disable pin values: 1 disables the button, 2 hides it, and any other value enables and
        // shows it.
        if(pinValue2!=disabledPinValueOld){
            if(pinValue2==1) isDisabled=true;  else isDisabled=false;
            if(pinValue2==2) isHidden=true;  else isHidden=false;
            disabledPinValueOld=pinValue2; invalidate(); // refresh
            if (isHidden & (!ActivityMain.editMode))  setVisibility(View.INVISIBLE);   else setVisibility(View.VISIBLE);
        }

    }

    /**
     * compareState 0 sends the command when the button turns on and 1 when it turns off; commands
     * with other states are ignored.
     */
    private void checkCommands(){

        if(io.commandsList.size()==0) return;

        for (int i=0;i<io.commandsList.size();i++){
            ClassCommand command=io.commandsList.get(i);
            switch (command.compareState){
                case 0: {
                    if(buttonValue==1) sendCommand(command);
                    break;
                }
                case 1: {
                    if(buttonValue==0) sendCommand(command);
                    break;
                }
            }
        }
    }


    @Override
    public void onDisconnect(int serverID) {
        // when the server is disconnected test if this object is using this server and make the  decisions
        if(serverID==0 || serverID==io.serverID){
            isHidden=false;
            isDisabled=false;
            buttonValue=0;
            this.invalidate(); // refresh
        }
    }

    @Override
    public void onConnect() {

    }

    /////////// Information functions   ///////////
    @Override
    public String getInfoSMS() {
        // The text is "reference= Unlocked" or "Locked" only when returnInfo is 1; " Disconnected"
        // is added when the server is not found.
        String smsText="";
        if(io.returnInfo ==1){
            String value=buttonValue==1? "Unlocked":"Locked";
            smsText=io.reference+"= "+value;
        }

        ClassServer server=ActivityMain.getServerByID(io.serverID);
        if(server==null) smsText+=" Disconnected";
        return smsText;
    }

    @Override
    public void onDelete() {
        ClassDatabase database=new ClassDatabase(context_);
        database.deleteSecurityButton(io.ID);
        RelativeLayout parentLayout=(RelativeLayout)this.getParent();
        parentLayout.removeView(this);
    }

    @Override
    public ArrayList<String> getInfoCommand(int serverID, int file) {
        ArrayList<String> commandArray=new ArrayList<>();
        // Up to two strings are returned, one for the button pin and one for the disable pin, each
        // only for the matching server.
        if(serverID==io.serverID && infoCommand.length()>0) commandArray.add(infoCommand);
        if(serverID==io.disabledServerID && infoCommandDisabled.length()>0) commandArray.add(infoCommandDisabled);
        return commandArray;
    }


    @Override
    public boolean clearServer(int serverID, int action) {
        // Returns true only when the widget was deleted; with action 0 it stays on the panel with
        // serverID -1, so onDraw shows the no-server icon.
        if(serverID!=io.serverID) return false;
        io.serverID=-1;
        ClassDatabase database=new ClassDatabase(context_);
        database.clearSecurityButtonServerID(io.ID);

        switch (action){
            case 0:{
                database.clearSecurityButtonServerID(io.ID);
                return false;
            }
            default:{
                database.deleteSecurityButton(io.ID);
                this.onDelete();   // remove the view from layout
                return true;
            }
        }
    }

    @Override
    public void setViewOrder(int order, ClassDatabase database) {
        // Keeps the in-memory order and the database row in step.
        io.viewOrder=order;
        database.updateSecurityButton_viewOrder(io.ID,io.viewOrder);
    }

    @Override
    public int getViewOrder() {
        return io.viewOrder;
    }

    // save the view to the database for new panel
    @Override
    public void saveToPanel(ClassDatabase database) {
        database.insertSecurityButton(io);
    }

    @Override
    public View cloneOfWidget(ClassDatabase database) {
        View view=null;
        try {
            ClassComponentSecurityButton io_clone=(ClassComponentSecurityButton) io.clone();
            io_clone.panelID=ActivityMain.getActivePanelID();
            long newID=database.insertSecurityButton(io_clone);
            if(newID>0){
                io_clone.ID=(int)newID;
                view=(View) new CustomView_securityButton(context_, io_clone);
            }
        } catch (CloneNotSupportedException e) {
        }
        return view;
    }


    @Override
    public int getServerID() {  return io.serverID;  }

    @Override
    public int getDatabaseID() {
        return io.ID;
    }

    // show the properties window
    @Override
    public void showSettingsWindow() {
        // Opens the same settings dialog as a short tap in edit mode.
        Class_IO_settings classButtonSettings=new Class_IO_settings(context_);
        classButtonSettings.showDialogSecurityButtonSetting(this);
    }

    @Override
    public int getType() {
        return 2600;
    }

}
