/*
 * Plain data holder for one command: a target server and pin, a command value, a comparison state
 * with two compare values, upper and lower limits, and fields for the last state and send time.
 * Every field is public and mutable, and the full constructor sets all but commandLastState,
 * valueToSend, lastSendTime and pinTypeChar.
 */
package com.lorvovik.virtuino;

public class ClassCommand {
    public int serverID = 0;
    public int pinMode = -1;
    public int pin = -1;
    public double commandValue = 0;
    public int compareState;
    public double compareValue1 = 1;
    public double compareValue2 = 0;

    public boolean commandLastState = false;
    public int serverType = 0;
    public int valueSetState = 0;
    public double limitUp = 0;
    public double limitDown = 0;
    public int type = 0;
    public double valueToSend = 0;
    public long lastSendTime = 0;
    public int timeIndex = 0;
    public char pinTypeChar;

    /**
     * Leaves every field at its declared default, such as -1 for pinMode and pin and 1 for
     * compareValue1.
     */
    public ClassCommand() {

    }

    public ClassCommand(int serverID, int pinMode, int pin, double commandValue, int compareState, double compareValue1, double compareValue2, int serverType, int valueSetState, double limitUp, double limitDown, int type, int timeIndex) {
        this.serverID = serverID;
        this.pinMode = pinMode;
        this.pin = pin;
        this.commandValue = commandValue;
        this.compareState = compareState;
        this.compareValue1 = compareValue1;
        this.compareValue2 = compareValue2;
        this.serverType = serverType;
        this.valueSetState = valueSetState;
        this.limitUp = limitUp;
        this.limitDown = limitDown;
        this.type = type;
        this.timeIndex = timeIndex;
    }
}
