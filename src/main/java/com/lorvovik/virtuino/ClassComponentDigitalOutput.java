/*
 * Holds the settings of one dashboard output component as a plain record of public fields. The
 * constructor fills every field from its arguments and does no checks, so ranges and consistency
 * rest with the caller.
 */
package com.lorvovik.virtuino;

public class ClassComponentDigitalOutput extends ClassComponentBase{
    public int ID=-1;                       // unique component id
    public int pin;
    public int virtualMemory=0;
    public String name="";                         // name of PIN for dashboard user
    public int type;                        // TYPE_BUTTON - TYPE_BUTTON_WITH_TIME_DELAY - TYPE_BUTTON_PUSH
    public int tempValue=0;
    public double x,y;
    public int size=4;
    public int colorSet;
    public int panelID;
    public int returnInfo;
    public String command;                  // gsm command when received this pin
    public int pinMode;                     // not used
    public int serverID;
    public String description;
    public double pushDelay;
    public int viewOrder;

    /**
     * Arguments bind by position while fields are set by name, so callers must pass command before
     * returnInfo even though the field list declares returnInfo first. Swapping the two would not
     * compile, because one is a String and the other an int.
     */
    public ClassComponentDigitalOutput(int ID, int pin, int virtualMemory, String name, int type, int tempValue, double x, double y, int size, int colorSet, int panelID, String command, int returnInfo,
                                       int pinMode, int serverID, String description, double pushDelay, int viewOrder) {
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
        this.returnInfo = returnInfo;
        this.command = command;
        this.pinMode = pinMode;
        this.serverID = serverID ;
        this.description = description;
        this.pushDelay=pushDelay;
        this.viewOrder=viewOrder;
    }
}
