/*
 * Draws an analog gauge for one input and acts on its live readings. setSettings rebuilds all
 * derived state from the io record: view size, scaled background and needle bitmaps, the paints
 * from initPaint, and a pre-rendered scale bitmap from getbackground and drawScale. onDraw then
 * lays only the changing parts over that bitmap: value text, refresh date, pointer arc and rotated
 * needle. lifePulse pulls the latest pin value, updates min/max, raises email and alarm notices
 * guarded by latch flags, and runs the configured commands. onConnect resets those latches and
 * stores a sentinel as the previous value, so the first reading after connecting is tested by
 * level rather than by crossing.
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
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Gauge view that is also its own click listener, so a plain tap outside edit mode can open the
 * min/max dialog. The io record is read on every draw and pulse, and is changed in place by
 * dragging (x, y), the user settings dialog and clearServer.
 */
@SuppressLint("ClickableViewAccessibility")
public class CustomView_AI_301 extends CustomView_base implements View.OnClickListener {
    /**
     * Sentinel that onConnect puts in instrumentValueOld. When lifePulse still finds it there, it
     * calls checkFirstCommand, which has no previous value to compare with, instead of the
     * crossing tests in checkCommand.
     */
    static final double noConnectionValue = 0.097839797;
    /**
     * Background image with the scale already drawn on it, built once per setSettings. onDraw
     * copies it instead of redrawing every tick; it is null when allocation ran out of memory, and
     * onDraw then skips it.
     */
    Bitmap bmpBackground;
    String contentDescription;

    /**
     * x0 and y0 hold the touch point inside the view at ACTION_DOWN. ACTION_MOVE adds the finger's
     * offset from that point to the view position, giving dX and dY, so the view follows the
     * finger instead of jumping its corner under it.
     */
    private double dX, dY;
    private double x0, y0;
    /**
     * Persisted settings of this input; setSettings must run again after it changes for the cached
     * paints and bitmaps to match.
     */
    public ClassComponentAnalogInput io;
    private Context context_;
    private Paint paintFrame, paintDate;
    private Paint paintDisplay;
    private Paint paintArea;

    /**
     * Pivot of the scale and needle in view pixels: io.centerX and io.centerY are fractions of the
     * drawn size, so 0.5 with a 300 px width gives 150.
     */
    private int centerX, centerY;
    private Bitmap bitmapNeedle;
    /**
     * Filled in setSettings before initPaint, because initPaint copies index 6 into paintDisplay
     * and drawScale reads indexes 1 to 5.
     */
    private int[] componentColors = new int[]{0, 0, 0, 0, 0, 0, 0};// black, area0, small line, middle line, big line, text scale, color
    /**
     * Value range mapped onto the sweep, and tick steps in value units. endValue must differ from
     * startValue, because valueRange, their difference, divides every angle computed in drawScale
     * and onDraw.
     */
    public double startValue = 0, endValue = 100.0, minDiv = 1;
    private double maxDiv = 10, middleDiv = 5, textDiv = 20;
    private int textX, textY;
    Bitmap bitmap_ON = null;
    private Bitmap bitmap_no_server;
    /**
     * Latest value and date pair pulled in lifePulse; it starts with the 1e-07 marker that
     * lifePulse treats as having no value.
     */
    private ClassValueUnit displayedValueUnit = new ClassValueUnit(1e-07, 0);
    int servertype = 0;
    int dateX, dateY;
    /**
     * 1023 by default; setSettings raises it to 4095 when the server's board ID equals the STM32
     * board ID.
     */
    int analogMaxrange = 1023;
    boolean showDate = false;
    /**
     * 1e-07 marks an extreme not yet recorded: getMinMaxValue overwrites a marked extreme with the
     * first reading, and showMinMaxDialog leaves its field unfilled while the marker is there.
     */
    double minDisplayedValue = 1e-07, maxDisplayedValue = 1e-07;
    private long maxValueTime = 0, minValueTime = 0;
    /**
     * Times in milliseconds of the last high (1) and low (2) email sends. lifePulse compares them
     * with io.delayON and io.delayOFF in seconds to space out repeated emails.
     */
    long dateOfLastSendSMS_1 = 0, dateOfLastSendSMS_2 = 0;
    long dateOfLastSendEmail_1 = 0, dateOfLastSendEmail_2 = 0;
    /**
     * Set by setSettings when the layout had to be enlarged to the minimum view size.
     */
    boolean drawFrame = false;
    /**
     * Shared by drawScale and onDraw. drawScale leaves it sized to the pointer-area radius, and
     * onDraw draws the live pointer arc in it, so setSettings must have run before the first draw.
     */
    RectF arcRect;
    /**
     * Sweep of the scale in degrees; setSettings clamps it to 10..360.
     */
    double angleInstument = 240.0;


    private SimpleDateFormat instrumentDateFormat;
    /**
     * False when the pointer arc's alpha works out to zero, so onDraw skips that arc.
     */
    boolean areaPointerShow;

    double valueRange;
    /**
     * Negated io.angleStart, clamped to -180..180. Arcs begin at 270 - angleStart in Canvas
     * degrees (0 at three o'clock, clockwise), so 270 is straight up; for example -120 gives 390,
     * i.e. 30 degrees, and the scale is turned 120 degrees clockwise.
     */
    int angleStart = -120;
    /**
     * Radii and stroke widths are fractions of the view width, since drawScale multiplies them by
     * its square's side; for example 0.3 of a 300 px width gives a 90 px arc radius.
     */
    double areaRadius = 0.3, areaWidth = 0.03, scaleTextRadius = 0.38, scaleRadius = 0.35;
    double scaleBigLinetWidth = 0.06;
    boolean isTalkActive = false;
    /**
     * True when any command has compareState 6 with a positive interval; lifePulse then calls
     * checkCommandUpdate on every pulse.
     */
    boolean sendCommandPerSeconds = false;

    String symbolText = "";
    /**
     * True when the user may edit alarm or email/SMS thresholds; it controls the modify icon and
     * whether showUserSettingsDialog opens.
     */
    boolean hasModifySettings = false;
    private Bitmap modifyIcon;
    int modifyIconDX, modifyIconDY;
    /**
     * The delay flags block notices during the first 5 seconds after a connect. The no* flags are
     * per-threshold latches: once a notice fires they stay true until the value comes back past
     * the threshold, giving one notice per excursion.
     */
    boolean delayOnConnectSMS_Email = false, delayOnConnectAlarm = false;
    boolean noLowAlarm = false, noHighAlarm = false;
    boolean noLowSms = false, noHighSms = false;
    boolean noLowEmail = false, noHighEmail = false;
    /**
     * instrumentValueOld is the value lifePulse last acted on, and it is compared against to find
     * changes and crossings; instrumentDate is the reading's own timestamp, used for the date text
     * and the min/max times.
     */
    double instrumentValue = 0;
    double instrumentValueOld = 0;
    long instrumentDate = 0;

    ClassDatabase controller;
    String infoCommand = "";
    /**
     * Tap detection in edit mode: a press released within MAX_CLICK_DURATION milliseconds of
     * ACTION_DOWN opens the settings dialog.
     */
    boolean clickDown = false;
    long startClickTime = 0;
    private static final int MAX_CLICK_DURATION = 300;

    /**
     * Binds the given input and places the view at its stored coordinates. Unlike the two-argument
     * constructor it does not load the icons or call setSettings.
     */
    public CustomView_AI_301(Context context, AttributeSet set, ClassComponentAnalogInput input) {
        super(context, set);
        super.setClickable(true);
        setOnClickListener(this);
        this.io = input;
        setX((float) io.x);
        setY((float) io.y);
    }

