/*
 * Shows one live numeric reading as text on a panel, redraws it as new values arrive and acts on
 * them. setSettings turns the stored component record into sizes, paints, scaled frame bitmaps and
 * formats, and onDraw paints from those cached pieces plus instrumentValue. lifePulse pulls the
 * latest value for the bound server and pin; on each change it updates min/max tracking, sends
 * email and alarm notices once per threshold crossing, and runs the command rules, which can write
 * to other pins. onConnect resets that state so the first value after a connection counts as a
 * fresh start. In edit mode touches drag, snap and save the view; otherwise taps open the min/max
 * or user-settings dialogs.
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
 * A clickable view that registers itself as its own click listener, so plain taps outside edit
 * mode arrive in onClick while onTouchEvent takes over completely in edit mode.
 */
@SuppressLint("ClickableViewAccessibility")
public class CustomView_AI_300 extends CustomView_base implements View.OnClickListener {
    /**
     * Drawn width and height in pixels, set in setSettings from io.sizeX and io.sizeY (or the
     * frame's aspect ratio) and never below 8; the layout itself may be larger than this.
     */
    private int DX;
    private int DY;
    private Paint paintFrame;
    private Bitmap frame1;
    private Bitmap frame2;
    private Bitmap frame3;
    private Bitmap bmpBackground;

    /**
     * Paint for the value text; its color is only assigned inside getbackground, so setSettings
     * must call that before any draw.
     */
    Paint paint;
    Paint paintDate;
    /**
     * Text anchor in pixels: textX is a fraction of DX, textY a baseline adjusted so the glyph box
     * is centred on the chosen fraction of DY.
     */
    int textX;
    int textY;
    int dateX;
    int dateY;
    /**
     * Side length of the square edit icon, at most 20 dp and never wider or taller than the drawn
     * area.
     */
    int modifyIconDX;
    int modifyIconDY;
    public ClassComponentAnalogInput io;
    ClassServer currentServer;

    /**
     * Touch-down position inside the view (x0, y0) and the snapped target position of the view in
     * its parent (dX, dY) while dragging.
     */
    private double x0;
    private double y0;
    private double dX;
    private double dY;
    private Context context_;
    /**
     * Starts at the same 1e-07 marker that lifePulse treats as "no value yet", so nothing is shown
     * or tracked until a real reading arrives.
     */
    private ClassValueUnit displayedValueUnit = new ClassValueUnit(1e-07, 0);
    private Bitmap bitmap_no_server;
    private Bitmap modifyIcon;
    /**
     * Formatter for time-type values; stays null when a custom pattern fails to parse, which makes
     * getTimeString return "ERROR".
     */
    private SimpleDateFormat valueTimeDateFormat;

    String contentDescription;

    /**
     * Full-scale raw reading; raised to 4095 in setSettings when the server reports the STM32
     * board ID.
     */
    int analogMaxrange = 1023;
    ClassDatabase controller;
    long dateOfLastSendSMS_1 = 0;
    long dateOfLastSendSMS_2 = 0;
    long dateOfLastSendEmail_1 = 0; //date of last email send -> used for delay off to on condition
    long dateOfLastSendEmail_2 = 0; //date of last email send -> used for delay on to off condition
    /**
     * 1e-07 marks an empty min or max; getMinMaxValue replaces it with the first reading and
     * showMinMaxDialog leaves the field blank while it is set.
     */
    double minDisplayedValue = 1e-07;
    double maxDisplayedValue = 1e-07;
    /**
     * Times of the current min and max, taken from the reading's date, or the current clock after
     * a reset.
     */
    private long maxValueTime = 0;
    private long minValueTime = 0;

    int servertype = 0;
    boolean drawFrame = false; // true when the view has been enlarged to the minimum view size
    /**
     * Insets, in pixels, at which the second and third frame layers sit inside the first;
     * recomputed from DY in setSettings.
     */
    double borderDX = 10;
    double borderDX2 = 10;
    private long timeToReadValue = 0;

    /**
     * True while a value announcement is pending, so the content description is rewritten at most
     * once per 5 seconds.
     */
    boolean isTalkActive = false;
    boolean showDate = false;
    boolean sendCommandPerSeconds = false;
    private SimpleDateFormat instrumentDateFormat;

    /**
     * Places the view at the stored coordinates and loads the two fixed icons before setSettings
     * scales them; an out-of-memory decode leaves an icon null rather than failing construction.
     */
    public CustomView_AI_300(Context context, ClassComponentAnalogInput io) {
        super(context);
        super.setClickable(true);
        this.setOnClickListener(this);

        this.io = io;
        context_ = context;

        // Database helper used for server lookups and for saving position, view order, user
        // thresholds and deletions.
        controller = new ClassDatabase(context_);

        setX((float) io.x);
        setY((float) io.y);
        // Min and max times start at creation time so the dialog has sensible times before the
        // first reset.
        timeToReadValue = Calendar.getInstance().getTimeInMillis();
        maxValueTime = minValueTime = timeToReadValue;

        try {
            bitmap_no_server = BitmapFactory.decodeResource(context_.getResources(), R.drawable.icon_server_error);
        } catch (OutOfMemoryError ignored) {
            bitmap_no_server = null;
        }
        try {
            modifyIcon = BitmapFactory.decodeResource(context_.getResources(), R.drawable.modify_icon);
        } catch (OutOfMemoryError ignored) {
            modifyIcon = null;
        }

        // Must run last because it reads the loaded icons and io to build every cached drawing
        // object.
        setSettings();
    }

