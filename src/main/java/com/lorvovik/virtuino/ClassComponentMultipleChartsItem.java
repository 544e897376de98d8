/*
 * Describes one plotted line of a multi-chart widget: its input source, drawing colors and
 * thicknesses, value scale, up to ten horizontal guide lines and a block of settings. It also
 * converts lists of such items to and from a JSON array string. multiChartItemsListToJsonString
 * writes one flat object per item. jsonStringToMultiChartItemsList reads that back, starting each
 * item from the constructor's defaults and then overwriting its fields. id, serverType,
 * thingSpeakServerID, fullPath, statDB, chartServer and isActive are not written, so items read
 * back carry their default values for these.
 */
package com.lorvovik.virtuino;

import android.graphics.Color;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClassComponentMultipleChartsItem extends ClassComponentBase{
    /**
     * Sentinel stored in horizontalLine_value slots that hold no guide line; it is an ordinary
     * number, so it is written to and read from JSON like any other value.
     */
    public static double noValue=0.0000001;

    public int serverType;
    public int id=0;
    public String description="";
    public int inputType=0;
    public int pin=0;
    public int pinMode=0;
    public int serverID=0;
    public int registerFormat=0;
    public int inputID=0;
    String pinFilename="";
    String filename="";
    public String userPathName="";
    public String fullPath="";
    public int lineColor=Color.parseColor("#594DB5");
    public int dotColor=Color.parseColor("#1B1164");
    public int lineThickness=4;
    public int dotThickness=8;

    public long refreshTime=3000;
    public double startValue=0;
    public double endValue=100;
    public String symbol="";
    public int decimal=0;

    public int horizontalLineColor=Color.parseColor("#B0A8EC");
    public int scaleTextColor= Color.parseColor("#7A74A7");
    /**
     * Exactly ten slots; both JSON methods loop over indexes 0 to 9, so changing the size means
     * changing those loops too.
     */
    public double[] horizontalLine_value=new double[10];

    public int allowUserLoad=0;
    public int allowUserStopRec=0;
    public int storeValueIfChanged=0;
    public int thingSpeakServerID=0;
    public double storedDif=0;

    public int settingsEnable=1;
    public int settingsOnConnection=0;
    public int settingsOptions=0;
    public int settingsLimit=100;
    public long settingsRefreshTime=15000;
    public int settingsAverage=0;
    public int settingsMinEnable=0;
    public int settingsMaxEnable=0;
    public int settingsRoundEnable=0;
    public double settingsMinValue=0;
    public double settingsMaxValue=10000;

    public ClassDatabaseStat statDB=null;
    public ClassServer chartServer=null;
    public int hideState=0;


   public boolean isActive=false;


    public ClassComponentMultipleChartsItem() {
        // first five lines at 0,20,...,80; the rest unset
        for (int i=0;i<10;i++){
            if (i<5){
                horizontalLine_value[i]=i*20;
            }else {
                horizontalLine_value[i]=noValue;
            }
        }
    }
    @Override
    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    // ############### JSON functions #################################
    public static String   multiChartItemsListToJsonString( ArrayList<ClassComponentMultipleChartsItem> cList){
        // A null list yields an empty string, while an empty list yields an empty JSON array.
        if(cList==null) return "";
        JSONArray bigObject=new JSONArray();
        // Items are written in list order, so an array index matches the item's position in cList.
        for(int i=0;i<cList.size();i++){
            JSONObject jObject =new JSONObject();
            ClassComponentMultipleChartsItem i1=cList.get(i);
            // All puts share one try: JSONObject.put rejects NaN and infinite doubles with
            // JSONException, and in that case this item is left out of the array while the loop
            // goes on with the next one.
            try {
                jObject.put("description",i1.description);
                jObject.put("inputType",i1.inputType);
                jObject.put("pin", i1.pin);
                jObject.put("pinMode",i1.pinMode);
                jObject.put("serverID",i1.serverID);
                jObject.put("registerFormat",i1.registerFormat);
                jObject.put("filename",i1.filename);
                // Colors are stored as the packed ARGB int from Color.parseColor, which is
                // negative when the alpha byte is 0xFF, as it is for every #RRGGBB default here;
                // getInt reads it back unchanged.
                jObject.put("lineColor",i1.lineColor);
                jObject.put("dotColor",i1.dotColor);
                jObject.put("lineThickness",i1.lineThickness);
                jObject.put("dotThickness",i1.dotThickness);
                jObject.put("startValue",i1.startValue);
                jObject.put("endValue",i1.endValue);
                jObject.put("symbol",i1.symbol);
                jObject.put("decimal", i1.decimal);
                jObject.put("horizontalLineColor",i1.horizontalLineColor);
                jObject.put("scaleTextColor",i1.scaleTextColor);
                jObject.put("allowUserLoad",i1.allowUserLoad);
                jObject.put("allowUserStopRec",i1.allowUserStopRec);
                jObject.put("storeValueIfChanged",i1.storeValueIfChanged);
                // refreshTime and settingsRefreshTime are longs and are read back with getLong, so
                // values beyond the int range survive a round trip.
                jObject.put("refreshTime",i1.refreshTime);
                jObject.put("storedDif",i1.storedDif);
                jObject.put("userPathName",i1.userPathName);
                jObject.put("hideState",i1.hideState);
                jObject.put("inputID",i1.inputID);
                jObject.put("settingsEnable",i1.settingsEnable);
                jObject.put("settingsOnConnection",i1.settingsOnConnection);
                jObject.put("settingsOptions",i1.settingsOptions);
                jObject.put("settingsLimit",i1.settingsLimit);
                jObject.put("settingsRefreshTime",i1.settingsRefreshTime);
                jObject.put("settingsAverage",i1.settingsAverage);
                jObject.put("settingsMinEnable",i1.settingsMinEnable);
                jObject.put("settingsMaxEnable",i1.settingsMaxEnable);
                jObject.put("settingsRoundEnable",i1.settingsRoundEnable);
                jObject.put("settingsMinValue",i1.settingsMinValue);
                jObject.put("settingsMaxValue",i1.settingsMaxValue);
                // The ten guide values are flattened into keys horizontalLine_value0 to
                // horizontalLine_value9 rather than a nested array.
                for (int l=0;l<10;l++){
                    jObject.put("horizontalLine_value"+l, i1.horizontalLine_value[l]);
                }
                bigObject.put(jObject);
            } catch (JSONException e) {  }
        }
        return bigObject.toString();
    }

    public static  ArrayList<ClassComponentMultipleChartsItem>  jsonStringToMultiChartItemsList(String str){
        ArrayList<ClassComponentMultipleChartsItem> cList=new ArrayList<>();
        // Input that PublicVoids.isJSONValid rejects yields an empty list; the method never
        // returns null.
        if(PublicVoids.isJSONValid(str)){

            // One try surrounds the whole loop: a missing required key or a non-object element
            // throws, the loop stops, and the list holds only the items parsed before it, in
            // order.
            try {
                JSONArray jsonarray = new JSONArray(str);
                for(int i=0;i<jsonarray.length();i++)
                {
                    // Each item starts from the constructor defaults, so any field whose key is
                    // absent, or is never written, keeps its default.
                    ClassComponentMultipleChartsItem i1=new ClassComponentMultipleChartsItem();
                    JSONObject jObject = jsonarray.getJSONObject(i);
                    // Keys read with plain getString or getInt up to inputID are required; getInt
                    // also accepts a numeric string or a double, truncating 2.7 to 2.
                    i1.description = jObject.getString("description");
                    i1.inputType=jObject.getInt("inputType");
                    i1.pin = jObject.getInt("pin");
                    i1.pinMode=jObject.getInt("pinMode");
                    i1.serverID = jObject.getInt("serverID");
                    i1.registerFormat=jObject.getInt("registerFormat");
                    i1.filename = jObject.getString("filename");
                    i1.lineColor =  jObject.getInt("lineColor");
                    i1.dotColor = jObject.getInt("dotColor");
                    i1.lineThickness =  jObject.getInt("lineThickness");
                    i1.dotThickness = jObject.getInt("dotThickness");
                    i1.startValue = jObject.getDouble("startValue");
                    i1.endValue = jObject.getDouble("endValue");
                    i1.symbol = jObject.getString("symbol");
                    i1.decimal =  jObject.getInt("decimal");

                    i1.horizontalLineColor = jObject.getInt("horizontalLineColor");
                    i1.scaleTextColor =  jObject.getInt("scaleTextColor");

                    i1.allowUserLoad =  jObject.getInt("allowUserLoad");
                    i1.allowUserStopRec =  jObject.getInt("allowUserStopRec");
                    i1.storeValueIfChanged =  jObject.getInt("storeValueIfChanged");
                    i1.refreshTime =  jObject.getLong("refreshTime");
                    i1.storedDif =   jObject.getDouble("storedDif");
                    i1.userPathName = jObject.getString("userPathName");
                    i1.hideState =  jObject.getInt("hideState");
                    i1.inputID =  jObject.getInt("inputID");
                    // Each settings key has its own try, so an object lacking that key keeps the
                    // default (for example settingsLimit 100 or settingsMaxValue 10000), and
                    // parsing continues with the next key.
                    try {
                        i1.settingsOptions = jObject.getInt("settingsOptions");
                    }catch (JSONException ee ){  }
                    try {
                        i1.settingsEnable = jObject.getInt("settingsEnable");
                    }catch (JSONException ee ){  }
                    try {
                        i1.settingsLimit = jObject.getInt("settingsLimit");
                    }catch (JSONException ee ){  }
                    try {
                        i1.settingsRefreshTime = jObject.getLong("settingsRefreshTime");
                    }catch (JSONException ee ){  }
                    try {
                        i1.settingsAverage = jObject.getInt("settingsAverage");
                    }catch (JSONException ee ){  }
                    try {
                        i1.settingsOnConnection = jObject.getInt("settingsOnConnection");
                    }catch (JSONException ee ){    }
                    try {
                        i1.settingsMinEnable = jObject.getInt("settingsMinEnable");
                    }catch (JSONException ee ){    }
                    try {
                        i1.settingsMaxEnable = jObject.getInt("settingsMaxEnable");
                    }catch (JSONException ee ){    }
                    try {
                        i1.settingsRoundEnable = jObject.getInt("settingsRoundEnable");
                    }catch (JSONException ee ){    }
                    try {
                        i1.settingsMinValue = jObject.getDouble("settingsMinValue");
                    }catch (JSONException ee ){    }
                    try {
                        i1.settingsMaxValue = jObject.getDouble("settingsMaxValue");
                    }catch (JSONException ee ){    }

                    // The guide-line keys are required: a missing horizontalLine_value key throws
                    // to the outer catch, so this item is dropped and reading stops there.
                    for (int l=0;l<10;l++){
                        i1.horizontalLine_value[l]= jObject.getDouble("horizontalLine_value"+l);
                    }
                    cList.add(i1);
                }

            } catch (Exception ee) {   }
        }
        return cList;
    }





}
