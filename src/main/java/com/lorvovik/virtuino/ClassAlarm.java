/*
 * Holds one alarm's settings and runtime state as public fields with defaults.
 */
package com.lorvovik.virtuino;

public class ClassAlarm implements Cloneable {
    public int ID=0;
    public  int pin=0;
    public int pinMode=0;
    public   int serverID=1;
    public  int registerFormat=0;
    public  double alarmValue=0;
    public double value1=0;
    public  double value2=0;
    public  int compareState=0;
    public  int decimal=2;
    public  String symbol="";
    public  int onOffStatus=0;
    public  int alarmStatus=0;
    public  String name="";
    public  String message="";
    public  int allowUserChangeValue=0;
    public  int allowUserChangeOnOff=0;
    public  int onConnectDisable=0;
    public  int soundID=1;
    public  long soundDuration=20000;
    public  int soundDurationState=0;
    public  int soundDefaltID=0;
    public  int priority=0;
    public  double lastValue=0;
    public  int widgetID=0;

    /**
     * Object.clone copies every field; all are primitives or immutable Strings, so the copy can be
     * changed without affecting the source.
     */
    @Override
    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
