/*
 * Shows a stored picture as a panel widget whose visibility follows a pin or memory reading, and
 * which can be dragged, selected and configured in edit mode. setSettings reads the component
 * record io, sizes the view, loads the image from the database as its background and then calls
 * lifePulse. lifePulse compares the current reading with io.value1/io.value2 and hides or shows
 * the view only when the result changes, while onConnect disturbs the cached reading so the next
 * pulse re-evaluates. Edit-mode touches write the new position back to io and the database, and a
 * short tap opens the settings dialog.
 */
package com.lorvovik.virtuino;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.Calendar;

@SuppressLint("ClickableViewAccessibility")
public class CustomView_image extends CustomView_base implements View.OnClickListener {
    //server variables*************
    ArrayList<String> infoCommandList = new ArrayList<>();
    int servertype = 0;
    double visibleMemoryValue = 0;
    /**
     * Starts at a value different from 0, so the first lifePulse still evaluates visibility when
     * the reading is 0.
     */
    double visibleMemoryValueOld = -345.54634d;
    /**
     * Holds the last hidden state applied by lifePulse, not a visible flag.
     */
    boolean visibleOld = false;
    String infoCommand = "";
    //end server variables************
    private static final int MAX_CLICK_DURATION = 300;
    private int drawWidth, drawHeight;
    private double dragX, dragY;
    private double touchDownX, touchDownY;
    private Context context_;
    boolean clickDown = false;
    long startClickTime = 0;
    Paint paint;
    public ClassComponentImage io;
    Paint paintFrame;

    public CustomView_image(Context context, ClassComponentImage component) {
        super(context);
        super.setClickable(true);
        this.setOnClickListener(this);
        io = component;
        context_ = context;
        paintFrame = new Paint();
        paintFrame.setColor(Color.parseColor("#FFFFFF"));
        paintFrame.setStrokeWidth(PublicVoids.dpToPx(ActivityMain.widgetEditFrameWidth));
        setSettings();
        this.setContentDescription(context.getResources().getString(R.string.talkback_image));
    }

