/*
 * Stores one talkback button's settings: its server and text slot, four bitmaps for the normal,
 * pushed, disabled and on looks, a disable-pin triple and a list of command strings, all set by
 * the one constructor.
 */
package com.lorvovik.virtuino;

import android.graphics.Bitmap;

import java.util.ArrayList;

public class ClassComponentTalkbackButton extends ClassComponentBase {
    public int serverID;
    public int textID;
    public int position;
    public int panelID;
    public Bitmap imageNormal;
    public Bitmap imagePushed;
    public Bitmap imageDisabled;
    public Bitmap imageOn;
    public int size;

    public int ID = -1;
    public double x = 0, y = 0;
    public int disabledPinMode = 0;
    public int disabledPin = 0;    //-1 no disable pin - >=0 enable showing virtual pin

    public int disabledServerID = 1;
    public String buttonText;
    public int mode;
    /**
     * The null default is always replaced by the constructor argument, and the list is kept by
     * reference, so later changes the caller makes to that list show up here.
     */
    public ArrayList<String> commandsList = null; //list of commands
    public String dialogTitle;
    public String description;
    public int selectPosition;
    public int viewOrder;

    /**
     * Argument order does not follow field order, since commandsList is passed after description,
     * and the four Bitmap arguments are stored as the same objects the caller passed.
     */
    public ClassComponentTalkbackButton(int ID, int serverID, int textID, int position, int panelID, Bitmap imageNormal, Bitmap imagePushed, Bitmap imageDisabled, Bitmap imageOn, double x, double y, int size, int disabledPinMode, int disabledPin, int disabledServerID, String buttonText, int mode, String dialogTitle, String description, ArrayList<String> commandsList, int selectPosition, int viewOrder) {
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
        this.commandsList = commandsList;
        this.selectPosition = selectPosition;
        this.viewOrder = viewOrder;
    }
}
