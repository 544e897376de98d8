/*
 * Shows a list of File objects, each row giving the file name and its last-modified date and time,
 * plus an icon that opens an options dialog. From that dialog the user can hand the file to a mail
 * app through a FileProvider content URI, or confirm a delete that removes the file from disk and
 * from the backing list and then refreshes the view. The adapter keeps a reference to the caller's
 * list and removes entries from it in place, so the list's owner sees each delete. Rows are
 * recycled through a ViewHolder stored as the row view's tag.
 */
package com.lorvovik.virtuino;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.ArrayList;

public class ListAdapterPublicFileList extends BaseAdapter {
     /**
      * The caller's list, held by reference; deleteFile removes entries from it directly.
      */
     private ArrayList<File> listData;

    private LayoutInflater layoutInflater;
    private Context context;
    private Resources res;

    public ListAdapterPublicFileList(Context aContext,  ArrayList<File> listData) {
        this.listData = listData;
        this.context=aContext;
        res=context.getResources();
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
    public boolean isEnabled(int position) {
        return super.isEnabled(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they shift after a delete and are not stable across changes.
        return position;
    }
    /**
     * Action ids stored in the menu items and matched in the click switch.
     */
    final int EMAIL_ITEM=0,DELETE_ITEM=1;
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The file and position are captured here so the click listener below acts on the item
        // this row shows.
        final File flist_item = listData.get(position);
        ViewHolder holder;
        // A row is inflated only when no recycled view is offered; otherwise the holder saved in
        // the tag is reused, so findViewById runs once per row view.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = layoutInflater.inflate(R.layout.list_row_layout_filelist, null);
            holder.TV_filename = (TextView) convertView.findViewById(R.id.TV_filename);
            holder.TV_created_date= (TextView) convertView.findViewById(R.id.TV_created_date);
            holder.IV_delbutton = (ImageView) convertView.findViewById(R.id.IV_delete);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.TV_filename.setText(flist_item.getName());
        // Date and time come from the same lastModified value, formatted by the two shared
        // formatters in ActivityMain after a localized intro; for a file that no longer exists
        // lastModified is 0.
        holder.TV_created_date.setText(res.getString(R.string.load_save_created_intro)+" "+ ActivityMain.TheDateFormat.format(flist_item.lastModified())+" "+ ActivityMain.TheTimeFormat.format(flist_item.lastModified()));

        // The listener is replaced on every bind, so a recycled row opens the menu for the file
        // and position it currently shows, and notifyDataSetChanged rebinds them after a delete.
        holder.IV_delbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFileOptionsMenu(flist_item,position);
            }
        });


        return convertView;
    }

    /**
     * Builds a title-less dialog on the connections menu layout, fills its list with two icon-text
     * items tagged EMAIL_ITEM and DELETE_ITEM, and dispatches on the tapped item's id; each action
     * is followed by dismissing the dialog.
     */
    public void showFileOptionsMenu(final File file,final int position){
        final Dialog fileOptionsDialog = new Dialog(context);
        fileOptionsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        fileOptionsDialog.setContentView(R.layout.dialog_connections_menu);
        final ListView LV_mainlist= (ListView) fileOptionsDialog.findViewById(R.id.LV_list);

        ArrayList<ClassIconTextListItem> items=new ArrayList<ClassIconTextListItem>();
        items.add(new ClassIconTextListItem(res.getString(R.string.public_send_file_by_email), R.drawable.icon_email,EMAIL_ITEM));
        items.add(new ClassIconTextListItem(res.getString(R.string.public_delete_file), R.drawable.icon_delete,DELETE_ITEM));

        LV_mainlist.setAdapter(new ListAdapterIconText(context,items));
        LV_mainlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The id stored in the item selects the action, not the tapped index, so the order
                // of the two items does not change behaviour.
                ClassIconTextListItem obj=(ClassIconTextListItem) LV_mainlist.getItemAtPosition(i);
                switch (obj.id){
                    case EMAIL_ITEM:{
                        sendProjectByEmail2(file);
                        fileOptionsDialog.dismiss();
                        break;
                    }
                    case DELETE_ITEM: {
                        // This only opens a confirmation dialog; the file is removed later from
                        // its Yes button.
                        deleteFile(file,position);
                        fileOptionsDialog.dismiss();
                        break;
                    }
                }
            }
        });

        fileOptionsDialog.show();
    }


    /**
     * Sends the file as a content: URI with ACTION_SEND, whose bare "mailto:" selector lets only
     * mail apps match; nothing starts when no app resolves, and the user gets no message.
     */
    public void sendProjectByEmail2(File file){
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setSelector(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")));
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Virtuino file");
        emailIntent.putExtra(Intent.EXTRA_STREAM,
                FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file.getAbsoluteFile()));
        // The read grant lets the receiving app open the content URI without holding storage
        // permission itself.
        emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        if (emailIntent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(emailIntent);
        }
    }

    /**
     * Asks for confirmation, naming the file; Yes deletes the file, removes the entry at position
     * from listData and refreshes, and No only closes the dialog.
     */
    private void deleteFile(final File file, final int position){
        final Dialog dialog_yes_no = new Dialog(context);
        dialog_yes_no.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog_yes_no.setContentView(R.layout.dialog_info_yes_no);

        TextView text =(TextView) dialog_yes_no.findViewById(R.id.body);
        text.setText(res.getString(R.string.load_save_delete_intro)+"\n"+file.getName());

        TextView yes_button= (TextView) dialog_yes_no.findViewById(R.id.TV_YES);
        TextView no_button= (TextView) dialog_yes_no.findViewById(R.id.TV_NO);

        yes_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    file.delete();
                    // Removing by position relies on the list not having changed since this row
                    // was last bound.
                    listData.remove(position);
                    notifyDataSetChanged();
                }catch (Exception e){
                    // Any exception thrown above is shown to the user as a toast with its message.
                    PublicVoids.showToast(context,e.getMessage());
                }
                // Dismissal sits outside the try, so the dialog closes whether the delete
                // succeeded or threw.
                dialog_yes_no.dismiss();
            }
        });
        no_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog_yes_no.dismiss();
            }
        });
        dialog_yes_no.show();
    }

    /**
     * Caches the three row views of one inflated row.
     */
    class ViewHolder {
        TextView TV_filename;
        TextView TV_created_date;
        ImageView IV_delbutton;
    }


}
