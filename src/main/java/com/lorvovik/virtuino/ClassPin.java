/*
 * Holds one pin number with its info text and pwm string.
 */
package com.lorvovik.virtuino;

public class ClassPin {
    public int    pin;
    public String pinInfo;
    public String    pwm;

    public ClassPin(int pin, String pinInfo, String pwm) {
        this.pin = pin;
        this.pinInfo=pinInfo;
        this.pwm = pwm;
    }

}
