/*
 * Draws a slider widget, vertical when io.type is 0 and horizontal when it is 1, and binds it to a
 * pin on a server described by a ClassComponentSlider record. setSettings turns io's fractional
 * route settings into pixel geometry, then prebuilds a background bitmap holding the inactive
 * track and a separate full-length active-bar bitmap; onDraw only crops that bar and places the
 * button from analogValue. In edit mode, touches drag the whole view on the grid and save its
 * position, or open the settings dialog on a short tap. Otherwise, dragging the button maps its
 * centre back to a value and sends it with sendCommand. lifePulse pulls the pin value and the
 * disable or hide state unless a drag is in progress, and getInfoCommand supplies the matching
 * read requests.
 */
package com.lorvovik.virtuino;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * The moveMaster flag is shared by onTouchEvent and lifePulse: while the finger holds the button,
 * polled values are not applied, so they cannot pull the button away from the touch.
 */
@SuppressLint("ClickableViewAccessibility")
public class CustomView_slider extends CustomView_base implements View.OnClickListener {
    /**
     * In edit mode, a down-to-up gesture shorter than this many milliseconds counts as a tap and
     * opens the settings dialog. Longer gestures count only as drags.
     */
    private static final int MAX_CLICK_DURATION = 300;
    /**
     * bmpBorder and bmpButton start as io's bitmaps and are replaced by copies scaled to the view
     * and button sizes. bmpActivebar is the whole active track, which onDraw shows only in part.
     * bmpBackground is the precomposed border plus inactive track.
     */
    private Bitmap bmpBorder,bmpButton,bmpActivebar,bmpBackground;
    /**
     * Drawing size in pixels. DY is derived from the border bitmap's aspect ratio when one exists,
     * and neither side drops below 2.
     */
    private int DX,DY;
    Paint paint,paintFrame,paintLaserDeactive,paintLaserActive;
    double textXpos,textYpos;
    private Context context_;
    private Bitmap bitmap_no_server;
    private double rotationDrection;
    Rect valueArea,valueArea2; // for bitmap
    /**
     * The scale start and end fields give the track extent in view pixels. dx_master and dy_master
     * are the button size, x_master and y_master its top-left corner, and x0_master and y0_master
     * a snapshot of that corner taken at touch down.
     */
    private double x_scale_start,x_scale_end,dx_master;
    private double y_scale_start,y_scale_end,dy_master;
    private double x_master,x0_master;
    private double y_master,y0_master;
    /**
     * Track length in pixels. scaleHeight is used for vertical sliders and scaleWidth for
     * horizontal ones.
     */
    private double scaleHeight,scaleWidth;
    /**
     * Edges of the track rectangle. The vertical branch sets xLaserLeft, xlaserRight and
     * yLaserTop; the horizontal branch sets yLaserTop and yLaserBottom.
     */
    private int xLaserLeft,xlaserRight,yLaserTop,yLaserBottom;
    /**
     * x0 and y0 hold the touch-down point in view coordinates. dX and dY hold the grid-snapped
     * position proposed while dragging in edit mode.
     */
    private double dX,dY,x0,y0;
    /**
     * Corner radius of the track. It starts at 10dp and is capped at half the track thickness, so
     * opposite corners never overlap.
     */
    int defaultRadius;

    /**
     * analogValue is in io's units, from startValue to endValue; onDraw clamps it back into that
     * range. analogValueOld records the last value sent or received.
     */
    private  double analogValue=0,analogValueOld =-1;
    Canvas c;
    boolean drawFrame=false;
    double setValueArea_Y=0;

    /**
     * Type of the server bound to io.serverID. It decides whether values are streamed during a
     * drag or sent only on release.
     */
    int servertype=0;
    private boolean moveMaster=false;

    /**
     * Span of the value range. The pixel-to-value mappings in onTouchEvent and onDraw divide and
     * multiply by it.
     */
    private double valueRange =255;
    /**
     * While true, getInfoCommand includes the read request for pin mode 500 once. onConnect sets
     * it again.
     */
    boolean readPWM=true;
    String symbolText ="";
    boolean isDisabled=false;
    /**
     * Last disable-pin reading handled by lifePulse. Any first reading that differs from this
     * initial constant applies the disable and hide state.
     */
    double disabledValueOld=0.0000001;
    int disabledServertype=0;

    /**
     * Read requests cached by setSettings for the value pin and the disable pin. The disable one
     * is empty when no disable pin is configured.
     */
    String infoCommand="";
    String infoCommandDisabled="";

