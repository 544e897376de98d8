/*
 * Shows the current time as a digital clock and drives one output pin from a weekly list of switch
 * times, with a manual mode as the alternative. setSettings loads and scales the bitmaps for the
 * chosen color set and computes the layout. getbackground caches the static parts, and onDraw
 * paints overlays and digits on top of that cache. A self-reposting one-second runnable fires the
 * pending program item (nextTimeToCheckClassItem) through sendCommand and then computes the next
 * one. lifePulse mirrors the pin and an optional disable pin, and touch input either drags the
 * widget in edit mode or works its buttons, where long presses open the program editor or switch
 * mode.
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
import android.graphics.Typeface;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.sql.Time;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;

/**
 * The widget's persistent state lives in io (position, size, color set, pins, program list, mode,
 * button timings). The fields below hold derived layout, decoded bitmaps, touch state and the
 * scheduling cursor, all rebuilt from io by setSettings and the scheduling helpers.
 */
@SuppressLint("ClickableViewAccessibility")
public class CustomView_progTimer extends CustomView_base implements View.OnClickListener {
    /**
     * In edit mode a touch released within this many milliseconds counts as a tap and opens the
     * settings dialog. A longer touch is treated only as a drag.
     */
    private static final int MAX_CLICK_DURATION = 300;
    //----------------------- STATIC arrays
    private static Integer timerFrameImages[]  = {R.drawable.timer_frame_gray_prog, R.drawable.timer_frame_dark_gray_prog, R.drawable.timer_frame_blue_prog , R.drawable.timer_frame_green_prog, R.drawable.timer_frame_red_prog };

    /**
     * Rows are indexed by io.colorSet, so the five rows match the five frames and text colors.
     * Column 0 is drawn while the program button is pressed and column 1 is part of the cached
     * background.
     */
    private static Integer timerButtonImages[][]= {{R.drawable.timer_button_gray_on_prog,R.drawable.timer_button_gray_off_prog},
            {R.drawable.timer_button_gray_on_prog,R.drawable.timer_button_gray_off_prog},
            {R.drawable.timer_button_gray_on_prog,R.drawable.timer_button_gray_off_prog},
            {R.drawable.timer_button_green_on_prog,R.drawable.timer_button_gray_off_prog},
            {R.drawable.timer_button_red_on_prog,R.drawable.timer_button_gray_off_prog}
    };

    /**
     * Same row and column layout as timerButtonImages, for the button face used when modeState is
     * 1.
     */
    private static Integer manualButtonImages[][]= {{R.drawable.timer_button_manual_gray_on,R.drawable.timer_button_manual_gray_off},
            {R.drawable.timer_button_manual_gray_on,R.drawable.timer_button_manual_gray_off},
            {R.drawable.timer_button_manual_gray_on,R.drawable.timer_button_manual_gray_off},
            {R.drawable.timer_button_manual_green_on,R.drawable.timer_button_manual_gray_off},
            {R.drawable.timer_button_manual_red_on,R.drawable.timer_button_manual_gray_off}
    };
    /**
     * Same layout for the mode button on the right side; column 1 is baked into the background and
     * column 0 is drawn on top while it is held.
     */
    private static Integer modeButtonImages[][]= {{R.drawable.timer_button_mode_gray_on,R.drawable.timer_button_mode_gray_off},
            {R.drawable.timer_button_mode_gray_on,R.drawable.timer_button_mode_gray_off},
            {R.drawable.timer_button_mode_gray_on,R.drawable.timer_button_mode_gray_off},
            {R.drawable.timer_button_mode_green_on,R.drawable.timer_button_mode_gray_off},
            {R.drawable.timer_button_mode_red_on,R.drawable.timer_button_mode_gray_off}
    };

    /**
     * Column 0 is the lit dot drawn when buttonValue is 1; column 1 is the unlit dot baked into
     * the background.
     */
    private static Integer timerDotImages[][]= {{R.drawable.timer_dot_gray_on,R.drawable.timer_dot_gray_off},
            {R.drawable.timer_dot_gray_on,R.drawable.timer_dot_gray_off},
            {R.drawable.timer_dot_gray_on,R.drawable.timer_dot_gray_off},
            {R.drawable.timer_dot_green_on,R.drawable.timer_dot_green_off},
            {R.drawable.timer_dot_red_on,R.drawable.timer_dot_red_off}
    };

    /**
     * Text color of the clock digits, one per color set, parsed in initPaints with
     * Color.parseColor.
     */
    private static String colorText[] = {"#0B2161","#000000","#0B0B3B","#0A2A0A","#2A0A0A"};

    /**
     * Decoded in setSettings and then scaled to the computed sizes. Any of them can be null after
     * an OutOfMemoryError, so most drawing calls check for null before use.
     */
    Bitmap bitmap_button_ON ;
    Bitmap bitmap_button_OFF ;
    Bitmap  bitmap_manual_on;
    Bitmap  bitmap_manual_off;
    Bitmap  bitmap_mode_on;
    Bitmap  bitmap_mode_off;
    Bitmap  bitmap_dot_off;
    Bitmap  bitmap_dot_on;
    Bitmap  bitmap_disabled_auto,bitmap_disabled_manual,bitmap_disabled_mode;
    Bitmap bitmapBackground;
    Resources res;
    /**
     * DX is io.size. DY follows from the frame's aspect ratio, so every position below scales with
     * the widget size.
     */
    int DX, DY;
    Bitmap bitmap_no_server;
    Bitmap bitmap_frame;
    /**
     * Pixel layout computed in setSettings: button_dx is the square size of the left and right
     * buttons, button_x and button_mode_x are their left edges, and button_y centers them
     * vertically.
     */
    double button_x = 0, button_y = 0, button_dx = 0,button_mode_x=0;
    double dot_x = 0, dot_y = 0, dot_dx = 0;
    /**
     * Right edges of the seconds, minutes and hours digit pairs, because the paint is
     * right-aligned after initPaints measures the text.
     */
    double minutesX,hoursX,secondsX;
    double textX,textY;
    public ClassComponentProgTimer io;
    private Paint nextTimePaint;
    private Paint paint;
    Paint paintFrame;
    int hours_,minutes_,seconds_;
    double minColonX,secColonX;
    int servertype = 0;
    private Context context_;
    /**
     * x0/y0 is the touch-down point inside the view; dX/dY is the snapped target position while
     * dragging.
     */
    private double x0, y0, dX, dY;
    /**
     * Current output state: onDraw lights the dot only when it equals 1, and sendCommand writes it
     * to the pin.
     */
    private double buttonValue = 0;
    /**
     * Set to -1 in onConnect and to 0 in onDisconnect, and updated after each send.
     */
    private double buttonValueOld = -1;
    /**
     * isDisabled becomes true when the disable pin reads 1. isDisabledOld lets lifePulse act only
     * on a change, rebuilding the background and resending the output.
     */
    boolean isDisabled = false, isDisabledOld = false;
    /**
     * Starts at a value that lifePulse never stores, because it maps that exact reading to 0. The
     * first disable-pin reading therefore always counts as a change and sets isDisabled and
     * isHidden.
     */
    double disabledValueOld = 0.0000001;
    int disabledServertype = 0;
    /**
     * True while the left button is held. It decides whether onDraw shows the pressed image and
     * whether the long-press runnable opens the program dialog.
     */
    boolean isPushed = false;
    long buttonLongClickTimeStart = 0;
    /**
     * Hold times in milliseconds, taken from io seconds in setSettings; for example 2 becomes
     * 2000.
     */
    int buttonLongClickTimeMax = 0;
    boolean isModePushed = false;
    long modeButtonLongClickTimeStart = 0;
    int modeButtonLongClickTimeMax = 0;
    /**
     * 0 lets the program drive the output through timeSec; 1 makes the left button switch the
     * output directly. It is toggled by a long press on the mode button and saved to the database.
     */
    int modeState = 0;
    /**
     * Time offered for a newly added program item, remembered from the last saved or edited item
     * so consecutive entries start near each other.
     */
    int  lastProgramHour=0,lastProgramMinute= 0,lastProgramSecond= 0;
    long timeOld=0;
    boolean drawFrame = false;
    /**
     * While true, taps on list rows show a hint instead of opening the item editor; the unlock
     * icon clears it.
     */
    boolean lockProgram=true;
    /**
     * The next program item to fire. Its time field holds the absolute moment in milliseconds,
     * stamped by getNextTimeToCheck.
     */
    ClassProgTimerProgramItem nextTimeToCheckClassItem = null;
    long lastCheckedTime = -1;
    String infoCommand = "",infoCommandDisabled="";
    /**
     * One handler delays longClickRunnable for both buttons. The post is cancelled on finger up,
     * on a second finger and on disconnect, so the runnable runs only for an unbroken hold.
     */
    private final Handler longClickHandler = new Handler();
    /**
     * Formats dates as day/month/year with 24-hour time.
     */
    @SuppressLint("SimpleDateFormat")
    private SimpleDateFormat TheDateTimeFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
    boolean activationOnStart = true;
    /**
     * Touch-down time in edit mode, used both for the drag start delay and for the tap-length test
     * on release.
     */
    long startClickTime = 0;

    /**
     * Orders program items by hour, minute and second so the stored and shown list is
     * chronological. Equal times compare as 0.
     */
    public static Comparator<ClassProgTimerProgramItem> programitemComparator = new Comparator<ClassProgTimerProgramItem>() {

        @Override
        public int compare(ClassProgTimerProgramItem lhs, ClassProgTimerProgramItem rhs) {
            // Hour decides first, minute only on equal hours and second only on equal hour and
            // minute. For example 08:59:00 sorts before 09:00:00 even though its minute is larger.
            if (lhs.hour > rhs.hour) return 1;
            if (lhs.hour < rhs.hour) return -1;
            if (lhs.minute > rhs.minute) return 1;
            if (lhs.minute < rhs.minute) return -1;
            if (lhs.second > rhs.second) return 1;
            if (lhs.second < rhs.second) return -1;
            return 0;
        }
    };


