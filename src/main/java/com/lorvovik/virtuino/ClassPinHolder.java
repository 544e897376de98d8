/*
 * Holds a pin mode and pin number as a public pair.
 */
package com.lorvovik.virtuino;

public class ClassPinHolder {
    public  int pinMode;
    public  int pin;
    public ClassPinHolder(int pinMode, int pin) {
        this.pinMode = pinMode;
        this.pin = pin;
    }
}
