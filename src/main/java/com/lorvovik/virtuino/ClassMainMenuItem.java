/*
 * Holds one main-menu entry: label, icon, menu ID and a visibility state that the constructor
 * always sets.
 */
package com.lorvovik.virtuino;

public class ClassMainMenuItem {
    String text;
    int icon,menuID;
    int visibleState=0;
    public ClassMainMenuItem(String text, int icon, int menuID,int visibleState) {
        this. text = text;
        this.icon = icon;
        this.menuID = menuID;
        this.visibleState=visibleState;
    }
}
