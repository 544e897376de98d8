/*
 * Describes one rectangular frame drawn on a panel: its position, size, fill and border colors,
 * corner, transparency, and the pin settings kept beside each color. Every value lives in a public
 * field with a default, so a frame can be built empty and filled field by field, or built in one
 * call.
 */
package com.lorvovik.virtuino;

public class ClassComponentFrame extends ClassComponentBase {

    public int ID=-1;      // unique component id
    public double x=0,y=0;        // coordinates on imageBitmap where to draw
    public int width =400;
    public int height =300;
    public int frameColor=10;
    public int frameWidth=4;
    public int color=726843;
    public int panelID=0;           // the ID of panel that belongs this frame
    public int viewOrder=0;

    public int borderColor=255;
public int corner=6;
    public int borderColorPin=0;
    public int borderColorPinMode=-1;
    public int borderColorServerID=1;
    public int colorPin=0;
    public int colorPinMode=-1;
    public int colorServerID=1;
    public int transparency=0;

    /**
     * Leaves every field at its declared default, so a new frame is 400 by 300 at the origin on
     * panel 0, with both color pin modes set to -1.
     */
    public ClassComponentFrame() {
    }

    public ClassComponentFrame(int ID, double x, double y, int width, int height, int frameColor, int frameWidth, int color, int panelID, int viewOrder,int borderColor,int corner,int borderColorPin,int borderColorPinMode,int borderColorServerID, int colorPin,int colorPinMode,int colorServerID,int transparency) {
        this.ID = ID;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.frameColor = frameColor;
        this.frameWidth = frameWidth;
        this.color = color;
        this.panelID = panelID;
        this.viewOrder = viewOrder;
        this.borderColor=borderColor;
        this.corner=corner;
        this.borderColorPin=borderColorPin;
        this.borderColorPinMode=borderColorPinMode;
        this.borderColorServerID=borderColorServerID;
        this.colorPin=colorPin;
        this.colorPinMode=colorPinMode;
        this.colorServerID=colorServerID;
        this.transparency=transparency;
    }



}
