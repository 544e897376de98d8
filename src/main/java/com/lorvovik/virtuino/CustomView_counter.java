/*
 * Shows a counter on a panel as a row of rounded digit boxes, and counts up or down when polled
 * pin values cross set thresholds. setSettings copies the configuration from io into paints,
 * bitmaps and sizes, then calls getbackground, which draws the boxes once and fills digitsXpoint
 * and textY for onDraw to place the digits. On each lifePulse the pins are read through
 * ActivityMain and compared with their previous readings, and displayedValue changes by io.step,
 * clamped to startValue..endValue. When the counter changes, email and alarm notices fire on
 * threshold crossings and matching commands are written back to pins. onConnect resets the counter
 * and the stored previous readings, and can mute notices for five seconds. In edit mode a touch
 * drags the view on a grid and a short tap opens its settings; otherwise a click can open a dialog
 * to reset or set the value.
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
import android.graphics.RectF;
import android.graphics.Typeface;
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

/**
 * The view is its own click listener: onClick handles taps outside edit mode, while onTouchEvent
 * takes over every touch in edit mode.
 */
@SuppressLint("ClickableViewAccessibility")
public class CustomView_counter extends CustomView_base implements View.OnClickListener {
    Paint paint;
    /**
     * Target top-left position during an edit-mode drag, snapped down to ActivityMain.gridSize
     * before use.
     */
    private double dX, dY;
    /**
     * Drawn width and height in pixels, taken from io.sizeX and io.sizeY; every frame, icon and
     * the background bitmap is sized from them.
     */
    private int DX, DY;
    private Context context_;
    /**
     * Touch-down point inside the view, subtracted during a drag so the view keeps its offset
     * under the finger.
     */
    private double x0, y0;
    /**
     * A press released within this many milliseconds in edit mode counts as a tap and opens the
     * settings dialog instead of ending a drag.
     */
    private final static int MAX_CLICK_DURATION = 300;
    long startClickTime = 0;
    boolean clickDown = false;
    /**
     * frame1 covers the whole view, frame2 is inset by borderDX and frame3 by borderDX2;
     * bmpBackground is those frames plus the digit boxes, composed once by getbackground.
     */
    private Bitmap frame1, frame2, frame3, bmpBackground;
    private Bitmap bitmap_no_server;
    private Bitmap modifyIcon;
    long dateOfLastSendSMS_1 = 0, dateOfLastSendSMS_2 = 0;
    /**
     * When the high and low emails were last sent; lifePulse uses them to space repeat emails by
     * io.delayON and io.delayOFF seconds.
     */
    long dateOfLastSendEmail_1 = 0, dateOfLastSendEmail_2 = 0;
    Paint paintNumberBackground;
    /**
     * Latest and previous readings of the up and down pins; lifePulse steps the counter only on a
     * change that crosses the configured value.
     */
    private double pinUpValue, pinUpValueOld, pinDownValue, pinDownValueOld;

    /**
     * Latest and previous reading of the reset pin, compared so the counter resets only when the
     * pin changes to 1.
     */
    private double resetPinValue,resetPinValueOld;
    /**
     * displayedValue is the counter itself; displayedValueOld is its value after the last pulse
     * that changed it, used to detect threshold crossings.
     */
    private double displayedValue, displayedValueOld;
    /**
     * Count of digit boxes, capped at 30 in setSettings so indexes stay inside digitsXpoint.
     */
    int numberOfFrames = 5;
    double minDisplayedValue = 0, maxDisplayedValue = 0;
    private long maxValueTime = 0, minValueTime = 0;
    /**
     * Per-digit x positions: getbackground first stores box offsets from the row start, then turns
     * them into absolute text x values that onDraw uses.
     */
    private double[] digitsXpoint = new double[30];
    Paint paintFrame;
    /**
     * displayDX is the width of the whole digit row, displayX its left edge, and textY the text
     * baseline; all are set by getbackground.
     */
    double displayDX = 20, displayX = 0, textY = 0;
    boolean drawFrame = false;
    /**
     * Insets of frame2 and frame3 from the view edge, derived from DY in setSettings and kept
     * between 1 pixel and 6 or 8 dp.
     */
    double borderDX = 10, borderDX2 = 10;
    public ClassComponentCounter io;
    ClassDatabase controller;
    /**
     * Creation time, also used to seed maxValueTime and minValueTime.
     */
    private long timeToReadValue = 0;
    int servertype = 0;
    /**
     * Value the counter returns to on reset or connect, clamped into startValue..endValue by
     * setSettings.
     */
    double resetValue = 0;
    boolean isTalkActive = false;
    /**
     * True when at least one command has compareState 6 and a positive interval, so lifePulse
     * skips the timed-command scan otherwise.
     */
    boolean sendCommandPerSeconds = false;
    /**
     * True when the user may change alarm or SMS thresholds; it gates the modify icon and the user
     * settings dialog.
     */
    boolean hasModifySettings = false;
    /**
     * While these are true, lifePulse sends no email or alarm; onConnect sets them and
     * onConnectDelay clears them.
     */
    boolean delayOnConnectSMS_Email = true;
    boolean delayOnConnectAlarm = true;
    /**
     * Read requests for the configured up, down and reset pins, built by setSettings and returned
     * by getInfoCommand.
     */
    ArrayList<String> infocommandList = null;

    /**
     * When run, this only clears isTalkActive.
     */
    public Runnable talkbackRunnable = new Runnable() {
        @Override
        public void run() {
            isTalkActive = false;
        }
    };

    /**
     * Loads the server-error and modify icons at full size; setSettings then replaces each with a
     * scaled copy of the current bitmap, so every later call scales from the previous result.
     */
    public CustomView_counter(Context context_, ClassComponentCounter io) {
        super(context_);
        super.setClickable(true);
        setOnClickListener(this);
        this.io = io;
        this.context_ = context_;
        // Database helper used for the server type and name and for storing position, order and
        // user thresholds.
        controller = new ClassDatabase(this.context_);
        timeToReadValue = Calendar.getInstance().getTimeInMillis();
        // Both min and max timestamps start at creation time.
        maxValueTime = minValueTime = timeToReadValue;
        // An out-of-memory error leaves the icon null so the view is still built; onDraw checks
        // modifyIcon for null before drawing it.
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
        // setSettings must run first because it computes the clamped resetValue that becomes the
        // starting count.
        setSettings();
        displayedValue = resetValue;
    }

