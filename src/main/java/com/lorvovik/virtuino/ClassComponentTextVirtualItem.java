package com.lorvovik.virtuino;

import android.graphics.Paint;

/**
 * One choice of a virtual text widget. compareState decides how the pin value is tested against
 * value1 and value2.
 */
public class ClassComponentTextVirtualItem extends ClassComponentBase {
    int value;
    public String text;
    public int fontType;
    public int color;
    public int align;
    public Paint paint;
    public int fontSize;    //size in milimeter
    int xpos; //the x position of the text
    int yPos;   //the y position of the text
    public int fontID;   //in CustomFont mode this is the fontID of the selected font in DB

    public int compareState= 0;    //0: equal //1: less than value1  //2: less than or equal value1  //3: greater value1  //4: greater or equal value1  //5: between value1 and value2
    /**
     * value2 is used only by compareState 5, the between test.
     */
    public double value1=0,value2=0;

    public ClassComponentTextVirtualItem(int value, String text, int fontType, int color, int align,int fontSize,int fontID,int compareState,double value1,double value2) {
        this.value = value;
        this.text = text;
        this.fontType = fontType;
        this.color = color;
        this.align = align;
        this.fontSize=fontSize;
        this.fontID=fontID;
        this.compareState=compareState;
        this.value1=value1;
        this.value2=value2;
    }

}
