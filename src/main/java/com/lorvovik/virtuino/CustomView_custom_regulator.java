/*
 * A rotary knob widget for a panel. It draws a pre-rendered background, then a button bitmap
 * rotated in proportion to the current value between io.startValue and io.endValue, and optional
 * inactive and active arcs. Drags around the knob center are turned into value changes that
 * sendCommand pushes to the server through ActivityMain.setPinValue. setSettings builds the scaled
 * bitmaps, geometry and paints that onDraw and onTouchEvent rely on. In edit mode, touches instead
 * move the view on a grid, save its position and open the settings dialog on a short tap.
 * lifePulse polls the value pin and the disabled pin, and getInfoCommand supplies the read
 * commands those polls need.
 */
package com.lorvovik.virtuino;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * The click listener is registered only so the view is clickable; onClick does nothing, and
 * onTouchEvent does all gesture work.
 */
@SuppressLint("ClickableViewAccessibility")
public class CustomView_custom_regulator extends CustomView_base implements View.OnClickListener{
    /**
     * A time limit in milliseconds. In edit mode, a touch released sooner than this after
     * ACTION_DOWN opens the settings dialog as well as ending any drag.
     */
    private static final int MAX_CLICK_DURATION = 300;
    Paint paint;

    private Context context_;
    public ClassComponentCustomRegulator io;
    /**
     * bmpBorder and bmpButton start as io's bitmaps and are replaced by scaled copies.
     * bmpBackground is the frame rendered once by getbackground. bitmap_no_server is drawn while
     * no server is assigned.
     */
    private Bitmap bmpButton,bmpBorder,bmpBackground,bitmap_no_server;
    private int DX,DY;
    /**
     * x0/y0 hold the touch-down point. x_master, y_master, dx_master and dy_master are the
     * button's box in view pixels, used both for the drag hit test and for sizing the arcs.
     */
    private double x0,y0,dX, dY,x_master,y_master,dx_master,dy_master;
    Canvas c;
    RectF laserRect ;
    double centerX,centerY;
    int defaultRadius;
    Paint paintFrame,paintLaser,paintLaserDeactive;
    Rect valueArea,valueArea2;
    /**
     * analogValue is the value shown and sent. analogValueOld records the last value that was sent
     * or polled.
     */
    private double analogValue = 0,analogValueOld=-1;
    boolean drawFrame=false;
    int servertype=0;
    private boolean moveMaster=false;
    /**
     * The value span, which with rotationAngle turns radians of finger movement into value: 255
     * over 4.186 rad gives about 61 per radian.
     */
    private double valueRange=255;
    int disabledServertype=0;
    double textXpos,textYpos;
    boolean readPWM=true;
    String symbolText="";
    boolean isDisabled=false;
    /**
     * Starts at the same number that lifePulse refuses to copy into analogValue, so any other
     * first reading of the disabled pin counts as a change.
     */
    double disabledValueOld=0.0000001;
    int effeX=0,effeY=0,effeDX=0,effeDY=0;
    boolean drawLaser=true;
    double startAngle=0;
    /**
     * instumentAngle is the arc in degrees from startValue to endValue, and rotationAngle is the
     * same arc in radians; setSettings overwrites both from io.
     */
    double instumentAngle=240;
    double rotationAngle=4.186;

    String infoCommand="";
    String infoCommandDisabled="";

    boolean clickDown=false;
    long startClickTime=0;
    /**
     * The io field is still null here, so the position block is skipped, and setSettings is not
     * called, so no drawing state is built.
     */
    public CustomView_custom_regulator(Context context, AttributeSet attrs, ClassComponentAnalogOutput output) {
        super(context, attrs);
        super.setClickable(true);
        setOnClickListener(this);
        if (io != null) {
            setX(((float) io.x));
            setY(((float) io.y));
        }

    }
    /**
     * The working constructor: it keeps the context and component, loads the no-server icon, then
     * lets setSettings derive everything else.
     */
    public CustomView_custom_regulator(Context context_, ClassComponentCustomRegulator io) {
        super(context_);
        super.setClickable(true);
        setOnClickListener(this);

        this.context_=context_;
        this.io=io;
        this.bitmap_no_server = BitmapFactory.decodeResource(this.context_.getResources(), R.drawable.icon_server_error);
        this.valueArea=new Rect();
        this.valueArea2=new Rect();
        this.setSettings();
    }




