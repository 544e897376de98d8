/*
 * Holds one SMS record: number, text, date as a long, state, attempt count, status, ioID and info;
 * the constructor sets every field, replacing the initial values.
 */
package com.lorvovik.virtuino;

public class ClassSMS {
    public int ID=-1;
    public String phoneNumber="";
    public String smsText="";
    public long    date=0;
    public int state=0;
    public int attemts=0;
    public int status=0;
    public int ioID=-1;
    public String info="";

    public ClassSMS(int ID, String phoneNumber, String smsText, long date, int state, int attemts, int status, int ioID, String info) {
        this.ID = ID;
        this.phoneNumber = phoneNumber;
        this.smsText = smsText;
        this.date = date;
        this.state = state;
        this.attemts = attemts;
        this.status = status;
        this.ioID = ioID;
        this.info = info;
    }
}
