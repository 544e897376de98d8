/*
 * Draws a panel widget made of text items, each shown only while a pin value read from a server
 * meets that item's comparison against value1/value2. setSettings reads geometry and per-item
 * style from the io record and works out each item's Paint and anchor point ahead of time.
 * lifePulse polls the pin value and invalidates only when it changes, and onDraw then draws every
 * item whose condition holds. In edit mode, touches drag the view along a grid, store its position
 * and open the settings dialog on a short tap. The remaining methods keep the database record in
 * step when the server is cleared, the widget is deleted or cloned, or its view order changes.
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
import android.graphics.Typeface;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.Calendar;

@SuppressLint("ClickableViewAccessibility")
public class CustomView_textVirtual extends CustomView_base implements View.OnClickListener {
    /**
     * Tap threshold in milliseconds: an ACTION_UP less than this after ACTION_DOWN opens the
     * settings dialog instead of only ending a drag.
     */
    private static final int MAX_CLICK_DURATION = 300;
    private Context context;
    public ClassComponentTextVirtual io;
    private String value = "John Doe";
    String contentDescription;
    Paint paintText,paintFrame;

    int DX = 30, DY = 80;
    private double x0, y0, dX, dY;
    /**
     * Latest pin reading from lifePulse, tested by onDraw; the Old field holds the value that last
     * caused a redraw.
     */
    double virtualMemoryValue = 0;
    double virtualMemoryValueOld = 0;
    int servertype = 0;
    Bitmap bitmap_no_server;

    /**
     * Filled by initInfoCommandList and handed out by getInfoCommand.
     */
    ArrayList<String> infoCommandList = new ArrayList<String>();
    boolean clickDown = false;
    long startClickTime = 0;

    /**
     * The icon is decoded before setSettings runs because setSettings rescales it; if decoding
     * runs out of memory the bitmap stays null and onDraw skips the icon.
     */
    public CustomView_textVirtual(Context context, ClassComponentTextVirtual io) {
        super(context);
        this.setClickable(true);
        this.setOnClickListener(this);
        this.context = context;
        this.io = io;

        // Clearing the will-not-draw flag lets the framework call onDraw for this view.
        this.setWillNotDraw(false);

        paintText = new Paint();
        paintText.setAntiAlias(true);
        paintText.setStyle(Paint.Style.FILL);

        paintFrame = new Paint();
        paintFrame.setColor(Color.parseColor("#FFFFFF"));
        paintFrame.setStrokeWidth(PublicVoids.dpToPx(ActivityMain.widgetEditFrameWidth));

        try {
            bitmap_no_server = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_server_error);
        } catch (java.lang.OutOfMemoryError e) {
            bitmap_no_server = null;
        }

        setSettings();
    }

    /**
     * Can be called again after settings change, to redo layout and rebuild every item's Paint.
     */
    @Override
    public void setSettings() {
        ClassDatabase db = new ClassDatabase(context);
        servertype = db.getServerType(io.serverID);

        if(io.textListItems.size()>0) value = io.textListItems.get(0).text;
        else value = "";
        setX((float) io.x);
        setY((float) io.y);
        // These locals set the text anchors: a width under 10 becomes 10 and a height under 4
        // becomes 4, so a width of 6 puts a centred item at x 5.
        int DX = io.width;
        int DY = io.height;
        if (DX < 10) DX = 10;
        if (DY < 4) DY = 4;
        if (DX < 4) DX = 4;
        if (DY < 4) DY = 4;
        // Layout size is clamped to the ActivityMain minimums instead, and the icon is scaled to a
        // third of this height, e.g. 90 gives a 30x30 icon.
        int realDX = io.width, realDY = io.height;
        if (realDX < ActivityMain.minViewDX) realDX = ActivityMain.minViewDX;
        if (realDY < ActivityMain.minViewDY) realDY = ActivityMain.minViewDY;
        this.setLayoutParams(new RelativeLayout.LayoutParams(realDX, realDY));

        try {
            if(bitmap_no_server!=null) bitmap_no_server = Bitmap.createScaledBitmap(bitmap_no_server, (int) (realDY / 3), (int) (realDY / 3), false);
        } catch (java.lang.OutOfMemoryError e) {
            bitmap_no_server = null;
        }

        initInfoCommandList();

        for(int i=0; i<io.textListItems.size();i++){
            ClassComponentTextVirtualItem item = io.textListItems.get(i);

            // Each item gets its own Paint, stored on the item so that onDraw allocates nothing
            // per item.
            Paint p = new Paint();
            p.setTextSize(item.fontSize);
            p.setColor(item.color);
            Typeface tf = ClassSelectorFont.getFontByID(context, item.fontID, item.fontType);
            p.setTypeface(tf);

            Rect bounds = new Rect();
            p.getTextBounds(item.text, 0, item.text.length(), bounds);
            // Align 0 anchors at the centre, 1 at the left edge, 2 at the right edge; any other
            // value leaves xpos as it was and keeps the Paint's default alignment.
            switch (item.align) {
                case 0:
                    item.xpos = DX/2;
                    p.setTextAlign(Paint.Align.CENTER);
                    break;
                case 1:
                    item.xpos = 0;
                    p.setTextAlign(Paint.Align.LEFT);
                    break;
                case 2:
                    item.xpos = DX;
                    p.setTextAlign(Paint.Align.RIGHT);
                    break;
            }
            // Baseline is the vertical middle plus a quarter of the text's bound height; with DY
            // 40 and text 20 high, yPos is 20 + 5 = 25.
            item.yPos = (int) (DY/2 + (bounds.height() * 0.25));

            item.paint = p;
        }
    }

    @Override
    @SuppressLint("DrawAllocation")
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Any exception while drawing ends the rest of this frame without propagating.
        try {

            if (ActivityMain.editMode) {
                canvas.drawLine(0, 0, getWidth(), 0, paintFrame);
                canvas.drawLine(getWidth() - 1, 0, getWidth() - 1, getHeight() - 1, paintFrame);
                canvas.drawLine(0, getHeight() - 1, getWidth() - 1, getHeight() - 1, paintFrame);
                canvas.drawLine(0, 0, 0, getHeight(), paintFrame);
            }

            for(int i=0; i<io.textListItems.size();i++){
                ClassComponentTextVirtualItem item = io.textListItems.get(i);

                // Several items can pass at once and are drawn over each other; with TalkBack on,
                // the content description ends up as the text of the last visible item.
                if(isTextVisible(virtualMemoryValue,item.value1,item.value2,item.compareState)){
                    canvas.drawText(item.text, item.xpos , item.yPos, item.paint);
                    if (ActivityMain.isTalkbackEnabled) setContentDescription(item.text);
                }
            }

            if (ActivityMain.editMode) {
                // Selection is matched by this view's index in its parent, so the frame turns red
                // only for the selected child; the colour set here also carries into the first
                // frame drawn on the next onDraw.
                int ViewSelectedIndex = ((RelativeLayout) this.getParent()).indexOfChild(this);
                if (ActivityMain.selectedView == ViewSelectedIndex) paintFrame.setColor(Color.parseColor("#FF0000"));
                else paintFrame.setColor(Color.parseColor("#FFFFFF"));
                canvas.drawLine(0, 0, getWidth(), 0, paintFrame);
                canvas.drawLine(getWidth() - 1, 0, getWidth() - 1, getHeight() - 1, paintFrame);
                canvas.drawLine(0, getHeight() - 1, getWidth() - 1, getHeight() - 1, paintFrame);
                canvas.drawLine(0, 0, 0, getHeight(), paintFrame);
            }

            // The icon appears at the top-left while no server is assigned (serverID below 1).
            if (io.serverID < 1 && bitmap_no_server != null)
                canvas.drawBitmap(bitmap_no_server, 0, 0, paintFrame);

        }catch(Exception ex){
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (ActivityMain.editMode) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    startClickTime = Calendar.getInstance().getTimeInMillis();
                    if (!clickDown) clickDown = true;
                    x0 = event.getX();
                    y0 = event.getY();
                    ActivityMain.setSelectedView(this);
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Dragging starts only after startMoveDelay ms. Positions snap to a quarter of
                    // the grid size, at least 1: with gridSize 20 the step is 5, so 113 becomes
                    // 110.
                    if (ActivityMain.editMode && Calendar.getInstance().getTimeInMillis() - startClickTime > startMoveDelay) {
                        int gridSize = ActivityMain.gridSize;
                        gridSize = gridSize / 4;
                        if (gridSize < 1) gridSize = 1;
                        dX = this.getX() + event.getX() - x0;
                        dY = this.getY() + event.getY() - y0;
                        dX = ((int) (dX / gridSize)) * gridSize;
                        dY = ((int) (dY / gridSize)) * gridSize;
                        if (dX < 0) dX = 0;
                        // The right edge is kept inside the parent and left and top are kept at 0
                        // or more; the bottom is not limited here.
                        if (dX + this.getWidth() > ((View) this.getParent()).getWidth()) {
                            dX = ((((View) this.getParent()).getWidth() - this.getWidth()) / gridSize) * gridSize;
                        }
                        if (dY < 0) dY = 0;
                        io.x = dX;
                        io.y = dY;
                        this.animate().x((float) dX).y((float) dY).setDuration(0).start();
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    // Panel height is recalculated and the final position stored before the tap
                    // check, so a drag is saved even when it also counts as a tap.
                    ActivityMain.reCalculatePanelHeight(-1);
                    ClassDatabase db = new ClassDatabase(context);
                    db.updateTextVirtualPosition(io.ID, this.getX(), this.getY());
                    long clickDuration = Calendar.getInstance().getTimeInMillis() - startClickTime;
                    clickDown = false;
                    if (clickDuration < MAX_CLICK_DURATION) {
                        Class_IO_settings class_io_settings = new Class_IO_settings(context);
                        class_io_settings.showDialog_TextVirtual_setting(this);
                    }
                    break;
            }
            // Stops the scrolling panel from taking over the gesture while a widget is touched in
            // edit mode.
            ActivityMain.SV_panels.requestDisallowInterceptTouchEvent(true);
            return true;
        } else return false;
    }

    @Override
    public void lifePulse() {
        // An exact reading of 1E-7 is treated as 0, and a redraw is requested only when the value
        // differs from the last one drawn.
        virtualMemoryValue = ActivityMain.getPinValue(io.serverID, io.pinMode, io.pin);
        if(virtualMemoryValue==1E-7) virtualMemoryValue = 0;
        if (virtualMemoryValue != virtualMemoryValueOld) {
            invalidate();
            virtualMemoryValueOld = virtualMemoryValue;
        }
    }

    private void initInfoCommandList() {
        // Rebuilt on each setSettings; a negative pinMode or an empty command leaves the list
        // empty.
        infoCommandList.clear();
        if (io.pinMode >= 0) {
            String command = ActivityMain.getInfoCommandByPinMode(io.pinMode, io.pin);
            if (command.length() > 0) infoCommandList.add(command);
        }
    }

    @Override
    public ArrayList<String> getInfoCommand(int server_id, int server_type) {
        // Returns the shared list only for a matching server with at least one command; otherwise
        // null.
        if (io.serverID == server_id) {
            if (infoCommandList.size() > 0) return infoCommandList;
        }
        return null;
    }

    @Override
    public boolean clearServer(int server_id, int mode_delete) {
        if (io.serverID == server_id) {
            io.serverID = -1;
            ClassDatabase db = new ClassDatabase(context);
            db.clearTextVirtualServerID(io.ID);
            if (mode_delete == 0) {
                db.clearTextVirtualServerID(io.ID);
                return false;
            } else {
                db.deleteTextVirtual(io.ID);
                onDelete();
                return true;
            }
        } else return false;
    }

    @Override
    public void onDelete() {
        ClassDatabase DB = new ClassDatabase(context);
        DB.deleteTextVirtual(io.ID);
        super.onDestroy();
        ((RelativeLayout) this.getParent()).removeView(this);
    }

    @Override
    public int getServerID() {
        return io.serverID;
    }

    @Override
    public int getType() {
        // Fixed code that tells callers this widget's kind.
        return 1400;
    }

    @Override
    public void saveToPanel(ClassDatabase DB) {
        // Inserts a new record from this widget's position, size, text items and view order; the
        // server settings here are not taken from io.
        DB.insertTextVirtual(new ClassComponentTextVirtual(-1, 0, io.x, io.y, io.width, io.height,0, 1, io.textListItems,0,io.viewOrder));
    }

    @Override
    public View cloneOfWidget(ClassDatabase db) {
        // Returns null if cloning is unsupported or the insert gives no positive ID; otherwise the
        // copy goes on the active panel with its new database ID.
        View newView = null;
        try {
            ClassComponentTextVirtual newObject = (ClassComponentTextVirtual) io.clone();
            newObject.panelID = ActivityMain.getActivePanelID();
            long newID = db.insertTextVirtual(newObject);
            if (newID > 0) {
                newObject.ID = (int) newID;
                newView = new CustomView_textVirtual(context, newObject);
            }
        } catch (CloneNotSupportedException e) {
        }
        return newView;
    }

    @Override
    public void setViewOrder(int newOrder, ClassDatabase DB) {
        // Updates memory and database together so both keep the same order.
        io.viewOrder = newOrder;
        DB.updateTextVirtual_viewOrder(io.ID, io.viewOrder);
    }

    @Override
    public int getViewOrder() {
        return io.viewOrder;
    }

    @Override
    public int getDatabaseID() {
        return io.ID;
    }
    @Override
    public void showSettingsWindow() {
        Class_IO_settings class_io_settings = new Class_IO_settings(context);
        class_io_settings.showDialog_TextVirtual_setting(this);
    }

    /**
     * States 0 to 5 compare the value only with value1; 6 is true inside the inclusive range
     * value1..value2 and 7 outside it; unknown states hide the item. With value 5, value1 3 and
     * value2 8, state 6 is true and state 7 false.
     */
    private boolean isTextVisible(double value, double value1, double value2, int compareState){
         switch(compareState){
            case 0:return value==value1;
            case 1:return value!=value1;
            case 2:return value>=value1;
            case 3:return value<=value1;
            case 4:return value>value1;
            case 5:return value<value1;
            case 6:return value<=value2 & value>=value1;
            case 7:return value<value1 || value>value2;
        }
        return false;
    }

}