    @Override
    public void setSettings() {
        ClassDatabase db = ActivityMain.controller;

        // The server type decides in getVisiblePinValue whether the pin mode is honoured at all.
        servertype = db.getServerType(io.visibleServerID);

        setX((float) io.x);
        setY((float) io.y);
        drawWidth = io.width;
        drawHeight = io.height;
        // Width is held at 5 or more before it is used as the base for a derived height.
        if (drawWidth < 5) drawWidth = 5;

        Bitmap bitmapOriginal = db.loadImage(io.ID);
        // A stored height of 0 means keep the image aspect ratio: a width of 100 with a 200x100
        // image gives scale 0.5 and a height of 50.
        if (bitmapOriginal != null && drawHeight == 0) {
            int imWidth = bitmapOriginal.getWidth();
            int imHeight = bitmapOriginal.getHeight();
            double scale = (double) imHeight / (double) imWidth;
            // The scale is computed before this check, but double division by 0 yields infinity or
            // NaN rather than throwing, and this check keeps that value out of drawHeight.
            if (imWidth > 0 & imHeight > 0) {
                drawHeight = (int) ((double) drawWidth * scale);
            }
        }

        if (drawHeight < 1) drawHeight = 2;
        if (drawWidth < 2) drawWidth = 2;
        int drawWidth_ = drawWidth;
        int drawHeight_ = drawHeight;

        // Only the layout size is enlarged here, to a quarter of the minimum. The scaled bitmap
        // below still uses drawWidth and drawHeight.
        if (drawWidth_ < ActivityMain.minViewDX) {
            drawWidth_ = ActivityMain.minViewDX / 4;
        }
        if (drawHeight_ < ActivityMain.minViewDY) {
            drawHeight_ = ActivityMain.minViewDY / 4;
        }

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(drawWidth_, drawHeight_);
        setLayoutParams(params);

        Bitmap bitmap = null;
        if (bitmapOriginal != null) {
            try {
                // If scaling runs out of memory, the shared placeholder bitmap is used instead, so
                // the image is still shown.
                bitmap = Bitmap.createScaledBitmap(bitmapOriginal, drawWidth, drawHeight, false);
            } catch (OutOfMemoryError ex) {
                bitmap = ActivityMain.bitmapOutOfMemory;
            }
            // The background wraps bitmapOriginal and is stretched to the view's layout bounds.
            if (bitmap != null) {
                BitmapDrawable drawable = new BitmapDrawable(context_.getResources(), bitmapOriginal);
                setBackground(drawable);
            }
        }


        paint = new Paint();
        paint.setAntiAlias(true);
        // Pin mode -1 means no visibility pin, so the image is always shown and lifePulse skips
        // the check.
        if (io.visiblePinMode == -1) {
            visibleMemoryValue = 0;
            isHidden = false;
        }

        // In edit mode hidden images stay visible so they can still be selected and moved.
        if (isHidden & !ActivityMain.editMode) setVisibility(View.INVISIBLE);
        else {
            setVisibility(View.VISIBLE);
            lifePulse();
        }
        // Cached here so getInfoCommand can answer without recomputing it.
        infoCommand = ActivityMain.getInfoCommandByPinMode(io.visiblePinMode, io.visiblePin);


        invalidate();
    }


    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The frame is drawn only while editing. It is red when the selected child index equals
        // this view's index in its parent.
        if (ActivityMain.editMode) {
            RelativeLayout panel = (RelativeLayout) getParent();
            int childID = panel.indexOfChild(this);

            if (ActivityMain.selectedView == childID) paintFrame.setColor(Color.parseColor("#FF0000"));
            else paintFrame.setColor(Color.parseColor("#FFFFFF"));

            // The right and bottom lines sit at width-1 and height-1 so they fall inside the
            // canvas.
            canvas.drawLine(0, 0, getWidth(), 0, paintFrame);
            canvas.drawLine(getWidth() - 1, 0, getWidth() - 1, getHeight() - 1, paintFrame);

            canvas.drawLine(0, getHeight() - 1, getWidth() - 1, getHeight() - 1, paintFrame);
            canvas.drawLine(0, 0, 0, getHeight(), paintFrame);
        }

    }



    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (ActivityMain.editMode) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    // The down time serves both the move delay in ACTION_MOVE and the tap test in
                    // ACTION_UP.
                    startClickTime = Calendar.getInstance().getTimeInMillis();
                    if (!clickDown) {
                        clickDown = true;
                    }
                    touchDownX = event.getX();
                    touchDownY = event.getY();
                    ActivityMain.setSelectedView(this);
                }
                break;
                case MotionEvent.ACTION_MOVE: {
                    // Moves are ignored until startMoveDelay ms after touch-down, so a tap does
                    // not nudge the view.
                    if (ActivityMain.editMode && (Calendar.getInstance().getTimeInMillis() - startClickTime > startMoveDelay)) {
                        // The new position is the current position plus the finger's offset from
                        // the touch-down point.
                        dragX = getX() + event.getX() - touchDownX;
                        dragY = getY() + event.getY() - touchDownY;
                        if (dragX < 0) dragX = 0;
                        // The right edge may pass the parent by at most one grid step. Otherwise
                        // it is snapped back to the grid: parent 1000, grid 10, view 200 gives
                        // (1010-200)/10*10 = 810.
                        if (dragX + getWidth() > ((View) getParent()).getWidth() + ActivityMain.gridSize) {
                            dragX = (((View) getParent()).getWidth() + ActivityMain.gridSize - getWidth()) / ActivityMain.gridSize;
                            dragX *= ActivityMain.gridSize;
                        }
                        if (dragY < 0) dragY = 0;

                        io.x = dragX;
                        io.y = dragY;
                        // A zero-duration animation moves the view at once.
                        this.animate().x((float) dragX).y((float) dragY).setDuration(0).start();
                        invalidate();
                    }
                }
                break;
                case MotionEvent.ACTION_UP: {
                    // The position is saved on every release, including plain taps.
                    ActivityMain.reCalculatePanelHeight(-1);
                    ClassDatabase db = new ClassDatabase(context_);
                    db.updateImagePosition(io.ID, getX(), getY());
                    if (ActivityMain.editMode) {
                        long clickDuration = Calendar.getInstance().getTimeInMillis() - startClickTime;
                        clickDown = false;
                        // A release within 300 ms of touch-down counts as a tap and opens the
                        // settings dialog.
                        if (clickDuration < MAX_CLICK_DURATION) {
                            Class_IO_settings imageSetting = new Class_IO_settings(context_);
                            imageSetting.showDialogImageSetting(this);
                        }
                    }
                }
                break;
            }
            // This stops the panel scroll container from taking over the gesture while a widget is
            // being dragged.
            ActivityMain.SV_panels.requestDisallowInterceptTouchEvent(true);
            return true;
        } else return super.onTouchEvent(event);
    }


    @Override
    public ArrayList<String> getInfoCommand(int serverID, int mode) {
        // Commands are given only when serverID equals the visibility server ID. Otherwise the
        // result is null, and an empty list means there is no info command.
        if (serverID != io.visibleServerID) return null;
        ArrayList<String> infoCommands = new ArrayList<>();
        if (infoCommand.length() > 0) infoCommands.add(infoCommand);
        return infoCommands;
    }

    /**
     * ThingSpeak servers always read analog virtual memory. Otherwise modes 0 to 3 select digital
     * pin, analog pin, digital memory or analog memory, and any other mode returns 0.0000001.
     */
    private double getVisiblePinValue() {
        double visiblePinValue = 0.0000001d;
        if (servertype == ActivityServers.SERVER_TYPE_THINGSPEAK)
            visiblePinValue = ActivityMain.getArduinoAnalogVirtualmemoryValue(io.visiblePin, io.visibleServerID);
        else {
            switch (io.visiblePinMode) {
                case 0:
                    visiblePinValue = ActivityMain.getArduinoDigitalPinValue(io.visiblePin, io.visibleServerID);
                    break;
                case 1:
                    visiblePinValue = ActivityMain.getArduinoAnalogValue(io.visiblePin, io.visibleServerID);
                    break;
                case 2:
                    visiblePinValue = ActivityMain.getArduinoDigitalVirtualMemoryValue(io.visiblePin, io.visibleServerID);
                    break;
                case 3:
                    visiblePinValue = ActivityMain.getArduinoAnalogVirtualmemoryValue(io.visiblePin, io.visibleServerID);
                    break;

            }
        }
        return visiblePinValue;
    }


    @Override
    public void lifePulse() {
        if (io.visiblePinMode >= 0) {//visible image
            double visiblePinValue = ActivityMain.getPinValue(io.visibleServerID, io.visiblePinMode, io.visiblePin);

            // A reading of exactly 0.0000001 is compared as 0.
            if (visiblePinValue == 0.0000001d) visiblePinValue = 0;
            // Visibility is recomputed only when the reading changes from the cached one.
            if (visiblePinValue != visibleMemoryValueOld) {
                isHidden = !isImageVisible(visiblePinValue, io.value1, io.value2, io.compareState);

                // setVisibility and invalidate run only when the hidden state actually flips.
                if (isHidden != visibleOld) {
                    visibleOld = isHidden;
                    if (isHidden & !ActivityMain.editMode) setVisibility(View.INVISIBLE);
                    else setVisibility(View.VISIBLE);
                    invalidate();
                }
                visibleMemoryValueOld = visiblePinValue;
            }
        }

    }

    @Override
    public void onDelete() {
        // The record is deleted before the view is detached, and the view is assumed to have a
        // RelativeLayout parent.
        ClassDatabase db = new ClassDatabase(context_);
        db.deleteImage(io.ID);
        RelativeLayout panel = (RelativeLayout) getParent();
        panel.removeView(this);
    }

    @Override
    public void saveToPanel(ClassDatabase db) {
        int viewOrder = io.viewOrder;
        // The record is inserted with viewOrder -1, and the in-memory order is restored right
        // after.
        io.viewOrder=-1;
        db.insertImage(io);
        io.viewOrder=viewOrder;
    }

    @Override
    public View cloneOfWidget(ClassDatabase db) {
        try {
            ClassComponentImage clone = (ClassComponentImage) io.clone();
            clone.panelID = ActivityMain.getActivePanelID();
            long output = db.insertImage(clone);
            // Only a positive row ID yields a new view. A failed insert or a failed clone returns
            // null.
            if (output > 0) {
                clone.ID = (int) output;
                return new CustomView_image(context_, clone);
            }
        } catch (CloneNotSupportedException e) {
        }
        return null;
    }

    @Override
    public void setViewOrder(int order, ClassDatabase db) {
        io.viewOrder = order;
        db.updateImage_viewOrder(io.ID, io.viewOrder);
    }

    @Override
    public int getViewOrder() {
        return io.viewOrder;
    }


    @Override
    public void onConnect() {
        super.onConnect();
        // Shifting the cached reading by 65 makes the next lifePulse see a change and re-run the
        // comparison.
        visibleMemoryValueOld -= 65d;
        visibleOld = false;
    }

    @Override
    public int getDatabaseID() {
        return io.ID;
    }

    @Override
    public void showSettingsWindow() {
        Class_IO_settings imageSetting = new Class_IO_settings(context_);
        imageSetting.showDialogImageSetting(this);
    }

    /**
     * For value 5, value1 3 and value2 7, case 6 (inside the range) gives true and case 7
     * (outside) gives false. An unknown compareState gives false, so the image is hidden.
     */
    private boolean isImageVisible(double value, double value1, double value2, int compareState) {
        switch (compareState) {
            case 0:
                return value == value1;
            case 1:
                return value != value1;
            case 2:
                return value >= value1;
            case 3:
                return value <= value1;
            case 4:
                return value > value1;
            case 5:
                return value < value1;
            case 6:
                return (value <= value2 & value >= value1);
            case 7:
                return (value < value1 || value > value2);
        }
        return false;
    }


    @Override
    public int getType() {
        return 1200;
    }
}
