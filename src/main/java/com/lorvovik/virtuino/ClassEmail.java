/*
 * Holds the settings and runtime state of an email alarm component: its pin and server, compare
 * values, on/off and alarm status, message, user permissions, and the last value and email time
 * seen.
 */
package com.lorvovik.virtuino;

public class ClassEmail  extends ClassComponentBase{
public long delay ;
    public int ID, pin, pinMode, serverID, registerFormat;
    public double alarmValue, value1, value2;
    public int compareState, decimal;
    public String symbol;
    public int onOffStatus, alarmStatus;
    public String name, message;
    public int allowUserChangeValue, allowUserChangeOnOff, onConnectDisable;
    public double lastValue;
    public long lastEmailDate;
    public int widgetID;

    /**
     * Defaults include serverID 1, decimal 2, onOffStatus 1 and allowUserChangeOnOff 1; lastValue
     * starts at 0.0000001, not 0.
     */
    public ClassEmail(){
        delay =0;
        ID =0; pin = 0;    serverID =1;
        registerFormat =0;   alarmValue = 0;  value1 = 0; value2 = 0;
        compareState =0; decimal =2; symbol = "";    onOffStatus = 1;
        alarmStatus = 0; name = "";  message = "";   allowUserChangeValue =0;
        allowUserChangeOnOff =1;          pinMode = 0;
        onConnectDisable=0;
        lastValue =0.0000001;
        lastEmailDate=0;
        widgetID=0;
    }
}
