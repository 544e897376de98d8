/*
 * Lets the user edit the project's creator signature (title, name, info and logo), the splash
 * image and the app shortcut settings, then store them. onCreate loads the stored creator, app and
 * splash records into the views and into three Bitmap fields: selectedImage, splashImage and
 * shortcutIcon. Those fields are the working copies shared by every handler. The image pickers and
 * reset buttons overwrite them, and the test buttons preview them. Nothing reaches the database
 * until the save icon is tapped. Saving writes the creator settings, the splash image and the app
 * settings in that order, then finishes the activity.
 */
package com.lorvovik.virtuino;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class ActivitySignature extends Activity {
    /**
     * Built with this activity as its context when the instance is constructed, so it already
     * exists when onCreate first reads from it.
     */
    ClassDatabase db = new ClassDatabase(this);
    /**
     * Snapshot of the stored project settings, taken once in onCreate.
     */
    ClassProjectSettings projectSettingsBefore=null;
    Resources res;
    /**
     * Shared by all three pickers; it holds the absolute path of the file chosen most recently in
     * any of them.
     */
    String selectedImagePath="";
    Bitmap selectedImage=null;
    Bitmap splashImage;
    Bitmap shortcutIcon=null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTitle("");
        // The framework requires requestWindowFeature to run before setContentView, so this
        // title-removal step must stay above it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signature);


        res=getResources();
        projectSettingsBefore=db.getProjectSettings();

       // Keeps the soft keyboard closed when the screen opens, even though several EditText fields
       // are present.
       getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        ImageView saveIcon = (ImageView)findViewById(R.id.IV_saveIcon);
        final ImageView IV_image = (ImageView)findViewById(R.id.IV_creator_icon);
        final ImageView IV_splash = (ImageView)findViewById(R.id.IV_splash_image);

        saveIcon.setOnTouchListener(PublicVoids.imageViewTouchListener);
        IV_image.setOnTouchListener(PublicVoids.imageViewTouchListener);
        Button testButton = (Button) findViewById(R.id.BT_test);
        Button splashTestButton = (Button) findViewById(R.id.BT_splashTest);

        Button resetLogoButton = (Button) findViewById(R.id.BT_resetLogo);
        Button resetSplashButton = (Button) findViewById(R.id.BT_resetSplash);
        Button resetAppIconButton = (Button) findViewById(R.id.BT_resetAppIcon);

        final EditText ET_creator_name = (EditText) findViewById(R.id.ET_creator_name);
        final EditText ET_creator_info = (EditText) findViewById(R.id.ET_creator_info);
        final EditText ET_project_name = (EditText) findViewById(R.id.ET_project_name);
        final EditText ET_wellcome = (EditText) findViewById(R.id.ET_wellcome);
        final EditText ET_shortcut_name = (EditText) findViewById(R.id.ET_shortcut_name);
        final ImageView IV_shortcut_image = (ImageView)findViewById(R.id.IV_shortcut_image);
        final CheckBox CB_shortcutCreate = (CheckBox)findViewById(R.id.CB_shortcutCreate);

        ClassAppSettings appSettings=db.getAppSettings();
        ET_shortcut_name.setText(appSettings.appName);
        // The stored icon becomes the working copy, and the save handler writes it back unchanged
        // unless a picker or the reset button replaces it.
        shortcutIcon =appSettings.appImage;
        if (appSettings.welcomeMessage!=null) ET_wellcome.setText(appSettings.welcomeMessage);
        IV_shortcut_image.setImageBitmap(shortcutIcon);
        // A stored value of 0 leaves the box unchecked, and any other value checks it.
        if (appSettings.createSortcut==0) CB_shortcutCreate.setChecked(false);
        else CB_shortcutCreate.setChecked(true);

        ClassCreatorSettings creatorSettings=db.getCreatorSettings();
        ET_project_name.setText(creatorSettings.projectTitle);
        ET_creator_name.setText(creatorSettings.creatorName);
        ET_creator_info.setText(creatorSettings.creatorInfo);
        // When no logo is stored, selectedImage stays null and IV_image keeps whatever image the
        // layout gives it.
        if (creatorSettings.creatorImage!=null) {
            selectedImage = creatorSettings.creatorImage;
            IV_image.setImageBitmap(selectedImage);
        }

        splashImage =db.getSplashImage();
        IV_splash.setImageBitmap(splashImage);


        saveIcon.setOnClickListener(new View.OnClickListener() {
              @Override
            public void onClick(View v) {
                  // Saving goes ahead only when ActivityMain.version_licence equals 1. Otherwise a
                  // dialog is shown and the handler returns before anything is written, so no
                  // edits are stored.
                  if (ActivityMain.version_licence !=1) {
                      PublicVoids.showNoProDialog(ActivitySignature.this,res.getString(R.string.public_pro_version_info1));
                      return;
                  }
                // Built from the current text fields and the selectedImage field, with id 0 and
                // two empty strings. selectedImage is null if no logo was ever stored or picked.
                ClassCreatorSettings creatorSettings = new ClassCreatorSettings(0,ET_project_name.getText().toString(),ET_creator_name.getText().toString(),ET_creator_info.getText().toString(),"","",selectedImage);
                db.updateCreatorSettings(creatorSettings);
                db.updateSplashImage(splashImage);

                  // Starts with the app_name resource as the name. The trimmed shortcut field
                  // replaces it below only when non-empty. For example, "  My Panel " is saved as
                  // "My Panel", while a field of only spaces keeps the resource name.
                  ClassAppSettings appSettings= new ClassAppSettings(0,res.getString(R.string.app_name),"",shortcutIcon,ET_wellcome.getText().toString());

                  // Only the checked case is set here, so when the box is unchecked createSortcut
                  // keeps whatever value the constructor gave it.
                  if (CB_shortcutCreate.isChecked() ) appSettings.createSortcut=1;
                  String shortname=ET_shortcut_name.getText().toString().trim();
                  if (shortname.length()>0) appSettings.appName=shortname;
                  db.updateAppSettings(appSettings);

                  IV_splash.setImageBitmap(splashImage);
                  ActivitySignature.this.finish();
            }
        });

        testButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the about screen with "sample" set to true and the unsaved field values,
                // so the signature can be previewed before saving.
                Intent intent= new Intent(ActivitySignature.this,ActivityAboutCreator.class);
                intent.putExtra("sample",true);
                intent.putExtra("project_title", ET_project_name.getText().toString());
                intent.putExtra("project_creator", ET_creator_name.getText().toString());
                intent.putExtra("info", ET_creator_info.getText().toString());
                // Convert to byte array
                Bitmap bitmap = ((BitmapDrawable) IV_image.getDrawable()).getBitmap();
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                byte[] byteArray = stream.toByteArray();
                intent.putExtra("logo", byteArray);
                startActivity(intent);
            }
        });

        splashTestButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Previews the working splashImage, including an unsaved pick or reset.
                showSplashScreen(ActivitySignature.this, splashImage);
            }
        });

        resetSplashButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resetting only changes the working copy and the preview; the stored splash
                // changes only when the save icon is tapped.
                splashImage=BitmapFactory.decodeResource(res, R.drawable.virtuino_logo_1280);
                IV_splash.setImageBitmap(splashImage);
            }
        });

        resetLogoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedImage=BitmapFactory.decodeResource(res, R.drawable.virtuino_logo_1280);
                // Only the view update is guarded against a failed decode; the field is assigned
                // either way.
                if (selectedImage!=null) IV_image.setImageBitmap(selectedImage);
            }
        });

        resetAppIconButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shortcutIcon=BitmapFactory.decodeResource(res, R.drawable.app_icon);
                if (shortcutIcon!=null) IV_shortcut_image.setImageBitmap(shortcutIcon);
            }
        });

        IV_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // From API 23, storage access is a runtime permission. Without it, the handler
                // asks for it and returns, so the user has to tap the image again once it is
                // granted.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                    if (!PublicVoids.doesUserHaveStoragePermission(ActivitySignature.this)) {
                        PublicVoids.showToast(ActivitySignature.this,"No permission");
                        PublicVoids.makePermitionRequest(ActivitySignature.this);
                        return;
                    }
                }
                final Dialog dialog = new Dialog(ActivitySignature.this);

                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_image_load);
                TextView TV_folder = (TextView) dialog.findViewById(R.id.TV_folder);
                TextView TV_info = (TextView) dialog.findViewById(R.id.TV_folder_info);

                // The info text is a string resource parsed as HTML, so markup inside it is
                // rendered.
                TV_info.setText(Html.fromHtml(res.getString(R.string.image_folder_info)));

                final ListView filesList = (ListView) dialog.findViewById(R.id.list);

                // The folder path is the external storage root with ActivityMain.images_folder
                // appended, and it is shown in the dialog header before any file access is tried.
                String folder=Environment.getExternalStorageDirectory().getAbsolutePath() + ActivityMain.images_folder;
                TV_folder.setText(" "+folder);

                try {
                    File root = Environment.getExternalStorageDirectory();
                    File directory = new File(root.getAbsolutePath() +ActivityMain.images_folder);
                    // A missing folder is created so the dialog can still open. The new folder
                    // holds no files, so the list comes up empty.
                    if (!directory.exists())
                    {
                        directory.mkdirs();
                        PublicVoids.showToast(ActivitySignature.this,"Images folder created");
                    }

                    if (directory.isDirectory())
                    {
                        ArrayList<File> fileList = new ArrayList<File>();

                        // If listFiles returns null, the loop below throws. The catch then shows
                        // the image-load error dialog instead of the picker.
                        File[] files = directory.listFiles();

                        for (int i = 0; i < files.length; i++) {
                            File file =files[i];
                            // The suffix match is case-sensitive. For example, "logo.png" is
                            // listed, but "logo.PNG" and "logo.jpeg" are not.
                            if (file.getName().endsWith(".png") || file.getName().endsWith(".jpg")|| file.getName().endsWith(".gif"))
                                fileList.add(file);
                        }
                        // The order comes from ActivityLoadSave.Filelist_Comparator, so the file
                        // list here is ordered the same way as that comparator orders the
                        // load/save file list.
                        Collections.sort(fileList, ActivityLoadSave.Filelist_Comparator);
                        filesList.setAdapter(new ListAdapterImagesFileList(ActivitySignature.this, fileList));

                        filesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                                File file = (File) filesList.getItemAtPosition(position);
                                selectedImagePath = file.getAbsolutePath().toString();

                                // The dialog is closed before decoding. If loadBitmapFromFile
                                // returns null, selectedImage becomes null while IV_image keeps
                                // showing the previous picture.
                                dialog.dismiss();
                                selectedImage=PublicVoids.loadBitmapFromFile(selectedImagePath);
                                if (selectedImage!=null) IV_image.setImageBitmap(selectedImage);

                                PublicVoids.showToast(ActivitySignature.this,file.getName());
                            }
                        });
                    }
                    // Shown even when the path exists but is not a directory; in that case the
                    // list has no adapter and is empty.
                    dialog.show();

                } catch (Exception e) {
                   PublicVoids.showInfoDialog(ActivitySignature.this, res.getString(R.string.image_load_images_error));
                }
            }
        });

        // Same picker flow as the logo image, but the chosen file replaces splashImage and the
        // IV_splash preview.
        IV_splash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                    if (!PublicVoids.doesUserHaveStoragePermission(ActivitySignature.this)) {
                        PublicVoids.showToast(ActivitySignature.this,"No permission");
                        PublicVoids.makePermitionRequest(ActivitySignature.this);
                        return;
                    }
                }
                final Dialog dialog = new Dialog(ActivitySignature.this);

                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_image_load);
                TextView TV_folder = (TextView) dialog.findViewById(R.id.TV_folder);
                TextView TV_info = (TextView) dialog.findViewById(R.id.TV_folder_info);

                TV_info.setText(Html.fromHtml(res.getString(R.string.image_folder_info)));

                final ListView filesList = (ListView) dialog.findViewById(R.id.list);

                String folder=Environment.getExternalStorageDirectory().getAbsolutePath() + ActivityMain.images_folder;
                TV_folder.setText(" "+folder);

                try {
                    File root = Environment.getExternalStorageDirectory();
                    File directory = new File(root.getAbsolutePath() +ActivityMain.images_folder);
                    if (!directory.exists())
                    {
                        directory.mkdirs();
                        PublicVoids.showToast(ActivitySignature.this,"Images folder created");
                    }

                    if (directory.isDirectory())
                    {
                        ArrayList<File> fileList = new ArrayList<File>();

                        File[] files = directory.listFiles();

                        for (int i = 0; i < files.length; i++) {
                            File file =files[i];
                            if (file.getName().endsWith(".png") || file.getName().endsWith(".jpg")|| file.getName().endsWith(".gif"))
                                fileList.add(file);
                        }
                        Collections.sort(fileList, ActivityLoadSave.Filelist_Comparator);
                        filesList.setAdapter(new ListAdapterImagesFileList(ActivitySignature.this, fileList));

                        filesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                                File file = (File) filesList.getItemAtPosition(position);
                                selectedImagePath = file.getAbsolutePath().toString();

                                dialog.dismiss();
                                // The splash field is assigned even when decoding returns null;
                                // only the view update checks the result.
                                splashImage=PublicVoids.loadBitmapFromFile(selectedImagePath);
                                if (splashImage!=null) IV_splash.setImageBitmap(splashImage);

                                PublicVoids.showToast(ActivitySignature.this,file.getName());
                            }
                        });
                    }
                    dialog.show();

                } catch (Exception e) {
                    PublicVoids.showInfoDialog(ActivitySignature.this, res.getString(R.string.image_load_images_error));
                }
            }
        });


        // Same picker flow again, this time writing the chosen file into shortcutIcon and
        // IV_shortcut_image.
        IV_shortcut_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                    if (!PublicVoids.doesUserHaveStoragePermission(ActivitySignature.this)) {
                        PublicVoids.showToast(ActivitySignature.this,"No permission");
                        PublicVoids.makePermitionRequest(ActivitySignature.this);
                        return;
                    }
                }
                final Dialog dialog = new Dialog(ActivitySignature.this);

                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_image_load);
                TextView TV_folder = (TextView) dialog.findViewById(R.id.TV_folder);
                TextView TV_info = (TextView) dialog.findViewById(R.id.TV_folder_info);

                TV_info.setText(Html.fromHtml(res.getString(R.string.image_folder_info)));

                final ListView filesList = (ListView) dialog.findViewById(R.id.list);

                String folder=Environment.getExternalStorageDirectory().getAbsolutePath() + ActivityMain.images_folder;
                TV_folder.setText(" "+folder);

                try {
                    File root = Environment.getExternalStorageDirectory();
                    File directory = new File(root.getAbsolutePath() +ActivityMain.images_folder);
                    if (!directory.exists())
                    {
                        directory.mkdirs();
                        PublicVoids.showToast(ActivitySignature.this,"Images folder created");
                    }

                    if (directory.isDirectory())
                    {
                        ArrayList<File> fileList = new ArrayList<File>();

                        File[] files = directory.listFiles();

                        for (int i = 0; i < files.length; i++) {
                            File file =files[i];
                            if (file.getName().endsWith(".png") || file.getName().endsWith(".jpg")|| file.getName().endsWith(".gif"))
                                fileList.add(file);
                        }
                        Collections.sort(fileList, ActivityLoadSave.Filelist_Comparator);
                        filesList.setAdapter(new ListAdapterImagesFileList(ActivitySignature.this, fileList));

                        filesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                                File file = (File) filesList.getItemAtPosition(position);
                                selectedImagePath = file.getAbsolutePath().toString();

                                dialog.dismiss();
                                // As with the other pickers, only the view update is guarded
                                // against a null result.
                                shortcutIcon=PublicVoids.loadBitmapFromFile(selectedImagePath);
                                if (shortcutIcon!=null) IV_shortcut_image.setImageBitmap(shortcutIcon);

                                PublicVoids.showToast(ActivitySignature.this,file.getName());
                            }
                        });
                    }
                    dialog.show();

                } catch (Exception e) {
                    PublicVoids.showInfoDialog(ActivitySignature.this, res.getString(R.string.image_load_images_error));
                }
            }
        });



    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reapplies the app's chosen language after a configuration change, since the system may
        // have switched resources to a different locale.
        ClassLocale.initLanguage(this);
    }


    public void createShortCut() {
        // Sends the launcher's INSTALL_SHORTCUT broadcast with a fixed label and the
        // icon_led_red_on resource. The "duplicate" extra is false, and tapping the shortcut opens
        // ActivityMain.
        Intent shortcutIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        shortcutIntent.putExtra("duplicate",false);
        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, "Jordan");
        Intent.ShortcutIconResource iconRes = Intent.ShortcutIconResource.fromContext(getApplicationContext(), R.drawable.icon_led_red_on);
        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconRes);
        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, new Intent(getApplicationContext(), ActivityMain.class));
        sendBroadcast(shortcutIntent);
    }

    /**
     * Builds the same kind of launcher broadcast, but sets the action after the extras. It also
     * adds flags so the shortcut starts ActivityMain in a new task and clears any activities above
     * it.
     */
    public void ShortcutIcon() {
        final String APP_NAME = "Test";

        // Get the application's context
        Context context = getApplicationContext();
        // Create the shortcut's intent -- this is what actually gets
        // called when the shortcut is clicked
        Intent iShortcut = new Intent(context, ActivityMain.class);
        iShortcut.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Create the intent used to install the shortcut
        Intent iInstaller = new Intent();
        iInstaller.putExtra(Intent.EXTRA_SHORTCUT_INTENT, iShortcut);
        iInstaller.putExtra(Intent.EXTRA_SHORTCUT_NAME, APP_NAME);
        Intent.ShortcutIconResource iconRes = Intent.ShortcutIconResource.fromContext(getApplicationContext(), R.drawable.icon_led_red_on);
        iInstaller.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconRes);
        iInstaller.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
        // Send the broadcast
        getApplicationContext().sendBroadcast(iInstaller);
        // sendBroadcast does not report whether a launcher acted, so this toast appears whatever
        // the result.
        PublicVoids.showToast(ActivitySignature.this,"Shortcut created");
    }
    // ********************************************************************************************************************
    // ********************************************************************************************************************
    // ***********************************   show splash screen      ******************************************************
    // ********************************************************************************************************************
    // ********************************************************************************************************************

    static Dialog dialogLoading;
    /**
     * Previews the splash image in a transparent, non-cancelable dialog that closes on its own
     * after 3000 ms; ActivityMain shows the stored splash with it when a project starts.
     */
    public static Dialog showSplashScreen(Context context, Bitmap splashImage)// splash image
    {

        // The dialog is kept in a static field so the static loadingRunnable can reach and dismiss
        // it.
        dialogLoading = new Dialog(context);
        dialogLoading.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background leaves only the image from the layout visible.
        dialogLoading.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialogLoading.setContentView(R.layout.dialog_loading);
        // Back and outside taps cannot close the dialog, so only the timed runnable dismisses it.
        dialogLoading.setCancelable(false);
        ImageView IV_image = (ImageView) dialogLoading.findViewById(R.id.imageView1);
        IV_image.setImageBitmap(splashImage);
        dialogLoading.show();
        // close splash after 3 s
        Handler h = new Handler();
        // The Handler is bound to the calling thread's Looper, so this method must be called from
        // a thread that has one, such as the UI thread.
        h.postDelayed(loadingRunnable, 3000);
        return dialogLoading;
    }

    /**
     * Dismisses whichever dialog the static dialogLoading field holds at the moment it runs.
     */
    public static Runnable loadingRunnable = new Runnable() {
        @Override
        public void run() {
           dialogLoading.dismiss();
        }
    };


}
