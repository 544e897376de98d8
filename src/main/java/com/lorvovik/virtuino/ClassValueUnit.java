/*
 * Pairs a numeric value with a long timestamp; ID and isRetentive keep their defaults because the
 * constructor sets neither.
 */
package com.lorvovik.virtuino;

public class ClassValueUnit {
    public double value;
    public long date;
    public int ID=-1;
    public int isRetentive=0;

    public ClassValueUnit(double value, long date){
        this.value=value;
        this.date=date;
    }
}
