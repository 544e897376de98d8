package com.lorvovik.virtuino;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.Calendar;

/**~
 * This class is a custom view used for view digital input component. It inherits the CustomView_base
 */
@SuppressLint("ClickableViewAccessibility")
public class CustomView_digital_input extends CustomView_base implements View.OnClickListener {

    Resources res;
    public ClassComponentDigitalInput io; //the object that contains all the information for the digital component
    private Context context_;
    Bitmap bitmap_ON,bitmap_OFF,bitmap_disabled; //the images used to show the view when is on off or disabled
    Bitmap bitmap_animation[]=new Bitmap[4];    // the images that shown on animation
    private Paint paint;
    Paint paintFrame;
    /**
     * The value -1655666556 is only a start value that no real led state (1, 0, -1, -2) equals. It
     * makes the first pulse count as a change.
     */
    private int ledValue=-1,ledValueOld = -1655666556; // the current and old state of the view
    /**
     * This start value only needs to differ from a real first reading, so that the state is
     * evaluated on the first pulse.
     */
    private double pinValueOld=0.0002382;
    int animationPosition=0;
    Bitmap bitmap_no_server;
    boolean drawFrame=false; // true if the view size equals the minimum values that defined in activity main
    String contentDescription;
    /**
     * These hold the millisecond time of the last ON (_1) and OFF (_2) email or SMS. They are
     * compared against io.delayON and io.delayOFF, which are in seconds.
     */
    long dateOfLastSendSMS_1=0,dateOfLastSendSMS_2=0,dateOfLastSendEmail_1=0,dateOfLastSendEmail_2=0; //used to limit sms messages and email sending
    ClassLedState stateON=null,stateOFF=null,stateHidden=null; //objects that defines the state of the digital input (on off hidden)

    int servertype=0; //type of the main server
    int animationStatus=0;
    int animationCount=0;
    boolean delayOnConnectSMS_Email=false, delayOnConnectAlarm=false; //a boolean used to prevent sms, alarm an email messages in some milliseconds after the connection with server
    int hideServertype=0;
    String infoCommand="";
    /**
     * Constructor method
     * @param context_ Activity context
     * @param io An object of ClassComponentDigitalInput that contains all the information for the digital component that will be showm to the user
     */
    public CustomView_digital_input(Context context_,ClassComponentDigitalInput io)
     {
         super(context_);
         super.setClickable(true);
         this.setOnClickListener(this);
         this.io=io;
         this.context_=context_;
         res=getResources();
         bitmap_no_server = BitmapFactory.decodeResource(res, R.drawable.icon_server_error); //load the bitmaps from resources
         setX((float) io.x);setY((float) io.y); // set the position of the view on the panel
         initPaints();
         setSettings();
    }

