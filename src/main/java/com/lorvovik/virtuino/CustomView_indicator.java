/*
 * Draws a bar-style level indicator for a value read from a server pin, and runs the alarms,
 * emails and commands tied to that value. setSettings turns the settings held in io into paints, a
 * layout size and a pre-rendered stepped gradient bitmap (getGradientBitmapWithStep, which builds
 * on getGradientBitmap). onDraw then shows only the part of that bitmap that matches
 * instrumentValue, rotating the canvas for horizontal layouts, and adds a frame whose shape is
 * picked by io.type and io.orientation. lifePulse pulls the latest pin value, fires threshold
 * notifications and commands, and asks for a redraw. onConnect resets the latches so that the next
 * value is handled as a first reading. The rectangles valueArea and valueArea2, and valueRange,
 * are shared between building the bitmap and drawing it, so setSettings must run before onDraw can
 * give a correct picture.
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
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader;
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
 * Registers itself as its own click listener, but taps are handled in onTouchEvent: edit mode
 * drags the widget, and normal mode may open the user threshold dialog.
 */
@SuppressLint("ClickableViewAccessibility")
public class CustomView_indicator extends CustomView_base implements View.OnClickListener
{
    /**
     * Snapped target position of the view while it is dragged in edit mode, in parent coordinates.
     */
    private double dX, dY;
    /**
     * Finger position inside the view at ACTION_DOWN, used as the offset when the view follows a
     * move.
     */
    private double x0, y0;
    private Context context_;
    private Paint paintDisplay1, paintDisplay2 ,paintDisplay3 ,paintDisplayFrame ,paintFrame;
    public ClassComponentIndicator io;
    private Paint barPaint;
    private Bitmap bmpBar,bitmap_no_server;		// Gradient bar image and no-server icon.
    /**
     * Reused for every bitmap copy. valueArea2.left and right, set in getGradientBitmap, are left
     * in place and become the horizontal extent of the vertical bar in onDraw. valueArea.left and
     * right come from getGradientBitmapWithStep.
     */
    Rect valueArea ,valueArea2;
    /**
     * Pixel rows of the colour boundaries and the end-minus-start value span. onDraw divides by
     * valueRange to scale the value to a bar height.
     */
    private double Y1,Y2,valueRange;
    private Bitmap modifyIcon;
    /**
     * Posted 5 s after lifePulse updates the accessibility description. Until it runs,
     * isTalkActive blocks further updates, so the description changes at most once per 5 s.
     */
    public Runnable talkbackRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            isTalkActive=false;
        }
    };
    /**
     * Posted 5 s after onConnect when either suppression flag is set. Clearing both flags
     * re-enables notifications and alarms in lifePulse.
     */
    public Runnable onConnectDelay = new Runnable() {
        @Override
        public void run() {
            delayOnConnectSMS_Email=false;
            delayOnConnectAlarm=false;
        }
    };

    /**
     * Starts with the same value that lifePulse treats as "no reading", so the widget shows
     * nothing until a real value arrives.
     */
    private ClassValueUnit displayedValueUnit=new ClassValueUnit(0.0000001,0);


    /**
     * Rebuilds every paint from the colours in io. setSettings calls this before building the
     * gradient bitmap because getGradientBitmap fills with paintDisplay1 to paintDisplay3.
     */
    public void initPaint(int width, int height)
    {
        paintFrame = new Paint();
        paintFrame.setColor(Color.parseColor("#FFFFFF"));
        // Stroke for the edit-mode outline drawn at the end of onDraw. Its colour switches between
        // white and red there.
        paintFrame.setStrokeWidth(PublicVoids.dpToPx(ActivityMain.widgetEditFrameWidth));


        paintDisplay1 = new Paint();
        paintDisplay1.setStyle(Paint.Style.FILL);
        paintDisplay1.setColor(io.startColor);
        paintDisplay1.setAntiAlias(true);

        paintDisplay2 = new Paint();
        paintDisplay2.setStyle(Paint.Style.FILL);
        paintDisplay2.setColor(io.startColor);
        paintDisplay2.setAntiAlias(true);

        paintDisplay3 = new Paint();
        paintDisplay3.setStyle(Paint.Style.FILL);
        paintDisplay3.setColor(io.startColor);
        paintDisplay3.setAntiAlias(true);



        paintDisplayFrame = new Paint();
        paintDisplayFrame.setStyle(Paint.Style.STROKE);
        // Border stroke for the shaped frame. onDraw insets the frame by half of io.borderSize so
        // the stroke stays inside the view.
        paintDisplayFrame.setStrokeWidth(io.borderSize);
        paintDisplayFrame.setColor(io.borderColor);
        paintDisplayFrame.setAntiAlias(true);




        barPaint = new Paint();
        barPaint.setColor(io.borderColor);
        barPaint.setAntiAlias(true);
        barPaint.setColor(Color.WHITE);
        // Transparency is a percentage turned into an alpha of 0..255. For example 100 gives 255,
        // 40 gives 102 and 0 gives a fully transparent bar.
        barPaint.setAlpha((int) (io.transparency * 2.55));
    }

    /**
     * Binds the view to one stored indicator record. It loads the two icons once, then lets
     * setSettings do all the sizing and pre-rendering.
     */
    public CustomView_indicator(Context context, ClassComponentIndicator interfaceDisplay)
    {
        super(context);
        super.setClickable(true);
        this.setOnClickListener(this);
        io=interfaceDisplay;
        context_ = context;
        // Database access used for the server lookup, saving the position, user thresholds and
        // deletion.
        controller= new ClassDatabase(context_);
        res = getResources();
        // If decoding runs out of memory, the icon stays null; each drawing step checks for null
        // before using it.
        try {
            bitmap_no_server = BitmapFactory.decodeResource(context_.getResources(),
                    R.drawable.icon_server_error);
        }catch (OutOfMemoryError e){
            bitmap_no_server=null;
        }
        try {
            modifyIcon = BitmapFactory.decodeResource(context_.getResources(), R.drawable.modify_icon);
        }catch (OutOfMemoryError e){
            modifyIcon=null;
        }
        valueArea= new Rect();
        valueArea2= new Rect();
        // Applies io for the first time. Later changes to the settings go through the public
        // setSettings again.
        setSettings();
    }


    /**
     * Drawing size in pixels, raised to at least 8 in both directions. onDraw uses it for the
     * frame even when the layout is bigger.
     */
    int DX , DY;
    @Override
    public void setSettings() {
        this.setX((float) io.x);
        this.setY((float) io.y);
        DX = io.sizeX;
        DY = io.sizeY;
        if( DX <8) DX =8;
        if( DY <8) DY =8;
        // The layout can be made larger than DX x DY to reach the app-wide minimum view size. The
        // bar and frame are still drawn within DX x DY.
        int layoutDX = DX < ActivityMain.minViewDX ? ActivityMain.minViewDX : DX;
        int layoutDY = DY < ActivityMain.minViewDY ? ActivityMain.minViewDY : DY;
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(layoutDX ,layoutDY );
        this.setLayoutParams(param);

        initPaint(DX,DY);
        // Shrinks the no-server icon to a 10 dp square. The scaled copy replaces the reference,
        // and an out-of-memory failure drops the icon.
        if(bitmap_no_server!=null){
            int width= PublicVoids.dpToPx(10);
            try {
                bitmap_no_server = Bitmap.createScaledBitmap(bitmap_no_server, width, width, false);
            }catch (OutOfMemoryError e){
                bitmap_no_server=null;
            }
        }

        // Remembers the server type. STM32 boards raise the analog maximum from 1023 to 4095.
        ClassServer server =controller.getOneServer(io.serverID);
        if(server!=null) {
            servertype = server.type;
            if(server.boardID==ClassArduinoBoardSettings.STM32_BOARD_ID) analogMaxrange=4095;
        }

        // The bar bitmap is always built upright. For the two horizontal orientations the sizes
        // are swapped (DY wide, DX minus both borders tall), and onDraw rotates the canvas. An
        // orientation outside 0..2 leaves bmpBar as it was.
        try {
            switch (io.orientation) {

                case 0://vertical
                    bmpBar = getGradientBitmapWithStep(DX, DY - io.borderSize * 2);
                    break;
                case 1://horizontal  L to R
                    bmpBar = getGradientBitmapWithStep(DY, DX - io.borderSize * 2);
                    break;
                case 2://horizontal R to L
                    bmpBar = getGradientBitmapWithStep(DY, DX - io.borderSize * 2);
                    break;
            }
        }catch (OutOfMemoryError e){
            bmpBar = null;
        }
        // hasModifySettings becomes true when the user may edit alarm thresholds and a high or low
        // alarm is on, or may edit notification thresholds and a rising or falling trigger is on.
        // It controls the modify icon and showUserSettingsDialog.
        hasModifySettings=false;

        if( (io.alarmUserAllow==1) & (io.alarmSwitchHigh==1 || io.alarmSwitchLow==1) )  hasModifySettings=true;
        else
        if( (io.smsUserAllow==1) & (io.off_to_on==1 || io.on_to_off==1) )  hasModifySettings=true;

        // The modify icon starts at 20 dp per side and is capped by the view size. The larger side
        // is then set to the smaller one, so the scaled icon is square.
        modifyIconDX=PublicVoids.dpToPx(20);
        modifyIconDY=PublicVoids.dpToPx(20);
        if(modifyIconDX>DX) modifyIconDX=DX;
        if(modifyIconDY>DY) modifyIconDX=DY;
        if(modifyIconDX<modifyIconDY) modifyIconDY=modifyIconDX;
        else if(modifyIconDX>modifyIconDY) modifyIconDX=modifyIconDY;
        if(modifyIcon!=null){
            try {
                modifyIcon = Bitmap.createScaledBitmap(modifyIcon, modifyIconDX, modifyIconDY, false);
            }catch (OutOfMemoryError e){
                modifyIcon=null;
            }
        }

        // If any command has compareState 6 with a positive period, lifePulse calls
        // checkCommandUpdate on every pulse, not only when the value changes.
        sendCommandPerSeconds=false;
        if(io.commandsList.size()>0) {
            for (int i = 0; i < io.commandsList.size(); i++) {
                ClassCommand command = io.commandsList.get(i);
                if (command.compareState == 6 && command.compareValue1 > 0) {
                    sendCommandPerSeconds = true;
                    break;
                }
            }
        }

        // Pin mode 500 gets an empty info command, so getInfoCommand then returns an empty list
        // for this server.
        if(io.pinMode!=500) infoCommand = ActivityMain.getInfoCommandByPinMode( io.pinMode ,io.pin);
        else infoCommand ="";
        invalidate();
    }



    /**
     * Paints five horizontal bands, with startValue at the bottom row and endValue at the top.
     * From the bottom up: solid start colour up to Y0, a start-to-middle gradient up to Y1, solid
     * middle up to Y2, a middle-to-end gradient up to Y3, then solid end colour. Example: DY=200,
     * range 0..100, colorValue1 30, colorValue2 70, colorsMix 50 gives Y0=170, Y1=140, Y2=60,
     * Y3=30. As a side effect it sets valueRange, Y1 and Y2 for later use.
     */
    public Bitmap getGradientBitmap(int DX,int DY)
    {
		/* Draw the start, middle and end colour gradients into a new bitmap of the given size. */
        int barRadius=io.borderSize;
        // Full-width source area that stops one border width short of the right edge. Later steps
        // overwrite only its top and bottom.
        valueArea.left=0;
        valueArea.right=DX-io.borderSize-1;
        valueArea.bottom=DY;
        valueArea.top=0;

        // valueArea2 is not used here. Its left and right edges stay set and become the
        // destination columns of the vertical bar in onDraw.
        valueArea2.left=barRadius;
        valueArea2.right=DX-io.borderSize-1;


        Bitmap bitmap ;
        try {
            bitmap = Bitmap.createBitmap(DX,DY, Bitmap.Config.ARGB_8888);
        }catch (OutOfMemoryError e){
            return null;
        }
        Canvas canvas = new Canvas(bitmap);

        // colorsMix is a percentage of blending. Mix 0 gives factor 1, so Y0 equals Y1 and Y3
        // equals Y2, and the bands meet with hard edges. Mix 100 gives factor 0, so the gradients
        // stretch to the bottom row and to the top row.
        double mixColor= 100 -io.colorsMix;
        mixColor=mixColor/100;

        // If endValue is not above startValue, the range is set to 0, and the divisions below and
        // in onDraw use that 0.
        if(io.endValue - io.startValue > 0) valueRange=io.endValue - io.startValue;
        else valueRange=0;

        double colorValue1=io.colorValue1;
        // Raises colorValue1 to at least startValue, and colorValue2 to at least colorValue1, so
        // that the bands keep their bottom-to-top order.
        if(colorValue1<io.startValue) colorValue1=io.startValue;
        double Y0 = DY-DY*(mixColor*(colorValue1-io.startValue)/valueRange );
        Y1 = DY-DY*( (colorValue1-io.startValue)/valueRange );

        double colorValue2=io.colorValue2;
        if(colorValue2<colorValue1) colorValue2=colorValue1;
        double Y3=DY*(mixColor* ((io.endValue - colorValue2)/valueRange))  ;
        Y2=DY-DY*((colorValue2-io.startValue)/valueRange ) ;

        valueArea.top= (int) (Y0-1);
        valueArea.bottom=DY;
        paintDisplay1.setColor(io.startColor);
        // drawRoundRect rounds the top corners by rx and the bottom corners by ry. Here only the
        // bottom of the solid start band gets a 4 px radius.
        drawRoundRect(valueArea.left,valueArea.top,valueArea.right,valueArea.bottom,0,4,paintDisplay1,canvas);

        valueArea.top= (int) (Y1);
        valueArea.bottom=(int) (Y0-1);
        LinearGradient linearGradient = new LinearGradient(DX/2, (float)(Y1-1), DX/2, (float)Y0, io.middleColor, io.startColor, Shader.TileMode.CLAMP);
        // The shader is attached only after the solid band is filled, so that band uses the plain
        // colour. The gradient runs from the middle colour at Y1 to the start colour at Y0.
        paintDisplay1.setShader(linearGradient);
        drawRoundRect(valueArea.left,valueArea.top,valueArea.right,valueArea.bottom,0,0,paintDisplay1,canvas);

        paintDisplay2.setColor(io.middleColor);
        valueArea.top=(int) (Y2-1);
        valueArea.bottom=(int) Y1;
        drawRoundRect(valueArea.left,valueArea.top,valueArea.right,valueArea.bottom,0,0,paintDisplay2,canvas);


        valueArea.top=0;
        valueArea.bottom= (int) Y3;
        paintDisplay3.setColor(io.endColor);
        // The top solid end band gets rounded top corners. The gradient shader is set after this
        // fill for the same reason as above.
        drawRoundRect(valueArea.left,valueArea.top,valueArea.right,valueArea.bottom,4,0,paintDisplay3,canvas);

        // Blends from the end colour at Y3 down to the middle colour at Y2, filling the gap
        // between the top band and the middle band.
        LinearGradient linearGradient2 = new LinearGradient(DX/2, (float)Y3, DX/2, (float)Y2, io.endColor, io.middleColor, Shader.TileMode.CLAMP);
        paintDisplay3.setShader(linearGradient2);

        valueArea.top=(int)Y3;
        valueArea.bottom= (int) Y2;
        drawRoundRect(valueArea.left,valueArea.top,valueArea.right,valueArea.bottom,0,0,paintDisplay3,canvas);

        return bitmap;
    }

    /**
     * Copies horizontal slices of the gradient into a new transparent bitmap, with a 1 dp gap
     * between io.steps segments. Example: DY=200, steps 4, gap 3 px gives slices of about 47.75 px
     * at a pitch of 50.75 px. Slice 0 covers rows 152..200 and slice 1 covers rows 101..149. With
     * zero steps the result stays blank. It returns null if either bitmap cannot be allocated.
     */
    public Bitmap getGradientBitmapWithStep(int DX,int DY)
    {
        Bitmap bitmap;
        try {
            bitmap = Bitmap.createBitmap(DX,DY, Bitmap.Config.ARGB_8888);
        }catch (OutOfMemoryError e){
            return null;
        }


        Bitmap bitmapGradient=getGradientBitmap(DX,DY);
        if(bitmapGradient ==null) return null;

        Canvas canvas = new Canvas(bitmap);
        int barRadious=io.borderSize;
        valueArea.left=0;
        // The slice width ends two border widths short of the right edge, which is narrower than
        // the area getGradientBitmap filled.
        valueArea.right=DX-barRadious*2-1;
        valueArea.bottom=DY;
        valueArea.top=0;

        int steps=io.steps;
        int gap=PublicVoids.dpToPx(1);
        for(int i=0;i<steps;i++)
        {
            valueArea.bottom= (int) (DY-i*((DY-(steps-1)*gap)/(double)steps+gap))  ;
            valueArea.top=( (int) (DY-(i+1)*((DY-(steps-1)*gap)/(double)steps+gap)))+gap;
            // Source and destination rectangles are the same, so each slice keeps its position and
            // only the gaps stay transparent.
            canvas.drawBitmap(bitmapGradient,valueArea,valueArea,barPaint);
        }

        Paint paintClear = new Paint();
        paintClear.setAntiAlias(true);
        paintClear.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        // For triangle types (io.type above 0), CLEAR mode punches transparent triangles into the
        // bar so its outline matches the frame that onDraw draws.
        if(io.type>0) drawClearArea(0,0,DX-io.borderSize*2,DY,paintClear,canvas);

        return bitmap;
    }

    /**
     * Closed outline with its top corners curved by rx and its bottom corners by ry. Each corner
     * is a quadratic curve whose control point is the sharp corner.
     */
    private void drawRoundRect(float left, float top, float right, float bottom, int rx, int ry, Paint paint, Canvas canvas) {
        Path path = new Path();
        path.moveTo(left + rx, top);
        path.lineTo(right - rx, top);
        path.quadTo(right, top, right,top +rx);
        path.lineTo(right,bottom - ry);
        path.quadTo(right, bottom, right - ry, bottom);
        path.lineTo(left + ry, bottom);
        path.quadTo(left, bottom, left, bottom - ry);
        path.lineTo(left,top+rx);
        path.quadTo(left, top, left + rx, top);
        canvas.drawPath(path, paint);
    }
    /**
     * Frame for type 3 in vertical layout: a full-width top, with sides that slant inward to a
     * bottom edge between 34% and 66% of the width. This matches the two triangles that
     * drawClearArea removes for type 3.
     */
    private void drawRoundRectBT3(float left, float top, float right, float bottom, int rx, int ry, Paint paint, Canvas canvas) {
        double width=right-left;
        float x2= (float) (left+ 0.34*width);
        float x1= (float) (left+0.66*width);

        Path path = new Path();
        path.moveTo(left + rx, top);
        path.lineTo(right - rx, top);
        path.quadTo(right, top, right,top +ry);
        path.lineTo(x1+ry,bottom - ry);
        path.quadTo(x1, bottom, x1-ry, bottom);
        path.lineTo(x2+ry, bottom);
        path.quadTo(x2, bottom, x2-1, bottom - ry);
        path.lineTo(left,top+ry);
        path.quadTo(left, top, left + rx, top);
        canvas.drawPath(path, paint);
    }

    /**
     * Frame for type 1 in vertical layout: straight right side, a bottom edge from the right down
     * to 67% of the width, and a diagonal back up to the top-left corner. This matches the
     * triangle cleared for type 1.
     */
    private void drawRoundRectBT1(float left, float top, float right, float bottom, int rx, int ry, Paint paint, Canvas canvas) {
        double width=right-left;
        float x2= (float) (right-0.33*width);

        Path path = new Path();
        path.moveTo(left + rx, top);
        path.lineTo(right - rx, top);
        path.quadTo(right, top, right,top +rx);
        path.lineTo(right,bottom - ry);
        path.quadTo(right, bottom, right - ry, bottom);
        path.lineTo(x2+ry, bottom);
        path.quadTo(x2, bottom, x2-ry, bottom-1);
        path.lineTo(left,top+1);
        path.quadTo(left, top, left + rx, top);
        canvas.drawPath(path, paint);
    }
    /**
     * Frame for type 2 in vertical layout: straight left side, a bottom edge out to one third of
     * the width, and a diagonal up to the top-right corner. This mirrors type 1 and matches the
     * triangle cleared for type 2.
     */
    private void drawRoundRectBT2(float left, float top, float right, float bottom, int rx, int ry, Paint paint, Canvas canvas) {
        double width=right-left;
        float x1= (float) (0.33*width);

        Path path = new Path();
        path.moveTo(left + rx, top);
        path.lineTo(right - rx, top);
        path.quadTo(right, top, right,top +1);
        path.lineTo(x1+1,bottom - 1);
        path.quadTo(x1, bottom, x1-1, bottom);
        path.lineTo(left+ry, bottom);
        path.quadTo(left, bottom, left, bottom - ry);
        path.lineTo(left,top+rx);
        path.quadTo(left, top, left + rx, top);
        canvas.drawPath(path, paint);
    }



    /**
     * Frame for type 1 with left-to-right fill: full height at the right edge. The top edge slopes
     * down to the left, where the left side starts at 66% of the height plus the border.
     */
    private void drawRoundRectOrizontalLR1(float left, float top, float right, float bottom, int rx, int ry, Paint paint, Canvas canvas) {
        double height=bottom-top;
        float y1= (float) (0.66*height)+io.borderSize;

        Path path = new Path();

        path.moveTo(left+1, y1-1);

        path.lineTo(right - rx, top+1);
        path.quadTo(right, top, right,top +rx);

        path.lineTo(right,bottom - ry);
        path.quadTo(right, bottom, right - ry, bottom);
        path.lineTo(left + ry, bottom);
        path.quadTo(left, bottom, left, bottom - ry);
        path.lineTo(left,y1+rx);
        path.quadTo(left,y1+1, left+ rx, y1-rx);

        canvas.drawPath(path, paint);
    }
    /**
     * Frame for type 2 with left-to-right fill: full height on the right. The bottom edge slopes
     * up to the left side, which ends at 33% of the height plus the border.
     */
    private void drawRoundRectOrizontalLR2(float left, float top, float right, float bottom, int rx, int ry, Paint paint, Canvas canvas) {
        double height=bottom-top;
        float y1= (float) (0.33*height)+io.borderSize;

        Path path = new Path();

        path.moveTo(left+rx, top);
        path.lineTo(right - rx, top);
        path.quadTo(right, top, right,top +rx);
        path.lineTo(right,bottom - ry);
        path.quadTo(right, bottom, right - ry, bottom);
        path.lineTo(left + ry, y1+1);
        path.quadTo(left, y1-1, left, y1-ry);
        path.lineTo(left,top+rx);
        path.quadTo(left, top, left+rx, top);

        canvas.drawPath(path, paint);
    }
    /**
     * Frame for type 3 with left-to-right fill: a short left edge between about one third and two
     * thirds of the height. Both the top and bottom edges widen out to the full-height right side.
     */
    private void drawRoundRectOrizontalLR3(float left, float top, float right, float bottom, int rx, int ry, Paint paint, Canvas canvas) {
        double height=bottom-top;
        float y1= (float) (0.33*height)+io.borderSize;
        float y2= (float) (0.67*height);

        Path path = new Path();
        path.moveTo(left+rx, y1-1);
        path.lineTo(right - rx, top);
        path.quadTo(right, top, right,top +rx);
        path.lineTo(right,bottom - ry);
        path.quadTo(right, bottom, right - ry, bottom);
        path.lineTo(left + ry, y2);
        path.quadTo(left, y2, left, y2 - ry);
        path.lineTo(left,y1+rx);
        path.quadTo(left, y1, left+rx, y1-1);
        canvas.drawPath(path, paint);
    }

    /**
     * Frame for type 1 with right-to-left fill: full height on the left. The right side reaches
     * only 34% of the height plus the border, and a diagonal then runs to the bottom-left.
     */
    private void drawRoundRectOrizontalRL1(float left, float top, float right, float bottom, int rx, int ry, Paint paint, Canvas canvas) {
        double height=bottom-top;
        float y1= (float) (0.34*height)+io.borderSize;

        Path path = new Path();

        path.moveTo(left+rx, top);
        path.lineTo(right - rx, top);

        path.quadTo(right, top, right,top +rx);
        path.lineTo(right,y1-ry);
        path.quadTo(right, y1, right - ry, y1);
        path.lineTo(left+ry, bottom);
        path.quadTo(left, bottom, left, bottom-ry);
        path.lineTo(left,top+rx);
        path.quadTo(left, top, left+rx, top);

        canvas.drawPath(path, paint);
    }
    /**
     * Frame for type 2 with right-to-left fill: full height on the left. The top edge slopes down
     * to the right side, which starts at 66% of the height plus the border.
     */
    private void drawRoundRectOrizontalRL2(float left, float top, float right, float bottom, int rx, int ry, Paint paint, Canvas canvas) {
        double height=bottom-top;
        float y1= (float) (0.66*height)+io.borderSize;

        Path path = new Path();

        path.moveTo(left+rx, top-1);
        path.lineTo(right - rx, y1);
        path.quadTo(right, y1, right,y1 +rx);
        path.lineTo(right,bottom - ry);
        path.quadTo(right, bottom, right - ry, bottom);
        path.lineTo(left + ry, bottom);
        path.quadTo(left, bottom, left, bottom - ry);
        path.lineTo(left,top+rx);
        path.quadTo(left, top-2, left+rx, top-1);

        canvas.drawPath(path, paint);
    }
    /**
     * Frame for type 3 with right-to-left fill: full-height left side. The top and bottom edges
     * slope in to a short right edge between y1 and y2.
     */
    private void drawRoundRectOrizontalRL3(float left, float top, float right, float bottom, int rx, int ry, Paint paint, Canvas canvas) {
        double height=bottom+top;
        float y1= (float) (0.33*height);
        float y2= (float) (0.67*height);

        Path path = new Path();
        path.moveTo(left+rx, top);
        path.lineTo(right - rx, y1);
        path.quadTo(right, y1, right,y1 +rx);
        path.lineTo(right,y2-1);
        path.quadTo(right, y2, right - ry, y2+1);
        path.lineTo(left + ry, bottom);
        path.quadTo(left, bottom, left, bottom - ry);
        path.lineTo(left,top+rx);
        path.quadTo(left, top-2, left+rx, top-1);
        canvas.drawPath(path, paint);
    }

    /**
     * Cuts the triangle masks in the bar bitmap's own upright coordinates. For horizontal
     * orientations the same cut is rotated together with the bitmap in onDraw. Types outside 1..3
     * clear nothing.
     */
    private void drawClearArea(float left, float top, float right, float bottom,Paint paint,Canvas canvas){
        Path path = new Path();
        double width=right-left;
        //for vertical
        float x1,x2;
        switch (io.type)
        {
            // Removes the triangle from the top-left corner to the bottom-left corner and 66%
            // along the bottom. For a width of 90 px the cut reaches x = 59.4.
            case 1:
                x1= (float) (0.66*width);
                path.moveTo(left, top);
                path.lineTo(left, top);
                path.lineTo(x1, bottom);
                path.lineTo(left, bottom);
                path.lineTo(left, top);
                canvas.drawPath(path, paint);
                break;
            // Removes the triangle from the top-right corner to the bottom-right corner and one
            // third along the bottom.
            case 2:
                x1= (float) (0.33*width);
                path.moveTo(right, top);
                path.lineTo(right, top);
                path.lineTo(right, bottom);
                path.lineTo(x1, bottom);
                path.lineTo(right, top);
                canvas.drawPath(path, paint);
                break;
            // Removes a triangle on each side, so the bar narrows to the middle third at the
            // bottom. The path is not reset between the two shapes, so the second drawPath clears
            // both triangles, which has the same effect.
            case 3:
                x2= (float) (0.33*width);
                x1= (float) (0.67*width);

                //left
                path.moveTo(left-1, top);
                path.lineTo(left-1, top);
                path.lineTo(x2, bottom);
                path.lineTo(left, bottom);
                path.lineTo(left, top);
                canvas.drawPath(path, paint);

                //right
                path.moveTo(right, top);
                path.lineTo(right, top);
                path.lineTo(right, bottom);
                path.lineTo(x1, bottom);
                path.lineTo(right, top);
                canvas.drawPath(path, paint);
                break;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        try {


            // Half the border width, rounded down by integer division (for example, border 5 gives
            // 2). Used to inset the frame stroke.
            int DX2= Math.round(io.borderSize/2);
            //draw value bar
            if(bmpBar!=null)
            {
                // Clamps the value to startValue..endValue and scales it to bitmap rows. Example:
                // height 200, range 0..100, value 25 gives 50 px, so source rows 150..200 (the
                // bottom of the bar) are copied.
                double h= bmpBar.getHeight();
                double value = instrumentValue;
                if(value < io.startValue) value=io.startValue;
                else if(value > io.endValue) value=io.endValue;

                value=value-io.startValue;
                value = (value / valueRange )*h;
                valueArea.top= (int) (h - value);
                valueArea.bottom= (int) h;

                // Vertical: the copy is moved down by one border width. Its columns come from
                // valueArea2.left and right, set in getGradientBitmap.
                switch (io.orientation)
                {
                    case 0://vertical
                        valueArea2.top=valueArea.top+io.borderSize;
                        valueArea2.bottom=valueArea.bottom + io.borderSize;

                        canvas.drawBitmap(bmpBar,valueArea,valueArea2,barPaint);

                        break;
                    // Rotating 90 degrees maps the bitmap's y axis onto negative screen x. Placing
                    // the destination at negative y puts the start-value end at the left border,
                    // so the fill grows to the right. save and restore keep the rotation away from
                    // the frame drawing.
                    case 1://horizontal L to R
                        canvas.save();
                        canvas.rotate(90);
                        valueArea2.left=io.borderSize;
                        valueArea2.right=- io.borderSize+bmpBar.getWidth()-1;
                        valueArea2.top=-bmpBar.getHeight()-io.borderSize+valueArea.top;
                        valueArea2.bottom=-io.borderSize+valueArea.bottom-bmpBar.getHeight();

                        canvas.drawBitmap(bmpBar,valueArea,valueArea2,barPaint);
                        canvas.restore();
                        break;
                    // Rotating -90 degrees maps bitmap x to negative screen y, hence the negative
                    // left and right. The start-value end lands on the right, so the fill grows to
                    // the left.
                    case 2://horizontal R to L
                        canvas.save();
                        canvas.rotate(-90);
                        valueArea2.left=-bmpBar.getWidth()+io.borderSize;
                        valueArea2.top=valueArea.top+io.borderSize;
                        valueArea2.bottom=valueArea.bottom + io.borderSize;
                        valueArea2.right=-io.borderSize;

                        canvas.drawBitmap(bmpBar,valueArea,valueArea2,barPaint);
                        canvas.restore();

                        break;
                }
            }
            //Draw frame
            if(io.borderSize >0)
            {
                // Type 0 is a rounded rectangle with a 6 px radius. Triangle types 1 to 3 pick the
                // path that matches the current orientation and the mask cut into the bar.
                if(io.type==0) drawRoundRect(DX2,DX2,DX -1-DX2,DY -1-DX2,6,6,paintDisplayFrame,canvas);
                else  if(io.type==1)//triangle
                {
                    if(io.orientation==0)  drawRoundRectBT1(DX2,DX2,DX -1-DX2,DY -1-DX2,2,2,paintDisplayFrame,canvas);
                    else  if(io.orientation==1) drawRoundRectOrizontalLR1(DX2,DX2,DX -1-DX2,DY -1-DX2,2,2,paintDisplayFrame,canvas);
                    else  if(io.orientation==2) drawRoundRectOrizontalRL1(DX2,io.borderSize+DX2,DX -1-DX2,DY -1-DX2,2,2,paintDisplayFrame,canvas);
                }
                else  if(io.type==2)//triangle
                {
                    if(io.orientation==0)  drawRoundRectBT2(DX2,DX2,DX -1-DX2,DY -1-DX2,4,4,paintDisplayFrame,canvas);
                    else  if(io.orientation==1) drawRoundRectOrizontalLR2(DX2,io.borderSize+DX2,DX -1-DX2,DY -1-DX2,2,2,paintDisplayFrame,canvas);
                    else  if(io.orientation==2) drawRoundRectOrizontalRL2(DX2,io.borderSize+DX2,DX -1-DX2,DY -1-DX2,2,2,paintDisplayFrame,canvas);

                }
                else  if(io.type==3)//triangle
                {
                    if(io.orientation==0)  drawRoundRectBT3(DX2,DX2,DX -1-DX2,DY -1-DX2,2,2,paintDisplayFrame,canvas);
                    else  if(io.orientation==1) drawRoundRectOrizontalLR3(DX2,DX2,DX -1-DX2,DY -1-DX2,2,2,paintDisplayFrame,canvas);
                    else  if(io.orientation==2) drawRoundRectOrizontalRL3(DX2,DX2,DX -1-DX2,DY -1-DX2,2,2,paintDisplayFrame,canvas);
                }
            }


            // A server ID below 1 (clearServer sets -1) shows the small no-server icon in the
            // top-left corner.
            if(io.serverID<1 && bitmap_no_server!=null) {
                canvas.drawBitmap(bitmap_no_server, 0, 0, null);
            }

            // In modified mode, widgets whose thresholds the user may edit show the modify icon,
            // vertically centred at the right edge.
            if(hasModifySettings&ActivityMain.modifiedMode){
                if(modifyIcon!=null) canvas.drawBitmap(modifyIcon, getWidth()-modifyIconDX,getHeight()/2-modifyIconDY/2, null);

            }

            // Edit mode outlines the view in red when its child index in the parent equals the
            // selected index, and in white otherwise.
            if(ActivityMain.editMode)
            {
                RelativeLayout ln=(RelativeLayout)CustomView_indicator.this.getParent();
                int index=ln.indexOfChild(CustomView_indicator.this);
                if(ActivityMain.selectedView==index) paintFrame.setColor(Color.parseColor("#FF0000"));
                else paintFrame.setColor(Color.parseColor("#FFFFFF"));
                canvas.drawLine(0, 0, this.getWidth(), 0, paintFrame); //top
                canvas.drawLine(this.getWidth() - 1, 0, this.getWidth() -  1, this.getHeight() -  1, paintFrame);//right
                canvas.drawLine(0, this.getHeight() - 1, this.getWidth() - 1, this.getHeight() - 1, paintFrame);//bottom
                canvas.drawLine(0, 0, 0, this.getHeight(), paintFrame);//left

            }

        }catch (Exception e){}
    }






    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // In edit mode every touch is consumed. Normal mode only checks for the settings dialog,
        // then passes the event on.
        if (ActivityMain.editMode)
        {
            switch (event.getAction()) {
                // Records the press time and the finger offset, and marks this view as selected
                // before any move starts.
                case MotionEvent.ACTION_DOWN:
                {
                    startClickTime = Calendar.getInstance().getTimeInMillis();
                    if (!clickDown) {
                        clickDown = true;
                    }
                    x0 = event.getX();
                    y0 = event.getY();
                    ActivityMain.setSelectedView(CustomView_indicator.this);

                        break;
                }
                case MotionEvent.ACTION_MOVE:
                {

                    // Moves are ignored until startMoveDelay has passed, so that a quick tap does
                    // not shift the widget.
                    if ((Calendar.getInstance().getTimeInMillis() - startClickTime) > startMoveDelay ) {
                            dX = getX() + event.getX() - x0;
                            dY = getY() + event.getY() - y0;
                            // Snaps down to the grid. With gridSize 10, a raw position of 47
                            // becomes 40.
                            dX = ((int) (dX / ActivityMain.gridSize)) * ActivityMain.gridSize;
                            dY = ((int) (dY / ActivityMain.gridSize)) * ActivityMain.gridSize;


                            // Keeps the view from going off the left, top and right edges. The
                            // right limit is the parent width minus the view width, also snapped
                            // to the grid. Only the top is bounded vertically.
                            if (dX < 0) dX = 0;
                            if (dX + this.getWidth() > ((View) getParent()).getWidth()) {
                                dX = ((((View) getParent()).getWidth() - this.getWidth()) / ActivityMain.gridSize) * ActivityMain.gridSize;
                            }
                            if (dY < 0) dY = 0;

                            // The new position is written to io right away, and saved to the
                            // database when the finger lifts.
                            io.x=dX;
                            io.y=dY;

                            animate().x((float) dX).y((float) dY).setDuration(0).start();
                    }
                    break;
                }
                case MotionEvent.ACTION_UP:
                {
                    // On release, the panel height is recalculated and the position is saved. A
                    // press shorter than MAX_CLICK_DURATION counts as a tap and opens the settings
                    // dialog.
                    ActivityMain.reCalculatePanelHeight(-1);
                    controller.updateIndicatorPosition(io.ID, CustomView_indicator.this.getX(), CustomView_indicator.this.getY());
                    long clickDuration = Calendar.getInstance().getTimeInMillis() - startClickTime;
                    clickDown=false;
                    if( clickDuration < MAX_CLICK_DURATION )
                    {
                        Class_IO_settings cls = new Class_IO_settings(context_);
                        cls.showDialogIndicator(this);
                    }
                    break;
                }
            }
            // Stops the panel scroll view from intercepting the drag.
            ActivityMain.SV_panels.requestDisallowInterceptTouchEvent(true);
            return true;
        }
        else
        {
            // Outside edit mode, a press opens the threshold dialog only when the user may edit
            // thresholds and modified mode is on.
            if(event.getAction()==MotionEvent.ACTION_DOWN)
            {
                if(hasModifySettings&ActivityMain.modifiedMode) showUserSettingsDialog();
            }
        }
        // to enable onpress effect
        return super.onTouchEvent(event);
    }

    private long startClickTime=0;
    private boolean clickDown=false;
    /**
     * Longest press, in milliseconds, that still counts as a tap and opens the settings dialog.
     */
    private static final int MAX_CLICK_DURATION = 300;

    @Override
    public void onClick(View v)
    {  if (ActivityMain.editMode) return;

    }



    /**
     * Works out the value for a command and writes it to the target pin. Commands whose
     * valueSetState is negative are skipped.
     */
    private void sendCommand(ClassCommand command)
    {
        double value=command.commandValue;
        boolean cmd =false;
        if(command.valueSetState>=0)
        {
            switch (command.valueSetState)
            {
                case 0:
                    cmd =true;
                    value = command.commandValue;
                    break;
                // Increase adds the step to the target pin's current value and sends only if the
                // result stays at or below limitUp. Example: pin 8, step 5, limit 10 gives 13, so
                // nothing is sent.
                case 1: //increase
                    value= ActivityMain.getPinValue(command.serverID,command.pinMode,command.pin) + command.commandValue;
                    if(value<=command.limitUp)  cmd=true;
                    break;
                // Decrease subtracts the step and sends only if the result stays at or above
                // limitDown.
                case 2://decrease
                    value= ActivityMain.getPinValue(command.serverID,command.pinMode,command.pin) - command.commandValue;
                    if(value>=command.limitDown)  cmd=true;
                    break;
                // Copies this indicator's own current value to the target pin.
                case 3://set to current value
                    cmd =true;
                    value = instrumentValue;
                    break;
            }
            if(!cmd) return;

            // Pin modes 300, 500 and 1002 get a rounded whole number (12.6 becomes 13, sent as
            // "13"). Modes 100 and 1001 keep the decimal value. Any other pin mode sends nothing.
            switch (command.pinMode)
            {
                case 300:
                case 500:
                case 1002:
                     long roundValue = Math.round(value);
                     String strM ="" + roundValue;
                     ActivityMain.setPinValue(command.serverID,command.pinMode,command.pin,roundValue,strM);
                     break;
                case 100:
                case 1001:
                    String str_value= ActivityMain.doubleToString( value);
                    ActivityMain.setPinValue(command.serverID,command.pinMode,command.pin, value,str_value);
                    break;

            };
        }
    }

    /**
     * Edge-triggered checks used for every value change after the first. A command fires only when
     * the new value enters its condition and the old value did not. compareState 6 is not handled
     * here.
     */
    private void checkCommand( double value ,double old_value)
    {
        if(io.commandsList.size()>0)
        {
            for(int i=0;i<io.commandsList.size();i++)
            {
                ClassCommand command = io.commandsList.get(i);
                boolean conditionMatch=false;
                switch (command.compareState)
                {
                    case 0:
                        if(value ==command.compareValue1) conditionMatch=true;
                        break;
                    case 1:
                        // Rising crossing: with threshold 10, old 9 and new 11 it fires. The next
                        // change, from 11 to 12, does not fire.
                        if( (value  > command.compareValue1) &(old_value <= command.compareValue1) ) conditionMatch=true;
                        break;
                    case 2:
                        if( (value  < command.compareValue1) &(old_value >= command.compareValue1) ) conditionMatch=true;
                        break;
                    case 3:
                        // States 3 and 4 fire on entering or leaving the inclusive range
                        // compareValue1..compareValue2.
                        if(isInRange(value, command.compareValue1,command.compareValue2) & ( !isInRange(old_value, command.compareValue1,command.compareValue2) ) ) conditionMatch=true;
                        break;
                    case 4:
                        if( (!isInRange(value, command.compareValue1,command.compareValue2)) &  isInRange(old_value, command.compareValue1,command.compareValue2)  ) conditionMatch=true;
                        break;
                    // State 5 fires on every change of value.
                    case 5:
                        conditionMatch=true;
                        break;

                };
                if(conditionMatch) sendCommand(command);
            }
        }
    }

    /**
     * Level checks for the first value after a connect, when the old value is only the connect
     * marker: each condition is tested against the new value alone.
     */
    private void  checkFirstCommand(double value)
    {
        if(io.commandsList.size()>0)
        {
            for(int i=0;i<io.commandsList.size();i++)
            {
                ClassCommand command = io.commandsList.get(i);
                boolean conditionMatch=false;
                switch (command.compareState)
                {
                    case 0:
                        if(value == command.compareValue1) conditionMatch=true;
                        break;
                    case 1:
                        if(value > command.compareValue1) conditionMatch=true;
                        break;
                    case 2:
                        if(value < command.compareValue1) conditionMatch=true;
                        break;
                    case 3:
                        if(isInRange(value, command.compareValue1,command.compareValue2)) conditionMatch=true;
                        break;
                    case 4:
                        if(!isInRange(value, command.compareValue1,command.compareValue2)) conditionMatch=true;
                        break;
                    case 5:
                        conditionMatch=true;
                        break;
                };
                if(conditionMatch) sendCommand(command);
            }
        }
    }

    /**
     * Time-based commands (state 6): compareValue1 is a period in seconds, so 2.5 gives 2500 ms.
     * lastSendTime is kept on the command object in io.commandsList, so the period holds across
     * pulses.
     */
    private void checkCommandUpdate(double value)
    {
        long current= Calendar.getInstance().getTimeInMillis();
        for(int i=0;i<io.commandsList.size();i++)
        {
            ClassCommand command = io.commandsList.get(i);
            long pause= (long) (command.compareValue1*1000);
            if( (command.compareState ==6) & ( current-command.lastSendTime > pause)){
                command.lastSendTime=current;
                sendCommand(command);
            }
        }
    }

    /**
     * Both bounds are inclusive. 5 is in 5..10, and the result is false whenever min_v is greater
     * than max_v.
     */
    boolean isInRange(double value,double min_v,double max_v)
    {
        boolean in_range= (value <=max_v) & (value >=min_v);
        return  in_range;
    }


    // *************************      ABSTRACT FUNCTIONS *******************************************//
    // **********************************************************************************************//
    // **********************************************************************************************//
    // **********************************************************************************************//
    // **********************************************************************************************//
    @Override
    public void lifePulse()
    {

        // A reading equal to the "no value" number ends the pulse early, before the periodic
        // commands run.
        displayedValueUnit= ActivityMain.getPinValueUnit(io.serverID,io.pinMode,io.pin);
        if(displayedValueUnit.value==0.0000001)return;
        instrumentValue=displayedValueUnit.value;
        instrumentDate=displayedValueUnit.date;
        // Notifications, alarms, redraw and value-based commands run only when the value has
        // changed since the last pulse.
        if (instrumentValue != instrumentValueOld)
        {
            // With TalkBack on, the value is appended to the content description. The runnable
            // posted here releases the lock 5 s later.
            if (ActivityMain.isTalkbackEnabled & !isTalkActive) {
                this.setContentDescription(contentDescription + PublicVoids.getNumberFormat(instrumentValue, io.decimal));
                isTalkActive = true;
                new Handler().postDelayed(talkbackRunnable, 5000);
            }

            //*************************EMAIL********************************************//
            if( ActivityMain.getEmailSendState() & (io.sendEmailState==1)& !delayOnConnectSMS_Email)
            {
                // The rising trigger sends one email when the value goes above valueHigher. It is
                // re-armed only after a changed value at or below that level. It also waits at
                // least delayON seconds (60 gives 60000 ms) after the last rising email.
                if(io.off_to_on==1)
                {
                    if(instrumentValue> io.valueHigher)
                    {
                        long period=io.delayON * 1000;
                        if((Calendar.getInstance().getTimeInMillis() - dateOfLastSendEmail_1 > period) & !noHighEmail) {
                            noHighEmail=true;
                            ActivityMain.sendWidgetEmail( "", io.name + "= " + PublicVoids.getNumberFormat(instrumentValue, io.decimal));
                            dateOfLastSendEmail_1= Calendar.getInstance().getTimeInMillis();
                        }
                    }
                    else noHighEmail=false;
                }
                // The falling trigger mirrors the rising one, using valueLower, delayOFF and its
                // own timestamp and latch.
                if(io.on_to_off==1)
                {
                    if(instrumentValue< io.valueLower)
                    {
                        long period=io.delayOFF * 1000;
                        if( (Calendar.getInstance().getTimeInMillis() - dateOfLastSendEmail_2 > period) & !noLowEmail) {
                            noLowEmail=true;
                            ActivityMain.sendWidgetEmail( "" , io.name + "= " + PublicVoids.getNumberFormat(instrumentValue, io.decimal));
                            dateOfLastSendEmail_2= Calendar.getInstance().getTimeInMillis();
                        }
                    }
                    else noLowEmail=false;
                }
            }
             //*************************ALARM********************************************//
            if(ActivityMain.getAlarmSendState() & !delayOnConnectAlarm)
            {
                // Each alarm fires once when the value crosses its limit and re-arms when a
                // changed value is back inside. If the description is empty, the server name and
                // pin label from getAlarmInfo are used instead.
                if (io.alarmSwitchHigh==1) {
                    if (instrumentValue > io.alarmHighValue) {
                        if(!noHighAlarm) {
                            noHighAlarm=true;
                            String description = io.alarmHighDescription;
                            if (description.length() == 0) description = getAlarmInfo();
                            String strData =PublicVoids.getNumberFormat(instrumentValue, io.decimal)+ io.symbol;
                            ClassAlarmInfo alarmInfo = new ClassAlarmInfo(0, description, instrumentDate, io.serverID, io.pinMode, io.pin, io.alarmTime, io.alarmTheme, io.alarmOptions, io.alarmTheme, "", strData, "", 1);
                            ActivityMain.addAlarmNew(alarmInfo);
                        }

                    } else noHighAlarm=false;
                }
                if (io.alarmSwitchLow == 1) {
                    if (instrumentValue < io.alarmLowValue) {
                        if(!noLowAlarm) {
                            noLowAlarm=true;
                            String description = io.alarmLowDescription;
                            if (description.length() == 0) description = getAlarmInfo();
                            String strData =PublicVoids.getNumberFormat(instrumentValue, io.decimal)+ io.symbol;
                            ClassAlarmInfo alarmInfo = new ClassAlarmInfo(0, description, instrumentDate, io.serverID, io.pinMode, io.pin, io.alarmTime, io.alarmTheme, io.alarmOptions, io.alarmTheme, "", strData, "", 1);
                            ActivityMain.addAlarmNew(alarmInfo);
                        }
                    } else noLowAlarm=false;
                }
            }
            invalidate();
            // Right after onConnect the old value holds the connect marker, so the level-based
            // checks run. After that, changes are compared edge to edge.
            if(instrumentValueOld == noConnectionValue) checkFirstCommand(instrumentValue);
            else  {
                checkCommand(instrumentValue, instrumentValueOld);
            }
            // The old value is updated only on a change, so the edge checks always compare against
            // the last different value.
            instrumentValueOld = instrumentValue;
        }
        // Periodic commands are checked on every valid pulse, even when the value has not changed.
        if(sendCommandPerSeconds) checkCommandUpdate(instrumentValue);

    }

    /**
     * Builds an alarm header from the server name, a line break and a pin label chosen by pin
     * mode. Pin modes not listed get only the server name.
     */
    private String getAlarmInfo() {
        String alarmInfo = controller.getServerName(io.serverID) + "\n";
        switch (io.pinMode) {
            case  100:
                alarmInfo += "Filed" + io.pin + " = ";
                break;
            case  1001:
                alarmInfo += "V" + io.pin + " = ";
                break;
            case  400:
                alarmInfo += "A" + io.pin + " = ";
                break;
            case  500:
                alarmInfo += "PWM " + io.pin + " = ";
                break;
            case  1002:
                alarmInfo += "DV" + io.pin + " = ";
                break;
        }
        return alarmInfo;
    }



    /**
     * Removes the database row and detaches the view. If the view has no parent, the resulting
     * NullPointerException is caught.
     */
    @Override
    public void onDelete(){
        try {
            controller.deleteIndicator(io.ID);
            RelativeLayout ln=(RelativeLayout)CustomView_indicator.this.getParent();
            ln.removeView(CustomView_indicator.this);
        }
        catch (NullPointerException e){}
    }

    /**
     * Returns an empty string unless returnInfo is 1. Otherwise it returns the name, the value
     * formatted to io.decimal places and the symbol, plus " Disconnected" when the server lookup
     * finds nothing.
     */
    @Override
    public String getInfoSMS() {

        String str="";
        if (io.returnInfo==1) {
            str =  io.name + "= " +PublicVoids.getNumberFormat(  instrumentValue,io.decimal)+ io.symbol;
            if(ActivityMain.getServerByID(io.serverID)==null) str += " Disconnected";
        }

        return str;
    }





    /**
     * Resets all notification latches and marks the next reading as a first reading. If either
     * suppression option is on, notifications or alarms are blocked for 5 s.
     */
    @Override
    public void onConnect() {
        super.onConnect();
        instrumentValueOld=  noConnectionValue;
        instrumentValue =0;
        noLowAlarm=false;
        noHighAlarm =false;
        noLowSms =false;
        noHighSms=false;
        noLowEmail=false;
        noHighEmail=false;
        if(io.smsDisableOnConnect==0) delayOnConnectSMS_Email =false;
        else delayOnConnectSMS_Email =true;
        if(io.alarmDisableOnConnect==0) delayOnConnectAlarm=false;
        else delayOnConnectAlarm=true;
        if(delayOnConnectSMS_Email || delayOnConnectAlarm) new Handler().postDelayed(onConnectDelay, 5000);

    }

