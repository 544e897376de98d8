/*
 * Lists stored commands (ClassCommand) as rows showing the target pin and value, the comparison
 * that triggers the command, and the server it belongs to, with a delete icon. On each bind
 * getView recycles the row through a ViewHolder and opens a ClassDatabase to fetch the command's
 * server by serverID. It builds the pin text from pinMode and the compare text from type and
 * compareState, using string resources. Pin names for modes 300 and 500 come from
 * ClassArduinoBoardSettings using the server's two board ids. Deleting asks for confirmation and
 * then removes the command from listData only.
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

public class ListAdapterCommands extends BaseAdapter {
    /**
     * Public and shared with the caller, so deletions made here change that same list.
     */
    public ArrayList<ClassCommand> listData;
    private LayoutInflater layoutInflater;
    private Resources res;
    Context context_;


    public ListAdapterCommands(Context aContext, ArrayList<ClassCommand> listData) {
        this.listData = listData;
        layoutInflater = LayoutInflater.from(aContext);
        res = aContext.getResources();
        this.context_=aContext;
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

        ClassCommand command = listData.get(position);

        if (convertView == null) {
            holder = new ViewHolder();
            convertView = layoutInflater.inflate(R.layout.list_row_layout_command, null);
            holder.TV_commandInfo = (TextView) convertView.findViewById(R.id.TV_commandInfo);
            holder.TV_compare = (TextView) convertView.findViewById(R.id.TV_compare);
            holder.TV_serverName = (TextView) convertView.findViewById(R.id.TV_serverName);
            holder.IV_delbutton = (ImageView) convertView.findViewById(R.id.IV_delete);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // A database object is created on every bind. If the server lookup returns null, only the
        // server name view is written, so the info and compare texts keep whatever the row showed
        // before.
        ClassDatabase db = new ClassDatabase(context_);
        ClassServer oneServer = db.getOneServer(command.serverID);
        if (oneServer != null) {
            String info = "";
            // A pinMode other than these five cases leaves info empty. Mode 100 shows the pin
            // one-based, e.g. pin 0 with value 5 gives "Field1=5"; the virtual modes print the raw
            // pin number after their intro string.
            switch (command.pinMode) {
                case 100:
                    info = "Field" + (command.pin+1) + "=" + command.commandValue;
                    break;
                case 300:
                    info = res.getString(R.string.public_select_pin_dialog_pin_intro)+"  "+ClassArduinoBoardSettings.getDigitalpinName(oneServer.boardID,command.pin,oneServer.boardID2)+" = "+command.commandValue;
                    break;
                case 500:
                    info = res.getString(R.string.public_select_pin_dialog_pwm_intro)+"  "+ ClassArduinoBoardSettings.getDigitalpinName(oneServer.boardID,command.pin,oneServer.boardID2)+" = "+command.commandValue;
                    break;
                case 1001:
                    info =  res.getString(R.string.public_select_pin_dialog_virtual_intro) + command.pin + " = " + command.commandValue;
                    break;
                case 1002:
                    info =  res.getString(R.string.public_select_pin_dialog_virtual_digital_intro) + command.pin + " = " + command.commandValue;
                    break;

            }
            holder.TV_commandInfo.setText(info);

            String commnadText = res.getString(R.string.command_compare_info);
            // Type 0 appends a fixed phrase for each compareState 0-3. Any other type appends a
            // relational test on compareValue1, and for states 3 and 4 also on compareValue2. An
            // unmatched state leaves only the intro string.
            if (command.type == 0) {
                switch (command.compareState) {
                    case 0:
                        commnadText += " " + res.getString(R.string.command_led_on_change);
                        break;
                    case 1:
                        commnadText += " " + res.getString(R.string.command_led_off_change);
                        break;
                    case 2:
                        commnadText += " " + res.getString(R.string.command_led_hidden_change);
                        break;
                    case 3:
                        commnadText += " " + res.getString(R.string.command_led_disabled_change);
                        break;
                }
            } else {
                switch (command.compareState) {
                    case 0:
                        commnadText += " = " + command.compareValue1;
                        break;
                    case 1:
                        commnadText += " > " + command.compareValue1;
                        break;
                    case 2:
                        commnadText += " < " + command.compareValue1;
                        break;
                    case 3:
                        // Range check, e.g. values 10 and 20 give " > 10 and  < 20", with the
                        // double space coming from the literal.
                        commnadText += " > " + command.compareValue1 + " and  < " + command.compareValue2;
                        break;
                    case 4:
                        // Outside-range test, e.g. 10 and 20 give " < 10 or  > 20".
                        commnadText += " < " + command.compareValue1 + " or  > " + command.compareValue2;
                        break;
                }
            }
            holder.TV_compare.setText(commnadText);
            holder.TV_serverName.setText(oneServer.name);

        }else holder.TV_serverName.setText("Error: cannot find server");

            // button delete
            holder.IV_delbutton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                // A new dialog is created on each tap, and FEATURE_NO_TITLE has to be requested
                // before setContentView.
                final Dialog dialog_yes_no;
                dialog_yes_no = new Dialog(context_);
                dialog_yes_no.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog_yes_no.setContentView(R.layout.dialog_info_yes_no);
                TextView body=(TextView)dialog_yes_no.findViewById(R.id.body);
                // The confirmation text is parsed as HTML, so markup in the command_delete_intro
                // string is rendered.
                body.setText(Html.fromHtml(context_.getResources().getString(R.string.command_delete_intro)));

                TextView yesView=(TextView)dialog_yes_no.findViewById(R.id.TV_YES);
                TextView noView=(TextView)dialog_yes_no.findViewById(R.id.TV_NO);


                yesView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog_yes_no.dismiss();

                        // Removes by the position captured at bind time and then refreshes, so the
                        // rebind gives later rows listeners with their shifted positions. Nothing
                        // here touches the database.
                        listData.remove(position);
                        notifyDataSetChanged();

                    }
                });
                noView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Cancel only closes the dialog and leaves the list unchanged.
                        dialog_yes_no.dismiss();
                    }
                });
                dialog_yes_no.show();
                }
            });




        return convertView;
    }

    /**
     * A non-static inner class, unlike the holders in the other adapters, so each holder keeps a
     * reference to this adapter.
     */
    class ViewHolder {
        TextView TV_commandInfo;
        TextView TV_compare;
        TextView TV_serverName;
        ImageView IV_delbutton;
    }
}
