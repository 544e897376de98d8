/*
 * Lists phone contacts, each row with name and number plus two optional notes driven by receive
 * and receiveCalls, and deletes a contact after a yes/no prompt. Rows are recycled through a
 * ViewHolder on the view's tag, and the delete icon calls deleteNumber with the row's position. On
 * YES the contact is deleted through ClassDatabase, ActivityMain re-reads all phone numbers if the
 * app context is an ActivityMain, and then the row leaves the list and the list redraws.
 */
package com.lorvovik.virtuino;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class ListAdapter_people extends BaseAdapter {

    /**
     * Backing list read by getCount, getItem and getView and shrunk by deleteNumber.
     */
    private ArrayList<ClassPeople> listData;
    private LayoutInflater layoutInflater;
    private Context mcontext;
    ClassDatabase controller=null;
    Resources res;

    public ListAdapter_people(Context context, ArrayList<ClassPeople> listData) {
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
        // Inflate only when there is no row to reuse; the holder caches all seven child views.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.list_row_layout_phone_number, null);
            holder = new ViewHolder();
            holder.TV_name = (TextView) convertView.findViewById(R.id.TV_name);
            holder.TV_phoneNumber = (TextView) convertView.findViewById(R.id.TV_phoneNumber);
            holder.TV_receive_info = (TextView) convertView.findViewById(R.id.TV_receive_info);
            holder.TV_receive_calls = (TextView) convertView.findViewById(R.id.TV_receive_calls);
            holder.TV_send_info = (TextView) convertView.findViewById(R.id.TV_send_info);
            holder.IV_del=(ImageView) convertView.findViewById(R.id.IV_del);
            // The holder's IV_phone field is bound to the view with id IV_icon.
            holder.IV_phone=(ImageView) convertView.findViewById(R.id.IV_icon);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final ClassPeople num= this.listData.get(position);
        holder.TV_name.setText(num.name);
        holder.TV_phoneNumber.setText(num.number);
        // receive and receiveCalls each control one note: 0 hides it, any other value shows it.
        // With receive 1 and receiveCalls 0 only the receive note shows; both are set on every
        // bind so recycled rows do not keep old notes.
        if(num.receive==0)holder.TV_receive_info.setVisibility(View.GONE);
        else holder.TV_receive_info.setVisibility(View.VISIBLE);
        if(num.receiveCalls==0) holder.TV_receive_calls.setVisibility(View.GONE);
        else holder.TV_receive_calls.setVisibility(View.VISIBLE);
        // The phone icon is set on every bind, whatever the contact.
        holder.IV_phone.setImageResource(R.drawable.icon_phone);
        final int peopleId=num.ID;
        // The listener is replaced on every bind, so the click carries this row's current
        // position.
        holder.IV_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteNumber(position);
            }
        });
        return convertView;
    }
    static class ViewHolder {
        TextView TV_name;
        TextView TV_phoneNumber;
        TextView TV_receive_info;
        TextView TV_receive_calls;
        TextView TV_send_info;
        ImageView IV_del;
        ImageView IV_phone;

    }
    /**
     * The contact at position is read before the dialog opens; YES deletes it by ID.
     */
    private void deleteNumber(final int position){
        final ClassPeople num=listData.get(position);
        final Dialog dialog_yes_no=new Dialog(mcontext);
        dialog_yes_no.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog_yes_no.setContentView(R.layout.dialog_info_yes_no);
        TextView tv_body=(TextView)dialog_yes_no.findViewById(R.id.body);
        tv_body.setText(mcontext.getResources().getString(R.string.people_number_delete_intro));
        TextView YES=(TextView) dialog_yes_no.findViewById(R.id.TV_YES);
        TextView NO=(TextView)dialog_yes_no.findViewById(R.id.TV_NO);
        YES.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                controller.deletePeople(num.ID);
                // getAllPhoneNumbers runs right after the database delete and only when appContext
                // is an ActivityMain; instanceof is false for null, so a null appContext skips it.
                if(ActivityMain.appContext instanceof ActivityMain) ((ActivityMain)ActivityMain.appContext).getAllPhoneNumbers();
                // The list row is removed after the database delete and the reload, and
                // notifyDataSetChanged redraws with one row fewer.
                listData.remove(position);
                notifyDataSetChanged();
                dialog_yes_no.dismiss();
            }
        });
        NO.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // NO closes the dialog and keeps the contact.
                dialog_yes_no.dismiss();
            }
        });
        dialog_yes_no.show();

    }
}
