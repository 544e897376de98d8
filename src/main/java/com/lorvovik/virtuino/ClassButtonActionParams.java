/*
 * Parameters of a button action: type, value, step, delay, decimal count and title.
 */
package com.lorvovik.virtuino;

public class ClassButtonActionParams {
    public int actionType = 0;
    public double value = 0;
    public double step = 1;
    public int delay = 1000;
    public int decimal = 0;
    public String title = "";

    /**
     * Every field is assigned here, so the declared defaults never remain.
     */
    public ClassButtonActionParams(int actionType, double value, double step, int delay, int decimal, String title) {
        this.actionType = actionType;
        this.value = value;
        this.step = step;
        this.delay = delay;
        this.decimal = decimal;
        this.title = title;
    }
}