    /**
     * Rebuilds all cached layout and drawing state from io; callable again after settings change.
     * The order matters: sizes first, then paints, then scaled bitmaps, then getbackground, which
     * needs both the bitmaps and the paint.
     */
    @Override
    public void setSettings() {
        setX((float) io.x);
        setY((float) io.y);

        // The server record supplies its type and board ID; with no matching server the previous
        // values are kept.
        currentServer = controller.getOneServer(io.serverID); // get server to find boardID
        if (currentServer != null) {
            servertype = currentServer.type;
            if (currentServer.boardID == ClassArduinoBoardSettings.STM32_BOARD_ID) analogMaxrange = 4095;
        }

        Resources resources = context_.getResources();

        DX = io.sizeX;

        frame1 = null;
        frame2 = null;
        frame3 = null;
        // Without a background image, io.border picks a row of three frame drawables (border 1
        // uses row 0); border 0 means no frame. A background image replaces the frames entirely.
        if (io.backgroundImage == null) {
            DY = io.sizeY;
            if (io.border > 0) {
                try {
                    frame1 = BitmapFactory.decodeResource(resources, ClassImages.valueDisplayframes[io.border - 1][0]);
                } catch (OutOfMemoryError ignored) {
                    frame1 = null;
                }
                try {
                    frame2 = BitmapFactory.decodeResource(resources, ClassImages.valueDisplayframes[io.border - 1][1]);
                } catch (OutOfMemoryError ignored) {
                    frame2 = null;
                }
                try {
                    frame3 = BitmapFactory.decodeResource(resources, ClassImages.valueDisplayframes[io.border - 1][2]);
                } catch (OutOfMemoryError ignored) {
                    frame3 = null;
                }
            }
        } else {
            frame1 = io.backgroundImage;
            frame2 = null;
            frame3 = null;
        }

        // A zero height means "keep the frame's aspect ratio", e.g. sizeX 200 with a 400x100 frame
        // gives DY = 200 * 0.25 = 50.
        if (io.sizeY == 0 && frame1 != null) {
            int hh = frame1.getHeight();
            int ww = frame1.getWidth();
            DY = (int) (io.sizeX * ((double) hh / (double) ww));
        } else DY = io.sizeY;

        // Floors keep later divisions and scaled bitmaps away from zero or tiny sizes.
        if (DX < 8) DX = 8;
        if (DY < 8) DY = 8;

        // The layout box is enlarged to the app's minimum view size so small views stay touchable,
        // while drawing still uses DX and DY.
        int bDX = DX;
        int bDY = DY;
        if (bDX < ActivityMain.minViewDX) bDX = ActivityMain.minViewDX;
        if (bDY < ActivityMain.minViewDY) bDY = ActivityMain.minViewDY;
        this.setLayoutParams(new RelativeLayout.LayoutParams(bDX, bDY));
        // Set whenever either layout dimension equals the minimum, including when the requested
        // size happened to match it exactly.
        if (bDX == ActivityMain.minViewDX || bDY == ActivityMain.minViewDY) drawFrame = true;
        else drawFrame = false;

        // Insets grow with height but are clamped to between 1 pixel and 6 or 8 dp; e.g. DY 50
        // gives 6.0 and 7.5 before the dp caps apply.
        borderDX = 0.12 * DY;
        borderDX2 = 0.15 * DY;

        if (borderDX < 1) borderDX = 1;
        if (borderDX2 < 1) borderDX2 = 1;

        int maxBorderSize = PublicVoids.dpToPx(6);
        int maxBorderSize2 = PublicVoids.dpToPx(8);
        if (borderDX > maxBorderSize) borderDX = maxBorderSize;
        if (borderDX2 > maxBorderSize2) borderDX2 = maxBorderSize2;

        paintFrame = new Paint();
        paintFrame.setColor(Color.parseColor("#FFFFFF"));
        paintFrame.setStrokeWidth(PublicVoids.dpToPx(ActivityMain.widgetEditFrameWidth));


        paintDate = new Paint();
        // Date text height is a fraction of DY, so the date scales with the view.
        paintDate.setTextSize((float)(DY * io.refreshDateFontHeight));
        paintDate.setAntiAlias(true);
        paintDate.setStyle(Paint.Style.FILL);

        // Font ID 0 means the default digital font.
        int refreshDateFontID=io.refreshDateFont;
        if(refreshDateFontID==0) refreshDateFontID= ClassSelectorFont.fontID_Digital ;
        Typeface custom_font = ClassSelectorFont.getFontByID(context_,refreshDateFontID,0);

        paintDate.setTypeface(custom_font);
        // 1 is left, 0 centre, 2 right; any other value keeps the Paint's default alignment.
        switch (io.refreshDateAlign) {
            case 1:
                paintDate.setTextAlign(Paint.Align.LEFT);
                break;
            case 0:
                paintDate.setTextAlign(Paint.Align.CENTER);
                break;
            case 2:
                paintDate.setTextAlign(Paint.Align.RIGHT);
                break;
        }
        paintDate.setColor(io.refreshDateColor);
        Rect bounds = new Rect();
        paintDate.getTextBounds("0g", 0, 2, bounds);
        dateX = (int) (io.refreshDateXpos*DX);
        // Measuring "0g" covers both ascender and descender; adding half the box height and
        // subtracting its bottom puts the box midpoint at refreshDateYpos * DY.
        dateY = (int) (io.refreshDateYpos * DY + bounds.height() / 2f - bounds.bottom );




        paint = new Paint();
        paint.setTextSize((float) (DY * io.fontHeightRadius));
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);

        int fontID=io.fontType;
        if(fontID==0) fontID=ClassSelectorFont.fontID_Digital;
        Typeface custom_font2 = ClassSelectorFont.getFontByID(context_,fontID,0);

        paint.setTypeface(custom_font2);

        // Same alignment codes as the date; a textX of -1 is replaced by a default matching the
        // alignment and written back into io.
        switch (io.align) {
            case 1:
                if (io.textX == -1) io.textX = 0.1;
                paint.setTextAlign(Paint.Align.LEFT);
                break;
            case 0:
                if (io.textX == -1) io.textX = 0.5;
                paint.setTextAlign(Paint.Align.CENTER);
                break;
            case 2:
                if (io.textX == -1) io.textX = 0.9;
                paint.setTextAlign(Paint.Align.RIGHT);
                break;
        }

        textX = (int) (io.textX*DX);
        bounds = new Rect();
        paint.getTextBounds("0g", 0, 2, bounds);
        // Same centring as the date: the "0g" box midpoint lands on io.textY * DY.
        textY = (int) (io.textY * DY + bounds.height() / 2f - bounds.bottom);

        if(io.symbol.length()>0) symbolText =io.symbol; else symbolText="";

        // Frame 1 fills the whole area, frame 2 is shrunk by borderDX on every side and frame 3 by
        // borderDX2, so the layers nest like concentric rims.
        if (frame1 != null) {
            try {
                frame1 = Bitmap.createScaledBitmap(frame1, DX, DY, false);
            } catch (OutOfMemoryError ignored) {
                frame1 = null;
            }
        }
        // Sizes are floored at 1 because createScaledBitmap rejects zero or negative dimensions.
        int  bwidth = (int) (DX - borderDX * 2);
        int  bheight = (int) (DY - borderDX * 2);
        if (bwidth < 1) bwidth = 1;
        if (bheight < 1) bheight = 1;
        if (frame2 != null) {
            try {
                frame2 = Bitmap.createScaledBitmap(frame2, bwidth, bheight, false);
            } catch (OutOfMemoryError ignored) {
                frame2 = null;
            }
        }

        bwidth = (int) (DX - borderDX2 * 2);
        bheight = (int) (DY - borderDX2 * 2);
        if (bwidth < 1) bwidth = 1;
        if (bheight < 1) bheight = 1;
        if (frame3 != null) {
            try {
                frame3 = Bitmap.createScaledBitmap(frame3, bwidth, bheight, false);
            } catch (OutOfMemoryError ignored) {
                frame3 = null;
            }
        }
        // Scales the no-server icon to a third of the height; on failure the icon becomes null.
        if (bitmap_no_server != null) {
            try {
                bitmap_no_server = Bitmap.createScaledBitmap(bitmap_no_server, DY / 3, DY / 3, false);
            } catch (OutOfMemoryError ignored) {
                bitmap_no_server = null;
            }
        }

