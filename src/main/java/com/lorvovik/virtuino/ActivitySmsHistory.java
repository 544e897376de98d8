/*
 * Lists the SMS records stored in the shared database, newest first, and lets the user delete them
 * all. The list is rebuilt by set_items_to_list on create and again on every resume. The clear
 * icon opens a yes/no dialog. Only the yes button deletes every record and rebuilds the list
 * before closing the dialog.
 */
package com.lorvovik.virtuino;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Activity for sms history
 *
 */

public class ActivitySmsHistory extends Activity {
    /**
     * Static reference to the most recently created instance, assigned in onCreate and replaced by
     * each new one.
     */
    public static Context context;
    Resources res;
    ListView LV_sms;
    ClassDatabase controller = null;
    ListAdapter_SMS sms_Adapter=null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTitle("");
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sms_history);

        res=getResources();
        // Reuses ActivityMain's database object, so ActivityMain.controller must already be set
        // before this screen opens.
        controller = ActivityMain.controller;
        context=this;

        ((ImageView) findViewById(R.id.IV_clear_sms)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { deleteAllSMS();}
        });


        LV_sms=(ListView)findViewById(R.id.LV_smsList);

        set_items_to_list();
    }



    @Override
    public void onResume()
    {
        // Rebuilding on each resume picks up records stored while the screen was in the
        // background. Because onCreate also builds the list, the first display builds it twice.
        set_items_to_list();
        super.onResume();
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        ClassLocale.initLanguage(this);

    }

    public void set_items_to_list() {

        // The old adapter is detached, then replaced by a new one over a freshly fetched and
        // sorted list.
        LV_sms.setAdapter(null);
        ArrayList<ClassSMS> myList=controller.getAllSMS(-1);
        Collections.sort(myList, SMS_Comparator); // sort using the Comparator
        sms_Adapter = new ListAdapter_SMS( this,  myList);
        LV_sms.setAdapter(sms_Adapter);
        LV_sms.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3)
            {

            }
        });
    }
    public void deleteAllSMS()
    {
        // With an empty list, no confirmation dialog is shown.
        if (LV_sms.getCount()<=0)return;
        final Dialog dialog_yes_no = new Dialog(this);
        dialog_yes_no.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog_yes_no.setContentView(R.layout.dialog_info_yes_no);
        ((TextView) dialog_yes_no.findViewById(R.id.body))
                .setText(getResources().getString(R.string.fragment_sms_delete_all_intro));
        TextView BT_delete=(TextView) dialog_yes_no.findViewById(R.id.TV_YES);
        TextView BT_cancel=(TextView) dialog_yes_no.findViewById(R.id.TV_NO);
        BT_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The records are deleted first and the list is then rebuilt from the database, so
                // the empty state is shown before the dialog closes.
                controller.deleteAllSMS();
                set_items_to_list();
                dialog_yes_no.dismiss();
            }
        });
        BT_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog_yes_no.dismiss();

            }
        });
        dialog_yes_no.show();
    }

    /**
     * Newest date first. Equal dates compare as 0.
     */
    public static Comparator<ClassSMS> SMS_Comparator = new Comparator<ClassSMS>() { // sort from new to old
        // For example, dates 5 and 9: compare(5, 9) returns 1, so the record dated 9 sorts ahead
        // of the one dated 5.
        public int compare(ClassSMS s1, ClassSMS s2) {
            if (s1.date<s2.date) return 1;
            if (s1.date>s2.date) return -1;
            return 0;
        }
    };



}
