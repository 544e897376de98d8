/*
 * Holds one sound entry: ID, description and raw sound bytes; the constructor leaves resourseID at
 * zero.
 */
package com.lorvovik.virtuino;

public class ClassSound {
    public int ID;
    public int resourseID;
    public String description;
    public byte[] soundBytesArray;

    public ClassSound(int ID_,String description_,byte[]soundBytesArray_){
        ID=ID_;
        description=description_;
        soundBytesArray=soundBytesArray_;

    }
}
