/*
 * Plain data holder pairing a server ID and pin number with valueON and valueOFF doubles and a
 * lastValue starting at zero.
 */
package com.lorvovik.virtuino;

public class ClassServerConnectionPinData {

    public int serverID;
    public int pin;
    public double valueON;
    public double valueOFF;
    public double lastValue=0;
    public ClassServerConnectionPinData(int serverID,int pin,double valueON,double valueOFF)
    {
        this.serverID=serverID;
        this.pin=pin;
        this.valueON=valueON;
        this.valueOFF=valueOFF;
    }
}