        hasModifySettings=false;
        // The user-settings dialog is offered when alarms are user-editable and at least one alarm
        // switch is on, or when the SMS/email thresholds are user-editable and a direction is
        // enabled.
        boolean canModifyAlarms= io.alarmUserAllow==1 & ( io.alarmSwitchHigh==1 | io.alarmSwitchLow==1 );
        if(canModifyAlarms)  hasModifySettings=true;
        else{
            boolean canModifySMS=io.smsUserAllow==1 & (io.off_to_on==1 | io.on_to_off==1 );
            if(canModifySMS) hasModifySettings=true;
        }

        modifyIconDX= PublicVoids.dpToPx(20);
        modifyIconDY= PublicVoids.dpToPx(20);
        if(modifyIconDX>DX) modifyIconDX=DX;
        if(modifyIconDY>DY) modifyIconDY=DY;
        // Forces the icon square by shrinking the larger side to the smaller.
        if(modifyIconDX<modifyIconDY) modifyIconDY=modifyIconDX;
        else if(modifyIconDX>modifyIconDY) modifyIconDX=modifyIconDY;
        if(modifyIcon!=null){
            try {
                modifyIcon=Bitmap.createScaledBitmap(modifyIcon,modifyIconDX,modifyIconDY,false);
            } catch (OutOfMemoryError ignored) {
                modifyIcon=null;
            }
        }

        // Prebuilds the composite frame so onDraw draws one bitmap instead of up to three; this
        // call also sets the text paint color.
        try {
            bmpBackground=getbackground();
        }catch (OutOfMemoryError ignored){
            bmpBackground=null;
        }

        // Zero in refreshDateState means the reading's date is shown.
        showDate =  io.refreshDateState==0;

        // IDs below 7 reuse the shared formats and ID 10 builds a custom pattern; 7 to 9 are
        // formatted by hand in getTimeString and need no formatter.
        if(io.dateValueFormatID<7) valueTimeDateFormat=ActivityMain.instrumentDateFormat[io.dateValueFormatID];
        else {
            try {
                if (io.dateValueFormatID==10) valueTimeDateFormat =new SimpleDateFormat(io.dataValueCustomFormat);
            }catch (Exception e){
                valueTimeDateFormat=null;
                e.printStackTrace();
            }
        }
        instrumentDateFormat=ActivityMain.instrumentDateFormat[io.refreshDateFormat];


        // Pin mode 500 leaves the info command empty, so getInfoCommand returns an empty list for
        // it.
        if (io. pinMode != 500) infoCommand=ActivityMain.getInfoCommandByPinMode(io.pinMode,io.pin);
        else infoCommand="";

        invalidate();

        /** Check if have to send command per seconds */
        sendCommandPerSeconds =false;
        // Any command with compare state 6 and a positive interval turns on timed sending in
        // lifePulse.
        if (io.commandsList.size()>0){
            for (int i=0; i<io.commandsList.size();i++){
                ClassCommand command=io.commandsList.get(i);
                if (command.compareState==6 && command.compareValue1 >0) {
                    sendCommandPerSeconds =true;
                    break;
                }
            }
        }


