/*
 * Runs one panel widget that computes a math expression from up to three input pin values (x, y,
 * z) and writes the result to an output pin. setSettings reads the ClassComponentFunction
 * settings, builds the exp4j expression, sizes the view and prepares the "F(x)" background and
 * info request strings. lifePulse reads the enabled inputs through ActivityMain, re-evaluates only
 * when an input changed, and sends the result. In edit mode the view draws itself, can be dragged
 * on the grid and opens its settings on a short tap; outside edit mode it draws nothing and
 * ignores touches. Position, deletion, server clearing, view order and copies are written to
 * ClassDatabase.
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
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.Calendar;

import net.objecthunter.exp4j.Expression;
import net.objecthunter.exp4j.ExpressionBuilder;

@SuppressLint("ClickableViewAccessibility")
public class CustomView_function extends CustomView_base implements View.OnClickListener {

    Paint paintFrame;
    Paint painttext;

     /**
      * Set on ACTION_DOWN and cleared on ACTION_UP.
      */
     boolean isPushed = false;

     Resources res;
     Bitmap bitmap_no_server;
    public ClassComponentFunction io;

    private float dX;
    private float dY;

    /**
     * A press released within this many milliseconds counts as a tap and opens the settings dialog
     * instead of ending a drag.
     */
    private static final int MAX_CLICK_DURATION = 300;
    /**
     * Touch point inside the view at ACTION_DOWN; during a drag it is subtracted from the finger
     * position, so the grab point stays under the finger.
     */
    private float x0, y0;
    long startClickTime = 0;

    Bitmap bitmapBackground;
    /**
     * Drawn size of the widget: DY is two thirds of DX, with floors of 10 and 4 px.
     */
    int DX,DY;
     private Context context_;


     /**
      * Vertical offset taken from the bounds of the glyph "0"; onDraw's background subtracts it so
      * the text is centered on its middle rather than on its baseline.
      */
     int centerY_correction=0;

     boolean drawFrame =false;




     double outputValue=0;
    int outY=0;

    int linesCountMax =3; //maximum 3 lines on display
    int [] lineY = new int [linesCountMax] ;
    int linesCount=1;
    /**
     * Starts as the constant "0" with x, y and z declared; if io.functionText fails to parse in
     * setSettings, the previously built expression stays in use.
     */
    Expression function = new ExpressionBuilder("0").variables("x", "y","z").build();

    ArrayList<ClassInfoCommandListWithServerID>infoCommandListWithServerID=new ArrayList<>();

    /**
     * An input is used only when the function text contains its letter and its pin mode is
     * non-zero; lifePulse reads only the enabled inputs.
     */
    boolean xOK = false;
    boolean yOK = false;
    boolean zOK = false;
    /**
     * Last value read for each input; lifePulse recomputes only when a reading differs from it.
     */
    double x,y,z,xOld=0,yOld=0,zOld=0;

    ArrayList<String> infoCommandList = new ArrayList<>();
    long widgetRefreshTime_x =0, widgetRefreshTime_y =0, widgetRefreshTime_z =0;
    long nextRefreshTime_x=0, nextRefreshTime_y=0, nextRefreshTime_z=0;
    String infoCommand_x="", infoCommand_y="",infoCommand_z="";

    /**
     * Per-input counters that drive the refresh rules in getInfoCommand1..3; onConnect resets them
     * to 0.
     */
    int requestCounter1 = 0, requestCounter2 = 0, requestCounter3 = 0;
    String infoCommand1 = "", infoCommand2 = "",infoCommand3 = "";

    /**
     * initPaints must run before setSettings, because setSettings sets the text size and draws the
     * background with these paints.
     */
    public CustomView_function(Context context, ClassComponentFunction io) {
        super(context);

        super.setClickable(true);
        this.setOnClickListener(this);
        this.io=io;
        this.context_=context;


        res = getResources();
        bitmap_no_server = null;
        // If decoding runs out of memory the icon stays null and onDraw skips it.
        try{bitmap_no_server = BitmapFactory.decodeResource(res, R.drawable.icon_server_error);
            }catch (OutOfMemoryError e){bitmap_no_server=null;}


        initPaints();
        setSettings();
    }


    @Override
    public void setSettings(){

        setX((float) io.x); // set position
        setY((float) io.y); // set position

        // Counts the enabled inputs, with a minimum of 1; for example "x*y" with both input pin
        // modes non-zero gives 2.
        linesCount=0;

        if(io.functionText.contains("x") & io.input1PinMode!=0) xOK=true;
        else xOK=false;
        if(io.functionText.contains("y") & io.input2PinMode!=0) yOK=true;
        else yOK=false;
        if(io.functionText.contains("z") & io.input3PinMode!=0) zOK=true;
        else zOK=false;

        if(xOK)linesCount++;
        if(yOK)linesCount++;
        if(zOK)linesCount++;

        if(linesCount==0) linesCount=1;

        DX=io.sizeX;
        // For sizeX 90, DY is (int)(90*0.666) = (int)59.94 = 59.
        DY=(int)(DX*0.666);
        //set minimum DX and DY
        if(DX   <10)DX=10;
        if(DY   <4)DY=4;

        painttext.setTextSize(DY/2);

        Rect bound= new Rect();
        painttext.getTextBounds("0",0, 1,bound); // measure only 1 char just for height correction not for DX
         centerY_correction=(int)bound.exactCenterY();

        int viewDX=DX;
        int viewDY=DY;
        // Only the layout size is raised to ActivityMain's minimum; the background bitmap keeps DX
        // by DY.
        if(viewDX   < ActivityMain.minViewDX)viewDX = ActivityMain.minViewDX;
        if(viewDY < ActivityMain.minViewDY)viewDY = ActivityMain.minViewDY;

        this.setLayoutParams(new RelativeLayout.LayoutParams(viewDX,viewDY));

        // The frame flag is set when either layout dimension ended up exactly at its minimum.
        if(viewDX==ActivityMain.minViewDX || viewDY==ActivityMain.minViewDY)drawFrame =true;
        else drawFrame =false;



        if(bitmap_no_server!=null) {
            // Scales to a square a quarter of DX wide; each call rescales the bitmap left by the
            // previous call rather than the decoded resource.
            try{bitmap_no_server= Bitmap.createScaledBitmap(bitmap_no_server, DX /4, DX /4, false);
            }catch (OutOfMemoryError e){bitmap_no_server=null;}
        }

        try{bitmapBackground = getbackground();}
        catch (OutOfMemoryError e){bitmapBackground=null;}


        // The info request for each input comes from its pin mode and pin, chosen only when its
        // letter appears in the function text.
        if(io.functionText.indexOf('x')!=-1) infoCommand1 = ActivityMain.getInfoCommandByPinMode(io.input1PinMode,io.input1Pin);else infoCommand1="";
        if(io.functionText.indexOf('y')!=-1) infoCommand2 = ActivityMain.getInfoCommandByPinMode(io.input2PinMode,io.input2Pin);else infoCommand2="";
        if(io.functionText.indexOf('z')!=-1) infoCommand3 = ActivityMain.getInfoCommandByPinMode(io.input3PinMode,io.input3Pin);else infoCommand3="";

        // The expression is built with all three variables at 0.0 and evaluated once, so a bad
        // formula throws here; on any exception the old expression is kept.
        try {
            function = new ExpressionBuilder(io.functionText).variables("x", "y","z").build()
                    .setVariable("x", 0.0)
                    .setVariable("y", 0.0)
                    .setVariable("z", 0.0);
            function.evaluate();
        } catch (Exception e) {  }
        // With the old values at 0, the next non-zero reading counts as a change; a reading of
        // exactly 0 does not, and the variable keeps its 0.0.
        xOld=0;
        yOld=0;
        zOld=0;

    }

    public void initPaints() {

        paintFrame = new Paint();
        paintFrame.setColor(Color.parseColor("#FFFFFF"));
        paintFrame.setStrokeWidth(PublicVoids.dpToPx(ActivityMain.widgetEditFrameWidth));
        paintFrame.setTextAlign(Paint.Align.CENTER);
        paintFrame.setStyle(Paint.Style.STROKE);

        painttext = new Paint();
        painttext.setColor(Color.parseColor("#FB0101"));
        painttext.setStrokeWidth(PublicVoids.dpToPx(ActivityMain.widgetEditFrameWidth));
        painttext.setTextAlign(Paint.Align.CENTER);
        painttext.setStyle(Paint.Style.FILL);


    }

    /**
     * Returns a DX by DY bitmap holding a stroked rectangle inset 4 px and the centered text
     * "F(x)", or null when it cannot be allocated.
     */
    public Bitmap getbackground() {

        Bitmap bitmapBackground;
        try{bitmapBackground = Bitmap.createBitmap(DX, DY, Bitmap.Config.ARGB_8888);}
        catch (OutOfMemoryError e){return null;}
        if(bitmapBackground==null) return null;
        Canvas canvas = new Canvas(bitmapBackground);

        float l = 4;
       float t = 4;
         float r = DX-4;
         float b = DY-4;
        RectF rf = new RectF(l, t, r, b);
        canvas.drawRect(rf,paintFrame);



        String text = "F(x)";
        // exactCenterY is negative for a glyph above the baseline, so subtracting it moves the
        // baseline down by half the glyph height.
        canvas.drawText(text, DX/2, DY/2-centerY_correction, painttext);

        return bitmapBackground;
    }



    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);

        if(ActivityMain.editMode) { // the widget is only visible in edit mode

            //draw background
            if (bitmapBackground != null)canvas.drawBitmap(bitmapBackground, 0, 0, null);

            //draw server missing if needed
            if(io.serverID<1)if (bitmap_no_server != null)canvas.drawBitmap(bitmap_no_server, 0, 0, null);

            //draw frame
            int index=((RelativeLayout)this.getParent()).indexOfChild(this);

            if(ActivityMain.selectedView ==index)paintFrame.setColor(Color.parseColor("#FF0000"));
            else paintFrame.setColor(Color.parseColor("#FFFFFF"));

            canvas.drawLine(0,0,this.getWidth(),0,paintFrame); //top
            canvas.drawLine(this.getWidth()-1,0,this.getWidth()-1,this.getHeight()-1,paintFrame); //right
            canvas.drawLine(0,this.getHeight()-1,this.getWidth()-1,this.getHeight()-1,paintFrame); //bottom
            canvas.drawLine(0,0,0,this.getHeight(),paintFrame); //left

        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (ActivityMain.editMode) {

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: { //detect that view pushed
                    // The press time feeds both the tap test on release and the move delay during
                    // a drag.
                    startClickTime = Calendar.getInstance().getTimeInMillis();

                    if (!isPushed) {
                        isPushed = true;
                    }
                    x0 = event.getX();
                    y0 = event.getY();

                    ActivityMain.setSelectedView(this);

                    break;
                }
                case MotionEvent.ACTION_UP: { //detect that button released
                    // On release the position kept in io during the drag is saved, and the panel
                    // height is recalculated.
                    ActivityMain.reCalculatePanelHeight(-1);
                    //save position to database
                    ClassDatabase database=new ClassDatabase(context_);
                    database.updateFunctionPosition(io.ID ,getX(), getY());
                    long clickDuration = Calendar.getInstance().getTimeInMillis() - startClickTime;

                    isPushed = false;
                    if (clickDuration < MAX_CLICK_DURATION){

                        Class_IO_settings io_settings = new Class_IO_settings(context_);
                        io_settings.showDialogFunctionSettings(this);


                    }else{
                        //do nothing
                    }
                    break;
                }
                case MotionEvent.ACTION_MOVE: {

                    long currentClickDuration = Calendar.getInstance().getTimeInMillis() - startClickTime;
                    // Drag moves are ignored until startMoveDelay has passed since the press, so a
                    // quick tap does not shift the widget.
                    if (currentClickDuration <= CustomView_base.startMoveDelay) {
                        break;
                    }

                    // New position equals the current position plus how far the finger moved from
                    // the press point.
                    dX = getX() + (event.getX() ) - x0;
                    dY = getY() + (event.getY() ) - y0;

                    // Snaps down to the grid; with gridSize 10, a dX of 57.3 becomes 50.
                    dX = (int)(dX/ ActivityMain.gridSize)* ActivityMain.gridSize;
                    dY = (int)(dY/ ActivityMain.gridSize)* ActivityMain.gridSize;

                    if(dX < 0) dX=0;
                    // Left and top are clamped to 0; the right edge is clamped to the last grid
                    // position that still fits inside the parent, and there is no bottom clamp.
                    if(dX+this.getWidth() > ((View)this.getParent()).getWidth())dX = ((((View)this.getParent()).getWidth()-this.getWidth())/ ActivityMain.gridSize)* ActivityMain.gridSize;
                    if(dY < 0) dY=0;

                    io.x=dX;
                    io.y=dY;

                    // A zero-duration animation moves the view at once to the snapped position.
                    this.animate()
                            .x(dX)
                            .y(dY)
                            .setDuration(0)
                            .start();



                    break;
                }
                default:
                    break;
            }

            // Stops the parent scroll view from taking over the gesture while the widget is
            // dragged.
            ActivityMain.SV_panels.requestDisallowInterceptTouchEvent(true);

            return true;
        }else return false;
    }


