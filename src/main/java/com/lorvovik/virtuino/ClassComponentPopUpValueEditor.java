/*
 * Holds the settings of a pop-up value editor widget: placement, server, pin and pin mode, input
 * type, value limits, step, decimals, text length and a multiplier. It has no constructor, so a
 * new instance takes the defaults below, including serverType from
 * ActivityServers.SERVER_TYPE_EMULATOR.
 */
package com.lorvovik.virtuino;

public class ClassComponentPopUpValueEditor  extends ClassComponentBase{
    public static int TYPE_VALUE=100;
    public static int TYPE_TEXT=200;
    public static int TYPE_DATE=300;
    public int ID=-1;
    public int panelID=1;
    public int viewOrder=0;
    public int widgetType=0;
    public  double x=0;
    public  double y=0;
    public  double sizeX=300;
    public  double sizeY=60;
    public int serverID=1;
    public int pinMode=2;
    public int pin=0;
    public int serverType=ActivityServers.SERVER_TYPE_EMULATOR;
    public int type=0;
    public String userValueDialogIntro="";
    public double userValueLimitUp = 0;
    public double userValueLimitDown = 0;
    public double userValueStep = 1;
    public int userValueDecimals = 0;
    public int textLength = 20;
    public int userTextType = 0;
    public int userValueRegulator = 0;
    public int sendImmediately=0;
    public int popUpID=0;
    public double multiplier=1;
    public int lockMove=0;
    public int hourCorrection=0;

}
