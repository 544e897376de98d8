/*
 * Lists timer commands as rows with a delete button, reusing the analog command row layout. A row
 * shows the pin and value, how the value is applied, the timer condition and the server name.
 * getView looks up the server through a new ClassDatabase per bind. Only when the server is found
 * are pinMode, valueSetState, timeIndex and compareState turned into text. A confirmed delete
 * removes the item from the caller's list, held by reference, and redraws.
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

public class ListAdapterCommandsTime extends BaseAdapter {

    public ArrayList<ClassCommand> listData;
    Context context_;
    private LayoutInflater layoutInflater;

    private Resources res;


    public ListAdapterCommandsTime(Context context, ArrayList<ClassCommand> listData) {
        this.listData = listData;
        this.layoutInflater = LayoutInflater.from(context);
        res= context.getResources();

        this.context_=context;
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
        // Ids are positions, so they shift for rows after a delete.
        return position;
    }

    /**
     * Row view cache stored in the row's tag so recycled rows skip findViewById.
     */
    class ViewHolder {

        TextView TV_commandPin;
        TextView TV_command_type;
        TextView TV_compare;
        TextView TV_serverName;
        ImageView IV_delbutton;



    }

    @Override
    public boolean isEnabled(int position) {

        return super.isEnabled(position);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final ClassCommand item = listData.get(position);
        final ListAdapterCommandsTime.ViewHolder holder;



        // Inflates only when there is no row to reuse; otherwise the holder saved in the tag is
        // read back.
        if (convertView == null) {

            holder = new ListAdapterCommandsTime.ViewHolder();
            convertView = layoutInflater.inflate(R.layout.list_row_layout_command_analog, null);

            holder.TV_commandPin = (TextView) convertView.findViewById(R.id.TV_commandPin);
            holder.TV_command_type = (TextView) convertView.findViewById(R.id.TV_command_type);
            holder.TV_compare = (TextView) convertView.findViewById(R.id.TV_compare_info);
            holder.TV_serverName = (TextView) convertView.findViewById(R.id.TV_serverName);

            holder.IV_delbutton= (ImageView ) convertView.findViewById(R.id.IV_delete);


            convertView.setTag(holder);
        } else {
            holder = (ListAdapterCommandsTime.ViewHolder) convertView.getTag();

        }
        ClassDatabase database=new ClassDatabase(context_);
        ClassServer server=database.getOneServer(item.serverID);
        String str="";
        // Everything up to the compare text depends on the server; with none, str stays empty and
        // the compare line below is cleared.
        if (server!=null) {

            // pinMode 100 shows a one-based field, so pin 2 with value 7 reads "Field3=7"; 300 and
            // 500 use the board's pin name; 1001 and 1002 append the raw pin; other codes give
            // empty text.
            switch (item.pinMode) {
                case 100:
                    str= "Field"+(item.pin+1)+"="+item.commandValue;
                    break;
                case 300:
                    str = res.getString(R.string.public_select_pin_dialog_pin_intro) + "  " + ClassArduinoBoardSettings.getDigitalpinName(server.boardID, item.pin, server.boardID2) + " = " + item.commandValue;
                    break;
                case 500:
                    str = res.getString(R.string.public_select_pin_dialog_pwm_intro) + "  " + ClassArduinoBoardSettings.getDigitalpinName(server.boardID, item.pin, server.boardID2) + " = " + item.commandValue;
                    break;
                case 1001:
                    str = res.getString(R.string.public_select_pin_dialog_virtual_intro) + item.pin + " = " + item.commandValue;
                    break;
                case 1002:
                    str = res.getString(R.string.public_select_pin_dialog_virtual_digital_intro) + item.pin + " = " + item.commandValue;
                    break;

            }


            holder.TV_commandPin.setText(str);

            // Codes 0 to 2 show set, increase or decrease with commandValue, and 3 a fixed label;
            // other codes set nothing.
            switch (item.valueSetState) {
                case 0: // set
                    holder.TV_command_type.setText(res.getString(R.string.command_set_to) + " " + item.commandValue);
                    break;
                case 1:
                    holder.TV_command_type.setText(res.getString(R.string.command_increase_by) + " " + item.commandValue);
                    break;
                case 2:
                    holder.TV_command_type.setText(res.getString(R.string.command_decrease_by) + " " + item.commandValue);
                    break;
                case 3:
                    holder.TV_command_type.setText(res.getString(R.string.command_set_current));
                    break;
            }
            // Reset so the pin text is not shown as the compare text when compareState matches no
            // case.
            str = "";


            // timeIndex 1 selects the second timer's label; 0 or any other value falls back to the
            // first.
            String str_time= res.getString(R.string.timer_advanced_timer_time1);
            if (item.timeIndex==1)
                str_time= res.getString(R.string.timer_advanced_timer_time2);

            // compareState 0 shows the fixed text " =0 (after reset)" after the timer label. State
            // 1 shows ">=" with compareValue1, so timeIndex 1 and compareValue1 30 give the equal
            // label, the second timer label and " >= 30". Other codes leave the line empty.
            switch (item.compareState) {
                case 0: //time reset =
                    str = res.getString(R.string.timer_advanced_timer_command_equal) + " " + str_time + " =0 (after reset)";
                    break;

                case 1: //equal >
                    str =  res.getString(R.string.timer_advanced_timer_command_equal) + " "+str_time+" >= " + item.compareValue1;
                    break;

            }



        }

        holder.TV_compare.setText(str);



        if (server!=null)
            holder.TV_serverName.setText(server.name);
        else holder.TV_serverName.setText("Error: cannot find server");

        // Set on each bind so a recycled row's button removes the position it now shows.
        holder.IV_delbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final Dialog dialog_yes_no = new Dialog(context_);
                dialog_yes_no.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog_yes_no.setContentView(R.layout.dialog_info_yes_no);

                TextView tv = (TextView) dialog_yes_no.findViewById(R.id.body);
                tv.setText( Html.fromHtml(context_.getResources().getString(R.string.command_delete_intro)));

                TextView yes = (TextView) dialog_yes_no.findViewById(R.id.TV_YES);
                TextView no = (TextView) dialog_yes_no.findViewById(R.id.TV_NO);

                yes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog_yes_no.dismiss();

                        // Only the in-memory list changes; notifyDataSetChanged makes the list
                        // re-read the count and rebind.
                        listData.remove(position);
                        notifyDataSetChanged();

                    }
                });
                no.setOnClickListener(new View.OnClickListener() {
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



}
