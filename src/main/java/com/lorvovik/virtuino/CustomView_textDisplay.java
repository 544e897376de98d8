/*
 * A panel widget that shows a text value read from a server pin. In run mode, a held press opens
 * an editor and sends the new text back. In edit mode the widget can be dragged on a grid or
 * tapped to open its settings. setSettings sizes the view from io and builds the paints and a
 * background bitmap. lifePulse polls ActivityMain for the current text and the hide pin, redrawing
 * only on change, and getInfoCommand decides on each poll whether to request the value, using
 * requestCounter, which onConnect resets.
 */
package com.lorvovik.virtuino;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;

@SuppressLint("ClickableViewAccessibility")
public class CustomView_textDisplay extends CustomView_base implements View.OnClickListener {

    /**
     * Stored settings of the widget; dragging writes the new position back into it, and the clone
     * copies it.
     */
    public ClassComponentValueDisplay io;
    String contentDescription;
    private Context context_;
    /**
     * Drawing size, clamped to at least 8 px; text placement and the border rectangle are computed
     * from these, not from the possibly larger view size.
     */
    private int DX, DY;
    RectF rectF_Border;
    Paint paintBorder;
    Paint paint;
    Paint paintBackground;
    int viewDX, viewDY;
    private float dX;
    private float dY;
    final static double noConnectionValue = 0.097839797;
    private float x0, y0;
    private static final int MAX_CLICK_DURATION = 300;

    private String displayedTextValue = "";
    /**
     * Last text drawn, so lifePulse invalidates only on change; it starts (and onConnect resets
     * it) to a placeholder unlike the initial empty text.
     */
    private String displayedTextValueOld = "...";

    private double displayedValueOld = 0.0000001;
    private long displayedDateOld = 0;
    ClassDatabase controller;
    int textX, textY;
    boolean drawFrame = false;
    private long timeToReadValue = 0;
    Paint paintFrame;

    boolean sendCommandPerSeconds = false;
    long widgetRefreshTime = 0;
    long nextRefreshTime = 0;
    /**
     * Replaced in setSettings by io.clickDelay seconds converted to milliseconds.
     */
    private int longClickDuration = 3000;

    boolean clickDown = false;
    long startClickTime = 0;
    final Handler handler = new Handler();
    // runs the click action once the press has lasted longClickDuration
    Runnable mLongPressed = new Runnable() {
        @Override
        public void run() {
            clickEvent();
        }
    };


    public CustomView_textDisplay(Context context, ClassComponentValueDisplay io) {
        super(context);
        super.setClickable(true);
        setOnClickListener(this);
        this.io = io;
        context_ = context;
        controller = new ClassDatabase(context_);
        timeToReadValue = Calendar.getInstance().getTimeInMillis();
        bitmap_no_server = ActivityMain.noServerBitmap;

        paintFrame = new Paint();
        paintFrame.setColor(Color.parseColor("#FFFFFF"));
        paintFrame.setStrokeWidth(PublicVoids.dpToPx(ActivityMain.widgetEditFrameWidth));

        setSettings();
    }

    @Override
    public void setSettings() {
        setX((float) io.x);
        setY((float) io.y);
        widgetRefreshTime = io.refreshTime;
        DX = (int) io.sizeX;
        DY = (int) io.sizeY;
        // Degenerate sizes are raised, e.g. a sizeX of 3 becomes 8.
        if (DX < 8) DX = 8;
        if (DY < 8) DY = 8;

        viewDX = DX;
        viewDY = DY;
        // The layout can be larger than DX×DY when the minimum view size is bigger; drawing then
        // stays at the top-left of the larger view.
        if (viewDX < ActivityMain.minViewDX) viewDX = ActivityMain.minViewDX;
        if (viewDY < ActivityMain.minViewDY) viewDY = ActivityMain.minViewDY;

        RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(viewDX, viewDY);
        setLayoutParams(rl);
        // True whenever either side equals the minimum, including when it was just raised to it.
        if ((viewDX == ActivityMain.minViewDX) || (viewDY == ActivityMain.minViewDY))
            drawFrame = true;
        else drawFrame = false;
        intPaints();

        setVisibility(VISIBLE);
        invalidate();


        // The request string that getInfoCommand hands back on the polls where it decides to ask
        // for the value.
        infoCommand = ActivityMain.getInfoCommandByPinMode(io.pinMode, io.pin);
        // The cast truncates before scaling, e.g. a clickDelay of 2.5 gives 2000 ms.
        longClickDuration = ((int) io.clickDelay) * 1000;

    }

