package com.lorvovik.virtuino;

import android.graphics.Color;

import java.util.ArrayList;

/**
 * Holds an advanced counter of time. Its input, reset, hide and user dialog settings follow the
 * same layout as the advanced timer.
 */
public class ClassComponentTimerCounterAdvanced extends ClassComponentBase {
    public int ID = -1;
    public int panelID = 0;
    public int viewOrder = 0;

    public int textColor =Color.parseColor("#DC143C");
    public int align = 0;  //0=center 1=left 2=right
    public int textFormat = 0;  //00:00:00  10:00:00:00
    public int textFont = 0;       //0=normal 1=bold 2=italic

    public double x = 0, y = 0; // The position
    public int sizeX = 400, sizeY = 60; // The size of the clock


    public int inputPin =0;  //not used
    public int inputPinMode = 1001;
    public int inputPinServerID = 1;
    public int inputPinOnState = 0; // 0= equal  1= not equal
    public double inputPinValue1 = 1; // value1
    public double inputPinValue2 = 0; // not used


    /**
     * A resetPinMode of -1 turns the reset input off.
     */
    public int resetPin =0, resetPinMode = -1,resetPinServerID=1;  //reset != -1


    public int frameType = 0;   //0= no frame    1= frame
    public int frameColor =Color.parseColor("#000000") ;

    public int allowUserTimer1 = 0;       // 0= no user access  1= set values  2=set with view input

    public int userDialogShowState = 0;   //0=press
    public int userDialogPin = 0,userDialogPinMode=0,userDialogServerID=1;

    public String allowUserTimer1Text = "";

    /**
     * A hidePinMode of -1 turns hiding off.
     */
    public int hidePin =0, hidePinMode = -1,hideServerID=1;  //reset != hide value == on_state

    public String description = "";

    public ArrayList<ClassCommand> commandsList=new ArrayList<>();

}
