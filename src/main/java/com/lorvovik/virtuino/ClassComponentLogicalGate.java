package com.lorvovik.virtuino;

import android.graphics.Color;

import java.util.ArrayList;

/**
 * Has no constructor, so instances start with these defaults and are configured by direct field
 * writes.
 */
public class ClassComponentLogicalGate extends ClassComponentBase
{

    public int ID=-1;                       // unique component id
    public int panelID=1;               // the ID of panel that belongs this component
    public int viewOrder=0;
    public int type=0;
    public double x=0,y=0;                            // coordinates on imageBitmap where to draw
    public int sizeX =400,sizeY=60;               // size of component
    public int pin=0;                                 // output pin
    public int pinMode=0;                             // mode of output pin
    public int serverID=1;                            // server id that works with the output pin

    public int disablePin=0;
    /**
     * A pin mode of -1 is the default, with value 0 used for comparison.
     */
    public int disablePinMode=-1;
    public int disableServerID=1;
    public double disablePinValue=0;


    /**
     * Color.parseColor runs for every new instance, so each gate gets its own copy of these colour
     * ints.
     */
    public int textColor= Color.parseColor("#DC143C");
    public int backgroundColor= Color.parseColor("#222222");
    public int borderColor=Color.parseColor("#EEEEEE");
    public int trueColor=Color.parseColor("#00FF00");
    public int borderSize=4;
    public String description="";//the text of the component
    /**
     * Works together with hiddenStateValue: when set, the label keeps that fixed state.
     */
    public int alwaysHide=0;
    public double falseValue=0;// if logicalFAlse value show this state at label
    public double trueValue=1;// if  logicalTrue value show this state at label
    public double hiddenStateValue=1;// if alwaysHide is 1 and drawHiddenState is true  the label is always this state value

    public String OutfriendlyName="OUT";
    /**
     * Created fresh per instance, so gates never share an input list unless one is assigned
     * explicitly.
     */
    public ArrayList<ClassInputPinState> inputStatesList=new ArrayList<ClassInputPinState>();

}
