/*
 * Lets component subclasses be copied field by field through Object.clone.
 */
package com.lorvovik.virtuino;

public class ClassComponentBase implements Cloneable {

    @Override
    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
