package com.lorvovik.virtuino;

import android.graphics.Bitmap;

import java.util.ArrayList;

/**
 * Value holder for an analog input component. The constructor copies every argument as is and
 * checks no ranges, so the 0-1 fields rely on the caller.
 */
public class ClassComponentAnalogInput extends ClassComponentBase {

    public int ID = -1;
    public int pin;
    /**
     * The default of -1 leaves the virtual memory option disabled until the constructor overwrites
     * it.
     */
    public int virtualMemory = -1;                  // virtual memory pin like V or D in arduino. Use (-1) to disable this option
    public String name = "";                        // component id description. It can be empty too
    public int type;                                   // display type (e.g. numeric view, bar
    public double startValue, endValue;               // scale start value and end value
    public double tempValue = 0;

    public int sizeX = 9, sizeY = 3;                  // component size
    public String symbol;                                // data unit symbol (e.g. oC,%) to show on screen
    public double x;                                     // position x on screen
    public double y;                                     // position y on screen
    public int decimal;                               // the decimal places that appear on the screen (only for numeric type)
    public int color;                                 // text color on screen (only for numeric type)
    public int border;
    public double minDiv;
    public double middleDiv;
    public double maxDiv;
    public double textDiv;
    public int scaleDecimal;
    public int returnInfo;
    public int off_to_on = 0;
    public int on_to_off = 0;
    /**
     * The default of -1 for both thresholds is kept only when these fields are not assigned, but
     * the constructor always assigns them.
     */
    public double valueHigher = -1;
    public double valueLower = -1;
    public int delayON = 0;
    public int delayOFF = 0;
    public int valueType =0;//0 => value, 1=> command,2=> date
    public int dateValueFormatID =0;
    /**
     * Chooses how the incoming value is parsed when valueType is 2. The formatting itself is
     * picked by dateValueFormatID or dataValueCustomFormat.
     */
    public int dateValueInput = 0;//0 => timestamp in millis, 1=> ISO 8601 date format like 2021-12-15T02:17:58.483
    public String dataValueCustomFormat="";
    public int panelID;                              // the id of panel that component assigned
    public int showMinMax;                              // =>  0= show not arrow. 1 => show arrows
    public int readTime;                              // the refresh time in milli seconds
    public int pinMode;
    public int serverID;
    public int align;
    public int alarmSwitchHigh;
    public double alarmHighValue;
    public String alarmHighDescription;
    public int alarmSwitchLow;
    public double alarmLowValue;
    public String alarmLowDescription;
    public int alarmTheme;                            // 0 => white background, 1 => Black Background
    public int alarmSystemTime;
    public int alarmTime;
    public int alarmOptions;
    public String description;
    public int convert;
    /**
     * The bitmaps are stored by reference, so recycling them elsewhere also affects this
     * component.
     */
    public Bitmap backgroundImage;
    public Bitmap needleImage;
    public double centerX;         // center position (0-1 range)
    public double centerY;         // center position (0-1 range)
    public int needleID;            // 0 => none
    public double needleSize;       // 0-1 range
    public int hideText;
    public int hideNeedle;
    public int angle;            //  Gauge total angle in degrees
    public int angleStart;         // Gauge start angle in degrees
    public int smalllineColor;
    public int middlelineColor;
    public int biglineColor;
    public int textScaleColor;
    public double scaleRadius;      // lines radius relative to display size (0-1 range)
    public int area0Color;                 // color of area between min value and area1
    public int area1Color;                 // color of area from area1Start
    public int area2Color;                 // color of area from area1End
    public int area3Color;                 // color of area from area2End
    public double area1Start;                 // area1 start value scale (0-1 range)
    public double area1End;                 // area1 end value scale (0-1 range)
    public double area2Start;                 // area2 start value scale (0-1 range)
    public double area2End;                 // area2 end value scale (0-1 range)
    public double area3Start;                 // area3 start value scale (0-1 range)
    public double area3End;                 // area3 end value scale (0-1 range)
    public double areaRadius;       // range 0-1 => where 0 = min Size (view height or width), 1 = maxSize (view width or height)
    public double areaWidth;        // range 0-1 => where 0 = min Size (view height or width), 1 = maxSize (view width or height)
    public int areaPointerColor;
    public double areaPointerRadius;        // range 0-1 => where 0 = min Size (view height or width), 1 = maxSize (view width or height)
    public double areaPointerWidth;        // range 0-1 => where 0 = min Size (view height or width), 1 = maxSize (view width or height)
    public int pointerAreaTransparency;
    public int fontType;
    public double textX;         // center position (0-1 range)
    public double textY;         // center position (0-1 range)
    public double scaleTextRadius;      // range 0-1 => where 0 = min Size (view height or width)
    public double fontHeightRadius;
    /**
     * The list is stored by reference and may be null if the caller passes null. Unlike the alarm
     * view, there is no empty default here.
     */
    public ArrayList<ClassCommand> commandsList;
    public int alarmDisableOnConnect;
    public int smsDisableOnConnect;
    public int refreshDateState;
    public int refreshDateColor;
    public int refreshDateAlign;
    public float refreshDateXpos;
    public float refreshDateYpos;
    public float refreshDateFontHeight;
    public int refreshDateFont;
    public int refreshDateFormat;
    public int alarmUserAllow;
    public int smsUserAllow;
    public int sendSmsState;
    public int sendEmailState;
    public int viewOrder;

