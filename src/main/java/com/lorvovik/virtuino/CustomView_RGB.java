/*
 * Shows an HSV colour picker on a panel and syncs it with red, green and blue pin values on a
 * server. The picker is a hue/saturation disc with a half-ring brightness slider, or for type 1
 * just a filled circle. setSettings reads position, size and pins from io, then initDimmentions
 * sizes the wheel, paints it into the background bitmap and builds the paths that onDraw fills. In
 * run mode onTouchEvent turns touch angle and distance into colorHSV and colorValue and sends
 * channel values, throttled by a handler. lifePulse reads the pins back into colorHSV and applies
 * the disabled or hidden state, but skips this while a drag is active. In edit mode a touch drags
 * the view on the grid and a short tap opens the settings dialog.
 */
package com.lorvovik.virtuino;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.Calendar;

/**
 *
 * @see CustomView_base
 */
@SuppressLint("ClickableViewAccessibility")

public class CustomView_RGB extends CustomView_base  implements View.OnClickListener {
    /**
     * Widget side length in pixels: DY is always copied from DX, so the wheel is square, and both
     * are at least 8.
     */
    private int DX;
    private int DY;
    private int widgetCenterX;
    private int widgetCenterY;
    /**
     * Layout size; it can be larger than DX/DY because it is raised to the activity's minimum view
     * size, while the wheel is still centred on widgetCenterX/Y.
     */
    int viewDX;
    int viewDY;
    int textY;
    /**
     * Finger position at ACTION_DOWN in edit mode; a drag moves the view by the finger's offset
     * from this point.
     */
    private float x0;
    private float y0;

    /**
     * Ring bounds for the value slider path; the "Value" pair below bounds the colour preview
     * sector and has the same radii, because both slider widths come from io.sliderWidth.
     */
    private  RectF outerWheelRect ;
    private  RectF innerWheelRect ;
    private  RectF outerWheelRectValue ;
    private  RectF innerWheelRectValue ;

    private  Paint colorPointerPaint;
    private  Paint valuePointerPaint;
    private  Paint valueSliderPaint;
    private Paint colorViewPaint;
    Paint paintFrame;
    Paint paint;

    /**
     * Radius of the hue/saturation disc; a touch at or inside this distance from the centre picks
     * a colour, and saturation is distance divided by it.
     */
    private  int colorWheelRadius;
    /**
     * Radius of the slider ring's midline, where the value pointer and the brightness icons are
     * centred.
     */
    private  int pointerWheelRadius;
    private RectF colorPointerCoords ;
    private Path valueSliderPath;
    private Path colorViewPath;
    private  int outerWheelRadius;
    private  int outerWheelRadiusValue;
    private  int innerWheelRadius;
    private  int innerWheelRadiusValue;
    private  int valueSliderWidth;
    private  int valueSliderWidthValue;
    private  int outerPadding;
    private  int innerPadding;
    private  int arrowPointerSize;
    private  int brightnessWidth;

    /**
     * Drag target position after grid snapping and clamping; it is also written to io.x/io.y.
     */
    private float dX;
    private float dY;
    /**
     * In edit mode this is the touch-down time used to tell a tap from a drag; in run mode it
     * holds the time of the last RGB send, for throttling.
     */
    long startClickTime;
    Bitmap bitmap_no_server=null;
     /**
      * With pinMode 500 the R/G/B info commands are requested only while this is true, so once per
      * connection; onConnect sets it back to true.
      */
     boolean readPWM=true;
    /**
     * An edit-mode touch released sooner than this many milliseconds counts as a tap and opens the
     * settings dialog.
     */
    static private final int MAX_CLICK_DURATION = 300;
    boolean drawFrame=false;

    long widgetRefreshTime=0;
    long nextRefreshTime=0;

    /**
     * The three padding/size parameters are percentages of the widget width, used in
     * initDimmentions; paramArrowPointerSize is also the pointer ring stroke in pixels.
     */
    private final int paramOuterPadding=0;//outter circle space from the borders
    private final int paramInnerPadding=2; // inner circle space for colors
    private final int paramArrowPointerSize=4;
    /**
     * Minimum milliseconds between RGB sends during a drag; moves that come sooner are deferred to
     * lastMovementRunnable.
     */
    int moveDelay=100;

    /**
     * Current colour as hue 0-360, saturation 0-1 and value 0-1, starting as white. Touch,
     * lifePulse, the dialog and state restore write it, and onDraw reads it.
     */
    private float [] colorHSV={0,0,1};
    boolean isDisabled=false;
    public ClassComponentRGB io;
    private Context context_;
    ClassDatabase controller;
    double disabledValueOld=0;
    /**
     * Last raw readings from the R, G and B pins. The starting sentinel makes the first lifePulse
     * after setup or onConnect see a change and redraw, unless a pin reads exactly this value.
     */
    double valueR_old=-4.5e-6;
    double valueG_old=-4.5e-6;
    double valueB_old=-4.5e-6;
    double valueA_old=-4.5e-6;
    int servertype=0;
    int disabledServertype=0;
    /**
     * True from a touch-down on the wheel or slider until ACTION_UP; lifePulse returns early while
     * it is set, so polled values cannot overwrite a colour being dragged.
     */
    private boolean moveMaster=false;
    /**
     * Brightness icons scaled to the slider width and painted into the wheel bitmap at the ends of
     * the on/off zones.
     */
    private Bitmap brightnessMax = null;
    private Bitmap brightnessMin = null;

