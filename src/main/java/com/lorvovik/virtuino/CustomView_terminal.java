/*
 * Shows a scrolling list of text lines read from one terminal channel on a dashboard panel.
 * lifePulse is called repeatedly: it polls optional pause and clear pins, then inserts new channel
 * text at the head of terminalTextList and trims it to the number of lines that fit. onDraw paints
 * either that live list or a frozen snapshot in pauseTextList, anchored at the top, middle or
 * bottom of the view. In edit mode, touches drag the view on a grid and save its position, and a
 * short tap opens the settings dialog. In run mode, taps toggle the pause or clear the text, and
 * other methods keep the ClassComponentTerminal record in the database in step.
 */
package com.lorvovik.virtuino;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.Calendar;

@SuppressLint("ClickableViewAccessibility")
public class CustomView_terminal extends CustomView_base {
    private static final int MAX_CLICK_DURATION=300;   //max duration of a tap in edit mode

    int sizeOfText=35; //normal text size
    int colorOfText=0;

    private int DX = 30; //view size x,y
    private int DY = 80;
    private Paint paintText, paintFrame;  // text paint, edit frame paint
    private double lines=1; //text lines
    /**
     * Points to whichever list onDraw is painting: pauseTextList while paused, otherwise
     * terminalTextList.
     */
    ArrayList<String> onDrawList;
    /**
     * Vertical distance between baselines, derived in setSettings from the bounds of a sample
     * string.
     */
    private float lineHeight;
    /**
     * Side in pixels of the square pause and no-server icons.
     */
    private double pauseSize;

   /**
    * Horizontal text anchor, matched to the paint alignment: 0 for left, DX/2 for center, DX for
    * right.
    */
   double posX=0;
   /**
    * Baseline that centers one line vertically in DY, used when scroll is 2.
    */
   double centerYpos=0;
   boolean pause=false;
   /**
    * Live lines, newest at index 0, never longer than lines after lifePulse trims it.
    */
   ArrayList<String> terminalTextList=new ArrayList<>();
   /**
    * Copy of terminalTextList taken when pausing, so incoming text keeps updating the live list
    * without changing what is shown.
    */
   ArrayList<String> pauseTextList=new ArrayList<>();
    private long firstClickTime=0; //used to detect double click
   boolean showPause=false;
   /**
    * Starts at an unlikely value so the very first pin reading, even 0, counts as a change and is
    * applied.
    */
   double pausePinValueOld=0.0000001;
   double clearPinValueOld=0.0000001;
    public ClassComponentTerminal io ;
    private Context context;
    Bitmap pauseBitmap;
    Bitmap bitmap_no_server;

    public CustomView_terminal(Context context, AttributeSet attrs, ClassComponentTerminal settings) {
        super(context, attrs);
        super.setClickable(true);
        this.context = context;
        io = settings;
        initPaint();
    }

