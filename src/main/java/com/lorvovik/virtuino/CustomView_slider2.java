/*
 * Draws and drives a slider widget that is either vertical (io.type 0) or horizontal (io.type 1),
 * bound to one pin of a server. setSettings derives every pixel measure from io and builds a
 * cached background and an active-bar bitmap, which onDraw then crops to the current analogValue
 * while placing the knob. Outside edit mode, dragging the knob turns its position back into a
 * value and sends it on a throttle, with a final send on release. In edit mode, a drag moves the
 * whole widget on a grid and a short tap opens its settings. lifePulse polls the pin and a disable
 * pin, but skips the value update while moveMaster marks a drag in progress; getInfoCommand paces
 * the read requests.
 */
package com.lorvovik.virtuino;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.Calendar;

@SuppressLint("ClickableViewAccessibility")
public class CustomView_slider2 extends CustomView_base implements View.OnClickListener {


    /**
     * Configuration and persisted state of this widget; drag, clearServer and setViewOrder write
     * back into it.
     */
    public ClassComponentSlider2 io;
    private Context context_;
    private Bitmap bmpBackground,bmpButton,bmpBorder,bmpActivebar,bitmap_no_server;
    /**
     * Names ending in _master describe the knob (position, size, drag start), and the *_scale_*
     * values are the track's ends in view pixels.
     */
    private float x0,y0,x0_master,y0_master,x_master,y_master,scaleWidth,scaleHeight,dy_master,dx_master,x_scale_start,x_scale_end,y_scale_start,y_scale_end;
    private float dX,dY;
    Canvas c;
    Paint paint,paintFrame,paintLaserActive,paintLaserDeactive;
    float textXpos,textYpos;
    private int DX,DY,xLaserLeft,yLaserTop,xlaserRight,yLaserBottom,defaultRadius;
    private double tempValue;

    /**
     * Current value, kept inside io.startValue..io.endValue by onDraw; analogValueOld records the
     * value last sent or read.
     */
    private double analogValue=0;
    private double analogValueOld=-1;
    boolean drawFrame=false;
    float setValueArea_Y =0;
    int servertype=0;
    /**
     * Minimum milliseconds between two sends while the knob is dragged.
     */
    int moveDelay=100;
    /**
     * True from a touch-down on the knob until 200 ms after release, and it keeps lifePulse from
     * overwriting the value during that time.
     */
    private boolean moveMaster=false;
    private double valueRange=255;
    boolean readPWM=true;
    boolean isDisabled=false;
    double disabledValueOld=0;
    String infoCommand="";
    /**
     * Counts getInfoCommand calls to pace requests; onConnect resets it.
     */
    int requestCounter=0;
    ClassDatabase controller=null;
    boolean clickDown=false;
    /**
     * Shared by the edit-mode tap timer and the drag send throttle.
     */
    long startClickTime=0;
    Rect valueArea,valueArea2;
    private float startGonia=0;

    public CustomView_slider2(Context context, ClassComponentSlider2 io) {
        super(context);
        this.setClickable(true);
        this.setOnClickListener(this);
        this.context_=context;
        this.io=io;
        controller=ActivityMain.controller;
        this.setX((float) io.x);
        this.setY((float) io.y);
        bitmap_no_server =BitmapFactory.decodeResource(context_.getResources(),R.drawable.icon_server_error);
        valueArea=new Rect();
        valueArea2=new Rect();
        setSettings();

    }

