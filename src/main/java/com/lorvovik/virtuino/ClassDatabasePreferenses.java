/*
 * Keeps licence and activation codes in a one-row table in pref.db. On first creation the row is
 * seeded from the version_licence value in the CommonPrefs shared preferences, with activation set
 * to 0. The update methods change row ID 1, and the getters read the first row the query returns.
 * Each method opens and closes its own handle.
 */
package com.lorvovik.virtuino;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ClassDatabasePreferenses extends SQLiteOpenHelper {
    Context context;
    public static String filename="pref.db";

    public ClassDatabasePreferenses(Context context2) {
        super(context2,filename, null, 1);
        context =context2;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        db.execSQL("CREATE TABLE licence ( ID INTEGER PRIMARY KEY, licence int, activation int)");

        // Uses the db passed to onCreate; the insert produces the row with ID 1 that both update
        // methods target.
        createFirstSettings(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    public void createFirstSettings(SQLiteDatabase db){
        // Falls back to 0 when the preference has never been stored.
        int license = context.getSharedPreferences("CommonPrefs", Context.MODE_PRIVATE).getInt("version_licence", 0);
        ContentValues v = new ContentValues();
        v.put("licence", license);
        v.put("activation", 0);
        db.insert("licence", null, v);
    }

    public long updateLicence(int licenceID) {
        long val = 0;
        SQLiteDatabase database =getWritableDatabase();
        try {
          ContentValues  v = new ContentValues();
            v.put("licence", licenceID);
            // val is the number of rows changed: 1 normally, and 0 if row 1 is missing or the
            // update throws.
            val = database.update("licence", v, "ID = ?",
                    new String[]{"1"});
        } catch (Exception e) {
        }


        database.close();
        return val;
    }

    public long updateActivation(int activationCode) {
        long val = 0;
        SQLiteDatabase database =getWritableDatabase();

        try {

            ContentValues  v = new ContentValues();
            v.put("activation", activationCode);
            val = database.update("licence", v, "ID = ?",
                    new String[]{"1"});
        } catch (Exception e) {
        }

        database.close();
        return val;

    }

    public int getVersionLicence(){
        int version = 0;
        SQLiteDatabase database =getReadableDatabase();

        Cursor cursor = database.rawQuery("SELECT  * FROM licence", null);
        try {

            if (cursor.moveToFirst()) {

                // Column 1 is licence and column 2 is activation, in table order; an empty table
                // returns 0.
                version = cursor.getInt(1);
            }
        } catch (SQLException e) {

        }
        cursor.close();

        database.close();
        return version;
    }

    public int getActivationStatus(){
        int status = 0;
        SQLiteDatabase database =getReadableDatabase();

        Cursor cursor = database.rawQuery("SELECT  * FROM licence", null);
        try {

            if (cursor.moveToFirst()) {

                // Same fallback as getVersionLicence: 0 when no row exists or the read throws
                // SQLException.
                status = cursor.getInt(2);
            }
        } catch (SQLException e) {

        }
        cursor.close();

        database.close();
        return status;
    }

}
