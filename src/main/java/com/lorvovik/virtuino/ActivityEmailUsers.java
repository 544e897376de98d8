/*
 * Lists the email recipients stored in ClassDatabase and edits them through a dialog. The add icon
 * opens the dialog blank, and tapping a row opens it filled from the stored entry. On OK a valid
 * address is inserted or updated, depending on whether the dialog was opened for an existing ID.
 * The list is then reloaded, and the main activity reloads its recipients if it is the current app
 * context.
 */
package com.lorvovik.virtuino;

import android.app.Dialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

public class ActivityEmailUsers extends ListActivity {

    String the_idx;
    ClassDatabase controller = null;
    Resources res;
    Context context;


    /**
     * Rebuilds the list from the database; with no users the adapter stays null and no click
     * listener is set.
     */
    public void set_items_to_list(){


        ListView LV=getListView();
        LV.setAdapter(null);

        ArrayList<ClassEmailUser> users = controller.getAllEmailUsers(-1);

        if(users.size()>0) {
            ListAdapter_email_users adapter = new ListAdapter_email_users(this, users);

            if (users.size() != 0) {
                LV.setAdapter(adapter);
                LV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Each row opens the edit dialog for that user's stored ID.
                        ClassEmailUser entry = (ClassEmailUser) getListView().getItemAtPosition(position);
                        showDialogEmailUser( entry.ID);
                    }});
            }
        }


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("");
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_people);
        controller = new ClassDatabase(this);
        res=getResources();
        context=getApplicationContext();

        TextView TV_listTitle=(TextView) findViewById(R.id.TV_listTitle);
        TextView TV_windowTitle=(TextView)  findViewById(R.id.TV_windowTitle);
        TV_windowTitle.setText(res.getString(R.string.email_recipients));
        TV_listTitle.setText(res.getString(R.string.email_recipients_list_title));
        ImageView IV_add = (ImageView) findViewById(R.id.imageView1);
        IV_add.setOnTouchListener(PublicVoids.imageViewTouchListener);
        IV_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // -1 opens the dialog for a new recipient.
                showDialogEmailUser( -1);
            }});
        set_items_to_list();
    }

    //////////////////// on configuration change ///////////
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        ClassLocale.initLanguage(this);
    }

    public void showAddForm(){
        showDialogEmailUser(-1);
    }



    public void showEditForm(int id){
    }

    /**
     * Opens the add or edit form for idx. Only an idx above 0 loads an existing user, so 0 and -1
     * both start a blank entry with receive and send checked. The same test chooses update or
     * insert on OK, and the saved entry carries idx as its ID. An invalid email shows a centred
     * toast and keeps the dialog open.
     */
    public void showDialogEmailUser(int idx) {



        ClassEmailUser eu=new ClassEmailUser(-1,"","",1,1);
        if(idx>0)eu=this.controller.getOneEmailUser(idx);


        final Dialog dialog=new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_email_user_form);
        // Touching outside the dialog does not dismiss it, and the keyboard starts hidden until a
        // field is tapped.
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        final EditText ET_phoneNumber=(EditText) dialog.findViewById(R.id.ET_phoneNumber);
        final EditText ET_name=(EditText) dialog.findViewById(R.id.ET_name);
        final CheckBox CB_receive=(CheckBox) dialog.findViewById(R.id.CB_receive);
        final CheckBox CB_send=(CheckBox) dialog.findViewById(R.id.CB_send);

        ET_phoneNumber.setText(eu.email);
        ET_name.setText(eu.name);
        if(eu.receive==1)CB_receive.setChecked(true);
        else CB_receive.setChecked(false);

        if(eu.send==1) CB_send.setChecked(true);
        else CB_send.setChecked(false);

        ImageView IV_ok=(ImageView) dialog.findViewById(R.id.IV_OK);
         IV_ok.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {

                        String emailText=ET_phoneNumber.getText().toString().trim();
                        // Validation runs on the trimmed text, which is also the text that gets
                        // saved.
                        if(!PublicVoids.idValidEmail(emailText)) {
                            Toast no_found_toast = Toast.makeText(ActivityEmailUsers.this, res.getString(R.string.email_no_valid_email), Toast.LENGTH_LONG);
                            no_found_toast.setGravity(Gravity.CENTER, 0, 0);
                            no_found_toast.show();
                        }else{
                            // Each checkbox maps to 1 when checked and 0 otherwise, the same
                            // values the form reads back when it opens.
                            int receive=0;
                            if(CB_receive.isChecked())receive=1;
                            int send=0;
                            if(CB_send.isChecked())send=1;
                            String name=ET_name.getText().toString().trim();
                            ClassEmailUser eu2=new ClassEmailUser(idx,name,emailText,receive,send);
                            if(idx>0){//update
                                controller.updateEmailuser(eu2);
                            }else{//insert
                                controller.insertEmailUser(eu2);
                            }

                            set_items_to_list();
                            PublicVoids.hideKeyboard(ActivityEmailUsers.this,ET_phoneNumber);
                            dialog.dismiss();
                            // appContext may hold another kind of context; only an ActivityMain
                            // instance gets its recipient list reloaded.
                            if(ActivityMain.appContext instanceof ActivityMain){//if app is open
                                ActivityMain ac=(ActivityMain)ActivityMain.appContext;
                                ac.reloadUsersEmail();
                            }
                        }
                    }
                });


        dialog.show();
    }


}
