/*
 * Shows a logic-gate widget on a panel and drives its output pin from the values of its input
 * pins. setSettings sizes the view from the ClassComponentLogicalGate settings, then builds the
 * paints and a static background bitmap with the gate body, input lines, labels and LED frames;
 * onDraw overlays filled LEDs on that bitmap. On each lifePulse every input pin value becomes a
 * boolean through its compare rule, the booleans are combined by gate type, and a change of the
 * result writes the true or false value to the output pin. In edit mode touches drag the widget on
 * a grid and short taps open its settings; info-command methods list the pin queries for a given
 * server.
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
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Per-input state is kept in parallel arrays, lineY and inputTrueFalseState. Both are indexed from
 * 0 to linesCount-1 and sized by linesCountMax, so a gate shows at most 10 input lines.
 */
@SuppressLint("ClickableViewAccessibility")
public class CustomView_logicalGate extends CustomView_base implements View.OnClickListener {
    private Context context_;
    Resources res;
    private boolean logicalValue = false;
    /**
     * Holds the last output that was sent. lifePulse calls sendCommand only when the new result
     * differs from it, and onConnect resets it to false.
     */
    private boolean logicalValueOld = false;
    private float x0;
    private float y0;
    /**
     * In edit mode, a touch released less than this many milliseconds after ACTION_DOWN counts as
     * a tap and opens the settings dialog.
     */
    private static final int MAX_CLICK_DURATION = 300;
    private float dX;
    private float dY;
    boolean isPushed = false;
    boolean drawFrame = false;
    Bitmap bitmapBackground;
    Paint paintFrame;
    Paint paintBorder;
    Paint paintGreen;
    Paint paintTextLeft;
    Paint paintTextRight;
    int ledRound = 4;
    float ledX, ledW;
    /**
     * Set in getbackground to -ledW/2 + borderSize/2, so a filled input LED spans lineY ± (ledW/2
     * - borderSize/2) and stays inside its frame. With ledW 8.4 and borderSize 2 that is ±3.2.
     */
    float ledDY_correction;
    int outY = 0;
    /**
     * Drawing size in pixels; the layout size can be larger because it is raised to the panel
     * minimums.
     */
    int DX, DY;
    RectF inRect;
    RectF outRect;
    Bitmap bitmap_no_server;
    int linesCountMax = 10;
    int[] lineY = new int[linesCountMax];
    boolean inputTrueFalseState[] = new boolean[linesCountMax];
    int linesCount = 1;
    /**
     * setSettings overwrites this with the disable pin's reading unless alwaysHide is 1. lifePulse
     * checks hiding again only when a new reading differs from it.
     */
    double disabledValueOld = 0.0000001d;
    int servertype=0;
    /**
     * Both server types are looked up in setSettings. When one equals the SERVER_TYPE_THINGSPEAK
     * constant, the matching info-command builder ignores the pin mode.
     */
    int disableServerType=0;


    public ClassComponentLogicalGate io;
    long startClickTime = 0;
    /**
     * Built in setSettings only when disablePinMode is 0 or more, otherwise left empty;
     * getInfoCommand adds it only when it is non-empty.
     */
    String infoCommandDisabled="";
    /**
     * Indexed by io.type in getbackground to print the gate name, so it needs an entry for every
     * type value in use.
     */
    String[] logicalGatesNamesArray;

    public CustomView_logicalGate(Context context, ClassComponentLogicalGate io) {
        super(context);
        super.setClickable(true);
        setOnClickListener(CustomView_logicalGate.this);
        this.io = io;
        context_ = context;
        res = getResources();
        logicalGatesNamesArray = res.getStringArray(R.array.logical_gates_names_array);
        // Decoded before setSettings because setSettings scales this bitmap to the widget width.
        bitmap_no_server = BitmapFactory.decodeResource(getResources(), R.drawable.icon_server_error);
        setSettings();
    }

