/*
 * Renders a list of analog commands as rows, each with a delete button. A row shows the target pin
 * and value, how the value is applied, the compare condition and the owning server's name. getView
 * looks up the command's server through a new ClassDatabase on every bind and builds the pin text
 * from pinMode and the board settings. It then maps the valueSetState and compareState codes to
 * resource strings. The adapter holds the caller's list by reference, so a confirmed delete
 * removes the item from that same list and then asks the list view to redraw.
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

public class ListAdapterCommandsAnalog  extends BaseAdapter {

    /**
     * The caller's list itself, not a copy; deletes made from a row change it in place.
     */
    public ArrayList<ClassCommand> listData;
    Context context_;
    private LayoutInflater layoutInflater;

    private Resources res;


    public ListAdapterCommandsAnalog(Context context, ArrayList<ClassCommand> listData) {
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
        // The row position doubles as the id, so ids shift down by one for every row after a
        // deleted item.
        return position;
    }

    /**
     * Caches a row's child views in the row's tag so a recycled row skips the findViewById
     * lookups.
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
        final ListAdapterCommandsAnalog.ViewHolder holder;



        // A null convertView means no row is available for reuse, so one is inflated and its
        // holder attached; otherwise the holder stored earlier is read back from the tag.
        if (convertView == null) {

            holder = new ListAdapterCommandsAnalog.ViewHolder();
            convertView = layoutInflater.inflate(R.layout.list_row_layout_command_analog, null);

            holder.TV_commandPin = (TextView) convertView.findViewById(R.id.TV_commandPin);
            holder.TV_command_type = (TextView) convertView.findViewById(R.id.TV_command_type);
            holder.TV_compare = (TextView) convertView.findViewById(R.id.TV_compare_info);
            holder.TV_serverName = (TextView) convertView.findViewById(R.id.TV_serverName);

            holder.IV_delbutton= (ImageView ) convertView.findViewById(R.id.IV_delete);


            convertView.setTag(holder);
        } else {
            holder = (ListAdapterCommandsAnalog.ViewHolder) convertView.getTag();

        }
        ClassDatabase database=new ClassDatabase(context_);
        // A null result is treated as a missing server by the checks below.
        ClassServer server=database.getOneServer(item.serverID);
        String str="";
        // pinMode picks the pin label: 100 shows a one-based field number, so pin 0 with
        // commandValue 5 reads "Field1=5"; 300 and 500 show the board's name for the pin; 1001 and
        // 1002 append the raw pin number; any other code leaves the text empty.
        switch (item.pinMode)
        {
            case 100:
                str= "Field"+(item.pin+1)+"="+item.commandValue;
            break;
            case 300:
                // the pin name needs the server's board settings
                if (server!=null)
                    str=res.getString(R.string.public_select_pin_dialog_pin_intro)+"  "+ClassArduinoBoardSettings.getDigitalpinName(server.boardID,item.pin,server.boardID2)+" = "+item.commandValue;
                break;
            case 500:
                if (server!=null)
                    str=res.getString(R.string.public_select_pin_dialog_pwm_intro)+"  "+ClassArduinoBoardSettings.getDigitalpinName(server.boardID,item.pin,server.boardID2)+" = "+item.commandValue;
                break;
            case 1001:
                str=res.getString(R.string.public_select_pin_dialog_virtual_intro)+item.pin+" = "+item.commandValue;
                break;
            case 1002:
                str=res.getString(R.string.public_select_pin_dialog_virtual_digital_intro)+item.pin+" = "+item.commandValue;
                break;

        }


        if (server!=null) {
            holder.TV_commandPin.setText(str);

            // valueSetState 0 to 2 show the set, increase or decrease label followed by
            // commandValue, and 3 shows a fixed label with no value; other codes set no text.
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

             // Cleared so the pin text built above cannot carry over into the compare line when
             // compareState matches no case.
             str = "";

            // compareState 0 to 2 compare against compareValue1 with =, > or <. States 3 and 4
            // show both bounds, so values 10 and 20 give the range label followed by "  ( 10 , 20
            // )". State 5 shows no value, and 6 places compareValue1 between two period labels.
            switch (item.compareState) {
                case 0: //equal =
                    str = res.getString(R.string.command_equal) + " = " + item.compareValue1;
                    break;
                case 1: //equal >
                    str = res.getString(R.string.command_equal) + " > " + item.compareValue1;
                    break;
                case 2: //equal <
                    str = res.getString(R.string.command_equal) + " < " + item.compareValue1;
                    break;
                case 3: //in range
                    str = res.getString(R.string.command_in_range) + "  ( " + item.compareValue1 + " , " + item.compareValue2 + " )";
                    break;
                case 4: //out range
                    str = res.getString(R.string.command_out_of_range) + "  ( " + item.compareValue1 + " , " + item.compareValue2 + " )";
                    break;
                case 5: //CHANGED
                    str = "" + res.getString(R.string.command_changed);
                    break;
                case 6: //TIME PERIOD(START-END)
                    str = res.getString(R.string.command_compare_info_period1) + " " + item.compareValue1 + " " + res.getString(R.string.command_compare_info_period2);
                    break;
                default:
                    break;

            }
        }
        holder.TV_compare.setText(str);



        if (server!=null)
            holder.TV_serverName.setText(server.name);
        else holder.TV_serverName.setText("Error: cannot find server");

        // A listener is set on every bind, replacing the one from the row's previous use, so a
        // recycled delete button acts on this row's position.
        holder.IV_delbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Builds an untitled yes/no dialog whose body is a string resource parsed as HTML.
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
                        // notifyDataSetChanged makes the list re-read getCount and rebind the rows
                        // after the removed one; only the in-memory list changes, and no database
                        // call is made here.
                        dialog_yes_no.dismiss();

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
