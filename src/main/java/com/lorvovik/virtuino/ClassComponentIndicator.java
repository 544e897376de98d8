package com.lorvovik.virtuino;

import java.util.ArrayList;

/**
 * Data holder for a dashboard indicator. The field initializers are overwritten by the sole
 * constructor.
 */
public class ClassComponentIndicator extends ClassComponentBase {
    //standard dashboard indicator parameters
    public int ID=-1;                       // unique component id
    public String name="";                         // name of PIN for dashboard user
    /**
     * The example in the existing comment says 2 units stand for 20, so 9 would be 90 in the same
     * scale.
     */
    public int sizeX=9;                             // size of PIN - in majorUnit // 2 = 20
    public int sizeY=3;                               // size of PIN - in majorUnit
    public int off_to_on =0;               // not used
    public int on_to_off=0;               // not used
    public double valueHigher=-1;               // higher value limit
    public double valueLower=-1;                // lower value limit
    public int delayON=0;                       // min valid time of higher value
    public int delayOFF=0;                      // min valid time of lower value

    public int pin;                         // PIN that works with indicator
    public int pinMode;                     // 1->analog   2->digital
    public int type;                        // TYPE_NOT_DEFINED-TYPE_TEXT-TYPE_NUMBER-TYPE_LABEL
    public int panelID;                     // the ID of panel that indicator belongs
    public int serverID;                         // serverID of PIN
    public double x,y;                            // coordinates on imageBitmap where to draw
    public double startValue;                   // min value when indicator is empty
    public double endValue;                     // max value when indicator is full
    /**
     * Two values share one line. Both are passed together, right after endValue.
     */
    public double colorValue1,colorValue2;      // 2nd color value  - the middle value among the startValue,endValue - when you have gradient
    public int startColor;                  // start indicator color based on min value
    public int middleColor;                 // middle indicator color based on middle value
    public int endColor;                    // end indicator color based on max value
    public int borderColor;                 // border indicator color
    public int borderSize;                          // border size
    public int orientation;                 // orientation
    /**
     * Only the listed percentage steps are documented; nothing here enforces them.
     */
    public int transparency;                        // transparency to background  0-25-50-75-100%
    /**
     * Counts steps; no bound is checked here.
     */
    public int colorsMix;                   // number of steps to calculate mid color  0-1-2-3...
    public int steps;                               // number of steps
    public int returnInfo;
    /**
     * The high and low alarms each carry a switch, a value and a description. The constructor
     * takes them as two separate groups.
     */
    public int alarmSwitchHigh,alarmSwitchLow;
    public double alarmHighValue,alarmLowValue;
    public String alarmHighDescription,alarmLowDescription;//this description is send as alarm message when this alarm triggered

    public int decimal;                     // number of floating point symbols
    public String symbol;                   // text that appears on the name of indicator

    public int alarmTheme;                  // alarm theme color
    public int alarmSystemTime;            // 1=means check alarm with app internal clock
    public int alarmTime;                   // Active time to check alarm.
    public int alarmOptions;                // see BaseClass.java
    public String description;                 // comment for indicator
    /**
     * Stored by reference, so it is shared with the caller.
     */
    public ArrayList<ClassCommand> commandsList;
    public int alarmDisableOnConnect;
    public int smsDisableOnConnect;
    public int alarmUserAllow;
    public int smsUserAllow;
    public int sendSmsState;
    public int sendEmailState;
    public int viewOrder;

    // END OF standard dashboard indicator parameters



    public ClassComponentIndicator(int ID, int pin, int pinMode, String name, int type, int panelID, int serverID, double x, double y, int sizeX, int sizeY,
                                   double startValue, double endValue, double colorValue1, double colorValue2, int startColor, int middleColor, int endColor, int borderColor, int borderSize,
                                   int orientation, int transparency, int colorsMix, int steps, int returnInfo,
                                   int off_to_on, int on_to_off,
                                   double valueHigher,double valueLower,int delayON,int delayOFF,
                                   int alarmSwitchHigh,double alarmHighValue,String alarmHighDescription,
                                   int alarmSwitchLow,double alarmLowValue, String alarmLowDescription,
                                   int decimal, String symbol, int alarmTheme,  int alarmSystemTime, int alarmTime, int alarmOptions, String description,
                                   ArrayList<ClassCommand> commandsList, int alarmDisableOnConnect, int smsDisableOnConnect, int alarmUserAllow, int smsUserAllow, int sendSmsState, int sendEmailState, int viewOrder
                                   ) {
        this.ID = ID;
        this.pin = pin;
        this.pinMode = pinMode;
        this.name = name;
        this.type = type;
        this.panelID = panelID;
        this.serverID = serverID;
        this.x = x;
        this.y = y;
        this.sizeX = sizeX;
        this.sizeY = sizeY;
        this.startValue = startValue;
        this.endValue = endValue;
        this.colorValue1 = colorValue1;
        this.colorValue2 = colorValue2;
        this.startColor = startColor;
        this.middleColor = middleColor;
        this.endColor = endColor;
        this.borderColor = borderColor;
        this.borderSize = borderSize;
        this.orientation = orientation;
        this.transparency = transparency;
        this.colorsMix = colorsMix;
        this.steps = steps;
        this.returnInfo = returnInfo;
        // Assigned in the opposite order to the parameters. There is no effect, since each field
        // is set independently.
        this.on_to_off = on_to_off;
        this.off_to_on = off_to_on;
        this.valueHigher=valueHigher;
        this.valueLower=valueLower;
        this.delayON=delayON;
        this.delayOFF=delayOFF;
        this.alarmSwitchHigh=alarmSwitchHigh;
        this.alarmHighValue = alarmHighValue;
        this.alarmHighDescription=alarmHighDescription;
        this.alarmSwitchLow=alarmSwitchLow;
        this.alarmLowValue=alarmLowValue;
        this.alarmLowDescription = alarmLowDescription;
        this.decimal = decimal;
        this.symbol = symbol;
        this.alarmTheme = alarmTheme;
        this.alarmSystemTime = alarmSystemTime;
        this.alarmTime = alarmTime;
        this.alarmOptions = alarmOptions;
        this.description = description;
        this.commandsList=commandsList;
        this.alarmDisableOnConnect=alarmDisableOnConnect;
        this.smsDisableOnConnect=smsDisableOnConnect;
        this.alarmUserAllow=alarmUserAllow;
        this.smsUserAllow=smsUserAllow;
        this.sendSmsState=sendSmsState;
        this.sendEmailState=sendEmailState;
        this.viewOrder=viewOrder;

    }






}