    /**
     * Settings record that supplies geometry, bitmaps, value range, server and pin bindings, and
     * the database ID of this widget.
     */
    public ClassComponentSlider io;
    /**
     * Inflation constructor. It only makes the view clickable and registers itself as click
     * listener; it does not call setSettings, so no geometry or bitmaps are prepared.
     */
    public CustomView_slider(Context context, AttributeSet attrs, ClassComponentAnalogOutput output ) {
        super(context,attrs);
        super.setClickable(true);

        this.setOnClickListener(this);
        if (io != null) {
            this.setX((float) (io.x));
            this.setY((float) (io.y));
        }
    }

    /**
     * Main constructor. The no-server icon and both Rect objects must exist before setSettings
     * runs, because setSettings scales that icon and getActiveBarBitmap writes into the Rects.
     */
    public CustomView_slider(Context context, ClassComponentSlider io) {
        super(context);
        super.setClickable(true);
        this.setOnClickListener(this);
        this.context_ = context;
        this.io = io;
        bitmap_no_server= BitmapFactory.decodeResource(this.context_.getResources(), R.drawable.icon_server_error);
        valueArea = new Rect(); valueArea2 = new Rect();
        setSettings();
    }

    @Override
    public void setSettings(){
        this.setX((float) (io.x));
        this.setY((float) (io.y));
        getResources();
        valueRange=io.endValue-io.startValue;


        bmpBorder=io.backgroundBmp; bmpButton =io.buttonBmp;
        DX=io.sizeX; DY=io.sizeY;
        //calculate the size
        if (bmpBorder!=null) {
            int width = this.bmpBorder.getWidth();
            int height = this.bmpBorder.getHeight();
            double aspectRatio = (double) height / (double) width;
            boolean validSizes = (width > 0) & (height > 0);
            if (validSizes) {
                DY = (int) (aspectRatio * ((double) DX));
            }
        }
        if (DX<2) DX=2;
        if (DY<2) DY=2;

        // Server types for both bindings are read once here. servertype later gates streaming in
        // onTouchEvent.
        ClassDatabase database=new ClassDatabase(context_);
        servertype=database.getServerType(io.serverID);
        disabledServertype=database.getServerType(io.disabledServerID);

        // Vertical geometry is all relative to the track length, including button width and track
        // thickness. Example: DY 400 and routeLength 0.8 give scaleHeight 320; routeY 0.5 gives a
        // track from 40 to 360; buttonDX 0.1 gives a 32 px button; with DX 100 and routeX 0.5,
        // x_master is 34. A 64×32 button bitmap makes dy_master 16.
        if (io.type==0) { //vertical slider screen size calculations
            scaleHeight =io.routeLength*DY;
            y_scale_start = io.routeY *DY - (scaleHeight/2.0);
            y_scale_end =  y_scale_start +scaleHeight;
            // master
            dx_master =io.buttonDX*scaleHeight;
            dy_master=dx_master;
            if (bmpButton!=null) {
                int width = this.bmpButton.getWidth();
                int height = this.bmpButton.getHeight();
                double aspectRatio = (double) height / (double) width;
                boolean validSizes = (width > 0) & (height > 0);
                if (validSizes) {
                    dy_master = (int) (aspectRatio * dx_master);
                }
            }
            // Horizontally the button stays centred on the track here; its vertical position is
            // set per value in onDraw and onTouchEvent.
            x_master= io.routeX*DX -(dx_master /2.0);

            // Track thickness is scaleHeight·routeWidth, centred on routeX. In the example above,
            // routeWidth 0.1 gives 32 px, from 34 to 66.
            this.xLaserLeft = (int) ( io.routeX *DX -((scaleHeight*io.routeWidth)/2.0));
            this.xlaserRight= (int) (io.routeX *DX +((scaleHeight*io.routeWidth)/2.0));
            x_scale_start =(double)xLaserLeft;
            x_scale_end =(double) xlaserRight;
            this.yLaserTop= (int) y_scale_start;
            defaultRadius= PublicVoids.dpToPx(10);
            if(defaultRadius >(xlaserRight -xLaserLeft)/2) defaultRadius=(xlaserRight -xLaserLeft)/2;

            }//end vertical
        else if (io.type==1){
            scaleWidth =io.routeLength*DX;
            x_scale_start = io.routeX *DX - (scaleWidth/2.0);
            x_scale_end =  x_scale_start +scaleWidth;
            // master
            dx_master =io.buttonDX*scaleWidth;
            dy_master=dx_master;
            if (bmpButton!=null) {
                int width = this.bmpButton.getWidth();
                int height = this.bmpButton.getHeight();
                double aspectRatio = (double) height / (double) width;
                boolean validSizes = (width > 0) & (height > 0);
                if (validSizes) {
                    dy_master = (int) (aspectRatio * dx_master);
                }
            }
            y_master = io.routeY *DY -(dy_master /2.0);

            this.yLaserTop = (int) ( io.routeY *DY -((scaleWidth *io.routeWidth)/2.0));
            this.yLaserBottom= (int) (io.routeY *DY + ((scaleWidth *io.routeWidth)/2.0));
            defaultRadius= PublicVoids.dpToPx(10);
            if(defaultRadius >(yLaserBottom-yLaserTop)/2) defaultRadius=(yLaserBottom-yLaserTop)/2;

        }
        // Each side is kept at least 1 px, because Bitmap.createScaledBitmap rejects a zero width
        // or height.
        if(dx_master<1) dx_master=1;
        if(dy_master<1) dy_master=1;
        // When scaling runs out of memory the bitmap becomes null, and onDraw and getbackground
        // then simply skip it.
        if (bmpButton!=null) {
            try {
                bmpButton = Bitmap.createScaledBitmap(bmpButton, (int)dx_master, (int)dy_master, false);
            } catch (OutOfMemoryError error) {
                bmpButton = null;
            }
        }
        if (bmpBorder!=null) {
            try {
                bmpBorder = Bitmap.createScaledBitmap(bmpBorder, DX, DY, false);
            } catch (OutOfMemoryError error) {
                bmpBorder = null;
            }
        }
        // the layout is never smaller than the minimum view size, the drawing keeps DX,DY
        int layoutDX=(DX<ActivityMain.minViewDX)?ActivityMain.minViewDX:DX;
        int layoutDY=(DY<ActivityMain.minViewDY)?ActivityMain.minViewDY:DY;
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(layoutDX,layoutDY);
        this.setLayoutParams(lp);

        // The no-server icon targets 20dp and is limited by the view size.
        int newWidth=PublicVoids.dpToPx(20);
        int newHeight=PublicVoids.dpToPx(20);
        newWidth=(newWidth>DX)?DX:newWidth;
        newWidth=(newHeight>DY)?DY:newWidth;
        // The icon is made square by giving both sides the smaller of the two values.
        if (newWidth<newHeight){
            newHeight= newWidth;
        }else if (newWidth>newHeight){
            newWidth= newHeight;
        }
        try {
            bitmap_no_server = Bitmap.createScaledBitmap(bitmap_no_server, newWidth, newHeight, false);
        } catch (OutOfMemoryError error) {
            bitmap_no_server = null;
        }
        try {
            // On out-of-memory, a shared placeholder bitmap is used so that onDraw always has a
            // background to draw.
            bmpBackground=getbackground();
        } catch (OutOfMemoryError error) {
            bmpBackground =ActivityMain.bitmapOutOfMemory;
        }

        if (io.symbol.length()>0) symbolText=io.symbol; else symbolText="";
        // A hidden widget stays visible in edit mode so it can still be selected and moved.
        if (isHidden&!ActivityMain.editMode){
            setVisibility(INVISIBLE);
        }else {
            setVisibility(VISIBLE);
        }

        // A negative disabled pin mode means no disable binding, so that command stays empty and
        // getInfoCommand adds nothing for it.
        infoCommand=ActivityMain.getInfoCommandByPinMode(io.pinMode,io.pin);
        if (io.disabledPinMode>=0){
            infoCommandDisabled=ActivityMain.getInfoCommandByPinMode(io.disabledPinMode,io.disabledPin);
        }else{
            infoCommandDisabled="";
        }
    }


