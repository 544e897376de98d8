/*
 * Holds the settings of a ProgTimer widget: the pin it uses, its position, size and color set, a
 * list of ClassProgTimerProgramItem programs, a disabling pin, and button and mode settings. One
 * constructor copies every argument into the field of the same name.
 */
package com.lorvovik.virtuino;

import java.util.ArrayList;

public class ClassComponentProgTimer extends ClassComponentBase {
    public int ID = -1;
    public String name = "";
    public int pin;
    public int type;
    public double x;
    public double y;
    public int size = 4;
    public int colorSet;
    public int panelID;
    public int returnInfo;
    public String command;
    public int pinMode;
    public int serverID;
    public String description;
    /**
     * This empty list is replaced by the constructor argument, so the instance holds the caller's
     * list, or null if null is passed.
     */
    public ArrayList<ClassProgTimerProgramItem> programList = new ArrayList<>();

    /**
     * These fields have no access modifier and are reachable only from within the package.
     */
    int disabledPinMode = 0;
    int disabledPin = 0;
    int buttonType = 0;
    int programButtonTime = 0;
    int modeButtonTime = 0;
    int mode = 0;
    public int viewOrder=0;
    int disabledServerID=1;


    /**
     * Arguments are positional; adjacent ints such as disabledPinMode and disabledPin, or
     * programButtonTime and modeButtonTime, compile in either order, so their order at the call
     * site matters.
     */
    public ClassComponentProgTimer(int ID, int pin, String name, int type, double x, double y, int size, int colorSet, int panelID, String command, int returnInfo, int pinMode, int serverID, ArrayList<ClassProgTimerProgramItem> programList, int disabledPinMode, int disabledPin, int buttonType, int programButtonTime, int modeButtonTime, int mode, String description,int viewOrder,int disabledServerID) {
        this.ID = ID;
        this.pin = pin;
        this.name = name;
        this.type = type;
        this.x = x;
        this.y = y;
        this.size = size;
        this.colorSet = colorSet;
        this.panelID = panelID;
        this.returnInfo = returnInfo;
        this.command = command;
        this.pinMode = pinMode;
        this.serverID = serverID;
        this.programList = programList;
        this.disabledPinMode = disabledPinMode;
        this.disabledPin = disabledPin;
        this.buttonType = buttonType;
        this.programButtonTime = programButtonTime;
        this.modeButtonTime = modeButtonTime;
        this.mode = mode;
        this.description = description;
        this.viewOrder=viewOrder;
        this. disabledServerID=disabledServerID;
    }
}