     /**
      * Recomputes all geometry from io. Example: sizeX 200 and a 100×150 border give DY 300;
      * buttonDimension 0.4 gives dx_master 80; a square button keeps dy_master 80; centerX 0.5
      * gives x_master 100−40=60.
      */
     @Override
     public  void setSettings() {
        this.setX(((float) this.io.x));
        this.setY(((float) this.io.y));
        getResources();
        ClassDatabase classDatabase=new ClassDatabase(context_);
        servertype=classDatabase.getServerType(io.serverID);
        disabledServertype=classDatabase.getServerType(io.disabledServerID);
        valueRange=io.endValue -io.startValue;


         bmpBorder= io.backgroundBmp;
         bmpButton= io.buttonBmp;

        // Height follows the border image's aspect ratio, so sizeY only counts when there is no
        // border bitmap.
        DX= io.sizeX;
        DY= io.sizeY;
        if (bmpBorder!=null) {
            int width = bmpBorder.getWidth();
            int height = bmpBorder.getHeight();
            double r = ((double) height) / (double) width;
            if ((width > 0) & (height > 0)) {
                DY = (int) (r * (double) DX);
            }
        }
        // Keeps both sides at least 2 so createScaledBitmap and createBitmap get positive sizes.
        if (DX<2)DX=2; if(DY<2)DY=2;
        if(bmpBorder!= null) {
            try {
                bmpBorder = Bitmap.createScaledBitmap(bmpBorder, DX, DY, false);
            }catch (java.lang.OutOfMemoryError e){
                bmpBorder=null;
            }
        }

         int dx,dy;
        dx=DX; dy=DY;
        // The layout size is raised to the app minimum so small knobs stay touchable, while
        // drawing still uses DX and DY.
        if(dx<ActivityMain.minViewDX)   dx=ActivityMain.minViewDX;
        if(dy<ActivityMain.minViewDY)   dy=ActivityMain.minViewDY;



        double H=DY;
        double W=DX;
         // Button width is a fraction of the widget width, and its height follows the button
         // bitmap's aspect ratio.
         dx_master=  io.buttonDimension * W;
         dy_master=  dx_master;


         if (bmpButton!=null) {
             int width = bmpButton.getWidth();
             int height = bmpButton.getHeight();
             double r = ((double) height) / (double) width;
             if ((width > 0) & (height > 0)) {
                 dy_master= (int) (r * dx_master);
             }
         }
        // Top-left corner of the button box, chosen so the box is centered on the knob center.
        x_master=  io.centerX*W-dx_master/2;
        y_master=  io.centerY*H-dy_master/2;

         if(dx_master <1) dx_master=1;
         if(dy_master <1) dy_master=1;
        if(bmpButton!= null) {
            try {
                bmpButton = Bitmap.createScaledBitmap(bmpButton, (int) dx_master, (int) dy_master, false);
            }catch (java.lang.OutOfMemoryError e){
                bmpButton=null;
            }
        }
        this.centerX=  io.centerX *W;
        this.centerY=  io.centerY *H;
        this.setLayoutParams(new RelativeLayout.LayoutParams(dx,dy));

         startAngle=io.startAngle;
         instumentAngle=io.instumentAngle;
         // Converts the arc to radians for the drag arithmetic in onTouchEvent.
         rotationAngle=instumentAngle*Math.PI/180;

        int a=PublicVoids.dpToPx(20);
        int b=PublicVoids.dpToPx(20);
        if (a>DX) a=DX;
        if (b>DY) a=DY;
        // Makes the icon square at the smaller of the two sides.
        if (a<b)b=a;
        else if (a>b)a=b;
        try {
            bitmap_no_server = Bitmap.createScaledBitmap(bitmap_no_server,a,b, false);
        }catch (java.lang.OutOfMemoryError e){
            this.bitmap_no_server=null;
        }
        // If memory runs out, the shared ActivityMain.bitmapOutOfMemory image is drawn instead.
        try {
            bmpBackground=getbackground();
        }catch (java.lang.OutOfMemoryError e){
            bmpBackground=ActivityMain.bitmapOutOfMemory;
        }


        if(io.symbol.length()>0) symbolText= io.symbol;
        else symbolText="";
        // Hidden widgets stay visible in edit mode so they can still be selected and edited.
        if(isHidden& !ActivityMain.editMode) setVisibility(INVISIBLE);
        else setVisibility(VISIBLE);
         // The read command for the value pin, plus one for the disabled pin only when
         // disabledPinMode is 0 or more.
         infoCommand= ActivityMain.getInfoCommandByPinMode(io.pinMode, io.pin);
         if(io.disabledPinMode>=0)infoCommandDisabled= ActivityMain.getInfoCommandByPinMode(io.disabledPinMode, io.disabledPin);
         else infoCommandDisabled="";
    }