    /**
     * Composes the border and the inactive track into a DX×DY bitmap. As side effects it creates
     * every Paint used later, including paintFrame for the edit frame in onDraw, and rebuilds
     * bmpActivebar. It therefore depends on the geometry already computed by setSettings.
     */
    public Bitmap getbackground(){
        Bitmap b = Bitmap.createBitmap(DX,DY, Bitmap.Config.ARGB_8888);
        paintFrame = new Paint();
        paintFrame.setStrokeWidth(PublicVoids.dpToPx(ActivityMain.widgetEditFrameWidth));
        paintFrame.setAntiAlias(true);
        paintFrame.setColor(Color.parseColor("#FFFFFF"));
        //
        paintLaserActive= new Paint();
        paintLaserActive.setStyle(Paint.Style.FILL);
        paintLaserActive.setStrokeWidth(0);
        paintLaserActive.setAntiAlias(true);
        paintLaserActive.setColor(io.routeColorActive);
        //
        paintLaserDeactive = new Paint();
        paintLaserDeactive.setStyle(Paint.Style.FILL);
        paintLaserDeactive.setStrokeWidth(0);
        paintLaserDeactive.setAntiAlias(true);
        paintLaserDeactive.setColor(io.routeColorDeactive);
        //
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        Canvas canvas= new Canvas(b);
        if (bmpBorder!=null) canvas.drawBitmap(bmpBorder,0,0, paintFrame);

        //create the bitmap for the active state

        if (io.type==0) { // vertical slider
            // The inactive track spans the whole route. The active bitmap has exactly the same
            // size, so cropping it in onDraw lines up with this outline.
            drawRoundRect((float)xLaserLeft,(float)(int) y_scale_start,(float) xlaserRight,(float)(int)y_scale_end,defaultRadius,defaultRadius,paintLaserDeactive,canvas);

            int width_bmp=(int) (xlaserRight-xLaserLeft);
            int height_bmp=(int) (y_scale_end-y_scale_start);
           bmpActivebar =getActiveBarBitmap(width_bmp,height_bmp,defaultRadius,defaultRadius);
        }
        else {
            drawRoundRect((float)x_scale_start,(float) yLaserTop,(float) x_scale_end,(float) yLaserBottom,defaultRadius,defaultRadius,paintLaserDeactive,canvas);

            int width_bmp=(int) (x_scale_end - x_scale_start);
            int height_bmp=(int) (yLaserBottom-yLaserTop);
            bmpActivebar =getActiveBarBitmap(width_bmp,height_bmp,defaultRadius,defaultRadius);
        }
        return b;
    }