    /**
     * Rebuilds all derived drawing state from io and the command flags; any change to io needs
     * this call before the view reflects it.
     */
    @Override
    public void setSettings() {
        setX((float) io.x);
        setY((float) io.y);
        // Server type is looked up in the database on each call, not stored in io.
        servertype = controller.getServerType(io.serverID);
        resetValue = io.resetValue;
        // Example: with a range of 0..100 a configured reset of 150 becomes 100 and a reset of -5
        // becomes 0.
        if (resetValue < io.startValue) resetValue = io.startValue;
        else if (resetValue > io.endValue) resetValue = io.endValue;
        paintNumberBackground = new Paint();
        paintNumberBackground.setColor(io.background);
        numberOfFrames = io.frames;
        // More than 30 boxes would overrun digitsXpoint, which has 30 entries.
        if (numberOfFrames > 30) numberOfFrames = 30;
        displayX = 0;
        DX = io.sizeX;
        DY = io.sizeY;
        if (DX < 20) DX = 8;
        if (DY < 20) DY = 8;
        int w = DX;
        int h = DY;
        // The layout size is never smaller than ActivityMain's minimum, while DX and DY keep the
        // drawn size, so a small counter sits inside a larger touch area.
        if (DX < ActivityMain.minViewDX) w = ActivityMain.minViewDX;
        if (DY < ActivityMain.minViewDY) h = ActivityMain.minViewDY;
        setLayoutParams(new RelativeLayout.LayoutParams(w, h));
        // drawFrame is true when either layout dimension was raised to or equals the minimum.
        if ((w == ActivityMain.minViewDX) || (h == ActivityMain.minViewDY)) drawFrame = true;
        else drawFrame = false;
        // Example: DY 100 gives borderDX 12 and borderDX2 15 pixels, each then limited to 6 dp and
        // 8 dp.
        borderDX = (double) DY * 0.12;
        borderDX2 = (double) DY * 0.15;
        if (borderDX < 1) borderDX = 1;
        if (borderDX2 < 1) borderDX2 = 1;
        double borderDXmaximum1 = PublicVoids.dpToPx(6);
        double borderDXmaximum2 = PublicVoids.dpToPx(8);
        if (borderDX > borderDXmaximum1) borderDX = borderDXmaximum1;
        if (borderDX2 > borderDXmaximum2) borderDX2 = borderDXmaximum2;

        paintFrame = new Paint();
        paintFrame.setColor(Color.parseColor("#FFFFFF"));
        // Stroke width of the edit-mode outline drawn in onDraw.
        paintFrame.setStrokeWidth(PublicVoids.dpToPx(ActivityMain.widgetEditFrameWidth));

        paint = new Paint();
        // Text height follows the view height: DY 80 gives a text size of 50 pixels.
        paint.setTextSize((float) ((double) DY / 1.6));
        paint.setAntiAlias(true);
        Typeface myTypeface = Typeface.create(Typeface.SERIF, Typeface.NORMAL);
        // fontType 0 loads the monospaced digital font from assets; every other value keeps the
        // serif face created above.
        switch (io.fontType) {
            case 0:
                myTypeface = Typeface.createFromAsset(context_.getAssets(), "fonts/digital-7 (mono).ttf");
                break;
            case 1:
                break;
        }
        paint.setTypeface(myTypeface);
        paint.setColor(io.color);

        Resources res = getResources();
        // io.border picks one of six frame sets of three bitmaps; border 0 clears frame1, and
        // getbackground draws frames only when frame1 is not null.
        switch (io.border) {
            case 0: //border 0
                frame1 = null;
                break;
            case 1: // border 1
                try {
                    frame1 = BitmapFactory.decodeResource(res, R.drawable.icon_analog_input_frame1_1);
                } catch (OutOfMemoryError e) {
                    frame1 = null;
                }
                try {
                    frame2 = BitmapFactory.decodeResource(res, R.drawable.icon_analog_input_frame1_2);
                } catch (OutOfMemoryError e) {
                    frame2 = null;
                }
                try {
                    frame3 = BitmapFactory.decodeResource(res, R.drawable.icon_analog_input_frame1_3);
                } catch (OutOfMemoryError e) {
                    frame3 = null;
                }
                break;
            case 2: // border 2
                try {
                    frame1 = BitmapFactory.decodeResource(res, R.drawable.icon_analog_input_frame2_1);
                } catch (OutOfMemoryError e) {
                    frame1 = null;
                }
                try {
                    frame2 = BitmapFactory.decodeResource(res, R.drawable.icon_analog_input_frame2_2);
                } catch (OutOfMemoryError e) {
                    frame2 = null;
                }
                try {
                    frame3 = BitmapFactory.decodeResource(res, R.drawable.icon_analog_input_frame2_3);
                } catch (OutOfMemoryError e) {
                    frame3 = null;
                }
                break;
            case 3: // border 3
                try {
                    frame1 = BitmapFactory.decodeResource(res, R.drawable.icon_analog_input_frame3_1);
                } catch (OutOfMemoryError e) {
                    frame1 = null;
                }
                try {
                    frame2 = BitmapFactory.decodeResource(res, R.drawable.icon_analog_input_frame3_2);
                } catch (OutOfMemoryError e) {
                    frame2 = null;
                }
                try {
                    frame3 = BitmapFactory.decodeResource(res, R.drawable.icon_analog_input_frame3_3);
                } catch (OutOfMemoryError e) {
                    frame3 = null;
                }
                break;
            case 4: // border 4
                try {
                    frame1 = BitmapFactory.decodeResource(res, R.drawable.icon_analog_input_frame4_1);
                } catch (OutOfMemoryError e) {
                    frame1 = null;
                }
                try {
                    frame2 = BitmapFactory.decodeResource(res, R.drawable.icon_analog_input_frame4_2);
                } catch (OutOfMemoryError e) {
                    frame2 = null;
                }
                try {
                    frame3 = BitmapFactory.decodeResource(res, R.drawable.icon_analog_input_frame4_3);
                } catch (OutOfMemoryError e) {
                    frame3 = null;
                }
                break;
            case 5: // border 5
                try {
                    frame1 = BitmapFactory.decodeResource(res, R.drawable.icon_analog_input_frame5_1);
                } catch (OutOfMemoryError e) {
                    frame1 = null;
                }
                try {
                    frame2 = BitmapFactory.decodeResource(res, R.drawable.icon_analog_input_frame5_2);
                } catch (OutOfMemoryError e) {
                    frame2 = null;
                }
                try {
                    frame3 = BitmapFactory.decodeResource(res, R.drawable.icon_analog_input_frame5_3);
                } catch (OutOfMemoryError e) {
                    frame3 = null;
                }
                break;
            case 6: // border 6
                try {
                    frame1 = BitmapFactory.decodeResource(res, R.drawable.icon_analog_input_frame6_1);
                } catch (OutOfMemoryError e) {
                    frame1 = null;
                }
                try {
                    frame2 = BitmapFactory.decodeResource(res, R.drawable.icon_analog_input_frame6_2);
                } catch (OutOfMemoryError e) {
                    frame2 = null;
                }
                try {
                    frame3 = BitmapFactory.decodeResource(res, R.drawable.icon_analog_input_frame6_3);
                } catch (OutOfMemoryError e) {
                    frame3 = null;
                }
                break;
        }
        // The outer frame is stretched to the full drawn size without filtering.
        if (frame1 != null) {
            try {
                frame1 = Bitmap.createScaledBitmap(frame1, DX, DY, false);
            } catch (OutOfMemoryError e) {
                frame1 = null;
            }
        }
        // Inner size for frame2: DX 200, DY 100 and borderDX 12 give 176 by 76; the minimum of 1
        // keeps createScaledBitmap from getting a zero size.
        double nDX = (double) DX - borderDX * 2;
        double nDY = (double) DY - borderDX * 2;
        if (nDX < 1)
            nDX = 1;
        if (nDY < 1)
            nDY = 1;
        if (frame2 != null) {
            try {
                frame2 = Bitmap.createScaledBitmap(frame2, (int) nDX, (int) nDY, false);
            } catch (OutOfMemoryError e) {
                frame2 = null;
            }
        }
        // Same inner size for frame3, using the wider borderDX2 inset.
        nDX = (double) DX - borderDX2 * 2;
        nDY = (double) DY - borderDX2 * 2;
        if (nDX < 1)
            nDX = 1;
        if (nDY < 1)
            nDY = 1;
        if (frame3 != null) {
            try {
                frame3 = Bitmap.createScaledBitmap(frame3, (int) nDX, (int) nDY, false);
            } catch (OutOfMemoryError e) {
                frame3 = null;
            }
        }
        if (bitmap_no_server != null) {
            try {
                // The server-error icon becomes a square one third of DY on each side.
                bitmap_no_server = Bitmap.createScaledBitmap(bitmap_no_server, DY / 3, DY / 3, false);
            } catch (OutOfMemoryError e) {
                bitmap_no_server = null;
            }
        }
        hasModifySettings = false;
        // Alarm thresholds are user-editable when allowed and a high or low alarm is on; SMS
        // thresholds are checked only when the alarm test fails.
        if ((io.alarmUserAllow == 1) & ((io.alarmSwitchHigh == 1) | (io.alarmSwitchLow == 1))) hasModifySettings = true;
        else if ((io.smsUserAllow == 1) & ((io.higherEnable == 1) | (io.lowerEnable == 1))) hasModifySettings = true;
        // The modify icon starts at 20 dp square, is shrunk to fit the drawn size, then made
        // square using the smaller side.
        modifyIconDX = PublicVoids.dpToPx(20);
        modifyIconDY = PublicVoids.dpToPx(20);
        if (modifyIconDX > DX) modifyIconDX = DX;
        if (modifyIconDY > DY) modifyIconDY = DY;
        if (modifyIconDX < modifyIconDY) modifyIconDY = modifyIconDX;
        else if (modifyIconDX > modifyIconDY) modifyIconDX = modifyIconDY;

        if (modifyIcon != null) {
            try {
                modifyIcon = Bitmap.createScaledBitmap(modifyIcon, modifyIconDX, modifyIconDY, false);
            } catch (OutOfMemoryError e) {
                modifyIcon = null;
            }
        }

        // The background must be built after paint and the frames are ready: getbackground
        // measures text with paint and also fills digitsXpoint and textY for onDraw.
        try {
            bmpBackground = getbackground();
        } catch (OutOfMemoryError e) {
            bmpBackground = null;
        }

        invalidate();
        sendCommandPerSeconds = false;
        // Stops at the first command with compareState 6 and a positive interval, which is enough
        // to turn on the timed check.
        if (io.commandsList.size() > 0) {
            for (int k = 0; k < io.commandsList.size(); k++) {
                ClassCommand command = io.commandsList.get(k);
                if ((command.compareState == 6) && (command.compareValue1 > 0)) {
                    sendCommandPerSeconds = true;

                    break;
                }
            }
        }
        // Adds one read request per pin whose mode is 0 or above, skipping empty strings, so the
        // list may stay empty.
        infocommandList = new ArrayList<>();
        if (io.pinModeUp >= 0) {
            String infoCommand = ActivityMain.getInfoCommandByPinMode(io.pinModeUp, io.pinUp);
            if (infoCommand.length() > 0) infocommandList.add(infoCommand);
        }
        if (io.pinModeDown >= 0) {
            String infoCommand = ActivityMain.getInfoCommandByPinMode(io.pinModeDown, io.pinDown);
            if (infoCommand.length() > 0) infocommandList.add(infoCommand);
        }
        if (io.pinModeReset>= 0) {
            String infoCommand = ActivityMain.getInfoCommandByPinMode(io.pinModeReset, io.pinReset);
            if (infoCommand.length() > 0) infocommandList.add(infoCommand);
        }
    }

