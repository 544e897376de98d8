/*
 * Holds one statistics sample: a series ID, a value and a date; ID stays -1 unless set.
 */
package com.lorvovik.virtuino;

public class ClassStatUnit {
    public long sID;
    public double value;
    public long date;
    public int ID =-1;

    public ClassStatUnit(long sID_,double value_,long date_){
        sID=sID_;
        value=value_;
        date=date_;

    }
}