    /**
     * Besides returning the frame bitmap, this creates every Paint and laserRect that onDraw uses,
     * so it must run before the first draw.
     */
    public Bitmap getbackground() {
        Bitmap image = Bitmap.createBitmap(DX, DY, Bitmap.Config.ARGB_8888);

        paintFrame=new Paint();
        paintFrame.setStrokeWidth(PublicVoids.dpToPx(ActivityMain.widgetEditFrameWidth));
        paintFrame.setAntiAlias(true);
        paintFrame.setColor(Color.parseColor("#FFFFFF"));

        paintLaserDeactive  =new Paint();
        paintLaserDeactive.setStyle(Paint.Style.STROKE);
        paintLaserDeactive.setAntiAlias(true);
        paintLaserDeactive.setColor(io.routeColorDeactive);
        paintLaser =new Paint();
        paintLaser.setStyle(Paint.Style.STROKE);
        paintLaser.setAntiAlias(true);
        paintLaser.setColor(io.routeColorActive);

        // Arc radius and stroke are fractions of the button width: lineRadius 1.2 with dx_master
        // 80 gives radius 96. laserRect is centered on the origin because onDraw draws arcs after
        // translating to the knob center.
        if(io.lineRadius>0&io.lineWidth>0) {
            drawLaser=true;
            laserRect = new RectF();
            float radius =(float)(io.lineRadius*dx_master);
            laserRect.set(-radius, -radius, radius, radius);
            paintLaser.setStrokeWidth((float) (io.lineWidth*dx_master));
            paintLaserDeactive.setStrokeWidth((float) (io.lineWidth*dx_master));
        }else drawLaser=false;

        this.paint = new Paint();
        this.paint.setAntiAlias(true);
        this.paint.setStyle(Paint.Style.FILL);



        Canvas canvas = new Canvas(image);

       if(bmpBorder!=null) {
           canvas.drawBitmap(bmpBorder, 0, 0, paintFrame);
       }
        canvas.translate((float)centerX,(float) centerY);
        return image;
     }


