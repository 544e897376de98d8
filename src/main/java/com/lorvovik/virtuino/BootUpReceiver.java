/*
 * Launches ActivityMain when a broadcast arrives, but only if a start-up flag saved with
 * saveStartUpState equals 1. Both helpers use the same key "startUp" in the private "CommonPrefs"
 * preferences.
 */
package com.lorvovik.virtuino;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class BootUpReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if(loadStartUpStatus(context)==1){
            Intent i = new Intent(context, ActivityMain.class);
            // A broadcast receiver has no activity task, so Android requires this flag to start an
            // activity from here.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
        }
    }
    public static void saveStartUpState(Context context,int state) {
        SharedPreferences appPreferences = context.getSharedPreferences("CommonPrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = appPreferences.edit();
        prefsEditor.putInt("startUp",state);
        // commit writes synchronously, so the value is on disk before the method returns.
        prefsEditor.commit();
    }
    public static int loadStartUpStatus(Context context) {
        SharedPreferences appPreferences = context.getSharedPreferences("CommonPrefs", Context.MODE_PRIVATE);
        // Returns 0 when nothing was saved, so the activity is not launched.
        return appPreferences.getInt("startUp",0);
    }
}
