/*
 * Draws a time chart of one pin's recorded values as a dashboard widget that the user can pan,
 * pinch-zoom and query with a time cursor, keeping the samples in a per-chart database file.
 * setSettings sizes the view, picks colors and opens the store. reloadChart then fills statList
 * for the visible window from chartTimeStart to chartTimeEnd, and setChartBackground renders the
 * static layer (frame, grid, labels, status) into a bitmap set as the view background; onDraw only
 * adds the data line and cursor on top. lifePulse samples the live pin value, stores it through
 * storeValue and moves the window when a new point lands past its end. Most changes to the window
 * or average mode are followed by reloadChart, then setChartBackground, then invalidate, because
 * the background's Y scale and min/max text come from the loaded list. The option dialogs also
 * export to an .xls sheet, copy the store file to or from external storage, delete ranges and
 * download history from a server.
 */
package com.lorvovik.virtuino;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;
import jxl.write.biff.RowsExceededException;

@SuppressLint("ClickableViewAccessibility")
public class CustomView_chart extends CustomView_base implements View.OnClickListener {
    /**
     * Persisted widget settings: position, size, pin, server, colors, scale, decimals and file
     * name. Several methods change it and write the change back through controller.
     */
    public ClassComponentChart io;
    private Context context_;
    /**
     * Each set has nine colors used by index: 0 frame fill, 1 plot area fill, 2 axes, 3 axis and
     * symbol text, 4 grid lines, 5 data line and dots, 6 status text, 7 time cursor and its label,
     * 8 translucent area fill. io.border 0 to 6 selects cSet1 to cSet7.
     */
    private String[]cSet1={"#10121A","#000A0A2A","#7584C3","#7584C3","#3E4B7A","#E8DB4D","#7584C3","#04B404","#40CECEF6"};
    private String[]cSet2={"#0A0A2A","#0A0A2A","#7584C3","#7584C3","#3E4B7A","#E8DB4D","#7584C3","#04B404","#40CECEF6"};
    private String[]cSet3={"#1F2420","#2A352C","#82E68F","#82E68F","#516251","#E8DB4D","#82E68F","#04B404","#4058FA58"};
    private String[]cSet4={"#1C1C1C","#1C1C1C","#848484","#B89595","#585858","#FF0000","#B89595","#04B404","#40CECEF6"};
    private String[]cSet5={"#FFFFFF","#FFFFFF","#000000","#323730","#A4A4A9","#FF0000","#323730","#610B0B","#40FF4000"};
    private String[]cSet6={"#00CECEF6","#00CECEF6","#7584C3","#7584C3","#3E4B7A","#E8DB4D","#7584C3","#04B404","#40CECEF6"};
    private String[]cSet7={"#00CECEF6","#00CECEF6","#7584C3","#7584C3","#3E4B7A","#FF0000","#7584C3","#04B404","#40CECEF6"};
    /**
     * Replaced in setSettings before initPaints reads it; io.border 7 builds a custom set instead
     * of using one of these.
     */
    private String []selectedColorSet=cSet3;//default set

    private Bitmap bmpMenu, bmpBackground,bmpStats;
    private Bitmap bmpChartStart,bmpChartEnd;
    /**
     * x0 and y0 hold the touch position of the last down event (x0 is also moved along during a
     * pan), dX and dY the drag result. lastX and lastY get the last point plotted by drawLine,
     * which declares its own local x0 and y0 and so leaves these fields alone.
     */
    private float x0, y0, dX, dY,lastX,lastY;
    /**
     * Starts as a bare name; setSettings replaces it with ActivityMain.chartsFolder plus
     * io.filename, and that full path is what the store, saveChartFile and the load dialog use
     * afterwards.
     */
    private String filename = "virtuinoChart";
    Resources res;
    /**
     * Labels indexed by averageMode, which the zoom menu sets from 0 to 8, so the resource array
     * needs an entry for each of those positions.
     */
    String[] averageStatusList;
    String[] chartType = ActivityMain.appContext.getResources().getStringArray(R.array.chart_type);
    private Paint paintFrame, paintPause, paintVertical, paintHorizontal,
            paintVerticalText, paintHorizontalText,paintChart,paintLine,paintLineRound, paintTimeLine, paintTimeLineText,paintArea,paintAreaRound,
            paintPoint,paintStatus,paintSymbolText;
    /**
     * Set by setVerticalLines on every background rebuild to 0, 1, 2, 4 or 5, and read by
     * drawPointLine to choose how much of the date the cursor label shows.
     */
    private int timeMode = 0;//0=minutes, 1=day.....
    /**
     * Dash patterns: path1, 2 px on and 2 px off, for the horizontal grid; path2, 1 px on and 1 px
     * off, for the vertical grid.
     */
    DashPathEffect path1 = new DashPathEffect(new float[]{2, 2}, 0);
    DashPathEffect path2 = new DashPathEffect(new float[]{1, 1}, 0);
    private float chartY_start = 0;//range first and 2nd points (screen points)
    private float chartY_end = 0;
    private long chartTimeStart = 0;//range first and second points (date times)
    private long chartTimeEnd = 0;
    /**
     * Visible span in milliseconds. After each change of the window the code restores chartTimeEnd
     * - chartTimeStart == chartTimeWidth, and the pixel/time conversions divide by it.
     */
    private long chartTimeWidth = 0;
    /**
     * Value range mapped to the plot's bottom (start) and top (end). setChartBackground sets it
     * from io or from the viewed data and keeps the two ends unequal, so the Y mapping never
     * divides by zero.
     */
    private float chart_Y_valueStart = 0;
    private float chart_Y_valueEnd = 100;
    /**
     * Pixel height of sample text at textSizeNormal, measured in initPaints; most label offsets
     * and the status positions are multiples of it.
     */
    private float verticalTextHeight = 8;
    /**
     * Plot rectangle in view pixels. The X span is the full view width; the Y span leaves margins
     * above for status text and below for time labels and icons.
     */
    private float chartX_start,chartX_end,chartWidth,chartHeight;
    private float bmpMenu_x,bmpMenu_y,bmpChartStart_x,bmpChartEnd_x,bmpChartStart_y;
    /**
     * Points loaded by reloadChart for the current window. The scans in getNearestValue,
     * getViewedMinMax2 and drawLine treat it as sorted by ascending date, and drawLine may rewrite
     * its first and last entries to the window edges.
     */
    private ArrayList<ClassStatUnit> statList = new ArrayList<>();
    /**
     * View size in pixels chosen in setSettings; dialogs pass these to setChartBackground while
     * touch handlers pass getWidth() and getHeight().
     */
    float windowDX, windowDY;
    /**
     * Base text size; setSettings replaces it with 1.7 times io.textSize, and textSizeBig stays 2
     * px larger.
     */
    int textSizeNormal = 12;
    int textSizeBig = 14;
    /**
     * Canvas bound to bmpStats, a bitmap the size of the plot area created in setSettings.
     */
    Canvas canvasStored;
    /**
     * Finger x positions saved when the second pointer goes down; ACTION_POINTER_UP compares them
     * with the up positions to derive the zoom factor.
     */
    float X0_stored, X1_stored, DX_stored;
    float y_text_correction;
    /**
     * X of the time cursor. drawPointLine clamps it into the plot and snaps it to the nearest
     * point, a pinch resets it to the left edge and the end of a pan moves it to the lift point.
     */
    private float timeLineXpos = 0;
    private float timeLineValue;
    /**
     * True while a single finger that went down inside the plot is panning; a second finger, a
     * cancel or lifting the finger clears it.
     */
    private boolean doMoveScale = false;
    /**
     * Defaults to 1023; setSettings raises it to 4095 for one board ID.
     */
    int analogMaxrange = 1023;
    /**
     * Date of the point under the cursor, or 0 when no loaded point inside the window was found;
     * reset at the start of every drawPointLine.
     */
    private long selectedTime=0;
    /**
     * Formats for axis labels, cursor text and dialog fields. SimpleDateFormat keeps internal
     * state, so these should only be used from the UI thread that draws and runs the dialogs.
     */
    @SuppressLint("SimpleDateFormat") SimpleDateFormat timeFormatText = new SimpleDateFormat("HH:mm:ss");
    @SuppressLint("SimpleDateFormat") SimpleDateFormat minutesFormat = new SimpleDateFormat("HH:mm");
    @SuppressLint("SimpleDateFormat") SimpleDateFormat secondsFormat = new SimpleDateFormat("HH:mm:ss");
    @SuppressLint("SimpleDateFormat") SimpleDateFormat secondsOnlyFormat = new SimpleDateFormat("HH:mm:ss");
    @SuppressLint("SimpleDateFormat") SimpleDateFormat dayFormat = new SimpleDateFormat("MMM d");
    @SuppressLint("SimpleDateFormat") SimpleDateFormat day2Format = new SimpleDateFormat("yyyy MMM d");//year,month,day for show in select time
    @SuppressLint("SimpleDateFormat") SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy");
    @SuppressLint("SimpleDateFormat") SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy MMM d, HH:mm:ss");
    @SuppressLint("SimpleDateFormat") SimpleDateFormat hoursFormat = new SimpleDateFormat("yyyy MMM d, HH:mm");
    @SuppressLint("SimpleDateFormat") SimpleDateFormat monthFormat = new SimpleDateFormat("MMM yyyy");

    /**
     * Store for this chart's points, opened on the full filename; setSettings and the load dialog
     * each open a new one.
     */
    private ClassDatabaseStat statDB;
    /**
     * Server type for io.serverID; compared with ActivityServers.SERVER_TYPE_THINGSPEAK to show
     * the download menu item and the delete dialog's info text. clearServer resets it to 0.
     */
    int servertype = 0;
    long tempTime = Calendar.getInstance().getTimeInMillis()-30000;
    /**
     * io.storedTime, in seconds, converted to milliseconds in setSettings; a value under 1000 ms
     * clears roundStoredValuesToSecond.
     */
    private long refreshTimeInMills;
    boolean roundStoredValuesToSecond=true;

    /**
     * Indexed by the import dialog's average spinner position and passed to the server download as
     * filterMinutes; the last entry is 0.
     */
    int[] averageMin = {10, 15, 20, 30, 60, 240, 720, 1440,0};//values for average
    /**
     * 0 shows raw points; 1 to 8 make reloadChart ask the store for an averaged list. It is read
     * from and persisted through controller per chart.
     */
    int averageMode = 0;
    /**
     * Chart type chosen in the chart type menu (0 to 9); drawLine maps it to dot radius, line
     * width, rounded line and area fill.
     */
    int showPoint=0;
    /**
     * Position of the "paused" label, set in setSettings and setChartBackground.
     */
    float pauseX=0,pauseY=0;

    float bmpON_Y=0;
    float minMaxX=0;
    /**
     * Side of the icon box in pixels. Icons are scaled to 90% of it, and it sets the plot's
     * minimum top and bottom margins and the size of the touch zones at the edges.
     */
    float bmpMenuSize;



    boolean firstRun=true;

    /**
     * Last reading taken in lifePulse; a value of 1e-7 together with date 0 is the "no reading"
     * marker the code checks for.
     */
    private ClassValueUnit displayedValueUnit=new ClassValueUnit(1e-7,0);

    long lastTimeOfStoreValue = 0;
    ClassDatabase controller=null;
    /**
     * 0 takes the Y range from io.startValue and io.endValue, 1 fits it to the visible data with
     * 20% padding; persisted per chart.
     */
    int chartHeightStatus=0;
    /**
     * Min and max shown in the status line. After setChartBackground it holds the values of the
     * points inside the window only, not the padded neighbors used for scaling.
     */
    ClassMinMax viewedChartMinMax=new ClassMinMax();
    /**
     * Derived from io.pinMode only when io.filename is empty; it also chooses the export sheet
     * title, where 0 gives the "Pin A" title and any other value the "Virtual Memory" title.
     */
    int compatiblePinMode=0;
    /**
     * System time of the last store; lifePulse stores again only after io.storePerMillis has
     * passed since it.
     */
    long lastRecDate=0, lastDate=0;

    /**
     * Chart type and height mode are read by io.ID before setSettings, because setSettings already
     * draws the background, which uses chartHeightStatus, and the first onDraw uses showPoint.
     */
    public CustomView_chart(Context context, ClassComponentChart io) {
        super(context);
        super.setClickable(true);
        setOnClickListener(this);
        context_ = context;
        this.io = io;
        controller=ActivityMain.controller;
        chartHeightStatus=controller.getChartHeightStatus(this.io.ID);
        res = context.getResources();
        // The view is placed at the saved position; setSettings then gives it its size.
        setX((float) this.io.x);
        setY((float) this.io.y);
        averageStatusList = res.getStringArray(R.array.chart_type);
        showPoint=controller.getChartType(this.io.ID);
        setSettings();
    }

    /**
     * Request string for this pin taken from ActivityMain in setSettings and returned by
     * getInfoCommand; an empty string means there is nothing to request.
     */
    String infoCommand="";
    /**
     * Set while a server download writes into statDB, so lifePulse skips sampling; cleared by the
     * download callback or when the download call throws.
     */
    boolean pause=false;