    @Override
    public void setSettings() {
        // ledStatesList must hold at least three entries, in the order ON, OFF, HIDDEN. The isOn,
        // isOff and isLedHidden methods dereference these states without null checks.
        stateON=io.ledStatesList.get(0);
        stateOFF=io.ledStatesList.get(1);
        stateHidden=io.ledStatesList.get(2);
        ClassDatabase db=new ClassDatabase(context_);
        servertype=db.getServerType(io.serverID);
        hideServertype=db.getServerType(io.hideServerID);
        setX((float) io.x);setY((float) io.y); // set the position of the view on the panel
        bitmap_disabled=null;
        if (io.colorSet!=-1) //if the preloaded led images are used
        {
            try {bitmap_ON  = BitmapFactory.decodeResource(res, ClassImages.leds[io.colorSet][0]);} catch (OutOfMemoryError e){bitmap_ON=null;}
            try {bitmap_OFF = BitmapFactory.decodeResource(res, ClassImages.leds[io.colorSet][1]);} catch (OutOfMemoryError e){bitmap_OFF=null;}
            // Preloaded sets longer than six entries carry a dedicated disabled image at index 6.
            // Otherwise the OFF image doubles as the disabled image.
            if (ClassImages.leds[io.colorSet].length>6)
                try {bitmap_disabled  = BitmapFactory.decodeResource(res, ClassImages.leds[io.colorSet][6]);} catch (OutOfMemoryError e){bitmap_disabled=null;}
            if (bitmap_disabled==null)
            try {bitmap_disabled  = BitmapFactory.decodeResource(res, ClassImages.leds[io.colorSet][1]);} catch (OutOfMemoryError e){bitmap_disabled=null;}
        }
        else //load the user selected images
        {
            bitmap_ON=io.imageON;
            bitmap_OFF=io.imageOFF;
            bitmap_disabled= io.imageDisable;
        }

        double ratio=1;
        // The height follows the ON image's aspect ratio. For example, with size=40 and a 2:1
        // image, dx=40 and dy=20. Without an ON image the ratio is 1.
        if (bitmap_ON!=null) ratio=((double)bitmap_ON.getWidth())/((double)bitmap_ON.getHeight());

        int dx=io.size;
        // The width is raised to at least 10 and the height to at least 4, so createScaledBitmap
        // never receives a zero or negative size.
        if (io.size<10) dx=10; // fix erroneous size
        int dy=(int) (((double)io.size)/ratio);
        if (dy<4) dy=4; //fix erroneous size

        // the view keeps at least the minimum size, the images keep their own size
        int viewDX=dx, viewDY=dy;
        // The view is enlarged to the panel minimum so it stays touchable, but the images keep dx
        // by dy and are drawn from the top-left corner.
        if (viewDX<ActivityMain.minViewDX) viewDX=ActivityMain.minViewDX;
        if (viewDY<ActivityMain.minViewDY) viewDY=ActivityMain.minViewDY;
        RelativeLayout.LayoutParams lparam= new RelativeLayout.LayoutParams(viewDX,viewDY);
        setLayoutParams(lparam);

        // The frame flag is set when either side was raised to, or already equals, the minimum.
        if (viewDX==ActivityMain.minViewDX || viewDY==ActivityMain.minViewDY) drawFrame=true; else drawFrame=false;
        // load ON  OFF and animation images
        try {
            bitmap_ON = bitmap_ON != null ? Bitmap.createScaledBitmap(bitmap_ON, dx, dy, false) : bitmap_ON;
        } catch (OutOfMemoryError e) {
            bitmap_ON=null;
        }
        try {
            bitmap_OFF = bitmap_OFF != null ? Bitmap.createScaledBitmap(bitmap_OFF, dx, dy, false) : bitmap_OFF;
        } catch (OutOfMemoryError e) {
            bitmap_OFF=null;
        }
        try {
            bitmap_disabled = bitmap_disabled != null ? Bitmap.createScaledBitmap(bitmap_disabled, dx, dy, false) : bitmap_disabled;
        } catch (OutOfMemoryError e) {
            bitmap_disabled=null;
        }
        try {
            // The no-server icon is scaled to about a quarter of the width. For example, dx=40
            // gives an 11 by 11 icon.
            bitmap_no_server = bitmap_no_server != null ? Bitmap.createScaledBitmap(bitmap_no_server, dx/4+1, dx/4+1, false) : bitmap_no_server;
        } catch (OutOfMemoryError e) {
            bitmap_no_server=null;
        }
        try {
            if (io.animation==1)
            {
                if (io.colorSet!=-1)
                {
                    bitmap_animation[0]  = BitmapFactory.decodeResource(res, ClassImages.leds[io.colorSet][2]);
                    bitmap_animation[1]  = BitmapFactory.decodeResource(res, ClassImages.leds[io.colorSet][3]);
                    bitmap_animation[2]  = BitmapFactory.decodeResource(res, ClassImages.leds[io.colorSet][4]);
                    bitmap_animation[3]  = BitmapFactory.decodeResource(res, ClassImages.leds[io.colorSet][5]);
                    animationCount=4;
                }
                else
                 {
                    // User animation frames are packed into consecutive slots, so animationCount
                    // equals the number of non-null images and the frames cycle without gaps.
                    animationCount=0;
                    if (io.imageAnimation1!=null)
                    {
                        bitmap_animation[animationCount]= io.imageAnimation1;
                        animationCount++;
                    }
                    if (io.imageAnimation2!=null)
                    {
                        bitmap_animation[animationCount]= io.imageAnimation2;
                        animationCount++;
                    }
                    if (io.imageAnimation3!=null)
                    {
                        bitmap_animation[animationCount]= io.imageAnimation3;
                        animationCount++;
                    }
                    if (io.imageAnimation4!=null)
                    {
                        bitmap_animation[animationCount]= io.imageAnimation4;
                        animationCount++;
                    }
                }

                bitmap_animation[0] = bitmap_animation[0] != null ? Bitmap.createScaledBitmap(bitmap_animation[0], dx, dy, false) : null;
                bitmap_animation[1] = bitmap_animation[1] != null ? Bitmap.createScaledBitmap(bitmap_animation[1], dx, dy, false) : null;
                bitmap_animation[2] = bitmap_animation[2] != null ? Bitmap.createScaledBitmap(bitmap_animation[2], dx, dy, false) : null;
                bitmap_animation[3] = bitmap_animation[3] != null ? Bitmap.createScaledBitmap(bitmap_animation[3], dx, dy, false) : null;
                animationPosition=0;
            }
        } catch (OutOfMemoryError e) {
            // Any out-of-memory error while loading animation frames also drops the ON, OFF and
            // disabled images, so the view draws nothing until setSettings runs again.
            bitmap_disabled=null;  bitmap_ON=null;  bitmap_OFF=null;
            bitmap_animation[0] =null;bitmap_animation[1] =null;bitmap_animation[2] =null;bitmap_animation[3] =null; animationCount=0;
        }

        // Fewer than two frames cannot animate, so animation is switched off. The ON image is then
        // drawn instead.
        if (animationCount<2) io.animation=0;
        // Visibility here follows the last computed state. lifePulse below then re-applies the
        // hide pin and the led rules.
        if (ledValue==ClassLedState.LED_HIDE) isHidden=true; else isHidden=false;
        if (isHidden)
        {
            setVisibility(View.INVISIBLE);
        }
        else    setVisibility(View.VISIBLE);
        infoCommand= ActivityMain.getInfoCommandByPinMode(io.pinMode,io.pin);
        lifePulse();  //update the view with the current pin values
        invalidate();
    }