    private void intPaints() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        // Text height is a fraction of the drawing height, e.g. textHeight 0.5 with DY 80 gives 40
        // px.
        paint.setTextSize((int) (io.textHeight * DY));
        paint.setColor(io.textColor);
        int type = Typeface.NORMAL;
        switch (io.textType) {
            case 1:
                type = Typeface.BOLD;
                break;
            case 2:
                type = Typeface.ITALIC;
                break;
            case 3:
                type = Typeface.BOLD_ITALIC;
                break;
        }
        Typeface fonti = ClassSelectorFont.getFontByID(context_, io.fontID, type);
        paint.setTypeface(fonti);

        // Text position is stored as fractions of the drawing size.
        textX = (int) (io.textX * DX);
        textY = (int) (io.textY * DY);
        // Ascent is negative and descent positive, so their mean is the baseline-to-middle offset;
        // e.g. ascent -30, descent 8 gives -11, moving a textY of 40 to 51 so the glyphs are
        // vertically centred on the stored point.
        float centerOffset = (paint.descent() + paint.ascent()) / 2;
        textY -= (int) centerOffset;


        // Align 1 is left and 2 is right, anything else centres; for widgetType 300 the text is
        // pinned to the matching edge instead of textX.
        switch (io.align) {
            case 1:
                paint.setTextAlign(Paint.Align.LEFT);
                if (io.widgetType == 300) textX = 0;
                break;
            case 2:
                paint.setTextAlign(Paint.Align.RIGHT);
                if (io.widgetType == 300)
                    textX = DX;
                break;
            default:
                paint.setTextAlign(Paint.Align.CENTER);
        }


        paintBorder = null;
        // Inset by half the stroke because strokes are centred on the path, e.g. borderSize 4
        // keeps the rectangle 2 px in from every edge so the line stays inside.
        float border = ((float) io.borderSize) / 2;
        rectF_Border = new RectF(border, border, DX - border, DY - border);
        if (io.borderSize > 0) {
            paintBorder = new Paint();
            paintBorder.setAntiAlias(true);
            paintBorder.setStyle(Paint.Style.STROKE);
            paintBorder.setStrokeWidth(Math.round(io.borderSize));
            paintBorder.setColor(io.borderColor);
        }

        paintBackground = null;
        if (io.backgroundColor != 0) {
            paintBackground = new Paint();
            paintBackground.setAntiAlias(true);
            paintBackground.setStyle(Paint.Style.FILL);
            paintBackground.setColor(io.backgroundColor);
        }