    /**
     * Rebuilds the view from io: store file, colors, sizes, icons, plot geometry and the starting
     * time window, then loads the data and draws the background. Each call opens a new statDB and
     * recreates the paints, bitmaps and layout params, so calling it again resets the view,
     * including its time window.
     */
    @Override
    public void setSettings() {
        // A missing server leaves both board IDs at -1, and those still go into the filename and
        // pin settings lookups below.
        ClassServer server=controller.getOneServer(io.serverID);
        int boardID=-1,boardID2=-1;
        if (server!=null) {
            boardID=server.boardID;
            boardID2=server.boardID2;
            if (server.boardID==ClassArduinoBoardSettings.STM32_BOARD_ID) analogMaxrange=4095;
        }
        // Only a chart without a stored file name gets one. pinMode is mapped to compatiblePinMode
        // (100 and 1001 to 1, 300 to 2, 1002 to 3, 400 and any other mode to 0), a name is built
        // from it with pin, server and boards, and the pin's recording flag and store interval are
        // copied in. All three are persisted, so this runs once per chart.
        if (io.filename.length()==0) {//check filename
            compatiblePinMode=0; //mode for finding previous
            switch (io.pinMode) {
                case 100:
                    compatiblePinMode=1;
                    break;
                case 300:
                    compatiblePinMode=2;
                    break;
                case 400:
                    compatiblePinMode=0;
                    break;
                case 1001:
                    compatiblePinMode=1;
                    break;
                case 1002:
                    compatiblePinMode=3;
                    break;
            }
            io.filename = ActivityMain.getStorageFilename(compatiblePinMode, io.pin,io.serverID,boardID,boardID2);
            controller.updateChartFilename(io.ID, io.filename);
            ClassVirtuinoServerPinSettings setting=controller.getOnePinSettings(compatiblePinMode,io.pin,io.serverID,boardID,boardID2);
            io.recStatus=setting.rec;
            controller.updateChartRecStatus(io.ID,io.recStatus);
            io.storePerMillis=setting.delayMills;
            controller.updateChartStorePerMillis(io.ID,io.storePerMillis);
        }
        // From here on filename is the full path; saveChartFile, the load dialog and onDeleteExtra
        // rely on that.
        filename = ActivityMain.chartsFolder + io.filename;
        statDB=new ClassDatabaseStat(context_,filename);
        File check=new File(filename);
        // A zero multiplier would turn every sampled value into 0 in lifePulse, so it is treated
        // as 1.
        if (io.multiplier==0) io.multiplier=1;
        refreshTimeInMills= (long) (io.storedTime*1000);
        if(refreshTimeInMills<1000) roundStoredValuesToSecond=false;else roundStoredValuesToSecond=true;
        // io.border picks the color set: 0 to 6 the fixed sets, 7 a set built from the nine custom
        // colors, any other value cSet1.
        switch (io.border) {
            //the default = cSet1
            case 0:
                selectedColorSet = cSet1;
                break;
            case 1:
                selectedColorSet = cSet2;
                break;
            case 2:
                selectedColorSet = cSet3;
                break;
            case 3:
                selectedColorSet = cSet4;
                break;
            case 4:
                selectedColorSet = cSet5;
                break;
            case 5:
                selectedColorSet = cSet6;
                break;
            case 6:
                selectedColorSet = cSet7;
                break;
            case 7://custom colors
                selectedColorSet = new String[9];
                // Integer.toHexString of an ARGB int gives eight hex digits when alpha is nonzero,
                // e.g. 0xFF112233 gives "#FF112233", which Color.parseColor reads as #AARRGGBB.
                selectedColorSet[0]="#"+Integer.toHexString(io.color1).toUpperCase();
                selectedColorSet[1]="#"+Integer.toHexString(io.color2).toUpperCase();
                selectedColorSet[2]="#"+Integer.toHexString(io.color3).toUpperCase();
                selectedColorSet[3]="#"+Integer.toHexString(io.color4).toUpperCase();
                selectedColorSet[4]="#"+Integer.toHexString(io.color5).toUpperCase();
                selectedColorSet[5]="#"+Integer.toHexString(io.color6).toUpperCase();
                selectedColorSet[6]="#"+Integer.toHexString(io.color7).toUpperCase();
                selectedColorSet[7]="#"+Integer.toHexString(io.color8).toUpperCase();
                // The area color keeps only the RGB digits and forces alpha 0x40, so the fill
                // under the line stays translucent whatever alpha io.color9 has.
                selectedColorSet[8]="#40"+Integer.toHexString(io.color9).toUpperCase().substring(2);
                break;
            default:
                selectedColorSet = cSet1;
                break;
        }
        // Example: io.textSize 10 gives textSizeNormal 17 px and textSizeBig 19 px.
        textSizeNormal=(int) (io.textSize*1.7);
        textSizeBig=textSizeNormal+2;
        // Paints read selectedColorSet and the text sizes, so they are built only after both are
        // set.
        initPaints();

        timeLineValue = Calendar.getInstance().getTimeInMillis();

        // The display size bounds the widget through the deprecated getters, which still return
        // the usable width and height.
        Display display = ((Activity) context_).getWindowManager().getDefaultDisplay();
        @SuppressWarnings("deprecation") int width = display.getWidth();
        @SuppressWarnings("deprecation") int height = display.getHeight();
        // io.sizeX 0 means the full display width; other widths are clamped on io into the range
        // 100 px to the display width.
        float dx = io.sizeX;
        if (io.sizeX == 0) dx = width;
        else if(io.sizeX <100) io.sizeX =100;
        else if(io.sizeX >width) io.sizeX =width;

        // Heights under 100 px are raised to 100, and the layout uses at most 90% of the display
        // height, e.g. a 2000 px display caps dy at 1800.
        if(this.io.sizeY <100) this.io.sizeY =100;
        float dy = this.io.sizeY;
        if (this.io.sizeY >height*0.9) dy = (float) (height*0.9);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) dx, (int) dy);
        setLayoutParams(params);
        windowDX = dx;
        windowDY = dy;

        // Icon box of 25 dp, capped at 30 dp; the icons below are drawn at 90% of it.
        bmpMenuSize=PublicVoids.dpToPx(25);
        if (bmpMenuSize>PublicVoids.dpToPx(30)) bmpMenuSize=PublicVoids.dpToPx(30);


        // Each icon load catches OutOfMemoryError and leaves that bitmap null instead of aborting
        // the setup.
        try {
            bmpMenu = BitmapFactory.decodeResource(getResources(), R.drawable.icon_chart_menu);
            bmpMenu = Bitmap.createScaledBitmap(bmpMenu, (int)(bmpMenuSize*0.9), (int) (bmpMenuSize*0.9), false);//set width and height of bitmap
        }catch (OutOfMemoryError e){
            bmpMenu=null;
        }
        try {
            bmpChartStart = BitmapFactory.decodeResource(getResources(), R.drawable.icon_chart_start);
            bmpChartStart = Bitmap.createScaledBitmap(bmpChartStart, (int)(bmpMenuSize*0.9), (int) (bmpMenuSize*0.9), false);//set width and height of bitmap
        }catch (OutOfMemoryError e){
            bmpChartStart=null;
        }
        try {
            bmpChartEnd = BitmapFactory.decodeResource(getResources(), R.drawable.icon_chart_end);
            bmpChartEnd = Bitmap.createScaledBitmap(bmpChartEnd, (int)(bmpMenuSize*0.9), (int) (bmpMenuSize*0.9), false);//set width and height of bitmap
        }catch (OutOfMemoryError e){
            bmpChartEnd=null;
        }
        // Menu icon at the top-right corner, start icon at the bottom-left and end icon at the
        // bottom-right, inset by 1.1 boxes; onTouchEvent tests matching zones.
        bmpMenu_x=(float)(dx-bmpMenuSize*0.9);
        bmpMenu_y=0;
        bmpChartStart_x=0;
        bmpChartStart_y=(float)(dy-bmpMenuSize*0.9);
        bmpChartEnd_x=(float)(dx-bmpMenuSize*1.1);
        averageMode = controller.getChartAverage(io.ID);

        // The paused label starts three icon boxes from the left; paintStatus is right-aligned, so
        // the min/max text ends two boxes from the right edge.
        pauseX=bmpMenuSize*3;
        minMaxX=(float) (dx-bmpMenuSize*2);
        chartX_start = 0;
        chartX_end =  dx;

        // Top and bottom margins leave room for status and time labels: 2.2 and 2.5 times the text
        // size, but never less than one icon box. Example with textSizeNormal 17 and a 50 px box:
        // both margins become 50, so a 400 px tall view gets a plot from y 50 to 350, 300 px high.
        int textSize=textSizeNormal;
        float start = (float) (textSize*2.2);
        float end = (float) (textSize*2.5);
        if (start<bmpMenuSize) start=bmpMenuSize;
        if (end<bmpMenuSize) end=bmpMenuSize;
        chartY_start = start;
        chartY_end =  dy - end;
        // Keeps at least 30 px of plot height on very short views.
        if (chartY_end < chartY_start + 30)chartY_end = chartY_start + 30;
        chartHeight = chartY_end-chartY_start;
        chartWidth = chartX_end-chartX_start;

        // The persisted window width; 0 or a negative value falls back to 5 minutes.
        chartTimeWidth = controller.getChartTimeWidth(io.ID);

        if (chartTimeWidth<=0) chartTimeWidth = 5 * 60000;//5 minutes
        // The window first ends now; if the store has data it ends 10% of the width past the last
        // point instead, e.g. a 5 minute width and a last point at 12:00:00 give 11:55:30 to
        // 12:00:30.
        chartTimeEnd = Calendar.getInstance().getTimeInMillis(); //current date time
        chartTimeStart = chartTimeEnd - chartTimeWidth;
        chart_Y_valueStart = (float) io.startValue;
        chart_Y_valueEnd = (float) io.endValue;
        // Stored for the download menu item and the delete dialog's info text.
        servertype = controller.getServerType(io.serverID);

        Log.e("devlog", "================= 1");
        long lastDate = statDB.getLastDate();
        Log.e("devlog", "================= 2");

        if (lastDate > 0){
            chartTimeEnd = (long) (lastDate+chartTimeWidth*0.1);
            chartTimeStart = chartTimeEnd - chartTimeWidth;
        }
        // A bitmap the size of the plot; OutOfMemoryError leaves it null, and canvasStored is
        // bound to whatever results.
        try {
            bmpStats = Bitmap.createBitmap((int) chartWidth, (int) chartHeight, Bitmap.Config.ARGB_8888); //create bitmap
        }catch (OutOfMemoryError e){
            bmpStats =null;
        }
        canvasStored = new Canvas();
        canvasStored.setBitmap(bmpStats);
        // Data must be loaded before setChartBackground, because the automatic Y range and the
        // min/max text come from statList.
        reloadChart();
        setChartBackground(dx,dy);
        infoCommand=ActivityMain.getInfoCommandByPinMode(io.pinMode,io.pin);
    }

    /**
     * Builds every paint from selectedColorSet and the text sizes, so it has to run again after
     * either changes; the role of each color index is listed at the color sets.
     */
    public void initPaints(){
        paintFrame = new Paint();
        paintFrame.setStrokeWidth(PublicVoids.dpToPx(ActivityMain.widgetEditFrameWidth));
        paintFrame.setAntiAlias(true);
        paintFrame.setColor(Color.parseColor(selectedColorSet[0]));

        paintChart = new Paint();
        paintChart.setStyle(Paint.Style.FILL);
        paintChart.setColor(Color.parseColor(selectedColorSet[4]));
        paintChart.setStrokeWidth(0);
        paintChart.setAntiAlias(false);

        paintPoint = new Paint();
        paintPoint.setStyle(Paint.Style.FILL);
        paintPoint.setTextAlign(Paint.Align.CENTER);
        paintPoint.setColor(Color.parseColor(selectedColorSet[5]));

        paintTimeLine = new Paint();
        paintTimeLine.setAntiAlias(true);
        paintTimeLine.setTypeface(Typeface.create(Typeface.SERIF, Typeface.NORMAL));
        paintTimeLine.setTextSize(textSizeNormal);
        paintTimeLine.setTextAlign(Paint.Align.RIGHT);
        paintTimeLine.setStyle(Paint.Style.FILL);
        paintTimeLine.setStrokeWidth(1);
        paintTimeLine.setColor(Color.parseColor(selectedColorSet[7]));

        paintTimeLineText = new Paint();
        paintTimeLineText.setAntiAlias(true);
        paintTimeLineText.setTypeface(Typeface.create(Typeface.SERIF, Typeface.NORMAL));
        paintTimeLineText.setTextSize(textSizeNormal);
        paintTimeLineText.setStyle(Paint.Style.FILL);
        paintTimeLineText.setStrokeWidth(1);
        paintTimeLineText.setColor(Color.parseColor(selectedColorSet[7]));


        paintLine = new Paint();
        paintLine.setAntiAlias(true);
        paintLine.setTypeface(Typeface.create(Typeface.SERIF, Typeface.NORMAL));
        paintLine.setTextSize(textSizeNormal);
        paintLine.setTextAlign(Paint.Align.RIGHT);
        paintLine.setStyle(Paint.Style.STROKE);
        paintLine.setStrokeWidth(4);
        paintLine.setColor(Color.parseColor(selectedColorSet[5]));

        // The rounded variants add round joins, round caps and a 10 px CornerPathEffect, so chart
        // types 4 and 5 draw a smoothed line and a smoothed fill.
        paintLineRound = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintLineRound.setAntiAlias(true);
        paintLineRound.setTypeface(Typeface.create(Typeface.SERIF, Typeface.NORMAL));
        paintLineRound.setTextSize(textSizeNormal);
        paintLineRound.setTextAlign(Paint.Align.RIGHT);
        paintLineRound.setStyle(Paint.Style.STROKE);
        paintLineRound.setStrokeWidth(3);
        paintLineRound.setColor(Color.parseColor(selectedColorSet[5]));
        paintLineRound.setDither(true);
        paintLineRound.setStrokeJoin(Paint.Join.ROUND);
        paintLineRound.setStrokeCap(Paint.Cap.ROUND);
        paintLineRound.setPathEffect(new CornerPathEffect(10) );

        paintArea = new Paint();
        paintArea.setAntiAlias(true);
        paintArea.setStyle(Paint.Style.FILL);
        paintArea.setColor(Color.parseColor(selectedColorSet[8]));

        paintAreaRound = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintAreaRound.setAntiAlias(true);
        paintAreaRound.setStyle(Paint.Style.FILL);
        paintAreaRound.setColor(Color.parseColor(selectedColorSet[8]));
        paintAreaRound.setDither(true);
        paintAreaRound.setStrokeJoin(Paint.Join.ROUND);
        paintAreaRound.setStrokeCap(Paint.Cap.ROUND);
        paintAreaRound.setPathEffect(new CornerPathEffect(10) );

        paintStatus =new Paint();
        paintStatus.setAntiAlias(true);
        paintStatus.setTypeface(Typeface.create(Typeface.SERIF, Typeface.NORMAL));
        paintStatus.setTextSize(textSizeNormal);
        paintStatus.setTextAlign(Paint.Align.RIGHT);
        paintStatus.setStyle(Paint.Style.FILL);
        paintStatus.setStrokeWidth(1);
        paintStatus.setColor(Color.parseColor(selectedColorSet[6]));

        paintPause =new Paint();
        paintPause.setAntiAlias(true);
        paintPause.setTypeface(Typeface.create(Typeface.SERIF, Typeface.NORMAL));
        paintPause.setTextSize(textSizeNormal);
        paintPause.setTextAlign(Paint.Align.LEFT);
        paintPause.setStyle(Paint.Style.FILL);
        paintPause.setStrokeWidth(2);
        // The paused label is always red, whatever color set is chosen.
        paintPause.setColor(Color.parseColor("#FF0000"));

        paintSymbolText = new Paint();
        paintSymbolText.setStyle(Paint.Style.FILL);
        paintSymbolText.setAntiAlias(false);
        paintSymbolText.setColor(Color.parseColor(selectedColorSet[3]));
        paintSymbolText.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        paintSymbolText.setTextSize(textSizeBig);
        paintSymbolText.setStrokeWidth(1);
        paintSymbolText.setTextAlign(Paint.Align.LEFT);

        paintVertical = new Paint();
        paintVertical.setStyle(Paint.Style.FILL);
        paintVertical.setAntiAlias(false);
        paintVertical.setColor(Color.parseColor(selectedColorSet[4]));
        paintVertical.setStrokeWidth(1);
        paintVertical.setPathEffect(path2);
        paintVertical.setTextAlign(Paint.Align.CENTER);

        paintVerticalText = new Paint();
        // "TEST" is measured at textSizeNormal before the typeface is set, so verticalTextHeight
        // reflects the default typeface at that size.
        Rect verticalBounds= new Rect();
        paintVerticalText.setTextSize(textSizeNormal);
        paintVerticalText.getTextBounds("TEST", 0, 4, verticalBounds);
        verticalTextHeight=verticalBounds.height();
        paintVerticalText.setStyle(Paint.Style.FILL);
        paintVerticalText.setColor(Color.parseColor(selectedColorSet[3]));
        paintVerticalText.setTypeface(Typeface.create(Typeface.SERIF, Typeface.NORMAL));
        paintVerticalText.setTextSize(textSizeNormal);
        paintVerticalText.setTextAlign(Paint.Align.CENTER);
        paintVerticalText.setStrokeWidth(0);
        paintVerticalText.setAntiAlias(false);

        paintHorizontal = new Paint();
        paintHorizontal.setStyle(Paint.Style.FILL);
        paintHorizontal.setAntiAlias(false);
        paintHorizontal.setColor(Color.parseColor(selectedColorSet[4]));
        paintHorizontal.setStrokeWidth(1);
        paintHorizontal.setPathEffect(path1);
        paintHorizontal.setTextAlign(Paint.Align.LEFT);

        paintHorizontalText = new Paint();
        Rect horizontalBounds = new Rect();
        paintHorizontalText.setTextSize(PublicVoids.dpToPx(10));
        paintHorizontalText.getTextBounds("TEST", 0, 4, horizontalBounds);
        paintHorizontalText.setStyle(Paint.Style.FILL);
        paintHorizontalText.setColor(Color.parseColor(selectedColorSet[3]));
        paintHorizontalText.setTypeface(Typeface.create(Typeface.SERIF, Typeface.NORMAL));
        paintHorizontalText.setTextSize(textSizeNormal);
        paintHorizontalText.setTextAlign(Paint.Align.LEFT);
        paintHorizontalText.setStrokeWidth(0);
        paintHorizontalText.setAntiAlias(false);
    }


    /**
     * Draws the static layer into a new dx by dy bitmap and installs it as the view background:
     * frame fill, plot fill, axes, symbol, the three icons, the Y range, both grids with labels,
     * and the status text. It has to follow reloadChart whenever the window or data changed. Any
     * exception inside is caught and ignored, and the previous background then stays in place.
     */
    public void setChartBackground(float dx, float dy) {
        try {
            // ---- Create Bitmap Background ----
            pauseY=(float)(chartY_start-verticalTextHeight*0.3);
            bmpON_Y=(float) (chartY_start-verticalTextHeight*1.5);
            Bitmap background = Bitmap.createBitmap((int) dx, (int) dy, Bitmap.Config.ARGB_8888); //create bitmap
            Canvas canvas = new Canvas(background);
            RectF rect = new RectF();
            rect.set(0, 0, canvas.getWidth(), canvas.getHeight());
            paintFrame.setColor(Color.parseColor(selectedColorSet[0]));
            canvas.drawRect(rect, paintFrame);
            ////////////////////////////////////////////////

            rect = new RectF();
            rect.set(chartX_start, chartY_start, chartX_end, chartY_end);
            paintChart.setStyle(Paint.Style.FILL);
            paintChart.setColor(Color.parseColor(selectedColorSet[1]));
            canvas.drawRect(rect, paintChart);

            //draw axes
            paintChart.setColor(Color.parseColor(selectedColorSet[2]));
            paintChart.setStyle(Paint.Style.STROKE);
            // Both axes run 5 px past the corner, so the Y axis reaches below the bottom line and
            // the X axis starts left of the plot.
            canvas.drawLine(chartX_start, chartY_start, chartX_start, chartY_end+5, paintChart);
            canvas.drawLine(chartX_start-5, chartY_end, chartX_end, chartY_end, paintChart);

            //draw text symbol of chart left up
            canvas.drawText(io.symbol,(float) (verticalTextHeight*0.5), (float) (verticalTextHeight*1.5), paintSymbolText);

            //draw menu ,start,end
            canvas.drawBitmap(bmpMenu, bmpMenu_x, bmpMenu_y, null);
            canvas.drawBitmap(bmpChartStart, bmpChartStart_x, bmpChartStart_y, null);
            canvas.drawBitmap(bmpChartEnd, bmpChartEnd_x, bmpChartStart_y, null);

            // getViewedMinMax2 fills maxMinValues with the min and max inside the window and
            // returns a pair widened by the neighbors just outside it; the widened pair drives the
            // automatic range so that segments entering and leaving the plot stay in view.
            ClassMinMax maxMinValues = new ClassMinMax();
            viewedChartMinMax = getViewedMinMax2(chartTimeStart, chartTimeEnd,maxMinValues);
            // chartHeightStatus 0 uses the configured range, 1 fits the data; any other value
            // keeps the current range.
            if (chartHeightStatus==0) {
                chart_Y_valueStart =  (float) io.startValue;
                chart_Y_valueEnd =  (float) io.endValue;
            }else if (chartHeightStatus==1){
                chart_Y_valueStart =(float) viewedChartMinMax.min;
                chart_Y_valueEnd = (float) viewedChartMinMax.max;
                testFor0Scale();
            }
            // Equal ends would make end - start zero in every Y mapping, so the range is widened
            // by 1, e.g. a configured range of 5 to 5 becomes 5 to 6.
            if (chart_Y_valueEnd == chart_Y_valueStart) {
                chart_Y_valueEnd++;
            }
            // The status line shows the unpadded min and max, so the widened values are
            // overwritten after they set the range.
            viewedChartMinMax.min = maxMinValues.min;
            viewedChartMinMax.max = maxMinValues.max;


            // The grids need chart_Y_value* set above, setVerticalLines also sets timeMode for the
            // cursor, and drawChartStatus reads viewedChartMinMax.
            setVerticalLines(canvas);
            setHorizontalLines(canvas);
            drawChartStatus(canvas);
            // setBackground needs API 16; older releases use the deprecated setBackgroundDrawable.
            if (Build.VERSION.SDK_INT < 16) {
                // noinspection deprecation
                setBackgroundDrawable(new BitmapDrawable(background));
            } else {
                setBackground(new BitmapDrawable(background));
            }

        } catch (Exception e) {
        }
    }

    /**
     * Draws vertical grid lines and their time labels. It picks a step by comparing chartTimeWidth
     * with the static thresholds, aligns the first tick to that step and sets timeMode for the
     * cursor label. Fixed millisecond steps run through the first loop; month and year steps run
     * through Calendar in the second loop, so month lengths are respected.
     */
    private void setVerticalLines(Canvas canvas) {
        ////////////////////
        int monthStep = 0;
        int yearStep = -1;
        ////////////////////
        int check = 0;
        Calendar cal = Calendar.getInstance();
        float y = (float) (verticalTextHeight+verticalTextHeight*0.5);
        long step = 1000 * 60;
        timeMode = 0;
        long time = 0;
        // Thresholds are tried in order: under 30 s a 5 s step, 2 min 15 s, 12 min 1 min, 1 h 5
        // min, 2 h 15 min, 4 h 30 min, 12 h 1 h, 24 h 4 h, 48 h 6 h, 8 days 1 day, 20 days 5-day
        // month steps, 60 days 15-day month steps, 200 days 1 month, 300 days 3 months, beyond
        // that 12 months.
        if (chartTimeWidth < seconds1Mode) {
            time = (chartTimeStart/5000) * 5000+ 5000;
            step = 5000;
            timeMode = 0;
        } else if (chartTimeWidth < seconds15Mode) {
            time = (chartTimeStart/15000) * 15000+ 15000;
            step = 15000;//15 sec
            timeMode = 0;
        } else if (chartTimeWidth < minutesMode) {
            // The first tick is the next multiple of the step after chartTimeStart, e.g. start
            // 1,000,030,000 with a one-minute step gives 1,000,080,000.
            time = (chartTimeStart/60000) * 60000+ 60000;
            step = 60000;//1  min
            timeMode = 0;
        } else if (chartTimeWidth < minutes5Mode) {
            time = (chartTimeStart/300000) * 300000+ 300000;
            step = 300000;//5 min
            timeMode = 0;
        } else if (chartTimeWidth < minutes15Mode) {
            time = (chartTimeStart/900000) * 900000+ 900000;
            step = 15 * 60000;//15 min
            timeMode = 0;
        } else if (chartTimeWidth < minutes30Mode) {
            time = (chartTimeStart/1800000) * 1800000+ 1800000;
            step = 30 * 60000;//30 min
            timeMode = 0;
        } else if (chartTimeWidth < hoursMode) {
            time = (chartTimeStart/3600000) * 3600000+ 3600000;
            step = 60 * 60000;//60 min
            timeMode = 0;
        } else if (chartTimeWidth < hours3Mode) {
            // From here the alignment uses Calendar in local time: the hour is rounded down to a
            // multiple of 4, e.g. a start at 13:47 gives a first tick at 12:00, left of the
            // window. getXpointFromTime returns -1 for such a tick and the loop skips it.
            cal.setTimeInMillis(chartTimeStart);
            cal.set(Calendar.HOUR_OF_DAY, (cal.get(Calendar.HOUR_OF_DAY) / 4) * 4);
            cal.set(Calendar.MINUTE, 0);      //set min to 00
            cal.set(Calendar.SECOND, 0);      //set sec to 00
            cal.set(Calendar.MILLISECOND, 0); //set milli to 0
            time = cal.getTimeInMillis();
            step = 60 * 60000 * 4;//4 hours
            timeMode = 0;
        } else if (chartTimeWidth < dayMode) {
            // Ticks start at local midnight of the start day.
            cal.setTimeInMillis(chartTimeStart);
            cal.set(Calendar.HOUR_OF_DAY, 0);      //set hour to 00
            cal.set(Calendar.MINUTE, 0);      //set min to 00
            cal.set(Calendar.SECOND, 0);      //set sec to 00
            cal.set(Calendar.MILLISECOND, 0); //set milli to 0
            time = cal.getTimeInMillis();
            step = 60 * 60000 * 6;//6 hours
            timeMode = 1;
        }else if (chartTimeWidth < day10Mode*1000) {
            // Ticks start on the first day of the start month, which may be weeks before the
            // window; off-window ticks are dropped by the x > 0 test.
            cal.setTimeInMillis(chartTimeStart);
            cal.set(Calendar.DAY_OF_MONTH, 1);      //set day to 1
            cal.set(Calendar.HOUR_OF_DAY, 0);      //set hour to 00
            cal.set(Calendar.MINUTE, 0);      //set min to 00
            cal.set(Calendar.SECOND, 0);      //set sec to 00
            cal.set(Calendar.MILLISECOND, 0); //set milli to 0
            time = cal.getTimeInMillis();
            step = 60 * 60000 * 24;//24 hours
            timeMode = 1;
        }else if (chartTimeWidth < monthMode*1000) {
            cal.setTimeInMillis(chartTimeStart);
            cal.set(Calendar.DAY_OF_MONTH, 1);      //set day to 1
            cal.set(Calendar.HOUR_OF_DAY, 0);      //set hour to 00
            cal.set(Calendar.MINUTE, 0);      //set min to 00
            cal.set(Calendar.SECOND, 0);      //set sec to 00
            cal.set(Calendar.MILLISECOND, 0); //set milli to 0
            cal.add(Calendar.MONTH, 0);
            time = cal.getTimeInMillis();
            step = 60 * 60000;
            monthStep = 5;
            timeMode = 2;
        }else if (chartTimeWidth < month3Mode*1000) {
            cal.setTimeInMillis(chartTimeStart);
            cal.set(Calendar.MONTH, 0);      //set month to January
            cal.set(Calendar.DAY_OF_MONTH, 1);      //set day to 1
            cal.set(Calendar.HOUR_OF_DAY, 0);      //set hour to 00
            cal.set(Calendar.MINUTE, 0);      //set min to 00
            cal.set(Calendar.SECOND, 0);      //set sec to 00
            cal.set(Calendar.MILLISECOND, 0); //set milli to 0
            // This case keeps step at its default; the nonzero monthStep sends it to the Calendar
            // loop, where step is not used.
            time = cal.getTimeInMillis();
            monthStep = 15;
            timeMode = 2;
        }else{
            if (chartTimeWidth < yearMode*1000) {
                cal.setTimeInMillis(chartTimeStart);
                cal.set(Calendar.MONTH, 0);      //set month to January
                cal.set(Calendar.DAY_OF_MONTH, 1);      //set day to 1
                cal.set(Calendar.HOUR_OF_DAY, 0);      //set hour to 00
                cal.set(Calendar.MINUTE, 0);      //set min to 00
                cal.set(Calendar.SECOND, 0);      //set sec to 00
                cal.set(Calendar.MILLISECOND, 0); //set milli to 0
                time = cal.getTimeInMillis();
                yearStep = 1;
                timeMode = 4;
            } else if (chartTimeWidth < yearMode2*1000) {
                cal.setTimeInMillis(chartTimeStart);
                cal.set(Calendar.MONTH, 0);      //set month to January
                cal.set(Calendar.DAY_OF_MONTH, 1);      //set day to 1
                cal.set(Calendar.HOUR_OF_DAY, 0);      //set hour to 00
                cal.set(Calendar.MINUTE, 0);      //set min to 00
                cal.set(Calendar.SECOND, 0);      //set sec to 00
                cal.set(Calendar.MILLISECOND, 0); //set milli to 0
                time = cal.getTimeInMillis();
                yearStep = 3;
                timeMode = 5;
            }else {
                cal.setTimeInMillis(chartTimeStart);
                cal.set(Calendar.MONTH, 0);      //set month to January
                cal.set(Calendar.DAY_OF_MONTH, 1);      //set day to 1
                cal.set(Calendar.HOUR_OF_DAY, 0);      //set hour to 00
                cal.set(Calendar.MINUTE, 0);      //set min to 00
                cal.set(Calendar.SECOND, 0);      //set sec to 00
                cal.set(Calendar.MILLISECOND, 0); //set milli to 0
                time = cal.getTimeInMillis();
                yearStep = 12;
                timeMode = 5;
            }
            // -1 sends the three year cases to the Calendar loop.
            check=-1;
        }
        // Fixed-step loop, advancing by step milliseconds. Labels show hours, minutes and seconds
        // up to a 2 minute width, hours and minutes up to 48 h, and month and day beyond.
        if (check == 0 && monthStep == 0) {//data and time
            long day10Value=day10Mode*1000;
            long yearValue=yearMode*1000;
            while (time < chartTimeEnd) {
                float x = getXpointFromTime(time);
                // x > 0 skips ticks outside the window, where getXpointFromTime gives -1, and also
                // a tick exactly at chartTimeStart, which maps to x 0 on the Y axis.
                if (x > 0) {
                    canvas.drawLine(x, chartY_start, x, chartY_end, paintVertical);
                    //date
                    if (chartTimeWidth<=seconds1Mode) {
                        String str = secondsOnlyFormat.format(time);
                        canvas.drawText(str, x, chartY_end + y, paintVerticalText);
                    } else if (chartTimeWidth<=seconds15Mode) {
                        String str = secondsFormat.format(time);
                        canvas.drawText(str, x, chartY_end + y, paintVerticalText);
                    }else if (chartTimeWidth<=dayMode) {
                        String str = minutesFormat.format(time);
                        canvas.drawText(str, x, chartY_end + y, paintVerticalText);
                    }else if (chartTimeWidth<=day10Value) {
                        String str = dayFormat.format(time);//day only
                        canvas.drawText(str, x, chartY_end + y, paintVerticalText);
                    }else if (chartTimeWidth<=yearValue) {
                        String str = dayFormat.format(time);//day only
                        canvas.drawText(str, x, chartY_end + y, paintVerticalText);
                    }

                }
                time += step;
            }
        } else {
            // Calendar loop; cal still holds the aligned first tick.
            time = cal.getTimeInMillis();
            while (time < chartTimeEnd) {
                float x = getXpointFromTime(time);
                if (x > 0) {
                    canvas.drawLine(x, chartY_start, x, chartY_end, paintVertical);
                    String str = dayFormat.format(time);//day only
                    // Labels: month and day for 1-month steps, month and year for 3-month steps,
                    // year alone for 12-month steps.
                    if (yearStep==3) str = monthFormat.format(time);
                    else if (yearStep==12) str = yearFormat.format(time);
                    canvas.drawText(str, x, chartY_end + y, paintVerticalText);
                }
                // Month steps add monthStep days, and once the day passes 31 - monthStep they jump
                // into the next month and reset to day 1. With monthStep 5 the ticks fall on days
                // 1, 6, 11, 16, 21 and 26 of each month; with 15 on days 1 and 16.
                if (monthStep > 0) {
                    int prevMonth = cal.get(Calendar.MONTH);
                    cal.add(Calendar.DAY_OF_MONTH, monthStep);

                    if (cal.get(Calendar.DAY_OF_MONTH)>31-monthStep) {
                            cal.add(Calendar.MONTH, 1);
                    }
                    if (cal.get(Calendar.MONTH)!=prevMonth) {
                            cal.set(Calendar.DAY_OF_MONTH, 1);
                    }

                } else if (yearStep > 0) {
                    // Year modes step by whole months: 1, 3 or 12.
                    cal.add(Calendar.MONTH, yearStep);
                }
                time = cal.getTimeInMillis();
            }
        }
    }

    /**
     * Draws horizontal grid lines and value labels between chart_Y_valueStart and
     * chart_Y_valueEnd. The candidate steps 0.2, 0.5 and 1 are scaled by powers of ten to the
     * range, and the first giving more than 4 and at most 10 intervals wins; small ranges with
     * io.scaleDecimal 0, 1 or 2 use a fixed step of 1, 0.1 or 0.01. Example: a range of 0 to 100
     * scales the candidates to 20, 50 and 100; 100 / 20 = 5, so labels go at 0, 20, 40, 60, 80 and
     * 100.
     */
    private void setHorizontalLines(Canvas canvas) {
        float x = (float) (verticalTextHeight * 0.5);
        float y = (float) (verticalTextHeight * 0.3);
        float values[] = {0.2f, 0.5f, 1f};
        float valueOffset = 0;
        float distance = 0;
        float valueDistance = chart_Y_valueEnd - chart_Y_valueStart;
        float offset = 0;
        int decLength=io.scaleDecimal;
        // Scaling works on the size of the range, so an inverted range is made positive here.
        if (valueDistance < 0) valueDistance *= (-1);
        if (valueDistance>=1) {
            distance = valueDistance / 10;
            while (distance >= 1) {
                distance = distance / 10;
                values[0]*=10;
                values[1]*=10;
                values[2]*=10;
            }
        }else {
            // Ranges under 1 scale the candidates down, e.g. 0.5 becomes 5 after one pass, giving
            // 0.02, 0.05 and 0.1.
            while (valueDistance< 1) {
                valueDistance*=10;
                values[0]/=10;
                values[1]/=10;
                values[2]/=10;
            }
        }
        // From here the signed range is used again for choosing the step and for the loop.
        valueDistance = chart_Y_valueEnd - chart_Y_valueStart;
        if (io.scaleDecimal == 0 & valueDistance < 10 & valueDistance >= 1) {
            valueOffset = 1;
            offset = 1;
        } else if (valueDistance < 1 & io.scaleDecimal == 1 & valueDistance > 0) {
            valueOffset = (float) 0.1;
            offset = (float) 0.1;
        } else if (valueDistance < 0.1 & io.scaleDecimal == 2 & valueDistance > 0) {
            valueOffset = (float) 0.01;
            offset = (float) 0.01;
        }else {
            for (int a = 0; a < values.length; a++) {
                distance = Math.abs(valueDistance / values[a]);
                if (distance <= 10 & distance > 4) {
                    valueOffset = values[a];
                    offset = values[a];
                    break;
                }
            }
        }
        // Label decimals grow for small ranges: under 2 with scaleDecimal 0 gives 1 decimal, under
        // 0.2 gives 2, under 0.02 gives 3.
        if (valueDistance < 2 & io.scaleDecimal == 0) decLength=1;
        else if (valueDistance < 0.2 & io.scaleDecimal <= 1) decLength=2;
        else if (valueDistance < 0.02 & io.scaleDecimal <= 2) decLength=3;

        // The first grid value is the start truncated toward zero to a step multiple, e.g. start
        // 13 with step 5 gives 10; values below the plot bottom are then filtered by the ypoint
        // test.
        long stepOffset = (long) (chart_Y_valueStart / valueOffset);
        float valueY = stepOffset * valueOffset;
        while (valueY <= chart_Y_valueEnd) {
            float ypos = (float) ((valueY - chart_Y_valueStart) / (chart_Y_valueEnd - chart_Y_valueStart));
            float ypoint = chartY_end - (chartHeight * ypos);
            // The bottom value gets a label but no line, since the X axis is drawn there.
            if (ypoint <= chartY_end) {
                if (ypoint < chartY_end)
                    canvas.drawLine(chartX_start, ypoint, chartX_end, ypoint, paintHorizontal);
                canvas.drawText(PublicVoids.getNumberFormat(valueY,decLength), chartX_start + x, ypoint- y, paintHorizontalText);//draw scale value
            }
            valueY +=offset;
        }
    }

    /**
     * Returns the loaded point closest in time to time, or null when statList is empty. It finds
     * the first point at or after time and compares it with the one before, never choosing a
     * previous point at or before chartTimeStart; a tie goes to the earlier point. Example with
     * dates 10, 20, 30 and time 24: next diff 6, previous diff 4, so a copy of the point at 20 is
     * returned; a time after 30 returns the last point itself.
     */
    private ClassStatUnit getNearestValue(long time){
        if (statList.size()>0){
            int index=0;
            long nextDiff=-1;
            long previousDiff=-1;
            for (index=0;index<statList.size();index++){//find next
                if (statList.get(index).date>=time) {
                    nextDiff = statList.get(index).date - time;
                    break;
                }
            }
            // -1 marks that every point is earlier than time, so only the last one can be
            // returned.
            if (index==statList.size()) index=-1;//no next value
            if (index>0){//find previous if exists
                ClassStatUnit prev = statList.get(index - 1);
                if (prev.date <= chartTimeStart) {
                    return statList.get(index);
                } else {
                    previousDiff=time-prev.date;
                }
            }else if (index==0){//first is selected
                return statList.get(index);
            }
            if (previousDiff>=0 & nextDiff>=0) {
                if (nextDiff < previousDiff) {
                    return new ClassStatUnit(statList.get(index).ID,statList.get(index).value, statList.get(index).date);
                } else {
                    int valid = index - 1;
                    return new ClassStatUnit(statList.get(valid).ID,statList.get(valid).value, statList.get(valid).date);
                }
            }else if (nextDiff==-1 & statList.size()>0){//get last one
                return statList.get(statList.size()-1);
            }
        }
        return null;
    }

    /**
     * Draws the time cursor and its label "date = value symbol" below the plot. The cursor x is
     * clamped into the plot, turned into a time and snapped to the nearest loaded point inside the
     * window; without such a point the label shows only the date. The date format follows timeMode
     * from the last setVerticalLines.
     */
    public void drawPointLine(Canvas canvas, float value) {//draw time line
        float textDistance = verticalTextHeight * 3;
        String line = "";
        selectedTime=0;
        if (timeLineXpos < chartX_start) timeLineXpos = chartX_start;
        else if (timeLineXpos >chartX_end) timeLineXpos =chartX_end;

        long time0=getTimeFromXpoint(timeLineXpos);
        Calendar calendar=Calendar.getInstance();
        calendar.setTimeInMillis(time0);
        ClassStatUnit nearestRow = getNearestValue(time0);
        // Only a point inside the window moves the cursor; otherwise time0 stays the time under
        // the cursor and selectedTime stays 0.
        if (nearestRow!=null && nearestRow.date>=chartTimeStart & nearestRow.date<=chartTimeEnd) {
            time0=nearestRow.date;
            selectedTime=time0;
            line = PublicVoids.getNumberFormat(nearestRow.value, io.decimal);
            timeLineXpos = getXpointFromTime(time0);
        }
        canvas.drawLine(timeLineXpos, chartY_start, timeLineXpos, chartY_end+textDistance, paintTimeLine);

        // In the left half the label starts at the cursor, in the right half it ends there, so it
        // stays inside the view.
        if (timeLineXpos<chartX_start +chartWidth/2) paintTimeLineText.setTextAlign(Paint.Align.LEFT);
        else paintTimeLineText.setTextAlign(Paint.Align.RIGHT);

        // timeMode 2 shows date with hours and minutes, 4 month and year, 5 the year only, and 0
        // or 1 the full date and time.
        if (timeMode == 2) {
            line = hoursFormat.format(time0)+" = "+line+io.symbol;
        }else if (timeMode == 3) {
            line = day2Format.format(time0)+" = "+line+io.symbol;
        }else if (timeMode == 4) {
            line = monthFormat.format(time0)+" = "+line+io.symbol;
        }else if (timeMode == 5) {
            line = yearFormat.format(time0)+" = "+line+io.symbol;
        }else {
            line = dateFormat.format(time0) + " = " + line+io.symbol;
        }
        line=" "+line+" ";
        canvas.drawText(line, timeLineXpos, chartY_end+textDistance, paintTimeLineText);
    }

    /**
     * Scans points dated from time1 on: minMax gets the min and max of those up to time2, and the
     * returned pair widens that by the point just before the first and the one just after the
     * last. Example with values 5 before the window, 8 and 12 inside and 3 after: minMax is 8 to
     * 12, the result 3 to 12. With no point at or after time1 both pairs stay 0.
     */
    private ClassMinMax getViewedMinMax2(long time1, long time2, ClassMinMax minMax) {
        ClassMinMax maxMinValues = new ClassMinMax();
        minMax.min = 0;
        minMax.max = 0;
        int index0 = -1;
        int index1 = -1;
        for (int a = 0; a < statList.size(); a++) {
            ClassStatUnit item = statList.get(a);
            if (item.date >= time1) {
                if (index0 == -1) {//first check
                    minMax.min = item.value;
                    minMax.max = item.value;
                    index0 = a;
                }
                if (item.date > time2) break;
                if (item.value < minMax.min) minMax.min = item.value;
                else if (item.value > minMax.max) minMax.max = item.value;
                index1 = a;
            }
        }
        maxMinValues.min = minMax.min;
        maxMinValues.max = minMax.max;
        // The point just before the window only widens the returned pair.
        if (index0 > 0) {
            ClassStatUnit item = statList.get(index0 - 1);
            if (item.value < maxMinValues.min)
                maxMinValues.min = item.value;
            else if (item.value > maxMinValues.max)
                maxMinValues.max = item.value;
        }
        // index1 > 0 also skips the widening when the last inside point is the first of the list.
        if (index1 > 0 & index1 < statList.size() - 1) {
            ClassStatUnit item = statList.get(index1 + 1);
            if (item.value < maxMinValues.min)
                maxMinValues.min = item.value;
            else if (item.value > maxMinValues.max)
                maxMinValues.max = item.value;
        }
        return maxMinValues;
    }

    /**
     * Writes the average mode label near the top right, the viewed min and max with io.decimal
     * digits under it, and the paused label when recording is off (io.recStatus 0).
     */
    public void drawChartStatus( Canvas canvas){
        String statusLine=averageStatusList[averageMode];//find status
        canvas.drawText(statusLine,(float) (windowDX-bmpMenuSize*2), (float) (verticalTextHeight+verticalTextHeight*0.3), paintStatus);

        statusLine=res.getString(R.string.public_min)+"="+PublicVoids.getNumberFormat(viewedChartMinMax.min,io.decimal)+
                "  "+res.getString(R.string.public_max)+"="+PublicVoids.getNumberFormat(viewedChartMinMax.max,io.decimal);
        canvas.drawText(statusLine,minMaxX, (float) (chartY_start-verticalTextHeight*0.3), paintStatus);

        if (io.recStatus==0) canvas.drawText(res.getString(R.string.chart_paused),pauseX, pauseY, paintPause);
    }

    /**
     * Plots statList per showPoint: a path through all points, stroked plain or rounded,
     * optionally closed down to the bottom and filled, plus a dot for each point. Points map
     * linearly, x from the date's share of chartTimeWidth and y from the value's share of the Y
     * range, so values outside the range land outside the plot.
     */
    private void drawLine(Canvas canvas) {
        int countPoints = 0;
        int pointSize=0;//radius of the drawn points
        int lineSize=0;
        int roundLineSize=0;
        int fillArea=0;

        // Types: 0 and 8 give 4 px dots with the fill flag; 1 gives 6 px dots; 2 and 3 give 4 or 6
        // px dots with a 3 px line; 4 and 5 rounded lines of 3 or 5 px; 6 and 7 the same as 2 and
        // 3 plus fill; 9 and any other 4 px dots, a 2 px line and fill.
        switch (showPoint) {
            case 0:
            case 8:
                pointSize = 4;
                fillArea=1;
                break;
            case 1:
                pointSize = 6;
                break;
            case 2:
                pointSize = 4;
                lineSize = 3;
                break;
            case 3:
                pointSize = 6;
                lineSize = 3;
                break;
            case 4:
                roundLineSize = 3;
                break;
            case 5:
                roundLineSize = 5;
                break;
            case 6:
                pointSize = 4;
                lineSize = 3;
                fillArea=1;
                break;
            case 7:
                pointSize = 6;
                lineSize = 3;
                fillArea=1;
                break;
            default:
                pointSize = 4;
                lineSize = 2;
                fillArea=1;
                break;
        }

        // A single point can't form a line, so it gets 4 px dots unless the type already uses 6
        // px.
        if (statList.size() == 1) if (pointSize!=6) pointSize=4;
        paintLine.setColor(Color.parseColor(selectedColorSet[5]));
        Path path = new Path();
        path.setFillType(Path.FillType.EVEN_ODD);

        ClassStatUnit item;
        float  x0=0,  y0=0, firstX=0, firstY=0;
        ArrayList<Point> points = new ArrayList<>();
        // A first point before the window is moved onto the left edge by linear interpolation
        // toward the second point, rewriting that entry in statList. Example: points (0, 10) and
        // (100, 30) with chartTimeStart 25 give 10 + 20 × 0.25 = 15 at date 22.
        if (statList.size() > 0) {//first check: interpolate the value at the chart start
            ClassStatUnit firstItem = statList.get(0);
            if (firstItem.date < chartTimeStart && statList.size() > 1) {
                ClassStatUnit nextItem = statList.get(1);
                float diffValue = (float) (nextItem.value - firstItem.value);
                long diffTime = nextItem.date - firstItem.date;
                float timePercent = (float) ((chartTimeStart - firstItem.date)) / diffTime;
                float valuePercent = diffValue * timePercent;
                double newValue = valuePercent + firstItem.value;
                firstItem.value = newValue;
                firstItem.date  = chartTimeStart - 3;
            }
        }

        // Same for a last point after the window, interpolated back from the point before it.
        // Example: (100, 30) and (200, 50) with chartTimeEnd 150 give 50 - 20 × 0.5 = 40 at date
        // 153.
        if (statList.size() > 0) {//last check: interpolate the value at the chart end
            item = statList.get(statList.size() - 1);
            if (item.date > chartTimeEnd && statList.size() > 1) {
                ClassStatUnit nextItem = statList.get(statList.size() - 2);
                float diffValue = (float) (nextItem.value - item.value);
                long diffTime = item.date - nextItem.date;
                float timePercent = (float) ((item.date - chartTimeEnd)) / diffTime;
                float valuePercent = diffValue * timePercent;
                double newValue = valuePercent + item.value;
                item.value =  (float) newValue;
                item.date  = chartTimeEnd + 3;
            }
        }

        for (int a=0;a<statList.size();a++){
            item = statList.get(a);

            // Example: a window of 0 to 600,000 ms on a 1000 px plot puts a point dated 150,000 at
            // x 250.
            float rx=(float) (item.date-chartTimeStart)/chartTimeWidth;
            x0 = chartX_start+chartWidth*rx;
            y0 = chartY_end- chartHeight*(float) ((item.value-chart_Y_valueStart)/(chart_Y_valueEnd-chart_Y_valueStart));

            // countPoints only counts the first point, so it just tells whether the list had any.
            if (a == 0) {
                path.moveTo(x0, y0);
                firstX = x0;
                firstY = y0;
                countPoints++;
            } else {
                path.lineTo( x0, y0);
            }
            points.add(new Point((int)x0, (int)y0));
            lastX=x0;
            lastY=y0;
        }

            if(countPoints>0) {
                if (lineSize>0)  {//line
                    paintLine.setStrokeWidth(lineSize);
                    canvas.drawPath(path,paintLine);
                }else if (roundLineSize>0)  {//rounded line
                    paintLineRound.setStrokeWidth(roundLineSize);
                    canvas.drawPath(path, paintLineRound);
                }
                // The fill closes the path along the bottom of the plot back to the first point.
                // Type 0 has the fill flag, but showPoint 0 fails both paint tests below, so it
                // fills nothing.
                if (fillArea!=0 && statList.size() > 0) {//fill area
                    path.lineTo( x0, chartY_end);
                    path.lineTo( firstX, chartY_end);
                    path.lineTo( firstX, firstY);
                    if (roundLineSize>0)canvas.drawPath(path, paintAreaRound);
                    else if (showPoint>0)canvas.drawPath(path, paintArea);
                }
            }
        // Dots are drawn last, on top of line and fill.
        if (pointSize>0) {
            for (int a = 0; a < points.size(); a++) {
                Point p = points.get(a);
                canvas.drawCircle(p.x, p.y, pointSize, paintPoint);
            }
        }
    }

    /**
     * Adjusts the automatic Y range. A positive span is padded by 20% at both ends, e.g. 10 to 20
     * becomes 8 to 22. A zero span, as from a flat series or no data, lowers the start to
     * io.startValue if it is above it and sets the end to io.endValue when the start is below
     * io.endValue.
     */
    private void testFor0Scale() {
        float range=chart_Y_valueEnd-chart_Y_valueStart;
        if (range>0){
            range *= 0.2;
            chart_Y_valueStart -=range;
            chart_Y_valueEnd +=range;
        }else {
            if (chart_Y_valueStart>io.startValue) chart_Y_valueStart=(float) io.startValue;
            if (chart_Y_valueStart<io.endValue) chart_Y_valueEnd=(float) io.endValue;
        }
    }

    /**
     * Date of the first loaded point, or 0 when nothing is loaded.
     */
    private long getFirstDate(){
        long time=0;
        if (statList.size()>0){
                time = statList.get(0).date;
        }
        return time;
    }
    /**
     * Date of the last loaded point, or the current time when nothing is loaded.
     */
    private long getLastDate(){
        long time=0;
        if (statList.size()>0){
            time = statList.get(statList.size() - 1).date;
        }else time=Calendar.getInstance().getTimeInMillis();
        return time;
    }

    /**
     * Draws only the dynamic layer over the background bitmap: the data line, then the cursor.
     * Exceptions from either are caught and ignored. In edit mode a frame is added, red when this
     * view's index in its parent equals ActivityMain.selectedView, else white.
     */
    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        try {
            drawLine(canvas);
            drawPointLine(canvas,timeLineValue);
        } catch (Exception e) {
        }
        if (ActivityMain.editMode) {//draw edit view frame
            RelativeLayout parent=(RelativeLayout) getParent();
            int selectedViewOrder=parent.indexOfChild(this);
            if (ActivityMain.selectedView==selectedViewOrder) paintFrame.setColor(Color.parseColor("#FF0000"));//red
            else paintFrame.setColor(Color.parseColor("#FFFFFF"));//white
            canvas.drawLine(0, 0, getWidth(), 0, paintFrame);
            canvas.drawLine(getWidth() - 1, 0, getWidth() - 1, getHeight() - 1, paintFrame);
            canvas.drawLine(0, getHeight() - 1, getWidth() - 1, getHeight() - 1, paintFrame);
            canvas.drawLine(0, 0, 0, getHeight(), paintFrame);
        }
    }

    /**
     * In edit mode a drag moves the widget on the grid and a short tap opens its settings.
     * Otherwise one finger inside the plot pans the window, a pinch zooms it, a tap on the top
     * strip near the menu icon opens the menu and taps at the bottom corners jump to the first or
     * last stored point. Returning true with the parent's intercept disallowed keeps the scroll
     * container out of the gesture until a vertical swipe is detected.
     */
    @SuppressLint("ShowToast")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean showMenu = false;
        int pointerIndex = event.getActionIndex();
        int pointerId = event.getPointerId(pointerIndex);
        int maskedAction = event.getActionMasked();
        if (ActivityMain.editMode) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // The down time starts the hold timer; moves before
                    // CustomView_base.startMoveDelay are ignored, so a tap doesn't shift the
                    // widget.
                    startClickTime = Calendar.getInstance().getTimeInMillis();
                    if (!clickDown){
                        clickDown=true;
                    }
                    x0 = event.getX();
                    y0 = event.getY();
                    ActivityMain.setSelectedView(this);
                    break;
                case MotionEvent.ACTION_MOVE:
                    long  currentClickTime= Calendar.getInstance().getTimeInMillis();
                    if (currentClickTime-startClickTime>CustomView_base.startMoveDelay) {//check for minimum hold time for moving
                        dX = getX() + event.getX() - x0;
                        dY = getY() + event.getY() - y0;
                        // Snaps to the grid by truncation, e.g. gridSize 10 turns 37 into 30, then
                        // keeps the view inside the parent's width and below its top.
                        dX= (int)(dX/ ActivityMain.gridSize)*ActivityMain.gridSize;
                        dY= (int)(dY/ ActivityMain.gridSize)*ActivityMain.gridSize;
                        if (dX < 0) dX = 0;
                        if (dX + getWidth() > ((View) getParent()).getWidth())
                            dX = (((((View) getParent()).getWidth() - getWidth()) / ActivityMain.gridSize) * ActivityMain.gridSize);
                        if (dY < 0) dY = 0;
                        animate().x(dX).y(dY).setDuration(0).start();
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    // On release the position is saved; a press shorter than MAX_CLICK_DURATION
                    // (300 ms) counts as a tap and opens the settings dialog.
                    ActivityMain.reCalculatePanelHeight(-1);//default
                    new ClassDatabase(context_).updateChartPosition(io.ID, getX(), getY());
                    long currentClickDuration = Calendar.getInstance().getTimeInMillis() - startClickTime;
                    clickDown=false;
                    if(currentClickDuration < MAX_CLICK_DURATION) {
                        Class_IO_settings editDialog=new Class_IO_settings(context_);
                        editDialog.showDialog_chart_setting(this);
                    }
                    break;
            }
            // Edit mode consumes every event and blocks the parent's scrolling.
            ActivityMain.SV_panels.requestDisallowInterceptTouchEvent(true);
            return true;
        }
        switch (maskedAction) {
            case MotionEvent.ACTION_DOWN:  // touch down
                x0 = event.getX();
                y0 = event.getY();
                moveVertial=false;
                // Touches strictly inside the plot start a pan, handled in ACTION_MOVE; y0 keeps
                // the down position for the vertical swipe test.
                if (x0>chartX_start&x0<chartX_end&y0>chartY_start&y0<chartY_end){//move view
                    doMoveScale = true;
                    break;
                } else if (event.getY()<chartY_start ){//pressed top
                    // The menu zone starts one icon box left of the menu icon.
                    if (x0>=bmpMenu_x-bmpMenuSize){//menu
                        showMenu=true;
                    }
                }else if (event.getY()>chartY_end ){//pressed bottom
                    // Bottom-left zone: the window starts 10% of its width before the first stored
                    // point; an empty store, which reports 0, uses the current time.
                    if (event.getX()<bmpMenuSize*2){//first
                        long time=statDB.getFirstDate();
                        if (time==0) time=System.currentTimeMillis();
                        chartTimeStart = (long) (time-chartTimeWidth*0.1);
                        chartTimeEnd = chartTimeStart + chartTimeWidth;
                        reloadChart();
                        setChartBackground(getWidth(), getHeight());
                        invalidate();
                    }else if (event.getX()>bmpChartEnd_x-bmpMenuSize){//last
                        long time=statDB.getLastDate();
                        if (time==0) time=System.currentTimeMillis();
                        chartTimeEnd = (long) (time+chartTimeWidth*0.5);
                        chartTimeStart = chartTimeEnd - chartTimeWidth;
                        reloadChart();
                        setChartBackground(getWidth(), getHeight());
                        invalidate();
                    }

                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN://second pointer down
                // Only the second finger arms the pinch, and it stops the first finger's pan.
                if (pointerIndex == 1) {
                    twoPointers = true;
                    doMoveScale = false;
                    X0_stored = event.getX(0);
                    X1_stored = event.getX(1);//get selected time reference
                }
                break;
            // Zoom when a finger lifts: new width = old width × distanceDown / distanceUp.
            // Example: a 1000 px plot, 60 min width, fingers down at 200 and 400 and up at 100 and
            // 500 give 60 × 200 / 400 = 30 min. The start shifts so the time under the down
            // midpoint keeps its place: midpoint x 300, start moves +18 min then −9 min, net +9
            // min. Widths outside 5 s to 5 years are rejected.
            case MotionEvent.ACTION_POINTER_UP://up
                twoPointers = false;
                doMoveScale = false;
                float upX0=event.getX(0);
                float upX1=event.getX(1);
                float distanceDown = Math.abs(X0_stored - X1_stored);
                float distanceUp = Math.abs(upX0 - upX1);
                float div = distanceDown / chartWidth;
                long newTime = (long) (div * chartTimeWidth);
                newTime = (long) (newTime *  chartWidth/distanceUp);
                if (newTime <= maxZoomMills & newTime >= minZoomMills) {//zoom limits
                    float diffX0 = (X0_stored < X1_stored ? X0_stored : X1_stored);
                    diffX0 = diffX0 - chartX_start + distanceDown / 2;
                    float div2 = diffX0 / chartWidth;
                    long offsetTime = (long) (div2 * chartTimeWidth);
                    chartTimeStart += offsetTime;
                    offsetTime = (long) (div2 * newTime);
                    chartTimeStart -=offsetTime;
                    chartTimeEnd   = chartTimeStart + newTime;
                    chartTimeWidth = newTime;
                    X0_stored = event.getX(0);
                    reloadChart();
                    setChartBackground(getWidth(), getHeight());
                    timeLineXpos = chartX_start;
                    invalidate();
                } else {
                    // A rejected zoom returns false and leaves the window as it was.
                    return false;
                }
                twoPointers = false;
                doMoveScale = false;
                break;
            case MotionEvent.ACTION_MOVE:// a pointer was moved
                // Pan: dX is the finger's move since the last event. x0 is updated before the
                // vertical test, so its horizontal term is 0 and the test only asks whether the
                // finger has moved more than 100 px vertically from the down point.
                if (doMoveScale) {
                    dX = event.getX(0) - x0;
                    x0 = event.getX(0);

                    if (Math.abs(event.getY()-y0)>Math.abs(event.getX()-x0)+100 & !moveVertial) moveVertial=true;
                    else {
                        // Dragging right moves the window earlier: offset = dX / chartWidth ×
                        // width, e.g. 100 px on a 1000 px plot with a 10 min window shifts it 1
                        // min. Only the background is redrawn while dragging; ACTION_UP reloads
                        // the data.
                        long offsetTime = (long) ((dX / chartWidth) * chartTimeWidth);
                        chartTimeEnd -= offsetTime;
                        chartTimeStart -= offsetTime;
                        if (dX != 0) {//refresh only if chart moved
                            if (chartTimeStart >= getFirstDate() || chartTimeEnd <= getLastDate()) {
                            }
                            setChartBackground(getWidth(), getHeight());
                            invalidate();
                        }

                    }
                }
                break;
            // A cancelled gesture ends both pan and pinch without changing the window.
            case MotionEvent.ACTION_CANCEL:
                twoPointers = false;
                doMoveScale = false;
                break;
            case MotionEvent.ACTION_OUTSIDE:
                break;
            // End of a pan: the cursor moves to the lift point and the data for the new window is
            // loaded.
            case MotionEvent.ACTION_UP:
                if (doMoveScale) {
                    doMoveScale = false;
                    timeLineXpos = event.getX();
                    reloadChart();
                    invalidate();
                }
                break;
        }
        // A vertical swipe hands the gesture back to the parent scroll view.
        if (moveVertial){
            ActivityMain.SV_panels.requestDisallowInterceptTouchEvent(false);
            return false;
        }
        ActivityMain.SV_panels.requestDisallowInterceptTouchEvent(true);
        // The menu opens only after the intercept flag is set for this gesture.
        if (showMenu){
            showMenu();
        }
        return true;
    }

    /**
     * Set once a pan turns into a vertical swipe; cleared on the next down.
     */
    private boolean moveVertial=false;

    /**
     * Item positions map to the cases below; the download item is appended as position 9 only for
     * SERVER_TYPE_THINGSPEAK servers, so reordering items means changing the cases too.
     */
    public void showMenu() {//chart options menu
        final Dialog dialog = new Dialog(context_);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_connections_menu);
        final ListView listView = dialog.findViewById(R.id.LV_list);
        ArrayList<String> list = new ArrayList<>();
        // The first item reads resume while recording is off and pause while it is on.
        if (io.recStatus==0)list.add(getResources().getString(R.string.chart_menu_1b));//resume
        else  list.add(getResources().getString(R.string.chart_menu_1a));//pause
        list.add(getResources().getString(R.string.chart_menu_2));//zoom
        list.add(getResources().getString(R.string.chart_menu_3));//delete
        list.add(getResources().getString(R.string.chart_menu_4));//export to excel
        list.add(getResources().getString(R.string.chart_menu_6));//save chart file
        list.add(getResources().getString(R.string.chart_menu_7));//load chart file
        list.add(getResources().getString(R.string.chart_period));//period
        list.add(getResources().getString(R.string.chart_type));//display options/chart type
        list.add(getResources().getString(R.string.chart_menu_9));//set chart height
        if (servertype == ActivityServers.SERVER_TYPE_THINGSPEAK) {
            list.add(getResources().getString(R.string.chart_menu_5));//download
        }
        listView.setAdapter(new ListAdapterText(context_, list));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                switch (i) {
                    case 0://pause/resume
                        // Recording toggles between 0 and 1 and is persisted; the background is
                        // redrawn to show or hide the paused label.
                        if (io.recStatus==0) io.recStatus=1;
                        else io.recStatus=0;
                        controller.updateChartRecStatus(io.ID,io.recStatus);
                        dialog.dismiss();
                        setChartBackground(windowDX, windowDY);
                        invalidate();
                        break;
                    case 1://zoom
                        showZoomMenu();
                        dialog.dismiss();
                        break;
                    case 2://delete values
                        showDeleteDialog();
                        dialog.dismiss();
                        break;
                    case 3://export to excel
                        showExportDialog();
                        dialog.dismiss();
                        break;
                    case 4://save chart file
                        showSaveDialog();
                        dialog.dismiss();
                        break;
                    case 5://load file
                        showLoadChartDialog();
                        dialog.dismiss();
                        break;
                    case 6://period
                        showPeriodMenu();
                        dialog.dismiss();
                        break;
                    case 7://chart type
                        showChartTypeMenu();
                        dialog.dismiss();
                        break;
                    case 8://chart height
                        showChartHeightMenu();
                        dialog.dismiss();
                        break;
                    case 9://import from server
                        // A missing server shows an info dialog; otherwise the server is used as
                        // ClassServerIoT by the import dialog.
                        final ClassServer server=ActivityMain.getServerByID(io.serverID);
                        if (server != null) showImportDialog((ClassServerIoT) server);
                        else{
                            PublicVoids.showInfoDialog(context_,res.getString(R.string.chart_no_server_enabled));
                        }
                        dialog.dismiss();
                        break;

                }
            }
        });
        dialog.show();
    }

    /**
     * Each entry sets a calendar-aligned window ending just after now, persists its width, reloads
     * and redraws; the cases differ only in the period index they pass on.
     */
    public void showPeriodMenu() {
        final Dialog dialog = new Dialog(context_);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_connections_menu);
        final ListView listView = dialog.findViewById(R.id.LV_list);
        ArrayList<String> list = new ArrayList<>();
        list.add(getResources().getString(R.string.fileViewer_last_5_min));//last 5 minutes
        list.add(getResources().getString(R.string.fileViewer_last_15_min));//last 15 minutes
        list.add(getResources().getString(R.string.fileViewer_last_30_min));//last 30 minutes
        list.add(getResources().getString(R.string.fileViewer_last_hour));//last 60 minutes
        list.add(getResources().getString(R.string.fileViewer_last_day));//last day
        list.add(getResources().getString(R.string.fileViewer_last_week));//last week
        list.add(getResources().getString(R.string.fileViewer_last_month));//last month
        list.add(getResources().getString(R.string.fileViewer_last_year));//last year
        listView.setAdapter(new ListAdapterText(context_, list));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The menu closes before the possibly slow reload.
                dialog.dismiss();
                switch (i) {
                    case 0://last 5 minutes
                        setTimeWidthByPeriodIndex(0);
                        controller.updateChartTimeWidth(io.ID, chartTimeWidth);
                        reloadChart();
                        setChartBackground(windowDX, windowDY);
                        invalidate();
                        break;
                    case 1://last 15 minutes
                        setTimeWidthByPeriodIndex(1);
                        controller.updateChartTimeWidth(io.ID, chartTimeWidth);
                        reloadChart();
                        setChartBackground(windowDX, windowDY);
                        invalidate();
                        break;
                    case 2:
                        setTimeWidthByPeriodIndex(2);
                        controller.updateChartTimeWidth(io.ID, chartTimeWidth);
                        reloadChart();
                        setChartBackground(windowDX, windowDY);
                        invalidate();
                        break;
                    case 3:
                        setTimeWidthByPeriodIndex(3);
                        controller.updateChartTimeWidth(io.ID, chartTimeWidth);
                        reloadChart();
                        setChartBackground(windowDX, windowDY);
                        invalidate();
                        break;
                    case 4:
                        setTimeWidthByPeriodIndex(4);
                        controller.updateChartTimeWidth(io.ID, chartTimeWidth);
                        reloadChart();
                        setChartBackground(windowDX, windowDY);
                        invalidate();
                        break;
                    case 5:
                        setTimeWidthByPeriodIndex(5);
                        controller.updateChartTimeWidth(io.ID, chartTimeWidth);
                        reloadChart();
                        setChartBackground(windowDX, windowDY);
                        invalidate();
                        break;
                    case 6:
                        setTimeWidthByPeriodIndex(6);
                        controller.updateChartTimeWidth(io.ID, chartTimeWidth);
                        reloadChart();
                        setChartBackground(windowDX, windowDY);
                        invalidate();
                        break;
                    case 7:
                        setTimeWidthByPeriodIndex(7);
                        controller.updateChartTimeWidth(io.ID, chartTimeWidth);
                        reloadChart();
                        setChartBackground(windowDX, windowDY);
                        invalidate();
                        break;
                }
            }
        });
        dialog.show();
    }

    /**
     * Sets an aligned window ending just after now: at the next whole minute for 5 to 60 minutes,
     * the next whole hour for a day, the next midnight for week, month and year. Example at
     * 14:37:25: case 0 gives 14:33:00 to 14:38:00, case 4 gives 15:00 yesterday to 15:00 today.
     * Calendar is lenient by default, so a field such as minute 60 rolls into the next hour. An
     * unknown index leaves the window unchanged.
     */
    private void setTimeWidthByPeriodIndex(int periodIndex) {
        Calendar calendar=Calendar.getInstance();
        // Seconds and milliseconds are cleared once for every case, so each window edge falls on a
        // whole minute.
        calendar.set(Calendar.SECOND,0);//set second to 0
        calendar.set(Calendar.MILLISECOND,0);
        switch (periodIndex){
            case 0://last 5 minutes
                calendar.set(Calendar.MINUTE,calendar.get(Calendar.MINUTE)+1);//add 1 minute
                chartTimeEnd=calendar.getTimeInMillis();
                calendar.set(Calendar.MINUTE,calendar.get(Calendar.MINUTE)-5);//go back 5 minutes
                chartTimeStart=calendar.getTimeInMillis();
                chartTimeWidth=chartTimeEnd-chartTimeStart;
                break;
            case 1://last 15 minutes
                calendar.set(Calendar.MINUTE,calendar.get(Calendar.MINUTE)+1);//add 1 minute
                chartTimeEnd=calendar.getTimeInMillis();
                calendar.set(Calendar.MINUTE,calendar.get(Calendar.MINUTE)-15);//go back 15 minutes
                chartTimeStart=calendar.getTimeInMillis();
                chartTimeWidth=chartTimeEnd-chartTimeStart;
                break;
            case 2://last 30 minutes
                calendar.set(Calendar.MINUTE,calendar.get(Calendar.MINUTE)+1);//add 1 minute
                chartTimeEnd=calendar.getTimeInMillis();
                calendar.set(Calendar.MINUTE,calendar.get(Calendar.MINUTE)-30);//go back 30 minutes
                chartTimeStart=calendar.getTimeInMillis();
                chartTimeWidth=chartTimeEnd-chartTimeStart;
                break;
            case 3://last 60 minutes
                calendar.set(Calendar.MINUTE,calendar.get(Calendar.MINUTE)+1);//add 1 minute
                chartTimeEnd=calendar.getTimeInMillis();
                calendar.set(Calendar.HOUR_OF_DAY,calendar.get(Calendar.HOUR_OF_DAY)-1);//go back 1 hour
                chartTimeStart=calendar.getTimeInMillis();
                chartTimeWidth=chartTimeEnd-chartTimeStart;
                break;
            case 4://last day
                calendar.set(Calendar.HOUR_OF_DAY,calendar.get(Calendar.HOUR_OF_DAY)+1);//add 1 hour
                calendar.set(Calendar.MINUTE,0);
                chartTimeEnd=calendar.getTimeInMillis();
                calendar.set(Calendar.DAY_OF_YEAR,calendar.get(Calendar.DAY_OF_YEAR)-1);//go back 1 day
                chartTimeStart=calendar.getTimeInMillis();
                chartTimeWidth=chartTimeEnd-chartTimeStart;
                break;
            case 5://last week
                calendar.set(Calendar.DAY_OF_MONTH,calendar.get(Calendar.DAY_OF_MONTH)+1);//add 1 day
                calendar.set(Calendar.HOUR_OF_DAY,0);
                calendar.set(Calendar.MINUTE,0);
                chartTimeEnd=calendar.getTimeInMillis();
                calendar.set(Calendar.DAY_OF_YEAR,calendar.get(Calendar.DAY_OF_YEAR)-7);//go back 7 days
                chartTimeStart=calendar.getTimeInMillis();
                chartTimeWidth=chartTimeEnd-chartTimeStart;
                break;
            case 6://last month
                calendar.set(Calendar.DAY_OF_MONTH,calendar.get(Calendar.DAY_OF_MONTH)+1);//add 1 day
                calendar.set(Calendar.HOUR_OF_DAY,0);
                calendar.set(Calendar.MINUTE,0);
                chartTimeEnd=calendar.getTimeInMillis();
                // Month and year lengths vary, so chartTimeWidth takes the real difference rather
                // than a fixed number of days.
                calendar.set(Calendar.MONTH,calendar.get(Calendar.MONTH)-1);//go back 1 month
                chartTimeStart=calendar.getTimeInMillis();
                chartTimeWidth=chartTimeEnd-chartTimeStart;
                break;
            case 7://last year
                calendar.set(Calendar.DAY_OF_MONTH,calendar.get(Calendar.DAY_OF_MONTH)+1);//add 1 day
                calendar.set(Calendar.MINUTE,0);
                calendar.set(Calendar.HOUR_OF_DAY,0);
                chartTimeEnd=calendar.getTimeInMillis();
                calendar.set(Calendar.YEAR,calendar.get(Calendar.YEAR)-1);//go back 1 year
                chartTimeStart=calendar.getTimeInMillis();
                chartTimeWidth=chartTimeEnd-chartTimeStart;
                break;
        }
    }

    /**
     * Positions 0 to 8 become averageMode. Positions 0 to 4 keep the window; 5 to 8 also set a
     * fixed width of 36,000,000, 80,000,000, 160,000,000 or 450,000,000 ms centered on the current
     * window's middle.
     */
    public void showZoomMenu() {
        final Dialog dialog = new Dialog(context_);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_connections_menu);
        final ListView listView = dialog.findViewById(R.id.LV_list);
        ArrayList<String> list = new ArrayList<>();
        list.add(getResources().getString(R.string.chart_zoom_menu_0));
        list.add(getResources().getString(R.string.chart_zoom_menu_1));
        list.add(getResources().getString(R.string.chart_zoom_menu_2));
        list.add(getResources().getString(R.string.chart_zoom_menu_3));
        list.add(getResources().getString(R.string.chart_zoom_menu_4));
        list.add(getResources().getString(R.string.chart_zoom_menu_5));
        list.add(getResources().getString(R.string.chart_zoom_menu_6));
        list.add(getResources().getString(R.string.chart_zoom_menu_7));
        list.add(getResources().getString(R.string.chart_zoom_menu_8));
        listView.setAdapter(new ListAdapterText(context_, list));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The position is persisted before the switch, so every choice, including the
                // width-changing ones, is saved.
                controller.updateChartAverage(io.ID,i);
                switch (i) {
                    case 0://all values
                        averageMode=0;
                        reloadChart();
                        dialog.dismiss();
                        setChartBackground(windowDX, windowDY);
                        invalidate();
                        break;
                    case 1:
                        averageMode=1;
                        reloadChart();
                        dialog.dismiss();
                        setChartBackground(windowDX, windowDY);
                        invalidate();
                        break;
                    case 2:
                        averageMode=2;
                        reloadChart();
                        dialog.dismiss();
                        setChartBackground(windowDX, windowDY);
                        invalidate();
                        break;
                    case 3:
                        averageMode=3;
                        reloadChart();
                        dialog.dismiss();
                        setChartBackground(windowDX, windowDY);
                        invalidate();
                        break;
                    case 4:
                        averageMode=4;
                        reloadChart();
                        dialog.dismiss();
                        setChartBackground(windowDX, windowDY);
                        invalidate();
                        break;
                    case 5:
                        averageMode=5;
                        dialog.dismiss();
                        // Example: a window centered at 12:00 becomes 07:00 to 17:00 with the 10
                        // hour width.
                        long currentTimeCenter=chartTimeStart+chartTimeWidth/2;
                        chartTimeWidth =36000000;//10 hours
                        chartTimeStart = currentTimeCenter - chartTimeWidth / 2;
                        chartTimeEnd = currentTimeCenter + chartTimeWidth / 2;
                        controller.updateChartTimeWidth(io.ID, chartTimeWidth);
                        reloadChart();
                        setChartBackground(windowDX, windowDY);
                        invalidate();
                        break;
                    case 6:
                        averageMode=6;
                        dialog.dismiss();
                        currentTimeCenter=chartTimeStart+chartTimeWidth/2;
                        chartTimeWidth =80000000;
                        chartTimeStart = currentTimeCenter - chartTimeWidth / 2;
                        chartTimeEnd = currentTimeCenter + chartTimeWidth / 2;
                        controller.updateChartTimeWidth(io.ID, chartTimeWidth);
                        reloadChart();
                        setChartBackground(windowDX, windowDY);
                        invalidate();
                        break;
                    case 7:
                        averageMode=7;
                        dialog.dismiss();
                        currentTimeCenter=chartTimeStart+chartTimeWidth/2;
                        chartTimeWidth =160000000;
                        chartTimeStart = currentTimeCenter - chartTimeWidth / 2;
                        chartTimeEnd = currentTimeCenter + chartTimeWidth / 2;
                        controller.updateChartTimeWidth(io.ID, chartTimeWidth);
                        reloadChart();
                        setChartBackground(windowDX, windowDY);
                        invalidate();
                        break;
                    case 8:
                        averageMode=8;
                        dialog.dismiss();
                        currentTimeCenter=chartTimeStart+chartTimeWidth/2;
                        chartTimeWidth =450000000;
                        chartTimeStart = currentTimeCenter - chartTimeWidth / 2;
                        chartTimeEnd = currentTimeCenter + chartTimeWidth / 2;
                        controller.updateChartTimeWidth(io.ID, chartTimeWidth);
                        reloadChart();
                        setChartBackground(windowDX, windowDY);
                        invalidate();
                        break;
                }
            }
        });
        dialog.show();
    }

    /**
     * The chosen position becomes showPoint, is persisted and redrawn; the data isn't reloaded
     * because only the drawing style changes.
     */
    public void showChartTypeMenu() {
        final Dialog dialog = new Dialog(context_);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_connections_menu);
        final ListView listView = dialog.findViewById(R.id.LV_list);
        ArrayList<String> list = new ArrayList<>();

        String[] items=res.getStringArray(R.array.chart_types);
        for (int i=0;i<items.length;i++) list.add(items[i]);
        listView.setAdapter(new ListAdapterText(context_, list));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                showPoint=i;
                // Positions above 9 fall back to type 6.
                if (showPoint>9) showPoint=6;
                controller.updateChartType(io.ID,showPoint);
                setChartBackground(windowDX, windowDY);
                invalidate();
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Persists and applies the Y scaling mode; setChartBackground recomputes the range from it.
     */
    public void showChartHeightMenu() {
        final Dialog dialog = new Dialog(context_);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_connections_menu);
        final ListView listView = dialog.findViewById(R.id.LV_list);
        ArrayList<String> list = new ArrayList<>();

        String[] items=res.getStringArray(R.array.chart_height);
        for (int i=0;i<items.length;i++) list.add(items[i]);
        listView.setAdapter(new ListAdapterText(context_, list));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                controller.updateChartHeightStatus(io.ID,i);

                chartHeightStatus=i;
                setChartBackground(windowDX, windowDY);
                invalidate();
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Inverse of getXpointFromTime for x inside the plot; outside it returns 0. Example: a plot
     * from 0 to 1000 px and a window from 0 to 600,000 ms turn x 250 into 150,000.
     */
    private long getTimeFromXpoint(float xpoint) {
        if (xpoint >= chartX_start & xpoint <= chartX_end) {
            float distance = xpoint - chartX_start;
            float percent = distance / chartWidth;
            long time = (long) (percent * chartTimeWidth);
            time += chartTimeStart;
            return time;
        } else return 0;
    }

    /**
     * Returns -1 for times outside the window; callers test for x > 0 or pass only in-window
     * times.
     */
    private float getXpointFromTime(long time) {
        if (time > chartTimeEnd || time < chartTimeStart) return -1;
        long distance = time - chartTimeStart;
        float percent = (float) distance / chartTimeWidth;
        float xPoint = chartX_start + chartWidth * percent;
        return xPoint;
    }
    //////////////////////////////
    long startClickTime;
    /**
     * Longest press, in milliseconds, that edit mode treats as a tap.
     */
    private static final int MAX_CLICK_DURATION = 300;
    boolean clickDown=false;
    boolean twoPointers=false;

    /**
     * Writes one sample to the store and returns the ID from the insert. Pin modes 300 and 1002
     * round to an integer, 100, 400 and 1001 to io.decimal places, and io.storeIfChanged is passed
     * on. Without a store or for any other pin mode it returns 0, which lifePulse treats as
     * nothing new to draw.
     */
    public long storeValue(double value,long statDate) {
        Log.e("devlog","===== customViewChart strore value="+value);
        long statID=0;
        if (statDB==null) {
            Log.e("devlog","===== statDB==null");
            return 0;
        }else Log.e("devlog","===== statDB!=null");
        switch (io.pinMode) {
            case 300:
            case 1002://store rounded to integer
                statID=statDB.insertEmulatorStatUnitIfChanged(Math.round(value),statDate,io.storeIfChanged);
                break;
            case 100:
            case 400:
            case 1001:
                statID=statDB.insertEmulatorStatUnitIfChanged(PublicVoids.round(value,io.decimal), statDate,io.storeIfChanged);
                break;
        }
        return statID;
    }

    /**
     * Replaces statList with the points for the window from chartTimeStart to chartTimeEnd: an
     * averaged list when averageMode is above 0, otherwise the raw points from
     * getStats_PreviousNextVer5. With averageMode above 0 and no store the list stays empty.
     * Callers redraw afterwards.
     */
    void reloadChart() {
        ClassMinMax maxMin = new ClassMinMax();
        maxMin.min = 1e-7;
        maxMin.max = 1e-7;
        Log.e("devlog","===== averageMode ="+averageMode);
        statList.clear();
        if (averageMode > 0) {
            if (statDB !=null) {
                statList = statDB.createAverageListVer5(averageMode, chartTimeStart, chartTimeEnd);
            }
        } else {
            statList.clear();
            statList = statDB.getStats_PreviousNextVer5(chartTimeStart, chartTimeEnd);
            if (statList.size() == 0) {
                maxMin.min = 1e-7;
                maxMin.max = 1e-7;
            }
        }
        Log.e("devlog","===== reloadChart= size="+statList.size());
    }

    /**
     * Samples the live pin value, stores it at most once per io.storePerMillis and redraws when a
     * newly stored raw point should be seen. It does nothing during a download (pause), while
     * connectionState isn't 1, or while recording is off.
     */
    @Override
    public void lifePulse() {
        if (pause) return;
        if (ActivityMain.connectionState==1 ){
            if (io.recStatus==0) {
                return;
            }
            displayedValueUnit=ActivityMain.getPinValueUnit(io.serverID,io.pinMode,io.pin);
            // A value of 1e-7 or a date of 0 means no reading has arrived yet.
            if (displayedValueUnit.value==1e-7 || displayedValueUnit.date==0) {
                displayedValueUnit.value=0;
                return;
            }
            // The multiplier is applied before storing, so the store holds scaled values.
            displayedValueUnit.value=displayedValueUnit.value*io.multiplier;

            long statID=0;
            // The gate uses system time, not the reading's date, so at most one sample is kept per
            // interval however often lifePulse runs.
            if (io.recStatus==1 & System.currentTimeMillis()>lastRecDate+io.storePerMillis) {
                statID=storeValue(displayedValueUnit.value,displayedValueUnit.date);
                lastRecDate=System.currentTimeMillis();
            }

            // Only a newly stored point in raw mode changes the plot; averaged views are left as
            // they are.
            if (statID==0) return;// no need to draw
            if (averageMode!=0) return;//no need to draw
            boolean doDraw=true;
            // A point outside the window moves the window so that point sits in its middle, but
            // only when the new point lies after the window end and the last loaded point is
            // inside the window, or when at most 2 points are loaded. Example: width 10 min and a
            // new point at 12:00 give 11:55 to 12:05.
            if (displayedValueUnit.date<chartTimeStart || displayedValueUnit.date>chartTimeEnd) {//time out of range
                boolean moveChart=true;
                if (statList.size()>2){
                    ClassStatUnit lastDraw=statList.get(statList.size()-1);
                    if (lastDraw.date<chartTimeStart || lastDraw.date>chartTimeEnd || displayedValueUnit.date<chartTimeEnd) moveChart=false;
                }
                if (moveChart) {
                    long timeCenter = (long) (displayedValueUnit.date + chartTimeWidth * 0.5);
                    chartTimeEnd = (long) (timeCenter);
                    chartTimeStart = chartTimeEnd - chartTimeWidth;
                    reloadChart();
                    setChartBackground(windowDX, windowDY);
                } else doDraw=false;
            }
            // When the window didn't move, only the foreground is redrawn over the existing
            // background.
            if (doDraw) {
                reloadChart();
                invalidate();
            }
        }
    }

    ////////////////////////////////////export
    private long importStartDateTime;
    /**
     * Range endpoints in milliseconds for the import, export and save, and delete dialogs; the
     * date and time picker listeners write them directly.
     */
    private long importEndDateTime;
    private long exportStartDateTime;//date time milliseconds
    private long exportEndDateTime;
    private long deleteStartDateTime;
    private long deleteEndDateTime;

    /**
     * Collects a range, average mode and file name and calls exportToExcelFormat. The range
     * defaults to the whole store, with the end rounded up to second 59.999 so the last minute is
     * included. Date pickers keep the time of day; time pickers keep the date and set the start to
     * :00.000 and the end to :59.999.
     */
    private void showExportDialog() {
        // Without storage permission on API 23 and later a request is made but the dialog still
        // opens; exportToExcelFormat checks again and stops.
        if (Build.VERSION.SDK_INT >= 23)  {
            if (!PublicVoids.doesUserHaveStoragePermission(context_)) {
                PublicVoids.showToast(context_, "No permission");
                PublicVoids.makePermitionRequest(context_);
            }
        }
        final Dialog dialog = new Dialog(context_);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_chart_export);
        final TextView TV_startDate = dialog.findViewById(R.id.TV_startDate);
        final TextView TV_startTime = dialog.findViewById(R.id.TV_startTime);
        final TextView TV_endDate = dialog.findViewById(R.id.TV_endDate);
        final TextView TV_endTime = dialog.findViewById(R.id.TV_endTime);
        final EditText ET_fileName = dialog.findViewById(R.id.ET_fileName);

        final TextView TV_pathInfo=dialog.findViewById(R.id.TV_pathInfo);
        // Shown so the user knows where the sheet will be written; exportToExcelFormat builds the
        // same folder path.
        String path=Environment.getExternalStorageDirectory().getAbsolutePath()+ActivityMain.excel_backup_folder;
        TV_pathInfo.setText(getResources().getString(R.string.io_type_display_dlg_export_storage_location)+" "+path);


        exportStartDateTime=statDB.getFirstDate();
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(statDB.getLastDate());
        c.set(Calendar.SECOND, 59);//set seconds to 59
        c.set(Calendar.MILLISECOND, 999);//set milliseconds to 999
        exportEndDateTime=c.getTimeInMillis();
        TV_startTime.setText(minutesFormat.format(exportStartDateTime));
        TV_endTime.setText(minutesFormat.format(exportEndDateTime));
        TV_startDate.setText(ActivityMain.TheDateFormat.format(exportStartDateTime));
        TV_endDate.setText(ActivityMain.TheDateFormat.format(exportEndDateTime));


        // Spinner positions match the zoom menu's average modes and are passed to
        // exportToExcelFormat as averageIndex.
        final Spinner SP_values_Type = (Spinner) dialog.findViewById(R.id.SP_values_Type);
        ArrayList<String> list=new ArrayList<>();
        list.add(getResources().getString(R.string.chart_zoom_menu_0));
        list.add(getResources().getString(R.string.chart_zoom_menu_1));
        list.add(getResources().getString(R.string.chart_zoom_menu_2));
        list.add(getResources().getString(R.string.chart_zoom_menu_3));
        list.add(getResources().getString(R.string.chart_zoom_menu_4));
        list.add(getResources().getString(R.string.chart_zoom_menu_5));
        list.add(getResources().getString(R.string.chart_zoom_menu_6));
        list.add(getResources().getString(R.string.chart_zoom_menu_7));
        list.add(getResources().getString(R.string.chart_zoom_menu_8));
        SP_values_Type.setAdapter(new ListAdapterText(getContext(), list));
        SP_values_Type.setSelection(0);


        TV_startDate.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v) {
                // Each picker opens at the current endpoint value.
                Calendar c=Calendar.getInstance();
                c.setTimeInMillis(exportStartDateTime);
                DatePickerDialog datePickerDialog = new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        Calendar c = Calendar.getInstance();
                        c.setTimeInMillis(exportStartDateTime);
                        // set(year, month, day) keeps the hour and minute already in the calendar,
                        // so changing the date doesn't reset the time.
                        c.set(year,monthOfYear,dayOfMonth);
                        exportStartDateTime=c.getTimeInMillis();
                        TV_startDate.setText(ActivityMain.TheDateFormat.format(exportStartDateTime));
                    }
                }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
                datePickerDialog.setTitle("Select Date");
                datePickerDialog.show();
            }
        });
        TV_startTime.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v) {
                Calendar c=Calendar.getInstance();
                c.setTimeInMillis(exportStartDateTime);
                TimePickerDialog timePickerDialog = new TimePickerDialog(getContext(), new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minuteOfHour) {
                        Calendar c=Calendar.getInstance();
                        c.setTimeInMillis(exportStartDateTime);
                        // Seconds and milliseconds are cleared so the start covers its whole
                        // minute.
                        c.set(c.get(Calendar.YEAR),c.get(Calendar.MONTH),c.get(Calendar.DAY_OF_MONTH),hourOfDay,minuteOfHour);
                        c.set(Calendar.HOUR_OF_DAY, hourOfDay);
                        c.set(Calendar.MINUTE, minuteOfHour);
                        c.set(Calendar.SECOND, 0);//set seconds to 00
                        c.set(Calendar.MILLISECOND, 0);//set milliseconds to 00
                        exportStartDateTime=c.getTimeInMillis();
                        TV_startTime.setText(minutesFormat.format(exportStartDateTime));
                    }
                }, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), true);
                timePickerDialog.setTitle("Select Time");
                timePickerDialog.show();
            }
        });
        TV_endDate.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v) {
                Calendar c=Calendar.getInstance();
                c.setTimeInMillis(exportEndDateTime);
                DatePickerDialog datePickerDialog = new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        Calendar c = Calendar.getInstance();
                        c.setTimeInMillis(exportEndDateTime);
                        c.set(year,monthOfYear,dayOfMonth);
                        exportEndDateTime=c.getTimeInMillis();
                        TV_endDate.setText(ActivityMain.TheDateFormat.format(exportEndDateTime));
                    }
                }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
                datePickerDialog.setTitle("Select Date");
                datePickerDialog.show();
            }
        });
        TV_endTime.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v) {
                Calendar c=Calendar.getInstance();
                c.setTimeInMillis(exportEndDateTime);
                TimePickerDialog timePickerDialog = new TimePickerDialog(getContext(), new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minuteOfHour) {
                        Calendar c=Calendar.getInstance();
                        c.setTimeInMillis(exportEndDateTime);
                        c.set(c.get(Calendar.YEAR),c.get(Calendar.MONTH),c.get(Calendar.DAY_OF_MONTH),hourOfDay,minuteOfHour);
                        c.set(Calendar.HOUR_OF_DAY, hourOfDay);
                        c.set(Calendar.MINUTE, minuteOfHour);
                        // The end is pushed to second 59.999, so points later in the chosen minute
                        // are still exported.
                        c.set(Calendar.SECOND, 59);//set seconds to 59
                        c.set(Calendar.MILLISECOND, 999);//set milliseconds to 999
                        exportEndDateTime=c.getTimeInMillis();
                        TV_endTime.setText(minutesFormat.format(exportEndDateTime));
                    }
                }, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), true);
                timePickerDialog.setTitle("Select Time");
                timePickerDialog.show();
            }
        });
        ImageView  IV_OK=dialog.findViewById(R.id.IV_OK);
        IV_OK.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                String filename=ET_fileName.getText().toString();
                // An empty or invalid name only shows a toast and keeps the dialog open.
                if (filename.length()>0 & PublicVoids.isValidFilename(filename)) {
                    try {
                        PublicVoids.showToast(getContext(),"Saving file.... "+filename+".xls");
                        // compatiblePinMode 0 titles the sheet with the pin, any other value with
                        // the memory number.
                        String sheetTitle=compatiblePinMode==0?"Pin A"+io.pin:"Virtual Memory "+io.pin;
                        int error=exportToExcelFormat(exportStartDateTime,exportEndDateTime, filename+".xls",SP_values_Type.getSelectedItemPosition(),sheetTitle,io.startValue,io.endValue);
                        // The dialog closes only on success; I/O and spreadsheet exceptions are
                        // printed and leave it open.
                        if (error==0) {
                            dialog.dismiss();
                        }
                    } catch (RowsExceededException e) {
                        e.printStackTrace();
                    } catch (WriteException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else  PublicVoids.showToast(getContext(),getContext().getResources().getString(R.string.io_type_display_dlg_export_not_valid));
            }
        });
        dialog.show();
    }

    /**
     * Writes points from startTime to endDate into a new .xls under the external excel folder and
     * returns 0, or 1 when permission is missing, the name is invalid or the file exists. The list
     * comes from createAverageListVer5 with averageIndex and is filtered to the range again. jxl
     * cells are (column, row) from 0: titles go on row 1 in columns 1 to 3, data from row 2 with
     * an index starting at 1.
     */
    @SuppressLint("SimpleDateFormat")
    public int exportToExcelFormat(long startTime, long endDate,
                                   String filename, int averageIndex,String sheetTitle, double minValue, double maxValue) throws IOException,
            RowsExceededException, WriteException {
        if (Build.VERSION.SDK_INT >= 23) {
            if (!PublicVoids.doesUserHaveStoragePermission(context_)) {
                PublicVoids.showToast(context_, "No permission");
                PublicVoids.makePermitionRequest(context_);
                return 1;
            }
        }
        if (!PublicVoids.isValidFilename(filename)){
            Toast toast= Toast.makeText(context_,context_.getResources().getString(R.string.io_type_display_dlg_export_not_valid),Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            return 1;
        }
        ArrayList<ClassStatUnit> pinStats = statDB.createAverageListVer5(averageIndex, startTime,endDate);
        File sd = Environment.getExternalStorageDirectory();
        char decimalSeparator=PublicVoids.getDecimalSeparatorChar();
        // Nothing is written when external storage isn't writable.
        if (sd.canWrite()) {
            String path= sd.getAbsolutePath()+ ActivityMain.excel_backup_folder;
            File fileBack = new File(path);
            if (!fileBack.exists()) {
                fileBack.mkdirs();
            }

            // Existing files are never overwritten; the user gets a toast and must choose another
            // name.
            String outFileName = sd.getPath() +ActivityMain.excel_backup_folder+ filename;
            File checkFile=new File(outFileName);
            if (checkFile.exists()){
                Toast toast= Toast.makeText(context_,context_.getResources().getString(R.string.io_type_display_dlg_export_file_is_exist),Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                return 1;
            }

            WritableWorkbook workbook = Workbook.createWorkbook(new File(
                    outFileName));
            WritableSheet sheet0 = workbook.createSheet(sheetTitle, 0);
            int row = 1;
            // This local format shadows the field of the same name for the time part of each row.
            SimpleDateFormat secondsFormat = new SimpleDateFormat("HH:mm:ss");
            String [] titles={"INDEX","DATE & TIME","VALUE"};
            for (int i=0;i<titles.length;i++) sheet0.addCell(new Label(i+1, 1, titles[i]));
            for (int a = 0; a < pinStats.size(); a++) {
                ClassStatUnit stat=pinStats.get(a);
                // Rows outside the range are skipped, and row numbers stay consecutive because row
                // only grows for kept points.
                if (stat.date>=startTime & stat.date<=endDate) {
                    row++;
                    sheet0.addCell(new Label(1, row, "" + (row - 1)));
                    String value = "" + stat.value;
                    // Values are written as text, with '.' replaced by the locale's decimal
                    // separator so spreadsheets in such locales read them as numbers.
                    value=value.replace(".",""+decimalSeparator);
                    sheet0.addCell(new Label(2, row,  ActivityMain.TheDateFormat .format(stat.date)+" "+secondsFormat.format(stat.date)));
                    sheet0.addCell(new Label(3, row, value));
                }
            }

            // write must come before close, or the workbook file stays empty.
            workbook.write();
            workbook.close();
        }
        pinStats.clear();
        return 0;
    }

    ////////////////server data

    private void showImportDialog(final ClassServerIoT server) {
        // Download dialog: the range defaults to local midnight today until now, and a spinner
        // picks the average filter.
        final Dialog dialog = new Dialog(context_);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_chart_download_server_values);
        final TextView TV_startDate = dialog.findViewById(R.id.TV_startDate);
        final TextView TV_startTime = dialog.findViewById(R.id.TV_startTime);
        final TextView TV_endDate = dialog.findViewById(R.id.TV_endDate);
        final TextView TV_endTime = dialog.findViewById(R.id.TV_endTime);
        Calendar calendar = Calendar.getInstance();
        importEndDateTime=calendar.getTimeInMillis();
        calendar.set(Calendar.MILLISECOND,0);
        calendar.set(Calendar.SECOND,0);
        calendar.set(Calendar.MINUTE,0);
        calendar.set(Calendar.HOUR_OF_DAY,0);
        importStartDateTime=calendar.getTimeInMillis();
        TV_startTime.setText(minutesFormat.format(importStartDateTime));
        TV_endTime.setText(minutesFormat.format(importEndDateTime));
        TV_startDate.setText(ActivityMain.TheDateFormat.format(importStartDateTime));
        TV_endDate.setText(ActivityMain.TheDateFormat.format(importEndDateTime));


        final Spinner SP_average = (Spinner) dialog.findViewById(R.id.SP_average);
        ArrayList<String> listAverage=new ArrayList<>();
        String[] averages = getResources().getStringArray(R.array.chart_average_array);
        for (int i=0;i<averages.length;i++) listAverage.add(averages[i]);

        SP_average.setAdapter(new ListAdapterText(getContext(), listAverage));
        SP_average.setSelection(0);

        TV_startDate.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v) {
                Calendar c=Calendar.getInstance();
                c.setTimeInMillis(importStartDateTime);
                DatePickerDialog datePickerDialog = new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        Calendar c = Calendar.getInstance();
                        c.setTimeInMillis(importStartDateTime);
                        c.set(year,monthOfYear,dayOfMonth);
                        importStartDateTime=c.getTimeInMillis();
                        TV_startDate.setText(ActivityMain.TheDateFormat.format(importStartDateTime));
                    }
                }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
                datePickerDialog.setTitle("Select Date");
                datePickerDialog.show();
            }
        });
        TV_startTime.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v) {
                Calendar c=Calendar.getInstance();
                c.setTimeInMillis(importStartDateTime);
                TimePickerDialog timePickerDialog = new TimePickerDialog(getContext(), new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minuteOfHour) {
                        Calendar c=Calendar.getInstance();
                        c.setTimeInMillis(importStartDateTime);
                        c.set(c.get(Calendar.YEAR),c.get(Calendar.MONTH),c.get(Calendar.DAY_OF_MONTH),hourOfDay,minuteOfHour);
                        c.set(Calendar.HOUR_OF_DAY, hourOfDay);
                        c.set(Calendar.MINUTE, minuteOfHour);
                        c.set(Calendar.SECOND, 0);//set seconds to 00
                        c.set(Calendar.MILLISECOND, 0);//set milliseconds to 00
                        importStartDateTime=c.getTimeInMillis();
                        TV_startTime.setText(minutesFormat.format(importStartDateTime));
                    }
                }, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), true);
                timePickerDialog.setTitle("Select Time");
                timePickerDialog.show();
            }
        });
        TV_endDate.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v) {
                Calendar c=Calendar.getInstance();
                c.setTimeInMillis(importEndDateTime);
                DatePickerDialog datePickerDialog = new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        Calendar c = Calendar.getInstance();
                        c.setTimeInMillis(importEndDateTime);
                        c.set(year,monthOfYear,dayOfMonth);
                        importEndDateTime=c.getTimeInMillis();
                        TV_endDate.setText(ActivityMain.TheDateFormat.format(importEndDateTime));
                    }
                }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
                datePickerDialog.setTitle("Select Date");
                datePickerDialog.show();
            }
        });
        TV_endTime.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v) {
                Calendar c=Calendar.getInstance();
                c.setTimeInMillis(importEndDateTime);
                TimePickerDialog timePickerDialog = new TimePickerDialog(getContext(), new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minuteOfHour) {
                        Calendar c=Calendar.getInstance();
                        c.setTimeInMillis(importEndDateTime);
                        c.set(c.get(Calendar.YEAR),c.get(Calendar.MONTH),c.get(Calendar.DAY_OF_MONTH),hourOfDay,minuteOfHour);
                        c.set(Calendar.HOUR_OF_DAY, hourOfDay);
                        c.set(Calendar.MINUTE, minuteOfHour);
                        c.set(Calendar.SECOND, 59);//set seconds to 59
                        c.set(Calendar.MILLISECOND, 999);//set milliseconds to 999
                        importEndDateTime=c.getTimeInMillis();
                        TV_endTime.setText(minutesFormat.format(importEndDateTime));
                    }
                }, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), true);
                timePickerDialog.setTitle("Select Time");
                timePickerDialog.show();
            }
        });
        ImageView  IV_OK=dialog.findViewById(R.id.IV_OK);
        IV_OK.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // The spinner position indexes averageMin, so the average array resource may have
                // at most nine entries.
                int filterMinutes=averageMin[SP_average.getSelectedItemPosition()];
                // The view switches to raw points, so the downloaded rows appear when the callback
                // reloads.
                averageMode = 0;
                try {
                    // pause keeps lifePulse from sampling while getServerData writes into statDB;
                    // the callback or a thrown exception clears it.
                    pause=true;
                    server.getServerData(io.pin, importStartDateTime, statDB, filterMinutes, new ClassServerIoT.DownloadFinishedCallbackInterface() {
                        @Override
                        public void onDownloadFinished() {
                            pause=false;
                            reloadChart();
                            setChartBackground(windowDX, windowDY);
                            invalidate();
                        }
                    });
                } catch (Exception e) {
                    pause=false;
                    PublicVoids.showToast(ActivityMain.appContext,e.getMessage());
                }
            }
        });
        dialog.show();
    }


    /**
     * Deletes stored points in a chosen range after a yes/no confirmation; the range defaults to
     * the whole store as in the export dialog. The min and max fields are parsed only when their
     * box is checked, and a bad number aborts with a toast.
     */
    private void showDeleteDialog() {
        final Dialog dialog = new Dialog(context_);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_chart_delete_values);
        final TextView TV_startDate = dialog.findViewById(R.id.TV_startDate);
        final TextView TV_startTime = dialog.findViewById(R.id.TV_startTime);
        final TextView TV_endDate = dialog.findViewById(R.id.TV_endDate);
        final TextView TV_endTime = dialog.findViewById(R.id.TV_endTime);
        final EditText ET_minValue = dialog.findViewById(R.id.ET_minValue);
        final EditText ET_maxValue = dialog.findViewById(R.id.ET_maxValue);
        final CheckBox CB_minDelete = dialog.findViewById(R.id.CB_minDelete);
        final CheckBox CB_maxDelete = dialog.findViewById(R.id.CB_maxDelete);

        TextView textInfo=dialog.findViewById(R.id.textInfo);

        // The info text is shown only for SERVER_TYPE_THINGSPEAK servers.
        if (servertype!= ActivityServers.SERVER_TYPE_THINGSPEAK) textInfo.setVisibility(View.GONE);

        deleteStartDateTime=statDB.getFirstDate();
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(statDB.getLastDate());
        c.set(Calendar.SECOND,59);//set seconds to 59
        c.set(Calendar.MILLISECOND,999);//set milliseconds to 999
        deleteEndDateTime=c.getTimeInMillis();
        TV_startTime.setText(minutesFormat.format(deleteStartDateTime));
        TV_endTime.setText(minutesFormat.format(deleteEndDateTime));
        TV_startDate.setText(ActivityMain.TheDateFormat.format(deleteStartDateTime));
        TV_endDate.setText(ActivityMain.TheDateFormat.format(deleteEndDateTime));
        TV_startDate.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v) {
                Calendar c=Calendar.getInstance();
                c.setTimeInMillis(deleteStartDateTime);
                DatePickerDialog datePickerDialog = new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        Calendar c = Calendar.getInstance();
                        c.setTimeInMillis(deleteStartDateTime);
                        c.set(year,monthOfYear,dayOfMonth);
                        deleteStartDateTime=c.getTimeInMillis();
                        TV_startDate.setText(ActivityMain.TheDateFormat.format(deleteStartDateTime));
                    }
                }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
                datePickerDialog.setTitle("Select Date");
                datePickerDialog.show();
            }
        });
        TV_startTime.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v) {
                Calendar c=Calendar.getInstance();
                c.setTimeInMillis(deleteStartDateTime);
                TimePickerDialog timePickerDialog = new TimePickerDialog(getContext(), new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minuteOfHour) {
                        Calendar c=Calendar.getInstance();
                        c.setTimeInMillis(deleteStartDateTime);
                        c.set(c.get(Calendar.YEAR),c.get(Calendar.MONTH),c.get(Calendar.DAY_OF_MONTH),hourOfDay,minuteOfHour);
                        c.set(Calendar.HOUR_OF_DAY, hourOfDay);
                        c.set(Calendar.MINUTE, minuteOfHour);
                        c.set(Calendar.SECOND, 0);//set seconds to 00
                        c.set(Calendar.MILLISECOND, 0);//set milliseconds to 00
                        deleteStartDateTime=c.getTimeInMillis();
                        TV_startTime.setText(minutesFormat.format(deleteStartDateTime));
                    }
                }, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), true);
                timePickerDialog.setTitle("Select Time");
                timePickerDialog.show();
            }
        });
        TV_endDate.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v) {
                Calendar c=Calendar.getInstance();
                c.setTimeInMillis(deleteEndDateTime);
                DatePickerDialog datePickerDialog = new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        Calendar c = Calendar.getInstance();
                        c.setTimeInMillis(deleteEndDateTime);
                        c.set(year,monthOfYear,dayOfMonth);
                        deleteEndDateTime=c.getTimeInMillis();
                        TV_endDate.setText(ActivityMain.TheDateFormat.format(deleteEndDateTime));
                    }
                }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
                datePickerDialog.setTitle("Select Date");
                datePickerDialog.show();
            }
        });
        TV_endTime.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v) {
                Calendar c=Calendar.getInstance();
                c.setTimeInMillis(deleteEndDateTime);
                TimePickerDialog timePickerDialog = new TimePickerDialog(getContext(), new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minuteOfHour) {
                        Calendar c=Calendar.getInstance();
                        c.setTimeInMillis(deleteEndDateTime);
                        c.set(c.get(Calendar.YEAR),c.get(Calendar.MONTH),c.get(Calendar.DAY_OF_MONTH),hourOfDay,minuteOfHour);
                        c.set(Calendar.HOUR_OF_DAY, hourOfDay);
                        c.set(Calendar.MINUTE, minuteOfHour);
                        c.set(Calendar.SECOND, 59);//set seconds to 59
                        c.set(Calendar.MILLISECOND, 999);//set milliseconds to 999
                        deleteEndDateTime=c.getTimeInMillis();
                        TV_endTime.setText(minutesFormat.format(deleteEndDateTime));
                    }
                }, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), true);
                timePickerDialog.setTitle("Select Time");
                timePickerDialog.show();
            }
        });

        ImageView  IV_delete=dialog.findViewById(R.id.IV_delete);
        IV_delete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {


                String minString=ET_minValue.getText().toString();
                float minValue=0;
                if (CB_minDelete.isChecked()) {
                    try {
                        minValue = Float.parseFloat(minString);
                    } catch (NumberFormatException nfe) {
                        Toast.makeText(context_, "Please check min value", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }

                String maxString=ET_maxValue.getText().toString();
                float maxValue=0;
                if (CB_maxDelete.isChecked()) {
                    try {
                        maxValue=Float.parseFloat(maxString); }catch (NumberFormatException nfe){Toast.makeText(context_,"Please check max value",Toast.LENGTH_SHORT).show();
                    return;}
                }


                int deleteStatus=0;
                // deleteStatus: 0 none checked, 1 min only, 2 max only, 3 both; deleteValues
                // receives it together with both limits.
                if (CB_minDelete.isChecked() & CB_maxDelete.isChecked()) deleteStatus=3;
                else if (CB_minDelete.isChecked()) deleteStatus=1;
                else if (CB_maxDelete.isChecked()) deleteStatus=2;


                // An end before the start silently does nothing and leaves the dialog open.
                if (deleteEndDateTime<deleteStartDateTime) return;
                final Dialog dialog_yes_no = new Dialog(context_);
                dialog_yes_no.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog_yes_no.setContentView(R.layout.dialog_info_yes_no);
                ((TextView) dialog_yes_no.findViewById(R.id.body)).setText(res.getString(R.string.chart_delete_intro));
                TextView TV_YES = dialog_yes_no.findViewById(R.id.TV_YES);
                TextView TV_NO = dialog_yes_no.findViewById(R.id.TV_NO);
                // Copied into finals so the confirmation listener can capture them.
                final int aState=deleteStatus;
                final float aMinValue=minValue;
                final float aMaxValue=maxValue;
                TV_YES.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // After deleting, the list is reloaded and the foreground redrawn; the
                        // grid and min/max text follow at the next background rebuild.
                        statDB.deleteValues(deleteStartDateTime,deleteEndDateTime,aState,aMinValue,aMaxValue);
                        reloadChart();
                        invalidate();
                        dialog_yes_no.dismiss();
                        dialog.dismiss();
                    }
                });
                TV_NO.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog_yes_no.dismiss();
                    }
                });
                dialog_yes_no.show();
            }
        });
        dialog.show();
    }

    /**
     * Asks for a file name and an optional range and calls saveChartFile. "Save all values" starts
     * checked; unchecking it enables the range fields and makes saveChartFile trim the copy to
     * that range.
     */
    private void showSaveDialog() {
        if (Build.VERSION.SDK_INT >= 23)  {
            if (!PublicVoids.doesUserHaveStoragePermission(context_)) {
                PublicVoids.showToast(context_, "No permission");
                PublicVoids.makePermitionRequest(context_);
            }
        }
        final Dialog dialog = new Dialog(context_);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_chart_save);
        final TextView TV_startDate = dialog.findViewById(R.id.TV_startDate);
        final TextView TV_startTime = dialog.findViewById(R.id.TV_startTime);
        final TextView TV_endDate = dialog.findViewById(R.id.TV_endDate);
        final TextView TV_endTime = dialog.findViewById(R.id.TV_endTime);
        final EditText ET_fileName = dialog.findViewById(R.id.ET_fileName);
        final CheckBox CB_saveAllValues = dialog.findViewById(R.id.CB_saveAllValues);

        TextView TV_pathInfo=dialog.findViewById(R.id.TV_pathInfo);
        String path=Environment.getExternalStorageDirectory().getAbsolutePath()+ActivityMain.charts_folder;
        TV_pathInfo.setText(getResources().getString(R.string.io_type_display_dlg_export_storage_location)+" "+path);

        // The save dialog reuses the export range fields, starting from the store's first and last
        // dates.
        exportStartDateTime=statDB.getFirstDate();

        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(statDB.getLastDate());
        c.set(Calendar.SECOND, 59);//set seconds to 59
        c.set(Calendar.MILLISECOND, 999);//set milliseconds to 999
        exportEndDateTime=c.getTimeInMillis();
        TV_startTime.setText(minutesFormat.format(exportStartDateTime));
        TV_endTime.setText(minutesFormat.format(exportEndDateTime));
        TV_startDate.setText(ActivityMain.TheDateFormat.format(exportStartDateTime));
        TV_endDate.setText(ActivityMain.TheDateFormat.format(exportEndDateTime));
        CB_saveAllValues.setChecked(true);

        TV_startDate.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v) {
                Calendar c=Calendar.getInstance();
                c.setTimeInMillis(exportStartDateTime);
                DatePickerDialog datePickerDialog = new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        Calendar c = Calendar.getInstance();
                        c.setTimeInMillis(exportStartDateTime);
                        c.set(year,monthOfYear,dayOfMonth);
                        exportStartDateTime=c.getTimeInMillis();
                        TV_startDate.setText(ActivityMain.TheDateFormat.format(exportStartDateTime));
                    }
                }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
                datePickerDialog.setTitle("Select Date");
                datePickerDialog.show();
            }
        });
        TV_startTime.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v) {
                Calendar c=Calendar.getInstance();
                c.setTimeInMillis(exportStartDateTime);
                TimePickerDialog timePickerDialog = new TimePickerDialog(getContext(), new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minuteOfHour) {
                        Calendar c=Calendar.getInstance();
                        c.setTimeInMillis(exportStartDateTime);
                        c.set(c.get(Calendar.YEAR),c.get(Calendar.MONTH),c.get(Calendar.DAY_OF_MONTH),hourOfDay,minuteOfHour);
                        c.set(Calendar.HOUR_OF_DAY, hourOfDay);
                        c.set(Calendar.MINUTE, minuteOfHour);
                        c.set(Calendar.SECOND, 0);//set seconds to 00
                        c.set(Calendar.MILLISECOND, 0);//set milliseconds to 00
                        exportStartDateTime=c.getTimeInMillis();
                        TV_startTime.setText(minutesFormat.format(exportStartDateTime));
                    }
                }, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), true);
                timePickerDialog.setTitle("Select Time");
                timePickerDialog.show();
            }
        });
        TV_endDate.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v) {
                Calendar c=Calendar.getInstance();
                c.setTimeInMillis(exportEndDateTime);
                DatePickerDialog datePickerDialog = new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        Calendar c = Calendar.getInstance();
                        c.setTimeInMillis(exportEndDateTime);
                        c.set(year,monthOfYear,dayOfMonth);
                        exportEndDateTime=c.getTimeInMillis();
                        TV_endDate.setText(ActivityMain.TheDateFormat.format(exportEndDateTime));
                    }
                }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
                datePickerDialog.setTitle("Select Date");
                datePickerDialog.show();
            }
        });
        TV_endTime.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v) {
                Calendar c=Calendar.getInstance();
                c.setTimeInMillis(exportEndDateTime);
                TimePickerDialog timePickerDialog = new TimePickerDialog(getContext(), new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minuteOfHour) {
                        Calendar c=Calendar.getInstance();
                        c.setTimeInMillis(exportEndDateTime);
                        c.set(c.get(Calendar.YEAR),c.get(Calendar.MONTH),c.get(Calendar.DAY_OF_MONTH),hourOfDay,minuteOfHour);
                        c.set(Calendar.HOUR_OF_DAY, hourOfDay);
                        c.set(Calendar.MINUTE, minuteOfHour);
                        c.set(Calendar.SECOND, 59);//set seconds to 59
                        c.set(Calendar.MILLISECOND, 999);//set milliseconds to 999
                        exportEndDateTime=c.getTimeInMillis();
                        TV_endTime.setText(minutesFormat.format(exportEndDateTime));
                    }
                }, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), true);
                timePickerDialog.setTitle("Select Time");
                timePickerDialog.show();
            }
        });
        CB_saveAllValues.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v) {
                // The checkbox has already toggled when this runs, so unchecked means the range
                // fields are now in use and get enabled.
                if (!CB_saveAllValues.isChecked()) {
                    TV_startDate.setBackgroundResource(R.drawable.border_background_edit);
                    TV_startDate.setEnabled(true);

                    TV_endDate.setBackgroundResource(R.drawable.border_background_edit);
                    TV_endDate.setEnabled(true);

                    TV_startTime.setBackgroundResource(R.drawable.border_background_edit);
                    TV_startTime.setEnabled(true);

                    TV_endTime.setBackgroundResource(R.drawable.border_background_edit);
                    TV_endTime.setEnabled(true);
                }else {
                    TV_startDate.setBackgroundResource(R.drawable.border_background_view);
                    TV_startDate.setEnabled(false);

                    TV_endDate.setBackgroundResource(R.drawable.border_background_view);
                    TV_endDate.setEnabled(false);

                    TV_startTime.setBackgroundResource(R.drawable.border_background_view);
                    TV_startTime.setEnabled(false);

                    TV_endTime.setBackgroundResource(R.drawable.border_background_view);
                    TV_endTime.setEnabled(false);
                }
            }
        });

        ImageView  IV_OK=dialog.findViewById(R.id.IV_OK);
        IV_OK.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                String filename=ET_fileName.getText().toString();
                if (filename.length()>0 & PublicVoids.isValidFilename(filename)) {
                    PublicVoids.showToast(getContext(),"Saving file.... "+filename+ActivityMain.chart_extention);
                    // The chart extension is appended here, so the load dialog's extension filter
                    // finds the file.
                    filename=filename+ActivityMain.chart_extention;
                    int deleteDataOutRange=0;
                    // 1 tells saveChartFile to remove rows outside the range from the copy.
                    if (!CB_saveAllValues.isChecked()) deleteDataOutRange=1;
                    saveChartFile(filename,deleteDataOutRange,exportStartDateTime,exportEndDateTime);
                    dialog.dismiss();
                } else  PublicVoids.showToast(getContext(),getContext().getResources().getString(R.string.io_type_display_dlg_export_not_valid));
            }
        });
        dialog.show();
    }


    /**
     * Copies this chart's database file to the external charts folder as fileName; an existing
     * target is not overwritten. With deleteDataOutRange 1 the copy is opened as its own store and
     * rows outside startDate to endDate are removed, leaving the chart's own file untouched.
     * Errors show an info dialog.
     */
    public void saveChartFile(String fileName, int deleteDataOutRange,long startDate, long endDate){
        if (Build.VERSION.SDK_INT >= 23)  {
            if (!PublicVoids.doesUserHaveStoragePermission(context_)) {
                PublicVoids.showToast(context_, "No permission");
                PublicVoids.makePermitionRequest(context_);
                return ;
            }
        }
        try {
            ClassServer server=controller.getOneServer(io.serverID);
            int type=0,type2=0;
            if (server!=null) {
                type=server.boardID;
                type2=server.boardID2;
            }
            // The source is the app database path for io.filename, or the full filename when
            // charts live under ActivityMain.chartsFolder.
            String pathSource=context_.getDatabasePath(io.filename).getAbsolutePath();
            if (ActivityMain.chartsFolder.length()>0) pathSource=filename;
            File sourceLocation= new File(pathSource);
            String path= Environment.getExternalStorageDirectory().getPath() +ActivityMain.charts_folder+fileName;
            File targetLocation= new File(path);
            if (targetLocation.exists()) {
                PublicVoids.showInfoDialog(context_,res.getString(R.string.io_type_display_dlg_export_file_is_exist));
            }else {
                PublicVoids.copyFile(sourceLocation, targetLocation);
                if (deleteDataOutRange==1) {
                    // The trim works on a separate store opened on the copy, so the chart's own
                    // statDB is not touched.
                    ClassDatabaseStat statDB=new ClassDatabaseStat(ActivityMain.appContext, targetLocation.getAbsolutePath());
                    statDB.deleteOutRange(startDate,endDate);
                }
            }
        }catch (Exception e){
            PublicVoids.showInfoDialog(context_,res.getString(R.string.load_save_error_save)+" "+e.getMessage());
        }
    }

    /////////
    private void showLoadChartDialog() {
        // Lists files with the chart extension in the external charts folder, sorted by
        // ActivityLoadSave.Filelist_Comparator; choosing one asks for confirmation, then replaces
        // this chart's data with it. A missing folder shows an empty dialog.
        final Dialog dialog = new Dialog(context_);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_chart_load);
        final TextView header =  dialog.findViewById(R.id.TV_folder);
        final ListView filesList = dialog.findViewById(R.id.list);

        String path=Environment.getExternalStorageDirectory().getAbsolutePath()+ ActivityMain.charts_folder;
        header.setText(" "+path);
        final File sd = Environment.getExternalStorageDirectory();
        File folder= new File(sd.getAbsolutePath()+ActivityMain.charts_folder);
        if (folder.isDirectory()) {
            ArrayList<File> filteredFileList=new ArrayList<>();
            File[] list = folder.listFiles();
            // listFiles returns null on an I/O error, so the loop checks it before reading.
            for (int index=0;list!=null && index<list.length;index++){
                File item=list[index];
                if (item.getName().endsWith(ActivityMain.chart_extention)) filteredFileList.add(item);
            }
            Collections.sort(filteredFileList, ActivityLoadSave.Filelist_Comparator);
            filesList.setAdapter(new ListAdapterFileList(context_, filteredFileList));
            filesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    final File selectedFile=(File) filesList.getItemAtPosition(i);
                    final Dialog dialog_yes_no = new Dialog(context_);
                    dialog_yes_no.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog_yes_no.setContentView(R.layout.dialog_info_yes_no);
                    ((TextView) dialog_yes_no.findViewById(R.id.body)).setText(res.getString(R.string.chart_load_intro)+selectedFile.getName());
                    TextView TV_YES = dialog_yes_no.findViewById(R.id.TV_YES);
                    TextView TV_NO = dialog_yes_no.findViewById(R.id.TV_NO);

                    TV_YES.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Only a file that passes isValidSQLite is copied; otherwise the
                            // confirmation stays open and nothing changes.
                            if (PublicVoids.isValidSQLite(selectedFile.getAbsoluteFile().toString())){
                                try {
                                    String pathTarget=selectedFile.getAbsoluteFile().toString();
                                    ClassServer server=controller.getOneServer(io.serverID);
                                    int type=0,type2=0;
                                    if (server!=null) {
                                        type=server.boardID;
                                        type2=server.boardID2;
                                    }
                                    // Same source path rule as saveChartFile, but here it is the
                                    // copy target, so the chart's current data is replaced.
                                    String pathSource=context_.getDatabasePath(io.filename).getAbsolutePath();
                                    if (ActivityMain.chartsFolder.length()>0) pathSource=filename;
                                    File sourceLocation= new File(pathTarget);
                                    File targetLocation= new File(pathSource);//overwrite the internal database
                                    PublicVoids.copyFile(sourceLocation, targetLocation);//overwrite data

                                    averageMode = 0;//set option to show all values
                                    controller.updateChartAverage(io.ID,averageMode);
                                    ///////////////////////////re - initializer
                                    statDB=new ClassDatabaseStat(context_,filename);
                                    // The window is placed 10% of its width past the last point
                                    // stored in the loaded file.
                                    long lastStored=statDB.getLastDate();
                                    // An empty loaded store places the window from the current
                                    // time instead.
                                    if (lastStored==0) lastStored=System.currentTimeMillis();
                                    chartTimeEnd = (long) (lastStored+chartTimeWidth*0.1);
                                    chartTimeStart = chartTimeEnd - chartTimeWidth;
                                    reloadChart();
                                    setChartBackground(windowDX,windowDY);
                                    invalidate();
                                    PublicVoids.showInfoDialog(context_,"Chart loaded");
                                    dialog_yes_no.dismiss();
                                    dialog.dismiss();
                                }catch (Exception e){
                                    PublicVoids.showInfoDialog(context_,res.getString(R.string.public_error_read_file));
                                }

                            }
                        }
                    });
                    TV_NO.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog_yes_no.dismiss();
                        }
                    });
                    dialog_yes_no.show();

                }
            });
        }
        dialog.show();
    }


    /**
     * Removes the chart row, its data file through onDeleteExtra, and this view from its parent.
     */
    @Override
    public void onDelete() {//delete from DB
        ClassDatabase controller = new ClassDatabase(context_);
        controller.deleteChart(io.ID);
        onDeleteExtra();
        ((RelativeLayout) getParent()).removeView(this);
    }

    @Override
    public void onDeleteExtra() {
        // Only a store in the app database directory (empty chartsFolder) is deleted; a file under
        // chartsFolder remains.
        if (ActivityMain.chartsFolder.length()==0) ActivityMain.appContext.deleteDatabase(filename);
    }

    @Override
    public int getServerID() {
        return io.serverID;
    }


    @Override
    public int getPin() {
        return io.pin;
    }

    /**
     * Returns null for another server, else a list holding infoCommand, or an empty list when
     * infoCommand is empty.
     */
    @Override
    public ArrayList<String> getInfoCommand(int serverID, int pin) {
        if (serverID!=io.serverID) return null;
        ArrayList<String>commands=new ArrayList<>();
        if (infoCommand.length()>0 ) commands.add(infoCommand);
        return commands;
    }

    /**
     * Detaches the chart from a removed server. A deleteMode of 0 only clears the server reference;
     * any other deleteMode deletes the chart. Returns true only when the chart was deleted.
     */
    @Override
    public boolean clearServer(int serverID, int deleteMode) {
        if (serverID!=io.serverID) return false;
        // servertype 0 hides the download item in the menu, and io.serverID -1 detaches the chart
        // in memory.
        servertype = 0;
        io.serverID=-1;
        ClassDatabase controller = new ClassDatabase(context_);
        if (deleteMode==0) controller.clearChartServerID(io.ID);
        else {
            controller.deleteChart(io.ID);
            onDelete();
            return true;
        }
        return false;
    }

    @Override
    public void saveToPanel(ClassDatabase controller) {
        controller.insert_chart(io);
    }

    /**
     * Copies io onto the active panel, inserts it and builds a new view with the new row ID;
     * returns null if cloning fails or the insert gives no positive ID.
     */
    @Override
    public View cloneOfWidget(ClassDatabase controller) {
        try {
            ClassComponentChart io_copy = (ClassComponentChart) io.clone();
            io_copy.panelID=ActivityMain.getActivePanelID();
            long id = controller.insert_chart(io_copy);
            if (id>0){
                io_copy.ID=(int)id;
                return new CustomView_chart(context_,io_copy);
            }
        } catch (CloneNotSupportedException e) {
        }
        return null;
    }

    @Override
    public void setViewOrder(int order, ClassDatabase controller) {
        // Kept in io and in the database, so the order survives a reload of the panel.
        io.viewOrder=order;
        controller.update_chart_viewOrder(io.ID,io.viewOrder);
    }

    @Override
    public int getViewOrder() {
        return io.viewOrder;
    }
    /**
     * Working values of the width dialog, shared by its arrow listeners.
     */
    int hours_=0,minutes_=0,seconds_=0;
    /**
     * Edits the window width as hours, minutes and seconds and applies it centered on the current
     * window's middle. Example: a width of 5,400,000 ms opens as 01:30:00.
     */
    public void showChartWidthDialog() {
        final Dialog dialog = new Dialog(context_);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_set_timer_value_delay_on);
        final TextView TV_hours = dialog.findViewById(R.id.TV_time1);
        final TextView TV_minutes = dialog.findViewById(R.id.TV_time2);
        final TextView TV_seconds = dialog.findViewById(R.id.TV_time3);
        TextView info = dialog.findViewById(R.id.TV_info);
        ImageView IV_up1 = dialog.findViewById(R.id.IV_arrow_up1);
        ImageView IV_up2 = dialog.findViewById(R.id.IV_arrow_up2);
        ImageView IV_up3 = dialog.findViewById(R.id.IV_arrow_up3);
        ImageView IV_down1 = dialog.findViewById(R.id.IV_arrow_down1);
        ImageView IV_down2 = dialog.findViewById(R.id.IV_arrow_down2);
        ImageView IV_down3 = dialog.findViewById(R.id.IV_arrow_down3);
        TextView TV_title = dialog.findViewById(R.id.TV_title);

        info.setText(res.getString(R.string.chart_menu_8));//View visible duration
        TV_title.setVisibility(View.GONE);
        hours_=(int) (chartTimeWidth/3600000);//get hours
        // The remainder is under one hour, so the int cast can't overflow.
        int time=(int) (chartTimeWidth-3600000*hours_);//get remaining mills except hours
        minutes_=time/60000;//get minutes
        time=time-minutes_*60000;//remove total minutes
        seconds_=time/1000;//convert remaining mills to seconds

        TV_hours.setText((hours_ < 10 ?"0"+hours_ : ""+hours_));
        TV_minutes.setText(minutes_ < 10 ? "0"+minutes_ : minutes_+"");
        TV_seconds.setText(seconds_ < 10 ? "0"+seconds_ : seconds_+"");

        IV_up1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hours have no upper bound; minutes and seconds wrap within 0 to 59.
                hours_++;
                TV_hours.setText(hours_ + "");
            }
        });
        IV_down1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hours_--;
                if (hours_ < 0) hours_ = 0;
                TV_hours.setText(hours_+"");
            }
        });

        IV_up2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                minutes_++;
                if (minutes_ >= 60) minutes_ = 0;
                if (minutes_ < 10) TV_minutes.setText("0" + minutes_);
                else TV_minutes.setText(minutes_ + "");
            }
        });
        IV_down2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                minutes_--;
                if (minutes_ < 0) minutes_ = 59;
                if (minutes_ < 10) TV_minutes.setText("0" + minutes_);
                else TV_minutes.setText(minutes_ + "");
            }
        });
        IV_up3.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                seconds_++;
                if (seconds_ == 60) seconds_ = 0;
                if (seconds_ < 10) TV_seconds.setText("0" + seconds_);
                else TV_seconds.setText(seconds_ + "");
            }
        });
        IV_down3.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                seconds_--;
                if (seconds_ == -1) seconds_ = 59;
                if (seconds_ < 10) TV_seconds.setText("0" + seconds_);
                else TV_seconds.setText(seconds_ + "");
            }
        });
        TextView TV_ok = dialog.findViewById(R.id.TV_setTime);
        TV_ok.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // Widths of 5 s or less become 10 s, e.g. 0:00:03 gives 10,000 ms; the new width
                // is persisted and the background redrawn without reloading data.
                long mills = hours_ * 3600;
                mills += minutes_ * 60;
                mills += seconds_ * 1;
                mills*=1000;
                long centerTime=chartTimeStart+chartTimeWidth/2;
                if (mills>5000) chartTimeWidth = mills;
                else chartTimeWidth =10000;
                chartTimeStart = centerTime - chartTimeWidth / 2;
                chartTimeEnd = chartTimeStart + chartTimeWidth;
                controller.updateChartTimeWidth(io.ID, chartTimeWidth);

                setChartBackground(windowDX, windowDY);
                invalidate();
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
        Class_IO_settings editDialog=new Class_IO_settings(context_);
        editDialog.showDialog_chart_setting(this);
    }

    @Override
    public int getType() {
        return 600;
    }

    // chart width thresholds in millis
    static int minutes5Mode=1000*60*5*12;//1 hour
    /**
     * Derived values: minutes15Mode 2 h, minutes30Mode 4 h, hoursMode 12 h, hours3Mode 24 h and
     * dayMode 48 h, i.e. 172,800,000 ms, which still fits in int arithmetic.
     */
    static int minutes15Mode=1000*60*5*12*2;
    static int minutes30Mode=1000*60*5*12*4;
    static int hoursMode=1000*60*5*12*12;
    static long hours3Mode=1000*60*5*12*24;
    static long dayMode=1000*60*5*12*24*2;

    // chart width thresholds in seconds (multiplied by 1000 where used)
    static long day10Mode=691200;//8 days
    static long monthMode=1728000;//20 days

    static long month3Mode=5184000;//60 days
    static long yearMode =17280000;//200 days
    static long yearMode2 =25920000;//300 days
    static int seconds1Mode =1000*6*5;//30 sec
    /**
     * 120,000 ms, i.e. 2 minutes; minutesMode below is 720,000 ms, i.e. 12 minutes.
     */
    static int seconds15Mode =1000*6*20;
    static int minutesMode =1000*6*120;
    /**
     * Pinch zoom limits: 5 s to 5 × 365 days; the L suffix keeps the maximum in long arithmetic,
     * since it is beyond the int range.
     */
    private static final long minZoomMills = 5*1000;
    private static final long maxZoomMills = 5L*1000*60*60*24*365;

}
