package com.lorvovik.virtuino;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * Holds the settings of a slider widget. The field defaults act as the values for a freshly added
 * slider.
 */
public class ClassComponentSlider2 extends ClassComponentBase {
    public int ID = -1;
    public int pin = 0;    //the pin that the widget controls
    public int pinMode = 1001;    // the pinMode tha is used for the communication
    public int type = 0;        //0=horizontal   1=vertical
    /**
     * panelID is read from ActivityMain once, when the slider object is created, so a new slider
     * belongs to whichever panel was active at that moment.
     */
    public int panelID = ActivityMain.getActivePanelID();
    public int serverID = 1;        //the server  id that the widget uses (the web server id that is stored in virtuinoServers db table)
    public double x=0,y=0;
    /**
     * The default size is given in dp and turned into pixels here, so the stored size depends on
     * the screen density of the device that created it.
     */
    public int sizeX=PublicVoids.dpToPx(40),sizeY=PublicVoids.dpToPx(200);
    public double routeWidth=0.12;                 //0-1 percentage
    public int routeColorDeactive= Color.parseColor("#0B3861"),routeColorActive=Color.parseColor("#2E2EFE");
    /**
     * startValue and endValue bound the slider range. With the defaults, the full travel maps onto
     * 0..255.
     */
    public double startValue=0;   //set null value
    public double endValue=255;     //255 value
    public int decimal=0;
    public Bitmap  buttonBmp =null; //button Bmp
    String description="";

    //disabled features
    public int disabledPinMode=-1;
    public int disabledPin=0;   //-1 no disable pin - >=0 enable showing virtual pin
    public int viewOrder=0;
    public int disableServerID=0;
    // 0-integer = 0<-->65535|Real32,1-Real32_inverse,2-real16,3-real16_inverse
    public int registerFormat=0 ;
    public int registerFormatDisabled=0; //same as registerFormat for the getDisableState function

    public double disabledState_disabled=1;
    public double disabledState_hidden=2;
    public long refreshTime=1;
    public int unitID=0; //the modbus unit id (0-255)
    public int functionID = 0;  // the modbus function id cloud configuration (0-4)  0=03-register_holding,1=04-register_input,2=01-coil_status,3=02-input_status
    /**
     * moveDelay is the pause between repeats in mode 1 only.
     */
    public int moveMode = 0;   //0=move cursor and write command - no repeat  , 1= move cursor and repeat command while touch - manual speed setup with moveDelay variable  , 2=move cursor and repeat command while touch - auto speed
    public long moveDelay = 300; //millis moveDelay between repeated commands
    public double multiplier=1;   //multiplier for the server (for ds18b20)
}