    /**
     * The method used to initialize the drawing paints
     */
    public void initPaints() {
        paintFrame= new Paint(); paintFrame.setColor(Color.parseColor("#FFFFFF"));  paintFrame.setStrokeWidth(PublicVoids.dpToPx(ActivityMain.widgetEditFrameWidth) );
        paint=new Paint();paint.setAntiAlias(true);
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (ledValue==1) //draw the image on position
        {
            if (io.animation==0)
            {
                if (bitmap_ON!=null) canvas.drawBitmap(bitmap_ON, 0 , 0, paint);
            }
            else
            {
                // animationPosition is kept below animationCount by the runnable and reset in
                // setSettings.
                if (bitmap_animation[animationPosition]!=null) canvas.drawBitmap(bitmap_animation[animationPosition], 0 , 0, paint);
            }
        }
        else if (ledValue==0)
        {
            if (bitmap_OFF!=null) canvas.drawBitmap(bitmap_OFF, 0 , 0, paint);
        }
        else
        {
            if (bitmap_disabled!=null) canvas.drawBitmap(bitmap_disabled, 0 , 0, paint);
        }

        // A serverID below 1 means no server is assigned, for example after clearServer sets it to
        // -1. In that case the error icon is overlaid.
        if (io.serverID<1)   canvas.drawBitmap(bitmap_no_server, 0 , 0, paint);

        if (ActivityMain.editMode) //draw a frame to show the exact view limits on the panel
        {
            // The selection is compared by child index, so it relies on this view's position in
            // the parent layout.
            int panelIndex=((RelativeLayout)this.getParent()).indexOfChild(this);
            if (ActivityMain.selectedView==panelIndex) paintFrame.setColor(Color.parseColor("#FF0000"));
            else                    paintFrame.setColor(Color.parseColor("#FFFFFF"));
            canvas.drawLine(0, 0, getWidth() , 0, paintFrame);  // the top line
            canvas.drawLine(getWidth()-1, 0, getWidth()-1 , getHeight()-1, paintFrame); //the right line
            canvas.drawLine(0, getHeight()-1, getWidth()-1 , getHeight()-1, paintFrame); // the bottom line
            canvas.drawLine(0, 0, 0 , getHeight(), paintFrame); // the left line
        }

    }


