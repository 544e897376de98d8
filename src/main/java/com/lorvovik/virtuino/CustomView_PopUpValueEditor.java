/*
 * Shows an on-panel placeholder for a popup editor that lets the user change a server pin as a
 * number, a text or a date/time. In edit mode the view draws a labelled frame, can be dragged and
 * saves its position, and a short tap opens its settings dialog. Outside edit mode it draws
 * nothing, and it only acts when executeEvent receives a show-popup event whose popup ID matches
 * its own. The chosen dialog reads the current pin value, scales it by io.multiplier (and for
 * dates adds the hour correction), and on confirm undoes the scaling before writing the pin back
 * through ActivityMain.
 */
package com.lorvovik.virtuino;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Calendar;

@SuppressLint("ClickableViewAccessibility")
public class CustomView_PopUpValueEditor extends CustomView_base implements View.OnClickListener {
    /**
     * Touch-down to touch-up time in milliseconds below which the gesture counts as a tap that
     * opens the settings dialog rather than a drag.
     */
    private static final int MAX_CLICK_DURATION = 300;
    public ClassComponentPopUpValueEditor io;
    ClassDatabase controller;
    Paint paintFrame;
    int textY;
    private Context context_;
    /**
     * Drawn size in pixels, taken from io.sizeX with a floor of 5; the layout size can be larger
     * because it also enforces the activity minimums.
     */
    private int DX,DY;
    /**
     * Finger position inside the view at touch-down, kept so a drag moves the view by the finger's
     * offset rather than jumping its corner to the finger.
     */
    private double x0, y0;
    private double dX,dY;
    /**
     * Hour offset from io.hourCorrection in milliseconds, added to pin values before a date is
     * shown and subtracted after one is picked.
     */
    long correction=0;
    boolean clickDown=false;
    long startClickTime=0;

    /**
     * The view registers itself as its own click listener, and it ends by calling setSettings so
     * that position, size and text metrics are ready before the first draw.
     */
    public CustomView_PopUpValueEditor(Context context, ClassComponentPopUpValueEditor io_) {
        super(context);
        super.setClickable(true);
        setOnClickListener(this);

        io=io_;
        context_=context;
        controller=ActivityMain.controller;

        // draw view frame
        paintFrame = new Paint();
        paintFrame.setColor (Color.parseColor("#FFFFFF"));
        paintFrame.setStrokeWidth (PublicVoids.dpToPx(ActivityMain.widgetEditFrameWidth));
        paintFrame.setAntiAlias(true);
        paintFrame.setTextAlign(Paint.Align.CENTER);

        setSettings();
    }


