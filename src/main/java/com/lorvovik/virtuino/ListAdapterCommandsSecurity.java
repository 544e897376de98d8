/*
 * Lists commands for a security feature as rows with a command line, a condition line and the
 * server name, plus a delete button. The owner sets isButton or isAlarm, and getView picks one of
 * three readings of compareState from those flags. isButton is checked first, so it wins when both
 * are true. The server is looked up through a new ClassDatabase on each bind, and the pin text is
 * built from pinMode only when the server is found. A confirmed delete removes the item from the
 * caller's list, which the adapter holds by reference, and redraws.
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

public class ListAdapterCommandsSecurity extends BaseAdapter {

    public ArrayList<ClassCommand> listData;
    Context context_;
    private LayoutInflater layoutInflater;
    /**
     * Read on every bind, so changing either flag affects rows only when they are next drawn, e.g.
     * after notifyDataSetChanged.
     */
    public boolean isButton=false;
  public boolean isAlarm=false;

    private Resources res;


    public ListAdapterCommandsSecurity(Context context, ArrayList<ClassCommand> listData) {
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
        // Position doubles as id, so ids of later rows shift after a delete.
        return position;
    }

    /**
     * Holds the row's child views in its tag so recycled rows skip the lookups.
     */
    class ViewHolder {

        TextView TV_commandInfo;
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
        final ViewHolder holder;



        // Inflates a new row only when the list has none to reuse; a reused row hands back the
        // holder stored in its tag.
        if (convertView == null) {

            holder = new ViewHolder();
            convertView = layoutInflater.inflate(R.layout.list_row_layout_command, null);

            holder.TV_commandInfo= (TextView) convertView.findViewById(R.id.TV_commandInfo);
            holder.TV_compare = (TextView) convertView.findViewById(R.id.TV_compare);
            holder.TV_serverName = (TextView) convertView.findViewById(R.id.TV_serverName);

            holder.IV_delbutton= (ImageView ) convertView.findViewById(R.id.IV_delete);


            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();

        }
        ClassDatabase database=new ClassDatabase(context_);
        ClassServer server=database.getOneServer(item.serverID);
        String str="";
        // With no server the command and compare texts are cleared and only the server name
        // line shows an error.
        if (server!=null) {

            // pinMode 100 gives "Field" with a one-based number, 300 and 500 give the board pin
            // name, and 1001 and 1002 give the raw pin; unknown codes leave the line empty.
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


            holder.TV_commandInfo.setText(str);
            if (isButton) {
                // Button mode: compareState 0 and 1 name the two button states and 2 names the
                // long-press action, each after a common intro label; any other value repeats the
                // command text in this line.
                switch (item.compareState) {
                    case 0: // set
                        holder.TV_compare.setText(res.getString(R.string.security_button_commands_info0)+" "+res.getString(R.string.button_command_state0));
                        break;
                    case 1:
                        holder.TV_compare.setText(res.getString(R.string.security_button_commands_info0)+" "+res.getString(R.string.button_command_state1));
                        break;
                    case 2:
                        holder.TV_compare.setText(res.getString(R.string.security_button_commands_info0)+" "+res.getString(R.string.buttons_action_long_intro));
                        break;
                    default:
                        holder.TV_compare.setText(str);
                        break;
                }
            }

            else if (isAlarm){
                // Alarm mode shares one prefix: 0 to 2 add the active, inactive or LED-change
                // label, and any other value shows the prefix alone.
                String s=res.getString(R.string.alert_command_info)+" ";
                switch (item.compareState) {
                    case 0: // activated
                        holder.TV_compare.setText(  s + res.getString(R.string.alert_state_active));
                        break;
                    case 1:
                        holder.TV_compare.setText(  s + res.getString(R.string.alert_state_deactive));
                        break;
                    case 2:
                        holder.TV_compare.setText(  s + res.getString(R.string.command_led_disabled_change));
                        break;
                    default:
                        holder.TV_compare.setText(s);
                        break;
                }
            }
            else {
                // Default mode: only 1 maps to the first state label; 0 and every other value show
                // the second.
                if (item.compareState == 1)
                    holder.TV_compare.setText(res.getString(R.string.security_button_commands_state1));
                else holder.TV_compare.setText(res.getString(R.string.security_button_commands_state2));
            }


            holder.TV_serverName.setText(server.name);
        }
        else {
            holder.TV_commandInfo.setText("");
            holder.TV_compare.setText("");
            holder.TV_serverName.setText("Error: cannot find server");
        }

        // Set on every bind so a recycled button uses this row's position rather than the one it
        // was first bound with.
        holder.IV_delbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final Dialog dialog_yes_no = new Dialog(context_);
                dialog_yes_no.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog_yes_no.setContentView(R.layout.dialog_info_yes_no);

                TextView tv = (TextView) dialog_yes_no.findViewById(R.id.body);
                // The delete prompt is a string resource parsed as HTML, so its markup shows as
                // formatting.
                tv.setText( Html.fromHtml(context_.getResources().getString(R.string.command_delete_intro)));

                TextView yes = (TextView) dialog_yes_no.findViewById(R.id.TV_YES);
                TextView no = (TextView) dialog_yes_no.findViewById(R.id.TV_NO);

                yes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog_yes_no.dismiss();

                        // Only the in-memory list changes here; notifyDataSetChanged then makes
                        // the list re-read the count and rebind the rows.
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
