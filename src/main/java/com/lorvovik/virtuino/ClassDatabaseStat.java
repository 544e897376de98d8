/*
 * Stores time-stamped numeric samples in one SQLite table, statUnit, with the columns ID, value,
 * date and sID. It offers single and bulk inserts, deletes by range, ID or list, date-range and
 * value-filtered queries, and averaging of a range into fixed time buckets. Each method opens its
 * own database connection through the SQLiteOpenHelper and closes it before returning, so calls
 * share no open handle. Rows are read by column index (0 ID, 1 value, 2 date, 3 sID), which ties
 * every reader to the column order that onCreate declares. Dates are epoch milliseconds, and most
 * methods swallow exceptions and return 0 or an empty list.
 */
package com.lorvovik.virtuino;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

// ---------- Statistics   -------
public class ClassDatabaseStat extends SQLiteOpenHelper {

    /**
     * Shared by addListValues and the inner import task: addListValues replaces it, and the task
     * dismisses it when it finishes or is cancelled.
     */
    private ProgressDialog progress;
    /**
     * Bucket widths for createAverageListVer5; the 10, 15, 20 and 30 minute widths are built from
     * MINUTE_IN_MILLS and the 1, 4, 12 and 24 hour widths from HOUR_IN_MILLS.
     */
    public static final long MINUTE_IN_MILLS=60000;                  //1000 milliseconds*60 seconds
    public static final long HOUR_IN_MILLS=60000*60;                  //1000 milliseconds*60 seconds*60 minutes
    public static final long DAY_IN_MILLS=60000*60*24;                  //1000 milliseconds*60 seconds*60 minutes*24 hours
    /**
     * The product is computed in int arithmetic; 604,800,000 is below the int maximum of
     * 2,147,483,647, so it does not overflow before widening to long.
     */
    public static final long WEEK_IN_MILLS=60000*60*24*7;                  //1000 milliseconds*60 seconds*60 minutes*24 hours*7 days
    /**
     * Used only to print bucket dates in the log loop at the end of createAverageListVer5.
     */
    @SuppressLint("SimpleDateFormat")
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy MMM d, HH:mm:ss");
    // hours 3600 * 1000
    // 24h = 3600 * 1000 * 24
    Context context;


    /**
     * Schema version 1 with an empty onUpgrade, so the table always has the layout onCreate gives
     * it. The context is kept so the inner task can resolve the database file path.
     */
    public ClassDatabaseStat(Context context, String dbName) {
        super(context, dbName, null, 1);
        this.context = context;
    }


    @Override
    public void onCreate(SQLiteDatabase db) {
        // ID INTEGER PRIMARY KEY is the rowid alias, so inserts that leave ID out get a new ID
        // assigned. The declared order (ID, value, date, sID) is what the index-based cursor reads
        // rely on.
        String table2 = "CREATE TABLE statUnit ( ID INTEGER PRIMARY KEY, value double , date long, sID long)";
        db.execSQL(table2);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    // --------------------------------------------


    public long insertEmulatorStatUnit(double value, long date) {
        // Returns the new row ID from insert, -1 if SQLite rejects the row, or 0 if an exception
        // is thrown first. sID is not set, so it stays null.
        long result=0;
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            try {
                ContentValues cv = new ContentValues();
                cv.put("value", value);
                cv.put("date", date);
                result = db.insert("statUnit", null, cv);

                db.close();
            } catch (SQLException sQLException) {
            }
        } catch (Exception exception) {
        }
        return result;
    }

