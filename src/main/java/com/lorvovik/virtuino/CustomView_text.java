/*
 * Shows one line of text from a ClassComponentText record as a panel widget that can be dragged,
 * edited and stored. setSettings copies position and font values from io, measures the text, sizes
 * the view and prepares the edit icon. onDraw draws a selection frame in edit or modify mode, then
 * the centred text. onTouchEvent moves the view on a grid, writes the new position through
 * ClassDatabase and opens a settings dialog on a short tap. The other overrides delete, copy,
 * reorder or clone the same io record in the database.
 */
package com.lorvovik.virtuino;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.Calendar;

@SuppressLint("ClickableViewAccessibility")
public class CustomView_text extends CustomView_base implements View.OnClickListener
{

    /**
     * paintText draws the text, centred on x, and paintFrame draws the edit frame; both are
     * rebuilt by each initPaint call.
     */
    Paint paintText,paintFrame;
    /**
     * DX and DY hold the measured text box in pixels, with margins added; onDraw also uses DY to
     * place the baseline.
     */
    int sizeOfText=35,typeOfText=Typeface.NORMAL,colorOfText=0,DX=30,DY=80;
    String fontOfText="0";
    String colorOfBackground="#000000";
    /**
     * The record behind this view, holding its database ID, position, text and font; position
     * changes are written back into it.
     */
    public ClassComponentText io;
    private Context context;
    Bitmap transparentBitmap;
    /**
     * The edit icon is scaled down in place by setSettings and becomes null if decoding or scaling
     * runs out of memory.
     */
    private Bitmap modifyIcon;
    int modifyIconDX,modifyIconDY;


    /**
     * This constructor sets context and io before initPaint, which reads io.fontColor and io.fontID.
     */
    public CustomView_text(Context rootContext, AttributeSet attrs, ClassComponentText p) {

        // This constructor does not call setSettings, so position, layout size and
        // hasModifySettings keep their defaults.
        super(rootContext,attrs);
        setClickable(true);
        context=rootContext;
        io=p;
        initPaint();
    }

