/*
 * Pairs an image resource id with a text string, stored as given.
 */
package com.lorvovik.virtuino;

public class ClassImageText {
    public int imageResource;
    public String text;
    public ClassImageText(int imageResource,String text){
        this.imageResource=imageResource;
        this.text=text;
    }
}
