package com.lorvovik.virtuino;

import android.graphics.Bitmap;

import java.util.ArrayList;

/**
 * Data holder for a digital input. All field initializers are overwritten by the sole constructor.
 */
public class ClassComponentDigitalInput extends ClassComponentBase{
    public int ID=-1;                       // unique component id
    public int pin;                         // PIN that db update with
    /**
     * The default of -1 never survives construction, since the constructor always sets this field.
     */
    public int virtualMemory=-1;                   // motor position in virtual memory
    public String name="";                         // name of PIN for dashboard user
    public int type;                        // TYPE_BUTTON - TYPE_BUTTON_WITH_TIME_DELAY - TYPE_BUTTON_PUSH
    public int tempValue=0;                        // temp value not used
    public double x,y;                            // coordinates on imageBitmap where to draw
    public int size=4;                             // size of PIN - not used
    public int colorSet;                    // not used
    public int panelID;                     // the ID of panel that belongs this PIN
    public int off_to_on =0,on_to_off=0;               // not used
    public int delayON =0;                            // min valid time of higher value
    public int delayOFF=0;                            // min valid time of lower value
    public int returnInfo;                  // not used
    public int pinMode;                     // not used
    public int animation;                   // animation value
    /**
     * With revert set to 1, the raw value is interpreted inversely to the send/receive mapping
     * described here.
     */
    public int revert;                           // 1->revert the values 0->no revert     when 1   send 1 receive on    ,  send 0  receive off    raw value
    public int serverID;                  // server id that works with this PIN
    public int alarmSwitch; 				// state 0->OFF,1->ON
    // ledNumber=0, valueLow=1, valueHigh=2,valueDeadband=3
    public int alarmState;  				// 0->NO,
    // 1->valueHigh,
    // 2-> valueLow,
    // 3-> dead band,
    public String alarmDescription;         //this description is send as alarm message when this alarm triggered
    public int alarmTheme;                  // alarm theme color
    public int alarmSystemTime;            // 1=means check alarm with app internal clock
    public int alarmTime;                   // Active time to check alarm.
    public int alarmOptions;                // see BaseClass.java
    public ArrayList<ClassCommand> commandsList;
    /**
     * Both lists are stored by reference, not copied.
     */
    public ArrayList<ClassLedState> ledStatesList;
    /**
     * Seven bitmaps are kept per component. Any of them may be null; nothing here checks.
     */
    public Bitmap imageOFF;
    public Bitmap imageON;
    public Bitmap imageDisable;
    public Bitmap imageAnimation1;
    public Bitmap imageAnimation2;
    public Bitmap imageAnimation3;
    public Bitmap imageAnimation4;
    /**
     * Unit of the delay is not shown here; the 100 default is always replaced by the constructor.
     */
    public int animationDelay=100;         // animation value
    public String description;                 // comment for indicator
    public int alarmDisableOnConnect;
    public int smsDisableOnConnect;
    public int sendSmsState;
    public int sendEmailState;
    public int viewOrder;
    /**
     * The hide fields are grouped as server, mode, pin and value, and passed in that order as the
     * last four constructor arguments.
     */
    public int hideServerID=1;
    public int hidePinMode=-1;
    public int hidePin=0;
    public double hideValue=1;

    /**
     * pin and virtualMemory are adjacent ints, as are delayON and delayOFF, so an order mix-up
     * still compiles.
     */
    public ClassComponentDigitalInput(int ID, int pin, int virtualMemory, String name, int type, int tempValue, double x, double y,
                                      int size, int colorSet, int panelID, int off_to_on, int on_to_off, int delayON, int delayOFF, int returnInfo,
                                      int pinMode, int animation, int revert, int serverID, int alarmSwitch, int alarmState, String alarmDescription, int alarmTheme, int alarmSystemTime, int alarmTime,
                                      int alarmOptions, ArrayList<ClassCommand> commandsList, ArrayList<ClassLedState> ledStatesList, Bitmap imageOFF, Bitmap imageON, Bitmap imageDisable, Bitmap imageAnimation1, Bitmap imageAnimation2, Bitmap imageAnimation3, Bitmap imageAnimation4,
                                      int animationDelay, String description, int alarmDisableOnConnect, int smsDisableOnConnect,  int sendSmsState, int sendEmailState,  int viewOrder,
                                      int hideServerID,int hidePinMode,int hidePin,double hideValue) {


        this.ID = ID;
        this.pin = pin;
        this.virtualMemory=virtualMemory;
        this.name = name;
        this.type = type;
        this.tempValue = tempValue;
        this.x = x;
        this.y = y;
        this.size = size;
        this.colorSet = colorSet;
        this.panelID = panelID;
        this.off_to_on = off_to_on;
        this.on_to_off = on_to_off;
        this.delayON = delayON;
        this.delayOFF = delayOFF;
        this.returnInfo = returnInfo;
        this.pinMode = pinMode;
        this.animation = animation;
        this.revert = revert;
        this.serverID = serverID ;
        this.alarmSwitch = alarmSwitch;
        this.alarmState = alarmState;
        this.alarmDescription = alarmDescription;
        this.alarmTheme = alarmTheme;
        this.alarmSystemTime = alarmSystemTime;
        this.alarmTime = alarmTime;
        this.alarmOptions=alarmOptions;
        this.commandsList=commandsList;
        this.ledStatesList = ledStatesList;
        this.imageOFF=imageOFF;
        this.imageON=imageON;
        this.imageDisable=imageDisable;
        this.imageAnimation1=imageAnimation1;
        this.imageAnimation2=imageAnimation2;
        this.imageAnimation3=imageAnimation3;
        this.imageAnimation4=imageAnimation4;
        this.animationDelay =animationDelay;
        this.description = description ;
        this.alarmDisableOnConnect=alarmDisableOnConnect;
        this.smsDisableOnConnect=smsDisableOnConnect;
        this.sendSmsState=sendSmsState;
        this.sendEmailState=sendEmailState;
        this.viewOrder=viewOrder;
        this.hideServerID=hideServerID;
        this.hidePinMode=hidePinMode;
        this.hidePin=hidePin;
        this.hideValue=hideValue;
    }
}