    /**
     * Traces a rounded rectangle clockwise using quadratic curves whose control point is the
     * corner itself, rather than arcs. Horizontal edges are inset by rx and vertical edges by ry;
     * both callers pass equal values.
     */
    private  void drawRoundRect(float left, float top, float right, float bottom, int rx, int ry, Paint paint,Canvas canvas) {

        // Path clockwise, starting from top left corner.

        Path path = new Path();

        path.moveTo(left + rx, top);

        path.lineTo(right - rx, top);

        path.quadTo(right, top, right, top + rx);

        path.lineTo(right, bottom - ry);

        path.quadTo(right, bottom, right - ry, bottom);

        path.lineTo(left + ry, bottom);

        path.quadTo(left, bottom, left, bottom - ry);

        path.lineTo(left, top + rx);

        path.quadTo(left, top, left + rx, top);

        canvas.drawPath(path, paint);

    }

    /**
     * Returns null when either size is not positive or memory runs out; onDraw then skips the bar.
     * It also resets valueArea to the whole bitmap and valueArea2 to the track's on-screen
     * rectangle, with x_scale_start and yLaserTop as its origin. Both values mark the track corner
     * in either orientation, and onDraw narrows one edge of each rectangle.
     */
    public Bitmap getActiveBarBitmap( int width, int height,int rx,int ry){
        Bitmap  resultBitmap =null;
        if (width>0 & height>0) {
            valueArea.left=0; valueArea.right=width; valueArea.bottom= height;  valueArea.top= 0;
            valueArea2.left=(int) x_scale_start; valueArea2.right=(int) (x_scale_start+width); valueArea2.bottom= yLaserTop+height;  valueArea2.top= yLaserTop;
            try {
                resultBitmap = Bitmap.createBitmap(width,height , Bitmap.Config.ARGB_8888);
            }catch (OutOfMemoryError error) {
                return null;
            }
            Canvas canvas2 = new Canvas(resultBitmap);
            Path path= new Path();
            // The same outline as drawRoundRect, in the bitmap's own coordinates and filled with
            // the active colour.
            float left=0,top=0,right=width,bottom=height;
            path.moveTo(left + rx, top);
            path.lineTo(right - rx, top);
            path.quadTo(right, top, right, top + rx);
            path.lineTo(right, bottom - ry);
            path.quadTo(right, bottom, right - ry, bottom);
            path.lineTo(left + ry, bottom);
            path.quadTo(left, bottom, left, bottom - ry);
            path.lineTo(left, top + rx);
            path.quadTo(left, top, left + rx, top);
            canvas2.drawPath(path,paintLaserActive);
        }
        return resultBitmap;
    }

