/*
 * Feeds a ListView with rows of sent email records, one ClassEmailInfo per row, showing the
 * message, a formatted date and time, and a status line whose text, colour and icon depend on
 * whether status equals 1. Rows are recycled through a ViewHolder kept in each row's tag, so a
 * layout is inflated only when the ListView supplies no old row. Tapping a row's delete icon opens
 * a yes/no dialog. Confirming deletes the record through ClassDatabase, removes it from the shared
 * list and refreshes the view, in that order.
 */
package com.lorvovik.virtuino;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class ListAdapterEmail extends BaseAdapter {
    /**
     * Backing list kept by reference from the caller, so removals made here also change the
     * caller's list; getCount, getItem, getView and deleteEmail all read it.
     */
    private ArrayList<ClassEmailInfo> listData;
    private LayoutInflater layoutInflater;
    private Context mcontext;
    /**
     * Database helper created once per adapter from the context; here it is used only to delete a
     * record after the user confirms.
     */
    ClassDatabase controller = null;
    Resources res;


    /**
     * The list arrives as a raw ArrayList, so an element that is not a ClassEmailInfo fails with a
     * ClassCastException only when a row reads it.
     */
    public ListAdapterEmail(Context aContext, ArrayList listData) {
        this.listData = listData;
        layoutInflater = LayoutInflater.from(aContext);
        mcontext = aContext;
        controller = new ClassDatabase(mcontext);
        res =aContext.getResources();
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
        // The row id is the position itself, so the ids of later rows shift down by one after a
        // deletion.
        return position;
    }


    /******** Depending upon data size called for each row , Create each ListView row *****/
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        // A null convertView means there is no row to reuse: inflate the layout once and cache its
        // child views in a holder on the tag, so reuse skips findViewById.
        if (convertView == null) {

            convertView = layoutInflater.inflate(R.layout.list_row_layout_email, null);
            holder = new ViewHolder();
            holder.TV_message = (TextView)convertView.findViewById(R.id.TV_smsText);
            holder.TV_date = (TextView)convertView.findViewById(R.id.TV_date);
            holder.TV_status = (TextView)convertView.findViewById(R.id.TV_status);
            holder.IV_del = (ImageView)convertView.findViewById(R.id.IV_del);
            holder.IV_email = (ImageView)convertView.findViewById(R.id.IV_email);

            convertView.setTag(holder);
        } else {

            // Get the ViewHolder back to get fast access
            holder = (ViewHolder) convertView.getTag();
        }

        final ClassEmailInfo theClassEmailInfo  = listData.get(position);


        holder.TV_message.setText(theClassEmailInfo.message);
        // The same date value is formatted twice, once with each shared format in ActivityMain,
        // and the two parts are joined with a space.
        holder.TV_date.setText(ActivityMain.TheDateFormat.format(theClassEmailInfo.date) + " " + ActivityMain.TheTimeFormat.format(theClassEmailInfo.date));

        // Only status 1 counts as success; every other value, including 0 or any unexpected code,
        // gets the failure text, red colour and red icon.
        if (theClassEmailInfo.status==1){
            holder.TV_status.setText(res.getString(R.string.email_send_successfully));
            holder.TV_status.setTextColor(Color.parseColor("#0B610B"));
            holder.IV_email.setImageResource(R.drawable.icon_email_green);
        }
        else {
           holder.TV_status.setText(res.getString(R.string.email_send_failure));
            holder.TV_status.setTextColor(Color.RED);
            holder.IV_email.setImageResource(R.drawable.icon_email_red);
        }


        // The listener is replaced on every bind because a recycled row would otherwise keep the
        // position of the row it showed before.
        holder.IV_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteEmail(position);
            }
        });


        return convertView;
    }


    /**
     * Builds and shows a confirmation dialog; nothing is deleted until the yes button is tapped.
     */
    private void deleteEmail(final int position){
        // The record is read now, before the dialog shows, so the yes handler deletes by this
        // record's ID.
        final ClassEmailInfo theClassEmailInfo  = listData.get(position);
        // dialog to confirm the deletion
        final  Dialog dialog_yes_no = new Dialog(mcontext);
        // Window features must be requested before setContentView, so the title bar is removed
        // first.
        dialog_yes_no.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog_yes_no.setContentView(R.layout.dialog_info_yes_no);
        TextView body=(TextView)dialog_yes_no.findViewById(R.id.body);
        body.setText(mcontext.getResources().getString(R.string.fragment_sms_delete_intro));

        final TextView yesBt=(TextView) dialog_yes_no.findViewById(R.id.TV_YES);
        final TextView noBt=(TextView) dialog_yes_no.findViewById(R.id.TV_NO);

        yesBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The database row is deleted first, then the list entry at the same position, and
                // notifyDataSetChanged makes the ListView redraw with one row fewer.
                controller.deleteEmailMessage(theClassEmailInfo.ID);
                listData.remove(position);
                notifyDataSetChanged();
                dialog_yes_no.dismiss();
            }
        });

        noBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog_yes_no.dismiss();
            }
        });

        dialog_yes_no.show();

    }



    /**
     * Caches the five views of one row so that rebinding only sets values.
     */
    static class ViewHolder {
        TextView TV_message;
        TextView TV_date;
        TextView TV_status;
        ImageView IV_del;
        ImageView IV_email;
    }
}
