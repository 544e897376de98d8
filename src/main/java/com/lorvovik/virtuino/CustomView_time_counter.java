/*
 * Shows a running-time total as HH:MM:SS digits in rounded frames, counting only while an input
 * pin is in its configured active state. On each lifePulse call the pin is read and compared with
 * the previous reading: entering the active state sets startTime, and leaving it adds runTime into
 * memTime. onDraw renders runTime + memTime over a background bitmap built by getbackground, which
 * also fills textX and yText for digit placement. setSettings sizes the view and builds that
 * background, so it has to run before drawing. In edit mode a touch drags the view on a grid and
 * saves its position; otherwise a click can open a dialog that sets or resets the counted time.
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
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;

@SuppressLint("ClickableViewAccessibility")
public class CustomView_time_counter extends CustomView_base implements View.OnClickListener {

    public ClassComponentTimeCounter io;
    /**
     * dX/dY hold the snapped drag target; x0/y0 are the touch point inside the view at
     * ACTION_DOWN.
     */
    private double dX, dY, x0, y0;
    private Context context_;
    /**
     * Last digital reading, truncated to an int before being stored here.
     */
    double ON_OFF;
    Bitmap bitmap_ON = null;
    private Bitmap bitmap_no_server;
    /**
     * Milliseconds between ACTION_DOWN and ACTION_UP below which an edit-mode touch counts as a
     * tap and opens settings.
     */
    private static final int MAX_CLICK_DURATION = 300;
    int servertype = 0;
    String infoCommand = "";
    boolean clickDown;
    long startClickTime;
    private Bitmap bmpBackground;
    private int windowWidth, windowHeight;
    int color = 0;
    /**
     * Horizontal centres of the digit frames, indexed right to left: slot 0 is the seconds units
     * digit.
     */
    int textX[] = new int[10];
    private int xText;
    private int yText;
    /**
     * Values edited by the arrow buttons in the reset dialog; its listeners share them through the
     * view instance.
     */
    int hours_ = 0, minutes_ = 0, seconds_ = 0;
    /**
     * Left edges of up to ten digit frames, indexed right to left like textX.
     */
    int frameX[] = new int[10];
    /**
     * Number of frames drawn: six for two hour digits, growing by one for each further hour digit.
     */
    int digitFrames = 6;
    private Paint paint, paintFrame;
    /**
     * Each set is {frame/label colour, digit colour} and is chosen by io.border in setSettings.
     */
    private String[] cSet0 = new String[]{"#5470A1", "#222B49"};//background, text
    private String[] cSet1 = new String[]{"#434242", "#C5C6C6"};
    private String[] cSet2 = new String[]{"#222B49", "#00A0E3"};
    private String[] cSet3 = new String[]{"#43473E", "#DAECDF"};
    private String[] cSet4 = new String[]{"#253F47", "#B3DCEE"};
    private String[] cSet5 = new String[]{"#3D3F4A", "#00A0E3"};
    private String[] cSet6 = new String[]{"#4F0E0E", "#FFFFFF"};
    private String[] cSet7 = new String[]{"#21062E", "#FFFFFF"};
    private String[] selectedColorSet = cSet1;
    /**
     * Starting analogValueOld at -1 means that, when analogLowHigh is 0, a first reading above a
     * threshold of at least -1 counts as a rising crossing.
     */
    private double value, analogValue = 0, digitalValueOld = 0, analogValueOld = -1;
    long dateOfLastSendSMS_1 = 0L, dateOfLastSendSMS_2 = 0L;
    private double minAnalogValue = 1025, maxAnalogValue = -1;
    private long minAnalogTime = 0, maxAnalogTime = 0;
    /**
     * startTime is when the current active period began, runTime is that period's length in ms,
     * and memTime is the sum of finished periods plus any preset value; the display shows runTime
     * + memTime.
     */
    long startTime = 0, runTime = 0, memTime = 0;
    /**
     * True when either side of the layout equals the minimum view size.
     */
    boolean drawFrame = false;

    /**
     * Builds the view for a stored counter and applies its settings; the count starts at zero with
     * startTime set to now.
     */
    public CustomView_time_counter(Context context, ClassComponentTimeCounter iO) {
        super(context);
        super.setClickable(true);
        setOnClickListener(this);

        io = iO;
        context_ = context;
        // Decoded before setSettings, which scales this icon to the view height.
        bitmap_no_server = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_server_error);

        setSettings();
        dateOfLastSendSMS_1 = Calendar.getInstance().getTimeInMillis();
        dateOfLastSendSMS_2 = dateOfLastSendSMS_1;

        maxAnalogValue = -1;
        minAnalogValue = -1;
        startTime = System.currentTimeMillis();
        // Kept for getInfoCommand; it depends on the pin mode and pin number.
        infoCommand = ActivityMain.getInfoCommandByPinMode(io.anDig, io.inputPin);
    }


    /**
     * Unlike the other constructor, this one does not call setSettings or load infoCommand, so
     * layout, bitmaps and paints stay unset and infoCommand stays empty.
     */
    public CustomView_time_counter(Context context, AttributeSet attrs, ClassComponentTimeCounter iO) {
        super(context, attrs);
        super.setClickable(true);
        setOnClickListener(this);
        io = iO;
        context_ = context;
    }

    /**
     * Applies io to the view: position, size, colour set and border art, the scaled bitmaps, the
     * background cache and the accessibility description.
     */
    @Override
    public void setSettings() {
        setX((float) io.x);
        setY((float) io.y);

        servertype = new ClassDatabase(context_).getServerType(io.serverID);
        windowWidth = io.sizeX;
        windowHeight = io.sizeY;
        // The layout is enlarged to the minimum view size, but bitmaps use the unclamped
        // windowWidth/windowHeight. If minViewDY were 40 and sizeY 20, the view would be 40 high
        // with a 20-high background.
        int w = windowWidth;
        int h = windowHeight;
        if (w < ActivityMain.minViewDX) w = ActivityMain.minViewDX;
        if (h < ActivityMain.minViewDY) h = ActivityMain.minViewDY;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(w, h);
        setLayoutParams(params);

        if (w == ActivityMain.minViewDX || h == ActivityMain.minViewDY)
            drawFrame = true;
        else drawFrame = false;


        Resources resources = getResources();
        // Border 0 uses a blank transparent bitmap of the view size, and 1 to 7 decode matching
        // artwork. Any other value keeps the previous colour set and bitmap, which are cSet1 and
        // null on the first call.
        switch (io.border) {
            case 0:
                selectedColorSet = cSet0;
                Bitmap.Config conf = Bitmap.Config.ARGB_8888;
                try {
                    bitmap_ON = Bitmap.createBitmap(windowWidth, windowHeight, conf);
                } catch (OutOfMemoryError er) {
                    bitmap_ON = null;
                }
                break;
            case 1:
                selectedColorSet = cSet1;
                try {
                    bitmap_ON = BitmapFactory.decodeResource(resources, R.drawable.icon_time_counter_1);
                } catch (OutOfMemoryError er) {
                    bitmap_ON = null;
                }
                break;
            case 2:
                selectedColorSet = cSet2;
                try {
                    bitmap_ON = BitmapFactory.decodeResource(resources, R.drawable.icon_time_counter_2);
                } catch (OutOfMemoryError er) {
                    bitmap_ON = null;
                }
                break;
            case 3:
                selectedColorSet = cSet3;
                try {
                    bitmap_ON = BitmapFactory.decodeResource(resources, R.drawable.icon_time_counter_3);
                } catch (OutOfMemoryError er) {
                    bitmap_ON = null;
                }
                break;
            case 4:
                selectedColorSet = cSet4;
                try {
                    bitmap_ON = BitmapFactory.decodeResource(resources, R.drawable.icon_time_counter_4);
                } catch (OutOfMemoryError er) {
                    bitmap_ON = null;
                }
                break;
            case 5:
                selectedColorSet = cSet5;
                try {
                    bitmap_ON = BitmapFactory.decodeResource(resources, R.drawable.icon_time_counter_5);
                } catch (OutOfMemoryError er) {
                    bitmap_ON = null;
                }
                break;
            case 6:
                selectedColorSet = cSet6;
                try {
                    bitmap_ON = BitmapFactory.decodeResource(resources, R.drawable.icon_time_counter_6);
                } catch (OutOfMemoryError er) {
                    bitmap_ON = null;
                }
                break;
            case 7:
                selectedColorSet = cSet7;
                try {
                    bitmap_ON = BitmapFactory.decodeResource(resources, R.drawable.icon_time_counter_7);
                } catch (OutOfMemoryError er) {
                    bitmap_ON = null;
                }
                break;
        }
        // Stretches the artwork to the configured size without filtering; on OutOfMemoryError the
        // artwork is dropped and the background is drawn without it.
        try {
            if (bitmap_ON != null)
                bitmap_ON = Bitmap.createScaledBitmap(bitmap_ON, windowWidth, windowHeight, false);
        } catch (OutOfMemoryError er) {
            bitmap_ON = null;
        }

        try {
            // Square icon half the view height, drawn at the top-left corner by onDraw when no
            // server is assigned.
            if (bitmap_no_server != null)
                bitmap_no_server = Bitmap.createScaledBitmap(bitmap_no_server, windowHeight / 2, windowHeight / 2, false);
        } catch (OutOfMemoryError er) {
            bitmap_ON = null;
        }

        // Must come after selectedColorSet and bitmap_ON are set, because getbackground draws with
        // both.
        try {
            bmpBackground = getbackground();
        } catch (OutOfMemoryError er) {
            bmpBackground = null;
        }

// Talkback description
        if (io.description == null) io.description = "";
        String description = io.description;
        if (description.length() == 0)
            description = resources.getString(R.string.talkback_time_counter) + io.ID;
        this.setContentDescription(description);
    }


    /**
     * Renders the static layer (border art, digitFrames rounded frames, colon dots, unit labels)
     * into a new bitmap. As side effects it sets paint to the digit colour and size, creates
     * paintFrame, and fills frameX, textX and yText, all of which onDraw relies on.
     */
    public Bitmap getbackground() {
        Bitmap bitmap = Bitmap.createBitmap(windowWidth, windowHeight, Bitmap.Config.ARGB_8888);
        paintFrame = new Paint();
        paintFrame.setColor(Color.parseColor("#FFFFFF"));
        paintFrame.setStrokeWidth(PublicVoids.dpToPx(ActivityMain.widgetEditFrameWidth));

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(windowHeight / 2);
        Typeface typeface = Typeface.create(Typeface.SERIF, Typeface.BOLD);
        paint.setTypeface(typeface);
        paint.setColor(Color.parseColor(selectedColorSet[0]));

        Canvas canvas = new Canvas(bitmap);
        // All geometry scales with height: frames are 0.6h tall and 0.65 of that wide, with the
        // top at 0.25h, labels 0.13h and the gap 0.05h. For h=100 this gives digitH 60, digitW 39,
        // y 25, textH 13, digitSpace 5 and dotSize 48.
        double digitW = 0.65 * ((double) windowHeight * 0.6);
        double digitH = (double) windowHeight * 0.6;
        int y = (int) (0.25 * (double) windowHeight);
        int textH = (int) (0.13 * (double) windowHeight);
        int digitSpace = (int) (0.05 * (double) windowHeight);
        int dotSize = (int) (0.8 * digitH);
        // xSt is the right edge of the rightmost frame, half an estimated group width right of
        // centre. For w=400, h=100 and six frames, (int)(234+25+10)/2 = 134, so xSt = 334.
        int xSt = windowWidth / 2 + (int) (digitFrames * digitW + (digitFrames - 1) * digitSpace + 2 * digitSpace) / 2;

        // Frames are laid out right to left. Each two-digit group sits 3*digitSpace from the next,
        // leaving room for colon dots; digits within a group, and any extra hour digits in slots 6
        // to 9, sit digitSpace apart. With the numbers above, frameX[0..5] = 295, 251, 197, 153,
        // 99, 55.
        frameX[0] = (int) ((double) xSt - digitW);
        frameX[1] = (int) (frameX[0] - (double) digitW - (double) digitSpace);

        frameX[2] = (int) (frameX[1] - (double) digitW - (double) (3 * digitSpace));
        frameX[3] = (int) (frameX[2] - (double) digitW - (double) digitSpace);

        frameX[4] = (int) (frameX[3] - (double) digitW - (double) (3 * digitSpace));
        frameX[5] = (int) (frameX[4] - (double) digitW - (double) digitSpace);

        frameX[6] = (int) (frameX[5] - (double) digitW - (double) digitSpace);
        frameX[7] = (int) (frameX[6] - (double) digitW - (double) digitSpace);
        frameX[8] = (int) (frameX[7] - (double) digitW - (double) digitSpace);
        frameX[9] = (int) (frameX[8] - (double) digitW - (double) digitSpace);


        // With border 0 the blank bitmap is not drawn, so only frames, dots and labels appear, in
        // the first colour of the set.
        if (io.border > 0 && bitmap_ON != null) canvas.drawBitmap(bitmap_ON, 0, 0, paint);
        for (int index = 0; index < digitFrames; index++)
            canvas.drawRoundRect(new RectF(frameX[index], y, (float) (frameX[index] + digitW), (float) (y + digitH)), 6, 6, paint);

        float r1 = (float) (digitH / 16.0);
        // Each colon dot is centred 1.5*digitSpace left of frameX[1] or frameX[3], the middle of
        // the wide gap, at a quarter and three quarters of frame height, with radius digitH/16.
        canvas.drawCircle((float) ((double) frameX[1] - digitSpace - (double) digitSpace / 2.0), (float) (y + 0.25 * digitH), r1, paint);
        canvas.drawCircle((float) ((double) frameX[1] - digitSpace - (double) digitSpace / 2.0), (float) (y + 0.75 * digitH), r1, paint);

        canvas.drawCircle((float) ((double) frameX[3] - digitSpace - (double) digitSpace / 2.0), (float) (y + 0.25 * digitH), r1, paint);
        canvas.drawCircle((float) ((double) frameX[3] - digitSpace - (double) digitSpace / 2.0), (float) (y + 0.75 * digitH), r1, paint);

        paint.setTextSize((float) textH);
        Resources resources = context_.getResources();
        String text1 = resources.getString(R.string.public_hours);
        String text2 = resources.getString(R.string.public_minutes);
        String text3 = resources.getString(R.string.public_seconds);

        // Labels are centre-aligned, so x = frameX[0] - digitSpace/2 is the midpoint of the
        // seconds pair; the baseline sits 0.05h above the frame tops.
        canvas.drawText(text3, (float) ((double) frameX[0] - 0.5 * (double) digitSpace), (float) ((double) y - 0.05 * (double) windowHeight), paint);
        canvas.drawText(text2, (float) ((double) frameX[2] - 0.5 * (double) digitSpace), (float) ((double) y - 0.05 * (double) windowHeight), paint);
        // textW is half the width of the hour group (adj+2 frames and adj+1 gaps), measured back
        // from the right edge of frame 4. With six frames: textW = (78+5)/2 = 41, so the centre is
        // 99+39-41 = 97, the middle of 55..138.
        int adj = digitFrames - 6;
        int textW = ((int) ((adj + 2) * digitW) + (adj + 1) * digitSpace) / 2;
        canvas.drawText(text1, (float) ((double) frameX[4] + (double) digitW - textW), (float) ((double) y - 0.05 * (double) windowHeight), paint);

        // Leaves paint in the digit colour and size, since onDraw draws the digits with this same
        // Paint.
        paint.setColor(Color.parseColor(selectedColorSet[1]));
        paint.setTextSize(dotSize);


        // All ten slots are filled even when fewer frames are drawn.
        for (int j = 0; j < 10; j++) textX[j] = (int) ((double) frameX[j] + digitW / 2.0);


        Rect bounds = new Rect();
        // The baseline is the frame's vertical centre plus half the height of sample capital text,
        // which centres the digits vertically.
        paint.getTextBounds("TEST", 0, 4, bounds);
        int textHeight = bounds.height();
        yText = (int) ((double) (y) + (digitH / 2.0) + (double) (textHeight / 2));
        return bitmap;
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        try {
            long time = runTime + memTime;
            // Example: 3,725,000 ms gives hours 1, remainder 125,000, minutes 2, seconds 5, and
            // the display shows 01:02:05.
            long hours = time / (3600 * 1000);
            // The remainder fits in an int because it is always under one hour of milliseconds.
            int reminder = (int) (time - hours * 3600 * 1000);
            int minutes = reminder / (60 * 1000);
            reminder = reminder - minutes * 60 * 1000;
            int seconds = reminder / 1000;


            // Frame count is 4 plus the number of hour digits, at least 6. Hours of 123 need 7
            // frames, which triggers a background rebuild that shifts every frame.
            int digitFrames_temp = 4 + (hours + "").length();
            if (digitFrames_temp < 6) digitFrames_temp = 6;
            if (digitFrames_temp != digitFrames) {
                digitFrames = digitFrames_temp;
                bmpBackground = getbackground();
            }
            if (bmpBackground != null) canvas.drawBitmap(bmpBackground, 0, 0, null);


            // s3 ends up as the zero-padded digits in reading order, for example "010205".
            String s1 = seconds + "";
            if (seconds < 10) s1 = "0" + seconds;

            String s2 = minutes + "";
            if (minutes < 10) s2 = "0" + minutes + s1;
            else s2 += s1;

            String s3 = hours + "";
            if (hours < 10) s3 = "0" + hours + s2;
            else s3 += s2;

            // Walks s3 from its last character, so inv 0, the seconds units, lands in textX[0],
            // the rightmost frame.
            for (int inv = 0; inv < s3.length(); inv++)
                canvas.drawText(s3.charAt(s3.length() - 1 - inv) + "", textX[inv], yText, paint);

            // A serverID below 1 means no server; clearServer sets it to -1.
            if (io.serverID < 1)
                canvas.drawBitmap(bitmap_no_server, 0, 0, paint);

            // The outline is red when this view's index in its RelativeLayout parent equals the
            // selected view, white otherwise, using the stroke width set in getbackground.
            if (ActivityMain.editMode) {
                // draw frame
                int viewID = ((RelativeLayout) getParent()).indexOfChild(CustomView_time_counter.this);
                if (ActivityMain.selectedView == viewID)
                    paintFrame.setColor(Color.parseColor("#FF0000"));
                else paintFrame.setColor(Color.parseColor("#FFFFFF"));
                canvas.drawLine(0, 0, this.getWidth(), 0, paintFrame);
                canvas.drawLine(this.getWidth() - 1, 0, this.getWidth() - 1, this.getHeight() - 1, paintFrame);
                canvas.drawLine(0, this.getHeight() - 1, this.getWidth() - 1, this.getHeight() - 1, paintFrame);
                canvas.drawLine(0, 0, 0, this.getHeight(), paintFrame);
            }
        } catch (Exception er) {
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (ActivityMain.editMode) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Marks the start of the touch for both the tap-duration test on ACTION_UP and
                    // the drag delay on ACTION_MOVE.
                    startClickTime = Calendar.getInstance().getTimeInMillis();
                    if (!clickDown)
                        clickDown = true;

                    x0 = event.getX();
                    y0 = event.getY();
                    ActivityMain.setSelectedView(CustomView_time_counter.this);
                    break;
                case MotionEvent.ACTION_UP:
                    // Runs on every release, tap or drag: the panel height is recalculated and the
                    // current position is written to the database.
                    ActivityMain.reCalculatePanelHeight(-1);
                    new ClassDatabase(context_).updateTimeCounter_position(io.ID, getX(), getY());

                    if (ActivityMain.editMode) {
                        long clickDuration = Calendar.getInstance().getTimeInMillis() - startClickTime;
                        clickDown = false;
                        if (clickDuration < MAX_CLICK_DURATION) {
                            Class_IO_settings io_settings = new Class_IO_settings(context_);
                            io_settings.showDialog_time_counter(CustomView_time_counter.this);
                        }//End of short click
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (ActivityMain.editMode) {
                        long dif = Calendar.getInstance().getTimeInMillis() - startClickTime;
                        // Dragging starts only after startMoveDelay ms, so a short tap does not
                        // nudge the view.
                        if (dif > startMoveDelay) {
                            // New position is the current position plus the finger's offset from
                            // the down point, truncated to the grid. With gridSize 10, 57 becomes
                            // 50; a small negative value truncates toward zero and is then clamped
                            // to 0.
                            dX = getX() + event.getX() - x0;
                            dY = getY() + event.getY() - y0;
                            dX = ((int) (dX / ActivityMain.gridSize)) * ActivityMain.gridSize;
                            dY = ((int) (dY / ActivityMain.gridSize)) * ActivityMain.gridSize;
                            if (dX < 0) dX = 0;
                            // Keeps the right edge inside the parent's width; the bottom edge is
                            // not limited here.
                            if ((dX + getWidth()) > ((View) getParent()).getWidth())
                                dX = (((View) getParent()).getWidth() - getWidth()) / ActivityMain.gridSize * ActivityMain.gridSize;
                            if (dY < 0) dY = 0;
                            io.x = dX;
                            io.y = dY;
                            animate().x((float) dX).y((float) dY).setDuration(0).start();
                        }
                    }//end editMode
                    break;
            }// end switch

            // Stops the panel scroll container from taking over the gesture as a scroll.
            ActivityMain.SV_panels.requestDisallowInterceptTouchEvent(true);
            return true;
        }// end EditMode
        return super.onTouchEvent(event);
    }

    @Override
    public ArrayList<String> getInfoCommand(int serverID, int register) {
        if (serverID != io.serverID) return null;
        ArrayList<String> temp = new ArrayList<>();
        if (infoCommand.length() > 0)
            temp.add(infoCommand);
        return temp;
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (!ActivityMain.editMode & io.showReset == 1)
            showResetDialog();
    }

    /**
     * Opens a dialog prefilled with the current total, whose arrows edit hours_, minutes_ and
     * seconds_. Minutes and seconds wrap within 0 to 59 without carrying into the next unit; hours
     * stop at 0 going down and have no upper limit. Set makes the chosen total the new memTime;
     * Reset zeroes it.
     */
    public void showResetDialog() {
        final Dialog dialog = new Dialog(context_);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_set_time_counter_value);

        final TextView TV_hours = (TextView) dialog.findViewById(R.id.TV_time1);
        final TextView TV_minutes = (TextView) dialog.findViewById(R.id.TV_time2);
        final TextView TV_seconds = (TextView) dialog.findViewById(R.id.TV_time3);

        ImageView IV_hoursUp = (ImageView) dialog.findViewById(R.id.IV_arrow_up1);
        ImageView IV_minutesUp = (ImageView) dialog.findViewById(R.id.IV_arrow_up2);
        ImageView IV_secondsUp = (ImageView) dialog.findViewById(R.id.IV_arrow_up3);

        ImageView IV_hoursDown = (ImageView) dialog.findViewById(R.id.IV_arrow_down1);
        ImageView IV_minutesDown = (ImageView) dialog.findViewById(R.id.IV_arrow_down2);
        ImageView IV_secondsDown = (ImageView) dialog.findViewById(R.id.IV_arrow_down3);

        TextView TV_title = (TextView) dialog.findViewById(R.id.TV_title);
        if (io.name.trim().length() > 0) TV_title.setText(io.name.trim());
        else TV_title.setVisibility(View.GONE);

        long time = runTime + memTime;
        hours_ = (int) (time / (3600 * 1000));

        // 3600L makes the multiplication long so that large hour counts don't overflow int.
        int reminder = (int) (time - hours_ * 3600L * 1000);
        minutes_ = reminder / (60 * 1000);
        reminder = reminder - minutes_ * 60 * 1000;
        seconds_ = reminder / 1000;

        String s1 = hours_ + "";
        if (hours_ < 10) s1 = "0" + hours_;
        TV_hours.setText(s1 + "");
        s1 = minutes_ + "";
        if (minutes_ < 10) s1 = "0" + minutes_;
        TV_minutes.setText(s1);
        s1 = "" + seconds_;
        if (seconds_ < 10) s1 = "0" + seconds_;
        TV_seconds.setText(s1);

        IV_hoursUp.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                hours_++;
                // After an arrow press hours are shown without the leading zero that the initial
                // display adds.
                TV_hours.setText(hours_ + "");
            }
        });

        IV_hoursDown.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                hours_--;
                if (hours_ < 0) hours_ = 0;
                TV_hours.setText(hours_ + "");
            }
        });

        IV_minutesUp.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                minutes_++;
                if (minutes_ >= 60) minutes_ = 0;
                if (minutes_ < 10) TV_minutes.setText("0" + minutes_);
                else TV_minutes.setText(minutes_ + "");
            }
        });

        IV_minutesDown.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                minutes_--;
                if (minutes_ < 0) minutes_ = 59;
                if (minutes_ < 10) TV_minutes.setText("0" + minutes_);
                else TV_minutes.setText(minutes_ + "");
            }
        });


        IV_secondsUp.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                seconds_++;
                if (seconds_ == 60) seconds_ = 0;
                if (seconds_ < 10) TV_seconds.setText("0" + seconds_);
                else TV_seconds.setText(seconds_ + "");
            }
        });

        IV_secondsDown.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                seconds_--;
                if (seconds_ == -1) seconds_ = 59;
                if (seconds_ < 10) TV_seconds.setText("0" + seconds_);
                else TV_seconds.setText(seconds_ + "");
            }
        });

        TextView TV_setTime = (TextView) dialog.findViewById(R.id.TV_setTime);
        TV_setTime.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                runTime = 0;
                // Computed in seconds, then converted to ms: 1 h 2 min 5 s gives 3725 s and
                // 3,725,000 ms.
                memTime = hours_ * 3600 + minutes_ * 60 + seconds_ * 1;
                memTime = memTime * 1000;
                // Restarting startTime means that, if the input is already active, the next
                // lifePulse measures runTime from this moment on top of the new memTime.
                startTime = System.currentTimeMillis();
                invalidate();
                dialog.dismiss();
            }
        });

        TextView TV_resetTime = (TextView) dialog.findViewById(R.id.TV_resetTime);
        TV_resetTime.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                runTime = 0;
                memTime = 0;
                startTime = System.currentTimeMillis();
                invalidate();
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    @Override
    public void lifePulse() {

        if (io.anDig == 300 || io.anDig == 1002) {
            // Fractions are truncated by the int cast before the reading is compared.
            ON_OFF = (int) ActivityMain.getPinValue(io.serverID, io.anDig, io.inputPin);
            // On any change of reading, runTime is cleared. Entering the active value sets
            // startTime; leaving it first adds runTime to memTime. With digitalOnOff 1, readings
            // 0,1,1,0 start a period at the first 1 and bank it at the final 0.
            if (ON_OFF != digitalValueOld) {
                if (ON_OFF == io.digitalOnOff)
                    startTime = System.currentTimeMillis();
                else memTime = memTime + runTime;
                runTime = 0;
            }

            // The display is only updated while the input is active, so it freezes while the input
            // is inactive.
            if (ON_OFF == io.digitalOnOff) {
                runTime = System.currentTimeMillis() - startTime;
                invalidate();
            }
        } else {
            analogValue = ActivityMain.getPinValue(io.serverID, io.anDig, io.inputPin);

            if (analogValue == 0.0000001) analogValue = 0;

            // analogLowHigh 0 is active above the threshold and 1 is active below it. Crossing
            // into the active side restarts the period; crossing out banks it. With threshold 50
            // and mode 0, 40 then 60 starts a period, and 60 then 50 ends it because 50 is not
            // above 50.
            if ((io.analogLowHigh == 0) & (analogValue > io.analogValue) & (analogValueOld <= io.analogValue)) {
                startTime = System.currentTimeMillis();
                runTime = 0;
            } else if ((io.analogLowHigh == 0) & (analogValue <= io.analogValue) & (analogValueOld > io.analogValue)) {
                memTime = memTime + runTime;
                runTime = 0;
            } else if ((io.analogLowHigh == 1) & (analogValue < io.analogValue) & (analogValueOld >= io.analogValue)) {
                startTime = System.currentTimeMillis();
                runTime = 0;
            } else if ((io.analogLowHigh == 1) & (analogValue >= io.analogValue) & (analogValueOld < io.analogValue)) {
                memTime = memTime + runTime;
                runTime = 0;
            }

            if ((io.analogLowHigh == 0) & (analogValue > io.analogValue)) {
                runTime = System.currentTimeMillis() - startTime;
                invalidate();
            } else if ((io.analogLowHigh == 1) & (analogValue < io.analogValue)) {
                runTime = System.currentTimeMillis() - startTime;
                invalidate();
            }

        }
        // Both previous readings are stored on every call; in analog mode ON_OFF is not changed.
        digitalValueOld = ON_OFF;
        analogValueOld = analogValue;
    }

    @Override
    public void onDelete() {
        new ClassDatabase(context_).deleteTimeCounter(io.ID);
        ((RelativeLayout) this.getParent()).removeView(this);
    }

    @Override
    public void onConnect() {
        super.onConnect();
        // After a reconnect, the first analog reading is again compared against -1, as at
        // construction.
        analogValueOld = -1;
    }

    @Override
    public boolean clearServer(int serverID, int deleteMode) {
        boolean isChanged = false;
        if (serverID == io.serverID) {
            io.serverID = -1;
            ClassDatabase db = new ClassDatabase(context_);
            if (deleteMode == 0)
                db.clearTimeCounterServerID(io.ID);
            else {
                db.deleteTimeCounter(io.ID);
                onDelete();
                isChanged = true;
            }
        }
        return isChanged;
    }

    @Override
    public int getServerID() {
        return io.serverID;
    }

    @Override
    public void saveToPanel(ClassDatabase db) {
        db.insertTimeCounter(new ClassComponentTimeCounter(
                -1, "", io.type, 0, 0, 0, io.startValue, io.endValue, io.analogValue, io.analogLowHigh, io.digitalOnOff, io.x, io.y, io.sizeX, io.sizeY, io.color, io.border, 0, io.showReset, 1, io.description, io.viewOrder));
    }

    @Override
    public View cloneOfWidget(ClassDatabase db) {
        try {
            ClassComponentTimeCounter ioClone = (ClassComponentTimeCounter) io.clone();
            ioClone.panelID = ActivityMain.getActivePanelID();
            long ID = db.insertTimeCounter(ioClone);
            if (ID > 0) {
                ioClone.ID = (int) ID;
                return new CustomView_time_counter(context_, ioClone);
            }
        } catch (CloneNotSupportedException e) {
        }
        return null;
    }

    @Override
    public void setViewOrder(int viewOrder, ClassDatabase db) {
        io.viewOrder = viewOrder;
        db.updateTimeCounter_viewOrder(io.ID, io.viewOrder);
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
        Class_IO_settings io_settings = new Class_IO_settings(context_);
        io_settings.showDialog_time_counter(CustomView_time_counter.this);
    }

    @Override
    public int getType() {
        return 800;
    }

}
