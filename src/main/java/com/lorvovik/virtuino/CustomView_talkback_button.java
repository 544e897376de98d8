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
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * TextButton is a component that sends a text command to the server (or MCU device).
 * The user can create multiple text buttons in the panel, the configure them, i.e :
 * change background images,size, the text string to send, if the user is prompted with a dialog before send the command,
 * has an associated position value, etc
 *
 * A text command is sent with the letter 'T', the position value and the URL-encoded text.
 */
@SuppressLint("ClickableViewAccessibility")
public class CustomView_talkback_button extends  CustomView_base implements View.OnClickListener {
    Bitmap  bitmap_OFF, bitmap_push, bitmap_disabled, bitmap_no_server;
    boolean isPushed = false;
    Resources res;
    private Paint paint;
    double disabledValueOld = -0.34564654757;
    Paint paintFrame;
    boolean drawFrame = false;
    private double dX, dY, x0, y0;
    private static final int MAX_CLICK_DURATION = 300; // max_delay of click in ms
    public ClassComponentTalkbackButton io;
    private Context context_;
    boolean isDialogShown=false;
    int servertype=0;

    boolean isDisabled = false;
    /**
     * The constructor receives the component (io), which is a reference to the TextButton class
     *
     * @param context          Activity context
     * @param io                textButton object
     */
    public CustomView_talkback_button(Context context,  ClassComponentTalkbackButton io) {
        super(context);
        super.setClickable(true);
        this.setOnClickListener(this);
        this.io = io;
        context_ = context;
        res = this.getResources();
        bitmap_no_server = BitmapFactory.decodeResource(res, R.drawable.icon_server_error);
        setSettings();
    }


    /**
     * setSettings
     * read the settings of the TextButton and use them to display the text button in the panel
     * i.e change background images,size, etc
     */
    @SuppressWarnings("SuspiciousNameCombination")
    public void setSettings() {

        this.setX((float) io.x); //set textButton x position in the panel
        this.setY((float) io.y); //set textButton y position in the panel
        bitmap_OFF = io.imageNormal; //set textButton image when user DO NOT touches the button
        bitmap_push = io.imagePushed; //set textButton image when user touches the button
        bitmap_disabled = io.imageDisabled; //set textButton image when the button is disabled by the disabled pin


    //Resize the view component based on the size variable of io component. At the end resize and rescale the selected images
        int width = io.size;
        if (width < 10) width = 10;
        // The height follows the aspect ratio of the normal image. For example, size 100 with a
        // 200x100 image gives a height of 50. The view is never smaller than minViewDX by
        // minViewDY, but the images are scaled to the unclamped size.
        double ratio = (double) bitmap_OFF.getWidth() / (double) bitmap_OFF.getHeight();
        int height = (int) ((double) (io.size) / ratio);
        if (height < 1) height = 1;
        int viewWidth = width;
        if (viewWidth < ActivityMain.minViewDX)
            viewWidth = ActivityMain.minViewDX;
        int viewHeight = height;
        if (viewHeight < ActivityMain.minViewDY)
            viewHeight = ActivityMain.minViewDY;
        //set the layout of this component
        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(viewWidth, viewHeight);
        setLayoutParams(p);

        // if the dimensions are the default size then draw the frames
        if (viewWidth == ActivityMain.minViewDX || viewHeight == ActivityMain.minViewDY)
            drawFrame = true;
        else drawFrame = false;

        // re-scale the images
        try {
            // If memory runs out, the image is set to null and onDraw skips it instead of
            // crashing.
            bitmap_OFF = Bitmap.createScaledBitmap(bitmap_OFF, width, height, false);
        } catch (OutOfMemoryError e) {
            bitmap_OFF = null;
        }

        try {
            bitmap_push = Bitmap.createScaledBitmap(bitmap_push, width, height, false);
        } catch (OutOfMemoryError e) {

            bitmap_push = null;

        }

        try {
            bitmap_disabled = Bitmap.createScaledBitmap(bitmap_disabled, width, height, false);
        } catch (OutOfMemoryError e) {

            bitmap_disabled = null;

        }
        try {
            // The no-server icon is a square about a quarter of the button width. The +1 keeps it
            // at least 1 pixel, since width/4 can be 0.
            bitmap_no_server = Bitmap.createScaledBitmap(bitmap_no_server, (width/4)+1, (width/4)+1, false);
        } catch (OutOfMemoryError e) {

            bitmap_no_server = null;
        }

        // The server type is cached here because lifePulse checks it on every pulse.
        ClassDatabase db = new ClassDatabase(context_);
        servertype=db.getServerType(io.serverID);
        initPaints();


        if (isHidden && !ActivityMain.editMode)
            this.setVisibility(View.INVISIBLE);
        else
            this.setVisibility(View.VISIBLE);


        // A null description is changed to empty. Accessibility then falls back to the button
        // text.
        if (io.description == null) io.description = "";
        this.setContentDescription( io.description.length() == 0 ? io.buttonText : io.description);
    }

