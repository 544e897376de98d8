/*
 * Mutable record for a custom button set: numeric codes, creator text, a frame delay defaulting to
 * 200, its source file and an ordered list of bitmaps.
 */
package com.lorvovik.virtuino;

import android.graphics.Bitmap;

import java.io.File;
import java.util.ArrayList;

public class ClassCustomButtons {
    public int ID=0;
    public int uniqueCode=0;
    public int type=0;
    public int category=0;
    public String creatorName="";
    public String description="";
    public int animationDelay=200;
    public File file =null;
    public ArrayList<Bitmap> imagesList = new ArrayList<Bitmap>();
}