    /**
     * Parameter order matters. Many neighbouring parameters share a type, such as the int colors
     * and the 0-1 doubles, so a swapped argument still compiles and silently mixes up fields. Note
     * that maxDiv comes before textDiv and middleDiv in the list, which differs from the field
     * order.
     */
    public ClassComponentAnalogInput(int ID, int pin, int virtualMemory, String name, int type, double tempValue, double x, double y, int sizeX, int sizeY, double startValue, double endValue, String symbol, int decimal, int color, int border, double minDiv, double maxDiv, double textDiv, double middleDiv, int scaleDecimal, int returnInfo, int panelID, int off_to_on, int on_to_off, double valueHigher, double valueLower, int delayON, int delayOFF, int showMinMax, int readTime, int pinMode, int serverID, int align, int alarmSwitchHigh, double alarmHighValue, String alarmHighDescription, int alarmSwitchLow, double alarmLowValue, String alarmLowDescription, int alarmTheme, int alarmSystemTime, int alarmTime, int alarmOptions, String description, int convert, Bitmap backgroundImage, Bitmap needleImage, double centerX, double centerY, int needleID, double needleSize, int hideText, int hideNeedle, int angle, int angleStart, int smalllineColor, int middlelineColor, int biglineColor,  int textScaleColor, double scaleRadius, int area0Color, int area1Color, int area2Color, int area3Color, double area1Start, double area1End, double area2Start, double area2End, double area3Start, double area3End, double areaRadius, double areaWidth,int areaPointerColor,double areaPointerRadius, double areaPointerWidth, int pointerAreaTransparency, int fontType, double textX, double textY,double scaleTextRadius, double fontHeightRadius, ArrayList<ClassCommand> commandsList, int alarmDisableOnConnect, int smsDisableOnConnect, int refreshDateState, int refreshDateColor, int refreshDateAlign, float refreshDateXpos, float refreshDateYpos, float refreshDateFontHeight, int refreshDateFont, int refreshDateFormat, int alarmUserAllow, int smsUserAllow, int sendSmsState, int sendEmailState, int viewOrder, int valueType, int dateValueFormatID, int dateValueInput, String dataValueCustomFormat) {
        this.ID = ID;
        this.pin = pin;
        this.virtualMemory = virtualMemory;
        this.name = name;
        this.type = type;

        this.startValue = startValue;
        this.endValue = endValue;
        this.tempValue = tempValue;

        this.sizeX = sizeX;
        this.sizeY = sizeY;
        this.symbol = symbol;
        this.x = x;
        this.y = y;
        this.decimal = decimal;
        this.color = color;
        this.border = border;
        this.minDiv = minDiv;
        this.middleDiv = middleDiv;
        this.maxDiv = maxDiv;
        this.textDiv = textDiv;
        this.scaleDecimal = scaleDecimal;
        this.returnInfo = returnInfo;

        this.panelID = panelID;
        this.on_to_off = on_to_off;
        this.off_to_on = off_to_on;
        this.valueHigher = valueHigher;
        this.valueLower = valueLower;
        this.delayON = delayON;
        this.delayOFF = delayOFF;
        this.showMinMax = showMinMax;
        this.readTime = readTime;
        this.pinMode = pinMode;
        this.serverID = serverID;
        this.align = align;
        this.alarmSwitchHigh = alarmSwitchHigh;
        this.alarmHighValue = alarmHighValue;
        this.alarmHighDescription = alarmHighDescription;
        this.alarmSwitchLow = alarmSwitchLow;
        this.alarmLowValue = alarmLowValue;
        this.alarmLowDescription=alarmLowDescription;
        this.alarmTheme = alarmTheme;
        this.alarmSystemTime = alarmSystemTime;
        this.alarmTime = alarmTime;
        this.alarmOptions = alarmOptions;
        this.description = description;
        this.convert = convert;
        this.backgroundImage = backgroundImage;
        this.needleImage = needleImage;
        this.centerX = centerX;
        this.centerY = centerY;
        this.needleID = needleID;
        this.needleSize = needleSize;
        this.hideText = hideText;
        this.hideNeedle = hideNeedle;
        this.angle = angle;
        this.angleStart = angleStart;
        this.smalllineColor = smalllineColor;
        this.middlelineColor = middlelineColor;
        this.biglineColor = biglineColor;
        this.textScaleColor = textScaleColor;
        this.scaleRadius = scaleRadius;
        this.area0Color = area0Color;
        this.area1Color = area1Color;
        this.area2Color = area2Color;
        this.area3Color = area3Color;
        this.area1Start = area1Start;
        this.area1End = area1End;
        this.area2Start = area2Start;
        this.area2End = area2End;
        this.area3Start = area3Start;
        this.area3End = area3End;
        this.areaRadius = areaRadius;
        this.areaWidth = areaWidth;
        this.areaPointerColor=areaPointerColor;
        this.areaPointerRadius=areaPointerRadius;
        this.areaPointerWidth=areaPointerWidth;
        this.pointerAreaTransparency=pointerAreaTransparency;
        this.fontType=fontType;
        this.textX=textX;
        this.textY=textY;
        this.scaleTextRadius=scaleTextRadius;
        this.fontHeightRadius=fontHeightRadius;
        this.commandsList = commandsList;
        // These two fields are assigned twice. The repeat has no effect.
        this.alarmDisableOnConnect = alarmDisableOnConnect;
        this.smsDisableOnConnect = smsDisableOnConnect;
        this.alarmDisableOnConnect = alarmDisableOnConnect;
        this.smsDisableOnConnect = smsDisableOnConnect;
        this.refreshDateState = refreshDateState;
        this.refreshDateColor = refreshDateColor;
        this.refreshDateAlign = refreshDateAlign;
        this.refreshDateXpos = refreshDateXpos;
        this.refreshDateYpos = refreshDateYpos;
        this.refreshDateFontHeight = refreshDateFontHeight;
        this.refreshDateFont = refreshDateFont;
        this.refreshDateFormat = refreshDateFormat;
        this.alarmUserAllow = alarmUserAllow;
        this.smsUserAllow = smsUserAllow;
        this.sendSmsState = sendSmsState;
        this.sendEmailState = sendEmailState;
        this.viewOrder=viewOrder;


        // valueType and the three date fields come last, so they stay in step with the argument
        // list's tail.
        this.valueType=valueType;
        this.dateValueFormatID=dateValueFormatID;
        this.dateValueInput=dateValueInput;
        this.dataValueCustomFormat=dataValueCustomFormat;

    }
}
