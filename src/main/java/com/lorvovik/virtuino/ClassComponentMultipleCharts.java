/*
 * Holds the settings of a multi-chart panel widget: placement, size, colors, text size and
 * time-axis options, plus a list of per-line chart items. Every new instance starts with three
 * ClassComponentMultipleChartsItem entries with ids 1, 2 and 3, each carrying that class's default
 * scale and settings.
 */
package com.lorvovik.virtuino;

import android.graphics.Color;

import java.util.ArrayList;

public class ClassComponentMultipleCharts extends ClassComponentBase{
    public static final int TYPE_FILE_CHART=0;
    public static final int TYPE_THINGSPEAK=1;

    public int ID=-1;
    public int panelID=1;
    public int viewOrder=0;
    /**
     * New widgets default to the ThingSpeak type; TYPE_FILE_CHART is the other value declared
     * here.
     */
    public int type= TYPE_THINGSPEAK;
    public double x=0;
    public double y=0;
    public int sizeX=0;
    public int sizeY=600;
    public int vLineColor= Color.parseColor("#6E6E6E");
    public int backgroundColor = Color.parseColor("#EFEEE7");
    public int timeColor = Color.parseColor("#585858");
    public int toolBarColor= Color.parseColor("#B2B3B4");
    public int heightStatus=0;
    public long timeWidth=3600000;
    public int average=0;
    public int textSize=25;
    public int timePosition=0;
    public int allowLoad=1;
    public int chartServerType=0;

    public ArrayList<ClassComponentMultipleChartsItem> charts =new ArrayList<>();


    /**
     * The item constructor leaves id at 0, so ids 1 to 3 are assigned here in list order.
     */
    public ClassComponentMultipleCharts(){

        ClassComponentMultipleChartsItem item1=new ClassComponentMultipleChartsItem();
        item1.id=1;
        charts.add(item1);

        ClassComponentMultipleChartsItem item2=new ClassComponentMultipleChartsItem();
        item2.id=2;
        charts.add(item2);

        ClassComponentMultipleChartsItem item3=new ClassComponentMultipleChartsItem();
        item3.id=3;
        charts.add(item3);

          }



}