 /**
  * Runtime constructor: registers the click listener, enables drawing, and loads both icons,
  * falling back to null on OutOfMemoryError so drawing just skips them.
  */
 public CustomView_terminal(Context context0 , ClassComponentTerminal io0 ) {
        super(context0 );
     super.setClickable(true);
     this.setOnClickListener(this);
        this.context = context0;
        this.io = io0;
     this.setWillNotDraw(false);
try{
        pauseBitmap=BitmapFactory.decodeResource(context.getResources(),R.drawable.icon_pause);
}catch(OutOfMemoryError e){
pauseBitmap=null;
}
     try{
        bitmap_no_server=BitmapFactory.decodeResource(context.getResources(),R.drawable.icon_server_error);
}catch(OutOfMemoryError e){
         bitmap_no_server=null;
     }
        setSettings();
    }
 @Override
 public void setSettings(){

     sizeOfText =io.textSize;
colorOfText=io.textColor;

        DX = io.sizeX  ;
        DY = io.sizeY  ;
        if(io.sizeX<10)  {io.sizeX=10;}
        if(io.sizeY<10)  {io.sizeY=10;}
        int temp_sx=DX;
        int temp_sy=DY;
        // The layout size is raised to the minimum, but DX and DY, which drive text layout, keep
        // the configured size.
        if(temp_sx<ActivityMain.minViewDX){temp_sx=ActivityMain.minViewDX;}
        if(temp_sy<ActivityMain.minViewDY){temp_sy=ActivityMain.minViewDY;}

        this.setLayoutParams(new RelativeLayout.LayoutParams(temp_sx,temp_sy));

        initPaint();
        setX((float) io.x);
        setY((float) io.y);

     Rect rect=new Rect();
     paintText.getTextBounds("12g",0,3,rect);

        // When descent is not positive, line height gets 30 percent extra as spacing; otherwise
        // the "12g" bounds already include the descender.
        if(paintText.descent()<=0){
            lineHeight=(float) (rect.height()+rect.height()*0.3);
        }else{
            lineHeight=rect.height();
        }

     // Number of lines that fit; e.g. DY 80 and lineHeight 20 gives 4, and a value below 1 is
     // raised to 1 so one line always shows.
     lines=Math.round(DY/lineHeight);
     if(lines<1){lines=1;}
     pauseSize=lineHeight;
// The icon is 30 dp when that is smaller than the view height, otherwise one line high.
int ww=PublicVoids.dpToPx(30);
 if(ww<DY){
     pauseSize=ww;
 }
try{
if(pauseBitmap!=null){
    // Rescales from the already scaled bitmap each time setSettings runs; on OutOfMemoryError the
    // icon is dropped.
    pauseBitmap=Bitmap.createScaledBitmap(pauseBitmap,(int)pauseSize,(int)pauseSize, false);

}
}catch(OutOfMemoryError e){
 pauseBitmap=null;

}
      try{
          if(bitmap_no_server!=null){
              bitmap_no_server=Bitmap.createScaledBitmap(bitmap_no_server,(int)pauseSize,(int)pauseSize, false);
          }
      }catch(OutOfMemoryError e){
          bitmap_no_server=null;

      }


     if (isHidden & !ActivityMain.editMode) {
         this.setVisibility(View.INVISIBLE);
     } else {
         this.setVisibility(View.VISIBLE);
     }
 }
    /**
     * Recreates the text paint from io and sets posX for the alignment; DX and DY must already be
     * set because posX and centerYpos come from them.
     */
    public void initPaint() {
        paintText = new Paint();
        paintText.setAntiAlias(true);
        switch (io.textAlign){
            default:
                paintText.setTextAlign(Paint.Align.CENTER);
                posX= DX/2;
                break;
            case 1:
                paintText.setTextAlign(Paint.Align.LEFT);
                posX=0;
                break;
            case 2:
                paintText.setTextAlign(Paint.Align.RIGHT);
                posX= DX;
                break;
        }
        paintText.setTypeface(ClassSelectorFont.getFontByID(context,io.fontID,io.textStyle));
        paintText.setStyle(Paint.Style.FILL);
        paintText.setTextSize(sizeOfText);
        paintText.setColor(io.textColor);

        // ascent is negative, so subtracting half of descent+ascent moves the baseline down until
        // the glyphs sit centered around DY/2.
        centerYpos=(int) (DY/2)-(paintText.descent()+ paintText.ascent()) / 2;
        paintFrame= new Paint();
        paintFrame.setColor(Color.parseColor("#FFFFFF"));
        paintFrame.setStrokeWidth(PublicVoids.dpToPx(ActivityMain.widgetEditFrameWidth));
    }
    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.save();

float textY=0;
        if(pause){
            onDrawList=pauseTextList;
        }else{
            onDrawList=terminalTextList;
        }

