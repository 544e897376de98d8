/*
 * Draws one panel button as a bitmap chosen from disabled, pushed, on and off images, and turns
 * touches into pin writes through ActivityMain. In edit mode a touch drags the view on a grid, and
 * a short tap opens its settings dialog. Otherwise ACTION_DOWN dispatches on buttonType to a
 * toggle, a web link, a system action or a push with an optional timed release and long click.
 * Push actions turn an action-params record into buttonValue, sendCommand writes it, and
 * checkCommands fires the extra commands whose compareState matches the down (0), up (1) or
 * long-click (2) state. lifePulse mirrors the remote pin into buttonValue and reads a second pin
 * that disables or hides the button; setSettings must run before drawing because it scales the
 * bitmaps and reads the server types.
 */
package com.lorvovik.virtuino;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Handler;
import android.text.InputType;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;

@SuppressLint("ClickableViewAccessibility")
public class CustomView_button extends CustomView_base implements View.OnClickListener {
    public ClassComponentButton  io;
    /**
     * x0,y0 hold the touch-down point inside the view; dX,dY hold the snapped position computed
     * while dragging.
     */
    private double x0,y0,dX,dY;
    /**
     * Last value sent or read back from the pin; onDraw compares it with io.value_OFF to choose
     * the ON image.
     */
    private double buttonValue=0;
    /**
     * Updated after every send and by lifePulse; onConnect resets it to -1.
     */
    private double buttonValueOld=-1;
    /**
     * Working value of the set-value dialog, shared by all of its click handlers.
     */
    double tempValue;
    /**
     * True between a finger going down and coming up; pushButtonUP reads it to decide who sends
     * the up action.
     */
    boolean isPushed=false;
    long lastDownButtonTime=0;
    int downButtonDelay=500;
    boolean pushUpActive=false;
    boolean pushDownActive=false;
    boolean drawFrame=false;
    /**
     * Blocks a second set-value dialog from opening while one is showing.
     */
    boolean isDialogShown=false;
    int servertype=0;
    boolean isDisabled=false;
    /**
     * lifePulse maps a reading of 1e-7 to 0, so its value never equals this start value, and the
     * first pulse always applies the disabled or hidden state.
     */
    double disabledValueOld=1e-7;
    /**
     * True while a timed push (io.pushDelay > 0) is running: new down events are ignored, and
     * release does not send the up action. pushButtonUP and showKeyboard clear it.
     */
    boolean pushIsActive=false;
    int disabledServertype=0;
    ClassDatabase controller=null;
    /**
     * Copy of io.type that buttonClicked dispatches on (0 push, 1 toggle, 2 link, 3 system
     * action); setSettings forces it to 1 when the down action type is 5.
     */
    int buttonType=0;
    Bitmap  bitmap_ON;
    Bitmap  bitmap_no_server;
    Bitmap bitmap_OFF;
    Bitmap bitmap_push;
    Bitmap bitmap_disabled;
    private Paint paint;
    Paint paintFrame;
    Resources res;
    private Context context_;
    /**
     * In edit mode a touch released within 300 ms of going down counts as a tap and opens the
     * settings dialog.
     */
    private static final int MAX_CLICK_DURATION = 300;
    /**
     * Runs longClickRunnable only if it is still posted after longClickButtonMillis; release and
     * second-finger events remove it.
     */
    private final Handler longClickHandler = new Handler();
    /**
     * Info strings for the main pin and the disable pin, built in setSettings and returned by
     * getInfoCommand.
     */
    String infoCommand="";
    String infoCommandDisabled="";
    /**
     * Time of the last edit-mode ACTION_DOWN, used both for the move delay and the tap test.
     */
    long startClickTime=0;

    public CustomView_button(Context context, ClassComponentButton io) {
        super(context);
        super.setClickable(true);
        setOnClickListener(this);
        this.io=io;
        context_=context;
        res = getResources();
        // controller must already be set on ActivityMain, because setSettings calls it right away.
        controller = ActivityMain.controller;
        // Decoded before setSettings, which rescales it into the small no-server badge.
        bitmap_no_server = BitmapFactory.decodeResource(res, R.drawable.icon_server_error);
        setSettings();
    }

