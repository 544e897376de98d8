/*
 * The settings of one switch-selector widget are kept as public fields, and the only constructor
 * copies each of its twenty arguments into the field of the same name.
 */
package com.lorvovik.virtuino;

public class ClassComponentSwitchSelector extends ClassComponentBase {
    public int ID = -1;
    public int pin;
    public int virtualMemory = 0;
    public String name = "";
    public int type;    //0 = Notification   1 = Toast

    public double x;
    public double y;
    /**
     * These defaults, like those of ID, virtualMemory and name, never reach an instance, because
     * the only constructor assigns every field from its caller.
     */
    public int sizeX = 14, sizeY = 14;
    public int colorSet;
    public int panelID;
    public int returnInfo;    //0->Nothing     1->Short   2->Full
    public String command;
    public int pinMode;
    public int serverID;
    public int count;                 //the number of values to show
    public int startPosition;
    public int angle;                           //draw the buttons  Horizontal or vertical
    public String description;
    public int viewOrder;

    /**
     * Argument order differs from field order: returnInfo comes before panelID here, and both are
     * int, so swapping them still compiles but stores each value in the other's field.
     */
    public ClassComponentSwitchSelector(int ID, int pin, int virtualMemory, String name, int type, double x, double y, int sizeX, int sizeY, int colorSet, int returnInfo, int panelID, String command, int pinMode, int serverID, int count, int startPosition, int angle, String description, int viewOrder) {
        this.ID = ID;
        this.pin = pin;
        this.virtualMemory = virtualMemory;
        this.name = name;
        this.type = type;
        this.x = x;
        this.y = y;
        this.sizeX = sizeX;
        this.sizeY = sizeY;
        this.colorSet = colorSet;
        this.panelID = panelID;
        this.returnInfo = returnInfo;
        this.command = command;
        this.pinMode = pinMode;
        this.serverID = serverID;
        this.count = count;
        this.startPosition = startPosition;
        this.angle = angle;
        this.description = description;
        this.viewOrder = viewOrder;
    }
}
