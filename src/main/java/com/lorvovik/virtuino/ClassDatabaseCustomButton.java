/*
 * Stores one custom button in its own SQLite file, with bitmaps kept as blobs in images and
 * metadata kept in the single info row with ID 1. getInfo reads that row, closes its handle, and
 * then calls loadCustomButtonImages, which opens its own handle to fill imagesList. updateInfo
 * writes four metadata columns to row 1 and appends every bitmap in the list as new image rows.
 * Every data method opens and closes its own database handle, so no connection is shared between
 * calls.
 */
package com.lorvovik.virtuino;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;

import java.util.ArrayList;

/**
 * SQLite helper over a per-button database file; a new file gets the images table and the info
 * table with its row 1, which getInfo reads and updateInfo updates.
 */
public class ClassDatabaseCustomButton extends SQLiteOpenHelper {

    Context context;

    public ClassDatabaseCustomButton(Context context2, String fileName) {
        // Version 1 with the default cursor factory; the helper runs onCreate only when the file
        // does not exist yet.
        super(context2, fileName, null, 1);

        context = context2;
    }


    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE images ( ID INTEGER PRIMARY KEY, image blob)");
        db.execSQL("CREATE TABLE info ( ID INTEGER PRIMARY KEY, uniqueCode INTEGER, type INTEGER, category INTEGER, creatorName TEXT, description TEXT, animationDelay INTEGER)");
        // Seeds row 1 so that updateInfo's "ID = ?" update with "1" has a row to change; without
        // it that update would affect zero rows.
        db.execSQL("INSERT INTO info (ID) VALUES (?)", new Object[]{1});


    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * Returns the row ID that SQLite assigns, or -1 if the insert fails; the blob comes from
     * PublicVoids.getBitmapAsByteArray.
     */
    public long insertImage(Bitmap image) {
        SQLiteDatabase database =getWritableDatabase();
        long id0;
        ContentValues values = new ContentValues();
        values.put("image", PublicVoids.getBitmapAsByteArray(image));
        id0 = database.insert("images", null, values);
         database.close();
        return id0;
    }

    public ClassCustomButtons getInfo() {
        ClassCustomButtons arduinoCustomButton = null;
        SQLiteDatabase database =getReadableDatabase();

        // Columns are read by position: 0 is ID and 1 to 6 follow the CREATE TABLE order, so
        // reordering the schema shifts every getter. If the table has no row, the object keeps the
        // defaults of ClassCustomButtons.
        Cursor cursor = database.rawQuery("SELECT  * FROM info", null);
        try {
            arduinoCustomButton = new ClassCustomButtons();
            if (cursor.moveToFirst()) {
                arduinoCustomButton.uniqueCode = cursor.getInt(1);
                arduinoCustomButton.type = cursor.getInt(2);
                arduinoCustomButton.category = cursor.getInt(3);
                arduinoCustomButton.creatorName = cursor.getString(4);
                arduinoCustomButton.description = cursor.getString(5);
                arduinoCustomButton.animationDelay = cursor.getInt(6);
            }
        } catch (Exception e) {

        }
        cursor.close();
        database.close();
        // Images load only after this handle is closed because loadCustomButtonImages opens and
        // closes its own; a null list from a failed query is stored as is.
        if (arduinoCustomButton!=null)   arduinoCustomButton.imagesList = loadCustomButtonImages();

        return arduinoCustomButton;
    }

    public void updateInfo(ClassCustomButtons info) {
       SQLiteDatabase database =getWritableDatabase();
        ContentValues v = new ContentValues();

        // Only these four columns are written; category and description keep their stored values.
        v.put("uniqueCode", info.uniqueCode);
        v.put("creatorName", info.creatorName);
        v.put("type", info.type);
        v.put("animationDelay", info.animationDelay);

        try {
            database.update("info", v, "ID = ?",
                    new String[]{"1"});
        } catch (Exception e) {
        }

        // A fresh ContentValues leaves the image rows with only the image column; each put in the
        // loop replaces the previous blob.
        v = new ContentValues();
        // Images are added as new rows with new IDs and existing image rows stay, so calling this
        // twice with the same list stores each bitmap twice.
        for (int i=0; i<info.imagesList.size(); i++) {
            v.put("image", PublicVoids.getBitmapAsByteArray(info.imagesList.get(i)));
            database.insert("images", null, v);
        }


        database.close();
    }

    public ArrayList<Bitmap> loadCustomButtonImages() {
        ArrayList<Bitmap> samplesList = new ArrayList<>();
       SQLiteDatabase database =getReadableDatabase();
        Cursor cursor = null;
        try {


            cursor = database.rawQuery("SELECT  * FROM images", null);
            if (cursor.moveToFirst()) {
                Bitmap b;
                int imageColIndex;
                do {

                    imageColIndex = cursor.getColumnIndex("image");
                    // The blob at column 1 is the image column in the schema and is decoded by
                    // PublicVoids.getImage; a row adds null only when no image column is found.
                    b = imageColIndex != -1 ? PublicVoids.getImage(cursor.getBlob(1)) : null;
                    samplesList.add(b);
                } while (cursor.moveToNext());
            }

        } catch (SQLiteException e) {
            // On SQLiteException the caller gets null, not a partial list, so callers must check
            // for null.
            samplesList = null;
        } finally {
            if (cursor != null) cursor.close();
        }

        database.close();
        return samplesList;
    }

    /**
     * Same flow as loadCustomButtonImages, except each blob is decoded through
     * PublicVoids.getImageSample with 64.
     */
    public ArrayList<Bitmap> loadCustomButtonImagesSamples() {
        ArrayList<Bitmap> samplesList = new ArrayList<>();
        SQLiteDatabase database =getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = database.rawQuery("SELECT  * FROM images", null);
            if (cursor.moveToFirst()) {
                Bitmap b;
                int imageColIndex;
                do {
                    imageColIndex = cursor.getColumnIndex("image");
                    b = imageColIndex != -1 ? PublicVoids.getImageSample(cursor.getBlob(1),64) : null;
                    samplesList.add(b);
                } while (cursor.moveToNext());
            }

        } catch (SQLiteException e) {
            samplesList = null;
        } finally {
            if (cursor != null) cursor.close();
        }

        database.close();
        return samplesList;
    }
    public ArrayList<Bitmap> loadThreeImages() {
        ArrayList<Bitmap> samplesList = new ArrayList<>();
        SQLiteDatabase database =getReadableDatabase();
        Cursor cursor = null;
        try {
            // ID<4 returns at most three rows, those with IDs 1, 2 and 3; in a fresh file these
            // are the first three images inserted.
            cursor = database.rawQuery("SELECT  * FROM images where ID<4", null);
            if (cursor.moveToFirst()) {
                Bitmap b;
                int imageColIndex;
                do {
                    imageColIndex = cursor.getColumnIndex("image");
                    b = imageColIndex != -1 ? PublicVoids.getImage(cursor.getBlob(1)) : null;
                    samplesList.add(b);
                } while (cursor.moveToNext());
            }

        } catch (SQLiteException e) {
            samplesList = null;
        } finally {
            if (cursor != null) cursor.close();
        }

        database.close();
        return samplesList;
    }



}
