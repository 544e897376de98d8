/*
 * Holds three icon ints for one list row; the constructor just copies them.
 */
package com.lorvovik.virtuino;

public class ClassTwoIconsListItem {
    int icon1;
    int icon2;
    int icon3;
    public ClassTwoIconsListItem (int icon1, int icon2, int icon3){
        this.icon1=icon1;
        this.icon2=icon2;
        this.icon3=icon3;
    }

}
