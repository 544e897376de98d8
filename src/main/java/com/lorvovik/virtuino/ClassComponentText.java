/*
 * A static text label: its position, font size, type, color and font ID, the text itself, its
 * panel and whether the user may change the text.
 */
package com.lorvovik.virtuino;

public class ClassComponentText extends ClassComponentBase {
    public int ID = -1;
    public double x;
    public double y;
    public int fontSize=20;
    public int fontType = 0;    //0=normal  1=sans  2=number
    public int fontColor = 0;       //dark gray
    public String textValue;
    public int panelID;
    /**
     * The constructor never sets type, so it stays 500 for every instance.
     */
    public int type = 500;

    public int changeTextUserAllow;
    public int viewOrder;
    public int fontID;

    public ClassComponentText(int ID, String textValue, double x, double y,int fontSize,int fontType,int fontColor,int panelID,int changeTextUserAllow,int viewOrder,int fontID) {
        this.ID = ID;
        this.x = x;
        this.y = y;
        this.fontSize=fontSize;
        this.fontType=fontType;
        this.fontColor=fontColor;
        this.textValue = textValue;
        this.panelID = panelID;
        this.changeTextUserAllow=changeTextUserAllow;
        this.viewOrder=viewOrder;
        this.fontID=fontID;
    }
}