    /**
     * Recomputes position, size and scaled images from io. Example: an OFF image of 200x100 gives
     * ratio 2, so io.size 80 gives dx 80 and dy 40. If minViewDY is above 40, the view grows to
     * the minimum but the bitmaps stay 80x40 at the top-left.
     */
    @Override
    public void setSettings() {
        setX((float) io.x);
        setY((float) io.y);

        bitmap_ON = io.imageNormalOn;
        bitmap_OFF = io.imageNormal;
        bitmap_push = io.imagePushed;
        bitmap_disabled=io.imageDisabled;
        double ratio = 1.0;
        // The ratio comes from the unscaled OFF image; without one the button is square.
        if (bitmap_OFF != null) ratio = ((double) bitmap_OFF.getWidth() / bitmap_OFF.getHeight());
        int dx, dy;
        dx = io.size;
        // Only the width is raised to 10; dy still comes from io.size, so io.size 4 with ratio 1
        // gives 10x4.
        if (dx < 10) dx = 10;
        dy = (int) (((double) io.size / ratio));
        // the view is at least minViewDX x minViewDY, the bitmaps keep their own size
        int viewDX = dx, viewDY = dy;
        if (viewDX < ActivityMain.minViewDX) viewDX = ActivityMain.minViewDX;
        if (viewDY < ActivityMain.minViewDY) viewDY = ActivityMain.minViewDY;
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(viewDX, viewDY);
        setLayoutParams(lp);
        // The frame flag is set whenever either side ends up at the minimum, including when it was
        // exactly that size already.
        if (viewDX == ActivityMain.minViewDX || viewDY == ActivityMain.minViewDY) drawFrame = true;
        else drawFrame = false;

        // On OutOfMemoryError the image is dropped and onDraw skips it; any other exception leaves
        // the field as it was.
        try {
            bitmap_ON = Bitmap.createScaledBitmap(bitmap_ON, dx, dy, false);
        } catch (OutOfMemoryError e) {
            bitmap_ON = null;
        } catch (Exception e2) {
        }

        try {
            bitmap_OFF = Bitmap.createScaledBitmap(bitmap_OFF, dx, dy, false);
        } catch (OutOfMemoryError e) {
            bitmap_OFF = null;
        } catch (Exception e2) {
        }

        try {
            bitmap_push = Bitmap.createScaledBitmap(bitmap_push, dx, dy, false);
        } catch (OutOfMemoryError e) {
            bitmap_push = null;
        } catch (Exception e2) {
        }

        try {
            bitmap_disabled = Bitmap.createScaledBitmap(bitmap_disabled, dx, dy, false);
        } catch (OutOfMemoryError e) {
            bitmap_disabled = null;
        } catch (Exception e2) {
        }


        try {
            // The no-server badge is a square a quarter of the width plus one, e.g. dx 80 gives
            // 21x21.
            bitmap_no_server = Bitmap.createScaledBitmap(bitmap_no_server, dx / 4 + 1, dx / 4 + 1, false);
        } catch (OutOfMemoryError e) {
            bitmap_no_server = null;
        } catch (Exception e2) {
        }

        servertype = controller.getServerType(io.serverID);
        disabledServertype = controller.getServerType(io.disabledServerID);
        initPaints();
        buttonType = io.type;
        if(io.actionDownParams.actionType==5)buttonType=1;
        // Hidden buttons stay visible in edit mode so they can still be selected and moved.
        if (isHidden &! ActivityMain.editMode) setVisibility(INVISIBLE);
        else setVisibility(VISIBLE);
        if(buttonType==1){
            // Only toggle buttons report an info command for their main pin.
            infoCommand=ActivityMain.getInfoCommandByPinMode(io.pinMode,io.pin);
        }else infoCommand="";
       // A disable-pin info command is built only when a disable pin mode (>= 0) is configured.
       if(io.disabledPinMode>=0) infoCommandDisabled = ActivityMain.getInfoCommandByPinMode(io.disabledPinMode, io.disabledPin);
        else infoCommandDisabled="";

    }

