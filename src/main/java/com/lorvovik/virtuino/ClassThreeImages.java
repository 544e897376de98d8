/*
 * Holds three bitmaps together with the file they belong to; the constructor only stores its
 * arguments.
 */
package com.lorvovik.virtuino;

import android.graphics.Bitmap;

import java.io.File;

public class ClassThreeImages {
        File imagesFile;
        public Bitmap image1;
        public Bitmap image2;
        public Bitmap image3;
    public ClassThreeImages( File imagesFile,Bitmap image1, Bitmap image2, Bitmap image3){
        this.imagesFile=imagesFile;
        this.image1=image1;
       this.image2=image2;
        this.image3=image3;
    }




}
