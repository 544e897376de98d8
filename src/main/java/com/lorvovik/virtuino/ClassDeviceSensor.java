/*
 * Plain holder for a sensor's type, enable flag and name, set at construction.
 */
package com.lorvovik.virtuino;

public class ClassDeviceSensor {
    public int type,enable;
    public String name;

    public ClassDeviceSensor(int type,int enable,String name){
        this.type=type;this.enable=enable;this.name=name;

    }

}