    /**
     * Builds the widget from its stored component, then starts the one-second tick and prepares
     * the info commands for its two pins.
     */
    public CustomView_progTimer(Context context11, final ClassComponentProgTimer io) {
        super(context11);
        // The view is kept clickable with an empty onClick; all real handling happens in
        // onTouchEvent.
        super.setClickable(true);
        setOnClickListener(this);
        this.io = io;
        this.context_ = context11;
        res = getResources();
        bitmap_no_server = BitmapFactory.decodeResource(res, R.drawable.icon_server_error);
        paintFrame = new Paint();
        paintFrame.setColor(Color.parseColor("#FFFFFF"));
        // Stroke width for the edit-mode border, converted from dp so it looks the same on every
        // screen density.
        paintFrame.setStrokeWidth(PublicVoids.dpToPx(ActivityMain.widgetEditFrameWidth));

        // modeState must be set before setSettings, because getbackground, called there, uses it
        // to choose between the program and manual button faces.
        this.modeState = io.mode;
        setSettings();
        timeOld = 0;


        // First post of the clock tick. timeSec reposts itself each run until onDestroy or
        // onDelete sets it to null.
        new Handler().postDelayed(timeSec, 1000);
        // The scheduling helpers and the dialogs call size() on the list, so an absent list is
        // replaced with an empty one. The tick's first run comes a second later.
        if (this.io.programList == null) this.io.programList = new ArrayList<ClassProgTimerProgramItem>();

        // Cached request strings for the output pin and the disable pin, returned by
        // getInfoCommand when those pins' server is polled.
        infoCommand = ActivityMain.getInfoCommandByPinMode(io.pinMode, io.pin);
        infoCommandDisabled = ActivityMain.getInfoCommandByPinMode(io.disabledPinMode, io.disabledPin);
    }


    /**
     * Rebuilds everything derived from io: position, server types, color-set bitmaps, size and
     * layout, paints, cached background, long-press times, visibility and accessibility text.
     */
    @Override
    public void setSettings() {
        setX((float) io.x);
        setY((float) io.y);
        // Looks up the server type for the output pin's server and, separately, for the disable
        // pin's server.
        ClassDatabase db = new ClassDatabase(context_);
        servertype = db.getServerType(io.serverID);
        disabledServertype = db.getServerType(io.disabledServerID);
        // Each decode has its own try, so running out of memory on one image leaves only that
        // bitmap null. The rest of the widget can still draw.
        try {
            bitmap_disabled_auto = BitmapFactory.decodeResource(res, R.drawable.timer_button_auto_disabled_gray);
        } catch (OutOfMemoryError e) {
            bitmap_disabled_auto = null;
        }
        try {
            bitmap_disabled_manual = BitmapFactory.decodeResource(res, R.drawable.timer_button_manual_disabled_gray);
        } catch (OutOfMemoryError e) {
            bitmap_disabled_manual = null;
        }
        try {
            bitmap_disabled_mode = BitmapFactory.decodeResource(res, R.drawable.timer_button_mode_disabled_gray);
        } catch (OutOfMemoryError e) {
            bitmap_disabled_mode = null;
        }
        try {
            // io.colorSet must be 0 to 4. Any other value throws ArrayIndexOutOfBoundsException,
            // which these OutOfMemoryError catches do not handle.
            bitmap_button_ON = BitmapFactory.decodeResource(res, timerButtonImages[io.colorSet][0]);
        } catch (OutOfMemoryError e) {
            bitmap_button_ON = null;
        }

        try {
            bitmap_button_OFF = BitmapFactory.decodeResource(res, timerButtonImages[io.colorSet][1]);
        } catch (OutOfMemoryError e) {
            bitmap_button_OFF = null;
        }

        try {
            bitmap_manual_on = BitmapFactory.decodeResource(res, manualButtonImages[io.colorSet][0]);
        } catch (OutOfMemoryError e) {
            bitmap_manual_on = null;
        }

        try {
            bitmap_manual_off = BitmapFactory.decodeResource(res, manualButtonImages[io.colorSet][1]);
        } catch (OutOfMemoryError e) {
            bitmap_manual_off = null;
        }

        try {
            bitmap_mode_on = BitmapFactory.decodeResource(res, modeButtonImages[io.colorSet][0]);
        } catch (OutOfMemoryError e) {
            bitmap_mode_on = null;
        }

        try {
            bitmap_mode_off = BitmapFactory.decodeResource(res, modeButtonImages[io.colorSet][1]);
        } catch (OutOfMemoryError e) {
            bitmap_mode_off = null;
        }

        try {
            bitmap_dot_on = BitmapFactory.decodeResource(res, timerDotImages[io.colorSet][0]);
        } catch (OutOfMemoryError e) {
            bitmap_dot_on = null;
        }

        try {
            bitmap_dot_off = BitmapFactory.decodeResource(res, timerDotImages[io.colorSet][1]);
        } catch (OutOfMemoryError e) {
            bitmap_dot_off = null;
        }


        try {
            bitmap_frame = BitmapFactory.decodeResource(res, timerFrameImages[io.colorSet]);
        } catch (OutOfMemoryError e) {
            bitmap_frame = null;
        }

        // Without a frame image the ratio stays 1, so the widget becomes square (DY equals DX).
        double width_height_ratio = 1;
        if (bitmap_frame != null) {
            width_height_ratio = (double) bitmap_frame.getWidth() / (double) bitmap_frame.getHeight();
        }

        // Example: io.size 300 with a 600x200 frame gives a ratio of 3, so DY is 100.
        DX = io.size;
        DY = (int) ((double) DX / width_height_ratio);
        int dx1 = DX, dy1 = DY;
        // Only the layout size is raised to the panel minimum. Drawing still uses DX by DY, so a
        // small widget sits in the top-left of a larger touch area.
        if (dx1 < ActivityMain.minViewDX) dx1 = ActivityMain.minViewDX;
        if (dy1 < ActivityMain.minViewDY) dy1 = ActivityMain.minViewDY;

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(dx1, dy1);
        setLayoutParams(layoutParams);

        drawFrame = false;
        // drawFrame is set when either layout dimension ends up at the minimum, whether it was
        // raised or was already exactly that size.
        if ((dx1 == ActivityMain.minViewDX) || (dy1 == ActivityMain.minViewDY)) {
            drawFrame = true;
        }

        // Worked example with DX 300 and DY 100: button_dx 75, button_x 15, button_y 12.5,
        // button_mode_x 237, dot_dx 20, dot_x 216, dot_y 40.
        button_dx = DY * 0.75;
        button_x = DX * 0.05;
        button_y = (DY - button_dx) / 2;

        button_mode_x = DX * 0.79;

        dot_dx = DY * 0.2;
        dot_x = DX * 0.72;
        dot_y = (DY - dot_dx) / 2;
        // All scaling shares one try. An OutOfMemoryError clears every button, dot and icon
        // bitmap, while the frame keeps whatever value it had reached.
        try {
            if (bitmap_frame != null) {
                bitmap_frame = Bitmap.createScaledBitmap(bitmap_frame, DX, DY, false);
            }
            if (bitmap_button_ON != null) {
                bitmap_button_ON = Bitmap.createScaledBitmap(bitmap_button_ON, (int) button_dx, (int) button_dx, false);
            }

            if (bitmap_button_OFF != null) {
                bitmap_button_OFF = Bitmap.createScaledBitmap(bitmap_button_OFF, (int) button_dx, (int) button_dx, false);
            }


            if (bitmap_manual_on != null) {
                bitmap_manual_on = Bitmap.createScaledBitmap(bitmap_manual_on, (int) button_dx, (int) button_dx, false);
            }

            if (bitmap_manual_off != null) {
                bitmap_manual_off = Bitmap.createScaledBitmap(bitmap_manual_off, (int) button_dx, (int) button_dx, false);
            }


            if (bitmap_mode_on != null) {
                bitmap_mode_on = Bitmap.createScaledBitmap(bitmap_mode_on, (int) button_dx, (int) button_dx, false);
            }

            if (bitmap_mode_off != null) {
                bitmap_mode_off = Bitmap.createScaledBitmap(bitmap_mode_off, (int) button_dx, (int) button_dx, false);
            }

            if (bitmap_dot_on != null) {
                bitmap_dot_on = Bitmap.createScaledBitmap(bitmap_dot_on, (int) dot_dx, (int) dot_dx, false);
            }

            if (bitmap_dot_off != null) {
                bitmap_dot_off = Bitmap.createScaledBitmap(bitmap_dot_off, (int) dot_dx, (int) dot_dx, false);
            }

            if (bitmap_no_server != null) {
                // The no-server icon is a square one third of DY high, drawn at the top-left
                // corner by onDraw.
                bitmap_no_server = Bitmap.createScaledBitmap(bitmap_no_server, DY / 3, DY / 3, false);
            }
            if (bitmap_disabled_auto != null) {
                bitmap_disabled_auto = Bitmap.createScaledBitmap(bitmap_disabled_auto, (int) button_dx, (int) button_dx, false);
            }
            if (bitmap_disabled_manual != null) {
                bitmap_disabled_manual = Bitmap.createScaledBitmap(bitmap_disabled_manual, (int) button_dx, (int) button_dx, false);
            }

            if (bitmap_disabled_mode != null) {
                bitmap_disabled_mode = Bitmap.createScaledBitmap(bitmap_disabled_mode, (int) button_dx, (int) button_dx, false);
            }


        } catch (OutOfMemoryError e) {
            bitmap_button_ON = null;
            bitmap_button_OFF = null;
            bitmap_manual_on = null;
            bitmap_manual_off = null;
            bitmap_mode_on = null;
            bitmap_mode_off = null;
            bitmap_dot_on = null;
            bitmap_dot_off = null;
            bitmap_no_server = null;
            bitmap_disabled_auto = null;
            bitmap_disabled_manual = null;
            bitmap_disabled_mode = null;
        }
        // Must run before getbackground, which draws the bitmaps with this paint.
        initPaints();

        try {
            bitmapBackground = getbackground();
        } catch (OutOfMemoryError e) {
            bitmapBackground = null;
        }

        // Seconds to milliseconds; for example a mode button time of 3 means holding for 3000 ms
        // toggles the mode.
        modeButtonLongClickTimeMax = io.modeButtonTime * 1000;//convert to millis
        buttonLongClickTimeMax = io.programButtonTime * 1000;//convert to millis

        // A hidden widget stays visible in edit mode so it can still be selected and moved.
        if (isHidden & !ActivityMain.editMode) setVisibility(INVISIBLE);
        else setVisibility(VISIBLE);

        // A null description is replaced with an empty string so the length test below cannot
        // fail. An empty description falls back to the generic spoken label.
        if (io.description == null) io.description = "";
        if (io.description.length() == 0) setContentDescription(res.getString(R.string.talkback_programmable_timer));
        else setContentDescription(io.description);
    }