        // An empty description falls back to a generic accessibility label; lifePulse appends the
        // value to this text.
        if (io.description==null) io.description="";
        contentDescription = io.description;
        if (contentDescription.length()==0) contentDescription = resources.getString(R.string.talkback_value_display);
        setContentDescription(contentDescription);
    }

    /**
     * Composes the frame layers into a DX by DY ARGB bitmap; when frame1 is null the result stays
     * fully transparent.
     */
    public Bitmap getbackground() {
        Bitmap bmp = Bitmap.createBitmap(DX, DY, Bitmap.Config.ARGB_8888);
        Canvas canvasBmp = new Canvas(bmp);
        if (frame1 != null) {
            canvasBmp.drawBitmap(frame1, 0, 0, null);
            if (frame2 != null)
                canvasBmp.drawBitmap(frame2, (int) borderDX, (int) borderDX, null);
            if (frame3 != null)
                canvasBmp.drawBitmap(frame3, (int) borderDX2, (int) borderDX2, null);
        }
        // Gives the value text paint its color as a side effect that setSettings depends on.
        paint.setColor(io.color);
        return bmp;
    }


    /**
     * Formats a time-type value. Input in seconds is first turned into milliseconds; IDs below 7
     * and 10 use a date formatter, where 0 gives an empty string, and 7, 8 and 9 build durations
     * by hand. Any other ID gives "ERROR".
     */
    private String getTimeString(double value){
        if(io.dateValueInput == 1) value=value*1000;
        if(io.dateValueFormatID<7 | io.dateValueFormatID==10){
            if (valueTimeDateFormat==null) return "ERROR";
            if (value==0) return "";
            return valueTimeDateFormat.format(value);

        }else{
            if(io.dateValueFormatID<10){
                String str="";
                // Example for 3725000 ms: 3725 s, hours 1, remainder 125, mins 2 shown as "02",
                // seconds 5 shown as "05"; ID 7 gives "1:02:05", ID 8 "1:02", ID 9 "02:05". Hours
                // are not padded and minutes never roll into hours beyond 59.
                long timeInSeconds=(long)value/1000;
                int hours = (int) (timeInSeconds / 3600);
                int remainder = (int) (timeInSeconds - hours * 3600);
                int mins = remainder / 60;
                remainder = remainder - mins * 60;
                str+=mins;
                if (mins<10) str="0"+str;
                if (io.dateValueFormatID==7){
                    String secondsStr = "" + remainder;
                    if (remainder < 10) secondsStr = "0" + secondsStr;
                    return hours + ":" + str + ":" + secondsStr;
                }else if(io.dateValueFormatID==8){
                    return hours +":"+ str;
                }else if(io.dateValueFormatID==9){
                    String secondsStr = "" + remainder;
                    if (remainder < 10) secondsStr = "0" + secondsStr;
                    return str + ":" + secondsStr ;
                }
            }
        }
        return "ERROR";
    }
    /**
     * Suffix drawn after the number; set from io.symbol in setSettings.
     */
    String symbolText = "";
    String infoCommand = "";

    /**
     * Draws in layers: frame background, value text, optional date, status icons, then the edit
     * outline on top.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The composite is only drawn when a frame or background image exists.
        if (frame1 != null){
            if (bmpBackground != null) canvas.drawBitmap(bmpBackground, 0, 0, null);
        }

        String sY= io.symbol;

        double  value=instrumentValue;

        // Value type 1 shows the value as a time; otherwise the number is drawn only inside
        // startValue to endValue, inclusive, and nothing is drawn outside that range.
        if(io.valueType==1) {
            canvas.drawText(getTimeString(value),textX,textY, paint);
        }else {
            if (value >= io.startValue & value <= io.endValue)
                if(io.symbol.length()>0)  canvas.drawText(PublicVoids.getNumberFormat(value, io.decimal)+symbolText, textX, textY, paint);
                else  canvas.drawText(PublicVoids.getNumberFormat(value, io.decimal), textX, textY, paint);
        }
        // Dates of 0 or below mean no timestamp yet, so the date is skipped.
        if(showDate & instrumentDate>0){
            String dateToShow = instrumentDateFormat.format(instrumentDate);
            canvas.drawText(dateToShow, dateX, dateY, paintDate);
        }


        // A server ID below 1 means the view is not bound to any server.
        if (io.serverID < 1 ) canvas.drawBitmap(bitmap_no_server, 0, 0, paint);
        // The edit icon sits at the right edge, vertically centred, only in the app's modified
        // mode.
        if(hasModifySettings & ActivityMain.modifiedMode)
            if(modifyIcon!=null) canvas.drawBitmap(modifyIcon, getWidth() - modifyIconDX, getHeight() / 2 - modifyIconDY / 2, paint);

        // The outline is red when this view's index in its parent matches the selected index,
        // white otherwise; it uses the full layout size, not DX and DY.
        if (ActivityMain.editMode) {
            int index = ((RelativeLayout) this.getParent()).indexOfChild(this);
            if (ActivityMain.selectedView == index) {
                paintFrame.setColor(Color.parseColor("#FF0000"));
            } else paintFrame.setColor(Color.parseColor("#FFFFFF"));
            canvas.drawLine(0, 0, getWidth(), 0, paintFrame);
            canvas.drawLine(getWidth() - 1, 0, getWidth() - 1, getHeight() - 1, paintFrame);
            canvas.drawLine(0, getHeight() - 1, getWidth() - 1, getHeight() - 1, paintFrame);
            canvas.drawLine(0, 0, 0, getHeight(), paintFrame);
        }
    }


    /**
     * Down time used both to tell a tap from a drag and to delay dragging by startMoveDelay.
     */
    private long startClickTime = 0;
    private static final int MAX_CLICK_DURATION = 300;
    boolean clickDown = false;

    /**
     * In edit mode every event is consumed: down selects the view, move drags it on the grid, and
     * up saves the position and, if under 300 ms since down, opens the settings dialog. Outside
     * edit mode a down event may open the user-settings dialog before normal click handling.
     */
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
                case MotionEvent.ACTION_UP:
                    // The position is saved on every up, whether or not the view moved.
                    controller.update_AI_300_position(io.ID, getX(), getY());


                    if (ActivityMain.editMode) {
                        long clickDuration = Calendar.getInstance().getTimeInMillis() - startClickTime;
                        clickDown = false;
                        if (clickDuration < MAX_CLICK_DURATION) {
                            Class_IO_settings io_settings = new Class_IO_settings(context_);
                            if(io.type==302) io_settings.showDialog_AI_300_setting(this,io.type);
                            else io_settings.showDialog_AI_300_settingBasic(this,io.type);
                        }
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Movement before startMoveDelay has passed is ignored, so a quick tap does
                    // not nudge the view.
                    if (Calendar.getInstance().getTimeInMillis() - startClickTime > startMoveDelay) {
                        dX = getX() + event.getX() - x0;
                        dY = getY() + event.getY() - y0;
                        // Truncating the quotient snaps to the grid, e.g. with a grid of 10, 37 +
                        // 12 - 5 = 44 becomes 40.
                        dX = (int) (dX / ActivityMain.gridSize) * ActivityMain.gridSize; //snap to grid
                        dY = (int) (dY / ActivityMain.gridSize) * ActivityMain.gridSize;

                        if (dX < 0) dX = 0;
                        // Keeps the right edge inside the parent; left and top are clamped to 0,
                        // but the bottom is not limited.
                        if (dX + this.getWidth() > ((View) this.getParent()).getWidth())
                            dX = (((View) this.getParent()).getWidth() - this.getWidth()) / ActivityMain.gridSize * ActivityMain.gridSize;
                        if (dY < 0) dY = 0;

                        // The new position goes into io right away, while the database write waits
                        // for the up event.
                        io.x=dX;
                        io.y=dY;

                        this.animate().x((float) dX).y((float) dY).setDuration(0).start();
                    }
                    break;
                default:
                    break;
            }
            // Stops the panel scroll container from taking the gesture, so dragging does not
            // scroll the panel.
            ActivityMain.SV_panels.requestDisallowInterceptTouchEvent(true);
            return true;
        }
        // Opens the user dialog on press, then still passes the event on so click handling runs.
        if(event.getAction()==MotionEvent.ACTION_DOWN){
            if(hasModifySettings & ActivityMain.modifiedMode)  showUserSettingsDialog();
        }

        return super.onTouchEvent(event);
    }

    /**
     * Shows the tracked min and max; time-type values show only the formatted value in the time
     * field, numbers show value plus symbol and when it occurred.
     */
    public void showMinMaxDialog(){
        final Dialog dialog = new Dialog(context_);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_min_max);

        TextView TV_min_value=(TextView) dialog.findViewById(R.id.TV_min_value);
        TextView TV_timeMin=(TextView) dialog.findViewById(R.id.TV_timeMin);
        TextView TV_max_value=(TextView) dialog.findViewById(R.id.TV_max_value);
        TextView TV_timeMax=(TextView) dialog.findViewById(R.id.TV_timeMax);
        TextView titleTV=(TextView) dialog.findViewById(R.id.TV_title);
        TextView resetTV=(TextView) dialog.findViewById(R.id.TV_reset);

        // A field still holding the 1e-07 marker has had no reading and is left as the layout's
        // default text.
        if(minDisplayedValue!=1e-07) {
            if(io.valueType==1){
                TV_timeMin.setText(getTimeString(minDisplayedValue));
            }else {
                TV_min_value.setText(PublicVoids.getNumberFormat(minDisplayedValue, io.decimal) + io.symbol);
                TV_timeMin.setText(ActivityMain.TheDateFormat.format(minValueTime) + " " + ActivityMain.TheTimeFormat.format(minValueTime));
            }
        }
        if(maxDisplayedValue!=1e-07) {
            if(io.valueType==1){
                TV_timeMax.setText(getTimeString(maxDisplayedValue));
            }else {
                TV_max_value.setText(PublicVoids.getNumberFormat(maxDisplayedValue, io.decimal) + io.symbol);
                TV_timeMax.setText(ActivityMain.TheDateFormat.format(maxValueTime) + " " + ActivityMain.TheTimeFormat.format(maxValueTime));
            }
        }
        if (io.name.trim().length()>0) {
            titleTV.setText(io.name.trim());
        }else titleTV.setVisibility(View.GONE);
        resetTV.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                resetMinMaxValue();
                dialog.dismiss();
            }
        });

        dialog.show();

    }

    /**
     * Restarts tracking from the current reading, with both times set to now.
     */
    private void resetMinMaxValue() {
        maxValueTime = Calendar.getInstance().getTimeInMillis();
        minValueTime= maxValueTime;
        minDisplayedValue=instrumentValue;
        maxDisplayedValue=instrumentValue;
    }

    /**
     * The non-short-circuit OR also takes the first reading when the stored value is still the
     * 1e-07 marker.
     */
    private void getMinMaxValue() {
        if (instrumentValue < minDisplayedValue | minDisplayedValue == 1e-07) {
            minDisplayedValue = instrumentValue;
            minValueTime= instrumentDate;
        }
        if (instrumentValue > maxDisplayedValue | maxDisplayedValue == 1e-07) {
            maxDisplayedValue = instrumentValue;
            maxValueTime= instrumentDate;
        }
    }

    /**
     * Runs only outside edit mode, since the touch handler consumes edit-mode events first.
     */
    @Override
    public void onClick(View v) {
        if (!ActivityMain.editMode) {
            if(io.showMinMax==1){
                showMinMaxDialog();
            }
        }
    }
    /**
     * Computes the value for one command and writes it to the command's own server and pin. Modes
     * above 0 read that pin first; mode 0 sends the fixed value and 3 sends this view's current
     * reading, while negative or unknown modes send nothing.
     */
    private void sendCommand(ClassCommand command){
        double pinValue,newValue=command.commandValue;
        boolean stateOK=true;
        if(command.valueSetState>0) pinValue= ActivityMain.getPinValue(command.serverID,command.pinMode,command.pin);
        else pinValue= 1e-07;
        if(command.valueSetState<0)stateOK=false;
        else switch(command.valueSetState){
            // Example: pin at 95, step 10, limit 100 gives 100; next time 95 + ... is already 100,
            // so newValue equals pinValue and nothing is sent.
            case 1: //increase
                newValue=pinValue+command.commandValue;
                if(newValue>command.limitUp) newValue=command.limitUp;
                if(newValue==pinValue) return;
                break;
            case 2: //decrease
                newValue=pinValue-command.commandValue;
                if(newValue<command.limitDown) newValue=command.limitDown;
                if(newValue==pinValue) return;
                break;
            case 3:
                newValue=instrumentValue;
                break;
            case 0: //just send command
                newValue=command.commandValue;
                break;
            default: stateOK=false;
                break;
        }
        if(!stateOK) return;

        // Pin modes 300, 500 and 1002 get a rounded whole number (2.5 becomes 3); 100 and 1001 get
        // the double as is; other pin modes send nothing.
        switch (command.pinMode){
            case 300:
            case 500:
            case 1002:
                long longValue=Math.round(newValue);
                String newvalueStr=""+longValue;
                ActivityMain.setPinValue(command.serverID,command.pinMode,command.pin,longValue, newvalueStr);
                break;
            case 100:
            case 1001:
                newvalueStr=ActivityMain.doubleToString(newValue);
                ActivityMain.setPinValue(command.serverID,command.pinMode,command.pin,newValue, newvalueStr);
                break;
        }


    }

    /**
     * Edge-triggered rules comparing the new reading with the previous one, so each fires once per
     * crossing. Every matching command in the list is sent, in list order.
     */
    private void checkCommand(double newValue, double oldValue){
        if(io.commandsList.size()>0){
            int i=0;
            while (i<io.commandsList.size()){
                ClassCommand command=io.commandsList.get(i);
                boolean send=false;
                switch (command.compareState){
                    case 0: if (newValue==command.compareValue1) send=true; break;
                    // Fires only on the step from at or below the limit to above it, e.g. limit
                    // 50: 48 to 52 fires, then 52 to 55 does not.
                    case 1: if (newValue>command.compareValue1 & oldValue<=command.compareValue1)send=true; break;
                    case 2:if (newValue<command.compareValue1 & oldValue>=command.compareValue1) send=true; break;
                    // States 3 and 4 fire on entering or leaving the inclusive range; 5 fires on
                    // every change; other states do nothing here.
                    case 3:if (isInRange(newValue,command.compareValue1,command.compareValue2) & !isInRange(oldValue,command.compareValue1,command.compareValue2)) send=true; break;
                    case 4:if (!isInRange(newValue,command.compareValue1,command.compareValue2) & isInRange(oldValue,command.compareValue1,command.compareValue2)) send=true; break;
                    case 5: send=true; break;
                }
                if(send) sendCommand(command);
                i++;
            }
        }
    }

    /**
     * Level-based version used for the first reading after connecting, when there is no real
     * previous value to detect a crossing.
     */
    private void checkFirstCommand(double value){
        if(io.commandsList.size()>0){
            int i=0;
            while (i<io.commandsList.size()){
                ClassCommand command=io.commandsList.get(i);
                boolean send=false;
                switch (command.compareState){
                    case 0: if (value==command.compareValue1) send=true; break;
                    case 1: if (value>command.compareValue1 )send=true; break;
                    case 2:if (value<command.compareValue1) send=true; break;
                    case 3:if (isInRange(value,command.compareValue1,command.compareValue2)) send=true; break;
                    case 4:if (!isInRange(value,command.compareValue1,command.compareValue2)) send=true; break;
                    case 5: send=true; break;
                }
                if(send) sendCommand(command);
                i++;
            }
        }
    }

    /**
     * Timed rule: state 6 resends each command after compareValue1 seconds, e.g. 2.5 gives 2500
     * ms. The send time is stored before sending, so the interval counts from the attempt.
     */
    private void checkCommandUpdate(double value){
        long  currentTime= Calendar.getInstance().getTimeInMillis();
        for (int i=0; i<io.commandsList.size();i++){
            ClassCommand command=io.commandsList.get(i);

            long commandDelay=(long)(command.compareValue1*1000d);
            boolean send= (command.compareState == 6) & (currentTime-command.lastSendTime>commandDelay);
            if (send) {
                command.lastSendTime=currentTime;
                sendCommand(command);
            }
        }
    }
    /**
     * Marker put into instrumentValueOld by onConnect; lifePulse checks for it to choose
     * first-reading command handling.
     */
    static final double noConnectionValue=0.097839797;
    double instrumentValue=0;
    double instrumentValueOld=0;
    /**
     * Timestamp of the current reading in milliseconds, 0 until a reading with a date arrives.
     */
    long instrumentDate=0;

    /**
     * Pulls the latest value for the bound pin; a 1e-07 value is treated as no data and skips
     * everything, including timed commands. All notification and command logic runs only when the
     * value differs from the last one handled.
     */
    @Override
    public void lifePulse() {
        displayedValueUnit =ActivityMain.getPinValueUnit(io.serverID,io.pinMode, io.pin);
        if (displayedValueUnit.value==1e-07) return;
        instrumentValue=displayedValueUnit.value;
        instrumentDate=displayedValueUnit.date;

        // The talkback text, min/max, notices, redraw and commands below are all skipped while the
        // value stays the same, so threshold flags only reset on a change.
        if (instrumentValue!=instrumentValueOld) {
            // Appends the value to the content description at most once per 5 seconds;
            // talkbackRunnable clears the gate.
            if (ActivityMain.isTalkbackEnabled & !isTalkActive) {
                setContentDescription(contentDescription + PublicVoids.getNumberFormat(instrumentValue, io.decimal));
                isTalkActive = true;
                new Handler().postDelayed(talkbackRunnable, 5000);
            }
            getMinMaxValue();

            // SEND EMAIL -------------------------------------------------------------
            if (ActivityMain.getEmailSendState() & io.sendEmailState==1 & !delayOnConnectSMS_Email){
                // Upper threshold: the first reading above valueHigher sends one email, after at
                // least delayON seconds since the previous one. noHighEmail blocks repeats until a
                // reading at or below the threshold clears it.
                if (io.off_to_on ==1) {
                    if (instrumentValue>io.valueHigher) {
                        if(Calendar.getInstance().getTimeInMillis()-dateOfLastSendEmail_1> io.delayON *1000) {
                            if (!noHighEmail) {
                                noHighEmail = true;
                                String subject = "";
                                String message=io.name + "= " + PublicVoids.getNumberFormat(instrumentValue, io.decimal);
                                ActivityMain.sendWidgetEmail(subject,message);
                                dateOfLastSendEmail_1 = Calendar.getInstance().getTimeInMillis();
                            }
                        }
                    }else noHighEmail=false;
                }
                if(io.on_to_off ==1){
                    // Lower threshold mirrors the upper one with valueLower and delayOFF, here
                    // putting the text in the subject rather than the message.
                    if (instrumentValue<io.valueLower){
                        if(Calendar.getInstance().getTimeInMillis()-dateOfLastSendEmail_2> io.delayOFF *1000) {
                            if (!noLowEmail) {
                                noLowEmail = true;
                                String subject = io.name + "= " + PublicVoids.getNumberFormat(instrumentValue, io.decimal);
                                String message="";
                                ActivityMain.sendWidgetEmail(subject,message);
                                dateOfLastSendEmail_2 = Calendar.getInstance().getTimeInMillis();
                            }
                        }
                    }else noLowEmail=false;
                }
            }
            //------------------------------------------------------------------------

            // SEND ALARM MESSAGE ---------------------------------------------------
            if (ActivityMain.getAlarmSendState() & !delayOnConnectAlarm) {
                // Alarm thresholds latch like the email ones: one alarm per excursion past
                // alarmHighValue or alarmLowValue, cleared when a reading comes back.
                if (io.alarmSwitchHigh == 1) {
                    if (instrumentValue > io.alarmHighValue) {
                        if (!noHighAlarm) {
                            noHighAlarm = true;
                            String widgetDescription=io.alarmHighDescription;
                            // An empty custom description falls back to the server name and pin
                            // label from getAlarmInfo.
                            if(widgetDescription.length()==0) widgetDescription=getAlarmInfo();
                            String iconNames = widgetDescription;
                            String alarmDescription1 = PublicVoids.getNumberFormat(instrumentValue, io.decimal)+io.symbol;
                            String titlePart1 = "";
                            String titlePart2 = alarmDescription1;
                            String comment = "";
                            ClassAlarmInfo classAlarmInfo = new ClassAlarmInfo(0, iconNames, instrumentDate,io.serverID, io.pinMode, io.pin,io.alarmTime, io.alarmTheme, io.alarmOptions, io.alarmTheme, titlePart1, titlePart2, comment, 1);
                            ActivityMain.addAlarmNew(classAlarmInfo);
                        }
                    } else noHighAlarm = false;
                }

                if (io.alarmSwitchLow == 1) {
                    if (instrumentValue < io.alarmLowValue) {
                        if (!noLowAlarm) {
                            noLowAlarm = true;
                            String widgetDescription=io.alarmLowDescription;
                            if(widgetDescription.length()==0) widgetDescription=getAlarmInfo();
                            String iconNames = widgetDescription;
                            String alarmDescription1 = PublicVoids.getNumberFormat(instrumentValue, io.decimal)+io.symbol;
                            String titlePart1 = "";
                            String titlePart2 =alarmDescription1;
                            String comment = "";
                            ClassAlarmInfo classAlarmInfo = new ClassAlarmInfo(0, iconNames, instrumentDate,io.serverID, io.pinMode, io.pin, io.alarmTime, io.alarmTheme, io.alarmOptions, io.alarmTheme, titlePart1, titlePart2, comment, 1);
                            ActivityMain.addAlarmNew(classAlarmInfo);
                        }
                    } else noLowAlarm = false;
                }
            }
            //------------------------------------------------------------------------


            invalidate();

            // Right after connecting, old holds the marker, so rules are checked against the level
            // alone; afterwards they need a crossing.
            if (instrumentValueOld==noConnectionValue) checkFirstCommand(instrumentValue);
            else checkCommand(instrumentValue, instrumentValueOld);
            instrumentValueOld=instrumentValue;

        }

        // Runs on every pulse with data, changed or not, so timed commands keep going while the
        // value is steady.
        if (sendCommandPerSeconds) checkCommandUpdate(instrumentValue);
    }

    /**
     * Builds a label such as "server name\nV3 = " for pin mode 1001 and pin 3; unlisted pin modes
     * give only the server name line.
     */
    private String getAlarmInfo(){
        String result=controller.getServerName(io.serverID)+"\n";

        switch (io.pinMode){
            case 400:  result+=  "A"+ io.pin+" = ";break;
            case 100: result+=  "Filed"+ io.pin+" = ";break;
            case 500:result+= "PWM "+io.pin+" = ";break;
            case 1001:result+=  "V"+io.pin +" = ";break;
            case 1002:
                 result+=  "DV"+io.pin +" = ";break;
        }
        return result;
    }
    /**
     * The two delay flags mute email and alarms for 5 seconds after a connect; the no* flags latch
     * each threshold so it fires once per excursion.
     */
    boolean delayOnConnectSMS_Email=false;
    boolean delayOnConnectAlarm =false;
    boolean noLowAlarm=false;
    boolean noHighAlarm=false;
    boolean noLowSms=false;
    boolean noHighSms=false;
    boolean noLowEmail=false;
    boolean noHighEmail=false;
    /**
     * Posted by onConnect to lift both suppression flags after the delay.
     */
    public Runnable onConnectDelay = new Runnable() {
        @Override
        public void run() {
            delayOnConnectSMS_Email =false;
            delayOnConnectAlarm =false;
        }
    };

    /**
     * Reopens the talkback gate 5 seconds after an announcement.
     */
    Runnable talkbackRunnable=new Runnable() {
        @Override
        public void run() {
            isTalkActive=false;
        }
    };

    /**
     * Deletes the database row, then detaches from the parent; a missing parent throws
     * NullPointerException, which is caught.
     */
    @Override
    public void onDelete() {
        try {
            controller.delete_AI_300(io.ID);
            ((RelativeLayout) this.getParent()).removeView(this);
        }catch (NullPointerException ignored){}
    }

    /**
     * Returns null for other servers so callers can tell "not mine" from "mine but no command".
     */
    @Override
    public ArrayList<String> getInfoCommand(int serverID, int boardID) {
        if(serverID!=io.serverID) return null;
        ArrayList<String> result=new ArrayList<>();
        if(infoCommand.length()>0) result.add(infoCommand);
        return result;
    }

    /**
     * Type 302 reports itself; any other stored type reports 300.
     */
    @Override
    public int getType() {
        if(io.type==302) return 302;
        else return 300;
    }



    /**
     * Resets readings, latches and min/max so the first data after connecting is treated as new.
     * Marking instrumentValueOld routes the first changed reading to checkFirstCommand.
     */
    @Override
    public void onConnect() {
        super.onConnect();
        instrumentValueOld=noConnectionValue;
        instrumentValue=0;
        noLowAlarm=false;
        noHighAlarm=false;
        noLowSms=false;
        noHighSms=false;
        noLowEmail=false;
        noHighEmail=false;
        minDisplayedValue=1e-07;
        maxDisplayedValue=1e-07;

        // A non-zero disable option mutes notifications until onConnectDelay runs 5 seconds later.
        if (io.smsDisableOnConnect==0) delayOnConnectSMS_Email=false;
        else delayOnConnectSMS_Email=true;
        if (io.alarmDisableOnConnect==0) delayOnConnectAlarm=false;
        else delayOnConnectAlarm =true;
        if (delayOnConnectSMS_Email | delayOnConnectAlarm) new Handler().postDelayed(onConnectDelay,5000);
    }

    @Override
    public void onDisconnect(int errorType) {
        super.onDisconnect(errorType);
    }

    /**
     * Only acts when the server matches: with delete set it removes the row and the view and
     * returns true; otherwise it keeps the view but clears its server ID in memory and in the
     * database.
     */
    @Override
    public boolean clearServer(int serverID,int delete) {
        boolean result=false;
        if(serverID==io.serverID){
            io.serverID=-1;
            if(delete!=0) {
                controller.delete_AI_300(io.ID);
                onDelete();
                result=true;
            }else controller.clearAnalogInputServerID(io.ID);
        }
        return result;
    }

    /**
     * Stores the new order in io and persists it in the same call.
     */
    @Override
    public void setViewOrder(int viewOrder,ClassDatabase db) {  io.viewOrder=viewOrder; db.update_AI_300_viewOrder(io.ID,io.viewOrder);
    }

    @Override
    public int getViewOrder() { return io.viewOrder; }
    /**
     * Inserts a fresh copy into the given database with ID -1, keeping layout, display and
     * alarm-permission fields but passing literal values in several positions and an empty command
     * list.
     */
    @Override
    public void saveToPanel(ClassDatabase db){
        db.insert_AI_300(
                new ClassComponentAnalogInput(-1,0,0,"",io.type,io.tempValue,io.x,io.y,io.sizeX,io.sizeY,io.startValue,io.endValue,io.symbol,io.decimal,
                        io.color,io.border,io.minDiv,io.maxDiv,io.textDiv,io.middleDiv,io.scaleDecimal, 0,0,0,0,0,0,60,60,
                        io.showMinMax, io.readTime,0,1,io.align,0,0,"",0,0,"",0,-1,0,1,
                        io.description,io.convert,io.backgroundImage,io.needleImage,io.centerX,io.centerY, io.needleID,io.needleSize,io.hideText,io.hideNeedle,
                        io.angle,io.angleStart,io.smalllineColor,io.middlelineColor,io.biglineColor,io.textScaleColor,io.scaleRadius,io.area0Color,io.area1Color,io.area2Color,io.area3Color,
                        io.area1Start,io.area1End,io.area2Start,io.area2End,io.area3Start,io.area3End,io.areaRadius,io.areaWidth,io.areaPointerColor,
                        io.areaPointerRadius,io.areaPointerWidth,io.pointerAreaTransparency,io.fontType,
                        io.textX, io.textY, io.scaleTextRadius, io.fontHeightRadius,new ArrayList<>(),io.alarmDisableOnConnect,io.smsDisableOnConnect,
                        io.refreshDateState, io.refreshDateColor, io.refreshDateAlign, io.refreshDateXpos, io.refreshDateYpos,io.refreshDateFontHeight, io.refreshDateFont, io.refreshDateFormat,
                        io.alarmUserAllow, io.smsUserAllow,io.sendSmsState,0,io.viewOrder,io.valueType,io.dateValueFormatID,io.dateValueInput,io.dataValueCustomFormat));

    }

    /**
     * Clones io, moves the clone to the active panel and inserts it; a view is returned only when
     * the insert yields a positive ID, otherwise null.
     */
    @Override
    public View cloneOfWidget(ClassDatabase db) {
        try {
            ClassComponentAnalogInput cc=(ClassComponentAnalogInput) io.clone();
            cc.panelID=ActivityMain.getActivePanelID();
            long newID=db.insert_AI_300(cc);
            if(newID>0){
                cc.ID=(int)newID;
                return new CustomView_AI_300(context_,cc);
            }
        } catch (CloneNotSupportedException ignored) {}
        return null;
    }

    @Override
    public int getServerID() {
        return io.serverID;
    }


    /**
     * Computed in setSettings; controls the edit icon, the user dialog and hasModifiedParameters.
     */
    boolean hasModifySettings=false;

    @Override
    public boolean hasModifiedParameters() {
        return hasModifySettings;
    }

    /**
     * Builds a two-tab dialog, tab 1 for alarm thresholds and tab 2 for SMS/email thresholds,
     * showing only the rows whose switches are on. OK parses the fields, updates io and saves all
     * four thresholds.
     */
    public void showUserSettingsDialog() {
        if(!hasModifySettings) return;

        final Dialog dialog = new Dialog(context_);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_user_settings_component);
        // Keeps the keyboard hidden until the user taps a field.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        final TextView TV_tab1=(TextView) dialog.findViewById(R.id.TV_tab1);
        final TextView TV_tab2=(TextView) dialog.findViewById(R.id.TV_tab2);
        final ScrollView tab1=(ScrollView) dialog.findViewById(R.id.tab1);
        final ScrollView tab2=(ScrollView)dialog.findViewById(R.id.tab2);

        RelativeLayout RL_change_high_alarm=(RelativeLayout) dialog.findViewById(R.id. RL_change_high_alarm);
        RelativeLayout RL_change_low_alarm=(RelativeLayout)dialog.findViewById(R.id.RL_change_low_alarm);
        RelativeLayout RL_change_high_sms=(RelativeLayout)dialog.findViewById(R.id.RL_change_high_sms);
        RelativeLayout RL_change_low_sms=(RelativeLayout) dialog.findViewById(R.id.RL_change_low_sms);

        final EditText ET_alarm_high_value=(EditText) dialog.findViewById(R.id.ET_alarm_high_value);
        final EditText ET_alarm_low_value=(EditText)dialog.findViewById(R.id.ET_alarm_low_value);
        final EditText ET_sms_high_value=(EditText) dialog.findViewById(R.id.ET_sms_high_value);
        final EditText ET_sms_low_value=(EditText) dialog.findViewById(R.id.ET_sms_low_value);
        final TextView symbol1=(TextView)dialog.findViewById(R.id.TV_symbol_info1) ;
        final TextView symbol2=(TextView)dialog.findViewById(R.id.TV_symbol_info2) ;
        final TextView symbol3=(TextView)dialog.findViewById(R.id.TV_symbol_info3) ;
        final TextView symbol4=(TextView)dialog.findViewById(R.id.TV_symbol_info4) ;
        final ImageView okIV=(ImageView)dialog.findViewById(R.id.IV_OK);

        final Resources res = context_.getResources();

        symbol1.setText(io.symbol);
        symbol2.setText(io.symbol);
        symbol3.setText(io.symbol);
        symbol4.setText(io.symbol);

        // When alarms are not editable, tab 1 is collapsed to zero width and tab 2 is shown and
        // styled as the active tab.
        boolean canModifyAlarms= io.alarmUserAllow==1 & ( io.alarmSwitchHigh==1 | io.alarmSwitchLow==1 );
        if(canModifyAlarms){
            if( io.alarmSwitchHigh==1) RL_change_high_alarm.setVisibility(View.VISIBLE);
            else RL_change_high_alarm.setVisibility(View.GONE);
            if( io.alarmSwitchLow==1) RL_change_low_alarm.setVisibility(View.VISIBLE);
            else RL_change_low_alarm.setVisibility(View.GONE);
        }else{
            TV_tab1.setWidth(0);
            tab1.setVisibility(View.GONE);
            tab2.setVisibility(View.VISIBLE);
            TV_tab2.setBackgroundDrawable(res.getDrawable(R.drawable.border_background_tab_active));
            TV_tab2.setTextColor(res.getColor(R.color.textcolor_tab_active));

        }

        // The SMS tab also needs SMS or email sending turned on, a stricter test than the one in
        // setSettings.
        boolean canModifySMS=io.smsUserAllow==1 & (io.sendSmsState==1 |  io.sendEmailState==1 ) & (io.off_to_on==1 | io.on_to_off==1 );
        if(canModifySMS){
            if( io.off_to_on==1) RL_change_high_sms.setVisibility(View.VISIBLE);
            else RL_change_high_sms.setVisibility(View.GONE);
            if( io.on_to_off==1) RL_change_low_sms.setVisibility(View.VISIBLE);
            else RL_change_low_sms.setVisibility(View.GONE);
        }else {
            TV_tab2.setVisibility(View.GONE);
            tab2.setVisibility(View.GONE);
        }

        TV_tab1.setOnTouchListener(PublicVoids.textViewTouchListener);
        TV_tab2.setOnTouchListener(PublicVoids.textViewTouchListener);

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

        // Fields start from the current thresholds.
        ET_alarm_high_value.setText(""+ io.alarmHighValue);
        ET_alarm_low_value.setText(""+ io.alarmLowValue);
        ET_sms_high_value.setText(""+io. valueHigher);
        ET_sms_low_value.setText(""+io. valueLower);

        okIV.setOnTouchListener(PublicVoids.imageViewTouchListener);
        okIV.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each threshold starts from its stored value; only enabled thresholds read their
                // field, so disabled ones are saved unchanged.
                double valueHigh= io.alarmHighValue;
                if(io.alarmSwitchHigh==1){
                    String highStr=ET_alarm_high_value.getText().toString().trim();
                    if(highStr.length()==0) highStr="0";
                    try{
                        // Empty input becomes 0; text that fails to parse leaves the previous
                        // value.
                        valueHigh =Float.parseFloat(highStr);
                    }catch(NumberFormatException nfe) {}
                    io.alarmHighValue = valueHigh;
                }
                double valueLow= io.alarmLowValue;
                if(io.alarmSwitchLow==1){
                    String lowStr=ET_alarm_low_value.getText().toString().trim();
                    if(lowStr.length()==0) lowStr="0";
                    try{
                        valueLow =Float.parseFloat(lowStr);
                    }catch(NumberFormatException nfe) {}
                    io.alarmLowValue = valueLow;
                }

                double smsHigh= io.valueHigher;
                if(io.off_to_on==1){
                    String highStr=ET_sms_high_value.getText().toString().trim();
                    if(highStr.length()==0) highStr="0";
                    try{
                        smsHigh =Float.parseFloat(highStr);
                    }catch(NumberFormatException nfe) {}
                    io.valueHigher = smsHigh;
                }

                double smsLow= io.valueLower;
                if(io.on_to_off==1){
                    String lowStr=ET_sms_low_value.getText().toString().trim();
                    if(lowStr.length()==0) lowStr="0";
                    try{
                        smsLow =Float.parseFloat(lowStr);
                    }catch(NumberFormatException nfe) {}
                    io.valueLower = smsLow;
                }

                // Saves all four thresholds in one database call before closing the dialog.
                controller.update_AI_300_user_settings(io.ID, valueHigh, valueLow, smsHigh, smsLow);


                dialog.dismiss();
            }
        });

        dialog.show();



    }
    @Override
    public int getDatabaseID() {
        return io.ID;
    }
    /**
     * Opens the full settings dialog for type 302 and the basic one otherwise, as a tap in edit
     * mode does.
     */
    @Override
    public void showSettingsWindow() {
        Class_IO_settings io_settings = new Class_IO_settings(context_);
        if(io.type==302) io_settings.showDialog_AI_300_setting(this,io.type);
        else io_settings.showDialog_AI_300_settingBasic(this,io.type);
    }
    /**
     * Inclusive range test that assumes value1 is the lower bound, e.g. (10, 10, 20) and (20, 10,
     * 20) are true; swapped bounds always give false.
     */
    boolean isInRange(double value,double value1,double value2){
        boolean result=value<=value2 & value >=value1;
        return result;
    }


}
