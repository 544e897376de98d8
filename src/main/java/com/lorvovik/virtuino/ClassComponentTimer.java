package com.lorvovik.virtuino;

/**
 * Holds the settings of a simple timer widget that runs time1 and time2 around state changes of
 * its pin.
 */
public class ClassComponentTimer extends ClassComponentBase {
    public int ID = -1;
    public int pin;
    public int virtualMemory = 0;
    public String name = "";
    public int type;    //0 = Notification   1 = Toast
    public int tempValue = 0;
    public double x,y;
    public int size = 4;
    public int colorSet;
    public int panelID;
    public int returnInfo;    //0->Nothing     1->Short   2->Full
    public String command;
    public int pinMode;
    public int serverID;

    public int activationOnStart;   //0= Timer Starts when previous state is not equal to new state    //1=Timer Starts when previous state is equal and than Timer2 will Starts when previous state is not equal to new state
    public long time1;
    public long time2;
    public String description;
    public int viewOrder;

    /**
     * The arguments are stored as given. The order of command and returnInfo differs from the
     * switch selector's constructor.
     */
    public ClassComponentTimer(int ID, int pin, int virtualMemory, String name, int type, int tempValue, double x, double y, int size, int colorSet, int panelID, String command, int returnInfo, int pinMode, int serverID, int activationOnStart, long time1, long time2,String description,int viewOrder) {
        this.ID = ID;
        this.pin = pin;
        this.virtualMemory = virtualMemory;
        this.name = name;
        this.type = type;
        this.tempValue=tempValue;
        this.x = x;
        this.y = y;
        this.size = size;
        this.colorSet = colorSet;
        this.panelID = panelID;
        this.returnInfo = returnInfo;
        this.command = command;
        this.pinMode = pinMode;
        this.serverID = serverID;

        this.activationOnStart=activationOnStart;
        this.time1=time1;
        this.time2=time2;
        this.description=description;
        this.viewOrder=viewOrder;
    }
}