    public CustomView_text(Context rootContext,ClassComponentText md) {

        super(rootContext);
        setClickable(true);
        this.setOnClickListener(this);
        context=rootContext;
        io=md;
        setWillNotDraw(false);
        // An OutOfMemoryError leaves the icon null, and the scaling step in setSettings skips a
        // null icon.
        try {  modifyIcon=BitmapFactory.decodeResource(context.getResources(), R.drawable.modify_icon);  } catch (OutOfMemoryError e){   modifyIcon=null;}
        // Runs last because it needs both io and context to be set.
        setSettings();
    }
    @Override
    public  void setSettings()  {

        // The size and type fields are copied before initPaint because it reads sizeOfText and
        // typeOfText; the colour it takes from io.fontColor directly.
        setX((float) io.x);      setY((float) io.y);
        sizeOfText= io.fontSize;
        colorOfText= io.fontColor;
        typeOfText= io.fontType;
        initPaint();
        String txt=io.textValue;
        Rect bounds = new Rect();
        paintText.getTextBounds(txt, 0, txt.length(), bounds);
        // Adds a 10% margin to the width and 30% to the height, so 200x40 text bounds give DX=220
        // and DY=52.
        DX=(int)(bounds.width()+0.1*bounds.width());
        DY=(int)(bounds.height()+0.3*bounds.height());

        if(DX<10)DX=10;
        if(DY<10)DY=10;


        // The view is at least minViewDX wide and half of minViewDY tall before the height is
        // scaled.
        int dxView = DX;   if(dxView<ActivityMain.minViewDX)dxView=ActivityMain.minViewDX;
        int dyView = DY;
        if(dyView<(ActivityMain.minViewDY/2))dyView=ActivityMain.minViewDY/2;
        // The compound assignment truncates the result back to an int, so with DY=20 and
        // minViewDY=60 the height becomes 30 and then 45.
        dyView*=1.5;
        RelativeLayout.LayoutParams mParams = new RelativeLayout.LayoutParams(dxView,dyView);
        setLayoutParams(mParams);


        try {
            // Allocates a fully transparent DX by DY bitmap; on OutOfMemoryError the field is left
            // null.
            transparentBitmap = Bitmap.createBitmap(DX, DY, Bitmap.Config.ARGB_8888);
            transparentBitmap.eraseColor(0x00000000);
        }catch (OutOfMemoryError e){   transparentBitmap=null;}

        if(io.changeTextUserAllow==1) hasModifySettings=true;
        else hasModifySettings=false;

        // The icon starts at 20dp on each side, is clipped to the text box, then made square using
        // the smaller side: with 60px, DX=40 and DY=25 it ends at 25x25.
        modifyIconDX = PublicVoids.dpToPx(20);
        modifyIconDY = PublicVoids.dpToPx(20);

        if(modifyIconDX>DX)modifyIconDX=DX;
        if(modifyIconDY>DY)modifyIconDY=DY;
        if(modifyIconDX<modifyIconDY)modifyIconDY=modifyIconDX;
        else if(modifyIconDX>modifyIconDY)modifyIconDX=modifyIconDY;
        if(modifyIcon!=null) {
            try {
                modifyIcon = Bitmap.createScaledBitmap(modifyIcon, modifyIconDX, modifyIconDY, false);
            }catch (OutOfMemoryError e){   modifyIcon=null;}
        }

        // Exposes the current text to accessibility services.
        setContentDescription(io.textValue);

    }
    /**
     * Creates new Paint objects on each call, so callers must run it again after changing the font
     * fields.
     */
    public void initPaint(){

        paintText =new Paint();
        paintText.setAntiAlias(true);
        paintText.setTextAlign(Paint.Align.CENTER);
        paintText.setStyle(Paint.Style.FILL);
        paintText.setTextSize(sizeOfText);
        paintText.setColor(io.fontColor);
        Typeface tf = ClassSelectorFont.getFontByID(context, io.fontID, typeOfText);
        paintText.setTypeface(tf);


        paintFrame =new Paint();
        paintFrame.setColor(Color.parseColor("#FFFFFF"));
        // The frame stroke width is converted from dp to pixels.
        paintFrame.setStrokeWidth(PublicVoids.dpToPx(ActivityMain.widgetEditFrameWidth));
    }


    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        // The frame appears in edit mode, or in modify mode when this widget allows user changes.
        if( ActivityMain.editMode || (hasModifySettings & ActivityMain.modifiedMode)){
            // Selection is matched by the view's child index in its parent, so reordering children
            // changes which view is marked.
            int selectedID=((RelativeLayout) this.getParent()).indexOfChild(this);//index of this view in the parent
            if(ActivityMain.selectedView==selectedID) paintFrame.setColor(Color.parseColor("#FF0000"));
            else paintFrame.setColor(Color.parseColor("#FFFFFF"));
            canvas.drawLine(0,0,getWidth(),0,paintFrame);
            canvas.drawLine(getWidth()-1,0,getWidth()-1,getHeight()-1,paintFrame);
            canvas.drawLine(0,getHeight()-1,getWidth()-1,getHeight()-1,paintFrame);
            canvas.drawLine(0,0,0,getHeight(),paintFrame);

        }
        // Moves the origin to the horizontal centre and half of DY below the vertical centre; with
        // the text centred on x, this makes the baseline of the drawn text.
        canvas.translate(getWidth() / 2, getHeight() / 2+DY/2);


