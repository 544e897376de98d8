/*
 * Holds a span between two long values plus an allValues flag that neither constructor sets, so it
 * starts false.
 */
package com.lorvovik.virtuino;

public class ClassPeriod {
    public long date1,date2;
    boolean allValues=false;
    public ClassPeriod(){}
    public ClassPeriod(long date1, long date2) {
        this.date1 = date1;
        this.date2 = date2;
    }
}