    public void initPaints() {

        paintFrame = new Paint();
        paintFrame.setColor(Color.parseColor("#FFFFFF"));
        paintFrame.setStrokeWidth(PublicVoids.dpToPx(ActivityMain.widgetEditFrameWidth));
        paint = new Paint();
        paint.setAntiAlias(true);

    }

    /**
     * onDraw
     * Draw this view to the display. It doesn't do any reading from server. It is used only for drawing the image to display.
     * The images are given by the io component
     * @param canvas           onDraw canvas used to draw to Views
     */
    @Override
    @SuppressLint("DrawAllocation")
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        //select the suitable image from io component , and draw the bitmap to canvas

        if (isDisabled) {
            //if the button is disabled
            if (bitmap_disabled != null)
                canvas.drawBitmap(bitmap_disabled, 0, 0, paint);
        } else if (isPushed) {
            //if the button is pushed
            if (bitmap_push != null)
                canvas.drawBitmap(bitmap_push, 0, 0, paint);
        } else {
            //if the button is not pushed
            if (bitmap_OFF != null) {
                canvas.drawBitmap(bitmap_OFF, 0, 0, paint);
            }
        }

        // mark the button when it has no server assigned
        if (io.serverID < 1 && bitmap_no_server != null) {
            canvas.drawBitmap(bitmap_no_server, 0, 0, paint);
        }

