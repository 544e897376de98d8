/*
 * Feeds a list view with one row per input-state condition held in listData, showing a position
 * label, the pin description, the comparison and the server name. getCount, getItem and getItemId
 * index straight into listData. getView reuses recycled rows through a ViewHolder kept in the view
 * tag and looks the item's server up in the database on every bind. The delete icon opens a yes/no
 * dialog; confirming removes the item from the shared listData and refreshes the list.
 */
package com.lorvovik.virtuino;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class ListAdapterInputState extends BaseAdapter {
    /**
     * Public and shared with the caller, so removals made by the delete dialog change this same
     * list object.
     */
    public ArrayList<ClassInputPinState> listData;
    private LayoutInflater layoutInflater;
    private Resources res;
    /**
     * Kept because the database lookup and the delete dialog both need a Context.
     */
    Context context_;


    public ListAdapterInputState(Context context, ArrayList<ClassInputPinState> listData) {
        this.listData = listData;
        layoutInflater =LayoutInflater.from(context);
        res = context.getResources();
        this.context_ = context;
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
        final ClassInputPinState dataItem = listData.get(position);
        // A null convertView means no recycled row is offered; the child views are found once and
        // stored in the tag so later rebinds skip findViewById.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = layoutInflater.inflate(R.layout.list_row_layout_input_state, null);
            holder.TV_input_intro = (TextView) convertView.findViewById(R.id.TV_input_intro);
            holder.TV_inputPin = (TextView) convertView.findViewById(R.id.TV_inputPin);
            holder.TV_compare_state = (TextView) convertView.findViewById(R.id.TV_compare_state);
            holder.TV_serverName = (TextView) convertView.findViewById(R.id.TV_serverName);
            holder.IV_delbutton = (ImageView) convertView.findViewById(R.id.IV_delete);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The label comes from the position, not the item: the third row reads IN3, and labels
        // renumber after a deletion.
        String text="IN"+(position+1);
        holder.TV_input_intro.setText(text);
        // A new database helper is built on each bind. A null server leaves the pin text as the
        // recycled row last showed it, and the server name shows the error label below.
        ClassServer server = new ClassDatabase(context_).getOneServer(dataItem.serverID);
        if(server!=null) {
            text="";
            // Modes 1001 and 1002 append the raw pin number to their intro strings. Modes 100 and
            // 300 ask the board settings for a pin name using both board ids of the server. Mode
            // 500 shows a one-based label, so pin 0 becomes Field1. Any other mode sets empty
            // text.
            switch (dataItem.pinMode) {

                case 1001:
                    text = res.getString(R.string.public_select_pin_dialog_virtual_intro) + dataItem.pin;
                    break;
                case 1002:
                    text = res.getString(R.string.public_select_pin_dialog_virtual_digital_intro) + dataItem.pin;
                    break;
                case 100:
                    text = res.getString(R.string.public_select_pin_dialog_pin_intro)+"  "+ClassArduinoBoardSettings.getDigitalpinName(server.boardID,dataItem.pin,server.boardID2);
                    break;
                case 300:
                    text = res.getString(R.string.public_select_pin_dialog_pwm_intro)+"  "+ClassArduinoBoardSettings.getDigitalpinName(server.boardID,dataItem.pin,server.boardID2);
                    break;

                case 500:
                    text = "Field" + (dataItem.pin + 1);
                    break;
                default:

            }

            holder.TV_inputPin.setText(text);
        }
        // compareType picks the operator shown before compareValue1; types 6 and 7 add
        // compareValue2 as the range end, e.g. type 6 with 10 and 20 gives " in range: 10 to 20".
        // Other types keep a recycled row's previous text.
        switch (dataItem.compareType){
            case 0:
                holder.TV_compare_state.setText(" = "+dataItem.compareValue1);
                break;
            case 1:
                holder.TV_compare_state.setText(" != "+dataItem.compareValue1);
                break;
            case 2:
                holder.TV_compare_state.setText(" >= "+dataItem.compareValue1);
                break;
            case 3:
                holder.TV_compare_state.setText(" <= "+dataItem.compareValue1);
                break;
            case 4:
                holder.TV_compare_state.setText(" > "+dataItem.compareValue1);
                break;
            case 5:
                holder.TV_compare_state.setText(" < "+dataItem.compareValue1);
                break;
            case 6:
                holder.TV_compare_state.setText(" in range: "+dataItem.compareValue1+" to "+dataItem.compareValue2);
                break;
            case 7:
                holder.TV_compare_state.setText(" out of range: "+dataItem.compareValue1+" to "+dataItem.compareValue2);
                break;

        }
        if(server!=null) holder.TV_serverName.setText(server.name);
        else holder.TV_serverName.setText("Server error");

        // A new listener is set on every bind so the captured position matches the row now shown.
        holder.IV_delbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Dialog dialog_yes_no = new Dialog(context_);
                dialog_yes_no.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog_yes_no.setContentView(R.layout.dialog_info_yes_no);
                TextView body = (TextView) dialog_yes_no.findViewById(R.id.body);
                body.setText(Html.fromHtml(context_.getResources().getString(R.string.dialog_input_pin_state_delete)));
                TextView yesButton = (TextView) dialog_yes_no.findViewById(R.id.TV_YES);
                TextView noButton = (TextView) dialog_yes_no.findViewById(R.id.TV_NO);
                yesButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog_yes_no.dismiss();
                        // Removal uses the position captured at bind time; notifyDataSetChanged
                        // then rebinds the rows, so their IN labels and captured positions follow
                        // the new indexes.
                        listData.remove(position);
                        notifyDataSetChanged();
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



    class ViewHolder {
        TextView TV_input_intro;
        TextView TV_inputPin;
        TextView TV_compare_state;
        TextView TV_serverName;
        ImageView IV_delbutton;
    }



}
