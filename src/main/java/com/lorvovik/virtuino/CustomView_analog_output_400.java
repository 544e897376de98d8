/*
 * Shows one analog output value as an interactive widget and lets the user change it, in one of
 * three shapes chosen by io.type: 0 a vertical regulator with a sliding knob, optional scale and
 * LED column, 1 a horizontal slider, 2 a rotary knob. setSettings reads the
 * ClassComponentAnalogOutput record. It picks and scales bitmaps for the border style, derives all
 * geometry from io.sizeX and prebuilds a static background with getbackground. onDraw then paints
 * only the value-dependent parts over that background. Touches in edit mode move the view on a
 * grid and persist its position. Otherwise they change analogValue and push it through
 * sendCommand. lifePulse pulls the pin value back from ActivityMain, and getInfoCommand supplies
 * the read request, which for PWM pins is sent once per connection.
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
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;

@SuppressLint("ClickableViewAccessibility")
public class CustomView_analog_output_400 extends  CustomView_base implements View.OnClickListener{

    /**
     * Longest press, in milliseconds, that an edit-mode ACTION_UP still treats as a tap and
     * answers by opening the settings dialog instead of ending a drag.
     */
    private static final int MAX_CLICK_DURATION = 300;
    /**
     * paint draws the value text, paintFrame the border bitmap and edit frame, and paintLaser the
     * filled bar or knob arc. All three are created in getbackground, so onDraw relies on
     * setSettings having run first.
     */
    Paint paint,paintFrame,paintLaser;
    /**
     * Square centred on the origin, 0.75*DX wide, used for the knob arc after onDraw has moved the
     * canvas origin to the view centre.
     */
    RectF laserRect;
    /**
     * x_scale is where regulator tick marks start horizontally; scaleWidth is the slider travel
     * length and scaleHeight the regulator travel height, both in pixels.
     */
    private double x_scale,scaleWidth,scaleHeight;
    /**
     * Pixel edges of the coloured value bar: left/right for the regulator's vertical bar,
     * top/bottom for the slider's horizontal bar.
     */
    private int xlaserRight,xLaserLeft,yLaserTop,yLaserBottom;
    /**
     * x_scale_start is the left end of slider travel (the startValue position); y_scale_start and
     * y_scale_end are the top (endValue) and bottom (startValue) of regulator travel.
     */
    private double x_scale_start,y_scale_start,y_scale_end;
    /**
     * Anchor of the value text; for the knob it is relative to the view centre because onDraw
     * translates before drawing it.
     */
    double textXpos,textYpos;
    double x_scale_text;
    private double valueTextSize;
    /**
     * Sign of the last rotation step (-1 or 1, 0 before any move); a knob step only changes the
     * value when it has the same sign as the previous one.
     */
    private int goniaContol=0;
    /**
     * Touch angle at the previous knob event, in radians mapped into 0..2π with 0 pointing
     * straight down and growing counterclockwise.
     */
    private double start_angle;
    /**
     * Top-left corner of the knob bitmap; onDraw recomputes the moving coordinate from analogValue
     * on every frame.
     */
    private double x_master, y_master;
    private int laserCorrection;

    /**
     * Size of the knob bitmap in pixels; kept at least 1 because the bitmap is scaled to it.
     */
    private double dy_master,dx_master;
    /**
     * x0/y0 are the touch-down point in view coordinates; dX/dY are the snapped target position of
     * the view during an edit-mode drag.
     */
    private double x0,y0,dX,dY;

    /**
     * Each colour set is indexed the same way: [0] value text, [1] value bar or arc, [2] minor
     * ticks, [3] middle ticks, [4] major ticks, [5] scale labels. setSettings picks one set per
     * io.border.
     */
    private String[] colorSet0={"#000000","#FF4000","#424242","#1C1C1C","#000000","#000000"};
    private String[] colorSet1 ={"#CED8F6","#FF4000","#BCCBF0","#FFFFFF","#CED8F6","#CED8F6"};
    private String[] colorSet2 ={"#CED8F6","#36BAFC","#BCCBF0","#FFFFFF","#CED8F6","#CED8F6"};
    private String[] colorSet3 ={"#CEF6CE","#00FF00","#BCCBF0","#FFFFFF","#CEF6CE","#CEF6CE"};
    private String[] colorSet4 ={"#F8ECE0","#FF4000","#BCCBF0","#FFFFFF","#F8ECE0","#F8ECE0"};
    private String[] colorSet=colorSet0;
    /**
     * Text colour for the knob type, indexed directly by io.border, so it holds one entry for each
     * border value 0..5.
     */
    String[] volumeTextColor={"#0B0B3B","#0B0B3B","#0B0B3B","#0A2A0A","#3B0B0B","#0B0B3B"};

    /**
     * Current value in user units. onDraw clamps it into startValue..endValue before drawing, and
     * that clamped value is what later sends start from.
     */
    private double  analogValue=0;

    /**
     * Set by setSettings when the layout size had to be raised to ActivityMain's minimum view
     * size.
     */
    boolean drawFrame=false;

    double setValueArea_Y=0;
    int regulatorType=0;
    /**
     * Server type from the database; only Bluetooth and emulator servers receive values
     * continuously while the finger moves.
     */
    int servertype=0;
    /**
     * True while a drag is changing the value; lifePulse skips polling then so incoming pin values
     * do not fight the finger.
     */
    private boolean moveMaster=false;

    /**
     * x0_master/y0_master hold the knob position at touch-down so a drag adds the finger offset to
     * it. valueRange is endValue-startValue and stays 255 until setSettings runs.
     */
    private double x0_master,y0_master,valueRange=255;
    /**
     * Size (effeDX, effeDY) and offset (effeX, effeY) of one LED-segment bitmap; the regulator and
     * the knob each set their own values.
     */
    int effeDY,effeDX,effeY,effeX;
    /**
     * Re-armed by onConnect and cleared by getInfoCommand in PWM mode, so a PWM pin is read only
     * once per connection.
     */
    boolean readPWM=true;


    private Bitmap bitmapNeedle,bitmapEffeON,bitmapEffeOFF,bmpBorder;
    Canvas c;
    String symbolText="";
    /**
     * When true, the LED segments and knob arc are not drawn and the regulator uses its narrower
     * "mini" frame bitmaps.
     */
    boolean hideEffe=true;
    /**
     * True when io.convert is 1; together with pinMode 500 it makes every send scale the value
     * into 0..255 first.
     */
    boolean autoConvert=false;
    /**
     * Read request for this pin, filled by onConnect; while it is empty getInfoCommand returns
     * null.
     */
    String infoCommand="";
    private Context context_;
    public ClassComponentAnalogOutput io;
    /**
     * Only positions the view at io.x, io.y and registers the click listener. Unlike the
     * two-argument constructor it neither stores io and the context nor calls setSettings, so no
     * bitmaps or layout size are prepared.
     */
    public CustomView_analog_output_400(Context context, AttributeSet attrs,ClassComponentAnalogOutput io){
        super(context, attrs);
        super.setClickable(true);
        setOnClickListener(this);
        setX((float) io.x);
        setY((float) io.y);
    }
    /**
     * clickDown marks an edit-mode press in progress. startClickTime is the press time, and in run
     * mode it is also the time of the last live send, used for throttling.
     */
    boolean clickDown=false;
    long startClickTime=0;
    private Bitmap bmpBackground;
    /**
     * Drawing size of the widget in pixels; the layout size may be larger because it is raised to
     * ActivityMain's minimum.
     */
    private int DX,DY;
    /**
     * Main constructor. The no-server icon is decoded before setSettings because setSettings
     * rescales that bitmap to the widget size.
     */
    public CustomView_analog_output_400(Context context,ClassComponentAnalogOutput io){
        super(context);
        super.setClickable(true);
        setOnClickListener(this);
        this.context_ = context;
        this.io=io;
        bitmap_no_server = BitmapFactory.decodeResource(this.context_.getResources(), R.drawable.icon_server_error);
        setSettings();
    }