    @Override
    public void setSettings() {
        setX((float) io.x);
        setY((float) io.y);
        ClassDatabase dt=new ClassDatabase(context_);
        servertype=dt.getServerType(io.serverID);
         disableServerType=dt.getServerType(io.disableServerID);

        // Clamps the input count to 1..10. Types above 5 use a single input, so they are forced to
        // one line.
        linesCount = io.inputStatesList.size();
        if (linesCount < 1) linesCount = 1;
        else if (linesCount > linesCountMax) linesCount = linesCountMax;
        if (io.type > 5) linesCount = 1;
        DX = io.sizeX;
        if (DX < 10) DX = 10;
        // The height grows with the number of inputs. With sizeX 120: two lines give 80, and four
        // lines give 80 + (120/2)*0.25*2 = 110. Note that sizeX/2 is integer division.
        if (linesCount < 3) DY = (int) ((double) io.sizeX / 1.5);
        else DY = (int) ((double) io.sizeX / 1.5 + (double) (io.sizeX / 2) * 0.25 * (double) (linesCount - 2));
        if (DY < 4) DY = 4;

        int DX2 = DX;
        int DY2 = DY;
        // Only the layout is raised to the panel minimums; the gate is still drawn at DX×DY from
        // the top-left corner.
        if (DX2 < ActivityMain.minViewDX) {
            DX2 = ActivityMain.minViewDX;
        }
        if (DY2 < ActivityMain.minViewDY) {
            DY2 = ActivityMain.minViewDY;
        }
        setLayoutParams(new RelativeLayout.LayoutParams(DX2, DY2));
        // The edit frame is enabled whenever either layout side sits at its minimum, including
        // when DX or DY equals the minimum exactly.
        if (DX2 == ActivityMain.minViewDX || DY2 == ActivityMain.minViewDY) {
            drawFrame = true;
        } else drawFrame = false;
        if (bitmap_no_server!= null) {
            try {
                // Scales the icon to a DX/4 square (DX is at least 10, so at least 2 px). On
                // OutOfMemoryError it is dropped, and onDraw skips drawing it.
                bitmap_no_server= Bitmap.createScaledBitmap(bitmap_no_server, DX / 4, DX / 4, false);
            } catch (OutOfMemoryError e) {
                bitmap_no_server= null;
            }
        }
        // Must run before getbackground, which draws with paintBorder and both text paints.
        initPaints();

        try {
            bitmapBackground = getbackground();
        } catch (OutOfMemoryError e) {
            bitmapBackground = null;
        }

        // alwaysHide 1 hides the widget without reading the disable pin.
        if (io.alwaysHide == 1) {
            isHidden=true;
        } else {
            isHidden = false;
            disabledValueOld = ActivityMain.getPinValue(io.disableServerID, io.disablePinMode, io.disablePin);
            // The widget hides only when the disable pin value exactly equals hiddenStateValue, as
            // an exact double comparison.
            if (disabledValueOld == io.hiddenStateValue) isHidden = true;
            else isHidden = false;
        }
        // In edit mode hidden widgets stay visible so they can still be selected and moved.
        if (isHidden & (!ActivityMain.editMode)) {
            setVisibility(View.INVISIBLE);
        } else {
            setVisibility(View.VISIBLE);
        }
        if(io.disablePinMode>=0)this.infoCommandDisabled=ActivityMain.getInfoCommandByPinMode(io.disablePinMode,io.disablePin);
        else this.infoCommandDisabled="";
    }

