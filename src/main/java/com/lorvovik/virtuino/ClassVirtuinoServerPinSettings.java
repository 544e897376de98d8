/*
 * Holds one pin's settings and records its readings into a statistics database file named by
 * dbFilename. Each storeValue call opens a ClassDatabaseStat on the app context and inserts the
 * value with its time, choosing the rounding by pinType. The constructor does not set dbFilename.
 */
package com.lorvovik.virtuino;

public class ClassVirtuinoServerPinSettings {
    public int ID;
    public int pinType;
    public int pin;
    public int rec;
    public String info;
    public int decimals;
    public int serverID;

    public double delay=0;

    long lastSavedTime = 0;
    long delayMills=0;
    String dbFilename;
    public ClassVirtuinoServerPinSettings(int ID, int pinType, int pin, int rec, String info,  int decimals, int serverID, double delay) {
        this.ID=ID;
        this.pinType=pinType;
        this.pin=pin;
        this.rec=rec;
        this.info=info;
        this.decimals=decimals;
        this.serverID = serverID;
        this.delay = delay;
    }
    /**
     * dbFilename must be assigned before this is called, because its length check sits outside the
     * try block.
     */
    public void storeValue(double value, long time) {

        // An empty filename means nothing is stored for this pin.
        if(dbFilename.length()>0) {
            try {
              ClassDatabaseStat Db_stat = new ClassDatabaseStat(ActivityMain.appContext,dbFilename);
                // Types 0, 2 and 3 store Math.round(value), so 2.6 becomes 3; any other type
                // stores nothing.
                switch (this.pinType) {
                    case 0:
                        Db_stat.insertEmulatorStatUnit(Math.round(value), time);
                        break;
                    case 1:
                        // this pin type keeps its decimal places
                        Db_stat.insertEmulatorStatUnit(PublicVoids.round(value, decimals), time);
                        break;
                    case 2:
                        Db_stat.insertEmulatorStatUnit(Math.round(value), time);

                        break;
                    case 3:
                        Db_stat.insertEmulatorStatUnit(Math.round(value), time);
                        break;
                }

            } catch (Exception ex) {
            }
        }

    }
}