    public void initPaints() {
        paintFrame = new Paint();
        paintFrame.setColor(Color.parseColor("#FFFFFF"));
        paintFrame.setStrokeWidth(PublicVoids.dpToPx(ActivityMain.widgetEditFrameWidth));
        paint = new Paint();
        paint.setAntiAlias(true);

    }

    private void openWebLink(String url) {
        if (!url.startsWith("http://") && !url.startsWith("https://")) url = "http://" + url;
        try {
            Uri webpage = Uri.parse(url);
            Intent myIntent = new Intent(Intent.ACTION_VIEW, webpage);
            context_.startActivity(myIntent);
        } catch (Exception error) {}
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Image priority: disabled, then pushed or timed push, then ON (only when io.type is 1 and
        // the value differs from value_OFF), then OFF.
        if(isDisabled){if(bitmap_disabled!=null)canvas.drawBitmap(bitmap_disabled, 0, 0, paint);}
        else if (isPushed ||pushIsActive) {
            if(bitmap_push!=null)canvas.drawBitmap(bitmap_push, 0, 0, paint);
        }
        else if (buttonValue != io.value_OFF & io.type == 1){
            if(bitmap_ON!=null)canvas.drawBitmap(bitmap_ON, 0, 0, paint);
        }
        else {
            if(bitmap_OFF!=null)canvas.drawBitmap(bitmap_OFF, 0, 0, paint);
        }
        // A server ID below 1 overlays the no-server badge at the top-left.
        if(io.serverID<1)canvas.drawBitmap(bitmap_no_server,0,0,paint);
        // In edit mode a one-pixel-inset frame is drawn, red when this view's index in its parent
        // equals ActivityMain.selectedView.
        if (ActivityMain.editMode) {
            RelativeLayout panel = (RelativeLayout) this.getParent();
            int index = panel.indexOfChild(this);
            if (ActivityMain.selectedView == index) paintFrame.setColor(Color.parseColor("#FF0000"));
            else paintFrame.setColor(Color.parseColor("#FFFFFF"));
            canvas.drawLine(0f, 0f, getWidth(), 0, paintFrame);
            canvas.drawLine(getWidth() - 1, 0, getWidth() - 1, getHeight() - 1, paintFrame);
            canvas.drawLine(0, getHeight() - 1, getWidth() - 1, getHeight() - 1, paintFrame);
            canvas.drawLine(0, 0f, 0, getHeight(), paintFrame);
        }

    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Edit-mode touches move or configure the widget and never send pin values.
        if (ActivityMain.editMode) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    startClickTime = Calendar.getInstance().getTimeInMillis();
                    if (!isPushed) {
                        isPushed = true;
                    }
                    x0 = event.getX();
                    y0 = event.getY();
                    ActivityMain.setSelectedView(this);
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Dragging starts only after startMoveDelay from the down event, so a quick
                    // tap does not nudge the widget.
                    if(Calendar.getInstance().getTimeInMillis() - startClickTime > CustomView_base.startMoveDelay ) {
                        dX = getX() + event.getX() - x0;
                        dY = getY() + event.getY() - y0;
                        // Positions snap down to the grid, e.g. gridSize 20 and a raw dX of 47
                        // give 40.
                        dX = ((int) (dX / ActivityMain.gridSize) * ActivityMain.gridSize);
                        dY = ((int) (dY / ActivityMain.gridSize) * ActivityMain.gridSize);
                        if (dX < 0) dX = 0;
                        // Only the left, top and right edges are clamped; the panel height is
                        // recalculated on release instead.
                        if ((dX + getWidth()) > ((View) this.getParent()).getWidth())  dX = ((((View) this.getParent()).getWidth() - getWidth()) / ActivityMain.gridSize) * ActivityMain.gridSize;
                        if (dY < 0) dY = 0;
                        io.x = (int) dX;
                        io.y = (int) dY;
                        this.animate().x((float) dX).y((float) dY).setDuration(0).start();
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    // On release the panel height is recalculated and the new position stored
                    // before the tap test.
                    ActivityMain.reCalculatePanelHeight(-1);
                    controller.updateButtonPosition(io.ID, getX(), getY());
                    long clickDuration = Calendar.getInstance().getTimeInMillis() - startClickTime;
                    isPushed = false;
                    if (clickDuration < MAX_CLICK_DURATION) {
                         new Class_IO_settings(context_).showDialogButtonSetting( this);
                    }
                    break;
            }
            // Stops the scrolling parent from taking over the gesture so drags and holds reach
            // this view.
            ActivityMain.SV_panels.requestDisallowInterceptTouchEvent(true);
            return true;
        } else {
            // A disabled button still consumes the touch but does nothing.
            if(!isDisabled) {
                Log.e("ButtonView", "=============event.getAction()=" + event.getAction());
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Down events are ignored while a timed push is still running.
                        if(!pushIsActive) {
                            isPushed = true;
                            lastDownButtonTime = Calendar.getInstance().getTimeInMillis();
                            if (io.type == 1) {
                                // A toggle asks for the password when switching on with passwordON
                                // set, or switching off with passwordOFF set; the other types
                                // check only passwordON. On a correct code showKeyboard calls
                                // buttonClicked.
                                if ((io.passwordLevel > 0 & io.passwordON == 1) & (buttonValue == io.value_OFF)) {
                                    showKeyboard(1);// show password confirmation
                                } else if ((io.passwordLevel > 0 & io.passwordOFF == 1) & (buttonValue == io.value_ON)) {
                                    showKeyboard(1);// show password confirmation
                                } else buttonClicked();
                            } else if (io.passwordLevel > 0 & io.passwordON == 1) {
                                showKeyboard(1);// show password confirmation
                            } else buttonClicked();

                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        break;
                    case MotionEvent.ACTION_UP:
                        isPushed = false;
                        // Cancelling here means the long click fires only if the finger is held
                        // for the whole delay.
                        longClickHandler.removeCallbacks(longClickRunnable);
                        // For push buttons the release fires up commands and the up action, unless
                        // a timed push is pending, in which case pushButtonUP sends them later.
                        if (buttonType == 0) {
                            if (!pushIsActive) checkCommands(1);
                            boolean valueCompare=getButtonClickValue(io.actionUpParams);
                            if(valueCompare & (!pushIsActive))sendCommand();
                        }
                        invalidate();
                        break;
                    case MotionEvent.ACTION_POINTER_DOWN:
                        // A second finger cancels the pending long click.
                        longClickHandler.removeCallbacks(longClickRunnable);
                        break;
                    case MotionEvent.ACTION_POINTER_UP:
                        longClickHandler.removeCallbacks(longClickRunnable);
                        break;
                }
            }
            ActivityMain.SV_panels.requestDisallowInterceptTouchEvent(true);
            return true;
        }

    }



