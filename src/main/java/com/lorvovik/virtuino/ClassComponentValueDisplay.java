package com.lorvovik.virtuino;

import android.graphics.Color;

import java.util.ArrayList;

/**
 * Shows a value, a date and time, or user text, picked by widgetType and matched by TYPE_VALUE,
 * TYPE_DATE and TYPE_TEXT below.
 */
public class ClassComponentValueDisplay extends ClassComponentBase {
    public int ID = -1;
    public int panelID = 1;
    public int viewOrder = 0;

    public int widgetType =0; //0=value 1=date time   2=for user defined text

    public double x = 0, y = 0; // The position
    /**
     * sizeX and sizeY are double here, unlike the int sizes of most other widgets.
     */
    public double sizeX=200, sizeY=60; // The size of the clock

    public int serverID = 1;        //the server  id that the widget uses (the web server id that is stored in virtuinoServers db table)
    public int pinMode = 3;
    public int pin = 0;    //the pin that the widget uses
    public int serverType = ActivityServers.SERVER_TYPE_EMULATOR;       // emulator = 1   wifi = 0  cloud = 2
    /**
     * A value of 0 stops data requests to the server.
     */
    public long refreshTime=1;                 // communication timer. value on seconds. if value = 0 then no: will not require data from server

    public int textColor =Color.WHITE;
    public int align = 0;  //0=center 1=left 2=right
    /**
     * textX, textY and textHeight are fractions of the widget size. The default 0.5,0.5 centres
     * the text.
     */
    public double textX = 0.5, textY = 0.5; // The text position
    public double textHeight=0.65;
    public int fontID = ClassSelectorFont.fontID_Default;
    public int textType = 0;    //0=normal   1=italic  2= bold

    public int backgroundColor=0;
    public int borderColor=Color.WHITE;
    public double borderSize=0;
    public double borderCorner=0;

    public int type =0 ;
    public double startValue =0;   //set null value
    public double endValue;
    public String symbol="";
    public int decimal=0;
    public int showMinMax=0;

    //hide option
    public int hideServerID = 1;
    /**
     * -1 turns hiding off. Otherwise the widget hides when the hide pin equals hideValue.
     */
    public int hidePinMode = -1;
    public int hidePin = 0;
    public double hideValue=1;

    //configuration
    public int clickAction=0;   //0=nothing  1=value dialog
    public long clickDelay=0;
    public String userValueDialogIntro ="";
    public double userValueLimitUp=0;
    public double userValueLimitDown=0;
    public double userValueStep=1;
    public int userValueDecimals=0;
    public int lockMove=0;

    public double multiplier=1;   //multiplier for the server (for ds18b20)
    public int useValueCustomFormat=0;
    public String valueCustomFormat="";

    public int passwordLevel= 0;   //The client password level that can access the options dialog
    public int dateFormat=0;        //0=dd/mm/yyyy HH:mm:ss  1=mm/dd/yyyy HH:mm:ss   2=seconds  3=milli  4=custom
    /**
     * The number of hours added to the shown time. For example, 2 turns 10:00 into 12:00.
     */
    public int hourCorrection=0;    //hour correction (add to hour the number hours in this variable)
    public String dateCustomFormat="MM/dd/yyyy HH:mm:ss";
    public int textLength=20;
    public int userTextType=0;

    public static final int TYPE_VALUE=0;
    public static final int TYPE_DATE=1;
    public static final int TYPE_TEXT=2;

    public ArrayList<ClassCommand> commandsList=new ArrayList<>();


}
