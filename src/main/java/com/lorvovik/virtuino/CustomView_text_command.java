/*
 * Shows one button-like widget on a panel that sends a text command to a server, drawing one of
 * three scaled images for the normal, pushed and disabled states. setSettings sizes and places the
 * view from the component record and must run before drawing, because onDraw uses the bitmaps and
 * paints it prepares. In edit mode, touches select, drag and save the widget's position, and a
 * short tap opens its settings. In normal mode, releasing the button either sends the stored text
 * at once or opens a dialog to type a value first. lifePulse reads a pin on each pulse to enable,
 * disable or hide the widget, and onConnect forces the next pulse to reapply that state.
 */
package com.lorvovik.virtuino;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.InputFilter;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;

@SuppressLint("ClickableViewAccessibility")
public class CustomView_text_command extends CustomView_base implements  View.OnClickListener{
    private Paint paint;
    /**
     * Component record holding position, size, images, text, server and pin settings; the view
     * both reads it and writes its position and server ID back into it.
     */
    public ClassComponentTextCommand io;
    Resources res;
    Bitmap bitmap_OFF,bitmap_push,bitmap_disabled,bitmap_no_server;

    boolean isPushed=false, isBluetoothserver=false, drawFrame=false,isDialogShown=false;
    int servertype=0;
    boolean isDisabled=false;
    /**
     * Last pin value acted on by lifePulse; the state is only reapplied when a newly read value
     * differs from this one.
     */
    double disabledValueOld=-0.3453534534;
    long startClickTime = 0;
    /**
     * Edit-mode taps released within this many milliseconds of ACTION_DOWN open the settings
     * dialog instead of only ending a drag.
     */
    private final static int MAX_CLICK_DURATION = 300;
    ClassDatabase controller;
    /**
     * x0/y0 are the touch point inside the view at ACTION_DOWN; dX/dY are the new top-left
     * position computed while dragging.
     */
    private double x0, y0, dX, dY;
    private Context context_;
    Paint paintFrame;


    public CustomView_text_command(Context context,ClassComponentTextCommand io) {
        super(context);
        super.setClickable(true);
        this.setOnClickListener(this);
        this.io=io;
        context_=context;
        res = getResources();
         // Database helper used by setSettings to look up the widget's server.
         controller = new ClassDatabase(context_);


        // Loaded before setSettings runs, because setSettings scales this bitmap together with the
        // state images.
        bitmap_no_server = BitmapFactory.decodeResource(res, R.drawable.icon_server_error);




        setSettings();
    }


    @Override
    public void setSettings() {


        this.setX((float) io.x);
        this.setY((float) io.y);

        // With no matching server the Bluetooth flag keeps its previous value; it decides how
        // sendCommand encodes text.
        ClassServer server=controller.getOneServer(io.serverID);
         if (server!=null) {
            if (server.type==ActivityServers.SERVER_TYPE_BLUETOOTH)
                 isBluetoothserver=true;
            else  isBluetoothserver=false;
        }

        bitmap_OFF =io.imageNormal;
        bitmap_push =io.imagePushed;
        bitmap_disabled =io.imageDisabled;
        int icon_width=bitmap_OFF.getWidth();
        int icon_height=bitmap_OFF.getHeight();
        // Aspect ratio of the normal image, used so the scaled height follows the configured
        // width.
        double ratio=(double)icon_width/(double)icon_height;

        // Example: a 200x100 normal image with io.size 60 gives ratio 2, so each state image is
        // scaled to 60x30; sizes under 10 are raised to a width of 10.
        icon_width=io.size;
        if (icon_width<10)icon_width=10;
        icon_height= (int) ((double)io.size/ratio);
        // the view is never smaller than the minimum size, the images keep their own size
        int view_width=icon_width;
        int view_height=icon_height;
        if (view_width<ActivityMain.minViewDX) view_width=ActivityMain.minViewDX;
        if (view_height<ActivityMain.minViewDY) view_height=ActivityMain.minViewDY;
        this.setLayoutParams(new RelativeLayout.LayoutParams(view_width, view_height));
        // The edit frame is flagged whenever a side was raised to the minimum, since the view is
        // then larger than its images.
        if (view_width==ActivityMain.minViewDX || view_height==ActivityMain.minViewDY) drawFrame=true;
        else   drawFrame=false;
//      scale images


        try {
            // Each scaling step runs in its own try so that running out of memory on one image
            // leaves only that bitmap null; onDraw skips null bitmaps.
            bitmap_OFF = Bitmap.createScaledBitmap(bitmap_OFF, icon_width, icon_height, false);
        } catch (OutOfMemoryError oome) {
             bitmap_OFF=null;
        }
         try {
            bitmap_push = Bitmap.createScaledBitmap(bitmap_push, icon_width, icon_height, false);
        } catch (OutOfMemoryError oome) {
             bitmap_push=null;
        }
         try {
            bitmap_disabled = Bitmap.createScaledBitmap(bitmap_disabled, icon_width, icon_height, false);
        } catch (OutOfMemoryError oome) {
             bitmap_disabled=null;
        }

        try {
            // The no-server marker is a square a quarter of the icon width plus one; for a width
            // of 60 it becomes 16x16.
            bitmap_no_server = Bitmap.createScaledBitmap(bitmap_no_server, icon_width/4+1, icon_width/4+1, false);
        } catch (OutOfMemoryError oome) {
            bitmap_no_server=null;
        }
        //server type
        ClassDatabase dbh=new ClassDatabase(context_);
        servertype=dbh.getServerType(io.serverID);

        initPaints();
        // Hidden widgets stay visible in edit mode so they can still be selected and moved.
        if (isHidden & !ActivityMain.editMode) this.setVisibility(View.INVISIBLE);
        else  this.setVisibility(View.VISIBLE);


    }

