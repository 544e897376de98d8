package com.lorvovik.virtuino;

import android.graphics.Bitmap;

/**
 * Data holder for a custom regulator. Images and layout values are kept as given.
 */
public class ClassComponentCustomRegulator extends ClassComponentBase {
    public int ID=-1;                       // unique component id
    public int pin;                         // PIN that works with indicator
    public int pinMode;                     // 1->analog   2->digital
    public int type;                        // TYPE_REGULATOR_CUSTOM, TYPE_REGULATOR_CUSTOM_INDUSTRIAL
    public int panelID;                     // id of panel that belongs
    public int serverID;                         // serverID of PIN
    public double x;                        // x coordinate on panel - to draw indicator
    public double y;                        // y coordinate on panel - to draw indicator
    public int sizeX;                       // width of indicator - to draw indicator
    public int sizeY;                       // height of indicator - to draw indicator
    public double lineRadius;               // the radius of value line
    public int steps;                       // number of routes to allocate the whole trajectory
    public int routeColorDeactive;          // the color of deactivated route
    public int routeColorActive;            // color of activated route
    public double lineWidth;                // line width
    public double buttonDimension;          // the dimension in px of rotating button
    public double centerX;                  // center X of center of circle
    public double centerY;                  // center Y of center of circle
    public double startValue;               // min value of pointer
    public double endValue;                 // max value of pointer
    public String symbol;                   // text that appears on the name of instrument
    public int decimal;                     // number of floating point symbols
    /**
     * Bitmaps are held by reference. Recycling one elsewhere affects this component too.
     */
    public Bitmap backgroundBmp;            // instrument background image
    public Bitmap buttonBmp;                // instrument rotating button image
    public String smsCommand;               // gsm command when received this reference
    public int referenceState;              // 1 show reference information
    public String referenceText;            // text that appears on the reference info
    public String description;                 // comment for indicator
    /**
     * The disable fields from here on start as 0, 0 and 1, but the constructor always replaces
     * them with its arguments.
     */
    public int  disabledPinMode=0;            // disable component if this pin mode is not ok
    public int  disabledPin=0;                // disable component if this pin is not correct
    /**
     * This is the last constructor parameter, placed after viewOrder, not next to disabledPinMode
     * and disabledPin.
     */
    public int disabledServerID=1;
    public double startAngle;               // start angle on instrument
    /**
     * The name is spelled instumentAngle, and the constructor parameter uses the same spelling.
     */
    public double instumentAngle;           // degrees for the instrument
    public int viewOrder;

    /**
     * startAngle and instumentAngle are adjacent doubles, as are centerX and centerY. Swapping
     * either pair at a call site still compiles.
     */
    public ClassComponentCustomRegulator(int ID, int pin, int pinMode, int type, int panelID, int serverID, double x, double y, int sizeX, int sizeY,
                                 double lineRadius, int steps, int routeColorDeactive, int routeColorActive, double lineWidth, double buttonDimension, double centerX, double centerY,
                                 double startValue, double endValue, String symbol, int decimal, Bitmap backgroundBmp, Bitmap buttonBmp, String smsCommand, int referenceState,
                                 String referenceText, String description, int disabledPinMode, int disabledPin, double startAngle, double instumentAngle, int viewOrder,int disabledServerID) {

        this.ID = ID;
        this.pin = pin;
        this.pinMode = pinMode;
        this.type = type;
        this.panelID = panelID;
        this.serverID = serverID;
        this.x = x;
        this.y = y;
        this.sizeX = sizeX;
        this.sizeY = sizeY;

        this.lineRadius = lineRadius;
        this.steps=steps;
        this.routeColorDeactive=routeColorDeactive;
        this.routeColorActive=routeColorActive;
        this.lineWidth=lineWidth;
        this.buttonDimension=buttonDimension;
        this.centerX=centerX;
        this.centerY=centerY;
        this.startValue=startValue;
        this.endValue=endValue;
        this.symbol = symbol;
        this.decimal = decimal;
        this.backgroundBmp = backgroundBmp;
        this.buttonBmp = buttonBmp;
        this.smsCommand = smsCommand;
        this.referenceState = referenceState;
        this.referenceText = referenceText;
        this.description = description;
        this.disabledPinMode=disabledPinMode;
        this.disabledPin=disabledPin;
        this.startAngle=startAngle;
        this.instumentAngle=instumentAngle;
        this.viewOrder=viewOrder;
        // Assigned last to match its position at the end of the parameter list.
        this.disabledServerID=disabledServerID;
    }

}