    @Override
    public void setSettings( )
    {
        this.setX((float) io.x);
        this.setY((float) io.y);
        // The span the track maps onto, e.g. start 0 and end 255 give 255.
        valueRange=io.endValue-io.startValue;
        bmpButton=null;
        bmpButton=io.buttonBmp;
        DX=io.sizeX;
        DY=io.sizeY;
        boolean status;
        float imageRatio;
        // If a border bitmap is present, the height follows its aspect ratio, e.g. a 200x50 border
        // with DX 100 gives DY 25.
        if(bmpBorder!=null)
        {
            int width=bmpBorder.getWidth();
            int height=bmpBorder.getHeight();
            imageRatio = (float) height/ (float) width;
            status = (width > 0) & (height > 0);
            if(status) DY= (int) (imageRatio*DX);
        }

        // Keeps the bitmaps created below at a positive size.
        if(DX<2) DX=2;
        if(DY<2) DY=2;
        servertype=controller.getServerType(io.serverID);

        // Vertical: the knob is as wide as the view (at least 10 px), and its height follows the
        // button image's aspect ratio. The track is the height left after removing one knob
        // height, centred, so the knob's centre can reach both ends. Example: DX 40, DY 200,
        // button 80x40 gives a 40x20 knob, scaleHeight 180, y_scale_start 10 and y_scale_end 190.
        if(io.type==0)
        {
            dx_master = DX;
            if(dx_master<10)dx_master=10;
            dy_master = dx_master;
            if(bmpButton!=null)
            {
                int width=bmpButton.getWidth();
                int height=bmpButton.getHeight();
                imageRatio = (float) height/ (float) width;
                status = (width > 0) & (height > 0);
                if(status) dy_master = (int) (imageRatio*dx_master);
            }


            scaleHeight=DY-dy_master;
            if(scaleHeight<4)scaleHeight=4;
            y_scale_start=(float)(DY*0.5)-scaleHeight/2f;;
            y_scale_end=y_scale_start+scaleHeight;

            x_master =(float)(DX/2)-dx_master/2f;;
            // The route is io.routeWidth times the knob width, centred, e.g. routeWidth 0.25 with
            // a 40 px knob in a 40 px view gives 15..25.
            xLaserLeft=(int)(DX*0.5-((float)(io.routeWidth*dx_master)/2f));
            xlaserRight=(int)(DX*0.5+((float)(io.routeWidth*dx_master)/2f));
            x_scale_start=xLaserLeft;
            x_scale_end=xlaserRight;
            yLaserTop=(int)y_scale_start;

            // The corner radius is capped at half the route width, so opposite corners do not
            // overlap.
            defaultRadius=PublicVoids.dpToPx(10);
            if(defaultRadius>((xlaserRight-xLaserLeft)/2)) defaultRadius=((xlaserRight-xLaserLeft)/2);


        }
        else if(io.type==1)
        {
            // Horizontal mirrors the vertical case: the knob is as tall as the view, its width
            // follows the image ratio, and the track is DX minus one knob width.
            dy_master = DY;
            dx_master=dy_master;
            if(bmpButton!=null)
            {
                int width=bmpButton.getWidth();
                int height=bmpButton.getHeight();
                imageRatio = (float) height/ (float) width;
                status = (width > 0) & (height > 0);
                if(status) dx_master = (int) (1f/imageRatio*dy_master);
            }
            y_master =(float)(DY/2)-dy_master/2f;;



            scaleWidth=DX-dx_master;
            x_scale_start=(float)(DX/2)-scaleWidth/2f;
            x_scale_end=x_scale_start+scaleWidth;
            // The route thickness here is also io.routeWidth times the knob width.
            yLaserTop=(int)((float)(DY/2)-((float)(io.routeWidth*dx_master)/2f));
            yLaserBottom=(int)((float)(DY/2)+((float)(io.routeWidth*dx_master)/2f));


            defaultRadius=PublicVoids.dpToPx(10);
            if(defaultRadius>((yLaserBottom-yLaserTop)/2))defaultRadius=((yLaserBottom-yLaserTop)/2);


        }


        // createScaledBitmap needs positive sizes.
        if(dx_master<1) dx_master=1;
        if(dy_master<1) dy_master=1;

        // The knob is rescaled from io.buttonBmp on each call, and a failed allocation leaves no
        // knob drawn.
        if(bmpButton!=null)
            try {bmpButton= Bitmap.createScaledBitmap(bmpButton, (int)dx_master, (int)dy_master, false);} catch (OutOfMemoryError exception){bmpButton=null;}

        if(bmpBorder!=null)
            try {bmpBorder= Bitmap.createScaledBitmap(bmpBorder, DX, DY, false);} catch (OutOfMemoryError exception){bmpBorder=null;}





        // The layout is at least the app minimum, while drawing uses DX and DY, so a small widget
        // sits in the top-left of a larger view.
        int internalDX=DX;
        int internalDY=DY;
        if(internalDX<ActivityMain.minViewDX)internalDX=ActivityMain.minViewDX;
        if(internalDY<ActivityMain.minViewDY)internalDY=ActivityMain.minViewDY;
        this.setLayoutParams(new RelativeLayout.LayoutParams(internalDX, internalDY));

        // The no-server icon is 20 dp, shrunk to fit the view and made square from the smaller
        // side, e.g. a 30 px wide and 200 px tall view with 20 dp = 40 px gives 30x30.
        int newWidth=PublicVoids.dpToPx(20);
        int newHeight=PublicVoids.dpToPx(20);
        if(newWidth>DX)newWidth=DX;
        if(newHeight>DY)newHeight=DY;
        if(newWidth<newHeight)newHeight=newWidth;
        else  if(newWidth>newHeight)newWidth=newHeight;
        try {bitmap_no_server= Bitmap.createScaledBitmap(bitmap_no_server, newWidth, newHeight, false);}
        catch (OutOfMemoryError exception){ bitmap_no_server=null;}

        // The background also rebuilds the paints and bmpActivebar, so it must run after the
        // geometry above.
        try { bmpBackground =getbackground();} catch (OutOfMemoryError exception) { bmpBackground =ActivityMain.bitmapOutOfMemory;}
        // A hidden widget stays visible in edit mode so that it can still be edited.
        if (isHidden & !ActivityMain.editMode) this.setVisibility(View.INVISIBLE);
        else this.setVisibility(View.VISIBLE);

        // The request string that getInfoCommand returns to poll this pin.
        infoCommand= ActivityMain.getInfoCommandByPinMode(io.pinMode, io.pin);
    }
    /**
     * Scales with a matrix to the given size; note that the height comes before the width in the
     * parameters.
     */
    public static Bitmap getResizedBitmap(Bitmap bm, int newHeight, int newWidth)
    {
        int width = bm.getWidth();
        int height = bm.getHeight();
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        Bitmap resizedBitmap= Bitmap.createBitmap(bm, 0, 0, width, height, matrix, false);

        return resizedBitmap;

    }
    public Bitmap getbackground()
    {
        // Creates the paints that onDraw and getActiveBarBitmap use later, so this must run before
        // either of them.
        Bitmap bitmap= Bitmap.createBitmap(DX, DY, Bitmap.Config.ARGB_8888);
        paintFrame = new Paint();
        paintFrame.setStrokeWidth(PublicVoids.dpToPx(ActivityMain.widgetEditFrameWidth));
        (paintFrame).setAntiAlias(true);
        paintFrame.setColor(Color.parseColor("#FFFFFF"));

        paintLaserActive = new Paint();
        paintLaserActive.setStyle(Paint.Style.FILL);
        paintLaserActive.setStrokeWidth(0);
        (paintLaserActive).setAntiAlias(true);
        paintLaserActive.setColor(io.routeColorActive);

        paintLaserDeactive = new Paint();
        paintLaserDeactive.setStyle(Paint.Style.FILL);
        paintLaserDeactive.setStrokeWidth(0);
        (paintLaserDeactive).setAntiAlias(true);
        paintLaserDeactive.setColor(io.routeColorDeactive);

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        Canvas c1=new Canvas(bitmap);


        // The border goes down first, and the inactive track is drawn over it.
        if (bmpBorder!=null) c1.drawBitmap(bmpBorder, 0, 0, paintFrame);


        if(io.type==0)
        {
            // The inactive route is baked into the background, and the active bar is a separate
            // bitmap of the same size so that onDraw can crop it.
            drawRoundRect(xLaserLeft, (int) y_scale_start,xlaserRight, (int) y_scale_end,defaultRadius,defaultRadius,paintLaserDeactive,c1);

            bmpActivebar=getActiveBarBitmap((int)(xlaserRight-xLaserLeft), (int) (y_scale_end-y_scale_start), defaultRadius, defaultRadius);

        }
        else
        {
            drawRoundRect(x_scale_start,yLaserTop, x_scale_end, yLaserBottom,defaultRadius,defaultRadius, paintLaserDeactive, c1);

            bmpActivebar=getActiveBarBitmap((int) (x_scale_end-x_scale_start), yLaserBottom-yLaserTop, defaultRadius, defaultRadius);

        }

        return bitmap;
    }
    /**
     * Each corner is a quadratic curve whose control point is the sharp corner; rx offsets the top
     * corners and ry the bottom ones.
     */
    private void drawRoundRect(float left, float top, float right, float bottom, int rx, int ry, Paint paint, Canvas canvas){
        Path path = new Path();
        path.moveTo(left+rx, top);
        path.lineTo(right-rx, top);
        path.quadTo(right, top, right, top+rx);
        path.lineTo(right, bottom-ry);
        path.quadTo(right, bottom, right-ry, bottom);
        path.lineTo(left+ry, bottom);
        path.quadTo(left, bottom, left, bottom-ry);
        path.lineTo(left, top+rx);
        path.quadTo(left, top, left+rx, top);
        canvas.drawPath(path,paint);
    }
     /**
      * The parameters are the bar's width, height and the two corner radii. Returns null when the width or height is not positive, or when allocation fails.
      */
     public Bitmap getActiveBarBitmap(int width,int height,int rx,int ry)
    {
        // The callers pass the track size, which can be zero or negative when the view is very
        // small.
        if(width<=0 || height<=0) return null;
        
        // The source rectangle starts as the whole bar, and onDraw later moves its top (vertical)
        // or right edge (horizontal).
        valueArea.left=0;
        valueArea.right=width;
        valueArea.bottom=height;
        valueArea.top=0;


        // The destination in view coordinates; for the vertical case x_scale_start equals
        // xLaserLeft, so the bar lines up with the inactive route.
        valueArea2.left=(int)x_scale_start;
        valueArea2.right=(int) (x_scale_start+width);
        // The destination starts at the top of the scale.
        valueArea2.bottom=(int)(this.yLaserTop+height);
        valueArea2.top=(int)this.yLaserTop;


        Bitmap bitmap=null;
        try {bitmap= Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);}
        catch (OutOfMemoryError exception){
            return bitmap;
        }
        Canvas cBitmap=new Canvas(bitmap);

