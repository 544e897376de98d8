package com.lorvovik.virtuino;

/**
 * Has no constructor, so every instance starts with exactly these defaults until its fields are
 * set directly.
 */
public class ClassComponentFunction extends ClassComponentBase {

    public int ID=-1;                       // unique component id
    public int panelID=1;               // the ID of panel that belongs this component
    public int viewOrder=0;
    public int type=0;
    public double x=0,y=0;                            // coordinates on imageBitmap where to draw
    public int sizeX =400,sizeY=60;          // size of component
    public int pin=0;                                 // output pin
    public int pinMode=0;                             // mode of output pin
    public int serverID=1;                            // server id that works with the output  pin
    /**
     * The three input register format fields use the same 0/1/2 codes.
     */
    public int registerFormatOutput=0;         // 0=signed int, 1=un signed int,2=float
    public int decimal=0;

    public int input1Pin=0;
    /**
     * Each input starts with pin mode -1 and server ID 1, unlike the output pin, whose mode
     * defaults to 0.
     */
    public int input1PinMode=-1;
    public int input1ServerID=1;
    public int input1RegisterFormat=0;         // 0=signed int, 1=un signed int,2=float
    public int input2Pin=0;
    public int input2PinMode=-1;
    public int input2ServerID=1;
    public int input2RegisterFormat=0;
    public int input3Pin=0;
    public int input3PinMode=-1;
    public int input3ServerID=1;
    public int input3RegisterFormat=0;
    public String functionText="";
    /**
     * long, unlike the int timing fields elsewhere in these classes. All three start at 1.
     */
    public long   refreshTime1=1,refreshTime2=1,refreshTime3=1;

    public int unitID_1=0,functionID_1=0,unitID_2=0,functionID_2=0,unitID_3=0,functionID_3=0,unitID_out=0,functionID_out=0;

}
