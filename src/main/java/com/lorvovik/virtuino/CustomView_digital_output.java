/*
 * Shows and drives one digital pin of a server as a button drawn from an ON, OFF or pushed bitmap.
 * setSettings sizes the view from io.size and the ON image's aspect ratio and scales the bitmaps,
 * and onDraw picks the image from ON_OFF, isPushed and pushIsActive. In edit mode a touch drags
 * the widget on a grid, saves its position, and a short tap opens the settings dialog. Otherwise a
 * touch changes ON_OFF according to io.type and sendCommand writes it through
 * ActivityMain.setPinValue. lifePulse reads the pin back and redraws when it differs from
 * digitalIO_state_old, which sendCommand and onConnect also set.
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
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.Calendar;

@SuppressLint("ClickableViewAccessibility")
public class CustomView_digital_output extends CustomView_base implements View.OnClickListener {

    /**
     * Persisted settings of the widget; dragging writes the new position straight into io.x and
     * io.y.
     */
    public ClassComponentDigitalOutput io;
    private Paint paint;
    /**
     * State that is drawn and sent, always 0 or 1.
     */
    private int ON_OFF = 0;
    /**
     * Last state sent or shown; -1 matches no pin value, so the next lifePulse redraws.
     */
    private int digitalIO_state_old = -1;
    boolean isPushed = false;
    long lastDownButtonTime = 0;
    Bitmap bitmap_ON;
    Bitmap bitmap_push;
    Bitmap bitmap_OFF;
    Paint paintFrame;
    /**
     * True while a timed push button waits for pushButtonUP; meanwhile the pushed image stays and
     * ACTION_DOWN is ignored.
     */
    boolean pushIsActive = false;
    private double dY;
    private double dX;
    private double y0;
    private double x0;
    private Context context_;
    boolean drawFrame = false;
    int servertype = 0;
    String infoCommand = "";
    Bitmap bitmap_no_server;
    Resources res;

    /**
     * res and bitmap_no_server must be set before setSettings, which decodes from res and scales
     * that icon.
     */
    public CustomView_digital_output(Context context, ClassComponentDigitalOutput io) {
        super(context);
        super.setClickable(true);
        this.setOnClickListener(this);
        this.io = io;
        context_ = context;
        res = getResources();
        bitmap_no_server = BitmapFactory.decodeResource(res, R.drawable.icon_server_error);
        setSettings();

    }

    @Override
    public void setSettings() {
        setX((float) io.x);
        setY((float) io.y);
        servertype = new ClassDatabase(context_).getServerType(io.serverID);

        // Each decode catches OutOfMemoryError on its own; a null bitmap is just skipped by onDraw
        // and by the scaling below.
        try {
            bitmap_ON = BitmapFactory.decodeResource(res, ClassImages.buttons[io.colorSet][0]);
        } catch (OutOfMemoryError e) {
            bitmap_ON = null;
        }
        try {
            bitmap_OFF = BitmapFactory.decodeResource(res, ClassImages.buttons[io.colorSet][1]);
        } catch (OutOfMemoryError e) {
            bitmap_OFF = null;
        }
        try {
            bitmap_push = BitmapFactory.decodeResource(res, ClassImages.buttons[io.colorSet][2]);
        } catch (OutOfMemoryError e) {
            bitmap_push = null;
        }
        double kdiastasi = 1;
        if (bitmap_ON != null) {
            // kdiastasi is width divided by height; dy = size / kdiastasi keeps that aspect ratio,
            // e.g. a 200x100 image with size 120 gives dy 60.
            double imageWidth = bitmap_ON.getWidth();
            double imageHeight = bitmap_ON.getHeight();
            kdiastasi = imageWidth / imageHeight;
        }
        // Width comes from io.size with a floor of 10, height from the ratio with a floor of 4.
        int dx = io.size;
        if (dx < 10) dx = 10;
        int dy = (int) (io.size / kdiastasi);
        if (dy < 4) dy = 4;
        // the view is at least the minimum size, the bitmaps keep their own size
        int viewDX = dx;
        int viewDY = dy;
        // Only the view is raised to the minimum size; the bitmaps keep dx by dy and are drawn at
        // the top-left corner.
        if (viewDX < ActivityMain.minViewDX) viewDX = ActivityMain.minViewDX;
        if (viewDY < ActivityMain.minViewDY) viewDY = ActivityMain.minViewDY;
        setLayoutParams(new RelativeLayout.LayoutParams(viewDX, viewDY));
        // drawFrame is true when either side ended up exactly at the minimum.
        if (viewDX == ActivityMain.minViewDX || viewDY == ActivityMain.minViewDY) drawFrame = true;
        else drawFrame = false;

        if (bitmap_ON != null)
            try {
                // The decoded bitmap is replaced by its scaled copy.
                bitmap_ON = Bitmap.createScaledBitmap(bitmap_ON, dx, dy, false);
            } catch (OutOfMemoryError e) {
                bitmap_ON = null;
            }
        if (bitmap_OFF != null)
            try {
                bitmap_OFF = Bitmap.createScaledBitmap(bitmap_OFF, dx, dy, false);
            } catch (OutOfMemoryError e) {
                bitmap_OFF = null;
            }
        if (bitmap_push != null)
            try {
                bitmap_push = Bitmap.createScaledBitmap(bitmap_push, dx, dy, false);
            } catch (OutOfMemoryError e) {
                bitmap_push = null;
            }

        if (bitmap_no_server != null)
            try {
                // The server error icon is a square a quarter of the width, e.g. dx 120 gives 30
                // by 30.
                bitmap_no_server = Bitmap.createScaledBitmap(bitmap_no_server, dx / 4, dx / 4, false);
            } catch (OutOfMemoryError e) {
                bitmap_no_server = null;
            }

        initPaints();
        // Kept for getInfoCommand, which hands it out for this widget's server.
        infoCommand = ActivityMain.getInfoCommandByPinMode(io.pinMode, io.pin);
    }

    public void initPaints() {
        paintFrame = new Paint();
        paintFrame.setColor(Color.parseColor("#FFFFFF"));
        paintFrame.setStrokeWidth(PublicVoids.dpToPx(ActivityMain.widgetEditFrameWidth));

        paint = new Paint();
        paint.setAntiAlias(true);
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The pushed image shows while the finger is down or a push delay is pending, otherwise ON
        // or OFF.
        if (!isPushed && !pushIsActive) {
            if (ON_OFF == 1) {
                if (bitmap_ON != null)
                    canvas.drawBitmap(bitmap_ON, 0, 0, paint);
            } else {
                if (bitmap_OFF != null)
                    canvas.drawBitmap(bitmap_OFF, 0, 0, paint);
            }
        } else {
            if (bitmap_push != null)
                canvas.drawBitmap(bitmap_push, 0, 0, paint);
        }
        // A serverID below 1 means no server is assigned (clearServer sets -1), so the error icon
        // is drawn over the button.
        if (io.serverID < 1) if (bitmap_no_server != null)
            canvas.drawBitmap(bitmap_no_server, 0, 0, paint);
        if (ActivityMain.editMode) {
            // In edit mode the frame is red when ActivityMain.selectedView equals this view's
            // index in its parent, white otherwise.
            int index = ((RelativeLayout) getParent()).indexOfChild(this);
            if (ActivityMain.selectedView == index)
                paintFrame.setColor(Color.parseColor("#FF0000"));
            else paintFrame.setColor(Color.parseColor("#FFFFFF"));
            canvas.drawLine(0, 0, getWidth(), 0, paintFrame);
            canvas.drawLine(0, 0, 0, getHeight(), paintFrame);
            canvas.drawLine(0, getHeight() - 1, getWidth() - 1, getHeight() - 1, paintFrame);
            canvas.drawLine(getWidth() - 1, 0, getWidth() - 1, getHeight() - 1, paintFrame);
        }
    }

    /**
     * Edit-mode taps shorter than this many milliseconds open the settings dialog.
     */
    private static final int MAX_CLICK_DURATION = 300;
    long startClickTime = 0;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (ActivityMain.editMode) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // The start time serves both the tap test on ACTION_UP and the startMoveDelay
                    // check before dragging.
                    startClickTime = Calendar.getInstance().getTimeInMillis();
                    if (!isPushed) {
                        isPushed = true;
                    }
                    x0 = event.getX();
                    y0 = event.getY();

                    ActivityMain.setSelectedView(this);
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Dragging starts only after startMoveDelay milliseconds, so a quick tap does
                    // not nudge the widget.
                    if (Calendar.getInstance().getTimeInMillis() - startClickTime > startMoveDelay) {
                        // The new left edge is the current position plus the touch point minus the
                        // first touch offset, so the grabbed point stays under the finger.
                        dX = (getX() + event.getX()) - x0;
                        dY = (getY() + event.getY()) - y0;
                        // Snaps toward zero on the grid, e.g. gridSize 20 and dX 47 give 40.
                        dX = (((int) (dX / ActivityMain.gridSize))) * ActivityMain.gridSize;
                        dY = (((int) (dY / ActivityMain.gridSize))) * ActivityMain.gridSize;
                        if (dX < 0) dX = 0;
                        // The right edge is kept inside the parent; vertically only the top is
                        // limited, and the panel height is recalculated on ACTION_UP.
                        if ((dX + getWidth()) > ((View) getParent()).getWidth())
                            dX = (((((View) getParent()).getWidth() - getWidth()) / ActivityMain.gridSize) * ActivityMain.gridSize);

                        if (dY < 0) dY = 0;
                        io.x = (dX);
                        io.y = dY;
                        // Duration 0 moves the view at once on each move event.
                        animate().x((float) dX).y((float) dY).setDuration(0).start();
                    }
                    break;

                case MotionEvent.ACTION_UP:
                    ActivityMain.reCalculatePanelHeight(-1);
                    // update x y positions
                    ClassDatabase database = new ClassDatabase(context_);
                    // The position is saved on every release, whether or not the widget was
                    // dragged.
                    database.updateDigitalOutputPosition(io.ID, getX(), getY());
                    long clickDuration = (Calendar.getInstance().getTimeInMillis() - startClickTime);
                    isPushed = false;
                    if (clickDuration < MAX_CLICK_DURATION) {
                        Class_IO_settings d = new Class_IO_settings(context_);
                        d.showDialogDigitalOutput_setting(this, io.type);
                    }
                    break;
            }
            // Keeps the scrolling panel from taking over the gesture; every event is consumed.
            ActivityMain.SV_panels.requestDisallowInterceptTouchEvent(true);
            return true;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // While a push delay is pending, new presses are ignored.
                if (pushIsActive == false) {
                    isPushed = true;
                    switch (io.type) {

                        // A toggle clears isPushed at once so the new ON or OFF image shows
                        // instead of the pushed one.
                        case 0://ON-OFF
                            if (ON_OFF == 0) ON_OFF = 1;
                            else ON_OFF = 0;
                            isPushed = false;
                            break;
                        // Push button goes ON; with pushDelay in seconds, e.g. 0.5, pushButtonUP
                        // runs after 500 ms, otherwise ACTION_UP sends 0.
                        case 1://PUSH BUTTON
                            ON_OFF = 1;
                            if (io.pushDelay > 0) {
                                pushIsActive = true; // ignore input until the push delay has passed

                                new Handler().postDelayed(pushButtonUP, (int) (io.pushDelay * 1000));
                            }
                            break;
                        // Types 2 and 3 always send a fixed value; any other type resends the
                        // current ON_OFF.
                        case 2://ON
                            ON_OFF = 1;
                            break;
                        case 3://OFF
                            ON_OFF = 0;
                            break;
                    }

                    // A command is sent on each accepted press, even when the value did not
                    // change.
                    sendCommand();
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_MOVE: {
                if (isPushed) {
                    float x = event.getX();
                    float y = event.getY();
                    int dx = this.getWidth();
                    int dy = this.getHeight();

                    if (x < 0 || x > dx || y < 0 || y > dy) {

                    }
                }
            }
            break;
            case MotionEvent.ACTION_UP:

                isPushed = false;
                // A push button returns to 0 on release only when no delay is pending; otherwise
                // pushButtonUP sends the 0.
                if (io.type == 1 & !pushIsActive) {
                    ON_OFF = 0;
                    sendCommand();
                }

                invalidate();

                break;
        }
        ActivityMain.SV_panels.requestDisallowInterceptTouchEvent(true);
        return true;
    }


    private void sendCommand() {
        // The state goes out both as a number and as its text form.
        ActivityMain.setPinValue(io.serverID, io.pinMode, io.pin, ON_OFF, "" + ON_OFF);
        // Recording the sent value stops lifePulse from redrawing just because of this widget's
        // own change.
        digitalIO_state_old = ON_OFF;
    }

    /**
     * Ends the push delay; if the finger is still down it leaves ON, and the later ACTION_UP sends
     * 0 since pushIsActive is then false.
     */
    public Runnable pushButtonUP = new Runnable() {
        @Override
        public void run() {
            pushIsActive = false;
            if (isPushed) return;
            ON_OFF = 0;
            sendCommand();
            invalidate();
        }
    };

    @Override
    public void lifePulse() {
        double dtemp = ActivityMain.getPinValue(io.serverID, io.pinMode, io.pin);
        if (dtemp == 0.0000001) dtemp = 0;

        // Redraws only on change; any value other than 1 shows OFF, e.g. 0.5 shows OFF.
        if (dtemp != digitalIO_state_old) {

            if (dtemp == 1) ON_OFF = 1;
            else ON_OFF = 0;
            invalidate();
            digitalIO_state_old = ON_OFF;
        }
    }

    @Override
    public void onConnect() {
        // Forces the next lifePulse to redraw with whatever value the server reports.
        digitalIO_state_old = -1;
    }


    @Override
    public void onDisconnect(int serverID) {
        // serverID 0 affects every widget, any other ID only widgets on that server; only the
        // display is set to OFF.
        if (serverID != 0 && serverID != io.serverID) return;
        ON_OFF = 0;
        this.invalidate();

    }


    @Override
    public String getInfoSMS() {
        // With returnInfo 1 the text is like "name= ON"; " Disconnected" is appended when no
        // server is found, so the result can be empty or just that suffix.
        String info = "";

        if (io.returnInfo == 1) {
            String sON_OFF = "";
            if (ON_OFF == 1) sON_OFF = "ON";
            else sON_OFF = "OFF";
            info = io.name + "= " + sON_OFF;
        }

        ClassServer server = ActivityMain.getServerByID(io.serverID);
        if (server == null) info += " Disconnected";

        return info;
    }

    @Override
    public void onDelete() {
        ClassDatabase database = new ClassDatabase(context_);
        database.deleteDigitalOutput(io.ID);
        ((RelativeLayout) this.getParent()).removeView(this);
    }


    @Override
    public ArrayList<String> getInfoCommand(int serverID, int mode) {
        // Null for other servers and for mode 1; otherwise a list that is empty when infoCommand
        // is empty.
        if (serverID != io.serverID) return null;
        // mode 1 never gets an info command.
        if (mode == 1) return null;
        ArrayList<String> temp = new ArrayList<>();
        if (infoCommand.length() > 0) temp.add(infoCommand);
        return temp;
    }


    @Override
    public boolean clearServer(int serverID, int mode) {
        // Returns true only when the widget was deleted (mode other than 0); mode 0 keeps it with
        // serverID -1.
        if (serverID != io.serverID) return false;
        io.serverID = -1;
        ClassDatabase database = new ClassDatabase(context_);
        database.clearDigitalOutputServerID(io.ID);

        if (mode == 0) {
            database.clearDigitalOutputServerID(io.ID);
        } else {
            database.deleteDigitalOutput(io.ID);
            onDelete();
            return true;
        }
        return false;
    }


    @Override
    public void saveToPanel(ClassDatabase database) {
        // The new record copies type, value, position, size, color set, description, push delay
        // and view order; the other arguments take fixed values.
        ClassComponentDigitalOutput io2 = new ClassComponentDigitalOutput(-1, 0, 0, "", io.type, io.tempValue, io.x, io.y, io.size, io.colorSet, 0, "", 0, 0, 1, io.description, io.pushDelay, io.viewOrder);
        database.insertDigitalOutputComponent(io2);
    }

    @Override
    public View cloneOfWidget(ClassDatabase database) {
        // The copy moves to the active panel and gets a view only when the insert returns a
        // positive ID; a failed insert or clone gives null.
        try {
            ClassComponentDigitalOutput io_clone = (ClassComponentDigitalOutput) io.clone();
            io_clone.panelID = ActivityMain.getActivePanelID();
            long insert = database.insertDigitalOutputComponent(io_clone);
            if (insert > 0) {
                io_clone.ID = (int) insert;
                CustomView_digital_output clone = new CustomView_digital_output(context_, io_clone);
                return clone;
            }
        } catch (CloneNotSupportedException e) {
        }
        return null;
    }

    @Override
    public void setViewOrder(int order, ClassDatabase database) {
        // The order is stored both in io and in the database.
        io.viewOrder = order;
        database.updateDigitalOutputComponent_viewOrder(io.ID, io.viewOrder);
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
        Class_IO_settings d = new Class_IO_settings(context_);
        d.showDialogDigitalOutput_setting(this, io.type);
    }

    @Override
    public int getType() {
        return 200;
    }
}