        // The same rounded shape as drawRoundRect, but at the bitmap origin and in the active
        // colour.
        Path path = new Path();
        path.moveTo(0+rx, 0);
        path.lineTo(width-rx, 0);
        path.quadTo(width, 0, width, 0+rx);
        path.lineTo(width, height-ry);
        path.quadTo(width, height, width-ry, height);
        path.lineTo(0+ry, height);
        path.quadTo(0, height, 0, height-ry);
        path.lineTo(0, 0+rx);
        path.quadTo(0, 0, 0+rx, 0);
        cBitmap.drawPath(path,paintLaserActive);


        return bitmap;
    }

    @Override
    @SuppressLint("DrawAllocation")
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        // The cached background carries the border and the inactive route, so only the moving
        // parts are drawn each frame.
        canvas.drawBitmap(bmpBackground, 0, 0, null);
        canvas.translate(0, 0);




        try {

        // Clamps the stored value itself, e.g. 300 with a range of 0..255 becomes 255.
        if(analogValue<io.startValue)analogValue=io.startValue;
        else if(analogValue>io.endValue)analogValue=io.endValue;
        if (io.type==0) //vertical
        {
            // The top of the track is the maximum. Example: scaleHeight 180, range 0..255 and
            // value 127.5 give y 90. The knob's top is 10+90-10 = 90, and bitmap rows 90..180 are
            // drawn into view rows 100..190, filling from the knob down.
            int y=(int)(scaleHeight-((analogValue-io.startValue)/valueRange*scaleHeight));
            try {
                y_master =y_scale_start+y-dy_master/2f;
                valueArea2.top=(int)(y_scale_start+y);
                valueArea.top=y;

                if (bmpActivebar!=null) {
                    canvas.drawBitmap(bmpActivebar, valueArea, valueArea2, null);
                }
                if (bmpButton!=null) {
                    canvas.drawBitmap(bmpButton, x_master, y_master, null);
                    Log.d("error", "================#####== bmpButton x="+bmpButton.getWidth());
                    Log.d("error", "================#####== bmpButton y="+bmpButton.getHeight());
                    Log.d("error", "================#####== width ="+this.getWidth());
                }
            }catch (Exception e) {return;}


        }
        else if (io.type==1) //horizontal
        {
            // The bar fills from the left. Cutting the right edge of both rectangles to x draws
            // only the part up to the knob's centre.
            int x=(int)((analogValue-io.startValue)/valueRange*scaleWidth);
            try {
                x_master = x_scale_start +x-dx_master/2f;
                valueArea2.right=(int)(x_scale_start+x);
                valueArea.right=x;
                if (bmpActivebar!=null){
                    canvas.drawBitmap(bmpActivebar, valueArea, valueArea2, null);
                }
                if (bmpButton!=null) canvas.drawBitmap(bmpButton, x_master, y_master, null);
            }catch (Exception e) {return;}

        }


        } catch (Exception ex){return;}

        try {
        // A missing server (serverID below 1) is marked with the icon in the corner.
        if (io.serverID<1) canvas.drawBitmap(bitmap_no_server, 0, 0, paint);


        if (ActivityMain.editMode)
        {

            // The selection is compared by the child index in the parent layout, and the selected
            // widget gets a red frame.
            int index =((RelativeLayout)this.getParent()).indexOfChild(this);
            if (ActivityMain.selectedView==index)   paintFrame.setColor(Color.parseColor("#FF0000"));
            else   paintFrame.setColor(Color.parseColor("#FFFFFF"));
            canvas.drawLine(0, 0, this.getWidth(), 0, paintFrame);
            canvas.drawLine(this.getWidth()-1, 0, this.getWidth()-1, this.getHeight()-1, paintFrame);
            canvas.drawLine(0, this.getHeight()-1, this.getWidth()-1, this.getHeight()-1, paintFrame);
            canvas.drawLine(0, 0, 0, this.getHeight(), paintFrame);

        }
        } catch (Exception ex){}







    }
    /**
     * A touch in edit mode that is shorter than this many milliseconds counts as a tap and opens
     * the settings.
     */
    private static final int MAX_CLICK_DURATION = 300;
    @Override
    public boolean onTouchEvent(MotionEvent evt)
    {
        long startClickTime2;
        // In edit mode, touches move the widget rather than the knob, and a drag only starts after
        // the inherited startMoveDelay.
        if(ActivityMain.editMode) {
            switch (evt.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    startClickTime = Calendar.getInstance().getTimeInMillis();
                    if (!clickDown) {
                        clickDown = true;
                    }
                    x0 = evt.getX();
                    y0 = evt.getY();
                    ActivityMain.setSelectedView(this);
                    break;
                case MotionEvent.ACTION_MOVE:
                    startClickTime2 = Calendar.getInstance().getTimeInMillis();
                    long lt = startClickTime2 - startClickTime;
                    if (lt > startMoveDelay) {
                        dX = getX() + evt.getX() - x0;
                        dY = getY() + evt.getY() - y0;
                        // Snaps to the grid by truncation, e.g. gridSize 10 turns 37 into 30. The
                        // right edge is kept inside the parent and also snapped.
                        dX = (int) (dX / ActivityMain.gridSize) * ActivityMain.gridSize;
                        dY = (int) (dY / ActivityMain.gridSize) * ActivityMain.gridSize;
                        if (dX < 0) dX = 0;
                        if ((dX + this.getWidth()) > ((View) this.getParent()).getWidth())
                            dX = ((((View) this.getParent()).getWidth()) - this.getWidth()) / ActivityMain.gridSize * ActivityMain.gridSize;
                        if (dY < 0) dY = 0;
                        io.x = dX;
                        io.y = dY;
                        this.animate().x(dX).y(dY).setDuration(0).start();
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    // The position is saved on release, and the press time is measured from
                    // ACTION_DOWN.
                    ActivityMain.reCalculatePanelHeight(-1);
                    controller.updateSlider2Position(io.ID, this.getX(), this.getY());

                    startClickTime2 = Calendar.getInstance().getTimeInMillis() - startClickTime;
                    clickDown = false;

                    if (startClickTime2 < MAX_CLICK_DURATION) {
                        Class_IO_settings sd = new Class_IO_settings(context_);
                        sd.showDialogSlider2Setting(this);
                    }
                    break;
            }
            // Stops the scrolling panel from taking over the gesture.
            ActivityMain.SV_panels.requestDisallowInterceptTouchEvent(true);
            return true;
        }
        // A disabled widget ignores touches but still consumes them unless it is hidden.
        if(!isDisabled){
        switch (evt.getAction()) {
            case MotionEvent.ACTION_DOWN:
                x0 = evt.getX();
                y0 = evt.getY();
                startClickTime= Calendar.getInstance().getTimeInMillis();
                if(io.type<2) {
                    y0_master = y_master;
                    x0_master = x_master;
                    // A drag starts only when the press lands inside the knob's bounds.
                    if ((x0>=x_master) & (x0<=(x_master+dx_master)) & (y0 >= y_master) & (y0<=(y_master+dy_master))) moveMaster = true;
                }
                else //Gonia
                {
                    // For other types the start angle is taken from the view centre, with y
                    // negated, and shifted by one of two fixed offsets; the drag always starts.
                    // ACTION_MOVE handles only types 0 and 1, so these types send nothing until
                    // ACTION_UP.
                    startGonia= (float) Math.atan2(( -1)*(evt.getY() - (getHeight() / 2)),evt.getX() - (getWidth() / 2));
                    if(startGonia> -1.57) startGonia+=1.57;
                    else startGonia+=7.85;
                    moveMaster=true;

                }
                break;
            case MotionEvent.ACTION_MOVE:
                if(moveMaster) {
                    if(io.type==0) //vertical
                    {
                        // The knob follows the finger's offset from the press, and its centre is
                        // clamped to the track.
                        y_master =y0_master +evt.getY()-y0;
                        if((y_master +dy_master/2)<y_scale_start)y_master =y_scale_start-dy_master/2f;
                        else if((y_master +dy_master/2)>(y_scale_start+scaleHeight)) y_master =y_scale_start+scaleHeight-dy_master/2f;
                        // The value comes from the knob centre. Example: centre 100 on track
                        // 10..190 gives 180-100+10 = 90, then 90/180*255 = 127.5 plus startValue,
                        // rounded to io.decimal.
                        analogValue=scaleHeight-(y_master +dy_master/2)+y_scale_start;
                        analogValue=analogValue/scaleHeight*valueRange;
                        analogValue+=io.startValue;
                        analogValue= PublicVoids.round(analogValue, io.decimal);
                        // Acts only when the rounded value has changed. It sends at once if
                        // moveDelay has passed since the last send; otherwise it schedules a send
                        // in 200 ms so that the value is still delivered after a pause.
                        // removeCallbacks keeps only one send pending.
                        if(tempValue!=analogValue) {
                            invalidate();

                            longClickHandler.removeCallbacks(longClickRunnable);
                            if(System.currentTimeMillis()> ( startClickTime+moveDelay)) {
                                // moveMode 1 sends while dragging; other modes only update the
                                // local memory until release.
                                if(io.moveMode==1) sendCommand();
                                else sendCommandToMemory();
                                startClickTime =System.currentTimeMillis();
                            } else longClickHandler.postDelayed(longClickRunnable, 200);
                            tempValue=analogValue;
                        }
                    }
                    else if(io.type==1) //horizontal
                    {
                        x_master = x0_master + evt.getX() - x0;
                        if ((x_master + dx_master / 2) < x_scale_start) x_master = x_scale_start - dx_master / 2f;
                        else if ((x_master + dx_master / 2) > (x_scale_start + scaleWidth))
                            x_master = x_scale_start + scaleWidth - dx_master / 2f;
                        analogValue = x_master + dx_master / 2 - x_scale_start;
                        analogValue = analogValue / scaleWidth * valueRange;
                        analogValue += io.startValue;
                        analogValue = PublicVoids.round(analogValue, io.decimal);
                        if (tempValue != analogValue) {
                            invalidate();
                            longClickHandler.removeCallbacks(longClickRunnable);
                            if (System.currentTimeMillis() > (startClickTime + moveDelay)) {
                                if (io.moveMode == 1) sendCommand();
                                else sendCommandToMemory();
                                startClickTime = System.currentTimeMillis();
                            } else longClickHandler.postDelayed(longClickRunnable, 200);
                            tempValue = analogValue;
                        }
                    }

                }
                break;
            case MotionEvent.ACTION_UP:


                // Release always sends to the server. moveMaster is cleared 200 ms later so that a
                // poll arriving meanwhile does not jump the knob back.
                longClickHandler.removeCallbacks(longClickRunnable);
                analogValue= PublicVoids.round(analogValue, io.decimal);
                if(moveMaster) {
                    sendCommand();
                    waitToWriteValueToMemory();
                }


                break;
        }}
        // A hidden widget returns false, so the touch reaches views beneath it.
        if(isHidden) return false;
        ActivityMain.SV_panels.requestDisallowInterceptTouchEvent(true);
        return true;
     }
    // Handle long click
    private final Handler longClickHandler = new Handler();
    /**
     * Reads analogValue when it runs, so the delayed send carries the latest value.
     */
    public Runnable longClickRunnable = new Runnable() {
        @Override
        public void run() {
            if(io.moveMode==1) sendCommand();
            else sendCommandToMemory();
        }
    };
    private void sendCommandToMemory(){
        // Stores the value locally without sending a command.
        ActivityMain.setPinValueToMemoryOnly(io.serverID, io.pinMode,io.pin,analogValue, PublicVoids.getNumberFormat(analogValue,io.decimal));
        analogValueOld =analogValue;
    }
    public void waitToWriteValueToMemory()
    {

        Runnable r= new Runnable() {
            @Override
            public void run() {
                // Clearing the flag lets lifePulse take server values again.
                moveMaster=false;
            }
        };
        Handler h = new Handler();
        long delayMillis = 200;
        h.postDelayed(r, delayMillis);
    }

     @Override
    public void lifePulse()
     {
         // During a drag the local value takes precedence over polled readings.
         if(moveMaster) return;
         double temp=ActivityMain.getPinValue(io.serverID, io.pinMode,io.pin);
         if(temp!=analogValue) {
             // A reading equal to 1E-07 does not change the value, but analogValueOld still takes
             // the current value.
             if (temp!=1E-07) {
             analogValue = temp;
             invalidate();
             }
             analogValueOld =analogValue;
         }
         temp=ActivityMain.getPinValue(io.disableServerID, io.disabledPinMode,io.disabledPin);
         if(disabledValueOld!=temp) {
             if (temp!=1E-07){
             // The disable pin can set both states at once if disabledState_disabled and
             // disabledState_hidden are equal.
             if(temp==io.disabledState_disabled)isDisabled=true;
             else isDisabled=false;
             if(temp==io.disabledState_hidden) isHidden=true;
             else isHidden=false;
             if (isHidden & !ActivityMain.editMode) this.setVisibility(View.INVISIBLE);
             else this.setVisibility(View.VISIBLE);
             invalidate();
             }
             // Recorded even when the reading was skipped, so the same reading is not handled
             // again.
             disabledValueOld = temp;
         }

     }
    @Override
    public void onDelete()
    {
        // Exceptions are swallowed, e.g. when the view has no parent.
        try
        {
            controller.deleteSlider2(io.ID);
            ((RelativeLayout)this.getParent()).removeView(this);
        }catch (Exception e){}
    }

    private void sendCommand()
    {
        String commandText_valueText;
        double roundedValue;
        // Modes 1002, 500 and 300 send the value rounded to an integer (127.5 becomes 128); 2001,
        // 1001 and 100 send it formatted to io.decimal places. Other modes send nothing, yet
        // analogValueOld is still updated.
        switch (io.pinMode)
            {
                case 2001:
                    commandText_valueText= PublicVoids.getNumberFormat(analogValue,io.decimal);
                    ActivityMain.setPinValue(io.serverID, io.pinMode,io.pin,analogValue, commandText_valueText);
                    break;
                case 1002:
                    roundedValue = Math.round(analogValue);
                    commandText_valueText=ActivityMain.doubleToString(roundedValue);
                    ActivityMain.setPinValue(io.serverID, io.pinMode,io.pin,roundedValue, commandText_valueText);
                    break;
                case 500:
                    roundedValue = Math.round(analogValue);
                    commandText_valueText=ActivityMain.doubleToString(roundedValue);
                    ActivityMain.setPinValue(io.serverID, io.pinMode,io.pin,roundedValue, commandText_valueText);
                    break;
                case 1001:
                    commandText_valueText= PublicVoids.getNumberFormat(analogValue,io.decimal);
                    ActivityMain.setPinValue(io.serverID, io.pinMode,io.pin,analogValue, commandText_valueText);
                    break;
                case 300:
                    roundedValue = Math.round(analogValue);
                    commandText_valueText=ActivityMain.doubleToString(roundedValue);
                    ActivityMain.setPinValue(io.serverID, io.pinMode,io.pin,roundedValue, commandText_valueText);
                    break;
                case 100:
                    commandText_valueText= PublicVoids.getNumberFormat(analogValue,io.decimal);
                    ActivityMain.setPinValue(io.serverID, io.pinMode,io.pin,analogValue, commandText_valueText);
                    break;
            }
        analogValueOld =analogValue;


    }
    @Override
    public void onConnect() {
        super.onConnect();
        // Lets a negative refreshTime issue its single request again after each connect.
        requestCounter=0;
        analogValueOld=0;
    }

    @Override
    public ArrayList<String> getInfoCommand(int serverID, int connectionID)
    {
        // refreshTime 0 never polls, a negative value polls once per connection, 1 polls on each
        // call, and n above 1 polls every nth call. Example n=3: the counter goes 0 (send), 1, 2,
        // then 3 resets to 0 and sends again.
        if (serverID!=io.serverID) return null;
        if (io.refreshTime==0) return null;
        boolean sendCommand=false;
        if(io.refreshTime<0)
        {
            if (requestCounter>0) return null;
            else {       requestCounter=1;   sendCommand=true;}
        }
        else if(io.refreshTime==1) sendCommand=true;
        else if(io.refreshTime>1)
        {
            if (requestCounter >= io.refreshTime)requestCounter=0;
            if (requestCounter==0) sendCommand=true;
            requestCounter++;

        }
        if (sendCommand) {
            ArrayList<String> listCommands = new ArrayList<>();
            // An empty info command gives an empty list rather than null, and the caller still
            // counts it as a due poll.
            if (infoCommand.length() > 0)   listCommands.add(infoCommand);
            return listCommands;
        }
        else return null;
    }
    @Override
    public boolean clearServer(int serverID,int clearVirtuinoViews) {
        if(serverID==io.serverID)
        {
            // Unbinds the widget from the removed server. With clearVirtuinoViews 0 the widget is
            // kept and false is returned; otherwise it is deleted and true is returned.
            io.serverID=-1;

            controller.clearSlider2ServerID(io.ID);
            if (clearVirtuinoViews==0) {
                controller.clearSlider2ServerID(io.ID);
                return false;
            }
            else {
                controller.deleteSlider2(io.ID);
                onDelete();
                return true;
            }
        }
        return false;
    }

    @Override
    public void saveToPanel(ClassDatabase controller)
    {
        controller.insertSlider2(io);
    }
    @Override
    public View cloneOfWidget(ClassDatabase controller)
    {
        try {
        // The copy is stored on the active panel, and a view is built only when the insert returns
        // a positive id; otherwise null is returned.
        ClassComponentSlider2 clonedIO=(ClassComponentSlider2)io.clone();
        clonedIO.panelID= ActivityMain.getActivePanelID();
        long databaseID=controller.insertSlider2(clonedIO);
        if (databaseID>0) {
            clonedIO.ID=(int)databaseID;
            CustomView_slider2 cv=new CustomView_slider2(context_,clonedIO);
            return cv;
        }
        }catch (CloneNotSupportedException e){}
        return null;
    }
    @Override
    public void setViewOrder(int orderID,ClassDatabase controller)
    {
        // Persists the order at once, so the stored order matches the in-memory one.
        io.viewOrder=orderID;
        controller.updateSlider2_viewOrder(io.ID,io.viewOrder);
    }
    @Override
    public  int getViewOrder()
    {
        return io.viewOrder;
    }
    @Override
    public int getServerID() {
        return io.serverID;
    }
    @Override
    public int getDatabaseID()
    {
        return io.ID;
    }
    @Override
    public void showSettingsWindow()
    {
        Class_IO_settings sd=new Class_IO_settings(context_);
        sd.showDialogSlider2Setting(this);
    }
    @Override
    public int getType()
    {
        return 4000;
    }


}
