/*
 * Lets the user load a project file into the app's database or save that database out as a project
 * file, with the mode taken from the "TYPE" intent extra (0 load, 1 save). Picking a location in
 * the spinner sets projectsPath and calls set_files_list, which lists the matching files newest
 * first using Filelist_Comparator. Tapping a row either copies the file over the live database
 * through LoadProject or puts its name into the filename field for saving. Saving runs
 * saveProject, then an optional overwrite dialog, then saveFile, which copies the database file
 * byte for byte. Each row's menu can mail the file or delete it, and a delete reloads the list
 * from projectsPath.
 */
package com.lorvovik.virtuino;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ActivityLoadSave extends Activity {
    /**
     * Read from the intent in onCreate. 0 hides the filename row and save icon, 1 disables the
     * location spinner, and the row-click listener in set_files_list branches on it.
     */
    private int windowType = 0;//0 for project load 1 for save
    /**
     * Built with this activity as its context when the field is initialised. It serves app
     * settings, orientation and the unlock flags.
     */
    ClassDatabase controller = new ClassDatabase(this);
    Resources res;
    CheckBox CB_unlock;
    /**
     * Stays empty until the spinner reports a selection while permission is held; deleteProject
     * refreshes the list from whatever value it then holds.
     */
    String projectsPath = "";
    EditText ET_filename;
    ListView filesList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("");
        // Window features must be requested before setContentView, which is why this comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);//hide title bar
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);//hide top menu bar
        setContentView(R.layout.activity_load_save);
        res = getResources();
        final ImageView IV_save = (ImageView) findViewById(R.id.IV_save);
        final TextView TV_windowTitle = (TextView) findViewById(R.id.TV_windowTitle);
        final TextView TV_folder = (TextView) findViewById(R.id.TV_folder);
        final TextView TV_saveIntro = (TextView) findViewById(R.id.TV_saveIntro);
        final TextView TV_attention = (TextView) findViewById(R.id.TV_attention);
        final RelativeLayout layout = (RelativeLayout) findViewById(R.id.RL_filename);
        final Spinner spinner = (Spinner) findViewById(R.id.SP_location);
        ET_filename = (EditText) findViewById(R.id.ET_filename);
        CB_unlock = (CheckBox) findViewById(R.id.CB_unlock);
        filesList = (ListView) findViewById(R.id.list);
        // With no extra the default 0 opens the window in load mode.
        windowType = getIntent().getIntExtra("TYPE", 0);
        ClassAppSettings appSettings = controller.getAppSettings();
        // Pre-fills the name field from the stored project name. getName handles both a bare name
        // (stored by saveFile) and a full path (stored by LoadProject): "/x/Virtuino/tank.vrt"
        // gives "tank.vrt", index 4, field "tank". A name without ".vrt", or one that starts with
        // it (index 0), leaves the field unchanged.
        if (appSettings.projectName.length() > 0) {
            try {
                String fileName = new File(appSettings.projectName).getName();
                int index = fileName.indexOf(".vrt");
                if (index > 0) {
                    String fname_no_ext = fileName.substring(0, index);
                    ET_filename.setText(fname_no_ext);
                }
            } catch (Exception ee) {
            }
        }
        // Only toggles the hint text; saveFile reads the checkbox state itself.
        CB_unlock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CB_unlock.isChecked()) {
                    TV_saveIntro.setVisibility(View.VISIBLE);

                } else {
                    TV_saveIntro.setVisibility(View.GONE);
                }
            }
        });
        // Two entries, at positions 0 and 1, which onItemSelected maps to folders.
        ArrayList<String> menulist = new ArrayList<String>();
        menulist.add(res.getString(R.string.load_save_location_menu_0));
        menulist.add(res.getString(R.string.load_save_location_menu_1));
        spinner.setAdapter(new ListAdapterText(this, menulist));
        // A Spinner reports its initial selection, so this also fills the file list when the
        // screen opens.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (PublicVoids.doesUserHaveStoragePermission(ActivityLoadSave.this)) {
                    // Position 0 uses the external storage root plus the projects folder. Position
                    // 1 replaces it with the public Downloads folder. In save mode the spinner is
                    // disabled, so it stays at position 0.
                    projectsPath = Environment.getExternalStorageDirectory().getAbsolutePath() + ActivityMain.projects_folder;
                    if (position == 1)
                        projectsPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
                    TV_folder.setText(" " + projectsPath);
                    set_files_list(projectsPath);
                } else {
                    // Below API 23 no request is made, so the list stays empty.
                    if (Build.VERSION.SDK_INT >= 23)
                        PublicVoids.makePermitionRequest(ActivityLoadSave.this);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }

        });
        if (windowType == 0) {
            layout.setVisibility(View.GONE);
            IV_save.setVisibility(View.GONE);
            TV_windowTitle.setText(res.getString(R.string.main_menu_2));
        } else {
            spinner.setEnabled(false);
            int orientation = controller.getOrientation();
            // Only the two orientation codes -2 and 4 show the attention text in save mode.
            if (orientation == -2 || orientation == 4) {
                TV_attention.setVisibility(View.VISIBLE);
            } else TV_attention.setVisibility(View.GONE);
        }


    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // A grant does nothing further, so the list fills only on a later spinner selection. A
        // denial closes the window.
        switch (requestCode) {
            case PublicVoids.PERMISSION_REQUEST_STORAGE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // permission granted
                } else {
                    Toast.makeText(this, "The app was not allowed to write to your storage.", Toast.LENGTH_LONG).show();
                    finish();
                }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reapplies the app language after a configuration change.
        ClassLocale.initLanguage(this);
    }

    /**
     * Takes a View so it can serve as a click handler. It validates the typed name, then saves
     * directly or after an overwrite confirmation.
     */
    public void saveProject(View view) {
        //check if user allow to write files
        if (Build.VERSION.SDK_INT >= 23) {
            if (!PublicVoids.doesUserHaveStoragePermission(this)) {
                PublicVoids.showToast(this, "No permission");
                PublicVoids.makePermitionRequest(this);
                return;
            }
        }
        final String fileName = ET_filename.getText().toString().trim();


        // Appends the project extension when it is missing, so "tank" and "tank" plus the
        // extension name the same file. An empty field yields just the extension, which
        // isValidFilename then judges.
        final String filename_ = fileName.endsWith(ActivityMain.projects_extention) ? fileName : (fileName + ActivityMain.projects_extention);
        if (!PublicVoids.isValidFilename(filename_)) {
            PublicVoids.showInfoDialog(this, res.getString(R.string.load_save_no_valid_filename));
            return;
        }
        //check if sd exists

        if (!Environment.getExternalStorageDirectory().canWrite()) {
            PublicVoids.showInfoDialog(this, res.getString(R.string.load_save_sd_write));
            return;
        }
        //check if file already exists
        final String filename = Environment.getExternalStorageDirectory().getPath() + ActivityMain.projects_folder + filename_;
        final File file = new File(filename);

        // Only the bare name is passed on, and saveFile rebuilds the same full path. Choosing "no"
        // leaves the window open.
        if (file.exists()) {
            final Dialog dialog_yes_no = new Dialog(this);
            dialog_yes_no.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog_yes_no.setContentView(R.layout.dialog_info_yes_no);
            TextView body = (TextView) dialog_yes_no.findViewById(R.id.body);
            body.setText(res.getString(R.string.load_save_overwrite));
            TextView text_yes = (TextView) dialog_yes_no.findViewById(R.id.TV_YES);
            TextView text_no = (TextView) dialog_yes_no.findViewById(R.id.TV_NO);
            text_yes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    saveFile(file.getName());
                    dialog_yes_no.dismiss();
                }
            });
            text_no.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dialog_yes_no.dismiss();
                }
            });
            dialog_yes_no.show();
        } else saveFile(file.getName());
    }


    public void saveFile(String filename_) {
        //chek selected unlock option
        int hideUnlock = 0;
        // hideUnlock becomes 1 only when the stored flag is 0 and the box is checked. The flag is
        // then written as 1 before the copy and reset to 0 at the end of the method, so it is 1
        // only while the copy runs.
        if (controller.gethideUnlock() == 0 & CB_unlock.isChecked()) {
            hideUnlock = 1;
            controller.updatehideUnlock(1);
        }
        //unlock application
        controller.setActivationCheckStatus(1);
        // save
        try {

            final File sd = Environment.getExternalStorageDirectory();
            File data = Environment.getDataDirectory();
            if (sd.canWrite()) {
                // java.io.File collapses the doubled separators, so this resolves to the app's
                // databases/virtuino2.db under the data directory.
                String currentDBPath = "//data//" + getPackageName() + "//databases//virtuino2.db";
                String filename = Environment.getExternalStorageDirectory().getPath() + ActivityMain.projects_folder + filename_;
                String path = sd.getAbsolutePath() + ActivityMain.projects_folder;
                File fileFolder = new File(path);
                // The folder is created on demand, and the result of mkdirs is not checked; a
                // failed create surfaces as an exception from FileOutputStream.
                if (!fileFolder.exists())
                    fileFolder.mkdirs();
                File currentDB = new File(data, currentDBPath);
                File backupDB = new File(filename);

                FileChannel src = new FileInputStream(currentDB).getChannel();
                FileChannel dst = new FileOutputStream(backupDB).getChannel();
                // Copies src.size() bytes starting at position 0, which overwrites any existing
                // target file whole.
                dst.transferFrom(src, 0, src.size());
                src.close();
                dst.close();
                PublicVoids.showToast(this, res.getString(R.string.load_save_file_saved));
                ClassAppSettings appSettings = controller.getAppSettings();
                // Stores only the file name, not the path, unlike LoadProject.
                appSettings.projectName = filename_;
                controller.updateAppSettings(appSettings);
                // Shown through ActivityMain.appContext because this activity finishes on the next
                // line.
                if(ActivityMain.isChartComponentExist())PublicVoids.showInfoDialog(ActivityMain.appContext,res.getString(R.string.chart_project_no_save_charts));
                finish();
            }
        } catch (Exception e) {
            PublicVoids.showInfoDialog(this, res.getString(R.string.load_save_error_save));
        }
        // Runs after success, after an exception, and when storage is not writable, which restores
        // the flag in every case.
        if (hideUnlock == 1) controller.updatehideUnlock(0);
    }

    /**
     * Does the reverse of saveFile: it copies the chosen file over the live database, then
     * restarts the main screen so it reads the new data.
     */
    public void LoadProject(String fileName) {
        String currentDBPath = "//data//" + getPackageName() + "//databases//virtuino2.db";
        try {
            final File sd = Environment.getExternalStorageDirectory();
            final File data = Environment.getDataDirectory();
            if (sd.canWrite()) {
                File currentDB = new File(data, currentDBPath);
                File backupDB = new File(fileName);
                // If the given path is missing, it falls back to virtuino2.db at the storage root.
                // If that is missing too, FileInputStream throws and the catch shows the error
                // dialog.
                if (!backupDB.exists())
                    backupDB = new File(sd, "virtuino2.db");
                FileChannel src = new FileInputStream(backupDB).getChannel();
                FileChannel dst = new FileOutputStream(currentDB).getChannel();
                dst.transferFrom(src, 0, src.size());
                src.close();
                dst.close();
                ClassAppSettings appSettings = controller.getAppSettings();
                appSettings.projectName = fileName;
                // Settings are read and written after the copy, so they come from the newly loaded
                // database and get the full path as the project name.
                controller.updateAppSettings(appSettings);
                controller.disableEmptyViewer();
                appSettings.projectName = fileName;
                // createSortcut comes from the loaded project's settings, and createShortcut reads
                // projectName from this same object.
                if (appSettings.createSortcut == 1)
                    createShortcut(this, ActivityMain.class, appSettings);
                // This window closes first, then the main activity drops its extra components,
                // disconnects, restarts without a full reset argument, and leaves edit mode.
                finish();
                ActivityMain.deleteComponentsExtra();
                ActivityMain.disconnect();
                if(ActivityMain.appContext instanceof ActivityMain)((ActivityMain)ActivityMain.appContext).restart(false);
                ActivityMain.editMode = false;
            } else {
                PublicVoids.showInfoDialog(this, res.getString(R.string.load_save_sd_load));
            }
        } catch (Exception e) {
            PublicVoids.showInfoDialog(this, res.getString(R.string.load_save_error_save));
        }

    }


    /**
     * Rebuilds the list from one folder without recursion, keeping only names that end in the
     * project extension. If the path is not a directory, the current adapter stays. listFiles
     * returning null, for an unreadable folder, gives an empty list through the loop guard.
     */
    public void set_files_list(String path) {
        File file = new File(path);
        if (file.isDirectory()) {
            ArrayList<File> list = new ArrayList<File>();
            File[] files = file.listFiles();
            for (int i = 0; files != null && i < files.length; i++) {
                File f = files[i];
                if (f.getName().endsWith(ActivityMain.projects_extention))
                    list.add(f);

            }
            // Sorted newest first by modification time.
            Collections.sort(list, Filelist_Comparator);
            ListAdapter_FileList adapter = new ListAdapter_FileList(this, list);
            filesList.setAdapter(adapter);
            // The click listener is set again on each refresh. Both branches read windowType at
            // click time.
            filesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    final File flist_full = (File) filesList.getItemAtPosition(position);
                    if (windowType == 0) {//load
                        boolean error = true;
                        // The file must pass the SQLite check before it can replace the live
                        // database. Otherwise only a toast is shown.
                        if (PublicVoids.isValidSQLite(flist_full.getAbsoluteFile().toString())) {
                            try {
                                LoadProject(flist_full.getAbsoluteFile().toString());
                                finish();
                                error = false;
                            } catch (Exception e) {
                                error = true;
                            }
                            if (error)
                                PublicVoids.showToast(ActivityLoadSave.this, res.getString(R.string.load_save_error_file_type));
                        } else
                            PublicVoids.showToast(ActivityLoadSave.this, res.getString(R.string.load_save_error_file_type));

                    } else if (windowType == 1) {//save
                        String fileName = flist_full.getName();
                        // Cuts the last four characters from names ending in the extension, so
                        // "tank.vrt" shows as "tank".
                        String fileNameShow = fileName.endsWith(ActivityMain.projects_extention) ? fileName.substring(0, fileName.length() - 4) : fileName;
                        ET_filename.setText(fileNameShow);
                    }
                }

            });

        }

    }


    /**
     * Binds the File list to rows and hosts the per-file menu, mail and delete actions.
     */
    public class ListAdapter_FileList extends BaseAdapter {
        private LayoutInflater layoutInflater;
        private ArrayList<File> listData;

        public ListAdapter_FileList(Context context, ArrayList<File> listData) {
            this.listData = listData;
            layoutInflater = LayoutInflater.from(context);
            // Assigns the outer activity's res field, not a field of the adapter.
            res = context.getResources();
        }

        @Override
        public int getCount() {
            return listData.size();
        }

        @Override
        public Object getItem(int position) {
            return listData.get(position);
        }

        @Override
        public boolean isEnabled(int position) {
            return super.isEnabled(position);
        }

        @Override
        public long getItemId(int position) {
            // Item ids are just positions, so they shift after a delete and refresh.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            final File flist_item = listData.get(position);
            final ViewHolder holder;

            // Inflates a row only when no recycled view is offered. The ViewHolder kept in the tag
            // avoids repeated findViewById calls.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = layoutInflater.inflate(R.layout.list_row_layout_filelist, null);
                holder.TV_filename = (TextView) convertView.findViewById(R.id.TV_filename);
                holder.TV_created_date = (TextView) convertView.findViewById(R.id.TV_created_date);
                holder.IV_delbutton = (ImageView) convertView.findViewById(R.id.IV_delete);

                convertView.setTag(holder);


            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.TV_filename.setText(flist_item.getName());
            // Labels the row with lastModified, formatted as date then time by ActivityMain's
            // shared formatters.
            holder.TV_created_date.setText(res.getString(R.string.load_save_created_intro) + " " + ActivityMain.TheDateFormat.format(flist_item.lastModified()) + " " + ActivityMain.TheTimeFormat.format(flist_item.lastModified()));


            // Re-attached on every bind, so a recycled row acts on its current file, not the one
            // it first showed.
            holder.IV_delbutton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The delete icon opens the two-option menu rather than deleting at once.
                    showFileOptionsMenu(flist_item);
                }
            });


            return convertView;
        }

        public void showFileOptionsMenu(final File file) {
            final Dialog dialog = new Dialog(ActivityLoadSave.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_connections_menu);
            final ListView LV_mainlist = (ListView) dialog.findViewById(R.id.LV_list);
            ArrayList<ClassIconTextListItem> items = new ArrayList<ClassIconTextListItem>();
            // The third argument is the id the switch below matches, independent of list position.
            items.add(new ClassIconTextListItem(res.getString(R.string.load_save_menu0), R.drawable.icon_email, 0));
            items.add(new ClassIconTextListItem(res.getString(R.string.load_save_menu1), R.drawable.icon_delete, 1));
            LV_mainlist.setAdapter(new ListAdapterIconText(ActivityLoadSave.this, items));
            LV_mainlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    ClassIconTextListItem item = (ClassIconTextListItem) LV_mainlist.getItemAtPosition(position);
                    switch (item.id) {
                        case 0://email project
                            sendProjectByEmail2(file);
                            dialog.dismiss();
                            break;
                        case 1://delete project
                            deleteProject(file);
                            dialog.dismiss();
                            break;
                    }

                }

            });
            dialog.show();

        }

        /**
         * ACTION_SEND with a mailto selector limits the choice to mail apps. The file goes out as
         * a FileProvider content URI whose authority is the package name plus ".fileprovider", and
         * the read grant lets the mail app open it. When no app resolves, nothing happens and no
         * message is shown.
         */
        public void sendProjectByEmail2(File file) {
            Intent emailIntent = new Intent(Intent.ACTION_SEND);
            emailIntent.setSelector(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")));
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Virtuino project");
            emailIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(ActivityLoadSave.this, getPackageName() + ".fileprovider", file.getAbsoluteFile()));
            emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            if (emailIntent.resolveActivity(getPackageManager()) != null) {//there is mail app
                startActivity(emailIntent);
            }
        }

        private void sendProjectByEmail2_(File file) {
            try {
                Intent selectorIntent = new Intent(Intent.ACTION_SENDTO);
                selectorIntent.setData(Uri.parse("mailto:"));

                Intent emailIntent = new Intent(Intent.ACTION_SEND);

                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Virtuino project");
                emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                emailIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                emailIntent.setSelector(selectorIntent);
                emailIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file.getAbsoluteFile()));
                if (emailIntent.resolveActivity(getPackageManager()) != null) {//there is mail app
                    startActivity(emailIntent);
                }
            } catch (Exception e) {
            }


        }

        /**
         * Asks before deleting. File.delete reports failure by returning false, which is not
         * checked, so the toast covers only thrown exceptions such as SecurityException. The list
         * is refreshed either way.
         */
        private void deleteProject(final File file) {
            final Dialog dialog = new Dialog(ActivityLoadSave.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_info_yes_no);
            TextView text = (TextView) dialog.findViewById(R.id.body);
            text.setText(res.getString(R.string.load_save_delete_intro));
            TextView text_yes = (TextView) dialog.findViewById(R.id.TV_YES);
            TextView text_no = (TextView) dialog.findViewById(R.id.TV_NO);
            text_yes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        file.delete();
                    } catch (Exception e) {
                        PublicVoids.showToast(ActivityLoadSave.this, e.getMessage());
                    }
                    dialog.dismiss();
                    set_files_list(projectsPath);//refresh screen
                }
            });
            text_no.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dialog.dismiss();
                }
            });
            dialog.show();
        }

        /**
         * Caches one row's views so getView can reuse them from the tag.
         */
        class ViewHolder {
            TextView TV_filename, TV_created_date;
            ImageView IV_delbutton;
        }
    }

    // newest files first
    public static Comparator<File> Filelist_Comparator = new Comparator<File>() {

        // Orders by descending lastModified using comparisons, not subtraction, so large
        // timestamps cannot overflow. For example, 2000 against 1000 returns -1 and puts the newer
        // file first; equal times return 0.
        public int compare(File file_1, File file_2) {

            long date_1 = file_1.lastModified();
            long date_2 = file_2.lastModified();

            if (date_1 < date_2) return 1;
            else if (date_1 > date_2) return -1;
            return 0;


        }
    };

    /**
     * Below Android 8.0 (API 26) it sends the launcher broadcast; from 8.0 on nothing is created.
     */
    private void createShortcut(Activity activity, Class classActivity, ClassAppSettings appSettings) {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            ShortcutIcon_(appSettings);
        }
    }


    /**
     * Builds a launcher shortcut that opens ActivityMain with the project path in the "filename"
     * extra. It uses the project's app name and its image scaled to 128x128. It is sent as the
     * legacy INSTALL_SHORTCUT broadcast, which returns no result, so the toast appears whether or
     * not a launcher adds the icon.
     */
    public void ShortcutIcon_(ClassAppSettings appSettings) {
        Intent shortcutIntent = new Intent(getApplicationContext(), ActivityMain.class);
        shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        shortcutIntent.putExtra("filename", appSettings.projectName);
        final Intent addIntent = new Intent();
        addIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
        addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, appSettings.appName);

        Bitmap appImage_bitmap = Bitmap.createScaledBitmap(appSettings.appImage, 128, 128, true);
        addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON, appImage_bitmap);
        addIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
        getApplicationContext().sendBroadcast(addIntent);
        PublicVoids.showToast(this, "Shortcut created");

    }

}
