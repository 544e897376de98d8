/*
 * Holds the starting settings of one pin record as public fields, with the numbered comments
 * giving each field's position. The no-argument constructor fills every field with a default,
 * where -1 for ID_ and memoryIndex marks an unassigned record.
 */
package com.lorvovik.virtuino;

public class ClassStartingPinInfo {
    public int ID_; //1
    public int memoryIndex; //2
    public double value ;//3
    public long date;//4
    public String text;//5
    public int type;//6
    public int retentive;//7
    public String nicName;//8
    public int allowUser;//9
    public double limitUP;//10
    public double limitDown;//11
    public int digits;//12
    public double step;//13
    public int maxChars;//14
    public String userIntro;//15

    public ClassStartingPinInfo(){
        ID_ = -1;
        memoryIndex = -1;
        value = 0;
        date=0;
        text = "";
        type = 0;
        retentive = 0;
        nicName = "";
        allowUser = 0;
        // The default range is 0 to 1000 with step 1 and no decimal digits.
        limitUP = 1000;
        limitDown = 0;
        digits = 0;
        step = 1;
        maxChars = 20;
        userIntro = "";
    }
}
