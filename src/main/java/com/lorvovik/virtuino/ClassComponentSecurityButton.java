/*
 * Holds the settings of a security button widget: four state images, server, pin and pin mode, an
 * optional disabling pin, a command, a reference, a password and a list of commands. It has no
 * constructor, so the defaults below apply and each instance gets its own empty commandsList.
 */
package com.lorvovik.virtuino;

import android.graphics.Bitmap;

import java.util.ArrayList;

public class ClassComponentSecurityButton extends ClassComponentBase {
    public Bitmap imageNormal;
    public Bitmap imageNormalOn;
    public Bitmap imagePushed;
    public Bitmap imageDisabled;
    public int ID = -1;
    public int serverID = 1;
    public int pin = 0;
    public int pinMode = 0;
    public int panelID = 1;
    public int viewOrder = 0;
    public int type = 0;
    public double x = 0;
    public double y = 0;
    public int size = 150;
    public int disabledServerID = 1;
    public int disabledPinMode = -1;
    public int disabledPin = 0;
    public String command = "";
    public int returnInfo = 0;
    public String reference = "";
    public String description = "";
    public String password = "1234";
    public int changePasswordState = 0;
    public ArrayList<ClassCommand> commandsList = new ArrayList<>();
}
