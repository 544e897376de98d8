package com.lorvovik.virtuino;

/**
 * Holds the settings of a widget that measures how long an input stays in a state.
 */
public class ClassComponentTimeCounter extends ClassComponentBase {
    public int ID;
    public String name;
    public int type;
    public int inputPin; //the digital pin that the widget uses
    public int inputMem;    //the analog pin mem that the widget uses
    /**
     * anDig picks whether inputPin or inputMem is read.
     */
    public int anDig;   //0=digital , 1=analog , 2=buffer
    public double startValue;   //set null value
    public double endValue;     //255 value
    public double analogValue; //analog value (0-1023)
    public int analogLowHigh;   //0: measure time traLow  , 1: measure time traHigh
    public int digitalOnOff;   //0: measure time traOn  , 1: measure time traOff
    public double x,y;
    public int sizeX,sizeY;
    public int color;
    public int border;  //0=no border draw   , 1= draw border
    public int panelID;

    public int showReset;   //1=show reset button
    public int serverID;        //the server  id that the widget uses  (the web server id that is stored in virtuinoServers db table)
    public String description;
    public int viewOrder;

    /**
     * Arguments are stored without range checks, so anDig, analogLowHigh and digitalOnOff must
     * already hold valid codes.
     */
    public ClassComponentTimeCounter(int ID, String name, int type, int inputPin, int inputMem, int anDig, double startValue, double endValue, double analogValue,int analogLowHigh,int digitalOnOff,double x, double y, int sizeX,int sizeY,int color, int border,int panelID,int showReset,int serverID,String description,int viewOrder) {
        this.ID = ID;
        this.name = name;
        this.type = type;
        this.inputPin = inputPin;
        this.inputMem=inputMem;
        this.anDig=anDig;
        this.startValue=startValue;
        this.endValue=endValue;
        this.analogValue=analogValue;
        this.analogLowHigh=analogLowHigh;
        this.digitalOnOff=digitalOnOff;
        this.x = x;
        this.y = y;
        this.sizeX = sizeX;
        this.sizeY = sizeY;
        this.color = color;
        this.border = border;
        this.panelID = panelID;

        this.showReset=showReset;
        this.serverID=serverID;
        this.description=description;
        this.viewOrder=viewOrder;

    }
}
