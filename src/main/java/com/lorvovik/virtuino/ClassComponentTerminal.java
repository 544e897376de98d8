/*
 * Keeps one terminal widget's settings: its channel and server, its box and text styling, and two
 * control pins, pause and clear, each addressed by its own server ID, pin mode and pin, all copied
 * in by the one constructor.
 */
package com.lorvovik.virtuino;

public class ClassComponentTerminal extends ClassComponentBase {
    /**
     * Starts at -1, but the only constructor overwrites it, so every instance carries the caller's
     * ID.
     */
    public int ID = -1;
    public int channel;
    public int type;
    public int panelID;
    public int serverID;
    public double x;
    public double y;
    public int sizeX, sizeY;
    public int textColor;
    public int textStyle;
    public int textFont;
    public int textSize;
    public int textAlign;//0=left ,1=center ,2=right
    public int scroll, pause, clear;
    public String description;
    public int pauseServerID;
    public int pausePinMode;
    public int pausePin;
    public int clearServerID;
    public int clearPinMode;
    public int clearPin;
    public int viewOrder;
    public int fontID;

    /**
     * Most arguments are int and sit side by side, so the compiler cannot catch two passed in the
     * wrong slot, and the pause and clear triples must each be given in server ID, pin mode, pin
     * order.
     */
    public ClassComponentTerminal(int ID, int channel, int type, int panelID, int serverID, double x, double y, int sizeX, int sizeY, int textColor, int textStyle, int textFont, int textSize, int textAlign, int scroll, int pause, int clear, String description,int pauseServerID,int pausePinMode,int pausePin,int clearServerID,int clearPinMode,int clearPin,int viewOrder,int fontID) {
        this.ID = ID;
        this.channel = channel;
        this.type = type;
        this.panelID = panelID;
        this.serverID = serverID;
        this.x = x;
        this.y = y;
        this.sizeX = sizeX;
        this.sizeY = sizeY;
        this.textColor = textColor;
        this.textStyle = textStyle;
        this.textFont = textFont;
        this.textSize = textSize;
        this.textAlign = textAlign;
        this.scroll = scroll;
        this.pause = pause;
        this.clear = clear;
        this.description = description;
        this.pauseServerID=pauseServerID;
        this.pausePinMode=pausePinMode;
        this.pausePin=pausePin;
        this.clearServerID=clearServerID;
        this.clearPinMode=clearPinMode;
        this.clearPin=clearPin;
        this.viewOrder=viewOrder;
        this.fontID=fontID;
    }
}