    /**
     * Sizes the clock text from DY and places the three digit pairs from the measured width of
     * "00".
     */
    public void initPaints() {
        paint = new Paint();
        // Text height is DY/1.6; for example DY 100 gives a size of 62.5 px.
        paint.setTextSize((float) ((double) (DY) / 1.6));
        paint.setAntiAlias(true);
        paint.setTextAlign(Paint.Align.CENTER);
        textX = DX * 0.68;
        Rect bounds = new Rect();
        paint.getTextBounds("00", 0, 2, bounds);
        int height_ = bounds.height();
        // Baseline near the vertical middle: half of DY plus the digit height divided by 2.2.
        textY = DY / 2 + (double) height_ / 2.2;
        secondsX = textX;
        // Each pair sits 1.1 times the width of "00" left of the next, leaving a small gap between
        // hours, minutes and seconds.
        minutesX = secondsX - 1.1 * (double) bounds.width();
        hoursX = minutesX - 1.1 * (double) bounds.width();

        // A monospaced font from the app assets, so every digit has the same width and the pairs
        // do not shift as the time changes.
        Typeface font = Typeface.createFromAsset(context_.getAssets(), "fonts/digital-7 (mono).ttf");
        paint.setTypeface(font);
        paint.setColor(Color.parseColor(colorText[io.colorSet]));
        // Switching to right alignment after measuring makes hoursX, minutesX and secondsX the
        // right edges of their pairs.
        paint.setTextAlign(Paint.Align.RIGHT);

        // Smaller gray paint, a quarter of DY high.
        nextTimePaint = new Paint();
        nextTimePaint.setColor(Color.parseColor("#444444"));
        nextTimePaint.setStrokeWidth(1);
        nextTimePaint.setTextSize(DY / 4);
        nextTimePaint.setAntiAlias(true);

    }


    /**
     * Composes a DX by DY bitmap holding every part that changes only with modeState or
     * isDisabled. It must be rebuilt after either changes, as lifePulse, longClickRunnable and
     * setSettings do.
     */
    public Bitmap getbackground() {
        Bitmap bitmap = Bitmap.createBitmap(DX, DY, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        if (bitmap_frame != null)
            canvas.drawBitmap(bitmap_frame, 0, 0, paint);

        // The disabled branch uses the gray disabled images for both buttons and shows the unlit
        // dot.
        if (isDisabled) {
            canvas.drawBitmap(bitmap_disabled_mode, (float) button_mode_x, (float) button_y, paint);
            if (modeState == 0) {
                canvas.drawBitmap(bitmap_disabled_auto, (float) button_x, (float) button_y, paint);
            } else {
                canvas.drawBitmap(bitmap_disabled_manual, (float) button_x, (float) button_y, paint);
            }
            if (bitmap_dot_off != null)
                canvas.drawBitmap(bitmap_dot_off, (float) dot_x, (float) dot_y, paint);
        } else {
            if (bitmap_mode_off != null) {
                canvas.drawBitmap(bitmap_mode_off, (float) button_mode_x, (float) button_y, paint);
            }
            // The left button shows the program face in mode 0 and the manual face in mode 1.
            if (modeState == 0) {
                if (bitmap_button_OFF != null) {
                    canvas.drawBitmap(bitmap_button_OFF, (float) button_x, (float) button_y, paint);
                }
            } else {
                if (bitmap_manual_off != null) {
                    canvas.drawBitmap(bitmap_manual_off, (float) button_x, (float) button_y, paint);
                }
            }

            if (bitmap_dot_off != null)
                canvas.drawBitmap(bitmap_dot_off, (float) dot_x, (float) dot_y, paint);
        }
        return bitmap;
    }


    /**
     * Paints the cached background, then the overlays that depend on press and output state, then
     * the live clock digits and the edit-mode border. It is redrawn at least each second by
     * timeSec.
     */
    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        try {
            if (bitmapBackground != null) {
                canvas.drawBitmap(bitmapBackground, 0, 0, null);
            }


            // Pressed images appear only while the widget is enabled, matching onTouchEvent, which
            // ignores touches when disabled.
            if (!isDisabled) {
                if ((isPushed) & (modeState == 0) & (bitmap_button_ON != null)) {
                    canvas.drawBitmap(bitmap_button_ON, (float) button_x, (float) button_y, paint);
                } else if ((isPushed) & (modeState == 1) & (bitmap_manual_on != null)) {
                    canvas.drawBitmap(bitmap_manual_on, (float) button_x, (float) button_y, paint);
                }
                if ((isModePushed) && (bitmap_mode_on != null)) {
                    canvas.drawBitmap(bitmap_mode_on, (float) button_mode_x, (float) button_y, paint);
                }
            }

            // The lit dot covers the unlit one from the background only when buttonValue is
            // exactly 1.
            if ((buttonValue == 1) && (bitmap_dot_on != null)) {
                canvas.drawBitmap(bitmap_dot_on, (float) dot_x, (float) dot_y, paint);
            }

            // Local hour, minute and second of the device clock, read through java.sql.Time's
            // getters.
            Time time = new Time(System.currentTimeMillis());
            int hours = time.getHours(), minutes = time.getMinutes(), sec = time.getSeconds();

            String text = "";
            // Seconds and minutes are padded to two digits but hours are not, so 9:05:03 draws as
            // "9", "05" and "03".
            if (sec < 10) {
                text += "0";
            }
            text += sec;
            canvas.drawText(text, (float) secondsX, (float) textY, paint);

            text = "";
            if (minutes < 10) {
                text += "0";
            }
            text += minutes;
            canvas.drawText(text, (float) minutesX, (float) textY, paint);
            text = "" + hours;
            canvas.drawText(text, (float) hoursX, (float) textY, paint);


            // A server ID below 1 means no server is assigned (clearServer sets -1), so the
            // warning icon covers the top-left corner.
            if ((io.serverID < 1) && (bitmap_no_server != null))
                canvas.drawBitmap(bitmap_no_server, 0, 0, paint);

            if (ActivityMain.editMode) {
                // The widget's index among the panel's children is compared with the selected
                // index, and the border turns red when they match.
                RelativeLayout panel_ = (RelativeLayout) getParent();
                int id = panel_.indexOfChild(this);
                if (ActivityMain.selectedView == id) {
                    paintFrame.setColor(Color.parseColor("#FF0000"));
                } else {
                    paintFrame.setColor(Color.parseColor("#FFFFFF"));
                }
                // Right and bottom lines are drawn at width-1 and height-1 so they fall inside the
                // view.
                canvas.drawLine(0, 0, getWidth(), 0, paintFrame);
                canvas.drawLine(getWidth() - 1, 0, getWidth() - 1, getHeight() - 1, paintFrame);
                canvas.drawLine(0, getHeight() - 1, getWidth() - 1, getHeight() - 1, paintFrame);
                canvas.drawLine(0, 0, 0, getHeight(), paintFrame);
            }
        } catch (Exception e) {
        }
    }