        // Border and background are painted once into a bitmap used as the view background, so
        // onDraw only draws text; with neither, the background is cleared.
        if ((paintBorder != null) || (paintBackground != null)) {
            Bitmap bitmap = Bitmap.createBitmap(viewDX, viewDY, Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(bitmap);

            int borderCorner = (int) Math.round(io.borderCorner);

            // Background first, so the border is drawn over it.
            if (paintBackground != null)
                c.drawRoundRect(rectF_Border, (float) borderCorner, (float) borderCorner, paintBackground);
            if (io.borderSize > 0)
                c.drawRoundRect(rectF_Border, (float) borderCorner, (float) borderCorner, paintBorder);

            BitmapDrawable d = new BitmapDrawable(context_.getResources(), bitmap);
            setBackground(d);
        } else setBackground(null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);


        canvas.drawText(displayedTextValue, textX, textY, paint);

        // A serverID below 1 means no server is assigned (clearServer sets -1), so the no-server
        // bitmap is overlaid.
        if (io.serverID < 1)
            canvas.drawBitmap(bitmap_no_server, 0, 0, paint);

        // The frame is red when this view's index in the parent matches the selected index; lines
        // at width-1 and height-1 keep the right and bottom edges inside the view.
        if (ActivityMain.editMode) {
            RelativeLayout x = (RelativeLayout) getParent();
            int k = x.indexOfChild(this);
            if (ActivityMain.selectedView == k)
                paintFrame.setColor(Color.parseColor("#FF0000"));
            else paintFrame.setColor(Color.parseColor("#FFFFFF"));
            canvas.drawLine(0, 0, getWidth(), 0, paintFrame);
            canvas.drawLine(getWidth() - 1, 0, getWidth() - 1, getHeight() - 1, paintFrame);
            canvas.drawLine(0, getHeight() - 1, getWidth() - 1, getHeight() - 1, paintFrame);
            canvas.drawLine(0, 0, 0, getHeight(), paintFrame);
        }
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Edit mode consumes every touch and stops the scroll container from intercepting, so a
        // drag moves the widget instead of scrolling the panel.
        if (ActivityMain.editMode) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    startClickTime = Calendar.getInstance().getTimeInMillis();
                    if (!clickDown) {
                        clickDown = true;
                    }
                    x0 = event.getX();
                    y0 = event.getY();
                    ActivityMain.setSelectedView(this);
                    break;
                case MotionEvent.ACTION_MOVE:
                    long clickDuration = Calendar.getInstance().getTimeInMillis() - startClickTime;
                    // Moves are ignored until the press has lasted startMoveDelay, so a quick tap
                    // does not nudge the widget.
                    if (clickDuration <= startMoveDelay) break;
                    // New position is the current position plus the finger's offset from the press
                    // point, truncated to the grid, e.g. gridSize 10 turns 57 into 50; negatives
                    // are then clamped to 0.
                    dX = getX() + event.getX() - x0;
                    dY = getY() + event.getY() - y0;
                    dX = ((int) (dX / ActivityMain.gridSize)) * ActivityMain.gridSize;
                    dY = ((int) (dY / ActivityMain.gridSize)) * ActivityMain.gridSize;
                    if (dX < 0) dX = 0;
                    // Pulled back so the right edge stays within the parent's width.
                    if ((dX + getWidth()) > ((View) getParent()).getWidth())
                        dX = (((View) getParent()).getWidth() - getWidth()) / ActivityMain.gridSize * ActivityMain.gridSize;
                    if (dY < 0) dY = 0;

                    io.x = dX;
                    io.y = dY;
                    animate().x(dX).y(dY).setDuration(0).start();
                    break;
                case MotionEvent.ACTION_UP:
                    // On release the panel height is recomputed and the position saved; a release
                    // within MAX_CLICK_DURATION of the press counts as a tap and opens settings.
                    ActivityMain.reCalculatePanelHeight(-1);
                    controller.updateValueDisplay_position(io.ID, getX(), getY());

                    if (ActivityMain.editMode) {
                        clickDuration = Calendar.getInstance().getTimeInMillis() - startClickTime;
                        clickDown = false;
                        if (clickDuration < MAX_CLICK_DURATION) {
                            Class_IO_settings k = new Class_IO_settings(context_);
                            k.showDialogTextDisplaySetting(this);
                        }
                    }
                    break;

            }

