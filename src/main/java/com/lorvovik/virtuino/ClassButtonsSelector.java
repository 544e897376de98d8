/*
 * Lets the user pick a set of four button images (normal, pushed, disabled, on) and delivers them
 * through the ButtonCallbackInterface passed to the constructor. show() lists the presets from
 * ClassImages.securityButtons, and tapping one decodes its drawables and calls onSelect. The
 * custom icon opens a second dialog listing saved custom button files from the custom components
 * folder on external storage, whose images loadImagesAsyncTask reads in the background. From
 * there, showCustomButtonsDialog builds a new set from image files, saves it through
 * ClassDatabaseCustomButton, appends it to that open list and reports it through the same
 * callback.
 */
package com.lorvovik.virtuino;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class ClassButtonsSelector {
    /**
     * The last set composed in the creator dialog; only the save handler in
     * showCustomButtonsDialog assigns these, just before writing them and passing them to the
     * callback.
     */
    Bitmap imageNormal=null;
    Bitmap imageON=null;
    Bitmap imagePushed=null;
    Bitmap imageDisabled=null;
    /**
     * The click handlers fill these parameters from securityButtons columns 1, 2, 3 and 0, in that
     * order.
     */
    public interface ButtonCallbackInterface{
        public void onSelect(Bitmap imgNormal, Bitmap imgPushed, Bitmap imgDisabled, Bitmap imgON);
    }
    /**
     * Caches the context's Resources so the dialogs and drawable lookups below can share them.
     */
    public ClassButtonsSelector(Context _context, ClassDatabase _controller, int _ledColor, ButtonCallbackInterface back) {
        context=_context;
        controller=_controller;
        res=context.getResources();
        callBack=back;
    }
    Resources res;
    ButtonCallbackInterface callBack;
    Context context;
    ClassDatabase controller;

    /**
     * Returns as soon as the dialog is shown; the selection arrives later through callBack from
     * one of the click handlers.
     */
    void show(){
            final Dialog dialogSelect = new Dialog(context);
            dialogSelect.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogSelect.setContentView(R.layout.dialog_settings_button_images);
            ListView LV_list = (ListView) dialogSelect.findViewById(R.id.LV_list);
            ImageView IV_loadCustom = (ImageView) dialogSelect.findViewById(R.id.IV_loadCustom);
            ArrayList<ClassDefaultButtonImages> list = new ArrayList<ClassDefaultButtonImages>();
        // Each preset row gets 64x64 sampled previews decoded from the resource ids in that row;
        // full-size bitmaps are fetched only when a row is clicked.
        for(int i=0;i<ClassImages.securityButtons.length;i++){
            Bitmap img1 = PublicVoids.decodeSampledBitmapFromResource(res, ClassImages.securityButtons[i][1], 64, 64);
            Bitmap img2 = PublicVoids.decodeSampledBitmapFromResource(res, ClassImages.securityButtons[i][2], 64, 64);
            Bitmap img3 = PublicVoids.decodeSampledBitmapFromResource(res, ClassImages.securityButtons[i][1], 64, 64);
            Bitmap img4 = PublicVoids.decodeSampledBitmapFromResource(res, ClassImages.securityButtons[i][0], 64, 64);
            list.add(new ClassDefaultButtonImages(0,img1,img2,img3,img4));
        }
            ListAdapterButtonIconsDefaultNew adapterIcons = new ListAdapterButtonIconsDefaultNew(context, list);
            LV_list.setAdapter(adapterIcons);

        // arg2 is the clicked row, which equals the index into securityButtons because the list
        // was filled in that order with no filtering.
        LV_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                dialogSelect.dismiss();
                // Each drawable is cast to BitmapDrawable, so every referenced resource must be a
                // bitmap drawable or the cast throws.
                Bitmap defaultImage = ((BitmapDrawable) res.getDrawable(ClassImages.securityButtons[arg2][1])).getBitmap();
                Bitmap pushedImage = ((BitmapDrawable) res.getDrawable(ClassImages.securityButtons[arg2][2])).getBitmap();
                Bitmap disabledImage = ((BitmapDrawable) res.getDrawable(ClassImages.securityButtons[arg2][3])).getBitmap();
                Bitmap onImage = ((BitmapDrawable) res.getDrawable(ClassImages.securityButtons[arg2][0])).getBitmap();
                dialogSelect.dismiss();
                callBack.onSelect(defaultImage,pushedImage,disabledImage,onImage);
            }
        });
    IV_loadCustom.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            dialogSelect.dismiss();
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_leds_custom_list);
            TextView TV_windowTitle = (TextView) dialog.findViewById(R.id.TV_windowTitle);
            final ListView LV_listCustom = (ListView) dialog.findViewById(R.id.LV_list);
            ImageView IV_add = (ImageView) dialog.findViewById(R.id.IV_add);
            TV_windowTitle.setText(res.getString(R.string.buttons_window_title));

            // The add icon opens the creator, which appends a newly saved set straight into
            // LV_listCustom's adapter.
            IV_add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showCustomButtonsDialog(context, LV_listCustom);
                }
            });
            File folder = Environment.getExternalStorageDirectory();
            final File dir = new File(folder.getAbsolutePath() + ActivityMain.custom_components_folder);
            final ArrayList<File> filesList = new ArrayList<File>();
            // Only names ending with the custom buttons extension are collected; if the folder is
            // missing the list stays empty and the task still runs, giving an empty adapter.
            if (dir.isDirectory()) {
                File[] myFiles = dir.listFiles();
                // listFiles() can return null even for a directory, for example when read access
                // is denied, so the loop checks for null first.
                for (int i = 0; myFiles != null && i < myFiles.length; i++) {
                    File file = myFiles[i];
                    if (file.getName().endsWith(ActivityMain.custom_buttons_extention)) {
                        filesList.add(file);
                    }
                }
            }
            // Filled by the background task and read by the item click handler; list positions
            // match rows because the adapter is built from this same list.
            final ArrayList<ClassFourImages> customLedsList = new ArrayList<ClassFourImages>();
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    new loadImagesAsyncTask(customLedsList, filesList, LV_listCustom).execute();
                }
            };
            // The task starts 100 ms later on a Handler bound to the UI thread this click runs on,
            // so the dialog is shown below before loading begins.
            new Handler().postDelayed(r, 100);

            LV_listCustom.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                    dialogSelect.dismiss();
                    // The file is reopened rather than reusing the cached bitmaps, and a selection
                    // is reported only when exactly four images come back; an exception is
                    // swallowed and the custom list stays open.
                    ClassFourImages fourImages=customLedsList.get(arg2);
                    try {
                        ClassDatabaseCustomButton database = new ClassDatabaseCustomButton(context, fourImages.imagesFile.getAbsolutePath());
                        ArrayList<Bitmap> bitmaps = database.loadCustomButtonImages();
                        if (bitmaps.size() == 4) {
                            dialog.dismiss();
                            callBack.onSelect(bitmaps.get(0),bitmaps.get(1),bitmaps.get(2),bitmaps.get(3));
                        }
                    } catch (Exception e) {
                    }
                }
            });
            dialog.show();
        }
    });
            dialogSelect.show();
    }
    /**
     * The first permission check only warns and requests; the dialog still opens, and the save
     * button repeats the check and stops there if permission is still missing. LV_list's adapter
     * must be a ListAdapterButtonsIconsCustom, because saving casts it to that type.
     */
    void showCustomButtonsDialog(Context context, final ListView LV_list) {
        final Resources res=context.getResources();
        // versions 23 and above
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !PublicVoids.doesUserHaveStoragePermission(ActivityMain.appContext)) {
            PublicVoids.showToast(context, "No permission");
            PublicVoids.makePermitionRequest(context);
        }
        final Dialog dialog_images = new Dialog(context);
        dialog_images.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog_images.setContentView(R.layout.dialog_settings_button_creator);

        final EditText ET_filename = (EditText) dialog_images.findViewById(R.id.ET_filename);
        final ImageView IV_off = (ImageView) dialog_images.findViewById(R.id.IV_off);
        final ImageView IV_pushed = (ImageView) dialog_images.findViewById(R.id.IV_on);
        final ImageView IV_disabled = (ImageView) dialog_images.findViewById(R.id.IV_disabled);
        final ImageView IV_pin_on = (ImageView) dialog_images.findViewById(R.id.IV_pin_on);
        final ImageView IV_saveImage = (ImageView) dialog_images.findViewById(R.id.IV_saveImage);

        IV_saveImage.setOnTouchListener(PublicVoids.imageViewTouchListener);
        IV_saveImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // versions 23 and above
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !PublicVoids.doesUserHaveStoragePermission(ActivityMain.appContext)) {
                    PublicVoids.showToast(context, "No permission");
                    PublicVoids.makePermitionRequest(context);
                    return;
                }
                // Filename rules run in order: blank after trimming is rejected, the custom
                // buttons extension is appended when absent (so "door" becomes "door" plus the
                // extension), then the full name goes to isValidFilename.
                String filename=ET_filename.getText().toString().trim();
                if(filename.length()==0){
                    PublicVoids.showToast(context,res.getString(R.string.load_save_no_valid_filename));
                    return;
                }
                if (!filename.endsWith( ActivityMain.custom_buttons_extention)) filename+= ActivityMain.custom_buttons_extention;
                if(!PublicVoids.isValidFilename(filename)){
                    PublicVoids.showToast(context,res.getString(R.string.load_save_no_valid_filename));
                    return;
                }
                File sd=Environment.getExternalStorageDirectory();
                String filePath=sd.getPath()+ ActivityMain.custom_components_folder+ filename;
                File newFile = new File(filePath);
                // Existing files are never overwritten; the user must choose another name.
                if(newFile.exists()){
                    PublicVoids.showToast(context,res.getString(R.string.io_type_display_dlg_export_file_is_exist));
                    return;
                }

                // Only normal and pushed are required: an empty disabled slot later reuses normal
                // and an empty on slot reuses pushed, so four images are always saved.
                if(IV_off.getDrawable()==null || IV_pushed.getDrawable()==null) {
                    PublicVoids.showInfoDialog(context,res.getString(R.string.buttons_images_no_selected_images));
                    return;
                }

                imageNormal=((BitmapDrawable)IV_off.getDrawable()).getBitmap();
                imagePushed=((BitmapDrawable)IV_pushed.getDrawable()).getBitmap();
                imageDisabled=imageNormal;
                if(IV_disabled.getDrawable()!=null) imageDisabled=((BitmapDrawable)IV_disabled.getDrawable()).getBitmap();
                imageON=imagePushed;
                if(IV_pin_on.getDrawable()!=null) imageON=((BitmapDrawable)IV_pin_on.getDrawable()).getBitmap();


                // Writability is tested on the storage root, and the components folder is created
                // on the first save.
                if(sd.canWrite()) {
                    File icons_Folder = new File(sd.getAbsolutePath()+ ActivityMain.custom_components_folder);
                    if (!icons_Folder.exists()) {
                        icons_Folder.mkdirs();
                        PublicVoids.showToast(context, "Folder created");
                    }
                    // Insert order is normal, pushed, disabled, on, matching how
                    // loadCustomButtonImages results are read back as indices 0 to 3 elsewhere.
                    ClassDatabaseCustomButton databaseCustomLed=new ClassDatabaseCustomButton(context,filePath);
                    databaseCustomLed.insertImage(imageNormal);
                    databaseCustomLed.insertImage(imagePushed);
                    databaseCustomLed.insertImage(imageDisabled);
                    databaseCustomLed.insertImage(imageON);


                    // The new set is appended to the open custom list in memory and the adapter
                    // refreshed, so it appears without rescanning the folder; the creator then
                    // closes and the set is reported as the selection.
                    ListAdapterButtonsIconsCustom adapter = (ListAdapterButtonsIconsCustom) LV_list.getAdapter();
                    adapter.listData.add(new ClassFourImages(new File(filePath),imageNormal,imagePushed,imageDisabled,imageON));
                    PublicVoids.showToast(context, "New Button created");
                    adapter.notifyDataSetChanged();
                    dialog_images.dismiss();
                    callBack.onSelect(imageNormal,imagePushed,imageDisabled,imageON);
                }
                else{
                    PublicVoids.showInfoDialog(context,res.getString(R.string.buttons_images_save_error));
                }



            }
        });


        // One listener serves all four slots: v is the slot that was tapped, and the chosen file's
        // bitmap goes into that same ImageView.
        View.OnClickListener click=new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                final Dialog dialogSelectImage = new Dialog(context);
                dialogSelectImage.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialogSelectImage.setContentView(R.layout.dialog_image_load);
                final TextView TV_folder = (TextView) dialogSelectImage.findViewById(R.id.TV_folder);
                TextView TV_folder_info = (TextView) dialogSelectImage.findViewById(R.id.TV_folder_info);
                TV_folder_info.setText(Html.fromHtml(res.getString(R.string.image_folder_info)));
                final ListView filesList = (ListView) dialogSelectImage.findViewById(R.id.list);
                String path= Environment.getExternalStorageDirectory().getAbsolutePath()+ ActivityMain.images_folder;
                TV_folder.setText(" "+path);
                try {
                    File folder = Environment.getExternalStorageDirectory();
                    File dir = new File(folder.getAbsolutePath()+ ActivityMain.images_folder);
                    // A missing images folder is created, so a first visit shows an empty list
                    // along with the folder path to fill.
                    if (!dir.exists()) {
                        dir.mkdirs();
                        PublicVoids.showToast(context, "Images folder created");
                    }
                    if (dir.isDirectory()) {
                        ArrayList<File> myList = new ArrayList<File>();
                        File[] myFiles = dir.listFiles();
                        for (int i = 0; i < myFiles.length; i++) {
                            File file = myFiles[i];
                            // Only .png, .jpg and .gif names are listed, matched case-sensitively,
                            // then sorted with ActivityLoadSave.Filelist_Comparator.
                            if (file.getName().endsWith(".png") || file.getName().endsWith(".jpg") || file.getName().endsWith(".gif")) {
                                myList.add(file);
                            }
                        }
                        Collections.sort(myList,ActivityLoadSave.Filelist_Comparator);
                        ListAdapterImagesFileList listAdapter= new ListAdapterImagesFileList(context,myList);
                        filesList.setAdapter(listAdapter);
                        filesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                                String filePath=((File) filesList.getItemAtPosition(arg2)).getAbsolutePath();
                                dialogSelectImage.dismiss();
                                // A null bitmap is reported as a load error and leaves the slot
                                // unchanged.
                                Bitmap img=PublicVoids.loadBitmapFromFile(filePath);
                                if(img!=null) {
                                    ((ImageView) v).setImageBitmap(img);
                                }
                                else PublicVoids.showInfoDialog(context,res.getString(R.string.image_load_images_error));
                            }
                        });
                    }
                    dialogSelectImage.show();
                }
                catch (Exception e){
                    PublicVoids.showInfoDialog(context,res.getString(R.string.image_load_images_error));
                }


            }
        };

        IV_off.setOnClickListener(click);
        IV_pushed.setOnClickListener(click);
        IV_disabled.setOnClickListener(click);
        IV_pin_on.setOnClickListener(click);

        IV_off.setOnTouchListener(PublicVoids.imageViewTouchListener);
        IV_pushed.setOnTouchListener(PublicVoids.imageViewTouchListener);
        IV_disabled.setOnTouchListener(PublicVoids.imageViewTouchListener);
        IV_pin_on.setOnTouchListener(PublicVoids.imageViewTouchListener);
        dialog_images.show();

    }
    /**
     * Reads each candidate file off the UI thread, keeps those yielding exactly four bitmaps, then
     * on the UI thread installs a ListAdapterButtonsIconsCustom over the filled list. The progress
     * dialog appears as soon as the task is constructed.
     */
    class loadImagesAsyncTask extends AsyncTask<Void, Void, Void> {
        ProgressDialog progressDialog;
        private ArrayList<ClassFourImages> myList;
        private  ArrayList<File> myFilesList;
        private ListView myListView;

        public loadImagesAsyncTask(ArrayList<ClassFourImages> myList, ArrayList<File> myFilesList, ListView myListView) {
            super();
            progressDialog = new ProgressDialog(context);
            this.myList = myList;
            this.myFilesList=myFilesList;
            this.myListView = myListView;
            progressDialog.setMessage("loading....");
            progressDialog.setTitle("Custom Buttons");
            progressDialog.show();
        }
        @Override
        protected Void doInBackground(Void... params) {
            // Files that throw or return another count are skipped, so the list can be shorter
            // than the file list while staying aligned with its own rows.
            for(int i=0;i< myFilesList.size();i++)
            {
                try {
                    File file=myFilesList.get(i);
                    ClassDatabaseCustomButton databaseCustomLed=new ClassDatabaseCustomButton(context,file.getAbsolutePath());
                    ArrayList<Bitmap> bitmaps=databaseCustomLed.loadCustomButtonImages();
                    if (bitmaps.size() == 4) {
                        myList.add(new ClassFourImages(file, bitmaps.get(0),bitmaps.get(1),bitmaps.get(2),bitmaps.get(3)));
                    }
                    progressDialog.setMessage("Loading... "+i);
                }
                catch (Exception e){}
            }

            return null;
        }

        @Override
        protected void onPreExecute() {
            progressDialog.show();
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Void result) {
            // LV_listCustom has no adapter until this runs, so the custom list shows no rows while
            // loading.
            ListAdapterButtonsIconsCustom adapterLedIcons = new ListAdapterButtonsIconsCustom(ActivityMain.appContext, myList);
            myListView.setAdapter(adapterLedIcons);
            progressDialog.dismiss();
        }

    }
}