    /**
     * In edit mode every touch is consumed for selecting, dragging and opening settings. Otherwise
     * touches reach the buttons only while not disabled, and the result comes from the base class.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (ActivityMain.editMode) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Dragging starts only after CustomView_base.startMoveDelay ms have passed
                    // since this moment, so a quick tap does not move the widget.
                    startClickTime = Calendar.getInstance().getTimeInMillis();
                    if (!isPushed) {
                        isPushed = true;
                    }
                    x0 = event.getX();
                    y0 = event.getY();
                    ActivityMain.setSelectedView(this);
                    break;
                case MotionEvent.ACTION_MOVE:
                    long startMoveDelay_ = Calendar.getInstance().getTimeInMillis() - startClickTime;
                    if (startMoveDelay_ > CustomView_base.startMoveDelay) {
                        // New position equals the current position plus the finger's offset from
                        // the touch-down point.
                        dX = getX() + event.getX() - x0;
                        dY = getY() + event.getY() - y0;
                        // snap to the grid
                        dX=  (int)  (  (dX/ ActivityMain.gridSize) )* ActivityMain.gridSize;
                        dY=  (int)  (  (dY/ ActivityMain.gridSize) )* ActivityMain.gridSize;

                        // Left and top are clamped to 0 and the right edge to the parent's width,
                        // snapped down to the grid. The bottom is not clamped; the panel height is
                        // recalculated on release instead.
                        if (dX < 0) dX = 0;
                        if (dX + getWidth() > ((View) getParent()).getWidth()) {
                            dX = ((((View) getParent()).getWidth() - getWidth()) / ActivityMain.gridSize) * ActivityMain.gridSize;
                        }
                        if (dY < 0) dY = 0;

                        io.x = dX;
                        io.y = dY;
                        // Duration 0 moves the view at once, and io.x/io.y already hold the
                        // position for saving on release.
                        animate().x((float) dX).y((float) dY).setDuration(0).start();
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    ActivityMain.reCalculatePanelHeight(-1);
                    ClassDatabase db_ = new ClassDatabase(context_);
                    // The final position is saved on every release, even after a tap.
                    db_.updateProgTimerPosition(io.ID, getX(), getY());
                    long clickDuration = Calendar.getInstance().getTimeInMillis() - startClickTime;
                    isPushed = false;
                    // A release within MAX_CLICK_DURATION counts as a tap and opens the settings
                    // dialog.
                    if (clickDuration < MAX_CLICK_DURATION) {
                        Class_IO_settings io_settings = new Class_IO_settings(context_);
                        io_settings.showDialogProgTimer_setting(this);
                    }
                    break;
            }
            // Stops the enclosing scroll container from taking over the gesture, so vertical drags
            // move the widget instead of scrolling.
            ActivityMain.SV_panels.requestDisallowInterceptTouchEvent(true);
            return true;
        } else {
            if (!isDisabled) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // The left part up to the end of the program button and the area right of
                        // button_mode_x are active. A touch between them does nothing.
                        if (event.getX() < button_x + button_dx) {
                            isPushed = true;
                            buttonLongClickTimeStart = System.currentTimeMillis();
                            invalidate();
                            // Holding longer than buttonLongClickTimeMax runs longClickRunnable,
                            // which opens the program dialog in automatic mode.
                            longClickHandler.postDelayed(longClickRunnable, buttonLongClickTimeMax);
                            // In manual mode the press switches the output at once: buttonType 0
                            // toggles between 0 and 1, and any other type sets 1 here and 0 on
                            // release, acting as a momentary button.
                            if (modeState == 1) {
                                if (io.buttonType == 0) {
                                    if (buttonValue == 1) buttonValue = 0;
                                    else buttonValue = 1;
                                    sendCommand();
                                } else {
                                    buttonValue = 1;
                                    sendCommand();
                                }
                            }
                        } else if (event.getX() > button_mode_x) {
                            isModePushed = true;
                            // Holding the mode button for modeButtonLongClickTimeMax toggles the
                            // mode in longClickRunnable.
                            longClickHandler.postDelayed(longClickRunnable, modeButtonLongClickTimeMax);
                            modeButtonLongClickTimeStart = System.currentTimeMillis();
                            invalidate();
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        break;
                    case MotionEvent.ACTION_POINTER_DOWN:
                        // A second finger cancels a pending long press, so multi-touch never opens
                        // the dialog or switches mode.
                        longClickHandler.removeCallbacks(longClickRunnable);
                        break;
                    case MotionEvent.ACTION_POINTER_UP:
                        longClickHandler.removeCallbacks(longClickRunnable);
                        break;
                    case MotionEvent.ACTION_UP:
                        // Releasing before the hold time cancels the delayed runnable, so a short
                        // press on either button only gives visual feedback, or the manual
                        // switching above.
                        longClickHandler.removeCallbacks(longClickRunnable);
                        if (isModePushed) {
                            isModePushed = false;
                            invalidate();
                        }
                        if (isPushed) {
                            // Ends the momentary press: for buttonType 1 in manual mode the output
                            // returns to 0 when the finger lifts.
                            if ((modeState == 1) & (io.buttonType == 1)) {
                                buttonValue = 0;
                                sendCommand();
                            }
                            isPushed = false;
                            invalidate();
                        }
                        break;
                }
            }
        }
        return super.onTouchEvent(event);
    }



    /**
     * Writes buttonValue to the output pin through ActivityMain.setPinValue. Modes 100 and 1001
     * send the value unchanged, while modes 300, 500 and 1002 round it first; for example 0.6 is
     * sent as 1. For any other pin mode nothing is sent, but buttonValueOld is still updated.
     */
    private void sendCommand() {
        String command = "";
        double value_;
        switch (io.pinMode) {
            case 100:
                command = ActivityMain.doubleToString(buttonValue);
                ActivityMain.setPinValue(io.serverID, io.pinMode, io.pin, buttonValue, command);
                break;
            case 300:
            case 500:
                value_ = Math.round(buttonValue);
                command = ActivityMain.doubleToString(value_);
                ActivityMain.setPinValue(io.serverID, io.pinMode, io.pin, value_, command);
                break;
            case 1001:
                command = ActivityMain.doubleToString(buttonValue);
                ActivityMain.setPinValue(io.serverID, io.pinMode, io.pin, buttonValue, command);
                break;
            case 1002:
                value_ = Math.round(buttonValue);
                command = ActivityMain.doubleToString(value_);
                ActivityMain.setPinValue(io.serverID, io.pinMode, io.pin, value_, command);
                break;
        }
        buttonValueOld = buttonValue;
    }


    /**
     * Returns the event of the pending item once its stamped time has passed and today's weekday
     * is enabled for it, and -1 otherwise or when the list is empty or no item is pending. days is
     * indexed by DAY_OF_WEEK-1, so index 0 is Sunday.
     */
    private int  getTimeEvent() {
        boolean validator_1 = io.programList.size() > 0;
        boolean validator_2 = nextTimeToCheckClassItem != null;
        int event = -1;
        if (validator_1 & validator_2) {
            long timeNow = System.currentTimeMillis();
            if (timeNow >= nextTimeToCheckClassItem.time) {
                Calendar calendar = Calendar.getInstance();
                int day = calendar.get(Calendar.DAY_OF_WEEK);
                if (nextTimeToCheckClassItem.days[day - 1] == 1) {
                    event = nextTimeToCheckClassItem.event;
                }

            }
            lastCheckedTime = timeNow;
        }
        return event;
    }

    /**
     * Searches one day (theDay 0 is Sunday) for the earliest enabled item strictly after the given
     * time. Example: items at 07:00 and 19:00, time now 12:00:00 (43200 s): 07:00 (25200) is not
     * later, 19:00 (68400) wins. An item at exactly the given second is not returned, so an item
     * that has just fired is not picked again.
     */
    private ClassProgTimerProgramItem getNextTimeOfDay(int theDay, int hour, int minute, int second) {
        long nowSeconds = hour * 3600 + minute * 60 + second;
        long bestSeconds = 24 * 60 * 60;
        ClassProgTimerProgramItem result = null;
        for (int i = 0; i < io.programList.size(); i++) {
            ClassProgTimerProgramItem item = io.programList.get(i);
            if (item.days[theDay] == 1) {
                long itemSeconds = item.hour * 3600 + item.minute * 60 + item.second;
                // A candidate must lie strictly after the current second and earlier than the best
                // found so far; bestSeconds starts at 86400, one past the last second of a day, so
                // any valid time of day can win.
                if ((itemSeconds > nowSeconds) & (itemSeconds < bestSeconds)) {
                    result = item;
                    bestSeconds = itemSeconds;
                }
            }
        }
        // If bestSeconds still holds 86400, no item on this day lies later than now, and the caller
        // then searches the following days.
        if (bestSeconds >= (24 * 3600)) result = null;
        return result;
    }


    /**
     * Returns the earliest item enabled on the given day index (0 = Sunday), or null if none is.
     * bestSeconds of -1 marks "nothing found yet", so an item at 00:00:00 (value 0) can still be chosen.
     */
    private ClassProgTimerProgramItem getFirstTimeOfDay(int theDay) {
        ClassProgTimerProgramItem result = null;
        long bestSeconds = -1;
        for (int i = 0; i < io.programList.size(); i++) {
            ClassProgTimerProgramItem item = io.programList.get(i);
            if (item.days[theDay] == 1) {
                long itemSeconds = item.hour * 3600 + item.minute * 60 + item.second;
                // Strict comparison keeps the first item in list order when two items share the
                // earliest time.
                if ((bestSeconds == -1) || (bestSeconds > itemSeconds)) {
                    result = item;
                    bestSeconds = itemSeconds;
                }
            }
        }

        return result;
    }


    /**
     * Finds the next item to fire and writes its absolute time in milliseconds into the item's
     * time field. It looks at the rest of today first, then the first item of each following day,
     * for up to seven days. It returns null when the list is empty or no item has any day enabled.
     */
    private ClassProgTimerProgramItem getNextTimeToCheck() {
        if (io.programList.size() == 0) return null;
        ClassProgTimerProgramItem result = null;
        Calendar calendar = Calendar.getInstance();
        int day = calendar.get(Calendar.DAY_OF_WEEK);  // 1-SUNDAY , 2-MONDAY ...  7-SATURDAY

        // Calendar.DAY_OF_WEEK runs from 1 (Sunday) to 7, so day-1 gives the 0-based index used by
        // item.days.
        result = getNextTimeOfDay(day - 1, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND));

