/*
 * Shows a pointer that slides along a straight route according to a pin value between a start and
 * an end value, and reacts to changes in that value. The pointer is either a scaled image or a
 * formatted number. setSettings derives sizes, anchors, cached bitmaps and flags from the
 * ClassComponentPointer io, and onDraw turns the current value into a distance along the route.
 * lifePulse polls the value, sends emails and alarms guarded by latch flags, and runs configured
 * commands through checkFirstCommand, checkCommand or checkCommandUpdate, each of which calls
 * sendCommand. onConnect resets that state, and in edit mode touches drag the view on a grid and
 * save its position.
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
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;

@SuppressLint("ClickableViewAccessibility")
public class CustomView_pointer extends CustomView_base implements View.OnClickListener
{
    /**
     * Database helper created in the constructor; used for server lookup and for saving position,
     * user settings, view order and deletion.
     */
    ClassDatabase controller;

    /**
     * Height in pixels of the pointer image or text area; setSettings replaces the default with
     * io.sizeY, or with a height derived from the image when io.sizeY is 0.
     */
    int sizeY = 20;
    /**
     * Text anchor offsets set by initPaint; textDXPos is the x used with the chosen alignment, and
     * textDYPos is added to a y so the text sits centered on it.
     */
    int textDXPos = 0;
    double textDYPos = 0;

    private Paint paint;// Write text paint
    private Paint paintFrame;// edit frame
    private Bitmap bitmap_no_server;

    /**
     * endValue minus startValue, the divisor onDraw uses to turn a value into a fraction of the
     * route.
     */
    double valueRange;
    private Context context_;

    int servertype = 0;
    /**
     * Stays 1023 unless setSettings finds that the widget's server uses the STM32 board ID, which
     * sets it to 4095.
     */
    int analogMaxrange = 1023;
    long dateOfLastSendSMS_1 = 0;
    long dateOfLastSendSMS_2 = 0;
    /**
     * Times in milliseconds of the last high email (_1) and low email (_2); lifePulse compares the
     * time since each against delayON and delayOFF.
     */
    long dateOfLastSendEmail_1 = 0;
    long dateOfLastSendEmail_2 = 0;

    /**
     * Replaced on every lifePulse by the pin's value and date; the starting value equals the
     * marker lifePulse treats as a missing pin.
     */
    private ClassValueUnit displayedValueUnit = new ClassValueUnit(0.0000001, 0);
    public ClassComponentPointer io;
    Resources res;
    double xCorrection1 = 0;
    double xCorrection2 = 0;
    /**
     * Set when the talkback description is updated and cleared 5 s later by talkbackRunnable, so
     * the description changes at most once in that window.
     */
    boolean isTalkActive = false;
    /**
     * Marker that onConnect stores in instrumentValueOld so that the next changed value goes to
     * checkFirstCommand instead of checkCommand.
     */
    static final double noConnectionValue = 0.0978397970;

    /**
     * True when any command uses compareState 6 with a positive interval; lifePulse then runs
     * checkCommandUpdate on every pulse.
     */
    boolean sendCommandPerSeconds = false;
    /**
     * True when the user may edit alarm or message thresholds; it gates the modify icon, the touch
     * that opens the user dialog, and the dialog itself.
     */
    boolean hasModifySettings = false;
    private Bitmap modifyIcon;
    int modifyIconDX, modifyIconDY;
    /**
     * Raised by onConnect when io asks to hold off messages or alarms after a connection, and
     * cleared by onConnectDelay 5 s later.
     */
    boolean delayOnConnectSMS_Email = false;
    boolean delayOnConnectAlarm = false;
    /**
     * Latch flags: each is set when its alarm or message is raised and cleared only when the value
     * returns inside its threshold, so one crossing gives one notification.
     */
    boolean noLowAlarm = false;
    boolean noHighAlarm = false;
    boolean noLowSms = false;
    boolean noHighSms = false;
    boolean noLowEmail = false;
    boolean noHighEmail = false;
    private Bitmap pointerImage;

    /**
     * Latest polled value; instrumentValueOld keeps the previous distinct value, which
     * checkCommand uses to detect crossings.
     */
    double instrumentValue = 0;
    double instrumentValueOld = 0;
    long instrumentDate=0;


    String contentDescription;
    String infoCommand = "";
    /**
     * pointerDX and pointerDY are the pointer bitmap size; DX and DY are the full content size
     * including the route; the pointerDistance fields are the ends of the route line drawn in edit
     * mode.
     */
    int pointerDX, pointerDY;
    int pointerDistance = 0;
    int DX,DY;
    int pointerDistanceX1,pointerDistanceY1,pointerDistanceX2,pointerDistanceY2;
    /**
     * Posted by lifePulse with a 5 s delay to allow the next talkback update.
     */
    public Runnable talkbackRunnable = new Runnable() {
        @Override
        public void run() {
            isTalkActive = false;
        }
    };
    /**
     * Posted by onConnect with a 5 s delay; it ends the quiet period for messages and alarms.
     */
    public Runnable onConnectDelay = new Runnable() {
        @Override
        public void run() {
            delayOnConnectSMS_Email = false;
            delayOnConnectAlarm = false;
        }
    };

    /**
     * Builds the view for one stored pointer component; IO is kept as io and read by every other
     * method.
     */
    public CustomView_pointer(Context context, ClassComponentPointer IO) {
        super(context);
        super.setClickable(true);
        setOnClickListener(this);
        io = IO;
        context_ = context;
        controller=new ClassDatabase(context_);
        res = getResources();

        // A decode failure from low memory leaves the bitmap null, and each later use checks for
        // null first.
        try {
            bitmap_no_server = BitmapFactory.decodeResource(context_.getResources(), R.drawable.icon_server_error);
        } catch (OutOfMemoryError e) {
            bitmap_no_server = null;
        }
        try {
            modifyIcon = BitmapFactory.decodeResource(context_.getResources(), R.drawable.modify_icon);
        } catch (OutOfMemoryError e) {
            modifyIcon = null;
        }
        // Runs last because it reads controller, context_ and both decoded bitmaps.
        setSettings();
    }

    /**
     * Builds the frame paint and the text paint, then sets the text alignment and anchor for
     * io.fontAlign; any value other than 1 or 2 centers the text.
     */
    public void initPaint(int viewDX, int viewDY)
    {
        paintFrame = new Paint();
        paintFrame.setColor(Color.parseColor("#FFFFFF"));
        paintFrame.setStrokeWidth(PublicVoids.dpToPx(ActivityMain.widgetEditFrameWidth));

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        // Create a new paint object
        paint.setTextSize(sizeY);
        paint.setColor(io.fontColor);
        paint.setTypeface(ClassSelectorFont.getFontByID(context_,io.fontID,io.fontType));
        Rect r = new Rect();
        paint.getTextBounds("1Vg", 0, 3, r);
        switch (io.fontAlign)
        {
            default:// center
            {
                paint.setTextAlign(Paint.Align.CENTER);
                // With sizeY 20, ascent -15 and descent 5, this gives -10 - (-5) = -5; note that
                // -sizeY / 2 is integer division.
                textDYPos = (-sizeY / 2) - (paint.descent() + paint.ascent()) / 2;
                textDXPos = io.sizeX / 2;
                break;
            }
            case 1:// left
            {
                paint.setTextAlign(Paint.Align.LEFT);
                // Type 5 (right text) anchors at half the width whatever the alignment, because
                // onDraw later shifts it by xCorrection2.
                if (io.type==5) textDXPos = io.sizeX / 2;
                else textDXPos = 0;
                textDYPos = -1 - sizeY / 2 - (paint.descent() + paint.ascent()) / 2;
                break;
            }
            case 2:// right
            {
                 paint.setTextAlign(Paint.Align.RIGHT);
                 textDYPos = (-sizeY / 2) - (paint.descent() + paint.ascent()) / 2;
                 if (io.type==5 )textDXPos = io.sizeX / 2;
                 else textDXPos = io.sizeX;
                 break;
            }

        }
    }//end of init(Paint)

    /**
     * Recomputes geometry, layout size, scaled bitmaps and flags from io. It also triggers a
     * redraw, so it can be called again after io changes.
     */
    @Override
    public void setSettings() {
        setX((float) io.x);
        setY((float) io.y);

        sizeY=io.sizeY;
        // A zero height is taken from the image's aspect ratio: an image 40 wide and 80 high with
        // sizeX 50 gives ratio 2 and sizeY 100; with no image it falls back to 2.
        if (sizeY==0){ // calculate image size
            if (io.pointerImage!=null ){
                double imageHeight=io.pointerImage.getHeight();
                double imageWidth=io.pointerImage.getWidth();
                double ratio=imageHeight/imageWidth;
                double scaledHeight=io.sizeX*ratio;
                sizeY=(int)scaledHeight;
            }
            else sizeY=2;
        }
        pointerDX=io.sizeX;
        pointerDY=sizeY;
        pointerDistance = io.pointerRoute;
        // Types 3 to 5 are the text forms of types 0 to 2 and share their geometry.
        int pointerType=0;
        if (io.type ==0 || io.type ==3) pointerType=0;// top pointer with no frame
        else if (io.type ==1 || io.type ==4) pointerType=1; //left pointer
        else if (io.type ==2 || io.type ==5) pointerType=2; //right pointer

        switch (pointerType)
        {
            // Vertical route: the view grows in height by pointerRoute, and the edit-mode line
            // runs down from the pointer's center.
            case 0: // draw pointer in top of view
                pointerDistanceX1 = pointerDX / 2;
                pointerDistanceX2 = pointerDistanceX1;
                pointerDistanceY1 = sizeY / 2;
                pointerDistanceY2 = pointerDistanceY1 + io.pointerRoute;
                DX = io.sizeX;
                DY = sizeY + io.pointerRoute;
                break;
            // Horizontal route: the view grows in width by pointerRoute, and the edit-mode line
            // runs right from the pointer's center.
            case 1: // draw pointer in left of view
                pointerDistanceX1 = pointerDX / 2;
                pointerDistanceX2 = pointerDistanceX1 + io.pointerRoute;
                pointerDistanceY1 = sizeY / 2;
                pointerDistanceY2 = pointerDistanceY1;
                DX = io.sizeX + io.pointerRoute;
                DY = sizeY;
                break;
            case 2: // draw pointer in right of view
                pointerDistanceX1 = pointerDX / 2;
                pointerDistanceX2 = pointerDistanceX1 + io.pointerRoute;
                pointerDistanceY1 = sizeY / 2;
                pointerDistanceY2 = pointerDistanceY1;
                DX = io.sizeX + io.pointerRoute;
                DY = sizeY;
                break;
        }

        // The layout never goes below ActivityMain's minimum view size, while DX and DY keep the
        // true content size for drawing.
        int viewDX = DX;
        int viewDY =DY;
        if (viewDX<ActivityMain.minViewDX) viewDX=ActivityMain.minViewDX;
        if (viewDY<ActivityMain.minViewDY) viewDY=ActivityMain.minViewDY;

        RelativeLayout.LayoutParams L = new RelativeLayout.LayoutParams(viewDX, viewDY);
        this.setLayoutParams(L);
        initPaint(DX, DY);

        // Scales the no-server icon to 10 dp; a low-memory failure drops the icon.
        if (bitmap_no_server != null) {
            int bitmap_size=PublicVoids.dpToPx(10);
            try {
            bitmap_no_server = Bitmap.createScaledBitmap(bitmap_no_server, bitmap_size, bitmap_size, false);
            } catch (OutOfMemoryError e) {
                bitmap_no_server = null;
            }
        }
        // The pointer image is cached at pointerDX by pointerDY so onDraw only offsets it.
        if (io.pointerImage!=null) {
            try {
            pointerImage = Bitmap.createScaledBitmap(io.pointerImage, pointerDX, pointerDY, false);
            } catch (OutOfMemoryError e) {
                bitmap_no_server = null;
            }
        }
        // Editable if the user may change alarms and a high or low alarm is on, or may change
        // messages and a high or low message trigger is on.
        hasModifySettings=false;
        if ((io.alarmUserAllow==1 ) & ( io.alarmSwitchHigh==1 | io.alarmSwitchLow==1))hasModifySettings=true;
        else if ((io.smsUserAllow==1 ) & ( io.off_to_on==1 | io.on_to_off==1))hasModifySettings=true;

        // The icon starts at 20 dp, is limited by the content size, and is then made square at the
        // smaller side.
        modifyIconDX = PublicVoids.dpToPx(20);// default icon width in pixels
        modifyIconDY = PublicVoids.dpToPx(20);// default icon height in pixels
        if (modifyIconDX>DX) modifyIconDX = DX; // if icon width is greater than block width then change the icon width to block width
        if (modifyIconDY>DY) modifyIconDX = DY; // if icon height is greater than block height then change the icon width to the block height
        if (modifyIconDX< modifyIconDY) modifyIconDY=modifyIconDX; // make icon a square
        else if (modifyIconDX> modifyIconDY) modifyIconDX=modifyIconDY;
        if (modifyIcon!=null)
        try {
          modifyIcon=Bitmap.createScaledBitmap(modifyIcon, modifyIconDX, modifyIconDY, false);
         } catch (OutOfMemoryError e) {
            modifyIcon = null;
          }

        // Server type and board are read once here; an unknown server keeps the previous values.
        ClassServer server = controller.getOneServer(io.serverID);
        if (server!= null) {
            servertype = server.type;
            if (server.boardID==ClassArduinoBoardSettings.STM32_BOARD_ID) analogMaxrange=4095;
        }
        valueRange=io.endValue - io.startValue;

        // xCorrection1 is the left-text start at half the pointer width; xCorrection2 is the
        // right-text start, near the far end of the route.
        xCorrection1=io.sizeX/2;// pivot top
        xCorrection2=DX-pointerDX+textDXPos;// pivot top
        sendCommandPerSeconds = false;
        // Only compareState 6 commands with a positive interval enable the per-pulse timer check.
        if (io.commandsList.size() > 0) {
            for (int i = 0; i < io.commandsList.size(); i++) {
                ClassCommand com = io.commandsList.get(i);
                if (com.compareState == 6 && com.compareValue1 > 0) { // every seconds
                    sendCommandPerSeconds = true;
                    break;
                }
            }
        }
        invalidate();

        // Pin mode 500 yields no info command, so getInfoCommand returns an empty list for it.
        if (io.pinMode!=500) infoCommand= ActivityMain.getInfoCommandByPinMode(io.pinMode,io.pin);
        else infoCommand="";
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        try {
            // With hideState 1, a value outside start..end draws no pointer; otherwise
            // out-of-range values are clamped to the nearest end.
            boolean hidden = io.hideState == 1 & (instrumentValue<io.startValue ||instrumentValue>io.endValue);
            if (!hidden) {
                double value=instrumentValue;
                if (instrumentValue<io.startValue) value=io.startValue;
                else if (instrumentValue>io.endValue) value=io.endValue;
                // With start 0, end 100, route 200 and value 25: p = 0.25 and currentDistance =
                // 50.
                double p= (value-io.startValue)/valueRange;
                double currentDistance= p*io.pointerRoute;
                switch (io.type) // top
                {
                    // The image is drawn at DY - pointerDY - currentDistance: with sizeY 20 and
                    // route 200, DY is 220, so value 25 gives y 150, start gives 200 and end gives
                    // 0; higher values move up.
                    case 0: // top
                    {
                        if (pointerImage!=null ) {
                            canvas.drawBitmap(pointerImage, 0, (float) (DY - pointerDY-currentDistance), null);
                        }
                        break;
                    }
                    // Higher values move the image right from x 0.
                    case 1: // left
                    {
                        if (pointerImage!=null ) {
                            canvas.drawBitmap(pointerImage, (float) currentDistance, 0, null);
                        }
                        break;
                    }
                    // Higher values move the image left from DX - pointerDX.
                    case 2: // right
                    {
                        if (pointerImage!=null ) {
                            canvas.drawBitmap(pointerImage, (float) (DX - pointerDX-currentDistance), 0, null);
                        }
                        break;
                    }

                    // Text shows the unclamped value while its position uses the clamped distance;
                    // the -1 nudges it up by one pixel.
                    case 3: // top text
                    {
                        String value_str =PublicVoids.getNumberFormat(instrumentValue,io.decimal)+io.symbol;
                        canvas.drawText(value_str,textDXPos, (float) (DY  - currentDistance+ textDYPos - 1 ), paint);
                        break;
                    }
                    case 4: // left text
                    {
                        String value_str =PublicVoids.getNumberFormat(instrumentValue,io.decimal)+io.symbol;
                        canvas.drawText(value_str, (float) (xCorrection1+currentDistance), sizeY-paint.descent(), paint);
                        break;
                    }
                    case 5: // right text
                    {

                        String value_str =PublicVoids.getNumberFormat(instrumentValue,io.decimal)+io.symbol;
                        canvas.drawText(value_str, (float) (xCorrection2 -currentDistance), sizeY-paint.descent(), paint);
                        break;
                    }
                }
            }
        }// end of try box
        catch (Exception e) {
            return;
        }

        try {
            // A widget with no server (ID below 1) shows the no-server icon in its top-left
            // corner.
            if (io.serverID<1)
                if (bitmap_no_server != null) {
                    canvas.drawBitmap(bitmap_no_server, 0, 0, null);
                }

            // The modify icon sits at the right edge, centered vertically, only while the app is
            // in modified mode.
            if (hasModifySettings & ActivityMain.modifiedMode && modifyIcon != null) {
                canvas.drawBitmap(modifyIcon, getWidth() - modifyIconDX,   getHeight() / 2 - modifyIconDY / 2, null);
            }

            // In edit mode a border is drawn, red for the selected widget and white otherwise,
            // plus the route line from setSettings.
            if (ActivityMain.editMode) {
                RelativeLayout parent=(RelativeLayout) getParent();
                int widgetIndex=parent.indexOfChild(this);
                if (ActivityMain.selectedView==widgetIndex) paintFrame.setColor(Color.parseColor("#FF0000"));
                else paintFrame.setColor(Color.parseColor("#FFFFFF"));
                canvas.drawLine(0, 0, getWidth(), 0, paintFrame);
                canvas.drawLine(getWidth() - 1, 0, getWidth() - 1, getHeight() - 1, paintFrame);
                canvas.drawLine(0, getHeight() - 1, getWidth() - 1, getHeight() - 1, paintFrame);
                canvas.drawLine(0, 0, 0, getHeight(), paintFrame);

                canvas.drawLine(pointerDistanceX1,pointerDistanceY1 , pointerDistanceX2,pointerDistanceY2 , paintFrame);
            }
        } catch (Exception e)
        {
            return;
        }
    }

    private double x0;
    private double y0;
    private double dX,dY;
    /**
     * A press released within this many milliseconds counts as a tap that opens the settings
     * dialog.
     */
    private static final int MAX_CLICK_DURATION = 300;
    long startClickTime=0;
    boolean clickDown=false;

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        if (ActivityMain.editMode) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    // The press time is used both for the move delay and for the tap test on
                    // release.
                    startClickTime = Calendar.getInstance().getTimeInMillis();
                    if (!clickDown) clickDown = true;
                    x0 = event.getX();
                    y0 = event.getY();
                    ActivityMain.setSelectedView(this); // set this a selected view
                }
                break;
                case MotionEvent.ACTION_MOVE: {
                    long clickDuration = Calendar.getInstance().getTimeInMillis() - startClickTime;
                    // Movement starts only after startMoveDelay ms have passed since the press, so
                    // a tap does not move the view.
                    if (clickDuration > startMoveDelay) {
                        dX = getX() + event.getX() - x0; // new view position
                        dY = getY() + event.getY() - y0; // new view position
                        // make move view steps equals to grid size
                        dX = ((int) (dX / ActivityMain.gridSize)) * ActivityMain.gridSize;
                        dY = ((int) (dY / ActivityMain.gridSize)) * ActivityMain.gridSize;

                        // keep the view inside the parent's left, right and top edges
                        if (dX < 0) dX = 0;
                        // Keeps the right edge inside the parent, snapped to the grid; only the
                        // top is clamped vertically, with no lower bound here.
                        if (dX + getWidth() > ((View) this.getParent()).getWidth()) {
                            dX = ((((View) this.getParent()).getWidth() - getWidth()) / ActivityMain.gridSize) * ActivityMain.gridSize;
                        }

                        if (dY < 0) dY = 0;

                        // io takes the new position at once; the database gets it only on
                        // ACTION_UP.
                        io.x =  dX;
                        io.y = dY;

                        this.animate()
                                .x((float)   dX )
                                .y((float)   dY )
                                .setDuration(0)
                                .start();
                    }
                }
                break;
                case MotionEvent.ACTION_UP: {
                    ActivityMain.reCalculatePanelHeight(-1);
                    // Saves the final position, whether the gesture was a drag or a tap.
                    controller.updatePointerPosition(io.ID, getX(), getY());
                    long clickDuration = Calendar.getInstance().getTimeInMillis() - startClickTime;
                    clickDown = false;
                    if (clickDuration < MAX_CLICK_DURATION) {
                        Class_IO_settings ioSettings = new Class_IO_settings(context_);
                        ioSettings.showDialogPointer(this);
                    }
                }
                break;
            }
            // Stops the panel scroll view from taking over the gesture while a widget is dragged.
            ActivityMain.SV_panels.requestDisallowInterceptTouchEvent(true);
            return true;
        }
        // user mode
        else {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // Opens the user dialog only on press, when thresholds are editable and modified
                // mode is on.
                if (hasModifySettings & ActivityMain.modifiedMode) showUserSettingsDialog();
            }
            return super.onTouchEvent(event);
        }
    }
    private void sendCommand(ClassCommand com)
    {
            double command_value=com.commandValue;
            if (com.valueSetState<0) return;// no set comannd value
            boolean sendCommand=true;
            switch (com.valueSetState)
            {
                case 0: // Exact number
                {
                    command_value = com.commandValue;
                    break;
                }
                case 1: // increase value
                {
                    // Adds to the target pin's current value: current 5, step 2 and limitUp 6 give
                    // 7, which is above the limit, so nothing is sent.
                    command_value = ActivityMain.getPinValue(com.serverID, com.pinMode, com.pin) + com.commandValue;
                    if (command_value<=com.limitUp) sendCommand=true;
                    else sendCommand=false;
                    break;
                }
                case 2: // decrease value
                {
                    // Subtracts from the target pin's value and sends only if the result is not
                    // below limitDown.
                    command_value = ActivityMain.getPinValue(com.serverID, com.pinMode, com.pin) - com.commandValue;
                    if (command_value>=com.limitDown) sendCommand=true;
                    else sendCommand=false;
                    break;
                }
                case 3: // instrument value
                {
                    // Sends this widget's own latest value.
                    command_value = instrumentValue;
                    break;
                }
                default:
                {
                    sendCommand = false;
                    break;
                }

            }
            if (!sendCommand) return;
        // Modes 300, 500 and 1002 get the value rounded to a whole number (2.5 becomes 3); modes
        // 100 and 1001 keep the decimal value; other modes send nothing.
        switch (com.pinMode)
        {
            case 300:
            case 500:
            case 1002:
            {
                long val = Math.round(command_value);
                String value_str = val + "";
                ActivityMain.setPinValue(com.serverID, com.pinMode, com.pin, val, value_str);
                break;
            }
            case 100:
            case 1001:
            {
                String value_str = ActivityMain.doubleToString(command_value);
                ActivityMain.setPinValue(com.serverID, com.pinMode, com.pin, command_value, value_str);
                break;
            }
            default: {
                break;

            }

        }// end of switch
    }

    private void checkCommand(double new_executeValue, double old_executeValue)
    {
        if (io.commandsList.size()>0)
        {
            for (int i=0;i<io.commandsList.size();i++)
            {
                ClassCommand com = io.commandsList.get(i);
                boolean sendCommand=false;
                switch (com.compareState)
                {
                    case 0: // == execute value
                    {
                        // Exact equality on doubles; because it runs only on a change, it fires
                        // when the value becomes equal.
                        if (new_executeValue==com.compareValue1) sendCommand=true;
                        break;
                    }
                    case 1: // >
                    {
                        sendCommand=( (new_executeValue>com.compareValue1) &  (old_executeValue<=com.compareValue1));
                        break;
                    }
                    case 2: // <
                    {
                        sendCommand=( (new_executeValue<com.compareValue1) &  (old_executeValue>=com.compareValue1));
                        break;
                    }
                    case 3: // in range
                    {
                        // Fires when the value enters the inclusive range from outside.
                        boolean current_inRange=isInRange(new_executeValue, com.compareValue1, com.compareValue2);
                        boolean old_inRange=isInRange(old_executeValue, com.compareValue1, com.compareValue2);
                        sendCommand=current_inRange & !old_inRange;
                        break;
                    }
                    case 4: // out of range
                    {
                        // Fires when the value leaves the range after being inside.
                        boolean current_outRange=!isInRange(new_executeValue, com.compareValue1, com.compareValue2);
                        boolean old_inRange=isInRange(old_executeValue, com.compareValue1, com.compareValue2);
                        sendCommand=current_outRange & old_inRange;
                        break;
                    }
                    // Timed commands are handled by checkCommandUpdate, not by value changes.
                    case 6: // every seconds
                    {
                        break;
                    }
                    // Fires on every change, since this method runs only when the value changed.
                    case 5: // any change
                    {
                        sendCommand=true;
                        break;
                    }
                }
                if (sendCommand) this.sendCommand(com);
            }
        }
    }

    private void checkFirstCommand(double new_executeValue) {
        // Used for the first change after a connection, when there is no meaningful previous
        // value. It tests levels rather than crossings, so a value already above, below, inside or
        // outside a threshold fires its command once.
        if (io.commandsList.size()>0)
        {
            for (int i=0;i<io.commandsList.size();i++)
            {
                ClassCommand com = io.commandsList.get(i);
                boolean sendCommand=false;
                switch (com.compareState)
                {
                    case 0: // == execute value
                    {
                        if (new_executeValue==com.compareValue1) sendCommand=true;
                        break;
                    }
                    case 1: // >
                    {
                        sendCommand=new_executeValue>com.compareValue1;
                        break;
                    }
                    case 2: // <
                    {
                        sendCommand=new_executeValue<com.compareValue1;
                        break;
                    }
                    case 3: // in range
                    {
                        sendCommand=isInRange(new_executeValue, com.compareValue1, com.compareValue2);
                        break;
                    }
                    case 4: // out of range
                    {
                        sendCommand=!isInRange(new_executeValue, com.compareValue1, com.compareValue2);
                        break;
                    }
                    case 6: // every seconds
                    {
                        break;
                    }
                    case 5: // any change
                    {
                        sendCommand=true;
                        break;
                    }
                }
                if (sendCommand) this.sendCommand(com);
            }
        }
    }

    private void checkCommandUpdate(double executeValue)
    {
        Calendar c = Calendar.getInstance();
        long milliseconds_now = c.getTimeInMillis();
        for (int i=0;i<io.commandsList.size();i++)
        {
            ClassCommand com = io.commandsList.get(i);
            long milliseconds_delay = (long) (com.compareValue1*1000);
            boolean sendCommand= (com.compareState== 6) & (milliseconds_now-com.lastSendTime)>milliseconds_delay;
            if (sendCommand) {
                com.lastSendTime = milliseconds_now;
                this.sendCommand(com);
            }
        }
    }

    /**
     * Inclusive on both ends and expects v1 <= v2; if v1 > v2 the result is always false.
     */
    boolean isInRange(double value, double v1, double v2)
    {
        boolean b1=value<=v2;
        boolean b2=value>=v1;
        return  b1 & b2;
    }

    @Override
    public void lifePulse() {

        displayedValueUnit = ActivityMain.getPinValueUnit(io.serverID,io.pinMode,io.pin);
        // A value equal to the constructor's marker means the pin is missing; the pulse returns
        // early and keeps the previous instrumentValue.
        if (displayedValueUnit.value==0.0000001) {// pin not exists
            return;
        }
        instrumentValue=displayedValueUnit.value;
        instrumentDate=displayedValueUnit.date;

        if (instrumentValue!=instrumentValueOld) {
            // Appends the value to the accessibility description, at most once per 5 s.
            if (ActivityMain.isTalkbackEnabled & !isTalkActive) {
                setContentDescription(contentDescription + PublicVoids.getNumberFormat(instrumentValue, io.decimal));
                isTalkActive = true;
                new Handler().postDelayed(talkbackRunnable, 5000);
            }

            // Emails need global sending on, io.sendEmailState 1, and no post-connect delay in
            // effect.
            if (ActivityMain.getEmailSendState() & (io.sendEmailState == 1) & !delayOnConnectSMS_Email) {
                if (io.off_to_on == 1) {
                    // High email: sent when the value is above valueHigher, the latch is clear,
                    // and more than delayON seconds have passed since the last high email (delayON
                    // 10 means 10000 ms); it re-arms once the value is at or below valueHigher.
                    if (instrumentValue > io.valueHigher) {
                        long milliSeconds=Calendar.getInstance().getTimeInMillis()-dateOfLastSendEmail_1;
                        long delayMillis = io.delayON*1000;
                        if (milliSeconds>delayMillis && !noHighEmail) {
                            noHighEmail = true;
                            String subject = io.name + "= " + PublicVoids.getNumberFormat(instrumentValue, io.decimal);
                            ActivityMain.sendWidgetEmail(subject, "");
                            dateOfLastSendEmail_1 = Calendar.getInstance().getTimeInMillis();
                        }
                    } else noHighEmail = false;
                }

                if (io.on_to_off == 1) {
                    if (instrumentValue <io.valueLower ) {
                        long milliSeconds=Calendar.getInstance().getTimeInMillis()-dateOfLastSendEmail_2;
                        long delayMillis = io.delayOFF*1000;
                        if (milliSeconds>delayMillis && !noLowEmail ) {
                            noLowEmail = true;
                            String subject = io.name + "= " + PublicVoids.getNumberFormat(instrumentValue, io.decimal);
                            // The low email passes the text as the second argument, while the high
                            // email passes it as the first.
                            ActivityMain.sendWidgetEmail("", subject);
                            dateOfLastSendEmail_2 = Calendar.getInstance().getTimeInMillis();
                        }
                    } else noLowEmail = false;
                }
            }
            // Alarms latch like the emails but have no time delay; a title of "" falls back to
            // getAlarmInfo.
            if (ActivityMain.getAlarmSendState() & !delayOnConnectAlarm ) { // alarm is not disabled
                if (io.alarmSwitchHigh == 1) {
                    if (instrumentValue >  io.alarmHighValue) {
                        if ( !noHighAlarm ) {
                            noHighAlarm = true;

                            String alarmTitle= io.alarmHighDescription;
                            if (alarmTitle.length()==0) alarmTitle=getAlarmInfo();
                            String alarmValue = PublicVoids.getNumberFormat(instrumentValue, io.decimal)+ io.symbol;

                            ClassAlarmInfo alarmInfo=new ClassAlarmInfo(0,alarmTitle,instrumentDate,
                                    io.serverID,io.pinMode,io.pin,io.alarmTime,io.alarmTheme, io.alarmOptions, io.alarmTheme,"",alarmValue,"", 1);
                            ActivityMain.addAlarmNew(alarmInfo);
                        }
                    } else {
                        noHighAlarm = false;
                    }
                }

                if (io.alarmSwitchLow == 1) {
                    if (instrumentValue < io.alarmLowValue) {
                        if ( !noLowAlarm) {
                            noLowAlarm = true;
                            String alarmTitle= io.alarmLowDescription;
                            if (alarmTitle.length()==0) alarmTitle=getAlarmInfo();
                            String alarmValue = PublicVoids.getNumberFormat(instrumentValue, io.decimal)+ io.symbol;
                            ClassAlarmInfo alarmInfo=new ClassAlarmInfo(0,alarmTitle,instrumentDate,
                                    io.serverID,io.pinMode,io.pin,io.alarmTime,io.alarmTheme, io.alarmOptions, io.alarmTheme,"",alarmValue,"", 1);
                            ActivityMain.addAlarmNew(alarmInfo);
                        }
                    } else {
                        noLowAlarm = false;
                    }
                }
            }
            // Redraws only on a change, after notifications are handled.
            invalidate();
            // The marker set by onConnect routes the first new value to the level-based check.
            if (instrumentValueOld == noConnectionValue) checkFirstCommand(instrumentValue); // first value after connect
            else checkCommand(instrumentValue, instrumentValueOld);
            instrumentValueOld = instrumentValue;
        }

        // Runs even when the value did not change, so timed commands keep firing at their
        // interval.
        if (sendCommandPerSeconds) {
                checkCommandUpdate(instrumentValue);
        }
    }

    private String getAlarmInfo()
    {
        String info=controller.getServerName(io.serverID)+"\n";
        switch (io.pinMode)
        {
            case 1001:  info+="V"+io.pin+" = "; break;
            case 100:  info+="Filed"+io.pin+" = "; break;
            case 1002: info+="DV"+io.pin+" = "; break;
            case 400: info+="A"+io.pin+" = "; break;
            case 500: info+="PWM "+io.pin+" = "; break;
        }
        return info;
    }

    @Override
    public void onDelete() {
        controller.deletePointer(io.ID);
        ((RelativeLayout) getParent()).removeView(this);
    }

    @Override
    public String getInfoSMS()
    {
        String info="";
        if (io.returnInfo==1) {
            info = io.name + "= "+PublicVoids.getNumberFormat(instrumentValue,io.decimal) + io.symbol;
            ClassServer server=ActivityMain.getServerByID(io.serverID);
            if (server==null) info+=" Disconnected";
        }
        return info;
    }
    @Override
    public void onConnect()
    {
        super.onConnect();
        instrumentValueOld = noConnectionValue;// to send first command once

        instrumentValue = 0;
        noLowAlarm = false;
        noHighAlarm = false;
        noLowSms=false;
        noHighSms = false;
        noLowEmail = false;
        noHighEmail = false;
        if (io.smsDisableOnConnect == 0) delayOnConnectSMS_Email=false;
        else delayOnConnectSMS_Email=true;

        if (io.alarmDisableOnConnect == 0) delayOnConnectAlarm=false;
        else delayOnConnectAlarm=true;

        if (delayOnConnectSMS_Email || delayOnConnectAlarm) new Handler().postDelayed(onConnectDelay, 5000);
    }

    /**
     * Returns null for another server, or a list holding the info command, which is empty when
     * there is none.
     */
    @Override
    public ArrayList<String> getInfoCommand(int  serverID,int pinNo)
    {
        if (serverID != io.serverID)  return null;
        ArrayList<String > list = new ArrayList<>();
        if (infoCommand.length()>0) list.add(infoCommand);// readPin of control
        return list;
    }


    @Override
    public boolean clearServer(int serverID, int action_delete_clear)
    { // return if the function delete this widget

        if (serverID == io.serverID) {
            io.serverID=-1;
            if (action_delete_clear == 0) {// clear dataon server
                controller.clearPointerServerID(io.ID);
                return false;
            }
            else {// delete from database too
                controller.deletePointer(io.ID);
                onDelete();
                return true;
            }
        }
        return false;
    }

    @Override
    public void saveToPanel(ClassDatabase db)
    {
        ClassComponentPointer clone=new ClassComponentPointer(-1,0,0,"",io.type,0,1,io.x,io.y,io.sizeX,io.sizeY,io.startValue,io.endValue,io.pointerRoute,io.pointerImage,io.hideState,0,0,0,0,0,60,60,0,0,"",0, 0,"",io.decimal,io.symbol,io.fontColor,io.fontAlign,io.fontType,0,1,-1,0,io.description,new ArrayList<ClassCommand>(),io.alarmDisableOnConnect,io.smsDisableOnConnect,io.alarmUserAllow,io.smsUserAllow,io.sendSmsState,0,-1,io.fontID);
        db.insertPointer(clone);
    }

   @Override
   public View cloneOfWidget(ClassDatabase db) {
        ClassComponentPointer clone=null;
        try {
            clone = (ClassComponentPointer) io.clone();
            clone.panelID= ActivityMain.getActivePanelID();
            long id = db.insertPointer(clone);
            if (id <=0) return null;
            clone.ID=(int)id;
            View widget=new CustomView_pointer(context_,clone);
            return widget;
        }
        catch (CloneNotSupportedException ex){
            return  null;
        }
    }

    @Override
    public void setViewOrder(int viewOrder, ClassDatabase db)
    {
        io.viewOrder=viewOrder;
        db.updatePointer_viewOrder(io.ID,io.viewOrder);
    }
    @Override
    public int getViewOrder()
    {
        return  io.viewOrder;
    }

    @Override
    public int getServerID()
    {
        return io.serverID;
    }
    @Override
    public boolean hasModifiedParameters()
    {
        return  hasModifySettings;
    }

    /**
     * Shows a two-tab dialog in which the user edits alarm thresholds (tab 1) and message
     * thresholds (tab 2). OK saves them to io and the database. It does nothing when thresholds
     * are not editable.
     */
    public void showUserSettingsDialog()
    {
        if (!hasModifySettings )return;

        final Dialog dialog = new Dialog(context_);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_user_settings_component);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        final TextView TV_tab1=(TextView)dialog.findViewById(R.id.TV_tab1);
        final TextView TV_tab2=(TextView)dialog.findViewById(R.id.TV_tab2);

        final ScrollView tab1=(ScrollView)dialog.findViewById(R.id.tab1);
        final ScrollView tab2=(ScrollView)dialog.findViewById(R.id.tab2);

        final RelativeLayout change_high_alarm=(RelativeLayout)dialog.findViewById(R.id.RL_change_high_alarm);
        final RelativeLayout change_low_alarm=(RelativeLayout)dialog.findViewById(R.id.RL_change_low_alarm);

        final RelativeLayout change_high_sms=(RelativeLayout)dialog.findViewById(R.id.RL_change_high_sms);
        final RelativeLayout change_low_sms=(RelativeLayout)dialog.findViewById(R.id.RL_change_low_sms);

        final EditText ET_alarm_high_value= (EditText) dialog.findViewById(R.id.ET_alarm_high_value);
        final EditText ET_alarm_low_value= (EditText) dialog.findViewById(R.id.ET_alarm_low_value);

        final EditText ET_sms_high_value= (EditText) dialog.findViewById(R.id.ET_sms_high_value);
        final EditText ET_sms_low_value= (EditText) dialog.findViewById(R.id.ET_sms_low_value);
        TextView TV_symbol_info1  =(TextView)dialog.findViewById(R.id.TV_symbol_info1);
        TextView TV_symbol_info2  =(TextView)dialog.findViewById(R.id.TV_symbol_info2);
        TextView TV_symbol_info3  =(TextView)dialog.findViewById(R.id.TV_symbol_info3);
        TextView TV_symbol_info4  =(TextView)dialog.findViewById(R.id.TV_symbol_info4);

        ImageView IV_OK=(ImageView)dialog.findViewById(R.id.IV_OK);

        final Resources res = context_.getResources();

        TV_symbol_info1.setText(io.symbol);
        TV_symbol_info2.setText(io.symbol);
        TV_symbol_info3.setText(io.symbol);
        TV_symbol_info4.setText(io.symbol);

        // Tab 1 shows only the switched-on alarm rows; without alarm rights, tab 1 is collapsed
        // and tab 2 opens as the active tab.
        if ((io.alarmUserAllow==1 ) & ( io.alarmSwitchHigh==1 | io.alarmSwitchLow==1))
        {
            if (io.alarmSwitchHigh==1 )change_high_alarm.setVisibility(View.VISIBLE);
            else  change_high_alarm.setVisibility(View.GONE);

            if (io.alarmSwitchLow==1 )change_low_alarm.setVisibility(View.VISIBLE);
            else change_low_alarm.setVisibility(View.GONE);
        }
        else {
            TV_tab1.setWidth(0);
            tab1.setVisibility(View.GONE);
            tab2.setVisibility(View.VISIBLE);
            TV_tab2.setBackgroundDrawable(res.getDrawable(R.drawable.border_background_tab_active));
            TV_tab2.setTextColor(res.getColor(R.color.textcolor_tab_active));
        }

        // The message tab also needs SMS or email sending to be on, which is stricter than the
        // test for hasModifySettings.
        if ((io.smsUserAllow==1 ) && ( io.sendSmsState==1 || io.sendEmailState==1) & (io.off_to_on==1 | io.on_to_off==1))
        {
            if (io.off_to_on==1 )change_high_sms.setVisibility(View.VISIBLE);
            else change_high_sms.setVisibility(View.GONE);

            if (io.on_to_off==1 )change_low_sms.setVisibility(View.VISIBLE);
            else change_low_sms.setVisibility(View.GONE);
        }
        else {
            TV_tab2.setVisibility(View.GONE);
            tab2.setVisibility(View.GONE);
        }


        TV_tab1.setOnTouchListener(PublicVoids.textViewTouchListener);
        TV_tab2.setOnTouchListener(PublicVoids.textViewTouchListener);


        // Tab clicks swap which scroll view is visible and restyle both tab headers.
        TV_tab1.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                tab1.setVisibility(View.VISIBLE);
                tab2.setVisibility(View.INVISIBLE);
                TV_tab1.setBackgroundDrawable(res.getDrawable(R.drawable.border_background_tab_active));
                TV_tab2.setBackgroundDrawable(res.getDrawable(R.drawable.border_background_tab_no_active));
                TV_tab1.setTextColor(res.getColor(R.color.textcolor_tab_active));
                TV_tab2.setTextColor(res.getColor(R.color.textcolor_tab_inactive));

            }
        });
        TV_tab2.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                tab1.setVisibility(View.INVISIBLE);
                tab2.setVisibility(View.VISIBLE);
                TV_tab2.setBackgroundDrawable(res.getDrawable(R.drawable.border_background_tab_active));
                TV_tab1.setBackgroundDrawable(res.getDrawable(R.drawable.border_background_tab_no_active));
                TV_tab2.setTextColor(res.getColor(R.color.textcolor_tab_active));
                TV_tab1.setTextColor(res.getColor(R.color.textcolor_tab_inactive));

            }
        });

        // Fields start from the current thresholds, including those of hidden rows.
        ET_alarm_high_value.setText(""+io.alarmHighValue);
        ET_alarm_low_value.setText(""+io.alarmLowValue);
        ET_sms_high_value.setText(""+io.valueHigher);
        ET_sms_low_value.setText(""+io.valueLower);

        IV_OK.setOnTouchListener(PublicVoids.imageViewTouchListener);
        IV_OK.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
               // Only thresholds whose switch is on are read. Empty input counts as 0, unparsable
               // input keeps the old value, and parsing goes through float, so precision is that
               // of a float.
               String value_str="";
                double value_d;
                double   alarm_high_value =io.alarmHighValue;
                if (io.alarmSwitchHigh ==1)
                {
                    value_str=ET_alarm_high_value.getText().toString().trim();
                    if (value_str.length()==0) value_str="0";
                    try {
                        value_d=Float.parseFloat(value_str);
                    } catch (NumberFormatException e) {value_d=alarm_high_value; }
                    alarm_high_value =value_d;
                    io.alarmHighValue = alarm_high_value;
                }

                double alarm_low_value = io.alarmLowValue;
                if (io.alarmSwitchLow==1)
                {
                    value_str=ET_alarm_low_value.getText().toString().trim();
                    if (value_str.length()==0) value_str="0";
                    try {
                        value_d=Float.parseFloat(value_str);
                    } catch (NumberFormatException e) {value_d=alarm_low_value; }
                    alarm_low_value =value_d;
                    io.alarmLowValue = alarm_low_value;
                }

                double sms_higher_value = io.valueHigher;
                if (io.off_to_on==1) {
                    value_str = ET_sms_high_value.getText().toString().trim();
                    if (value_str.length() == 0) value_str = "0";
                    try {
                        value_d = Float.parseFloat(value_str);
                    } catch (NumberFormatException e) {
                        value_d = sms_higher_value;
                    }
                     sms_higher_value = value_d;
                     io.valueHigher = sms_higher_value;
                }

                double sms_lower_value = io.valueLower;
                if (io.on_to_off==1)
                {
                    value_str=ET_sms_low_value.getText().toString().trim();
                    if (value_str.length()==0) value_str="0";
                    try {
                        value_d=Float.parseFloat(value_str);
                    } catch (NumberFormatException e) {value_d=sms_lower_value; }
                     sms_lower_value = value_d;
                     io.valueLower = sms_lower_value;
                }

                // Writes all four thresholds, changed or not, then closes the dialog.
                controller.update_pointer_user_settings(io.ID, alarm_high_value, alarm_low_value, sms_higher_value, sms_lower_value);
                dialog.dismiss();
            }//end of on click
        });

        dialog.show();
    }

    @Override
    public int getDatabaseID()
    {
        return io.ID;
    }

    @Override
    public void showSettingsWindow() {
        Class_IO_settings openSettings = new Class_IO_settings(context_);
        openSettings.showDialogPointer(this);
    }

    @Override
    public int getType() {
        return 1800;
    }
}