    @Override
    @SuppressLint("DrawAllocation")
    protected void onDraw(Canvas canvas)
    {
        // The precomposed background is drawn first. Everything value-dependent goes on top of it,
        // so a redraw needs only one bitmap copy plus the cropped bar and the button.
        super.onDraw(canvas);
        canvas.drawBitmap(bmpBackground,0,0,null);
        canvas.translate(0, 0);
        try {
            // draw the active bar
            if (analogValue < io.startValue) {
                analogValue = io.startValue ;
            } else if (analogValue > io.endValue) {
                analogValue = io.endValue ;
            }
            if (io.type==0 ){// slider Vertical
                // Vertical values grow upward, so the offset from the track top is the length
                // minus the value's share. Example: range 0–255, value 51, scaleHeight 320: 320 −
                // 0.2·320 = 256, so the bar top is at 40 + 256 = 296 and the button is centred
                // there.
                int analogYvalue=(int) (scaleHeight -(((analogValue -io.startValue )/valueRange)*scaleHeight));
                int topPosition=(int) (y_scale_start +analogYvalue);
                y_master=y_scale_start+analogYvalue;
                y_master=y_master-(dy_master /2.0);
                // Source and destination tops move by the same offset, so the bottom part of the
                // bar is copied 1:1 without stretching.
                valueArea2.top=topPosition;
                valueArea.top=analogYvalue;
                if (bmpActivebar!=null)canvas.drawBitmap(bmpActivebar,valueArea,valueArea2,null);
                if (bmpButton!=null) {
                    canvas.drawBitmap(bmpButton,(float)x_master,(float) y_master,null);
                }
            }
            else if (io.type==1 ){//slider horizontal
                // Horizontal bars fill from the left: value 51 of 255 on a 320 px track gives 64
                // px, with the right edge at x_scale_start + 64 in both rectangles.
                int analogXvalue=(int) (((analogValue -io.startValue )/valueRange)*scaleWidth);
                int rightPosition=(int) (x_scale_start +analogXvalue);
                x_master= x_scale_start +analogXvalue;
                x_master= x_master -(dx_master /2.0);
                valueArea2.right=rightPosition;
                valueArea.right=analogXvalue;
                if (bmpActivebar!=null)canvas.drawBitmap(bmpActivebar,valueArea,valueArea2,null);
                if (bmpButton!=null) {
                    canvas.drawBitmap(bmpButton,(float)x_master,(float) y_master,null);
                }
            }



            // A server ID below 1 means the widget is unbound, so the error icon is drawn in the
            // top-left corner.
            if (io.serverID  <1) {
                canvas.drawBitmap(bitmap_no_server,0,0,paint);
            }

            // In edit mode a frame is drawn, red when this view's child index equals
            // ActivityMain.selectedView. Any exception while drawing is caught and ignored.
            if (ActivityMain.editMode) {
                RelativeLayout parent = ((RelativeLayout)getParent());
                int index=parent.indexOfChild(this);
                if (ActivityMain.selectedView == index) {
                    paintFrame.setColor(Color.parseColor("#FF0000"));
                }else{
                    paintFrame.setColor(Color.parseColor("#FFFFFF"));
                }
                canvas.drawLine(0,0,this.getWidth(),0,paintFrame);
                canvas.drawLine(this.getWidth()-1,0,this.getWidth()-1,this.getHeight()-1,paintFrame);
                canvas.drawLine(0,this.getHeight()-1,this.getWidth()-1,this.getHeight()-1,paintFrame);
                canvas.drawLine(0,0,0,this.getHeight(),paintFrame);
            }
        }catch (Exception e){

        }


    }
    /**
     * startClickTime measures tap length in edit mode. Outside edit mode it is reused as the
     * timestamp of the last streamed send.
     */
    long startClickTime = 0;
    boolean clickDown=false;

    /**
     * Start angle recorded on touch down for io.type values other than 0 and 1.
     */
    private float startGonia = 0;
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (ActivityMain.editMode) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    startClickTime = Calendar.getInstance().getTimeInMillis();
                    if (!clickDown) {
                        clickDown = true;
                    }
                    this.x0 = event.getX();
                    this.y0 = event.getY();
                    ActivityMain.setSelectedView(this);
                    break;

