/*
 * Keeps board pin maps in an SQLite table named board, in a database file whose name the caller
 * chooses. Each row stores a board's code, name and info, plus its pin list encoded as a JSON
 * array string. pinMapListToString writes that string when boards are saved, and
 * jsonStringToPinMapList rebuilds the list when they are read. Most methods swallow exceptions and
 * fall back to 0, an empty result or null.
 */
package com.lorvovik.virtuino;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lorvovik.virtuino.ClassSelectorPinMap.ClassPinItem;
import com.lorvovik.virtuino.ClassSelectorPinMap.ClassPinMapOfBoard;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClassDatabaseBoards extends SQLiteOpenHelper {
    static String databaseFilename = "virtuinoBoards.db";
    Context context;


    public ClassDatabaseBoards(Context context, String databaseName) {
        // The file name comes from the caller, and the schema is version 1 with no upgrade steps.
        super(context, databaseName, null, 1);
        this.context = context;

    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The read methods depend on this column order: ID 0, boardCode 1, name 2, info 3,
        // pinMapList 4.
        String query= "CREATE TABLE board (ID INTEGER PRIMARY KEY,  boardCode int, name TEXT, info TEXT," +
                "pinMapList TEXT)";
        db.execSQL(query);
    }
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldversion, int newVersion) {

    }






    /**
     * Save pin list to a JSON string
     *
     * @return
     */
    private String pinMapListToString(ArrayList<ClassPinItem> pinsOfMapList) {
        // Each pin becomes an object with keys pin, pinName, pinInfo, isPWM, isAnalog and
        // isDigital. For example, pin 13 named "D13" gives [{"pin":13,"pinName":"D13",...}]. A pin
        // whose put fails is left out.
        JSONArray jsonArray = new JSONArray();
        JSONObject jsonObject;

        for (int i = 0; i < pinsOfMapList.size(); i++) {
            jsonObject = new JSONObject();
            ClassPinItem cpi = pinsOfMapList.get(i);
            try {
                jsonObject.put("pin", cpi.pin);
                jsonObject.put("pinName", cpi.pinName);
                jsonObject.put("pinInfo", cpi.pinInfo);
                jsonObject.put("isPWM", cpi.isPWM);
                jsonObject.put("isAnalog", cpi.isAnalog);
                jsonObject.put("isDigital", cpi.isDigital);
                jsonArray.put(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        return jsonArray.toString();
    }

    /**
     * Load a JSON string to a pin list
     *
     * @param jsonData
     */
    private ArrayList<ClassPinItem> jsonStringToPinMapList(String jsonData) {
        ArrayList<ClassPinItem> pinsOfMapList = new ArrayList<>();
        // Only text that PublicVoids.isJSONValid accepts is parsed. Any other text yields an empty
        // list.
        boolean isJson = PublicVoids.isJSONValid(jsonData);
        if (isJson) {
            try {

                JSONArray jArray = new JSONArray(jsonData);
                // Extract data.
                for (int i = 0; i < jArray.length() + 1; i++) {
                    JSONObject jsonObject = jArray.getJSONObject(i);
                    ClassPinItem cpi = new ClassPinItem();
                    // The keys must match those written by pinMapListToString, and the flags are
                    // read back as ints. A JSONException stops the loop, and the pins parsed
                    // before it are still returned.
                    cpi.pin = jsonObject.getInt("pin");
                    cpi.pinName = jsonObject.getString("pinName");
                    cpi.pinInfo = jsonObject.getString("pinInfo");
                    cpi.isPWM = jsonObject.getInt("isPWM");
                    cpi.isDigital = jsonObject.getInt("isDigital");
                    cpi.isAnalog = jsonObject.getInt("isAnalog");

                    pinsOfMapList.add(cpi);
                }
            }catch (JSONException err) {

            }

          }
        return pinsOfMapList;
    }

    /**
     * Insert a board
     *
     */
    public long insertBoard(ClassPinMapOfBoard pinMap) {
        // Returns 0 when pinMap is null or an exception is thrown. Otherwise it returns the new
        // row ID, or -1 if the insert fails.
        long id=0;
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            if (pinMap != null) {
                values.put("boardCode", pinMap.boardCode);
                values.put("name", pinMap.boardName);
                values.put("info", pinMap.boardInfo);
                values.put("pinMapList", pinMapListToString(pinMap.pinsOfMapList));
                id=db.insert("board", null, values);

            }
            db.close();
        }catch (Exception ex){}
        return id;
    }

    /**
     * Update a board
     *
     */
    public long updateBoard(ClassPinMapOfBoard pinMap) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            if (pinMap != null) {
                values.put("boardCode", pinMap.boardCode);
                values.put("name", pinMap.boardName);
                values.put("info", pinMap.boardInfo);
                values.put("pinMapList", pinMapListToString(pinMap.pinsOfMapList));
                // The row is found by pinMap.ID, and every column except ID is overwritten.
                db.update("board", values, "ID = ?", new String[]{String.valueOf(pinMap.ID)});
            }
            db.close();
        } catch (Exception ex) {
        }
        // Always returns 0, whether or not a row changed.
        return 0;
    }

    /**
     * Delete the board with the given ID
     *
     * @param ID
     */
    public void deleteBoard(int ID)  {
        SQLiteDatabase db = this.getWritableDatabase();
        // Removes the board whose primary key equals ID. Errors are ignored.
        String query = "DELETE FROM board where ID='" + ID + "'";
        try {
            db.execSQL(query);
        } catch (Exception ex) {

        }
        db.close();

    }





    /**
     * Get list of all boards stored, added to the given list
     *
     * @return
     * the given list, or a new one if it was null
     */
    public ArrayList<ClassPinMapOfBoard> getAllBoards(ArrayList<ClassPinMapOfBoard> itemStored) {
        // Boards are appended to the given list and existing entries are kept. Passing the same
        // list twice therefore duplicates every board.
        if(itemStored==null)itemStored = new ArrayList<>();
        try {
            String selectQuery = "SELECT  * FROM board";
            SQLiteDatabase db = this.getWritableDatabase();
            Cursor cursor = db.rawQuery(selectQuery, null);
            db.beginTransaction();
            if (cursor.moveToFirst()) {
                do {
                    ClassPinMapOfBoard current = new ClassPinMapOfBoard();
                    current.ID = cursor.getInt(0);
                    current.boardCode = cursor.getInt(1);
                    current.boardName = cursor.getString(2);
                    current.boardInfo = cursor.getString(3);
                    // Each row's pin list is decoded from its JSON text, so a bad column gives
                    // that board an empty or partial list.
                    current.pinsOfMapList = jsonStringToPinMapList(cursor.getString(4));
                    itemStored.add(current);

                } while (cursor.moveToNext());// Making while loop till all the rows in a table are read
            }
            cursor.close();

            db.setTransactionSuccessful();
            db.endTransaction();
            db.close();
        }catch (Exception ex){}
        // After an exception, the boards added before the failure are still returned.
        return itemStored;
    }


    /**
     * Get the name of the board saved at this database with input ID
     *
     * @param ID
     */
    public String getBoardName(int ID) {
        String selectQuery = "SELECT  * FROM board where ID ='" + ID + "'";
        SQLiteDatabase db = this.getWritableDatabase();
        String boardName = "";
        try {
            Cursor cursor = db.rawQuery(selectQuery, null);

            if (cursor.moveToFirst()) {
                // Column 2 holds the name. With no matching row or on error, the result stays "".
                boardName = cursor.getString(2);
            }
            cursor.close();
        }catch (Exception ex){}
        db.close();
        return boardName;
    }







    /**
     * Get the board saved at this database with input ID
     *
     * @param ID
     */
    public ClassPinMapOfBoard getOneBoard(int ID) {
        // Stays null when no row has this ID or when an exception occurs.
        ClassPinMapOfBoard current = null;

        String selectQuery = "SELECT  * FROM board where ID ='" + ID + "'";
        try {
            SQLiteDatabase db = this.getWritableDatabase();

            Cursor cursor = db.rawQuery(selectQuery, null);

            if (cursor.moveToFirst()) {
                current = new ClassPinMapOfBoard();
                current.ID = cursor.getInt(0);
                current.boardCode = cursor.getInt(1);
                current.boardName = cursor.getString(2);
                current.boardInfo = cursor.getString(3);
                current.pinsOfMapList = jsonStringToPinMapList(cursor.getString(4));
            }
            cursor.close();
            db.close();
        }catch (Exception ex){}
        return current;
    }


}
