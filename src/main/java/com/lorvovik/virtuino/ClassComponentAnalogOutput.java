package com.lorvovik.virtuino;

/**
 * Value holder for an analog output component. Unlike the analog input, virtualMemory defaults to
 * 4 instead of -1.
 */
public class ClassComponentAnalogOutput extends ClassComponentBase {

    public int ID = -1;
    public int pin;
    public int virtualMemory = 4;                  // virtual memory pin like V or D in arduino. Use (-1) to disable this option
    public String name = "";                        // component id description. It can be empty too
    public int type;                                   // display type (e.g. numeric view, bar
    public double startValue, endValue;               // scale start value and end value
    public double tempValue = 0;

    public int sizeX = 9, sizeY = 3;                  // component size
    public String symbol;                                // data unit symbol (e.g. oC,%) to show on screen
    public double x;                                     // position x on screen
    public double y;                                     // position y on screen
    public int decimal;                               // the decimal places that appear on the screen (only for numeric type)
    public int colorSet;
    public int border;
    public double minDiv;
    public double maxDiv;
    public double textDiv;
    public double middleDiv;
    public int scaleDecimal;
    public int returnInfo;
    public int panelID;                              // the id of panel that component assigned
    public String command;
    public int showSetValue;                              // 0 => do not show the value. 1 => show the value in rangebar
    public int showScale;
    public int pinMode;
    public int serverID;
    public String description;
    public int convert;
    public int hideText;
    public int hideEffe;
    public int viewOrder;

    /**
     * Parameter order differs from field order. maxDiv and textDiv come before middleDiv, and
     * pinMode follows showScale, so callers must match this signature and not the field list.
     */
    public ClassComponentAnalogOutput(int ID, int pin, int virtualMemory, String name, int type, double tempValue, double x, double y, int sizeX, int sizeY, double startValue, double endValue, String symbol, int decimal, int colorSet, int border, double minDiv, double maxDiv, double textDiv, double middleDiv, int scaleDecimal, int returnInfo, int panelID, String command, int showSetValue, int showScale,int pinMode, int serverID, String description, int convert, int hideText, int hideEffe, int viewOrder) {

        this.ID = ID;
        this.pin = pin;
        this.virtualMemory = virtualMemory;
        this.name = name;
        this.type = type;


        this.startValue = startValue;
        this.endValue = endValue;
        this.tempValue = tempValue;

        this.sizeX = sizeX;
        this.sizeY = sizeY;
        this.symbol = symbol;
        this.x = x;
        this.y = y;
        this.decimal = decimal;
        this.colorSet = colorSet;
        this.border = border;
        this.minDiv = minDiv;
        this.maxDiv = maxDiv;
        this.textDiv = textDiv;
        this.middleDiv = middleDiv;
        this.scaleDecimal = scaleDecimal;
        this.returnInfo = returnInfo;

        this.panelID = panelID;

        // The command is a single string here, not the command list used by the other components.
        this.command = command;
        this.showSetValue = showSetValue;
        this.showScale = showScale;
        this.pinMode = pinMode;
        this.serverID = serverID;
        this.description = description;
        this.convert = convert;

        this.hideText = hideText;
        this.hideEffe = hideEffe;
        this.viewOrder = viewOrder;
    }

}
