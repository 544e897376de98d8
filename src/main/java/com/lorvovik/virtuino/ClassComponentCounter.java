package com.lorvovik.virtuino;

import java.util.ArrayList;

/**
 * Plain data holder for one counter component; the constructor copies every argument straight into
 * a field, with no range or null checks.
 */
public class ClassComponentCounter extends ClassComponentBase {

    //standard counter component parameters
    public int ID=-1;                           // unique component id
    /**
     * The field initializers from here to delayOFF are always replaced by constructor arguments,
     * because this class has only the one constructor.
     */
    public int higherEnable=0;                  // enable check of value
    public int lowerEnable=0;                   // enable check of value
    public double valueHigher=-1;               // higher value limit
    public double valueLower=-1;                // lower value limit
    public int delayON=0;                       // min valid time of higher value
    public int delayOFF=0;                      // min valid time of lower value

    public int pinUp;                           // PIN to check value
    public int pinModeUp;                       // PIN to check value
    public int pinDown;                         // PIN to check value
    public int pinModeDown;                     // PIN to check value
    public int panelID;                         // id of panel that belongs
    public int serverID;                        // serverID of PIN
    public int type;                            // type of TextView - left, center, right, digital, circle....
    public double x;                            // x coordinate on panel
    public double y;                            // y coordinate on panel
    public int sizeX;                           // width of TextView
    public int sizeY;                           // height of TextView
    public double startValue;                   // min value that counter can take
    public double endValue;                     // max value that counter can take
    public int frames;                          // number of frames
    public int decimal;                         // number of floating points
    public double step;                         // value step when press up and down buttons
    public int color;                           // color
    public int border;                          // border
    /**
     * Package-private, unlike most fields, so only code in this package can read align, fontType
     * and background directly.
     */
    int align;                                  // [0]TOP_LEFT, [1]TOP_CENTER, [2]TOP_RIGHT, [3]LEFT, [4]CENTER, [5]RIGHT, [6]BOTTOM_LEFT, [7]BOTTOM_CENTER, [8]BOTTOM_RIGHT       - alignment of values and digits
    /**
     * Index values without a name after them are left as they appear.
     */
    int fontType;                               // [0]ROBOTO  [1]  [2]  [3]DIGITAL_REGULAR [4]DIGITAL_ITALIC  [5]    [6]
    int background;                             // [0]SOLID  [1]GRADIENT_VERTICAL [2]GRADIENT_HORIZONTAL
    public String referenceString;              // comment
    public int returnInfo;                      // not used
    public int resetButton;                     // 0->no reset button   1-> show reset button
    /**
     * Two flags declared on one line; the high and low alarms are configured independently.
     */
    public int alarmSwitchHigh,alarmSwitchLow;
    public double alarmHighValue,alarmLowValue;
    /**
     * Either description may be null; the constructor does not check.
     */
    public String alarmHighDescription,alarmLowDescription;//this description is send as alarm message when this alarm triggered
    // END OF standard counter component parameters


    public int actionUp;                        // action when clicked button up 0->none, 1->increase, 2->decrease, 3->reset
    public double increaseValue;                // value to increase
    public int actionDown;                      // action when clicked button down 0->none, 1->increase, 2->decrease, 3->reset
    public double decreaseValue;                // value to decrease
    /**
     * The constructor takes pinModeReset before pinReset, the reverse of the field order here.
     * Callers must pass them in the constructor's order.
     */
    public int pinReset;                        // PIN to check value - reset value
    public int pinModeReset;                    // PIN to check value
    public double resetValue;                   // reset value

    public int alarmTheme;                  // alarm theme color
    public int alarmSystemTime;            // 1=means check alarm with app internal clock
    public int alarmTime;                   // Active time to check alarm.
    public int alarmOptions;                // see BaseClass.java

