/*
 * Backs a ListView of timer program entries by reading listData in place, with no copy, so each
 * getView shows the list's current state. For each position, getView reuses or inflates a
 * small_list_row_timer_program row and fills its time, event and days fields from the
 * ClassProgTimerProgramItem there.
 */
package com.lorvovik.virtuino;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * One row per program item: time hh:mm:ss, ON/OFF event and the days it runs on (days[0..6] in
 * the order of R.array.days).
 */
public class ListAdapterTimerprogram extends BaseAdapter {
    private ArrayList<ClassProgTimerProgramItem> listData;
    private LayoutInflater layoutInflater;
    private Resources res;

    public ListAdapterTimerprogram(Context aContext, ArrayList<ClassProgTimerProgramItem> listData) {
        this.listData = listData;
        layoutInflater = LayoutInflater.from(aContext);
        res = aContext.getResources();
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
        // The position doubles as the row id, so ids shift whenever entries are inserted or
        // removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled convertView still holds the previous row's text and colour, so every field
        // below is set on each call; leaving one out would show stale data.
        if (convertView == null) convertView = layoutInflater.inflate(R.layout.small_list_row_timer_program, parent, false);
        ClassProgTimerProgramItem item = listData.get(position);
        ((TextView) convertView.findViewById(R.id.TV_time)).setText(String.format("%02d:%02d:%02d", item.hour, item.minute, item.second));
        TextView TV_event = (TextView) convertView.findViewById(R.id.TV_event);
        // Any event value other than 1, including 0 or an unexpected number, shows as OFF in red.
        TV_event.setText(res.getString(item.event == 1 ? R.string.small_on : R.string.small_off));
        TV_event.setTextColor(item.event == 1 ? Color.GREEN : Color.RED);

        String[] dayNames = res.getStringArray(R.array.days);
        StringBuilder days = new StringBuilder();
        int count = 0;
        // Only entries equal to 1 count as selected days, joined with single spaces; a name longer
        // than three characters is cut to its first three, so "Monday" becomes "Mon". When all
        // seven are set, count reaches 7 and the prog_all_days string replaces the list; with none
        // set the field is left empty.
        for (int i = 0; i < 7; i++) {
            if (item.days[i] != 1) continue;
            count++;
            if (days.length() > 0) days.append(" ");
            days.append(dayNames[i].length() > 3 ? dayNames[i].substring(0, 3) : dayNames[i]);
        }
        ((TextView) convertView.findViewById(R.id.TV_days)).setText(count == 7 ? res.getString(R.string.prog_all_days) : days.toString());
        return convertView;
    }
}