     @SuppressLint("DrawAllocation")
     @Override
     protected void onDraw(Canvas canvas) {
         super.onDraw(canvas);

         canvas.drawBitmap(bmpBackground,  0, 0,null);
         canvas.translate(0,0);

         try {
             if(analogValue < io.startValue) analogValue = io.startValue;
             else if(analogValue > io.endValue) analogValue= io.endValue;

             canvas.translate((float)centerX,(float) centerY);
             canvas.save();

             // sweep of the current value along the instrument arc
             float angle = (float)((analogValue - io.startValue)/(io.endValue-io.startValue)*instumentAngle);
             // Example: range 0–100, value 25, 240° arc gives angle 60, so the button turns
             // 60°+startAngle clockwise.
             canvas.rotate((float)(angle+startAngle));
             if(bmpButton!=null)  canvas.drawBitmap(bmpButton,-bmpButton.getWidth()/2,-bmpButton.getHeight()/2,null);
             canvas.restore();
             // Canvas arc angles start at three o'clock, so 270 puts zero at twelve o'clock,
             // matching the unrotated button. The full inactive arc is drawn first and the active
             // sweep over it.
             if(drawLaser) canvas.drawArc(laserRect, (float)(startAngle+270),(float)instumentAngle,false, paintLaserDeactive);
             if(drawLaser) canvas.drawArc(laserRect, (float)(startAngle+270),(float)angle,false, paintLaser);

             // Drawn at the knob center, since the translation made before save is still in
             // effect.
             if( io.serverID<1) {
                 canvas.drawBitmap(bitmap_no_server, 0, 0, paint);
             }

             // Undoes the center translation to outline the view bounds, in red when this view's
             // index in the parent is the selected one.
             if(ActivityMain.editMode){
                 canvas.translate((float)-centerX,(float) -centerY);
                 int index= ((RelativeLayout)getParent()).indexOfChild(this);
                 if(ActivityMain.selectedView==index) paintFrame.setColor(Color.parseColor("#FF0000"));
                 else  paintFrame.setColor(Color.parseColor("#FFFFFF"));

                 canvas.drawLine(0,0,getWidth(),0, paintFrame);
                 canvas.drawLine(getWidth()-1,0,getWidth()-1,getHeight()-1, paintFrame);
                 canvas.drawLine(0,getHeight()-1,getWidth()-1,getHeight()-1, paintFrame);
                 canvas.drawLine(0,0,0,getHeight(), paintFrame);

             }
         }catch(Exception e){
         }
     }


