/*
 * Holds a file reference together with four bitmaps in one object; the constructor stores each
 * value as given.
 */
package com.lorvovik.virtuino;

import android.graphics.Bitmap;

import java.io.File;

public class ClassFourImages {
    File imagesFile;
    public Bitmap image1;
    public  Bitmap image2;
    public Bitmap image3;
    public Bitmap image4;
    public ClassFourImages(File imagesFile, Bitmap image1, Bitmap image2,Bitmap image3,Bitmap image4){
        this.imagesFile=imagesFile;
        this.image1=image1;
        this.image2=image2;
        this.image3=image3;
        this.image4=image4;
    }
}
