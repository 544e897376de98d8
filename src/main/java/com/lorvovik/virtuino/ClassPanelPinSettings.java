/*
 * Holds a server, pin mode and pin triple; valueOld is not set by the constructor and starts at
 * 0.0.
 */
package com.lorvovik.virtuino;

public class ClassPanelPinSettings{
    int serverID;
    int pinMode;
    int pin;
    double valueOld;

    public ClassPanelPinSettings(int serverID, int pinMode, int pin) {
        this.serverID = serverID;
        this.pinMode = pinMode;
        this.pin = pin;
    }

}