     /**
      * Edit mode always consumes the event. In run mode, only a drag that starts on the button is
      * handled; other events go to the default View handling.
      */
     @Override
     public boolean onTouchEvent(MotionEvent event) {


         if(ActivityMain.editMode) {
             switch (event.getAction()) {
                 case MotionEvent.ACTION_DOWN:
                     // The down time drives both the move delay and the short-tap check on
                     // release.
                     startClickTime=Calendar.getInstance().getTimeInMillis();
                     if (!clickDown) {

                         clickDown = true;
                     }

                     x0 = event.getX();
                     y0 = event.getY();
                     ActivityMain.setSelectedView(this);
                     break;

                 case MotionEvent.ACTION_MOVE:

                     // Moving begins only after startMoveDelay, so a quick tap does not shift the
                     // widget.
                     if((Calendar.getInstance().getTimeInMillis()-startClickTime)>CustomView_base.startMoveDelay) {
                         dX = getX() + event.getX() - x0;
                         dY = getY() + event.getY() - y0;


                         // Snaps to the grid by truncation: with gridSize 10, 57.3 becomes 50. X
                         // is then kept inside the parent's width, but Y is only kept from going
                         // negative.
                         dX = (int) (dX /  ActivityMain.gridSize) *  ActivityMain.gridSize;
                         dY = (int) (dY /  ActivityMain.gridSize) *  ActivityMain.gridSize;
                         if (dX < 0) dX = 0;
                         if ((dX + this.getWidth()) > ((View) this.getParent()).getWidth())
                             dX = (((View) this.getParent()).getWidth() - this.getWidth()) /  ActivityMain.gridSize *  ActivityMain.gridSize;
                         if (dY < 0) dY = 0;

                         io.x = dX;
                         io.y = dY;

                         this.animate().x((float) dX).y((float) dY).setDuration(0).start();

                     }
                     break;

                 case MotionEvent.ACTION_UP:

                     // On release, the panel height is recalculated and the final position is
                     // saved before the tap check.
                     ActivityMain.reCalculatePanelHeight(-1);
                     ClassDatabase db = new ClassDatabase(context_);
                     db.updateCustomRegulatorPosition(this.io.ID, this.getX(), this.getY());
                     long deltaTime=Calendar.getInstance().getTimeInMillis()-startClickTime;
                     clickDown = false;
                     if(deltaTime<MAX_CLICK_DURATION) {
                     Class_IO_settings class_settings = new Class_IO_settings(context_);
                     class_settings.showDialogCustomRegulatorsSetting( this);

                 }
                     break;
             }

             // Stops the scrolling panel from taking over the gesture while the widget is being
             // moved.
             ActivityMain.SV_panels.requestDisallowInterceptTouchEvent(true);
             return true;
         }



         // Disabled knobs ignore drags, though the event still reaches super.onTouchEvent.
         if(!isDisabled) {
             switch (event.getAction()) {
                 case MotionEvent.ACTION_DOWN:

                     x0 = event.getX();
                     y0 = event.getY();

                     // A drag starts only inside the button box; touches elsewhere on the knob are
                     // ignored.
                     if ((x0 >= x_master) & (x0 <= (x_master+dx_master)) & (y0 >= y_master) & (y0 <= (y_master+dy_master))) {
                         startClickTime=Calendar.getInstance().getTimeInMillis();
                         // atan2 with y flipped gives a counter-clockwise angle. Adding 1.57, or
                         // 7.85 below −1.57, maps it to about 0..2π with the wrap at straight
                         // down: a touch to the right reads 1.57, and above reads about 3.14.
                         startGonia=  Math.atan2(-1 * (event.getY() - centerY), event.getX() - centerX);
                         if (startGonia > -1.57) startGonia = startGonia + 1.57;
                         else startGonia = startGonia + 7.85;
                         moveMaster = true;
                     }
                     break;
                 case MotionEvent.ACTION_MOVE:
                     if (moveMaster) {
                         double nextGonia =  Math.atan2(-1 * (event.getY() - centerY), event.getX() - centerX);
                         if (nextGonia > -1.57) nextGonia = nextGonia + 1.57;
                         else nextGonia = nextGonia + 7.85;
                         // A clockwise drag lowers the angle, so deltaGonia is positive and the
                         // value rises, matching the clockwise button rotation.
                         double deltaGonia = startGonia - nextGonia;

                         // A step counts only if its sign matches the previous step. This drops
                         // single jitter reversals, the first move after a direction change, and
                         // the near-2π jump when the finger crosses the bottom wrap.
                         if ((deltaGonia < 0 & rotationDrection < 0) | (deltaGonia > 0 & rotationDrection > 0)) {
                             // Example: a 0.1 rad step with range 255 over 4.186 rad adds about
                             // 6.1.
                             double deltaValue = (valueRange / rotationAngle) * deltaGonia;
                             analogValue = analogValue + deltaValue;
                         }
                         if (analogValue < io.startValue) analogValue = io.startValue;
                         else if (analogValue > io.endValue) analogValue = io.endValue;
                         startGonia = nextGonia;
                         // Stores the direction for the next step's test; rotationDrection starts
                         // at 0, so the first move only records a direction.
                         rotationDrection = deltaGonia < 0 ? -1 : 1;
                         invalidate();
                         // Bluetooth and emulator servers get live updates at most about every 100
                         // ms during the drag; other server types are sent the value only on
                         // release.
                         if(servertype==ActivityServers.SERVER_TYPE_BLUETOOTH | servertype==ActivityServers.SERVER_TYPE_EMULATOR) {
                             if(Calendar.getInstance().getTimeInMillis()>(startClickTime+100)) {
                                 sendCommand();
                                 startClickTime=Calendar.getInstance().getTimeInMillis();
                             }
                         }
                         ActivityMain.SV_panels.requestDisallowInterceptTouchEvent(true);
                         return true;
                     }
                     break;
                 case MotionEvent.ACTION_UP:
                     if (moveMaster) {
                         // The final value is rounded to io.decimal places before it is sent, so
                         // the server receives the same figure that is shown.
                         analogValue = PublicVoids.round(analogValue, io.decimal);
                         moveMaster = false;
                         sendCommand();
                         invalidate();
                     }
                     break;
             }
         }
         // Lets the default View handling run, which fires the click listener.
         return super.onTouchEvent(event);
     }
     /**
      * The sign of the last angle step, read by the direction test in ACTION_MOVE.
      */
     private double rotationDrection;
     private double startGonia = 0;

