/*
 * Lets the user browse, create, email and delete custom LED, button and animation files kept in a
 * folder on external storage. Three tabs pick the file kind by index (0 LEDs, 1 buttons, 2
 * animations). Each tab click stores its index in the position field and reloads the list through
 * loadButtonsFromFolder, which runs loadImagesAsyncTask and installs a fresh ListAdapterButtonLed
 * when the task finishes. The creation dialog builds a ClassCustomButtons from the picked images,
 * writes it through ClassDatabaseCustomButton and patches the adapter's list in place. The per-row
 * menu emails or deletes a file and patches the same list; the adapter field they share is set
 * only after a load has finished.
 */
package com.lorvovik.virtuino;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;

public class ActivityButtonsCreator extends Activity {
    Context context;
    /**
     * Adapter for the tab now shown; it stays null until the first load finishes and is replaced
     * on every reload.
     */
    ActivityButtonsCreator.ListAdapterButtonLed listAdapterButtonLed=null;
    ListView LV_list;
    Resources res;
    /**
     * Type the creation dialog opens with; it is copied from the dialog's selectionType argument
     * each time the dialog is built.
     */
    int selectedType=0;
    ClassDatabase controller=null;
    /**
     * Index of the active tab, 0 to 2. The add button reads it to preset the creation dialog's
     * type, and loadImagesAsyncTask reads it to choose which extension to list.
     */
    int position=0;