    /**
     * Draws frames and empty digit boxes into a new DX by DY bitmap and works out where onDraw
     * must place each digit; all sizes come from the measured bounds of the glyph "0".
     */
    public Bitmap getbackground() {
        Bitmap bitmap_ = Bitmap.createBitmap(DX, DY, Bitmap.Config.ARGB_8888);
        Canvas canvas_ = new Canvas(bitmap_);
        if (frame1 != null) {
            canvas_.drawBitmap(frame1, 0, 0, null);
            canvas_.drawBitmap(frame2, (int) borderDX, (int) borderDX, null);
            canvas_.drawBitmap(frame3, (int) borderDX2, (int) borderDX2, null);
        }
        // calculate parameters of digits and points
        Rect bounds = new Rect();
        paint.getTextBounds("0", 0, 1, bounds);
        // Example: a "0" 20 pixels wide and 30 high gives a dot width of 4, box width 32, box
        // height 42 and a pitch of 36 per box.
        double dotW = bounds.width() * 0.2;
        double digitW = bounds.width() * 1.6;
        double digitH = bounds.height() * 1.4;
        double digitSpace = digitW + dotW;
        // Centres the boxes vertically inside the drawn height.
        double digitY = ((double) DY - digitH) / 2;
        // The decimal dot sits near the bottom of the box row, a little above the lower box edge.
        double dotY = digitY + digitH - dotW * 0.6;
        double addDot = 0;
        for (int i = 0; i < numberOfFrames; i++) {
            addDot = 0;
            // Boxes from index numberOfFrames - decimal onward move right by two dot widths to
            // leave a gap for the dot; with 5 boxes, 2 decimals and the example sizes the offsets
            // are 0, 36, 72, 116 and 152.
            if (i >= numberOfFrames - io.decimal) addDot = dotW * 2;
            digitsXpoint[i] = i * digitSpace + addDot;
        }
        // addDot keeps the last loop value, which is the dot gap whenever decimal is above 0; the
        // example row width is 4 * 36 + 8 + 32 = 184.
        displayDX = (numberOfFrames - 1) * digitSpace + addDot + digitW;
        // Align 0 centres the row, 1 starts it two borderDX in from the left, and 2 ends it two
        // borderDX before the right edge; another value keeps displayX from setSettings.
        switch (io.align) {
            case 0:
                displayX = ((double) DX - displayDX) / 2;
                break;
            case 1:
                displayX = borderDX * 2;
                break;
            case 2:
                displayX = (double) DX - borderDX * 2 - displayDX;
                break;
        }
        for (int i = 0; i < numberOfFrames; i++) {
            // Each box is a rectangle with 6-pixel rounded corners, filled with the configured
            // background colour.
            RectF rect = new RectF((float) (displayX + digitsXpoint[i]), (float) (digitY), (float) (displayX + digitsXpoint[i] + digitW), (float) (digitY + digitH));
            float round = 6;
            canvas_.drawRoundRect(rect, round, round, paintNumberBackground);
            // The dot is drawn in the gap just before the first decimal box; in the example it
            // centres at displayX + 108, between the box ending at 104 and the next starting at
            // 116.
            if (i == numberOfFrames - io.decimal)
                canvas_.drawCircle((float) (displayX + digitsXpoint[i] - addDot), (float) (dotY), (float) (dotW * 0.6), paint);
        }
        // Baseline sits 1.2 glyph heights below the top of the boxes.
        textY = digitY + (double) bounds.height() * 1.2;
        for (int i = 0; i < numberOfFrames; i++) {
            // Shifts each offset to an absolute x with a quarter-glyph inset; the first loop
            // overwrites every used entry, so repeated calls do not add up.
            digitsXpoint[i] = digitsXpoint[i] + displayX+ (double) bounds.width() * 0.25;
        }

        return bitmap_;
    }

