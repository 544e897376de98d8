/*
 * Lists email recipients with name, address and a note shown when receive is non-zero, and deletes
 * a recipient after a yes/no prompt. On YES the user is removed through ClassDatabase, the row
 * leaves the list and the list redraws, and then ActivityMain reloads its users' email when the
 * app context is an ActivityMain.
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

public class ListAdapter_email_users extends BaseAdapter {

    /**
     * Backing list read by getCount, getItem and getView and shrunk by deleteEmailUser.
     */
    private ArrayList<ClassEmailUser> listData;
    private LayoutInflater layoutInflater;
    private Context mcontext;
    ClassDatabase controller=null;
    Resources res;

    public ListAdapter_email_users(Context context, ArrayList<ClassEmailUser> listData) {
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
        // Inflate only when there is no row to reuse; the holder keeps the child views on the tag.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.list_row_layout_email_user, null);
            holder = new ViewHolder();
            holder.TV_name = (TextView) convertView.findViewById(R.id.TV_name);
            holder.TV_usersEmail = (TextView) convertView.findViewById(R.id.TV_usersEmail);
            holder.TV_receive_info = (TextView) convertView.findViewById(R.id.TV_receive_info);
            holder.TV_send_info = (TextView) convertView.findViewById(R.id.TV_send_info);
            holder.IV_del=(ImageView) convertView.findViewById(R.id.IV_del);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final ClassEmailUser user= this.listData.get(position);
        holder.TV_name.setText(user.name);
        holder.TV_usersEmail.setText(user.email);
        // receive 0 hides the receive note and any other value shows it; both branches set
        // visibility so a recycled row does not keep the previous user's state.
        if(user.receive==0)holder.TV_receive_info.setVisibility(View.GONE);
        else holder.TV_receive_info.setVisibility(View.VISIBLE);
        final int peopleId=user.ID;

        // The listener is replaced on every bind, so the click carries this row's current
        // position.
        holder.IV_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteEmailUser(position);
            }
        });
        return convertView;
    }
    static class ViewHolder {
        TextView TV_name;
        TextView TV_usersEmail;
        TextView TV_receive_info;
        TextView TV_send_info;
        ImageView IV_del;

    }
    /**
     * The user at position is read before the dialog opens; YES deletes that user by ID. The
     * prompt text is the same string the phone number list uses.
     */
    private void deleteEmailUser(final int position){
        final ClassEmailUser user=listData.get(position);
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
                controller.deleteEmailUser(user.ID);
                // The row is removed from the list after the database delete, and
                // notifyDataSetChanged redraws with one row fewer.
                listData.remove(position);
                notifyDataSetChanged();
                dialog_yes_no.dismiss();
                // reloadUsersEmail is called only when appContext is an ActivityMain; instanceof
                // is false for null, so a null appContext just skips the reload.
                if(ActivityMain.appContext instanceof ActivityMain)
                    ((ActivityMain)ActivityMain.appContext).reloadUsersEmail();
            }
        });
        NO.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // NO closes the dialog without deleting.
                dialog_yes_no.dismiss();
            }
        });
        dialog_yes_no.show();

    }
}