    // mode 0=add only if the date is newer than the last stored date
    // mode 1=add only if the value differs from the last stored value
    public long insertEmulatorStatUnitIfChanged(double value, long date,int mode) {
        // Compares against the last row returned by an unordered SELECT and inserts only when the
        // mode's test passes; otherwise, and for any mode other than 0 or 1, it returns 0.
        long result = 0;
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            try {
                // Defaults used when the table is empty: lastDate 0 lets any positive date through
                // mode 0, and lastValue 0.0000001 lets any other value through mode 1.
                double lastValue = 0.0000001;
                long lastDate = 0;
                Cursor cursor = null;
                try {
                    cursor = db.rawQuery("SELECT  * FROM statUnit", null);
                    if (cursor.moveToLast()) {
                        lastValue = cursor.getDouble(1);
                        lastDate = cursor.getLong(2);
                    }
                } catch (Exception e) {
                }
                // The cursor is closed before inserting on the same connection, whether or not the
                // read succeeded.
                if (cursor != null) cursor.close();

                boolean allowToAddValue = false;

                if (mode == 0) {
                    if (date > lastDate) allowToAddValue = true;
                } else if (mode == 1) {
                    // Exact double comparison: 2.5 against a stored 2.5 is skipped, while
                    // 2.5000001 is added.
                    if (value != lastValue) allowToAddValue = true;
                }


                if (allowToAddValue) {
                    ContentValues cv = new ContentValues();
                    cv.put("value", value);
                    cv.put("date", date);
                    result = db.insert("statUnit", null, cv);

                    db.close();
                }
            } catch (SQLException sQLException) {
            }
        } catch (Exception exception) {
        }
        return result;
    }


    /**
     * One ContentValues object is reused; each put overwrites the same three keys, so each insert
     * carries only the current unit's fields. An empty list returns before opening the database,
     * and each insert runs outside any transaction.
     */
    public void insertListStatUnit(ArrayList<ClassStatUnit> list) {
        if(list.size()==0)return;
        try {
            SQLiteDatabase db;
                db = this.getWritableDatabase();
            try {
                ContentValues cv2 = new ContentValues();
                for (int i = 0; i < list.size(); i++) {
                    ClassStatUnit unit = list.get(i);
                    cv2.put("value", unit.value);
                    cv2.put("date", unit.date);
                    cv2.put("sID",unit.sID);
                    db.insert("statUnit", null, cv2);
                }
                db.close();
            } catch (SQLException sQLException) {

            }
        } catch (Exception exception) {

        }
    }


    /**
     * Removes every row but keeps the table, so the ID assignment continues from the rowid rules.
     */
    public void deleteAllValues() {
        try {
            SQLiteDatabase db;
                db = this.getWritableDatabase();
            try {
                String deleteObsolete = "DELETE FROM statUnit";
                db.execSQL(deleteObsolete);
                db.close();
            } catch (SQLException sQLException) {

            }
        } catch (Exception exception) {

        }

    }

    // mode 1=delete all values that are smaller than value constant1
    // mode 2=delete all values that are higher than value constant2
    // mode 3=delete all values that are smaller than constant1 and higher than constant2
    public void deleteValues(long date1, long date2, int mode, double constant1, double constant2) {
        // Mode 0 and any mode outside 1..3 keep this half-open range [date1, date2). The numbers
        // are embedded as quoted text, and SQLite's numeric column affinity converts them so the
        // comparisons are numeric.
        String deleteCommand = "DELETE FROM statUnit where date>='" + date1 + "' and date<'" + date2 + "'";
        switch (mode) {
            case 0:
                break;
            case 1:
                deleteCommand = "DELETE FROM statUnit where date>='" + date1 + "' and date<'" + date2 + "' and value<'" + constant1 + "'";
                break;
            case 2:
                deleteCommand = "DELETE FROM statUnit where date>='" + date1 + "' and date<'" + date2 + "' and value>'" + constant2 + "'";
                break;
            case 3:
                // Both conditions must hold, so only values strictly between constant2 and
                // constant1 go; with constant1=10 and constant2=5, values in (5, 10) are deleted,
                // and if constant1 <= constant2 nothing matches.
                deleteCommand = "DELETE FROM statUnit where date>='" + date1 + "' and date<'" + date2 + "' and value<'" + constant1 + "' and value>'" + constant2 + "'";
                break;
        }


        try {
            SQLiteDatabase db = this.getWritableDatabase();
            try {
                db.execSQL(deleteCommand);
                db.close();
            } catch (SQLException sQLException) {
            }
        } catch (Exception exception) {
        }

    }

    /**
     * Deletes the row with this primary key. If the database cannot be opened it returns without
     * doing anything, and a failed delete still reaches close.
     */
    public void deleteValue(int id) {
        SQLiteDatabase db;
        try{
            db = this.getWritableDatabase();
        }catch (Exception e){return;}
        try {
            db.execSQL("DELETE FROM statUnit where ID='" + id + "'");
        } catch (Exception e) {
        }
        db.close();
    }

    /**
     * Both ends are inclusive here, unlike deleteValues. Rows whose date is 0 or less are skipped.
     * Rows come back in the order the unordered query returns them.
     */
    public ArrayList<ClassStatUnit> getStats(long date1, long date2) {
        SQLiteDatabase db;
        ArrayList<ClassStatUnit> list = new ArrayList<ClassStatUnit>();
        try {
            db = this.getWritableDatabase();
            try {
                String selectCommand = "SELECT  * FROM statUnit where date>='" + date1 + "' and date<='" + date2 + "'";
                Cursor cursor = db.rawQuery(selectCommand, null);
                if (cursor.moveToFirst()) {
                    do {
                        // The constructor is called with sID, value and date in that order
                        // throughout this class; the value is read with getFloat.
                        ClassStatUnit e = new ClassStatUnit(cursor.getLong(3), cursor.getFloat(1), cursor.getLong(2));
                        e.ID = cursor.getInt(0);
                        if (e.date > 0) list.add(e);

                    } while (cursor.moveToNext());
                }
                cursor.close();
                db.close();
            } catch (SQLException sQLException) {

            }
        } catch (Exception exception) {

        }
        return list;
    }

    /**
     * Returns the in-range rows [date1, date2], plus at most one row from before date1, which is
     * inserted at index 0, and at most one row from after date2, which is appended at the end.
     */
    public ArrayList<ClassStatUnit> getStats_PreviousNextVer5(long date1, long date2) {
        ArrayList<ClassStatUnit> list = new ArrayList<>();
        SQLiteDatabase db;
        try {
            db = this.getWritableDatabase();
        } catch (Exception exception) {
            return list;
        }

        String selectCommand = "SELECT  * FROM statUnit where date>='" + date1 + "' and date<='" + date2 + "'";
        try {
            Cursor cursor = db.rawQuery(selectCommand, null);
            if (cursor.moveToFirst()) {
                do {
                    ClassStatUnit e = new ClassStatUnit(cursor.getLong(3), cursor.getFloat(1), cursor.getLong(2));
                    e.ID = cursor.getInt(0);
                    if (e.date > 0) list.add(e);

                } while (cursor.moveToNext());
            }
            cursor.close();
            // Among rows dated before date1, ORDER BY ID DESC LIMIT 1 takes the one inserted most
            // recently, not necessarily the one with the latest date.
            cursor = db.rawQuery("SELECT  * FROM statUnit where date<'" + date1 + "' order by ID DESC LIMIT 1", null);
            if (cursor.moveToFirst()) {
                ClassStatUnit e = new ClassStatUnit(cursor.getLong(3), cursor.getFloat(1), cursor.getLong(2));
                e.ID = cursor.getInt(0);
                list.add(0, e);
            }
            cursor.close();

            // No ordering is given, so the appended row is simply the first row the query returns
            // with a date after date2.
            cursor = db.rawQuery("SELECT  * FROM statUnit where date>'" + date2 + "'", null);
            if (cursor.moveToFirst()) {
                ClassStatUnit e = new ClassStatUnit(cursor.getLong(3), cursor.getFloat(1), cursor.getLong(2));
                e.ID = cursor.getInt(0);
                list.add(e);
            }
            cursor.close();
            db.close();
        } catch (SQLException sQLException) {
        } catch (Exception exception) {
        }
        return list;
    }


    /**
     * Date of the first row the unordered query returns, or 0 for an empty table or any error.
     */
    public long getFirstDate() {
        long result = 0;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            try {
                String selectCommand = "SELECT  * FROM statUnit";
                Cursor cursor = db.rawQuery(selectCommand, null);
                if (cursor.moveToFirst()) {
                    result = cursor.getLong(2);
                }
                if (cursor != null)
                    cursor.close();
                db.close();
            } catch (SQLException sQLException) {
            }
        } catch (Exception exception) {
        }
        return result;
    }

    /**
     * Date of the last row the unordered query returns, or 0 for an empty table or any error.
     */
    public long getLastDate() {
        long result = 0;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            try {
                String selectCommand = "SELECT  * FROM statUnit";
                Cursor cursor = db.rawQuery(selectCommand, null);
                if (cursor.moveToLast()) {
                    result = cursor.getLong(2);
                }
                if (cursor != null)
                    cursor.close();
                db.close();
            } catch (SQLException sQLException) {
            }
        } catch (Exception exception) {
        }
        return result;
    }


    /**
     * Dismisses any dialog left from an earlier call, shows an indeterminate "Saving values..."
     * dialog and starts the insert task. It returns before the rows are written.
     */
    public void addListValues(ArrayList<ClassStatUnit> list) {
        if (progress != null) progress.dismiss();
        progress = ProgressDialog.show(ActivityMain.appContext, "Saving values...",
                ActivityMain.appContext.getResources().getString(R.string.public_please_wait), true);
        new ClassDatabaseStat.HttpRequestAsyncTaskInportListData(list).execute();
    }

    /**
     * The constructor runs on the calling thread and opens a separate read-write connection to the
     * helper's database file. Calling getWritableDatabase first makes sure the file and table
     * exist before openDatabase is used. The inserts then run in doInBackground, and the
     * connection is closed in onPostExecute or onCancelled.
     */
    class HttpRequestAsyncTaskInportListData extends AsyncTask<Void, Void, Void> {
        ArrayList<ClassStatUnit> oldList;
        ArrayList<ClassStatUnit> unitsList;
        SQLiteDatabase db;
        ContentValues cv2;

        public HttpRequestAsyncTaskInportListData(ArrayList<ClassStatUnit> stats) {
            getWritableDatabase();
            db = SQLiteDatabase.openDatabase(context.getDatabasePath(getDatabaseName()).getPath(), null, SQLiteDatabase.OPEN_READWRITE);
            cv2 = new ContentValues();
            unitsList = stats;
        }

        @Override
        protected void onPreExecute() {

            if (oldList != null) oldList.clear();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Each unit goes in as its own insert on the task's connection, reusing one
            // ContentValues object, and insert results are not checked.
            for (int i = 0; i < unitsList.size(); i++) {
                ClassStatUnit unit = unitsList.get(i);
                cv2.put("value", unit.value);
                cv2.put("date", unit.date);
                cv2.put("sID", unit.sID);
                db.insert("statUnit", null, cv2);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void avoid) {
            try {
                db.close();
            } catch (Exception e) {
            }
            // This runs on the UI thread after all inserts, so the dialog stays up for the whole
            // import.
            if (progress != null)
                progress.dismiss();
        }


        @Override
        protected void onCancelled() {
            super.onCancelled();
            if (progress != null)
                progress.dismiss();
            try {
                db.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Keeps only rows with date1 <= date <= date2. The database is opened outside the try, so a
     * failure to open reaches the caller.
     */
    public void deleteOutRange(long date1, long date2) {
        String deleteObsolete1 = "DELETE FROM statUnit where date<'" + date1 + "'";
        String deleteObsolete2 = "DELETE FROM statUnit where date>'" + date2 + "'";
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            db.execSQL(deleteObsolete1);
            db.execSQL(deleteObsolete2);
        } catch (Exception e) {
        }
        db.close();
    }


    /**
     * Same neighbour logic as getStats_PreviousNextVer5, and it also writes the in-range minimum
     * and maximum into minMax. If no row is in range, minMax is left unchanged. This method has no
     * exception handling, so query errors reach the caller.
     */
    public ArrayList<ClassStatUnit> getStats_PreviousNext_(long date1, long date2, ClassMinMax minMax) {
        ArrayList<ClassStatUnit> list = new ArrayList<ClassStatUnit>();
        SQLiteDatabase db = this.getReadableDatabase();

        String selectCommand = "SELECT  * FROM statUnit where date>='" + date1 + "' and date<='" + date2 + "'";
        Cursor cursor = db.rawQuery(selectCommand, null);
        if (cursor.moveToFirst()) {
            double value = cursor.getDouble(1);
            // Seeding both bounds with the first value lets the else-if work: with values 5, 3, 8,
            // the bounds start at min=max=5, then 3 lowers min and 8 raises max.
            minMax.max = minMax.min = value;
            do {
                value = cursor.getDouble(1);
                ClassStatUnit e = new ClassStatUnit(cursor.getLong(3), value, cursor.getLong(2));
                e.ID = cursor.getInt(0);
                list.add(e);


                if (value < minMax.min) minMax.min = value;
                else if (value > minMax.max) minMax.max = value;
            } while (cursor.moveToNext());
        }
        cursor.close();

        // The preceding row is the last one the unordered query returns among rows dated before
        // date1.
        cursor = db.rawQuery("SELECT  * FROM statUnit where date<'" + date1 + "'", null);
        if (cursor.moveToLast()) {
            ClassStatUnit e = new ClassStatUnit(cursor.getLong(3), cursor.getDouble(1), cursor.getLong(2));
            e.ID = cursor.getInt(0);
            list.add(0, e);
        }
        cursor.close();


        cursor = db.rawQuery("SELECT  * FROM statUnit where date>'" + date2 + "'", null);
        if (cursor.moveToFirst()) {
            ClassStatUnit e = new ClassStatUnit(cursor.getLong(3), cursor.getDouble(1), cursor.getLong(2));
            e.ID = cursor.getInt(0);
            list.add(e);
        }
        cursor.close();
        db.close();

        return list;
    }

    /**
     * Counts rows by loading a full cursor over the table; an empty table gives 0.
     */
    public long getValuesCount() {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT  * FROM statUnit", null);
        long result = cursor.getCount();
        cursor.close();
        db.close();
        return result;
    }

    // operator 1: value<=value1, 2: value<value1, 3: value>=value1, 4: value>value1,
    // 5: value between value1 and value2, 6: value outside value1..value2
    public ArrayList<ClassStatUnit> getPartOfStatsWithFilter(long date1, long date2, int operator, double value1, double value2) {

        ArrayList<ClassStatUnit> list = new ArrayList<ClassStatUnit>();
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            String resultCommand = "SELECT  * FROM statUnit where date>='" + date1 + "' and date<='" + date2 + "' ORDER BY date DESC";
            switch (operator) {
                case 0:
                    break;
                case 1:
                    resultCommand = "SELECT  * FROM statUnit where date>='" + date1 + "' and date<'" + date2 + "' and value<='" + value1 + "' ORDER BY date DESC";
                    break;
                case 2:
                    resultCommand = "SELECT  * FROM statUnit where date>='" + date1 + "' and date<'" + date2 + "' and value<'" + value1 + "' ORDER BY date DESC";
                    break;
                case 3:
                    resultCommand = "SELECT  * FROM statUnit where date>='" + date1 + "' and date<'" + date2 + "' and value>='" + value1 + "' ORDER BY date DESC";
                    break;
                case 4:
                    resultCommand = "SELECT  * FROM statUnit where date>='" + date1 + "' and date<'" + date2 + "' and value>'" + value1 + "' ORDER BY date DESC";
                    break;
                case 5:
                    resultCommand = "SELECT  * FROM statUnit where date>='" + date1 + "' and date<'" + date2 + "' and value>='" + value1 + "' and value<='" + value2 + "' ORDER BY date DESC";
                    break;
                case 6:
                    // The parentheses keep the OR inside the date range; without them, rows
                    // outside the range with value > value2 would match.
                    resultCommand = "SELECT  * FROM statUnit where date>='" + date1 + "' and date<'" + date2 + "' and (value<'" + value1 + "' or value>'" + value2 + "') ORDER BY date DESC";
                    break;
            }

            Cursor cursor = db.rawQuery(resultCommand, null);

            // The transaction is opened after the query and wraps only the cursor reading;
            // setTransactionSuccessful and endTransaction close it before the database is closed.
            db.beginTransaction();

            if (cursor.moveToFirst()) {
                do {
                    ClassStatUnit e = new ClassStatUnit(cursor.getLong(3), cursor.getDouble(1), cursor.getLong(2));
                    e.ID = cursor.getInt(0);
                    list.add(e);
                } while (cursor.moveToNext());
            }
            cursor.close();

            db.setTransactionSuccessful();
            db.endTransaction();
            db.close();
        } catch (Exception e) {
        }
        return list;
    }

    /**
     * Returns at most limit rows across all dates, newest first, with the same operator codes as
     * getPartOfStatsWithFilter. No date clause is used, so case 6 needs no parentheses around its
     * OR.
     */
    public ArrayList<ClassStatUnit> getStatsWithLimit(int limit, int operator, double value1, double value2) {

        ArrayList<ClassStatUnit> list = new ArrayList<ClassStatUnit>();
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            String resultCommand = "SELECT  * FROM statUnit ORDER BY date DESC LIMIT'" + limit + "'";
            switch (operator) {
                case 0:
                    break;
                case 1:
                    resultCommand = "SELECT  * FROM statUnit where value<='" + value1 + "' ORDER BY date DESC LIMIT'" + limit + "'";
                    break;
                case 2:
                    resultCommand = "SELECT  * FROM statUnit where value<'" + value1 + "' ORDER BY date DESC LIMIT'" + limit + "'";
                    break;
                case 3:
                    resultCommand = "SELECT  * FROM statUnit where value>='" + value1 + "' ORDER BY date DESC LIMIT'" + limit + "'";
                    break;
                case 4:
                    resultCommand = "SELECT  * FROM statUnit where value>'" + value1 + "' ORDER BY date DESC LIMIT'" + limit + "'";
                    break;
                case 5:
                    resultCommand = "SELECT  * FROM statUnit where value>='" + value1 + "' and value<='" + value2 + "' ORDER BY date DESC LIMIT'" + limit + "'";
                    break;
                case 6:
                    resultCommand = "SELECT  * FROM statUnit where value<'" + value1 + "' or value>'" + value2 + "' ORDER BY date DESC LIMIT'" + limit + "'";
                    break;
            }

            Cursor cursor = db.rawQuery(resultCommand, null);

            db.beginTransaction();

            if (cursor.moveToFirst()) {
                do {
                    ClassStatUnit e = new ClassStatUnit(cursor.getLong(3), cursor.getDouble(1), cursor.getLong(2));
                    e.ID = cursor.getInt(0);
                    list.add(e);
                } while (cursor.moveToNext());
            }
            cursor.close();

            db.setTransactionSuccessful();
            db.endTransaction();
            db.close();
        } catch (Exception e) {
        }
        return list;
    }

    /**
     * Changes only the value column of the row whose ID matches. It returns the number of rows
     * updated, which is 0 or 1 because ID is the primary key, and 0 on error.
     */
    public long updateStatUnit(ClassStatUnit unit) {
        long result = 0;
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            try {
                ContentValues values = new ContentValues();
                values.put("value", unit.value);
                result = db.update("statUnit", values, "ID = ?", new String[]{String.valueOf(unit.ID)});
            } catch (Exception e) {
            }
            db.close();
        } catch (Exception e) {
        }
        return result;
    }

    // deletes the given units in batches of 100 IDs
    public void deleteListValuesPart(ArrayList<ClassStatUnit> list) {
        if (list == null) return;
        if (list.size() == 0) return;

        SQLiteDatabase db;
        try {
            db = this.getWritableDatabase();
        } catch (Exception e) {
            return;
        }
        // The buffer is a fixed 100 slots. The final short batch leaves trailing nulls, which join
        // as the word null, and ID IN (..., null) matches no row. For example, 250 units run as
        // batches of 100, 100 and 50, and the last batch carries 50 nulls.
        String[] itemIDs = new String[100];
        int count = 0;
        int batchCounter = 0;

        while (count < list.size()) {
            itemIDs[batchCounter] = list.get(count).ID + "";
            batchCounter++;
            count++;
            // A batch is flushed when it is full or when the last unit has been copied. Each batch
            // runs in its own transaction, so a failing batch shows a toast and the later batches
            // still run.
            if (batchCounter == 100 || count == list.size()) {
                String ids = TextUtils.join(", ", itemIDs);
                try {
                    db.beginTransaction();
                    db.execSQL(String.format("DELETE FROM statUnit WHERE ID IN (%s);", ids));
                    db.setTransactionSuccessful();
                    db.endTransaction();
                } catch (SQLException e) {
                    PublicVoids.showToast(ActivityMain.appContext, e.getMessage());
                } catch (Exception e) {
                    PublicVoids.showToast(ActivityMain.appContext, e.getMessage());
                }
                itemIDs = new String[100];
                batchCounter = 0;
            }
        }
        db.close();
    }

    /**
     * Returns -1 for null, 0 for an empty list or a failed open, and otherwise the number of rows
     * inserted.
     */
    public int insertStatUnitList(ArrayList<ClassStatUnit> list) {
        if (list == null) return -1;
        if (list.size() == 0) return 0;

        SQLiteDatabase db;
        try {
            db = this.getWritableDatabase();
        } catch (Exception e) {
            return 0;
        }
        Cursor cursor = null;
        long lastDate = 0;
        try {
            cursor = db.rawQuery("SELECT  * FROM statUnit", null);
            if (cursor.moveToLast()) {
                // Read once before the loop, so list entries are compared only with the stored
                // last date, never with each other. With a stored date of 1000 and list dates 900,
                // 1100 and 1050, the last two are inserted and 2 is returned.
                lastDate = cursor.getLong(2);
            }
        } catch (Exception e) {
        }

        int count=0;
        try {
            if (cursor != null) cursor.close();

            // All inserts share one transaction, and null entries in the list are skipped.
            db.beginTransaction();
            ContentValues cv = new ContentValues();
            for (int i = 0; i < list.size(); i++) {
                ClassStatUnit stat = list.get(i);
                if (stat != null) {
                    if (stat.date > lastDate) {
                        cv.put("value", stat.value);
                        cv.put("date", stat.date);
                        cv.put("sID", stat.sID);
                        long c = db.insert("statUnit", null, cv);
                        if (c > 0) count++;
                    }
                }
            }
            db.setTransactionSuccessful();
            db.endTransaction();
            db.close();
        } catch (Exception e) {
        }
        return count;
    }

    // averageMode: 0 = no averaging, 1..8 = 10m, 15m, 20m, 30m, 1h, 4h, 12h, 24h periods
    public ArrayList<ClassStatUnit> createAverageListVer5(int averageMode, long date1, long date2) {
        // Widens [date1, date2] to bucket boundaries: the start is floored to its bucket, and the
        // end is floored and then pushed to the end of the following bucket. In mode 1, a start of
        // 12:37:20 becomes 12:30:00.000, and an end of 12:37:20 becomes 12:30:59.999 and then,
        // plus 19 minutes, 12:49:59.999.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(date1);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);


        Calendar calendar_d2 = Calendar.getInstance();
        calendar_d2.setTimeInMillis(date2);
        calendar_d2.set(Calendar.SECOND, 59);
        calendar_d2.set(Calendar.MILLISECOND, 999);


        switch (averageMode) {
            case 1:
                calendar.set(Calendar.MINUTE, calendar.get(Calendar.MINUTE) / 10 * 10);
                calendar_d2.set(Calendar.MINUTE, calendar_d2.get(Calendar.MINUTE) / 10 * 10);
                calendar_d2.add(Calendar.MINUTE, 9 + 10);
                break;
            case 2:
                calendar.set(Calendar.MINUTE, calendar.get(Calendar.MINUTE) / 15 * 15);
                calendar_d2.set(Calendar.MINUTE, calendar_d2.get(Calendar.MINUTE) / 15 * 15);
                calendar_d2.add(Calendar.MINUTE, 14 + 15);
                break;
            case 3:
                calendar.set(Calendar.MINUTE, calendar.get(Calendar.MINUTE) / 20 * 20);
                calendar_d2.set(Calendar.MINUTE, calendar_d2.get(Calendar.MINUTE) / 20 * 20);
                calendar_d2.add(Calendar.MINUTE, 19 + 20);
                break;
            case 4:
                calendar.set(Calendar.MINUTE, calendar.get(Calendar.MINUTE) / 30 * 30);
                calendar_d2.set(Calendar.MINUTE, calendar_d2.get(Calendar.MINUTE) / 30 * 30);
                calendar_d2.add(Calendar.MINUTE, 29 + 30);
                break;
            case 5:
                calendar.set(Calendar.MINUTE, 0);
                calendar_d2.set(Calendar.MINUTE, 59);

                // Mode 5 takes the end to hh:59:59.999 and then adds one hour, so the next full
                // hour is included.
                calendar_d2.add(Calendar.HOUR_OF_DAY, 1);
                break;
            case 6:
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.HOUR_OF_DAY, calendar.get(Calendar.HOUR_OF_DAY) / 4 * 4);

                calendar_d2.set(Calendar.MINUTE, 59);
                calendar_d2.set(Calendar.HOUR_OF_DAY, calendar_d2.get(Calendar.HOUR_OF_DAY) / 4 * 4);
                calendar_d2.add(Calendar.HOUR_OF_DAY, 3 + 4);
                break;
            case 7:
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.HOUR_OF_DAY, calendar.get(Calendar.HOUR_OF_DAY) / 12 * 12);

                calendar_d2.set(Calendar.MINUTE, 59);
                calendar_d2.set(Calendar.HOUR_OF_DAY, calendar_d2.get(Calendar.HOUR_OF_DAY) / 12 * 12);
                calendar_d2.add(Calendar.HOUR_OF_DAY, 11 + 12);
                break;
            case 8:
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.HOUR_OF_DAY, calendar.get(Calendar.HOUR_OF_DAY) / 24 * 24);

                calendar_d2.set(Calendar.MINUTE, 59);
                calendar_d2.set(Calendar.HOUR_OF_DAY, 23);
                // Mode 8 takes the end to 23:59:59.999 of the end day and then adds one day.
                calendar_d2.add(Calendar.DATE, 1);
                break;

        }
        // With mode 0 the raw rows are returned, only widened to whole minutes. Modes 1 to 8 are
        // the ones with a bucket width in the switch below.
        ArrayList<ClassStatUnit> listTemp = getStats(calendar.getTimeInMillis(), calendar_d2.getTimeInMillis());
        if (averageMode == 0) return listTemp;
        ArrayList<ClassStatUnit> listWithoutGaps = new ArrayList<>();
        long limit = 0;
        switch (averageMode) {
            case 1:
                limit = 10;
                limit *= MINUTE_IN_MILLS;
                break;
            case 2:
                limit = 15;
                limit *= MINUTE_IN_MILLS;
                break;
            case 3:
                limit = 20;
                limit *= MINUTE_IN_MILLS;
                break;
            case 4:
                limit = 30;
                limit *= MINUTE_IN_MILLS;
                break;
            case 5:
                limit = HOUR_IN_MILLS;
                break;
            case 6:
                limit = 4;
                limit *= HOUR_IN_MILLS;
                break;
            case 7:
                limit = 12;
                limit *= HOUR_IN_MILLS;
                break;
            case 8:
                limit = 24;
                limit *= HOUR_IN_MILLS;
                break;
        }


        if (averageMode < 6) {
            for (int count = 0; count < listTemp.size(); count++) {
                ClassStatUnit tempItem = listTemp.get(count);
                // Modes 1 to 5 floor the epoch milliseconds to a multiple of the width; for
                // example, 1,000,000 ms with a 600,000 ms width gives 600,000.
                tempItem.date = tempItem.date / limit * limit;
            }
        } else {
            // Modes 6 to 8 floor the local calendar hour to a multiple of 4, 12 or 24 and zero the
            // smaller fields; with hour 14 in mode 6, 14 / 4 * 4 gives 12:00.
            for (int count = 0; count < listTemp.size(); count++) {
                ClassStatUnit tempItem = listTemp.get(count);
                calendar.setTimeInMillis(tempItem.date);
                long tempLimit = limit / HOUR_IN_MILLS;
                calendar.set(Calendar.HOUR_OF_DAY, (int) (calendar.get(Calendar.HOUR_OF_DAY) / tempLimit) * (int) tempLimit);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MILLISECOND, 0);
                tempItem.date = calendar.getTimeInMillis();
            }
        }

        // average consecutive units that share the same rounded date
        long tempDate = 0;
        // Only adjacent items are merged, so a bucket appears once only if its rows are adjacent
        // in getStats' order. Rounded dates A, A, B with values 2, 4, 7 produce (A, 3) and (B, 7),
        // and each new unit gets sID 1.
        int tempCount = 1;
        ClassStatUnit tempItem = null;
        for (int count = 0; count < listTemp.size(); count++) {
            ClassStatUnit item = listTemp.get(count);
            if (item.date != tempDate) {
                if (tempItem != null) {
                    tempItem.value /= tempCount;
                    listWithoutGaps.add(tempItem);
                }
                tempItem = new ClassStatUnit(1, item.value, item.date);
                tempDate = tempItem.date;
                tempCount = 1;
            } else {
                tempCount++;
                tempItem.value += item.value;
            }
        }
        // Flushes the last open group, which the loop itself never adds.
        if (tempItem != null) {
            tempItem.value /= tempCount;
            listWithoutGaps.add(tempItem);
        }


        // Only logs each bucket's formatted date and does not change the result.
        for (int count = 0; count < listWithoutGaps.size(); count++) {
            ClassStatUnit tempItem_ = listWithoutGaps.get(count);
            ClassStatUnit tempItem_D = listWithoutGaps.get(count);
            Log.e("devuser", "===" + count + "    " + dateFormat.format(tempItem_D.date));
        }


        // The returned list holds new ClassStatUnit objects, so clearing listTemp does not affect
        // it.
        listTemp.clear();
        return listWithoutGaps;
    }


}
