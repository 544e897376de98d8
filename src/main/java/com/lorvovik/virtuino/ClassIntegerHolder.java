/*
 * Wraps one mutable int so anonymous callbacks can update a value that enclosing code reads later.
 */
package com.lorvovik.virtuino;

public class ClassIntegerHolder {
    public int value;
    public ClassIntegerHolder(int value) {
        this.value = value;
    }
}
