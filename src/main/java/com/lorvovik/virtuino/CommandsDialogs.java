/*
 * Builds the modal dialogs that create custom button and LED image sets, and the dialogs that edit
 * three kinds of commands. The two image-set editors fill image slots from a picker that lists
 * .png, .jpg and .gif files in the images folder on external storage. On save they write the
 * bitmaps through ClassDatabaseCustomButton into a new file in the components folder and append an
 * entry to the caller's list adapter. The command editors copy a ClassCommand into widgets and
 * keep the user's choices in holders or selector objects. They write those choices back to the
 * same object only when OK is tapped, and append it to the list when it was new (serverID 0).
 */
package com.lorvovik.virtuino;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Environment;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Holds static helpers only and keeps no state between calls. Each method builds its own Dialog,
 * and its listeners close over the method's arguments and widgets. The ListView passed to each
 * method must already carry the adapter type that method casts to.
 */
public class CommandsDialogs {
    /**
     * Opens the editor for a four-image custom button with off, pushed, disabled and pin-on slots.
     * Tapping a slot opens the image picker. Tapping save validates the name and images, refills
     * imagesList with four bitmaps, writes them into a new file and appends a ClassFourImages
     * entry to LV_list's ListAdapterButtonsIconsCustom. The caller's imagesList holds the saved
     * bitmaps afterwards.
     */
    static public void showCustomButtonsDialog(final Context context, final ArrayList<Bitmap> imagesList, final ListView LV_list) {
        final Resources res=context.getResources();
        // The check on opening only warns and requests permission. The dialog is still built and
        // shown, and the save handler repeats the check and stops if permission is still missing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!PublicVoids.doesUserHaveStoragePermission(context)) {
                PublicVoids.showToast(context, "No permission");
                PublicVoids.makePermitionRequest(context);
            }
        }
        // The editor has no title bar. Its slots start with whatever the layout gives them, and
        // save treats a null drawable as an empty slot.
        final Dialog dialog_images = new Dialog(context);
        dialog_images.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog_images.setContentView(R.layout.dialog_settings_button_creator);

        final EditText ET_filename = (EditText) dialog_images.findViewById(R.id.ET_filename);
        final ImageView IV_off = ((ImageView) dialog_images.findViewById(R.id.IV_off));
        final ImageView IV_pushed = ((ImageView) dialog_images.findViewById(R.id.IV_on));
        final ImageView IV_disabled = ((ImageView) dialog_images.findViewById(R.id.IV_disabled));
        final ImageView IV_pin_on = ((ImageView) dialog_images.findViewById(R.id.IV_pin_on));

        final ImageView ivSaveImage = ((ImageView) dialog_images.findViewById(R.id.IV_saveImage));
        ivSaveImage.setOnTouchListener(PublicVoids.imageViewTouchListener);
        ivSaveImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (!PublicVoids.doesUserHaveStoragePermission(context)) {
                        PublicVoids.showToast(context, "No permission");
                        PublicVoids.makePermitionRequest(context);
                        return;
                    }
                }
                // The name is trimmed and rejected when empty. It then gets the button extension
                // unless it already ends with it, so "lamp" becomes "lamp" plus the extension
                // while a name that already carries it is kept. Validity is checked on this final
                // name.
                String FILENAME = ET_filename.getText().toString().trim();
                if (FILENAME.length() == 0) {
                    PublicVoids.showToast(context, res.getString(R.string.load_save_no_valid_filename));
                    return;
                } else {
                    if (!FILENAME.endsWith(ActivityMain.custom_buttons_extention))
                        FILENAME = FILENAME + ActivityMain.custom_buttons_extention;
                }
                if (!PublicVoids.isValidFilename(FILENAME)) {
                    PublicVoids.showToast(context, res.getString(R.string.load_save_no_valid_filename));
                    return;
                }
                // The target path joins the storage root path, the components folder and the name.
                // An existing file there is refused with a toast, so a saved set is never
                // overwritten.
                File root = Environment.getExternalStorageDirectory();
                String saveFilePath = root.getPath() + ActivityMain.custom_components_folder + FILENAME;
                File file_check = new File(saveFilePath);
                if (file_check.exists()) {
                    PublicVoids.showToast(context, res.getString(R.string.io_type_display_dlg_export_file_is_exist));
                    return;
                }
                // Off and pushed are required. The casts below rely on the slots holding
                // BitmapDrawables, which is what setImageBitmap in the picker produces.
                if (IV_off.getDrawable() == null || IV_pushed.getDrawable() == null) {
                    PublicVoids.showInfoDialog(context, res.getString(R.string.buttons_images_no_selected_images));
                    return;
                }
                // The clear waits until every check has passed, so a refused save leaves the
                // caller's list as it was.
                imagesList.clear();
                Bitmap bmp_off = ((BitmapDrawable) IV_off.getDrawable()).getBitmap();
                imagesList.add(bmp_off);
                Bitmap bmp_on = ((BitmapDrawable) IV_pushed.getDrawable()).getBitmap();
                imagesList.add(bmp_on);
                // Optional slots fall back to another image. An empty disabled slot reuses the off
                // bitmap and an empty pin-on slot reuses the pushed bitmap. The list therefore
                // holds four bitmaps in the order off, on, disabled, pin-on.
                Bitmap bmp_disabled = bmp_off;
                if (IV_disabled.getDrawable() != null)
                    bmp_disabled = ((BitmapDrawable) IV_disabled.getDrawable()).getBitmap();
                imagesList.add(bmp_disabled);
                Bitmap bmp_pin_on = bmp_on;
                if (IV_pin_on.getDrawable() != null)
                    bmp_pin_on = ((BitmapDrawable) IV_pin_on.getDrawable()).getBitmap();
                imagesList.add(bmp_pin_on);
                while (imagesList.size() < 4) {
                    imagesList.add(null);
                }
                // Nothing is written unless the storage root is writable. The components folder is
                // created on the first save, before the database file is opened inside it.
                if (root.canWrite()) {
                    String dirPath = root.getAbsolutePath() + ActivityMain.custom_components_folder;
                    File dir = new File(dirPath);
                    if (!dir.exists()) {
                        dir.mkdirs();
                        PublicVoids.showToast(context, "Folder created");
                    }

                    // Images are inserted in list order, so the file records off, on, disabled and
                    // pin-on at positions 0 to 3.
                    ClassDatabaseCustomButton databaseCustomButton = new ClassDatabaseCustomButton(context, saveFilePath);
                    for (int i = 0; i < 4; i++) {
                        databaseCustomButton.insertImage(imagesList.get(i));
                    }
                    // The new list entry reuses the same bitmaps and the new file, so the list
                    // shows the button without reading the file back. The editor closes only after
                    // this step; on an unwritable root it stays open with an error.
                    ListAdapterButtonsIconsCustom adapter = (ListAdapterButtonsIconsCustom) LV_list.getAdapter();
                    adapter.listData.add(new ClassFourImages(new File(saveFilePath), bmp_off, bmp_on, bmp_disabled, bmp_pin_on));
                    PublicVoids.showToast(context, "New Button created");
                    adapter.notifyDataSetChanged();
                    dialog_images.dismiss();
                } else {
                    PublicVoids.showInfoDialog(context, res.getString(R.string.buttons_images_save_error));
                }
            }
        });
        // One picker listener serves every slot. The clicked view v is captured and later receives
        // the chosen bitmap, so a new slot only needs imageClick set as its click listener.
        View.OnClickListener imageClick = new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                final Dialog dialog = new Dialog(context);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_image_load);
                final TextView TV_folder;
                TV_folder = ((TextView) dialog.findViewById(R.id.TV_folder));
                ((TextView) dialog.findViewById(R.id.TV_folder_info)).setText(Html.fromHtml(res.getString(R.string.image_folder_info)));
                final ListView filesList = ((ListView) dialog.findViewById(R.id.list));

                String imagesPath = Environment.getExternalStorageDirectory().getAbsolutePath() + ActivityMain.images_folder;
                TV_folder.setText(" " + imagesPath);


                // The images folder is created when missing, so the list may be empty on first
                // use. Only names ending in lowercase .png, .jpg or .gif are listed, sorted by
                // ActivityLoadSave.Filelist_Comparator. Any exception in this block, including one
                // from a null listFiles result, shows the load error and the picker is not shown.
                try {
                    File root = Environment.getExternalStorageDirectory();
                    File f = new File(root.getAbsolutePath() + ActivityMain.images_folder);
                    if (!f.exists()) {
                        f.mkdirs();
                        PublicVoids.showToast(context, "Images folder created");
                    }

                    if (f.isDirectory()) {
                        ArrayList<File> fileList = new ArrayList<>();
                        File[] files = f.listFiles();
                        for (int i = 0; i < files.length; i++) {
                            final File file = files[i];
                            if (!(file.getName().endsWith(".png") || file.getName().endsWith(".jpg") || file.getName().endsWith(".gif")))
                                continue;
                            fileList.add(file);
                        }
                        Collections.sort(fileList, ActivityLoadSave.Filelist_Comparator);
                        filesList.setAdapter(new ListAdapterImagesFileList(context, fileList));
                        filesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                File file = (File) filesList.getItemAtPosition(position);
                                String imagePath = file.getAbsolutePath().toString();
                                // The picker closes before loading. A null bitmap leaves the slot
                                // as it was and shows the load error.
                                dialog.dismiss();
                                Bitmap img = PublicVoids.loadBitmapFromFile(imagePath);
                                if (img != null)
                                    ((ImageView) v).setImageBitmap(img);
                                else
                                    PublicVoids.showInfoDialog(context, res.getString(R.string.image_load_images_error));

                            }
                        });

                    }
                    dialog.show();
                } catch (Exception e) {
                    PublicVoids.showInfoDialog(context, res.getString(R.string.image_load_images_error));
                }
            }
        };
        // Each of the four slots opens the picker on click and uses the shared touch listener from
        // PublicVoids, as the save image does.
        IV_off.setOnClickListener(imageClick);
        IV_pushed.setOnClickListener(imageClick);
        IV_disabled.setOnClickListener(imageClick);
        IV_pin_on.setOnClickListener(imageClick);
        IV_off.setOnTouchListener(PublicVoids.imageViewTouchListener);
        IV_pushed.setOnTouchListener(PublicVoids.imageViewTouchListener);
        IV_disabled.setOnTouchListener(PublicVoids.imageViewTouchListener);
        IV_pin_on.setOnTouchListener(PublicVoids.imageViewTouchListener);
        dialog_images.show();
    }

    /**
     * Opens the editor for a custom LED: off, on and disabled images plus up to four animation
     * frames, each frame with an x control that empties it. Saving follows the button editor's
     * checks, adds a licence gate and writes seven images. Only off, on and disabled go into the
     * ClassThreeImages entry appended to LV_list's ListAdapterLedIconsCustom.
     */
    static public void showCustomledDialog(final Context context, final ArrayList<Bitmap> imagesList, final ListView LV_list) {
        final Resources res=context.getResources();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!PublicVoids.doesUserHaveStoragePermission(context)) {
                PublicVoids.showToast(context, "No permission");
                PublicVoids.makePermitionRequest(context);
            }
        }
        // Uses the LED layout, which supplies the seven image slots and four x controls looked up
        // below.
        final Dialog dialog_images = new Dialog(context);
        dialog_images.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog_images.setContentView(R.layout.dialog_settings_led_images);

        final EditText ET_filename = (EditText) dialog_images.findViewById(R.id.ET_filename);
        final ImageView IV_off = ((ImageView) dialog_images.findViewById(R.id.IV_off));
        final ImageView IV_on = ((ImageView) dialog_images.findViewById(R.id.IV_on));
        final ImageView IV_disabled = ((ImageView) dialog_images.findViewById(R.id.IV_disabled));
        final ImageView IV_animation1 = ((ImageView) dialog_images.findViewById(R.id.IV_animation1));
        final ImageView IV_animation2 = ((ImageView) dialog_images.findViewById(R.id.IV_animation2));
        final ImageView IV_animation3 = ((ImageView) dialog_images.findViewById(R.id.IV_animation3));
        final ImageView IV_animation4 = ((ImageView) dialog_images.findViewById(R.id.IV_animation4));
        final ImageView IV_animation1_x = ((ImageView) dialog_images.findViewById(R.id.IV_animation1_x));
        final ImageView IV_animation2_x = ((ImageView) dialog_images.findViewById(R.id.IV_animation2_x));
        final ImageView IV_animation3_x = ((ImageView) dialog_images.findViewById(R.id.IV_animation3_x));
        final ImageView IV_animation4_x = ((ImageView) dialog_images.findViewById(R.id.IV_animation4_x));

        final ImageView ivSaveImage = ((ImageView) dialog_images.findViewById(R.id.IV_saveImage));
        ivSaveImage.setOnTouchListener(PublicVoids.imageViewTouchListener);
        ivSaveImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The licence check runs before the permission and name checks. Any
                // version_licence other than 1 shows the pro-version dialog and saves nothing.
                if (ActivityMain.version_licence != 1) {
                    PublicVoids.showNoProDialog(context,res.getString(R.string.public_pro_version_info1));
                    return;
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (!PublicVoids.doesUserHaveStoragePermission(context)) {
                        PublicVoids.showToast(context, "No permission");
                        PublicVoids.makePermitionRequest(context);
                        return;
                    }
                }
                // Name handling matches the button editor except that the LED extension is
                // appended. For example, "blink" becomes "blink" plus that extension before the
                // validity check.
                String FILENAME = ET_filename.getText().toString().trim();
                if (FILENAME.length() == 0) {
                    PublicVoids.showToast(context, res.getString(R.string.load_save_no_valid_filename));
                    return;
                } else {
                    if (!FILENAME.endsWith(ActivityMain.custom_leds_extention))
                        FILENAME = FILENAME + ActivityMain.custom_leds_extention;
                }
                if (!PublicVoids.isValidFilename(FILENAME)) {
                    PublicVoids.showToast(context, res.getString(R.string.load_save_no_valid_filename));
                    return;
                }
                File root = Environment.getExternalStorageDirectory();
                String saveFilePath = root.getPath() + ActivityMain.custom_components_folder + FILENAME;
                File file_check = new File(saveFilePath);
                if (file_check.exists()) {
                    PublicVoids.showToast(context, res.getString(R.string.io_type_display_dlg_export_file_is_exist));
                    return;
                }
                // Off and on are required, as in the button editor. Disabled falls back to off
                // below, and there is no pin-on slot here.
                if (IV_off.getDrawable() == null || IV_on.getDrawable() == null) {
                    PublicVoids.showInfoDialog(context, res.getString(R.string.buttons_images_no_selected_images));
                    return;
                }
                imagesList.clear();
                Bitmap bmp_off = ((BitmapDrawable) IV_off.getDrawable()).getBitmap();
                imagesList.add(bmp_off);
                Bitmap bmp_on = ((BitmapDrawable) IV_on.getDrawable()).getBitmap();
                imagesList.add(bmp_on);
                Bitmap bmp_disabled = bmp_off;
                if (IV_disabled.getDrawable() != null)
                    bmp_disabled = ((BitmapDrawable) IV_disabled.getDrawable()).getBitmap();
                imagesList.add(bmp_disabled);

                // Each animation slot is read on its own. An empty slot is skipped, and a wrong
                // drawable type or failed read is swallowed so the other frames still save. Frames
                // therefore pack to the front: with only slots 2 and 4 filled, they land at list
                // positions 3 and 4.
                try {
                    BitmapDrawable bmpDraw = (BitmapDrawable) IV_animation1.getDrawable();
                    if (bmpDraw!=null)imagesList.add(bmpDraw.getBitmap());
                } catch (Exception | OutOfMemoryError e) {}
                try {
                    BitmapDrawable bmpDraw = (BitmapDrawable) IV_animation2.getDrawable();
                    if (bmpDraw!=null)imagesList.add(bmpDraw.getBitmap());
                } catch (Exception | OutOfMemoryError e) {}
                try {
                    BitmapDrawable bmpDraw = (BitmapDrawable) IV_animation3.getDrawable();
                    if (bmpDraw!=null)imagesList.add(bmpDraw.getBitmap());
                } catch (Exception | OutOfMemoryError e) {}
                try {
                    BitmapDrawable bmpDraw = (BitmapDrawable) IV_animation4.getDrawable();
                    if (bmpDraw!=null)imagesList.add(bmpDraw.getBitmap());
                } catch (Exception | OutOfMemoryError e) {}

                // Padding to seven keeps three state images followed by four frame positions. In
                // the example above, positions 5 and 6 become null and are written as such.
                while (imagesList.size() < 7) {
                    imagesList.add(null);
                }

                // Folder creation and the writable-root check match the button editor.
                if (root.canWrite()) {
                    String dirPath = root.getAbsolutePath() + ActivityMain.custom_components_folder;
                    File dir = new File(dirPath);
                    if (!dir.exists()) {
                        dir.mkdirs();
                        PublicVoids.showToast(context, "Folder created");
                    }

                    ClassDatabaseCustomButton databaseCustomButton = new ClassDatabaseCustomButton(context, saveFilePath);
                    // All seven entries are inserted in order, nulls included, so an LED file
                    // holds seven records.
                    for (int i = 0; i < 7; i++) {
                        Bitmap bmp=imagesList.get(i);
                        databaseCustomButton.insertImage(imagesList.get(i));
                    }
                    // The list entry carries only the three state bitmaps; the animation frames
                    // exist only in the file.
                    ListAdapterLedIconsCustom adapter = (ListAdapterLedIconsCustom) LV_list.getAdapter();
                    adapter.listData.add(new ClassThreeImages(new File(saveFilePath), bmp_off, bmp_on, bmp_disabled));
                    PublicVoids.showToast(context, "New Led created");
                    adapter.notifyDataSetChanged();
                    dialog_images.dismiss();
                } else {
                    PublicVoids.showInfoDialog(context, res.getString(R.string.buttons_images_save_error));
                }
            }
        });
        // Same picker as the button editor. It is attached to the three state slots and the four
        // frame slots, not to the x controls.
        View.OnClickListener imageClick = new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                final Dialog dialog = new Dialog(context);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_image_load);
                final TextView TV_folder;
                TV_folder = ((TextView) dialog.findViewById(R.id.TV_folder));
                ((TextView) dialog.findViewById(R.id.TV_folder_info)).setText(Html.fromHtml(res.getString(R.string.image_folder_info)));
                final ListView filesList = ((ListView) dialog.findViewById(R.id.list));

                String imagesPath = Environment.getExternalStorageDirectory().getAbsolutePath() + ActivityMain.images_folder;
                TV_folder.setText(" " + imagesPath);


                try {
                    File root = Environment.getExternalStorageDirectory();
                    File f = new File(root.getAbsolutePath() + ActivityMain.images_folder);
                    if (!f.exists()) {
                        f.mkdirs();
                        PublicVoids.showToast(context, "Images folder created");
                    }

                    if (f.isDirectory()) {
                        ArrayList<File> fileList = new ArrayList<>();
                        File[] files = f.listFiles();
                        for (int i = 0; i < files.length; i++) {
                            final File file = files[i];
                            if (!(file.getName().endsWith(".png") || file.getName().endsWith(".jpg") || file.getName().endsWith(".gif")))
                                continue;
                            fileList.add(file);
                        }
                        Collections.sort(fileList, ActivityLoadSave.Filelist_Comparator);
                        filesList.setAdapter(new ListAdapterImagesFileList(context, fileList));
                        filesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                File file = (File) filesList.getItemAtPosition(position);
                                String imagePath = file.getAbsolutePath().toString();
                                dialog.dismiss();
                                Bitmap img = PublicVoids.loadBitmapFromFile(imagePath);
                                if (img != null)
                                    ((ImageView) v).setImageBitmap(img);
                                else
                                    PublicVoids.showInfoDialog(context, res.getString(R.string.image_load_images_error));
                            }
                        });

                    }
                    dialog.show();
                } catch (Exception e) {
                    PublicVoids.showInfoDialog(context, res.getString(R.string.image_load_images_error));
                }
            }
        };
        // Clearing a frame slot makes its drawable null, which the save handler treats as empty
        // and skips.
        IV_animation1_x.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IV_animation1.setImageDrawable(null);
            }
        });
        IV_animation2_x.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IV_animation2.setImageDrawable(null);
            }
        });
        IV_animation3_x.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IV_animation3.setImageDrawable(null);
            }
        });
        IV_animation4_x.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IV_animation4.setImageDrawable(null);
            }
        });

        // The picker opens from the three state slots and all four frame slots.
        IV_off.setOnClickListener(imageClick);
        IV_on.setOnClickListener(imageClick);
        IV_disabled.setOnClickListener(imageClick);
        IV_animation1.setOnClickListener(imageClick);
        IV_animation2.setOnClickListener(imageClick);
        IV_animation3.setOnClickListener(imageClick);
        IV_animation4.setOnClickListener(imageClick);

        // The state slots and the x controls get the shared touch listener; the frame slots get
        // only the click listener.
        IV_off.setOnTouchListener(PublicVoids.imageViewTouchListener);
        IV_on.setOnTouchListener(PublicVoids.imageViewTouchListener);
        IV_disabled.setOnTouchListener(PublicVoids.imageViewTouchListener);
        IV_animation1_x.setOnTouchListener(PublicVoids.imageViewTouchListener);
        IV_animation2_x.setOnTouchListener(PublicVoids.imageViewTouchListener);
        IV_animation3_x.setOnTouchListener(PublicVoids.imageViewTouchListener);
        IV_animation4_x.setOnTouchListener(PublicVoids.imageViewTouchListener);

        dialog_images.show();
    }


    //----------------------------COMMANDS DIALOGS--------------------------------
    static public void showDialogCommandLed(final Context context,  final ClassCommand command, final ClassDatabase database, final ListView LV_list) {
        // a command without a server is new and gets added to the list on OK
        final boolean addToList;
        // A new command gets server 1 so the pin selector has a starting server. This assignment
        // is made on the passed object as soon as the dialog opens, before OK.
        if (command.serverID==0){ command.serverID=1;  addToList=true;} else addToList=false;
        // Opens the LED command editor. The holders keep the user's choices until OK. Stored
        // states outside their range are reset to 0 so the label lookups cannot run past their
        // lists: compareState 5 shows entry 0, and valueSetState -1 shows the set option.
        final ClassIntegerHolder compareStateHolder=new ClassIntegerHolder(command.compareState);
        final ClassIntegerHolder valueSetStateHolder=new ClassIntegerHolder(command.valueSetState);
        if (command.compareState<0 || command.compareState>3) compareStateHolder.value=0;
        if (command.valueSetState<0 || command.valueSetState>2) valueSetStateHolder.value=0;
        final Resources res=context.getResources();
        Dialog dialog =new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_command_led);
        dialog.setCanceledOnTouchOutside(false);
        // Keeps the keyboard hidden when the dialog opens. Touching outside does not close it, so
        // the OK button or the back key closes it.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        final TextView TV_actionState=(TextView)dialog.findViewById(R.id.TV_actionState);
        final TextView TV_command_value_intro=(TextView)dialog.findViewById(R.id.TV_command_value_intro);
        final TextView TV_server=(TextView)dialog.findViewById(R.id.TV_server);
        final TextView TV_pin=(TextView)dialog.findViewById(R.id.TV_pin);
        final TextView TV_commandValue=(TextView)dialog.findViewById(R.id.ET_commandValue);
        // The value field is looked up as a TextView and then used as an EditText, so the layout
        // view must be an EditText.
        final EditText ET_commandValue=(EditText)TV_commandValue;
        final TextView TV_valueState=(TextView)dialog.findViewById(R.id.TV_valueState);
        final EditText ET_increaseValue=(EditText)dialog.findViewById(R.id.ET_increaseValue);
        final EditText ET_decreaseValue=(EditText)dialog.findViewById(R.id.ET_decreaseValue);
        final RelativeLayout RL_increaseValue=(RelativeLayout) dialog.findViewById(R.id.RL_increaseValue);
        final RelativeLayout RL_decreaseValue=(RelativeLayout) dialog.findViewById(R.id.RL_decreaseValue);
        final ImageView ivOk = (ImageView) dialog.findViewById(R.id.IV_OK);

         // A position in this list is the stored compareState, 0 to 3, so reordering the entries
         // would change the meaning of saved commands.
         final ArrayList <String> actionStateArray=new ArrayList<>();
        actionStateArray.add(res.getString(R.string.command_led_on_change));
        actionStateArray.add(res.getString(R.string.command_led_off_change));
        actionStateArray.add(res.getString(R.string.command_led_hidden_change));
        actionStateArray.add(res.getString(R.string.command_led_disabled_change)); //action 3
        TV_actionState.setText(actionStateArray.get(compareStateHolder.value));
        // Tapping the label opens a list chooser. The picked index goes straight into the holder
        // and the label, and nothing is written to the command yet.
        TV_actionState.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Dialog dialog2 = new Dialog(context);
                dialog2.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog2.setContentView(R.layout.dialog_string_list_selector);
                final TextView TV_title = ((TextView)dialog2.findViewById(R.id.TV_title));
                final ListView LV_list = ((ListView) dialog2.findViewById(R.id.LV_list));
                TV_title.setText(res.getString(R.string.command_value_comparison));
                ListAdapterText adapter = new ListAdapterText(context, actionStateArray);
                LV_list.setAdapter(adapter);
                LV_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
                        dialog2.dismiss();
                        compareStateHolder.value=index;
                        TV_actionState.setText(actionStateArray.get(compareStateHolder.value));
                    }
                });
                dialog2.show();
            }
        });
        // The valueSetState positions are 0 for set, 1 for increase and 2 for decrease.
        final ArrayList <String> valueSetStateList=new ArrayList<>();
        valueSetStateList.add(res.getString(R.string.public_set));
        valueSetStateList.add(res.getString(R.string.buttons_action_event_increase_value));
        valueSetStateList.add(res.getString(R.string.buttons_action_event_decrease_value));
        TV_valueState.setText(valueSetStateList.get(valueSetStateHolder.value));

        // Increase shows only the upper-limit row, decrease shows only the lower-limit row, and
        // set hides both. The value label switches between step and value. The chooser below
        // repeats this switch, so the two copies must change together.
        switch (valueSetStateHolder.value){
            case 1:RL_increaseValue.setVisibility(View.VISIBLE);RL_decreaseValue.setVisibility(View.GONE);
                TV_command_value_intro.setText(res.getString(R.string.counter_step));break;
            case 2:RL_increaseValue.setVisibility(View.GONE);RL_decreaseValue.setVisibility(View.VISIBLE);
                TV_command_value_intro.setText(res.getString(R.string.counter_step));break;
            default:RL_increaseValue.setVisibility(View.GONE);RL_decreaseValue.setVisibility(View.GONE);
                TV_command_value_intro.setText(res.getString(R.string.public_value));break;
        }
        TV_valueState.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Dialog dialog2 = new Dialog(context);
                dialog2.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog2.setContentView(R.layout.dialog_string_list_selector);
                final TextView TV_title = ((TextView)dialog2.findViewById(R.id.TV_title));
                final ListView LV_list = ((ListView) dialog2.findViewById(R.id.LV_list));
                TV_title.setText(res.getString(R.string.command_options));
                ListAdapterText adapter = new ListAdapterText(context, valueSetStateList);
                LV_list.setAdapter(adapter);
                LV_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
                        dialog2.dismiss();
                        // The picked index drives the same visibility switch as on opening. For
                        // example, picking 2 hides the upper-limit row and shows the lower-limit
                        // row.
                        valueSetStateHolder.value=index;
                        TV_valueState.setText(valueSetStateList.get(valueSetStateHolder.value));
                        switch (valueSetStateHolder.value){
                            case 1:RL_increaseValue.setVisibility(View.VISIBLE);RL_decreaseValue.setVisibility(View.GONE);
                                TV_command_value_intro.setText(res.getString(R.string.counter_step));break;
                            case 2:RL_increaseValue.setVisibility(View.GONE);RL_decreaseValue.setVisibility(View.VISIBLE);
                                TV_command_value_intro.setText(res.getString(R.string.counter_step));break;
                            default:RL_increaseValue.setVisibility(View.GONE);RL_decreaseValue.setVisibility(View.GONE);
                                TV_command_value_intro.setText(res.getString(R.string.public_value));break;
                        }
                    }
                });
                dialog2.show();
            }
        });
        // The pin selector owns the server and pin choice. It starts from the command's serverID,
        // pinMode and pin and is read back on OK. The int array is passed through as given.
        final ClassSelectorPinVer5 pinSelector=new ClassSelectorPinVer5(context,TV_server,TV_pin,database,false);
        pinSelector.setServerPin(command.serverID, 1, command.pinMode, command.pin, new int[]{300, 500, 1002, 1001, 100});
        // All stored numbers are shown, including limits hidden by the current option, so
        // switching options reveals the saved limit.
        ET_commandValue.setText(ActivityMain.doubleToString(command.commandValue));
        ET_increaseValue.setText(ActivityMain.doubleToString(command.limitUp));
        ET_decreaseValue.setText(ActivityMain.doubleToString(command.limitDown));

        // The OK listener dismisses the editor through this final alias.
        final Dialog dialog2 = dialog;
         ivOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Values are parsed only on OK. The upper limit gets 10000 as its fallback
                // argument, while the value and lower limit get 0.
                double cValue=PublicVoids.getDoubleFromEditText(ET_commandValue, 0d);
                double increaseValue=PublicVoids.getDoubleFromEditText(ET_increaseValue, 10000d);
                double decreaseValue=PublicVoids.getDoubleFromEditText(ET_decreaseValue, 0d);

                // Every field is written back in one step, and compareValue1 and compareValue2 are
                // cleared to 0 on each save from this editor.
                command.commandValue=cValue;
                command.compareValue1=0d;
                command.compareValue2=0d;
                command.pin=pinSelector.pin;
                command.pinMode =pinSelector.pinMode;
                command.compareState =compareStateHolder.value;
                command.serverID=pinSelector.serverID;
                command.valueSetState=valueSetStateHolder.value;
                command.limitUp=increaseValue;
                command.limitDown=decreaseValue;
                // LV_list must hold a ListAdapterCommands. A new command is appended; an existing
                // one was edited in place, so only a refresh is needed.
                ListAdapterCommands adapter=((ListAdapterCommands) LV_list.getAdapter());
                if (addToList)adapter.listData.add(command);
                adapter.notifyDataSetChanged();
                dialog2.dismiss();
            }
        });
        ivOk.setOnTouchListener(PublicVoids.imageViewTouchListener);
        TV_pin.setOnTouchListener(PublicVoids.textViewTouchListener);
        TV_actionState.setOnTouchListener(PublicVoids.textViewTouchListener);
        TV_server.setOnTouchListener(PublicVoids.textViewTouchListener);

        dialog.show();
    }


    //----------------SECURITY COMMANDS
    static public void showDialogCommandSecurity(final Context context, final ClassDatabase database, final ClassCommand command, int ledType, final ListView LV_list) {
        // Opens the security or alert command editor: one state chosen from a list that depends on
        // ledType, a pin and a value. Only a command with serverID 0 is treated as new, and it
        // starts on server 1.
        final boolean addToList;
        if (command.serverID==0){ command.serverID=1;  addToList=true;} else addToList=false;
        final Resources res=context.getResources();
        Dialog dialog =new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_command_security_switch);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        final TextView TV_actionState=(TextView)dialog.findViewById(R.id.TV_actionState);
        TextView TV_server=(TextView)dialog.findViewById(R.id.TV_server);
        TextView TV_pin=(TextView)dialog.findViewById(R.id.TV_pin);
        final TextView TV_actionIntro=(TextView)dialog.findViewById(R.id.TV_actionIntro);
        TextView TV_commandValue=(TextView)dialog.findViewById(R.id.ET_commandValue);
        final EditText ET_commandValue=(EditText)TV_commandValue;
        ImageView ivOk = (ImageView) dialog.findViewById(R.id.IV_OK);


        // The stored compareState is an index into this list, so its meaning depends on ledType.
        // With ledType 1, two info entries come first and button state 0 is index 2. With ledType
        // 5, index 0 is the active alert state. With any other value, button state 0 is index 0.
        ArrayList <String> actionStateArray=new ArrayList<>();
        if ( ledType == 1){
            actionStateArray.add(res.getString(R.string.security_button_commands_info1));
            actionStateArray.add(res.getString(R.string.security_button_commands_info2));
        }

        if (ledType==5) {
            TV_actionIntro.setText(res.getString(R.string.alert_command_info));
            actionStateArray.add(res.getString(R.string.alert_state_active));
            actionStateArray.add(res.getString(R.string.alert_state_deactive));
            actionStateArray.add(res.getString(R.string.command_led_disabled_change)); //action 3
        }else{
            actionStateArray.add(res.getString(R.string.button_command_state0));
            actionStateArray.add(res.getString(R.string.button_command_state1));
            actionStateArray.add(res.getString(R.string.buttons_action_long_intro));
        }
        // The selector starts at command.compareState as stored, with no range reset here, and its
        // index is read back on OK.
        ClassTextSelector actionStateSelector=new ClassTextSelector(context,TV_actionState,command.compareState,actionStateArray, res.getString(R.string.security_button_commands_select_state));


        // Pin selection works as in the LED editor, starting from the stored server, mode and pin.
        // clearState is set to false after the initial setServerPin call.
        final ClassSelectorPinVer5 pinSelector=new ClassSelectorPinVer5(context,TV_server,TV_pin,database,false);
        pinSelector.setServerPin(command.serverID, 1, command.pinMode, command.pin, new int[]{300, 1001, 1002, 500, 100});
        pinSelector.clearState=false;
        ET_commandValue.setText(ActivityMain.doubleToString(command.commandValue));
        final Dialog dialog2 = dialog;
        ivOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the value, pin and state come from this editor. The step option and both
                // limits are set to 0, so the command carries no increase or decrease setting.
                double cValue=PublicVoids.getDoubleFromEditText(ET_commandValue, 0d);
                command.commandValue=cValue;
                command.compareValue1=0d;
                command.compareValue2=0d;
                command.pin=pinSelector.pin;
                command.pinMode =pinSelector.pinMode;
                command.serverID=pinSelector.serverID;
                command.compareState =actionStateSelector.index;
                command.valueSetState=0;
                command.limitUp=0d;
                command.limitDown=0d;
                // LV_list must hold a ListAdapterCommandsSecurity, and only new commands are
                // appended.
                ListAdapterCommandsSecurity adapter=((ListAdapterCommandsSecurity) LV_list.getAdapter());
                if (addToList)adapter.listData.add(command);
                adapter.notifyDataSetChanged();
                dialog2.dismiss();
            }
        });
        ivOk.setOnTouchListener(PublicVoids.imageViewTouchListener);
        dialog.show();
    }

    /**
     * Opens the image picker for one image. A successful load stores the bitmap in imageHolder,
     * shows it in imageView and closes dialogParent when one is given. A failed load changes none
     * of them, shows the error and leaves the parent open.
     */
    static public void loadBitmapDialog(final Context context, final ClassImageHolder imageHolder,  final ImageView imageView,Dialog dialogParent ) {
        final Resources res=context.getResources();
        final Dialog dialogSelectImage;
        dialogSelectImage = new Dialog(context);
        dialogSelectImage.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogSelectImage.setContentView(R.layout.dialog_image_load);
        final TextView TV_folder;
        TV_folder = ((TextView) dialogSelectImage.findViewById(R.id.TV_folder));
        ((TextView) dialogSelectImage.findViewById(R.id.TV_folder_info)).setText(Html.fromHtml(res.getString(R.string.image_folder_info)));
        final ListView filesList = ((ListView) dialogSelectImage.findViewById(R.id.list));

        String imagesPath = Environment.getExternalStorageDirectory().getAbsolutePath() + ActivityMain.images_folder;
        TV_folder.setText(" " + imagesPath);


        // Folder creation, extension filter and sort match the editors' pickers. An exception here
        // shows the load error and the picker is not shown.
        try {
            File root = Environment.getExternalStorageDirectory();
            File f = new File(root.getAbsolutePath() + ActivityMain.images_folder);
            if (!f.exists()) {
                f.mkdirs();
                PublicVoids.showToast(context, "Images folder created");
            }

            if (f.isDirectory()) {
                ArrayList<File> fileList = new ArrayList<>();
                File[] files = f.listFiles();
                for (int i = 0; i < files.length; i++) {
                    final File file = files[i];
                    if (!(file.getName().endsWith(".png") || file.getName().endsWith(".jpg") || file.getName().endsWith(".gif")))
                        continue;
                    fileList.add(file);
                }
                Collections.sort(fileList, ActivityLoadSave.Filelist_Comparator);
                filesList.setAdapter(new ListAdapterImagesFileList(context, fileList));
                filesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        File file = (File) filesList.getItemAtPosition(position);
                        String imagePath = file.getAbsolutePath().toString();
                        dialogSelectImage.dismiss();
                        Bitmap img = PublicVoids.loadBitmapFromFile(imagePath);
                        // The holder is set before the view, so imageView shows the same bitmap
                        // the caller later reads from imageHolder.
                        if (img != null) {
                            imageHolder.bmp=img;
                            imageView.setImageBitmap(imageHolder.bmp);
                            if (dialogParent!=null) dialogParent.dismiss();
                        } else
                            PublicVoids.showInfoDialog(context, res.getString(R.string.image_load_images_error));

                    }
                });

            }
            dialogSelectImage.show();
        } catch (Exception e) {
            PublicVoids.showInfoDialog(context, res.getString(R.string.image_load_images_error));
        }
    }



    //--------------------TIME COMMANDS
    static public void showDialogTimeCommand(final Context context, final ClassDatabase database, final ClassCommand command, final ListView LV_list, boolean isCounter) {
        // Opens the time or counter command editor. The state is either "=0 after reset" or ">=" a
        // start value kept in compareValue1. The value option works as in the LED editor, and
        // non-counter commands also store in timeIndex which of two time entries is meant.
        final boolean addToList;
        if (command.serverID==0){ command.serverID=1;  addToList=true;} else addToList=false;
        final ClassIntegerHolder compareStateHolder=new ClassIntegerHolder(command.compareState);
        final ClassIntegerHolder valueSetStateHolder=new ClassIntegerHolder(command.valueSetState);
        // compareState has only two valid values here, so anything outside 0 to 1 is reset to 0.
        if (command.compareState<0 || command.compareState>1) compareStateHolder.value=0;
        if (command.valueSetState<0 || command.valueSetState>2) valueSetStateHolder.value=0;
        final Resources res=context.getResources();
        Dialog dialog =new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_command_time);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        final TextView TV_actionState=(TextView)dialog.findViewById(R.id.TV_actionState);
        final TextView TV_to=(TextView)dialog.findViewById(R.id.TV_to);
        final TextView TV_actionIntro=(TextView)dialog.findViewById(R.id.TV_actionIntro);
        final TextView TV_actionIntro2=(TextView)dialog.findViewById(R.id.TV_actionIntro2);
        final TextView TV_command_value_intro=(TextView)dialog.findViewById(R.id.TV_command_value_intro);
        final TextView TV_timeSelector=(TextView)dialog.findViewById(R.id.TV_timeSelector);
        final TextView TV_startValue= (TextView)dialog.findViewById(R.id.ET_startValue);
        final EditText ET_startValue = (EditText) TV_startValue;
        final TextView TV_server=(TextView)dialog.findViewById(R.id.TV_server);
        final TextView TV_pin=(TextView)dialog.findViewById(R.id.TV_pin);
        final TextView TV_commandValue=(TextView)dialog.findViewById(R.id.ET_commandValue);
        final EditText ET_commandValue=(EditText)TV_commandValue;
        final TextView TV_valueState=(TextView)dialog.findViewById(R.id.TV_valueState);

        final EditText ET_increaseValue=(EditText)dialog.findViewById(R.id.ET_increaseValue);
        final EditText ET_decreaseValue=(EditText)dialog.findViewById(R.id.ET_decreaseValue);
        final RelativeLayout RL_increaseValue=(RelativeLayout) dialog.findViewById(R.id.RL_increaseValue);
        final RelativeLayout RL_decreaseValue=(RelativeLayout) dialog.findViewById(R.id.RL_decreaseValue);
        final ImageView ivOk = (ImageView) dialog.findViewById(R.id.IV_OK);
        // Counter mode hides the time chooser and changes the intro text. Its timeIndex is saved
        // as 0 whatever the hidden selector holds.
        if(isCounter){
            TV_timeSelector.setVisibility(View.GONE);
            TV_actionIntro.setText(res.getString(R.string.timer_counter_advanced_commands_intro));
        }


        final ArrayList <String> timeList=new ArrayList<>();
        timeList.add(res.getString(R.string.timer_advanced_timer_time1));
        timeList.add(res.getString(R.string.timer_advanced_timer_time2));
        // A stored timeIndex outside 0 to 1 starts the selector at the first entry.
        int v=command.timeIndex;
        if (v<0 || v>1) v=0;
        final  ClassTextSelector timeSelector= new ClassTextSelector(context,TV_timeSelector,v,timeList,"Time");



        // Index 0 is the after-reset test and needs no start value, so the start field and its
        // intro stay hidden; index 1 shows them. For example, a stored compareState of 1 opens
        // with the start field visible.
        final ArrayList <String> actionStateArray=new ArrayList<>();
        actionStateArray.add(" =0 (after reset)");
        actionStateArray.add(" >=");
        if (compareStateHolder.value<1) {ET_startValue.setVisibility(View.GONE);TV_actionIntro2.setVisibility(View.GONE);}
        TV_actionState.setText(actionStateArray.get(compareStateHolder.value));
        TV_actionState.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Dialog dialog2 = new Dialog(context);
                dialog2.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog2.setContentView(R.layout.dialog_string_list_selector);
                final TextView TV_title = ((TextView)dialog2.findViewById(R.id.TV_title));
                final ListView LV_list = ((ListView) dialog2.findViewById(R.id.LV_list));
                TV_title.setText(res.getString(R.string.command_value_comparison));
                ListAdapterText adapter = new ListAdapterText(context, actionStateArray);
                LV_list.setAdapter(adapter);
                LV_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
                        dialog2.dismiss();
                        // Picking an entry sets the start field's visibility both ways, so
                        // switching from ">=" back to "=0" hides it again.
                        compareStateHolder.value=index;
                        TV_actionState.setText(actionStateArray.get(compareStateHolder.value));
                        if (compareStateHolder.value<1) {ET_startValue.setVisibility(View.GONE);TV_actionIntro2.setVisibility(View.GONE);}
                        else {ET_startValue.setVisibility(View.VISIBLE);TV_actionIntro2.setVisibility(View.VISIBLE);}
                    }
                });
                dialog2.show();
            }
        });


        // The option positions match the LED editor: 0 for set, 1 for increase and 2 for decrease.
        final ArrayList <String> valueSetStateList=new ArrayList<>();
        valueSetStateList.add(res.getString(R.string.public_set));
        valueSetStateList.add(res.getString(R.string.buttons_action_event_increase_value));
        valueSetStateList.add(res.getString(R.string.buttons_action_event_decrease_value));
        TV_valueState.setText(valueSetStateList.get(valueSetStateHolder.value));


        // Unlike the LED editor, each case here also sets the visibility of the value label and
        // field, so one case cannot leave them hidden for another. The chooser below repeats this
        // switch, and the two copies must change together.
        switch (valueSetStateHolder.value){
            case 1:RL_increaseValue.setVisibility(View.VISIBLE);RL_decreaseValue.setVisibility(View.GONE);
                TV_command_value_intro.setText(res.getString(R.string.counter_step));
                TV_command_value_intro.setVisibility(View.VISIBLE);
                ET_commandValue.setVisibility(View.VISIBLE);
                break;
            case 2:RL_increaseValue.setVisibility(View.GONE);RL_decreaseValue.setVisibility(View.VISIBLE);
                TV_command_value_intro.setText(res.getString(R.string.counter_step));
                TV_command_value_intro.setVisibility(View.VISIBLE);
                ET_commandValue.setVisibility(View.VISIBLE);
                break;
            case 0:
                RL_increaseValue.setVisibility(View.GONE);RL_decreaseValue.setVisibility(View.GONE);
                TV_command_value_intro.setText(res.getString(R.string.public_value));
                TV_command_value_intro.setVisibility(View.VISIBLE);
                ET_commandValue.setVisibility(View.VISIBLE);
                break;

            default:RL_increaseValue.setVisibility(View.GONE);RL_decreaseValue.setVisibility(View.GONE);
                TV_command_value_intro.setVisibility(View.INVISIBLE);
                ET_commandValue.setVisibility(View.INVISIBLE);
                break;
        }
        TV_valueState.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Dialog dialog2 = new Dialog(context);
                dialog2.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog2.setContentView(R.layout.dialog_string_list_selector);
                final TextView TV_title = ((TextView)dialog2.findViewById(R.id.TV_title));
                final ListView LV_list = ((ListView) dialog2.findViewById(R.id.LV_list));
                TV_title.setText(res.getString(R.string.command_options));
                ListAdapterText adapter = new ListAdapterText(context, valueSetStateList);
                LV_list.setAdapter(adapter);
                LV_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
                        dialog2.dismiss();
                        // The picked index feeds the same switch as on opening. For example,
                        // picking 0 hides both limit rows and labels the field as a value.
                        valueSetStateHolder.value=index;
                        TV_valueState.setText(valueSetStateList.get(valueSetStateHolder.value));

                        switch (valueSetStateHolder.value){
                            case 1:RL_increaseValue.setVisibility(View.VISIBLE);RL_decreaseValue.setVisibility(View.GONE);
                                TV_command_value_intro.setText(res.getString(R.string.counter_step));
                                TV_command_value_intro.setVisibility(View.VISIBLE);
                                ET_commandValue.setVisibility(View.VISIBLE);
                                break;
                            case 2:RL_increaseValue.setVisibility(View.GONE);RL_decreaseValue.setVisibility(View.VISIBLE);
                                TV_command_value_intro.setText(res.getString(R.string.counter_step));
                                TV_command_value_intro.setVisibility(View.VISIBLE);
                                ET_commandValue.setVisibility(View.VISIBLE);
                                break;
                            case 0:RL_increaseValue.setVisibility(View.GONE);RL_decreaseValue.setVisibility(View.GONE);
                                TV_command_value_intro.setText(res.getString(R.string.public_value));
                                TV_command_value_intro.setVisibility(View.VISIBLE);
                                ET_commandValue.setVisibility(View.VISIBLE);
                                break;

                            default:RL_increaseValue.setVisibility(View.GONE);RL_decreaseValue.setVisibility(View.GONE);
                                TV_command_value_intro.setVisibility(View.INVISIBLE);
                                ET_commandValue.setVisibility(View.INVISIBLE);

                                break;
                        }
                    }
                });
                dialog2.show();
            }
        });



        // Pin selection works as in the security editor, starting from the stored server, mode and
        // pin, with clearState set to false afterwards.
        final ClassSelectorPinVer5 pinSelector;
        pinSelector=new ClassSelectorPinVer5(context,TV_server,TV_pin,database,false);
        pinSelector.setServerPin(command.serverID, 1, command.pinMode, command.pin, new int[]{300, 1001, 1002, 500, 100});
        pinSelector.clearState=false;
        // compareValue1 is shown in the start field even while the field is hidden.
        ET_startValue.setText(ActivityMain.doubleToString(command.compareValue1));

        ET_commandValue.setText(ActivityMain.doubleToString(command.commandValue));
        ET_increaseValue.setText(ActivityMain.doubleToString(command.limitUp));
        ET_decreaseValue.setText(ActivityMain.doubleToString(command.limitDown));





        final Dialog dialog2 = dialog;
        ivOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The start field is read even when hidden, so a command saved with state 0 keeps
                // whatever the field held as its compareValue1.
                double startValue=PublicVoids.getDoubleFromEditText(ET_startValue, 0d);
                if (compareStateHolder.value < 0) {
                    PublicVoids.showInfoDialog(context, res.getString(R.string.command_error_value));
                    return;
                }
                // The fallbacks match the LED editor: 0 for the value and lower limit, and 10000
                // for the upper limit.
                double cValue=PublicVoids.getDoubleFromEditText(ET_commandValue, 0d);
                double increaseValue=PublicVoids.getDoubleFromEditText(ET_increaseValue, 10000d);
                double decreaseValue=PublicVoids.getDoubleFromEditText(ET_decreaseValue, 0d);

                command.commandValue=cValue;
                command.compareValue1=startValue;
                command.compareValue2=0d;
                command.pin=pinSelector.pin;
                command.pinMode =pinSelector.pinMode;
                command.compareState =compareStateHolder.value;
                command.serverID=pinSelector.serverID;
                command.valueSetState=valueSetStateHolder.value;
                command.limitUp=increaseValue;
                command.limitDown=decreaseValue;
                // timeIndex comes from the selector only outside counter mode.
                if (!isCounter) command.timeIndex=timeSelector.index;
                else { command.timeIndex=0;  }
                // LV_list must hold a ListAdapterCommandsTime; only new commands are appended, and
                // edited ones are refreshed in place.
                ListAdapterCommandsTime adapter=((ListAdapterCommandsTime) LV_list.getAdapter());
                if (addToList)adapter.listData.add(command);
                adapter.notifyDataSetChanged();
                dialog2.dismiss();
            }
        });
        // Only OK and the state label get the shared press listeners in this editor.
        ivOk.setOnTouchListener(PublicVoids.imageViewTouchListener);
        TV_actionState.setOnTouchListener(PublicVoids.textViewTouchListener);

        dialog.show();
    }



}
