/*
 * Holds on, off and disabled LED bitmaps; the constructor takes them in off, on, disabled order
 * and leaves ID at -1.
 */
package com.lorvovik.virtuino;

import android.graphics.Bitmap;

public class ClassDefaultLedsImages {
     public Bitmap imageOn;
      public Bitmap imageOff;
     public Bitmap imageDisable;
    public int ID=-1;
    public ClassDefaultLedsImages(Bitmap imageOff, Bitmap imageOn, Bitmap imageDisable) {

        this.imageOn = imageOn;
        this.imageOff = imageOff;
        this.imageDisable = imageDisable;
    }
}