    /**
     * Square size of the modify icon in pixels, set by setSettings.
     */
    int modifyIconDX, modifyIconDY;

    /**
     * Draws the prebuilt background, then the digits, then the status icons and, in edit mode, the
     * outline.
     */
    @Override
    @SuppressLint("DrawAllocation")
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bmpBackground!=null) canvas.drawBitmap(bmpBackground, 0, 0, null);
        String numberFormat = "";
        // A value outside startValue..endValue leaves the string empty, so only the blank boxes
        // are shown.
        if ((displayedValue >= io.startValue) & (displayedValue <= io.endValue) ) numberFormat = PublicVoids.getNumberFormat(displayedValue, io.decimal);
        char character;
        int pos=0;
        // Fills boxes from the right, skipping '.' and ','; with 5 boxes "12.5" puts 5, 2 and 1
        // into the three right boxes and leaves two blank, and extra leading characters are
        // dropped.
        for (int i = numberFormat.length() - 1; i >= 0; i--) {
            character = numberFormat.charAt(i);
            if ((character != '.') & (character != ',')) {
                canvas.drawText("" + character, (float) (digitsXpoint[numberOfFrames - 1 - pos]), (float) (textY), paint);
                pos++;
                if(pos==numberOfFrames)break;
            }
        }
        // A server ID below 1 draws the error icon at the top-left corner.
        if (io.serverID < 1) {
            canvas.drawBitmap(bitmap_no_server, 0, 0, paint);
        }
        // The modify icon is drawn at the right edge, vertically centred, only when user
        // thresholds exist and modified mode is on.
        if (hasModifySettings & ActivityMain.modifiedMode) {
            if (modifyIcon!=null) canvas.drawBitmap(modifyIcon, getWidth() - modifyIconDX, getHeight() / 2 - modifyIconDY / 2, null);
        }

        // Edit mode outlines the view, in red when its index in the parent equals
        // ActivityMain.selectedView and in white otherwise.
        if (ActivityMain.editMode) {  // draw frame edit
            RelativeLayout rl = (RelativeLayout) getParent();
            int index = rl.indexOfChild(this);
            if (ActivityMain.selectedView == index) {
                paintFrame.setColor(Color.parseColor("#FF0000"));
            } else {
                paintFrame.setColor(Color.parseColor("#FFFFFF"));
            }
            canvas.drawLine(0, 0, getWidth(), 0, paintFrame);
            canvas.drawLine(getWidth() - 1, 0, getWidth() - 1, getHeight() - 1, paintFrame);
            canvas.drawLine(0, getHeight() - 1, getWidth() - 1, getHeight() - 1, paintFrame);
            canvas.drawLine(0, 0, 0, getHeight(), paintFrame);
        }
    }

    /**
     * In edit mode every touch is consumed here to select, drag and tap the view; otherwise
     * ACTION_DOWN may open the user settings dialog and the event goes on to the base handling.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (ActivityMain.editMode) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    // The down time tells a tap from a drag on ACTION_UP and delays the start of a
                    // drag.
                    startClickTime = Calendar.getInstance().getTimeInMillis();
                    if (clickDown == false) {
                        clickDown = true;
                    }
                    x0 = event.getX();
                    y0 = event.getY();
                    // Touching a view in edit mode selects it at once.
                    ActivityMain.setSelectedView(this);
                }
                break;
                case MotionEvent.ACTION_MOVE: {
                    long clickDuration = Calendar.getInstance().getTimeInMillis() - startClickTime;
                    // No move happens until the press has lasted startMoveDelay, so a short tap
                    // does not shift the view.
                    if (clickDuration > startMoveDelay) {
                        // New top-left is the current position plus the finger movement since
                        // touch-down, then snapped down to the grid: with grid 10, 57.3 becomes
                        // 50.
                        dX = getX() + event.getX() - x0;
                        dY = getY() + event.getY() - y0;
                        dX = (int) (dX / ActivityMain.gridSize) * ActivityMain.gridSize;
                        dY = (int) (dY / ActivityMain.gridSize) * ActivityMain.gridSize;
                        if (dX < 0) dX = 0;
                        // The right edge is kept inside the parent by snapping the largest allowed
                        // x to the grid; negative x and y go to 0, and the bottom is not limited.
                        if (dX + getWidth() > ((View) getParent()).getWidth())
                            dX = ((((View) getParent()).getWidth() - getWidth()) / ActivityMain.gridSize) * ActivityMain.gridSize;
                        if (dY < 0) dY = 0;
                        // io is updated on every move, but the database gets the position only on
                        // ACTION_UP.
                        io.x = dX;
                        io.y = dY;
                        // A zero-duration animation moves the view at once.
                        animate().x((float) dX).y((float) dY).setDuration(0).start();
                    }
                }
                break;
                case MotionEvent.ACTION_UP: {
                    // On release the panel height is recalculated and the position saved, and a
                    // press under MAX_CLICK_DURATION opens the settings dialog.
                    ActivityMain.reCalculatePanelHeight(-1);
                    controller.updateCounterPosition(io.ID, getX(), getY());
                    if (ActivityMain.editMode){
                        long clickDuration = Calendar.getInstance().getTimeInMillis() - startClickTime;
                        clickDown = false;
                        if (clickDuration < MAX_CLICK_DURATION) {
                            Class_IO_settings sett = new Class_IO_settings(context_);
                            sett.showDialogCounter(CustomView_counter.this);
                        }
                    }
                }
                break;
                default:
                    break;
            }
            // Keeps the parent scroll view from taking over the drag.
            ActivityMain.SV_panels.requestDisallowInterceptTouchEvent(true);
            return true;
        } else {
            // The settings dialog opens on touch-down; passing the event to the base handler still
            // lets the click reach onClick.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (hasModifySettings &  ActivityMain.modifiedMode) showUserSettingsDialog();
            }
            return super.onTouchEvent(event);
        }
    }

    /**
     * Dialog to reset the counter or type a new value; the arrows change only the text field, and
     * the counter changes only on Set or Reset.
     */
    public void showResetDialog() {
        final Dialog dialog = new Dialog(context_);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_reset_counter);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        final EditText ET_value = (EditText) dialog.findViewById(R.id.ET_value);
        ImageView IV_arrow_up = (ImageView) dialog.findViewById(R.id.IV_arrow_up);
        ImageView IV_arrow_down = (ImageView) dialog.findViewById(R.id.IV_arrow_down);
        TextView TV_set = (TextView) dialog.findViewById(R.id.TV_set);
        TextView TV_reset = (TextView) dialog.findViewById(R.id.TV_reset);
        // The field starts with the current count formatted to io.decimal places.
        ET_value.setText(PublicVoids.getNumberFormat(displayedValue, io.decimal));
        TV_reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reset puts back the clamped resetValue and redraws.
                displayedValue = resetValue;
                dialog.dismiss();
                invalidate();
            }
        });
        TV_set.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unparsable input keeps the current count; the parsed text is read as a float,
                // rounded to io.decimal places, then clamped into the range.
                double newVal = displayedValue;
                String newValSting = ET_value.getText().toString().trim();
                try {
                    newVal = Float.parseFloat(newValSting);
                } catch (NumberFormatException nfe) {
                }
                displayedValue = PublicVoids.round(newVal, io.decimal);
                if (displayedValue < io.startValue) displayedValue = io.startValue;
                else if (displayedValue > io.endValue) displayedValue = io.endValue;
                dialog.dismiss();
                invalidate();
            }
        });

        IV_arrow_up.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                double newVal = displayedValue;
                String newValSting = ET_value.getText().toString().trim();
                try {
                    newVal = Float.parseFloat(newValSting);
                } catch (NumberFormatException nfe) {
                }
                // Adds one step to the rounded field value and caps it at endValue: with step 1,
                // decimal 0 and end 10, "9.6" becomes 10.
                newVal = PublicVoids.round(newVal, io.decimal) + io.step;
                if (newVal > io.endValue) newVal = io.endValue;
                ET_value.setText("" + PublicVoids.getNumberFormat(newVal, io.decimal));
            }
        });
        IV_arrow_down.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                double newVal = displayedValue;
                String newValString = ET_value.getText().toString().trim();
                try {
                    newVal = Float.parseFloat(newValString);
                } catch (NumberFormatException nfe) {
                }
                // Subtracts one step and limits the result to startValue; an unparsable field
                // starts from the current count.
                newVal = PublicVoids.round(newVal, io.decimal) - io.step;
                if (newVal < io.startValue) newVal = io.startValue;
                ET_value.setText("" + PublicVoids.getNumberFormat(newVal, io.decimal));
            }
        });
        // Shared PublicVoids touch listeners are attached to the arrows and buttons.
        IV_arrow_up.setOnTouchListener(PublicVoids.imageViewTouchListener);
        IV_arrow_down.setOnTouchListener(PublicVoids.imageViewTouchListener);
        TV_set.setOnTouchListener(PublicVoids.textViewTouchListener);
        TV_reset.setOnTouchListener(PublicVoids.textViewTouchListener);
        dialog.show();
    }

    /**
     * Outside edit mode, a click opens the reset dialog only when io.resetButton is 1.
     */
    @Override
    public void onClick(View v) {
        if ((!ActivityMain.editMode)&(io.resetButton==1)) {
            showResetDialog();
        }
    }


    /**
     * Works out the value a command writes and sends it to the command's own pin; an out-of-limit
     * result or an unsupported pin mode sends nothing.
     */
    private void sendCommand(ClassCommand command) {
        double commandV = command.commandValue;
        // A negative valueSetState turns the command off.
        if (command.valueSetState < 0) return;
        boolean valid = true;
        switch (command.valueSetState) {
            case 0:     //put  position value
                commandV = command.commandValue;
                break;
            case 1:   //add
                // Add mode sends commandValue plus the target pin's current value and skips it
                // above limitUp: 5 added to 98 gives 103, which a limit of 100 rejects.
                commandV += ActivityMain.getPinValue(command.serverID, command.pinMode, command.pin);
                if ((commandV <= command.limitUp))
                    valid = true;
                else valid = false;
                break;
            case 2: //subtract
                // Subtract mode sends the pin value minus commandValue and skips it below
                // limitDown.
                commandV = ActivityMain.getPinValue(command.serverID, command.pinMode, command.pin) - command.commandValue;
                if ((commandV >= command.limitDown))
                    valid = true;
                else valid = false;
                break;
            case 3: //set current position
                // Mode 3 sends the counter's current value.
                commandV = displayedValue;
                break;
            default:
                valid = false;
                break;
        }

        if (!valid) return;
        String value = "";
        // Modes 100 and 1001 send text formatted to io.decimal places; modes 300, 500 and 1002
        // send a whole number from Math.round, so 2.5 becomes 3; other modes send nothing.
        switch (command.pinMode) {
            case 100:
            case 1001:
                value = PublicVoids.getNumberFormat(commandV, io.decimal);
                break;
            case 300:
            case 500:
            case 1002: {
                long val = Math.round(commandV);
                value = "" + val;
                commandV = val;
            }
            break;
            default:
                return;
        }
        // Passes both the numeric value and its text form.
        ActivityMain.setPinValue(command.serverID, command.pinMode, command.pin, commandV, value);
    }

    /**
     * Runs every command whose condition matches this change; most conditions are edge-triggered
     * and need the old value on the other side of the limit, and compareState 6 is left to
     * checkCommandUpdate.
     */
    private void checkCommand(double value, double valueOld) {
        if (io.commandsList.size() > 0) for (int k = 0; k < io.commandsList.size(); k++) {
            boolean ok = false;
            ClassCommand command = io.commandsList.get(k);
            switch (command.compareState) {
                case 0:    // equal to
                    if (value == command.compareValue1) ok = true;
                    break;
                case 1:    //  greater than
                    // Fires only on the crossing: with limit 10, going from 10 to 11 fires, but 11
                    // to 12 does not.
                    if ((value > command.compareValue1) && (valueOld <= command.compareValue1))
                        ok = true;
                    break;
                case 2:    //  smaller than
                    if ((value < command.compareValue1) && (valueOld >= command.compareValue1))
                        ok = true;
                    break;
                case 3:// is between
                    if (isInRange(value,command.compareValue1,command.compareValue2) & ((!isInRange(valueOld,command.compareValue1,command.compareValue2))))
                        ok = true;
                    break;
                case 4:// not between
                    if ((!isInRange(value,command.compareValue1,command.compareValue2)) & ((isInRange(valueOld,command.compareValue1,command.compareValue2))))
                        ok = true;
                    break;
                case 5:// change
                    // Change fires on any difference; lifePulse calls this only when the counter
                    // changed.
                    if ((value != valueOld))
                        ok = true;
                    break;
            }
            if (ok) sendCommand(command);
        }
    }

    /**
     * Both ends are inclusive; a lower bound above the upper bound never matches.
     */
    boolean isInRange(double value,double lowerValue, double higherValue){
        return (value<=higherValue) & (value>=lowerValue);
    }

    /**
     * Sends each compareState 6 command again once compareValue1 seconds have passed since its
     * lastSendTime, which is stored on the command: 2.5 gives 2500 ms.
     */
    private void checkCommandUpdate(double value) {
        long currentTime = Calendar.getInstance().getTimeInMillis();
        for (int k = 0; k < io.commandsList.size(); k++) {
            ClassCommand command = io.commandsList.get(k);
            long delay = (long) (command.compareValue1 * 1000);
            boolean ok = (command.compareState == 6) & (currentTime - command.lastSendTime > delay);
            if (ok) {
                command.lastSendTime = currentTime;
                sendCommand(command);
            }
        }
    }

    /**
     * Called on each pulse: checks the reset pin, then the up and down pins, then runs
     * notifications and commands if the count changed, then timed commands.
     */
    @Override
    public void lifePulse() {
        if (io.pinModeReset>=0){
            resetPinValue=ActivityMain.getPinValue(io.serverID, io.pinModeReset, io.pinReset);
            // An exact reading of 0.0000001 is treated as 0 here and for both count pins.
            if (resetPinValue==0.0000001) resetPinValue=0;
            // Resets only when the pin changes to 1 from something else, so holding it at 1 resets
            // once.
            if ((resetPinValue!=resetPinValueOld)&((resetPinValueOld!=1)&(resetPinValue==1))) displayedValue=resetValue;
            resetPinValueOld=resetPinValue;
        }
        // io.type 0 counts up only, 1 down only, and 2 both.
        if ((io.type == 0) | (io.type == 2)) //up pin
        {
            pinUpValue = ActivityMain.getPinValue(io.serverID, io.pinModeUp, io.pinUp);
            if (pinUpValue == 0.0000001) pinUpValue = 0;
            if (pinUpValue != pinUpValueOld) {
                // actionUp 0 needs the pin to become equal to increaseValue, 1 to reach it from
                // below and 2 to drop to it from above; with value 1 and action 0, a pin going 0
                // to 1 adds one step and staying at 1 adds nothing.
                switch (io.actionUp) {
                    case 0:
                        if ((pinUpValue == io.increaseValue) & (pinUpValueOld != io.increaseValue))
                            displayedValue += io.step;
                        break;
                    case 1:
                        if ((pinUpValue >= io.increaseValue) & (pinUpValueOld < io.increaseValue))
                            displayedValue += io.step;
                        break;
                    case 2:
                        if ((pinUpValue <= io.increaseValue) & (pinUpValueOld > io.increaseValue))
                            displayedValue += io.step;
                        break;
                }
                // Only the upper limit is applied after counting up; the down branch applies the
                // lower limit.
                if (displayedValue > io.endValue) displayedValue = io.endValue;
                pinUpValueOld = pinUpValue;
            }
        }
        if ((io.type == 1) | (io.type == 2)) //down pin
        {
            pinDownValue = ActivityMain.getPinValue(io.serverID, io.pinModeDown, io.pinDown);
            if (pinDownValue == 0.0000001) pinDownValue = 0;

            if (pinDownValue != pinDownValueOld) {
                switch (io.actionDown) {
                    case 0:
                        if ((pinDownValue == io.decreaseValue) & (pinDownValueOld != io.decreaseValue))
                            displayedValue -= io.step;
                        break;
                    case 1:
                        if ((pinDownValue >= io.decreaseValue) & (pinDownValueOld < io.decreaseValue))
                            displayedValue -= io.step;
                        break;
                    case 2:
                        if ((pinDownValue <= io.decreaseValue) & (pinDownValueOld > io.decreaseValue))
                            displayedValue -= io.step;
                        break;
                }
                if (displayedValue < io.startValue) displayedValue = io.startValue;
                pinDownValueOld = pinDownValue;
            }
        }
        // Everything below runs once per change of the count, using the old value to detect
        // crossings.
        if (displayedValue != displayedValueOld) {
            // check for alarm and email
            if(ActivityMain.getEmailSendState() & (io.sendEmailState ==1)& (!delayOnConnectSMS_Email) ) {
                // High email fires when the count rises above valueHigher from at or below it, at
                // most once per delayON seconds: with 60, a second crossing 30 s later is skipped.
                if ((io.higherEnable==1)&((Calendar.getInstance().getTimeInMillis() - dateOfLastSendEmail_1 > io.delayON * 1000) & (displayedValue > io.valueHigher)) &
                        ((displayedValueOld <= io.valueHigher))) {
                    String subject = "";
                    String message =io.referenceString +"= "+ PublicVoids.getNumberFormat(displayedValue, io.decimal);
                    ActivityMain.sendWidgetEmail(subject, message);
                    dateOfLastSendEmail_1 = Calendar.getInstance().getTimeInMillis();
                }
                if ((io.lowerEnable==1)&((Calendar.getInstance().getTimeInMillis() - dateOfLastSendEmail_2 > io.delayOFF * 1000) & (displayedValue < io.valueLower))
                        & ((displayedValueOld >= io.valueLower))) {
                    String subject = "";
                    String message =io.referenceString +"= "+ PublicVoids.getNumberFormat(displayedValue, io.decimal);
                    ActivityMain.sendWidgetEmail(subject, message);
                    dateOfLastSendEmail_2 = Calendar.getInstance().getTimeInMillis();
                }
            }
            // Alarms need global alarm sending on and the connect mute to be over.
            if(ActivityMain.getAlarmSendState()&(!delayOnConnectAlarm)) {
                if((io.alarmSwitchHigh==1)&(displayedValue > io.alarmHighValue)& (displayedValueOld <= io.alarmHighValue)) {
                    long alarmTimeStamp = Calendar.getInstance().getTimeInMillis();
                    String alarmDescription = io.alarmHighDescription;
                    // The high alarm carries a spoken message with the counter value, and falls
                    // back to the server name text when no description is set.
                    String messageToSpeack = getResources().getString(R.string.talkback_counter) + " " + getResources().getString(R.string.public_value) +"="+ ActivityMain.doubleToString(displayedValue);
                    if (alarmDescription.length() == 0) alarmDescription = getAlarmInfo();
                    ClassAlarmInfo alarm = new ClassAlarmInfo(0, alarmDescription, alarmTimeStamp, io.serverID, 0, 0, io.alarmTime, io.alarmTheme, io.alarmOptions,io.alarmTheme,"",messageToSpeack,"",1);
                    ActivityMain.addAlarmNew(alarm);

                }
                // The low alarm adds a line with the value and limit, such as "3 < 5", and uses
                // that text as its spoken message.
                if((io.alarmSwitchLow==1)&(displayedValue < io.alarmLowValue) & (displayedValueOld >= io.alarmLowValue)) {
                    long alarmTimeStamp = Calendar.getInstance().getTimeInMillis();
                    String alarmDescription = io.alarmLowDescription;
                    if (alarmDescription.length() == 0) alarmDescription = getAlarmInfo();
                    else {
                        alarmDescription += "\n";
                    }
                    alarmDescription += PublicVoids.getNumberFormat(displayedValue, io.decimal) + " < " + PublicVoids.getNumberFormat(io.alarmLowValue, io.decimal);
                    ClassAlarmInfo alarm = new ClassAlarmInfo(0, alarmDescription, alarmTimeStamp, io.serverID, 0, 0, io.alarmTime, io.alarmTheme, io.alarmOptions,io.alarmTheme,"",alarmDescription,"",1);
                    ActivityMain.addAlarmNew(alarm);
                }
            }
            // Commands are checked before displayedValueOld is overwritten, since they compare
            // against the previous value.
            invalidate();
            checkCommand(displayedValue, displayedValueOld);
            displayedValueOld = displayedValue;
        }
        //=====check perSeconds command
        if (sendCommandPerSeconds) checkCommandUpdate(displayedValue);
    }

    /**
     * Default alarm text: the server name on one line, then a counter label ending in " = ".
     */
    private String getAlarmInfo() {
        String message = "";
        String serverName = controller.getServerName(io.serverID);
        message = serverName + "\n";
        message += "Counter" + " = ";
        return message;
    }

    /**
     * Removes the database row, then this view from its parent layout.
     */
    @Override
    public void onDelete() {
        controller.deleteCounter(io.ID);
        ((RelativeLayout) getParent()).removeView(this);
    }

    /**
     * Holds "reference= value" when io.returnInfo is 1, and adds " Disconnected" when the server
     * is not found.
     */
    @Override
    public String getInfoSMS() {
        String message = "";
        if (io.returnInfo == 1) {
            message = io.referenceString + "= " + PublicVoids.getNumberFormat(displayedValue, io.decimal);
        }
        ClassServer server = ActivityMain.getServerByID(io.serverID);
        if (server == null) message += " Disconnected";
        return message;
    }

    /**
     * Returns the shared read-request list only for this widget's own server and only when it is
     * not empty; otherwise null.
     */
    @Override
    public ArrayList<String> getInfoCommand(int serverID, int requestType) {
        if (serverID!=io.serverID) return null;
        if (infocommandList.size()>0) return infocommandList;
        return null;
    }

    /**
     * Posted by onConnect to end both notification mutes.
     */
    Runnable onConnectDelay = new Runnable() {
        @Override
        public void run() {
            delayOnConnectSMS_Email = false;
            delayOnConnectAlarm = false;
        }
    };

    /**
     * Resets the count and sets the previous readings to -0.9999999, so the first pulse sees a
     * change and pin values are compared afresh.
     */
    @Override
    public void onConnect() {
        super.onConnect();
        displayedValue = resetValue;
        displayedValueOld = -0.9999999;
        pinUpValueOld = -0.9999999;
        pinDownValueOld = -0.9999999;
        resetPinValueOld= -0.9999999;
        resetPinValue=0.0;

        // A flag value of 0 allows notices at once; any other value mutes them until
        // onConnectDelay runs.
        if (io.smsDisableOnConnect == 0) {
            delayOnConnectSMS_Email = false;
        } else {
            delayOnConnectSMS_Email = true;
        }
        if (io.alarmDisableOnConnect == 0) {
            delayOnConnectAlarm = false;
        } else {
            delayOnConnectAlarm = true;
        }
        // The unmute is posted 5000 ms later through a Handler on the calling thread's Looper.
        if (delayOnConnectSMS_Email | delayOnConnectAlarm) {
            Handler handler1 = new Handler();
            int delay = 5000; //milliseconds
            handler1.postDelayed(onConnectDelay, delay);
        }
    }

    /**
     * Redraws when serverID is 0 or matches this widget's server.
     */
    @Override
    public void onDisconnect(int serverID) {
        super.onDisconnect(serverID);
        if ((serverID == 0) | (serverID==io.serverID) ) invalidate();
    }

    /**
     * On a matching server, type 0 only clears the stored server ID and keeps the widget; any
     * other type deletes the widget and returns true.
     */
    @Override
    public boolean clearServer(int serverID, int type) {
        boolean deleted = false;
        if (serverID == io.serverID) {
            io.serverID = -1;
            switch (type) {
                case 0:
                    controller.clearCounterServerID(io.ID);
                    break;
                default:
                    controller.deleteCounter(io.ID);
                    onDelete();
                    deleted = true;
                    break;
            }
        }
        return deleted;
    }

    /**
     * Inserts a new counter row copying position, size, range, appearance and counting settings
     * from io, with fixed values and an empty command list for the remaining arguments.
     */
    @Override
    public void saveToPanel(ClassDatabase controller) {
        ClassComponentCounter obj = new ClassComponentCounter(-1, 0, 0, 0, 0, 0,
                1, io.type, io.x, io.y, io.sizeX, io.sizeY,
                io.startValue, io.endValue, io.frames, io.decimal, io.step, io.color,
                io.border, io.align, io.fontType, io.background, "", 0, 0, 0,
                0, 0, 60, 60,
                io.resetButton, 0, 0, "", 0,
                0, "", io.actionUp,
                io.increaseValue, io.actionDown, io.decreaseValue, -1, 0, 0, 0, 1, -1, 0, io.description, new ArrayList<ClassCommand>(),
                io.alarmDisableOnConnect, io.smsDisableOnConnect,io.alarmUserAllow,io.smsUserAllow,io.sendSmsState,0,
                io.viewOrder);
        controller.insertCounter(obj);
    }

    /**
     * Clones io onto the active panel and inserts it; a view is returned only when the insert
     * gives a positive ID, otherwise null.
     */
    @Override
    public View cloneOfWidget(ClassDatabase controller) {
        View view = null;
        try {
            ClassComponentCounter clone = (ClassComponentCounter) io.clone();
            clone.panelID=ActivityMain.getActivePanelID();
            long insertedID = controller.insertCounter(clone);
            if (insertedID > 0) {
                clone.ID = (int) insertedID;
                view = new CustomView_counter(context_, clone);
            }
        } catch (CloneNotSupportedException e) {
        }
        return view;
    }
    /**
     * Updates the order in io and in the database at once.
     */
    @Override
    public void setViewOrder(int viewOrder,ClassDatabase controller){
        io.viewOrder = viewOrder;
        controller.updateCounter_viewOrder(io.ID, io.viewOrder);
    }
    @Override
    public int getViewOrder() {
        return io.viewOrder;
    }

    @Override
    public int getServerID(){
        return io.serverID;
    }


    //==================USER SETTINGS
    @Override
    public boolean hasModifiedParameters(){
        return hasModifySettings;
    }

    /**
     * Shows a two-tab dialog where the user may change alarm thresholds and SMS or email
     * thresholds; tabs that do not apply are hidden.
     */
    public void showUserSettingsDialog() {
        if (!hasModifySettings) return;
        final Dialog dialog = new Dialog(context_);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_user_settings_component);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        TextView TV_tab1 = (TextView) dialog.findViewById(R.id.TV_tab1);
        TextView TV_tab2 = (TextView) dialog.findViewById(R.id.TV_tab2);
        ScrollView tab1 = (ScrollView) dialog.findViewById(R.id.tab1);
        ScrollView tab2 = (ScrollView) dialog.findViewById(R.id.tab2);
        RelativeLayout RL_change_high_alarm = (RelativeLayout) dialog.findViewById(R.id.RL_change_high_alarm);
        RelativeLayout RL_change_low_alarm = (RelativeLayout) dialog.findViewById(R.id.RL_change_low_alarm);
        RelativeLayout RL_change_high_sms = (RelativeLayout) dialog.findViewById(R.id.RL_change_high_sms);
        RelativeLayout RL_change_low_sms = (RelativeLayout) dialog.findViewById(R.id.RL_change_low_sms);
        final EditText ET_alarm_high_value = (EditText) dialog.findViewById(R.id.ET_alarm_high_value);
        final EditText ET_alarm_low_value = (EditText) dialog.findViewById(R.id.ET_alarm_low_value);
        final EditText ET_sms_high_value = (EditText) dialog.findViewById(R.id.ET_sms_high_value);
        final EditText ET_sms_low_value = (EditText) dialog.findViewById(R.id.ET_sms_low_value);
        ImageView IV_OK = (ImageView) dialog.findViewById(R.id.IV_OK);

        final Resources res = context_.getResources();
        // Without editable alarms the alarm tab gets zero width and is hidden, and the SMS tab is
        // shown as active.
        if ((io.alarmUserAllow == 1) & ((io.alarmSwitchHigh == 1) | (io.alarmSwitchLow == 1))) {
            if (io.alarmSwitchHigh == 1) {
                RL_change_high_alarm.setVisibility(View.VISIBLE);
            } else RL_change_high_alarm.setVisibility(View.GONE);
            if (io.alarmSwitchLow == 1) {
                RL_change_low_alarm.setVisibility(View.VISIBLE);
            } else RL_change_low_alarm.setVisibility(View.GONE);
        } else {
            TV_tab1.setWidth(0);
            tab1.setVisibility(View.GONE);
            tab2.setVisibility(View.VISIBLE);
            TV_tab2.setBackgroundDrawable(res.getDrawable(R.drawable.border_background_tab_active));
            TV_tab2.setTextColor(res.getColor(R.color.textcolor_tab_active));
        }
        // The SMS tab needs user permission, SMS or email sending on, and a high or low limit on.
        if ((io.smsUserAllow == 1) &
                ((io.sendSmsState == 1) | (io.sendEmailState == 1)) &
                ((io.higherEnable == 1) | (io.lowerEnable == 1))
        ) {
            if (io.higherEnable == 1) {
                RL_change_high_sms.setVisibility(View.VISIBLE);
            } else RL_change_high_sms.setVisibility(View.GONE);
            if (io.lowerEnable == 1) {
                RL_change_low_sms.setVisibility(View.VISIBLE);
            } else RL_change_low_sms.setVisibility(View.GONE);
        } else {
            TV_tab2.setVisibility(View.GONE);
            tab2.setVisibility(View.GONE);
        }

        TV_tab1.setOnTouchListener(PublicVoids.textViewTouchListener);
        TV_tab2.setOnTouchListener(PublicVoids.textViewTouchListener);
        // Each tab header shows its own page and swaps the active and inactive styles.
        TV_tab1.setOnClickListener(new View.OnClickListener() {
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
        TV_tab2.setOnClickListener(new View.OnClickListener() {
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

        // Fields start from the current thresholds as plain number text.
        ET_alarm_high_value.setText("" + io.alarmHighValue);
        ET_alarm_low_value.setText("" + io.alarmLowValue);
        ET_sms_high_value.setText("" + io.valueHigher);
        ET_sms_low_value.setText("" + io.valueLower);
        IV_OK.setOnTouchListener(PublicVoids.imageViewTouchListener);
        // Reads only the enabled thresholds; an empty field counts as 0 and unparsable text keeps
        // the old value, then all four are saved together.
        IV_OK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //====get values
                double alarmHighValue = io.alarmHighValue;
                if (io.alarmSwitchHigh == 1) {
                    String alarmHighValueString = ET_alarm_high_value.getText().toString().trim();
                    if (alarmHighValueString.length() == 0) alarmHighValueString = "0";
                    try {
                        alarmHighValue = Float.parseFloat(alarmHighValueString);
                    } catch (NumberFormatException nfe) {
                    }
                    io.alarmHighValue = alarmHighValue;
                }
                double alarmLowValue = io.alarmLowValue;
                if (io.alarmSwitchLow == 1) {
                    String alarmValue = ET_alarm_low_value.getText().toString().trim();
                    if (alarmValue.length() == 0) alarmValue = "0";
                    try {
                        alarmLowValue = Float.parseFloat(alarmValue);
                    } catch (NumberFormatException nfe) {
                    }
                    io.alarmLowValue = alarmLowValue;
                }
                double smsHighValue = io.valueHigher;
                if (io.higherEnable == 1) {
                    String smsHighValueString = ET_sms_high_value.getText().toString().trim();
                    if (smsHighValueString.length() == 0) smsHighValueString = "0";
                    try {
                        smsHighValue = Float.parseFloat(smsHighValueString);
                    } catch (NumberFormatException nfe) {
                    }
                    io.valueHigher = smsHighValue;
                }
                double smsLowValue = io.valueLower;
                if (io.lowerEnable == 1) {
                    String smsLowValueString = ET_sms_low_value.getText().toString().trim();
                    if (smsLowValueString.length() == 0) smsLowValueString = "0";
                    try {
                        smsLowValue = Float.parseFloat(smsLowValueString);
                    } catch (NumberFormatException nfe) {
                    }
                    io.valueLower = smsLowValue;
                }
                // Disabled thresholds are passed with their current values, so the database keeps
                // them.
                controller.update_counter_user_settings(io.ID,alarmHighValue,alarmLowValue,smsHighValue,smsLowValue);

                dialog.dismiss();
            }
        });
        dialog.show();
    }
    @Override
    public int getDatabaseID(){
        return io.ID;
    }

    /**
     * Opens the same full settings dialog that a short tap opens in edit mode.
     */
    @Override
    public void showSettingsWindow(){
        Class_IO_settings io_settings = new Class_IO_settings(context_);
        io_settings.showDialogCounter(this);
    }

    @Override
    public int getType(){
        return 1700;
    }

}
