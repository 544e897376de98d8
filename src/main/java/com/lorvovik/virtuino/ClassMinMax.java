/*
 * Holds a min and max double, both starting at 0 until assigned.
 */
package com.lorvovik.virtuino;

public class ClassMinMax {
    public double  min=0;
    public double  max=0;
}