    /**
     * Runs the down behaviour for each button type and then redraws.
     */
    private void buttonClicked() {
        if (buttonType == 1) {
            // Any value other than value_OFF flips to value_OFF, e.g. with OFF 0 and ON 1 a
            // read-back value of 7 turns the button off.
            if(buttonValue == io.value_OFF)buttonValue=io.value_ON;else buttonValue = io.value_OFF;
            sendCommand();
            // Turning off fires the state-1 commands and turning on the state-0 commands.
            if(buttonValue == io.value_OFF)checkCommands(1);
            else checkCommands(0);
        } else if (buttonType == 2) {
            // An empty link makes a link button do nothing.
            if (io.link.length() > 0){
                openWebLink(io.link);
                checkCommands(0);
            }
        }else if (buttonType == 3) {
            checkSystemAction();
            checkCommands(0);
        } else if (buttonType == 0) {
            // The long-click timer starts on every push down, even when the down action itself
            // sends nothing.
            longClickHandler.postDelayed(longClickRunnable, ActivityMain.longClickButtonMillis);
            boolean valueCompare=getButtonClickValue(io.actionDownParams);
            if(valueCompare){
                sendCommand();
                checkCommands(0);
                // io.pushDelay is in seconds, e.g. 1.5 gives a 1500 ms timed push before
                // pushButtonUP sends the up action.
                if(io.pushDelay>0){
                    pushIsActive=true;
                    Handler mHandler = new Handler();
                    int delay = (int) (1000 * io.pushDelay);
                    mHandler.postDelayed(pushButtonUP, delay);
                }
            }
        }
        invalidate();
    }