    private final static int MAX_CLICK_DURATION = 300;  //the duration that consider the click action
    private double dX,dY;  //temp values used for panel move
    private double x0, y0; //temp values used for panel move
    long startClickTime;  // used to define click action
    boolean clickDown=false; //a boolean to indicate that user has clicked the view

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (ActivityMain.editMode==true)    // if is on edit mode
        {
            switch (event.getAction() )
            {
                case MotionEvent.ACTION_DOWN :  //when the finder touches the screen
                {
                    startClickTime = Calendar.getInstance().getTimeInMillis();
                    if (!clickDown) clickDown=true; //this is used to know that user actually clicked this view
                    x0 =event.getX();  // save the temp values
                    y0 = event.getY();
                    ActivityMain.setSelectedView(this);
                    break;
                }
                case MotionEvent.ACTION_MOVE :  //if the finger is moving by touching the view
                {
                    long clickDuration = Calendar.getInstance().getTimeInMillis() - startClickTime;
                    // Dragging starts only after startMoveDelay ms. Shorter presses are left as
                    // clicks.
                    if (clickDuration>CustomView_base.startMoveDelay) // if finger is moving for a while then it moves the panel
                    {
                        dX =getX() + event.getX() - x0;// calculate temp values
                        dY = getY() + event.getY() - y0;

                        // The position snaps down to the grid. For example, with gridSize=10, 57
                        // becomes 50. It is also clamped to the left, top and right edges of the
                        // parent, but not to the bottom, because the panel height is recalculated
                        // on release.
                        dX =  ((int) (dX/ActivityMain.gridSize)  *ActivityMain.gridSize);
                        dY =  ((int) (dY/ActivityMain.gridSize) * ActivityMain.gridSize) ;
                        if (dX<0) dX=0;
                        if (dX+getWidth()>((View)this.getParent()).getWidth()) dX=((( (View)this.getParent()).getWidth()-getWidth())/ ActivityMain.gridSize)* ActivityMain.gridSize;
                        if (dY<0) dY=0;
                        io.x=dX;
                        io.y=dY;
                        animate().x((float)dX).y((float)dY).setDuration(0).start();
                    }
                    break;
                }
                case MotionEvent.ACTION_UP :
                {
                    ActivityMain.reCalculatePanelHeight(-1); // update the panel height
                    ClassDatabase db=new ClassDatabase(context_); // update the view to database
                    // The position is saved on every release, even after a plain click.
                    db.updateDigIOPosition(io.ID,getX(),getY());
                    long clickDuration = Calendar.getInstance().getTimeInMillis() - startClickTime;
                    clickDown=false;
                    // A release within 300 ms of the press opens the settings dialog instead of
                    // being treated as a move.
                    if(clickDuration < MAX_CLICK_DURATION) { //if the user had click the view
                        Class_IO_settings setwin=new Class_IO_settings(context_);
                        setwin.showDialogDigitalInput_setting(this);
                    }
                    break;
                }
            }
            // This stops the panel scroll view from taking over the gesture while the view is
            // being dragged in edit mode.
            ActivityMain.SV_panels.requestDisallowInterceptTouchEvent(true); //disable scroll view to manage the move of view
            return true;
        }
        return false;
    }




    /**~
     * Compares the given value with the values that defines that led status (ON)
     */
    boolean isOn(double value)
    {
        switch (stateON.compareType)
        {
            case 0:
                if (value==stateON.compareValue1) return true;
                break;
            case 1:
                if (value>stateON.compareValue1) return true;
                break;
            case 2:
                if (value<stateON.compareValue1) return true;
                break;
            case 3:
                // Type 3 is an inclusive range from compareValue1 to compareValue2. Type 4 is the
                // outside of that range, with both ends excluded. Unknown types never match.
                if (value>=stateON.compareValue1 & value<=stateON.compareValue2) return true;
                break;
            case 4:
                if (value<stateON.compareValue1 || value>stateON.compareValue2) return true;
                break;
        }
        return false;
    }

    /**~
     * Compares the given value with the values that defines that led status (OFF)
     */
    boolean isOff(double value)
    {
        switch (stateOFF.compareType)
        {
            case 0:
                if (value==stateOFF.compareValue1) return true;
                break;
            case 1:
                if (value>stateOFF.compareValue1) return true;
                break;
            case 2:
                if (value<stateOFF.compareValue1) return true;
                break;
            case 3:
                if (value>=stateOFF.compareValue1 & value<=stateOFF.compareValue2) return true;
                break;
            case 4:
                if (value<stateOFF.compareValue1 || value>stateOFF.compareValue2) return true;
                break;

        }
        return false;
    }

    /**~
     * Compares the given value with the values that defines that led status (HIDDEN)
     */
    boolean isLedHidden(double value)
    {
        switch (stateHidden.compareType)
        {
            case 0:
                if (value==stateHidden.compareValue1) return true;
                break;
            case 1:
                if (value>stateHidden.compareValue1) return true;
                break;
            case 2:
                if (value<stateHidden.compareValue1) return true;
                break;
            case 3:
                if (value>=stateHidden.compareValue1 & value<=stateHidden.compareValue2) return true;
                break;
            case 4:
                if (value<stateHidden.compareValue1 || value>stateHidden.compareValue2) return true;
                break;

        }
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        animationRunnable=null;
    }

    private double getHiddenValue()
    {
        double value=0;
        if(hideServertype==ActivityServers.SERVER_TYPE_THINGSPEAK)
        {
            value= ActivityMain.getArduinoAnalogVirtualmemoryValue(io.hidePin,io.hideServerID);
        }
        else
        {
            switch (io.hidePinMode)
            {
                case 0: value= ActivityMain.getArduinoDigitalPinValue(io.hidePin,io.hideServerID); break;
                case 1: value= ActivityMain.getArduinoDigitalVirtualMemoryValue(io.hidePin,io.hideServerID); break;
                case 2: value= ActivityMain.getArduinoAnalogVirtualmemoryValue(io.hidePin,io.hideServerID); break;
                default: value=1/10000000.0;
            }
        }
        // The no-value sentinel is reported as 0.
        if(value==1/10000000.0) value=0;
        return value;
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void lifePulse() {
        // A negative hidePinMode disables the hide rule. Otherwise, while the hide pin equals
        // hideValue, the view is hidden and the rest of the pulse is skipped. This means no state
        // change, notification or command happens while it is hidden. In edit mode the view stays
        // visible, so it can still be selected.
        if (io.hidePinMode>=0)
        {
            double value= ActivityMain.getPinValue(io.hideServerID, io.hidePinMode, io.hidePin);
            if (value==io.hideValue)
            {
                if (!isHidden)
                {
                    isHidden=true;
                    if (!ActivityMain.editMode) setVisibility(View.INVISIBLE);
                }
                return;
            }
            else
            if (isHidden) {
                isHidden = false;
                setVisibility(View.VISIBLE);
            }
        }


        boolean validValue=true;
        double value=ActivityMain.getPinValue(io.serverID, io.pinMode, io.pin);
        // A pin value exactly equal to 1/10000000.0 means no reading is available. It is shown as
        // 0, but validValue=false stops the notifications below from firing for this pulse.
        if (value==1/10000000.0) {value=0;validValue=false;}
        // The led state is only re-evaluated when the raw pin value changes. ON is tested first,
        // then OFF, then HIDDEN, so overlapping rules resolve in that order. A value that matches
        // none gives -1, which is drawn with the disabled image.
        if (value!=pinValueOld)
        {
            if (isOn(value)) ledValue=ClassLedState.LED_ON;
            else if (isOff(value)) ledValue=ClassLedState.LED_OFF;
                 else if (isLedHidden(value)) ledValue=ClassLedState.LED_HIDE; else ledValue=ClassLedState.LED_DISABLED;
        }


        boolean showLed=false;
        // ledValueOld keeps the state from the previous pulse. Email, alarm, commands and
        // animation only run on a transition, never on a repeated state.
        if (ledValue!=ledValueOld)
        {
            if (ledValue==ClassLedState.LED_HIDE) isHidden=true; else isHidden=false;
            if (isHidden)   setVisibility(View.INVISIBLE); else setVisibility(View.VISIBLE);
            showLed=true;
            invalidate();
            // On an invalid reading, the view still redraws but returns before the notification
            // block. In that case ledValueOld and pinValueOld are not updated, so the next
            // valid reading is still seen as a change.
            if (!validValue) return;     //do not send sms or email if the led did not initialize
        }
        else showLed=false;

         // for ON OFF email state
        if (showLed)    //if that led status has changed
        {
            /////////////// email ///////////////
            if (ActivityMain.getEmailSendState() & io.sendEmailState==1 & !delayOnConnectSMS_Email)
            {
                long currentTimeStamp=0;
                currentTimeStamp= Calendar.getInstance().getTimeInMillis();
                // The ON and OFF timers are separate. For example, with delayON=60, a second ON
                // email within 60000 ms of the last one is suppressed, while an OFF email can
                // still be sent in that window.
                long delaySendOff=currentTimeStamp-dateOfLastSendEmail_2;
                long delaySendOn=currentTimeStamp-dateOfLastSendEmail_1;
                // Single & is used on booleans, so every operand is evaluated. There are no side
                // effects here, so the result is the same as with &&.
                if ((delaySendOn>io.delayON*1000)  & (ledValue==1) & (io.off_to_on==1))
                {
                    ActivityMain.sendWidgetEmail("",io.name + "= ON");
                    dateOfLastSendEmail_1=  Calendar.getInstance().getTimeInMillis();
                }
                else if ((delaySendOff>io.delayOFF*1000)  &  (ledValue==0) & (io.on_to_off==1))
                {
                    ActivityMain.sendWidgetEmail("",io.name + "= OFF");
                    dateOfLastSendEmail_2=  Calendar.getInstance().getTimeInMillis();
                }
            }

            /////////////// alarm ///////////////
            if (ActivityMain.getAlarmSendState()  & io.alarmSwitch==1 & !delayOnConnectAlarm)
            {
                // alarmState selects which transition raises the alarm: 0 means entering ON, 1
                // means entering OFF. Other values raise nothing.
                if ((io.alarmState==0) & (ledValue==1))
                {
                    long currentTimeStamp= Calendar.getInstance().getTimeInMillis();
                    String alarmDescription=io.alarmDescription;
                    // An empty user description is replaced with the server name and the pin
                    // label.
                    if (alarmDescription.length()==0) alarmDescription=getAlarmInfo("ON");

                    ActivityMain.addAlarmNew(new ClassAlarmInfo(0, alarmDescription ,currentTimeStamp,io.serverID,io.pinMode,io.pin,io.alarmTime,io.alarmTheme,io.alarmOptions,io.alarmTheme,"","ON","",1));
                }
                else if ((io.alarmState==1) & (ledValue==0))
                {
                    long currentTimeStamp= Calendar.getInstance().getTimeInMillis();
                    String alarmDescription=io.alarmDescription;
                    if (alarmDescription.length()==0) alarmDescription=getAlarmInfo("OFF");

                    ActivityMain.addAlarmNew(new ClassAlarmInfo(0, alarmDescription ,currentTimeStamp,io.serverID,io.pinMode,io.pin,io.alarmTime,io.alarmTheme,io.alarmOptions,io.alarmTheme,"","OFF","",1));
                }
            }

            /////////////// COMMAND ///////////////
            if (io.commandsList.size()>0)
            {
                for (int c=0;c<io.commandsList.size();c++)
                {
                    ClassCommand command=io.commandsList.get(c);
                    // compareState maps to the led state the command fires on: 0 is ON, 1 is OFF,
                    // 2 is hidden (-2), 3 is disabled (-1). Every matching command runs, in list
                    // order.
                    switch (command.compareState)
                    {
                        case 0:
                            if (ledValue==ClassLedState.LED_ON) sendCommand(command);
                            break;
                        case 1:
                            if (ledValue==ClassLedState.LED_OFF) sendCommand(command);
                            break;
                        case 2:
                            if (ledValue==ClassLedState.LED_HIDE) sendCommand(command);
                            break;
                        case 3:
                            if (ledValue==ClassLedState.LED_DISABLED) sendCommand(command);
                            break;

                    }
                }
            }

            /////////
            if (io.animation==1 & ledValue==1)
            {
                // Animation is started only on the transition to ON. The runnable re-posts itself
                // every animationDelay ms, and it stops by itself once ledValue leaves 1 or
                // animation is turned off.
                new Handler().postDelayed(animationRunnable,100); //start animation thread
            }
            }
        ledValueOld =ledValue;
        pinValueOld=value;
    }

    private void sendCommand(ClassCommand command)
    {
        double newValue=command.commandValue,oldPinValue;
        if (command.valueSetState>0)
        {
            oldPinValue=ActivityMain.getPinValue(command.serverID,command.pinMode,command.pin);
        }
        else oldPinValue=1/10000000.0;

        // A negative valueSetState skips the command entirely. This check comes after the optional
        // pin read, which has no effect on the result.
        if (command.valueSetState<0) return;
        boolean send=false;
        switch (command.valueSetState)
        {
            case 0: newValue=command.commandValue;  send=true; break;
            // For example, old=8, commandValue=5, limitUp=10 gives 13, clamped to 10. If old is
            // already 10, nothing is sent.
            case 1: //increase up to limitUp
                    newValue=oldPinValue+command.commandValue;
                    if (newValue>command.limitUp) newValue=command.limitUp;
                    if (newValue!=oldPinValue)  send=true;
                    break;
            case 2://decrease down to limitDown
                    newValue=oldPinValue-command.commandValue;
                    if (newValue<command.limitDown) newValue=command.limitDown;
                    if (newValue!=oldPinValue)  send=true;
                    break;
            // When the pin was not read, oldPinValue is still the no-value sentinel, so that
            // sentinel is what gets re-sent.
            case 3://leave  value as is
                  newValue=oldPinValue;
                  send=true;
                  break;
        }
        if (!send) return;
        String strValue="";
        // Pin modes 100 and 1001 send a double. Modes 300, 500 and 1002 send a rounded integer,
        // for example 2.5 becomes 3. Any other mode sends nothing.
        switch (command.pinMode)
        {
            case 100:
            case 1001:
                strValue=ActivityMain.doubleToString(newValue);
                ActivityMain.setPinValue(command.serverID,command.pinMode,command.pin,newValue,strValue);
                break;
            case 300:
            case 500:
            case 1002:
                long  longValue=Math.round(newValue);
                strValue=""+longValue;
                ActivityMain.setPinValue(command.serverID,command.pinMode,command.pin,longValue,strValue);
                break;
        }
    }

    private String getAlarmInfo(String valueText)
    {
        String notificationText="";
        ClassDatabase db=new ClassDatabase(context_);
        String serverName=db.getServerName(io.serverID);
        notificationText=serverName+"\n";
        if (io.pinMode==0) notificationText=notificationText+"D"+io.pin+" = "+valueText; else notificationText=notificationText+" DV"+io.pin+" = "+valueText;
        return notificationText;
    }



    Runnable onConnectDelay=new Runnable() {
        @Override
        public void run() {
            delayOnConnectSMS_Email=false;
            delayOnConnectAlarm=false;
                }
    };




    @Override
    public void onConnect() {

        // Setting pinValueOld to a value that real pins are not expected to report forces the next
        // lifePulse to re-evaluate the led state.
        ledValue=0; pinValueOld=0.3454556;
        // Shifting the old state away from any of the real values 1, 0, -1 and -2 makes the next
        // pulse count as a transition. Because of this, reconnecting re-runs notifications and
        // commands for the current state.
        ledValueOld-=57;
        dateOfLastSendSMS_1=dateOfLastSendSMS_2=0;

        if (io.smsDisableOnConnect==0) delayOnConnectSMS_Email=false;
        else                          delayOnConnectSMS_Email=true;
        if (io.alarmDisableOnConnect==0) delayOnConnectAlarm=false;
        else                          delayOnConnectAlarm=true;
        // The flags block email and alarm sending for 5000 ms after connecting. onConnectDelay
        // clears them. If neither option is set, no delay is posted.
        if (delayOnConnectSMS_Email | delayOnConnectAlarm)        new Handler().postDelayed(onConnectDelay,5000);    //start delay thread
    }

    @Override
    public void onDisconnect(int serverID) {
        // A serverID of 0 means every server disconnected. The led is reset to OFF either way.
        if (serverID==0 | serverID==io.serverID)
        {
            ledValue=0;
            invalidate(); //refresh view
        }
    }

    /**~
     * Return the information used to identify the server pin (used for sending commands to server)
     * @param serverID - id of the server
     * @param errorCode @not_used
     */
    @Override
    public ArrayList<String> getInfoCommand(int serverID,int errorCode) {
        // A null result means another server; an empty list means no command for this pin.
        if (serverID!=io.serverID) return null;
        ArrayList<String>  list=new ArrayList<>();
        if (infoCommand.length()>0)
        {
            list.add(infoCommand);
        }
        return list;
    }


    public Runnable animationRunnable= new Runnable()
    {

        // stops when the animation is off or the led is not on

        @Override
        public void run() {
            if ((io.animation==1) & (ledValue==1))
            {
                animationPosition++;
                if (animationPosition>=animationCount) animationPosition=0;
                invalidate();
                new Handler().postDelayed(animationRunnable,io.animationDelay);
            }
        }
    };


    @Override
    public void onDelete() {
        try
        {
            ClassDatabase db=new ClassDatabase(context_);
            db.deleteDigIo(io.ID); // delete the view from database
            ((RelativeLayout)this.getParent()).removeView(this); // delete the view from panel
            animationRunnable=null;  //clear the animation runnable
        }
        catch (Exception ex){}
    }



    @Override
    public boolean  clearServer(int serverID,int deleteMode) {
        boolean ret=false;
        if (serverID==io.serverID)
        {
            // Clearing is applied in memory first. A deleteMode of 0 keeps the widget with no
            // server; any other deleteMode deletes it and returns true.
            io.serverID=-1;
            ClassDatabase db=new ClassDatabase(context_);
            if (deleteMode==0)    db.clearDigitalInputServerID(io.ID);
            else
            {
                db.deleteDigIo(io.ID);
                onDelete();
                ret=true;
            }


        }
       return ret;
    }

    @Override
    public void saveToPanel(ClassDatabase  db)
    {
        // The copy is saved with a fresh id and reset notification, alarm and command settings,
        // while it keeps the look, position and hide rule.
        db.insertDigIO(new ClassComponentDigitalInput(-1,0,0,"",io.type,io.tempValue,getX(),getY(),io.size,io.colorSet,0,0,0,60,60,0,0, io.animation,io.revert,1,0,0,"",0,1,-1,0,new ArrayList<ClassCommand>(),ClassLedState.getLedDefaultStates(),io.imageOFF ,io.imageON,io.imageDisable,io.imageAnimation1,io.imageAnimation2,io.imageAnimation3,io.imageAnimation4,io.animationDelay,io.description,io.alarmDisableOnConnect,io.smsDisableOnConnect,io.sendSmsState,io.sendEmailState, io.viewOrder,io.hideServerID,io.hidePinMode,io.hidePin,io.hideValue),1);
    }

    @Override
    public View cloneOfWidget(ClassDatabase db) {
        try {
            ClassComponentDigitalInput newClassComponentDigitalInput= (ClassComponentDigitalInput) io.clone();
            newClassComponentDigitalInput.panelID=ActivityMain.getActivePanelID();
            long ID= db.insertDigIO(newClassComponentDigitalInput,1);
            // The new view is only built when the database insert returned a positive id.
            // Otherwise null is returned.
            if (ID>0)
            {
                newClassComponentDigitalInput.ID=(int)ID;
                return new CustomView_digital_input(context_,newClassComponentDigitalInput) ;
            }
        }
        catch (CloneNotSupportedException e) {return null;}


        return null;
    }

    @Override
    public void setViewOrder(int value, ClassDatabase db) {
        io.viewOrder=value;
        db.updateDigIO_viewOrder(io.ID,io.viewOrder);
    }

    @Override
    public int getViewOrder() {
        return io.viewOrder;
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
        Class_IO_settings setwin=new Class_IO_settings(context_);
        setwin.showDialogDigitalInput_setting(this);
    }

    @Override
    public int getType() {
        return 100;
    }


}