////////////////////////////////// OPERATIONS /////////////////////////

    private void sendCommand(){
        // Writes outputValue to the widget's own server, pin mode and pin, along with a text form
        // of it formatted to io.decimal places.
        ActivityMain.setPinValue( io.serverID, io.pinMode , io.pin, outputValue, PublicVoids.getNumberFormat(outputValue,io.decimal));
    }

    /**
     * Evaluates with the variables last set in lifePulse; any evaluation exception yields 0.
     */
    private double getResult(){

        try {
            return   function.evaluate();
        } catch (Exception e) {  }

        return 0;

    }


    @Override
    public void lifePulse() {

        // Nothing is sent unless at least one enabled input produced a new value other than 1e-07.
        boolean readPinOK=false; // set to true if you have data from the controller to be updated


        if(xOK){
               x = ActivityMain.getPinValue(io.input1ServerID , io.input1PinMode,io.input1Pin);
               if(x!=xOld){ // if change x variable
                   if(x!=1e-07){ // if data not error data from controller
                       function.setVariable("x",x);
                       readPinOK=true;
                   }
                   // The old value is updated even for 1e-07, so a repeated error reading is not
                   // treated as a change on the next pulse.
                   xOld=x;
               }
        }
        if(yOK){
            y = ActivityMain.getPinValue(io.input2ServerID , io.input2PinMode,io.input2Pin);
            if(y!=yOld){
                if(y!=1e-07) {
                    function.setVariable("y",y);
                    readPinOK=true;
                }
                yOld=y;
            }
        }
        if(zOK){
            z = ActivityMain.getPinValue(io.input3ServerID , io.input3PinMode,io.input3Pin);
            if(z!=zOld){
                if(z!=1e-07) {
                    function.setVariable("z",z);
                    readPinOK=true;
                }
                zOld=z;
            }
        }




        if( readPinOK) { // if you have data to be updated
            outputValue=getResult();

            sendCommand(); // send pin result

        }


    }



    @Override
    public void onConnect() {

        // Lets once-per-connection requests go out again and restarts every-n cycles from their
        // first request.
        requestCounter1 = 0;
        requestCounter2 = 0;
        requestCounter3 = 0;

    }

    @Override
    public void onDisconnect(int _serverID) {

        // A disconnect of server 0 or of this widget's own server triggers a redraw.
        if (_serverID == 0 || _serverID == io.serverID) {
            this.invalidate();
        }
    }

    @Override
    public void onDelete() {

        // The database row is removed before the view is detached from its parent.
        ClassDatabase database = new ClassDatabase(context_);
        database.deleteFunction(io.ID);

        ((RelativeLayout) this.getParent()).removeView(this);
    }


    /**
     * Gathers the non-empty requests from the three inputs for the given server, in x, y, z order.
     */
    @Override
    public ArrayList<String> getInfoCommand(int _serverID,int mode) {
        ArrayList<String> infoCommandList=new ArrayList<>();

        String s1=getInfoCommand1(_serverID);
        if(s1!=null && s1.length()>0)infoCommandList.add(s1);

        String s2=getInfoCommand2(_serverID);
        if(s2!=null && s2.length()>0)infoCommandList.add(s2);

        String s3=getInfoCommand3(_serverID);
        if(s3!=null && s3.length()>0)infoCommandList.add(s3);

        return infoCommandList;
    }
    /**
     * Request for input x under its refresh rule; with refreshTime1 = 3 the counter goes 0 (send)
     * to 1, 1 to 2, 2 to 3, then 3 resets to 0 (send), so every third call returns the command.
     */
    public String getInfoCommand1(int _serverID) {

        if(_serverID!=io.input1ServerID) return null;
        //rule  refreshTime=  0 : never     <0 : once per connection     1 : every request     n : every n requests
        if(io.refreshTime1==0) return null;

        boolean canSendInfoCommand = false;

        if(io.refreshTime1<0){ //once per connection
            // A counter already at 1 means the command was sent since the last onConnect.
            if(requestCounter1  >0) return null;
            requestCounter1 =1;
            canSendInfoCommand =true;
        }else if(io.refreshTime1==1)  canSendInfoCommand =true; // every time
        else if(io.refreshTime1>1){ //every n times
            if( requestCounter1  >= io.refreshTime1)  requestCounter1 =0;
            if( requestCounter1  ==0)canSendInfoCommand =true;
            requestCounter1++;
        }


        if(canSendInfoCommand && infoCommand1.length()>0) return infoCommand1;
        else return null;
    }
    /**
     * Same rule as getInfoCommand1, using input y's server, refresh time, counter and command.
     */
    public String getInfoCommand2(int _serverID) {

        if(_serverID!=io.input2ServerID) return null;
        //rule  refreshTime=  0 : never     <0 : once per connection     1 : every request     n : every n requests
        if(io.refreshTime2==0) return null;

        boolean canSendInfoCommand = false;

        if(io.refreshTime2<0){ //once per connection
            if(requestCounter2 >0) return null;
            requestCounter2 =1;
            canSendInfoCommand =true;
        }else if(io.refreshTime2==1)  canSendInfoCommand =true; // every time
        else if(io.refreshTime2>1){ //every n times
            if( requestCounter2 >= io.refreshTime2)  requestCounter2 =0;
            if( requestCounter2 ==0)canSendInfoCommand =true;
            requestCounter2++;
        }


        if(canSendInfoCommand && infoCommand2.length()>0) return infoCommand2;
        else return null;
    }
    /**
     * Same rule as getInfoCommand1, using input z's server, refresh time, counter and command.
     */
    public String getInfoCommand3(int _serverID) {

        if(_serverID!=io.input3ServerID) return null;
        //rule  refreshTime=  0 : never     <0 : once per connection     1 : every request     n : every n requests
        if(io.refreshTime3==0) return null;

        boolean canSendInfoCommand = false;

        if(io.refreshTime3<0){ //once per connection
            if(requestCounter3 >0) return null;
            requestCounter3 =1;
            canSendInfoCommand =true;
        }else if(io.refreshTime3==1)  canSendInfoCommand =true; // every time
        else if(io.refreshTime3>1){ //every n times
            if( requestCounter3 >= io.refreshTime3)  requestCounter3 =0;
            if( requestCounter3 ==0)canSendInfoCommand =true;
            requestCounter3++;
        }


        if(canSendInfoCommand && infoCommand3.length()>0) return infoCommand3;
        else return null;
    }



    /**
     * Only the widget's own server matches: the server ID is set to -1, and with mode 0 the widget
     * stays; any other mode deletes it. Returns true only when it was deleted.
     */
    @Override
    public boolean clearServer(int _serverID,int mode) {
        if(_serverID==io.serverID){ // if the same server
            boolean deleted=false;
            io.serverID=-1;
            ClassDatabase database = new ClassDatabase(context_);
            database.clearFunctionServerID(io.ID);

            if(mode==0){ //clear server
                database.clearFunctionServerID(io.ID);
            }else{      //delete widget
                database.deleteFunction(io.ID);
                onDelete();
                deleted = true;
            }
            return deleted;
        }else return false;
    }


    ////////////////////////////////////  copy paste ///////////////////////////////////////////////////////

    @Override
    public void saveToPanel(ClassDatabase database) {
        // Inserts the current settings as a new function row.
        database.insertFunction(io);
    }

    /**
     * Copies the settings onto the active panel and returns a new view carrying the new row ID;
     * returns null when the insert gives no positive ID or cloning fails.
     */
    @Override
    public View cloneOfWidget(ClassDatabase database) {
        try {
            ClassComponentFunction io2 = (ClassComponentFunction) io.clone();
            io2.panelID= ActivityMain.getActivePanelID();
            long id=database.insertFunction(io2);
            if(id>0){
                io2.ID=(int)id;
                return new CustomView_function(context_,io2);
            }
        } catch (CloneNotSupportedException e) { }
        return null;
    }




    @Override
    public void setViewOrder(int _viewOrder,ClassDatabase database) {
        // The new order is kept in io and also written to the database.
        io.viewOrder=_viewOrder;
        database.updateFunction_viewOrder(io.ID,io.viewOrder);
    }

    @Override
    public int getViewOrder() {
        return io.viewOrder;
    }



    @Override
    public int getServerID(){
        return io.serverID;
    }
    @Override
    public int getDatabaseID() {
        return io.ID;
    }
    @Override
    public void showSettingsWindow() {
        Class_IO_settings io_settings = new Class_IO_settings(context_);
        io_settings.showDialogFunctionSettings(this);
    }
    @Override
    public int getType() {
        // A fixed type code for this widget kind.
        return 3900;
    }
}