     /**
      * Returns 0 when there is no disabled pin. Otherwise it reads by pin mode: 0 reads the
      * digital pin, 1 the digital virtual memory and 2 the analog virtual memory, truncated to
      * int.
      */
     private int getDisabledValue(){
         if(io.disabledPinMode ==-1) return 0;

         // ThingSpeak servers are always read from analog virtual memory, whatever the pin mode.
         if(disabledServertype ==ActivityServers.SERVER_TYPE_THINGSPEAK) return  (int)ActivityMain.getArduinoAnalogVirtualmemoryValue(io.disabledPin, io.disabledServerID);
         switch (io.disabledPinMode){

             case 0:
                 return (int)ActivityMain.getArduinoDigitalPinValue(io.disabledPin, io.disabledServerID);
             case 1:
                 return (int)ActivityMain.getArduinoDigitalVirtualMemoryValue(io.disabledPin, io.disabledServerID);
             case 2:
                 return (int)ActivityMain.getArduinoAnalogVirtualmemoryValue(io.disabledPin, io.disabledServerID);
             default:return  0;
         }
     }


    /**
     * Re-arms the one-time PWM read, so getInfoCommand requests the pin value again after each
     * connection.
     */
    @Override
    public void onConnect(){
        super.onConnect();
        readPWM=true;


        analogValueOld=0;
    }



     /**
      * Called periodically to bring the display in line with the server values.
      */
     @Override
     public void lifePulse() {
         // Polling is skipped during a drag so server values cannot overwrite the value under the
         // finger.
         if(moveMaster) return ;


         double value=ActivityMain.getPinValue(io.serverID, io.pinMode, io.pin);
         if(value!= analogValue){
             if(value!=0.0000001){
                 analogValue=value;
                 invalidate();
             }
             analogValueOld=analogValue;
         }
         value=ActivityMain.getPinValue(io.disabledServerID, io.disabledPinMode, io.disabledPin);
         // A disabled-pin value of 1 blocks touch, and 2 hides the view outside edit mode; any
         // other value enables and shows it.
         if(value!=disabledValueOld){
             disabledValueOld=value;
             if(value==1) isDisabled=true;
             else isDisabled=false;
             if(value==2)  isHidden=true;
             else isHidden=false;
             if(isHidden& !ActivityMain.editMode) setVisibility(INVISIBLE);
             else setVisibility(VISIBLE);
             invalidate();
         }

     }

     /**
      * Deletes the database row and detaches the view from its parent; exceptions are swallowed.
      */
     @Override
     public void onDelete() {
         try {
             ClassDatabase db = new ClassDatabase(context_);
             db.deleteCustomRegulator(io.ID);
             ((RelativeLayout) this.getParent()).removeView(this);
         } catch (Exception e) {

         }
     }

     /**
     * it will send the command to the appropriate server  */
     private void sendCommand(){
       // Modes 100 and 1001 send the value formatted to io.decimal places. Modes 300, 500 and 1002
       // send it rounded to a whole number, so 127.6 becomes 128. Any other mode sends nothing.
       double roundedValue;
       switch(io.pinMode){
           case 100:
               ActivityMain.setPinValue(io.serverID,io.pinMode, io.pin, analogValue, PublicVoids.getNumberFormat(analogValue, io.decimal));
               break;
         case 300:
         case 500:
             roundedValue=Math.round(analogValue);
             ActivityMain.setPinValue(io.serverID,io.pinMode, io.pin, roundedValue, ActivityMain.doubleToString(roundedValue));
             break;
           case 1001:
               ActivityMain.setPinValue(io.serverID,io.pinMode, io.pin, analogValue, PublicVoids.getNumberFormat(analogValue, io.decimal));
               break;
         case 1002:
             roundedValue=Math.round(analogValue);
             ActivityMain.setPinValue(io.serverID,io.pinMode, io.pin, roundedValue,ActivityMain.doubleToString(roundedValue));
             break;
       }
         // Recorded even when the pin mode matched no case.
         analogValueOld= analogValue;
     }