                case MotionEvent.ACTION_MOVE:
                    long dt = Calendar.getInstance().getTimeInMillis() - startClickTime;
                    // Moving begins only after startMoveDelay milliseconds since touch down, so a
                    // tap does not nudge the view.
                    if (dt > startMoveDelay) {
                        // event coordinates are relative to the view, which itself moves, so the
                        // new position is the view position plus the finger's offset from the down
                        // point. Snapping truncates to the grid: with gridSize 10, 137 becomes
                        // 130.
                        this.dX = this.getX() + event.getX() - this.x0;
                        this.dY = this.getY() + event.getY() - this.y0;
                        dX = (double) ((int) (dX / ActivityMain.gridSize)) * ActivityMain.gridSize;
                        dY = (double) ((int) (dY / ActivityMain.gridSize)) * ActivityMain.gridSize;
                        // The position is clamped at the parent's left, right and top edges.
                        if (dX < 0) dX = 0;
                        if (dX + this.getWidth() > ((View) this.getParent()).getWidth()) {
                            dX = ((((View) this.getParent()).getWidth() - this.getWidth()) / ActivityMain.gridSize) * ActivityMain.gridSize;
                        }
                        if (dY < 0) dY = 0;
                        io.x=dX; io.y=dY;
                        // Animating with zero duration moves the view immediately while going
                        // through the animator.
                        this.animate().x((float) dX).y((float) dY).setDuration(0).start();
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    // On release the panel height is recalculated and the final position is
                    // stored; a release within MAX_CLICK_DURATION also opens the settings dialog.
                    ActivityMain.reCalculatePanelHeight(-1);
                    ClassDatabase databaseClass = new ClassDatabase(context_);
                    databaseClass.updateSliderPosition(io.ID, this.getX(), this.getY());
                    long clickDuration = Calendar.getInstance().getTimeInMillis() - startClickTime;
                    this.clickDown = false;
                    if (clickDuration < MAX_CLICK_DURATION) {
                        Class_IO_settings i2s = new Class_IO_settings(context_);
                        i2s.showDialogSliderSetting(this);
                    }
                    break;
            }
            // Stops the scrolling panel container from taking over the gesture while the widget is
            // handled.
            ActivityMain.SV_panels.requestDisallowInterceptTouchEvent(true);
            return true;

        } else { // EDIT MODE OFF
            // A disabled widget ignores touches but still consumes them, unless it is hidden.
            if (!isDisabled) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // check whether the touch starts on the button
                        this.x0 = event.getX();
                        this.y0 = event.getY();
                        startClickTime = Calendar.getInstance().getTimeInMillis();
                        if (this.io.type<2) {
                            y0_master = y_master;
                            x0_master = x_master;
                            // Only a touch inside the current button rectangle starts a drag;
                            // touching the bare track does not make the button jump.
                            boolean insideMaster = (x0 >= x_master) & (x0 <= x_master + dx_master) & (y0 >= y_master) & (y0 <= y_master + dy_master);
                            if (insideMaster) {
                                moveMaster = true;
                            }
                        }else {
                            double dx = event.getX() - (getWidth() / 2);
                            double dy = event.getY() - (getHeight() / 2);
                            dy *= -1;
                            startGonia = (float) Math.atan2(dy, dx);
                            if (startGonia > -1.57) {
                                startGonia = (float) (startGonia + 1.57);
                            } else {
                                startGonia = (float) (7.85 + startGonia);
                            }
                            moveMaster = true;
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // move the button while it is held
                        if (moveMaster) {
                            if (io.type==0){
                                 // The new top is the top at touch down plus the finger's vertical
                                 // delta, clamped so that the button centre stays between the
                                 // track ends.
                                 this.y_master = y0_master + event.getY() - y0;
                                // check the limits
                                if (y_master + (dy_master / 2.0) < y_scale_start) {
                                    this.y_master = y_scale_start-(dy_master / 2.0);
                                } else if (y_master + (dy_master / 2.0) > (y_scale_start + scaleHeight)) {
                                    this.y_master = y_scale_start + scaleHeight - (dy_master / 2.0);
                                }
                                // The value is the centre's distance above the track bottom, as a
                                // share of scaleHeight, times the range, plus startValue. Example:
                                // y_scale_start 40, scaleHeight 320, centre 296: 320 − 296 + 40 =
                                // 64, then 64/320·255 = 51, then rounded to io.decimal places.
                                analogValue = scaleHeight - (this.y_master + (dy_master / 2.0)) + y_scale_start;
                                analogValue = (analogValue / scaleHeight) * valueRange;
                                analogValue += io.startValue;analogValue=PublicVoids.round(analogValue,io.decimal);
                                invalidate();
                                // Bluetooth and emulator servers get values streamed during the
                                // drag, at most one send per 100 ms; other server types receive
                                // only the final value on release.
                                if (servertype==ActivityServers.SERVER_TYPE_BLUETOOTH||servertype==ActivityServers.SERVER_TYPE_EMULATOR){
                                    if (Calendar.getInstance().getTimeInMillis()>startClickTime+100 ){
                                        sendCommand();
                                        startClickTime=Calendar.getInstance().getTimeInMillis();
                                    }
                                }
                            }
                            else if (io.type==1){
                                 this.x_master = x0_master + event.getX() - x0;
                                // check the limits
                                if (x_master + (dx_master / 2.0) < x_scale_start) {
                                    this.x_master = x_scale_start-(dx_master / 2.0);
                                } else if (x_master + (dx_master / 2.0) > (x_scale_start + scaleWidth)) {
                                    this.x_master = x_scale_start + scaleWidth- (dx_master / 2.0);
                                }
                                // Horizontally, the value comes from the centre's distance from
                                // the track start, with no inversion.
                                analogValue = ( x_master +((dx_master / 2.0))- x_scale_start)  ;

                                analogValue = (analogValue / scaleWidth) * valueRange;
                                analogValue += io.startValue;analogValue=PublicVoids.round(analogValue,io.decimal);
                                invalidate();
                                if (servertype==ActivityServers.SERVER_TYPE_BLUETOOTH||servertype==ActivityServers.SERVER_TYPE_EMULATOR){
                                    if (Calendar.getInstance().getTimeInMillis()>startClickTime+100 ){
                                        sendCommand();
                                        startClickTime=Calendar.getInstance().getTimeInMillis();
                                    }
                                }
                            }
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        // On release the last value is sent once and the drag ends, so lifePulse
                        // may update the widget again.
                        analogValue = PublicVoids.round(analogValue, io.decimal);
                        if (moveMaster) {
                            sendCommand();
                            moveMaster = false;
                            invalidate();
                        }

                        break;
                }
            }
            // A hidden widget returns false so the touch passes to views beneath it.
            if (isHidden) {
                return false;
            } else {
                ActivityMain.SV_panels.requestDisallowInterceptTouchEvent(true);
                return true;
            }
        }


    }

    private int getDisabledValue(){
        if (io.disabledPinMode==-1) return 0;
        double value=0.0000001;
        if (disabledServertype==ActivityServers.SERVER_TYPE_THINGSPEAK){
            value=ActivityMain.getArduinoAnalogVirtualmemoryValue(io.disabledPin,io.disabledServerID);
        }
        else  {
            switch (io.disabledPinMode) {
                case 0: // Arduino digital pin
                    value = ActivityMain.getArduinoDigitalPinValue(io.disabledPin, io.disabledServerID);
                    break;
                case 1: // Arduino digital virtual memory
                    value = ActivityMain.getArduinoDigitalVirtualMemoryValue(io.disabledPin, io.disabledServerID);
                    break;
                case 2: // Arduino analog virtual memory
                    value = ActivityMain.getArduinoAnalogVirtualmemoryValue(io.disabledPin, io.disabledServerID);
                    break;
            }
        }
        return (int)value;
    }

    @Override
    public void lifePulse(){
        // Skipped during a drag so that polled values do not overwrite the value under the finger.
        if (moveMaster) return;
        double value;

        // A reading equal to that fixed constant is not copied into analogValue. analogValueOld
        // still follows analogValue whenever the reading differs.
        value = ActivityMain.getPinValue(io.serverID, io.pinMode, io.pin);
        if (value != analogValue) {
            if (value!=0.0000001) {
                analogValue = value;
                invalidate();
            }
            analogValueOld = analogValue;
        }

        // The disable pin value 1 disables touch and 2 hides the widget; any other value enables
        // and shows it. The state is re-evaluated only when the reading changes.
        value = ActivityMain.getPinValue(io.disabledServerID, io.disabledPinMode, io.disabledPin);
        if (value != disabledValueOld) {

            disabledValueOld = value;
            if (value == 1) isDisabled = true;
            else isDisabled = false;
            if (value == 2) isHidden = true;
            else isHidden = false;

            if (isHidden & !ActivityMain.editMode) {
                setVisibility(INVISIBLE);
            } else {
                setVisibility(VISIBLE);
            }
            invalidate();
        }
    }


    @Override
    public void onDelete(){
        // Removes the database row and then detaches the view; any exception, such as a missing
        // parent, is caught and ignored.
        try {
            ClassDatabase databaseClass = new ClassDatabase(context_);
            databaseClass.deleteSlider(io.ID);
            RelativeLayout parent = (RelativeLayout) this.getParent();
            parent.removeView(this);
        }catch (Exception e){
        }
    }

    private void sendCommand(){
        // Modes 100 and 1001 send the value formatted to io.decimal places. Modes 300, 500 and
        // 1002 send it rounded to a whole number. Any other mode sends nothing.
        switch (io.pinMode) {
            case 100:
                String v=PublicVoids.getNumberFormat(analogValue, io.decimal);
                ActivityMain.setPinValue(io.serverID,io.pinMode,io.pin, analogValue,v);
                break;
            case 300:
                double value1 = Math.round(analogValue);
                String text1= ActivityMain.doubleToString(value1);
                ActivityMain.setPinValue(io.serverID,io.pinMode,io.pin, value1,text1);
                break;
            case 500:
                double value = Math.round(analogValue);
                String text= ActivityMain.doubleToString(value);
                ActivityMain.setPinValue(io.serverID,io.pinMode,io.pin, value,text);
                break;
            case 1001:
                String v4=PublicVoids.getNumberFormat(analogValue, io.decimal);
                ActivityMain.setPinValue(io.serverID,io.pinMode,io.pin, analogValue,v4);
                break;
            case 1002:
                double value2 = Math.round(analogValue);
                String text2= ActivityMain.doubleToString(value2);
                ActivityMain.setPinValue(io.serverID,io.pinMode,io.pin,value2, text2);
                break;
        }
        // Updated even when no case matched, so it always equals the last value passed here.
        analogValueOld = analogValue;
    }

    @Override
    public void onConnect() {
        super.onConnect();
        // Re-arms the single PWM read and resets the last-value marker for the new connection.
        readPWM=true;
        analogValueOld=0;
    }

    @Override
    public ArrayList<String> getInfoCommand(int server_ID, int type){
        ArrayList<String> list=new ArrayList<>();
        if (server_ID==io.serverID){
            if (infoCommand.length()>0 ) {

                // For pin mode 500 the read request is issued only once per connection, because
                // readPWM stays false until onConnect.
                if (io.pinMode==500){// PWM
                    if (readPWM){
                        list.add(infoCommand);
                        readPWM=false;
                    }
                }else list.add(infoCommand);
            }
        }
        if (server_ID==io.disabledServerID){
            if (infoCommandDisabled.length()>0) {
                list.add(infoCommandDisabled);
            }
        }


        if (list.size()>0) {
            return list;
        }
        else return null;
    }

    @Override
    public boolean clearServer(int server_ID, int clearType){
        boolean off=false;
        if (server_ID==io.serverID){
            io.serverID =-1;
            ClassDatabase classDatabase= new ClassDatabase(this.context_);
            classDatabase.clearSliderServerID(this.io.ID);

            if (clearType==0) {
                classDatabase.clearSliderServerID(this.io.ID);
                off=false;
            }
            else { // delete this component
                classDatabase.deleteSlider(io.ID);
                this.onDelete();
                off=true;
            }
        }
        return off;
    }

    @Override
    public void saveToPanel(ClassDatabase cd) {
        // Builds a fresh record from io's type, position, size, track, button, range, text and
        // bitmap settings, with several other fields given fixed values, and inserts it through
        // cd.
        ClassComponentSlider io2 = new ClassComponentSlider(-1, 0, 0, io.type, 0, 0, io.x, io.y, io.sizeX, io.sizeY, io.routeLength,io.routeX,io.routeY,io.routeWidth,io.routeColorDeactive,io.routeColorActive,io.buttonDX,io.startValue,io.endValue,io.symbol,io.decimal,io.backgroundBmp,io.buttonBmp,io.smsCommand,io.referenceState,io.referenceText,io.description,-1,0,io.viewOrder,1);

        cd.insertSlider(io2);
    }
    @Override
    public void setViewOrder(int order,ClassDatabase database){
        io.viewOrder=order;
        database.updateSlider_viewOrder(io.ID,io.viewOrder);
    }

    @Override
    public View cloneOfWidget(ClassDatabase database) {
        ClassComponentSlider io2 = null;
        try {
            io2 = (ClassComponentSlider) io.clone();
            io2.panelID= ActivityMain.getActivePanelID();
            long newID=database.insertSlider(io2);
            if (newID>0){
                io2.ID=(int)newID;
                CustomView_slider slider=new CustomView_slider(context_,io2);
                return slider;
            }
        } catch (CloneNotSupportedException e) {
        }
        return null;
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
    public int getDatabaseID() {
        return io.ID;
    }

    @Override
    public void showSettingsWindow() {
        Class_IO_settings i2s = new Class_IO_settings(this.context_);
        i2s.showDialogSliderSetting(this);
    }

    @Override
    public int getType() {
        return 2100;
    }
}