    /**
     * Codes 0 to 8 map to panel navigation, exit, disconnect, auto-connect and a popup event; any
     * other code does nothing.
     */
    private void checkSystemAction() {
        switch (io.systemButtonAction) {
            case 0: ActivityMain.selectNextPanel(); break;
            case 1: ActivityMain.selectPreviousPanel(); break;
            case 2: ActivityMain.selectLastPanel(); break;
            case 3: ActivityMain.selectFirstPanel(); break;
            case 4: ActivityMain.selectPanelByIndex(io.selectedPanelID); break;
            case 5: ActivityMain.exitApp(); break;
            case 6: ActivityMain.disconnect(); break;
            case 7: ActivityServers.autoConnect(context_); break;
            case 8: ActivityMain.sentEvent(ActivityMain.EVENT_SHOW_POPUP, io.popUpID); break;
            default: break;
        }
    }

    /**
     * Ends a timed push. If the finger is still down it only clears the flag, so the later
     * ACTION_UP, now seeing pushIsActive false, sends the up action instead.
     */
    public Runnable pushButtonUP =new Runnable(){
        @Override
        public void run() {
            pushIsActive=false;
            if(isPushed)return;
            boolean valueCompare=getButtonClickValue(io.actionUpParams);
            if(valueCompare)sendCommand();
            checkCommands(1);
            invalidate();
        }
    };

    /**
     * Fires after the hold delay. With a long-click password it asks first; otherwise only push
     * buttons whose long-click action yields a value send it with the state-2 commands.
     */
    public Runnable longClickRunnable=new Runnable() {
        @Override
        public void run() {
            if (io.passwordLevel > 0 & io.passwordLong == 1) {
                showKeyboard(2);// show password confirmation
            } else {
                boolean valueCompare = (buttonType == 0 & getButtonClickValue(io.actionLongClickParams));
                if (valueCompare) {
                    sendCommand();
                    checkCommands(2);
                }
                invalidate();
            }
        }
    };


    public Runnable longClickRunnableOld=new Runnable() {
        @Override
        public void run() {
            boolean valueCompare=(buttonType == 0 & getButtonClickValue(io.actionLongClickParams));
            if(valueCompare){
                sendCommand();
                checkCommands(2);
            }
            invalidate();
        }
    };


    /**
     * Sets buttonValue from an action record and returns whether it should be sent.
     */
    private boolean getButtonClickValue( ClassButtonActionParams params){
        switch (params.actionType){
            case 0:// ignore
                return false;
            case 1:// set value
                buttonValue=params.value;
                // With pin mode 300 any nonzero set value becomes 1, e.g. 5 sends 1.
                if(buttonValue!=0)if(io.pinMode==300)buttonValue=1;//any nonzero value is sent as 1
                return true;
            case 2:// increase value
                // Step actions on pin mode 300 leave buttonValue unchanged but still report a
                // send.
                if(io.pinMode==300)return true;
                // The step starts from the pin's current value, e.g. 9 plus step 2 with limitUp 10
                // gives 10.
                buttonValue= ActivityMain.getPinValue(io.serverID,io.pinMode,io.pin);
                if(buttonValue==1e-7)buttonValue=0;// no value
                buttonValue=buttonValue+params.step;
                if(buttonValue>io.limitUp)  buttonValue=io.limitUp;
                return true;
            case 3:// decrease value
                if(io.pinMode==300)return true;
                buttonValue= ActivityMain.getPinValue(io.serverID,io.pinMode,io.pin);
                if(buttonValue==1e-7)buttonValue=0;// no value
                buttonValue=buttonValue-params.step;
                if(buttonValue<io.limitDown)  buttonValue=io.limitDown;
                return true;
            case 4:// request value
                if(io.pinMode==300)return true;
                // The dialog sends on its own Set button, so false is returned here to avoid an
                // immediate send.
                showSetValueDialog(params.step,io.limitUp,io.limitDown,params.title);
                return false;
            default:return false;
        }
    }


