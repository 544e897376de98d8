/*
 * Holds one LED display state with the comparison that selects it, and supplies a default set of
 * three states.
 */
package com.lorvovik.virtuino;

import java.util.ArrayList;

public class ClassLedState {
    public int stateType,compareType;
    public double compareValue1=0;
    public double compareValue2=0;

    /**
     * Codes for stateType; LED_DISABLED is not among the defaults built below.
     */
    public static final  int LED_DISABLED=-1;
    public static final  int LED_HIDE=-2;
    public static final  int LED_OFF=0;
    public static final  int LED_ON=1;


    /**
     * Builds a new list on each call, so callers may change it; ON pairs with compareValue1 1, OFF
     * with 0 and HIDE with -2, all with compareType 0 and compareValue2 0.
     */
    public static ArrayList<ClassLedState>  getLedDefaultStates(){
        ArrayList<ClassLedState>  list=new ArrayList<>();
        list.add(new ClassLedState(LED_ON,0,1,0));
        list.add(new ClassLedState(LED_OFF,0,0,0));
        list.add(new ClassLedState(LED_HIDE,0,-2,0));
        return  list;
    }



    public ClassLedState(int stateType, int compareType, double compareValue1, double compareValue2) {
         this.stateType = stateType;
        this.compareType = compareType;
        this.compareValue1 = compareValue1;
        this.compareValue2 = compareValue2;
    }
}
