/*
 * Describes one IO element type: its type code, two descriptions, a sample icon id, a gift count
 * and a version number. The -1 default for type is always overwritten by the constructor.
 */
package com.lorvovik.virtuino;

public class Class_IO_type{
    public String description;
    public int type=-1;
    public int icon_sample;
    public String description2;
    int versionInfo=0;
    public  int giftCount;

    public Class_IO_type(int type, String description,int icon_sample,String description2,int gifts, int versionInfo){
        this.type=type;
        this.description=description;
       this.icon_sample=icon_sample;
        this.description2=description2;
       this.giftCount=gifts;
        this.versionInfo=versionInfo;
    }


}