    /**
     * Formats buttonValue by pin mode: modes 300, 500 and 1002 round to a whole number (2.6 sends
     * 3), and modes 100 and 1001 use io.decimal digits. Any other mode sends nothing.
     */
    private void sendCommand() {
        String value;
        double val=0;
        switch (io.pinMode){
            case 300:   value=ActivityMain.doubleToString(val=Math.round(buttonValue));ActivityMain.setPinValue(io.serverID,io.pinMode,io.pin,val,value);break;
            case 100:    value=PublicVoids.getNumberFormat(buttonValue,io.decimal) ;      ActivityMain.setPinValue(io.serverID,io.pinMode,io.pin,buttonValue,value);break;
            case 1001: value=PublicVoids.getNumberFormat(buttonValue,io.decimal) ; ActivityMain.setPinValue(io.serverID,io.pinMode,io.pin,buttonValue,value);break;
            case 500: val=Math.round(buttonValue);ActivityMain.setPinValue(io.serverID,io.pinMode,io.pin,val,ActivityMain.doubleToString(val));break;
            case 1002: val=Math.round(buttonValue);ActivityMain.setPinValue(io.serverID,io.pinMode,io.pin,val,ActivityMain.doubleToString(val));break;
        }

        buttonValueOld=buttonValue;
    }


    /**
     * Sends every command in the list whose compareState equals state; commands with other
     * compareState values are skipped.
     */
    private void checkCommands(int state){
        if(io.commandsList.size()>0) {
            for (int i = 0; i < io.commandsList.size(); i++) {
                ClassCommand com=io.commandsList.get(i);
                switch (com.compareState){
                        case 0:// Button down or ON state
                            if(state==0)sendCommand(com);
                            break;
                        case 1:// Button up or OFF state
                            if(state==1)sendCommand(com);
                            break;
                        case 2:// Long click
                            if(state==2)sendCommand(com);
                            break;
                }
            }
        }
    }

    /**
     * Same per-mode formatting as sendCommand, but uses the command's own server, pin and value
     * while still taking decimals from io.
     */
    private void sendCommand(ClassCommand com){
        String value;
        double val=com.commandValue;
        switch (com.pinMode){
            case 300:   val=Math.round(val);value=ActivityMain.doubleToString(val);ActivityMain.setPinValue(com.serverID,com.pinMode,com.pin,val,value);break;
            case 100:    value=PublicVoids.getNumberFormat(val,io.decimal) ;ActivityMain.setPinValue(com.serverID,com.pinMode,com.pin,val,value);break;
            case 1001: value=PublicVoids.getNumberFormat(val,io.decimal) ; ActivityMain.setPinValue(com.serverID,com.pinMode,com.pin,val,value);break;
            case 500: val=Math.round(val);ActivityMain.setPinValue(com.serverID,com.pinMode,com.pin,val,ActivityMain.doubleToString(val));break;
            case 1002: val=Math.round(val);ActivityMain.setPinValue(com.serverID,com.pinMode,com.pin,val,ActivityMain.doubleToString(val));break;
        }
    }

    @Override
    public void lifePulse() {
        if(buttonType == 1) {
            double valueD = ActivityMain.getPinValue(io.serverID, io.pinMode, io.pin);
            if(valueD==1e-7)valueD=0;// no value
            if (valueD != buttonValue) {
                buttonValue = valueD;
                invalidate();
                buttonValueOld = buttonValue;
            }
        }
        // A disable-pin value of 1 disables the button, 2 hides it, and any other value enables
        // and shows it; this is applied only when the value changes.
        double val=ActivityMain.getPinValue(io.disabledServerID,io.disabledPinMode,io.disabledPin);
        if(val==1e-7)val=0;// no value
        if(val!=disabledValueOld) {
            disabledValueOld = val;
            if (val == 1) isDisabled = true;else isDisabled=false;
            if (val == 2) isHidden = true;else isHidden=false;
            setVisibility(isHidden &! ActivityMain.editMode ? INVISIBLE : VISIBLE);
            invalidate();
        }
    }