        if(io.scroll==1){
            // newest line on top, drawn downwards
            canvas.translate(0,-paintText.ascent());
            for (int i = 0; i < onDrawList.size(); i++)
            {
                canvas.drawText("" + onDrawList.get(i), (float) posX, textY, paintText);
                textY += lineHeight;
            }
        }else {
            // Scroll 2 anchors the newest line at the vertical center; any other value anchors it
            // at the bottom, with older lines stacked upward.
            if (io.scroll == 2) {
                canvas.translate(0, (float) centerYpos);
            } else {
                canvas.translate(0, this.getHeight());
            }

            float textY_2 = 0;
            for (int i = 0; i < onDrawList.size(); i++) {
                canvas.drawText("" + onDrawList.get(i), (float) posX, textY_2, paintText);
                textY_2 -= lineHeight;
            }
            // Restoring first lets the icons below be placed in plain view coordinates rather than
            // the translated text coordinates.
            canvas.restore();
            if (pause) {
                if(pauseBitmap!=null) {
                    canvas.drawBitmap(pauseBitmap, (float) (this.getWidth() / 2 - pauseSize / 2), (float) (this.getHeight() / 2 - pauseSize / 2), paintText);
                }

            }
            // A serverID below 1 marks the terminal as having no server, so the error icon is
            // drawn in the corner.
            if(io.serverID<1){
                if(bitmap_no_server!=null){
                    canvas.drawBitmap(bitmap_no_server, 0, 0, paintText);
                }

            }
        }
        if (ActivityMain.editMode) {
            // Selection is tracked by child index in the parent layout, so the frame turns red
            // only for the view at ActivityMain.selectedView.
            int c = ((RelativeLayout) this.getParent()).indexOfChild(this);
            if (ActivityMain.selectedView == c) {
                paintFrame.setColor(Color.parseColor("#FF0000"));
            } else {
                paintFrame.setColor(Color.parseColor("#FFFFFF"));
            }

            canvas.drawLine(0, 0, this.getWidth(), 0, paintFrame);
            canvas.drawLine(this.getWidth() - 1, 0, this.getWidth() - 1, this.getHeight() - 1, paintFrame);
            canvas.drawLine(0, this.getHeight() - 1, this.getWidth() - 1, this.getHeight() - 1, paintFrame);
            canvas.drawLine(0, 0, 0, this.getHeight(), paintFrame);
            this.setVisibility(View.VISIBLE);
        }
    }


    private double dX,dY,x0,y0;
    long startClickTime=0;
    boolean clickDown=false;
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (ActivityMain.editMode) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    startClickTime=Calendar.getInstance().getTimeInMillis();
                    if(!clickDown){
                        clickDown=true;
                    }
                    x0=event.getX();
                    y0=event.getY();
                    ActivityMain.setSelectedView(this);
                break;
                case MotionEvent.ACTION_MOVE:
                    // Dragging starts only after startMoveDelay, so a quick tap is not taken as a
                    // move.
                    if (ActivityMain.editMode && Calendar.getInstance().getTimeInMillis() - startClickTime > startMoveDelay) {
                    // The snap step is a quarter of the grid size, at least 1 pixel.
                    int grid = ActivityMain.gridSize / 4;
                    if (grid < 1) {
                        grid = 1;
                    }
                    dX = (getX() + event.getX()) - x0;
                    dY = (getY() + event.getY()) - y0;

                   // Truncates to the step; e.g. grid 5 and dX 23 gives 20.
                   dX = ((int) (dX / grid)) * grid;
                   dY = ((int) (dY / grid)) * grid;

            if(dX<0){dX=0;}
                // Keeps the view inside the parent's right edge, snapped to the same step; only
                // the top and left edges also get a lower bound of 0.
                if(dX+this.getWidth()>((View) this.getParent()).getWidth()){
                    dX=(int)(((((View) this.getParent()).getWidth())-this.getWidth())/grid)*grid;
                }
            if(dY<0){dY=0;}
                     io.x=dX;
                        io.y=dY;

                  animate().x((float)dX).y((float)dY).setDuration(0).start();
            }
                break;

                case MotionEvent.ACTION_UP:
                    ActivityMain.reCalculatePanelHeight(-1);
                    // The position is saved on every release, whether or not the view moved.
                    new ClassDatabase(context).updateTerminalPosition(io.ID,this.getX(),this.getY());

                    long clickDuration = Calendar.getInstance().getTimeInMillis() - startClickTime;
                    clickDown = false;
                    // A press shorter than 300 ms counts as a tap and opens the settings dialog.
                    if (clickDuration < MAX_CLICK_DURATION) {
                        new Class_IO_settings(context).showDialogTerminal(this);
                    }
                    break;


            }
            // Stops the panel scroll view from taking over the gesture while the widget is
            // dragged.
            ActivityMain.SV_panels.requestDisallowInterceptTouchEvent(true);
            return true;
        }else{
            switch (event.getAction()) {
             case MotionEvent.ACTION_DOWN:
                  break;
                     case MotionEvent.ACTION_UP:
                    // When pause is enabled, each tap toggles it; pausing copies the current lines
                    // so the display freezes on them.
                    if(io.pause==1){
                        if(pause){
                            pause=false;
                        }else{
                            pauseTextList.clear();
                            for (int i = 0; i <terminalTextList.size() ; i++) {
                                pauseTextList.add(terminalTextList.get(i));
                            }
                            pause=true;
                        }
                        invalidate();
                    }
                    if(io.clear==1) {
                        // a second tap within one second clears the terminal
                        long currentTime=Calendar.getInstance().getTimeInMillis();
                        if (currentTime - firstClickTime < 1000) {
                            terminalTextList.clear();
                            pauseTextList.clear();
                            pause=false;
                            invalidate();
                            // Resetting to 0 means a third quick tap starts a new pair instead of
                            // clearing again.
                            firstClickTime = 0;
                        }else{
                            firstClickTime=currentTime;
                        }
                    }
                        break;
            }
            // A hidden terminal returns false so the touch passes to views below it.
            if(isHidden) {
                return false;
            }else{
                return super.onTouchEvent(event);
            }
        }

}


    @Override
    public void lifePulse(){
// A pausePinMode of -1 turns pin control off; otherwise the pin is handled only when its value
// changes.
if(io.pausePinMode!=-1){
    double PinValue=ActivityMain.getPinValue(io.pauseServerID, io.pausePinMode, io.pausePin);
    if(PinValue!=pausePinValueOld){
       // 1 = pause, 2 = hide, anything else = run visible
       if(PinValue==1) {
           if(!pause){
               pauseTextList.clear();
               for (int i = 0; i < terminalTextList.size(); i++)
               {
                   pauseTextList.add(terminalTextList.get(i));
               }
           }
            pause=true;
           // Pin value 1 pauses and shows the view, 2 hides it and resumes, and any other value
           // resumes and shows it.
           isHidden=false;
        } else if (PinValue==2) {
           pause = false;
           isHidden = true;
       }else{
           pause=false;
           isHidden=false;
       }
        pausePinValueOld=PinValue;
        if (isHidden & !ActivityMain.editMode) {
            this.setVisibility(View.INVISIBLE);
        } else {
            this.setVisibility(View.VISIBLE);
        }
        invalidate();
    }
}
if(io.clearPinMode!=-1){
    double PinValue=ActivityMain.getPinValue(io.clearServerID, io.clearPinMode, io.clearPin);
    // For modes 0 to 2, the value from getPinValue is replaced by the mode-specific reader; other
    // modes keep it.
    switch (io.clearPinMode) {
        case 0:
            PinValue = ActivityMain.getArduinoDigitalPinValue(io.clearPin, io.clearServerID);
            break;
        case 1:
            PinValue = ActivityMain.getArduinoDigitalVirtualMemoryValue(io.clearPin, io.clearServerID);
            break;
        case 2:
            PinValue = ActivityMain.getArduinoAnalogVirtualmemoryValue(io.clearPin, io.clearServerID);
            break;
    }


    // Clearing happens only on a change to 1, so a pin held at 1 clears once, not on every pulse.
    if(PinValue!=clearPinValueOld){
        if(PinValue==1) {

            terminalTextList.clear();
            pauseTextList.clear();
            pause=false;
            invalidate();
        }
        clearPinValueOld=PinValue;
    }

}
        // Channels outside 0 to terminalsCount-1 are never polled, so the view keeps whatever text
        // it has.
        if(io.channel>=0 & (io.channel< ActivityMain.terminalsCount)){
            String text=ActivityMain.getTerminalText(io.channel, io.serverID);
            if(text.length()>0){
                // Scroll 2 keeps only the newest line, matching its single centered line.
                if(io.scroll==2){
                    terminalTextList.clear();
                }
                terminalTextList.add(0,text);

                 while(terminalTextList.size()>lines){
                   terminalTextList.remove(terminalTextList.size()-1);
                  }
                // While paused the snapshot is shown, so the live list keeps changing without a
                // redraw.
                if(!pause){
                    invalidate();
                }


               }
        }
    }
    @Override
    public boolean clearServer(int serverId, int deleteMode) {
        // Only acts when this terminal uses serverId. deleteMode 0 unlinks the server and keeps
        // the widget, returning false; any other mode deletes it and returns true.
        if(serverId==io.serverID){
            io.serverID=-1;
            ClassDatabase myDB=new ClassDatabase(context);
            if(deleteMode==0) {
                myDB.clearTerminalServerID(io.ID);
                return false;
            }else{
                myDB.deleteTerminal(io.ID);
                onDelete();
                return true;
            }
        }else{
            return false;
        }
    }


    @Override
    public int getType(){
        return 1900;
    }

    @Override
    public void onDelete(){
        new ClassDatabase(context).deleteTerminal(io.ID);
        super.onDestroy();
        ((RelativeLayout)this.getParent()).removeView(this);
    }
    @Override
  public int getServerID(){
        return io.serverID;
    }

    @Override
    public void saveToPanel(ClassDatabase myDB){
        // Writes a new record that copies size, position and text settings from io and gives fixed
        // values to the ID and pin fields.
        ClassComponentTerminal terminal2 = new ClassComponentTerminal( -1, 0, io.type, 0, 1, io.x, io.y, io.sizeX, io.sizeY, io.textColor, io.textStyle,io.textFont,io.textSize, io.textAlign,io.scroll, io.pause, io.clear, io.description, 1, -1, 0, 1, -1, 0, io.viewOrder,io.fontID);
        myDB.insertTerminal(terminal2);
    }
    @Override
    public ArrayList<String> getInfoCommand(int serverID, int mode){
        return null;
    }

    @Override
    public View cloneOfWidget(ClassDatabase myDB){
        try {
            // Works on a clone so the new widget's record and view do not share io with this one.
            ClassComponentTerminal terminal2 = (ClassComponentTerminal) io.clone();
            terminal2.panelID = ActivityMain.getActivePanelID();
            long newTerminaID= myDB.insertTerminal(terminal2);
            // Only a positive row ID from the insert yields a new view; a failed insert or clone
            // gives null.
            if(newTerminaID>0) {
                terminal2.ID = (int) newTerminaID;
                CustomView_terminal terminalNew = new CustomView_terminal(context, terminal2);
                return terminalNew;
            }else{
                return null;
            }
        }catch (CloneNotSupportedException e){
            return null;
        }
    }
    @Override
    public void setViewOrder(int ViewOrder, ClassDatabase myDB){
        // Changes the order in memory and in the database together, so both stay the same.
        io.viewOrder=ViewOrder;
        myDB.updateTerminal_viewOrder(io.ID,io.viewOrder);
    }
    @Override
    public int getViewOrder(){
        return io.viewOrder;
    }

    @Override
    public int getDatabaseID(){
        return io.ID;
    }
@Override
    public void showSettingsWindow() {
    new Class_IO_settings(context).showDialogTerminal(this);
    }

}
