/*
 * Wraps a single bitmap in a public field.
 */
package com.lorvovik.virtuino;

import android.graphics.Bitmap;

public class ClassImageHolder {
    public Bitmap bmp;
    public ClassImageHolder(Bitmap bmp){
        this.bmp=bmp;
    }
}