    @Override
    public void onConnect() {
      // Resets the stored value to -1 after a connection.
      buttonValueOld=-1;
    }

    @Override
    public void onDisconnect(int serverID) {
        // A serverID of 0 also resets the button, as does a match with its own server.
        if (serverID == 0 |serverID==io.serverID) {
            buttonValue = 0;
            invalidate();
        }
    }

    @Override
    public void onDelete() {
        // Removes the database row and then detaches the view, so the view must still have a
        // parent.
        controller.deleteButton(io.ID);
        RelativeLayout layout = (RelativeLayout) this.getParent();
        layout.removeView(this);
    }

    @Override
    public ArrayList<String> getInfoCommand(int serverID,int mode) {
        ArrayList<String> infos=new ArrayList<>();
        if(serverID == io.serverID){
            if(infoCommand.length()>0) infos.add(infoCommand);
        }
        if(serverID == io.disabledServerID){
            if(infoCommandDisabled.length()>0) infos.add(infoCommandDisabled);
        }
        return infos;
    }

    @Override
    public boolean clearServer(int serverID,int deleteMode) {
        if(serverID == io.serverID) {
            io.serverID = -1;
            controller.clearButtonServerID(io.ID);
            if(deleteMode==0){
                controller.clearButtonServerID(io.ID);
            }else{
                controller.deleteButton(io.ID);
                onDelete();
                return true;
            }

        }
        return false;
    }

    @Override
    public void setViewOrder(int order, ClassDatabase controller) {
        // Stores the order both in io and in the database.
        io.viewOrder=order;
        controller.updateButton_viewOrder(io.ID,io.viewOrder);
    }

    @Override
    public int getViewOrder() {
        return io.viewOrder;
    }

    @Override
    public void saveToPanel(ClassDatabase controller) {
        controller.insertButton(io);
    }

    @Override
    public View cloneOfWidget(ClassDatabase controller) {
        ClassComponentButton ee;
        try {
            ee = (ClassComponentButton) io.clone();
            ee.panelID=ActivityMain.getActivePanelID();
            long newID= controller.insertButton(ee);
            if(newID>0){
                ee.ID=(int)newID;
                CustomView_button cust=new CustomView_button(context_,ee);
                return cust;
            }else return null;
        } catch (CloneNotSupportedException e) {
            return null;
        }
    }

