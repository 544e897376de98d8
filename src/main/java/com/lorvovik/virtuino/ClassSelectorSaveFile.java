/*
 * Shows a save-file dialog for a single folder on external storage. It creates the folder if
 * needed, lists the files there that end with the given extension, and lets the user pick or type
 * a name. Saving checks the name, appends the extension when it is missing, and asks before
 * overwriting any existing file except the default name. It then passes the full path to the
 * callback and closes the dialog. On API 23 and above without storage permission, it requests
 * permission, shows nothing and never calls the callback.
 */
package com.lorvovik.virtuino;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.os.Environment;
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

public class ClassSelectorSaveFile {

    /**
     * Receives the chosen full path; when it is null, saving only closes the dialog.
     */
    FileCallbackInterface callBack;
    Resources res;

    /**
     * intro is both the folder name shown to the user and the path suffix added directly to the
     * external storage root, with no separator inserted.
     */
    public ClassSelectorSaveFile(Context context, String intro, String defaultFilename, String extention, String htmlInfo, FileCallbackInterface callBack) {
        if (Build.VERSION.SDK_INT >= 23 ) {
            if (!PublicVoids.doesUserHaveStoragePermission(context)) {

                PublicVoids.showToast(context,"No permission");
                PublicVoids.makePermitionRequest(context);
                return;
            }
        }
        this.callBack = callBack;
        res = context.getResources();
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_file_save);
        final TextView TV_folder = (TextView) dialog.findViewById(R.id.TV_folder);
        TextView TV_folder_info = (TextView) dialog.findViewById(R.id.TV_folder_info);
        TextView TV_folder_select = (TextView) dialog.findViewById(R.id.TV_folder_select);
        TextView TV_file_extention = (TextView) dialog.findViewById(R.id.TV_file_extention);
        ListView listView = (ListView) dialog.findViewById(R.id.list);
        final EditText ET_filename = (EditText) dialog.findViewById(R.id.ET_filename);
        ImageView IV_save = (ImageView) dialog.findViewById(R.id.IV_save);
        final ArrayList<String> foldersNameList = new ArrayList<String>();
        final ArrayList<String> foldersListFullPath = new ArrayList<String>();

        foldersNameList.add(intro);
        // Only one folder is used, and index 0 of both lists is the folder every saved path is
        // built from.
        foldersListFullPath.add(Environment.getExternalStorageDirectory().getAbsolutePath()+intro);
        try {
            File file = new File(foldersListFullPath.get(0));
            if (!file.exists()) file.mkdirs();
        } catch (Exception e) {
            PublicVoids.showToast(context, e.getMessage());
            return;
        }

        final ArrayList<String> extentionArray = new ArrayList<String>();
        extentionArray.add(extention);

        TV_file_extention.setText(extention);
        // Folder selection is disabled, so files always go into this one folder.
        TV_folder_select.setEnabled(false);
        TV_folder.setText(foldersListFullPath.get(0));
        // An empty htmlInfo hides the info line instead of showing blank space.
        if (htmlInfo.length()==0) {
            TV_folder_info.setVisibility(View.GONE);
        }else {
            TV_folder_info.setText(Html.fromHtml(htmlInfo));
        }
        TV_folder_select.setText(intro);

        loadFilesTolist(context, foldersListFullPath.get(0), listView, extentionArray);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping a listed file copies its full name, extension included, into the name
                // field so the user can overwrite it.
                File oneFile = (File) listView.getItemAtPosition(position);
                ET_filename.setText(oneFile.getName());

            }
        });
        ET_filename.setText(defaultFilename);


        IV_save.setOnTouchListener(PublicVoids.imageViewTouchListener);
        IV_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String filename = ET_filename.getText().toString().trim();
                if (filename.length()==0){
                    PublicVoids.showToast(context,res.getString(R.string.public_enter_filename));
                    return;
                }
                // For example, typing data with extension .txt gives data.txt, while data.txt is
                // kept as it is.
                if (!filename.endsWith(extention)) filename+=extention;
                // Validation runs after the extension is added, so the full name is what gets
                // checked.
                if (!PublicVoids.isValidFilename(filename)) {
                    PublicVoids.showToast(context,res.getString(R.string.io_type_display_dlg_export_not_valid));
                    return;
                }
                // the default file name is saved without asking to overwrite
                if (filename.equals(defaultFilename)) {
                    if (callBack!=null) callBack.onSelect(foldersListFullPath.get(0)+filename);
                    dialog.dismiss();
                    return;
                }
                try {
                    String filePath=foldersListFullPath.get(0)+filename;
                    File file = new File(filePath);
                    // For an existing file the dialog stays open until the user confirms;
                    // declining keeps it open so another name can be entered.
                    if (file.exists()) {
                        final String fName=filename;
                        new ClassSelectorYesNo(context,res.getString(R.string.public_overwrite_file), new ClassSelectorYesNo.YesNoSelectorCallbackInterface() {
                            @Override
                            public void onSelect(int id) {
                                if (id == ClassSelectorYesNo.ID_OK) {
                                    if (callBack!=null) callBack.onSelect(foldersListFullPath.get(0)+fName);
                                    dialog.dismiss();
                                }
                            }
                        });
                    }else{
                        if (callBack!=null) callBack.onSelect(foldersListFullPath.get(0)+filename);
                        dialog.dismiss();
                    }
                }catch (Exception e){
                    PublicVoids.showToast(context,e.getMessage());
                }
            }
        });




        ImageView IV_back = (ImageView) dialog.findViewById(R.id.IV_back);
        IV_back.setOnTouchListener(PublicVoids.imageViewTouchListener);
        IV_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Fills the list with the files in folder whose names end with any of the given extensions,
     * sorted with ActivityLoadSave.Filelist_Comparator. It creates the folder when it is missing.
     * Any exception while listing shows an error dialog and no file list is set.
     */
    private void loadFilesTolist(Context context, String folder, ListView listView, ArrayList<String> extentionArray) {
        try {
            File file = new File(folder);
            if (!file.exists()) {
                file.mkdirs();
                PublicVoids.showToast(context, res.getString(R.string.info__images_folder_created));
            }

            if (file.isDirectory()) {

                ArrayList<File> filesList = new ArrayList<File>();
                File[] fileList = file.listFiles();
                for (int i = 0; i < fileList.length; i++) {
                    boolean isok = false;
                    File file2 = fileList[i];
                    for (int ec = 0; ec < extentionArray.size(); ec++) {
                        if (file2.getName().endsWith(extentionArray.get(ec))) {
                            isok = true;
                            break;
                        }
                    }
                    if (isok)
                        filesList.add(file2);
                }
                Collections.sort(filesList, ActivityLoadSave.Filelist_Comparator);

                ListAdapterPublicFileList fileListAdapter = new ListAdapterPublicFileList(context, filesList);
                listView.setAdapter(fileListAdapter);
            }
        } catch (Exception e) {
            PublicVoids.showInfoDialog(context, res.getString(R.string.image_load_images_error));
        }
    }


    /**
     * Called with the folder path joined directly to the file name.
     */
    public interface FileCallbackInterface {
        public void onSelect(String fileFullPath);
    }

}
