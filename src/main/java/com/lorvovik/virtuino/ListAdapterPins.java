/*
 * Lists pin numbers from a list of integers, showing either a prefix plus the number or a
 * board-specific pin name, with an optional PWM marker. Display options are public fields set by
 * the caller after construction and read on each bind, together with both board ids.
 */
package com.lorvovik.virtuino;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class ListAdapterPins extends BaseAdapter {
    public String pinText="Pin ";
    public boolean showPWM=false;
    public int boardID=0;
    public int boardID2=0;
    private String pwmText="PWM";
    /**
     * 1 selects digital pin names and 2 analog pin names; any other value shows pinText followed
     * by the raw number.
     */
    public int showPinName=0;
    private ArrayList<Integer> listData;
    private LayoutInflater layoutInflater;



    /**
     *
     *constructor
     */
    public ListAdapterPins(Context aContext,ArrayList<Integer> listData) {
        this.listData = listData;
        layoutInflater=LayoutInflater.from(aContext);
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
        ViewHolder holder;
        int pin=listData.get(position);
        String pinNumber="";
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.list_row_pin, null);
            holder = new ViewHolder();
            holder.TV_pinText = (TextView)convertView.findViewById(R.id.TV_pinText);
            holder.TV_pinNumber = (TextView)convertView.findViewById(R.id.TV_pinNumber);
            holder.TV_comment = (TextView)convertView.findViewById(R.id.TV_comment);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // A negative pin, such as -1, shows a dash in both text views. With showPinName 1 or 2 the
        // number view is cleared so only the name from the board settings shows.
        if(pin>=0) {
            pinNumber = ""+pin;
            if (showPinName==1){
                pinNumber = ClassArduinoBoardSettings.getDigitalpinName(boardID,pin,boardID2);
                holder.TV_pinText.setText(pinNumber);
                holder.TV_pinNumber.setText("");
            }
            else if (showPinName==2){
                pinNumber = ClassArduinoBoardSettings.getAnalogPinName(boardID,pin,boardID2);
                holder.TV_pinText.setText(pinNumber);
                holder.TV_pinNumber.setText("");
            }
            else
            {
                holder.TV_pinText.setText(pinText);
                pinNumber = ""+pin;
                holder.TV_pinNumber.setText(pinNumber);

            }
        }
        else
        {
            holder.TV_pinText.setText("-");
            holder.TV_pinNumber.setText("-");
                 }

        boolean showComment= showPWM;





        // The PWM label is visible only when showPWM is set and the board settings report PWM for
        // this pin on the given boards. Otherwise it is INVISIBLE, so it keeps its space in the
        // row layout.
        if(showComment&(ClassArduinoBoardSettings.isPWMcorrect(boardID,pin,boardID2))) holder.TV_comment.setVisibility(View.VISIBLE);
        else holder.TV_comment.setVisibility(View.INVISIBLE);


        // The label text is always the fixed pwmText; only its visibility varies per row.
        holder.TV_comment.setText(pwmText);
        return convertView;
    }

    static class ViewHolder {
        TextView TV_pinText;
        TextView TV_pinNumber;
        TextView TV_comment;
    }



}