    @Override
    public int getServerID() {
        return io.serverID;
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Starts from the current buttonValue and applies the value only on Set; cancel just clears
     * the open flag.
     */
    public void showSetValueDialog(final double step,final double limitUp,final double limitDown,String title){
        if(isDialogShown)return;
        isDialogShown=true;
        final Dialog dialog = new Dialog(context_);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_set_value_old);
        tempValue = buttonValue;
        final EditText ET_value = (EditText)dialog.findViewById(R.id.ET_analogValue);
        // Decimal input is allowed only when io.decimal is nonzero.
        if(io.decimal==0)ET_value.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
        else ET_value.setInputType(  InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        TextView TV_title=(TextView)dialog.findViewById(R.id.TV_title);
        TextView TV_set=(TextView)dialog.findViewById(R.id.TV_set);
        TV_title.setText(title);
        ET_value.setText(PublicVoids.getNumberFormat(tempValue,io.decimal)) ;
        ImageView IV_increase=(ImageView)dialog.findViewById(R.id.IV_increase);
        ImageView IV_decrease=(ImageView)dialog.findViewById(R.id.IV_decrease);
        ImageView IV_limitUp=(ImageView)dialog.findViewById(R.id.IV_limitUp);
        ImageView IV_limitDown=(ImageView)dialog.findViewById(R.id.IV_limitDown);
        IV_increase.setOnTouchListener(PublicVoids.imageViewTouchListener);
        IV_decrease.setOnTouchListener(PublicVoids.imageViewTouchListener);
        IV_limitUp.setOnTouchListener(PublicVoids.imageViewTouchListener);
        IV_limitDown.setOnTouchListener(PublicVoids.imageViewTouchListener);
        TV_set.setOnTouchListener(PublicVoids.textViewTouchListener);

        //======= Set handlers======================================================================
        IV_increase.setOnClickListener(new View.OnClickListener() {  @Override public void onClick(View v) {
            // Unparsable text keeps tempValue as it was before the step is applied.
            try {tempValue=Double.parseDouble(ET_value.getText().toString());} catch (NumberFormatException e){}
            tempValue=tempValue+ step;
            if(tempValue>limitUp) tempValue=limitUp;
            ET_value.setText(PublicVoids.getNumberFormat(tempValue,io.decimal)) ;
        } });

        IV_decrease.setOnClickListener(new View.OnClickListener() {  @Override public void onClick(View v) {
            double ds=tempValue;
            try {tempValue=Double.parseDouble(ET_value.getText().toString());} catch (NumberFormatException e){tempValue=ds;}
            tempValue=tempValue- step;
            if(tempValue<limitDown) tempValue=limitDown;
            ET_value.setText(PublicVoids.getNumberFormat(tempValue,io.decimal)) ;
        } });
        IV_limitUp.setOnClickListener(new View.OnClickListener() {  @Override public void onClick(View v) {
            tempValue=limitUp;
            ET_value.setText(PublicVoids.getNumberFormat(tempValue,io.decimal)) ;
        } });
        IV_limitDown.setOnClickListener(new View.OnClickListener() { @Override  public void onClick(View v) {
            tempValue=limitDown;
            ET_value.setText(PublicVoids.getNumberFormat(tempValue,io.decimal)) ;
        } });
        // Set clamps to the limits, rounds to io.decimal and sends, e.g. limits 0 to 100 and typed
        // 150 sends 100.
        TV_set.setOnClickListener(new View.OnClickListener() { @Override  public void onClick(View v) {
            double ds=tempValue;
            try {tempValue=Double.parseDouble(ET_value.getText().toString());} catch (NumberFormatException e){tempValue=ds;}
            if(tempValue>limitUp) tempValue=limitUp;
            else if(tempValue<limitDown)tempValue=limitDown;
            buttonValue=PublicVoids.round(tempValue,io.decimal);
            dialog.dismiss();
            sendCommand();
            invalidate();
            isDialogShown=false;

        } });
        //=== Set the cancel listener================================================================
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() { public void onCancel(DialogInterface dialog) { isDialogShown=false; dialog.dismiss(); }});
        dialog.show();
    }

    /**
     * state 1 repeats the down click after a correct code, and state 2 runs the long-click action.
     */
    private void showKeyboard(final int state) {
        ClassServer server = ActivityMain.getServerByID(io.serverID);
        // Without a known server a toast is shown and no password dialog opens.
        if (server == null) {
            PublicVoids.showToast(context_, getResources().getString(R.string.no_connection));
            return;
        }
        // The timed-push flag is cleared before asking for the password.
        pushIsActive=false;
        ClassEnterPassword CEP = new ClassEnterPassword(context_,controller,io.passwordLevel, true, new ClassEnterPassword.PasswordCallbackInterface() {
            @Override
            public void onCorrectCode(String code) {
                if (state == 1) {
                    buttonClicked();
                } else if (state == 2) {
                    boolean valueCompare = (buttonType == 0 & getButtonClickValue(io.actionLongClickParams));
                    if (valueCompare) {
                        sendCommand();
                        checkCommands(2);
                    }
                }
                invalidate();
            }
        });
        CEP.show();
    }

    @Override
    public int getDatabaseID() {
        return io.ID;
    }

    @Override
    public void showSettingsWindow() {
        new Class_IO_settings(context_).showDialogButtonSetting( this);
    }

    @Override
    public int getType() {
        return 1500;
    }


}
