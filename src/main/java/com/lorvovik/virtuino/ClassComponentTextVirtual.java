/*
 * One virtual-text widget: a server pin, a box on a panel, and a list of
 * ClassComponentTextVirtualItem entries, each with its own text, style and compare rule.
 */
package com.lorvovik.virtuino;

import java.util.ArrayList;

public class ClassComponentTextVirtual extends ClassComponentBase {
    public int ID = -1;
    public int pin;
    public double x;
    public double y;
    public int width;
    public int height;
    public int panelID;
    public int serverID;
    public int pinMode;
    public ArrayList<ClassComponentTextVirtualItem> textListItems= new ArrayList<>();
    public int viewOrder;

    public ClassComponentTextVirtual(int ID, int pin, double x, double y, int width, int height, int panelID, int serverID, ArrayList<ClassComponentTextVirtualItem> textListItems, int pinMode,int viewOrder) {
        this.ID = ID;
        this.pin = pin;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.panelID = panelID;
        this.serverID = serverID;
        // Replaces the empty list from the field initializer with the caller's list itself, so a
        // null argument leaves this field null.
        this.textListItems = textListItems;
        this.pinMode = pinMode;
        this.viewOrder=viewOrder;
    }
}