        canvas.drawText(""+io.textValue,0,0,paintText);


    }
    /**
     * x0 and y0 store the touch-down point in view coordinates; dX and dY hold the snapped target
     * position.
     */
    private double dX,dY,x0,y0;
    private final static int MAX_CLICK_DURATION=300;
    boolean hasModifySettings=false;
    boolean clickDown=false;
    long startClickTime=0;

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if(ActivityMain.editMode){
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    // The down time serves two purposes: it holds back moves until startMoveDelay
                    // has passed, and on release it decides whether the touch counts as a tap.
                    startClickTime = Calendar.getInstance().getTimeInMillis();
                    if(!clickDown)  clickDown=true;
                    x0 = event.getX();
                    y0 = event.getY();
                    ActivityMain.setSelectedView(this);
                }break;
                case MotionEvent.ACTION_MOVE:{
                    if( (Calendar.getInstance().getTimeInMillis()-startClickTime)>startMoveDelay)  {

                        // Snaps to a quarter of the grid with a step of at least 1: with gridSize
                        // 40 the step is 10, so a target of 127.6 becomes 120.
                        int gSize = ActivityMain.gridSize/4;
                        if(gSize<1)gSize=1;
                        dX = getX() + event.getX()-x0;   dX=((int)(dX/gSize))*gSize;
                        dY = getY() + event.getY()-y0;   dY=((int)(dY/gSize))*gSize;
                        if(dX<0)dX=0;
                        // Keeps the right edge inside the parent; the vertical position is only
                        // held at zero or above.
                        if((dX+getWidth())>( (View) getParent()).getWidth()) dX= ((( (View) getParent()).getWidth()-getWidth())/gSize)*gSize;
                        if(dY<0)dY=0;
                        io.x=dX; io.y=dY;
                        this.animate().x((float) dX).y((float) dY).setDuration(0).start();
                    }
                }break;
                case MotionEvent.ACTION_UP:{
                    // The panel height is recalculated first, then the final position is stored
                    // under io.ID.
                    ActivityMain.reCalculatePanelHeight(-1);
                    ClassDatabase myDB = new ClassDatabase(context);
                    myDB.updateTextPosition(io.ID,this.getX(),this.getY());
                    long clickLength = Calendar.getInstance().getTimeInMillis() - startClickTime;
                    clickDown=false;
                    // A touch shorter than 300 ms opens the full text settings dialog.
                    if( clickLength < MAX_CLICK_DURATION) new Class_IO_settings(context).showDialog_Text_setting(this);
                }break;
            }
            // Stops the scrolling panel from taking the gesture while this view handles it.
            ActivityMain.SV_panels.requestDisallowInterceptTouchEvent(true);
            return true;
        }else if (hasModifySettings & ActivityMain.modifiedMode) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    startClickTime = Calendar.getInstance().getTimeInMillis();
                    if(!clickDown)  clickDown=true;
                    x0 = event.getX();
                }break;
                case MotionEvent.ACTION_MOVE:{

                    // in modify mode the text can only be moved horizontally
                    if( (Calendar.getInstance().getTimeInMillis() - startClickTime) > CustomView_base.startMoveDelay)  {

                        int gSize = ActivityMain.gridSize/4;
                        if(gSize<1)gSize=1;
                        dX = getX() + event.getX()-x0;   dX=((int)(dX/gSize))*gSize;
                        // In modify mode the vertical position stays where it is, so only x
                        // follows the finger.
                        dY = getY();
                        if(dX<0)dX=0;
                        if((dX+getWidth())>( (View) getParent()).getWidth()) dX= ((( (View) getParent()).getWidth()-getWidth())/gSize)*gSize;
                        io.x=dX; io.y=dY;

                        this.animate().x((float) dX).y((float) dY).setDuration(0).start();


                    }
                }break;
                case MotionEvent.ACTION_UP:{
                    ClassDatabase myDB = new ClassDatabase(context);
                    myDB.updateTextPosition(io.ID,getX(),getY() );
                    long clickLength = Calendar.getInstance().getTimeInMillis() - startClickTime;
                    clickDown=false;
                    // A short tap in modify mode opens the dialog where the user can edit only the
                    // text.
                    if( clickLength < MAX_CLICK_DURATION) showUserSettingsDialog();
                }break;
            }
            ActivityMain.SV_panels.requestDisallowInterceptTouchEvent(true);
            return true;
        }else {
            // Returning false outside both modes lets the touch pass on to the parent.
            return false;
        }

    }

    @Override
    public void lifePulse() {
    }


    @Override
    public void onDelete() {
        // The database row is deleted first, then the base cleanup runs, and finally the view is
        // removed from its parent.
        ClassDatabase myDB = new ClassDatabase(context);
        myDB.deleteText(io.ID);
        super.onDestroy();
        ((RelativeLayout) getParent()).removeView(this);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void saveToPanel(ClassDatabase myDB) {
        // Inserts a new record built from io's text, position and font values, so io and this view
        // stay unchanged.
        ClassComponentText ct= new ClassComponentText(-1,io.textValue,io.x,io.y,io.fontSize,io.fontType,io.fontColor,
                1,io.changeTextUserAllow,io.viewOrder,io.fontID);
        myDB.insertText(ct);
    }

    @Override
    public View cloneOfWidget(ClassDatabase myDB) {
        try {
            // The copy is assigned to the active panel and inserted, and a new view is built only
            // when the insert returns a positive row ID; otherwise null is returned.
            ClassComponentText textToClone = (ClassComponentText) io.clone();
            textToClone.panelID = ActivityMain.getActivePanelID();
            long ID_widgetTextAdded = myDB.insertText(textToClone);
            if (ID_widgetTextAdded > 0) {
                textToClone.ID = (int) ID_widgetTextAdded;
                return new CustomView_text(context, textToClone);
            }
        }catch (CloneNotSupportedException e){

        }
        return null;
    }


    @Override
    public void setViewOrder(int order, ClassDatabase myDB) {

        io.viewOrder=order;
        // The new order is kept in io and written to the database under the same ID.
        myDB.updateText_viewOrder(io.ID, io.viewOrder);
    }

    @Override
    public int getViewOrder() {
        return io.viewOrder;
    }

    @Override
    public boolean hasModifiedParameters() {
        return hasModifySettings;
    }

    public void showUserSettingsDialog() {
        // Returns without showing anything unless the record allows the user to change the text.
        if(!hasModifySettings) return;
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_user_settings_text);
        Window window = dialog.getWindow();
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        final EditText ET_userText = (EditText) dialog.findViewById(R.id.ET_userText);
        ImageView IV_OK = (ImageView) dialog.findViewById(R.id.IV_OK);

        ET_userText.setText(io.textValue);
        IV_OK.setOnTouchListener(PublicVoids.imageViewTouchListener);

        IV_OK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new text is saved to the database and to io, then measured with the current
                // paint to resize the view, using the same margins and minimums as setSettings.
                String newText = ET_userText.getText().toString();
                ClassDatabase myDB = new ClassDatabase(context);
                myDB.updateUserText(io.ID,newText);
                io.textValue =  newText;

                Rect bounds = new Rect();
                paintText.getTextBounds(io.textValue, 0,io.textValue.length(), bounds);
                DX=(int)(bounds.width()+0.1*bounds.width());
                DY=(int)(bounds.height()+0.3*bounds.height());

                if(DX<10)DX=10;
                if(DY<10)DY=10;


                int dxView = DX;   if(dxView<ActivityMain.minViewDX)dxView=ActivityMain.minViewDX;
                int dyView = DY;
                if(dyView<(ActivityMain.minViewDY/2))dyView=ActivityMain.minViewDY/2;
                // The same truncating 1.5 times height step as in setSettings.
                dyView*=1.5;
                RelativeLayout.LayoutParams mParams = new RelativeLayout.LayoutParams(dxView,dyView);
                setLayoutParams(mParams);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    public int getDatabaseID() {
        return io.ID;
    }

    @Override
    public void showSettingsWindow() {
        // Opens the full settings dialog for this view, the same one a short tap shows in edit
        // mode.
        Class_IO_settings iO_settings =new Class_IO_settings(context);
        iO_settings.showDialog_Text_setting(this);
    }

    @Override
    public int getType() {
        return 500;
    }
}
