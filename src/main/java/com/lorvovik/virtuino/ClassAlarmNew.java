/*
 * Bundles one alarm record's description, time, source pin, duration, theme, option and
 * system-sound choice, all assigned by the constructor.
 */
package com.lorvovik.virtuino;

public class ClassAlarmNew {
    String description;
    int ID,serverID,pinMode,pin,alarmOption,alarmUseSystemSound;
    int alarmThemeID;
    /**
     * Declared int, unlike the long alarmTime.
     */
    int alarmDuration;
    long alarmTime;

    public ClassAlarmNew(int ID,String description, long alarmTime,int serverID, int pinMode,int pin,int alarmDuration,int alarmThemeID, int alarmOption,int alarmUseSystemSound) {
        this.ID = ID;
        this.description = description;
        this.alarmTime = alarmTime;
        this.serverID = serverID;
        this.pinMode = pinMode;
        this.pin = pin;
        this.alarmDuration = alarmDuration;
        this.alarmThemeID = alarmThemeID;
        this.alarmOption = alarmOption;
        this.alarmUseSystemSound =alarmUseSystemSound;
    }
}
