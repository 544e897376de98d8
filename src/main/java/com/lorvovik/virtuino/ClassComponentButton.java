/*
 * Holds the settings of one on-screen button: target server and pin, state images, position and
 * size, parameters for press, release and long-click actions, a disabling pin, value limits,
 * commands and password flags. Two constructors fill it: one receives every field, the other takes
 * a Context, builds the three action parameter objects from a string resource and leaves the rest
 * at their initializers. Fields with no access modifier are visible only inside this package.
 */
package com.lorvovik.virtuino;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;

import java.util.ArrayList;

public class ClassComponentButton extends ClassComponentBase {
    public int ID = -1;
    public int serverID = 1;
    public int pin = 0;
    public int pinMode = 1001;

    /**
     * Evaluated at construction time, so a button made with the Context constructor lands on
     * whichever panel is active at that moment.
     */
    public int panelID = ActivityMain.getActivePanelID();
    public Bitmap imageNormal = null;
    public Bitmap imagePushed = null;
    public Bitmap imageDisabled = null;
    public Bitmap imageNormalOn = null;
    public double x = 0;
    public double y = 0;
    public int size = 250;
    /**
     * Stays null until a constructor assigns it; the Context constructor sets all three action
     * objects, the full one stores whatever it is given.
     */
    public ClassButtonActionParams actionDownParams = null;
    public ClassButtonActionParams actionUpParams = null;
    public ClassButtonActionParams actionLongClickParams=null;
    public int disabledPinMode = -1;
    public int disabledPin = 0;
    public String command = "";
    public int returnInfo = 0;
    public String reference = "";
    /**
     * Defaults give a 0 to 255 range, kept by the Context constructor.
     */
    public double limitDown = 0;
    public double limitUp = 255;
    public int decimal = 0;
    public String description = "";
    double pushDelay = 0;
    int viewOrder = 0;
    int disabledServerID = 1;
    int type = 0;
    double value_ON = 1;
    double value_OFF = 0;
    int systemButtonAction = 0;
    String link = "";
    int selectedPanelID = 0;
    /**
     * Starts empty, but the full constructor replaces it with the caller's list reference, so both
     * then share one list.
     */
    public ArrayList<ClassCommand> commandsList = new ArrayList<>();
    public int popUpID = 0;
    /**
     * Four password values on one line, each defaulting to 0.
     */
    public int passwordLevel=0,passwordON=0,passwordOFF=0, passwordLong =0;

    /**
     * Field initializers run before this body, so every value set there, including the active
     * panel lookup, is overwritten by the matching argument.
     */
    public ClassComponentButton(int ID, int serverID, int pin, int pinMode, int panelID, Bitmap imageNormal, Bitmap imagePushed, Bitmap imageDisabled, Bitmap imageNormalOn,double x, double y, int size, ClassButtonActionParams actionDownParams, ClassButtonActionParams actionUpParams, ClassButtonActionParams actionLongClickParams, int disabledPinMode, int disabledPin, String command, int returnInfo, String reference, double limitDown, double limitUp,int decimal, String description, double pushDelay, int viewOrder, int disabledServerID, int type, double value_ON, double value_OFF, int systemButtonAction, String link, int selectedPanelID, ArrayList<ClassCommand> commandsList, int popUpID, int passwordLevel,int passwordON,int passwordOFF, int passwordLong) {
        this.ID = ID;
        this.serverID = serverID;
        this.pin = pin;
        this.pinMode = pinMode;
        this.panelID = panelID;
        this.imageNormal = imageNormal;
        this.imagePushed = imagePushed;
        this.imageDisabled = imageDisabled;
        this.imageNormalOn = imageNormalOn;
        this.x = x;
        this.y = y;
        this.size = size;
        this.actionDownParams = actionDownParams;
        this.actionUpParams = actionUpParams;
        this.actionLongClickParams=actionLongClickParams;
        this.disabledPinMode = disabledPinMode;
        this.disabledPin = disabledPin;
        this.command = command;
        this.returnInfo = returnInfo;
        this.reference = reference;
        this.limitDown = limitDown;
        this.limitUp = limitUp;
        this.decimal = decimal;
        this.description = description;
        this.pushDelay = pushDelay;
        this.viewOrder = viewOrder;
        this.disabledServerID = disabledServerID;
        this.type = type;
        this.value_ON = value_ON;
        this.value_OFF = value_OFF;
        this.systemButtonAction = systemButtonAction;
        this.link = link;
        this.selectedPanelID = selectedPanelID;
        this.commandsList = commandsList;
        this.popUpID = popUpID;
        this.passwordLevel=passwordLevel;
        this.passwordON=passwordON;
        this.passwordOFF=passwordOFF;
        this.passwordLong=passwordLong;
    }

    public ClassComponentButton(Context context) {
        Resources resources=context.getResources();
        // Press and release parameters differ only in the second argument, 1 here and 0 below, and
        // share the same dialog title.
        actionDownParams = new ClassButtonActionParams(1, 1, 0, 1000, 0, resources.getString(R.string.buttons_action_event_value_dialog_title));
        actionUpParams = new ClassButtonActionParams(1, 0, 0, 1000, 0, resources.getString(R.string.buttons_action_event_value_dialog_title));
        // Long-click parameters get 0 as their first argument and an empty title instead of the
        // resource string.
        actionLongClickParams = new ClassButtonActionParams(0,0,0,1000,0,"");
    }

}
