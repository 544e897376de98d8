/*
 * Lists custom LED icon sets, each row showing up to three bitmaps from a ClassThreeImages item
 * plus a delete icon. Rows are recycled through a ViewHolder in the view tag, and count, item and
 * id all come from listData by position. Confirming the delete dialog removes the item from the
 * shared list, refreshes the view and deletes the item's file from storage.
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

public class ListAdapterLedIconsCustom  extends BaseAdapter{
    public ArrayList<ClassThreeImages> listData;
    private LayoutInflater layoutInflater;
    private Context context;

    public ListAdapterLedIconsCustom(Context aContext, ArrayList<ClassThreeImages> listData) {
        this.listData = listData;
        this.context=aContext;
        layoutInflater =LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return listData.size();
    }

    @Override
    public Object getItem(int i) {
        return listData.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public boolean isEnabled(int position) {
        return super.isEnabled(position);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        final ClassThreeImages t=listData.get(position);
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = layoutInflater.inflate(R.layout.list_row_three_icons_with_delete, null);
            holder.IV_icon1 = (ImageView) convertView.findViewById(R.id.image1);
            holder.IV_icon2 = (ImageView) convertView.findViewById(R.id.image2);
            holder.IV_icon3 = (ImageView) convertView.findViewById(R.id.image3);
            holder.IV_delete = (ImageView) convertView.findViewById(R.id.IV_delete);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Each bitmap is set only when present, so a null image keeps whatever a recycled row last
        // showed in that slot.
        if(t.image1!=null)  holder.IV_icon1.setImageBitmap(t.image1);
        if(t.image2!=null)  holder.IV_icon2.setImageBitmap(t.image2);
        if(t.image3!=null)  holder.IV_icon3.setImageBitmap(t.image3);

        // The listener captures the item t as well as position, so the dialog text and the file
        // delete act on the item bound at that time.
        holder.IV_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Dialog dialog_yes_no = new Dialog(context);
                dialog_yes_no.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog_yes_no.setContentView(R.layout.dialog_info_yes_no);
                TextView textView = (TextView) dialog_yes_no.findViewById(R.id.body);
                // The prompt names the file by its plain name, without its directory, on a new
                // line followed by a question mark.
                textView.setText(context.getResources().getString(R.string.image_delete_intro)+"\n"+t.imagesFile.getName()+" ?");

                TextView yesButton = (TextView) dialog_yes_no.findViewById(R.id.TV_YES);
                TextView noButton = (TextView) dialog_yes_no.findViewById(R.id.TV_NO);
                yesButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog_yes_no.dismiss();
                        // The row is dropped from the list and the view refreshed first; the file
                        // delete comes after and its boolean result is not used.
                        listData.remove(position);
                        notifyDataSetChanged();
                        t.imagesFile.delete();
                        dialog_yes_no.dismiss();
                    }
                });
                noButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog_yes_no.dismiss();
                    }
                });
                dialog_yes_no.show();

            }
        });

        return convertView;
    }


    /**
     * Holds the four image views of a row, stored in the row's tag for reuse.
     */
    static class ViewHolder {
        ImageView IV_icon1;
        ImageView IV_icon2;
        ImageView IV_icon3;
        ImageView IV_delete;
    }



}