    public void initPaints(){
        paintFrame = new Paint();
        paintFrame.setColor(Color.parseColor("#" +"FFFFFF"));
        // The frame line width is given in dp and converted to pixels for the current screen.
        paintFrame.setStrokeWidth(PublicVoids.dpToPx(ActivityMain.widgetEditFrameWidth));
        paint = new Paint();
        paint.setAntiAlias(true);

    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Disabled takes priority over pushed, and pushed over normal; only one state image is
        // drawn, at the top-left corner.
        if (isDisabled){//disabled
            if (bitmap_disabled!=null)
                canvas.drawBitmap(bitmap_disabled, 0f, 0f, paint);
        }else
        if (isPushed) {//ON
            if (bitmap_push!=null)
                canvas.drawBitmap(bitmap_push, 0f, 0f, paint);
        }else{//OFF
            if (bitmap_OFF!=null)
                canvas.drawBitmap(bitmap_OFF, 0f, 0f, paint);
        }
// A widget with no assigned server (ID below 1) gets the small marker over its top-left corner.
if (io.serverID<1)
        if (bitmap_no_server!=null)   canvas.drawBitmap(bitmap_no_server, 0f, 0f, paint);


        if (ActivityMain.editMode) {
            // Selection is compared by the view's child index in its parent layout, so the
            // selected widget gets a red frame and all others white.
            int calculateViewPosition=((RelativeLayout)getParent()).indexOfChild(this);
            if (ActivityMain.selectedView==calculateViewPosition) paintFrame.setColor(Color.parseColor("#" + "FF0000"));
            else  paintFrame.setColor(Color.parseColor("#" + "FFFFFF"));

            canvas.drawLine(0, 0, getWidth(), 0, paintFrame);
            canvas.drawLine(getWidth() - 1, 0, getWidth() - 1, getHeight() - 1, paintFrame);
            canvas.drawLine(0, getHeight() - 1, getWidth() - 1, getHeight() - 1, paintFrame);
            canvas.drawLine(0, 0, 0, getHeight(), paintFrame);
        }

    }




    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (ActivityMain.editMode){
            switch (event.getAction()) {

                case MotionEvent.ACTION_DOWN:

                    // The press start time is shared by ACTION_MOVE, which only drags after
                    // startMoveDelay, and ACTION_UP, which measures the tap length.
                    startClickTime = Calendar.getInstance().getTimeInMillis();
                    if (!isPushed) {


                         isPushed=true;
                    }

                    x0 = event.getX();
                    y0 = event.getY();
                    ActivityMain.setSelectedView(this);
                    break;

                case MotionEvent.ACTION_UP:
                    // On release the panel height is recalculated and the current position is
                    // written to the database before the tap length is checked.
                    ActivityMain.reCalculatePanelHeight(-1);
                        //save

                        ClassDatabase dbh=new ClassDatabase(context_);
                    dbh.updateTextCommandPosition(io.ID,getX(),getY());

                    long clickDuration = Calendar.getInstance().getTimeInMillis() - startClickTime;


                    isPushed=false;
                    if(clickDuration < MAX_CLICK_DURATION) {
                        new Class_IO_settings(context_).showDialogTextCommandSetting(this);
                    }


                    break;

                case MotionEvent.ACTION_MOVE:

                    long pressDuration= Calendar.getInstance().getTimeInMillis() - startClickTime;
                    if (pressDuration>startMoveDelay) {
                        // New top-left corner: the view's current position plus how far the finger
                        // has moved from its touch point at ACTION_DOWN.
                        dX = getX() + event.getX() - x0;
                        dY = getY() + event.getY() - y0;
                        //grid
                        dX = ((int) (dX / ActivityMain.gridSize)) * ActivityMain.gridSize;
                        dY = ((int) (dY / ActivityMain.gridSize)) * ActivityMain.gridSize;


                        if (dX < 0) dX = 0;
                        // Keeps the view within the left, top and right edges of the parent,
                        // snapping the right-edge limit to the grid as well.
                        if (dX + getWidth() > ((View) this.getParent()).getWidth())
                            dX = (((View) this.getParent()).getWidth() - this.getWidth()) / ActivityMain.gridSize * ActivityMain.gridSize;
                        if (dY < 0) dY = 0;
                        io.x=(int)dX;
                        io.y=(int)dY;
                        // A zero-length animation moves the view at once and follows each move
                        // event.
                        this.animate().x((float) dX).y((float) dY).setDuration(0).start();
                    }

                    break;
                default:
                    break;
            }

            // Stops the panels' scroll container from taking over the gesture, so dragging moves
            // the widget rather than scrolling.
            ActivityMain.SV_panels.requestDisallowInterceptTouchEvent(true);
            return true;
        }