    @Override
    public void setSettings() {
        this.setX((float) io.x);
        this.setY((float) io.y);

        // The height is a third of the width, so io.sizeX of 150 gives a 150 by 50 view.
        DX=(int)io.sizeX;
        DY=(int)(io.sizeX/3);
        if (DX<5) DX=5;
        if (DY<5) DY=5;

        int ddx=DX,ddy=DY;
        if (ddx<ActivityMain.minViewDX) ddx=ActivityMain.minViewDX;
        if (ddy<ActivityMain.minViewDY) ddy=ActivityMain.minViewDY;
        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams (ddx,ddy);
        this.setLayoutParams(params1);

        // The text size is a quarter of the height, and the baseline is moved by half of ascent
        // plus descent to centre the text vertically; with DY 60 the size is 15 and the baseline
        // starts at 30 before that shift.
        int textSize=DY/4;
        paintFrame.setTextSize(textSize);
        textY=DY/2;
        float bottom = paintFrame.descent();
        float top = paintFrame.ascent();
        float totalHeight = bottom + top;
        textY-= (int)(totalHeight/2);

        // The cast truncates io.hourCorrection to whole hours before it is converted, so 2 becomes
        // 7,200,000 ms.
        correction=(long)io.hourCorrection*3600000;

        invalidate();
    }


    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn outside edit mode, so at run time the widget is invisible and only
        // reacts to events.
        if (ActivityMain.editMode) {
            if (io.type ==ClassComponentPopUpValueEditor.TYPE_VALUE) canvas.drawText("VALUE EDITOR ID=" + io.popUpID, getWidth() / 2, textY, paintFrame);
            else if (io.type ==ClassComponentPopUpValueEditor.TYPE_TEXT) canvas.drawText("TEXT EDITOR ID=" + io.popUpID, getWidth() / 2, textY, paintFrame);
            else if (io.type ==ClassComponentPopUpValueEditor.TYPE_DATE) canvas.drawText("DATE EDITOR ID=" + io.popUpID, getWidth() / 2, textY, paintFrame);

            RelativeLayout parent=(RelativeLayout) CustomView_PopUpValueEditor.this.getParent();
            // The widget counts as selected when its index among the parent's children equals
            // ActivityMain.selectedView, and the frame is then drawn red instead of white.
            int order=parent.indexOfChild(this);
            if (ActivityMain.selectedView==order)  paintFrame.setColor (Color.parseColor("#FF0000"));
            else paintFrame.setColor (Color.parseColor("#FFFFFF"));

            canvas.drawLine(0, 0, getWidth(), 0, paintFrame);
            // The right and bottom edges are drawn at width-1 and height-1 so the lines fall
            // inside the view's bounds.
            canvas.drawLine(getWidth()-1, 0, getWidth()-1, getHeight()-1, paintFrame);
            canvas.drawLine(0, getHeight()-1, getWidth()-1, getHeight()-1, paintFrame);
            canvas.drawLine(0, 0, 0, getHeight(), paintFrame);
        }
    }



    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(ActivityMain.editMode) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // The press time and finger offset are recorded and the view is marked
                    // selected, so that later MOVE and UP events can decide between a drag and a
                    // tap.
                    startClickTime = Calendar.getInstance().getTimeInMillis();
                    if (!clickDown) {
                        clickDown = true;
                    }
                    x0 = event.getX();
                    y0 = event.getY();
                    ActivityMain.setSelectedView(this);
                    break;
                case MotionEvent.ACTION_MOVE:
                    if(ActivityMain.editMode)  {
                        long clickDuration = Calendar.getInstance().getTimeInMillis() - startClickTime;
                        // The view only starts moving after startMoveDelay ms, so a quick tap does
                        // not nudge its position.
                        if (clickDuration>startMoveDelay) {
                            dX = this.getX() + event.getX() - x0;
                            dY = this.getY() + event.getY() - y0;
                            // The new position is clamped to the left and top edges, and on the
                            // right to the parent width plus one grid cell; dividing and then
                            // multiplying by gridSize snaps that right limit down to a grid
                            // multiple when integer arithmetic is used.
                            if (dX < 0)  dX = 0;
                            if (dX + getWidth() > (((View) CustomView_PopUpValueEditor.this.getParent()).getWidth() + ActivityMain.gridSize))
                                dX = ((((View) CustomView_PopUpValueEditor.this.getParent()).getWidth() + ActivityMain.gridSize) - getWidth()) / ActivityMain.gridSize * ActivityMain.gridSize;
                            if (dY < 0)  dY = 0;
                            io.x=dX;
                            io.y=dY;
                            // A zero-duration animation moves the view at once, and io.x and io.y
                            // are updated first so the model matches the view.
                            this.animate().x((float) dX).y((float) dY).setDuration(0).start();

                            invalidate();
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    // The position is stored on every release, even after a plain tap, and the
                    // panel height is recalculated so that a widget dragged lower can grow the
                    // panel.
                    ActivityMain.reCalculatePanelHeight(-1);
                    controller.updatePopUpValueEditor_position(io.ID,this.getX(),this.getY());
                    if(ActivityMain.editMode)                     {
                        long clickDuration = Calendar.getInstance().getTimeInMillis() - startClickTime;
                        clickDown = false;
                        if (clickDuration < MAX_CLICK_DURATION) {
                            Class_IO_settings window=new Class_IO_settings(context_);
                            if (io.type ==ClassComponentPopUpValueEditor.TYPE_VALUE) window.showDialogPopUpValueWindowSetting(this);
                            else if (io.type ==ClassComponentPopUpValueEditor.TYPE_TEXT) window.showDialogPopUpTextWindowSetting(this);
                            else if (io.type ==ClassComponentPopUpValueEditor.TYPE_DATE) window.showDialogPopUpDateWindowSetting(this);
                        }
                    }
                    break;
            }
            // The scrolling panel is told not to intercept the gesture, otherwise dragging a
            // widget vertically would scroll the panel instead.
            ActivityMain.SV_panels.requestDisallowInterceptTouchEvent(true);
            return true;
        }

        // Outside edit mode the touch is not consumed and falls through to other handlers.
        return false;
    }

    //-----------------------------------------------------------Base methods--------------------------------------------------------------------------
    @Override
    public void executeEvent(int eventID, int popID) {
        // Only the show-popup event aimed at this widget's popUpID opens a dialog; any other event
        // or ID is ignored.
        boolean a= ( eventID== ActivityMain.EVENT_SHOW_POPUP);
        boolean b=( popID== io.popUpID);
        if (a&b) {
            if (io.type ==ClassComponentPopUpValueEditor.TYPE_VALUE)  showEditValueDialog();
            else if (io.type ==ClassComponentPopUpValueEditor.TYPE_TEXT) showEditTextDialog();
            else if (io.type ==ClassComponentPopUpValueEditor.TYPE_DATE) showEditDateDialog();
        }
    }

    private void showEditDateDialog() {
        if (ActivityMain.getServerByID(io.serverID)==null) {
            PublicVoids.showToast(context_,getResources().getString(R.string.no_connection));
            return;
        }
        // The pin value is scaled and shifted into milliseconds; for example a pin of 3600 with
        // multiplier 1000 and a 2-hour correction gives 3,600,000 + 7,200,000 = 10,800,000.
        long val=(long) ActivityMain.getPinValue(io.serverID,io.pinMode, io.pin);
        if (val==1.0E-7) val=0;
        val=(long)((double)val*io.multiplier)+correction;

        int type=io.userTextType;
        // userTextType chooses the picker: 0, 1 and 3 use DateTimePicker modes 0, 1 and 2, and 2
        // uses the hours-minutes-seconds dialog; any other value opens nothing.
        switch (io.userTextType){
            case 0: showPicker(0, val);  break;
            case 1: showPicker(1, val);  break;
            case 2: selectTimeWithSecs(val);  break;
            case 3: showPicker(2, val); break;
        }
    }

    private void showPicker(int type, long val) {
        CustomView_dateDisplay.DateTimePicker picker = new CustomView_dateDisplay.DateTimePicker();
        picker.showDialog(context_, val, io.userValueDialogIntro, type, milliseconds -> {
            // The picked time is reversed into a pin value: 10,800,000 minus 7,200,000 is
            // 3,600,000, and divided by 1000 gives 3600; a zero multiplier skips the division.
            long value=(long)milliseconds-correction;

            if (io.multiplier!=0)value =(long)((double)value/io.multiplier);
            ActivityMain.setPinValue(io.serverID,io.pinMode, io.pin, value, value+"");
        });
    }


    public void selectTimeWithSecs(long selectedValue) {
        // Launch Time Picker Dialog
        Calendar mCalendar = Calendar.getInstance();
        // The calendar is seeded with the scaled value, so the dialog starts on that time of day
        // and the date part is kept when the picked hour, minute and second replace the time
        // fields.
        mCalendar.setTimeInMillis(selectedValue);
        mCalendar.getTimeInMillis();

        double pinValue= ActivityMain.getPinValue(io.serverID, io.pinMode, io.pin);
        int hour = mCalendar.get(Calendar.HOUR_OF_DAY);
        int minute = mCalendar.get(Calendar.MINUTE);
        int second = mCalendar.get(Calendar.SECOND);
        MyTimePickerDialog timePickerDialog = new MyTimePickerDialog(context_,
        new MyTimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hour, int minute,int sec) {
                mCalendar.set(Calendar.HOUR_OF_DAY,hour);
                mCalendar.set(Calendar.MINUTE,minute);
                mCalendar.set(Calendar.SECOND,sec);
                // The conversion back to a pin value matches showPicker: the correction is
                // subtracted and the result divided by a non-zero multiplier.
                long value=(long) mCalendar.getTimeInMillis()-correction;

                if (io.multiplier!=0)value =(long)((double)value/io.multiplier);
                ActivityMain.setPinValue(io.serverID,io.pinMode, io.pin, value, value+"");
            }
        }, hour, minute,second, true);

        timePickerDialog.setCancelable(true);
        timePickerDialog.setTitle(io.userValueDialogIntro);
        timePickerDialog.show();
    }

    private void showEditTextDialog() {
        if (ActivityMain.getServerByID(io.serverID)==null){PublicVoids.showToast(context_,getResources().getString(R.string.no_connection));return;}

        // The current text is fetched only for a pin in the range 0 to terminalsCount-1; any other
        // pin starts the editor with an empty string.
        boolean cond1=(io.pin >= 0);
        boolean cond2=(io.pin < ActivityMain.terminalsCount);
        String value="";
        if (cond1 & cond2) value= ActivityMain.getTextValue(io.pin, io.serverID);

        ClassSelectorMultipleValueEditor object=new ClassSelectorMultipleValueEditor(context_, value,io.textLength, io.userTextType, io.userValueDialogIntro,
                new ClassSelectorMultipleValueEditor.callbackInterface() {
                    @Override
                    public void onClose(String text) {
                        sendText(text,io.pin);
                    }
        });
    }


    public void showEditValueDialog() {
        if (ActivityMain.getServerByID(io.serverID)==null){PublicVoids.showToast(context_,getResources().getString(R.string.prog_no_server_connected));return;}
        // The user edits the scaled value, so with multiplier 0.1 a pin of 250 is shown as 25, and
        // choosing 30 sends 300 back with the text formatted to userValueDecimals.
        double value= ActivityMain.getPinValue(io.serverID, io.pinMode, io.pin);
        value*=io.multiplier;

        ClassSelectorValueEditor object=new ClassSelectorValueEditor(context_,io.userTextType,value, io.userValueLimitUp, io.userValueLimitDown, io.userValueStep, io.userValueDecimals, io.userValueDialogIntro,
                new ClassSelectorValueEditor.CallbackInterface() {
                            @Override
                            public void onSelect(double number) {
                                double val = number;
                                if (io.multiplier != 0) val /= io.multiplier;
                                ActivityMain.setPinValue(io.serverID, io.pinMode, io.pin, val, PublicVoids.getNumberFormat(val, io.userValueDecimals));
                            }
                        });
    }


    //------------------------------------------send data to serial device -----------------------------
    String getEncodeString(String str_){
        // Only '!' and '$' are percent-encoded here; every other character passes through
        // unchanged.
        String str=str_;
        str=str.replace("!","%21");
        str=str.replace("$","%24");
        return str;
    }

    private void sendText(String userText, int device) {
        int dev=device;
        // The cached text for the pin is cleared before the new text is sent.
        ActivityMain.setTextValue(dev, io.serverID, "");
        String s=userText;
        // Bluetooth servers get the minimal encoding, while other servers get full UTF-8 URL
        // encoding, where for example a space becomes '+'; if encoding throws, the raw text is
        // sent.
        if (io.serverType==ActivityServers.SERVER_TYPE_BLUETOOTH) s=getEncodeString(userText);
        else {
            try {   s = URLEncoder.encode(userText, "UTF-8");   } catch (UnsupportedEncodingException ignored) {  }
        }
        ActivityMain.sendCommandToArduino('T', dev, s, io.serverID);
    }



    @Override
    public void onDelete() {
        // The database row is deleted before the view is removed from its parent.
        controller.deletePopUpValueEditor(io.ID);
        ((RelativeLayout) this.getParent()).removeView(this);
    }


    @Override
    public void saveToPanel(ClassDatabase database) {
        // The stored copy is written with viewOrder -1 and the in-memory order is then restored,
        // so the widget keeps its place in the current panel.
        int oldOrder=io.viewOrder; io.viewOrder=-1;
        database.insertPopUpValueEditorValueDisplay(io);
        io.viewOrder=oldOrder;
    }

    @Override
    public View cloneOfWidget( ClassDatabase controller) {
        try {
            // The clone is attached to the active panel and only becomes a view after the insert
            // returns a positive row ID, which becomes its ID; a failed insert or clone returns
            // null.
            ClassComponentPopUpValueEditor io_=(ClassComponentPopUpValueEditor) io.clone();
            io_.panelID=ActivityMain.getActivePanelID();
            long newIndex=controller.insertPopUpValueEditorValueDisplay(io_);
            if (newIndex>0){
                io_.ID=(int)newIndex;
                CustomView_PopUpValueEditor customView=new CustomView_PopUpValueEditor(context_, io_);
                return customView;
            }
        } catch (CloneNotSupportedException ignored) {     }
        return null;
    }

    @Override
    public void setViewOrder(int order, ClassDatabase controller) {
        // The order is changed in memory and in the database together, so the two stay in step.
        io.viewOrder=order;
        controller.updatePopUpValueEditor_viewOrder(io.ID,io.viewOrder);
    }

    @Override
    public int getViewOrder() {
        return io.viewOrder;
    }

    @Override
    public void onConnect() {
        super.onConnect();
    }

    @Override
    public int getDatabaseID() {
        return io.ID;
    }

    @Override
    public void showSettingsWindow() {
        Class_IO_settings object=new Class_IO_settings(context_);
        if (io.type ==ClassComponentPopUpValueEditor.TYPE_VALUE)  object.showDialogPopUpValueWindowSetting(CustomView_PopUpValueEditor.this);
        else if (io.type ==ClassComponentPopUpValueEditor.TYPE_TEXT) object.showDialogPopUpTextWindowSetting(CustomView_PopUpValueEditor.this);
        else if (io.type ==ClassComponentPopUpValueEditor.TYPE_DATE) object.showDialogPopUpDateWindowSetting(CustomView_PopUpValueEditor.this);
    }

    @Override
    public int getType() {
        return 3400;
    }

    @Override
    public void lifePulse() {
    }
}
