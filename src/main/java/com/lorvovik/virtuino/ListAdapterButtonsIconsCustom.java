/*
 * Lists custom four-image button sets loaded from files, each a ClassFourImages, and lets the user
 * delete a set from the list and from storage. getView recycles rows through a ViewHolder in the
 * view tag, binds up to four bitmaps, and attaches a fresh click listener to the row's delete icon
 * on every bind. That listener opens a yes/no dialog naming the set's file. Confirming removes the
 * item from listData, refreshes the list and deletes the file, while declining only closes the
 * dialog. listData is public and is the same list the caller passed in.
 */
package com.lorvovik.virtuino;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class ListAdapterButtonsIconsCustom extends BaseAdapter {
    public ArrayList<ClassFourImages> listData;
    private LayoutInflater layoutInflater;
    private Context context;


    public ListAdapterButtonsIconsCustom(Context aContext, ArrayList<ClassFourImages> listData) {
        this.listData = listData;
        this.context=aContext;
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
        return position;
    }

    @Override
    public boolean isEnabled(int position) {
        return super.isEnabled(position);

    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;

        // Final so the delete listeners created below can reach this item and its imagesFile.
        final ClassFourImages item=listData.get(position);
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = layoutInflater.inflate(R.layout.list_row_four_icons_with_delete, null);
            holder.IV_icon1 = (ImageView) convertView.findViewById(R.id.image1);
            holder.IV_icon2 = (ImageView) convertView.findViewById(R.id.image2);
            holder.IV_icon3 = (ImageView) convertView.findViewById(R.id.image3);
            holder.IV_icon4 = (ImageView) convertView.findViewById(R.id.image4);
            holder.IV_delete= (ImageView) convertView.findViewById(R.id.IV_delete);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // A null image leaves the slot's previous bitmap in place.
        if (item.image1!=null) holder.IV_icon1.setImageBitmap(item.image1);
        if (item.image2!=null) holder.IV_icon2.setImageBitmap(item.image2);
        if (item.image3!=null) holder.IV_icon3.setImageBitmap(item.image3);
        if (item.image4!=null) holder.IV_icon4.setImageBitmap(item.image4);


        // button delete
        holder.IV_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is replaced on each bind, so on a recycled row it refers to the
                // position and item of the current bind.
                final Dialog dialog_yes_no;
                dialog_yes_no = new Dialog(context);
                dialog_yes_no.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog_yes_no.setContentView(R.layout.dialog_info_yes_no);
                TextView body=(TextView)dialog_yes_no.findViewById(R.id.body);
                // The message is the delete-intro string, a newline, then the file name and " ?",
                // e.g. the intro followed by "\nred.png ?".
                body.setText(context.getResources().getString(R.string.image_delete_intro)+"\n"+item.imagesFile.getName()+" ?");

                TextView yesView=(TextView)dialog_yes_no.findViewById(R.id.TV_YES);
                TextView noView=(TextView)dialog_yes_no.findViewById(R.id.TV_NO);


                yesView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog_yes_no.dismiss();

                        // Removing by the captured position and then calling notifyDataSetChanged
                        // makes the ListView rebind, so the remaining rows get listeners with
                        // their new positions. The file is deleted only after the list is updated,
                        // and the boolean result of delete is not checked.
                        listData.remove(position);
                        notifyDataSetChanged();
                        item.imagesFile.delete();
                        dialog_yes_no.dismiss();
                    }
                });
                noView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog_yes_no.dismiss();
                    }
                });
                // The dialog is built fresh on each click and has no title bar, because
                // FEATURE_NO_TITLE was requested before setContentView as the platform requires.
                dialog_yes_no.show();


            }
        });

        return convertView;
    }

    static class ViewHolder {
        ImageView IV_icon1;
        ImageView IV_icon2;
        ImageView IV_icon3;
        ImageView IV_icon4;
        ImageView IV_delete;
    }
}