        if (result != null) {
            calendar.set(Calendar.HOUR_OF_DAY, result.hour);
            calendar.set(Calendar.MINUTE, result.minute);
            calendar.set(Calendar.SECOND, result.second);
            calendar.set(Calendar.MILLISECOND, 0);
            result.time = calendar.getTimeInMillis();
        } else {     // go to next day
            // Each step advances the calendar date by one day while day wraps from 7 to 1.
            // Example: on Friday (6) after its last item, the loop checks days 7, 1, 2, 3, 4, 5
            // and finally 6 again. That seventh step finds Friday's first item exactly one week
            // ahead.
            for (int i = 0; (i < 7) & (result == null); i++) {
                day++;
                calendar.add(Calendar.DAY_OF_WEEK, 1); //add one day at every loop
                if (day > 7) day = 1;

                // On a later day any enabled item counts, so the earliest one of that day is taken
                // regardless of the current time.
                result = getFirstTimeOfDay(day - 1);
                if (result != null) {
                    calendar.set(Calendar.HOUR_OF_DAY, result.hour);
                    calendar.set(Calendar.MINUTE, result.minute);
                    calendar.set(Calendar.SECOND, result.second);
                    calendar.set(Calendar.MILLISECOND, 0);
                    result.time = calendar.getTimeInMillis();
                }
            }
        }
        return result;
    }


    /**
     * Returns the latest item on the given day that lies strictly before the given time, or null.
     * bestSeconds starts at -1 so that an item at 00:00:00 (value 0) can still be chosen.
     */
    private ClassProgTimerProgramItem getPreviousTimeOfDay(int theDay, int hour, int minute, int second) {
        long nowSeconds = hour * 3600 + minute * 60 + second;
        long bestSeconds = -1;
        ClassProgTimerProgramItem result = null;
        for (int i = 0; i < io.programList.size(); i++) {
            ClassProgTimerProgramItem item = io.programList.get(i);
            if (item.days[theDay] == 1) {
                long itemSeconds = item.hour * 3600 + item.minute * 60 + item.second;
                // An item at exactly the current second does not count as previous.
                if ((itemSeconds < nowSeconds) & (itemSeconds > bestSeconds)) {
                    result = item;
                    bestSeconds = itemSeconds;
                }
            }
        }
        // bestSeconds still at -1 means no item that day lies before now, and the caller then
        // searches earlier days.
        if (bestSeconds < 0) result = null;
        return result;
    }


    /**
     * Returns the latest item enabled on the given day index, or null. bestSeconds of 86400 marks
     * "nothing found yet", since no time of day reaches that value.
     */
    private ClassProgTimerProgramItem getLastTimeOfDay(int theDay) {
        ClassProgTimerProgramItem result = null;
        long bestSeconds = 24 * 60 * 60;
        for (int i = 0; i < io.programList.size(); i++) {
            ClassProgTimerProgramItem item = io.programList.get(i);
            if (item.days[theDay] == 1) {
                long itemSeconds = item.hour * 3600 + item.minute * 60 + item.second;
                // Strict comparison keeps the first item in list order when two items share the
                // latest time.
                if ((bestSeconds == (24 * 60 * 60)) || (bestSeconds < itemSeconds)) {
                    result = item;
                    bestSeconds = itemSeconds;
                }
            }
        }

        return result;
    }


    /**
     * Mirror of getNextTimeToCheck: the latest item before now today, otherwise the last item of
     * each earlier day, for up to seven days back. Like it, it writes the found moment into the
     * item's own time field. Its event is used to restore the output after connecting or after
     * being re-enabled.
     */
    private ClassProgTimerProgramItem getPreviousTimeToCheck() {
        if (io.programList.size() == 0) return null;
        ClassProgTimerProgramItem result = null;
        Calendar calendar = Calendar.getInstance();
        int day = calendar.get(Calendar.DAY_OF_WEEK);  // 1-SUNDAY , 2-MONDAY ...  7-SATURDAY

        result = getPreviousTimeOfDay(day - 1, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND));

        if (result != null) {
            calendar.set(Calendar.HOUR_OF_DAY, result.hour);
            calendar.set(Calendar.MINUTE, result.minute);
            calendar.set(Calendar.SECOND, result.second);
            calendar.set(Calendar.MILLISECOND, 0);
            result.time = calendar.getTimeInMillis();
        } else {     // go to previous day
            for (int i = 0; (i < 7) & (result == null); i++) {
                // Steps the date back a day per loop while day wraps from 1 to 7. The seventh step
                // reaches the same weekday one week earlier.
                day--;
                calendar.add(Calendar.DAY_OF_WEEK, -1); //subtract one day at every loop
                if (day < 1) day = 7;
                result = getLastTimeOfDay(day - 1);
                if (result != null) {
                    calendar.set(Calendar.HOUR_OF_DAY, result.hour);
                    calendar.set(Calendar.MINUTE, result.minute);
                    calendar.set(Calendar.SECOND, result.second);
                    calendar.set(Calendar.MILLISECOND, 0);
                    result.time = calendar.getTimeInMillis();
                }
            }
        }
        return result;
    }

    //----------------------------------------------------------------------------------------------------
    // panel widget Override methods
    //----------------------------------------------------------------------------------------------------



    @Override
    public void lifePulse() {
        // Mirrors the pin's current value into buttonValue. A reading of exactly 0.0000001 is
        // treated as 0.
        double  valueNew = ActivityMain.getPinValue(io.serverID, io.pinMode, io.pin);
        if (valueNew == 0.0000001) valueNew = 0;

        // The widget redraws only when the value changes, so a steady pin costs no repaint.
        if (valueNew != buttonValue) {
            buttonValue = valueNew;
            invalidate();
            buttonValueOld = buttonValue;
        }

        // A negative disable pin mode means no disable pin is configured, and isDisabled then
        // keeps its last value.
        if (io.disabledPinMode >= 0) {
            double valueDisabled = ActivityMain.getPinValue(io.disabledServerID, io.disabledPinMode, io.disabledPin);
            if (valueDisabled == 0.0000001) valueDisabled = 0;

            if (valueDisabled != disabledValueOld) {
                disabledValueOld = valueDisabled;

                // Reading 1 disables the widget and reading 2 hides it (outside edit mode). Any
                // other value enables and shows it; for example 2 leaves it enabled but invisible.
                if (disabledValueOld == 1) {
                    isDisabled = true;
                } else {
                    isDisabled = false;
                }

                if (disabledValueOld == 2) {
                    isHidden = true;
                } else {
                    isHidden = false;
                }

                if (isHidden & !ActivityMain.editMode) setVisibility(INVISIBLE);
                else setVisibility(VISIBLE);


            }
        }

        // On an enable or disable change the background is rebuilt, because the button images
        // differ. Re-enabling in automatic mode takes the event of the last item that has passed;
        // disabling forces the output to 0. The new value is sent when a pin is set.
        if (isDisabledOld != isDisabled) {
            isDisabledOld = isDisabled;
            try {
                bitmapBackground = getbackground();
            } catch (OutOfMemoryError e) {
                bitmapBackground = null;
            }
            invalidate();

            if (!isDisabled) {
                if (modeState == 0) {
                    ClassProgTimerProgramItem pItem =getPreviousTimeToCheck();
                    if(pItem!=null) buttonValue = pItem.event;
                }
            } else {
                buttonValue = 0;
            }

            if (io.pin >= 0) {
                sendCommand();
                invalidate();
            }
        }

    }

    /**
     * After a connection, the pending item is recomputed and, in automatic mode while not disabled,
     * the output is set to the state of the last item that has passed, so the device matches the
     * schedule without waiting for the next event.
     */
    @Override
    public void onConnect() {
        timeOld = 0;
        buttonValueOld = -1;
        // The pending item is stamped first, then the previous one, whose event sets the output.
        nextTimeToCheckClassItem = getNextTimeToCheck();
        ClassProgTimerProgramItem pItem =getPreviousTimeToCheck();
        if((pItem!=null) && (modeState == 0) && (!isDisabled)){
            buttonValue = pItem.event;
            if (io.pin >= 0) {
                sendCommand();
                invalidate();
            }
        }

    }


    /**
     * One-second tick: redraws the clock and, when the server exists and the widget is in
     * automatic mode and enabled, fires the pending item if it is due. The pending item advances
     * only after an event fires, so each due item is sent once and then replaced by the next.
     */
    public Runnable timeSec = new Runnable() {
        @Override
        public void run() {
            invalidate();
            if ((ActivityMain.getServerByID(io.serverID) != null) & (modeState == 0) & (!isDisabled)) {
                // A due event becomes the output value, and the next pending item is computed
                // before sending.
                int timeEvent = getTimeEvent();
                if (timeEvent != -1) {
                    buttonValue = timeEvent;
                    nextTimeToCheckClassItem = getNextTimeToCheck();
                    if (io.pin >= 0) {
                        sendCommand();
                        invalidate();
                    }
                }

            }
            // Reposts itself on a new Handler. Once onDestroy or onDelete sets timeSec to null,
            // the run already queued ends without reposting, which stops the tick.
            if (timeSec != null) new Handler().postDelayed(timeSec, 1000);

        }
    };


    @Override
    public void onDisconnect(int disconnectServerID) {
        longClickHandler.removeCallbacks(longClickRunnable);
        if ((disconnectServerID == 0) || (disconnectServerID == io.serverID)) {
            buttonValueOld = 0;
            invalidate();
        }
    }


    @Override
    public void onDestroy() {
        // Nulling timeSec stops the clock tick after its next run; see the repost check in
        // timeSec.
        super.onDestroy();
        timeSec = null;
    }


   /**
    * Left empty on purpose: taps are handled in onTouchEvent, and this listener only keeps the
    * view clickable.
    */
   @Override
    public void onClick(View view) {
    }


    /**
     * Runs only after an unbroken hold. A held mode button toggles modeState, rebuilds the
     * background for the other button face and saves the mode. A held program button in automatic
     * mode releases the button and opens the program dialog; in manual mode the press was already
     * handled on touch-down.
     */
    public Runnable longClickRunnable = new Runnable() {
        @Override
        public void run() {

            if (isModePushed) {
                if (modeState == 1) {
                    modeState = 0;
                } else {
                    modeState = 1;
                }
                isModePushed = false;
                try {
                    bitmapBackground = getbackground();
                } catch (OutOfMemoryError e) {
                    bitmapBackground = null;
                }
                ClassDatabase db = new ClassDatabase(context_);
                db.updateProgTimerMode(io.ID, modeState);
                invalidate();
            }
            if ((isPushed)&(modeState==0)) {
                isPushed = false;
                invalidate();
                showProgramDialog();
            }
        }
    };


    /**
     * Deletes the database row, removes the view from its panel and stops the clock tick.
     */
    @Override
    public void onDelete() {
        ClassDatabase db = new ClassDatabase(context_);
        db.deleteProgTimer(io.ID);
        RelativeLayout panel_ = (RelativeLayout) getParent();
        panel_.removeView(this);
        timeSec = null;
    }


    /**
     * Returns the request strings whose server matches the polled server ID, or null when none
     * matches. If the output pin and the disable pin share the server, both strings are returned.
     */
    @Override
    public ArrayList<String> getInfoCommand(int pinToCheckServerID, int pinToCheckType) {
        ArrayList<String> commands_ = new ArrayList<>();
        if (pinToCheckServerID == io.serverID) {
            if (infoCommand.length() > 0) {
                commands_.add(infoCommand);
            }
        }
        if (pinToCheckServerID == io.disabledServerID) {
            if (infoCommandDisabled.length()> 0) {
                commands_.add(infoCommandDisabled);
            }
        }
        if (commands_.size() > 0) {
            return commands_;
        } else return null;
    }




    @Override  // Must remove the serverToClear stored in this component
    public boolean clearServer(int serverToClear, int deleteCategory) {
        //deleteCategory  0=delete only the ID   1= delete the server
        if (serverToClear == io.serverID) {
            // A server ID of -1 makes onDraw show the no-server icon. With deleteCategory 0 the
            // widget stays and false is returned; otherwise the widget is deleted and removed from
            // its panel, and true tells the caller it is gone.
            io.serverID = -1;
            ClassDatabase db = new ClassDatabase(context_);
            db.clearProgTimerServerID(io.ID);
            if (deleteCategory == 0) {
                db.clearProgTimerServerID(io.ID);
                return false;
            } else {
                db.deleteProgTimer(io.ID);
                onDelete();
                return true;
            }
        } else return false;
    }

    @Override  // must return the serverID of the component.
    public int getServerID() {
        return io.serverID;
    }

    //----------------------------------------------------------------------------------------------------
    // END  -  methods for panel widget
    //----------------------------------------------------------------------------------------------------

    public void showProgramDialog() {

        // Builds the program list dialog. A day spinner filters the list (position 0 shows all
        // days, 1 to 7 the single days), rows open the item editor, and icons add, unlock or
        // delete all items. A non-empty program starts locked until the unlock icon is tapped.
        final  Dialog dialog = new Dialog(context_);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_timer_program);
        final ImageView IV_add = (ImageView) dialog.findViewById(R.id.IV_add);
        final ImageView IV_unlock = (ImageView) dialog.findViewById(R.id.IV_unlock);
        final ImageView IV_delAll = (ImageView) dialog.findViewById(R.id.IV_delAll);
        final ListView LV_list = (ListView) dialog.findViewById(R.id.LV_list);
        final Spinner SP_days = (Spinner) dialog.findViewById(R.id.SP_days);

        IV_add.setOnTouchListener(PublicVoids.imageViewTouchListener);
        IV_unlock.setOnTouchListener(PublicVoids.imageViewTouchListener);


        // For type 0 the day filter is hidden; the item editor also disables day toggles for this
        // type, so such programs apply to all days.
        if(io.type==0) SP_days.setVisibility(android.view.View.GONE);


        // Only a non-empty program is locked. An empty one opens ready for adding, with the unlock
        // icon hidden.
        lockProgram=true;
        if(io.programList.size()==0){
            lockProgram=false;
            IV_unlock.setVisibility(View.INVISIBLE);
        }
        if(lockProgram) IV_add.setVisibility(View.INVISIBLE);

        // Spinner entries: "all days" first, then the week day names. This makes spinner position
        // p match days[p-1] in getProgramAdapter and the item editor.
        String week_days_[] = res.getStringArray(R.array.days);
        ArrayList<String> spinnerList = new ArrayList<>();
        spinnerList.add(res.getString(R.string.prog_all_days));
        for(String day_ : week_days_)spinnerList.add(day_);

        ListAdapterText listAdapterText = new ListAdapterText(context_,spinnerList);
        SP_days.setAdapter(listAdapterText);
        SP_days.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                // Picking a day rebuilds the list adapter filtered to that day.
                LV_list.setAdapter(getProgramAdapter(position) );
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {    }
        });


         LV_list.setAdapter(getProgramAdapter(0) );
         LV_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
              @Override
              public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                  // The filtered adapters hold the same item objects as io.programList, so indexOf
                  // turns the visible row back into its index in the full list.
                  if(lockProgram){
                      PublicVoids.showToast(context_,res.getString(R.string.prog_unlock_intro));
                  }else   showDialogProgramItem(LV_list,io.programList.indexOf(parent.getItemAtPosition(position)),SP_days) ;
              }
          });

        IV_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Index -1 tells showDialogProgramItem to create a new item instead of editing
                // one.
                showDialogProgramItem(LV_list,-1,SP_days) ;
            }
        });



        IV_unlock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlocking reveals the add and delete-all icons and lets rows open the editor
                // until the dialog is reopened.
                IV_unlock.setVisibility(View.INVISIBLE);
                IV_add.setVisibility(View.VISIBLE);
                IV_delAll.setVisibility(View.VISIBLE);
                lockProgram =false;
            }
        });



        IV_delAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty program has nothing to delete, so no confirmation is shown.
                if(io.programList.size()==0) return;
                final  Dialog dialog_yes_no = new Dialog(context_);
                dialog_yes_no.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog_yes_no.setContentView(R.layout.dialog_info_yes_no);
                TextView TV_body = (TextView) dialog_yes_no.findViewById(R.id.body);
                TV_body.setText(res.getString(R.string.prog_time_delete_all_program));
                final TextView TV_YES = (TextView) dialog_yes_no.findViewById(R.id.TV_YES);
                TextView TV_NO = (TextView) dialog_yes_no.findViewById(R.id.TV_NO);
                TV_YES.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // After clearing, the empty list is saved and the pending item is
                        // recomputed, which gives null, so timeSec fires nothing until items are
                        // added.
                        io.programList.clear();
                        ((BaseAdapter) LV_list.getAdapter()).notifyDataSetChanged();
                        ClassDatabase db=new ClassDatabase(context_);
                        db.updateProgTimerProgram(io.ID,io.programList);
                        nextTimeToCheckClassItem = getNextTimeToCheck();
                        dialog_yes_no.dismiss();
                    }
                });
                TV_NO.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog_yes_no.dismiss();
                    }
                });
                dialog_yes_no.show();
            }
        });


        dialog.show();
    }


    /**
     * Edits a working copy of an item. A new item (index -1) starts at the last saved time with
     * event 0 and all days, or only the day chosen in the spinner. OK enforces at least one day
     * and no clash, then adds or updates, sorts, saves, refreshes the list and recomputes the
     * pending item. Delete asks for confirmation first.
     */
    private  void showDialogProgramItem(final ListView listView,final int index,final Spinner dSpinner){
        ClassProgTimerProgramItem programItem = null;
        if(index==-1){
            if(lastProgramHour==-1){
                Calendar calendar = Calendar.getInstance();
                lastProgramHour=calendar.get(Calendar.HOUR_OF_DAY);
                lastProgramHour=calendar.get(Calendar.MINUTE);
                lastProgramHour=calendar.get(Calendar.SECOND);
            }
            int days[]={1,1,1,1,1,1,1} ;
            int position = dSpinner.getSelectedItemPosition();
            // Positions 1 to 7 select one day; for example position 3 gives days {0,0,1,0,0,0,0}.
            // Position 0 keeps all seven days.
            if((position>0)&(position<8)) {
                int day_ = position - 1;
                for (int ii = 0; ii < 7; ii++) {
                    if (ii == day_) days[ii] = 1;
                    else days[ii] = 0;
                }
            }


            // New items start with event 0, so the off choice is highlighted until on is tapped.
            programItem = new ClassProgTimerProgramItem(lastProgramHour,lastProgramMinute, lastProgramSecond,0,days);

        }else{

            if(index >= io.programList.size() ){
                PublicVoids.showToast(context_,"Error");
            }else {
                ClassProgTimerProgramItem temp = io.programList.get(index);
                // Copies hour, minute, second and event into a new holder, so the list item keeps
                // its time until OK copies the edits back.
                programItem=  new ClassProgTimerProgramItem( temp.hour,temp.minute, temp.second,temp.event,temp.days);
            }
        }

        final  Dialog dialog_item= new Dialog(context_);
        dialog_item.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog_item.setContentView(R.layout.dialog_timer_program_item);
        dialog_item.setCanceledOnTouchOutside(false);

        ImageView IV_OK= (ImageView) dialog_item.findViewById(R.id.IV_OK);
        ImageView IV_del= (ImageView) dialog_item.findViewById(R.id.IV_del);
        final TextView TV_time= (TextView) dialog_item.findViewById(R.id.TV_time);
        final TextView TV_off= (TextView) dialog_item.findViewById(R.id.TV_off);
        final TextView TV_on= (TextView) dialog_item.findViewById(R.id.TV_on);
        final TextView TV_week_day_1= (TextView) dialog_item.findViewById(R.id.TV_week_day_1);
        final TextView TV_week_day_2= (TextView) dialog_item.findViewById(R.id.TV_week_day_2);
        final TextView TV_week_day_3= (TextView) dialog_item.findViewById(R.id.TV_week_day_3);
        final TextView TV_week_day_4= (TextView) dialog_item.findViewById(R.id.TV_week_day_4);
        final TextView TV_week_day_5= (TextView) dialog_item.findViewById(R.id.TV_week_day_5);
        final TextView TV_week_day_6= (TextView) dialog_item.findViewById(R.id.TV_week_day_6);
        final TextView TV_week_day_7= (TextView) dialog_item.findViewById(R.id.TV_week_day_7);



        // Type 0 disables the day toggles, so new items keep the seven days set above.
        if(io.type==0) {
            TV_week_day_1.setEnabled(false);
            TV_week_day_2.setEnabled(false);
            TV_week_day_3.setEnabled(false);
            TV_week_day_4.setEnabled(false);
            TV_week_day_5.setEnabled(false);
            TV_week_day_6.setEnabled(false);
            TV_week_day_7.setEnabled(false);
        }

        // The delete icon is shown only when editing an existing item.
        if(index!=-1)IV_del.setVisibility(View.VISIBLE);
        final ClassProgTimerProgramItem programItemHolder = programItem;

        //----------------------------------------------
        TV_time.setText(  String.format("%02d", programItemHolder.hour)+":"+String.format("%02d", programItemHolder.minute)+":"+String.format("%02d", programItemHolder.second));

        // The highlighted choice reflects the holder's event: 0 highlights off, any other value
        // highlights on.
        if(programItemHolder.event==0){
            TV_on.setBackgroundResource(R.drawable.border_background_disable);
            TV_off.setBackgroundResource(R.drawable.border_background_enable);
        }else{
            TV_on.setBackgroundResource(R.drawable.border_background_enable);
            TV_off.setBackgroundResource(R.drawable.border_background_disable);
        }
        //----------------------------------------------
        if(programItemHolder.days[0]==0){
            TV_week_day_1.setBackgroundResource(R.drawable.border_background_disable);
        } else{
            TV_week_day_1.setBackgroundResource(R.drawable.border_background_enable);
        }

        if(programItemHolder.days[1]==0){
            TV_week_day_2.setBackgroundResource(R.drawable.border_background_disable);
        } else{
            TV_week_day_2.setBackgroundResource(R.drawable.border_background_enable);
        }

        if(programItemHolder.days[2]==0){
            TV_week_day_3.setBackgroundResource(R.drawable.border_background_disable);
        } else{
            TV_week_day_3.setBackgroundResource(R.drawable.border_background_enable);
        }

        if(programItemHolder.days[3]==0){
            TV_week_day_4.setBackgroundResource(R.drawable.border_background_disable);
        } else{
            TV_week_day_4.setBackgroundResource(R.drawable.border_background_enable);
        }

        if(programItemHolder.days[4]==0){
            TV_week_day_5.setBackgroundResource(R.drawable.border_background_disable);
        } else{
            TV_week_day_5.setBackgroundResource(R.drawable.border_background_enable);
        }

        if(programItemHolder.days[5]==0){
            TV_week_day_6.setBackgroundResource(R.drawable.border_background_disable);
        } else{
            TV_week_day_6.setBackgroundResource(R.drawable.border_background_enable);
        }

        if(programItemHolder.days[6]==0){
            TV_week_day_7.setBackgroundResource(R.drawable.border_background_disable);
        } else{
            TV_week_day_7.setBackgroundResource(R.drawable.border_background_enable);
        }
        //----------------------------------------------

        IV_OK.setOnTouchListener(PublicVoids.imageViewTouchListener);
        IV_del.setOnTouchListener(PublicVoids.imageViewTouchListener);
        TV_time.setOnTouchListener(PublicVoids.textViewTouchListener);
        TV_on.setOnTouchListener(PublicVoids.textViewTouchListener);
        TV_off.setOnTouchListener(PublicVoids.textViewTouchListener);
        TV_week_day_1.setOnTouchListener(PublicVoids.textViewTouchListener);
        TV_week_day_2.setOnTouchListener(PublicVoids.textViewTouchListener);
        TV_week_day_3.setOnTouchListener(PublicVoids.textViewTouchListener);
        TV_week_day_4.setOnTouchListener(PublicVoids.textViewTouchListener);
        TV_week_day_5.setOnTouchListener(PublicVoids.textViewTouchListener);
        TV_week_day_6.setOnTouchListener(PublicVoids.textViewTouchListener);
        TV_week_day_7.setOnTouchListener(PublicVoids.textViewTouchListener);


        TV_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // The picked time goes only into the holder and the label; nothing is saved until
               // OK.
               MyTimePickerDialog alert_time= new MyTimePickerDialog(context_, new MyTimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int hour, int minute, int second) {
                        programItemHolder.hour=hour;
                        programItemHolder.minute=minute;
                        programItemHolder.second=second;
                        TV_time.setText( String.format("%02d", programItemHolder.hour )+":"+String.format("%02d", programItemHolder.minute)+":"+String.format("%02d", programItemHolder.second));
                    }
                },programItemHolder.hour ,programItemHolder.minute,programItemHolder.second, true);
                alert_time.show();
            }
        });

        TV_off.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                programItemHolder.event=0;
                TV_on.setBackgroundResource(R.drawable.border_background_disable);
                TV_off.setBackgroundResource(R.drawable.border_background_enable);
            }
        });

        TV_on.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                programItemHolder.event=1;
                TV_on.setBackgroundResource(R.drawable.border_background_enable);
                TV_off.setBackgroundResource(R.drawable.border_background_disable);
            }
        });




        // One shared listener maps each day view to its index, TV_week_day_1 to days[0] through
        // TV_week_day_7 to days[6]. It flips that day and repaints its highlight.
        View.OnClickListener weekClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id= v.getId();
                switch (id){
                    case R.id.TV_week_day_1:
                        if(programItemHolder.days[0]==1) programItemHolder.days[0]=0;
                        else   programItemHolder.days[0]=1;
                        if(programItemHolder.days[0]==0){
                            TV_week_day_1.setBackgroundResource(R.drawable.border_background_disable);
                        } else{
                            TV_week_day_1.setBackgroundResource(R.drawable.border_background_enable);
                        }
                    break;
                    case R.id.TV_week_day_2:
                        if(programItemHolder.days[1]==1) programItemHolder.days[1]=0;
                        else   programItemHolder.days[1]=1;
                        if(programItemHolder.days[1]==0){
                            TV_week_day_2.setBackgroundResource(R.drawable.border_background_disable);
                        } else{
                            TV_week_day_2.setBackgroundResource(R.drawable.border_background_enable);
                        }
                        break;
                    case R.id.TV_week_day_3:
                        if(programItemHolder.days[2]==1) programItemHolder.days[2]=0;
                        else   programItemHolder.days[2]=1;
                        if(programItemHolder.days[2]==0){
                            TV_week_day_3.setBackgroundResource(R.drawable.border_background_disable);
                        } else{
                            TV_week_day_3.setBackgroundResource(R.drawable.border_background_enable);
                        }
                        break;
                    case R.id.TV_week_day_4:
                        if(programItemHolder.days[3]==1) programItemHolder.days[3]=0;
                        else   programItemHolder.days[3]=1;
                        if(programItemHolder.days[3]==0){
                            TV_week_day_4.setBackgroundResource(R.drawable.border_background_disable);
                        } else{
                            TV_week_day_4.setBackgroundResource(R.drawable.border_background_enable);
                        }
                        break;
                    case R.id.TV_week_day_5:
                        if(programItemHolder.days[4]==1) programItemHolder.days[4]=0;
                        else   programItemHolder.days[4]=1;
                        if(programItemHolder.days[4]==0){
                            TV_week_day_5.setBackgroundResource(R.drawable.border_background_disable);
                        } else{
                            TV_week_day_5.setBackgroundResource(R.drawable.border_background_enable);
                        }
                        break;
                    case R.id.TV_week_day_6:
                        if(programItemHolder.days[5]==1) programItemHolder.days[5]=0;
                        else   programItemHolder.days[5]=1;
                        if(programItemHolder.days[5]==0){
                            TV_week_day_6.setBackgroundResource(R.drawable.border_background_disable);
                        } else{
                            TV_week_day_6.setBackgroundResource(R.drawable.border_background_enable);
                        }
                        break;
                    case R.id.TV_week_day_7:
                        if(programItemHolder.days[6]==1) programItemHolder.days[6]=0;
                        else   programItemHolder.days[6]=1;
                        if(programItemHolder.days[6]==0){
                            TV_week_day_7.setBackgroundResource(R.drawable.border_background_disable);
                        } else{
                            TV_week_day_7.setBackgroundResource(R.drawable.border_background_enable);
                        }
                        break;
                }
            }
        };
        TV_week_day_1.setOnClickListener(weekClickListener);
        TV_week_day_2.setOnClickListener(weekClickListener);
        TV_week_day_3.setOnClickListener(weekClickListener);
        TV_week_day_4.setOnClickListener(weekClickListener);
        TV_week_day_5.setOnClickListener(weekClickListener);
        TV_week_day_6.setOnClickListener(weekClickListener);
        TV_week_day_7.setOnClickListener(weekClickListener);
        //----------------------------------------------

        IV_OK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An item with no day selected could never fire, so OK is refused with a message.
                boolean isDaySelected=false;
                for(int i=0;i<7;i++) {
                    if(programItemHolder.days[i] ==1 ) isDaySelected=true;
                }
                if(!isDaySelected){
                    PublicVoids.showInfoDialog(context_,res.getString(R.string.prog_no_day));
                    return;
                }

                if(index==-1) {

                    // A new item clashes when another has the same hour, minute and second and
                    // shares at least one day. Example: with 08:00:00 on Monday saved, 08:00:00 on
                    // Monday and Tuesday is refused, while 08:00:00 on Tuesday alone is accepted.
                    boolean timeExist =false;
                    for (int i=0;(i<io.programList.size())&(!timeExist);i++) {
                        ClassProgTimerProgramItem pItem = io.programList.get(i);
                        boolean timeOK = (programItemHolder.hour == pItem.hour) & (programItemHolder.minute == pItem.minute) & (programItemHolder.second == pItem.second);
                        if(timeOK) {
                            for (int ii = 0; ii < 7; ii++) {
                                if ((programItemHolder.days[ii] == 1)&(pItem.days[ii] == 1)){
                                    timeExist = true;
                                }
                            }
                        }
                    }
                    if(timeExist) {
                        PublicVoids.showInfoDialog(context_,res.getString(R.string.prog_time_exist));
                    }else {
                        // The holder itself becomes the list entry, and its time is remembered as
                        // the start for the next new item.
                        io.programList.add(programItemHolder);
                        lastProgramHour=programItemHolder.hour ;
                        lastProgramMinute=programItemHolder.minute;
                        lastProgramSecond=programItemHolder.second;

                        // Sorting keeps the list and its display chronological. The scheduling
                        // helpers scan every item, so order matters to them only when times are
                        // equal.
                        Collections.sort(io.programList, programitemComparator);

                        ClassDatabase db=new ClassDatabase(context_);
                        db.updateProgTimerProgram(io.ID,io.programList);
                        // The spinner keeps its day only if the new item includes it, otherwise it
                        // falls back to all days. Example: with position 2 selected and days[1]
                        // off, the list switches to position 0.
                        int selectedDay=dSpinner.getSelectedItemPosition();
                        if(selectedDay>0) {
                            if(programItemHolder.days[selectedDay-1]!=1) selectedDay=0;
                        }
                        dSpinner.setSelection(selectedDay);
                        // A fresh adapter is needed because a filtered adapter holds a copy of the
                        // list that would not show the added item.
                        listView.setAdapter(getProgramAdapter(selectedDay));
                        ((BaseAdapter)listView.getAdapter()).notifyDataSetChanged();

                        dialog_item.dismiss();
                        nextTimeToCheckClassItem = getNextTimeToCheck();
                    }

                }else{


                        boolean timeExist =false;
                        for (int i=0;(i<io.programList.size())&(!timeExist);i++) {
                            // The item being edited is skipped, so saving it with its own
                            // unchanged time does not clash with itself.
                            if(i!=index){
                                ClassProgTimerProgramItem pItem = io.programList.get(i);
                                boolean timeOK = (programItemHolder.hour == pItem.hour) & (programItemHolder.minute == pItem.minute) & (programItemHolder.second == pItem.second);
                                if(timeOK) {
                                    for (int ii = 0; ii < 7; ii++) {
                                        if ((programItemHolder.days[ii] == 1)&(pItem.days[ii] == 1)){
                                            timeExist = true;
                                        }
                                    }
                                }
                            }
                        }
                        if(timeExist) {
                            PublicVoids.showInfoDialog(context_,res.getString(R.string.prog_time_exist));
                        }else {


                    // Fields are copied into the existing object instead of replacing it, so every
                    // list and adapter holding that object sees the change.
                    ClassProgTimerProgramItem item_ = io.programList.get(index);
                    //-------------------------
                    item_.days =programItemHolder.days;
                    item_.hour =programItemHolder.hour;
                    item_.minute =programItemHolder.minute;
                    item_.second =programItemHolder.second;
                    item_.event =programItemHolder.event;
                    //--------------------------
                    lastProgramHour=item_.hour ;
                    lastProgramMinute=item_.minute;
                    lastProgramSecond=item_.second;


                    Collections.sort(io.programList, programitemComparator);
                    ClassDatabase db=new ClassDatabase(context_);
                    db.updateProgTimerProgram(io.ID,io.programList);
                    ((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
                    dialog_item.dismiss();
                    nextTimeToCheckClassItem = getNextTimeToCheck();
                }
            }}
        });
        //----------------------------------------------


        IV_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final  Dialog dialog_yes_no = new Dialog(context_);
                dialog_yes_no.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog_yes_no.setContentView(R.layout.dialog_info_yes_no);
                TextView TV_body = (TextView) dialog_yes_no.findViewById(R.id.body);
                String message = String.format("%02d", programItemHolder.hour)+":"+String.format("%02d", programItemHolder.minute)+":"+String.format("%02d", programItemHolder.second)+"\n"+res.getString(R.string.prog_time_delete);
                TV_body.setText(message);
                final TextView TV_YES = (TextView) dialog_yes_no.findViewById(R.id.TV_YES);
                TextView TV_NO = (TextView) dialog_yes_no.findViewById(R.id.TV_NO);
                TV_YES.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The index is checked again before removing, since the list may have
                        // changed while the dialogs were open.
                        if((index>=0)&(index < io.programList.size() ) ) {
                            io.programList.remove(index);
                            ClassDatabase db=new ClassDatabase(context_);
                            db.updateProgTimerProgram(io.ID,io.programList);
                            // The same spinner fallback as after adding, judged by the deleted
                            // item's days.
                            int selectedDay=dSpinner.getSelectedItemPosition();
                            if(selectedDay>0) {
                                if(programItemHolder.days[selectedDay-1]!=1) selectedDay=0;
                            }
                            dSpinner.setSelection(selectedDay);
                            listView.setAdapter(getProgramAdapter(selectedDay));
                            ((BaseAdapter)listView.getAdapter()).notifyDataSetChanged();
                            nextTimeToCheckClassItem = getNextTimeToCheck();
                        }
                        dialog_yes_no.dismiss();
                        dialog_item.dismiss();
                    }
                });
                TV_NO.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog_yes_no.dismiss();
                    }
                });
                dialog_yes_no.show();
            }
        });
        //----------------------------------------------
        dialog_item.show();
    }

   /**
    * Position 0 returns an adapter over io.programList itself, so notifyDataSetChanged shows later
    * edits. Positions 1 to 7 build a new list of the items enabled on day position-1, a snapshot
    * that must be rebuilt after adds and deletes.
    */
   private ListAdapterTimerprogram getProgramAdapter(int selectedDay){
       if(selectedDay==0) return  new ListAdapterTimerprogram(context_,io.programList);
       ArrayList<ClassProgTimerProgramItem> list =new ArrayList<>();
       for(int i=0;i<io.programList.size();i++){
           ClassProgTimerProgramItem pItem =io.programList.get(i);
           if(pItem.days[selectedDay-1]==1){
               list.add(pItem);
           }
       }
       return new ListAdapterTimerprogram(context_,list);

   }






    /**
     * Inserts a copy of this widget into the given database. It keeps type, position, size, color
     * set, program list, button type and times, mode, description and view order from io, and
     * passes fixed literals for the other constructor arguments.
     */
    @Override
    public void saveToPanel(ClassDatabase dataBase) {
        //===============  RESET SOME VALUES FOR SPECIAL VIEWS ===================
        ClassComponentProgTimer clone =new  ClassComponentProgTimer(-1,0,"",io.type,io.x,io.y,io.size,io.colorSet,
                0,
                "",0,0,1,
                io.programList,-1,0,
                io.buttonType,io.programButtonTime,io.modeButtonTime,io.mode,
                io.description,io.viewOrder,1);
        //=========================================================================
        dataBase.insertProgTimerComponent(clone);
    }

    /**
     * Clones io, moves the clone to the active panel and inserts it. The new row ID goes into the
     * clone, which backs a new view. Null is returned when the insert gives no positive ID or
     * cloning is not supported.
     */
    @Override
    public View cloneOfWidget(ClassDatabase dataBase) {
        try {
            ClassComponentProgTimer clone =( ClassComponentProgTimer) this.io.clone();
            clone.panelID=ActivityMain.getActivePanelID();
            long newInsertID = dataBase.insertProgTimerComponent(clone);
            if(newInsertID>0){
                clone.ID=(int)newInsertID;
                View view = new CustomView_progTimer(context_,clone);
                return view;
            }
        } catch (CloneNotSupportedException e) {
        }
        return null;
    }


    @Override
    public void setViewOrder(int order, ClassDatabase dataBase) {
        // The new order is kept in io and saved at once, so getViewOrder and the database agree.
        io.viewOrder=order;
        dataBase.updateProgTimerComponent_viewOrder(io.ID,io.viewOrder);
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
        // Opens the same settings dialog as a short tap in edit mode.
        Class_IO_settings settings = new Class_IO_settings(context_);
        settings.showDialogProgTimer_setting(this);
    }

    @Override
    public int getType() {
        return 1001;
    }
}