            ActivityMain.SV_panels.requestDisallowInterceptTouchEvent(true);
            return true;
        } else {
            Log.e("vdebug", "===============io.type=" + io.type);


            // Run mode: a press schedules mLongPressed only when a click action is set, and
            // release or cancel before longClickDuration removes it, so the editor opens only on a
            // held press; super still handles the event.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (io.clickAction > 0) {
                        handler.postDelayed(mLongPressed, longClickDuration);
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    break;
                case MotionEvent.ACTION_UP:
                    handler.removeCallbacks(mLongPressed);
                    break;
                case MotionEvent.ACTION_CANCEL:
                    handler.removeCallbacks(mLongPressed);
                    break;
            }

        }
        return super.onTouchEvent(event);
    }

    public void clickEvent() {
        // Acts only in run mode, with connectionState 1 and clickAction 1; a positive password
        // level routes through the password dialog first.
        if (ActivityMain.editMode) return;
        if (ActivityMain.connectionState != 1) return;
        if (io.clickAction == 0) return;
        if (io.clickAction == 1) {
            if (io.passwordLevel > 0) {
                showKeyboard(1);
            } else {
                showEditValueDialog();
            }
        }

    }

    private void showKeyboard(int mode) {
        // The dialog calls onCorrectCode after a correct entry, which opens the same editor as an
        // unprotected click.
        ClassEnterPassword ta = new ClassEnterPassword(context_, controller, io.passwordLevel, true, new ClassEnterPassword.PasswordCallbackInterface() {
            @Override
            public void onCorrectCode(String password) {
                showEditValueDialog();
            }
        });
        ta.show();
    }

    /**
     * Only "!" and "$" are percent-encoded, e.g. "a!b$" becomes "a%21b%24"; everything else passes
     * unchanged.
     */
    String getEncodeString(String text) {
        text = text.replace("!", "%21");
        text = text.replace("$", "%24");
        return text;
    }

    private void sendText(String sendText, int pin) {
        // The plain text is stored locally first, so the next lifePulse reads back what was sent
        // rather than the old value.
        ActivityMain.setTextValue(pin, io.serverID, sendText);
        if (io.serverType == ActivityServers.SERVER_TYPE_BLUETOOTH)
            sendText = getEncodeString(sendText);
        else try {
            // Other server types get full URL form encoding, e.g. a space becomes "+".
            sendText = URLEncoder.encode(sendText, "UTF-8");
        } catch (UnsupportedEncodingException e) {
        }
        ActivityMain.sendCommandToArduino('T', pin, sendText, io.serverID);
    }


    private void showEditValueDialog() {
        // Opens with the current text and the widget's length, type and intro settings; onClose
        // stores the result, sends it to io.pin and redraws.
        new ClassSelectorMultipleValueEditor(context_, displayedTextValue, io.textLength, io.userTextType, io.userValueDialogIntro, new ClassSelectorMultipleValueEditor.callbackInterface() {
            @Override
            public void onClose(String valueStr) {
                displayedTextValue = valueStr;
                sendText(displayedTextValue, io.pin);
                invalidate();
            }
        });

    }


    /**
     * Last hide-pin value seen; it starts at a value unlikely to be read, so the first pulse
     * evaluates hiding, and onConnect resets it for the same reason.
     */
    double hiddenValueOld = 0.0000001;


    @Override
    public void lifePulse() {
        // Text is read only for a pin inside 0 to terminalsCount-1; other pins leave the current
        // text untouched.
        if ((io.pin >= 0) & (io.pin < ActivityMain.terminalsCount)) {
            displayedTextValue = ActivityMain.getTextValue(io.pin, io.serverID);
            if (!displayedTextValue.equals(displayedTextValueOld)) {
                invalidate();
                displayedTextValueOld = displayedTextValue;
            }
        }

        // A negative hidePinMode disables hiding; otherwise the widget is invisible only when the
        // hide pin equals hideValue outside edit mode, and this is re-evaluated only when the pin
        // value changes.
        if (io.hidePinMode >= 0) {
            double k = ActivityMain.getPinValue(io.hideServerID, io.hidePinMode, io.hidePin);
            if (k != hiddenValueOld) {
                isHidden = (k == io.hideValue);
                hiddenValueOld = k;
                boolean isRunMode = ((!ActivityMain.editMode) ? (true) : false);
                if ((isHidden & isRunMode))
                    setVisibility(INVISIBLE);
                else
                    setVisibility(VISIBLE);
            }
        }


    }

    @Override
    public void onDelete() {
        // The database row goes first, then the view leaves its parent.
        controller.deleteValueDisplay(io.ID);
        RelativeLayout x = (RelativeLayout) getParent();
        x.removeView(this);

    }


    int requestCounter = 0;
    String infoCommand = "";
    long oldDate = -1;

    @Override
    public ArrayList<String> getInfoCommand(int type, int counter) {
        // Answers only for its own server; refreshTime 0 never requests, a negative value requests
        // once per connection, 1 requests every call, and N above 1 every Nth call, e.g. 3 sends
        // on counter 0, skips 1 and 2, then wraps.
        if (type != io.serverID) return null;
        if (io.refreshTime == 0) return null;
        boolean sendData = false;
        if (io.refreshTime < 0) {
            if (requestCounter > 0) return null;
            sendData = true;
            requestCounter = 1;
        } else if (io.refreshTime == 1) sendData = true;
        else {
            if (io.refreshTime > 1) {
                if (requestCounter >= io.refreshTime) requestCounter = 0;
                if (requestCounter == 0) sendData = true;
                requestCounter++;
            }
        }

        if (sendData) {
            ArrayList<String> commandList = new ArrayList<>();
            // When a request is due but infoCommand is empty, an empty list is returned instead of
            // null.
            if (infoCommand.length() > 0)
                commandList.add(infoCommand);
            return commandList;
        } else return null;
    }


    @Override
    public void onConnect() {
        super.onConnect();
        // Resetting the trackers forces the next pulse to redraw and re-evaluate hiding, and a
        // zero requestCounter lets a one-shot request go out again.
        displayedTextValueOld = "....";
        hiddenValueOld = -19244;
        isHidden = false;
        requestCounter = 0;

        widgetRefreshTime = io.refreshTime;

        nextRefreshTime = 0;
        oldDate = -1;
    }

    @Override
    public void onDisconnect(int pinMode) {
        super.onDisconnect(pinMode);

    }


    @Override
    public boolean clearServer(int serverID, int DeleteWidget) {
        // Only a matching server detaches the widget: DeleteWidget 0 keeps it and clears the
        // server in the database (false), any other value deletes it (true).
        if (serverID == io.serverID) {
            io.serverID = -1;
            if (DeleteWidget == 0) {
                controller.clearValueDisplayServerID(io.ID);
                return false;
            } else {
                controller.deleteValueDisplay(io.ID);
                onDelete();
                return true;
            }
        }
        return false;
    }

    @Override
    public void setViewOrder(int index, ClassDatabase controller) {
        io.viewOrder = index;
        controller.updateValueDiasplay_viewOrder(io.ID, io.viewOrder);
    }

    @Override
    public int getViewOrder() {
        return io.viewOrder;
    }

    @Override
    public void saveToPanel(ClassDatabase controller) {
        controller.insertValueDisplay(io);
    }

    @Override
    public View cloneOfWidget(ClassDatabase dbController) {
        View view = null;
        ClassComponentValueDisplay cloneWidgetICO;
        // The copy is placed on the active panel and inserted; a view is built only for a positive
        // new row id, otherwise, or when cloning throws, null is returned.
        try {
            cloneWidgetICO = (ClassComponentValueDisplay) io.clone();
            cloneWidgetICO.panelID = ActivityMain.getActivePanelID();

            long id = dbController.insertValueDisplay(cloneWidgetICO);
            if (id > 0) {
                cloneWidgetICO.ID = (int) id;
                view = new CustomView_textDisplay(context_, cloneWidgetICO);
            }

        } catch (CloneNotSupportedException e) {

        }
        return view;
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
        Class_IO_settings k = new Class_IO_settings(context_);
        k.showDialogTextDisplaySetting(this);
    }

    @Override
    public int getType() {
        return 3300;
    }
}
