/*
 * Carries the settings of a pointer widget: position and size, value range, pointerImage and
 * pointerRoute, off_to_on and on_to_off values with delays, high and low alarm thresholds with
 * descriptions, text formatting, alarm and SMS options and a list of commands. The only
 * constructor assigns every field from the parameter of the same name. As a result, field
 * initializers such as sizeX 9, sizeY 3 and valueHigher -1 are always overwritten and never reach
 * a built object.
 */
package com.lorvovik.virtuino;

import android.graphics.Bitmap;

import java.util.ArrayList;

public class ClassComponentPointer extends ClassComponentBase{
    public int ID=-1;
    public String name="";
    public int type;
    public int panelID;
    public double x;
    public double y;
    public int sizeX=9;
    public int sizeY=3;
    public double startValue;
    public double endValue;
    /**
     * pointerRoute and pointerImage have no access modifier, so only classes in
     * com.lorvovik.virtuino can read or change them.
     */
    int pointerRoute;
    Bitmap pointerImage;
    public int hideState;
    public int returnInfo;

    public int pin;
    public int pinMode;
    public int serverID;
    public int off_to_on=0;
    public int on_to_off=0;
    public double valueHigher=-1;
    public double valueLower=-1;
    public int delayON=0;
    public int delayOFF=0;
    public int alarmSwitchHigh;
    public double alarmHighValue;
    public String alarmHighDescription;
    public int alarmSwitchLow;
    public double alarmLowValue;
    public String alarmLowDescription;
    public int decimal;
    public String symbol;

    public int fontColor;
    public int fontAlign;
    public int fontType;
    public int alarmTheme;
    public int alarmSystemTime;
    public int alarmTime;
    public int alarmOptions;
    public String description;


    public ArrayList<ClassCommand> commandsList;
    public int alarmDisableOnConnect;
    public int smsDisableOnConnect;

    public int alarmUserAllow;
    public int smsUserAllow;
    public int sendSmsState;
    public int sendEmailState;

    public int viewOrder;
    public int fontID;



    /**
     * Arguments are positional, and many adjacent ones share a type. off_to_on precedes on_to_off,
     * valueHigher precedes valueLower, and delayON precedes delayOFF, so a swap at a call site
     * still compiles and mixes the values.
     */
    public ClassComponentPointer(int ID,int pin,int pinMode,String name, int type, int panelID,int serverID,double x, double y,
                              int sizeX, int sizeY, double startValue, double endValue,int pointerRoute,Bitmap pointerImage,int hideState,
                              int returnInfo,int off_to_on,int on_to_off,double valueHigher,double valueLower,int delayON,
                              int delayOFF ,int alarmSwitchHigh,double alarmHighValue,String alarmHighDescription ,int alarmSwitchLow,
                              double alarmLowValue,String alarmLowDescription,int decimal,String symbol,
                                 int fontColor,int fontAlign,int fontType,int alarmTheme, int alarmSystemTime, int alarmTime,
                                 int alarmOptions,String description,
                                 ArrayList<ClassCommand> commandsList,int alarmDisableOnConnect,int smsDisableOnConnect,
                                 int alarmUserAllow,int smsUserAllow,int sendSmsState, int sendEmailState, int viewOrder,int fontID) {
        this.ID = ID;
        this.pin=pin;
        this.pinMode=pinMode;
        this.name = name;
        this.type = type;
        this.panelID = panelID;
        this.serverID=serverID;
        this.x = x;
        this.y = y;
        this.sizeX = sizeX;
        this.sizeY = sizeY;
        this.startValue = startValue;
        this.endValue = endValue;
        this.pointerRoute=pointerRoute;
        // The Bitmap is stored by reference, so recycling or drawing into it at the caller affects
        // this widget too.
        this.pointerImage=pointerImage;
        this.hideState=hideState;
        this.returnInfo=returnInfo;
        // Assigned in the reverse order of the parameter list; this has no effect, since each
        // field is set by name.
        this.on_to_off=on_to_off;
        this.off_to_on=off_to_on;
        this.valueHigher=valueHigher;
        this.valueLower=valueLower;
        this.delayON=delayON;
        this.delayOFF=delayOFF;
        this.alarmSwitchHigh=alarmSwitchHigh;
        this.alarmHighValue=alarmHighValue;
        this.alarmHighDescription=alarmHighDescription;
        this.alarmSwitchLow=alarmSwitchLow;
        this.alarmLowValue=alarmLowValue;
        this.alarmLowDescription=alarmLowDescription;
        this.decimal=decimal;
        this.symbol=symbol;
        this.fontColor=fontColor;
        this.fontAlign=fontAlign;
        this.fontType=fontType;
        this.alarmTheme=alarmTheme;
        this.alarmSystemTime=alarmSystemTime;
        this.alarmTime=alarmTime;
        this.alarmOptions=alarmOptions;
        this.description=description;
        // commandsList keeps the caller's list object rather than a copy, and a null argument is
        // stored as null.
        this.commandsList=commandsList;
        this.alarmDisableOnConnect=alarmDisableOnConnect;
        this.smsDisableOnConnect=smsDisableOnConnect;
        this.alarmUserAllow=alarmUserAllow;
        this.smsUserAllow=smsUserAllow;
        this.sendSmsState=sendSmsState;
        this.sendEmailState=sendEmailState;
        this.viewOrder=viewOrder;
        this.fontID=fontID;
    }


}
