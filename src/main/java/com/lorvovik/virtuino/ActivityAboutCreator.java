/*
 * Shows an about screen in full-screen mode with no title bar, in one of two layouts. A
 * viewer-type app whose controller reports an empty viewer gets a plain layout with a back image
 * that closes the screen. Every other case fills a project title, creator name, info text and
 * logo. These come from the local database's creator settings, or from the launching intent's
 * extras when the intent marks the data as a sample.
 */
package com.lorvovik.virtuino;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

public class ActivityAboutCreator extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle("");
        // Window features must be requested before setContentView, which both branches call
        // afterwards.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        ImageView IV_back;
        // Both conditions must hold for the plain viewer layout; any other combination falls
        // through to the full creator layout.
        if (ActivityMain.appType == ActivityMain.APP_TYPE_VIEWER & ActivityMain.controller.isEmpryViewer()) {
            setContentView(R.layout.activity_about_viewer);
            IV_back=(ImageView)findViewById(R.id.IV_back);
            IV_back.setOnTouchListener(PublicVoids.imageViewTouchListener);
            IV_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        } else {
            setContentView(R.layout.activity_creator_about);
            ImageView IV_app_icon = (ImageView) findViewById(R.id.IV_app_icon);
            TextView TV_project_title = (TextView) findViewById(R.id.TV_project_info);
            TextView TV_project_creator = (TextView) findViewById(R.id.TV_creator_name);
            TextView TV_info = (TextView) findViewById(R.id.TV_creator_info);
            IV_app_icon.getLayoutParams().height = 200; //set app logo

            Intent intent = getIntent();
            Bundle extras = intent.getExtras();
            // Defaults to the database source. A missing extras bundle, or a missing "sample" key
            // (read as false), keeps it; only "sample" set to true switches to the intent extras.
            boolean data_from_internet=true;
            if (extras != null) {
                data_from_internet = !extras.getBoolean("sample");
            }
              if (data_from_internet) {
                ClassDatabase database = new ClassDatabase(this);                                 //open local database
                ClassCreatorSettings creatorSettings = database.getCreatorSettings();
                TV_project_title.setText(creatorSettings.projectTitle);
                TV_project_creator.setText(creatorSettings.creatorName);
                TV_info.setText(creatorSettings.creatorInfo);

                // Image errors are swallowed so the texts still show and the layout's default icon
                // stays.
                try {
                    if (creatorSettings.creatorImage != null) IV_app_icon.setImageBitmap(creatorSettings.creatorImage);
                } catch (Exception e) {
                }

            } else {
                TV_project_title.setText(extras.getString("project_title"));
                TV_project_creator.setText(extras.getString("project_creator"));
                TV_info.setText(extras.getString("info"));
                // A missing "logo" extra throws on its length and is caught, while undecodable
                // bytes make decodeByteArray return null; both leave the default icon.
                try {
                    byte[] logo_array = intent.getByteArrayExtra("logo");
                    Bitmap logo_bmp = BitmapFactory.decodeByteArray(logo_array, 0, logo_array.length);
                    if (logo_bmp != null) IV_app_icon.setImageBitmap(logo_bmp);
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Reapplies the app language after a rotation or other configuration change, since the
     * activity is not recreated here.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {                 //called when turn landscape mode
        super.onConfigurationChanged(newConfig);
        ClassLocale.initLanguage(this);       // set language
    }
}
