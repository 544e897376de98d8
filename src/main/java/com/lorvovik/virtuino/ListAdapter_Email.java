/*
 * Shows stored email records in a list, one row per ClassEmailInfo, and lets the user delete a
 * record after a yes/no prompt. getView reuses rows through the ViewHolder kept in each row's tag,
 * fills in message, timestamp and send status, and wires the delete icon to deleteEmail with the
 * row's position. deleteEmail first removes the record from the database through ClassDatabase,
 * then from the list, then calls notifyDataSetChanged so the list redraws with one row fewer.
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

public class ListAdapter_Email extends BaseAdapter {

    /**
     * Backing list that getCount, getItem and getView all index into, and that deleteEmail
     * shrinks.
     */
    private ArrayList<ClassEmailInfo> listData;
    private LayoutInflater layoutInflater;
    private Context mcontext;
    /**
     * Database helper created once per adapter; here it is used only to delete email records.
     */
    ClassDatabase controller=null;
    Resources res;

    /**
     * The list is kept by reference, so deleting a row removes it from the caller's list too.
     */
    public ListAdapter_Email(Context context, ArrayList<ClassEmailInfo> listData) {
        this.listData = listData;
        layoutInflater = LayoutInflater.from(context);
        mcontext=context;
        controller=new ClassDatabase(mcontext);
        res=mcontext.getResources();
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
        // The id is just the row position, so an item's id changes when an earlier row is deleted.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // A null convertView means no recycled row is available, so one is inflated and its child
        // views are cached in a ViewHolder on the tag; reused rows skip findViewById.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.list_row_layout_email, null);
            holder = new ViewHolder();
            holder.TV_message = (TextView) convertView.findViewById(R.id.TV_smsText);
            holder.TV_date = (TextView) convertView.findViewById(R.id.TV_date);
            holder.TV_status = (TextView) convertView.findViewById(R.id.TV_status);
            holder.IV_del=(ImageView) convertView.findViewById(R.id.IV_del);
            holder.IV_email=(ImageView) convertView.findViewById(R.id.IV_email);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final ClassEmailInfo email= this.listData.get(position);
        holder.TV_message.setText(email.message);
        // Date and time are formatted separately with the shared formats in ActivityMain and
        // joined by one space.
        holder.TV_date.setText(ActivityMain.TheDateFormat.format(email.date) + " " + ActivityMain.TheTimeFormat.format(email.date));
        // Status 1 means sent; any other value, 0 included, is shown as a failure in red with the
        // red icon. Each branch sets text, color and icon, so a recycled row never keeps the
        // previous row's look.
        if(email.status==1) {
            holder.TV_status.setText(res.getString(R.string.email_send_successfully));
            holder.TV_status.setTextColor(Color.parseColor("#0B610B"));
            holder.IV_email.setImageResource(R.drawable.icon_email_green);
        }
        else {
            holder.TV_status.setText(res.getString(R.string.email_send_failure));
            holder.TV_status.setTextColor(Color.RED);
            holder.IV_email.setImageResource(R.drawable.icon_email_red);
        }

        // A new listener is set on every bind and replaces the one from the row's earlier use, so
        // the click carries the position this row now shows.
        holder.IV_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteEmail(position);
            }
        });
        return convertView;
    }
    static class ViewHolder {
        TextView TV_message;
        TextView TV_date;
        TextView TV_status;
        ImageView IV_del;
        ImageView IV_email;

    }
    /**
     * The record is looked up before the dialog opens, and the YES handler deletes by that
     * record's ID.
     */
    private void deleteEmail(final int position){
        final ClassEmailInfo email=listData.get(position);
        final Dialog dialog_yes_no=new Dialog(mcontext);
        dialog_yes_no.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog_yes_no.setContentView(R.layout.dialog_info_yes_no);
        TextView tv_body=(TextView)dialog_yes_no.findViewById(R.id.body);
        tv_body.setText(mcontext.getResources().getString(R.string.fragment_sms_delete_intro));
        TextView YES=(TextView) dialog_yes_no.findViewById(R.id.TV_YES);
        TextView NO=(TextView)dialog_yes_no.findViewById(R.id.TV_NO);
        YES.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //delete item
                controller.deleteEmailMessage(email.ID);
                // The list is changed only after the database delete, so both lose the same
                // record; notifyDataSetChanged then makes the ListView ask getCount again and
                // rebind the visible rows.
                listData.remove(position);
                notifyDataSetChanged();
                dialog_yes_no.dismiss();
            }
        });
        NO.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // NO only closes the dialog; nothing is deleted.
                dialog_yes_no.dismiss();
            }
        });
        dialog_yes_no.show();

    }
}