    /**
     * Builds a complete gauge for the given record. The database controller and this.io must both
     * be set before setSettings, which looks up the server and reads every io field.
     */
    public CustomView_AI_301(Context context, ClassComponentAnalogInput io) {
        super(context);
        super.setClickable(true);
        setOnClickListener(this);
        this.context_ = context;
        // setSettings calls controller.getOneServer, so the controller must exist before that
        // call.
        controller= new ClassDatabase(context_);
        setX((float) io.x);
        setY((float) io.y);


        // Icons are decoded at full size here and scaled in setSettings; after an out-of-memory
        // error they stay null, and setSettings skips scaling them.
        try {
            bitmap_no_server = BitmapFactory.decodeResource(context_.getResources(), R.drawable.icon_server_error);
        } catch (OutOfMemoryError error) {
            bitmap_no_server = null;
        }
        try {
            modifyIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.modify_icon);
        } catch (OutOfMemoryError error) {
            modifyIcon = null;
        }
        // Both extremes start with the creation time, the same as resetMinMaxValue does.
        maxValueTime = Calendar.getInstance().getTimeInMillis();
        minValueTime = maxValueTime;
        // The setX and setY calls above read the io parameter; the field is assigned only here,
        // just before setSettings needs it.
        this.io = io;
        setSettings();
    }

    /**
     * Creates the frame, value-text, area and date paints for a drawn size of sizeX by sizeY, and
     * computes the date baseline. It needs componentColors and context_ to be set, and setSettings
     * calls it before any code that measures text with paintDisplay.
     */
    public void initPaint(int sizeX, int sizeY) {
        paintFrame = new Paint();
        paintFrame.setColor(Color.parseColor("#FFFFFF"));
        paintFrame.setStrokeWidth(PublicVoids.dpToPx(ActivityMain.widgetEditFrameWidth));

        paintDisplay = new Paint();
        paintDisplay.setStyle(Paint.Style.FILL);
        paintDisplay.setAntiAlias(true);
        // Text height is a fraction of the drawn height: sizeY 200 with fontHeightRadius 0.1 gives
        // 20 px.
        paintDisplay.setTextSize((float) (sizeY * io.fontHeightRadius));

        // Value alignment: 1 is left, 2 is right, any other value centred. The date switch below
        // maps 0 to centre, 1 to left and 2 to right, and leaves the paint's default for other
        // values.
        switch (io.align) {
            case 1:
                paintDisplay.setTextAlign(Paint.Align.LEFT);
                break;
            case 2:
                paintDisplay.setTextAlign(Paint.Align.RIGHT);
                break;
            default:
                paintDisplay.setTextAlign(Paint.Align.CENTER);
        }
        int fontID = io.fontType;
        // A font ID of 0 means the default font, here and for the date font.
        if (fontID == 0) fontID = ClassSelectorFont.fontID_Default;
        int fontStyle = 0;
        Typeface typeface = ClassSelectorFont.getFontByID(context_, fontID, fontStyle);
        paintDisplay.setTypeface(typeface);


        paintDisplay.setColor(componentColors[6]);


        paintArea = new Paint();
        paintArea.setStyle(Paint.Style.STROKE);
        paintArea.setAntiAlias(true);

        paintDate = new Paint();
        paintDate.setTextSize(sizeY * io.refreshDateFontHeight);
        paintDate.setAntiAlias(true);
        paintDate.setStyle(Paint.Style.FILL);

        fontID = io.refreshDateFont;
        if (fontID == 0) fontID = ClassSelectorFont.fontID_Default;
        fontStyle = 0;
        typeface = ClassSelectorFont.getFontByID(context_, fontID, fontStyle);
        paintDate.setTypeface(typeface);

        switch (io.refreshDateAlign) {
            case 0:
                paintDate.setTextAlign(Paint.Align.CENTER);
                break;
            case 1:
                paintDate.setTextAlign(Paint.Align.LEFT);
                break;
            case 2:
                paintDate.setTextAlign(Paint.Align.RIGHT);
                break;
        }
        paintDate.setColor(io.refreshDateColor);

        // Centres the "0g" glyph box on the requested height: y = ypos*sizeY + height/2 - bottom.
        // For example ypos 0.8 with sizeY 200 gives 160; bounds with height 19 and bottom 4 give
        // 160 + 9.5 - 4 = 165.5, cast to 165.
        Rect bound = new Rect();
        String myNumber = "0g";
        paintDate.getTextBounds(myNumber, 0, myNumber.length(), bound);

        dateX = (int) (io.refreshDateXpos * sizeX);
        dateY = (int) (io.refreshDateYpos * sizeY + (bound.height() / 2f) - bound.bottom);

    }

    /**
     * Rebuilds every derived value from io, in an order that matters: drawn size, layout, colours,
     * then paints; range and needle; clamped geometry; pivot and text positions; then the scale
     * bitmap, which depends on all of these. It ends with the command flag, date format and info
     * command, and asks for a redraw.
     */
    @Override
    public void setSettings() {
        setX((float) io.x);
        setY((float) io.y);

        Resources res = getResources();
        // When no server is found, servertype and analogMaxrange keep their earlier values.
        ClassServer server = controller.getOneServer(io.serverID);
        if (server != null) {

            servertype = server.type;
            if (server.boardID == ClassArduinoBoardSettings.STM32_BOARD_ID) analogMaxrange = 4095;
        }
        // Background is the user's image if one is set; otherwise the built-in image at index
        // io.border when border is above 0; otherwise none.
        bitmap_ON = null;
        if (io.backgroundImage == null) {
            if (io.border > 0) {// create background bitmap
                try {
                    bitmap_ON = BitmapFactory.decodeResource(res, ClassImages.analogInstruments[io.border]);
                } catch (OutOfMemoryError error) {
                    bitmap_ON = null;
                }
            }
        } else bitmap_ON = io.backgroundImage;

        // Height follows the background's aspect ratio, and without a background the gauge is
        // square. For example sizeX 300 with a 400x200 image gives p 0.5 and sizeY 150.
        int sizeX = io.sizeX, sizeY = sizeX;
        if (bitmap_ON != null) {
            double p = (double) bitmap_ON.getHeight() / (double) bitmap_ON.getWidth();
            sizeY = (int) (io.sizeX * p);
        }
        // Keeps the drawn size at least 8 px, so the scaled bitmaps and the scale bitmap get
        // positive sizes.
        if (sizeX < 8) sizeX = 8;
        if (sizeY < 8) sizeY = 8;
        if (bitmap_ON != null)
            try {
                bitmap_ON = Bitmap.createScaledBitmap(bitmap_ON, sizeX, sizeY, false);
            } catch (OutOfMemoryError error) {
                bitmap_ON = null;
            }
        // The layout is raised to the activity's minimum view size so small gauges stay touchable;
        // the gauge itself is still drawn at sizeX by sizeY from the top-left corner.
        int viewDX = sizeX, viewDY = sizeY;
        if (viewDX < ActivityMain.minViewDX) viewDX = ActivityMain.minViewDX;
        if (viewDY < ActivityMain.minViewDY) viewDY = ActivityMain.minViewDY;
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(viewDX, viewDY);
        setLayoutParams(layoutParams);


        if (viewDX == ActivityMain.minViewDX || viewDY == ActivityMain.minViewDY) drawFrame = true;
        else drawFrame = false;

        // Must come before initPaint, which copies componentColors[6] into the value paint.
        componentColors[0] = Color.BLACK;
        componentColors[1] = io.area0Color;
        componentColors[2] = io.smalllineColor;
        componentColors[3] = io.middlelineColor;
        componentColors[4] = io.biglineColor;
        componentColors[5] = io.textScaleColor;
        componentColors[6] = io.color;

        initPaint(sizeX, sizeY);
        // valueRange feeds the angle math in drawScale and onDraw.
        startValue = io.startValue;
        endValue = io.endValue;
        valueRange = endValue - startValue;
        minDiv = io.minDiv;
        maxDiv = io.maxDiv;
        middleDiv = io.middleDiv;
        textDiv = io.textDiv;

        // Needle is the user's image if one is set, otherwise the built-in needle at index
        // needleID when it is 0 or more, otherwise none.
        bitmapNeedle = null;
        if (io.needleImage == null) {
            if (io.needleID >= 0) {
                try {
                    bitmapNeedle = BitmapFactory.decodeResource(res, ClassImages.needles[io.needleID]);
                } catch (OutOfMemoryError error) {
                    bitmapNeedle = null;
                }
            }
        } else {
            bitmapNeedle = io.needleImage;
        }
        // The needle's longer side is matched to the gauge's height or width, keeping its aspect
        // ratio, and then multiplied by needleSize. For example a 20x200 needle with sizeY 300
        // becomes 30x300, and with needleSize 0.5 it becomes 15x150.
        if (bitmapNeedle != null) {
            double wN = bitmapNeedle.getWidth();
            double hN = bitmapNeedle.getHeight();
            double w, h;
            if (hN > wN) {
                h = (double) sizeY;
                w = wN * (h / hN);
            } else {
                w = (double) sizeX;
                h = w / wN * hN;
            }
            w = w * io.needleSize;
            h = h * io.needleSize;
            try {
                bitmapNeedle = Bitmap.createScaledBitmap(bitmapNeedle, (int) w, (int) h, false);
            } catch (OutOfMemoryError error) {
                bitmapNeedle = null;
            }
        }
        // Clamped so the sweep and the starting angle stay within one turn.
        angleInstument = io.angle;
        if (angleInstument < 10) angleInstument = 10;
        else if (angleInstument > 360) angleInstument = 360;
        angleStart = io.angleStart * (-1);
        if (angleStart < -180) angleStart = -180;
        else if (angleStart > 180) angleStart = 180;
        // Radii are fractions capped at 1.0 of the square's side.
        scaleRadius = io.scaleRadius;
        if (scaleRadius > 1.0) scaleRadius = 1.0;
        scaleTextRadius = io.scaleTextRadius;
        if (scaleTextRadius > 1.0) scaleTextRadius = 1.0;
        areaRadius = io.areaRadius;
        if (areaRadius > 1.0) areaRadius = 1.0;
        areaWidth = io.areaWidth;
        if (areaWidth > sizeX) areaWidth = sizeX;

        // No-server icon is a square one eighth of the gauge width.
        if (bitmap_no_server != null)
            try {
                bitmap_no_server = Bitmap.createScaledBitmap(bitmap_no_server, sizeX / 8, sizeX / 8, false);
            } catch (OutOfMemoryError error) {
                bitmap_no_server = null;
            }

        // Positions are fractions of the drawn size. textY uses the same "0g" baseline centring as
        // the date, so this must follow initPaint, which sets paintDisplay's text size.
        centerX = (int) (io.centerX * sizeX);
        centerY = (int) (io.centerY * sizeY);
        textX = (int) (io.textX * sizeX);
        Rect bound = new Rect();
        paintDisplay.getTextBounds("0g", 0, "0g".length(), bound);
        textY = (int) (io.textY * sizeY + (bound.height() / 2f) - bound.bottom);

        // Symbol appended after the value text in onDraw.
        if (io.symbol.length() > 0) symbolText = io.symbol;
        else symbolText = "";
        hasModifySettings = false;
        // Editable when user alarms are allowed and at least one alarm switch is on, or when user
        // SMS changes are allowed and either threshold direction is on.
        if (
                io.alarmUserAllow == 1 & (io.alarmSwitchHigh == 1 || io.alarmSwitchLow == 1)
        ) hasModifySettings = true;
        else if (
                io.smsUserAllow == 1 &
                        (io.off_to_on == 1 || io.on_to_off == 1)
        ) hasModifySettings = true;

        // Icon is a 20 dp square, shrunk to fit the drawn size and then to the smaller of its two
        // sides, so it stays square.
        modifyIconDX = PublicVoids.dpToPx(20);
        modifyIconDY = PublicVoids.dpToPx(20);
        if (modifyIconDX > sizeX) modifyIconDX = sizeX;
        if (modifyIconDY > sizeY) modifyIconDY = sizeY;
        if (modifyIconDX < modifyIconDY) modifyIconDY = modifyIconDX;
        else if (modifyIconDX > modifyIconDY) modifyIconDX = modifyIconDY;
        if (modifyIcon != null)
            try {
                modifyIcon = Bitmap.createScaledBitmap(modifyIcon, modifyIconDX, modifyIconDY, false);
            } catch (OutOfMemoryError error) {
                modifyIcon = null;
            }


        // Must follow the pivot, range, colours and paints, because drawScale reads them all.
        try {
            bmpBackground = getbackground(sizeX, sizeY);
        } catch (OutOfMemoryError e) {
            bmpBackground = null;
        }
        // Any command with compareState 6 and a positive interval turns on the periodic check in
        // lifePulse.
        sendCommandPerSeconds = false;
        if (io.commandsList.size() > 0)
            for (int i = 0; i < io.commandsList.size(); i++) {
                ClassCommand cmd = io.commandsList.get(i);
                if (cmd.compareState == 6 && cmd.compareValue1 > 0) {
                    sendCommandPerSeconds = true;
                    break;
                }
            }


        // refreshDateState 0 shows the reading date; the format is picked by index from the
        // activity's list.
        if (io.refreshDateState == 0) showDate = true;
        else showDate = false;
        instrumentDateFormat = ActivityMain.instrumentDateFormat[io.refreshDateFormat];

        // For pinMode 500 no info command is kept, so getInfoCommand returns an empty list.
        if (io.pinMode != 500) infoCommand = ActivityMain.getInfoCommandByPinMode(io.pinMode, io.pin);
        else infoCommand = "";

        invalidate();
    }

    /**
     * Returns a new ARGB bitmap holding the background image with the scale drawn over it.
     * drawScale moves and turns the canvas, but that canvas is thrown away, so nothing is left for
     * onDraw to undo.
     */
    public Bitmap getbackground(int width, int height) {
        Bitmap bg = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas bg_canvas = new Canvas(bg);
        if (bitmap_ON != null)
            bg_canvas.drawBitmap(bitmap_ON, 0, 0, paintFrame);
        bg_canvas.setMatrix(null);
        drawScale(bg_canvas, width, height);
        return bg;
    }

    /**
     * Draws in coordinates centred on the pivot, in a square whose side is the width and against
     * which every radius fraction is scaled. It draws the base area arc, up to three coloured
     * areas and the four tick or label rings, and leaves paintArea and arcRect set for the live
     * pointer arc that onDraw draws.
     */
    public void drawScale(Canvas canvas, int width, int height) {
        Paint paintLine = new Paint();
        paintLine.setAntiAlias(true);
        canvas.translate(centerX, centerY);   //move from top left to the instrument center
        RectF rectf = new RectF();                //create a square to inscribe your arc inside of
        // width / 2 is integer division, so an odd width loses half a pixel on each side.
        rectf.set(-(width / 2), -(width / 2), (width / 2), (width / 2));
        //..........area arc..............
        arcRect = new RectF();
        float areaRadius2 = (float) (areaRadius * rectf.width());
        arcRect.set(-areaRadius2, -areaRadius2, areaRadius2, areaRadius2);
        paintArea.setStyle(Paint.Style.STROKE);
        paintArea.setStrokeWidth((float) (areaWidth * width));
        paintArea.setColor(componentColors[1]);
        // 270 - angleStart turns the start angle into Canvas degrees, where 270 is straight up.
        canvas.drawArc(arcRect, 270 - angleStart, (float) angleInstument, false, paintArea);
        //............area 1...............
        if (io.area1End > io.area1Start) {
            float s = (float) io.area1Start;
            if (s < startValue) s = (float) startValue;
            float e = (float) io.area1End;
            if (e > endValue) e = (float) endValue;
            float rC = e - s;
            float  rT, start0;
            rT = (float) (rC / valueRange * angleInstument);
            start0 = (float) ((s - startValue) / valueRange * angleInstument);
            paintArea.setColor(io.area1Color);
            canvas.drawArc(arcRect, 270 - (angleStart - start0), rT, false, paintArea);
        }
        //............area 2...............
        if (io.area2End > io.area2Start) {
            float s = (float) io.area2Start;
            if (s < startValue) s = (float) startValue;
            float e = (float) io.area2End;
            if (e > endValue) e = (float) endValue;
            float rC = e - s, rT, start0;
            rT = (float) (rC / valueRange * angleInstument);
            start0 = (float) ((s - startValue) / valueRange * angleInstument);
            paintArea.setColor(io.area2Color);
            canvas.drawArc(arcRect, 270 - (angleStart - start0), rT, false, paintArea);
        }
        //............area 3...............
        if (io.area3End > io.area3Start) {
            double s = io.area3Start;
            if (s < startValue) s = startValue;
            double e = io.area3End;
            if (e > endValue) e = endValue;
            double rC = e - s;
            float rT, start0;
            rT = (float) (rC / valueRange * angleInstument);
            start0 = (float) ((s - startValue) / valueRange * angleInstument);
            paintArea.setColor(io.area3Color);
            canvas.drawArc(arcRect, 270 - (angleStart - start0), rT, false, paintArea);
        }
        //..........pointer area arc..............
        float areaPointerRadius = (float) ( io.areaPointerRadius* rectf.width());
        arcRect.set(-areaPointerRadius, -areaPointerRadius, areaPointerRadius, areaPointerRadius);
        paintArea.setStrokeWidth((float) (io.areaPointerWidth * width));
        paintArea.setColor(io.areaPointerColor);

        // Transparency is a 0..100 percentage turned into a 0..255 alpha: 50 gives 127.5, cast to
        // 127. Zero hides the pointer arc entirely.
        double alp=io.pointerAreaTransparency*2.55;
        paintArea.setAlpha((int)alp);
       if(alp==0) areaPointerShow=false; else areaPointerShow=true;

        //---------scale------------------
        paintLine.setStrokeWidth(2);
        paintLine.setStyle(Paint.Style.FILL);
        paintLine.setTextAlign(Paint.Align.CENTER);
        paintLine.setTextSize(width / 15);
        paintLine.setTypeface(Typeface.create(Typeface.SERIF, Typeface.BOLD));
        paintLine.setColor(componentColors[4]);
        float xs = 0, ys = 0;
        // Radii are negative because marks are drawn straight up from the pivot, where screen y
        // shrinks. Small ticks run from ring r1 inward by 2.5% of the side, middle ticks start
        // 1.3% outside the ring, big ticks straddle it from r3 to r4, and labels sit at r7.
        float r1 = (float) (-scaleRadius * rectf.height());
        float r2 = r1 + (float) (rectf.width() * 0.025);
        float r7 = (float) (-scaleTextRadius * rectf.height());
        // After this turn, a mark drawn straight up points at the start of the scale.
        canvas.rotate(-angleStart, xs, ys); // circle is now vertical towards top of the screen
        float r3 = (float) (r1 - rectf.height() * 0.025);// large line start
        float r4 = (float) (rectf.height() * 0.025 + r1);// large line end
        float r5 = (float) (r1 - rectf.height() * 0.013);// middle line start
        // sc is the number of steps in a ring. A ring is skipped when its step is not positive or
        // it would draw more than 1000 marks. t is degrees per step: step 1 over range 100 with a
        // 240 degree sweep gives 2.4. save and restore keep each ring's rotations from carrying
        // into the next.
        double t, sc = (endValue - startValue) / minDiv;
        if (minDiv > 0 && sc <= 1000) {
            canvas.save();
            t = minDiv / (endValue - startValue) * angleInstument;
            for (double i = startValue; i <= endValue; i += minDiv) {//small line
                paintLine.setColor(componentColors[2]);
                paintLine.setStrokeWidth(PublicVoids.dpToPx(1));
                canvas.drawLine(xs, r1, xs, r2, paintLine);
                canvas.rotate((float) t, xs, ys);
            }
            canvas.restore();
        }
        sc = (endValue - startValue) / middleDiv;
        if (middleDiv > 0 && sc <= 1000) {
            canvas.save();
            t = middleDiv / (endValue - startValue) * angleInstument;
            for (double i = startValue; i <= endValue; i += middleDiv) {//middle line
                paintLine.setColor(componentColors[3]);
                paintLine.setStrokeWidth(PublicVoids.dpToPx(1));
                canvas.drawLine(xs, r5, xs, r2, paintLine);
                canvas.rotate((float) t, xs, ys);
            }
            canvas.restore();
        }
        sc = (endValue - startValue) / maxDiv;
        if (maxDiv > 0 && sc <= 1000) {
            canvas.save();
            t = maxDiv / (endValue - startValue) * angleInstument;
            for (double i = startValue; i <= endValue; i += maxDiv) {// large line
                paintLine.setColor(componentColors[4]);
                paintLine.setStrokeWidth(PublicVoids.dpToPx(1));
                canvas.drawLine(xs, r3, xs, r4, paintLine);
                canvas.rotate((float) t, xs, ys);
            }
            canvas.restore();
        }
        sc = (endValue - startValue) / textDiv;
        if (textDiv > 0 && sc <= 1000) {//text line
            canvas.save();
            t = textDiv / (endValue - startValue) * angleInstument;
            for (double i = startValue; i <= endValue; i += textDiv) {
                paintLine.setStrokeWidth(PublicVoids.dpToPx(1));
                paintLine.setColor(componentColors[5]);
                // Labels turn with the canvas, so each one is drawn along its own radius.
                canvas.drawText("" + PublicVoids.getNumberFormat(i, io.scaleDecimal), xs, r7, paintLine);
                canvas.rotate((float) t, xs, ys);
            }
            canvas.restore();
        }
    }


    /**
     * Layers, in order: the pre-rendered scale, the date, the value text, the pointer arc and
     * needle, the no-server icon, the modify icon, and in edit mode the frame. Any exception from
     * the drawing block is caught and ignored.
     */
    @Override
    @SuppressLint("DrawAllocation")
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        try {
            if (bmpBackground != null)
                canvas.drawBitmap(bmpBackground, 0, 0, null);
            if (showDate) {
                if (instrumentDate > 0)
                    canvas.drawText(instrumentDateFormat.format(instrumentDate), dateX, dateY, paintDate);
            }
            // The value text shows the raw reading, while the needle uses a copy clamped to the
            // range: with range 0..100, a value of 130 prints 130 and puts the needle at 100.
            double value = instrumentValue;
            if (io.hideText == 0)
                canvas.drawText(PublicVoids.getNumberFormat(instrumentValue, io.decimal) + symbolText, textX, textY, paintDisplay);
            if (value < io.startValue) value = io.startValue;
            else if (value > io.endValue) value = io.endValue;
            if (value >= io.startValue & value <= io.endValue) {
                // Degrees into the sweep: value 25 with range 0..100 and a 240 degree sweep gives
                // 60.
                double d = (value - io.startValue) / valueRange * angleInstument;
                canvas.save();
                canvas.translate(centerX, centerY);//move from top left to the instrument center
                if(areaPointerShow)
                    canvas.drawArc(arcRect, 270 - angleStart, (float)d, false, paintArea);
                if (io.hideNeedle == 0) {
                    // The needle bitmap is centred on the pivot and turned by d - angleStart; at d
                    // 0 this is the same turn drawScale applies to the first tick.
                    double a = d - angleStart;
                    canvas.rotate((float) a);
                    if (bitmapNeedle != null)
                        canvas.drawBitmap(bitmapNeedle, -bitmapNeedle.getWidth() / 2, -bitmapNeedle.getHeight() / 2, null);
                }

                canvas.restore();
            }
            // A server ID below 1 means none is assigned; clearServer sets it to -1.
            if (io.serverID < 1)
                canvas.drawBitmap(bitmap_no_server, 0, 0, null);
            // The modify icon sits at the right edge, centred vertically, and only while the
            // activity's modify mode is on.
            if (hasModifySettings & ActivityMain.modifiedMode) {
                if (modifyIcon != null)
                    canvas.drawBitmap(modifyIcon, getWidth() - modifyIconDX, getHeight() / 2 - modifyIconDY / 2, null);
            }
        } catch (Exception e) {
        }
        // Frame is red when this view's index in its parent equals the selected index, white
        // otherwise, with a small dot at the centre.
        if (ActivityMain.editMode) {
            int i = ((RelativeLayout) getParent()).indexOfChild(this);
            if (ActivityMain.selectedView == i) {
                paintFrame.setColor(Color.parseColor("#FF0000"));//red
            } else paintFrame.setColor(Color.parseColor("#FFFFFF"));//white
            canvas.drawLine(0, 0, getWidth(), 0, paintFrame);
            canvas.drawLine(getWidth() - 1, 0, getWidth() - 1, getHeight() - 1, paintFrame);
            canvas.drawLine(0, getHeight() - 1, getWidth() - 1, getHeight() - 1, paintFrame);
            canvas.drawLine(0, 0, 0, getHeight(), paintFrame);
            canvas.drawCircle(getWidth() / 2, getHeight() / 2, PublicVoids.dpToPx(2), paintFrame);

        }
    }

    /**
     * Outside edit mode, a down event opens the user settings dialog when the gauge is editable
     * and modify mode is on, and the event then goes to the default handling so onClick still
     * fires. In edit mode every event is consumed: down selects the view and records time and
     * offset, move drags it on the grid, and up saves the position and opens settings after a
     * short press.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!ActivityMain.editMode) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (hasModifySettings & ActivityMain.modifiedMode) showUserSettingsDialog();
            }
            return super.onTouchEvent(event);
        } else {
            int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN: {
                    startClickTime = Calendar.getInstance().getTimeInMillis();
                    if (!clickDown) clickDown = true;


                    x0 = event.getX();
                    y0 = event.getY();
                    ActivityMain.setSelectedView(this);
                    invalidate();
                }
                break;
                case MotionEvent.ACTION_UP:
                    // On release the panel height is recalculated and the position saved, since a
                    // drag may have moved the view lower.
                    ActivityMain.reCalculatePanelHeight(-1);

                    controller.update_AI_300_position(io.ID, getX(), getY());
                    // Time since ACTION_DOWN; under 300 ms counts as a tap and opens the settings
                    // dialog.
                    long clickDuration = Calendar.getInstance().getTimeInMillis() - startClickTime;
                    clickDown = false;
                    {
                        if (clickDuration < MAX_CLICK_DURATION) {
                            Class_IO_settings io_settings = new Class_IO_settings(context_);
                            // Type 303 gets the full settings dialog and other types the basic
                            // one, the same choice as in showSettingsWindow.
                            if (io.type == 303)
                                io_settings.showDialog_AI_300_setting(this, io.type);
                            else
                                io_settings.showDialog_AI_300_settingBasic(this, io.type);
                        }
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    long clickDuration0 = Calendar.getInstance().getTimeInMillis() - startClickTime;
                    // startMoveDelay comes from the base class; the view moves only once the press
                    // has lasted longer than that, so quick taps leave it in place.
                    if (clickDuration0 > startMoveDelay) {

                        // New position is the current position plus the finger's offset since
                        // ACTION_DOWN. It is snapped down to the grid (gridSize 10 turns 137 into
                        // 130), then clamped to the left, top and right edges of the parent; the
                        // bottom is not clamped.
                        dX = getX() + (event.getX()) - x0;
                        dY = getY() + (event.getY()) - y0;

                        dX = (int) (dX / ActivityMain.gridSize) * ActivityMain.gridSize;
                        dY = (int) (dY / ActivityMain.gridSize) * ActivityMain.gridSize;
                        if (dX < 0) dX = 0;
                        if (dX + getWidth() > ((View) getParent()).getWidth())
                            dX = (((View) getParent()).getWidth() - getWidth()) / ActivityMain.gridSize * ActivityMain.gridSize;
                        if (dY < 0) dY = 0;

                        io.x = dX;
                        io.y = dY;
                        animate().x((float) dX).y((float) dY).setDuration(0).start();
                    }
                    break;
            }
            // Keeps the panel scroll view from taking over the drag gesture.
            ActivityMain.SV_panels.requestDisallowInterceptTouchEvent(true);
            return true;
        }
    }

    /**
     * Shows the recorded minimum and maximum with their times. A field still holding the 1e-07
     * marker is left at its layout text, and Reset sets both extremes to the current value before
     * the dialog closes.
     */
    public void showMinMaxDialog() {
        final Dialog dialog = new Dialog(context_);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_min_max);

        TextView TV_min_value = dialog.findViewById(R.id.TV_min_value);
        TextView TV_timeMIn = dialog.findViewById(R.id.TV_timeMin);
        TextView TV_max_value = dialog.findViewById(R.id.TV_max_value);
        TextView TV_timeMax = dialog.findViewById(R.id.TV_timeMax);
        TextView TV_title = dialog.findViewById(R.id.TV_title);
        TextView TV_reset = dialog.findViewById(R.id.TV_reset);

        if (minDisplayedValue != 1e-07) {
            TV_min_value.setText(PublicVoids.getNumberFormat(minDisplayedValue, io.decimal) + io.symbol);
            TV_timeMIn.setText(ActivityMain.TheDateFormat.format(minValueTime) + " " + ActivityMain.TheTimeFormat.format(minValueTime));
        }
        if (maxDisplayedValue != 1e-07) {
            TV_max_value.setText(PublicVoids.getNumberFormat(maxDisplayedValue, io.decimal) + io.symbol);
            TV_timeMax.setText(ActivityMain.TheDateFormat.format(maxValueTime) + " " + ActivityMain.TheTimeFormat.format(maxValueTime));
        }

        TV_reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetMinMaxValue();
                dialog.dismiss();
            }
        });
        final ImageView IV_back = (ImageView) dialog.findViewById(R.id.IV_back);
        IV_back.setOnTouchListener(PublicVoids.imageViewTouchListener);
        IV_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Opens the min/max dialog only outside edit mode and only when the gauge has showMinMax set
     * to 1.
     */
    @Override
    public void onClick(View v) {
        if (!ActivityMain.editMode & io.showMinMax == 1)
            showMinMaxDialog();
    }

    /**
     * Sets both extremes to the current reading and both times to the device clock's current time.
     */
    private void resetMinMaxValue() {
        maxValueTime = Calendar.getInstance().getTimeInMillis();
        minValueTime = maxValueTime;
        maxDisplayedValue = minDisplayedValue = instrumentValue;

    }

    /**
     * The marker test makes the first real reading set both extremes; the times come from the
     * reading's own date rather than the device clock.
     */
    private void getMinMaxValue() {
        if (instrumentValue < minDisplayedValue || minDisplayedValue == 1e-07) {
            minDisplayedValue = instrumentValue;
            minValueTime = instrumentDate;
        }
        if (instrumentValue > maxDisplayedValue || maxDisplayedValue == 1e-07) {
            maxDisplayedValue = instrumentValue;
            maxValueTime = instrumentDate;
        }
    }

    /**
     * Works out the value to send from valueSetState: 0 sends commandValue, 1 adds it to the
     * current pin value capped at limitUp, 2 subtracts it floored at limitDown, and 3 sends the
     * current value again. States 1 and 2 send nothing when the result equals the current value:
     * current 98, step 5, limit 100 sends 100, but a current 100 sends nothing. Other states send
     * nothing.
     */
    private void sendCommand(ClassCommand cmd) {
        boolean go = false;
        double curValue, newValue = cmd.commandValue;
        if (cmd.valueSetState > 0)
            curValue = ActivityMain.getPinValue(cmd.serverID, cmd.pinMode, cmd.pin);
        else curValue = 1e-07;
        if (cmd.valueSetState >= 0)
            switch (cmd.valueSetState) {
                case 0:
                    newValue = cmd.commandValue;
                    go = true;
                    break;
                case 1:
                    newValue = curValue + cmd.commandValue;
                    if (newValue > cmd.limitUp) newValue = cmd.limitUp;
                    if (newValue != curValue) go = true;
                    break;
                case 2:
                    newValue = curValue - cmd.commandValue;
                    if (newValue < cmd.limitDown) newValue = cmd.limitDown;
                    if (newValue != curValue) go = true;
                    break;
                case 3:
                    newValue = curValue;
                    go = true;
                    break;
            }
        if (!go) return;
        // Pin modes 100 and 1001 get the double value; 1002, 500 and 300 get it rounded to the
        // nearest whole number; other modes get nothing.
        switch (cmd.pinMode) {
            case 100:// field
            case 1001:
                ActivityMain.setPinValue(cmd.serverID, cmd.pinMode, cmd.pin, newValue, ActivityMain.doubleToString(newValue));
                break;
            case 1002:
            case 500:
            case 300:
                String temp = "" + Math.round(newValue);
                ActivityMain.setPinValue(cmd.serverID, cmd.pinMode, cmd.pin, Math.round(newValue), temp);
                break;
        }
    }

    /**
     * Crossing tests between the old and new value: 0 fires on landing exactly on compareValue1, 1
     * on rising above it, 2 on falling below it, 3 on entering the inclusive range, 4 on leaving
     * it, and 5 on every change. For example with state 1 and value1 50, 48 to 52 fires but 52 to
     * 55 does not. State 6 is timed and handled by checkCommandUpdate.
     */
    private void checkCommand(double newValue, double oldValue) {
        boolean go;
        if (io.commandsList.size() > 0)
            for (int i = 0; i < io.commandsList.size(); i++) {
                ClassCommand cmd = io.commandsList.get(i);
                go = false;
                switch (cmd.compareState) {
                    case 0:
                        if (newValue == cmd.compareValue1) go = true;
                        break;
                    case 1:
                        if (newValue > cmd.compareValue1 & oldValue <= cmd.compareValue1) go = true;
                        break;
                    case 2:
                        if (newValue < cmd.compareValue1 & oldValue >= cmd.compareValue1) go = true;
                        break;
                    case 3:
                        if (isInRange(newValue, cmd.compareValue1, cmd.compareValue2) & !isInRange(oldValue, cmd.compareValue1, cmd.compareValue2))
                            go = true;
                        break;
                    case 4:
                        if (!isInRange(newValue, cmd.compareValue1, cmd.compareValue2) & isInRange(oldValue, cmd.compareValue1, cmd.compareValue2))
                            go = true;
                        break;
                    case 5:
                        go = true;
                        break;
                }
                if (go) sendCommand(cmd);
            }
    }

    /**
     * Level tests for the first reading after a connect, when no previous value exists: state 1
     * fires whenever the value is above compareValue1, 3 whenever it is inside the range, and so
     * on.
     */
    private void checkFirstCommand(double newValue) {
        boolean go;
        if (io.commandsList.size() > 0)
            for (int i = 0; i < io.commandsList.size(); i++) {
                ClassCommand cmd = io.commandsList.get(i);
                go = false;
                switch (cmd.compareState) {
                    case 0:
                        if (newValue == cmd.compareValue1) go = true;
                        break;
                    case 1:
                        if (newValue > cmd.compareValue1) go = true;
                        break;
                    case 2:
                        if (newValue < cmd.compareValue1) go = true;
                        break;
                    case 3:
                        if (isInRange(newValue, cmd.compareValue1, cmd.compareValue2))
                            go = true;
                        break;
                    case 4:
                        if (!isInRange(newValue, cmd.compareValue1, cmd.compareValue2))
                            go = true;
                        break;
                    case 5:
                        go = true;
                        break;
                }
                if (go) sendCommand(cmd);
            }
    }

    /**
     * Timed commands: compareValue1 is an interval in seconds, so 2.5 becomes 2500 ms. A state 6
     * command fires once more than that has passed since its lastSendTime, which is stored on the
     * command itself.
     */
    private void checkCommandUpdate(double newValue) {
        long t, t1, dx, curTime = Calendar.getInstance().getTimeInMillis();
        ClassCommand cmd;
        for (int i = 0; i < io.commandsList.size(); i++) {
            cmd = io.commandsList.get(i);
            t = (long) (cmd.compareValue1 * 1000);
            t1 = cmd.lastSendTime;
            dx = curTime - t1;
            if (cmd.compareState == 6 & dx > t) {// send time
                cmd.lastSendTime = curTime;
                sendCommand(cmd);
            }
        }
    }

    /**
     * Called repeatedly. Without a value it returns before anything else, periodic commands
     * included. Min/max, notices, redraw and change commands run only when the value differs from
     * instrumentValueOld, which is updated last; timed commands are checked on every pulse that
     * has a value.
     */
    @Override
    public void lifePulse() {
        displayedValueUnit = ActivityMain.getPinValueUnit(io.serverID, io.pinMode, io.pin);
        if (displayedValueUnit.value == 1e-07) return;// no value available
        instrumentValue = displayedValueUnit.value;
        instrumentDate = displayedValueUnit.date;
        if (instrumentValue != instrumentValueOld) {
            getMinMaxValue();
            // Email needs the global email state, the widget's email flag and no post-connect
            // delay. A high email needs the value above valueHigher, no latch, and more than
            // delayON seconds since the last high email. If the time test fails, the latch stays
            // clear, so a later change that is still above the threshold can send once the delay
            // has passed.
            if (ActivityMain.getEmailSendState() & io.sendEmailState == 1 & !delayOnConnectSMS_Email) {
                if (io.off_to_on == 1) {
                    if (instrumentValue > io.valueHigher) {
                        if (Calendar.getInstance().getTimeInMillis() - dateOfLastSendEmail_1 > io.delayON * 1000 & !noHighEmail) {
                            noHighEmail = true;
                            ActivityMain.sendWidgetEmail("", io.name + "= " + PublicVoids.getNumberFormat(instrumentValue, io.decimal));
                            dateOfLastSendEmail_1 = Calendar.getInstance().getTimeInMillis();
                        }
                    } else noHighEmail = false;
                }
                if (io.on_to_off == 1) {
                    if (instrumentValue < io.valueLower) {
                        if (Calendar.getInstance().getTimeInMillis() - dateOfLastSendEmail_2 > io.delayOFF * 1000 & !noLowEmail) {
                            noLowEmail = true;
                            ActivityMain.sendWidgetEmail("", io.name + "= " + PublicVoids.getNumberFormat(instrumentValue, io.decimal));
                            dateOfLastSendEmail_2 = Calendar.getInstance().getTimeInMillis();
                        }
                    } else noLowEmail = false;
                }
            }
            // Alarms use only the latch, with no time spacing. An empty description is replaced by
            // the server name and pin label from getAlarmInfo.
            if (ActivityMain.getAlarmSendState() & !delayOnConnectAlarm) {
                if (io.alarmSwitchHigh == 1) {
                      if (instrumentValue > io.alarmHighValue) {
                        if (!noHighAlarm) {
                            noHighAlarm = true;
                            String d = io.alarmHighDescription;
                            if(d.length()==0) d=getAlarmInfo();
                            String v = PublicVoids.getNumberFormat(instrumentValue, io.decimal) + io.symbol;
                            ClassAlarmInfo classAlarmInfo = new ClassAlarmInfo(0, d, instrumentDate, io.serverID, io.pinMode, io.pin, io.alarmTime, io.alarmTheme, io.alarmOptions, io.alarmTheme, "", v, "", 1);
                            ActivityMain.addAlarmNew(classAlarmInfo);

                        }
                    } else  noHighAlarm = false;
                }
                if (io.alarmSwitchLow == 1) {
                      if (instrumentValue < io.alarmLowValue) {
                          if (!noLowAlarm) {
                              noLowAlarm = true;
                              String d = io.alarmLowDescription;
                              if(d.length()==0) d=getAlarmInfo();
                              String v = PublicVoids.getNumberFormat(instrumentValue, io.decimal) + io.symbol;
                            ClassAlarmInfo classAlarmInfo = new ClassAlarmInfo(0, d, instrumentDate, io.serverID, io.pinMode, io.pin, io.alarmTime, io.alarmTheme, io.alarmOptions, io.alarmTheme, "", v, "", 1);
                            ActivityMain.addAlarmNew(classAlarmInfo);
                        }
                    } else noLowAlarm = false;
                }
            }
            // Commands compare against instrumentValueOld before it moves to the new value; the
            // sentinel picks the first-reading checks.
            invalidate();
            if (instrumentValueOld == noConnectionValue)
                checkFirstCommand(instrumentValue);
            else checkCommand(instrumentValue, instrumentValueOld);
            instrumentValueOld = instrumentValue;
        }

        if (sendCommandPerSeconds) checkCommandUpdate(instrumentValue);
    }

    /**
     * Builds the server name on one line, then a pin label whose prefix depends on pinMode; any
     * other pinMode adds no label.
     */
    private String getAlarmInfo() {
        String info = "";
        info = controller.getServerName(io.serverID) + "\n";
        switch (io.pinMode) {
            case 400:
                info +="A" + io.pin +" = ";
                break;
            case 1002:
                info +="DV" + io.pin +" = ";
                break;
            case 500:
                info +="PWM " + io.pin+" = ";
                break;
            case 100:
                info +="Filed" + io.pin +" = ";
                break;
            case 1001:
                info +="V" + io.pin +" = ";
                break;
            default:
                break;
        }
        return info;
    }

    /**
     * Deletes the database row, then detaches the view. If the view has no parent, the resulting
     * exception is caught and ignored.
     */
    @Override
    public void onDelete() {
        controller.delete_AI_300(io.ID);
         RelativeLayout rl=(RelativeLayout) this.getParent();
        try {
            rl.removeView( this);}
        catch (Exception s) {}
    }

    /**
     * Empty unless returnInfo is 1. " Disconnected" is appended when the activity finds no server
     * with this ID.
     */
    @Override
    public String getInfoSMS() {
        String info = "";
        if (io.returnInfo == 1) {
            info = io.name + "= " + PublicVoids.getNumberFormat(instrumentValue, io.decimal) + io.symbol;
            ClassServer server = ActivityMain.getServerByID(io.serverID);
            if (server == null) info = info + " Disconnected";
        }
        return info;
    }

    /**
     * Clears per-connection state: the sentinel as previous value, the value set to 0, the min/max
     * markers, and all latches. When either disable-on-connect option is set, notices are held
     * back and onConnectDelay is posted to run 5 seconds later.
     */
    @Override
    public void onConnect() {
        super.onConnect();
        instrumentValueOld = noConnectionValue;
        instrumentValue=0;
        minDisplayedValue = 1e-07;
        maxDisplayedValue = 1e-07;
        noLowAlarm = false;
        noHighAlarm = false;
        noLowSms = false;
        noHighSms = false;
        noLowEmail = false;
        noHighEmail = false;
        if (io.smsDisableOnConnect == 0)
            delayOnConnectSMS_Email = false;
        else
            delayOnConnectSMS_Email = true;
        if (io.alarmDisableOnConnect== 0)
            delayOnConnectAlarm = false;
        else
            delayOnConnectAlarm = true;
        if(delayOnConnectSMS_Email || delayOnConnectAlarm)
            new Handler().postDelayed(onConnectDelay, 5000);
    }

    /**
     * Clears both delay flags together once the post-connect delay has passed.
     */
    public Runnable onConnectDelay = new Runnable() {
        @Override
        public void run() {
            delayOnConnectSMS_Email = false;
            delayOnConnectAlarm = false;
        }
    };


    /**
     * Returns null for another server, an empty list when no info command was built, and otherwise
     * a list holding that one command.
     */
    @Override
    public ArrayList<String> getInfoCommand(int serverID, int mode) {
        if (serverID != io.serverID) return null;
        ArrayList<String> infoCommand = new ArrayList<>();
        if (this.infoCommand.length() > 0) infoCommand.add(this.infoCommand);
        return infoCommand;
    }

    /**
     * Any type other than 303 is reported as 301.
     */
    @Override
    public int getType() {
        if (io.type == 303) return 303;
        else return 301;
    }

    /**
     * Acts only when the server matches, otherwise it returns false. Mode 0 keeps the gauge and
     * clears its server in the database, returning false; any other mode deletes the row and the
     * view and returns true.
     */
    @Override
    public boolean clearServer(int serverID, int deleteMode) {
        if (serverID == io.serverID) {
            io.serverID = -1;
            if (deleteMode == 0) controller.clearAnalogInputServerID(io.ID);
            else {
                controller.delete_AI_300(io.ID);
                onDelete();
                return true;
            }

        }
        return false;
    }

    /**
     * Inserts a copy of this gauge into the given database. Several fields are replaced by literal
     * defaults and the command list is empty, while the layout, scale, colour, image, font and
     * date fields come from io.
     */
    @Override
    public void saveToPanel(ClassDatabase classDatabase) {
         ClassComponentAnalogInput a = new ClassComponentAnalogInput(-1, 0, 0, "", io.type, io.tempValue, io.x, io.y, io.sizeX, io.sizeY, io.startValue, io.endValue, io.symbol, io.decimal,
                 io.color, io.border, io.minDiv, io.maxDiv, io.textDiv, io.middleDiv, io.scaleDecimal, 0, 0, 0, 0, 0, 0,
                 60, 60, io.showMinMax, io.readTime, 0, 1, io.align, 0, 0, "", 0, 0, "", 0,
                 -1, -1, 0, io.description, io.convert, io.backgroundImage, io.needleImage, io.centerX, io.centerY,
                 io.needleID, io.needleSize, io.hideText, io.hideNeedle, io.angle, io.angleStart,
                 io.smalllineColor, io.middlelineColor, io.biglineColor, io.textScaleColor, io.scaleRadius,
                 io.area0Color, io.area1Color, io.area2Color, io.area3Color,
                 io.area1Start, io.area1End, io.area2Start, io.area2End, io.area3Start, io.area3End, io.areaRadius, io.areaWidth,
                 io.areaPointerColor, io.areaPointerRadius,io.areaPointerWidth,io.pointerAreaTransparency,
                 io.fontType, io.textX, io.textY, io.scaleTextRadius, io.fontHeightRadius, new ArrayList<ClassCommand>(),
                 io.alarmDisableOnConnect, io.smsDisableOnConnect,
                 io.refreshDateState, io.refreshDateColor, io.refreshDateAlign, io.refreshDateXpos, io.refreshDateYpos, io.refreshDateFontHeight,
                 io.refreshDateFont, io.refreshDateFormat, io.alarmUserAllow, io.smsUserAllow, io.sendSmsState, 0, io.viewOrder, io.valueType, io.dateValueFormatID, io.dateValueInput, io.dataValueCustomFormat);
        classDatabase.insert_AI_300(a);
    }

    @Override
    public int getServerID() {
        return io.serverID;
    }

    @Override
    public boolean hasModifiedParameters() {
        return hasModifySettings;
    }

    /**
     * Updates the order both in memory and in the database.
     */
    @Override
    public void setViewOrder(int order, ClassDatabase cdb) {
        io.viewOrder = order;
        cdb.update_AI_300_viewOrder(io.ID, io.viewOrder);
    }

    @Override
    public int getViewOrder() {
        return io.viewOrder;
    }

    /**
     * Two-tab dialog for editing alarm thresholds (tab 1) and email/SMS thresholds (tab 2). A tab
     * the user may not edit is hidden; when tab 1 is hidden, tab 2 is shown as active. OK saves
     * every enabled threshold and writes all four values to the database.
     */
    public void showUserSettingsDialog() {
        if (!hasModifySettings) return;
        final Dialog dialog = new Dialog(context_);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_user_settings_component);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        final TextView TV_tab1 = dialog.findViewById(R.id.TV_tab1);
        final TextView TV_tab2 = dialog.findViewById(R.id.TV_tab2);
        final ScrollView tab1 = dialog.findViewById(R.id.tab1);
        final ScrollView tab2 = dialog.findViewById(R.id.tab2);
        final RelativeLayout RL_change_high_alarm = dialog.findViewById(R.id.RL_change_high_alarm);
        final RelativeLayout RL_change_low_alarm = dialog.findViewById(R.id.RL_change_low_alarm);
        final RelativeLayout RL_change_high_sms = dialog.findViewById(R.id.RL_change_high_sms);
        final RelativeLayout RL_change_low_sms = dialog.findViewById(R.id.RL_change_low_sms);
        final EditText ET_alarm_high_value = dialog.findViewById(R.id.ET_alarm_high_value);
        final EditText ET_alarm_low_value = dialog.findViewById(R.id.ET_alarm_low_value);
        final EditText ET_sms_high_value = dialog.findViewById(R.id.ET_sms_high_value);
        final EditText ET_sms_low_value = dialog.findViewById(R.id.ET_sms_low_value);
        final TextView TV_symbol_info1 = dialog.findViewById(R.id.TV_symbol_info1);
        final TextView TV_symbol_info2 = dialog.findViewById(R.id.TV_symbol_info2);
        final TextView TV_symbol_info3 = dialog.findViewById(R.id.TV_symbol_info3);
        final TextView TV_symbol_info4 = dialog.findViewById(R.id.TV_symbol_info4);
        final ImageView IV_OK = dialog.findViewById(R.id.IV_OK);
        final Resources res = context_.getResources();
        TV_symbol_info1.setText(io.symbol);
        TV_symbol_info2.setText(io.symbol);
        TV_symbol_info3.setText(io.symbol);
        TV_symbol_info4.setText(io.symbol);


        boolean hasChanges;
        // && binds tighter than ||, so the alarm tab is editable only when alarmUserAllow is 1 and
        // at least one alarm switch is on.
        if (io.alarmUserAllow != 1 ||
                io.alarmSwitchHigh != 1 && io.alarmSwitchLow != 1) hasChanges = false;
        else hasChanges = true;
        if (hasChanges) {
            if (io.alarmSwitchHigh == 1) RL_change_high_alarm.setVisibility(View.VISIBLE);
            else RL_change_high_alarm.setVisibility(View.GONE);
            if (io.alarmSwitchLow == 1) RL_change_low_alarm.setVisibility(View.VISIBLE);
            else RL_change_low_alarm.setVisibility(View.GONE);
        } else {
            TV_tab1.setWidth(0);
            tab1.setVisibility(View.GONE);
            tab2.setVisibility(View.VISIBLE);
            TV_tab2.setBackgroundDrawable(res.getDrawable(R.drawable.border_background_tab_active));
            TV_tab2.setTextColor(res.getColor(R.color.textcolor_tab_active));
        }


        // The email/SMS tab needs smsUserAllow, sending by SMS or email turned on, and at least
        // one threshold direction enabled.
        if (io.smsUserAllow != 1 ||
                io.sendSmsState != 1 && io.sendEmailState != 1 ||
                io.off_to_on != 1 && io.on_to_off != 1) hasChanges = false;
        else hasChanges = true;
        if (hasChanges) {
            if (io.off_to_on == 1) RL_change_high_sms.setVisibility(View.VISIBLE);
            else RL_change_high_sms.setVisibility(View.GONE);
            if (io.on_to_off == 1) RL_change_low_sms.setVisibility(View.VISIBLE);
            else RL_change_low_sms.setVisibility(View.GONE);
        } else {
            TV_tab2.setVisibility(View.GONE);
            tab2.setVisibility(View.GONE);
        }


        TV_tab1.setOnTouchListener(PublicVoids.textViewTouchListener);
        TV_tab2.setOnTouchListener(PublicVoids.textViewTouchListener);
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
        // Fields are pre-filled with the stored thresholds as Java prints doubles, for example
        // "25.0".
        ET_alarm_high_value.setText("" + io.alarmHighValue);
        ET_alarm_low_value.setText("" + io.alarmLowValue);
        ET_sms_high_value.setText("" + io.valueHigher);
        ET_sms_low_value.setText("" + io.valueLower);

        IV_OK.setOnTouchListener(PublicVoids.imageViewTouchListener);
        IV_OK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Starting from the stored values means disabled thresholds go to the database
                // unchanged. An empty field is read as 0, text that fails to parse keeps the old
                // value, and parsing as float rounds to float precision before widening back to
                // double.
                double value_alarm_high = io.alarmHighValue, value_alarm_low = io.alarmLowValue;
                double value_sms_high = io.valueHigher, value_sms_low = io.valueLower;
                if (io.alarmSwitchHigh == 1) {
                    String text = ET_alarm_high_value.getText().toString().trim();
                    if (text.length() == 0) text = "0";
                    try {
                        value_alarm_high = Float.parseFloat(text);
                    } catch (NumberFormatException e) {
                    }
                    io.alarmHighValue = value_alarm_high;
                }
                if (io.alarmSwitchLow == 1) {
                    String text = ET_alarm_low_value.getText().toString().trim();
                    if (text.length() == 0) text = "0";
                    try {
                        value_alarm_low = Float.parseFloat(text);
                    } catch (NumberFormatException e) {
                    }
                    io.alarmLowValue = value_alarm_low;
                }

                if (io.off_to_on == 1) {
                    String text = ET_sms_high_value.getText().toString().trim();
                    if (text.length() == 0) text = "0";
                    try {
                        value_sms_high = Float.parseFloat(text);
                    } catch (NumberFormatException e) {
                    }
                    io.valueHigher = value_sms_high;
                }
                if (io.on_to_off == 1) {
                    String text = ET_sms_low_value.getText().toString().trim();
                    if (text.length() == 0) text = "0";
                    try {
                        value_sms_low = Float.parseFloat(text);
                    } catch (NumberFormatException e) {
                    }
                    io.valueLower = value_sms_low;
                }

                controller.update_AI_300_user_settings(io.ID, value_alarm_high, value_alarm_low, value_sms_high, value_sms_low);
                dialog.dismiss();
            }

        });
        dialog.show();
    }

    /**
     * Clones the record, moves it to the active panel and inserts it; on a positive ID it returns
     * a new gauge for the copy. It returns null when the insert gives no positive ID or cloning is
     * refused.
     */
    @Override
    public View cloneOfWidget(ClassDatabase classDatabase) {
        try {
            ClassComponentAnalogInput clone = (ClassComponentAnalogInput) io.clone();
            clone.panelID = ActivityMain.getActivePanelID();
            long id = classDatabase.insert_AI_300(clone);
            if (id > 0) {
                clone.ID = (int) id;

                CustomView_AI_301 v = new CustomView_AI_301(context_, clone);
                return v;
            }
        } catch (CloneNotSupportedException e) {
        }
        return null;
    }

    @Override
    public int getDatabaseID() {
        return io.ID;
    }

    @Override
    public void showSettingsWindow() {
        Class_IO_settings io_settings = new Class_IO_settings(context_);
        if (io.type == 303) io_settings.showDialog_AI_300_setting(this, io.type);
        else io_settings.showDialog_AI_300_settingBasic(this, io.type);
    }

    /**
     * Inclusive at both ends; when minValue is above maxValue no value is in range.
     */
    boolean isInRange(double value, double minValue, double maxValue) {
        return value <= maxValue & value >= minValue;

    }

}