private Bitmap bitmap_no_server;
    @Override
    public void setSettings(){
        setX((float) io.x);
        setY((float) io.y);
        Resources res=getResources();
        if(io.convert==1) autoConvert=true;  else autoConvert=false;
        if(io.hideEffe==1) hideEffe=true;  else hideEffe=false;
        // Used to turn a value into a position; a zero range (startValue equal to endValue) would
        // make those divisions produce non-finite results.
        valueRange=io.endValue-io.startValue;

        // Cleared first so that a type or border value not handled below leaves no border. The
        // other bitmaps keep whatever a previous call loaded.
        bmpBorder=null;
       // Border style 0..5 selects the colour set and the drawables. Each decode sits in its own
       // try so an OutOfMemoryError only nulls that bitmap, and the later null checks skip scaling
       // and drawing it.
       switch (io.border) {
        case 0:
            colorSet=colorSet0;
            if (io.type == 1) {//slider
                try {bitmapNeedle = BitmapFactory.decodeResource(res, R.drawable.icon_ao_button_hor_0); } catch (OutOfMemoryError e) {bitmapNeedle = null;}
                if(io.hideText==1){
                    try {bmpBorder = BitmapFactory.decodeResource(res, R.drawable.icon_ao_slider_hor_0_no_text); } catch (OutOfMemoryError e) {bmpBorder = null;}
                }else{
                    try {bmpBorder = BitmapFactory.decodeResource(res, R.drawable.icon_ao_slider_hor_0); } catch (OutOfMemoryError e) {bmpBorder = null;}
                }
            } else  if (io.type == 0) {//regulator
                try {bitmapNeedle = BitmapFactory.decodeResource(res, R.drawable.icon_ao_button_0); } catch (OutOfMemoryError e) {bitmapNeedle = null;}
                try {bitmapEffeON = BitmapFactory.decodeResource(res, R.drawable.regulator_effe_on_0); } catch (OutOfMemoryError e) {bitmapEffeON = null;}
                try {bitmapEffeOFF = BitmapFactory.decodeResource(res, R.drawable.regulator_effe_off); } catch (OutOfMemoryError e) {bitmapEffeOFF = null;}
                // Regulator frames come in eight variants: with or without a printed scale, with
                // or without the value text, and full width or "mini" when the LED column is
                // hidden (hideEffe).
                if (io.showScale == 1) {
                    if (io.hideText == 1) {
                        if(!hideEffe) {
                            try {bmpBorder = BitmapFactory.decodeResource(res, R.drawable.icon_ao_slider_scale_ver_0_no_text); } catch (OutOfMemoryError e) {bmpBorder = null;}
                        }else{
                            try {bmpBorder = BitmapFactory.decodeResource(res, R.drawable.icon_ao_slider_scale_ver_0_mini_no_text); } catch (OutOfMemoryError e) {bmpBorder = null;}
                        }
                    } else {
                        if(!hideEffe) {
                            try {bmpBorder = BitmapFactory.decodeResource(res, R.drawable.icon_ao_slider_scale_ver_0); } catch (OutOfMemoryError e) {bmpBorder = null;}
                        }else{
                            try {bmpBorder = BitmapFactory.decodeResource(res, R.drawable.icon_ao_slider_scale_ver_0_mini_with_text); } catch (OutOfMemoryError e) {bmpBorder = null;}
                        }
                    }
                } else {
                    if (io.hideText == 1) {
                        if(!hideEffe) {
                            try {bmpBorder = BitmapFactory.decodeResource(res, R.drawable.icon_ao_slider_ver_0_no_text); } catch (OutOfMemoryError e) {bmpBorder = null;}
                        }else{
                            try {bmpBorder = BitmapFactory.decodeResource(res, R.drawable.icon_ao_slider_ver_0_mini_no_text); } catch (OutOfMemoryError e) {bmpBorder = null;}
                        }
                    } else {
                        if(!hideEffe) {
                            try {bmpBorder = BitmapFactory.decodeResource(res, R.drawable.icon_ao_slider_ver_0); } catch (OutOfMemoryError e) {bmpBorder = null;}
                        }else{
                            try {bmpBorder = BitmapFactory.decodeResource(res, R.drawable.icon_ao_slider_ver_0_mini_with_text); } catch (OutOfMemoryError e) {bmpBorder = null;}
                        }
                    }
                }
            }else if (io.type == 2) {
                try {bitmapNeedle = BitmapFactory.decodeResource(res, R.drawable.volume_button_gray_dark); } catch (OutOfMemoryError e) {bitmapNeedle = null;}
                try {bmpBorder = BitmapFactory.decodeResource(res, R.drawable.volume_frame_gray); } catch (OutOfMemoryError e) {bmpBorder = null;}
                try {bitmapEffeON = BitmapFactory.decodeResource(res, R.drawable.volume_effe_on_0); } catch (OutOfMemoryError e) {bitmapEffeON = null;}
                try {bitmapEffeOFF = BitmapFactory.decodeResource(res, R.drawable.volume_effe_off_0); } catch (OutOfMemoryError e) {bitmapEffeOFF = null;}

            }
            break;

        case 1://1
            colorSet=colorSet1;
            if (io.type == 1) {//slider
                try {bitmapNeedle = BitmapFactory.decodeResource(res, R.drawable.icon_ao_button_hor_1); } catch (OutOfMemoryError e) {bitmapNeedle = null;}
                if(io.hideText==1){
                    try {bmpBorder = BitmapFactory.decodeResource(res, R.drawable.icon_ao_slider_hor_1_no_text); } catch (OutOfMemoryError e) {bmpBorder = null;}
                }else{
                    try {bmpBorder = BitmapFactory.decodeResource(res, R.drawable.icon_ao_slider_hor_1); } catch (OutOfMemoryError e) {bmpBorder = null;}
                }
            } else  if (io.type == 0) {//regulator
                try {bitmapNeedle = BitmapFactory.decodeResource(res, R.drawable.icon_ao_button_1); } catch (OutOfMemoryError e) {bitmapNeedle = null;}
                try {bitmapEffeON = BitmapFactory.decodeResource(res, R.drawable.regulator_effe_on_1); } catch (OutOfMemoryError e) {bitmapEffeON = null;}
                try {bitmapEffeOFF = BitmapFactory.decodeResource(res, R.drawable.regulator_effe_off); } catch (OutOfMemoryError e) {bitmapEffeOFF = null;}
                if (io.showScale == 1) {
                    if (io.hideText == 1) {
                        if(!hideEffe) {
                            try {bmpBorder = BitmapFactory.decodeResource(res, R.drawable.icon_ao_slider_scale_ver_1_no_text); } catch (OutOfMemoryError e) {bmpBorder = null;}
                        }else{
                            try {bmpBorder = BitmapFactory.decodeResource(res, R.drawable.icon_ao_slider_scale_ver_1_mini_no_text); } catch (OutOfMemoryError e) {bmpBorder = null;}
                        }
                    } else {
                        if(!hideEffe) {
                            try {bmpBorder = BitmapFactory.decodeResource(res, R.drawable.icon_ao_slider_scale_ver_1); } catch (OutOfMemoryError e) {bmpBorder = null;}
                        }else{
                            try {bmpBorder = BitmapFactory.decodeResource(res, R.drawable.icon_ao_slider_scale_ver_1_mini_with_text); } catch (OutOfMemoryError e) {bmpBorder = null;}
                        }
                    }
                } else {
                    if (io.hideText == 1) {
                        if(!hideEffe) {
                            try {bmpBorder = BitmapFactory.decodeResource(res, R.drawable.icon_ao_slider_ver_1_no_text); } catch (OutOfMemoryError e) {bmpBorder = null;}
                        }else{
                            try {bmpBorder = BitmapFactory.decodeResource(res, R.drawable.icon_ao_slider_ver_1_mini_no_text); } catch (OutOfMemoryError e) {bmpBorder = null;}
                        }
                    } else {
                        if(!hideEffe) {
                            try {bmpBorder = BitmapFactory.decodeResource(res, R.drawable.icon_ao_slider_ver_1); } catch (OutOfMemoryError e) {bmpBorder = null;}
                        }else{
                            try {bmpBorder = BitmapFactory.decodeResource(res, R.drawable.icon_ao_slider_ver_1_mini_with_text); } catch (OutOfMemoryError e) {bmpBorder = null;}
                        }
                    }
                }
            }else if (io.type == 2) {
                try {bitmapNeedle = BitmapFactory.decodeResource(res, R.drawable.volume_button_gray_dark); } catch (OutOfMemoryError e) {bitmapNeedle = null;}
                try {bmpBorder = BitmapFactory.decodeResource(res, R.drawable.volume_frame_gray_dark); } catch (OutOfMemoryError e) {bmpBorder = null;}
                try {bitmapEffeON = BitmapFactory.decodeResource(res, R.drawable.volume_effe_on_0); } catch (OutOfMemoryError e) {bitmapEffeON = null;}
                try {bitmapEffeOFF = BitmapFactory.decodeResource(res, R.drawable.volume_effe_off_0); } catch (OutOfMemoryError e) {bitmapEffeOFF = null;}

            }
            break;

        case 2: //2
            colorSet=colorSet2;
            if (io.type == 1) {//slider
                try {bitmapNeedle = BitmapFactory.decodeResource(res, R.drawable.icon_ao_button_hor_2); } catch (OutOfMemoryError e) {bitmapNeedle = null;}
                if(io.hideText==1){
                    try {bmpBorder = BitmapFactory.decodeResource(res, R.drawable.icon_ao_slider_hor_2_no_text); } catch (OutOfMemoryError e) {bmpBorder = null;}
                }else{
                    try {bmpBorder = BitmapFactory.decodeResource(res, R.drawable.icon_ao_slider_hor_2); } catch (OutOfMemoryError e) {bmpBorder = null;}
                }
            } else  if (io.type == 0) {//regulator
                try {bitmapNeedle = BitmapFactory.decodeResource(res, R.drawable.icon_ao_button_2); } catch (OutOfMemoryError e) {bitmapNeedle = null;}
                try {bitmapEffeON = BitmapFactory.decodeResource(res, R.drawable.regulator_effe_on_2); } catch (OutOfMemoryError e) {bitmapEffeON = null;}
                try {bitmapEffeOFF = BitmapFactory.decodeResource(res, R.drawable.regulator_effe_off); } catch (OutOfMemoryError e) {bitmapEffeOFF = null;}
                if (io.showScale == 1) {
                    if (io.hideText == 1) {
                        if(!hideEffe) {
                            try {bmpBorder = BitmapFactory.decodeResource(res, R.drawable.icon_ao_slider_scale_ver_2_no_text); } catch (OutOfMemoryError e) {bmpBorder = null;}
                        }else{
                            try {bmpBorder = BitmapFactory.decodeResource(res, R.drawable.icon_ao_slider_scale_ver_2_mini_no_text); } catch (OutOfMemoryError e) {bmpBorder = null;}
                        }
                    } else {
                        if(!hideEffe) {
                            try {bmpBorder = BitmapFactory.decodeResource(res, R.drawable.icon_ao_slider_scale_ver_2); } catch (OutOfMemoryError e) {bmpBorder = null;}
                        }else{
                            try {bmpBorder = BitmapFactory.decodeResource(res, R.drawable.icon_ao_slider_scale_ver_2_mini_with_text); } catch (OutOfMemoryError e) {bmpBorder = null;}
                        }
                    }
                } else {
                    if (io.hideText == 1) {
                        if(!hideEffe) {
                            try {bmpBorder = BitmapFactory.decodeResource(res, R.drawable.icon_ao_slider_ver_2_no_text); } catch (OutOfMemoryError e) {bmpBorder = null;}
                        }else{
                            try {bmpBorder = BitmapFactory.decodeResource(res, R.drawable.icon_ao_slider_ver_2_mini_no_text); } catch (OutOfMemoryError e) {bmpBorder = null;}
                        }
                    } else {
                        if(!hideEffe) {
                            try {bmpBorder = BitmapFactory.decodeResource(res, R.drawable.icon_ao_slider_ver_2); } catch (OutOfMemoryError e) {bmpBorder = null;}
                        }else{
                            try {bmpBorder = BitmapFactory.decodeResource(res, R.drawable.icon_ao_slider_ver_2_mini_with_text); } catch (OutOfMemoryError e) {bmpBorder = null;}
                        }
                    }
                }
            }else if (io.type == 2) {
                try {bitmapNeedle = BitmapFactory.decodeResource(res, R.drawable.volume_button_blue); } catch (OutOfMemoryError e) {bitmapNeedle = null;}
                try {bmpBorder = BitmapFactory.decodeResource(res, R.drawable.volume_frame_blue); } catch (OutOfMemoryError e) {bmpBorder = null;}
                try {bitmapEffeON = BitmapFactory.decodeResource(res, R.drawable.volume_effe_on_2); } catch (OutOfMemoryError e) {bitmapEffeON = null;}
                try {bitmapEffeOFF = BitmapFactory.decodeResource(res, R.drawable.volume_effe_off_0); } catch (OutOfMemoryError e) {bitmapEffeOFF = null;}

            }
            break;

        case 3://3
            colorSet=colorSet3;
            if (io.type == 1) {//slider
                try {bitmapNeedle = BitmapFactory.decodeResource(res, R.drawable.icon_ao_button_hor_3); } catch (OutOfMemoryError e) {bitmapNeedle = null;}
                if(io.hideText==1){
                    try {bmpBorder = BitmapFactory.decodeResource(res, R.drawable.icon_ao_slider_hor_3_no_text); } catch (OutOfMemoryError e) {bmpBorder = null;}
                }else{
                    try {bmpBorder = BitmapFactory.decodeResource(res, R.drawable.icon_ao_slider_hor_3); } catch (OutOfMemoryError e) {bmpBorder = null;}
                }
            } else  if (io.type == 0) {//regulator
                try {bitmapNeedle = BitmapFactory.decodeResource(res, R.drawable.icon_ao_button_3); } catch (OutOfMemoryError e) {bitmapNeedle = null;}
                try {bitmapEffeON = BitmapFactory.decodeResource(res, R.drawable.regulator_effe_on_3); } catch (OutOfMemoryError e) {bitmapEffeON = null;}
                try {bitmapEffeOFF = BitmapFactory.decodeResource(res, R.drawable.regulator_effe_off); } catch (OutOfMemoryError e) {bitmapEffeOFF = null;}
                if (io.showScale == 1) {
                    if (io.hideText == 1) {
                        if(!hideEffe) {
                            try {bmpBorder = BitmapFactory.decodeResource(res, R.drawable.icon_ao_slider_scale_ver_3_no_text); } catch (OutOfMemoryError e) {bmpBorder = null;}
                        }else{
                            try {bmpBorder = BitmapFactory.decodeResource(res, R.drawable.icon_ao_slider_scale_ver_3_mini_no_text); } catch (OutOfMemoryError e) {bmpBorder = null;}
                        }
                    } else {
                        if(!hideEffe) {
                            try {bmpBorder = BitmapFactory.decodeResource(res, R.drawable.icon_ao_slider_scale_ver_3); } catch (OutOfMemoryError e) {bmpBorder = null;}
                        }else{
                            try {bmpBorder = BitmapFactory.decodeResource(res, R.drawable.icon_ao_slider_scale_ver_3_mini_with_text); } catch (OutOfMemoryError e) {bmpBorder = null;}
                        }
                    }
                } else {
                    if (io.hideText == 1) {
                        if(!hideEffe) {
                            try {bmpBorder = BitmapFactory.decodeResource(res, R.drawable.icon_ao_slider_ver_3_no_text); } catch (OutOfMemoryError e) {bmpBorder = null;}
                        }else{
                            try {bmpBorder = BitmapFactory.decodeResource(res, R.drawable.icon_ao_slider_ver_3_mini_no_text); } catch (OutOfMemoryError e) {bmpBorder = null;}
                        }
                    } else {
                        if(!hideEffe) {
                            try {bmpBorder = BitmapFactory.decodeResource(res, R.drawable.icon_ao_slider_ver_3); } catch (OutOfMemoryError e) {bmpBorder = null;}
                        }else{
                            try {bmpBorder = BitmapFactory.decodeResource(res, R.drawable.icon_ao_slider_ver_3_mini_with_text); } catch (OutOfMemoryError e) {bmpBorder = null;}
                        }
                    }
                }
            }else if (io.type == 2) {
                try {bitmapNeedle = BitmapFactory.decodeResource(res, R.drawable.volume_button_green); } catch (OutOfMemoryError e) {bitmapNeedle = null;}
                try {bmpBorder = BitmapFactory.decodeResource(res, R.drawable.volume_frame_green); } catch (OutOfMemoryError e) {bmpBorder = null;}
                try {bitmapEffeON = BitmapFactory.decodeResource(res, R.drawable.volume_effe_on_3); } catch (OutOfMemoryError e) {bitmapEffeON = null;}
                try {bitmapEffeOFF = BitmapFactory.decodeResource(res, R.drawable.volume_effe_off_0); } catch (OutOfMemoryError e) {bitmapEffeOFF = null;}

            }
            break;

        case 4://4
            colorSet=colorSet4;
            if (io.type == 1) {//slider
                try {bitmapNeedle = BitmapFactory.decodeResource(res, R.drawable.icon_ao_button_hor_4); } catch (OutOfMemoryError e) {bitmapNeedle = null;}
                if(io.hideText==1){
                    try {bmpBorder = BitmapFactory.decodeResource(res, R.drawable.icon_ao_slider_hor_4_no_text); } catch (OutOfMemoryError e) {bmpBorder = null;}
                }else{
                    try {bmpBorder = BitmapFactory.decodeResource(res, R.drawable.icon_ao_slider_hor_4); } catch (OutOfMemoryError e) {bmpBorder = null;}
                }
            } else  if (io.type == 0) {//regulator
                try {bitmapNeedle = BitmapFactory.decodeResource(res, R.drawable.icon_ao_button_4); } catch (OutOfMemoryError e) {bitmapNeedle = null;}
                try {bitmapEffeON = BitmapFactory.decodeResource(res, R.drawable.regulator_effe_on_4); } catch (OutOfMemoryError e) {bitmapEffeON = null;}
                try {bitmapEffeOFF = BitmapFactory.decodeResource(res, R.drawable.regulator_effe_off); } catch (OutOfMemoryError e) {bitmapEffeOFF = null;}
                if (io.showScale == 1) {
                    if (io.hideText == 1) {
                        if(!hideEffe) {
                            try {bmpBorder = BitmapFactory.decodeResource(res, R.drawable.icon_ao_slider_scale_ver_4_no_text); } catch (OutOfMemoryError e) {bmpBorder = null;}
                        }else{
                            try {bmpBorder = BitmapFactory.decodeResource(res, R.drawable.icon_ao_slider_scale_ver_4_mini_no_text); } catch (OutOfMemoryError e) {bmpBorder = null;}
                        }
                    } else {
                        if(!hideEffe) {
                            try {bmpBorder = BitmapFactory.decodeResource(res, R.drawable.icon_ao_slider_scale_ver_4); } catch (OutOfMemoryError e) {bmpBorder = null;}
                        }else{
                            try {bmpBorder = BitmapFactory.decodeResource(res, R.drawable.icon_ao_slider_scale_ver_4_mini_with_text); } catch (OutOfMemoryError e) {bmpBorder = null;}
                        }
                    }
                } else {
                    if (io.hideText == 1) {
                        if(!hideEffe) {
                            try {bmpBorder = BitmapFactory.decodeResource(res, R.drawable.icon_ao_slider_ver_4_no_text); } catch (OutOfMemoryError e) {bmpBorder = null;}
                        }else{
                            try {bmpBorder = BitmapFactory.decodeResource(res, R.drawable.icon_ao_slider_ver_4_mini_no_text); } catch (OutOfMemoryError e) {bmpBorder = null;}
                        }
                    } else {
                        if(!hideEffe) {
                            try {bmpBorder = BitmapFactory.decodeResource(res, R.drawable.icon_ao_slider_ver_4); } catch (OutOfMemoryError e) {bmpBorder = null;}
                        }else{
                            try {bmpBorder = BitmapFactory.decodeResource(res, R.drawable.icon_ao_slider_ver_4_mini_with_text); } catch (OutOfMemoryError e) {bmpBorder = null;}
                        }
                    }
                }
            }
            else if (io.type == 2) {
                bitmapNeedle = BitmapFactory.decodeResource(res, R.drawable.volume_button_red);
                bmpBorder = BitmapFactory.decodeResource(res, R.drawable.volume_frame_red);
                bitmapEffeON = BitmapFactory.decodeResource(res, R.drawable.volume_effe_on_4);
                bitmapEffeOFF = BitmapFactory.decodeResource(res, R.drawable.volume_effe_off_0);

                try {bitmapNeedle = BitmapFactory.decodeResource(res, R.drawable.volume_button_red); } catch (OutOfMemoryError e) {bitmapNeedle = null;}
                try {bmpBorder = BitmapFactory.decodeResource(res, R.drawable.volume_frame_red); } catch (OutOfMemoryError e) {bmpBorder = null;}
                try {bitmapEffeON = BitmapFactory.decodeResource(res, R.drawable.volume_effe_on_4); } catch (OutOfMemoryError e) {bitmapEffeON = null;}
                try {bitmapEffeOFF = BitmapFactory.decodeResource(res, R.drawable.volume_effe_off_0); } catch (OutOfMemoryError e) {bitmapEffeOFF = null;}

            }
            break;

        case 5://5
            // Style 5 reuses colour set 2 and the style-2 knob and LED bitmaps, with its own
            // "clear" frames.
            colorSet=colorSet2;
            if (io.type == 1) {//slider
                try {bitmapNeedle = BitmapFactory.decodeResource(res, R.drawable.icon_ao_button_hor_2); } catch (OutOfMemoryError e) {bitmapNeedle = null;}
                if(io.hideText==1){
                    try {bmpBorder = BitmapFactory.decodeResource(res, R.drawable.icon_ao_slider_hor_5_no_text); } catch (OutOfMemoryError e) {bmpBorder = null;}
                }else{
                    try {bmpBorder = BitmapFactory.decodeResource(res, R.drawable.icon_ao_slider_hor_5_old_no_text); } catch (OutOfMemoryError e) {bmpBorder = null;}
                }
            } else  if (io.type == 0) {//regulator
                try {bitmapNeedle = BitmapFactory.decodeResource(res, R.drawable.icon_ao_button_2); } catch (OutOfMemoryError e) {bitmapNeedle = null;}
                try {bitmapEffeON = BitmapFactory.decodeResource(res, R.drawable.regulator_effe_on_2); } catch (OutOfMemoryError e) {bitmapEffeON = null;}
                try {bitmapEffeOFF = BitmapFactory.decodeResource(res, R.drawable.regulator_effe_off); } catch (OutOfMemoryError e) {bitmapEffeOFF = null;}
                if (io.showScale == 1) {
                    if (io.hideText == 1) {
                        if(!hideEffe) {
                            try {bmpBorder = BitmapFactory.decodeResource(res, R.drawable.icon_ao_slider_scale_ver_clear_no_text); } catch (OutOfMemoryError e) {bmpBorder = null;}
                        }else{
                            try {bmpBorder = BitmapFactory.decodeResource(res, R.drawable.icon_ao_slider_scale_ver_clear_mini_no_text); } catch (OutOfMemoryError e) {bmpBorder = null;}
                        }
                    } else {
                        if(!hideEffe) {
                            try {bmpBorder = BitmapFactory.decodeResource(res, R.drawable.icon_ao_slider_scale_ver_clear); } catch (OutOfMemoryError e) {bmpBorder = null;}
                        }else{
                            try {bmpBorder = BitmapFactory.decodeResource(res, R.drawable.icon_ao_slider_scale_ver_clear_mini_with_text); } catch (OutOfMemoryError e) {bmpBorder = null;}
                        }
                    }
                } else {
                    if (io.hideText == 1) {
                        if(!hideEffe) {
                            try {bmpBorder = BitmapFactory.decodeResource(res, R.drawable.icon_ao_slider_ver_clear_no_text); } catch (OutOfMemoryError e) {bmpBorder = null;}
                        }else{
                            try {bmpBorder = BitmapFactory.decodeResource(res, R.drawable.icon_ao_slider_ver_clear_mini_no_text); } catch (OutOfMemoryError e) {bmpBorder = null;}
                        }
                    } else {
                        if(!hideEffe) {
                            try {bmpBorder = BitmapFactory.decodeResource(res, R.drawable.icon_ao_slider_ver_clear); } catch (OutOfMemoryError e) {bmpBorder = null;}
                        }else{
                            try {bmpBorder = BitmapFactory.decodeResource(res, R.drawable.icon_ao_slider_ver_clear_mini_with_text); } catch (OutOfMemoryError e) {bmpBorder = null;}
                        }
                    }
                }
            }
            else if (io.type == 2) {
                try {bitmapNeedle = BitmapFactory.decodeResource(res, R.drawable.volume_button_gray_dark); } catch (OutOfMemoryError e) {bitmapNeedle = null;}
                try {bmpBorder = BitmapFactory.decodeResource(res, R.drawable.volume_frame_clear); } catch (OutOfMemoryError e) {bmpBorder = null;}
                try {bitmapEffeON = BitmapFactory.decodeResource(res, R.drawable.volume_effe_on_0); } catch (OutOfMemoryError e) {bitmapEffeON = null;}
                try {bitmapEffeOFF = BitmapFactory.decodeResource(res, R.drawable.volume_effe_off_0); } catch (OutOfMemoryError e) {bitmapEffeOFF = null;}
            }
            break;
        }


        // Looked up on every setSettings call so a changed server assignment takes effect for live
        // sending.
        servertype=new ClassDatabase(context_).getServerType(io.serverID);
        // Regulator geometry, all proportional to io.sizeX, which is used as the height DY with a
        // floor of 100. Example sizeX 300: DY 300, knob 50x50, x_master 300*0.186-25=30.8, x_scale
        // 84, DX (int)(300/3.333)=90, bar x 52..58, labels at x 108.
        if(io.type==0) { //regulator-------------------------------
            DY = io.sizeX;
            if(DY<100) DY=100;
            int dx=DY;
            dx_master = (int) dx / 6;
            x_master = (double) dx * 0.186 - dx_master / 2f;
            x_scale = (double) dx * 0.28;
            DX = (int) (dx / 3.333);
            xLaserLeft = (int) ((double) dx * 0.186 - (0.01*dx));
            xlaserRight = (int) ((double) dx * 0.186 + (0.01*dx));
            x_scale_text = (double) dx * 0.36;

            // Without the LED column the knob, bar and scale move left, e.g. DY 300 gives x_master
            // 34.5-25=9.5 and DX (int)(300/4.31)=69, or 147 with a scale.
            if (hideEffe){
                DX = (int) (dx / 4.31);
                if(io.showScale==1) DX = (int) (DY * 0.49);

                int dy=DY;
                x_master = (double) dy * 0.115 - dx_master / 2f;
                x_scale = (double) dy * 0.21;
                xLaserLeft = (int) ((double) dy * 0.115 - (0.01*dy));
                xlaserRight = (int) ((double) dy * 0.115 + (0.01*dy));
                x_scale_text = (double) dy * 0.29;

            }else {
                if(io.showScale==1) DX = (int) (DY * 0.552);
            }

            dy_master =dx_master;

            // Hiding the text gives its space to the travel. For DY 300: scale 36..264 (height
            // 228) instead of 57..267 (height 210).
            if (io.hideText == 1) {
                scaleHeight = (double) DY * 0.76;
                y_scale_start = (double) DY * 0.12;
            }
            else {
                scaleHeight = (double) DY * 0.70;
                y_scale_start = (double) DY * 0.19;
            }
            y_scale_end = scaleHeight + y_scale_start;
            laserCorrection = 0;
            valueTextSize = DY * 0.07;
            if(io.showScale ==1) valueTextSize = DY * 0.08;
            effeX = (int) (DY * 0.032);
            effeDX = (int) (DY * 0.05);
            effeDY = (int) (DY * 0.028);
            textXpos = DX * 0.5f;
            textYpos = DY * 0.09;
            setValueArea_Y = y_scale_start - dy_master / 2f;
        } else if(io.type==1) { //linear slider--------------------
            DX = io.sizeX;
            if(DY<100) DY=100;

            if (io.hideText == 1) {
                DY = (int) (DX/4.76);  //bar width
                dy_master = (double) DY/1.25;
                y_master = (double) DY*0.51-dy_master/2f;
                yLaserTop=(int)(DY*0.51-(DY*0.035));
                yLaserBottom=(int)(DY*0.51+(DY*0.035));
            }
            else {
                DY = (int) (DX/3.33);
                dy_master =(int)DY/2;
                y_master = DY*0.65-dy_master/2f;
                yLaserTop=(int)(DY*0.65-(DY*0.028));
                yLaserBottom=(int)(DY*0.65+(DY*0.028));
            }
            dx_master =  dy_master;
            scaleWidth=DX*0.76;
            x_scale_start=DX*0.125;
            laserCorrection=(int)(dx_master*0.06);
            valueTextSize=DY*0.25;
            textXpos=DX*0.95;
            textYpos=DY*0.28;
            setValueArea_Y =textYpos+valueTextSize;

        }else if(io.type==2) { //rotation---------------------------------
            DX = io.sizeX;
            if(DY<100) DY=100;
            DY=DX;
            dy_master = (double) DX*0.732;
            y_master = (double) DY*0.65-dy_master/2f;
            dx_master= dy_master;
            scaleWidth=(double) DX*0.76;
            x_scale_start=(double) DX*0.12;
            yLaserTop=(int)((double) DY*0.65-(dy_master/13));
            yLaserBottom=(int)((double) DY*0.65+(dy_master/13));
            laserCorrection=(int)(dx_master*0.06);
            valueTextSize=DY*0.12;
            effeY =(int)(DY*0.035);
            effeDX =(int)(DY*0.019);
            effeDY = (int)(DY*0.059);
            effeX = -effeDX/2;
            textXpos = 0;
            textYpos = (DY/2)*0.55;
            setValueArea_Y = textYpos +valueTextSize;
        }

        // Bitmap.createScaledBitmap throws IllegalArgumentException for a zero width or height.
        // Types that leave a size at 0, such as the slider's LED sizes, get 1 instead.
        if(dx_master==0) dx_master=1;
        if(dy_master==0) dy_master=1;
        if(effeDX==0) effeDX=1;
        if(effeDY==0) effeDY=1;

    // Scales the knob to its computed size. The background built here is replaced at the end of
    // setSettings, after the border has been scaled too.
    if(bitmapNeedle!=null)try{ bitmapNeedle = Bitmap.createScaledBitmap(bitmapNeedle, (int)( dx_master), (int)( dy_master ), false); bmpBackground=getbackground();} catch (java.lang.OutOfMemoryError e) {bitmapNeedle=null;}
    if(bitmapEffeON!=null)try{ bitmapEffeON = Bitmap.createScaledBitmap(bitmapEffeON, effeDX, effeDY, false); } catch (java.lang.OutOfMemoryError e) {bitmapEffeON=null;}
    if(bitmapEffeOFF!=null)try{ bitmapEffeOFF = Bitmap.createScaledBitmap(bitmapEffeOFF, effeDX,  effeDY, false); } catch (java.lang.OutOfMemoryError e) {bitmapEffeOFF=null;}
    // The border is stretched to DX×DY so it exactly covers the drawing area that getbackground
    // allocates.
    if(bmpBorder!=null)try{bmpBorder = Bitmap.createScaledBitmap(bmpBorder, DX, DY, false);} catch (java.lang.OutOfMemoryError e) {bmpBorder=null;}

        // The layout is never smaller than ActivityMain's minimum so small widgets stay touchable;
        // drawing still uses DX and DY and sits in the top-left corner.
        int dx=DX;
        int dy=DY;
        if(dx<ActivityMain.minViewDX) dx= ActivityMain.minViewDX;
        if(dy< ActivityMain.minViewDY) dy= ActivityMain.minViewDY;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(dx,dy);
        setLayoutParams(params);

        // The equality test is also true when the widget's own size exactly equals the minimum.
        if(dx== ActivityMain.minViewDX || dy== ActivityMain.minViewDY) drawFrame=true; else drawFrame=false;


    // The no-server icon becomes a square a quarter of the shorter side, e.g. DX 90, DY 300 gives
    // 22x22; each call rescales the bitmap left by the previous call.
    if(DX>DY) try{bitmap_no_server = Bitmap.createScaledBitmap(bitmap_no_server, DY/4, DY/4, false);}catch (OutOfMemoryError e) {bitmap_no_server=null;}
        else try{bitmap_no_server = Bitmap.createScaledBitmap(bitmap_no_server, DX/4, DX/4, false);}catch (OutOfMemoryError e) {bitmap_no_server=null;}

        // On OutOfMemoryError a shared placeholder bitmap from ActivityMain is drawn instead.
        try{ bmpBackground=getbackground(); } catch (OutOfMemoryError e) {bmpBackground=ActivityMain.bitmapOutOfMemory;}

        if(io.symbol.length()>0) symbolText=io.symbol;
        else symbolText="";
}


    /**
     * Renders the value-independent layer: the scaled border plus, for a regulator with a scale,
     * the ticks and labels. It also recreates the three Paint fields onDraw uses, so it has to run
     * before the first draw.
     */
    public  Bitmap getbackground(){
        Bitmap bitmap = Bitmap.createBitmap(DX, DY, Bitmap.Config.ARGB_8888);
        //-------create frame paintFrame
        paintFrame=new Paint();
         paintFrame.setStrokeWidth(PublicVoids.dpToPx(ActivityMain.widgetEditFrameWidth));
        paintFrame.setAntiAlias(true);
        paintFrame.setColor(Color.parseColor("#FFFFFF"));

        //-------create laser paintLaser
        paintLaser=new Paint();
        // The knob shows its value as an arc outline, so its paint strokes; the regulator and
        // slider bars are filled rectangles.
        if(io.type==2)   paintLaser.setStyle(Paint.Style.STROKE); else paintLaser.setStyle(Paint.Style.FILL);
        paintLaser.setAntiAlias(true);
        paintLaser.setColor(Color.parseColor(colorSet[1]));
        laserRect=new RectF();
        // Arc radius is 0.375*DX, e.g. DX 200 gives a 150x150 square around the centre and a 3.6
        // px stroke.
        float a=(float)(DX*0.375);
        laserRect.set(-a,-a,a,a);
        paintLaser.setStrokeWidth((float)(DX*0.018));

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        // Slider text is right-aligned at 95% of the width; the other types centre it on textXpos.
        if (io.type == 1) paint.setTextAlign(Paint.Align.RIGHT);
        else paint.setTextAlign(Paint.Align.CENTER);

        paint.setTextSize((float) valueTextSize);

        // The knob takes its text colour from volumeTextColor by border index; the other types use
        // the colour set's first entry.
        if(io.type<2) paint.setColor(Color.parseColor(colorSet[0]));
        else paint.setColor(Color.parseColor(volumeTextColor[io.border]));

        Canvas canvas = new Canvas(bitmap);
        if(bmpBorder!=null) canvas.drawBitmap(bmpBorder, 0, 0, paintFrame);

        // Only the regulator has a printed scale.
        if (io.type == 0 & io.showScale == 1) drawBackgroundScale(canvas);
        return bitmap;
    }

    /**
     * Draws up to four passes on the regulator background, each running from the bottom
     * (startValue) upward: minor, middle and major ticks, then labels. Each pass moves posY by
     * scaleHeight*div/range pixels per division. Example: height 210, range 0..100, minDiv 5 gives
     * 21 ticks 10.5 px apart. A pass is skipped when its division is not positive.
     */
    public void drawBackgroundScale(Canvas c) {
        Paint paint=new Paint();
        paint.setAntiAlias(true);
        // A fresh Paint's stroke width is 0, which Android draws as a one-pixel hairline; minor
        // ticks use that width.
        double scaleThicknees=paint.getStrokeWidth();
        c.translate(0, 0);
        Rect tb = new Rect();
        // Half the height of a sample text, measured at the Paint's default size, added to each
        // label's y so the label sits level with its tick.
        paint.getTextBounds("TEST", 0, 4, tb);
        double h=tb.height()/2;

        paint.setTypeface(Typeface.create(Typeface.SERIF, Typeface.NORMAL));
        paint.setTextSize(DX/10);
        paint.setTextAlign(Paint.Align.LEFT);

        // Tick lengths grow with importance: DX/15 for minor, DX/10 for middle, DX/8 for major
        // (integer divisions of DX).
        double k=DX/15;
        double val=io.startValue;
        double step=scaleHeight*io.minDiv/(io.endValue-io.startValue);
        double posY=y_scale_start+scaleHeight;
        if(io.minDiv>0) { //minima skalon
            while (val <= io.endValue) {
                paint.setColor(Color.parseColor(colorSet[2]));
                paint.setStrokeWidth((float)scaleThicknees);
                c.drawLine((float)  x_scale, (float) posY, (float)  (x_scale+k)  , (float) posY, paint);
                val = val + io.minDiv;
                posY = (float) (posY - step);
            }
        }
        // Middle ticks, 1 px wide, colour set entry 3.
        k=DX/10;
        val=io.startValue;
        step=(float)(scaleHeight*io.middleDiv/(io.endValue-io.startValue));
        posY=(float)(y_scale_start+scaleHeight);
        if(io.middleDiv>0) {
            while (val <= io.endValue) {
                paint.setColor(Color.parseColor(colorSet[3]));
                paint.setStrokeWidth(1);
                c.drawLine((float) x_scale, (float) posY, (float)  (x_scale+k), (float) posY, paint);
                val = val + io.middleDiv;
                posY -= step;
            }
        }

        // Major ticks, 2 dp wide, colour set entry 4.
        k=DX/8;
        val=io.startValue;
        step=(float)(scaleHeight*io.maxDiv/(io.endValue-io.startValue));
        posY=(float)(y_scale_start+scaleHeight);
        if(io.maxDiv>0) {
            while (val <= io.endValue) {
                paint.setColor(Color.parseColor(colorSet[4]));
                paint.setStrokeWidth(PublicVoids.dpToPx(2));
                c.drawLine((float) x_scale, (float) posY, (float)  (x_scale + k), (float) posY, paint);
                val = val + io.maxDiv;
                posY=posY-step;
            }
        }
        // Labels at every textDiv step, formatted with scaleDecimal decimals and drawn at
        // x_scale_text.
        val=io.startValue;
        step=(float)(scaleHeight*io.textDiv/(io.endValue-io.startValue));
        posY=(float)(y_scale_start+scaleHeight);
        if(io.textDiv>0) {
            while (val <= io.endValue) {
                paint.setColor(Color.parseColor(colorSet[5]));
                paint.setStrokeWidth(1);
                paint.setColor(Color.parseColor(colorSet[5]));
                String s=  PublicVoids.getNumberFormat(val,io.scaleDecimal);
                c.drawText(s, (float) x_scale_text, (float) (posY + h), paint);
                val = val + io.textDiv;
                posY=posY-step;
            }
        }
    }


    /**
     * Draws the regulator's 20 LED segments, bottom to top over the travel height. Segment i
     * lights when analogValue > startValue + i*range/20 + range/60. Example 0..100: segment 0
     * lights above 1.67 and segment 19 above 96.67. The local effeY hides the field of the same
     * name.
     */
    private void showEffe(Canvas c){
        int i;
        double  val=io.startValue;
        double stepValue=(io.endValue-io.startValue)/20;
        double reverseStepY;

        double step = stepValue/3.0;
        // Vertical pitch of the segments; for a 210 px travel it is 10.61 px, and each segment is
        // raised by 5.89 px.
        reverseStepY=(y_scale_end-y_scale_start)/19.8;
        double effeY=reverseStepY/1.8;
        for(i=0;i<20;i++) {
            double h=y_scale_end-i*reverseStepY-effeY;
            if(analogValue>val+step) {
                c.drawBitmap(bitmapEffeON, effeX, (float) h, null);
            }else {
                c.drawBitmap(bitmapEffeOFF, effeX, (float) h, null);
            }
            val+=stepValue;
        }
    }

    /**
     * Draws the knob's ring of segments on a canvas whose origin is already the view centre. It
     * starts 120° left of upright and rotates 8° per segment, so segment i sits at -120+8i
     * degrees. Segment i lights when analogValue > startValue + i*range/30. save/restore undoes
     * the rotations.
     */
    private void showEffe2(Canvas c){
        int i;
        double  val=io.startValue;
        double angleValue=8.0;
        double stepValue=(io.endValue-io.startValue)/30.0;

        c.save();
        c.rotate(-120);
        for(i=0;i<30;i++) {
            if(analogValue>val) c.drawBitmap(bitmapEffeON, 0, effeY-getHeight()/2, null);
            else c.drawBitmap(bitmapEffeOFF, 0, effeY-getHeight()/2, null);
            c.rotate((float)angleValue);
            val+=stepValue;
        }

        // After 30 steps the canvas is at +120°, the end of the knob's travel; this last segment
        // lights only at endValue itself.
        if(analogValue>=io.endValue) c.drawBitmap(bitmapEffeON, effeX, effeY-getHeight()/2, null);
        else c.drawBitmap(bitmapEffeOFF, effeX, effeY-getHeight()/2, null);
        c.restore();
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas c){
        super.onDraw(c);
        c.drawBitmap(bmpBackground,0,0,null);
        c.translate(0,0);

        try {
            // Clamping here writes back into analogValue, so a value polled from outside the range
            // is also stored clamped.
            if(analogValue<io.startValue) analogValue=io.startValue;
            else if(analogValue>io.endValue)  analogValue=io.endValue;
            if (io.type == 0) {
                if (io.hideText != 1) {
                    String s =PublicVoids.getNumberFormat(analogValue,io.decimal) +symbolText;
                    c.drawText(s, (float) textXpos, (float) textYpos, paint); //text analog char
                }
                //--- linear motion
                y_master= y_scale_start+scaleHeight-(analogValue-io.startValue)/valueRange*scaleHeight-dy_master/2f;
                // The bar runs from the knob centre down to the bottom of the scale. Example:
                // scale 57..267, range 0..100, value 25, knob 50 px gives y_master
                // 57+210-52.5-25=189.5 and a bar from 214 to 267.
                Rect laserReact = new Rect(xLaserLeft,(int)y_master+(int)(dx_master/2),xlaserRight, (int)y_scale_end-laserCorrection);
                c.drawRect(laserReact, paintLaser);
                c.drawBitmap(bitmapNeedle, (float) x_master, (float) y_master, null);
                if(!hideEffe)  showEffe(c);
            }
            else  if (io.type == 1) {
                if (io.hideText != 1) {
                    String s = PublicVoids.getNumberFormat(analogValue,io.decimal)+symbolText   ;
                    c.drawText(s, (float) textXpos, (float) textYpos, paint); //text analog char
                }
                // The knob centre sits at x_scale_start + fraction*scaleWidth. Example: travel 304
                // from 50, value 50 of 0..100, knob 60 px gives x_master 172 and a bar from 50 to
                // 202.
                x_master=x_scale_start+(analogValue-io.startValue)/valueRange*scaleWidth-dx_master/2f;
                Rect laserReact = new Rect((int)x_scale_start, yLaserTop, (int)(x_master+dx_master/2), yLaserBottom);
                c.drawRect(laserReact, paintLaser);
                c.drawBitmap(bitmapNeedle, (float) x_master, (float) y_master, null);
            }else if(io.type==2){
                // The origin moves to the view centre so the needle, arc and ring rotate about it.
                c.translate(getWidth()/2,getHeight()/2);
                c.save();
                // kk maps the value onto 240°; the needle turns by kk-120, so startValue points
                // 120° left of upright and endValue 120° right. Example: 75 of 0..100 gives kk 180
                // and a 60° turn.
                double kk=(analogValue-io.startValue)/(io.endValue-io.startValue)*240;
                c.rotate((float)(kk-120));
                c.drawBitmap(bitmapNeedle, -bitmapNeedle.getWidth()/2, -bitmapNeedle.getHeight()/2, null);
                c.restore();
                // Android measures arc angles clockwise from 3 o'clock, so 150° is the lower-left
                // start of the travel; sweeping the full 240 ends at 30°, lower right.
                if(!hideEffe)   c.drawArc(laserRect,150, (float) kk,false,paintLaser);
                if (io.hideText != 1) {
                    String s = PublicVoids.getNumberFormat(analogValue,io.decimal)+symbolText   ;
                    c.drawText(s, (float) textXpos, (float) textYpos, paint); //text analog char
                }

                // Style 5 never shows the segment ring.
                if(io.border!=5&!hideEffe)   showEffe2(c);
                // Moves the origin back so the following icon and frame drawing use view
                // coordinates again.
                c.translate(-getWidth()/2,-getHeight()/2);
            }

            // serverID below 1 means no server is assigned; clearServer sets it to -1.
            if (io.serverID < 1) c.drawBitmap(bitmap_no_server, 0, 0, paint);

            // In edit mode a one-pixel-thick frame outlines the view, red when its index in the
            // parent layout matches ActivityMain.selectedView.
            if ( ActivityMain.editMode) {
                RelativeLayout rl=(RelativeLayout)getParent();
                int index =rl.indexOfChild(this);
                if( ActivityMain.selectedView==index) paintFrame.setColor(Color.parseColor("#FF0000"));
                else  paintFrame.setColor(Color.parseColor("#FFFFFF"));
                c.drawLine(0,0,getWidth(),0,paintFrame);
                c.drawLine(getWidth()-1,0,getWidth()-1,getHeight()-1,paintFrame);
                c.drawLine(0,getHeight()-1,getWidth()-1,getHeight()-1,paintFrame);
                c.drawLine(0,0,0,getHeight(),paintFrame);
            }

        }catch (Exception e){}

    }

    /**
     * Has two modes. In edit mode touches move and select the widget; otherwise they change the
     * value. Both paths consume the event and ask SV_panels not to intercept the rest of the
     * gesture.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if( ActivityMain.editMode) { //desing mode
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    // The press time lets ACTION_MOVE wait startMoveDelay before dragging and lets
                    // ACTION_UP tell a tap from a drag.
                    startClickTime = Calendar.getInstance().getTimeInMillis();
                    if (!clickDown) clickDown=true;
                    x0 = event.getX();
                    y0 = event.getY();
                    ActivityMain.setSelectedView(this);
                }
                break;

                case MotionEvent.ACTION_MOVE:{
                    long time= Calendar.getInstance().getTimeInMillis();
                    if(time-startClickTime> startMoveDelay) {
                        // New view position = current position plus finger offset from the
                        // touch-down point, snapped down to the grid. Example: grid 10, x 123 + 7
                        // - 5 = 125, snapped to 120.
                        dX = getX() + event.getX()  - x0;
                        dY = getY() + event.getY()  - y0;
                        dX=(int)(dX/ ActivityMain.gridSize)*ActivityMain.gridSize;
                        dY=(int)(dY/ ActivityMain.gridSize)* ActivityMain.gridSize;
                        // Kept inside the parent on the left, right and top; the bottom is not
                        // limited here, and the panel height is recalculated on ACTION_UP.
                        if(dX<0) {
                            dX=0;
                        }
                        if(dX+ getWidth()>((View) getParent()).getWidth()) dX=(((View) getParent()).getWidth()- getWidth())/ ActivityMain.gridSize*ActivityMain.gridSize;

                        if(dY<0) {dY=0; }

                        io.x=dX;
                        io.y=dY;
                        animate().x((float) dX).y((float) dY).setDuration(0).start(); //move view
                    }
                }
                break;

                case MotionEvent.ACTION_UP: {
                    // On release the panel height is recalculated and the position saved to the
                    // database, even after a plain tap.
                    ActivityMain.reCalculatePanelHeight(-1);
                    ClassDatabase dm = new ClassDatabase(context_);
                    dm.update_AO_400_position(io.ID, getX(), getY());
                    long time= Calendar.getInstance().getTimeInMillis()-startClickTime;
                    clickDown=false;

                    // A press shorter than MAX_CLICK_DURATION counts as a tap and opens the
                    // settings dialog, whether or not the view moved.
                    if(time<MAX_CLICK_DURATION) { // show options
                        Class_IO_settings sr=new Class_IO_settings(context_);
                        sr.showDialog_AO_400_setting(this);
                    }
                }
                break;
            }
            // Without this the scrolling panel container could take over the gesture partway
            // through the drag.
            ActivityMain.SV_panels.requestDisallowInterceptTouchEvent(true);
            return true;
        }

        //==============================   execue mouse click
        double k = 0;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                x0 = event.getX();
                y0 = event.getY();
                startClickTime = Calendar.getInstance().getTimeInMillis();
                // The slider and regulator start a drag only when the touch lands inside the knob
                // bitmap. A touch elsewhere opens the value dialog if io.showSetValue is 1 and
                // otherwise does nothing.
                if(io.type<2) {
                    y0_master = y_master;
                    x0_master=x_master;
                    if ((x0 >= x_master & x0 <= x_master + dx_master) & y0 >= y_master & y0 <= y_master + dy_master) {
                        moveMaster = true;
                    } else {
                        if(io.showSetValue==1) showSetValueDialog();
                    }
                }else{ // button rotation
                    // Touch angle about the centre with y flipped so up is positive. atan2 gives
                    // -π..π with 0 to the right; adding 1.57 or 7.85 maps it into 0..2π starting
                    // straight down. Examples: right is 1.57, up 3.14, left 4.71.
                    k = event.getX()-getWidth()/2;
                    double l = event.getY()-getHeight()/2;
                    l=l*-1.0;
                    start_angle=Math.atan2(l, k);
                    if (start_angle>-1.57)  start_angle=start_angle+1.57;
                    else start_angle=start_angle+7.85;
                    moveMaster=true;
                }
            }
            break;

            case MotionEvent.ACTION_MOVE:
                if(moveMaster) {
                    if (io.type == 0) {
                        // The knob follows the finger's vertical offset from touch-down and is
                        // clamped so its centre stays within y_scale_start..y_scale_end.
                        y_master = y0_master + event.getY() - y0;
                        if (y_master + dy_master / 2f < y_scale_start)  y_master = y_scale_start - dy_master / 2f;
                        else if (y_master + dy_master / 2f >scaleHeight + y_scale_start)  y_master = scaleHeight + y_scale_start - dy_master / 2f;
                        // Value = height of the knob centre above the scale bottom, as a fraction
                        // of scaleHeight, times the range. Example: scale 57..267, centre at 162
                        // gives (210-162+57)/210*100 = 50 on a 0..100 range, then rounded to
                        // io.decimal.
                        double a =scaleHeight  - (y_master+ dy_master / 2f)+y_scale_start;
                        a=a / scaleHeight * valueRange;
                        analogValue = PublicVoids.round(a+io.startValue, io.decimal);
                        invalidate(); //redraw
                        // Only Bluetooth and emulator servers get values during the drag, at most
                        // one send per 100 ms, with startClickTime reused as the last-send time.
                        // Other server types receive the value on ACTION_UP.
                        if (servertype==ActivityServers.SERVER_TYPE_BLUETOOTH || servertype== ActivityServers.SERVER_TYPE_EMULATOR){
                            long time= Calendar.getInstance().getTimeInMillis();
                            if(time> startClickTime+100){
                                // With autoConvert set and PWM pinMode 500, the value is sent scaled to
                                // 0..255 instead of in user units.
                                if (io.pinMode == 500 & autoConvert) {double value = converValueToAnalog(analogValue);  sendCommand(value);}
                                else sendCommand(analogValue);
                                startClickTime=Calendar.getInstance().getTimeInMillis();
                            }
                        }

                    }else if (io.type == 1) {
                        // Same scheme horizontally: the centre is clamped to
                        // x_scale_start..x_scale_start+scaleWidth and its distance from the start,
                        // divided by scaleWidth, gives the fraction of the range.
                        x_master = x0_master + event.getX() - x0;
                        if (x_master + dx_master / 2f < x_scale_start)  x_master = x_scale_start - dx_master / 2f;
                        else if (x_master + dx_master / 2f >scaleWidth + x_scale_start)  x_master = scaleWidth + x_scale_start - dx_master / 2f;
                        analogValue = (x_master+ dx_master / 2f-x_scale_start)/scaleWidth*valueRange;
                        analogValue=analogValue+io.startValue;
                        analogValue = PublicVoids.round(analogValue, io.decimal);
                        invalidate(); //redraw
                        if (servertype==ActivityServers.SERVER_TYPE_BLUETOOTH || servertype== ActivityServers.SERVER_TYPE_EMULATOR){
                            if(Calendar.getInstance().getTimeInMillis()> startClickTime+100){
                                if (io.pinMode == 500 & autoConvert) {double value = converValueToAnalog(analogValue);  sendCommand(value);}
                                else sendCommand(analogValue);
                                startClickTime=Calendar.getInstance().getTimeInMillis();
                            }
                        }

                    } else if (io.type == 2) {   // -----------------------    rotation
                        // Same angle mapping as on ACTION_DOWN, for the current touch point.
                        k = event.getX() - getWidth() / 2;
                        double l = event.getY() - getHeight() / 2;
                        l=l*-1.0;
                        double moveAngle = Math.atan2(l, k);
                        if (moveAngle > -1.57)  moveAngle = moveAngle + 1.57;
                        else moveAngle = moveAngle + 7.85;
                        // k is the turn since the last event in radians; with the counterclockwise
                        // angle scale, clockwise turning gives a positive k and raises the value.
                        k=start_angle-moveAngle;
                        // only follow the finger while it keeps turning in the same direction
                        if ((k < 0 & (goniaContol < 0)) | (k > 0 & (goniaContol > 0))) analogValue = analogValue + valueRange / 4.186 * k;
                        if (analogValue < io.startValue) analogValue = io.startValue;
                        else if (analogValue > io.endValue) analogValue = io.endValue;
                        start_angle = moveAngle;
                        // ACTION_DOWN does not reset the stored direction, so the first step of a
                        // new gesture is compared with the last step of the previous one.
                        if(k<0) goniaContol = -1;
                        else goniaContol = 1;
                        invalidate(); //redraw
                        if (servertype==ActivityServers.SERVER_TYPE_BLUETOOTH || servertype== ActivityServers.SERVER_TYPE_EMULATOR){
                            if(Calendar.getInstance().getTimeInMillis()> startClickTime+100){
                                if (io.pinMode == 500 & autoConvert) {double value = converValueToAnalog(analogValue);  sendCommand(value);}
                                else sendCommand(analogValue);
                                startClickTime=Calendar.getInstance().getTimeInMillis();
                            }
                        }

                    }
                }
                break;

            // The final value is rounded and always sent when a drag was active, for every server
            // type, and moveMaster is cleared so lifePulse resumes.
            case MotionEvent.ACTION_UP: {
                analogValue = PublicVoids.round(analogValue, io.decimal);
                if(moveMaster){
                    if (io.pinMode == 500 & autoConvert) {double value = converValueToAnalog(analogValue);  sendCommand(value);}
                    else sendCommand(analogValue);
                    invalidate();
                    moveMaster = false;
                }
            }
            break;
        }

        ActivityMain.SV_panels.requestDisallowInterceptTouchEvent(true);
        return true;
    }

    /**
     * Polled update: unless a drag is in progress, the pin's current value is taken from
     * ActivityMain and the view is redrawn only when it differs from what is shown.
     */
    @Override
    public void lifePulse() {
       if(moveMaster) return;
        double value= ActivityMain.getPinValue(io.serverID, io.pinMode, io.pin);
        if(value==0.0000001) value=0;
        if(value!= analogValue) {
            analogValue = value;
            invalidate();
        }
    }

    /**
     * Maps a 0..255 reading onto startValue..endValue. Example: range 0..100 turns 127.5 into 50.
     */
    private double convertAnalogToValue(double analogvalue){
        double k=io.endValue-io.startValue;
        double a =k*  (analogvalue/255.0);
        a=io.startValue+ a;
        return a;
    }

    /**
     * Maps a user value onto 0..255. Example: 50 on a 0..100 range gives 127.5, which sendCommand
     * rounds to 128 for a PWM pin.
     */
    private double converValueToAnalog(double value){
        double k = io.endValue-io.startValue;
        double b=(value-io.startValue)/k;
        double c=b*255.0;
        return c;
    }

    /**
     * Opens a dialog for typing a value, prefilled with the current value and titled with io.name
     * when that is not blank. Set parses the text as a float and accepts it only within
     * startValue..endValue. Text that fails to parse counts as 0, which is applied when 0 lies in
     * the range.
     */
    public void showSetValueDialog(){
        final Dialog dlg = new Dialog(context_);
        dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dlg.setContentView(R.layout.dialog_set_analog_value);

        final EditText ET_analogValue=(EditText)dlg.findViewById(R.id.ET_analogValue);
        TextView TV_title=(TextView)dlg.findViewById(R.id.TV_title);

        if(io.name.trim().length()==0)  TV_title.setVisibility(View.GONE);
        else TV_title.setText(io.name);
        ET_analogValue.setText( PublicVoids.getNumberFormat(analogValue,io.decimal) );

        TextView TV_set= (TextView) dlg.findViewById(R.id.TV_set);
        TV_set.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                double readValue=0;
                try{ readValue=Float.parseFloat(ET_analogValue.getText().toString());}
                catch (NumberFormatException ignored){}
                if(readValue>=io.startValue & readValue<=io.endValue) {
                    analogValue=readValue;
                    // Uses the same PWM conversion rule as the touch sends.
                    if(io.pinMode == 500 & autoConvert) sendCommand(converValueToAnalog(analogValue));
                    else  sendCommand(analogValue);
                    invalidate(); //redraw
                }
                dlg.dismiss();
            }
        });

        // The plus button adds 1 to the typed value and caps it at endValue; unparsable text
        // starts from 0 and becomes 1.
        TextView TV_max_intro= (TextView) dlg.findViewById(R.id.TV_max_intro);
        TV_max_intro.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                double readValue=0;
                try{ readValue=Float.parseFloat(ET_analogValue.getText().toString());}
                catch (NumberFormatException ignored){}
                readValue++;
                if( readValue<=io.endValue)  ET_analogValue.setText(""+readValue);
                else  ET_analogValue.setText(""+io.endValue);
            }
        });


        // The minus button subtracts 1 and stops at startValue.
        TextView TV_min_intro= (TextView) dlg.findViewById(R.id.TV_min_intro);
        TV_min_intro.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                double readValue=0;
                try{ readValue=Float.parseFloat(ET_analogValue.getText().toString());}
                catch (NumberFormatException ignored){}
                readValue--;
                if( readValue>=io.startValue)  ET_analogValue.setText(""+readValue);
                else  ET_analogValue.setText(""+io.startValue);
            }
        });

        dlg.show();
    }


    /**
     * Removes the database record and then the view from its parent; any exception, such as a
     * missing parent, is swallowed.
     */
    @Override
    public void onDelete() {
        try {
            ClassDatabase db_handler = new ClassDatabase(context_);
            db_handler.delete_AO_400(io.ID);
            ((RelativeLayout) getParent()).removeView(this);
        }catch (Exception e){}
    }




    /**
     * Sends the value to the pin according to pinMode. Modes 100 and 1001 pass the double with
     * text formatted to io.decimal decimals. Modes 1002 and 500 pass the rounded long, e.g. 12.6
     * becomes 13 and "13". Any other mode sends nothing.
     */
    private void sendCommand(double value){
        switch (io.pinMode) {
            case 100:
            case 1001:
                ActivityMain.setPinValue(io.serverID, io.pinMode, io.pin, value,  PublicVoids.getNumberFormat(value,io.decimal));
                break;
            case 1002:
                long longValue=Math.round(value);
                ActivityMain.setPinValue(io.serverID, io.pinMode, io.pin, longValue,""+ longValue);
                break;
            case 500: // PWM
                longValue=Math.round(value);
                ActivityMain.setPinValue(io.serverID, io.pinMode, io.pin, longValue,""+ longValue);
                break;
        }
    }


    /**
     * Keeps the view order in io and persists it in the given database.
     */
    @Override
    public void setViewOrder(int  viewOrder, ClassDatabase database_library){
        io.viewOrder=viewOrder;
        database_library.update_AO_400_viewOrder(io.ID,io.viewOrder);
    }

    @Override
    public int  getViewOrder(){
        return io.viewOrder;
    }



    /**
     * On each new connection the one-shot PWM read is re-armed and the read command for this pin
     * is rebuilt.
     */
    @Override
    public void onConnect() {
        super.onConnect();
        readPWM =true;
        infoCommand = ActivityMain.getInfoCommandByPinMode(io.pinMode, io.pin);
    }

    /**
     * Returns the read request only for this widget's server and only when one exists. In PWM mode
     * it is returned once per connection because readPWM is cleared; other modes return it on
     * every call.
     */
    @Override
    public ArrayList<String> getInfoCommand(int serverID, int mode) {
        if (serverID != io.serverID) return null;
        ArrayList<String> commands = new ArrayList<String>();
        if(infoCommand.length()==0) return null;
        if(io.pinMode == 500) {//pwm
            if(readPWM) commands.add(infoCommand);
        readPWM =false;
        }
        else commands.add(infoCommand);

        return commands;
    }
    /**
     * Detaches the widget from the given server. It returns false when only the server link is
     * cleared and the widget stays. With ClearFromServerOrFull not 0 it deletes the record and the
     * view and returns true.
     */
    @Override
    public boolean clearServer(int arduinoID,int ClearFromServerOrFull){
        if(arduinoID!=io.serverID) return false;
        // Setting -1 makes onDraw show the no-server icon.
        io.serverID=-1;
        ClassDatabase dm=new ClassDatabase( context_);
        dm.clearAnalogOutputServerID(io.ID);
        if(ClearFromServerOrFull==0) {
            dm.clearAnalogOutputServerID(io.ID);
            return false;
        }
        else{//full delete
            dm.delete_AO_400(io.ID);
            onDelete();
            return true;
        }
    }



    /**
     * Writes this widget's settings into the given database as a new record; the leading id
     * arguments are passed as -1 and 0, and several other slots as 0, 1 or empty.
     */
    @Override
    public void saveToPanel(ClassDatabase db_handler){ //save this object to data base
        ClassComponentAnalogOutput AO=new ClassComponentAnalogOutput(-1, 0,  0,  "",io.type, io.tempValue, io.x, io.y,  io.sizeX,  io.sizeY,
                io.startValue,  io.endValue, io.symbol, io.decimal,io.colorSet, io.border, io.minDiv, io.maxDiv , io.textDiv, io.middleDiv , io.scaleDecimal,0,0,"",
                io.showSetValue, io.showScale,0,1,   io.description, io.convert,io.hideText,io.hideEffe,io.viewOrder );
        db_handler.insert_AO_400(AO);
    }



    @Override
    public int getServerID() {
        return io.serverID;
    }

    /**
     * Duplicates the widget onto the active panel: clones io, inserts the copy, and builds a view
     * only when the insert returns a positive id. Otherwise, or if cloning fails, it returns null.
     */
    @Override
    public View cloneOfWidget(ClassDatabase db_handler) {
        CustomView_analog_output_400 cloneWidget=null;
        try {
            ClassComponentAnalogOutput ioClone = (ClassComponentAnalogOutput) io.clone();
            ioClone.panelID= ActivityMain.getActivePanelID();
            long id=db_handler.insert_AO_400(ioClone);
            if(id>0){
                ioClone.ID=(int)id;
                cloneWidget = new CustomView_analog_output_400(context_,ioClone);
            }

        } catch (CloneNotSupportedException e){}
        return cloneWidget;
    }


    /**
     * Database row id of this widget's record.
     */
    @Override
    public int getDatabaseID() {
        return io.ID;
    }

    /**
     * Opens the same settings dialog as a short edit-mode tap.
     */
    @Override
    public void showSettingsWindow(){
        Class_IO_settings sr=new Class_IO_settings(context_);
        sr.showDialog_AO_400_setting(this);
    }

    /**
     * Fixed type code that identifies this widget kind to its callers.
     */
    @Override
    public int getType() {
        return 400;
    }
}
