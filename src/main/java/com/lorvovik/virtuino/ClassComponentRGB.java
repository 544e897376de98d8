/*
 * Holds the settings of an RGB widget with pins pin_R, pin_G, pin_B and pin_A, slider and pop-up
 * options, and optional disabling and color pins. It has no constructor, so instances start with
 * these defaults; disabledPinMode and colorPinMode start at -1, while pinMode starts at 0.
 */
package com.lorvovik.virtuino;

public class ClassComponentRGB extends ClassComponentBase{
    public int ID=-1;
    public int panelID=1;
    public int viewOrder=0;
    public int type=0;
    public double x=0;
    public double y=0;
    public int sizeX=400;
    public int sizeY=60;
    public int serverID=1;
    public int pinMode=0;
    public int pin_R=0;
    public int pin_G=0;
    public int pin_B=0;
    public long refreshTime=0;
    public double multiplier=1;
    public int showSlides=0;
    public int sendImmediatelly=0;
    public int showPopUp=1;
    public String popUpTitle="";
    public double sliderWidth=0.1;
    public int lockMove=0;
    public int disabledServerID=1;
    public int disabledPinMode=-1;
    public int disabledPin=0;
    public double disabledState_disabled=1;
    public double disabledState_hidden=0;

    public int colorServerID=1;
    public int colorPinMode=-1;
    public int colorPin=0;
    public int pin_A=0;
    public int alphaSupport=0;

}
