/*
 * Position, font size, type and color, text and panel of a text label, like ClassComponentText but
 * without the user-edit flag, view order or font ID.
 */
package com.lorvovik.virtuino;

public class ClassComponentVirtualText extends ClassComponentBase { //virtua components for studio view
    public int ID = -1;
    public double x;
    public double y;
    public int fontSize=20;
    public int fontType = 0;    //0=normal  1=sans  2=number
    public int fontColor = 0;       //dark gray
    public String textValue;
    public int panelID;
    /**
     * Not set by the constructor, so it is always 500.
     */
    public int type = 500;


    public ClassComponentVirtualText(int ID, String textValue, double x, double y,int fontSize,int fontType,int fontColor,int panelID) {
        this.ID = ID;
        this.x = x;
        this.y = y;
        this.fontSize=fontSize;
        this.fontType=fontType;
        this.fontColor=fontColor;
        this.textValue = textValue;
        this.panelID = panelID;
    }
}