    /**
     * it returns the info commands this view needs from the given server
     * @param serverID the ID of the selected server
     * @return a list with commands, or null if there are none */
    @Override
    public ArrayList<String>getInfoCommand(int serverID, int viewID){
        // Collects read commands for one server; the value and disabled pins may each belong to a
        // different server.
        ArrayList<String>  list=new ArrayList<String>();
        if(serverID== io.serverID){
            if( infoCommand.length()>0){
                // For pin mode 500, the value pin is read only once after each onConnect, since
                // readPWM is cleared here; other modes are read on every poll.
                if( io.pinMode==500 ){
                    if(readPWM)  {
                        list.add(infoCommand);
                        readPWM=false;
                    }
                }else list.add(infoCommand);
            }
        }
        if(serverID== io.disabledServerID){
            if( infoCommandDisabled.length()>0){
                list.add(infoCommandDisabled);
            }
        }
        // An empty result is reported as null rather than an empty list.
        if(list.size()>0) return  list;
        return  null;
    }

     /**
      * If the value pin uses the given server, it is cleared both in memory and in the database.
      * With deleteWidget 0 the widget stays and false is returned; otherwise the widget is deleted
      * and true is returned.
      */
     @Override
     public boolean clearServer(int serverID, int deleteWidget){
         if(serverID==io.serverID){
             io.serverID=-1;
             ClassDatabase db = new ClassDatabase(context_);
             db.clearCustomRegulatorServerID(io.ID);
             if(deleteWidget==0){
                 db.clearCustomRegulatorServerID(io.ID);
                 return false;
             }else{
                 db.deleteCustomRegulator(io.ID);
                 this.onDelete();
                 return true;
             }
         }
         return false;
     }


    /**
     * Stores a new regulator row built from the current io settings through
     * db.insertCustomRegulator.
     */
    @Override
    public void saveToPanel(ClassDatabase db) {
        ClassComponentCustomRegulator component=new ClassComponentCustomRegulator(-1, 0,0,io.type,0,0,io.x,  io.y,  io.sizeX,  io.sizeY,  io.lineRadius,  io.steps,  io.routeColorDeactive,  io.routeColorActive, io.lineWidth,  io.buttonDimension,  io.centerX,  io.centerY, io.startValue,  io.endValue ,  io.symbol,  io.decimal,  io.backgroundBmp,  io.buttonBmp,  io.smsCommand,  io.referenceState,  io.referenceText,  io.description, -1,0,io.startAngle,io.instumentAngle,io.viewOrder, 1);
        db.insertCustomRegulator(component);
    }

    /**
     * Clones the component into the active panel. A view is built only when the insert returns a
     * positive row ID; otherwise null is returned.
     */
    @Override
    public View cloneOfWidget(ClassDatabase db) {
        try {
            ClassComponentCustomRegulator comp =(ClassComponentCustomRegulator)io.clone();
            comp.panelID= ActivityMain.getActivePanelID();
            long id= db.insertCustomRegulator(comp);
            // The new row ID becomes the clone's ID, so later saves and deletes act on the copy
            // rather than the source.
            if(id>0){
                comp.ID=(int)id;
                return new CustomView_custom_regulator(context_,comp);
            }
        } catch (CloneNotSupportedException e) {

        }
        return null;
    }
    /**
     * Updates the drawing order both in memory and in the database.
     */
    @Override
    public void setViewOrder(int viewOrder,ClassDatabase db) {
        io.viewOrder=viewOrder;
        db.updateCustomRegulator_viewOrder(io.ID,io.viewOrder);
    }


    @Override
    public int getServerID() {
        return   io.serverID;
    }

    @Override
    public int getViewOrder() {

        return io.viewOrder;
    }

    @Override
    public int getDatabaseID() {
        return this.io.ID;
    }

    @Override
    public int getType() {
        return 2200;
    }


    @Override
    public void showSettingsWindow() {
        Class_IO_settings class_settings=new Class_IO_settings(this.context_);
        class_settings.showDialogCustomRegulatorsSetting( this);
    }




}
