/*
 * Groups one alarm's name, time, source, duration, theme, option and value text into one object,
 * all set by the single constructor.
 */
package com.lorvovik.virtuino;

public class ClassAlarmInfo {
    /**
     * Only valueAsText gets the "" initializer; the other three start null, though the constructor
     * assigns all four.
     */
    String name,message,symbol,valueAsText="";
    /**
     * alarmViewID is not set by the constructor and stays 0.
     */
    int alarmViewID,serverID,pinMode,pin,alarmOption,soundDurationState,alarmValueType=0,alarmThemeID;
    long alarmDuration;
    int ID;
    long alarmTime;

    public ClassAlarmInfo(int ID,String name, long alarmTime,int serverID, int pinMode,int pin,long alarmDuration,int alarmThemeID, int alarmOption,int soundDurationState, String message,String valueAsText,String symbol,int alarmValueType) {
        this.ID = ID;
        this.name = name;
        this.alarmTime = alarmTime;
        this.serverID = serverID;
        this.pinMode = pinMode;
        this.pin = pin;
        this.alarmDuration = alarmDuration;
        this.alarmThemeID = alarmThemeID;
        this.alarmOption = alarmOption;
        this.soundDurationState = soundDurationState;
        this.message =message;
        this.symbol=symbol;
        this.valueAsText=valueAsText;
        this.alarmValueType=alarmValueType;
    }
}
