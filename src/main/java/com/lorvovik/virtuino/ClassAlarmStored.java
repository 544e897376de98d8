/*
 * Record of a stored alarm: id, view id, name, time, message, symbol, value text and compare
 * state.
 */
package com.lorvovik.virtuino;

public class ClassAlarmStored {
    String name,message,symbol,valueAsText="";
    int alarmViewID,compareState,alarmValueType=0;
    int ID;
    long alarmTime;

    /**
     * Leaves name, message and symbol null; only valueAsText starts as "".
     */
    public ClassAlarmStored(){};
    public ClassAlarmStored(int ID, int alarmViewID, String name, long alarmTime, String message, String symbol,String valueAsText,int compareState,int alarmValueType) {
        this.ID = ID;
        this.alarmViewID = alarmViewID;
        this.name = name;
        this.alarmTime = alarmTime;
        this.message = message;
        this.valueAsText=valueAsText;
        this.symbol=symbol;
        this.compareState=compareState;
        this.alarmValueType=alarmValueType;
    }
}
