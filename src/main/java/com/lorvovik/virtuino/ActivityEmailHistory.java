/*
 * Shows the email messages stored in ClassDatabase in a list and lets the user delete them all
 * after a yes/no dialog. set_items_to_list reloads and sorts the full set from the database each
 * time it runs. It runs in onCreate, in onResume and after a deletion, so the list matches the
 * stored data after each of these.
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

public class ActivityEmailHistory extends Activity {

    ClassDatabase controller =null;
    ListView LV_sms;
    /**
     * Set to the most recently created instance in onCreate and shared statically.
     */
    public static Context context;
    Resources res;
    // newest messages first
    public static Comparator<ClassEmailInfo> Email_Comparator = new Comparator<ClassEmailInfo>() {
        @Override
        public int compare(ClassEmailInfo e1, ClassEmailInfo e2) {
           // Returns 1 when e1 is older, -1 when it is newer and 0 on equal dates; for dates 5 and
           // 9, compare(5, 9) is 1, so the entry dated 9 sorts first.
           return (e1.date < e2.date)?1:((e1.date > e2.date)?-1:0);
      }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);


        setContentView(R.layout.activity_email_history);
        res=getResources();
        controller = new ClassDatabase(this);
        context=this;

        ImageView IV_clear_sms=(ImageView) findViewById(R.id.IV_clear_sms);
        IV_clear_sms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              deleteAllEmail();

            }
        });

        LV_sms=(ListView) findViewById(R.id.LV_smsList);

        set_items_to_list();


        ImageView IV_back=(ImageView) findViewById(R.id.IV_back);
        IV_back.setOnTouchListener(PublicVoids.imageViewTouchListener);
        IV_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityEmailHistory.this.finish();
            }});



    }


    @Override
    public void onResume(){
        // Rebuilds the list each time the activity returns to the foreground, so changes saved to
        // the database in the meantime appear.
        set_items_to_list();
        super.onResume();
    }

    public void set_items_to_list(){
        // Detaching the old adapter first means each reload replaces the list contents rather than
        // adding to them.
        LV_sms.setAdapter(null);
        // The fetched list is sorted in place before the adapter receives it.
        ArrayList<ClassEmailInfo> items= controller.getAllEmailMessages(-1);
        Collections.sort(items, Email_Comparator);

            ListAdapterEmail adapter = new ListAdapterEmail(this, items);

        LV_sms.setAdapter(adapter);
        LV_sms.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
            }
        });
    }


    public void deleteAllEmail(){
        // With an empty list no dialog opens, so the clear icon does nothing.
        if(LV_sms.getCount()>0){
            final Dialog dialog_yes_no=new Dialog(this);
            dialog_yes_no.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog_yes_no.setContentView(R.layout.dialog_info_yes_no);

            TextView TV_body=(TextView) dialog_yes_no.findViewById(R.id.body);
            TV_body.setText(getResources().getString(R.string.fragment_sms_delete_all_intro));

            TextView TV_yes=(TextView) dialog_yes_no.findViewById(R.id.TV_YES);
            TextView TV_no=(TextView) dialog_yes_no.findViewById(R.id.TV_NO);
            TV_yes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Deletes from the database first and then reloads, so the empty list shows
                    // before the dialog closes.
                    controller.deleteAllEmailMessages();
                    set_items_to_list();

                    dialog_yes_no.dismiss();
                }
            });
            TV_no.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog_yes_no.dismiss();
                }
            });
            dialog_yes_no.show();
        }



    }





    //////////////////// on configuration change ///////////
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        ClassLocale.initLanguage(this);
    }
}