    public String description;                 // comment for indicator
    /**
     * The list is stored by reference. Later changes to the caller's list show up in this
     * component.
     */
    public ArrayList<ClassCommand> commandsList;
    public int alarmDisableOnConnect;
    public int smsDisableOnConnect;
    public int alarmUserAllow;
    public int smsUserAllow;
    public int sendSmsState;
    public int sendEmailState;
    public int viewOrder;

    /**
     * Argument order differs from field order in several places: the alarm blocks, and
     * pinModeReset before pinReset. Match the signature, not the field list, when calling.
     */
    public ClassComponentCounter(int ID, int pinUp, int pinModeUp, int pinDown, int pinModeDown, int panelID, int serverID, int type, double x, double y, int sizeX, int sizeY, double startValue, double endValue, int frames,
                                 int decimal, double step, int color, int border, int align, int fontType, int background, String referenceString, int returnInfo,
                                 int higherEnable, int lowerEnable, double valueHigher, double valueLower, int delayON, int delayOFF, int resetButton,
                                 int alarmSwitchHigh, double alarmHighValue, String alarmHighDescription, int alarmSwitchLow, double alarmLowValue, String alarmLowDescription,
                                 int actionUp, double increaseValue, int actionDown, double decreaseValue, int pinModeReset, int pinReset, double resetValue,
                                 int alarmTheme, int alarmSystemTime, int alarmTime, int alarmOptions, String description,
                                 ArrayList<ClassCommand> commandsList, int alarmDisableOnConnect, int smsDisableOnConnect, int alarmUserAllow, int smsUserAllow, int sendSmsState, int sendEmailState, int viewOrder
                                 ) {
        this.ID = ID;
        this.pinUp = pinUp;
        this.pinModeUp = pinModeUp;
        this.pinDown = pinDown;
        this.pinModeDown = pinModeDown;
        this.panelID = panelID;
        this.serverID = serverID;
        this.type = type;
        this.x = x;
        this.y = y;
        this.sizeX = sizeX;
        this.sizeY = sizeY;
        this.startValue = startValue;
        this.endValue = endValue;
        this.frames = frames;
        this.decimal = decimal;
        this.step = step;
        this.color = color;
        this.border = border;
        this.align = align;
        this.fontType = fontType;
        this.background = background;
        this.referenceString = referenceString;
        this.returnInfo = returnInfo;
        this.panelID = panelID;
        this.higherEnable = higherEnable;
        this.lowerEnable = lowerEnable;
        this.valueHigher = valueHigher;
        this.valueLower = valueLower;
        this.delayON = delayON;
        this.delayOFF = delayOFF;
        this.resetButton = resetButton;
        this.alarmSwitchHigh = alarmSwitchHigh;
        this.alarmHighValue = alarmHighValue;
        this.alarmHighDescription = alarmHighDescription;
        this.alarmSwitchLow = alarmSwitchLow;
        this.alarmLowValue = alarmLowValue;
        this.alarmLowDescription = alarmLowDescription;
        this.actionUp = actionUp;
        this.increaseValue = increaseValue;
        this.actionDown = actionDown;
        this.decreaseValue = decreaseValue;
        // pinReset and pinModeReset are both int, so swapping them at a call site still compiles.
        this.pinReset = pinReset;
        this.pinModeReset = pinModeReset;
        this.resetValue = resetValue;
        this.alarmTheme = alarmTheme;
        this.alarmSystemTime = alarmSystemTime;
        this.alarmTime = alarmTime;
        this.alarmOptions = alarmOptions;
        this.description = description;
        // The caller's list is shared, not copied.
        this.commandsList = commandsList;
        this.alarmDisableOnConnect=alarmDisableOnConnect;
        this.smsDisableOnConnect=smsDisableOnConnect;
        this.alarmUserAllow=alarmUserAllow;
        this.smsUserAllow=smsUserAllow;
        this.sendSmsState=sendSmsState;
        this.sendEmailState=sendEmailState;
        this.viewOrder=viewOrder;
    }
}