        else{ //normal mode

            // A disabled widget ignores touches, so it neither shows a pressed state nor sends
            // anything.
            if (!isDisabled) {
                switch (event.getAction()) {

                    case MotionEvent.ACTION_DOWN:
                        isPushed = true;
                        invalidate();
                        break;

                    case MotionEvent.ACTION_UP:
                        isPushed = false;
                        invalidate();
                        // Mode 1 asks for a value in a dialog; any other mode sends the stored
                        // button text, and only when it is not empty.
                        if (io.mode == 1)
                           showSetValueDialog();
                        else {
                            if (io.buttonText.length()>0)
                            sendCommand(io.buttonText, io.position);
                        }
                        break;

                    default:
                 }
            }

        }


        // Hidden widgets report the touch as unhandled; otherwise the base View handles it too,
        // which lets click handling run.
        if (isHidden) return false;
        return super.onTouchEvent(event);
    }

    /**
     * For Bluetooth only "!" becomes %21 and "$" becomes %24; every other character passes through
     * unchanged.
     */
    String getEncodeString(String strdec){
        String str2="";
            str2=strdec.replace("!","%21");
            str2=str2.replace("$","%24");
            return str2;
    }

    /**
     * Sends a 'T' command for the given position to this widget's server, encoding the text
     * differently for Bluetooth and for other servers.
     */
    private void sendCommand(String value, int position) {
        if (isBluetoothserver) {
            ActivityMain.sendCommandToArduino('T', position, getEncodeString(value), io.serverID);
         } else {
            // Non-Bluetooth servers get the full URL form encoding, so for example spaces become
            // "+".
            String encodedValue = URLEncoder.encode(value);
            ActivityMain.sendCommandToArduino('T', position, encodedValue, io.serverID);

        }
    }


    @Override
    public void onClick(View v) {

    }


    @Override
    public void lifePulse() {
        //update disable state
        if (io.disabledPinMode >= 0) {
            double prValue = ActivityMain.getPinValue(io.disabledServerID, io.disabledPinMode, io.disabledPin);
            // The reset marker written by onConnect is read as 0 here, so it never equals the
            // stored value after a reconnect.
            if (prValue==0.0000001 ) prValue=0;
            if (disabledValueOld!=prValue){
                disabledValueOld=prValue;
                // Pin value 1 disables the widget but keeps it visible, 2 disables and hides it,
                // and any other value enables and shows it.
                if (prValue==1){
                    isDisabled=true;
                    isPushed=false;
                    isHidden=false;
                }
                else if (prValue==2){
                    isDisabled=true;
                    isPushed=false;
                    isHidden=true;
                }
                else {
                    isDisabled=false;
                    isHidden=false;
                }

                if (isHidden & !ActivityMain.editMode) this.setVisibility(View.INVISIBLE);
                else  this.setVisibility(View.VISIBLE);
                invalidate();
            }


        }
    }

    @Override
    public ArrayList<String> getInfoCommand(int serverID, int ref) {
        // Returns null for other servers and an empty list for its own server.
        if (serverID!= io.serverID) return null;

        ArrayList<String> commandsList=new ArrayList<>();


        return  commandsList;
    }

    @Override
    public void onConnect() {
        // Sets the last value to the marker that lifePulse maps to 0, so the first read after
        // connecting always counts as a change and reapplies the state.
        disabledValueOld=0.0000001;
    }

    @Override
    public void onDisconnect(int serverID) {
        // Server ID 0 redraws every widget; otherwise only widgets on the disconnected server
        // redraw.
        if (serverID==0 | serverID== io.serverID) this.invalidate();//redraw

    }

    @Override
    public void onDelete() {
        ClassDatabase dbh=new ClassDatabase(context_);
        dbh.deleteTextCommand(io.ID);
        ((RelativeLayout)CustomView_text_command.this.getParent()).removeView(CustomView_text_command.this);
    }

    @Override
    public boolean clearServer(int serverID, int type) {
        // Type 0 only detaches the widget from the server and returns false; any other type
        // deletes the widget and its record and returns true.
        if (serverID== io.serverID) {
            io.serverID=-1;
            ClassDatabase dbh=new ClassDatabase(context_);

            if (type==0) {
                dbh.clearTextCommandServerID(io.ID);
                return false;
            }
            dbh.deleteTextCommand(io.ID);
            onDelete();
            return true;
        }
        return false;
    }

    @Override
    public void saveToPanel(ClassDatabase dbc) {
        // Copies the images, position, size, text and dialog settings into a new record with ID
        // -1; the other arguments are fixed values rather than this widget's own.
        dbc.insertTextCommand(new ClassComponentTextCommand(-1, 1, 0, 0, 0, io.imageNormal, io.imagePushed, io.imageDisabled, io.imageOn, io.x, io.y, io.size, -1, 0, 1, io.buttonText,io.mode, io.dialogTitle, io.description,  io.textType,io.textLength, io.viewOrder));

    }




    @Override
    public View cloneOfWidget(ClassDatabase  classDatabase) {
        // Copies the record onto the active panel and creates a view for it only after the
        // database returns a positive new ID; otherwise null is returned.
        try {
            ClassComponentTextCommand clone=(ClassComponentTextCommand) io.clone();
            clone.panelID=ActivityMain.getActivePanelID();
            long newID=classDatabase.insertTextCommand(clone);
            if (newID>0)  {
                clone.ID=(int)newID;
                return new CustomView_text_command(context_, clone);
            }

        } catch (CloneNotSupportedException e) {
        }

        return null;
    }
    @Override
    public void setViewOrder(int maxOrderCount,ClassDatabase dbh) {
        io.viewOrder=maxOrderCount;
        dbh.updateTextCommand_viewOrder(io.ID,io.viewOrder);
    }

    @Override
    public int getViewOrder() {
        return  io.viewOrder;
     }

    @Override
    public int getServerID() {
        return io.serverID;
    }

    public void showSetValueDialog() {

        // Guards against opening a second dialog while one is open; the flag is cleared when a
        // value is sent or the dialog is cancelled.
        if (isDialogShown) return;
        isDialogShown=true;

        final Dialog dialog = new Dialog(context_);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_set_text_value);
        // Touching outside does not close the dialog; cancelling, for example with Back, goes
        // through the cancel listener below.
        dialog.setCanceledOnTouchOutside(false);
        final EditText ET_textValue = (EditText) dialog.findViewById(R.id.ET_textValue);
        TextView TV_set=(TextView) dialog.findViewById(R.id.TV_set);
        TextView TV_title=(TextView) dialog.findViewById(R.id.TV_title);
        final RelativeLayout RL_position=(RelativeLayout)dialog.findViewById(R.id.RL_position);

        // Limits input to the configured text length.
        ET_textValue.setFilters(new InputFilter[] {new  InputFilter.LengthFilter(io.textLength)});
        // Types 1 to 4 select plain, decimal, signed, or signed decimal number input; any other
        // type keeps the layout's default text input.
        switch (io.textType){
            case 1: ET_textValue.setInputType(InputType.TYPE_CLASS_NUMBER);
                break;
            case 2: ET_textValue.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_CLASS_NUMBER );
                break;
            case 3: ET_textValue.setInputType(InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_CLASS_NUMBER);
                break;

            case 4: ET_textValue.setInputType(InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_CLASS_NUMBER);
                break;

        }

        if (io.dialogTitle.length()>0) {
            TV_title.setText(io.dialogTitle);
            TV_title.setVisibility(View.VISIBLE);
        }
        else TV_title.setVisibility(View.GONE);
        RL_position.setVisibility(View.GONE);


        // The field starts with the stored button text, which the user may edit before sending.
        ET_textValue.setText(io.buttonText);

        TV_set.setOnTouchListener(PublicVoids.textViewTouchListener);
        TV_set.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                String valueText = ET_textValue.getText().toString();
                // Pressing set with an empty field does nothing and keeps the dialog open.
                if (valueText.length() > 0) {
                    dialog.dismiss();
                    sendCommand(valueText, io.position);
                    invalidate();
                     isDialogShown=false;
                }
            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
               @Override
               public void onCancel(DialogInterface dialog) {
                   isDialogShown=false;
                   dialog.dismiss();
               }
           });
        dialog.show();
    }

    @Override
    public int getDatabaseID() {
        return io.ID;
    }

    @Override
    public void showSettingsWindow() {
        new Class_IO_settings(context_).showDialogTextCommandSetting(this);
    }

    @Override
    public int getType() {
        return 2300;
    }



}
