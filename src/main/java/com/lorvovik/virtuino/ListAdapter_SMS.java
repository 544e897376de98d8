/*
 * Lists logged SMS and phone-call events, one row per ClassSMS, with text, number, timestamp and
 * an outcome line, and lets the user delete an entry after confirming. getView binds each recycled
 * row through a ViewHolder, and the delete icon calls deleteSMS with the row's position. deleteSMS
 * asks yes or no in a dialog, then removes the record from the database by ID, removes it from the
 * list and redraws.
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

public class ListAdapter_SMS extends BaseAdapter {

    private ArrayList<ClassSMS> listData;
    private LayoutInflater layoutInflater;
    private Context mcontext;
    ClassDatabase controller=null;
    Resources res;

    /**
     * The raw list is assigned to the typed field, so its elements must be ClassSMS objects; any
     * other element makes getView fail with a ClassCastException when it reads that row.
     */
    public ListAdapter_SMS(Context context, ArrayList listData) {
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
        // The id is the row position itself.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // Inflate only when there is no row to reuse, and cache all seven child views in the
        // holder so later binds skip findViewById.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.list_row_layout_sms, null);
            holder = new ViewHolder();
            holder.TV_smsText = (TextView) convertView.findViewById(R.id.TV_smsText);
            holder.TV_phoneNumber = (TextView) convertView.findViewById(R.id.TV_phoneNumber);
            holder.TV_date = (TextView) convertView.findViewById(R.id.TV_date);
            holder.TV_status = (TextView) convertView.findViewById(R.id.TV_status);
            holder.TV_status2 = (TextView) convertView.findViewById(R.id.TV_status2);
            holder.IV_del=(ImageView) convertView.findViewById(R.id.IV_del);
            holder.IV_SMS=(ImageView) convertView.findViewById(R.id.IV_SMS);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final ClassSMS sms= this.listData.get(position);
        holder.TV_smsText.setText(sms.smsText);
        holder.TV_phoneNumber.setText(sms.phoneNumber);
        // Date and time come from the shared formats in ActivityMain and are joined by one space.
        holder.TV_date.setText(ActivityMain.TheDateFormat.format(sms.date) + " " + ActivityMain.TheTimeFormat.format(sms.date));
        // state 1 is a sent SMS, anything else a phone call
        if(sms.state==1) {
            holder.IV_SMS.setImageResource(R.drawable.icon_sms_send);
            // For a sent SMS, status 0 is success: info is shown in green and the second status
            // line is hidden. Any other status shows the failure text in red and moves info to the
            // second line, so the reason stays visible.
            if(sms.status==0) {
                holder.TV_status.setText(sms.info);
                holder.TV_status.setTextColor(Color.parseColor("#0B610B"));
                holder.TV_status2.setVisibility(View.GONE);
            }
            else {
                holder.TV_status.setText(res.getString(R.string.fragment_sms_failed));
                holder.TV_status.setTextColor(Color.RED);
                holder.TV_status2.setVisibility(View.VISIBLE);
                holder.TV_status2.setText(sms.info);
            }
        }
        else {
            // Call rows always show the call text in green and never show the second line; setting
            // its visibility here undoes a failure state left on a recycled row.
            holder.IV_SMS.setImageResource(R.drawable.phone_call);
            holder.TV_status.setText(res.getString(R.string.make_phone_call));
            holder.TV_status.setTextColor(Color.parseColor("#0B610B"));
            holder.TV_status2.setVisibility(View.GONE);
        }

        // The listener is replaced on every bind, so the click uses the position this row now
        // shows.
        holder.IV_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteSMS(position);
            }
        });
        return convertView;
    }
    static class ViewHolder {
        TextView TV_smsText;
        TextView TV_phoneNumber;
        TextView TV_date;
        TextView TV_status;
        TextView TV_status2;
        ImageView IV_del;
        ImageView IV_SMS;

    }
    /**
     * The record at position is read before the dialog opens; YES deletes it by its ID.
     */
    private void deleteSMS(final int position){
        final ClassSMS sms=listData.get(position);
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
                controller.deleteSMS(sms.ID);
                // The row is removed from the list only after the database delete;
                // notifyDataSetChanged then redraws with the new count.
                listData.remove(position);
                notifyDataSetChanged();
                dialog_yes_no.dismiss();
            }
        });
        NO.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // NO closes the dialog and leaves the record in place.
                dialog_yes_no.dismiss();
            }
        });
        dialog_yes_no.show();

    }
}
