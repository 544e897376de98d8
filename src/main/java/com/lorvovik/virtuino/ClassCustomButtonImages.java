/*
 * Groups four bitmaps of one custom button under an ID: normal, pushed, disabled and normal-on,
 * all assigned together by the constructor.
 */
package com.lorvovik.virtuino;

import android.graphics.Bitmap;

public class ClassCustomButtonImages {
    public int ID=-1;
    public Bitmap normalImage,pushedImage,disabledImage,normalOnImage;
    public ClassCustomButtonImages(int ID,Bitmap normalImage,Bitmap pushedImage,Bitmap disabledImage,Bitmap normalOnImage)
    {
        this.ID=ID;
        this.normalImage=normalImage;
        this.pushedImage=pushedImage;
        this.disabledImage=disabledImage;
        this.normalOnImage=normalOnImage;
    }

}
