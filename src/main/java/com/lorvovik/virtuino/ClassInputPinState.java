/*
 * Stores one input pin watch setting, made of pin, mode, server, comparison type, two comparison
 * values and a name, and converts lists of these to and from a JSON array string.
 * inputPinStateToJsonString writes the same keys that jsonStringToInputPinState reads, so the two
 * must change together.
 */
package com.lorvovik.virtuino;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClassInputPinState {
    public int pin=0;
    public int pinMode=0;
    public int serverID=1;

    public int compareType=0;
    /**
     * These defaults apply only to new instances, since when reading JSON every field except
     * friendlyName must be present.
     */
    public double compareValue1=1;
    public double compareValue2=10;

    public int serverType=0;

    public String friendlyName="";

    public static boolean checkInputPinState(ClassInputPinState pinState,double pinValue) {
        return false;
    }



    public static String inputPinStateToJsonString(ArrayList<ClassInputPinState> pinStatelist){
        String Jsondata="";
        // A null list gives an empty string, while an empty list gives "[]".
        if(pinStatelist==null)return Jsondata;
        JSONArray arraylist = new JSONArray();
        for(int k=0;k<pinStatelist.size();k++) {
            JSONObject info = new JSONObject();
            ClassInputPinState pinState=pinStatelist.get(k);
            try {
                info.put("pin", pinState.pin);
                info.put("pinMode", pinState.pinMode);
                info.put("serverID", pinState.serverID);
                info.put("compareType", pinState.compareType);
                info.put("compareValue1", pinState.compareValue1);
                info.put("compareValue2", pinState.compareValue2);
                info.put("serverType", pinState.serverType);
                info.put("friendlyName", pinState.friendlyName);

                // The entry is added only after every put succeeds; org.json rejects NaN or
                // infinite doubles, so a pin whose compareValue1 is NaN is left out of the output
                // while the others are kept.
                arraylist.put(info);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
         Jsondata = arraylist.toString();
        return Jsondata;
    }

    public static ArrayList<ClassInputPinState> jsonStringToInputPinState(String jsonData){
        ArrayList<ClassInputPinState> pinStatelist=new ArrayList<>();

        // Input that PublicVoids.isJSONValid rejects yields an empty list.
        if(PublicVoids.isJSONValid(jsonData)) {
            JSONArray jsonarray = null;
            try {
                jsonarray = new JSONArray(jsonData);
                JSONObject jsonobject;

                for (int index = 0; index < jsonarray.length(); index++) {
                    ClassInputPinState pinState=new ClassInputPinState();
                    jsonobject = jsonarray.getJSONObject(index);
                    // A missing or non-numeric required key throws to the outer catch, which ends
                    // the loop and returns only the entries parsed before it.
                    pinState.pin=jsonobject.getInt("pin");
                    pinState.pinMode=jsonobject.getInt("pinMode");
                    pinState.serverID=jsonobject.getInt("serverID");
                    pinState.compareType=jsonobject.getInt("compareType");
                    pinState.compareValue1=jsonobject.getDouble("compareValue1");
                    pinState.compareValue2=jsonobject.getDouble("compareValue2");
                    pinState.serverType=jsonobject.getInt("serverType");
                    String friendlyName="";
                    // friendlyName is optional, so data without it still loads with an empty name.
                    try {
                        friendlyName=jsonobject.getString("friendlyName");
                    }catch (JSONException e){};
                    pinState.friendlyName=friendlyName;
                    pinStatelist.add(pinState);


                }
            } catch (JSONException e) {
            }
        }
        return pinStatelist;
    }

}
