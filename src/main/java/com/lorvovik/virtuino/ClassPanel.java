/*
 * Holds one panel's ID, name and background settings; image may be null.
 */
package com.lorvovik.virtuino;

import android.graphics.Bitmap;

public class ClassPanel {
    int ID,backgroundID,refreshState,backgroudType;

    String name;
    Bitmap image=null;
    int repeatState,backgroundColor;
    /**
     * Not set by the constructor, so it stays 0 until assigned elsewhere.
     */
    int panelOrder;

    public ClassPanel(int ID, String name, int backgroundID, int refreshState, int backgroudType, Bitmap image, int repeatState,  int backgroundColor) {
        this.ID = ID;
        this.name = name;
        this.backgroundID = backgroundID;
        this.refreshState = refreshState;
        this.backgroudType = backgroudType;
        this.image = image;
        this.repeatState=repeatState;
        this.backgroundColor=backgroundColor;
    }
}
