/*
 * Records one image placed on a panel, with its bounds, file name, loaded bitmap, and the pin,
 * server and two values kept for visibility checks. The constructor only stores its arguments.
 */
package com.lorvovik.virtuino;

import android.graphics.Bitmap;

public class ClassComponentImage extends ClassComponentBase {

    public int ID =-1;                       // unique component id
    public int viewOrder=0;
    public int compareState=0;  // 0 enable check with pin state, 1 enable check with value
    public double value1=0;
    public double value2=0;
    public double x,y;                            // coordinates on imageBitmap where to draw
    public int width;
    public int height;
    public int panelID;           // the ID of panel that image belongs
    public String imgFilename;

    public int visiblePinMode;
    public int visiblePin;
    public int visibleServerID;
    public Bitmap image;

    /**
     * The lowercase id argument fills the ID field. The image field keeps the same Bitmap
     * reference the caller passed, so both sides share one bitmap object.
     */
    public ClassComponentImage(int id, double x, double y, int width, int height, int panelID, String imgFilename, int viewOrder, Bitmap image, int visiblePinMode, int visiblePin, int visibleServerID, int compareState, double value1, double value2) {
        this.ID = id;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.panelID = panelID;
        this.imgFilename=imgFilename;
        this.viewOrder=viewOrder;
        this.visiblePinMode=visiblePinMode;
        this.visiblePin=visiblePin;
        this.visibleServerID=visibleServerID;
        this.compareState=compareState;
        this.value1=value1;
        this.value2=value2;
        this.image=image;
    }
}
