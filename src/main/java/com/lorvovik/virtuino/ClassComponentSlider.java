/*
 * Holds the settings of a slider widget: pin, position and size, route geometry with active and
 * inactive colors, button offset, value range with symbol and decimals, background and button
 * bitmaps, an SMS command, reference text and disabling-pin settings. One constructor assigns
 * every field from the parameter of the same name.
 */
package com.lorvovik.virtuino;

import android.graphics.Bitmap;

public class ClassComponentSlider extends ClassComponentBase {
    public int ID=-1;
    public int pin;
    public int pinMode;
    public int type;
    public int panelID;
    public int serverID;
    public double x;
    public double y;
    public int sizeX;
    public int sizeY;
    /**
     * The route values and buttonDX are doubles, while sizeX and sizeY are ints; the constructor
     * stores them exactly as given, without scaling.
     */
    public double routeLength;
    public double routeX;
    public double routeY;
    public double routeWidth;
    public int routeColorDeactive;
    public int routeColorActive;
    public double buttonDX;
    public double startValue;
    public double endValue;
    public String symbol;
    public int decimal;
    public Bitmap backgroundBmp;
    public Bitmap buttonBmp;
    public String smsCommand;
    public int referenceState;
    public String referenceText;
    public String description;
    public int disabledPinMode=0;
    public int disabledPin=0;
    public int viewOrder;
    /**
     * disabledServerID has no access modifier, so only code in this package can read it, while
     * disabledPinMode and disabledPin are public.
     */
    int disabledServerID=1;

    /**
     * Arguments are positional, and many neighbours share a type, such as routeX, routeY and
     * routeWidth, or startValue and endValue, so swapping them still compiles; both bitmaps are
     * kept by reference.
     */
    public ClassComponentSlider(int ID, int pin, int pinMode,int type, int panelID,int serverID, double x, double y,
                                int sizeX, int sizeY, double routeLength, double routeX, double routeY, double routeWidth,
                                int routeColorDeactive, int routeColorActive, double buttonDX,
                                double startValue,double endValue, String symbol,int decimal,Bitmap backgroundBmp,Bitmap buttonBmp,
                             String smsCommand,int referenceState,String referenceText,String description,int disabledPinMode,int disabledPin,int viewOrder,int disabledServerID) {
        this.ID = ID;
        this.pin=pin;
        this.pinMode=pinMode;
        this.type=type;
        this.panelID = panelID;
        this.serverID=serverID;
        this.x = x;
        this.y = y;
        this.sizeX = sizeX;
        this.sizeY = sizeY;
        this.routeLength = routeLength;
        this.routeX = routeX;
        this.routeY = routeY;
        this.routeWidth = routeWidth;
        this.routeColorDeactive = routeColorDeactive;
        this.routeColorActive = routeColorActive;
        this.buttonDX = buttonDX;
        this.startValue = startValue;
        this.endValue = endValue;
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
        this.viewOrder=viewOrder;
        this.disabledServerID=disabledServerID;
    }
}