    /**
     * Last colour lifePulse pushed to the colour pin; a repeat of it is not sent again. onConnect
     * resets it to this starting value.
     */
    int lastColor=334435;
    /**
     * Poll commands for the three channel pins and the disabled pin, rebuilt in setSettings and
     * returned by getInfoCommand.
     */
    String infoCommandR="";
    String infoCommandG="";
    String infoCommandB="";
    String infoCommandDisabled="";
    boolean clickDown=false;


    static final int MODE_SELECT_COLOR = 1;
    static final int MODE_SELECT_VALUE = 2;
    /**
     * Touch zone of the current gesture: 0 when idle, -1 when a run-mode touch-down hit no active
     * zone, or one of the two MODE constants.
     */
    int clickedView=0;

    /**
     * Trailing send for throttled updates: each move cancels the pending run and may post a new
     * one 200 ms out, so the last colour still reaches the server after the finger stops.
     */
    private final Handler lastMovementHandler = new Handler();
    public Runnable lastMovementRunnable=new Runnable() {
        @Override
        public void run() {
            sendRgbCommand();
            if(io.colorPin>=0) sendColorCommand(colorValue);
        }
    };
    /**
     * Last colour picked by touch or dialog, as an ARGB int; sendRgbCommand takes its channels
     * from here rather than from colorHSV, and lifePulse does not update it.
     */
    int colorValue;

    /**
     * Builds the paints and rectangles first, because setSettings, called last, runs
     * initDimmentions, which writes into them.
     */
    public CustomView_RGB(Context context, ClassComponentRGB IO ) {
        super(context);
        setClickable(true); // it is important to be clickable
        setOnClickListener(this);

        io=IO;
        context_=context;
        // Keeps the activity's shared database object, used to persist position and to delete or
        // clear this widget's record.
        controller=ActivityMain.controller;
        bitmap_no_server= BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_server_error);

        paintFrame=new Paint();
        paintFrame.setColor(Color.parseColor("#FFFFFF"));
        paintFrame.setStrokeWidth(PublicVoids.dpToPx(ActivityMain.widgetEditFrameWidth));
        paintFrame.setAntiAlias(true);
        paintFrame.setTextAlign(Paint.Align.CENTER);

        // Copies the frame paint's colour, stroke, anti-aliasing and centre alignment as a
        // starting point.
        paint=new Paint(paintFrame);
        colorPointerPaint = new Paint();
        colorPointerPaint.setStyle(Paint.Style.STROKE);
        // Semi-transparent black, so the colour pointer ring is visible over both light and
        // saturated areas.
        colorPointerPaint.setARGB(128,0,0,0);

        valuePointerPaint = new Paint();
        valuePointerPaint.setStrokeWidth(paramArrowPointerSize);

        valuePointerPaint.setStyle(Paint.Style.STROKE);

        valueSliderPaint = new Paint();
        valueSliderPaint.setAntiAlias(true);
        valueSliderPaint.setDither(true);

        colorViewPaint = new Paint();
        colorViewPaint.setAntiAlias(true);

        outerWheelRect = new RectF();
        innerWheelRect = new RectF();

        outerWheelRectValue = new RectF();
        innerWheelRectValue = new RectF();

