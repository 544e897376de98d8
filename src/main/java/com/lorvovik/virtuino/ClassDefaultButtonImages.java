/*
 * Groups a button's normal, pushed, disabled and on-state bitmaps with an ID; the only constructor
 * sets every field, so the -1 default is always overwritten.
 */
package com.lorvovik.virtuino;

import android.graphics.Bitmap;

public class ClassDefaultButtonImages {
    public Bitmap normalImage;
    public Bitmap pushedImage;
    public Bitmap disabledImage;
    public Bitmap normalOnImage;
    public int ID=-1;
    public ClassDefaultButtonImages(int ID,Bitmap normalImage ,Bitmap pushedImage,Bitmap disabledImage,Bitmap normalOnImage){
        this.ID=ID;
        this.normalImage=normalImage;this.pushedImage=pushedImage;this.disabledImage=disabledImage;this.normalOnImage=normalOnImage;

    }

}
