/*
 * Stores alarm records in an SQLite table named alarmStored inside virtuinoAlarms.db. Each method
 * opens a writable database, does one insert, delete or select, and closes it again. Reading maps
 * columns by position into ClassAlarmStored objects, with the largest alarmTime first. A view ID
 * of 0 means every alarm for both deleting and listing, but the two methods match different
 * columns.
 */
package com.lorvovik.virtuino;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public class ClassDatabaseAlarm extends SQLiteOpenHelper {
    static String alarmFilename = "virtuinoAlarms.db";
    Context context;


    public ClassDatabaseAlarm(Context context) {
        // Schema version 1 with an empty onUpgrade: the table is created only when the database
        // file is first made.
        super(context, alarmFilename, null, 1);
        this.context = context;

    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The column order is relied upon by getAllAlarmStored, which reads columns 0 through 8 by
        // index.
        db.execSQL("CREATE TABLE alarmStored (ID INTEGER PRIMARY KEY,  alarmViewID int, name TEXT, message TEXT," +
                "symbol TEXT, alarmTime real, compareState int, alarmValueAsText TEXT, alarmValueType TEXT)");
    }
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Insert a stored alarm
     *
     */
    public long insertAlarmStored(ClassAlarmStored alarm) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        // A null alarm writes nothing and returns 0. Otherwise the result of insert is returned,
        // which is -1 on failure.
        long id=0;

        if (alarm != null) {

            values.put("alarmViewID",alarm.alarmViewID);
            values.put("name", alarm.name);
            values.put("message", alarm.message);
            values.put("symbol", alarm.symbol);
            values.put("alarmTime", alarm.alarmTime);
            values.put("compareState", alarm.compareState);
            values.put("alarmValueAsText", alarm.valueAsText);
            values.put("alarmValueType", alarm.alarmValueType);

            id=db.insert("alarmStored", null, values);

        }
        db.close();
        return id;
    }

    /**
     * Delete the stored alarm with the given row ID
     *
     * @param viewID
     * 0 means delete ALL alarms
     */
    public void deleteAlarmStored(int viewID) {
        SQLiteDatabase db = this.getWritableDatabase();
        String query;
        // Here viewID is compared with the row's primary key ID, not with alarmViewID. Any value
        // of 0 or below removes every row.
        if(viewID>0){
            query = "DELETE FROM alarmStored where ID='" + viewID + "'";
        }
        else{
            query = "DELETE FROM alarmStored";
        }
        // SQL errors are ignored, so a failed delete is silent.
        try {
            db.execSQL(query);
        } catch (Exception ex) {

        }
        db.close();
    }





    /**
     * Get list of all input alarm view Items stored
     *
     * @return
     * if viewID=0 return all alarms saved
     * if viewID>0 return all alarms with viewID the input value
     */
    public ArrayList<ClassAlarmStored> getAllAlarmStored(int viewID) {
        ArrayList<ClassAlarmStored> alarmStored = new ArrayList<>();
        String selectQuery;
        // Here viewID filters on the alarmViewID column. Zero or below lists all alarms.
        if(viewID>0){
            selectQuery = "SELECT  * FROM alarmStored where alarmViewID='" + viewID + "' order by alarmTime DESC";
        }
        else{
            selectQuery = "SELECT  * FROM alarmStored order by alarmTime DESC";
        }
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        db.beginTransaction();
        if (cursor.moveToFirst()) {
            do {
                try {
                    ClassAlarmStored current = new ClassAlarmStored();
                    // Fields are read by column index in CREATE TABLE order. A row that fails
                    // conversion is skipped by the empty catch rather than ending the loop.
                    current.ID = cursor.getInt(0);
                    current.alarmViewID = cursor.getInt(1);
                    current.name = cursor.getString(2);
                    current.message = cursor.getString(3);
                    current.symbol = cursor.getString(4);
                    current.alarmTime = cursor.getLong(5);
                    current.compareState = cursor.getInt(6);
                    current.valueAsText = cursor.getString(7);
                    current.alarmValueType = cursor.getInt(8);
                    alarmStored.add(current);

                } catch (Exception ex) {

                }
            } while (cursor.moveToNext());// Making while loop till all the rows in a table are read
        }
        cursor.close();
        db.setTransactionSuccessful();
        db.endTransaction();
        db.close();
        return alarmStored;
    }


}
