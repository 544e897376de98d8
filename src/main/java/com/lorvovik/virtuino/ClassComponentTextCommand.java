/*
 * Settings of one text-command button: server and text slot, four state bitmaps, a disable-pin
 * triple, button and dialog text, and the text type and length, all copied in by the single
 * constructor.
 */
package com.lorvovik.virtuino;

import android.graphics.Bitmap;

public class ClassComponentTextCommand extends ClassComponentBase {
    public int serverID;
    public int textID;
    public int position;
    public int panelID;
    public Bitmap imageNormal;
    public Bitmap imagePushed;
    public Bitmap imageDisabled;
    public Bitmap imageOn;
    public int size;

    /**
     * The defaults on ID, x, y and the disable fields are overwritten by the constructor, so they
     * never show in an instance it builds.
     */
    public int ID = -1;
    public double x = 0, y = 0;
    public int disabledPinMode = 0;
    public int disabledPin = 0;    //-1 no disable pin - >=0 enable showing virtual pin

    public int disabledServerID = 1;
    public String buttonText;
    public int mode;
    public String dialogTitle;
    public String description;
    public int textType;
    public int textLength;
    public int viewOrder;

    /**
     * Arguments follow ClassComponentTalkbackButton's order up to description, then take textType
     * and textLength where that class takes commandsList and selectPosition.
     */
    public ClassComponentTextCommand(int ID, int serverID, int textID, int position, int panelID, Bitmap imageNormal, Bitmap imagePushed, Bitmap imageDisabled, Bitmap imageOn, double x, double y, int size, int disabledPinMode, int disabledPin, int disabledServerID, String buttonText, int mode, String dialogTitle, String description, int textType, int textLength,int viewOrder) {
        this.ID = ID;
        this.serverID = serverID;
        this.textID = textID;
        this.position = position;
        this.panelID = panelID;
        this.imageNormal = imageNormal;
        this.imagePushed = imagePushed;
        this.imageDisabled = imageDisabled;
        this.imageOn = imageOn;
        this.x = x;
        this.y = y;
        this.size = size;
        this.disabledPinMode = disabledPinMode;
        this.disabledPin = disabledPin;
        this.disabledServerID = disabledServerID;
        this.buttonText = buttonText;
        this.mode = mode;
        this.dialogTitle = dialogTitle;
        this.description = description;
        this.textType = textType;
        this.textLength = textLength;
        this.viewOrder=viewOrder;
    }


}
