/*
 * Holds one timer entry; the constructor copies the first seven days values into its own array, so
 * later changes to the caller's array do not reach it, and an array shorter than seven throws
 * ArrayIndexOutOfBoundsException.
 */
package com.lorvovik.virtuino;

public class ClassProgTimerProgramItem {
   public   int hour,minute,second,event=0;
   public   int[]days= new int[]{0, 0, 0, 0, 0, 0, 0};
   public   long time=0;


    public ClassProgTimerProgramItem(int hour, int minute, int second, int event, int[] days) {
        this.hour = hour;
        this.minute = minute;
        this.second = second;
        this.event = event;
        for(int i=0;i<7;i++)
            this.days[i] = days[i];
    }


}