    /**
     * Orders by date with the newest first: s1 goes after s2 when its date is smaller, e.g. dates
     * 5 and 9 give compare = 1, so the entry dated 9 comes first.
     */
    public static Comparator<ClassEmailInfo> Email_Comparator = new Comparator<ClassEmailInfo>() {
        @Override
        public int compare(ClassEmailInfo s1, ClassEmailInfo s2) {
            if (s1.date < s2.date)
                return (1);
            else
                return (-1);
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both window changes must come before setContentView, because Android throws if a window
        // feature is requested after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE); //will hide the title
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN); // hide status bar
        context = this;
        setContentView(R.layout.activity_buttons_creator);
        res = getResources();
        // The database handle is taken from ActivityMain's static field rather than created here.
        controller = ActivityMain.controller;

        ((ImageView)findViewById(R.id.IV_add)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCustomButtonsDialog(context,position);
            }
        });

        LV_list= ((ListView) findViewById(R.id.LV_list));
        TextView tab1= ((TextView) findViewById(R.id.TV_tab1));
        TextView  tab2= ((TextView) findViewById(R.id.TV_tab2));
        TextView  tab3= ((TextView) findViewById(R.id.TV_tab3));
        // The tabs are kept in index order, because selectTab styles them by their place in this
        // list, so the order must match position values 0, 1 and 2.
        final ArrayList<TextView> textTabList = new ArrayList<>();
        textTabList.add(tab1);
        textTabList.add(tab2);
        textTabList.add(tab3);


        tab1.setOnTouchListener(PublicVoids.textViewTouchListener);
        tab1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                 // Each tab stores its index before reloading, because the background task reads
                 // this field to choose the file extension.
                 position=0;
                selectTab(position,textTabList);
                loadButtonsFromFolder(position);

            }
        });


        tab2.setOnTouchListener(PublicVoids.textViewTouchListener);
        tab2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                position=1;
                selectTab(position,textTabList);
                loadButtonsFromFolder(position);
            }
        });


        tab3.setOnTouchListener(PublicVoids.textViewTouchListener);
        tab3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                position=2;
                selectTab(position,textTabList);
                loadButtonsFromFolder(position);
            }
        });


        //-------- back--------//
        ImageView IV_back= ((ImageView)findViewById(R.id.IV_back)) ;
        IV_back.setOnTouchListener(PublicVoids.imageViewTouchListener);
        IV_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              finish();
            }
        });


        // The caller may preselect a tab with the TYPE extra. A missing extra gives 0, and values
        // above 2 fall back to 0, the LED tab.
        position=getIntent().getIntExtra("TYPE",0);
        if(position>2) position=0;
        loadButtonsFromFolder(position);
    }




    /**
     * Posts the load 100 ms later on a Handler bound to the calling thread's looper. It is called
     * from onCreate and the tab clicks, so that is the main thread, where an AsyncTask must be
     * started. When the task finishes, its callback builds a new adapter from the loaded list and
     * sets it on the ListView, so the previous tab's list is dropped.
     */
    public void loadButtonsFromFolder(int position){

    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            new loadImagesAsyncTask(context,ActivityMain.custom_components_folder,position, new CallbackInterface() {
                @Override
                public void onFinish(ArrayList<ClassCustomButtons> list) {
                    listAdapterButtonLed = new ListAdapterButtonLed(context, list);
                    LV_list.setAdapter(listAdapterButtonLed);
                }
            }).execute();


        }
    };
    new Handler().postDelayed(runnable, 100);

    }

    @Override
    public void onConfigurationChanged(Configuration  newConfig)
    {
        super.onConfigurationChanged(newConfig);
        // Reapplies the app language through ClassLocale; Android calls this only for
        // configuration changes the activity is declared to handle itself.
        ClassLocale.initLanguage(this);
    }



    /**
     * Gives the tab at index selected the active background and text colour and every other tab
     * the inactive ones. With selected between 0 and 2 exactly one tab looks active; any other
     * index leaves all three inactive.
     */
    private void selectTab(int selected, ArrayList<TextView> textTabList)
    {
        for(int i=0;i<textTabList.size();i++)
        {
            if(i==selected)
            {
                textTabList.get(i).setBackground(res.getDrawable(R.drawable.border_background_tab_active2));
                textTabList.get(i).setTextColor(res.getColor(R.color.textcolor_tab_active));
            }
            else
            {
                textTabList.get(i).setTextColor(res.getColor(R.color.textcolor_tab_inactive));
                textTabList.get(i).setBackground(res.getDrawable(R.drawable.border_background_tab_no_active2));
            }
        }
    }

    /**
     * Opens a two-entry menu for one list row, reusing the connections menu layout. Entries are
     * told apart by the id stored in each ClassIconTextListItem (0 email, 1 delete), not by their
     * row, so the switch keeps working if the entries are reordered.
     */
    public void showFileOptionsMenu(ClassCustomButtons customButton) {
        final ClassCustomButtons item = customButton;
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_connections_menu);
        final ListView LV_mainlist = (ListView) dialog.findViewById(R.id.LV_list);

        ArrayList<ClassIconTextListItem> menuItems = new ArrayList<>();
        menuItems.add(new ClassIconTextListItem(res.getString(R.string.public_send_file_by_email), R.drawable.icon_email, 0));
        menuItems.add(new ClassIconTextListItem(res.getString(R.string.load_save_delete_intro), R.drawable.icon_delete, 1));

        ListAdapterIconText listAdapter = new ListAdapterIconText(this, menuItems);
        LV_mainlist.setAdapter(listAdapter);
        LV_mainlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ClassIconTextListItem selectedItem = (ClassIconTextListItem) LV_mainlist.getItemAtPosition(position);
                // The menu closes before the action runs; delete then asks for confirmation in its
                // own yes/no dialog.
                dialog.dismiss();
                switch (selectedItem.id) {
                    case 0://send by email
                        sendButtonByEmail2(item.file);
                        break;
                    case 1://delete file
                        // Without a file there is nothing to delete, so no confirmation is shown.
                        if(item.file==null) return;
                        new ClassSelectorYesNo(context, res.getString(R.string.load_save_delete_intro)+ " " + item.file.getName()+"?", new ClassSelectorYesNo.YesNoSelectorCallbackInterface() {
                            @Override
                            public void onSelect(int id) {
                                if (id == ClassSelectorYesNo.ID_OK) {
                                    try {
                                        // The file goes first, then the same object is removed
                                        // from the adapter's list and the rows are redrawn.
                                        item.file.delete();
                                        listAdapterButtonLed.listData.remove(item);
                                        listAdapterButtonLed.notifyDataSetChanged();
                                    } catch (Exception e) {
                                        PublicVoids.showToast(context, "Error");
                                    }
                                }
                            }
                        });
                        break;
                }


            }
        });

        dialog.show();
    }

    /**
     * Hands the file to an email app as an attachment. The mailto: selector makes only email apps
     * answer the ACTION_SEND, which carries the file as a content: URI they may read.
     */
    public void sendButtonByEmail2(File file){
        Intent Email = new Intent(Intent.ACTION_SEND);
        Email.setSelector(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")));
        Email.putExtra(Intent.EXTRA_SUBJECT, "Virtuino Button/Led/Animation");
        File f = file.getAbsoluteFile();
        // The authority must match a FileProvider declared for this package; getUriForFile throws
        // IllegalArgumentException when the file lies outside the provider's configured paths.
        Uri attachment = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", f);
        Email.putExtra(Intent.EXTRA_STREAM, attachment);
        // Without this grant the receiving app could not open the content URI.
        Email.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        // Start only if some app can handle the intent
        if (Email.resolveActivity(getPackageManager()) != null) {
            startActivity(Email);
        }
    }


//////////////////////// Dialogs //////////////

    void showCustomButtonsDialog( final Context context,int selectionType)
    {
        // Builds and shows the dialog that creates a new custom component. selectionType sets the
        // starting type (0 LED, 1 button, 2 animation). The type selector then switches the layout
        // between two image slots and four slots plus a frame duration. Nothing is written until
        // the save icon is pressed, and touches outside the dialog do not close it.
        final  Resources res = context.getResources();

        // On Android 6 and later, storage access is a runtime permission. Without it the user is
        // told and asked, but the dialog still opens; saving later shows an error if storage
        // cannot be written.
        if (Build.VERSION.SDK_INT >=  Build.VERSION_CODES.M)
        {
            if (!PublicVoids.doesUserHaveStoragePermission(context))
            {
                PublicVoids.showToast(context, "No permission");
                PublicVoids.makePermitionRequest(context);
            }
        }

        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_settings_button_creator_new);
        dialog.setCanceledOnTouchOutside(false);
        final ImageView IV_image1= ((ImageView) dialog.findViewById(R.id.IV_image1));
        final ImageView IV_image2= ((ImageView) dialog.findViewById(R.id.IV_image2));
        final ImageView IV_image3= ((ImageView) dialog.findViewById(R.id.IV_image3));
        final ImageView IV_image4= ((ImageView) dialog.findViewById(R.id.IV_image4));

        final ImageView IV_animation1_x= ((ImageView) dialog.findViewById(R.id.IV_animation1_x));
        final ImageView IV_animation2_x= ((ImageView) dialog.findViewById(R.id.IV_animation2_x));
        final ImageView IV_animation3_x= ((ImageView) dialog.findViewById(R.id.IV_animation3_x));
        final ImageView IV_animation4_x= ((ImageView) dialog.findViewById(R.id.IV_animation4_x));

        final TextView TV_image1_intro= (TextView) dialog.findViewById(R.id.TV_image1_intro);
        final TextView TV_image2_intro= (TextView) dialog.findViewById(R.id.TV_image2_intro);
        final TextView TV_image3_intro= (TextView) dialog.findViewById(R.id.TV_image3_intro);
        final TextView TV_image4_intro= (TextView) dialog.findViewById(R.id.TV_image4_intro);
        final RelativeLayout RL_image3= (RelativeLayout)dialog.findViewById(R.id.RL_image3);
        final RelativeLayout RL_image4= (RelativeLayout)dialog.findViewById(R.id.RL_image4);
        final RelativeLayout RL_duration= (RelativeLayout)dialog.findViewById(R.id.RL_duration);

        final EditText ET_duration=((EditText) dialog.findViewById(R.id.ET_duration));
        final EditText ET_creator=((EditText) dialog.findViewById(R.id.ET_creator));

        // Default frame duration; the same 100 is passed as the fallback when the field is read at
        // save time.
        ET_duration.setText("100");

        TV_image3_intro.setText(res.getString(R.string.image_dialog_title)+" 3");
        TV_image4_intro.setText(res.getString(R.string.image_dialog_title)+" 4");

        selectedType = selectionType;
        TextView TV_type = (TextView) dialog.findViewById(R.id.TV_type);

        ArrayList<String> listData = new ArrayList<>();
        listData.add(res.getString(R.string.talkback_led));
        listData.add(res.getString(R.string.talkback_button));
        listData.add(res.getString(R.string.animation));

        final ClassSelectorText typeSelector = new ClassSelectorText(context,selectedType,TV_type,listData,0, new ClassSelectorText.TextSelectorCallbackInterface() {
            @Override
            public void onSelect(int newID)
            {
                // Type 2 is an animation: all four slots and the duration row are shown and the
                // slots are numbered. Types 0 and 1 hide slots 3 and 4 and the duration, and label
                // slots 1 and 2 with the off and on state texts.
                if(newID==2)
                {
                    RL_image3.setVisibility(View.VISIBLE);
                    RL_image4.setVisibility(View.VISIBLE);
                    RL_duration.setVisibility(View.VISIBLE);
                    TV_image1_intro.setText(res.getString(R.string.image_dialog_title)+" 1");
                    TV_image2_intro.setText(res.getString(R.string.image_dialog_title)+" 2");
                }
                else
                {
                    RL_image3.setVisibility(View.GONE);
                    RL_image4.setVisibility(View.GONE);
                    RL_duration.setVisibility(View.GONE);
                    TV_image1_intro.setText(res.getString(R.string.command_led_off_change));
                    TV_image2_intro.setText(res.getString(R.string.command_led_on_change));

                }

            }
        });

        // Selects the starting type so the selector shows it.
        typeSelector.select(selectedType);



        //imageviews
        IV_image1.setOnTouchListener(PublicVoids.imageViewTouchListener);
        // Each slot opens the image picker and shows the returned bitmap. The ImageView is the
        // only holder of the picked bitmap until save reads it back.
        IV_image1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                new ClassSelectorLoadImageDialog(context, new ClassSelectorLoadImageDialog.LoadImageSelectorCallbackInterface() {
                    @Override
                    public void onSelect(Bitmap bitmap) {
                        IV_image1.setImageBitmap(bitmap);
                    }
                });
            }
        });



        IV_image2.setOnTouchListener(PublicVoids.imageViewTouchListener);
        IV_image2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                new ClassSelectorLoadImageDialog(context, new ClassSelectorLoadImageDialog.LoadImageSelectorCallbackInterface() {
                    @Override
                    public void onSelect(Bitmap bitmap) {
                        IV_image2.setImageBitmap(bitmap);
                    }
                });
            }
        });

        IV_image3.setOnTouchListener(PublicVoids.imageViewTouchListener);
        IV_image3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                new ClassSelectorLoadImageDialog(context, new ClassSelectorLoadImageDialog.LoadImageSelectorCallbackInterface() {
                    @Override
                    public void onSelect(Bitmap bitmap) {
                        IV_image3.setImageBitmap(bitmap);
                    }
                });
            }
        });

        IV_image4.setOnTouchListener(PublicVoids.imageViewTouchListener);
        IV_image4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                new ClassSelectorLoadImageDialog(context, new ClassSelectorLoadImageDialog.LoadImageSelectorCallbackInterface() {
                    @Override
                    public void onSelect(Bitmap bitmap) {
                        IV_image4.setImageBitmap(bitmap);
                    }
                });

            }
        });


        // clear image buttons

        IV_animation1_x.setOnTouchListener(PublicVoids.imageViewTouchListener);
        // The x icons empty a slot by giving it a null bitmap, which save treats as no image.
        IV_animation1_x.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IV_image1.setImageBitmap(null);
            }
        });


        IV_animation2_x.setOnTouchListener(PublicVoids.imageViewTouchListener);
        IV_animation2_x.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IV_image2.setImageBitmap(null);
            }
        });

        IV_animation3_x.setOnTouchListener(PublicVoids.imageViewTouchListener);
        IV_animation3_x.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IV_image3.setImageBitmap(null);
            }
        });

        IV_animation4_x.setOnTouchListener(PublicVoids.imageViewTouchListener);
        IV_animation4_x.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IV_image4.setImageBitmap(null);
            }
        });



        //------- save --------//
        final ImageView IV_save=(ImageView)dialog.findViewById(R.id.IV_save);
        IV_save.setOnTouchListener(PublicVoids.imageViewTouchListener);
        IV_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final ClassCustomButtons customButton = new ClassCustomButtons();

                // The type is read from the selector at save time, so a change made after the
                // dialog opened is used.
                int type= typeSelector.index;
                // A slot never picked has no drawable; it is read as an empty slot, like a cleared one.
                for (ImageView IV : new ImageView[]{IV_image1, IV_image2, IV_image3, IV_image4}) if (IV.getDrawable() == null) IV.setImageBitmap(null);

                // LEDs and buttons keep exactly two entries in slot order, off then on. Save stops
                // only when both slots are empty, so a single empty slot is stored as a null
                // entry, e.g. only slot 2 filled gives [null, bmp2].
                if(type<2){
                    // The cast depends on the loop above: after setImageBitmap every slot holds a
                    // BitmapDrawable, whose getBitmap returns null for an empty slot.
                    Bitmap bmp1 =((BitmapDrawable)IV_image1.getDrawable()).getBitmap();
                    Bitmap bmp2 =((BitmapDrawable)IV_image2.getDrawable()).getBitmap();

                    if ((bmp1 == null) & (bmp2==null)) return;
                    customButton.imagesList.add(bmp1);
                    customButton.imagesList.add(bmp2);
                }else{
                    // Animations keep only the filled slots, in order, and need at least two
                    // frames. Slots 1 and 3 filled give the two-frame list [bmp1, bmp3]; a single
                    // frame returns without saving.
                    Bitmap bmp1 =((BitmapDrawable)IV_image1.getDrawable()).getBitmap();
                    if(bmp1!=null) customButton.imagesList.add(bmp1);
                    Bitmap bmp2 =((BitmapDrawable)IV_image2.getDrawable()).getBitmap();
                    if(bmp2!=null)   customButton.imagesList.add(bmp2);
                    Bitmap bmp3 =((BitmapDrawable)IV_image3.getDrawable()).getBitmap();
                    if(bmp3!=null)  customButton.imagesList.add(bmp3);
                    Bitmap bmp4 =((BitmapDrawable)IV_image4.getDrawable()).getBitmap();
                    if(bmp4!=null) customButton.imagesList.add(bmp4);
                    if(customButton.imagesList.size()<2) return;

                }
                // Stores the duration, creator text and type with the images so they are written
                // to the file together.
                customButton.animationDelay=PublicVoids.getIntFromEditText(ET_duration,100);
                customButton.creatorName=ET_creator.getText().toString();
                customButton.type =type;


                // Type 0 uses the LED extension, 1 the button extension and 2 the animation
                // extension. The tab filters use the same extensions, so a saved file is listed
                // under its matching tab.
                String extension= ActivityMain.custom_leds_extention;
                if(type==1)   extension=ActivityMain.custom_buttons_extention;
                else if(type==2) extension=ActivityMain.custom_animation_extention;

                final String finalExtention = extension;
                // Asks for a file name in the components folder with the chosen extension; the
                // code below runs only after a path is chosen.
                new ClassSelectorSaveFile(context, ActivityMain.custom_components_folder,"", finalExtention, "", new ClassSelectorSaveFile.FileCallbackInterface() {
                    @Override
                    public void onSelect(String path) {
                        PublicVoids.showToast(context,path);
                        // Adds the extension when the user left it off, e.g. a name abc gets the
                        // type's extension appended, so the tab filter will list it.
                        if (!path.endsWith(finalExtention)) path += finalExtention;

                        try {
                            // An existing file at the path is announced and deleted before the new
                            // one is written, so saving over a name replaces it. If checking or
                            // deleting throws, the save is abandoned and the dialog stays open.
                            File fdelete = new File(path);
                            if (fdelete.exists()) {
                                PublicVoids.showToast(context, res.getString(R.string.io_type_display_dlg_export_file_is_exist));
                                fdelete.delete();
                            }
                        }
                        catch(Exception e){return;}


                        // Writing needs the external storage root to be writable; otherwise an
                        // info dialog appears and the creation dialog stays open.
                        if (Environment.getExternalStorageDirectory().canWrite()) {
                            // Writes the component to the file at path through
                            // ClassDatabaseCustomButton.
                            ClassDatabaseCustomButton database = new ClassDatabaseCustomButton(context, path);
                            database.updateInfo(customButton);

                            customButton.file = new File(path);
                            // Patches the shown list instead of reloading. An entry whose path
                            // ends with the saved path is replaced by the new object; otherwise
                            // the new object is appended. Either way the rows are redrawn and the
                            // dialog closes.
                            boolean found=false;
                            for(int i=0;i<listAdapterButtonLed.listData.size();i++){
                                if(listAdapterButtonLed.listData.get(i).file.getAbsolutePath().endsWith(customButton.file.getAbsolutePath())){
                                    listAdapterButtonLed.listData.set(i,customButton);
                                    PublicVoids.showToast(context,"replace");
                                    found=true;
                                    break;
                                }
                            }

                            if(!found) listAdapterButtonLed.listData.add(customButton);

                            listAdapterButtonLed.notifyDataSetChanged();
                            dialog.dismiss();

                        } else PublicVoids.showInfoDialog(context, res.getString(R.string.buttons_images_save_error));
                    }
                });




            }
        });

        IV_image1.setOnTouchListener(PublicVoids.imageViewTouchListener);
        IV_image2.setOnTouchListener(PublicVoids.imageViewTouchListener);
        IV_image3.setOnTouchListener(PublicVoids.imageViewTouchListener);
        IV_image4.setOnTouchListener(PublicVoids.imageViewTouchListener);

        ImageView IV_back= (ImageView) dialog.findViewById(R.id.IV_back);
        IV_back.setOnTouchListener(PublicVoids.imageViewTouchListener);
        IV_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               dialog.dismiss();
            }
        });

        dialog.show();

    }









    /***************************************************************** List adapter for the custom buttons ****************************************************************/
    static class ViewHolder {
        /**
         * Caches one row's child views in the row's tag so a recycled row skips findViewById. The
         * four image views match the dialog's four slots.
         */
        TextView TV_creator_info;
        TextView TV_code;
        ImageView image1;
        ImageView image2;
        ImageView image3;
        ImageView image4;
        ImageView IV_menu;
    }

    interface CallbackItemInterface {
       void onSelect(ClassCustomButtons customButton);
    }


    /**
     * Shows one row per loaded component, with creator, file name, up to four images and a menu
     * icon. listData is the list the loader produced, and the save and delete paths change it
     * directly and then call notifyDataSetChanged.
     */
    class ListAdapterButtonLed extends BaseAdapter {
        private  ArrayList<ClassCustomButtons> listData;
        private LayoutInflater layoutInflater;
        CallbackItemInterface callBack=null;
        Dialog dialog = null;

        public ListAdapterButtonLed(Context context, ArrayList<ClassCustomButtons> listData) {
            this.listData = listData;
            layoutInflater = LayoutInflater.from(context);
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
        public long getItemId(int position) {
            // The row position serves as the id, so ids shift when entries are removed.
            return position;
        }

        @Override
        public boolean isEnabled(int position) {
            return super.isEnabled(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ClassCustomButtons item = listData.get(position);

            ViewHolder holder;
            View convertView2;
            // A new row is inflated only when the ListView offers none to recycle, and its holder
            // is stored as its tag.
            if (convertView == null) {

                holder = new ViewHolder();

               convertView2 = layoutInflater.inflate(R.layout.list_row_custom_buttons, null);

               holder.TV_creator_info = (TextView) convertView2.findViewById(R.id.TV_creator_info);
               holder.TV_code = (TextView) convertView2.findViewById(R.id.TV_code);
                holder.image1= (ImageView) convertView2.findViewById(R.id.image1);
                holder.image2= (ImageView)convertView2. findViewById(R.id.image2);
                holder.image3= (ImageView) convertView2.findViewById(R.id.image3);
                holder.image4 = (ImageView) convertView2.findViewById(R.id.image4);

                holder.IV_menu=(ImageView)convertView2.findViewById(R.id.IV_menu);



                convertView2.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
                convertView2 = convertView;
            }


            if(item!=null) {

                holder.TV_creator_info.setText(item.creatorName);

                if (item.file != null) holder.TV_code.setText(item.file.getName());
                // Each slot is set or cleared on every bind, because a recycled row may still show
                // its previous item's images; e.g. a two-image LED bound to a row that showed a
                // four-frame animation gets slots 3 and 4 emptied.
                if (item.imagesList.size() >=1) holder.image1.setImageBitmap(item.imagesList.get(0));
                else holder.image1.setImageBitmap(null);
                if (item.imagesList.size() >=2) holder.image2.setImageBitmap(item.imagesList.get(1));
                else holder.image2.setImageBitmap(null);
                if (item.imagesList.size() >=3) holder.image3.setImageBitmap(item.imagesList.get(2));
                else holder.image3.setImageBitmap(null);
                if (item.imagesList.size() >=4) holder.image4.setImageBitmap(item.imagesList.get(3));
                else holder.image4.setImageBitmap(null);


            }


            holder.IV_menu.setOnTouchListener(PublicVoids.imageViewTouchListener);
            // The listener is set again on every bind so it refers to this position's item, not
            // the one the recycled row showed before.
            holder.IV_menu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ////////////////////////// show menu ////////////////////////////////
                    showFileOptionsMenu(item);


                }
            });



            return convertView2;
        }


    }

    interface CallbackInterface{
        void onFinish(ArrayList<ClassCustomButtons> list);
    }


    /**
     * Loads the components of one kind off the main thread. onPreExecute shows a progress dialog,
     * doInBackground reads each matching file into a ClassCustomButtons, and onPostExecute closes
     * the dialog and passes the list to the callback on the main thread.
     */
    class loadImagesAsyncTask extends AsyncTask<Void,Void,Void> {
        private  ArrayList<ClassCustomButtons> list=new ArrayList<>();
        ProgressDialog progressDialog=null;
        CallbackInterface callback=null;
        Context context;
        String folder;
        int possition=0;


        public loadImagesAsyncTask(Context context,String folder,int possition,CallbackInterface callback) {
            this.callback=callback;
            this.context=context;
            this.folder=folder;
            this.possition=0;
        }

        @Override
        protected Void doInBackground(Void... voids) {

            // The folder string is appended directly to the external storage root, so it must
            // begin with a path separator. A missing folder or a failed listing leaves the list
            // empty.
            File componentsFolder = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+folder);
            ArrayList<File> fileList = new ArrayList<File>();
            File[] folderFiles = componentsFolder.listFiles();
            if(componentsFolder.isDirectory() && folderFiles!=null) {
                for (File file : folderFiles) {

                    // The extension filter follows the activity's position field as it stands when
                    // the task runs; any value other than 0, 1 or 2 matches no file.
                    if(position==0 ) {  if (file.getName().endsWith(ActivityMain.custom_leds_extention)) {fileList.add(file);} }
                    else if(position==1 ) {
                        if (file.getName().endsWith(ActivityMain.custom_buttons_extention)) {fileList.add(file);}

                    }
                    else if(position==2 ) {
                        if (file.getName().endsWith(ActivityMain.custom_animation_extention)) { fileList.add(file);}
                    }
                }
            }


            for(int i=0;i<fileList.size();i++){
                // Each file is read in its own try, so a file that fails to load is skipped and
                // the rest still load.
                try {
                    File file=fileList.get(i);
                    ClassCustomButtons customButton = new ClassDatabaseCustomButton(context, file.getAbsolutePath()).getInfo();
                    customButton.file=file;
                    if(customButton!=null) list.add(customButton);

                    progressDialog.setMessage("Loading... " + i);

                }catch ( Exception e){

                }
            }


            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            if(progressDialog!=null) progressDialog.dismiss();
            // The callback gets the list even when it is empty, so the tab then shows no rows.
            if(callback!=null) callback.onFinish(list);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage("loading....");
            progressDialog.setTitle("Custom Buttons");
            progressDialog.show();
        }
    }



}