        // if editMode is true then draw the frame border, red when this view is selected
        if (ActivityMain.editMode) {
            // The selection is stored as the child index in the parent, so this view must be
            // attached to a RelativeLayout while in edit mode.
            int n = ((RelativeLayout) this.getParent()).indexOfChild(this);

            if (ActivityMain.selectedView == n)
                paintFrame.setColor(Color.parseColor("#FF0000"));
            else
                paintFrame.setColor(Color.parseColor("#FFFFFF"));
            canvas.drawLine(0, 0, getWidth(), 0, paintFrame);
            canvas.drawLine(getWidth() - 1, 0, getWidth() - 1, getHeight() - 1, paintFrame);
            canvas.drawLine(0, getHeight() - 1, getWidth() - 1, getHeight() - 1, paintFrame);
            canvas.drawLine(0, 0, 0, getHeight(), paintFrame);
        }
    }

    long startClickTime = 0;

    /**
     * onTouchEvent
     * If edit mode is true then select this button and allows it to be drag
     * if the editMode is false then detect the button push to send the text command to the server
     *
     * @param event MotionEvent
     * @return True if event was handled
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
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

                case MotionEvent.ACTION_UP:
                    ActivityMain.reCalculatePanelHeight(-1);
                    // save textbuttonImage position in database

                    ClassDatabase db = new ClassDatabase(context_);
                    db.updateTextButtonPosition(io.ID, getX(), getY());
                    //open the settings dialog on single click
                    long clickDuration = Calendar.getInstance().getTimeInMillis() - startClickTime;

                    isPushed = false;
                    // A touch shorter than MAX_CLICK_DURATION counts as a click and opens the
                    // settings dialog. The position is still saved first, because a short touch
                    // may have moved the view.
                    if (clickDuration < MAX_CLICK_DURATION) {

                         new Class_IO_settings(context_).showDialogTalkbackButtonSetting(this);
                    }
                    break;

                case MotionEvent.ACTION_MOVE:
                    long moveDuration = Calendar.getInstance().getTimeInMillis() - startClickTime;
                    // Dragging starts only after startMoveDelay has passed since ACTION_DOWN, so a
                    // quick tap is not taken for a small move. Positions are snapped down to
                    // gridSize. For example, with a grid of 10, 57 becomes 50.
                    if (moveDuration > startMoveDelay) {
                        dX = getX() + event.getX() - x0;
                        dY = getY() + event.getY() - y0;
                        dX = ((int) (dX / (double) ActivityMain.gridSize)) * ActivityMain.gridSize;
                        dY = ((int) (dY / (double) ActivityMain.gridSize)) * ActivityMain.gridSize;
                        if (dX < 0) dX = 0;
                        // The view is held inside the parent's right edge, with the limit also
                        // snapped to the grid. The bottom is not held, since the panel height is
                        // recalculated on ACTION_UP.
                        if ((dX + getWidth()) > ((View) this.getParent()).getWidth())
                            dX = (((View) this.getParent()).getWidth() - getWidth()) / ActivityMain.gridSize * ActivityMain.gridSize;
                        if (dY < 0) dY = 0;
                        io.x = (int) dX;
                        io.y = (int) dY;
                        this.animate().x((float) dX).y((float) dY).setDuration(0).start();
                    }

                    break;
            }
            // This stops the panel scroll view from taking over the gesture while the button is
            // dragged in edit mode.
            ActivityMain.SV_panels.requestDisallowInterceptTouchEvent(true);
            return true;
        }
        else if (!isDisabled) {

            int action = event.getAction();
            switch (action) {

                case MotionEvent.ACTION_DOWN:
                    isPushed = true;
                    invalidate(); //ask android to redraw the view
                    break;

                case MotionEvent.ACTION_UP:
                    isPushed = false;
                    invalidate(); //ask android to redraw the view
                    // Mode 1 asks the user for the text before sending. In any other mode the
                    // stored buttonText is sent, and an empty text sends nothing.
                    if (io.mode==1)  showSetValueDialog();
                    else if (io.buttonText.length()>0) {
                        sendCommand(io.buttonText,io.position);
                    }
                    break;
            }
        }

        // A hidden button returns false, so touches pass through to the views beneath it.
        if (isHidden) return false;
        else  return super.onTouchEvent(event);
    }

    private void sendCommand(String command,int position) {
        // The text is URL-encoded so that spaces and separators cannot break the 'T' command sent
        // to the server.
        String str2=URLEncoder.encode(command);
        ActivityMain.sendCommandToArduino('T',position, str2, io.serverID); // send a text command


    }


    @Override
    public void onClick(View v) {
    }


    @Override
    public void lifePulse() {
        if (io.disabledPinMode >= 0) {
            double disabledValue = ActivityMain.getPinValue(io.disabledServerID, io.disabledPinMode, io.disabledPin);

            boolean disabledOld = isDisabled;
            // For server type 4 only the analog virtual memory is read, and only for pins 0 to 7.
            // Outside that range the value from getPinValue is kept.
            if (servertype==ActivityServers.SERVER_TYPE_THINGSPEAK){
                boolean v1 = io.disabledPin >= 0;
                boolean v2 = io.disabledPin<8;
                if (v1 & v2) disabledValue = ActivityMain.getArduinoAnalogVirtualmemoryValue(io.disabledPin, io.disabledServerID);
            }
            else
            switch (io.disabledPinMode) {
                case 0:
                    disabledValue = ActivityMain.getArduinoDigitalPinValue(io.disabledPin, io.disabledServerID);
                    break;
                case 1:
                    boolean v1 = io.disabledPin >= 0;
                    boolean v2= io.disabledPin<ActivityMain.numberOfDigitalMemoryValues;
                    if (v1 & v2)disabledValue = ActivityMain.getArduinoDigitalVirtualMemoryValue(io.disabledPin, io.disabledServerID);
                    break;
                case 2:
                    disabledValue = ActivityMain.getArduinoAnalogVirtualmemoryValue(io.disabledPin, io.disabledServerID);
                    break;
            }


            // Only a change in the disabled value updates state and redraws, so an unchanged pin
            // value costs nothing on each pulse. The odd starting value of disabledValueOld makes
            // the first pulse almost always count as a change.
            if (disabledValue!=disabledValueOld) {
                // Value 1 disables and shows the button, value 2 disables and hides it, and any
                // other value enables it. While disabled, isPushed is cleared so the pushed image
                // cannot remain after the button is re-enabled.
                if (disabledValue == 1 ) {
                    isDisabled = true;
                    isPushed = false;
                    isHidden = false;
                } else if (disabledValue == 2 ) {
                    isDisabled = true;
                    isPushed = false;
                    isHidden = true;
                } else {
                   isDisabled = false;
                   isHidden = false;
                }
                disabledValueOld=disabledValue;
                if (isHidden && !ActivityMain.editMode)
                    this.setVisibility(View.INVISIBLE);
                else
                    this.setVisibility(View.VISIBLE);
                invalidate();
            }
        }
    }

    @Override
    public void onConnect() {
    }

    @Override
    public void onDisconnect(int serverID) {
        // serverID 0 means all servers have disconnected, so every button redraws.
        if (serverID == 0 || serverID == io.serverID) {

            invalidate();
        }
    }

    @Override
    public void onDelete() {
        ClassDatabase db = new ClassDatabase(context_);
        db.deleteTextButton(io.ID);
        ((RelativeLayout) this.getParent()).removeView(this);
    }

    /**
     * clearServer
     * if this view is binded with a server (defined by serverID) then clear this server reference
     *
     * @param removed_serverID serverID to clear
     * @param mode             0 clear server from database, otherwise delete view from panel
     * @return true if the view was deleted
     */
    @Override
    public boolean clearServer(int removed_serverID, int mode) {
        if (removed_serverID == io.serverID) {
            io.serverID = -1;
            ClassDatabase db = new ClassDatabase(context_);
            // Mode 0 keeps the button and only unlinks the server. Any other mode deletes the
            // button record and removes the view.
            if (mode == 0) {

                db.clearTextButtonServerID(io.ID);
                return false;
            } else {

                db.deleteTextButton(io.ID);
                onDelete();
                return true;
            }

        } else return false;
    }

    @Override
    public void saveToPanel(ClassDatabase db) {

        // The copy is saved with ID -1 and no server (-1), so the panel copy is not bound to the
        // server of the original.
        ClassComponentTalkbackButton newio = new ClassComponentTalkbackButton(
                -1,
                1,
                0,
                0,
                0,
                io.imageNormal,
                io.imagePushed,
                io.imageDisabled,
                io.imageOn,
                io.x,
                io.y,
                io.size,
                -1,
                0,
                1,
                io.buttonText,
                io.mode,
                io.dialogTitle,
                io.description,
                new ArrayList<String>(),
                io.selectPosition,
                io.viewOrder
        );
        db.insertTextButton(newio);
    }

    @Override
    public int getServerID() {
        return io.serverID;
    }

    @Override
    public void setViewOrder(int newViewOrder, ClassDatabase db) {
        io.viewOrder = newViewOrder;
        db.updateTextButton_viewOrder(io.ID, io.viewOrder);
    }

    @Override
    public int getViewOrder() {
        return io.viewOrder;
    }

    public void showSetValueDialog(){
         // isDialogShown stops a second dialog from opening on repeated taps. It is reset only
         // when the text is sent or the dialog is cancelled.
         if (isDialogShown) return;
        isDialogShown=true;
        final Dialog dialog = new Dialog(context_);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_set_text_value);
        dialog.setCanceledOnTouchOutside(false);
        final EditText ET_textValue=(EditText)dialog.findViewById(R.id.ET_textValue);
        TextView TV_set=(TextView)dialog.findViewById(R.id.TV_set);
        TextView TV_title=(TextView)dialog.findViewById(R.id.TV_title);
        final RelativeLayout RL_position=(RelativeLayout)dialog.findViewById(R.id.RL_position);
        final EditText ET_position=(EditText)dialog.findViewById(R.id.ET_position);



        if (io.dialogTitle.length()>0) {
            TV_title.setText(io.dialogTitle);
            TV_title.setVisibility(View.VISIBLE);
        }
        else TV_title.setVisibility(View.GONE);

        if (io.selectPosition==1)  RL_position.setVisibility(View.VISIBLE);
        else RL_position.setVisibility(View.GONE);

        ET_textValue.setText(io.buttonText);

        TV_set.setOnTouchListener(PublicVoids.textViewTouchListener);

        ET_position.setText(""+io.position);
        TV_set.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String textValue=ET_textValue.getText().toString();

                // An empty text leaves the dialog open and sends nothing.
                if (textValue.length()>0) {
                    dialog.dismiss();
                    int position = 0;

                    // The position is read only when position selection is enabled. Input that is
                    // not a number sends position 0.
                    if (io.selectPosition==1){
                        try {
                            position = Integer.parseInt(ET_position.getText().toString().trim());
                        }catch (NumberFormatException e){
                            position = 0;
                        }
                    }
                    sendCommand(textValue,position);
                    invalidate();
                    isDialogShown=false;
                }
            }
        });

        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                isDialogShown = false;
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * cloneOfWidget
     * method that clones a component
     * First copy the values from the objects to a new io, then store a new record to database, then a new object is created from the stored copy
     *
     * @param db database object
     * @return clone object (or null if storing the copy object to database is not successful)
     */
    @Override
    public View cloneOfWidget(ClassDatabase db) {
        try {
            ClassComponentTalkbackButton cloneIo = (ClassComponentTalkbackButton) io.clone();
            cloneIo.panelID = ActivityMain.getActivePanelID();
            // The clone gets a view only when the insert returns a positive row ID. That ID is
            // assigned before the new view is built.
            long last_ID = db.insertTextButton(cloneIo);
            if (last_ID > 0) {
                cloneIo.ID = (int) last_ID;
                return new CustomView_talkback_button(context_, cloneIo);
            } else return null;
        } catch (CloneNotSupportedException e) {
            return null;
        }
    }

    @Override
    public int getDatabaseID() {
        return io.ID;
    }
    @Override
    public void showSettingsWindow() {
        new Class_IO_settings(context_).showDialogTalkbackButtonSetting(this);
    }
    @Override
    public ArrayList<String>  getInfoCommand(int serverID, int viewID) {
        return  null;
    }

    @Override
    public int getType() {
        // This number is the type code of the talkback button.
        return 2000;
    }
}
