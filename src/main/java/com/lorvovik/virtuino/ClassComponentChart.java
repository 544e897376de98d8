package com.lorvovik.virtuino;

/**
 * Value holder for a chart component. Its defaults (sizeX 0, sizeY 300, textSize 12, storedTime 5)
 * survive only if fields are set without the constructor, because the constructor overwrites them.
 */
public class ClassComponentChart extends ClassComponentBase {

    public int ID = -1;
    public int pin;
    public int virtualMemory = -1;                  // virtual memory pin like V or D in arduino. Use (-1) to disable this option
    public String name = "";                        // component id description. It can be empty too
    public int type;                                   // display type (e.g. numeric view, bar
    public double startValue, endValue;               // scale start value and end value
    public double tempValue = 0;
    public int textSize = 12;
    public double storedTime = 5;

    public int sizeX = 0, sizeY = 300;                  // component size
    public String symbol;                                // data unit symbol (e.g. oC,%) to show on screen
    public double x;                                     // position x on screen
    public double y;                                     // position y on screen
    public int decimal;                               // the decimal places that appear on the screen (only for numeric type)
    public int color;                                 // text color on screen (only for numeric type)
    public int border;
    public double minDiv;
    public double middleDiv;
    public double maxDiv;
    public double textDiv;
    public int scaleDecimal;
    public int panelID;                              // the id of panel that component assigned
    public int readTime;                              // the refresh time in milli seconds
    public int pinMode;
    public int serverID;
    public String description;
    public int convert;
    public int viewOrder;
    /**
     * Nine separate series colors. Adding a tenth means changing the constructor signature too.
     */
    public int color1, color2, color3, color4, color5, color6, color7, color8, color9;
    public long storePerMillis;
    public int storeIfChanged;
    public String filename;
    public int recStatus;
    public double multiplier;
    public int filter;
    public double minStoredValue;
    public double maxStoredValue;

    /**
     * Parameter order is not field order. maxDiv comes before textDiv and middleDiv, and textSize
     * and storedTime sit after serverID, so a positional mix-up still compiles silently.
     */
    public ClassComponentChart(int ID, int pin, int virtualMemory, String name, int type, double tempValue, double x, double y, int sizeX, int sizeY, double startValue, double endValue, String symbol, int decimal, int color, int border, double minDiv, double maxDiv, double textDiv, double middleDiv, int scaleDecimal, int panelID, int readTime, int pinMode, int serverID, int textSize, double storedTime, String description, int convert, int viewOrder, int color1, int color2, int color3, int color4, int color5, int color6, int color7, int color8, int color9, long storePerMillis, int storeIfChanged, String filename, int recStatus, double multiplier, int filter, double minStoredValue, double maxStoredValue) {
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
        this.color = color;
        this.border = border;
        this.minDiv = minDiv;
        this.middleDiv = middleDiv;
        this.maxDiv = maxDiv;
        this.textDiv = textDiv;
        this.scaleDecimal = scaleDecimal;

        this.panelID = panelID;

        this.readTime = readTime;
        this.pinMode = pinMode;
        this.serverID = serverID;
        this.textSize = textSize;
        this.storedTime = storedTime;
        this.description = description;
        this.convert = convert;
        this.viewOrder = viewOrder;
        this.color1 = color1;
        this.color2 = color2;
        this.color3 = color3;
        this.color4 = color4;
        this.color5 = color5;
        this.color6 = color6;
        this.color7 = color7;
        this.color8 = color8;
        this.color9 = color9;
        // A long value, copied without any check. Zero or negative intervals are passed through
        // unchanged.
        this.storePerMillis = storePerMillis;
        this.storeIfChanged = storeIfChanged;
        this.filename = filename;
        this.recStatus = recStatus;
        this.multiplier = multiplier;
        this.filter = filter;
        this.minStoredValue = minStoredValue;
        this.maxStoredValue = maxStoredValue;
    }
}