        colorPointerCoords = new RectF();
        setSettings();
    }


    /**
     * Sets the custom view settings
     */
    @Override
    public void setSettings() {
        // Places the view at the stored panel coordinates.
        setX((float) io.x);
        setY((float) io.y);
        DX = io.sizeX;
        // Height always follows width, so io.sizeX alone sets the widget's size.
        DY = DX;
        if(DX<8) DX=8;
        if(DY<8) DY=8;
        widgetCenterX=DX/2;
        widgetCenterY=DY/2;
        viewDX=DX;
        viewDY=DY;
        if(viewDX<ActivityMain.minViewDX) viewDX =ActivityMain.minViewDX;
        if(viewDY<ActivityMain.minViewDY) viewDY =ActivityMain.minViewDY;
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(viewDX,viewDY);
        setLayoutParams(layoutParams);
        // drawFrame is true when either layout side equals the activity's minimum view size.
        drawFrame=viewDX == ActivityMain.minViewDX || viewDY == ActivityMain.minViewDY;
        widgetRefreshTime=io.refreshTime;
        // With no disabled pin configured, the view must not stay disabled or hidden, because
        // lifePulse only polls that pin for modes above 0.
        if(io.disabledPinMode<=0){
            isDisabled=false;
            isHidden=false;
        }
        // The paths are rebuilt because initDimmentions appends arcs to them; reusing the old
        // objects would add a second set of arcs on every settings change.
        colorViewPath =new Path();
        valueSliderPath =new Path();
        controller=ActivityMain.controller;
        servertype=controller.getServerType(io.serverID);
        disabledServertype=controller.getServerType(io.disabledServerID);
        // Type 1 draws only a filled circle, so it needs no wheel geometry, bitmap or paths.
        if(io.type !=1) initDimmentions(DX,DY);
        if(ActivityMain.editMode==true) setVisibility(VISIBLE);

        invalidate();

        infoCommandR="";
        infoCommandG="";
        infoCommandB="";
        infoCommandDisabled="";
        // The disabled command is built for mode 0 and above, while lifePulse reads the disabled
        // pin only for modes above 0.
        if(io.disabledPinMode>=0) infoCommandDisabled=ActivityMain.getInfoCommandByPinMode(io.disabledPinMode,io.disabledPin);
        infoCommandR=ActivityMain.getInfoCommandByPinMode(io.pinMode,io.pin_R);
        infoCommandG=ActivityMain.getInfoCommandByPinMode(io.pinMode,io.pin_G);
        infoCommandB=ActivityMain.getInfoCommandByPinMode(io.pinMode,io.pin_B);
    }


    // set the view size
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measures square, using the smaller of the two offered sizes.
        int size = Math.min(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec)); // check if height or width is smaller

        setMeasuredDimension(size, size);
    }

    /**
     * Draws the pointer, preview sector and value slider over the wheel background, or one filled
     * circle for type 1, then the no-server icon and the edit frame.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        //Draw color view
        colorViewPaint.setColor(Color.HSVToColor(colorHSV));
        // Hue maps to angle as in the touch code, where hue = atan2 angle + 180°. A touch right of
        // centre gives hue 180, and -cos(180°) = +1 puts the pointer back on the right.
        if(io.type!=1) {//draw wheel
            float hue = (float) Math.toRadians(colorHSV[0]);
            int colorPointerX = (int) (-Math.cos(hue) * colorHSV[1] * colorWheelRadius) + widgetCenterX;
            int colorPointerY = (int) (-Math.sin(hue) * colorHSV[1] * colorWheelRadius) + widgetCenterY;

            // Pointer size is 6% of the wheel radius, so it scales with the widget.
            float pointerRadius = 0.06f * colorWheelRadius;
            int pointerX = (int) (colorPointerX - pointerRadius / 2);
            int pointerY = (int) (colorPointerY - pointerRadius / 2);

            colorPointerCoords.set(pointerX, pointerY, pointerX + (int) (pointerRadius*2), pointerY + (int) (pointerRadius*2));
            canvas.drawOval(colorPointerCoords, colorPointerPaint);

            // The preview sector and slider exist only when io.sliderWidth gives a width above 0;
            // otherwise just the disc and pointer are shown.
            if (valueSliderWidth > 0) {
                //Draw value slider
                canvas.drawPath(colorViewPath, colorViewPaint);

                // Full-value version of the current hue and saturation, so the slider shows the
                // pure colour at its bright end.
                float[] valueSliderColors = {colorHSV[0], colorHSV[1], 1};

                // With null positions the colours spread evenly: black at 0° (3 o'clock), the pure
                // colour at 180° (9 o'clock) and white where the sweep wraps, which lies outside
                // the lower half ring.
                SweepGradient valueShader = new SweepGradient(widgetCenterX, widgetCenterY,
                        new int[]{0xff000000, Color.HSVToColor(valueSliderColors), 0xffffffff},
                        null);

                valueSliderPaint.setShader(valueShader);

                canvas.drawPath(valueSliderPath, valueSliderPaint);

                valuePointerPaint.setColor(Color.BLACK);
                // Draw the outer ring of the value pointer
                double theta = (colorHSV[2] * Math.PI); // Current value in rads
                // The value pointer sits at angle value×π along the lower half ring: 0 is at the
                // right, 0.5 straight below and 1 at the left, matching the touch mapping.
                float pointerX2 = (float) Math.cos(theta);
                float pointerY2 = (float) Math.sin(theta);
                canvas.drawCircle(pointerX2 * pointerWheelRadius + widgetCenterX, pointerY2 * pointerWheelRadius + widgetCenterY, valueSliderWidth / 2, valuePointerPaint);

                valuePointerPaint.setColor(Color.LTGRAY);
                // Draw the inner ring of the value pointer
                canvas.drawCircle(pointerX2 * pointerWheelRadius + widgetCenterX, pointerY2 * pointerWheelRadius + widgetCenterY, valueSliderWidth / 2 - paramArrowPointerSize, valuePointerPaint);

            }
        }
        else  canvas.drawCircle(widgetCenterX, widgetCenterY, widgetCenterX,colorViewPaint);
        // Marks a widget with no server assigned, at its top-left corner.
        if(io.serverID<1) canvas.drawBitmap(bitmap_no_server,0,0,paintFrame);

        // In edit mode the border is red when this view's index in the parent matches the selected
        // view, white otherwise.
        if(ActivityMain.editMode==true){
            int position = ((RelativeLayout)this.getParent()).indexOfChild(this);
            if(ActivityMain.selectedView==position) paintFrame.setColor(Color.parseColor("#FF0000"));
            else paintFrame.setColor(Color.parseColor("#FFFFFF"));
            canvas.drawLine( 0, 0, getWidth(), 0, paintFrame);
            canvas.drawLine( getWidth()-1,0, getWidth()-1, getHeight()-1, paintFrame);
            canvas.drawLine( 0, getHeight()-1, getWidth()-1, getHeight()-1, paintFrame);
            canvas.drawLine( 0, 0, 0, getHeight(), paintFrame);
        }
    }

    /**
     *
     * @param dx The full view width
     * @param dy The full view height
     */
    void initDimmentions(int dx,int dy) {
        //Set the new dimensions
        int centerX = dx / 2;
        // Worked example with dx = 200 and io.sliderWidth 0.15: inner padding 4, outer padding 0,
        // arrow 8 and slider 30 give outer radius 92, inner 62, colour wheel 58 and pointer ring
        // 77.
        int centerY = dy / 2;
        this.innerPadding = (paramInnerPadding*dx) /  100;
        this.outerPadding =(paramOuterPadding*dx) /  100;
        this.arrowPointerSize = (paramArrowPointerSize*dx) /  100;
        // io.sliderWidth is a fraction of the width, truncated to pixels; 0 turns off the slider,
        // the preview sector and the icons.
        this.valueSliderWidth =(int) (io.sliderWidth*dx);
        this.valueSliderWidthValue =(int) (io.sliderWidth*dx);

        // Initialize variables based on predefined values and calculations
        this.outerWheelRadius = centerX - outerPadding - arrowPointerSize;
        this.innerWheelRadius = outerWheelRadius - valueSliderWidth;
        this.colorWheelRadius = innerWheelRadius - innerPadding;
        this.pointerWheelRadius = outerWheelRadius - (valueSliderWidth / 2); // the value selector point circle

        this.outerWheelRadiusValue = centerX - outerPadding - arrowPointerSize;
        this.innerWheelRadiusValue = outerWheelRadiusValue - valueSliderWidthValue;

        outerWheelRect .set(centerX - outerWheelRadius, centerY - outerWheelRadius, centerX+outerWheelRadius, centerY+outerWheelRadius);
        innerWheelRect .set(centerX - innerWheelRadius, centerY - innerWheelRadius, centerX+innerWheelRadius, centerY+innerWheelRadius);

        outerWheelRectValue .set(centerX - outerWheelRadiusValue, centerY - outerWheelRadiusValue, centerX+outerWheelRadiusValue, centerY+outerWheelRadiusValue);
        innerWheelRectValue .set(centerX - innerWheelRadiusValue, centerY - innerWheelRadiusValue, centerX+innerWheelRadiusValue, centerY+innerWheelRadiusValue);


        // Icons are squares as wide as the slider ring, so they fit its midline.
        brightnessWidth=(int)(io.sliderWidth*dx);
        if(brightnessWidth>0) {
            brightnessMax = BitmapFactory.decodeResource(getResources(), R.drawable.brightness_max);
            brightnessMax =  Bitmap.createScaledBitmap(brightnessMax,brightnessWidth,brightnessWidth,true);
            brightnessMin = BitmapFactory.decodeResource(getResources(), R.drawable.brightness_min);
            brightnessMin =  Bitmap.createScaledBitmap(brightnessMin,brightnessWidth,brightnessWidth,true);
        }
        //Create the color wheel
        createColorWheelBitmap(DX, DY,colorWheelRadius);

        // The wheel bitmap above needs the brightness icons and pointerWheelRadius, so those must
        // be set before createColorWheelBitmap runs.
        gradientRotationMatrix = new Matrix();
        gradientRotationMatrix.preRotate(90,centerX , centerY);


        // Closed ring sector from 230° to 310° on the outer rect and back on the inner one, an
        // upper sector filled with the current colour; the touch code treats roughly this sector
        // as the settings button.
        if(valueSliderWidth>0) {
            colorViewPath.arcTo(outerWheelRectValue, 230, 80);
            colorViewPath.arcTo(innerWheelRectValue, -50, -80);
        }
        if(valueSliderWidthValue>0) {
            // Lower half ring: the outer arc sweeps from 180° back to 0° through the bottom
            // (angles grow clockwise in screen space), then the inner arc returns from 0° to 180°.
            valueSliderPath.moveTo(outerWheelRect.left, centerY);
            valueSliderPath.arcTo(outerWheelRect, 180, -180);
            valueSliderPath.lineTo(innerWheelRect.right, centerY);
            valueSliderPath.arcTo(innerWheelRect, 0, 180);
            valueSliderPath.lineTo(outerWheelRect.left, centerY);
        }

       // Pointer stroke grows by 1 pixel per 100 pixels of wheel radius; a 58-pixel radius gives 1
       // + 0.58, truncated to 1.
       int stroke=(int)(1+colorWheelRadius*0.01);
        colorPointerPaint.setStrokeWidth(stroke);
    }

    private Matrix gradientRotationMatrix;

    /**
     * Paints the wheel once into a bitmap set as the view background, so onDraw only paints the
     * moving parts on top.
     */
    private void createColorWheelBitmap(int width, int height, float radius) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        // Twelve hues at 30° steps. Index 0 is hue 180, at the sweep's 0° angle, which matches hue
        // = atan2 + 180 in the touch code. Index 12 repeats index 0 to close the circle without a
        // seam.
        int[] colors = new int[13];
        float[] hsv = {0, 1, 1};
        for (int i = 0; i < colors.length; i++) {
            hsv[0] = (i * 30 + 180) % 360;
            colors[i] = Color.HSVToColor(hsv);
        }
        colors[12] = colors[0];

        SweepGradient sweepGradient = new SweepGradient(width / 2, height / 2, colors, null);
        // White at the centre fading to transparent at the rim, drawn over the hue sweep, so
        // saturation runs from 0 at the centre to 1 at the edge.
        RadialGradient radialGradient = new RadialGradient(width / 2, height / 2, radius, 0xFFFFFFFF, 0x00FFFFFF, Shader.TileMode.CLAMP);
        ComposeShader composeShader = new ComposeShader(sweepGradient, radialGradient, PorterDuff.Mode.SRC_OVER);

        paint.setShader(composeShader);

        Canvas canvas = new Canvas(bitmap);
        canvas.drawCircle(width / 2, height / 2, radius, paint);

        if(brightnessWidth>0) {
            // The minimum-brightness icon sits at -0.15π (about -27°), inside the touch zone from
            // -45° to -15° that sets value 0.
            double theta = -Math.PI * 0.15;
            float pointerX = (float) Math.cos(theta);
            float pointerY = (float) Math.sin(theta);
            canvas.drawBitmap(brightnessMin, pointerX * pointerWheelRadius + (width / 2)-(brightnessWidth/2), pointerY * pointerWheelRadius + (height / 2)-(brightnessWidth/2), null);//brightness Min

            // The maximum-brightness icon sits at -0.85π (about -153°), inside the touch zone from
            // -165° to -135° that sets value 1.
            theta = -Math.PI * 0.85;
            pointerX = (float) Math.cos(theta);
            pointerY = (float) Math.sin(theta);
            canvas.drawBitmap(brightnessMax, pointerX * pointerWheelRadius + (width / 2)-(brightnessWidth/2), pointerY * pointerWheelRadius + (height / 2)-(brightnessWidth/2), null);//brightness Max
        }
        setBackground(new BitmapDrawable(getResources(), bitmap));

    }
    /**
     * Only converts into colorHSV; it neither redraws nor changes colorValue, which the send
     * methods use.
     */
    public void setColor(int color) {
        Color.colorToHSV(color, colorHSV);
    }
    public int getColor() {
        return Color.HSVToColor(colorHSV);
    }

    /**
     * Only the HSV colour is added to the superclass state, under the "color" key.
     */
    @Override
    protected Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        bundle.putFloatArray("color", colorHSV);
        bundle.putParcelable("super", super.onSaveInstanceState());
        return bundle;
    }

    @Override
    protected void onRestoreInstanceState( final android.os.Parcelable viewSavedState ) {
        if (viewSavedState instanceof Bundle) {
            Bundle bundle = (Bundle) viewSavedState;
            // Replaces the array reference with the restored one instead of copying into the old
            // array.
            this.colorHSV = bundle.getFloatArray("color");
            Parcelable superState = bundle.getParcelable("super");

            super.onRestoreInstanceState(superState);
            return;
        }

        super.onRestoreInstanceState( viewSavedState );
    }




    /**
     * Edit mode drags and selects the view; run mode picks a colour by zone. A touch is always
     * consumed unless the view is hidden.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(ActivityMain.editMode==true){
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // The tap-versus-drag decision on ACTION_UP is measured from this time.
                    startClickTime = Calendar.getInstance().getTimeInMillis();
                    if(clickDown==false) clickDown=true;
                    x0=event.getX();
                    y0=event.getY();
                    ActivityMain.setSelectedView(this);
                    break;
                case MotionEvent.ACTION_UP:
                    ActivityMain.reCalculatePanelHeight(-1);
                    // Persists the position set by any drag before the tap check, so a move is
                    // saved even when no dialog opens.
                    controller.updateRgb_position(io.ID,getX(),getY());

                    if(ActivityMain.editMode==true){
                        long clickDuration = Calendar.getInstance().getTimeInMillis() - startClickTime;
                        clickDown=false;
                        if(clickDuration< MAX_CLICK_DURATION ) {
                            new Class_IO_settings(context_).showDialogRgbSettings(this);
                        }
                    }
                    clickedView=0;
                    break;
                case MotionEvent.ACTION_MOVE:
                    long clickDuration = Calendar.getInstance().getTimeInMillis() - startClickTime;
                    // A short press does not move the view, so a tap or a slight wobble leaves it
                    // where it is.
                    if(clickDuration<= CustomView_base.startMoveDelay) break; // wait before starting to move
                    dX = getX()+event.getX()-x0;
                    dY= getY()+event.getY()-y0;

                    // Snaps down to the grid, e.g. with grid size 10 a raw 57 becomes 50; the view
                    // is then clamped at the left, top and right edges of the parent.
                    dX=(int)(dX/ActivityMain.gridSize)*ActivityMain.gridSize;
                    dY=(int)(dY/ActivityMain.gridSize)*ActivityMain.gridSize;
                    if(dX<0) dX=0;
                    if((dX+getWidth())>((View) getParent()).getWidth()) dX=(((View) getParent()).getWidth()-getWidth())/ActivityMain.gridSize*ActivityMain.gridSize;
                    if(dY<0) dY=0;

                    io.x=dX;
                    io.y=dY;

                    animate().x(dX).y(dY).setDuration(0).start();
                    break;
            }
        }

        else if(isDisabled==false) {
            // Type 1 has no wheel, so its only touch action is opening the pop-up picker on
            // touch-down when enabled.
            if(io.type==1) {
                if(io.showPopUp==1) {
                    if(event.getAction()==MotionEvent.ACTION_DOWN){
                        showRGBSettingsDialog();
                    }
                }
            }
            else {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        int touchedX = (int) event.getX();
                        int touchedY = (int) event.getY();

                        int centerX = getWidth() / 2;
                        int centerY = getHeight() / 2;

                        int deltaX = touchedX - centerX;
                        int deltaY = touchedY - centerY;
                        // Zones are chosen by distance and angle from the centre; because screen y
                        // grows downward, negative atan2 degrees are the upper half.
                        double dis = Math.sqrt(deltaX * deltaX + deltaY * deltaY);

                        clickedView=-1;
                        if (dis <= colorWheelRadius) {
                            clickedView=MODE_SELECT_COLOR;//color-wheel is touched
                        }
                        else {
                            float degrees = (float) Math.toDegrees(Math.atan2(deltaY, deltaX));
                            // Upper sector from -135° to -50°, the painted preview sector; the
                            // dialog opens only if io.showPopUp is 1, otherwise the touch falls
                            // through to the other checks.
                            boolean clickOnSettings= (degrees>-135) & (degrees<-50);
                            if (clickOnSettings) { //show pup window
                                if(io.showPopUp==1) {
                                    showRGBSettingsDialog();
                                    return super.onTouchEvent(event);
                                }
                            }
                            // The -45° to -15° sector sets value to 0 and sends at once; it
                            // returns without taking part in a drag.
                            boolean isOnOffButton = (degrees>-45) & (degrees<-15);
                            if(isOnOffButton){ // set rgb sequence as ON/OFF
                                {   colorHSV[2]=0;
                                    colorValue = Color.HSVToColor(colorHSV);
                                    if(io.sendImmediatelly==1) sendRgbCommand();
                                    if(io.colorPin>=0) sendColorCommand(colorValue);
                                    invalidate();

                                    return true;
                            }}
                            // The -165° to -135° sector sets full value. A touch exactly at -135°
                            // matches neither this sector nor the settings one.
                            boolean isOnOffButton0 = (degrees<-135) & (degrees>-165);
                            if(isOnOffButton0){ // set rgb sequence as ON/OFF
                                {   colorHSV[2]=1;
                                    colorValue = Color.HSVToColor(colorHSV);
                                    if(io.sendImmediatelly==1) sendRgbCommand();
                                    if(io.colorPin>=0) sendColorCommand(colorValue);
                                    invalidate();
                                    return super.onTouchEvent(event);
                            }}
                            // Slider zone: the whole lower half plus thin slivers just above the
                            // horizontal on each side; any other angle leaves clickedView at -1
                            // and nothing happens on drag.
                            boolean selectBrightness = (degrees<-170) || (degrees>-10);
                            if(selectBrightness) clickedView=MODE_SELECT_VALUE;//slider is touched
                        }

                        if(clickedView==MODE_SELECT_COLOR) {//color-wheel is touched
                            if (dis > colorWheelRadius) dis = colorWheelRadius;

                            // Adding 180 moves atan2's -180..180 into 0..360. A touch left of
                            // centre gives 180 + 180 = 360, which is red like 0 and matches the
                            // wheel's colour at that angle.
                            colorHSV[0] = (float) (Math.toDegrees(Math.atan2(deltaY, deltaX)) + 180);
                            colorHSV[1] = Math.max(0f, Math.min(1f, (float) (dis / colorWheelRadius)));
                            // Counts as a send time for the drag throttle, so the first move
                            // within moveDelay is deferred.
                            startClickTime = System.currentTimeMillis();
                            colorValue = Color.HSVToColor(colorHSV);
                            if(io.sendImmediatelly==1) sendRgbCommand();
                            if(io.colorPin>=0) sendColorCommand(colorValue);
                            invalidate();

                            moveMaster = true;
                        } else if (clickedView==MODE_SELECT_VALUE) {
                            // Touches in the upper slivers are flattened onto the horizontal. For
                            // example deltaX -20 with deltaY -3 becomes atan2(0, -20) = π, giving
                            // value 1; on the right side it gives 0.
                            if (deltaY < 0) deltaY = 0;
                            colorHSV[2] = (float) Math.max(0, Math.min(1, Math.atan2(deltaY, deltaX) / Math.PI));
                            startClickTime = System.currentTimeMillis();
                            colorValue = Color.HSVToColor(colorHSV);
                            if(io.sendImmediatelly==1) sendRgbCommand();
                            if(io.colorPin>=0) sendColorCommand(colorValue);
                            invalidate();
                            moveMaster = true;


                        }
                        break;

                    case MotionEvent.ACTION_MOVE:
                        // Moves are acted on only after a touch-down that hit the wheel or slider,
                        // and they keep the zone chosen at touch-down even if the finger leaves
                        // it.
                        if (moveMaster) {
                            touchedX = (int) event.getX();
                            touchedY = (int) event.getY();
                            centerX = getWidth() / 2;
                            centerY = getHeight() / 2;
                            deltaX = touchedX - centerX;
                            deltaY = touchedY - centerY;
                            dis=Math.sqrt(deltaX * deltaX + deltaY * deltaY);
                            if(clickedView==MODE_SELECT_COLOR) {
                                if (dis > colorWheelRadius) dis = colorWheelRadius;
                                colorHSV[0] = (float) (Math.toDegrees(Math.atan2(deltaY, deltaX)) + 180);
                                colorHSV[1] = Math.max(0f, Math.min(1f, (float) (dis / colorWheelRadius)));
                                colorValue = Color.HSVToColor(colorHSV);
                                // The colour pin is updated on every move, unthrottled, while the
                                // RGB pins are throttled below.
                                if(io.colorPin>=0) sendColorCommand(colorValue);
                                if (io.sendImmediatelly == 1) {
                                    lastMovementHandler.removeCallbacks(lastMovementRunnable);
                                    // Sends now if more than moveDelay ms have passed since the
                                    // last send; otherwise it schedules lastMovementRunnable in
                                    // 200 ms, which the next move cancels.
                                    if (System.currentTimeMillis() > startClickTime + moveDelay) {
                                        sendRgbCommand();
                                        startClickTime = System.currentTimeMillis();
                                    } else lastMovementHandler.postDelayed(lastMovementRunnable, 200);
                                }
                                invalidate();
                            }
                            else if(clickedView==MODE_SELECT_VALUE){
                                if (deltaY < 0) deltaY = 0;
                                colorHSV[2] = (float) Math.max(0, Math.min(1, Math.atan2(deltaY, deltaX) / Math.PI));
                                colorValue = Color.HSVToColor(colorHSV);
                                colorValue = Color.HSVToColor(colorHSV);
                                if(io.colorPin>=0) sendColorCommand(colorValue);
                                if (io.sendImmediatelly == 1) {
                                    lastMovementHandler.removeCallbacks(lastMovementRunnable);
                                    if (System.currentTimeMillis() > startClickTime + moveDelay) {
                                        sendRgbCommand();
                                        startClickTime = System.currentTimeMillis();
                                    } else lastMovementHandler.postDelayed(lastMovementRunnable, 200);
                                }
                                invalidate();
                            }
                        }
                        break;

                    case MotionEvent.ACTION_UP:
                        // Cancels any deferred send and sends the final colour directly, so no
                        // stale runnable can fire after release.
                        lastMovementHandler.removeCallbacks(lastMovementRunnable);
                        clickedView=0;
                        colorValue = Color.HSVToColor(colorHSV);
                        if(io.colorPin>=0) sendColorCommand(colorValue);
                        if (moveMaster) sendRgbCommand();
                        invalidate();
                        moveMaster = false;
                        break;
                }
            }
        }
       // A hidden view returns false so the touch passes to views beneath; otherwise it stops the
       // scroll container from taking the gesture.
       if(isHidden==true) return false;
       ActivityMain.SV_panels.requestDisallowInterceptTouchEvent(true); // prevent horizontal scroll

        return true; //event consumed
    }

    /**
     * Clears moveMaster 200 ms later, letting lifePulse resume polling after a short delay.
     */
    public void waitToWriteValueToMemory() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                moveMaster = false;
            }
        };
        Handler handler = new Handler();
        handler.postDelayed(runnable,200); // set the time on milliseconds
    }

    /**
     * Each channel, 0 to 255 from colorValue, is divided by io.multiplier and truncated before
     * being written; lifePulse multiplies incoming values by the same factor, so the two
     * conversions mirror each other.
     */
    private void sendRgbCommand(){
        int value=(int)((Color.red(colorValue)/io.multiplier));
        ActivityMain.setPinValue(io.serverID,io.pinMode,io.pin_R,value,value+"");

        value=(int)((Color.green(colorValue)/io.multiplier));
        ActivityMain.setPinValue(io.serverID,io.pinMode,io.pin_G,value,value+"");

        value=(int)((Color.blue(colorValue)/io.multiplier));
        ActivityMain.setPinValue(io.serverID,io.pinMode,io.pin_B,value,value+"");
    }

    /**
     * Opens the picker dialog seeded with colorValue; what the callback does depends on
     * io.sendImmediatelly and the callback type.
     */
    private  void showRGBSettingsDialog(){
        new ColorPickerDialogWidget(context_, colorValue, io.popUpTitle,io.sendImmediatelly==1 , new ColorPickerDialogWidget.OnColorSelectedListener() {

            @Override
            public void onColorSelected( int type,  int color) {
                // change color to the view
                if(io.sendImmediatelly==1 & type==1) {
                    // Live changes in immediate mode are sent at most every 200 ms using
                    // lastSendTime; changes inside that window are left to lastMovementRunnable,
                    // which also updates the colour pin.
                    colorValue = color;
                    Color.colorToHSV(colorValue,colorHSV);
                    invalidate();

                    lastMovementHandler.removeCallbacks(lastMovementRunnable);
                    if (System.currentTimeMillis() > lastSendTime + 200) {
                        sendRgbCommand();
                        lastSendTime = System.currentTimeMillis();
                    } else lastMovementHandler.postDelayed(lastMovementRunnable, 200);
                }
                else if(io.sendImmediatelly==0 & type==0){
                    // In deferred mode only the final selection (type 0) is applied and sent once;
                    // any other pairing of mode and callback type is ignored.
                    colorValue = color;
                    Color.colorToHSV(colorValue,colorHSV);
                    sendRgbCommand();
                    invalidate();
                }
            }
        } );
    }

    /**
     * Time of the last RGB send from the dialog, kept apart from startClickTime.
     */
    long lastSendTime=0;

    /**
     * Returns 0 when no disabled pin is configured and 0.0000001 for an unknown mode; for a
     * ThingSpeak server it reads analog virtual memory whatever the mode.
     */
    private double getDisabledValue(){
        double value=0.0000001;
        if(io.disabledPinMode==-1) value=0;
        else if(disabledServertype==ActivityServers.SERVER_TYPE_THINGSPEAK) value=ActivityMain.getArduinoAnalogVirtualmemoryValue(io.disabledPin,io.disabledServerID);
        else  switch(io.disabledPinMode){
            case 0:
                value=ActivityMain.getArduinoDigitalPinValue(io.disabledPin,io.disabledServerID);
                break;
            case 1:
                value=ActivityMain.getArduinoDigitalVirtualMemoryValue(io.disabledPin,io.disabledServerID);
                break;
            case 2:
                value=ActivityMain.getArduinoAnalogVirtualmemoryValue(io.disabledPin,io.disabledServerID);
                break;
        }
        return value;
    }
    /**
     * Reads one pin by mode (0 analog virtual memory, 1 digital virtual memory, 2 digital pin;
     * ThingSpeak always analog) and maps the 0.0000001 marker to 0.
     */
    private double getPinValue(int PinMode,int pin,int serverId,int serverType){
        double v=0;
        if(PinMode==-1) v=0;
        else if(serverType==ActivityServers.SERVER_TYPE_THINGSPEAK) v=ActivityMain.getArduinoAnalogVirtualmemoryValue(pin,serverId);
        else  switch(PinMode){
            case 0:
                v=ActivityMain.getArduinoAnalogVirtualmemoryValue( pin,serverId);
                break;
            case 1:
                v=ActivityMain.getArduinoDigitalVirtualMemoryValue(pin,serverId);
                break;
            case 2:
                v=ActivityMain.getArduinoDigitalPinValue(pin,serverId);
                break;
        }
        if(v==0.0000001) v=0;
        return v;
    }


    /**
     * Writes the packed ARGB int to the colour pin, both as a number and as its decimal string.
     */
    private void sendColorCommand(int color) {
        ActivityMain.setPinValue(io.colorServerID,io.colorPinMode,io.colorPin,color,color+"");
    }



    /**
     * Polls the three channel pins and redraws only when one of the raw values changed; then
     * updates the disabled/hidden state.
     */
    @Override
    public void lifePulse() {
        if(moveMaster==true) return;
        boolean refresh=false;
        double v;
        double r=ActivityMain.getPinValue(io.serverID,io.pinMode,io.pin_R);
        if( r!=valueR_old){
            valueR_old=r;
            refresh=true;
        }
        // Scaled, rounded and clamped to 0..255; with a multiplier of 1, a raw 300 becomes 255 and
        // a raw -5 becomes 0.
        r=Math.round(r*io.multiplier);
        if(r<0) r=0;
        else if(r>255) r=255;
        double g=ActivityMain.getPinValue(io.serverID,io.pinMode,io.pin_G);
        if( g!=valueG_old){
            valueG_old=g;
            refresh=true;
        }
        g=Math.round(g*io.multiplier);
        if(g<0) g=0;
        else if(g>255) g=255;
        double b=ActivityMain.getPinValue(io.serverID,io.pinMode,io.pin_B);
        if( b!=valueB_old){
            valueB_old=b;
            refresh=true;
        }
        b=Math.round(b*io.multiplier);
        if(b<0) b=0;
        else if(b>255) b=255;
        int color=0;
        if(refresh) {
            color=Color.rgb((int)r,(int) g, (int)b);
            Color.colorToHSV(color,colorHSV);
            // Mirrors a server-side colour change to the colour pin only when a colour pin mode is
            // set and the colour differs from the last one sent.
            if (io.colorPinMode >= 0 && color!=lastColor) {
                sendColorCommand(color);
                lastColor=color;
            }
            invalidate();
        }



        // Disabled value 1 blocks run-mode touches, 2 hides the view outside edit mode, and any
        // other value clears both; the state is applied only when the value changes.
        if(io.disabledPinMode>0) {
            v = ActivityMain.getPinValue(io.disabledServerID, io.disabledPinMode,io.disabledPin);
            if (v != disabledValueOld) {
                if (v == 1)  isDisabled = true;
                else  isDisabled = false;
                if (v == 2)  isHidden = true;
                else  isHidden = false;
                if(isHidden&(ActivityMain.editMode==false)) setVisibility(INVISIBLE);
                else setVisibility(VISIBLE);
                invalidate();
                disabledValueOld = v;
            }
        }
    }


    /**
     * Deletes the database record before removing the view from its parent.
     */
    @Override
    public void onDelete() {
        controller.deleteRgb(io.ID);
        ((RelativeLayout)( this.getParent())).removeView(this);
    }

    /**
     * Returns the poll commands this widget needs from the given server. Channel commands with
     * pinMode 500 are given once per connection, and empty commands are skipped.
     */
    @Override
    public ArrayList<String> getInfoCommand(int serverId,int viewType) {
        ArrayList<String> commands =new ArrayList<>();
        if(serverId==io.serverID) {
            if (io.pinMode == 500) {
                if (readPWM == true) {
                    readPWM = false;
                    if (infoCommandR.length() > 0) commands.add(infoCommandR);
                    if (infoCommandG.length() > 0) commands.add(infoCommandG);
                    if (infoCommandB.length() > 0) commands.add(infoCommandB);
                }
            } else {
                if (infoCommandR.length() > 0) commands.add(infoCommandR);
                if (infoCommandG.length() > 0) commands.add(infoCommandG);
                if (infoCommandB.length() > 0) commands.add(infoCommandB);
            }
        }
        if(serverId==io.disabledServerID) {
            if (infoCommandDisabled.length() > 0) commands.add(infoCommandDisabled);
        }
        return commands;
    }

    /**
     * Resets the read-back sentinels and lastColor, so the first lifePulse after connecting
     * redraws and resends the colour.
     */
    @Override
    public void onConnect() {
        super.onConnect();
        widgetRefreshTime=io.refreshTime;
        nextRefreshTime=0;
        readPWM=true;
        valueR_old=-4.5e-6;
        valueG_old=-4.5e-6;
        valueB_old=-4.5e-6;
        lastColor=334435;
    }

    @Override
    public void onDisconnect(int serverID) {
        super.onDisconnect(serverID);
    }

    /**
     * When the widget uses the removed server, it clears its serverID. Mode 0 keeps the widget
     * with its stored server cleared and returns false; any other mode deletes it and returns
     * true.
     */
    @Override
    public boolean clearServer(int serverId, int mode) {
        if(serverId==io.serverID){
            io.serverID=-1;
            if(mode==0) {
                controller.clearRgbServerID(io.ID);
                return false;
            }
            else{
                onDelete();
                return true;
            }
        }
        return false;
    }

    /**
     * Persists the new stacking order together with the in-memory value.
     */
    @Override
    public void setViewOrder(int order, ClassDatabase dB) {
        io.viewOrder=order;
        dB.updateRgb_viewOrder(io.ID,io.viewOrder);
    }

    @Override
    public int getViewOrder() {
        return io.viewOrder;
    }

    /**
     * Stores a copy of this widget's configuration as a new record in the given database.
     */
    @Override
    public void saveToPanel(ClassDatabase dB) {
        dB.insertRgb(io);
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
        new Class_IO_settings(context_).showDialogRgbSettings(this);
    }

    @Override
    public int getType() {
        return 3000;
    }
}