    public void initPaints() {
        paintFrame = new Paint();
        paintFrame.setColor(Color.parseColor("#FFFFFF"));
        paintFrame.setStrokeWidth(PublicVoids.dpToPx(ActivityMain.widgetEditFrameWidth));

        paintBorder = new Paint();
        paintBorder.setAntiAlias(true);
        paintBorder.setColor(io.borderColor);
        paintBorder.setStrokeWidth(io.borderSize);
        paintBorder.setStyle(Paint.Style.STROKE);

        paintTextLeft = new Paint();
        paintTextLeft.setAntiAlias(true);
        // Text scales with the width using integer division: DX 120 gives size 10.
        paintTextLeft.setTextSize(DX / 12);
        paintTextLeft.setColor(io.textColor);
        paintTextLeft.setStyle(Paint.Style.FILL);
        paintTextLeft.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));

        paintTextRight = new Paint();
        paintTextRight.setAntiAlias(true);
        paintTextRight.setTextSize(DX / 12);
        // Starts in the border colour for the gate name. getbackground switches it to textColor
        // after drawing the name, and the next initPaints recreates it.
        paintTextRight.setColor(io.borderColor);
        paintTextRight.setStyle(Paint.Style.FILL);
        paintTextRight.setTextAlign(Paint.Align.RIGHT);
        paintTextRight.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));

        paintGreen = new Paint();
        paintGreen.setAntiAlias(true);
        paintGreen.setColor(io.trueColor);
        paintGreen.setStyle(Paint.Style.FILL);
        paintGreen.setStrokeWidth(0);
    }

    public Bitmap getbackground() {
        // Draws everything that never changes into a DX×DY bitmap. It also sets ledW, ledRound,
        // ledDY_correction, lineY, inRect and outRect, which onDraw relies on.
        Bitmap bitmap = Bitmap.createBitmap(DX, DY, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        // The gate body spans 20% to 80% of the width; input LEDs sit on its left and the output
        // LED on its right.
        float left = (float) ((double) DX * 0.2);
        float right = (float) ((double) DX * 0.8);
        float top = io.borderSize;
        float bottom = DY - io.borderSize;
        float ledW = (float) ((double) DX * 0.07);
        ledX = io.borderSize;
        ledDY_correction = (-ledW / 2) + io.borderSize / 2;
        this.ledW = ledW;
        ledRound = (int) ((double) DX * 0.01);
        canvas.drawRect(new RectF(left, top, right, bottom), paintBorder);    //  Gate
        Rect rect_number = new Rect();
        String numberText = "0";
        // The bounds of "0" serve as the reference glyph. Subtracting exactCenterY, which is
        // negative, lowers each baseline so the text is centred vertically on its line.
        paintTextLeft.getTextBounds(numberText, 0, numberText.length(), rect_number);

        // One line sits at mid-height, two lines at 25% and 75%, and more lines use equal steps
        // starting half a step down. For DY 110 and 4 lines the step is 27, giving y = 13, 40, 67,
        // 94.
        if (linesCount < 2) lineY[0] = DY / 2;
        else if (linesCount == 2) {
            lineY[0] = (int) ((double) DY * 0.25);
            lineY[1] = (int) ((double) DY * 0.75);
        } else {
            int yStep = DY / linesCount;
            lineY[0] = yStep / 2;
            // Fills all 10 slots whatever linesCount is; slots past linesCount are never drawn.
            for (int x = 1; x < 10; x++) lineY[x] = lineY[x - 1] + yStep;
        }
        String[] linesText = new String[linesCount];
        // Each label is the friendlyName, or "IN" plus the 1-based index when that name is empty.
        // It is "?" when there are more lines than list entries, which happens when the list is
        // empty and linesCount is forced to 1.
        for (int x = 0; x < linesCount; x++) {
            if (x < io.inputStatesList.size()) {
                ClassInputPinState pinState = io.inputStatesList.get(x);
                if (pinState.friendlyName.length() == 0) linesText[x] = "IN" + (x + 1);
                else linesText[x] = pinState.friendlyName;
            } else linesText[x] = "?";
        }

        int castSpace = (int) ((double) DX * 0.005);

        int loopsCount = linesCount;
        if (loopsCount == 0) loopsCount = 1;
        for (int x = 0; x < loopsCount; x++) {
            canvas.drawLine(ledW + io.borderSize / 2, lineY[x], left, lineY[x], paintBorder);  //Horizontal Lines
            canvas.drawText(linesText[x], left + io.borderSize + castSpace, lineY[x] - rect_number.exactCenterY(), paintTextLeft);
            // Recreated on every pass, so after the loop inRect holds the last line's frame. Its
            // left and right are then narrowed to the fill area, and onDraw sets top and bottom
            // for each lit input.
            inRect = new RectF(io.borderSize / 2, lineY[x] - ledW / 2, io.borderSize / 2 + ledW, lineY[x] + ledW / 2);
            canvas.drawRoundRect(inRect, ledRound, ledRound, paintBorder);          // Border Led
        }
        inRect.left = io.borderSize;
        inRect.right = ledW;

        // Types 2, 3, 5 and 6 get a small circle at the output to mark inversion. The other types
        // draw a plain line to the output LED.
        if (io.type == 2 || io.type == 3 || io.type == 5 || io.type == 6) {
            int circleRadius = (int) ((double) DX * 0.03);
            canvas.drawCircle(right + circleRadius + io.borderSize / 2, DY / 2, circleRadius, paintBorder);
            canvas.drawLine(right + circleRadius * 2, DY / 2, (float) ((double) DX - (double) rect_number.width() * 1.5), DY / 2, paintBorder);
        } else
            canvas.drawLine(right, DY / 2, DX - io.borderSize / 2 - ledW, DY / 2, paintBorder);


        numberText = logicalGatesNamesArray[io.type];
        canvas.drawText(numberText, right - io.borderSize - castSpace, io.borderSize * 2 + rect_number.height() + castSpace, paintTextRight);       // Text logical gate type

        paintTextRight.setColor(io.textColor);
        // outRect is first the output LED frame and is then replaced by an inner rectangle inset
        // by borderSize; onDraw fills that inner one when the output is true.
        outRect = new RectF(DX - io.borderSize / 2 - ledW, DY / 2 - ledW / 2, DX - io.borderSize / 2, DY / 2 + ledW / 2);
        canvas.drawRoundRect(outRect, ledRound, ledRound, paintBorder);      // Border OUT Led
        outRect = new RectF(DX - ledW, DY / 2 - ledW / 2 + io.borderSize / 2, DX - io.borderSize, DY / 2 + ledW / 2 - io.borderSize / 2);
        String OutName = "OUT";
        if (io.OutfriendlyName.length() > 0) OutName = io.OutfriendlyName;
        canvas.drawText(OutName, right - io.borderSize - castSpace, DY / 2 - rect_number.exactCenterY(), paintTextRight);     // Text OUT

        outY = (int) (DY / 2 - rect_number.exactCenterY());
        return bitmap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The order matters: the background comes first, then the no-server icon, the lit LEDs
        // and, in edit mode, the frame.
        if (bitmapBackground != null) canvas.drawBitmap(bitmapBackground, 0, 0, null);
        // A serverID below 1 means no output server is set; clearServer with mode 0 sets it to -1,
        // which makes this icon show.
        if (io.serverID < 1 && bitmap_no_server != null) {
            canvas.drawBitmap(bitmap_no_server, 0, 0, null);
        }

        // Only true inputs are painted. inRect is reused by moving its top and bottom to each
        // line's y.
        for (int x = 0; x < linesCount; x++) {
            if (inputTrueFalseState[x]) {
                inRect.top = lineY[x] + ledDY_correction;
                inRect.bottom = lineY[x] - ledDY_correction;
                canvas.drawRoundRect(inRect, ledRound, ledRound, paintGreen);
            }
        }
        if (logicalValue) {
            canvas.drawRoundRect(outRect, ledRound, ledRound, paintGreen);
        }

        if (ActivityMain.editMode) {
            // Selection is judged by comparing the view's index in its RelativeLayout parent with
            // ActivityMain.selectedView; the selected widget gets a red frame.
            int childIndex = ((RelativeLayout) getParent()).indexOfChild(this);
            if (ActivityMain.selectedView == childIndex) paintFrame.setColor(Color.parseColor("#FF0000"));
            else paintFrame.setColor(Color.parseColor("#FFFFFF"));

            canvas.drawLine(0, 0, getWidth(), 0, paintFrame);
            canvas.drawLine(getWidth() - 1, 0, getWidth() - 1, getHeight() - 1, paintFrame);
            canvas.drawLine(0, getHeight() - 1, getWidth() - 1, getHeight() - 1, paintFrame);
            canvas.drawLine(0, 0, 0, getHeight(), paintFrame);

        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // In edit mode every touch is consumed here and true is returned.
        if (ActivityMain.editMode) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    startClickTime=Calendar.getInstance().getTimeInMillis();
                    if (!isPushed)
                        isPushed = true;
                    x0 = event.getX();
                    y0 = event.getY();
                    ActivityMain.setSelectedView(this);
                    break;
                case MotionEvent.ACTION_MOVE:
                    long clickDuration = Calendar.getInstance().getTimeInMillis() - startClickTime;
                    // Dragging starts only after the finger has been down longer than
                    // startMoveDelay, so short taps do not move the widget.
                    if (clickDuration > startMoveDelay) {
                        // The new position is the view position plus the finger offset since
                        // ACTION_DOWN, truncated to the grid. With grid 10, 137 becomes 130;
                        // negative values are then clamped to 0.
                        dX = getX() + event.getX() - x0;
                        dY = getY() + event.getY() - y0;
                        dX = ((int) (dX / ActivityMain.gridSize)) * ActivityMain.gridSize;
                        dY = ((int) (dY / ActivityMain.gridSize)) * ActivityMain.gridSize;
                        if (dX < 0) dX = 0;
                        // Only the left, right and top edges are clamped; the panel height is
                        // recalculated on ACTION_UP instead.
                        if ((dX + getWidth()) > ((View) getParent()).getWidth())
                            dX = ((((View) getParent()).getWidth() - getWidth()) / ActivityMain.gridSize) * ActivityMain.gridSize;
                        if (dY < 0) dY = 0;
                        // The model follows the drag live; the position is written to the database
                        // only on ACTION_UP.
                        io.x = dX;
                        io.y = dY;
                        animate().x(dX).y(dY).setDuration(0).start();
                    }
                    break;
                case MotionEvent.ACTION_UP:
                // Every release saves the position, and then the press duration decides whether it
                // was a tap.
                ActivityMain.reCalculatePanelHeight(-1);
                ClassDatabase dt = new ClassDatabase(context_);
                dt.updateLogicalGatePosition(io.ID, getX(), getY());
                long clickDuration_ = Calendar.getInstance().getTimeInMillis() - startClickTime;
                isPushed = false;
                if (clickDuration_ < MAX_CLICK_DURATION) {
                    Class_IO_settings widgetInfoSettings = new Class_IO_settings(context_);
                    widgetInfoSettings.showDialogLogicalGateSettings(CustomView_logicalGate.this);
                }
                break;
            }
            // Stops the panel scroll view from taking the gesture while the widget is being
            // dragged.
            ActivityMain.SV_panels.requestDisallowInterceptTouchEvent(true);
            return true;
        } else {
            // An always-hidden widget returns false so its touches go on to other views.
            if (io.alwaysHide == 1) return false;
            else return super.onTouchEvent(event);
        }
    }


    //====================================================================
    private void sendCommand(){
        // Writes trueValue or falseValue to the output pin depending on the new result. Pin modes
        // 100 and 1001 send the value unchanged; modes 300, 500 and 1002 send it rounded, for
        // example 0.6 as 1.0. Any other mode sends nothing.
        int pinMode=io.pinMode;
        double value;

        if(logicalValue)value=io.trueValue;
        else value=io.falseValue;

        if(pinMode==100 || pinMode==1001){
            String valueText = ActivityMain.doubleToString(value);
            ActivityMain.setPinValue(io.serverID, io.pinMode, io.pin, value, valueText);
        }else if(pinMode==300||pinMode==500||pinMode==1002){
            value=Math.round(value);
            String valueText = ActivityMain.doubleToString(value);
            ActivityMain.setPinValue(io.serverID, io.pinMode, io.pin, value, valueText);
        }
    }



    //====================================================================
    private boolean getStateValue(ClassInputPinState inputState,double value ){
        // Turns one reading into a boolean by compareType: types 0 to 5 compare with
        // compareValue1, type 6 is inside [compareValue1, compareValue2], and type 7 is outside
        // it. Unknown types give false. With limits 10 and 20, 15 passes type 6 and 25 passes type
        // 7.
        boolean stateValue = false;
        switch (inputState.compareType) {
            case 0:
                if (value == inputState.compareValue1) stateValue = true;
                break;
            case 1:
                if (value != inputState.compareValue1) stateValue = true;
                break;
            case 2:
                if (value >= inputState.compareValue1) stateValue = true;
                break;
            case 3:
                if (value <= inputState.compareValue1) stateValue = true;
                break;
            case 4:
                if (value > inputState.compareValue1) stateValue = true;
                break;
            case 5:
                if (value < inputState.compareValue1) stateValue = true;
                break;
            case 6: {
                boolean grater1 = false;
                boolean grater2 = false;
                if (value >= inputState.compareValue1) grater1 = true;
                if (value <= inputState.compareValue2) grater2 = true;
                if (grater1 & grater2) stateValue = true;
            }
            break;
            case 7: {
                if (value < inputState.compareValue1 || value > inputState.compareValue2)
                    stateValue = true;
            }
            break;
        }
        return stateValue;
    }

    //=========================================================================================
    private boolean getLogicalResult() {
        // An empty input list gives false, and multi-input types (0 to 5) with fewer than two
        // lines also give false.
        if (io.inputStatesList.size() == 0) return false;
        if (linesCount < 2 & io.type < 6) return false;
        boolean result = false;
        switch (io.type) {
            case 0:
                result = true;    //Logical Gate AND       Y=A &B
                for (int x = 0; x < linesCount; x++) {
                    // The result stays true only while every state seen so far is true, so a
                    // single false input makes the AND false.
                    if (inputTrueFalseState[x] & result) result = true;
                    else result = false;
                }
                break;

            case 1:
                result = false;   //Logical Gate OR       Y= A | B
                for (int x = 0; x < linesCount; x++) {
                    if (inputTrueFalseState[x] | result) result = true;
                    else result = false;
                }
                break;

            case 2:    // Logical Gate NAND      Y= !(A & B)
                result = true;
                for (int x = 0; x < linesCount; x++) {
                    if (inputTrueFalseState[x] & result) result = true;
                    else result = false;
                }
                if (result) result = false;
                else result = true;
                break;

            case 3:       //Logical Gate NOR        Y= !(A | B)
                result = false;
                for (int x = 0; x < linesCount; x++) {
                    if (inputTrueFalseState[x] | result) result = true;
                    else result = false;
                }
                if (result) result = false;
                else result = true;
                break;

            case 4: {
                // True only when exactly one input is true: inputs T, T, F give count 2, so the
                // result is false.
                int count = 0;      //Logical Gate XOR                   Y = A ^ B
                for (int x = 0; x < linesCount; x++) {
                    if (inputTrueFalseState[x]) count++;
                }
                if (count == 1) result = true;
                else result = false;
            }
            break;

            case 5: //Logical Gate XNOR              Y= !(A ^ B)
            {
                int count = 0;
                for (int x = 0; x < linesCount; x++) {
                    if (inputTrueFalseState[x]) count++;
                }
                // Negates the exactly-one test, so inputs T, T, F give true and T, F, F give
                // false.
                if (count == 1) result = true;
                else result = false;
                if (result) result = false;
                else result = true;
            }
            break;

            case 6: //Logical Gate NOT           Y= !A
                // Types 6 and 7 read only input 0.
                if (inputTrueFalseState[0]) result = false;
                else result = true;
                break;

            case 7:   // Logical Gate buffer          Y=A
                if (inputTrueFalseState[0]) result = true;
                else result = false;
                break;
        }
        return result;
    }

    //===============================================================  life PULSE ==============================

    @Override
    public void lifePulse() {
        // The list index x maps each pin reading to its slot in inputTrueFalseState, which is why
        // the array is compared and updated in place.
        boolean needDraw = false;
        for (int x = 0; x < io.inputStatesList.size(); x++) {
            ClassInputPinState inputState = io.inputStatesList.get(x);
            double valueInputPin = ActivityMain.getPinValue(inputState.serverID, inputState.pinMode, inputState.pin);
            boolean stateValue=getStateValue(inputState,valueInputPin);
            if (stateValue != inputTrueFalseState[x]) {
                inputTrueFalseState[x] = stateValue;
                needDraw = true;
            }
        }
        // The result is computed on every pulse but sent only when it changes. After onConnect
        // resets both fields to false, a true result is sent on the next pulse, while a false one
        // is not sent again.
        logicalValue = getLogicalResult();
        if (logicalValue != logicalValueOld) {
            logicalValueOld = logicalValue;
            needDraw = true;
            sendCommand();
        }

        // The disable pin is polled only when alwaysHide is 0, and visibility changes only when
        // its reading changes.
        if (io.alwaysHide == 0) {
            double disValue = ActivityMain.getPinValue(io.disableServerID, io.disablePinMode, io.disablePin);
            if (disValue != disabledValueOld) {
                needDraw = true;
                disabledValueOld = disValue;
                if (disabledValueOld == io.hiddenStateValue) isHidden = true;
                else isHidden = false;

                if (isHidden & (!ActivityMain.editMode)) setVisibility(View.INVISIBLE);
                else setVisibility(View.VISIBLE);
            }
        }
        // Redraws only when an input, the output or the hidden state changed.
        if (needDraw) invalidate();
    }


    @Override
    public void onConnect() {
        // Clears both fields so the next output change is measured from false.
        logicalValue = false;
        logicalValueOld = false;
    }

    @Override
    public void onDisconnect(int sNumber) {
        // A server number of 0 redraws for any server; otherwise only a disconnect of the output
        // server triggers a redraw.
        if(sNumber==0 || sNumber==io.serverID)invalidate();
    }

    @Override
    public void onDelete() {
        // Removes the database row first, then detaches the view from its RelativeLayout parent.
        ClassDatabase dt = new ClassDatabase(context_);
        dt.deleteLogicalGate(io.ID);
        ((RelativeLayout) getParent()).removeView(CustomView_logicalGate.this);
    }

    //=======================================   info commands ===================================
    public String getInfoOneCommandDisable(int pinMode, int pin) {
        // Builds the query for the disable pin, padding the pin to two digits: 7 becomes "07" and
        // 12 stays "12". Modes 0, 1 and 2 use Q, D and V; other modes give "".
        String pinText=""+pin;
        if(pin<10)pinText="0"+pinText;
        // server type 4 reads every pin as a virtual pin
        if(disableServerType==ActivityServers.SERVER_TYPE_THINGSPEAK){
            return ActivityMain.COMMAND_START_CHAR + "V"+pinText+"=?" + ActivityMain.COMMAND_END_CHAR;
        }
        switch (pinMode) {
            case 0:
                return ActivityMain.COMMAND_START_CHAR + "Q"+pinText+"=?" + ActivityMain.COMMAND_END_CHAR;
            case 1:
                return ActivityMain.COMMAND_START_CHAR + "D"+pinText+"=?" + ActivityMain.COMMAND_END_CHAR;
            case 2:
                return ActivityMain.COMMAND_START_CHAR + "V"+pinText+"=?" + ActivityMain.COMMAND_END_CHAR;
        }
        return "";
    }

    /**
     * Same format as the disable query, but for input pins: modes 0 to 3 use Q, D, A and V, and
     * the choice depends on servertype.
     */
    public String getInfoOneCommandInput(int pinMode, int pin) {
        String pinText=""+pin;
        if(pin<10)pinText="0"+pinText;
        // server type 4 reads every pin as a virtual pin
        if(servertype==ActivityServers.SERVER_TYPE_THINGSPEAK){
            return ActivityMain.COMMAND_START_CHAR + "V"+pinText+"=?" + ActivityMain.COMMAND_END_CHAR;
        }
        switch (pinMode) {
            case 0:
                return ActivityMain.COMMAND_START_CHAR + "Q"+pinText+"=?" + ActivityMain.COMMAND_END_CHAR;
            case 1:
                return ActivityMain.COMMAND_START_CHAR + "D"+pinText+"=?" + ActivityMain.COMMAND_END_CHAR;
            case 2:
                return ActivityMain.COMMAND_START_CHAR + "A"+pinText+"=?" + ActivityMain.COMMAND_END_CHAR;
            case 3:
                return ActivityMain.COMMAND_START_CHAR + "V"+pinText+"=?" + ActivityMain.COMMAND_END_CHAR;
        }
        return "";
    }

    @Override
    public ArrayList<String> getInfoCommand(int serverID, int commandType) {
        // Gathers the queries for inputs on the given server plus the disable query when its
        // server matches. It returns null instead of an empty list when nothing matches.
        ArrayList<String> commands = new ArrayList<>();

            for(int x=0;x<io.inputStatesList.size();x++){
               ClassInputPinState inputState=io.inputStatesList.get(x);
                if(serverID==inputState.serverID){
                    // Input queries come from ActivityMain.getInfoCommandByPinMode, not from
                    // getInfoOneCommandInput.
                    String commandText = ActivityMain.getInfoCommandByPinMode(inputState.pinMode, inputState.pin);
                    if (commandText.length() >= 0) {
                        commands.add(commandText);
                    }
                }
            }

             if(infoCommandDisabled.length()>0 && serverID==io.disableServerID){
                 commands.add(infoCommandDisabled);
            }

        if (commands.size() > 0) return commands;
        else return null;
    }


    //========================================= Settings options========================================
    @Override
    public boolean clearServer(int serverNumber, int clearMode) {    // return true if the view is  deleted
        // Only the output server is matched. Mode 0 keeps the widget with serverID -1 and returns
        // false; any other mode deletes it and returns true.
        if (serverNumber == io.serverID) {
            io.serverID = -1;
            ClassDatabase db = new ClassDatabase(context_);
            db.clearLogicalgateServerID(io.ID);
            if (clearMode == 0) {
                db.clearLogicalgateServerID(io.ID);
                return false;
            } else {
                db.deleteLogicalGate(io.ID);
                onDelete();
                return true;
            }
        }
        return false;
    }

    @Override
    public void saveToPanel(ClassDatabase db) {
        db.insertLogicalGate(io);
    }

    @Override
    public View cloneOfWidget(ClassDatabase db) {
        try {
            // The copy is moved to the active panel and inserted. A view is built only when the
            // insert returns a positive key, which becomes the copy's ID; otherwise null is
            // returned.
            ClassComponentLogicalGate io2 = (ClassComponentLogicalGate) io.clone();
            io2.panelID = ActivityMain.getActivePanelID();
            long newKey = db.insertLogicalGate(io2);
            if (newKey > 0) {
                io2.ID = (int) newKey;
                return new CustomView_logicalGate(context_, io2);
            }
            return null;
        } catch (CloneNotSupportedException e) {
            return null;
        }
    }

    @Override
    public void setViewOrder(int order, ClassDatabase db) {
        // Keeps the in-memory order and the stored order in step.
        io.viewOrder = order;
        db.updateLogicalGate_viewOrder(io.ID, io.viewOrder);
    }
    @Override
    public int getViewOrder(){
        return io.viewOrder;
    }
    @Override
    public int getServerID(){
        return io.serverID;
    }
    @Override
    public int getDatabaseID(){
        return io.ID;
    }
    @Override
    public void showSettingsWindow(){
        // Opens the same dialog as a short tap in edit mode.
        Class_IO_settings extraValues=new Class_IO_settings(context_);
        extraValues.showDialogLogicalGateSettings(CustomView_logicalGate.this);
    }
    @Override
    public  int getType(){
        return 2700;
    }
}