/**
 * Returns null for another server's ID. For this server it returns a list holding the info
 * command, or an empty list when the command is empty.
 */
@Override
    public ArrayList<String> getInfoCommand(int serverID,int senderID) {
    if(serverID!=io.serverID) return null;
    ArrayList<String> list = new ArrayList<>();
    if(infoCommand.length()>0) list.add(infoCommand);
    return list;
}








    @Override
    public int getDatabaseID() {
        return io.ID;
    }

    @Override
    public void showSettingsWindow() {

        Class_IO_settings cls = new Class_IO_settings(context_);
        cls.showDialogIndicator(this);

    }
    /**
     * Marker that onConnect stores in instrumentValueOld. lifePulse compares against it to choose
     * level checks over edge checks.
     */
    final static double noConnectionValue=0.097839797;
    //Control values
    String infoCommand ="";
    /**
     * Default analog maximum, raised to 4095 in setSettings for STM32 boards.
     */
    int analogMaxrange= 1023;
    int servertype=0;
    int modifyIconDX,modifyIconDY;

    /**
     * Email timestamps in milliseconds. They start at 0, so the first email is never held back by
     * the delay.
     */
    long dateOfLastSendSMS_1=0,dateOfLastSendSMS_2=0,dateOfLastSendEmail_1=0,dateOfLastSendEmail_2=0;
    /**
     * The no* flags are once-per-crossing latches. The delay flags block notifications or alarms
     * for 5 s after a connect.
     */
    boolean isTalkActive=false,sendCommandPerSeconds=false  , hasModifySettings=false,
            delayOnConnectSMS_Email=false,delayOnConnectAlarm=false,
            noLowAlarm=false,noHighAlarm=false,noLowSms=false,noHighSms=false,noLowEmail=false,noHighEmail=false;
    //variables
    double instrumentValue=0,instrumentValueOld=0;
    long instrumentDate=0;
    String  contentDescription;
    Resources res;
    ClassDatabase controller;
    @Override
    public int getType() {
        return 1600;
    }



    /**
     * Only acts when the given server is this widget's server. Type 0 keeps the widget without a
     * server and returns false. Any other type deletes it and returns true.
     */
    @Override
    public boolean clearServer(int serverID,int type) {
        if(serverID==io.serverID)
        {
            io.serverID=-1;
            if(type==0)  {
                controller.clearIndicatorServerID(io.ID);
                return false;
            }
            else
            {
                controller.deleteIndicator(io.ID);
                onDelete();
                return true;
            }
        }
        return false;
    }

    /**
     * Stores a copy under a new record without an ID (ID -1). Only the values passed from io are
     * carried over: appearance, range, colours, steps, decimal, symbol, description, notification
     * options and view order. The other arguments are literals, and the commands list is empty.
     */
    @Override
    public void saveToPanel(ClassDatabase databaseHandler) {
        ClassComponentIndicator cmp = new ClassComponentIndicator(-1,0,0,"",io.type, 0,1,
                io.x,io.y,io.sizeX,io.sizeY,io.startValue,io.endValue,io.colorValue1,io.colorValue2,
                io.startColor, io.middleColor,io.endColor, io.borderColor, io.borderSize, io.orientation, io.transparency, io.colorsMix,io.steps, 0,0,
                0, 0.0, 0.0, 60, 60, 0, 0.0, "", 0, 0.0,"",io.decimal,io.symbol,
                0,1,-1,0,io.description,new ArrayList<ClassCommand>(),io.alarmDisableOnConnect,io.smsDisableOnConnect,
                io.alarmUserAllow,io.smsUserAllow,io.sendSmsState,0,io.viewOrder);

        databaseHandler.insert_Indicator(cmp);
    }

    /**
     * Inserts a clone of io into the active panel and builds a new view from it using the returned
     * row ID. Returns null if cloning fails or the insert does not give a positive ID.
     */
    @Override
    public View cloneOfWidget(ClassDatabase databaseHandler) {
        try {
            ClassComponentIndicator newIO = (ClassComponentIndicator) io.clone();
            newIO.panelID= ActivityMain.getActivePanelID();
            long ret=databaseHandler.insert_Indicator(newIO);
            if(ret>0){
                newIO.ID=(int)ret;
                return new CustomView_indicator( context_,newIO);
            }
        } catch (CloneNotSupportedException e) {}
        return null;
    }

    @Override
    public void setViewOrder(int viewOrder,ClassDatabase databaseHandler) {
        // Updates the in-memory order and its database copy together, so both stay in step.
        io.viewOrder=viewOrder;
        databaseHandler.updateIndicator_viewOrder(io.ID,io.viewOrder);
    }

    @Override
    public int getViewOrder() {
        return io.viewOrder;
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
     * Two-tab dialog: tab 1 edits alarm limits and tab 2 edits notification limits. Each tab is
     * hidden when its permission and triggers are off. Tab 2 also needs SMS or email sending to be
     * on, which hasModifySettings does not check.
     */
    public void showUserSettingsDialog(){
        if(!hasModifySettings) return;
        final Dialog dialog = new Dialog(context_);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_user_settings_component);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        final TextView TV_tab1 = (TextView) dialog.findViewById(R.id.TV_tab1);
        final TextView TV_tab2 = (TextView) dialog.findViewById(R.id.TV_tab2);
        final ScrollView tab1=(ScrollView) dialog.findViewById(R.id.tab1);
        final ScrollView tab2=(ScrollView) dialog.findViewById(R.id.tab2);

        final RelativeLayout RL_change_high_alarm=(RelativeLayout) dialog.findViewById(R.id.RL_change_high_alarm);
        final RelativeLayout RL_change_low_alarm=(RelativeLayout) dialog.findViewById(R.id.RL_change_low_alarm);
        final RelativeLayout RL_change_high_sms=(RelativeLayout) dialog.findViewById(R.id.RL_change_high_sms);
        final RelativeLayout RL_change_low_sms =(RelativeLayout) dialog.findViewById(R.id.RL_change_low_sms);
        final EditText ET_alarm_high_value= (EditText) dialog.findViewById(R.id.ET_alarm_high_value);
        final EditText ET_alarm_low_value= (EditText) dialog.findViewById(R.id.ET_alarm_low_value);
        final EditText ET_sms_high_value= (EditText) dialog.findViewById(R.id.ET_sms_high_value);
        final EditText ET_sms_low_value= (EditText) dialog.findViewById(R.id.ET_sms_low_value);
        final TextView TV_symbol_info1= (TextView) dialog.findViewById(R.id.TV_symbol_info1);
        final TextView TV_symbol_info2= (TextView) dialog.findViewById(R.id.TV_symbol_info2);
        final TextView TV_symbol_info3= (TextView) dialog.findViewById(R.id.TV_symbol_info3);
        final TextView TV_symbol_info4= (TextView) dialog.findViewById(R.id.TV_symbol_info4);
        ImageView IV_OK= (ImageView) dialog.findViewById(R.id.IV_OK);


        final Resources res=context_.getResources();
        TV_symbol_info1.setText(io.symbol);
        TV_symbol_info2.setText(io.symbol);
        TV_symbol_info3.setText(io.symbol);
        TV_symbol_info4.setText(io.symbol);


        // Only the rows for enabled alarms are shown. If alarm editing is not allowed, tab 1
        // collapses and tab 2 is styled as the active tab.
        if( (io.alarmUserAllow==1) & (io.alarmSwitchHigh==1 || io.alarmSwitchLow==1) )  {
            if(io.alarmSwitchHigh==1)RL_change_high_alarm.setVisibility(View.VISIBLE);
            else RL_change_high_alarm.setVisibility(View.GONE);
            if(io.alarmSwitchLow==1) RL_change_low_alarm.setVisibility(View.VISIBLE);
            else RL_change_low_alarm.setVisibility(View.GONE);
        }else{
            TV_tab1.setWidth(0);
            tab1.setVisibility(View.GONE);
            tab2.setVisibility(View.VISIBLE);
            TV_tab2.setBackgroundDrawable(res.getDrawable(R.drawable.border_background_tab_active));
            TV_tab2.setTextColor(res.getColor(R.color.textcolor_tab_active));
        }

        if( (io.smsUserAllow==1) & (io.sendSmsState==1 || io.sendEmailState==1) & (io.off_to_on==1 || io.on_to_off==1) ) {
            if(io.off_to_on==1) RL_change_high_sms.setVisibility(View.VISIBLE);
            else RL_change_high_sms.setVisibility(View.GONE);
            if(io.on_to_off==1) RL_change_low_sms.setVisibility(View.VISIBLE);
            else RL_change_low_sms.setVisibility(View.GONE);
        }else{
            TV_tab2.setVisibility(View.GONE);
            tab2.setVisibility(View.GONE);

        }


        TV_tab1.setOnTouchListener(PublicVoids.textViewTouchListener);
        TV_tab2.setOnTouchListener(PublicVoids.textViewTouchListener);
        TV_tab1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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
            public void onClick(View view) {
                tab1.setVisibility(View.INVISIBLE);
                tab2.setVisibility(View.VISIBLE);
                TV_tab2.setBackgroundDrawable(res.getDrawable(R.drawable.border_background_tab_active));
                TV_tab1.setBackgroundDrawable(res.getDrawable(R.drawable.border_background_tab_no_active));
                TV_tab2.setTextColor(res.getColor(R.color.textcolor_tab_active));
                TV_tab1.setTextColor(res.getColor(R.color.textcolor_tab_inactive));
            }
        });


        // Fields start from the current thresholds. Hidden rows keep their text, but OK ignores
        // them.
        ET_alarm_high_value.setText(""+io.alarmHighValue);
        ET_alarm_low_value.setText(""+io.alarmLowValue);
        ET_sms_high_value.setText(""+io.valueHigher);
        ET_sms_low_value.setText(""+io.valueLower);



        IV_OK.setOnTouchListener(PublicVoids.imageViewTouchListener);
        // Each enabled field is trimmed and parsed as a float. Empty text counts as 0, and text
        // that cannot be parsed keeps the old limit. Float parsing means "0.1" is stored as
        // 0.10000000149011612. io is updated at once, so the next pulse uses the new limits, and
        // all four limits are then saved.
        IV_OK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                double high_alarm_value = io.alarmHighValue;
                if( io.alarmSwitchHigh==1) {
                    String str= ET_alarm_high_value.getText().toString().trim();
                    if(str.length()==0) str="0";
                    try {
                        high_alarm_value = (double) Float.parseFloat(str);
                    } catch (NumberFormatException e) {}
                    io.alarmHighValue = high_alarm_value;
                }
                double low_alarm_value = io.alarmLowValue;
                if( io.alarmSwitchLow==1){
                    String str= ET_alarm_low_value.getText().toString().trim();
                    if(str.length()==0) str="0";
                    try {
                        low_alarm_value = (double) Float.parseFloat(str);
                    } catch (NumberFormatException e) {}
                    io.alarmLowValue = low_alarm_value;
                }
                double high_sms_value = io.valueHigher;
                if( io.off_to_on==1) {
                    String str= ET_sms_high_value.getText().toString().trim();
                    if(str.length()==0) str="0";
                    try {
                        high_sms_value = (double) Float.parseFloat(str);
                    } catch (NumberFormatException e) {}
                    io.valueHigher = high_sms_value;
                }
                double low_sms_value = io.valueLower;
                if( io.on_to_off==1) {
                    String str= ET_sms_low_value.getText().toString().trim();
                    if(str.length()==0) str="0";
                    try {
                        low_sms_value = (double) Float.parseFloat(str);
                    } catch (NumberFormatException e) {}
                    io.valueLower = low_sms_value;
                }

                    controller.update_indicator_user_settings(io.ID,high_alarm_value,low_alarm_value,high_sms_value,low_sms_value);

                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
