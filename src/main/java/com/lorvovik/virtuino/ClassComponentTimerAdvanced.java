package com.lorvovik.virtuino;

import android.graphics.Color;

import java.util.ArrayList;

//Advanced Timer is a component that works as timer with 2 values ON/OFF like the button functionality.
//The component has 2 timer one for the ON and one for the OFF
//Timer have 3 operation modes
//   Type 0    :   Off state -> off pin ,  After T1 time On state ->  on pin , after T2 time  Off state -> off pin after T1 time......infinitive loop
//   Type 100  :   Off state -> off pin ,  By touch On state ->   on pin , after T2 time  Off state ->off pin..........one Shoot
//   Type 200  :   On state ->   on pin,  After T2 time Off state -> off pin , After T1 time on state -> on pin.....infinitive loop . By touch the timer goes to off state
//Component has 8 timer value that is displays for user information . T1 , T2  and Remain ON and OFF time (time that is remaining to complete the timer)
//you can show on display : Text , the timer value or / and both . When the timer runs a refresh time variable updates user information on the screen
//in addition when the timer runs the command list runs in refresh time interval
//the component supports delay state : if you set a dela mode you can setup start delay time. When user touch the component a timed dialog opens an user can setup the delay



public class ClassComponentTimerAdvanced extends ClassComponentBase {
    /**
     * The defaults below describe a newly created advanced timer on panel 1.
     */
    public int ID = -1;
    public int panelID =1 ;
    public int viewOrder = 0;

    public int textColor =Color.parseColor("#DC143C");
    public int align = 0;  //0=center 1=left 2=right
    public int textFormat = 0;  //00:00:00  10:00:00:00
    public int textFont = 0;       //0=normal 1=bold 2=italic

    public double x = 0, y = 0; // The position
    public int sizeX = 400, sizeY = 60; // The size of the clock

    public int inputPin =0;  //not used
    public int inputPinMode = 1001;
    public int inputPinServerID = 1;
    public int inputPinOnState = 0; // 0= equal  1= not equal
    public double inputPinValue1 = 1; // value1
    public double inputPinValue2 = 0; // not used

    public int outputPin =0;
    public int outputPinMode = 1001;
    public int outputPinServerID = 1;


    /**
     * type takes the codes 0, 100 and 200, not 0 to 2. Any other value matches none of the modes
     * listed above.
     */
    public int type=0;          // 0=Off state ->off , After T1 On state ->on , after T2  Off state -> off  after T1...... infinitive
                                // 100  =  Off state -> off (touch) On state ->  on, after T1 Off state ->off..... one shoot
                                // 200  =  On state ->  on (touch) Off after T2 , After T1 on ..... infinitive

    public double time1 = 10; //in seconds
    public double time2 = 10;

    public int allowUserTimer1 = 0, allowUserTimer2 = 0;       // 0= no user access  1= set values
    public int userDialogShowState = 0;   //0=press       //1= always off   //2= always on
    public int userDialogPin = 0,userDialogPinMode=0,userDialogServerID=1;

    public String allowUserTimer1Text = "";
    public String allowUserTimer2Text = "";

    /**
     * A pin mode of -1 turns the disable or pause feature off. In that case the pin and server ID
     * are ignored.
     */
    public int disablePin =0, disablePinMode = -1,disableServerID=1;  //disable witet support , ON state--> off pin   Off state --> timer works
    public int pausePin = 0, pausePinMode = -1,pauseServerID=1; // if ( pausePinMode!=-1) then when the pausePin meet the inputPinOnState the timer is paused. when is off the state timer resumes from the stop value

    public String description = "";

    /**
     * Starts empty, never null, so callers can add to it without checking.
     */
    public ArrayList<ClassCommand> commandsList=new ArrayList<>();


}
