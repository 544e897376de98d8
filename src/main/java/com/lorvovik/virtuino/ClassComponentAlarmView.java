package com.lorvovik.virtuino;

import android.graphics.Color;

import java.util.ArrayList;

/**
 * Component settings for an alarm view. Every field has a default, so an instance is usable before
 * any value is loaded.
 */
public class ClassComponentAlarmView extends ClassComponentBase {

    public int ID = -1;
    public int pin = 0;
    public int pinMode = 0;
    public int registerFormat;
    public int serverID = 1;
    public int viewOrder = 0;
    /**
     * Read once when the object is created, so a new alarm lands on the panel that is active at
     * that moment, not the one active later.
     */
    public int panelID = ActivityMain.getActivePanelID();
    public double x = 0;
    public double y = 0;
    public int sizeX = 150;
    public int sizeY = 70;
    public int colorTextNormal = Color.BLUE;
    public int colorBackgroundNormal = Color.TRANSPARENT;
    public int colorTextActive = Color.RED;
    public int colorBackgroundActive = Color.TRANSPARENT;
    /**
     * This is a raw int, not a Color constant. Used as ARGB it has its sign bit set, so it does
     * not read as a plain grey.
     */
    public int colorTextDisabled = -848484;
    public int colorBackgroundDisabled = Color.TRANSPARENT;
    public int colorBorder = Color.BLACK;
    public int fontID = ClassSelectorFont.fontID_Default;
    public int roundCorners = 6;
    public int fontStyle = 0;
    public int align = 0;
    public int blink = 0;
    public int border = 0;
    public int disabledPinMode = -1;
    public int disabledPin = 0;
    public int disableServerID = 1;
    /**
     * The disable pin is compared with these two values. One means the component is disabled, the
     * other means it is hidden.
     */
    public double disabledState_disabled = 1;
    public double disabledState_hidden = 2;
    public int type = 0;
    public double valueStep = 1;
    public int alwaysHide = 0;
    public int isDigitalInput = 0;
    public int alarmFunction = 1;
    public double alarmValue = 0;
    public double value1 = 0;
    public double value2 = 0;
    public int compareState = 0;
    public int decimal = 2;
    public String symbol = "";
    public int onOffStatus = 1;// =0 => Off, =1 => On
    public int alarmStatus = 0;// =0 => normal (low alarm), =1 => high alarm
    public String name = "";
    public String message = "";
    public int allowUserChangeValue = 1;// =1 user can click to change the value . =0 no action on click
    public int allowUserChangeOnOff = 1;// =1 user can click to change the onOFF state . =0 no action on click
    public int onConnectDisable = 0;// =1 => component disabled when connect
    public int soundID = 1;
    public long soundDuration = 20000;
    public int soundDurationState = 0;//0=> disabled. 1 => enabled
    public int soundDefaltID = 0;//  => 0 => default sound
    public int priority = 0; // there are 2 priority states 0 & 1. component with higher priority will show the image in advance of the other component that has lower priority (e.g. 0-lower priority => show first, 1-higher priority to cover the others)
    public long refreshTime = 1;
    public double textHeight = 0.65;
    public long longClickTime = 0;
    public int displayStatus = 0;
    public String displayText = "Alert";
    public int smsFunction = 0;
    public int smsOnOff = 0;
    public long smsDelay = 6000;
    public int emailFunction = 0;
    public int emailOnOff = 0;
    public long emailDelay = 6000;
    public int valuePinMode = 0;
    public int valuePin = 0;
    public int valueServerID = 0;
    public int valueRegisterFormat = 0;
    public long refreshTime2 = 0;
    /**
     * Starts empty rather than null, so callers can add commands without a null check.
     */
    public ArrayList<ClassCommand> commandsList = new ArrayList<>();
    public double lastValue = 0;
    public int unitID = 0;
    public int functionID = 0;
    public double multiplier = 1;

    public double textX = 0.5;// relative value [0,1] where 0 is left and 1 is right
    public double textY = 0.5;// relative value [0,1] where 0 is top and 1 is bottom
    public int valueType = 0;//0=> value, 1=> command
    public String textAlarmValue = "";
}
